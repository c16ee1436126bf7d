import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;

/**
 * The game's menus: a title and a list of items with the selected one highlighted. LonelyFairy
 * reads and sets count and selectedIndex directly. FIRE or 5 hands List.SELECT_COMMAND to the
 * CommandListener; the commands added to the canvas stay on its soft keys.
 */
public final class MenuList extends Canvas {

    public int count, selectedIndex;

    private Vector items = new Vector();
    private String title;
    private CommandListener listener;
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    public MenuList(String _title) {

        title = _title;

    }

    public final void addItem(String item) {

        items.addElement(item); count = items.size();
        repaint();

    }

    public final void delete(int index) {

        items.removeElementAt(index); count = items.size();
        repaint();

    }

    public final void setTitle(String _title) {

        title = _title;
        repaint();

    }

    public final void setCommandListener(CommandListener l) {

        super.setCommandListener(l);
        listener = l;

    }

    protected final void keyPressed(int keyCode) {

        int action = getGameAction(keyCode);

        // The selection stays within the items.
        if ((action == UP || keyCode == KEY_NUM2) && selectedIndex > 0) selectedIndex--;
        else if ((action == DOWN || keyCode == KEY_NUM8) && selectedIndex < count - 1) selectedIndex++;
        else if ((action == FIRE || keyCode == KEY_NUM5) && listener != null)
            listener.commandAction(List.SELECT_COMMAND, this);

        repaint();

    }

    protected final void paint(Graphics g) {

        int width = getWidth(), rowHeight = font.getHeight() + 6;

        g.setColor(0x3366FF);
        g.fillRect(0, 0, width, getHeight());
        g.setFont(font);

        g.setColor(0xFFFFFF);
        if (title != null) g.drawString(title, width/2, 4, Graphics.TOP|Graphics.HCENTER);

        for (int i = 0; i < count; i++) {

            int y = 10 + (i + 1) * rowHeight;

            if (i == selectedIndex) {

                g.setColor(0xFFFFFF);
                g.fillRect(10, y - 3, width - 20, rowHeight);
                g.setColor(0, 19, 165);

            }
            else g.setColor(0xFFFFFF);

            g.drawString((String) items.elementAt(i), width/2, y, Graphics.TOP|Graphics.HCENTER);

        }//for
    }
}
