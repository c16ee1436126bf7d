/*
 * Restores the saved game from a record store, builds the title, menu, tutorial, game and text
 * screens, and moves between them through one numeric window code. A menu choice becomes a code by
 * the rule parent*10+index, so main-menu code 1 with index 2 leads to window 12, whose first item
 * leads to 120. Back and Ok divide the code by ten to climb one level. showWindow and buildMenu
 * share menuList, resumeAvailable and currentScreen, and commandAction reads currentScreen to
 * decide which level a selection belongs to. initResources must run before startApp, as
 * WRAPPER.launch does, because the screens use the commands it creates; playTrack frees the other
 * sound players before it plays one.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Main MIDlet of Lonely Fairy.
 * Manages the application lifecycle, menus, screens, saved state and sound.
 */
public class LonelyFairy extends MIDlet implements CommandListener {

    // ========================================================================
    // SCREENS
    // ========================================================================
    public Display display;
    /**
     * Created in startApp with the same GameState object as this class; showWindow(10) unpauses
     * it, attaches its pause command and starts its thread.
     */
    public FairyCanvas gameScreen;
    /**
     * Tutorial canvas shown when the story is skipped; commandAction sets its pageCount to 4 just
     * before displaying it.
     */
    public TutorialCanvas levelScreen;
    private TitleScreen titleScreen;

    // ========================================================================
    // STATE & MENU VARIABLES
    // ========================================================================
    GameState gameState;          // Runtime game state
    /**
     * Window code of the screen on display: 0 title, 1 main menu, 10 game, 11 story, 12 info menu,
     * 120 to 123 info texts. commandAction multiplies it by ten for a selection and divides it by
     * ten for Back and Ok.
     */
    int currentScreen;            // Current screen index
    /**
     * True when the main menu lists Resume as its first item, which pushes every other main-menu
     * item down by one index; commandAction adds one to the index when this is false to keep the
     * window codes the same.
     */
    private boolean resumeAvailable;

    /**
     * A single list serves both the main menu and the info menu; buildMenu empties and refills it
     * on every visit.
     */
    private MenuList menuList;
    public TextLoader textLoader;      // Loads text resources
    /**
     * Attached to the info text screens; commandAction removes it when it is used, and the next
     * info window adds it again.
     */
    Command okCommand;            // OK button command
    private Command backCommand;
    private Command exitCommand;
    private Command selectCommand;
    /**
     * Shared by the story text and the tutorial screen; what it does in commandAction depends on
     * infoScreen's startRequested and returnRequested flags.
     */
    public Command skipCommand;

    // Information screen (scrollable text)
    public ScrollTextCanvas infoScreen;

    // ========================================================================
    // AUDIO
    // ========================================================================
    private Player startPlayer;       // Start sound
    /**
     * Each player field is null after a failed load or after playTrack has released it, and
     * playTrack creates it again when that track is next needed.
     */
    private Player endPlayer;         // End sound
    private Player congratsPlayer;    // Congrats sound
    private Player pickPlayer;        // Pickup sound
    private Player blastPlayer;       // Blast sound
    private boolean storyPending;
    /**
     * Set to true when window 120 shows the high score and reset to false by initResources.
     */
    public boolean highScoreShown;

    // ========================================================================
    // INITIALIZATION
    // ========================================================================

