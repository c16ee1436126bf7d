import javax.microedition.lcdui.Command;

/**
 * A command that keeps the url and target of the link it stands for. The Browser's commandAction
 * opens them.
 */
public final class LinkCommand extends Command {

    final String url, target;

    public LinkCommand(String longLabel, int type, int priority, String url, String target, String label) {

        super(label, longLabel, type, priority);
        this.url = url; this.target = target;

    }
}
