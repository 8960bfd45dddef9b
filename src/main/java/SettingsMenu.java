/*
 * Settings menu whose three entries send the race screen to the best-time reset prompt, to the
 * sound menu, or back to the menu. Select and Continue commands, and fire, run the highlighted
 * entry, and Back returns to the menu. Every path that acts then calls release().
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

final class SettingsMenu extends Menu
{
    SettingsMenu(Font font, Object owner, Image image)
    {
        super(font, owner, image);
        
        // The order in which items are added sets the indices 0, 1 and 2 that runAction() switches
        // on.
        addItem(Strings.getString(7));
        addItem(Strings.getString(8));
        addItem(Strings.getString(63));
        setCaption(Strings.getString(3));
        setLabelPosition(CAPTION_X, CAPTION_Y);
    }
    
    public final void runAction(RaceScreen screen)
    {
        switch (getSelected())
        {
            case 0:
            {
                screen.showResetBestTimes();
                break;
            }
            case 1:
            {
                screen.showSoundMenu();
                break;
            }
            // Index 2, and any index other than 0 or 1, returns to the menu.
            case 2:
            {
                screen.resetToMenu();
                break;
            }
            case 3:
            {
                screen.resetToMenu();
                break;
            }
            default:
            {
                screen.resetToMenu();
                break;
            }
        }
        
        release();
    }
    
    public final void onFire(RaceScreen screen)
    {
        // The base menu handles fire first, and then the selected entry runs.
        super.onFire(screen);
        
        runAction(screen);
    }
    
    public final void handleCommand(Command c, RaceScreen screen)
    {
        // Commands other than Select, Continue and Back are ignored and leave the menu open.
        if (c == Navigation.cmdSelect || c == Navigation.cmdContinue)
        {
            runAction(screen);
        }
        else if (c == Navigation.cmdBack)
        {
            screen.resetToMenu();
            release();
        }
    }
}
