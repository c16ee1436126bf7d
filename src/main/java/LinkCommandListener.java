/*
 * Binds one URL and target to an item; any command fired on that item asks the browser to open
 * that link in that target.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

public final class LinkCommandListener implements ItemCommandListener {

    private final Browser browser;
    private final String url, target;

    public LinkCommandListener(Browser browser, String url, String target) {

        this.browser = browser; this.url = url; this.target = target;

    }

    public final void commandAction(Command c, Item item) {

        browser.openLink(url, target);

    }
}
