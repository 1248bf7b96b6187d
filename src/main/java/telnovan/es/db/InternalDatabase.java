/*
 * Extends Database with a backing file. The constructor loads the whole record map from the file
 * or, when no file exists, puts in the seeds and writes them out; every insert, update and delete
 * changes the map and then rewrites the whole file. Each instance reads its file only once, which
 * is why callers build a fresh instance to see the current contents. One static lock, shared by
 * every file, serializes reading and writing.
 */
package telnovan.es.db;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

/**
 * A Database kept in a file of the data folder (system property telnovan.data): read when
 * constructed, written after each change. A missing file starts with the seed records.
 */
public class InternalDatabase extends Database {

    private static final long serialVersionUID = 1L;

    /** Requests run at once: none may read a file while another writes it. */
    private static final Object LOCK = new Object();

    private final File m_file;

    @SuppressWarnings("unchecked")
    protected InternalDatabase(String fileName, RecordInterface[] seeds) throws DatabaseException {
        // The default folder "data/" is relative to the working directory, so users.db becomes
        // data/users.db.
        m_file = new File(System.getProperty("telnovan.data", "data/"), fileName);
        synchronized (LOCK) {
            if (!m_file.exists()) {
                for (int i = 0; i < seeds.length; i++) {
                    // Seeds go straight into the map without insert's checks, so a repeated key
                    // would keep the later seed.
                    m_records.put(seeds[i].getPrimaryKey(), seeds[i]);
                }
                // Writing the seeds at once means the next construction reads the file instead of
                // seeding again.
                save();
                return;
            }
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(m_file))) {
                // The map read from the file replaces the empty one from the field initializer;
                // the cast is unchecked.
                m_records = (Map<String, RecordInterface>) in.readObject();
            }
            catch (IOException | ClassNotFoundException e) {
                throw new DatabaseException("Cannot read " + m_file + ": " + e);
            }
        }
    }

    public void insert(RecordInterface record) throws DatabaseException {
        // The in-memory change comes first, so a refused record is never saved; if the save then
        // throws, the map has already changed.
        super.insert(record);
        save();
    }

    public void update(RecordInterface record) throws DatabaseException {
        super.update(record);
        save();
    }

    public void delete(String key) throws DatabaseException {
        super.delete(key);
        save();
    }

    private void save() throws DatabaseException {
        synchronized (LOCK) {
            // The path is made absolute so that getParentFile is not null for a relative name;
            // mkdirs creates a missing data folder.
            m_file.getAbsoluteFile().getParentFile().mkdirs();
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(m_file))) {
                // The whole map is written on each change, not just the changed record.
                out.writeObject(m_records);
            }
            catch (IOException e) {
                throw new DatabaseException("Cannot write " + m_file + ": " + e);
            }
        }
    }
}
