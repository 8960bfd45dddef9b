import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest
{
    @Test
    public void logoThenIntroThenAnyKeyOpensTheMainMenu()
    {
        Phone.startToMenu();
        assertEquals("Quick race", ((Menu) Phone.screen().currentMenu).items.elementAt(0));
        assertEquals("v1.0.0", App.version);
    }
}
