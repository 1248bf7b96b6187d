/*
 * The checked exception that every database operation throws; it carries only a message.
 */
package telnovan.es.db;

public class DatabaseException extends Exception {

    private static final long serialVersionUID = 1L;

    public DatabaseException(String message) {
        super(message);
    }
}
