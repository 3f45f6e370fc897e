/*
 * Holds the user's local city, its map position and a time offset, and keeps the city and offset
 * in the first record of one record store. save() writes an int then a long, so load() must read
 * them back in that same order; both open the store with creation allowed and close it in a
 * finally block. The map position is never stored but recomputed from the city, so CityData.init()
 * must have run before load() or setLocalCity().
 */
package garrara.screens;

import garrara.WorldTime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Preferences
{
    private static final String STORE_NAME = "WorldTime";

    /**
     * Index into CityData.cityNames, which is in region order.
     */
    public int localCity;
    public int localX;
    public int localY;
    /**
     * Milliseconds added to the device clock to get the user's local time.
     */
    public long timeOffset;

    public Preferences(WorldTime app)
    {
    }

    public void setLocalCity(int city)
    {
        localCity = city;
        localX = CityData.cityX(city);
        localY = CityData.cityY[city];
    }

    public void setTimeOffset(long offset)
    {
        timeOffset = offset;
    }

    public void save() throws IOException, RecordStoreException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(localCity);
        out.writeLong(timeOffset);
        byte[] data = bytes.toByteArray();

        RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
        try
        {
            // The first save adds record 1; later saves overwrite it.
            if (store.getNumRecords() == 0)
            {
                store.addRecord(data, 0, data.length);
            }
            else
            {
                store.setRecord(1, data, 0, data.length);
            }
        }
        finally
        {
            store.closeRecordStore();
        }
    }

    public boolean load() throws IOException, RecordStoreException
    {
        RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
        try
        {
            if (store.getNumRecords() == 0)
            {
                // False means nothing was saved; the store now exists, still empty.
                return false;
            }
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            setLocalCity(in.readInt());
            timeOffset = in.readLong();
            return true;
        }
        finally
        {
            store.closeRecordStore();
        }
    }
}
