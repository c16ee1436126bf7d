/*
 * Draws the title screen: a blue fill, the theme image if it loaded, the game's name and a key
 * prompt. Any key press goes to the game's returnToMenu. The image is loaded in showNotify and
 * dropped in hideNotify, so paint must cope with it being null.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Window 0: the theme image and the game's name. Any key shows the main menu.
 */
final class TitleScreen extends Canvas {

    private LonelyFairy game;
    private Image themeImage = null;

    public TitleScreen(LonelyFairy _game) {

        game = _game;

    }

    public final void paint(Graphics g) {

        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        int width = getWidth(), height = getHeight();

        g.setColor(0x3366FF);
        g.fillRect(0, 0, width, height);
        if (themeImage != null) g.drawImage(themeImage, 0, 0, 0);

        g.setColor(0xFFFFFF);
        g.setFont(font);
        g.drawString("Lonely Fairy", width/2, height/2 - font.getHeight(), Graphics.TOP|Graphics.HCENTER);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawString("Press any key", width/2, height - 20, Graphics.BOTTOM|Graphics.HCENTER);

    }

    public final void keyPressed(int keyCode) {

        game.returnToMenu();

    }

    public final void showNotify() {

        // Any load failure is swallowed and leaves the image null, so paint shows only the fill.
        // Clearing it in hideNotify makes the next showing load it again.
        try { if (themeImage == null) themeImage = Image.createImage("/theme.png"); }
        catch (Exception e) {}

    }

    public final void hideNotify() {

        themeImage = null;

    }
}
