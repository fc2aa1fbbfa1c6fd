import javax.microedition.rms.RecordStore;

/**
 * Keeps the game's records in a RecordStore, one record per id.
 */
public final class SaveStore {

    /** The bytes of record id, or null when the store or the record is not there. */
    public byte[] read(String store, int id) {
        try {
            RecordStore rs = RecordStore.openRecordStore(store, false);
            try {
                return rs.getRecord(id);
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public void write(String store, int id, byte[] data) {
        try {
            RecordStore rs = RecordStore.openRecordStore(store, true);
            try {
                // Record ids are handed out in order, so empty records fill the gap up to id.
                while (rs.getNextRecordID() <= id) {
                    rs.addRecord(null, 0, 0);
                }
                rs.setRecord(id, data, 0, data.length);
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
