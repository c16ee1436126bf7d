/*
 * Holds a form's items as the Vector's own elements and submits them when an item command fires.
 * Each FormField adds its name and value to one parameter string through Browser.appendFormParam.
 * The browser page is then replaced by a wait message, and the string is sent as a POST body or as
 * the query of a GET URL.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

public final class FormSubmitListener extends Vector
                                       implements ItemCommandListener {

    private final Browser browser;
    private final String action, method;

    public FormSubmitListener(Browser browser, String method, String action) {

        this.browser = browser; this.method = method; this.action = action;

    }

    public final void commandAction(Command c, Item item) {

        StringBuffer buf = new StringBuffer();

        for (int i = 0; i < size(); i++) {

            Object obj = elementAt(i);

            if (obj instanceof FormField) {

                FormField field = (FormField) obj;

                Browser.appendFormParam(buf, field.getName(), field.getValue());

            }
        }//for

        browser.deleteAll();
        browser.append("Please wait.");

        // The method test ignores case, and a null method falls back to GET.
        if (method != null && method.toLowerCase().equals("post"))
        browser.postForm(action, buf.toString());
        else browser.loadUrl(action + "?" + buf.toString());

    }
}
