/*
 * Stores GroupRecords in groups.db. On first use it seeds the developer group, whose member
 * Database holds the administrator's name.
 */
package telnovan.es.db;

/**
 * The groups. First use seeds the developer group with the administrator in it.
 */
public class InternalGroupDatabase extends InternalDatabase {

    private static final long serialVersionUID = 1L;

    public InternalGroupDatabase() throws DatabaseException {
        super("groups.db", seeds());
    }

    /**
     * Static because it runs as an argument to the super constructor, before the instance exists;
     * the member Database lives only inside the record.
     */
    private static RecordInterface[] seeds() throws DatabaseException {
        Database members = new Database();
        members.insert(new GroupMemberRecord(ServerDatabase.getAdminUserName()));
        return new RecordInterface[] {new GroupRecord(ServerDatabase.getDeveloperGroupName(), members)};
    }
}
