/*
 * Starts the game without the helper's intro skip and watches fixed screen pixels for the logo, a
 * second splash and the intro in turn. It then checks that the default locale is English and that
 * any key, here RIGHT, opens a seven-row main menu that starts with Quick race.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest
{
    private static void waitForColour(String what, final int x, final int y, final int rgb)
    {
        Phone.waitUntil(what, 10000, new Phone.Check()
        {
            public boolean ok()
            {
                return Phone.pixel(x, y) == rgb;
            }
        });
    }

    @Test
    public void logoSplashAndIntroThenAnyKeyOpensTheMainMenu()
    {
        Phone.start("target/racer.jad", "memory");
        waitForColour("the logo", 66, 88, 0x203060);
        assertEquals(0xFFFFFF, Phone.pixel(2, 2));
        waitForColour("the second splash", 66, 88, 0x202020);
        waitForColour("the intro", 66, 88, 0x3C6EA8);
        assertEquals("en", LocaleInfo.getLocale());

        Phone.press(Phone.RIGHT);
        Phone.waitState(4);
        Menu menu = Phone.screen().currentMenu;
        assertEquals("MENU", menu.label);
        assertEquals(7, menu.getItemCount());
        assertEquals("Quick race", menu.items.elementAt(0));
    }
}