    /**
     * Initializes resources such as commands and sound players.
     */
    public final void initResources() {
        // No Resume item is offered until returnToMenu finds a game in progress.
        resumeAvailable = false;

        // Initialize menu commands
        okCommand = new Command("Ok", Command.OK, 2);
        // Back and Exit share the CANCEL type; buildMenu attaches Exit on the main menu and Back
        // on the info menu, removing the other one.
        backCommand = new Command("Back", Command.CANCEL, 1);
        exitCommand = new Command("Exit", Command.CANCEL, 2);
        selectCommand = new Command("Select", Command.OK, 1);
        skipCommand = new Command("Skip", Command.OK, 1);

        // Initialize screens
        infoScreen = null;

        storyPending = false;
        highScoreShown = false;

        // All five players are created inside one try, so if one creation throws, the players
        // after it stay null; playTrack copes with that by creating a missing player on demand.
        try {
            // Load sound players
            startPlayer = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/sound/start.mid")), "audio/midi");
            endPlayer = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/sound/end.mid")), "audio/midi");
            congratsPlayer = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/sound/congrats.mid")), "audio/midi");
            pickPlayer = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/sound/pick.mid")), "audio/midi");
            blastPlayer = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/sound/blast.mid")), "audio/midi");
        } catch (Exception e) {
            // Ignore loading exceptions (missing audio resources)
        }
    }

    /**
     * Returns to the main menu, managing resume option depending on
     * whether the game is active.
     */
    public final void returnToMenu() {
        // Resume is offered exactly when the game is marked in progress; showWindow(1) then
        // rebuilds the list with or without that item.
        if (gameState.gameInProgress) {
            resumeAvailable = true;
        } else {
            resumeAvailable = false;
        }
        showWindow(1);
    }

    /**
     * Builds and loads a menu based on the requested window.
     */
    private void buildMenu(int window) {
        // Any failure while building shows a two-second error alert instead of the menu.
        try {
            switch (window) {
                case 1: { // Main menu
                    // Clear existing menu items
                    int count = menuList.count;
                    // Deleting index 0 count times empties the list, because each deletion shifts
                    // the remaining items down; count is read once before the loop, so the bound
                    // does not shrink as items go.
                    for (int i = 0; i < count; i++) {
                        menuList.delete(0);
                    }
                    // Set menu title
                    menuList.setTitle("Lonely Fairy");
                    try {
                        // Resume option
                        if (resumeAvailable) {
                            menuList.addItem("Resume");
                        }

                        // Standard menu options
                        menuList.addItem("New Game");
                        menuList.addItem("Info");

                        // Toggle sound option
                        if (!gameState.soundOff) {
                            // The label shows the current setting; choosing it leads to window 13,
                            // which flips the setting and rebuilds this menu with the new label.
                            menuList.addItem("Sound-On");
                        } else {
                            menuList.addItem("Sound-Off");
                        }
                    } catch (Exception e) {
                        // Ignore menu build issues
                    }
                    // Update command bindings
                    menuList.addCommand(exitCommand);
                    menuList.removeCommand(backCommand);
                    break;
                }

                // The four info items map in list order to windows 120, 121, 122 and 123.
                case 12: { // Info menu
                    int count = menuList.count;
                    for (int i = 0; i < count; i++) {
                        menuList.delete(0);
                    }
                    menuList.setTitle("Info");
                    menuList.removeCommand(exitCommand);
                    try {
                        menuList.addItem("High Score");
                        menuList.addItem("Scoring");
                        menuList.addItem("About Us");
                        menuList.addItem("Disclaimer");
                    } catch (Exception e) {
                        // Ignore
                    }
                    menuList.addCommand(backCommand);
                    menuList.removeCommand(exitCommand);
                    break;
                }

                // Window 13 has no screen of its own: it flips the sound flag and rebuilds the
                // main menu so the sound item shows the new value.
                case 13: { // Toggle sound
                    if (!gameState.soundOff) {
                        gameState.soundOff = true;
                    } else {
                        gameState.soundOff = false;
                    }

                    // Highlight correct menu item
                    if (gameState.gameInProgress) {
                        // The sound item sits at index 3 when Resume is listed and at 2 otherwise;
                        // showWindow sets the index again afterwards from resumeAvailable.
                        menuList.selectedIndex = 3;
                    } else {
                        menuList.selectedIndex = 2;
                    }

                    buildMenu(1);
                    break;
                }
            }
            // Added after every case because commandAction removes Select on each selection.
            menuList.addCommand(selectCommand);

        } catch (Exception e) {
            Alert alert = new Alert("error in wal show", "error in MakeMenu midlet ", null, AlertType.ERROR);
            alert.setTimeout(2000);
            display.setCurrent(alert);
        }
    }

