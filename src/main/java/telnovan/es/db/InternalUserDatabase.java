/*
 * Stores UserRecords in users.db and seeds three non-native users on first use.
 */
package telnovan.es.db;

import netcharts.graphics.NFParseStream;

/**
 * The users. First use seeds the administrator (password "admin", to be changed in the console)
 * and the scheduler and anonymous accounts, which have no password to log in with.
 */
public class InternalUserDatabase extends InternalDatabase {

    private static final long serialVersionUID = 1L;

    public InternalUserDatabase() throws DatabaseException {
        // The administrator's stored password is computed from the user name and the initial
        // password; the other two accounts store an empty string.
        super("users.db", new RecordInterface[] {
            new UserRecord(ServerDatabase.getAdminUserName(), "Administrator", "", false,
                    NFParseStream.genKeyString(ServerDatabase.getAdminUserName(), "admin")),
            new UserRecord(ServerDatabase.getSchedulerUserName(), "Scheduler", "", false, ""),
            new UserRecord(ServerDatabase.getAnonymousUserName(), "Anonymous", "", false, "")});
    }
}
