/*
 * Keeps an in-memory table from int keys to Point2D entries, where x repeats the key, y collects
 * flag bits and data holds bytes. A pending key set is sent to the server as message 1502 by
 * flushPending. Two static helpers store and load one UTF string in a named MIDP record store,
 * using the record whose id equals the record count. Storage errors are caught and dropped, so a
 * failed read returns null and a failed write just stops.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class PersistentCache {
    public KeyValueIterator entries;
    public int flags;
    public int size;
    public KeyValueIterator pending;

    public PersistentCache(final int size) {
        entries = new KeyValueIterator();
        // The bit addFlag sets; starts as 1.
        flags = 1;
        pending = new KeyValueIterator();
        this.size = size;
    }

    public final void setData(final int key, final byte[] data) {
        final Point2D point;
        // Unknown keys are ignored; only addFlag creates entries.
        if ((point = (Point2D) this.entries.get(key)) != null) {
            point.data = data;
        }
    }

    public final Point2D getEntry(final int key) {
        final Object value;
        if ((value = this.entries.get(key)) == null) {
            return null;
        }
        return (Point2D) value;
    }

    public final void addFlag(final int key) {
        Point2D point;
        if ((point = (Point2D) this.entries.get(key)) == null) {
            this.entries.put(key, point = new Point2D());
            point.x = key;
        }
        // The bit is added only while clear, so += acts like OR: with flags 1, y 0 becomes 1 and a
        // second call leaves it at 1.
        if ((point.y & flags) == 0) {
            point.y += flags;
        }
    }

    public final void flushPending(final int type, final int param) {
        final int achievementId;
        // The value reset returns is used as the number of keys to read; nothing is sent when it
        // is zero.
        if ((achievementId = this.pending.reset()) > 0) {
            int[] indices = new int[achievementId];

            for (int j = 0; j < achievementId; ++j) {
                indices[j] = (Integer) this.pending.nextKey();
            }

            PacketList.sendByteArray(1502, (byte) 0, indices);
            // Cleared only after sending, so each key goes out once per flush.
            this.pending.clear();
        }
    }

    public PersistentCache() {
    }

    public static String readString(final String recordStore) {
        String retVal = null;
        try {

            RecordStore store;
            // false means a missing store is not created; the RecordStoreException is caught and
            // null is returned.
            RecordEnumeration enumerator = (store = RecordStore.openRecordStore(recordStore, false)).enumerateRecords(
                    null, null, false);
            if (store.getNumRecords() <= 0) {
                store.closeRecordStore();
                return null;
            }
            // Reads the record whose id equals the count, which is the last one when ids run 1 to
            // n without gaps.
            byte[] data = store.getRecord(enumerator.numRecords());
            ByteArrayInputStream byteInput = new ByteArrayInputStream(data);
            DataInputStream dataInput;
            retVal = (dataInput = new DataInputStream(byteInput)).readUTF();
            store.closeRecordStore();
            dataInput.close();
            byteInput.close();
        } catch (IOException e) {
        } catch (RecordStoreException e) {
        }

        return retVal;
    }

    public static void writeString(final String recordStore, final String value) {
        RecordStore store = null;
        byte[] updated;
        try {
            // true creates the store on first write.
            RecordEnumeration enumerator = (store = RecordStore.openRecordStore(recordStore, true)).enumerateRecords(
                    null, null, false);
            ByteArrayOutputStream byOut = new ByteArrayOutputStream();
            DataOutputStream dataOutput;
            (dataOutput = new DataOutputStream(byOut)).writeUTF(value);
            updated = byOut.toByteArray();
            // An existing record is overwritten at id numRecords(); an empty store gets its first
            // record added.
            if (enumerator.hasNextElement()) {
                store.setRecord(enumerator.numRecords(), updated, 0, updated.length);
            } else {
                store.addRecord(updated, 0, updated.length);
            }
            byOut.close();
            dataOutput.close();
            store.closeRecordStore();
            // Nulling marks the store closed so finally does not close it again; after an
            // exception it is still set and finally closes it.
            store = null;
        } catch (IOException e) {
        } catch (RecordStoreException e) {
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (RecordStoreException e) {
                }
            }
        }

    }
}
