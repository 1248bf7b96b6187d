/*
 * Holds one recipient address as its own primary key, so a recipients Database keeps each address
 * once.
 */
package telnovan.es.db;

/**
 * A recipient of an event's mail: a user name, a group name or an e-mail address.
 */
public class EMailRecipientRecord extends AbstractRecord {

    private static final long serialVersionUID = 1L;

    private final String m_address;

    public EMailRecipientRecord(String address) {
        m_address = address;
    }

    public String getPrimaryKey() {
        return m_address;
    }
}
