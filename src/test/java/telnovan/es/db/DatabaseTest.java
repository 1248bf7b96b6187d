/*
 * Exercises the record databases with telnovan.data pointed at a fresh JUnit temporary folder for
 * every test. Each internal database built in a test starts from that empty folder, and a second
 * instance reads what the first one wrote. The tests cover key rules and copying in Database,
 * persistence, what first use seeds, and how the ACL database checks user, group and permission
 * names.
 */
package telnovan.es.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import netcharts.graphics.NFParseStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DatabaseTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String data;

    @Before
    public void pointDataAtFolder() {
        // setProperty returns the earlier value, or null if there was none, and restoreData puts
        // that value back.
        data = System.setProperty("telnovan.data", folder.getRoot().getPath());
    }

    /** The server that other tests started in this JVM goes on with its own data folder. */
    @After
    public void restoreData() {
        // clearProperty is needed here because System.setProperty throws on a null value.
        if (data == null) {
            System.clearProperty("telnovan.data");
        } else {
            System.setProperty("telnovan.data", data);
        }
    }

    @Test
    public void refusesDuplicateAndMissingKeysAndHandsOutCopies() throws Exception {
        final Database db = new Database();
        db.insert(new GroupMemberRecord("a"));
        // Inserting an existing key, and updating, deleting or selecting a missing one, each throw
        // DatabaseException.
        assertThrows(DatabaseException.class, () -> db.insert(new GroupMemberRecord("a")));
        assertThrows(DatabaseException.class, () -> db.update(new GroupMemberRecord("b")));
        assertThrows(DatabaseException.class, () -> db.delete("b"));
        assertThrows(DatabaseException.class, () -> db.select("b"));

        Database groups = new Database();
        Database members = new Database();
        groups.insert(new GroupRecord("g", members));
        // select hands out a copy, nested member database included, so the member added to it
        // stays invisible in the store until update writes the copy back.
        GroupRecord copy = (GroupRecord) groups.select("g");
        copy.m_userMembers.insert(new GroupMemberRecord("x"));
        assertEquals(0, ((GroupRecord) groups.select("g")).getUserMembers().length);
        groups.update(copy);
        assertArrayEquals(new String[] {"x"}, ((GroupRecord) groups.select("g")).getUserMembers());
    }

    @Test
    public void changesPersistForTheNextInstance() throws Exception {
        InternalDatabase db = new InternalUserDatabase();
        db.insert(new UserRecord("jo", "Jo Doe", "jo@example.com", false, "k"));
        db.delete(ServerDatabase.getAnonymousUserName());
        db.update(new UserRecord("jo", "Jo Roe", "jo@example.com", true, "k"));

        // A new instance reads the folder, so it sees the changed name, the native flag and the
        // deleted anonymous user.
        InternalDatabase next = new InternalUserDatabase();
        UserRecord jo = (UserRecord) next.select("jo");
        assertEquals("Jo Roe", jo.getFullName());
        assertEquals("true", jo.getIsNative());
        assertFalse(next.isValid(ServerDatabase.getAnonymousUserName()));
    }

    @Test
    public void firstUseSeedsUsersAndDeveloperGroup() throws Exception {
        InternalDatabase users = new InternalUserDatabase();
        UserRecord admin = (UserRecord) users.select("Administrator");
        // The seeded Administrator's password is stored as the key of that name and "admin", the
        // same login ServerTestSupport.admin uses.
        assertEquals(NFParseStream.genKeyString("Administrator", "admin"), admin.getPassword());
        // the actions drop the system users from lists by key equality
        Vector all = users.selectAllRecords();
        assertTrue(all.remove(users.select("Scheduler")));
        assertTrue(all.remove(users.select("Anonymous")));
        // First use seeds three users, so one remains once Scheduler and Anonymous are removed.
        assertEquals(1, all.size());

        GroupRecord developers = (GroupRecord) new InternalGroupDatabase().select("Developers");
        assertArrayEquals(new String[] {"Administrator"}, developers.getUserMembers());
        // No ACL records are seeded.
        assertEquals(0, new InternalAclDatabase().size());
    }

    @Test
    public void aclDatabaseNamesMissingUsersAndGroupsAndRefusesUnknownPermissions() throws Exception {
        InternalAclDatabase db = new InternalAclDatabase();
        AclRecord acl = new AclRecord("/Projects/a.cdx", false);
        acl.m_accessUsers.insert(new AclAccessRecord("Administrator", new Database()));
        acl.m_accessUsers.insert(new AclAccessRecord("ghost", new Database()));
        acl.m_accessGroups.insert(new AclAccessRecord("nogroup", new Database()));

        // Users are checked before groups: with both ghost and nogroup unknown, only ghost is
        // reported, and nogroup only once ghost is gone; the seeded Administrator passes.
        InternalDatabaseException e = assertThrows(InternalDatabaseException.class, () -> db.insert(acl));
        assertEquals("ghost", e.getBadUser());
        assertNull(e.getBadGroup());
        acl.m_accessUsers.delete("ghost");
        e = assertThrows(InternalDatabaseException.class, () -> db.insert(acl));
        assertEquals("nogroup", e.getBadGroup());
        assertNull(e.getBadUser());
        acl.m_accessGroups.delete("nogroup");
        db.insert(acl);
        acl.m_accessGroups.insert(new AclAccessRecord("Developers", new Database()));
        db.update(acl);
        // A new instance finds one record, so update replaced the inserted one rather than adding
        // another.
        assertEquals(1, new InternalAclDatabase().size());

        Vector permissions = new Vector();
        permissions.add(new AclPermissionRecord("GET"));
        permissions.add(new AclPermissionRecord("DELETE"));
        permissions.add(new AclPermissionRecord("NONE"));
        // GET, DELETE and NONE pass, while adding READ makes the whole list fail.
        db.validateAclPermissionRecords(permissions);
        permissions.add(new AclPermissionRecord("READ"));
        assertThrows(InternalDatabaseException.class, () -> db.validateAclPermissionRecords(permissions));
    }
}
