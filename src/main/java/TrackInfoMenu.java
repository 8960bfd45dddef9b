/*
 * Shows the details of the current track slot: captions from strings 35 and 36 and "LAPS:", each
 * with a value below it from strings 19 + slot, 73 + slot and Progress.lapsPerRace. Each text is
 * drawn twice, first in black and then in colour. Continue or fire releases the previous menu and
 * this one and starts the race; Back and Main menu both go through onTrackInfoBack.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class TrackInfoMenu extends Menu
{
    
    TrackInfoMenu(Font font, Object owner, Image icon)
    {
        super(font, owner, icon);
        setCaption(Strings.getString(34));
        setLabelPosition(Menu.CAPTION_X, Menu.CAPTION_Y);
    }

    
    
    /**
     * Replaces the item list with fixed caption and value rows at x 50, y 44.
     */
    public final void paintItems(Graphics graphics)
    {
        graphics.setFont(Fonts.smallFont);
        drawCaptions(graphics, 50, 44, false);
        drawCaptions(graphics, 50, 44, true);
        drawValues(graphics, 50, 44, false);
        drawValues(graphics, 50, 44, true);
    }

    public static final void drawCaptions(Graphics graphics, int x, int y, boolean front)
    {
        int height = graphics.getFont().getHeight();
        if (front)
        {
            graphics.setColor(0xffffff);
        }
        else 
        {
            graphics.setColor(0);
        }
        String first = Strings.getString(35);
        String second = Strings.getString(36);
        graphics.drawString(first, x, y, Graphics.TOP | Graphics.HCENTER);
        // Captions sit 0, 2.25 and 4.5 font heights down; with height 12 that is y 44, 71 and 98.
        graphics.drawString(second, x, y + (int)(height * 2.25F), Graphics.TOP | Graphics.HCENTER);
        graphics.drawString("LAPS:", x, y + (int)(height * 4.5F), Graphics.TOP | Graphics.HCENTER);
    }

    public static final void drawValues(Graphics graphics, int x, int y, boolean front)
    {
        int height = graphics.getFont().getHeight();
        int baseY;
        // The black pass is one pixel lower than the coloured pass.
        if (front)
            baseY = y;
        else
            baseY = y + 1;
        // Each value sits one font height below its caption; with height 12 the coloured values
        // land at 56, 83 and 110.
        baseY += height;
        if (front)
        {
            graphics.setColor(0xffb93f);
        }
        else 
        {
            graphics.setColor(0);
        }
        int slot = Progress.getSlot();
        String first = Strings.getString(19 + slot);
        String second = Strings.getString(73 + slot);
        graphics.drawString(first, x, baseY, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString(second, x, baseY + (int)(height * 2.25F), Graphics.TOP | Graphics.HCENTER);
        graphics.drawString("" + Progress.lapsPerRace, x, baseY + (int)(height * 4.5F), Graphics.TOP | Graphics.HCENTER);
    }

    
    public final void playClick(RaceScreen screen)
    {
        // The earlier menu and this one are both released before the race starts.
        if (screen.previousMenu != null)
            screen.previousMenu.release();
        release();
        screen.startRace();
    }

    
    public final void onFire(RaceScreen screen)
    {
        super.onFire(screen);
        playClick(screen);
    }

    
    public final void handleCommand(Command command, RaceScreen screen)
    {
        if (command == Navigation.cmdContinue)
        {
            playClick(screen);
            return;
        }
        // Main menu and Back both leave through onTrackInfoBack.
        if (command == Navigation.cmdMainMenu || command == Navigation.cmdBack)
        {
            screen.onTrackInfoBack();
            release();
            return;
        }
    }

    
    public final void release()
    {
        super.release();
    }
}
