/*
 * Confirmation menu for clearing the best times. Fire, Select and Continue act on the highlighted
 * row through activate, while Back skips it. Every path shows the options menu and then releases
 * this menu, which empties its rows.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

final class ResetTimesMenu extends Menu {
    ResetTimesMenu(Font font, Object canvas, Image buffer) {
        super(font, canvas, buffer);
        setCaption(Strings.getString(7));
        setLabelPosition(Menu.CAPTION_X, Menu.CAPTION_Y);
        // Row 0 is the one activate tests before clearing.
        addItem(Strings.getString(70));
        addItem(Strings.getString(63));
    }

    public final void activate(RaceScreen canvas) {
        // Only the first item clears the best times; the second item and Back return without
        // clearing.
        if (selected == 0)
            BestTimes.clearBestTimes();
        canvas.showOptionsMenu();
        release();
    }

    public final void onFire(RaceScreen canvas) {
        super.onFire(canvas);
        activate(canvas);
    }

    public final void handleCommand(Command cmd, RaceScreen canvas) {
        if (cmd == Navigation.cmdSelect || cmd == Navigation.cmdContinue)
            activate(canvas);
        else if (cmd == Navigation.cmdBack) {
            canvas.showOptionsMenu();
            release();
        }
    }
}
