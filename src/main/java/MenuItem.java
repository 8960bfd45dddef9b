/*
 * Base for menu screens. It holds an optional icon, an upper-cased caption and a Vector of item
 * strings. paint draws the menuBack image, then the caption in Fonts.hintFont at labelX/labelY,
 * then each item centred with a one-pixel shadow. Subclasses supply handleCommand and may override
 * rowColor, onFire and playClick. After clearItems the list is null, which paintItems treats as
 * empty.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

abstract class MenuItem
{
    protected Image icon = null;
    protected String label = null;
    protected int labelY;
    protected int labelX;
    protected Font font = null;
    protected Object owner = null;
    protected int labelColor = 0xffffff;
    protected int textColor = 0xfc9502;
    protected int shadowColor = 0;

    protected Vector items;
    protected int listX = 0;
    protected int listY = 0;

    public MenuItem(Font font, Object owner, Image icon, String text)
    {
        this.icon = icon;
        this.font = font;
        this.owner = owner;
        // text must not be null, since it is upper-cased here.
        label = text.toUpperCase();
        labelX = Menu.CAPTION_X;
        labelY = Menu.CAPTION_Y;
        items = new Vector();
    }

    public final void clearItems()
    {
        items.removeAllElements();
        items = null;
    }

    public final void setLabelPosition(int x, int y)
    {
        labelX = x;
        labelY = y;
    }

    public final void paintLabel(Graphics graphics)
    {
        if (icon != null)
        {
            graphics.drawImage(icon, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        if (label.length() > 0)
        {
            // The caller's font is restored after drawing the caption.
            Font savedFont = graphics.getFont();
            graphics.setFont(Fonts.hintFont);
            graphics.setColor(labelColor);
            graphics.drawString(label, labelX, labelY, Graphics.TOP | Graphics.LEFT);
            graphics.setFont(savedFont);
        }
    }

    
    
    public void paintItems(Graphics graphics)
    {
        int count;
        if ((count = items == null ? 0 : items.size()) > 0)
        {
            Font savedFont = graphics.getFont();
            graphics.setFont(font);
            int lineHeight = font.getHeight();
            int x;
            // 0 means automatic for listX and listY, and x is each line's
            // centre. Automatic y is half the list height, e.g. 4 rows of 12 px start at y 24.
            if (listX == 0)
            {
                x = graphics.getClipWidth() / 2;
            }
            else
            {
                x = listX;
            }
            int y;
            if (listY == 0)
            {
                y = (count * lineHeight) / 2;
            }
            else
            {
                y = listY;
            }
            // All shadows are drawn first, one pixel to the right, so the coloured pass on top is
            // never covered by a later row's shadow.
            graphics.setColor(shadowColor);
            for (int row = 0; row < count; row++)
            {
                graphics.drawString((String)items.elementAt(row), x + 1, y + row * lineHeight, Graphics.TOP | Graphics.HCENTER);
            }
            for (int row = 0; row < count; row++)
            {
                graphics.setColor(rowColor(row));
                graphics.drawString((String)items.elementAt(row), x, y + row * lineHeight, Graphics.TOP | Graphics.HCENTER);
            }
            graphics.setFont(savedFont);
        }
    }

    
    /**
     * The colour of one row's text; Menu shows its selected row in another.
     */
    protected int rowColor(int row)
    {
        return textColor;
    }

    public abstract void handleCommand(Command command, RaceScreen screen);
    
    /**
     * Plays a short tone (note 85, 50 ms, volume 75) only when sound is on and Fonts.initialized
     * is set; media errors are ignored.
     */
    protected void playClick(RaceScreen screen)
    {
        if (GameSettings.soundOn)
        {
            if (Fonts.initialized)
            {
                try
                {
                    Manager.playTone(85, 50, 75);
                }
                catch (Exception e)
                {
                    return;
                }
            }
        }
    }
    
    public void onFire(RaceScreen screen)
    {
        // Clicks only when the fire key is currently marked pressed.
        if (KeyState.firePressed)
        {
            playClick(screen);

        }
    }

    public void paint(Graphics graphics)
    {
        graphics.drawImage(RaceScreen.menuBack.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
        paintLabel(graphics);
        paintItems(graphics);
    }

    public final void setTextColor(int color)
    {
        textColor = color;
    }
    
    public final void setListX(int x)
    {
        listX = x;
    }

    public final void setListY(int y)
    {
        listY = y;
    }
}
