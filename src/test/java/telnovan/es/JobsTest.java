/*
 * Drives the running server over HTTP as a user would, with one test per job in the admin console
 * or the file service, and two more that run commands as separate Java processes. The helpers post
 * forms, find the links that pages offer and run those processes. link matters because several
 * deletes work only through the link the page itself gives, so a direct URL is tried first and
 * must change nothing.
 */
package telnovan.es;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * One test a job of JOBS.md, through the running server as a user would use it.
 */
public class JobsTest extends ServerTestSupport {

    private static final String README = "/Projects/readme.txt";

    /**
     * Posts the user form after loading its edit page. The e-mail address is always sent empty,
     * and the action goes both in the page URL and as a field.
     */
    static Reply saveUser(Client c, String action, String user, String fullName, String password, String password2) throws Exception {
        return c.submit("/Admin/UserEdit.do?action=" + action + "&user=" + user, "/Admin/UserSave.do", "action", action,
            "userName", user, "fullName", fullName, "EMailAddress", "", "password", password, "password2", password2);
    }

    /** The page's link to the action that carries the parameter, as the browser follows it. */
    static String link(Reply page, String action, String param) {
        // The optional "/Admin/" lets relative and absolute hrefs both match; the captured text
        // starts at the action and runs to the closing quote.
        Matcher m = Pattern.compile("href=\"(?:/Admin/)?(" + Pattern.quote(action) + "[^\"]*)\"").matcher(page.body);
        while (m.find()) {
            // Undoes the HTML escaping as a browser would: href="UserDelete.do?user=amy&amp;n=1"
            // gives "/Admin/UserDelete.do?user=amy&n=1".
            String href = m.group(1).replace("&amp;", "&");
            // The first matching link that contains the parameter wins.
            if (href.contains(param)) {
                return "/Admin/" + href;
            }
        }
        // If no such link exists, the test fails with the page body as its message.
        throw new AssertionError(page.body);
    }

    static String enc(String s) throws Exception {
        // Encodes the whole value, slashes included: "/Projects/readme.txt" becomes
        // "%2FProjects%2Freadme.txt".
        return URLEncoder.encode(s, "UTF-8");
    }

    @Test
    public void startsAndServesAFile() throws Exception {
        // Passes null in place of the user and password that other clients pass.
        Reply r = new Client(null, null).get(README);
        assertEquals(200, r.status);
        // ISO-8859-1 maps each byte to one char, so file and body compare byte for byte whatever
        // they hold; the download test reads the body back the same way.
        assertEquals(new String(Files.readAllBytes(new File("src/main/webapp" + README).toPath()), StandardCharsets.ISO_8859_1), r.body);
    }

    @Test
    public void foldersRedirectToTheirWelcomeFileOrListAndMissingPathsAreNotFound() throws Exception {
        Client c = new Client(null, null);
        // The '+' in the query must survive the redirect unchanged.
        Reply r = c.get("/?a=1&b=x+y");
        assertEquals(302, r.status);
        assertTrue(r.location, r.location.endsWith("/index.html?a=1&b=x+y"));
        assertTrue(c.get("/Projects/").body.contains("href=\"/Projects/readme.txt\""));
        assertEquals(404, c.get("/nothing/here.txt").status);
    }

    @Test
    public void browsesTheProjects() throws Exception {
        // The ".." path leads back to /Projects, so its listing must still show readme.
        Reply r = admin().get("/Admin/Navigate.do?path=" + enc("/Projects/../Projects"));
        assertTrue(r.body, r.body.contains(README));
    }

    @Test
    public void managesUsers() throws Exception {
        Client c = admin();
        // The full names run opposite to the user names: amy comes before zed, but "Zed Last"
        // comes before "Zz Amy". Each sort check therefore fails if the other order is used.
        assertEquals(200, saveUser(c, "create", "zed", "Zed Last", "pw1", "pw1").status);
        saveUser(c, "create", "amy", "Zz Amy", "pw2", "pw2");
        String byName = c.get("/Admin/UserList.do?sort=uname").body;
        assertTrue(byName.indexOf(">amy<") < byName.indexOf(">zed<"));
        String byFullName = c.get("/Admin/UserList.do?sort=fname").body;
        assertTrue(byFullName.indexOf(">zed<") < byFullName.indexOf(">amy<"));
        // the password left as SECUREDPASSWORD is kept
        saveUser(c, "edit", "zed", "Zed Changed", "SECUREDPASSWORD", "SECUREDPASSWORD");
        assertTrue(c.get("/Admin/UserList.do").body.contains("Zed Changed"));
        // Logging in with pw1 after the edit shows that the password was kept.
        assertEquals(200, new Client("zed", "pw1").get("/Admin/restart/RestartSuccess.jsp").status);
        // a delete without the list page's token is refused
        Reply list = c.get("/Admin/UserDelete.do?user=amy");
        assertTrue(list.body.contains(">amy<"));
        assertFalse(c.get(link(list, "UserDelete.do", "user=amy")).body.contains(">amy<"));
        assertTrue(c.get("/Admin/UserDelete.do?user=Administrator").body.contains("The system user Administrator cannot be deleted"));
        // the administrator's own new password asks for a new login
        assertTrue(saveUser(c, "edit", "Administrator", "Administrator", "admin", "admin").body.contains("log in again"));
    }

