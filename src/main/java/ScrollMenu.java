/*
 * Adds a scrolling window to Menu: visibleRows rows starting at firstVisible are shown, and moveUp
 * and moveDown keep the selection inside that window and wrap from one end of the list to the
 * other. Each move also sets a scrolling flag and a counter of 2 that subclasses count down while
 * painting the arrows.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

abstract class ScrollMenu extends Menu {
    boolean scrollingUp;
    boolean scrollingDown;
    int upArrowTicks;
    int downArrowTicks;
    int visibleRows;
    int firstVisible;

    ScrollMenu(Font font, Object canvas, Image buffer) {
        super(font, canvas, buffer);
        visibleRows = 5;
        firstVisible = 0;
    }

    public final void setVisibleRows(int count) {
        visibleRows = count;
    }

    public final int getVisibleRows() {
        return visibleRows;
    }

    public final void setFirstVisible(int index) {
        firstVisible = index;
    }

    protected final void moveUp() {
        int oldSelected = getSelected();
        super.moveUp();
        scrollingUp = true;
        upArrowTicks = 2;
        // When the selection moves just above the window, the window moves up one row.
        if (getSelected() + 1 == firstVisible && firstVisible > 0)
            firstVisible--;
        // Moving up from row 0 wraps to the last row and shows the final window, e.g. 8 items and
        // 3 rows give firstVisible 5; when all items fit, only the selection moves.
        if (oldSelected == 0) {
            if (visibleRows > getItemCount()) {
                setSelected(getItemCount() - 1);
                return;
            }
            firstVisible = getItemCount() - visibleRows;
            setSelected(getItemCount() - 1);
        }
    }

    protected final void moveDown() {
        int oldSelected = getSelected();
        super.moveDown();
        scrollingDown = true;
        downArrowTicks = 2;
        // When the selection moves one row past the bottom of the window, e.g. firstVisible 0, 3
        // rows and selection 3, the window moves down one row, but never beyond item count minus
        // rows.
        if (getSelected() - firstVisible == visibleRows && firstVisible < getItemCount() - visibleRows)
            firstVisible++;
        // Moving down from the last row wraps to row 0 and resets the window to the top.
        if (oldSelected == getItemCount() - 1) {
            if (visibleRows > getItemCount()) {
                setSelected(0);
                return;
            }
            firstVisible = 0;
            setSelected(0);
        }
    }

    /**
     * Commands are ignored unless a subclass overrides this.
     */
    public void handleCommand(Command cmd, RaceScreen canvas) {
    }
}
