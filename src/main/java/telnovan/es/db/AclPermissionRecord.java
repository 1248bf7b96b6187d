/*
 * A permission string that is also its key, so a permissions Database holds each permission at
 * most once.
 */
package telnovan.es.db;

/**
 * One permission of an access entry, e.g. "GET" or "NONE".
 */
public class AclPermissionRecord extends AbstractRecord {

    private static final long serialVersionUID = 1L;

    private final String m_permission;

    public AclPermissionRecord(String permission) {
        m_permission = permission;
    }

    public String getPrimaryKey() {
        return m_permission;
    }
}
