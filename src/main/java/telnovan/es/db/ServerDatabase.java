/*
 * Fixed names for the built-in users, group and application paths, which the seeds and the realm
 * use, together with a reader of the system's password file.
 */
package telnovan.es.db;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
 * The names the server reserves, and the operating system's users.
 */
public class ServerDatabase {

    public static String getAdminUserName() {
        return "Administrator";
    }

    public static String getSchedulerUserName() {
        return "Scheduler";
    }

    public static String getAnonymousUserName() {
        return "Anonymous";
    }

    public static String getDevAdminUserName() {
        return "DevAdmin";
    }

    public static String getDeveloperGroupName() {
        return "Developers";
    }

    public static String getRootApplicationName() {
        return "/";
    }

    public static String getProjectsApplicationName() {
        return "/Projects";
    }

    public static String getDeveloperApplicationName() {
        return "/Developer";
    }

    /**
     * The users of /etc/passwd as "name|full name"; the full name is the first comma field of the
     * comment, else the name. Empty where there is no such file.
     */
    public static Vector getNativeUserListing() throws IOException {
        // A new Vector on each call; with no /etc/passwd it stays empty.
        Vector users = new Vector();
        File passwd = new File("/etc/passwd");
        if (!passwd.exists()) {
            return users;
        }
        try (BufferedReader in = new BufferedReader(new FileReader(passwd))) {
            String line;
            while ((line = in.readLine()) != null) {
                // The limit -1 keeps empty trailing fields, so "lp:x:7:7::/var/spool/lpd:/bin/sh"
                // still has 7 fields.
                String[] fields = line.split(":", -1);
                // Skips comment lines, lines with fewer than 5 fields (a blank line splits into
                // one field) and lines with an empty name.
                if (line.startsWith("#") || fields.length < 5 || fields[0].length() == 0) {
                    continue;
                }
                // "daemon:x:1:1:daemon,,,:/usr/sbin:/bin/sh" gives "daemon"; an empty comment
                // falls back to the name, so "lp" yields "lp|lp". Splitting with -1 always yields
                // at least one element.
                String fullName = fields[4].split(",", -1)[0].trim();
                users.add(fields[0] + "|" + (fullName.length() > 0 ? fullName : fields[0]));
            }
        }
        return users;
    }
}
