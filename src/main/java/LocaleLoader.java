import java.io.IOException;

/**
 * Picks the locale and loads its string table, /strings_<locale>.bin, falling back to English.
 */
final class LocaleLoader
{
    public static final String DEFAULT_LOCALE = "en";

    /**
     * An empty name means the phone's microedition.locale, or English when the phone has none.
     */
    public static final void loadLocale(String name)
    {
        if (name == null || name.length() == 0)
        {
            name = System.getProperty("microedition.locale");
        }
        if (name == null || name.length() == 0)
        {
            name = DEFAULT_LOCALE;
        }
        try
        {
            ResourceStrings.loadStrings("/strings_" + name + ".bin");
        }
        catch (IOException e)
        {
            // The localised images are named after the locale too, so English replaces it whole.
            name = DEFAULT_LOCALE;
            try
            {
                ResourceStrings.loadStrings("/strings_" + name + ".bin");
            }
            catch (IOException ignored)
            {
            }
        }
        LocaleInfo.setLocale(name);
    }
}
