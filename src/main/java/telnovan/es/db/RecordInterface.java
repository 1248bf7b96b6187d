/*
 * The contract for whatever a Database stores: a String key, used both as the map key and, through
 * AbstractRecord, for equality, and a copy that select hands out.
 */
package telnovan.es.db;

import java.io.Serializable;

/**
 * A record kept in a Database under its primary key.
 */
public interface RecordInterface extends Serializable {

    String getPrimaryKey();

    /** A copy that can be changed without changing this record. */
    RecordInterface dup();
}
