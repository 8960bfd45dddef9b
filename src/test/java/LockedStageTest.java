/*
 * On a fresh game the second stage is locked. Selecting it shows a hint and puts cmdWhyLocked on
 * the left soft key, while FIRE leaves the list and the stage unchanged. The why-locked screen
 * (state 30) returns to the list, from which the first stage still starts a race.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LockedStageTest
{
    @Test
    public void aStageNotWonIsLockedAndTheLeftSoftKeySaysWhy()
    {
        Phone.startToMenu();
        Phone.press(Phone.FIRE);
        Phone.waitState(14);
        StageMenu menu = (StageMenu) Phone.screen().currentMenu;
        assertEquals("SELECT STAGE", menu.label);
        Phone.press(Phone.DOWN);
        assertTrue(menu.hasHint);
        assertEquals(Navigation.cmdWhyLocked, Phone.screen().leftCommand);
        Phone.press(Phone.FIRE);
        assertEquals(14, Phone.state());
        assertEquals(0, Progress.getStage());

        Phone.press(Phone.SOFT_LEFT);
        Phone.waitState(30);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitState(14);
        Phone.press(Phone.FIRE);
        Phone.waitState(100);
    }
}
