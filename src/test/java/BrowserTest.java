/*
 * Tests the wrapper's start and exit pages as the local gateway answers them. It covers the start
 * page's command menu, a text page whose form is sent by GET and by POST and echoed back decoded,
 * and the exit link that ends the MIDlet. It also covers the fallback to the game when the gateway
 * errors or cannot be reached. Each test drives the emulator by keys and soft-key commands and
 * polls the current displayable until it matches.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The wrapper's start and exit screens and their pages, served by the gateway stand-in. */
public class BrowserTest extends HostTest {

    private static boolean menuOpen(CommandMenuCanvas page) {
        // The field is private, so it is read by reflection and unboxed from Boolean.
        return (Boolean) field(page, "menuOpen");
    }

    private static Item item(Browser page, String label) {
        for (int i = 0; i < page.size(); i++) {
            Item item = page.get(i);
            // Form fields are found by their label and text items by their text, so one lookup
            // serves both.
            if (label.equals(item.getLabel()) || item instanceof StringItem && label.equals(((StringItem) item).getText())) return item;
        }
        throw new AssertionError("no item " + label);
    }

    /** Waits until the page is loaded: its title, its text holding body, and last as its last item. */
    private static Browser awaitPage(String title, String body, String last) {
        await("the page " + title, () -> {
            if (!(current() instanceof Browser) || !title.equals(current().getTitle())) return false;
            Browser page = (Browser) current();
            try {
                int size = page.size();
                // The page may be rebuilt between size() and get(), and the catch below treats the
                // resulting index error as a page not yet loaded.
                return size > 1 && ((StringItem) page.get(0)).getText().contains(body)
                    && page.get(size - 1) instanceof StringItem && last.equals(((StringItem) page.get(size - 1)).getText());
            } catch (IndexOutOfBoundsException reloading) {
                return false;
            }
        });
        return (Browser) current();
    }

    @Test
    public void firstStartShowsTheStartPageWhosePlayLaunchesTheGame() {
        CommandMenuCanvas page = startPage();
        assertEquals("Welcome", field(page, "title"));
        // Star opens the menu and 1 fires its first entry, Play, whose target _app leaves the
        // wrapper for the game.
        press(Canvas.KEY_STAR);
        assertTrue(menuOpen(page));
        press(Canvas.KEY_NUM1);
        await("the title screen", () -> current() instanceof TitleScreen);
    }

    @Test
    public void imagePageMenuKeepsPriorityOrderAndAnswersItsKeys() {
        CommandMenuCanvas page = startPage();
        Vector commands = (Vector) field(page, "commands");
        // The gateway sends More offers as link 0 with priority 2 and Play as link 1 with priority
        // 1. Play still comes first, so the commands are ordered by priority, not by header order.
        assertEquals("Play", ((LinkCommand) commands.elementAt(0)).getLabel());
        assertEquals("More offers", ((LinkCommand) commands.elementAt(1)).getLabel());

        press(Canvas.KEY_NUM2);
        assertFalse("digits fire nothing while the menu is closed", menuOpen(page));
        assertSame(page, current());
        press(Canvas.KEY_POUND);
        assertTrue(menuOpen(page));
        press(Canvas.KEY_POUND);
        assertFalse(menuOpen(page));

        // After the left soft key (-6) and these moves, selectedIndex is 1, the More offers entry,
        // and -5 then follows it to the Offers page.
        press(-6);
        press(-2);
        press(-2);
        press(-1);
        press(-2);
        assertEquals(1, field(page, "selectedIndex"));
        press(-5);
        awaitPage("Offers", "GET", "Submit");
    }

    @Test
    public void textPageLinksAndFormsByGetAndPost() {
        startPage();
        press(Canvas.KEY_STAR);
        press(Canvas.KEY_NUM2);
        Browser page = awaitPage("Offers", "GET", "Submit");
        // The Name field is filled in advance from the gateway's Value0 header.
        assertEquals("Fairy", ((FormField) item(page, "Name")).getValue());

        ((FormField) item(page, "Wish")).setString("a b&c=d+100% é");
        // The wish holds a space, &, =, +, % and a non-ASCII letter. The answer shows them
        // unchanged after the gateway decodes them, so each value must be encoded when it is sent.
        command("Submit");
        page = awaitPage("Answer", "GET", "Back");
        assertEquals("Received by GET:\nname = Fairy\nwish = a b&c=d+100% é", ((StringItem) page.get(0)).getText());

        command("Back");
        awaitPage("Offers", "GET", "Submit");
        // This link loads /page?method=post, whose Method header makes the same form go by POST.
        command("Send by POST");
        page = awaitPage("Offers", "POST", "Submit");
        ((FormField) item(page, "Wish")).setString("a b&c=d+100% é");
        command("Submit");
        page = awaitPage("Answer", "POST", "Back");
        assertEquals("Received by POST:\nname = Fairy\nwish = a b&c=d+100% é", ((StringItem) page.get(0)).getText());
    }

    @Test
    public void exitFromTheMainMenuShowsTheExitPageWhoseExitDestroysTheMidlet() {
        mainMenu();
        command("Exit");
        await("the exit page", () -> current() instanceof CommandMenuCanvas);
        assertEquals("Goodbye", field(current(), "title"));
        press(Canvas.KEY_STAR);
        // Only the key press is sent, without the release and sync that press adds, because this
        // press ends the MIDlet.
        display().keyPressed(Canvas.KEY_NUM1);
        await("the MIDlet destroyed", () -> MIDletBridge.getMIDletContext(midlet) == null);
    }

    @Test
    public void aGatewayThatFailsNeverTrapsThePlayer() throws Exception {
        // An error answer on the start screen launches the game.
        CommandMenuCanvas page = startPage();
        ((Browser) field(page, "listener")).loadUrl("/missing");
        // The gateway answers /missing with a 404, and that error sends the player on to the game.
        await("the title screen", () -> current() instanceof TitleScreen);
        stopMidlet();

        // No gateway at all: the start launches the game and the exit quits.
        start(jadWithGatewayDown());
        // This JAD names a port where nothing listens, yet the start still reaches the title
        // screen.
        await("the title screen", () -> current() instanceof TitleScreen);
        press(Canvas.KEY_NUM0);
        await("the main menu", () -> current() instanceof MenuList);
        // With no gateway, Exit ends the MIDlet at once and shows no exit page.
        command("Exit");
        await("the MIDlet destroyed", () -> MIDletBridge.getMIDletContext(midlet) == null);
    }
}
