import javax.microedition.lcdui.Font;

final class Fonts
{
    /**
     * 0 is FACE_SYSTEM and STYLE_PLAIN in MIDP, and 32 is FACE_MONOSPACE. largeFont uses
     * SIZE_LARGE.
     */
    public static final Font smallFont = Font.getFont(0, 0, Font.SIZE_SMALL);
    public static final Font largeFont = Font.getFont(0, 0, Font.SIZE_LARGE);
    public static final Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static final Font plainFont = Font.getFont(0, 0, Font.SIZE_SMALL);
    public static final Font monoFont = Font.getFont(32, 0, Font.SIZE_SMALL);
    public static final Font labelFont = Font.getFont(0, 0, Font.SIZE_SMALL);
    public static final Font hintFont = Font.getFont(0, 0, Font.SIZE_SMALL);
    public static final Font tinyFont = Font.getFont(0, 0, Font.SIZE_SMALL);
    public static boolean initialized = true;
}
