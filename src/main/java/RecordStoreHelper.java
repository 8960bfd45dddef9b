import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Record-store calls for stores whose every record starts with an int key.
 */
final class RecordStoreHelper
{
    /**
     * Returns -1 when no record has the key, or when the store is null or closed.
     */
    public static final int findRecordId(RecordStore store, int key)
    {
        if (store == null)
        {
            return -1;
        }
        try
        {
            RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
            try
            {
                while (enumeration.hasNextElement())
                {
                    int id = enumeration.nextRecordId();
                    DataInputStream input = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
                    try
                    {
                        if (input.readInt() == key)
                        {
                            return id;
                        }
                    }
                    catch (IOException e)
                    {
                        // A record shorter than its key has none.
                    }
                }
            }
            finally
            {
                enumeration.destroy();
            }
        }
        catch (RecordStoreException e)
        {
        }
        return -1;
    }

    /**
     * Writes key then value as record id, adding a record when id is -1.
     */
    public static final void saveIntPair(int id, RecordStore store, int key, int value)
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        try
        {
            out.writeInt(key);
            out.writeInt(value);
        }
        catch (IOException e)
        {
        }
        writeRecord(id, store, buffer.toByteArray());
    }

    /**
     * Writes key then the string in modified UTF-8, with the same add-or-overwrite rule.
     */
    public static final void saveIntString(int id, RecordStore store, int key, String value)
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        try
        {
            out.writeInt(key);
            out.writeUTF(value);
        }
        catch (IOException e)
        {
        }
        writeRecord(id, store, buffer.toByteArray());
    }

    public static final void saveIntByKey(RecordStore store, int key, int value)
    {
        saveIntPair(findRecordId(store, key), store, key, value);
    }

    public static final void saveStringByKey(RecordStore store, int key, String value)
    {
        saveIntString(findRecordId(store, key), store, key, value);
    }

    /**
     * Deletes every record; store errors are dropped.
     */
    public static final void clearStore(RecordStore store)
    {
        try
        {
            RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
            while (enumeration.hasNextElement())
            {
                store.deleteRecord(enumeration.nextRecordId());
            }
            enumeration.destroy();
        }
        catch (RecordStoreException e)
        {
        }
    }

    /**
     * Store errors are dropped silently, as in SaveData.writeSlot.
     */
    private static void writeRecord(int id, RecordStore store, byte[] data)
    {
        try
        {
            if (id == -1)
            {
                store.addRecord(data, 0, data.length);
            }
            else
            {
                store.setRecord(id, data, 0, data.length);
            }
        }
        catch (RecordStoreException e)
        {
        }
    }
}
