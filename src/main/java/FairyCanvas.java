import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The play screen. Its thread scrolls the scenery and moves the stars, enemies, hurdles and
 * vital forces towards the fairy, who moves up and down with the keys and hits with 5. All that
 * a game needs to go on after a pause lives in the GameState.
 */
final class FairyCanvas extends Canvas
                        implements Runnable, CommandListener {

    /** Frames that level 1 or 2 lasts; level 3 lasts until the dragon is beaten. */
    static final int LEVEL_FRAMES = 500;
    static final int DRAGON_HITS = 5;

    private static final int FRAME_MS = 80, END_MS = 2000, HUD_HEIGHT = 16;
    private static final int FAIRY_W = 16, FAIRY_H = 20, STAR_SIZE = 16;
    private static final int HURDLE_W = 14, HURDLE_H = 30, LIFE_W = 10, LIFE_H = 16;
    /** How far in front of the fairy a hit with 5 reaches. */
    private static final int HIT_RANGE = 50;

    // Enemy kinds: 0 bird (level 1), 1 cloud and 2 demon (level 2), 3 dragon (level 3).
    private static final int[] ENEMY_W = {23, 23, 30, 60}, ENEMY_H = {22, 17, 36, 49};
    private static final int[] ENEMY_FRAMES = {4, 7, 4, 1};
    private static final String[] ENEMY_IMAGES = {"/bird2.png", "/level2/dirtycloud.png", "/dragostrip.png", "/level3/dragon1.png"};

    public GameState state;
    public Command pauseCommand;
    public boolean flapReleased = true;
    public Image themeImage = null;
    public int scrollSpeed;
    public Thread gameThread;

    private LonelyFairy game;
    private Random random = new Random();
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    private Image fairyImage, starImage, hurdleImage, lifeImage;
    private Image[] enemyImages = new Image[4];

    public FairyCanvas(LonelyFairy _game, GameState _state) {

        game  = _game;
        state = _state;
        pauseCommand = new Command("Pause", Command.STOP, 1);
        setCommandListener(this);

    }

    public final void commandAction(Command c, Displayable d) {

        if (c == pauseCommand) pauseGame();

    }

    // ========================================================================
    // GAME FLOW
    // ========================================================================

    /**
     * A new game: level 1, three lives, no score.
     */
    public final void startGame() {

        state.level = 1; state.lives = 3; state.score = 0; state.starsCollected = 0;
        state.gameInProgress = true;
        state.gameOver = false; state.gameWon = false;
        startLevel();

    }

    /**
     * Sets up the current level and shows the canvas; window 10 unpauses it and starts the thread.
     */
    public final void startLevel() {

        setupLevel();
        game.showWindow(10);
        game.playTrack(0);

    }

    private void setupLevel() {

        state.fairyPosition[0] = 10;
        state.fairyPosition[1] = (getHeight() - FAIRY_H) / 2;
        state.starVisible = false; state.enemyVisible = false;
        state.boulderVisible = false; state.bonusVisible = false;
        state.frameCounter = 0; state.spawnTimer = 0; state.count = 0; state.hitTimer = 0;
        state.farLayerX = 0;
        state.invincible = false; state.hitFlash = false;
        state.movingUp = false; state.movingDown = false;

    }

    public final void pauseGame() {

        state.paused = true;
        state.save(true);
        game.returnToMenu();

    }

    /**
     * Called once the text of a cleared level has scrolled through: the tutorial of the next
     * level, whose Skip starts it.
     */
    public final void resumeGame() {

        game.display.setCurrent(game.levelScreen);

    }

    /**
     * Ends the game: the high score is kept if beaten, and the main menu offers no Resume.
     */
    public final void quitGame() {

        state.paused = true;
        state.gameInProgress = false;
        if (state.score > state.highScore) state.highScore = state.score;
        game.returnToMenu();

    }

    private void clearLevel() {

        state.paused = true;
        state.level++;
        setupLevel();

        ScrollTextCanvas text = game.infoScreen;
        text.setTitle("Level " + (state.level - 1));
        text.wrapText("Level " + (state.level - 1) + " cleared!\nGet ready for level " + state.level + ".");
        text.removeCommand(game.okCommand);
        text.addCommand(game.skipCommand);
        // ScrollTextCanvas calls resumeGame once the text has scrolled through.
        text.returnRequested = true;
        game.display.setCurrent(text);

    }

    private void endGame(boolean won) {

        state.gameWon  = won;
        state.gameOver = !won;
        game.playTrack(won ? 2 : 1);

    }

    /**
     * Runs while this is the game's play screen. A finished game stays on screen for END_MS, then
     * quits.
     */
    public final void run() {

        while (game.gameScreen == this) {

            try {

                if (!state.paused) {

                    if (state.gameOver || state.gameWon) {

                        repaint();
                        Thread.sleep(END_MS);
                        quitGame();

                    }
                    else step();

                }//if

                repaint();
                Thread.sleep(FRAME_MS);

            }//try
            catch (Exception e) {}

        }//while
    }

    // ========================================================================
    // PLAY
    // ========================================================================

    /**
     * One frame of play.
     */
    final void step() {

        int width = getWidth(), height = getHeight();
        int[] fairy = state.fairyPosition;

        state.frameCounter++;
        state.animationFrame++;
        state.farLayerX = (state.farLayerX - scrollSpeed) % width;

        if (state.movingUp)   fairy[1] = Math.max(HUD_HEIGHT, fairy[1] - 4);
        if (state.movingDown) fairy[1] = Math.min(height - FAIRY_H, fairy[1] + 4);

        if (state.invincible && --state.hitTimer <= 0) state.invincible = false;
        // The fairy blinks while she can't be hurt.
        state.hitFlash = state.invincible && state.hitTimer % 4 < 2;

        if (--state.spawnTimer <= 0) spawn(random.nextInt(state.level == 3 ? 4 : 3));

        // Objects drift left with the scenery; one that leaves the screen is gone. Enemies fly
        // faster, but the dragon comes slowly, follows the fairy's height and never leaves.
        if (state.starVisible)    state.starVisible    = (state.starX -= scrollSpeed) > -STAR_SIZE;
        if (state.boulderVisible) state.boulderVisible = (state.boulderX -= scrollSpeed) > -HURDLE_W;
        if (state.bonusVisible)   state.bonusVisible   = (state.bonusX -= scrollSpeed) > -LIFE_W;

        if (state.enemyVisible) {

            int kind = enemyKind();

            if (kind == 3) {

                state.enemyX -= Math.max(1, scrollSpeed - 3);
                if (state.enemyY < fairy[1]) state.enemyY++;
                else if (state.enemyY > fairy[1]) state.enemyY--;
                if (state.enemyX <= -ENEMY_W[kind]) state.enemyX = width;

            }
            else state.enemyVisible = (state.enemyX -= scrollSpeed + 2) > -ENEMY_W[kind];

        }//if

        if (state.starVisible && touches(state.starX, state.starY, STAR_SIZE, STAR_SIZE)) {

            state.starVisible = false;
            state.score += 100;
            state.starsCollected++;
            game.playTrack(3);

        }//if

        if (state.bonusVisible && touches(state.bonusX, state.bonusY, LIFE_W, LIFE_H)) {

            state.bonusVisible = false;
            state.lives++;
            game.playTrack(3);

        }//if

        if (!state.invincible) {

            if (state.boulderVisible && touches(state.boulderX, state.boulderY, HURDLE_W, HURDLE_H)) {

                state.boulderVisible = false;
                loseLife();

            }
            else if (state.enemyVisible && touches(state.enemyX, state.enemyY, ENEMY_W[enemyKind()], ENEMY_H[enemyKind()])) {

                removeEnemy();
                loseLife();

            }//if
        }//if

        if (state.level < 3 && state.frameCounter >= LEVEL_FRAMES && !state.gameOver) clearLevel();

    }

    /**
     * Puts a star, an enemy, a hurdle or a vital force at the right edge, unless one is already on
     * screen.
     */
    private void spawn(int kind) {

        int x = getWidth(), y = HUD_HEIGHT + random.nextInt(getHeight() - HUD_HEIGHT - 50);
        state.spawnTimer = 20;

        switch (kind) {

            case 0:
                if (!state.starVisible) { state.starVisible = true; state.starX = x; state.starY = y; }
                break;

            case 1:
                if (!state.enemyVisible) {

                    // In level 2 clouds and demons take turns.
                    if (state.level == 2) state.count++;
                    state.enemyVisible = true; state.enemyX = x; state.enemyY = y;

                }
                break;

            case 2:
                if (!state.boulderVisible) { state.boulderVisible = true; state.boulderX = x; state.boulderY = y; }
                break;

            case 3:
                if (!state.bonusVisible) { state.bonusVisible = true; state.bonusX = x; state.bonusY = y; }
                break;

        }//switch
    }

    /**
     * A hit with 5 reaches an enemy that is level with the fairy and at most HIT_RANGE in front.
     * The dragon is thrown back, and beaten by its DRAGON_HITS-th hit.
     */
    private void hit() {

        int[] fairy = state.fairyPosition;
        int kind = enemyKind();

        if (!state.enemyVisible || state.enemyX > fairy[0] + FAIRY_W + HIT_RANGE
            || state.enemyX + ENEMY_W[kind] < fairy[0]
            || state.enemyY >= fairy[1] + FAIRY_H || state.enemyY + ENEMY_H[kind] <= fairy[1]) return;

        state.score += 50;
        game.playTrack(4);
        removeEnemy();

        if (kind == 3 && ++state.count >= DRAGON_HITS) {

            state.score += 500;
            endGame(true);

        }//if
    }

    private void removeEnemy() {

        if (enemyKind() == 3) state.enemyX = getWidth();
        else state.enemyVisible = false;

    }

    private void loseLife() {

        if (--state.lives <= 0) endGame(false);
        else {

            state.invincible = true;
            state.hitTimer = 20;

        }//if
    }

    private boolean touches(int x, int y, int w, int h) {

        int[] fairy = state.fairyPosition;
        return x < fairy[0] + FAIRY_W && x + w > fairy[0] && y < fairy[1] + FAIRY_H && y + h > fairy[1];

    }

    private int enemyKind() {

        if (state.level == 1) return 0;
        if (state.level == 3) return 3;
        return state.count % 2 == 1 ? 2 : 1;

    }

    // ========================================================================
    // INPUT
    // ========================================================================

    /**
     * UP/DOWN or 2/8 move the fairy while held; FIRE or 5 hits once per press.
     */
    protected final void keyPressed(int keyCode) {

        int action = getGameAction(keyCode);

        if (action == UP || keyCode == KEY_NUM2) state.movingUp = true;
        else if (action == DOWN || keyCode == KEY_NUM8) state.movingDown = true;
        else if ((action == FIRE || keyCode == KEY_NUM5) && flapReleased) {

            flapReleased = false;
            hit();

        }//if
    }

    protected final void keyReleased(int keyCode) {

        int action = getGameAction(keyCode);

        if (action == UP || keyCode == KEY_NUM2) state.movingUp = false;
        else if (action == DOWN || keyCode == KEY_NUM8) state.movingDown = false;
        else if (action == FIRE || keyCode == KEY_NUM5) flapReleased = true;

    }

    // ========================================================================
    // IMAGES AND DRAWING
    // ========================================================================

    public final void loadImages() {

        try {

            themeImage  = Image.createImage("/theme.png");
            fairyImage  = Image.createImage("/fairy.png");
            starImage   = Image.createImage("/star/1.png");
            hurdleImage = Image.createImage("/hurdle.png");
            lifeImage   = Image.createImage("/level3/lifegain.png");
            for (int i = 0; i < 4; i++) enemyImages[i] = Image.createImage(ENEMY_IMAGES[i]);

        }//try
        catch (Exception e) {}

    }

    public final void releaseImages() {

        themeImage = null; fairyImage = null; starImage = null; hurdleImage = null; lifeImage = null;
        for (int i = 0; i < 4; i++) enemyImages[i] = null;
        System.gc();

    }

    public final void paint(Graphics g) {

        int width = getWidth(), height = getHeight(), frame = state.animationFrame;

        g.setColor(0x3366FF);
        g.fillRect(0, 0, width, height);

        // The scenery is the theme image, twice side by side.
        if (themeImage != null) {

            g.drawImage(themeImage, state.farLayerX, 0, 0);
            g.drawImage(themeImage, state.farLayerX + width, 0, 0);

        }//if

        if (state.starVisible)    drawFrame(g, starImage, STAR_SIZE, STAR_SIZE, state.starX, state.starY, 0);
        if (state.boulderVisible) drawFrame(g, hurdleImage, HURDLE_W, HURDLE_H, state.boulderX, state.boulderY, 0);
        if (state.bonusVisible)   drawFrame(g, lifeImage, LIFE_W, LIFE_H, state.bonusX, state.bonusY, frame % 9);

        if (state.enemyVisible) {

            int kind = enemyKind();
            drawFrame(g, enemyImages[kind], ENEMY_W[kind], ENEMY_H[kind], state.enemyX, state.enemyY, frame % ENEMY_FRAMES[kind]);

        }//if

        if (!state.hitFlash) drawFrame(g, fairyImage, FAIRY_W, FAIRY_H, state.fairyPosition[0], state.fairyPosition[1], 0);

        g.setFont(font);
        g.setColor(0xFFFFFF);
        g.drawString("Score " + state.score, 2, 2, Graphics.TOP|Graphics.LEFT);
        g.drawString("Lv " + state.level, width/2, 2, Graphics.TOP|Graphics.HCENTER);
        g.drawString("Lives " + state.lives, width - 2, 2, Graphics.TOP|Graphics.RIGHT);

        if (state.gameOver || state.gameWon)
            g.drawString(state.gameWon ? "You won!" : "Game Over", width/2, height/2, Graphics.BASELINE|Graphics.HCENTER);

    }

    /**
     * Draws frame index of a horizontal strip of frames w wide.
     */
    private void drawFrame(Graphics g, Image image, int w, int h, int x, int y, int index) {

        if (image == null) return;
        g.setClip(x, y, w, h);
        g.drawImage(image, x - index * w, y, 0);
        g.setClip(0, 0, getWidth(), getHeight());

    }
}
