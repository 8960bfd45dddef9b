/*
 * Builds the top-level menu of seven localized entries and maps the selected index to a RaceScreen
 * transition. Fire and the Select or Continue commands both go through activate, which stores the
 * choice in lastSelected before switching on it.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

final class MainMenu extends Menu {
    protected static int lastSelected;

    MainMenu(Font font, Object canvas, Image buffer) {
        super(font, canvas, buffer);
        // The order of addItem calls fixes the indices activate switches on: string 9 sits at
        // index 5 and string 6 at index 6, the exit entry.
        addItem(Strings.getString(1));
        addItem(Strings.getString(2));
        addItem(Strings.getString(3));
        addItem(Strings.getString(4));
        addItem(Strings.getString(5));
        addItem(Strings.getString(9));
        addItem(Strings.getString(6));
        setCaption(Strings.getString(0));
        setLabelPosition(Menu.CAPTION_X, Menu.CAPTION_Y);
    }

    public final void activate(RaceScreen canvas) {
        lastSelected = getSelected();
        switch (lastSelected) {
            case 0:
                // RankingMenu reads Progress.quickRace to choose between saved and current race
                // times.
                Progress.quickRace = true;
                canvas.showStageSelect();
                break;
            case 1:
                // The championship path clears quickRace, so RankingMenu shows saved times there.
                Progress.quickRace = false;
                canvas.showChampionshipMenu();
                break;
            case 2:
                canvas.showOptionsMenu();
                break;
            case 3:
                canvas.showBestTimes();
                break;
            case 4:
                canvas.showHelp();
                break;
            case 5:
                canvas.showAbout();
                break;
            case 6:
                askExit(canvas);
                break;
        }
    }

    protected final void askExit(RaceScreen canvas) {
        canvas.showExitConfirm(canvas);
    }

    public final void onFire(RaceScreen canvas) {
        super.onFire(canvas);
        activate(canvas);
    }

    public final void handleCommand(Command cmd, RaceScreen canvas) {
        if (cmd == Navigation.cmdSelect || cmd == Navigation.cmdContinue)
            activate(canvas);
        // Back does not leave the menu; it moves the selection to the last item, the exit entry,
        // so a following Select asks to exit.
        if (cmd == Navigation.cmdBack)
            setSelected(getItemCount() - 1);
    }
}
