/*
 * Stores AclRecords in acl.db, which starts empty. Before every insert or update it checks that
 * each user and group named in the record's access entries exists, loading the user and group
 * files afresh for each check. A refused record raises an InternalDatabaseException naming the
 * first missing user or, when all users exist, the first missing group. Permissions are checked
 * separately, by validateAclPermissionRecords, against AclUtil's read and write lists.
 */
package telnovan.es.db;

import telnovan.es.servlet.util.AclUtil;

import java.util.Vector;

/**
 * The access control lists (AclRecord) by resource url. An ACL may name only users and groups
 * that exist.
 */
public class InternalAclDatabase extends InternalDatabase {

    private static final long serialVersionUID = 1L;

    public InternalAclDatabase() throws DatabaseException {
        super("acl.db", new RecordInterface[0]);
    }

    public void insert(RecordInterface record) throws DatabaseException {
        // A record of another class throws ClassCastException here, before anything is stored.
        checkNames((AclRecord) record);
        // The check runs before the store changes, so a refused record is neither kept nor saved.
        super.insert(record);
    }

    public void update(RecordInterface record) throws DatabaseException {
        checkNames((AclRecord) record);
        super.update(record);
    }

    /** Refuses a permission (AclPermissionRecord) that is not one AclUtil grants, nor NONE. */
    public void validateAclPermissionRecords(Vector permissions) throws InternalDatabaseException {
        for (int i = 0; i < permissions.size(); i++) {
            // Checks keys in order and throws on the first unknown one; an empty Vector passes.
            String permission = ((RecordInterface) permissions.elementAt(i)).getPrimaryKey();
            if (!AclUtil.READPERMISSIONS.contains(permission)
                    && !AclUtil.WRITEPERMISSIONS.contains(permission)
                    && !"NONE".equals(permission)) {
                // A permission refusal names neither a user nor a group, so both are null.
                throw new InternalDatabaseException("Unknown permission: " + permission, null, null);
            }
        }
    }

    /** Names the first access user, else group, that is not in its database. */
    private void checkNames(AclRecord record) throws DatabaseException {
        // A new InternalUserDatabase reads users.db from disk, or seeds it, so users added by
        // other requests are seen.
        String bad = firstMissing(record.m_accessUsers, new InternalUserDatabase());
        if (null != bad) {
            throw new InternalDatabaseException("No such user: " + bad, bad, null);
        }
        bad = firstMissing(record.m_accessGroups, new InternalGroupDatabase());
        if (null != bad) {
            throw new InternalDatabaseException("No such group: " + bad, null, bad);
        }
    }

    /**
     * With access keys {"x", "y"} where only "y" is known, this returns "x"; when every key is
     * known it returns null.
     */
    private static String firstMissing(Database access, Database known) {
        String[] names = access.keys();
        for (int i = 0; i < names.length; i++) {
            if (!known.isValid(names[i])) {
                return names[i];
            }
        }
        return null;
    }
}
