/*
 * A user keyed by user name whose fields are fixed at construction. The realm compares the stored
 * password value with one computed from the login, and rejects any user whose isNative string is
 * "true".
 */
package telnovan.es.db;

/**
 * A user. The password is stored as NFParseStream.genKeyString(userName, password); native
 * users have none.
 */
public class UserRecord extends AbstractRecord {

    private static final long serialVersionUID = 1L;

    private final String m_userName;
    private final String m_fullName;
    private final String m_eMailAddress;
    private final boolean m_isNative;
    /**
     * Stores the computed key string, not the plain password; the scheduler and anonymous seeds
     * store an empty string.
     */
    private final String m_password;

    public UserRecord(String userName, String fullName, String eMailAddress, boolean isNative,
                      String password) {
        m_userName = userName;
        m_fullName = fullName;
        m_eMailAddress = eMailAddress;
        m_isNative = isNative;
        m_password = password;
    }

    public String getPrimaryKey() {
        return m_userName;
    }

    public String getUserName() {
        return m_userName;
    }

    public String getFullName() {
        return m_fullName;
    }

    public String getEMailAddress() {
        return m_eMailAddress;
    }

    /** A String, as UserForm has it, so that PropertyUtils.copyProperties copies it. */
    public String getIsNative() {
        // false becomes "false"; the realm compares the result with "true".
        return String.valueOf(m_isNative);
    }

    public String getPassword() {
        return m_password;
    }
}
