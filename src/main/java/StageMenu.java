/*
 * Lists four stages and a back entry, and turns the selection into a race start, a race pick or a
 * return to the menu. onAction recomputes, on each call, whether the highlighted stage is locked,
 * storing the answer in hasHint and offering the cmdWhyLocked soft key. paintBlink flashes a
 * locked-stage message while hasHint holds by switching its color on each paint.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class StageMenu extends Menu {
    boolean hasHint = false;
    int blinkColor;

    StageMenu(Font font, Object canvas, Image buffer) {
        super(font, canvas, buffer);
        blinkColor = 0;
        // The order of addItem calls sets the stage number: index 0 uses string 19, indices 1 to 3
        // use strings 16 to 18, and index 4 is the back entry.
        addItem(Strings.getString(19));
        addItem(Strings.getString(16));
        addItem(Strings.getString(17));
        addItem(Strings.getString(18));
        addItem(Strings.getString(63));
        setCaption(Strings.getString(15));
        setLabelPosition(Menu.CAPTION_X, Menu.CAPTION_Y);
    }

    public final void activate(RaceScreen canvas) {
        // The back entry goes through handleCommand so it shares the menu reset and release with
        // the Back command.
        if (getSelected() == 4) {
            handleCommand(Navigation.cmdBack, canvas);
            return;
        }
        // While the hint shows, Fire does nothing; only the left command (cmdWhyLocked) continues,
        // through showLockedStageInfo.
        if (!hasHint) {
            // Stage 0 starts the race directly; other stages first go to the race pick.
            Progress.stage = getSelected();
            Progress.substage = 0;
            if (Progress.stage == 0)
                canvas.startRace();
            else
                canvas.showRaceSelect();
            release();
        }
    }

    public final void onFire(RaceScreen canvas) {
        super.onFire(canvas);
        activate(canvas);
    }

    public final void handleCommand(Command cmd, RaceScreen canvas) {
        if (cmd == Navigation.cmdSelect || cmd == Navigation.cmdContinue)
            activate(canvas);
        else if (cmd == Navigation.cmdWhyLocked)
            canvas.showLockedStageInfo(this);
        else if (cmd == Navigation.cmdBack) {
            canvas.resetToMenu();
            release();
        }
    }

    protected final void onAction(RaceScreen canvas) {
        canvas.clearSoftKeys();
        // The back entry is never locked; for other rows the lock comes from SaveData for the
        // selected index.
        hasHint = getSelected() != 4 && SaveData.isStageLocked(getSelected());
        if (hasHint)
            canvas.setSoftKey(Navigation.cmdWhyLocked);
    }

    public final void paintBlink(Graphics g) {
        if (hasHint) {
            g.setFont(Fonts.boldFont);
            int savedColor = g.getColor();
            // blinkColor alternates between 0 and one other color on each call, so the text
            // flashes once per paint.
            if (blinkColor == 0)
                blinkColor = 16553218;
            else
                blinkColor = 0;
            g.setColor(blinkColor);
            g.drawString(Strings.getString(33).toUpperCase(), g.getClipWidth() / 2, 174, Graphics.BOTTOM | Graphics.HCENTER);
            // The caller's color is restored and the font set back to the menu font, so later
            // drawing keeps its own settings.
            g.setColor(savedColor);
            g.setFont(font);
        }
    }
}