    /**
     * Displays the window corresponding to the requested ID.
     */
    public final void showWindow(int window) {
        try {
            // Switch based on window ID
            switch (window) {
                case 0: // Title screen
                    display.setCurrent(titleScreen);
                    currentScreen = 0;
                    break;

                case 1:
                case 12:
                case 13:
                    // Rebuild menu
                    buildMenu(window);

                    // Windows 1 and 12 put the cursor on the first item; for window 12 the second
                    // test holds, since 12 is not 13 and 12 / 100 is 0.
                    if (window == 1) {
                        // Main menu
                        display.setCurrent(menuList);
                        menuList.selectedIndex = 0;
                    } else if (window != 13 && window / 100 == 0) {
                        display.setCurrent(menuList);
                        menuList.selectedIndex = 0;
                    } else {
                        // Sound toggled: keep the sound item selected
                        display.setCurrent(menuList);
                        // Keeps the cursor on the sound item after a toggle, for example index 3
                        // when Resume is listed above it.
                        if (resumeAvailable) {
                            menuList.selectedIndex = 3;
                        } else {
                            menuList.selectedIndex = 2;
                        }
                    }

                    currentScreen = window;
                    // A toggle returns to the main menu, so the code is reset to 1 and the next
                    // selection is read with main-menu numbering.
                    if (currentScreen == 13) {
                        currentScreen = 1;
                    }
                    break;

                // Reached from main-menu index 0, Resume, as 1*10+0.
                case 10: { // Start game
                    FairyCanvas game = gameScreen;
                    game.state.paused = false;

                    // Add pause command
                    game.addCommand(game.pauseCommand);

                    game.flapReleased = true;

                    game.state.levelStarted = true;

                    // Restore background images
                    if (game.state.themeMode) {
                        // The theme image is loaded once and kept for later entries; a missing
                        // file leaves it null.
                        try {
                            if (game.themeImage == null) {
                                game.themeImage = Image.createImage("/theme.png");
                            }
                        } catch (Exception e) {
                            // Ignore missing theme
                        }
                    } else {
                        // Outside theme mode the images are released and loaded again on every
                        // entry into the game.
                        game.releaseImages();
                        game.loadImages();
                    }

                    // Apply per-level scroll speeds
                    switch (game.state.level) {
                        case 1:
                            game.scrollSpeed = 4;
                            break;
                        case 2:
                        case 3:
                            game.scrollSpeed = 5;
                            break;
                    }

                    // Start game thread
                    if (game.gameThread == null) {
                        game.gameThread = new Thread(game);
                        game.gameThread.start();
                    }

                    display.setCurrent(gameScreen);
                    currentScreen = 10;
                    break;
                }

                // Reached from main-menu index 1, New Game, as 1*10+1; startRequested tells
                // commandAction that Skip should go on to the tutorial.
                case 11: // Story
                    infoScreen.setTitle("Story");
                    infoScreen.addCommand(skipCommand);
                    infoScreen.startRequested = true;
                    infoScreen.wrapText(textLoader.getText("Story"));
                    display.setCurrent(infoScreen);
                    currentScreen = 11;
                    break;

                // Code 110 shows the same story text and also records window 11.
                case 110: // Story
                    infoScreen.setTitle("Story");
                    infoScreen.addCommand(skipCommand);
                    infoScreen.startRequested = true;
                    infoScreen.wrapText(textLoader.getText("Story"));
                    display.setCurrent(infoScreen);
                    currentScreen = 11;
                    break;

                case 120: // High score
                    highScoreShown = true;
                    infoScreen.setTitle("High Score");
                    // A zero or negative high score is shown as 0.
                    if (gameState.highScore <= 0) {
                        infoScreen.wrapText(String.valueOf(0));
                    } else {
                        infoScreen.wrapText(String.valueOf(gameState.highScore));
                    }
                    infoScreen.addCommand(okCommand);
                    display.setCurrent(infoScreen);
                    currentScreen = 120;
                    break;

                case 121: // Scoring
                    infoScreen.setTitle("Scoring");
                    // The Scoring text removes the Skip command that the story screen adds to this
                    // shared canvas.
                    infoScreen.removeCommand(skipCommand);
                    infoScreen.wrapText(textLoader.getText("Scoring"));
                    infoScreen.addCommand(okCommand);
                    display.setCurrent(infoScreen);
                    currentScreen = 121;
                    break;

                case 122: // About Us
                    infoScreen.setTitle("About Us");
                    infoScreen.wrapText(textLoader.getText("About Us"));
                    infoScreen.addCommand(okCommand);
                    display.setCurrent(infoScreen);
                    currentScreen = 122;
                    break;

                case 123: // Disclaimer
                    infoScreen.setTitle("Disclaimer");
                    infoScreen.wrapText(textLoader.getText("Disclaimer"));
                    infoScreen.addCommand(okCommand);
                    display.setCurrent(infoScreen);
                    currentScreen = 123;
                    break;
            }
        } catch (Exception e) {
            Alert alert = new Alert("error in wal show", "error in show window midlet", null, AlertType.ERROR);
            alert.setTimeout(2000);
            display.setCurrent(alert);
        }
    }

