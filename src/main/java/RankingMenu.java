/*
 * Builds a results table for the screen shown before it, chosen by Navigation.previousScreen's
 * state: 20 lists two race times, 21 reads best times from the record store, 22 lists points and
 * 23 the sorted totals. Each row is an entry in items with matching entries in labels and values,
 * and paintItems draws the three side by side with scroll arrows driven by ScrollMenu's flags.
 * activate keys on the same state and, for state 23, moves the championship on through SaveData.
 * release empties the vectors and sets disposed so later paints draw nothing.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreNotOpenException;

final class RankingMenu extends ScrollMenu {
    boolean disposed;
    String title;
    String subtitle;
    Vector labels;
    Vector values;

    RankingMenu(Font font, Object canvas, Image buffer) {
        super(font, canvas, buffer);
        disposed = false;
        title = "";
        subtitle = "";
        labels = new Vector();
        values = new Vector();
        setHighlightColor(0);
        setTextColor(16752677);
        accentColor = 0;
        dimmedColor = 0;
        setLabelPosition(Menu.CAPTION_X, 8);
        int carIdx;
        // Each case adds one element to items, labels and values per row, which paintItems relies
        // on when it indexes all three by the same row.
        switch (Navigation.previousScreen.getState()) {
            case 20:
                setCaption(Strings.getString(60));
                for (carIdx = 0; carIdx < 2; carIdx++) {
                    int time;
                    // In the championship the saved times are shown; in a quick race the times
                    // of the race just run.
                    if (!Progress.quickRace) {
                        time = SaveData.getTime(carIdx);
                    } else {
                        time = Navigation.previousScreen.carTimes[carIdx];
                    }
                    addItem(Integer.toString(carIdx + 1));
                    labels.addElement(SaveData.getName(carIdx));
                    // Integer.MAX_VALUE marks a car without a time, shown as the XX placeholder.
                    if (time != Integer.MAX_VALUE) {
                        values.addElement(GameUtils.formatTime(time));
                    } else {
                        values.addElement("XX:XX:XX");
                    }
                }
                // position is treated as 1-based, so first place selects row 0.
                setSelected(Navigation.previousScreen.position - 1);
                break;
            
            case 21:
                iconY = 20;
                setCaption(Strings.getString(39));
                if (BestTimes.openStore(true)) {
                    try {
                        // The record count is read and its result not kept; a not-open exception
                        // is ignored.
                        BestTimes.recordStore.getNumRecords();
                    }
                    catch (RecordStoreNotOpenException ex) { }
                    // Scans ten fixed ids and skips missing records, so the list can have fewer
                    // than ten rows; labelFor(carIdx) then labels each row by its slot, not by its
                    // row number.
                    for (carIdx = 0; carIdx < 10; carIdx++) {
                        int recordId;
                        if ((recordId = RecordStoreHelper.findRecordId(BestTimes.recordStore, carIdx)) != -1) {
                            // The entry is read into BestTimes' static bestName and bestTime,
                            // which the next lines copy.
                            BestTimes.readEntry(recordId, true);
                            addItem(labelFor(carIdx));
                            labels.addElement(BestTimes.bestName);
                            values.addElement(GameUtils.formatTime(BestTimes.bestTime));
                        }
                    }
                    BestTimes.closeStore();
                }
                break;
            
            case 22:
                setCaption(Strings.getString(61));
                for (carIdx = 0; carIdx < 2; carIdx++) {
                    addItem(Integer.toString(carIdx + 1));
                    labels.addElement(SaveData.getName(carIdx));
                    values.addElement(Integer.toString(SaveData.getPoints(carIdx)));
                }
                setSelected(Navigation.previousScreen.position - 1);
                break;
            
            case 23:
                setCaption(Strings.getString(2));
                for (carIdx = 0; carIdx < 2; carIdx++) {
                    addItem(Integer.toString(carIdx + 1));
                    labels.addElement(SaveData.getSortedName(carIdx));
                    values.addElement(Integer.toString(SaveData.getTotal(carIdx)));
                }
                // getPlayerRank is treated as 1-based here, like position above.
                setSelected(SaveData.getPlayerRank() - 1);
                break;

            default:
                break;
        }
        // items is still null only when no case added a row, e.g. state 21 with no stored records;
        // the single Empty row has no label, so state 21 paints nothing for it.
        if (items == null)
            addItem("Empty");
        // Both branches apply the same rule: at most three visible rows, fewer when the list is
        // shorter, e.g. two cars give two rows.
        if (Navigation.previousScreen.getState() == 21)
            if (items.size() < 3)
                setVisibleRows(items.size());
            else
                setVisibleRows(3);
        else if (items.size() < 3)
            setVisibleRows(items.size());
        else
            setVisibleRows(3);
        // Best times start two font heights below y 20; the other tables start three font heights
        // below it.
        if (Navigation.previousScreen.getState() == 21)
            setListY(20 + this.font.getHeight() * 2);
        else
            setListY(20 + this.font.getHeight() * 3);
        setListX(App.screenWidth / 2);
        setFirstVisible(0);
        if (Navigation.previousScreen.getState() == 23) {
            // The stage is used as 1-based here: stage 1 maps to string 16.
            title = Strings.getString(16 + (Progress.getStage() - 1));
            return;
        }
        if (Navigation.previousScreen.getState() == 21)
            return;
        int slot;
        // Slot 0 gets only its own label as the title; another slot takes its title from its group
        // of three and its subtitle from its own label, e.g. slot 4 gives string 16 + 3/3 = 17 and
        // subtitle string 23.
        if ((slot = Progress.getSlot()) == 0) {
            title = labelFor(slot);
            return;
        } else {
            title = Strings.getString(16 + (slot - 1) / 3);
            subtitle = labelFor(slot);
            return;
        }
    }

    /**
     * Maps an index to strings from 19 onward, shared by slot titles and best-time rows.
     */
    private static String labelFor(int index) {
        return Strings.getString(19 + index);
    }

    public final void paint(Graphics g) {
        drawCaption(g);
        paintItems(g);
    }

    public final void paintItems(Graphics g) {
        // After release the vectors are empty, so painting stops here instead of indexing them.
        if (disposed)
            return;
        int state = Navigation.previousScreen.getState();
        g.setFont(font);
        int rowH = font.getHeight();
        if (items != null) {
            // The lower arrow sits 14 px below the best-times icon's height less the arrow's.
            int arrowPad = RaceScreen.images[17].getHeight() - RaceScreen.images[8].getHeight();
            int lowerArrowY = arrowPad + 14;
            // After a move the highlighted arrow image shows until upArrowTicks, set to 2 by
            // ScrollMenu, counts down to 0 during painting, and then the plain arrow returns; no
            // arrow is drawn when all rows fit.
            if (scrollingUp) {
                if (getVisibleRows() < getItemCount())
                    g.drawImage(RaceScreen.images[11], g.getClipWidth() / 2 + 5, -14, Graphics.TOP | Graphics.HCENTER);
                upArrowTicks--;
                if (upArrowTicks == 0)
                    scrollingUp = false;
            } else if (getVisibleRows() < getItemCount()) {
                g.drawImage(RaceScreen.images[9], g.getClipWidth() / 2 + 5, -14, Graphics.TOP | Graphics.HCENTER);
            }
            if (scrollingDown) {
                if (getVisibleRows() < getItemCount())
                    g.drawImage(RaceScreen.images[10], g.getClipWidth() / 2 + 5, lowerArrowY, Graphics.TOP | Graphics.HCENTER);
                downArrowTicks--;
                if (downArrowTicks == 0)
                    scrollingDown = false;
            } else if (getVisibleRows() < getItemCount()) {
                g.drawImage(RaceScreen.images[8], g.getClipWidth() / 2 + 5, lowerArrowY, Graphics.TOP | Graphics.HCENTER);
            }
            int minLabelX = g.getClipX();
            int drawY = 20 + rowH / 2;
            // Text is drawn first one pixel down and right in this color, then in the text color
            // at the exact position, which gives a drop shadow.
            g.setColor(2959398);
            // Only states 20 and 22 draw a subtitle line under the title.
            if (state == 22 || state == 20) {
                g.drawString(title, g.getClipWidth() / 2 + 1, drawY + 1, Graphics.TOP | Graphics.HCENTER);
                g.drawString(subtitle, g.getClipWidth() / 2 + 1, drawY + rowH + 1, Graphics.TOP | Graphics.HCENTER);
            } else {
                g.drawString(title, g.getClipWidth() / 2 + 1, drawY + 1, Graphics.TOP | Graphics.HCENTER);
            }
            g.setColor(16752677);
            if (state == 22 || state == 20) {
                g.drawString(title, g.getClipWidth() / 2, drawY, Graphics.TOP | Graphics.HCENTER);
                g.drawString(subtitle, g.getClipWidth() / 2, drawY + rowH, Graphics.TOP | Graphics.HCENTER);
            } else {
                g.drawString(title, g.getClipWidth() / 2, drawY, Graphics.TOP | Graphics.HCENTER);
            }
            // Draws rows firstVisible up to firstVisible + visibleRows - 1, spaced 1.25 font
            // heights apart, e.g. a 12 px font gives rows 15 px apart.
            for (int i = firstVisible; i < getItemCount(); i++) {
                if (i < firstVisible + visibleRows) {
                    int py = listY + (i - firstVisible) * (rowH + rowH / 4);
                    if (i == selected) {
                        g.setStrokeStyle(Graphics.SOLID);
                        g.setColor(0);
                    } else {
                        g.setStrokeStyle(Graphics.SOLID);
                        g.setColor(0);
                    }
                    // The selected row gets a highlight color and every other row a second color.
                    if (i == getSelected())
                        g.setColor(16553218);
                    else
                        g.setColor(12566201);
                    Font f = g.getFont();
                    // Best-time rows draw the name at the left, the slot label after the name's
                    // width, and the time right-aligned.
                    if (Navigation.previousScreen.getState() == 21) {
                        if (labels.size() > 0) {
                            g.drawString((String) items.elementAt(i), minLabelX + f.stringWidth((String) labels.elementAt(i)) + 5, py, 0);
                            g.drawString((String) labels.elementAt(i), minLabelX + 1, py, Graphics.TOP | Graphics.LEFT);
                            // drop a leading zero and the last character of the time
                            String time = (String) values.elementAt(i);
                            if (time.startsWith("0"))
                                time = time.substring(1);
                            g.drawString(time.substring(0, time.length() - 1), g.getClipWidth() - minLabelX - 1, py, Graphics.TOP | Graphics.RIGHT);
                        }
                    } else {
                        // Other tables draw the position number, then the name after its width,
                        // and the value right-aligned.
                        String label = (String) items.elementAt(i);
                        g.drawString(label, minLabelX + 2, py, Graphics.TOP | Graphics.LEFT);
                        g.drawString((String) labels.elementAt(i), minLabelX + f.stringWidth(label) + 6, py, 0);
                        g.drawString((String) values.elementAt(i), g.getClipWidth() - minLabelX - 2, py, Graphics.TOP | Graphics.RIGHT);
                    }
                }
            }
        }
    }

    public final void activate(RaceScreen canvas) {
        // States 20 and 22 step on to the next points screen, state 23 ends a championship stage,
        // and any other state returns to the menu.
        if (Navigation.previousScreen.getState() == 20) {
            canvas.showRacePoints();
        } else if (Navigation.previousScreen.getState() == 22) {
            canvas.showTotalPoints();
        } else if (Navigation.previousScreen.getState() == 23) {
            // Outside SaveData states 13, 23 and 33 the save simply advances. In those states
            // first place shows the matching win screen and moves the save on, e.g. 13 to 14, with
            // 33 also reinitializing the save; any other rank sets the save back, e.g. 13 to 9,
            // before the loss screen.
            if (SaveData.getState() != 13 && SaveData.getState() != 23 && SaveData.getState() != 33) {
                SaveData.advance();
            } else if (SaveData.getPlayerRank() == 1) {
                if (SaveData.getState() == 13) {
                    canvas.showStageWon(42);
                    SaveData.setState(14);
                } else if (SaveData.getState() == 23) {
                    canvas.showStageWon(43);
                    SaveData.setState(24);
                } else {
                    canvas.showStageWon(44);
                    SaveData.setState(34);
                    SaveData.initialize();
                }
            } else {
                if (SaveData.getState() == 13) {
                    SaveData.setState(9);
                } else if (SaveData.getState() == 23) {
                    SaveData.setState(14);
                } else {
                    SaveData.setState(24);
                }
                canvas.showStageLost(this);
            }
        } else {
            canvas.resetToMenu();
        }
        // release runs after every branch, so the table is emptied once the next screen has been
        // chosen.
        release();
    }

    public final void onFire(RaceScreen canvas) {
        super.onFire(canvas);
        activate(canvas);
    }

    public final void handleCommand(Command cmd, RaceScreen canvas) {
        // Only Continue acts; other commands are ignored.
        if (cmd == Navigation.cmdContinue)
            activate(canvas);
    }

    public final void release() {
        super.release();
        if (labels != null)
            labels.removeAllElements();
        if (values != null)
            values.removeAllElements();
        disposed = true;
    }
}
