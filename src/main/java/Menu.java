import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Font;

/**
 * A list of strings with one selected row: up and down move the selection round the list, fire
 * runs onFire, which each menu overrides to act on its choice.
 */
abstract class Menu extends MenuItem
{
    /**
     * Caption coordinates: CAPTION_X and CAPTION_X_LEFT are x, CAPTION_Y is y.
     */
    public static final int CAPTION_X = 20;
    public static final int CAPTION_Y = 2;
    public static final int CAPTION_X_LEFT = 4;

    protected int selected = 0;
    protected int highlightColor = 0xffffff;
    protected int accentColor = 0;
    protected int dimmedColor = 0;

    /**
     * The y at which drawCaption puts the icon.
     */
    protected int iconY = 0;

    Menu(Font font, Object owner, Image icon)
    {
        super(font, owner, icon, "");
        items = null;
    }

    public final void setCaption(String caption)
    {
        label = caption.toUpperCase();
    }

    public final void addItem(String item)
    {
        if (items == null)
        {
            items = new Vector();
        }
        items.addElement(item);
    }

    public final int getSelected()
    {
        return selected;
    }

    public final void setSelected(int index)
    {
        selected = index;
    }

    public final int getItemCount()
    {
        return items == null ? 0 : items.size();
    }

    public final void setHighlightColor(int color)
    {
        highlightColor = color;
    }

    protected void moveUp()
    {
        if (--selected < 0)
        {
            selected = getItemCount() - 1;
        }
    }

    protected void moveDown()
    {
        if (++selected >= getItemCount())
        {
            selected = 0;
        }
    }

    /**
     * Called after every selection change.
     */
    protected void onAction(RaceScreen screen)
    {
    }

    /**
     * One key at a time: up or down in either mapping moves the selection, fire acts on it.
     */
    public final void handleInput(RaceScreen screen)
    {
        if (KeyState.upPressed || KeyState.pendingUp)
        {
            moveUp();
            onAction(screen);
        }
        else if (KeyState.downPressed || KeyState.pendingDown)
        {
            moveDown();
            onAction(screen);
        }
        else if (KeyState.firePressed || KeyState.pendingFire)
        {
            onFire(screen);
        }
    }

    /**
     * Empties the list, so a released menu draws no rows.
     */
    public void release()
    {
        if (items != null)
        {
            clearItems();
        }
    }

    /**
     * The backdrop, the icon at iconY, then the caption.
     */
    public final void drawCaption(Graphics graphics)
    {
        graphics.drawImage(RaceScreen.menuBack.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
        if (icon != null)
        {
            graphics.drawImage(icon, 0, iconY, Graphics.TOP | Graphics.LEFT);
        }
        graphics.setFont(Fonts.hintFont);
        graphics.setColor(labelColor);
        graphics.drawString(label, labelX, labelY, Graphics.TOP | Graphics.LEFT);
    }

    protected int rowColor(int row)
    {
        if (row == selected)
        {
            return highlightColor;
        }
        return textColor;
    }
}
