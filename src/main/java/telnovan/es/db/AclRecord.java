package telnovan.es.db;

/**
 * The access control list of a resource (keyed by its url): access entries for users, for
 * groups and for everyone else.
 */
public class AclRecord extends AbstractRecord {

    private static final long serialVersionUID = 1L;

    private final String m_url;
    private boolean m_disableSecurity;
    /**
     * Every ACL starts with no user or group entries and an "all" entry with no permissions;
     * entries are kept by name in these Databases, and dup copies them deeply.
     */
    public Database m_accessUsers = new Database();
    public Database m_accessGroups = new Database();
    public AclAccessRecord m_accessAll = new AclAccessRecord("all", new Database());

    public AclRecord(String url, boolean disableSecurity) {
        m_url = url;
        m_disableSecurity = disableSecurity;
    }

    public String getPrimaryKey() {
        return m_url;
    }

    public String getUrl() {
        return m_url;
    }

    public boolean getDisableSecurity() {
        return m_disableSecurity;
    }

    public void setDisableSecurity(boolean disableSecurity) {
        m_disableSecurity = disableSecurity;
    }
}
