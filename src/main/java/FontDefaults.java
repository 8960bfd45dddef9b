/*
 * Exposes Fonts.smallFont as a constant, taken once at class initialisation.
 */
import javax.microedition.lcdui.Font;

final class FontDefaults
{
    public static final Font font;

    static
    {
        font = Fonts.smallFont;
    }
}
