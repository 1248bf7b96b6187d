/*
 * Gives records equality by primary key and deep copies. dup writes the whole record to a byte
 * array with Java serialization and reads it back, so nested Databases and their records are
 * copied as well. equals and hashCode both rest only on getPrimaryKey, so they always agree.
 */
package telnovan.es.db;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Base of the records: equal to any record with the same primary key (the actions remove records
 * from lists with Vector.remove), copied deeply by serialization.
 */
abstract class AbstractRecord implements RecordInterface {

    private static final long serialVersionUID = 1L;

    public RecordInterface dup() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(this);
            out.close();
            // readObject builds a new object graph, so the copy shares no mutable field with this
            // record; the cast holds because the object written is this RecordInterface.
            return (RecordInterface) new ObjectInputStream(
                    new ByteArrayInputStream(bytes.toByteArray())).readObject();
        }
        catch (IOException | ClassNotFoundException e) {
            // A field that cannot be serialized, such as non-Serializable event data, ends up here
            // as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    public boolean equals(Object object) {
        // The class of the other record is not compared: an AclPermissionRecord keyed "GET" equals
        // an EMailRecipientRecord keyed "GET", and two records with null keys are equal.
        return object instanceof RecordInterface
                && java.util.Objects.equals(getPrimaryKey(), ((RecordInterface) object).getPrimaryKey());
    }

    public int hashCode() {
        return java.util.Objects.hashCode(getPrimaryKey());
    }
}
