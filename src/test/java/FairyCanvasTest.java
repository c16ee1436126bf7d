/*
 * Tests the play screen: reaching level 1 through the story and tutorial, the scoring and touch
 * rules, the hit with 5, game over, the change to the next level, the level-3 bonus and dragon,
 * and pause and resume. Most rule tests freeze the game thread, place an object beside the fairy
 * and call step() themselves. Each frame then runs from a known state and is not raced by the
 * thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The play screen: how a game starts, its rules, and pause and resume. */
public class FairyCanvasTest extends HostTest {

    /** New Game, Skip on the story and on the tutorial: level 1 running. */
    private FairyCanvas playLevel1() {
        mainMenu();
        // New Game is the first item of the main menu, so 5 fires it.
        press(Canvas.KEY_NUM5);
        await("the story", () -> current() instanceof ScrollTextCanvas);
        command("Skip");
        await("the tutorial", () -> current() instanceof TutorialCanvas);
        command("Skip");
        await("the play screen", () -> current() instanceof FairyCanvas);
        // The test returns the MIDlet's own play screen, the canvas whose state the tests then
        // edit.
        return midlet.gameScreen;
    }

    /** Stops the thread's play, so that the test takes each frame itself from a known state. */
    private GameState frozen(FairyCanvas canvas) {
        GameState state = canvas.state;
        // The state is shared with the game thread. Pausing first and sleeping 200 ms lets any
        // frame in progress finish before the fields are overwritten.
        state.paused = true;
        try { Thread.sleep(200); } catch (InterruptedException e) { throw new RuntimeException(e); }
        state.spawnTimer = 1000;
        // Score 0 and 3 lives let the tests count from known values. Hiding every object leaves
        // only what a test places.
        state.score = 0;
        state.lives = 3;
        state.invincible = false;
        state.starVisible = state.enemyVisible = state.boulderVisible = state.bonusVisible = false;
        return state;
    }

    @Test
    public void newGameGoesThroughTheStoryAndTutorialToARunningLevel() {
        mainMenu();
        press(Canvas.KEY_NUM5);
        await("the story", () -> current() instanceof ScrollTextCanvas);
        // Nothing is pressed here: the story ends by itself and hands over to the tutorial.
        await("the tutorial at the story's end", () -> current() instanceof TutorialCanvas);
        command("Skip");
        await("the play screen", () -> current() instanceof FairyCanvas);

        GameState state = midlet.gameState;
        assertEquals(1, state.level);
        assertEquals(3, state.lives);
        assertEquals(0, state.score);
        assertTrue(state.gameInProgress);
        // A negative farLayerX shows that the thread is stepping and the scenery has moved.
        await("the scenery to scroll", () -> state.farLayerX < 0);

        // Index 1 is the fairy's y. Holding 8 must raise it by more than 8, and holding key -1
        // must bring it back above where it started.
        int y = state.fairyPosition[1];
        display().keyPressed(Canvas.KEY_NUM8);
        await("the fairy to move down", () -> state.fairyPosition[1] > y + 8);
        display().keyReleased(Canvas.KEY_NUM8);
        display().keyPressed(-1);
        await("the fairy to move up", () -> state.fairyPosition[1] < y);
        display().keyReleased(-1);
    }

    @Test
    public void starsScoreAndTouchesCostLives() {
        FairyCanvas canvas = playLevel1();
        GameState state = frozen(canvas);
        int[] fairy = state.fairyPosition;

        // A star 4 pixels from the fairy is caught in one step, hidden, and worth 100 points.
        state.starVisible = true; state.starX = fairy[0] + 4; state.starY = fairy[1];
        canvas.step();
        assertFalse(state.starVisible);
        assertEquals(100, state.score);

        // An enemy touching the fairy is removed and costs one life, from 3 to 2.
        state.enemyVisible = true; state.enemyX = fairy[0] + 8; state.enemyY = fairy[1];
        canvas.step();
        assertFalse(state.enemyVisible);
        assertEquals(2, state.lives);

        // Just hurt, the fairy can't be hurt again at once.
        state.boulderVisible = true; state.boulderX = fairy[0] + 8; state.boulderY = fairy[1];
        // The touch just before left the fairy invincible, so this boulder costs nothing. Only
        // once invincible clears does the next one cost a life.
        canvas.step();
        assertEquals(2, state.lives);
        while (state.invincible) canvas.step();
        state.boulderVisible = true; state.boulderX = fairy[0] + 8; state.boulderY = fairy[1];
        canvas.step();
        assertEquals(1, state.lives);
    }

    @Test
    public void aHitWithFiveRemovesAnEnemyInReachOnly() {
        FairyCanvas canvas = playLevel1();
        GameState state = frozen(canvas);
        int[] fairy = state.fairyPosition;

        // At 100 pixels the enemy is out of reach of a hit. At 40 pixels it is in reach, and a hit
        // gives 50 points.
        state.enemyVisible = true; state.enemyX = fairy[0] + 100; state.enemyY = fairy[1];
        press(Canvas.KEY_NUM5);
        assertTrue("out of reach", state.enemyVisible);

        state.enemyX = fairy[0] + 40;
        // The key is pressed but not released, so it stays held. sync waits until the press is
        // handled.
        display().keyPressed(Canvas.KEY_NUM5);
        sync();
        assertFalse(state.enemyVisible);
        assertEquals(50, state.score);

        // One hit a press: while 5 is held, pressing it again hits nothing.
        state.enemyVisible = true;
        // With 5 still held, this second press hits nothing, so there is one hit per press.
        press(Canvas.KEY_NUM5);
        assertTrue(state.enemyVisible);
    }

