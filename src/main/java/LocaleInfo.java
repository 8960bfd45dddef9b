/**
 * Holds the current locale string, read at class load from the microedition.locale property and
 * replaceable through setLocale. isChinese tests for a zh prefix.
 */
public final class LocaleInfo
{
    public static String locale = System.getProperty("microedition.locale");

    public final static void setLocale(String locale)
    {
        LocaleInfo.locale = locale;
    }

    public final static boolean isChinese()
    {
        return locale.startsWith("zh");
    }

    public final static String getLocale()
    {
        return locale;
    }
}
