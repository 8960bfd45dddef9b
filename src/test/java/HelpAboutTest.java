import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

public class HelpAboutTest
{
    private static int speed() throws Exception
    {
        Field dialog = RaceScreen.class.getDeclaredField("dialog");
        Field speed = CreditsScroller.class.getDeclaredField("scrollSpeed");
        dialog.setAccessible(true);
        speed.setAccessible(true);
        return speed.getInt(dialog.get(Phone.screen()));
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
