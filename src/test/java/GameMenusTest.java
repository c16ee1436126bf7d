/*
 * Tests the menus from the title screen on: the main and info menus, the info pages and how they
 * return, the sound toggle and the way it gates playTrack, and the three records of the
 * LonelyFairy store that are saved and read back at the next start. One MenuList shows both menus
 * by swapping its items, and midlet.currentScreen tells which is shown: 0 for the title, 1 for the
 * main menu, 12 for the info menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The start, the menus, the info pages, the sound setting and the saved state. */
public class GameMenusTest extends HostTest {

    @Test
    public void startShowsTheTitleThenTheMainMenu() {
        launchGame();
        assertEquals(0, midlet.currentScreen);
        press(Canvas.KEY_NUM0);
        await("the main menu", () -> current() instanceof MenuList);
        assertEquals("New Game|Info|Sound-On|", items((MenuList) current()));
        assertEquals(1, midlet.currentScreen);
    }

    @Test
    public void infoPagesScrollAndReturnToTheInfoMenu() {
        MenuList menu = mainMenu();
        // 8 moves the selection to Info and 5 opens it, in the same MenuList object.
        press(Canvas.KEY_NUM8);
        press(Canvas.KEY_NUM5);
        await("the info menu", () -> midlet.currentScreen == 12);
        assertEquals("High Score|Scoring|About Us|Disclaimer|", items(menu));

        press(Canvas.KEY_NUM5);
        await("the high score", () -> current() instanceof ScrollTextCanvas);
        // With default state, the high score page reads 0.
        assertEquals("0", text(midlet.infoScreen));
        command("Ok");
        await("the info menu after OK", () -> current() == menu && midlet.currentScreen == 12);
        press(Canvas.KEY_NUM5);
        await("the high score again", () -> current() instanceof ScrollTextCanvas);
        // The left soft key returns just as Ok does, to the info menu.
        press(-6);
        await("the info menu after the left soft key", () -> current() == menu && midlet.currentScreen == 12);

        // Scoring ends its scroll by itself.
        press(Canvas.KEY_NUM8);
        // Select here fires the second entry, Scoring, as 5 would. Its page is left without any
        // key, once its scroll ends.
        command("Select");
        await("the scoring text", () -> current() instanceof ScrollTextCanvas);
        assertTrue(text(midlet.infoScreen).startsWith("Star: 100 points."));
        await("the info menu after the scroll", () -> current() == menu && midlet.currentScreen == 12);

        // Back restores the main menu's items in the same list.
        command("Back");
        await("the main menu", () -> midlet.currentScreen == 1);
        assertEquals("New Game|Info|Sound-On|", items(menu));
    }

    @Test
    public void soundToggleFlipsTheItemAndGatesPlaying() {
        MenuList menu = mainMenu();
        // Track 3 plays on pickPlayer. Track 4 releases pickPlayer and leaves the field null, and
        // track 3 then builds a new player.
        midlet.playTrack(3);
        assertEquals(Player.STARTED, ((Player) field(midlet, "pickPlayer")).getState());
        midlet.playTrack(4);
        assertNull("other players are released", field(midlet, "pickPlayer"));
        midlet.playTrack(3);
        assertEquals("a released player is created again", Player.STARTED, ((Player) field(midlet, "pickPlayer")).getState());

        // Two presses of 8 select Sound-On at index 2. 5 flips soundOff and relabels the item in
        // place, and the selection stays at 2.
        press(Canvas.KEY_NUM8);
        press(Canvas.KEY_NUM8);
        press(Canvas.KEY_NUM5);
        await("the sound toggle", () -> midlet.gameState.soundOff);
        assertEquals("New Game|Info|Sound-Off|", items(menu));
        assertEquals(2, menu.selectedIndex);
        // With sound off, playTrack(4) creates no blastPlayer.
        midlet.playTrack(4);
        assertNull("nothing plays with sound off", field(midlet, "blastPlayer"));

        press(Canvas.KEY_NUM5);
        await("sound on again", () -> !midlet.gameState.soundOff);
        assertEquals("New Game|Info|Sound-On|", items(menu));
    }

    @Test
    public void exitSavesAndTheNextStartReadsTheStateBack() throws Exception {
        mainMenu();
        GameState state = midlet.gameState;
        // These values are changed just before Exit, so the saved records must carry them.
        state.highScore = 1200;
        state.soundOff = true;
        state.gameInProgress = true;
        state.level = 2;
        state.score = 300;
        state.fairyPosition[1] = 77;
        command("Exit");
        await("the exit page", () -> current() instanceof CommandMenuCanvas);

        // Records are numbered from 1, so record i + 1 goes into slot i.
        byte[][] records = new byte[3][];
        RecordStore rs = RecordStore.openRecordStore("LonelyFairy", false);
        for (int i = 0; i < 3; i++) records[i] = rs.getRecord(i + 1);
        rs.closeRecordStore();

        // A phone keeps its record store: the next start finds the three records.
        stopMidlet();
        startPage();
        rs = RecordStore.openRecordStore("LonelyFairy", true);
        // The saved records are written back before Play, so the game's start reads them as it
        // would on a phone.
        for (int i = 0; i < 3; i++) rs.addRecord(records[i], 0, records[i].length);
        rs.closeRecordStore();
        playFromStartPage();

        state = midlet.gameState;
        assertEquals(1200, state.highScore);
        assertTrue(state.soundOff);
        assertTrue(state.gameInProgress);
        // A game in progress comes back paused, so the main menu offers Resume and shows
        // Sound-Off.
        assertTrue(state.paused);
        assertEquals(2, state.level);
        assertEquals(300, state.score);
        assertEquals(77, state.fairyPosition[1]);
        press(Canvas.KEY_NUM0);
        await("the main menu", () -> current() instanceof MenuList);
        assertEquals("Resume|New Game|Info|Sound-Off|", items((MenuList) current()));
    }

    @Test
    public void aStoreWithFewerThanThreeRecordsStartsFromTheDefaults() throws Exception {
        startPage();
        RecordStore rs = RecordStore.openRecordStore("LonelyFairy", true);
        // Two records are fewer than three, so none are read. The defaults apply, and sound stays
        // on although record 1 holds 0.
        rs.addRecord(new byte[] {0}, 0, 1);
        rs.addRecord(new byte[] {0}, 0, 1);
        rs.closeRecordStore();
        playFromStartPage();

        assertFalse("record 1 says sound off, but is not read", midlet.gameState.soundOff);
        rs = RecordStore.openRecordStore("LonelyFairy", false);
        // The defaults are written back as three records, and the first byte of record 1 is 1.
        assertEquals("the defaults are written", 3, rs.getNumRecords());
        assertEquals(1, rs.getRecord(1)[0]);
        rs.closeRecordStore();
        press(Canvas.KEY_NUM0);
        await("the main menu", () -> current() instanceof MenuList);
        assertEquals("New Game|Info|Sound-On|", items((MenuList) current()));
    }
}
