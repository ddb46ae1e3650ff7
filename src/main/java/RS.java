import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

// Record store helpers: a store holds one text a record
public class RS {
    // Deletes the store if it exists
    public static void delete(String name) throws Exception {
        try { RecordStore.deleteRecordStore(name); } catch (RecordStoreNotFoundException e) { }
    }

    // Opens the store, creating it when needed
    public static RecordStore open(String name) throws Exception {
        return RecordStore.openRecordStore(name, true);
    }

    // Adds the text as a record and returns its id
    public static int add(RecordStore rs, String text) throws Exception {
        byte[] b = text.getBytes();
        return rs.addRecord(b, 0, b.length);
    }

    public static void close(RecordStore rs) throws Exception {
        rs.closeRecordStore();
    }

    public static int nextId(RecordStore rs) throws Exception {
        return rs.getNextRecordID();
    }

    // The text of that record, empty when the store has no such record yet
    public static String read(RecordStore rs, int id) throws Exception {
        byte[] b;
        try { b = rs.getRecord(id); } catch (InvalidRecordIDException e) { return new String(); }
        // getRecord gives null for a record saved with an empty text
        return b == null ? new String() : new String(b);
    }
}
