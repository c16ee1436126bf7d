/*
 * Shows help pages before a level of the game. paint picks text and sprite frames by the current
 * level and pageIndex, reloading each sprite it needs. Keys 2 and 8 move between page 0 and
 * pageCount, and key -21 or the skip command leaves for the game screen. showNotify resets the
 * page, sets pageCount for the level and loads the shared images, and hideNotify and releaseImages
 * drop them.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class TutorialCanvas extends Canvas
                           implements CommandListener {

    private LonelyFairy game;
    private boolean hidden;
    private Font font;

    public TutorialCanvas(LonelyFairy _game) {

	    tipImage   = null;
        birdImage  = null;
        skipImage  = null;

        game = _game;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        pageIndex = 0;
        
    }

    public final void commandAction(Command c, Displayable d) {

        // Level 1 starts a new game. Later levels first release the tutorial images and then start
        // the level; the game screen is shown in both cases.
        if (c == game.skipCommand) {

            if (game.gameState.level == 1) game.gameScreen.startGame();
            else {
                
                releaseImages();
                game.gameScreen.startLevel();
                
            }

            game.display.setCurrent(game.gameScreen);

        }

    }

    public final void paint(Graphics g) {

        g.setFont(font);
        g.setColor(0, 19, 165);

        // An anchor of 0 is treated as TOP|LEFT, so the theme is drawn from the top-left corner.
        if (themeImage != null) g.drawImage(themeImage, 0, 0, 0);

        try {

            switch(game.gameState.level) {

                case 1:

                    // Level 1 has pages 0 and 1, matching pageCount 1 from showNotify.
                    switch (pageIndex) {
                        case 0:
                            // Each sprite reference is dropped and collected before the next
                            // decode, so the previous sprite can be freed first.
                            tipImage  = null; System.gc();
                            tipImage  = Image.createImage("/star/1.png");
                            g.drawImage(tipImage, 6, 70, 0);

                            g.drawString("collect stars to ", 37, 70, 0);
                            g.drawString("gain 100 points.", 37, 85, 0);

                            tipImage  = null;
                            birdImage = null; System.gc();
                            birdImage = Image.createImage("/bird2.png");
                            // Frame 0, 23 by 22 px, of the bird strip at (4, 100).
                            drawClipped(g, birdImage, 23, 22, 4, 100, 0);

                            g.drawString("Key 5: to hit", 40, 105, 0);
                            g.drawString("birds.",        40, 120, 0);

                            g.drawString("   KEYS", 4, 145, 0);
                            g.drawString("       To control the fairy: ", 20, 145, 0);
                            g.drawString("       UP/DOWN or 2/8. ", 20, 160, 0);
        
                            break;

                        case 1:

                            g.drawString("   NOTE", 4, 80, 0);
                            g.drawString("        Avoid hurdles to", 25, 80, 0);
                            g.drawString("        save energy.", 25, 95, 0);

                            break;

                    }//switch-pageindex
        
                    break;

                case 2:
                    switch (pageIndex) {
                        case 0:
                            tipImage  = null;
                            birdImage = null; System.gc();
                            tipImage  = Image.createImage("/level2/dirtycloud.png");
                            birdImage = Image.createImage("/dragostrip.png");

                            // Frame 0 of each strip: the cloud, 23 by 17, at (6, 80) and the
                            // demon, 30 by 36, at (4, 100).
                            drawClipped(g, tipImage, 23, 17, 6, 80, 0);
                            drawClipped(g, birdImage, 30, 36, 4, 100, 0);

                            g.drawString("Key 5 to hit ",       40, 85, 0);
                            g.drawString("clouds & demons.",    40, 100, 0);
                            break;
                    }//for level2


                    break;

                case 3:

                    switch (pageIndex) {
                        case 0:
                            tipImage  = null;  System.gc();
                            tipImage  = Image.createImage("/level3/lifegain.png");
                            drawClipped(g, tipImage, 10, 16, 8, 72, 0);

                            g.drawString("  Touch super natural ", 25, 80, 0);
                            g.drawString("  vital forces to gain ", 25, 95, 0);
                            g.drawString("  one lifeline.",         25, 110, 0);

                            tipImage  = null;  System.gc();
                            tipImage  = Image.createImage("/level3/dragon1.png");
                            drawClipped(g, tipImage, 60, 49, 1, 130, 0);


                            g.drawString(" You must ", 58, 130, 0);
                            g.drawString(" fight this ", 58, 145, 0);
                            g.drawString(" devil off!",   58, 160, 0);

                            break;

                        case 1:

                            tipImage  = null;  System.gc();
                            tipImage  = Image.createImage("/level3/dragon1.png");
                            // An x of -4 places the 60 px frame 4 px past the left edge.
                            drawClipped(g, tipImage, 60, 49, -4, 60, 0);

                            g.drawString("You must ", 58, 60, 0);
                            g.drawString("fight this ", 58, 75, 0);
                            g.drawString("devil off!",   58, 90, 0);
                            break;

                    }//case pages


                    break;

            }//switch

        }//try
        catch (IOException e) {}
        // The arrow strip holds 8 px wide frames. Frame 2 at y 70 appears when earlier pages
        // exist, and frame 0 at y 176 when later ones do; both sit at width/2 - 5.
        if (pageIndex > 0)
            drawClipped(g, arrowImage, 8, arrowImage.getHeight(),
                        getWidth()/2 - 5, 70, 2);
        if (pageIndex < pageCount)
            drawClipped(g, arrowImage, 8, arrowImage.getHeight(),
			            getWidth()/2 - 5, 176, 0);

	}
	
	/**
	 * Draws one frame of a horizontal sprite strip. The clip covers the frame plus 2 px, and the
	 * image is shifted left by indexSrc frames: with width 8 and indexSrc 2, the strip starts 16
	 * px left of xDest and source columns 16 to 23 show. The full-screen clip is then restored.
	 */
	private void drawClipped(Graphics g, Image image, int width, int height, int xDest, int yDest, int indexSrc) {
	
	    g.setClip(xDest, yDest, width, height + 2);
		g.drawImage(image, xDest - indexSrc * width, yDest, 0);
	    g.setClip(0, 0, getWidth(), getHeight());
		
	}

    private Image themeImage  = null;
    private Image arrowImage  = null;
    private Image tipImage    = null;

    private Image birdImage   = null;
    private Image skipImage   = null;

    private byte pageIndex;
    /**
     * Highest page index, not a page total: 1 allows pages 0 and 1.
     */
    public byte pageCount;

    public final void showNotify() {

        hidden    = false;
        pageIndex = 0;

        // Levels other than 1 to 3 keep the previous pageCount.
        switch (game.gameState.level) {

            case 1: pageCount = 1; break;
            case 2: pageCount = 0; break;
            case 3: pageCount = 0; break;

        }//switch

	    // The shared images are loaded only when missing and stay until releaseImages; a failed
	    // load is swallowed.
	    try {

            //themeImage
            if (themeImage == null)
                themeImage = Image.createImage("/theme.png");
            //page arrows
            if (arrowImage == null)
                arrowImage = Image.createImage("/arrows.png");
            //skipImage
            if(skipImage == null)
                skipImage = Image.createImage("/skip.png");
		
        }//try
        catch (Exception e) {}

    }

    public final void hideNotify() {

        hidden = true;
        releaseImages();
        game.infoScreen.removeCommand(game.skipCommand);

    }

    /**
     * Leaves every image null, so showNotify reloads the theme, arrows and skip image on the next
     * show.
     */
    private void releaseImages() {

        skipImage  = null;
        birdImage  = null;

        themeImage = null;
        arrowImage = null;
        tipImage   = null;

        System.gc();

    }

    public final void keyPressed(int code) {

        if (!hidden) {

            switch(code) {

                // Raw codes -1 and -2 act like keys 2 and 8, moving one page back or forward
                // within 0 to pageCount.
                case -1:
                case Canvas.KEY_NUM2:

                   if (pageIndex > 0) pageIndex--;
                   break;

                case -2:
                case Canvas.KEY_NUM8:

                    if (pageIndex < pageCount) pageIndex++;
                    break;

                // Raw code -21 does the same as the skip command.
                case -21:

                    if (game.gameState.level == 1) game.gameScreen.startGame();
                    else {
                
                        releaseImages();
                        game.gameScreen.startLevel();
                
                    }

                    game.display.setCurrent(game.gameScreen);

                    break;

            }//switch
        }//if
        // Repaints after every key, even while hidden.
        repaint();

    }

}
