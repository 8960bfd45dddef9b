/*
 * Plays a championship from a new licence through four won races and then checks what the win
 * unlocks. A saved championship makes New game ask first, and Cancel keeps it. The won stage is no
 * longer locked in Quick race. The race helper starts from the track info (state 18), drives three
 * laps with Phone.driveRace and requires first place. Every race here must be won for the slot,
 * points and level checks to hold.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ChampionshipTest
{
    /**
     * From the track info, the race, then fire on the race-over screen.
     */
    private static void race()
    {
        Phone.waitState(18);
        Phone.press(Phone.FIRE);
        Phone.driveRace();
        // First place is required because the points and max-level checks below count on every
        // race being won.
        assertEquals(1, Phone.screen().position);
        Phone.press(Phone.FIRE);
    }

    @Test
    public void licenceThenStageOneWonOpensItInQuickRace()
    {
        Phone.startToMenu();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitState(12);
        Phone.press(Phone.FIRE);
        Phone.waitState(49);
        Phone.press(Phone.UP);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitState(34);
        // The name entered on the licence screen is kept in SaveData before the first race starts.
        assertEquals("A", SaveData.names[0]);
        Phone.press(Phone.SOFT_RIGHT);

        race();
        Phone.waitState(37);
        assertEquals(9, SaveData.getState());
        Phone.press(Phone.FIRE);
        Phone.waitState(41);
        Phone.press(Phone.FIRE);

        for (int slot = 1; slot <= 3; slot++)
        {
            race();
            assertEquals(slot, Progress.getSlot());
            Phone.waitState(20);
            Phone.press(Phone.FIRE);
            Phone.waitState(22);
            // Each ranking shows the points for this race first (10 for a win) and then the
            // running total, so after slot n the total is 10 × n: 10, 20, 30.
            assertEquals("10", ((RankingMenu) Phone.screen().currentMenu).values.elementAt(0));
            Phone.press(Phone.FIRE);
            Phone.waitState(23);
            assertEquals(Integer.toString(10 * slot), ((RankingMenu) Phone.screen().currentMenu).values.elementAt(0));
            Phone.press(Phone.FIRE);
        }
        Phone.waitState(42);
        // Winning the stage raises the max level to 1, which is what unlocks the second stage in
        // Quick race further down.
        assertEquals(1, GameSettings.getMaxLevel());
        Phone.press(Phone.FIRE);
        Phone.waitState(41);
        assertEquals(14, SaveData.getState());
        Phone.press(Phone.FIRE);
        Phone.waitState(18);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitState(4);

        // A saved championship: New game asks first, and Cancel keeps it.
        Phone.press(Phone.FIRE);
        Phone.waitState(12);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitState(31);
        // The left soft key on the confirm screen (state 31) is Cancel; SaveData then reads 20
        // instead of starting over.
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitState(12);
        assertEquals(20, SaveData.getState());
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitState(4);

        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitState(14);
        Phone.press(Phone.DOWN);
        // The second stage shows no lock hint now, so FIRE moves on to state 15 instead of staying
        // in the stage list.
        assertFalse(((StageMenu) Phone.screen().currentMenu).hasHint);
        Phone.press(Phone.FIRE);
        Phone.waitState(15);
        Phone.press(Phone.FIRE);
        Phone.waitState(18);
        Phone.press(Phone.FIRE);
        Phone.waitState(100);
        assertEquals(1, Progress.getSlot());
    }
}
