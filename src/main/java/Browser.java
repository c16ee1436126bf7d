import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

/**
 * Page viewer of the wrapper's start and exit screens. Every request goes to the ad gateway named
 * by the JAD attribute Gateway-URL; the page's own URL travels in the Url header. Image pages are
 * shown on a CommandMenuCanvas, every other page on this form.
 */
public final class Browser extends Form
                           implements CommandListener, PageHandler {

    private final MIDlet midlet;
    private WRAPPER wrapper;
    private String appId;

    /** Set by showExitScreen: a link to _app, or a failed request, then quits instead of launching. */
    private boolean exiting;
    private PageHandler page;
    /** The text page's soft-key commands, each with the listener of the item it stands for. */
    private Hashtable softKeys = new Hashtable();

    public Browser(MIDlet _midlet) {

        super(Strings.requestTitle);
        midlet = _midlet;
        setCommandListener(this);

    }

    public final void setAppId(String id) { appId = id; }

    public final void setMidlet(WRAPPER _wrapper) { wrapper = _wrapper; }

    public final void showStartScreen() {

        exiting = false;
        show(this);
        loadUrl("/start?app=" + appId);

    }

    public final void showExitScreen() {

        exiting = true;
        show(this);
        loadUrl("/exit?app=" + appId);

    }

    /**
     * The target _app hands back to the MIDlet; any other link loads its url.
     */
    public final void openLink(String url, String target) {

        if ("_app".equals(target)) handBack();
        else loadUrl(url);

    }

    /** Hands back to the MIDlet: the start screen launches the game, the exit screen quits. */
    private void handBack() {

        if (exiting) wrapper.quit();
        else wrapper.launch();

    }

    public final void loadUrl(String url) { request(url, null); }

    public final void postForm(String action, String body) { request(action, body); }

    public final void commandAction(Command c, Displayable d) {

        if (c instanceof LinkCommand) openLink(((LinkCommand) c).url, ((LinkCommand) c).target);
        else if (softKeys.get(c) != null) ((ItemCommandListener) softKeys.get(c)).commandAction(c, null);

    }

    /**
     * Sends the request from a thread of its own, since HttpRequestTask.getResponseCode blocks its
     * caller. A gateway that can't be reached or answers with an error never traps the player.
     */
    private void request(String url, String body) {

        final HttpRequestTask task = new HttpRequestTask();
        task.browser = this; task.url = url; task.body = body;
        task.method = body == null ? HttpConnection.GET : HttpConnection.POST;

        new Thread(new Runnable() {

            public void run() {

                try { fetch(task); }
                catch (Exception e) { handBack(); }
            }
        }).start();

    }

    private void fetch(HttpRequestTask task) throws IOException {

        HttpConnection connection = (HttpConnection) Connector.open(midlet.getAppProperty("Gateway-URL"));
        task.connection = connection;

        try {

            if (task.getResponseCode() != HttpConnection.HTTP_OK) throw new IOException("HTTP error");

            Hashtable headers = new Hashtable();

            // Index 0 may be the status line, with a null key.
            for (int i = 0; connection.getHeaderField(i) != null; i++) {

                String key = connection.getHeaderFieldKey(i);
                if (key != null) headers.put(key, connection.getHeaderField(i));

            }//for

            String type = connection.getType();
            PageHandler handler = this;

            if (type != null && type.startsWith("image")) {

                CommandMenuCanvas canvas = new CommandMenuCanvas(this);
                canvas.setCommandListener(this);
                handler = canvas;

            }//if

            InputStream in = connection.openInputStream();
            try { handler.loadContent(headers, type, connection.getLength(), in); }
            finally { in.close(); }

            show(handler);

        }
        finally { connection.close(); }

    }

    private void show(PageHandler handler) {

        if (page != null && page != handler) page.onHide();
        page = handler;
        handler.onShow();
        Display.getDisplay(midlet).setCurrent((Displayable) handler);

    }

    /**
     * A text page: its body is the text. Links come in headers TextN/UriN/TargetN; a form when
     * Action is present, with fields FieldN/LabelN/ValueN and a submit item.
     */
    public final void loadContent(Hashtable headers, String contentType, long contentLength, InputStream in) throws IOException {

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) bytes.write(b);

        deleteAll();
        for (Enumeration e = softKeys.keys(); e.hasMoreElements();) removeCommand((Command) e.nextElement());
        softKeys.clear();
        setTitle((String) headers.get("Title"));
        append(new String(bytes.toByteArray(), "UTF-8"));

        for (int i = 0; headers.get("Text" + i) != null && headers.get("Uri" + i) != null; i++) {

            String text = (String) headers.get("Text" + i);
            appendLink(new StringItem(null, text, Item.HYPERLINK), text,
                       new LinkCommandListener(this, (String) headers.get("Uri" + i), (String) headers.get("Target" + i)));

        }//for

        String action = (String) headers.get("Action");

        if (action != null) {

            FormSubmitListener form = new FormSubmitListener(this, (String) headers.get("Method"), action);

            for (int i = 0; headers.get("Field" + i) != null; i++) {

                FormField field = new FormField((String) headers.get("Label" + i), (String) headers.get("Field" + i), (String) headers.get("Value" + i));
                form.addElement(field);
                append(field);

            }//for

            appendLink(new StringItem(null, Strings.submit, Item.BUTTON), Strings.submit, form);

        }//if
    }

    /**
     * Appends an item whose command goes to listener. MicroEmulator 2.0.4 gives no StringItem the
     * focus, so the same command is on the page's soft-key menu as well.
     */
    private void appendLink(StringItem item, String label, ItemCommandListener listener) {

        Command command = new Command(label, Command.ITEM, 1);
        item.setDefaultCommand(command);
        item.setItemCommandListener(listener);
        append(item);
        addCommand(command);
        softKeys.put(command, listener);

    }

    public final void onShow() {}

    public final void onHide() {}

    /**
     * Adds name=value to buf, both URL-encoded, after an & when buf already holds a pair.
     */
    public static void appendFormParam(StringBuffer buf, String name, String value) {

        if (buf.length() > 0) buf.append('&');
        encode(name, "-_.~*", buf);
        buf.append('=');
        encode(value, "-_.~*", buf);

    }

    /**
     * Percent-encodes what a URL can't carry (spaces, quotes, non-ASCII and such); the characters
     * that give a URL its structure, % among them, stay as they are.
     */
    public static void encodeUrl(String url, StringBuffer buf) {

        encode(url, "-_.~!*'();:@&=+$,/?#[]%", buf);

    }

    private static void encode(String s, String safe, StringBuffer buf) {

        byte[] bytes;
        try { bytes = s.getBytes("UTF-8"); }
        catch (Exception e) { bytes = s.getBytes(); }

        for (int i = 0; i < bytes.length; i++) {

            int c = bytes[i] & 0xFF;

            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || (c < 128 && safe.indexOf(c) >= 0))
                buf.append((char) c);
            else buf.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));

        }//for
    }

    public static MIDlet getMidlet(Browser browser) { return browser.midlet; }

    public static String getContentTypeHack(Browser browser) {

        return browser.midlet.getAppProperty("Content-Type-Hack");

    }

    public static int parseInt(String s, int fallback) {

        try { return Integer.parseInt(s); }
        catch (Exception e) { return fallback; }

    }
}
