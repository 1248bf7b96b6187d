/*
 * An ACL entry for one name, whose permissions are the keys of its own Database of
 * AclPermissionRecords.
 */
package telnovan.es.db;

/**
 * The permissions (AclPermissionRecords) of one user or group on a resource.
 */
public class AclAccessRecord extends AbstractRecord {

    private static final long serialVersionUID = 1L;

    private final String m_name;
    public Database m_permissions;

    public AclAccessRecord(String name, Database permissions) {
        m_name = name;
        m_permissions = permissions;
    }

    public String getPrimaryKey() {
        return m_name;
    }

    public String getName() {
        return m_name;
    }

    public String[] getPermissions() {
        // Builds a new array on each call, in the order the permissions were inserted.
        return m_permissions.keys();
    }
}
