/*
 * Starts a quick race, holds UP and calls the MIDlet lifecycle directly. pauseApp must clear the
 * held key and freeze elapsedTime. startApp must restart the clock in the running state 110
 * without bringing the key back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.microemu.MIDletBridge;
import org.junit.Test;

public class InterruptionTest
{
    @Test
    public void pauseAppStopsTheRaceAndForgetsHeldKeysUntilStartApp() throws Exception
    {
        Phone.startToMenu();
        Phone.press(Phone.FIRE);
        Phone.waitState(14);
        Phone.press(Phone.FIRE);
        Phone.waitState(110);
        RaceScreen screen = Phone.screen();
        Phone.keyDown(Phone.UP);
        // The wait lets the game loop see the key before its flag is checked.
        Phone.sleep(300);
        assertTrue(KeyState.upPressed);

        MIDletBridge.getMIDletAccess().pauseApp();
        assertFalse(KeyState.upPressed);
        Phone.sleep(200);
        int time = screen.elapsedTime;
        Phone.sleep(500);
        assertEquals(time, screen.elapsedTime);

        MIDletBridge.getMIDletAccess().startApp();
        Phone.sleep(500);
        assertTrue(screen.elapsedTime > time);
        assertEquals(110, Phone.state());
        assertFalse(KeyState.upPressed);
    }
}
