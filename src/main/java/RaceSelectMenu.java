/*
 * Lists the three races of the current stage plus a fourth entry from string 63 that acts as Back.
 * The caption is string 15 + stage and the races are strings 19 + (stage - 1) * 3 + 1 to 3, e.g.
 * stage 2 gives 23, 24 and 25. Choosing a race sets Progress.substage and opens the track info
 * screen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

final class RaceSelectMenu extends Menu
{
    
    RaceSelectMenu(Font font, Object owner, Image icon)
    {
        super(font, owner, icon);
        addItem(Strings.getString(19 + (Progress.getStage() - 1) * 3 + 1));
        addItem(Strings.getString(19 + (Progress.getStage() - 1) * 3 + 2));
        addItem(Strings.getString(19 + (Progress.getStage() - 1) * 3 + 3));
        addItem(Strings.getString(63));
        setCaption(Strings.getString(16 + Progress.getStage() - 1));
        setLabelPosition(Menu.CAPTION_X, Menu.CAPTION_Y);
    }

    
    
    public final void playClick(RaceScreen screen)
    {
        // Row index 3 is the fourth entry, which is handled like the Back command.
        if (getSelected() == 3)
        {
            handleCommand(Navigation.cmdBack, screen);
            return;
        }
        // Rows 0 to 2 map to substages 1 to 3.
        Progress.substage = getSelected() + 1;
        screen.showTrackInfo();
    }

    
    public final void onFire(RaceScreen screen)
    {
        super.onFire(screen);
        playClick(screen);
    }

    
    public final void handleCommand(Command command, RaceScreen screen)
    {
        if (command == Navigation.cmdSelect || command == Navigation.cmdContinue)
            playClick(screen);
        else
            if (command == Navigation.cmdBack)
            {
                // Returns to the stage pick and releases this menu.
                screen.showStageSelect();
                release();
            }
    }

    protected final void onAction(RaceScreen screen)
    {
        
    }
    
    public final void release()
    {
        super.release();
    }
}
