import javax.microedition.midlet.MIDlet;

/**
 * Wrapper that hands the start and the exit of the LonelyFairy game
 * over to the Browser class first.
 */
public class WRAPPER extends LonelyFairy {

    // Flags to prevent multiple starts and to track the Browser hand-over
    private static boolean licensing = false;
    /**
     * Makes sure the Browser start screen is shown only on the first startApp.
     */
    private boolean started = false;

    /**
     * Exit entry point.
     * If the MIDlet is WRAPPER, it configures and launches Browser.
     * Otherwise, it notifies the system to destroy the app.
     */
    public static void checkLicense(MIDlet midlet) {
        // Only a WRAPPER instance is handed over to Browser. Any other MIDlet is destroyed at
        // once.
        if (midlet instanceof WRAPPER) {
            licensing = true;

            // Initialize the browser with application reference and app id
            Browser browser = new Browser(midlet);
            browser.setAppId("YOUR_APP_ID");
            browser.setMidlet((WRAPPER) midlet);
            browser.showExitScreen();
        } else {
            midlet.notifyDestroyed();
        }
    }

    /**
     * Launches the main application/game.
     */
    public final void launch() {
        // licensing is cleared first. The startApp call below then reaches the game start in
        // super.startApp, because started is already true.
        licensing = false;
        try {
            // initResources must run before the game's startApp, because that method attaches
            // skipCommand, which is created here.
            this.initResources();  // Initialize game resources
        } catch (Exception e) {
            throw new Error(e.toString());
        }

        try {
            startApp();  // Start the MIDlet
        } catch (Exception e) {
            throw new Error(e.getMessage());
        }
    }

    /**
     * Quits the application.
     */
    public final void quit() {
        licensing = false;
        this.notifyDestroyed();  // Close the MIDlet
    }

    /**
     * MIDlet lifecycle start event: hands over to the Browser on first start.
     */
    public void startApp() {
        // The first start shows the Browser start screen. Later starts run the game only when no
        // Browser hand-over is in progress.
        if (!started) {
            // Launch the first time
            licensing = true;
            started = true;

            Browser browser = new Browser(this);
            browser.setAppId("YOUR_APP_ID");
            browser.setMidlet(this);
            browser.showStartScreen();
        } else if (!licensing) {
            // Start or resume the game if the Browser hand-over is not in progress
            try {
                // This builds the GameState and the screens from the record store on its first run
                // only; a resume keeps the running game.
                super.startApp();
            } catch (Exception e) {
                // Silently ignore exceptions
            }
        }
    }
}