    @Test
    public void importsNativeUsers() throws Exception {
        Client c = admin();
        // Takes the first native user that the list offers for import.
        Matcher m = Pattern.compile("name=\"userName\" value=\"([^\"]+)\"").matcher(c.get("/Admin/NativeList.do").body);
        assertTrue(m.find());
        String name = m.group(1);
        c.submit("/Admin/NativeList.do", "/Admin/NativeSave.do", "userName", name, "submit", "Import");
        assertTrue(c.get("/Admin/UserList.do").body.contains(">" + name + "<"));
        // An imported user is no longer offered.
        assertFalse(c.get("/Admin/NativeList.do").body.contains("value=\"" + name + "\""));
    }

    @Test
    public void managesGroups() throws Exception {
        Client c = admin();
        c.submit("/Admin/GroupEdit.do?action=create", "/Admin/GroupSave.do", "action", "create", "groupName", "team1");
        assertTrue(c.get("/Admin/GroupList.do").body.contains("team1"));
        Reply refused = c.get("/Admin/GroupDelete.do?group=Developers");
        assertTrue(refused.body.contains("The developer group cannot be deleted"));
        // a delete without the list page's token is refused
        assertTrue(c.get("/Admin/GroupDelete.do?group=team1").body.contains("team1"));
        // Deleting through the list's own link returns a page that still shows Developers, the
        // group that can't be deleted.
        assertTrue(c.get(link(c.get("/Admin/GroupList.do"), "GroupDelete.do", "group=team1")).body.contains("Developers"));
        assertFalse(c.get("/Admin/GroupList.do").body.contains("team1"));
    }

    @Test
    public void editsTheAccessOfAResource() throws Exception {
        Client c = admin();
        saveUser(c, "create", "aclu", "Acl User", "pw", "pw");
        String file = enc(README);
        Reply r = c.submit("/Admin/ACLAccessCreate.do?file=" + file, "/Admin/ACLAccessCreateSave.do", "action", "create",
            "url", README, "selectedUsers", "aclu", "permissions", "READ");
        // (?s) lets .* cross lines, and \s* allows whitespace between the name cell and the
        // permission cell.
        assertTrue(r.body, r.body.matches("(?s).*<td>aclu</td>\\s*<td>READ</td>.*"));
        r = c.submit("/Admin/ACLAccessEdit.do?file=" + file + "&user=aclu", "/Admin/ACLAccessEditSave.do", "action", "edit",
            "url", README, "name", "aclu", "type", "user", "permissions", "READ", "permissions", "WRITE");
        assertTrue(r.body.matches("(?s).*<td>aclu</td>\\s*<td>READ,WRITE</td>.*"));
        // The two toggles expect opposite states, so each call changes the state that the next one
        // reports. The page puts a newline between "Security is" and the state.
        assertTrue(c.get("/Admin/ACLToggleSecurity.do?file=" + file).body.contains("Security is\ndisabled"));
        assertTrue(c.get("/Admin/ACLToggleSecurity.do?file=" + file).body.contains("Security is\nenabled"));
        r = c.get("/Admin/ACLAccessDelete.do?file=" + file + "&user=aclu");
        // The direct delete URL shows a page that still lists aclu; only its link removes the
        // entry.
        assertTrue(r.body.contains("<td>aclu</td>"));
        assertFalse(c.get(link(r, "ACLAccessDelete.do", "user=aclu")).body.contains("<td>aclu</td>"));
    }

    @Test
    public void togglesTheSecurityOfAnApplication() throws Exception {
        Client c = admin();
        // As with a resource, the two calls expect opposite states.
        assertTrue(c.get("/Admin/ToggleRootSecurity.do").body.contains("Security is\nenabled"));
        assertTrue(c.get("/Admin/ToggleRootSecurity.do").body.contains("Security is\ndisabled"));
    }

