/*
 * A Tomcat realm that reads users.db at each login, selects the user's record and compares the key
 * string computed from the given name and password with the stored one. A match yields a
 * principal; only the administrator's principal carries the role admin.
 */
package telnovan.es.main;

import telnovan.es.db.DatabaseException;
import telnovan.es.db.InternalUserDatabase;
import telnovan.es.db.ServerDatabase;
import telnovan.es.db.UserRecord;

import java.security.Principal;
import java.util.Arrays;

import netcharts.graphics.NFParseStream;

import org.apache.catalina.realm.GenericPrincipal;
import org.apache.catalina.realm.RealmBase;

/**
 * Logs users in against the internal user database. The administrator has the role "admin" that
 * the admin console needs; native users have no stored password and can't log in here.
 */
public class InternalUserRealm extends RealmBase {

    public Principal authenticate(String username, String credentials) {
        try {
            // A fresh database on each login, so a changed password counts at once; an unknown
            // user makes select throw, which leaves the result null.
            UserRecord user = (UserRecord) new InternalUserDatabase().select(username);
            // Native users are refused whatever password they give.
            if (!"true".equals(user.getIsNative())
                    && NFParseStream.genKeyString(username, credentials).equals(user.getPassword())) {
                return getPrincipal(username);
            }
        } catch (DatabaseException e) {
            // no such user
        }
        return null;
    }

    protected Principal getPrincipal(String username) {
        boolean admin = ServerDatabase.getAdminUserName().equals(username);
        // The principal carries no password, and users other than the administrator get no roles.
        return new GenericPrincipal(username, null, admin ? Arrays.asList("admin") : null);
    }

    protected String getPassword(String username) {
        // No stored password is handed out; authenticate above does its own comparison.
        return null;
    }
}
