/*
 * Keeps records in a LinkedHashMap keyed by primary key, so listings follow insertion order.
 * insert refuses a key that is already there; update, delete and select refuse one that is not.
 * select returns a dup copy, so edits reach the store only through update, while selectAllRecords
 * hands out the stored objects themselves in a new Vector.
 */
package telnovan.es.db;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * An in-memory store of records by primary key, in the order they were inserted.
 * select hands out a copy: change it, then call update.
 */
public class Database implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Package-visible so that InternalDatabase can seed it and replace it with the map read from
     * its file.
     */
    Map<String, RecordInterface> m_records = new LinkedHashMap<String, RecordInterface>();

    public void insert(RecordInterface record) throws DatabaseException {
        if (isValid(record.getPrimaryKey())) {
            throw new DatabaseException("Record already exists: " + record.getPrimaryKey());
        }
        m_records.put(record.getPrimaryKey(), record);
    }

    public void update(RecordInterface record) throws DatabaseException {
        checkValid(record.getPrimaryKey());
        // Re-putting an existing key replaces the record but keeps its place in the LinkedHashMap
        // order.
        m_records.put(record.getPrimaryKey(), record);
    }

    public void delete(String key) throws DatabaseException {
        checkValid(key);
        m_records.remove(key);
    }

    public RecordInterface select(String key) throws DatabaseException {
        checkValid(key);
        return m_records.get(key).dup();
    }

    public boolean isValid(String key) {
        return m_records.containsKey(key);
    }

    public Vector selectAllRecords() {
        // The Vector is new, but its elements are the stored records, not copies.
        return new Vector(m_records.values());
    }

    public int size() {
        return m_records.size();
    }

    /** The primary keys, for the records' String[] properties. */
    String[] keys() {
        // After inserting "GET" and then "POST", this returns {"GET", "POST"}.
        return m_records.keySet().toArray(new String[0]);
    }

    private void checkValid(String key) throws DatabaseException {
        if (!isValid(key)) {
            throw new DatabaseException("No such record: " + key);
        }
    }
}
