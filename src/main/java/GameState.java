import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Runtime state of a game, and the settings kept beside it. LonelyFairy.startApp reads it back
 * from record store "LonelyFairy": record 1 the sound setting, record 2 the info flag, record 3
 * the state, in the order save writes it.
 */
public final class GameState {

    public boolean soundOff, infoSeen;

    public int highScore;
    public boolean gameInProgress, paused;
    public int level, lives, score, portraitVariant, layerCount, count, tutorialStep;
    public int scrollDelay, scrollRate, blinksUsed, dashesUsed, bouldersDodged, boulderCount;
    public int boulderX, boulderY, spawnTimer, farLayerX, midLayerX, nearLayerX;
    public int[] fairyPosition = new int[2];
    public int fruitX, fruitY, starX, starY, enemyX, enemyY, bonusX, bonusY;
    public int fruitsCollected, frameCounter, animationFrame, hitTimer, starsCollected;
    public boolean bonusActive, shieldActive, dashActive, levelStarted, movingUp, movingDown;
    public boolean blinkActive, fruitVisible, starVisible, boulderVisible, enemyVisible;
    public boolean bonusVisible, hitFlash, falling, landed, invincible, tutorialShown;
    public boolean storyShown, levelPaused, warningShown, messageShown, levelCleared;
    public boolean shakeActive, shakeLeft, shakeVertical, gameWon, gameOver, themeMode;

    /**
     * Writes records 1 and 2, and record 3 as well when all is true. Records that don't exist yet
     * are added. Failures are ignored: the game goes on with what it has in memory.
     */
    public final void save(boolean all) {

        try {

            RecordStore rs = RecordStore.openRecordStore("LonelyFairy", true);

            try {

                // Byte 0 is 1 when sound is on, and 1 when the info is not yet seen.
                setRecord(rs, 1, new byte[] {(byte) (soundOff ? 0 : 1)});
                setRecord(rs, 2, new byte[] {(byte) (infoSeen ? 0 : 1)});

                if (all) {

                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    DataOutputStream out = new DataOutputStream(bytes);

                    out.writeInt(highScore);
                    out.writeBoolean(gameInProgress);
                    out.writeBoolean(paused);
                    int[] ints = {level, lives, score, portraitVariant, layerCount, count,
                        tutorialStep, scrollDelay, scrollRate, blinksUsed, dashesUsed,
                        bouldersDodged, boulderCount, boulderX, boulderY, spawnTimer, farLayerX,
                        midLayerX, nearLayerX, fairyPosition[0], fairyPosition[1], fruitX, fruitY,
                        starX, starY, enemyX, enemyY, bonusX, bonusY, fruitsCollected,
                        frameCounter, animationFrame, hitTimer, starsCollected};
                    for (int i = 0; i < ints.length; i++) out.writeInt(ints[i]);
                    boolean[] flags = {bonusActive, shieldActive, dashActive, levelStarted,
                        movingUp, movingDown, blinkActive, fruitVisible, starVisible,
                        boulderVisible, enemyVisible, bonusVisible, hitFlash, falling, landed,
                        invincible, tutorialShown, storyShown, levelPaused, warningShown,
                        messageShown, levelCleared, shakeActive, shakeLeft, shakeVertical,
                        gameWon, gameOver, themeMode};
                    for (int i = 0; i < flags.length; i++) out.writeBoolean(flags[i]);
                    out.close();

                    setRecord(rs, 3, bytes.toByteArray());

                }//if
            }
            finally { rs.closeRecordStore(); }

        }//try
        catch (Exception e) {}

    }

    private static void setRecord(RecordStore rs, int id, byte[] data) throws RecordStoreException {

        if (rs.getNumRecords() >= id) rs.setRecord(id, data, 0, data.length);
        else rs.addRecord(data, 0, data.length);

    }
}