    // ========================================================================
    // APPLICATION LIFECYCLE
    // ========================================================================
    /**
     * Called when the application starts, and again when it resumes from a pause.
     */
    protected void startApp() {
        // A resume keeps the running game and its screens: they are built on the first call only.
        if (gameState != null) return;
        try {
            // The display is fetched first so that a later failure in this method can show the
            // error alert below.
            display = Display.getDisplay(this);

            // Initialize game state
            gameState = new GameState();

            // Load saved game data
            GameState state = this.gameState;

            try {
                // Opens the store, creating it when missing; a store with fewer than three
                // records, including a newly created empty one, gets the default state.
                RecordStore rs = RecordStore.openRecordStore("LonelyFairy", true);
                if (rs.getNumRecords() < 3) {
                    rs.closeRecordStore();

                    // Initialize new default state
                    state.paused = true;
                    state.gameInProgress = false;
                    state.highScore = 0;
                    state.soundOff = false;
                    state.infoSeen = false;
                    // The defaults are written back at once with save(true).
                    state.save(true);
                } else {
                    // Read sound preference
                    // Record 1, byte 0: the value 1 means sound on. Anything else means sound off.
                    if (rs.getRecord(1)[0] == 1) {
                        state.soundOff = false;
                    } else {
                        state.soundOff = true;
                    }

                    // Read info preference
                    // Record 2, byte 0: the value 1 means info not yet seen.
                    if (rs.getRecord(2)[0] == 1) {
                        // A stored 1 leaves infoSeen false; any other byte sets it true.
                        state.infoSeen = false;
                    } else {
                        state.infoSeen = true;
                    }

                    // Read main state
                    byte[] stateData = rs.getRecord(3);
                    DataInputStream input = null;
                    try {
                        input = new DataInputStream(new ByteArrayInputStream(stateData));

                        // Read game state variables
                        state.highScore = input.readInt();
                        state.gameInProgress = input.readBoolean();
                        state.paused = input.readBoolean();
                        state.level = input.readInt();
                        state.lives = input.readInt();
                        state.score = input.readInt();
                        state.portraitVariant = input.readInt();
                        state.layerCount = input.readInt();
                        state.count = input.readInt();
                        state.tutorialStep = input.readInt();
                        state.scrollDelay = input.readInt();
                        state.scrollRate = input.readInt();
                        state.blinksUsed = input.readInt();
                        state.dashesUsed = input.readInt();
                        state.bouldersDodged = input.readInt();
                        state.boulderCount = input.readInt();
                        state.boulderX = input.readInt();
                        state.boulderY = input.readInt();
                        state.spawnTimer = input.readInt();
                        state.farLayerX = input.readInt();
                        state.midLayerX = input.readInt();
                        state.nearLayerX = input.readInt();
                        // Two ints fill fairyPosition[0] and fairyPosition[1].
                        for (int i = 0; i < 2; i++) {
                            state.fairyPosition[i] = input.readInt();
                        }
                        state.fruitX = input.readInt();
                        state.fruitY = input.readInt();
                        state.starX = input.readInt();
                        state.starY = input.readInt();
                        state.enemyX = input.readInt();
                        state.enemyY = input.readInt();
                        state.bonusX = input.readInt();
                        state.bonusY = input.readInt();
                        state.fruitsCollected = input.readInt();
                        state.frameCounter = input.readInt();
                        state.animationFrame = input.readInt();
                        state.hitTimer = input.readInt();
                        state.starsCollected = input.readInt();
                        state.bonusActive = input.readBoolean();
                        state.shieldActive = input.readBoolean();
                        state.dashActive = input.readBoolean();
                        state.levelStarted = input.readBoolean();
                        state.movingUp = input.readBoolean();
                        state.movingDown = input.readBoolean();
                        state.blinkActive = input.readBoolean();
                        state.fruitVisible = input.readBoolean();
                        state.starVisible = input.readBoolean();
                        state.boulderVisible = input.readBoolean();
                        state.enemyVisible = input.readBoolean();
                        state.bonusVisible = input.readBoolean();
                        state.hitFlash = input.readBoolean();
                        state.falling = input.readBoolean();
                        state.landed = input.readBoolean();
                        state.invincible = input.readBoolean();
                        state.tutorialShown = input.readBoolean();
                        state.storyShown = input.readBoolean();
                        state.levelPaused = input.readBoolean();
                        state.warningShown = input.readBoolean();
                        state.messageShown = input.readBoolean();
                        state.levelCleared = input.readBoolean();
                        state.shakeActive = input.readBoolean();
                        state.shakeLeft = input.readBoolean();
                        state.shakeVertical = input.readBoolean();
                        state.gameWon = input.readBoolean();
                        state.gameOver = input.readBoolean();
                        state.themeMode = input.readBoolean();

                    } catch (Exception e) {
                        // Ignore read errors
                    } finally {
                        try {
                            input.close();
                        } catch (Exception e) {
                            // Ignore close failure
                        }
                    }
                    // Reached even after a read error, because that error is caught inside.
                    rs.closeRecordStore();  // Close RMS
                }
            } catch (Exception e) {
            }

            // UI setup
            menuList = new MenuList("Menu");
            // The title screen is built before showWindow(0) because window 0 displays it; the
            // remaining screens are created while the title is on screen.
            titleScreen = new TitleScreen(this);

            // Title screen
            showWindow(0);

            levelScreen = new TutorialCanvas(this);
            levelScreen.addCommand(skipCommand);
            levelScreen.setCommandListener(new TutorialCanvas(this));

            // Passing this same GameState lets the canvas and this class work on the same fields,
            // such as paused, which pauseApp reads.
            gameScreen = new FairyCanvas(this, gameState);
            // Menu selections, Back, Exit and the info screen's Ok and Skip all reach
            // commandAction below.
            menuList.setCommandListener(this);

            textLoader = new TextLoader("/Game.txt");

            // The initial title is a placeholder; each info window sets its own title before
            // showing the canvas.
            infoScreen = new ScrollTextCanvas(this, "High score");
            infoScreen.setCommandListener(this);

        } catch (Exception e) {
            // Any failure during setup shows a two-second error alert.
            Alert alert = new Alert("error in wal show", "error in midlet cons", null, AlertType.ERROR);
            alert.setTimeout(2000);
            display.setCurrent(alert);
        }
    }

