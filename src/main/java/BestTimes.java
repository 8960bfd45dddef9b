/*
 * Keeps one best name and time per slot in the "IronmanBestTimes" record store, each record
 * holding the slot, the name as UTF and the time. The public operations open the shared static
 * recordStore, work on it and close it again, while readEntry and writeRecord expect it to be open
 * already. readEntry leaves its result in the static bestName and bestTime. Records are found by
 * slot through RecordStoreHelper.findRecordId, with -1 meaning no record.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

final class BestTimes
{

    /**
     * Shared handle set by openStore and reset to null when opening fails.
     */
    public static RecordStore recordStore = null;
    public static String bestName;
    public static int bestTime;
    
    public static final int readBestTime(int slot)
    {
        // Opening without create first tests whether the store exists, so a missing store gives 0
        // without being created; the close balances that open before the real one.
        if (!openStore(false))
            return 0;
        closeStore();
        if (openStore(true))
        {
            int recordId;
            if ((recordId = RecordStoreHelper.findRecordId(recordStore, slot)) != -1)
                readEntry(recordId, true);
            else
                bestTime = 0;
            closeStore();
            return bestTime;
        }
        return 0;
    }
    
    /**
     * The leading slot int is read only to skip it; with apply false the record is parsed but the
     * statics keep their values, and on any read error they also keep their values.
     */
    public static final void readEntry(int recordId,  boolean apply)
    {
        try
        {
            ByteArrayInputStream bytes = new ByteArrayInputStream(recordStore.getRecord(recordId));
            DataInputStream input = new DataInputStream(bytes);
            try
            {
                String name;
                int time;
                input.readInt();
                name = input.readUTF();
                time = input.readInt();
                if (apply)
                {
                    bestName = name;
                    bestTime = time;
                }
                input.close();
                bytes.close();
            }
            catch (IOException e) {}
        }
        catch (RecordStoreException e)
        {
            return;
        }
    }
    
    public static final void saveEntry(int slot, String name, int time)
    {
        // Creates the store on first save; a -1 id from the lookup makes writeRecord add a new
        // record, any other id overwrites that record.
        if (!openStore(false))
            openStore(true);
        writeRecord(RecordStoreHelper.findRecordId(recordStore, slot), slot, name, time);
        closeStore();
    }
    
    public static final void writeRecord(int recordId, int slot, String name, int time)
    {
        
        // Serialises in the same order readEntry reads: slot, name, time.
        ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(bufferStream);
        try
        {
            dataOut.writeInt(slot);
            dataOut.writeUTF(name);
            dataOut.writeInt(time);
        }
        catch (IOException e) {}
        byte[] payload = bufferStream.toByteArray();
        try
        {
            if (recordId == -1)
                recordStore.addRecord(payload, 0, payload.length);
            else
                recordStore.setRecord(recordId, payload, 0, payload.length);
            dataOut.close();
            bufferStream.close();
        }
        catch (RecordStoreException e)
        {
            return;
        }
        catch (IOException e)
        {
            return;
        }
    }

    
    
    /**
     * Every store error is swallowed, so callers cannot tell whether the close took effect.
     */
    public static final void closeStore()
    {
        try
        {
            recordStore.closeRecordStore();
        }
        catch (RecordStoreNotFoundException e)
        {
            return;
        }
        catch (RecordStoreNotOpenException e)
        {
            return;
        }
        catch (RecordStoreFullException e)
        {
            return;
        }
        catch (InvalidRecordIDException e)
        {
            return;
        }
        catch (RecordStoreException e)
        {
            return;
        }
    }
    
    
    /**
     * With create false this fails when the store does not exist, which callers use as an
     * existence test.
     */
    public static final boolean openStore(boolean create)
    {
        try
        {
            recordStore = RecordStore.openRecordStore("IronmanBestTimes", create);
            return true;
        }
        catch (RecordStoreException e)
        {
            recordStore = null;
            return false;
        }
    }
    
    public static final void clearBestTimes()
    {
        if (openStore(false))
        {
            RecordStoreHelper.clearStore(recordStore);
            if (openStore(false))
                closeStore();
        }
    }
    
}
