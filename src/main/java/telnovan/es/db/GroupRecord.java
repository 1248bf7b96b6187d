/*
 * A group keyed by its name; its members are the keys of the nested Database.
 */
package telnovan.es.db;

/**
 * A group of users; its members are GroupMemberRecords.
 */
public class GroupRecord extends AbstractRecord {

    private static final long serialVersionUID = 1L;

    private final String m_groupName;
    public Database m_userMembers;

    public GroupRecord(String groupName, Database userMembers) {
        m_groupName = groupName;
        m_userMembers = userMembers;
    }

    public String getPrimaryKey() {
        return m_groupName;
    }

    public String getGroupName() {
        return m_groupName;
    }

    public String[] getUserMembers() {
        // The user names come back in the order they were inserted.
        return m_userMembers.keys();
    }
}