    @Test
    public void noLivesLeftEndsTheGameAndKeepsTheHighScore() {
        FairyCanvas canvas = playLevel1();
        GameState state = frozen(canvas);
        state.lives = 1;
        state.score = 700;
        // An enemy on the fairy's own position takes the last life, so this one step sets
        // gameOver.
        state.enemyVisible = true; state.enemyX = state.fairyPosition[0]; state.enemyY = state.fairyPosition[1];
        canvas.step();
        assertTrue(state.gameOver);
        // Unpausing lets the thread carry the game over back to the menu. That menu has no Resume
        // entry because no game is in progress, and the high score keeps 700.
        state.paused = false;

        await("the main menu after game over", () -> current() instanceof MenuList);
        assertFalse(state.gameInProgress);
        assertEquals(700, state.highScore);
        assertEquals("New Game|Info|Sound-On|", items((MenuList) current()));
    }

    @Test
    public void aClearedLevelLeadsThroughItsTextAndTutorialToTheNextLevel() {
        FairyCanvas canvas = playLevel1();
        GameState state = frozen(canvas);
        // One frame before LEVEL_FRAMES, a single step clears level 1. The level is already 2 by
        // the time its text is shown.
        state.frameCounter = FairyCanvas.LEVEL_FRAMES - 1;
        canvas.step();
        await("the level text", () -> current() == midlet.infoScreen);
        assertTrue(text(midlet.infoScreen).startsWith("Level 1 cleared!"));
        assertEquals(2, state.level);

        await("the tutorial of level 2", () -> current() instanceof TutorialCanvas);
        command("Skip");
        // The same canvas plays level 2 and scrolls at speed 5.
        await("level 2 running", () -> current() == canvas && !state.paused);
        assertEquals(5, canvas.scrollSpeed);
    }

    @Test
    public void skipOnALevelTextEndsTheGame() {
        FairyCanvas canvas = playLevel1();
        GameState state = frozen(canvas);
        state.score = 400;
        state.frameCounter = FairyCanvas.LEVEL_FRAMES - 1;
        canvas.step();
        await("the level text", () -> current() == midlet.infoScreen);
        // Skip on the level text ends the game instead of leading on to level 2, and the score of
        // 400 is still kept as the high score.
        command("Skip");
        await("the main menu", () -> current() instanceof MenuList);
        assertFalse(state.gameInProgress);
        assertEquals(400, state.highScore);
    }

    @Test
    public void levelThreeHasTheVitalForceAndTheDragon() {
        FairyCanvas canvas = playLevel1();
        GameState state = frozen(canvas);
        int[] fairy = state.fairyPosition;
        // Only the state's level changes, which is enough for the level-3 rules to apply from the
        // next step.
        state.level = 3;

        // The bonus on the fairy adds a life, from 3 to 4.
        state.bonusVisible = true; state.bonusX = fairy[0]; state.bonusY = fairy[1];
        canvas.step();
        assertEquals(4, state.lives);

        // The dragon is thrown back by each hit, and beaten by the fifth.
        state.enemyVisible = true; state.enemyY = fairy[1];
        // Each hit at 30 pixels leaves the dragon visible and throws it back to x equal to the
        // screen width. After DRAGON_HITS hits the game is won, for 5 × 50 + 500 = 750 points,
        // which become the high score.
        for (int hit = 1; hit <= FairyCanvas.DRAGON_HITS; hit++) {
            state.enemyX = fairy[0] + 30;
            press(Canvas.KEY_NUM5);
            assertTrue(state.enemyVisible);
            assertEquals(canvas.getWidth(), state.enemyX);
        }
        assertTrue(state.gameWon);
        assertEquals(5 * 50 + 500, state.score);
        state.paused = false;
        await("the main menu after the win", () -> current() instanceof MenuList);
        assertEquals(750, state.highScore);
    }

    @Test
    public void pauseAndResumeByTheCommandAndByTheHost() throws Exception {
        FairyCanvas canvas = playLevel1();
        GameState state = canvas.state;
        // Pause shows the main menu and writes the three records of the LonelyFairy store.
        command("Pause");
        await("the main menu", () -> current() instanceof MenuList);
        assertTrue(state.paused);
        RecordStore rs = RecordStore.openRecordStore("LonelyFairy", false);
        assertEquals("the state is saved", 3, rs.getNumRecords());
        rs.closeRecordStore();
        MenuList menu = (MenuList) current();
        assertEquals("Resume|New Game|Info|Sound-On|", items(menu));

        // frameCounter unchanged after 300 ms shows the thread takes no frames while paused.
        int frames = state.frameCounter;
        Thread.sleep(300);
        assertEquals("no play while paused", frames, state.frameCounter);
        // Resume is now the first item, so 5 fires it. The same GameState object plays on, so
        // resuming does not rebuild the state.
        press(Canvas.KEY_NUM5);
        await("play again", () -> current() == canvas && state.frameCounter > frames);
        assertSame(midlet.gameState, state);

        // A pause from the host acts like the Pause command. After startApp the player still
        // chooses Resume.
        MIDletBridge.getMIDletAccess().pauseApp();
        await("the main menu", () -> current() instanceof MenuList);
        assertTrue(state.paused);
        MIDletBridge.getMIDletAccess().startApp();
        press(Canvas.KEY_NUM5);
        await("play again", () -> current() == canvas && !state.paused);
        assertSame(midlet.gameState, state);
    }
}
