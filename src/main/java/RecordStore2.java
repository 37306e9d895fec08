/*
 * Persists one string per named RMS store. writeRecord creates the store when needed and adds or
 * overwrites record 1, while readRecord opens without creating and decodes record 1 as UTF-8. Both
 * close the store in finally even when a call inside throws. splitRecord and encodeValue convert
 * between the saved string and its two numbers, level then ammo.
 */
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * A saved string per record store, kept in the store's first record. The game keeps "level#ammo" in
 * "gameslfy".
 */
public final class RecordStore2 {

    /**
     * Returns "" when the store or its record does not exist.
     */
    public static String readRecord(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            try {
                // RMS numbers records from 1, so record 1 is the one the first addRecord made. An
                // existing but empty store also gives "".
                return store.getNumRecords() == 0 ? "" : new String(store.getRecord(1), "UTF-8");
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Errors are ignored, so a failed write leaves the previous save.
     */
    public static void writeRecord(String name, String value) {
        try {
            byte[] data = value.getBytes("UTF-8");
            RecordStore store = RecordStore.openRecordStore(name, true);
            try {
                // The first write adds record 1 and later writes replace it, so repeated saves
                // keep a single record.
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Empty parts are dropped, so "" gives no parts and "2#5" gives {"2", "5"}.
     */
    public static String[] splitRecord(String value, String separator) {
        Vector<String> parts = new Vector<>();
        int start = 0;
        // Using <= lets a trailing separator end the loop cleanly. For "2#" the first pass adds
        // "2" and sets start to 2. The second pass finds no separator, adds nothing because end
        // equals start, and moves start to 3, which ends the loop.
        while (start <= value.length()) {
            int end = value.indexOf(separator, start);
            if (end < 0) {
                end = value.length();
            }
            if (end > start) {
                parts.addElement(value.substring(start, end));
            }
            start = end + separator.length();
        }
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    public static String encodeValue(int level, int ammo) {
        return level + "#" + ammo;
    }
}
