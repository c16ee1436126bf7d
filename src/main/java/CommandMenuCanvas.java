/*
 * Shows an image page full screen with a pop-up menu of link commands taken from the response
 * headers. loadContent turns up to ten numbered header groups into LinkCommands, which addCommand
 * keeps ordered by priority, and then decodes the body as the image. keyPressed opens and closes
 * the menu, moves selectedIndex and calls fireCommand, which hands the chosen command to the
 * stored listener and closes the menu. paint reads the same commands, menuOpen and selectedIndex
 * to draw either the numbered item list or a "Menu" tab.
 */
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CommandMenuCanvas extends Canvas
                                     implements PageHandler {

    /**
     * Holds only LinkCommand objects in ascending priority. paint, keyPressed and fireCommand all
     * use the same positions, so item n is labelled "n+1." and opened by digit key n+1.
     */
    private Vector commands = new Vector();
    private boolean menuOpen;

    private Image contentImage;
    private String title;

    private CommandListener listener;
    private int selectedIndex;

    public CommandMenuCanvas(Browser browser) {
   
        // Full screen mode removes the system title and soft key bar, so paint draws its own title
        // strip and "Menu" tab over the whole screen.
        setFullScreenMode(true);
        
    }

    /**
     * Inserts before the first entry with a strictly higher priority, so equal priorities keep
     * their arrival order: with priorities [1, 3], adding 2 gives [1, 2, 3], and another 1 goes
     * after the existing 1. Other command kinds are dropped, and super.addCommand is never called.
     */
    public final void addCommand(Command c) {

        if (c instanceof LinkCommand) {

            LinkCommand linkCommand = (LinkCommand) c;

            for (int i = 0; i < commands.size(); i++) {

                LinkCommand curr = (LinkCommand) commands.elementAt(i);

                if (curr.getPriority() > linkCommand.getPriority()) {

                    commands.insertElementAt(linkCommand, i);
                    return;

                }//if

            }//for

            commands.addElement(linkCommand);

        }//if
    }

    private void fireCommand(int i) {

        // Acts only while the menu is open, a listener is set and i is a valid position, so the -1
        // selection of an empty list is rejected here.
        if (menuOpen) {

            if (listener != null) {

                if (i >= 0 && i < commands.size()) {

                    LinkCommand command = (LinkCommand)commands.elementAt(i);

                    listener.commandAction(command, this);

                    menuOpen = false;
                    repaint();

                }//if
            }//if
        }//if
    }

    public final void loadContent(Hashtable headers, String contentType, long contentLength, InputStream in) {

        if (contentType.startsWith("image")) {

            for (int i = 0; i < 10; i++) {

                String text = (String) headers.get("Text" + i);
                String uri  = (String) headers.get("Uri" + i);

                // Groups are read from 0 upward, and the first missing Text or Uri ends the scan,
                // so a gap at index 2 hides groups 3 to 9.
                if (text == null || uri == null) break;

                String typeString  = (String) headers.get("Type" + i);
                int type = Browser.parseInt(typeString, -1);

                // Values 1 to 8 are the MIDP command types from SCREEN to ITEM. A missing header
                // gets the -1 fallback passed to parseInt and becomes ITEM.
                if (type <= 0 || type > 8) type = Command.ITEM;

                String priorityString = (String) headers.get("Priority" + i);
                int priority = Browser.parseInt(priorityString, 0);

                String target = (String) headers.get("Target" + i);

                addCommand(new LinkCommand(null, type, priority, uri, target, text));

            }//for

            setTitle((String) headers.get("Title"));

            // A decode failure is swallowed and leaves contentImage as it was, so paint shows only
            // the title and menu over black if no image was ever set.
            try {

                contentImage = Image.createImage(in);

            }//try
            catch (Exception e) {}

        }//if

    }
    public final void onShow() {
    
    }
    public final void onHide() {
    
    }
    protected final void keyPressed(int keyCode) {

         // KEY_NUM1 to KEY_NUM9 are consecutive key codes, so key 3 gives i = 2, the item painted
         // as "3.".
         int i = keyCode - Canvas.KEY_NUM1;

         if (menuOpen && keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM9 && i >= 0 && i < commands.size()) {

                 fireCommand(i);

         }//if
         else {

            // Game actions are checked before the digit switch, so on handsets that map 2, 8 and 5
            // to UP, DOWN and FIRE, those digits navigate.
            switch(getGameAction(keyCode)) {

                case Canvas.UP:

                    selectedIndex--;

                    if (selectedIndex < 0) selectedIndex = 0;

                    repaint();
                    return;

                case Canvas.DOWN:

                    selectedIndex++;

                    // With an empty list this sets selectedIndex to -1.
                    if (selectedIndex >= commands.size()) selectedIndex = commands.size() -1;

                    repaint();
                    return;

                case Canvas.FIRE:

                    // fireCommand ignores this while the menu is closed.
                    fireCommand(selectedIndex);
                    return;

                case Canvas.LEFT:
                case Canvas.RIGHT:

                    return;

            }//switch

            switch (keyCode) {

                case Canvas.KEY_NUM0:
                case Canvas.KEY_NUM1:
                case Canvas.KEY_NUM2:
                case Canvas.KEY_NUM3:
                case Canvas.KEY_NUM4:
                case Canvas.KEY_NUM5:
                case Canvas.KEY_NUM6:
                case Canvas.KEY_NUM7:
                case Canvas.KEY_NUM8:
                case Canvas.KEY_NUM9:

                    return;
                
            }//switch

            // Any key not handled above, such as a soft key, toggles the menu.
            menuOpen = !menuOpen;

            repaint();

        }//else

    }

    protected final void paint(Graphics g) {

        int screenWidth  = getWidth();
        int screenHeight = getHeight();
        
        Font font = g.getFont();

        int fontHeight = font.getHeight()+6;

        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);

        if (contentImage != null)
            g.drawImage(contentImage, (screenWidth-contentImage.getWidth())/2, (screenHeight-contentImage.getHeight())/2, Graphics.TOP|Graphics.LEFT);
       
        if (title != null) {

            g.setColor(0x333333);
            g.fillRect(0, 0, screenWidth, fontHeight);

            int textWidth = font.stringWidth(title);

            g.setColor(0xFFFFFF);
            g.drawString(title, (screenWidth-textWidth)/2, 3, Graphics.TOP|Graphics.LEFT);

        }//if

        if (menuOpen) {

            // The first pass finds the widest numbered label, so every item box shares one width
            // of max + 10.
            int max = 0;

            int menuItemHeight = font.getHeight() + 6;

            for (int index = 0; index < commands.size(); index++) {

                LinkCommand command = (LinkCommand) commands.elementAt(index);

                String label = (index + 1) + ".  " + command.getLabel();

                int width = font.stringWidth(label);

                if (width > max) max = width;

            }//for

            // Items stack upward from the bottom edge: with height 320, three items and an item
            // height of 20, they start at 260, 280 and 300.
            int top = screenHeight - commands.size() * menuItemHeight;

            for (int index = 0; index < commands.size(); index++) {

                LinkCommand command = (LinkCommand) commands.elementAt(index);

                String label = (index + 1) + ".  " + command.getLabel();

                if (selectedIndex == index) g.setColor(0xDDDDDD);
                else g.setColor(0xFFFFFF);

                g.fillRect(0, top, max + 10, menuItemHeight);

                if (selectedIndex == index) g.setColor(0xFF0000);
                else g.setColor(0x888888);

                g.drawRect(0, top, max + 10, menuItemHeight-1);

                if (selectedIndex == index) g.setColor(0xFF000000);
                else g.setColor(0);

                g.drawString(label, 5, top + 3, Graphics.TOP|Graphics.LEFT);
                top += menuItemHeight;

            }//for
        }//if
        else {

            g.setColor(0);
            g.fillRect(0, screenHeight - fontHeight, screenWidth, fontHeight);

            int width = font.stringWidth("Menu");

            g.setColor(0x333333);
            g.fillRect(0, screenHeight-fontHeight, width + 10, fontHeight);

            // The triangle extends the tab 20 px to the right, sloping from the tab's top edge
            // down to the screen bottom.
            g.fillTriangle(width + 10, screenHeight-fontHeight, width + 10, screenHeight, width + 30, screenHeight);

            g.setColor(0xFFFFFF);
            g.drawString("Menu", 5, screenHeight - fontHeight + 3, Graphics.TOP|Graphics.LEFT);

        }//else
    }
    public final void setCommandListener(CommandListener l) {

        super.setCommandListener(l);

        // fireCommand calls this listener directly, because the commands are never added to the
        // Canvas itself.
        listener = l;

    }

    public final void setTitle(String s) {

        // The title is drawn only by paint; super gets null so no system title is shown.
        title = s; super.setTitle(null);

    }

}
