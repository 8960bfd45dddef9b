import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Name entry: up and down change the character at the cursor, shown between the arrow images, left
 * and right move the cursor, fire or Continue confirm, Exit returns to the main menu.
 */
final class NameEntry extends MenuItem {
    public static final int MAX_LENGTH = 12;
    private static final String CHARACTERS = " ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private final char[] name = new char[MAX_LENGTH];
    private int cursor = 0;

    public NameEntry(int posX, int posY, Font font, Object owner, Image background, String title) {
        super(font, owner, background, title);
        setListX(posX);
        setListY(posY);
        String last = GameSettings.playerName.toUpperCase();
        for (int i = 0; i < MAX_LENGTH; i++) {
            // Characters the entry cannot show become spaces.
            if (i < last.length() && CHARACTERS.indexOf(last.charAt(i)) > 0)
                name[i] = last.charAt(i);
            else
                name[i] = ' ';
        }
    }

    /**
     * One key a call, as RaceScreen.dispatchInput sends them.
     */
    public final void onFire(RaceScreen screen) {
        if (KeyState.upPressed || KeyState.pendingUp)
            step(1);
        else if (KeyState.downPressed || KeyState.pendingDown)
            step(CHARACTERS.length() - 1);
        else if ((KeyState.leftPressed || KeyState.altLeftPressed) && cursor > 0)
            cursor--;
        else if ((KeyState.rightPressed || KeyState.altRightPressed) && cursor < MAX_LENGTH - 1)
            cursor++;
        else if (KeyState.firePressed || KeyState.pendingFire) {
            super.onFire(screen);
            confirm(screen);
        }
    }

    private void step(int offset) {
        int index = CHARACTERS.indexOf(name[cursor]);
        name[cursor] = CHARACTERS.charAt((index + offset) % CHARACTERS.length());
    }

    public final void handleCommand(Command command, RaceScreen screen) {
        if (command == Navigation.cmdContinue)
            confirm(screen);
        else if (command == Navigation.cmdExit)
            screen.resetToMenu();
    }

    /**
     * With an owner the name is the new championship's player and the licence notice follows;
     * without one it goes with the quick race's best time.
     */
    private void confirm(RaceScreen screen) {
        String entered = new String(name).trim();
        GameSettings.setPlayerName(entered);
        if (owner != null) {
            SaveData.setPlayerName(entered);
            screen.showLicenceNotice();
        } else {
            BestTimes.saveEntry(Progress.getSlot(), entered, screen.getRaceTime());
            screen.showBestTimes();
        }
    }

    /**
     * The name in equal cells centred on listX, the cursor's cell in white between the arrows.
     */
    public final void paintItems(Graphics graphics) {
        graphics.setFont(font);
        int cell = font.charWidth('W') + 1;
        int left = listX - cell * MAX_LENGTH / 2;
        for (int i = 0; i < MAX_LENGTH; i++) {
            int x = left + i * cell + cell / 2;
            graphics.setColor(shadowColor);
            graphics.drawChar(name[i], x + 1, listY + 1, Graphics.TOP | Graphics.HCENTER);
            graphics.setColor(i == cursor ? 0xffffff : textColor);
            graphics.drawChar(name[i], x, listY, Graphics.TOP | Graphics.HCENTER);
            if (i == cursor) {
                graphics.drawImage(RaceScreen.images[9], x, listY - 1, Graphics.BOTTOM | Graphics.HCENTER);
                graphics.drawImage(RaceScreen.images[8], x, listY + font.getHeight() + 1, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }
}
