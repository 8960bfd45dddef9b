/*
 * Offers the championship start choices: a continue item first only when SaveData's state is
 * nonzero, then two more items. Because that item shifts the indices by one, activate switches on
 * two layouts chosen by hasContinue. Starting anew opens name entry directly when the state is 0
 * and a confirmation otherwise, and activate and the Back command both end with release.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

final class NewGameMenu extends Menu {
    private boolean hasContinue;

    NewGameMenu(Font font, Object canvas, Image buffer) {
        super(font, canvas, buffer);
        if (SaveData.getState() != 0) {
            addItem(Strings.getString(51));
            hasContinue = true;
        } else
            hasContinue = false;
        addItem(Strings.getString(50));
        addItem(Strings.getString(63));
        setCaption(Strings.getString(2));
        setLabelPosition(Menu.CAPTION_X, Menu.CAPTION_Y);
    }

    public final void activate(RaceScreen canvas) {
        // hasContinue is fixed at construction, so the layout used here matches the items that
        // were added even if SaveData's state has changed since.
        if (hasContinue)
            switch (getSelected()) {
                case 0:
                    SaveData.advance();
                    break;
                case 1:
                    // The state is read again at selection time, not taken from hasContinue, so a
                    // state of 0 at this point still opens name entry directly.
                    if (SaveData.getState() == 0)
                        canvas.showNameEntry(this);
                    else
                        canvas.showConfirm(this);
                    break;
                case 2:
                    canvas.resetToMenu();
                    break;
            }
        else
            switch (getSelected()) {
                case 0:
                    if (SaveData.getState() == 0)
                        canvas.showNameEntry(this);
                    else
                        canvas.showConfirm(this);
                    break;
                case 1:
                    canvas.resetToMenu();
                    break;
            }
        // release runs for every selection, including an index that matches no case.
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
            canvas.resetToMenu();
            release();
        }
    }
}
