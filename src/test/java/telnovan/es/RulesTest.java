/*
 * Checks, through the running server, the refusals and edge rules behind the admin jobs. These
 * cover form validation for users, groups and events, the dropping of access entries that name
 * deleted users, and the limit on download paths.
 */
package telnovan.es;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules that the jobs rest on, where a job's test doesn't already take that path.
 */
public class RulesTest extends ServerTestSupport {

    @Test
    public void userFormRefusals() throws Exception {
        Client c = admin();
        assertTrue(JobsTest.saveUser(c, "create", "mismatch", "Mis Match", "a", "b").body.contains("The two passwords do not match"));
        // The space in "bad name" breaks the letters-and-digits rule, and the list check confirms
        // that nothing was saved.
        assertTrue(JobsTest.saveUser(c, "create", "bad name", "Bad Name", "a", "a").body.contains("User name may only contain letters and digits"));
        assertFalse(c.get("/Admin/UserList.do").body.contains("Bad Name"));
    }

    @Test
    public void groupNamesAreUnique() throws Exception {
        // Developers already exists, so a second group of that name is refused.
        Reply r = admin().submit("/Admin/GroupEdit.do?action=create", "/Admin/GroupSave.do", "action", "create", "groupName", "Developers");
        assertTrue(r.body.contains("A group named Developers already exists"));
    }

    @Test
    public void eventFormRefusals() throws Exception {
        // Index 3 is the action value, 21 the owner value and 23 the subject value; the last value
        // is a recipient.
        String[] event = {"id", "", "action", "NONE", "name", "ev2", "url", "/Projects/readme.txt", "scheme", "WEEKLY",
            "startDate", "01/01/2027", "stopDate", "12/31/2027", "hour", "10", "minute", "30", "ampm", "PM",
            "owner", "", "subject", "", "message", "", "miscRecipients", "someone@localhost"};
        String form = "/Admin/EventEdit.do?action=create";
        Client c = admin();
        // A recipient is given while the action is NONE.
        assertTrue(c.submit(form, "/Admin/EventSave.do", event).body.contains("Recipients must be empty when the action is NONE"));
        // a text file can't be inlined into an e-mail
        event[3] = "EMAILINCLUDE";
        event[21] = "me";
        event[23] = "report";
        assertTrue(c.submit(form, "/Admin/EventSave.do", event).body.contains("This type of resource cannot be included in an e-mail"));
        // Neither refused form left ev2 behind.
        assertFalse(c.get("/Admin/EventList.do").body.contains("ev2"));
    }

    @Test
    public void anAclEntryOfAUserThatIsGoneIsDropped() throws Exception {
        Client c = admin();
        JobsTest.saveUser(c, "create", "gone", "Gone User", "pw", "pw");
        JobsTest.saveUser(c, "create", "stay", "Stay User", "pw", "pw");
        String file = "/Projects/";
        c.submit("/Admin/ACLAccessCreate.do?file=" + file, "/Admin/ACLAccessCreateSave.do", "action", "create",
            "url", file, "selectedUsers", "gone", "selectedUsers", "stay", "permissions", "READ");
        // Deletes gone through the user list's own link.
        c.get(JobsTest.link(c.get("/Admin/UserList.do"), "UserDelete.do", "user=gone"));
        // Saving stay's entry returns the folder's access list, which must no longer show gone.
        String acl = c.submit("/Admin/ACLAccessEdit.do?file=" + file + "&user=stay", "/Admin/ACLAccessEditSave.do", "action", "edit",
            "url", file, "name", "stay", "type", "user", "permissions", "WRITE").body;
        assertTrue(acl, acl.contains("<td>stay</td>"));
        assertFalse(acl.contains("<td>gone</td>"));
    }

    @Test
    public void downloadsStayInTheTempArea() throws Exception {
        // A path that climbs out with ../ must find nothing, whatever exists at its target.
        assertEquals(404, admin().get("/Admin/download?fileName=../../../../etc/passwd").status);
    }
}
