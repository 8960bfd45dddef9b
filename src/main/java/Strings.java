/**
 * Gets text by id from ResourceStrings; an id outside 0 to 98 gives an empty string.
 */
final class Strings
{
    public static final String getString(int id)
    {
        if (id >= 0 && id < 99)
        {
            return ResourceStrings.strings[id];
        }
        
        return "";
    }
}
