/*
 * Goes through Options (state 5): resets the best times after a confirm screen (state 6), then
 * turns sound off in the sound menu (state 11).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class OptionsTest
{
    @Test
    public void resetBestTimesAndTurnSoundOff()
    {
        Phone.startToMenu();
        // A best time is saved first so the reset has something to clear; afterwards stage 0 reads
        // 0.
        BestTimes.saveEntry(0, "AB", 40000);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitState(5);
        Phone.press(Phone.FIRE);
        Phone.waitState(6);
        assertEquals("RESET BEST TIMES", Phone.screen().currentMenu.label);
        Phone.press(Phone.FIRE);
        Phone.waitState(5);
        assertEquals(0, BestTimes.readBestTime(0));

        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitState(11);
        assertEquals("Sound off", Phone.screen().currentMenu.items.elementAt(Phone.screen().currentMenu.getSelected()));
        Phone.press(Phone.FIRE);
        Phone.waitState(5);
        assertFalse(GameSettings.soundOn);
    }
}
