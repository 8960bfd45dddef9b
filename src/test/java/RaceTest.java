/*
 * Wins a quick race of three laps and checks its timing. It then enters a name and checks that
 * both the best-times list and the saved player name hold it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RaceTest
{
    @Test
    public void quickRaceOfThreeLapsSavesItsBestTimeUnderTheNameAsked()
    {
        Phone.startToMenu();
        Phone.press(Phone.FIRE);
        Phone.waitState(14);
        Phone.press(Phone.FIRE);
        Phone.waitState(100);
        Phone.driveRace();
        RaceScreen screen = Phone.screen();
        // The race time must equal the sum of the three lap times to within 50 ms.
        assertEquals(screen.getRaceTime(), screen.getLapTime(0) + screen.getLapTime(1) + screen.getLapTime(2), 50);
        assertTrue("lap of " + screen.getLapTime(0), screen.getLapTime(0) < 20000);
        assertEquals(1, screen.position);

        Phone.press(Phone.FIRE);
        Phone.waitState(49);
        Phone.press(Phone.UP);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitState(21);
        RankingMenu list = (RankingMenu) screen.currentMenu;
        assertEquals("AB", list.labels.elementAt(0));
        // The listed value is the race time as GameUtils.formatTime prints it.
        assertEquals(GameUtils.formatTime(screen.getRaceTime()), list.values.elementAt(0));
        assertEquals("AB", GameSettings.playerName);
    }
}
