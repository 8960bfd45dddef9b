/*
 * Shows a message wrapped by GameUtils.wrapLines to width 130 in white. On any command it picks
 * the next screen from the RaceScreen's current state number, in some states also moving SaveData
 * to another state. Fire, through playClick, is turned into Yes or Continue, and every path
 * through handleCommand ends by clearing the wrapped lines.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

final class MessageScreen extends MenuItem {
    public MessageScreen(int posX, int posY, Font font, Object owner, Image background, String title, String text) {
        super(font, owner, background, title);
        super.setTextColor(0xffffff);
        setListX(posX);
        setListY(posY);
        items = GameUtils.wrapLines(text, font, 130);
    }

    public final void handleCommand(Command command, RaceScreen raceScreen) {
        // The state tested here is raceScreen's own, while playClick tests
        // Navigation.previousScreen; unlisted states fall to the default and only clear the items.
        switch (raceScreen.getState()) {
            case 30:
                raceScreen.showStageSelect();
                break;
            case 31:
                // Continue resets the save data and opens the name entry; any other command goes
                // back to the championship menu.
                if (command == Navigation.cmdContinue) {
                    SaveData.initialize();
                    raceScreen.showNameEntry(this);
                    break;
                }
                raceScreen.showChampionshipMenu();
                break;
            case 32:
                raceScreen.showChampionshipMenu();
                break;
            case 34:
                if (command == Navigation.cmdContinue) {
                    raceScreen.showTrackInfo();
                    break;
                }
                raceScreen.showChampionshipMenu();
                break;
            case 37:
                raceScreen.showStageIntro();
                break;
            case 39:
                if (command == Navigation.cmdYes) {
                    raceScreen.showTrackInfo();
                    break;
                }
                raceScreen.resetToMenu();
                break;
            case 41:
                if (command == Navigation.cmdContinue) {
                    // Continue maps SaveData state 9 to 10, 14 to 20 and 24 to 30 before showing
                    // track info, and keeps any other state; any other command here changes
                    // nothing but the cleared items.
                    switch (SaveData.getState()) {
                        case 9:
                            SaveData.setState(10);
                            break;
                        case 14:
                            SaveData.setState(20);
                            break;
                        case 24:
                            SaveData.setState(30);
                            break;
                        default:
                            break;
                    }
                    raceScreen.showTrackInfo();
                }
                break;
            case 42:
            // States 42 and 43 close the podium and advance the save; 44 closes it and returns to
            // the menu instead.
            case 43:
                raceScreen.hidePodium();
                SaveData.advance();
                break;
            case 44:
                raceScreen.hidePodium();
                raceScreen.resetToMenu();
                break;
            case 45:
                // The points are cleared before the championship menu opens.
                SaveData.clearPoints();
                raceScreen.showChampionshipMenu();
                break;
            case 1212:
                // Yes quits the application; any other command returns to the menu.
                if (command == Navigation.cmdYes) {
                    App.quit();
                    break;
                }
                raceScreen.resetToMenu();
                break;
            default:
                break;
        }
        // Runs after every branch, including the one that calls App.quit, so the message lines are
        // dropped whichever screen comes next.
        clearItems();
    }

    /**
     * Fire acts as Yes when the previous screen's state is 39, and as Continue otherwise.
     */
    protected final void playClick(RaceScreen raceScreen) {
        super.playClick(raceScreen);
        if (Navigation.previousScreen.getState() == 39) {
            handleCommand(Navigation.cmdYes, raceScreen);
            return;
        }
        handleCommand(Navigation.cmdContinue, raceScreen);
    }
}