    /**
     * Called when the application is paused.
     */
    protected void pauseApp() {
        // Only a running game is paused through the canvas; a game that is already paused is left
        // as it is.
        if (!gameState.paused) {
            gameScreen.pauseGame();
        }
    }

    /**
     * Called when the application is destroyed. Resets a finished game,
     * saves the state and hands over to the wrapper.
     */
    protected void destroyApp(boolean unconditional) {
        gameState.paused = true;
        // A lost or won game is cleared so the next start offers no Resume and its star count
        // begins at zero.
        if (gameState.gameOver || gameState.gameWon) {
            gameState.gameInProgress = false;
            gameState.gameOver = false;
            gameState.gameWon = false;
            gameState.starsCollected = 0;
        }
        try {
            // Sleeps 50 ms before saving; an interruption only ends the wait early.
            Thread.sleep(50);
        } catch (Exception e) {
        }

        // Save state
        gameState.save(true);

        // For a WRAPPER instance this opens the Browser exit screen; for any other MIDlet it calls
        // notifyDestroyed.
        WRAPPER.checkLicense(this);
    }

    // ========================================================================
    // USER INPUT COMMAND HANDLERS
    // ========================================================================
    /**
     * Handles commands for menus, info screen, and transitions.
     */
    public void commandAction(Command c, Displayable d) {
        try {
            // Menu selection
            if (c == selectCommand) {
                // Select and Back are taken off on each selection; buildMenu adds Select back on
                // the next menu, and adds Back only on the info menu.
                menuList.removeCommand(selectCommand);
                menuList.removeCommand(backCommand);
            } // Info screen OK
            else if (c == okCommand) {
                // Removed here because every info window adds Ok again when it is shown.
                infoScreen.removeCommand(okCommand);
            }

            // Skip the story or the current info text
            if (c == skipCommand) {
                // startRequested is set by the story windows 11 and 110, so Skip there starts
                // level 1 through the four-page tutorial screen.
                if (infoScreen.startRequested) {
                    gameState.level = 1;
                    levelScreen.pageCount = 4;
                    infoScreen.startRequested = false;
                    display.setCurrent(levelScreen);
                } else if (infoScreen.returnRequested) {
                    infoScreen.returnRequested = false;
                    gameScreen.quitGame();
                }
            }

            // Menu item selected
            if (c == List.SELECT_COMMAND || c == selectCommand) {

                int index;

                // A code below 10 counts as the main menu: 1 gives 0 here, while 12 gives 1 and
                // counts as a sub-menu.
                if (currentScreen / 10 == 0) {
                    // Main menu
                    index = menuList.selectedIndex;

                    // For example, without Resume, New Game is at list index 0 and becomes 1,
                    // giving window 11.
                    if (!resumeAvailable) {
                        index++; // Adjust if no Resume
                    }
                    // Index 3 is the sound item; the state is saved with save(false) before window
                    // 13 flips the sound flag.
                    if (index == 3) {
                        gameState.save(false);
                    }
                } else {
                    // Sub-menu
                    index = menuList.selectedIndex;
                }
                // For example, from the info menu (12), index 2 gives window 122, About Us.
                showWindow(currentScreen * 10 + index);

            } // Back to parent menu
            else if (c == backCommand || c == okCommand) {
                // For example, Ok on the High Score screen (120) returns to window 12, and Back on
                // the info menu (12) returns to window 1.
                showWindow(currentScreen / 10);
            } // Exit
            else if (c == exitCommand) {
                // Exit goes through the same reset and save as a system destroy and then hands
                // over through checkLicense.
                destroyApp(true);
            }
        } catch (Exception e) {
            // Ignore errors in command handling
        }
    }

