/*
 * Checks the exit flow: UP from the top of the main menu wraps to its last item, which asks to
 * confirm in state 1212. The left soft key goes back with that item still selected, and the right
 * soft key ends the MIDlet within five seconds.
 */
import static org.junit.Assert.assertEquals;

import org.microemu.MIDletBridge;
import org.junit.Test;

public class ExitTest
{
    @Test
    public void exitAsksThenNoGoesBackAndYesCloses()
    {
        Phone.startToMenu();
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitState(1212);
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitState(4);
        assertEquals(6, Phone.screen().currentMenu.getSelected());
        Phone.press(Phone.FIRE);
        Phone.waitState(1212);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitUntil("the game to close", 5000, new Phone.Check()
        {
            public boolean ok()
            {
                return !(MIDletBridge.getCurrentMIDlet() instanceof App);
            }
        });
    }
}
