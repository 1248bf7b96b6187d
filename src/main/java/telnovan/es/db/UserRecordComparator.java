/*
 * Sorts UserRecords case-insensitively by the field chosen at construction; anything other than a
 * UserRecord throws ClassCastException.
 */
package telnovan.es.db;

import java.util.Comparator;

/**
 * Orders UserRecords by user name or by full name.
 */
public class UserRecordComparator implements Comparator {

    public static final int USER_NAME = 0;
    public static final int FULL_NAME = 1;

    private final int m_which;

    public UserRecordComparator(int which) {
        m_which = which;
    }

    public int compare(Object o1, Object o2) {
        UserRecord u1 = (UserRecord) o1;
        UserRecord u2 = (UserRecord) o2;
        // Any other value of m_which, even an unknown int, sorts by user name.
        if (FULL_NAME == m_which) {
            return u1.getFullName().compareToIgnoreCase(u2.getFullName());
        }
        return u1.getUserName().compareToIgnoreCase(u2.getUserName());
    }
}
