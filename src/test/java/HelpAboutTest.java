/*
 * Opens Help from the main menu and checks the credits scroller's speed keys, then opens About and
 * checks the version string. scroller reads RaceScreen's private dialog field from the current
 * screen by reflection, and speed reads its private scrollSpeed the same way. risenInHalfASecond
 * samples scrollY every 5 ms for half a second.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class HelpAboutTest
{
    private static CreditsScroller scroller() throws Exception
    {
        Field dialog = RaceScreen.class.getDeclaredField("dialog");
        dialog.setAccessible(true);
        return (CreditsScroller) dialog.get(Phone.screen());
    }

    private static int speed() throws Exception
    {
        Field speed = CreditsScroller.class.getDeclaredField("scrollSpeed");
        speed.setAccessible(true);
        return speed.getInt(scroller());
    }

    /**
     * How far the text rises in half a second, counting each step up and not the wrap round.
     */
    private static int risenInHalfASecond() throws Exception
    {
        int risen = 0;
        int last = scroller().scrollY;
        for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end; Phone.sleep(5))
        {
            int y = scroller().scrollY;
            // A wrap makes scrollY jump up, so Math.max(0, …) drops that sample and only upward
            // steps add to the total.
            risen += Math.max(0, last - y);
            last = y;
        }
        return risen;
    }

    @Test
    public void helpAndAboutScrollSlowerWithUpFasterWithDownAndFireGoesBack() throws Exception
    {
        Phone.startToMenu();
        for (int i = 0; i < 4; i++)
        {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.waitState(27);
        assertEquals(2, speed());
        int risen = risenInHalfASecond();
        // At the starting speed of 2 the text must move, yet by less than 176 pixels in half a
        // second.
        assertTrue("risen " + risen, risen > 0 && risen < 176);
        // UP lowers the speed from 2 to 1, and two DOWN presses raise it to 3, so the speed moves
        // one step per press in each direction.
        Phone.press(Phone.UP);
        assertEquals(1, speed());
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        assertEquals(3, speed());
        Phone.press(Phone.FIRE);
        Phone.waitState(4);

        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitState(25);
        assertEquals("v1.0.0", App.version);
        Phone.press(Phone.FIRE);
        Phone.waitState(4);
    }
}
