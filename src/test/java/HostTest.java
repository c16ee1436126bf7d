import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Runs WRAPPER in MicroEmulator headless, as a phone starts it, with the ad gateway stand-in
 * (stubs/AdGateway.java) on the port that LonelyFairy.jad names. Keys and soft-key commands go
 * through the emulator's display, as a player's do.
 */
public abstract class HostTest {

    private static Process gateway;
    protected WRAPPER midlet;

    @BeforeClass
    public static void startGateway() throws Exception {
        if (gateway != null) return;
        gateway = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/AdGateway.java", "8321")
                .redirectErrorStream(true).redirectOutput(new File("target/gateway.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(gateway::destroy));
        await("the gateway stand-in to listen", () -> {
            try (Socket s = new Socket("127.0.0.1", 8321)) { return true; } catch (Exception e) { return false; }
        });
    }

    /** Ends the MIDlet, so that nothing it left running reaches the next one. */
    @After
    public void stopMidlet() {
        if (midlet != null && MIDletBridge.getMIDletContext(midlet) != null) midlet.notifyDestroyed();
    }

    protected WRAPPER start(String jad) {
        Headless.main(new String[] {"--appclassloader", "system", "WRAPPER", "--propertiesjad", jad});
        midlet = (WRAPPER) MIDletBridge.getCurrentMIDlet();
        return midlet;
    }

    /** A JAD like LonelyFairy.jad whose gateway is a port where nothing listens. */
    protected static String jadWithGatewayDown() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) { port = socket.getLocalPort(); }
        String jad = new String(Files.readAllBytes(Paths.get("LonelyFairy.jad")), "UTF-8")
                .replaceAll("Gateway-URL: .*", "Gateway-URL: http://127.0.0.1:" + port + "/");
        Files.write(Paths.get("target/down.jad"), jad.getBytes("UTF-8"));
        return "target/down.jad";
    }

    /** Starts WRAPPER and waits for the gateway's start page. */
    protected CommandMenuCanvas startPage() {
        start("LonelyFairy.jad");
        await("the start page", () -> current() instanceof CommandMenuCanvas);
        return (CommandMenuCanvas) current();
    }

    /** Plays the start page's Play link (menu entry 1): the game's title screen. */
    static void playFromStartPage() {
        press(Canvas.KEY_STAR);
        press(Canvas.KEY_NUM1);
        await("the title screen", () -> current() instanceof TitleScreen);
    }

    /** Starts WRAPPER and plays through the start page to the game's title screen. */
    protected WRAPPER launchGame() {
        startPage();
        playFromStartPage();
        return midlet;
    }

    /** Launches the game and goes from the title screen to the main menu. */
    protected MenuList mainMenu() {
        launchGame();
        press(Canvas.KEY_NUM0);
        await("the main menu", () -> current() instanceof MenuList);
        return (MenuList) current();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        DisplayAccess display = display();
        return display == null ? null : display.getCurrent();
    }

    /** Presses and releases a key, and waits until both are handled. */
    static void press(int key) {
        display().keyPressed(key);
        display().keyReleased(key);
        sync();
    }

    /** Waits until the event thread has handled what was sent to it so far. */
    static void sync() {
        CountDownLatch handled = new CountDownLatch(1);
        display().getDisplay().callSerially(handled::countDown);
        try { assertTrue("events not handled", handled.await(10, TimeUnit.SECONDS)); }
        catch (InterruptedException e) { throw new RuntimeException(e); }
    }

    /** Fires the soft-key command with this label on the current screen, once it is there. */
    static void command(String label) {
        Command[] found = new Command[1];
        await("a command " + label + " on " + current(), () -> {
            Vector commands = display().getCurrentUI().getCommandsUI();
            for (int i = 0; i < commands.size(); i++) {
                Command c = ((CommandUI) commands.elementAt(i)).getCommand();
                if (c.getLabel().equals(label)) found[0] = c;
            }
            return found[0] != null;
        });
        display().commandAction(found[0], current());
    }

    static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Reads a private field. */
    static Object field(Object owner, String name) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** The items of a menu, each followed by |. */
    static String items(MenuList menu) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < menu.count; i++) all.append(((Vector) field(menu, "items")).elementAt(i)).append('|');
        return all.toString();
    }

    /** The lines that a ScrollTextCanvas shows, joined by spaces. */
    static String text(ScrollTextCanvas canvas) {
        String[] lines = (String[]) field(canvas, "lines");
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < (Integer) field(canvas, "totalLines"); i++) all.append(lines[i]).append(' ');
        return all.toString().trim();
    }
}
