import javax.microedition.lcdui.Font;

final class FontDefaults
{
    public static final Font font;

    /**
     * Captured once at class initialisation; later changes to Fonts.smallFont do not show here.
     */
    static
    {
        Object obj = Fonts.smallFont;
        font = (Font) (obj);
    }
}
