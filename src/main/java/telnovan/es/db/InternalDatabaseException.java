/*
 * A DatabaseException that can also name the user or group that caused it.
 */
package telnovan.es.db;

/**
 * Refusal of an internal database. An ACL record that names a missing user or group names the
 * first such one here, so that the caller can drop it and retry.
 */
public class InternalDatabaseException extends DatabaseException {

    private static final long serialVersionUID = 1L;

    /**
     * For a refused ACL, one of these two holds the first missing name and the other is null; for
     * an unknown permission both are null.
     */
    private final String m_badUser;
    private final String m_badGroup;

    public InternalDatabaseException(String message, String badUser, String badGroup) {
        super(message);
        m_badUser = badUser;
        m_badGroup = badGroup;
    }

    public String getBadUser() {
        return m_badUser;
    }

    public String getBadGroup() {
        return m_badGroup;
    }
}