    // ========================================================================
    // AUDIO CONTROL
    // ========================================================================
    /**
     * Plays a sound depending on the type (0=start, 1=end, 2=congrats,
     * 3=pickup, 4=blast).
     */
    public final void playTrack(int trackType) {
        // With sound off, nothing plays and no player is released.
        if (!gameState.soundOff) {
            try {
                // Each case deallocates and drops the other four players, then creates its own
                // player if it is null, so after a case completes the other four fields are null.
                switch (trackType) {

                    case 0: // Start
                        if (endPlayer != null) {
                            endPlayer.deallocate();
                            endPlayer = null;
                        }
                        if (congratsPlayer != null) {
                            congratsPlayer.deallocate();
                            congratsPlayer = null;
                        }
                        if (pickPlayer != null) {
                            pickPlayer.deallocate();
                            pickPlayer = null;
                        }
                        if (blastPlayer != null) {
                            blastPlayer.deallocate();
                            blastPlayer = null;
                        }
                        if (startPlayer == null) {
                            startPlayer = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/sound/start.mid")), "audio/midi");
                        }
                        // A track that is already playing is not restarted; otherwise start is
                        // called.
                        if (startPlayer.getState() != Player.STARTED) {
                            startPlayer.start();
                        }
                        break;

                    // Same pattern as the start case, keeping only the end player.
                    case 1: // End
                        if (startPlayer != null) {
                            startPlayer.deallocate();
                            startPlayer = null;
                        }
                        if (congratsPlayer != null) {
                            congratsPlayer.deallocate();
                            congratsPlayer = null;
                        }
                        if (pickPlayer != null) {
                            pickPlayer.deallocate();
                            pickPlayer = null;
                        }
                        if (blastPlayer != null) {
                            blastPlayer.deallocate();
                            blastPlayer = null;
                        }
                        if (endPlayer == null) {
                            endPlayer = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/sound/end.mid")), "audio/midi");
                        }
                        if (endPlayer.getState() != Player.STARTED) {
                            endPlayer.start();
                        }
                        break;

                    // Same pattern, keeping only the congratulations player.
                    case 2: // Congrats
                        if (endPlayer != null) {
                            endPlayer.deallocate();
                            endPlayer = null;
                        }
                        if (startPlayer != null) {
                            startPlayer.deallocate();
                            startPlayer = null;
                        }
                        if (pickPlayer != null) {
                            pickPlayer.deallocate();
                            pickPlayer = null;
                        }
                        if (blastPlayer != null) {
                            blastPlayer.deallocate();
                            blastPlayer = null;
                        }
                        if (congratsPlayer == null) {
                            congratsPlayer = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/sound/congrats.mid")), "audio/midi");
                        }
                        if (congratsPlayer.getState() != Player.STARTED) {
                            congratsPlayer.start();
                        }
                        break;

                    // Same pattern, keeping only the pickup player.
                    case 3: // Pickup
                        if (endPlayer != null) {
                            endPlayer.deallocate();
                            endPlayer = null;
                        }
                        if (congratsPlayer != null) {
                            congratsPlayer.deallocate();
                            congratsPlayer = null;
                        }
                        if (startPlayer != null) {
                            startPlayer.deallocate();
                            startPlayer = null;
                        }
                        if (blastPlayer != null) {
                            blastPlayer.deallocate();
                            blastPlayer = null;
                        }
                        if (pickPlayer == null) {
                            pickPlayer = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/sound/pick.mid")), "audio/midi");
                        }
                        if (pickPlayer.getState() != Player.STARTED) {
                            pickPlayer.start();
                        }
                        break;

                    // Same pattern, keeping only the blast player.
                    case 4: // Blast
                        if (endPlayer != null) {
                            endPlayer.deallocate();
                            endPlayer = null;
                        }
                        if (congratsPlayer != null) {
                            congratsPlayer.deallocate();
                            congratsPlayer = null;
                        }
                        if (pickPlayer != null) {
                            pickPlayer.deallocate();
                            pickPlayer = null;
                        }
                        if (startPlayer != null) {
                            startPlayer.deallocate();
                            startPlayer = null;
                        }
                        if (blastPlayer == null) {
                            blastPlayer = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/sound/blast.mid")), "audio/midi");
                        }
                        if (blastPlayer.getState() != Player.STARTED) {
                            blastPlayer.start();
                        }
                        break;
                }
            } catch (Throwable t) {
                // Ignore sound errors (do not crash the game)
            }
        }
    }
}
