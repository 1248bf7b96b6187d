/*
 * Compares group names with compareToIgnoreCase, so "admins" and "Admins" count as equal; anything
 * other than a GroupRecord throws ClassCastException.
 */
package telnovan.es.db;

import java.util.Comparator;

/**
 * Orders GroupRecords by name.
 */
public class GroupRecordComparator implements Comparator {

    public int compare(Object o1, Object o2) {
        return ((GroupRecord) o1).getGroupName().compareToIgnoreCase(((GroupRecord) o2).getGroupName());
    }
}
