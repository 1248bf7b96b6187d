/*
 * A group member whose user name is its key, so a group lists each user once.
 */
package telnovan.es.db;

/**
 * A member of a group: a user name.
 */
public class GroupMemberRecord extends AbstractRecord {

    private static final long serialVersionUID = 1L;

    private final String m_name;

    public GroupMemberRecord(String name) {
        m_name = name;
    }

    public String getPrimaryKey() {
        return m_name;
    }
}