    @Test
    public void schedulesEvents() throws Exception {
        Client c = admin();
        // The array holds names and values in turn; index 13 is the stopDate value.
        String[] event = {"id", "", "action", "NONE", "name", "ev1", "url", README, "scheme", "DAILY",
            "startDate", "01/01/2027", "stopDate", "12/31/2027", "hour", "10", "minute", "30", "ampm", "AM",
            "owner", "", "subject", "", "message", "", "miscRecipients", ""};
        String form = "/Admin/EventEdit.do?action=create&file=" + enc(README);
        String list = c.submit(form, "/Admin/EventSave.do", event).body;
        // The id runs up to the next '&' of the confirm link.
        Matcher m = Pattern.compile("EventDeleteConfirm.do\\?id=([^&]+)&").matcher(list);
        assertTrue(list, m.find());
        // Deleting by id alone leaves ev1 in place.
        assertTrue(c.get("/Admin/EventDelete.do?id=" + m.group(1)).body.contains("ev1"));
        Reply confirm = c.get("/Admin/EventDeleteConfirm.do?id=" + m.group(1));
        assertTrue(confirm.body.contains("Delete the event ev1"));
        assertFalse(c.get(link(confirm, "EventDelete.do", "id=")).body.contains("ev1"));
        // A stop date in 2026 comes before the 2027 start date.
        event[13] = "01/01/2026";
        assertTrue(c.submit(form, "/Admin/EventSave.do", event).body.contains("The stop date is before the start date"));
    }

    @Test
    public void savesTheSettings() throws Exception {
        Client c = admin();
        // the running server keeps its port until it is started again
        c.submit("/Admin/ConfigEdit.do", "/Admin/ConfigSave.do", "httpPort", String.valueOf(port + 1));
        String settings = new String(Files.readAllBytes(new File(dir, "server.cfg").toPath()), StandardCharsets.UTF_8);
        // The newline on each side requires a whole line holding just that value, with the name
        // written as HttpPort.
        assertTrue(settings, settings.contains("\nHttpPort=" + (port + 1) + "\n"));
    }

    @Test
    public void buildsTheEmbeddedServerEarAndDownloadsIt() throws Exception {
        Client c = admin();
        String page = c.submit("/Admin/EmbeddedServerEdit.do", "/Admin/EmbeddedServerSave.do",
            "workingDir", "/tmp/ncs", "appServerBaseUrl", "http://localhost:9/", "additionalJars", "").body;
        // The download link is relative to /Admin/, and its query is HTML-escaped.
        Matcher m = Pattern.compile("href=\"(download\\?[^\"]+)\"").matcher(page);
        assertTrue(page, m.find());
        Reply ear = c.get("/Admin/" + m.group(1).replace("&amp;", "&"));
        // Turning the body back into bytes with ISO-8859-1 restores the archive for the zip
        // reader.
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(ear.body.getBytes(StandardCharsets.ISO_8859_1)));
        boolean ejb = false;
        for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
            // Every entry is scanned, so the order inside the archive doesn't matter.
            ejb |= e.getName().equals("ncs-ejb.jar");
        }
        assertTrue(ejb);
    }

    @Test
    public void refusesTheShutdownWithoutTheLicence() throws Exception {
        Client c = admin();
        // Each page answers with a bare code in its body; a user created here without rights gets
        // a different code from the administrator's.
        assertEquals("2022", c.get("/Admin/restart/ApplicationServlet").body);
        assertEquals("2023", c.get("/Admin/restart/ShutdownServer.jsp").body);
        saveUser(c, "create", "plain", "Plain User", "pw", "pw");
        assertEquals("2021", new Client("plain", "pw").get("/Admin/restart/ApplicationServlet").body);
    }

    static String run(String input, String... command) throws Exception {
        // Error output is merged into standard output, so failures show up in the assertion
        // message.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        OutputStream in = p.getOutputStream();
        in.write(input.getBytes(StandardCharsets.UTF_8));
        // Closing standard input tells the process there is nothing more to read.
        in.close();
        InputStream out = p.getInputStream();
        // \A matches only at the start of input, so next() returns the whole output, and an empty
        // output makes it throw. The output is read before waiting, so a full pipe cannot stall
        // the process.
        String text = new Scanner(out, "UTF-8").useDelimiter("\\A").next();
        // Fails if the process is still running after 60 seconds.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        return text;
    }

    @Test
    public void theRestartExampleEndsOnTheSuccessPage() throws Exception {
        // The user:password form of Basic authentication, Base64-encoded.
        String credentials = Base64.getEncoder().encodeToString("Administrator:admin".getBytes(StandardCharsets.UTF_8));
        // Java runs the example straight from its source file, with the server's base URL and the
        // credentials as arguments.
        String out = run("", "java", "-cp", "target/classes", "examples/RestartExample.java", "http://localhost:" + port + "/", credentials);
        // The showDocument line that the example prints must name RestartSuccess.jsp on this
        // server.
        assertTrue(out, out.contains("showDocument http://localhost:" + port + "/Admin/restart/RestartSuccess.jsp"));
    }

    @Test
    public void theEncryptionCommandGivesTheWordBack() throws Exception {
        String out = run("hello\n", "java", "-cp", "target/classes" + File.pathSeparator + "target/lib/*",
            "telnovan.es.servlet.util.ApplicationServletUtil");
        assertTrue(out, out.contains("in decrypted message : hello"));
    }
}
