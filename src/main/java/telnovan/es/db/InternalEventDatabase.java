/*
 * Stores EventRecords in events.db, which starts empty.
 */
package telnovan.es.db;

/**
 * The scheduled events (EventRecord).
 */
public class InternalEventDatabase extends InternalDatabase {

    private static final long serialVersionUID = 1L;

    public InternalEventDatabase() throws DatabaseException {
        super("events.db", new RecordInterface[0]);
    }
}
