/*
 * Holds key bindings, sound, player name and highest level, saved in the "IronmanSettings" record
 * store. Each record starts with an int key: 0 to 12 are key-code slots, 13 is sound (1 means on),
 * 14 is the name as UTF, 98 is maxLevel, and for 99 the value is read and ignored. Keys go from
 * defaultKeys to savedKeys, then to loadedKeys and on to the static fields; slots 0 to 4 feed the
 * alt fields and 8 to 12 the key fields. writeDefaultSettings and loadSettings use recordStore as
 * it stands, so the caller opens it first, while each setter opens it itself, creating it if
 * needed, writes one key and closes it.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class GameSettings
{
    public static int keyLeft;
    public static int keyRight;
    public static int keyUp;
    public static int keyDown;
    public static int keyFire;
    public static int maxLevel;
    public static int altLeft;
    public static int altRight;
    public static int altUp;
    public static int altDown;
    public static int altFire;
    public static RecordStore recordStore = null;
    public static boolean soundOn = false;
    public static String playerName = "";
    /**
     * Slots 0 to 4 hold the number keys 4, 6, 2, 8 and 5; slots 8 to 12 are filled by
     * initKeyBindings and slots 5 to 7 are never read by setKeyFields.
     */
    private static int[] defaultKeys = {
        Canvas.KEY_NUM4, Canvas.KEY_NUM6, Canvas.KEY_NUM2, Canvas.KEY_NUM8, Canvas.KEY_NUM5, 0, 0, 0, 0, 0, 
        0, 0, 0
    };
    /**
     * Both arrays have 13 entries, which is also the bound readRecords uses to tell key slots from
     * the other keys.
     */
    public static int[] savedKeys = new int[defaultKeys.length];
    public static int[] loadedKeys = new int[defaultKeys.length];

    /**
     * The MIDP game actions LEFT, RIGHT, UP, DOWN and FIRE, stored in the slots setKeyFields maps
     * to keyLeft..keyFire.
     */
    public static final void initKeyBindings()
    {
        defaultKeys[8] = App.game.getKeyCode(Canvas.LEFT);
        defaultKeys[9] = App.game.getKeyCode(Canvas.RIGHT);
        defaultKeys[10] = App.game.getKeyCode(Canvas.UP);
        defaultKeys[11] = App.game.getKeyCode(Canvas.DOWN);
        defaultKeys[12] = App.game.getKeyCode(Canvas.FIRE);
        // Copying into savedKeys and then into loadedKeys leaves both arrays and the static fields
        // on the defaults.
        copyKeysToSaved(defaultKeys);
        applyLoadedKeys(savedKeys);
    }

    public static final void closeStore()
    {
        try
        {
            recordStore.closeRecordStore();
        }
        catch (RecordStoreException e1)
        {
            return;
        }
    }

    private static final void copyKeysToSaved(int[] keys)
    {
        int length = keys.length;
        while (--length >= 0)
        {
            savedKeys[length] = keys[length];
        }
    }

    private static final void applyLoadedKeys(int[] keys)
    {
        int length = keys.length;
        while (--length >= 0)
        {
            loadedKeys[length] = keys[length];
        }
        setKeyFields(loadedKeys);
    }

    private static final void setKeyFields(int[] keys)
    {
        altLeft = keys[0];
        altRight = keys[1];
        altUp = keys[2];
        altDown = keys[3];
        altFire = keys[4];
        keyLeft = keys[8];
        keyRight = keys[9];
        keyUp = keys[10];
        keyDown = keys[11];
        keyFire = keys[12];
    }
    
    /**
     * Writes all 13 key slots from savedKeys, then sound on, an empty name and 0 for keys 99 and
     * 98, passing -1 as the record id each time.
     */
    public static final void writeDefaultSettings()
    {
        int length = savedKeys.length;
        while (--length >= 0)
        {
            RecordStoreHelper.saveIntPair(-1, recordStore, length, savedKeys[length]);
        }
        soundOn = true;
        RecordStoreHelper.saveIntPair(-1, recordStore, 13, 1);
        playerName = "";
        RecordStoreHelper.saveIntString(-1, recordStore, 14, playerName);
        RecordStoreHelper.saveIntPair(-1, recordStore, 99, 0);
        RecordStoreHelper.saveIntPair(-1, recordStore, 98, 0);
    }
    
    public static final boolean openStore(boolean create)
    {
        try
        {
            recordStore = RecordStore.openRecordStore("IronmanSettings", create);
            return true;
        }
        catch (RecordStoreException e1)
        {
            recordStore = null;
            return false;
        }
    }

    /**
     * Each record's leading key picks its target, so order does not matter and a later record for
     * the same key wins. An EOFException skips only that record, but any other exception stops the
     * whole enumeration.
     */
    private static final void readRecords(RecordEnumeration enumeration, int[] keys)
    {
        try
        {
            while (enumeration.hasNextElement())
            {
                int nextRecordId = enumeration.nextRecordId();
                ByteArrayInputStream bytes = new ByteArrayInputStream(recordStore.getRecord(nextRecordId));
                DataInputStream input = new DataInputStream(bytes);
                try
                {
                    int index;
                    if ((index = input.readInt()) < savedKeys.length)
                    {
                        keys[index] = input.readInt();
                    }
                    else 
                    {
                        switch (index)
                        {
                            case 13:
                                // Any stored value other than 1 turns sound off.
                                if (input.readInt() == 1)
                                {
                                    soundOn = true;
                                    break;
                                }
                                soundOn = false;
                            break;

                            case 14:
                                playerName = input.readUTF();
                            break;

                            case 99:
                                input.readInt();
                            break;

                            case 98:
                                maxLevel = input.readInt();
                            break;
                            default:
                                break;
                        }
                    }
                    input.close();
                    bytes.close();
                }
                catch (EOFException e1) {}
            }
        }
        catch (RecordStoreException e1)
        {
            return;
        }
        catch (Exception e1)
        {
            return;
        }
    }
    
    public static final void loadSettings()
    {
        try
        {
            RecordEnumeration enumeration;
            readRecords(enumeration = recordStore.enumerateRecords(null, null, true), loadedKeys);
            enumeration.destroy();
            // The fields are refreshed only when reading succeeds; on an error they keep their old
            // values.
            setKeyFields(loadedKeys);
        }
        catch (Exception e1)
        {
            return;
        }
    }
    
    public static final void setSoundOn(boolean on)
    {
        // Stored as 1 for on and 0 for off, the form readRecords expects under key 13.
        int value = 0;
        soundOn = on;
        if (soundOn)
            value = 1;
        if (!openStore(false))
            openStore(true);
        RecordStoreHelper.saveIntByKey(recordStore, 13, value);
        closeStore();
    }
    
    public static final void setMaxLevel(int level)
    {
        // Only raises the value, e.g. with maxLevel 3 a call with 2 writes nothing.
        if (level > maxLevel)
        {
            maxLevel = level;
            if (!openStore(false))
                openStore(true);
            RecordStoreHelper.saveIntByKey(recordStore, 98, maxLevel);
            closeStore();
        }
    }
    
    public static final int getMaxLevel()
    {
        return maxLevel;
    }

    public static final void setPlayerName(String name)
    {
        playerName = name;
        if (!openStore(false))
            openStore(true);
        RecordStoreHelper.saveStringByKey(recordStore, 14, playerName);
        closeStore();
    }
    
}
