/*
 * Holds a URL event's settings, fixed at construction, together with three public Databases of
 * recipients keyed by name or address. Two constructors turn the older forms into this one: only
 * the url carries over; name, owner, subject and message become empty; image rendering and inline
 * attachment are off and authorized is on; and each recipient Database is a fresh empty one. The
 * Boolean getters box their fields, and the recipient getters list Database keys in insertion
 * order.
 */
package telnovan.es.db;

import java.io.Serializable;

/**
 * The data of a URL event: the url to run and whom to mail its result to (user names, group
 * names, other addresses; EMailRecipientRecords), as a link or as an attached or inline image.
 */
public class URLEventRecord3 implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String m_name;
    private final String m_url;
    private final String m_owner;
    private final String m_subject;
    private final String m_message;
    private final boolean m_renderImage;
    private final boolean m_authorized;
    private final boolean m_inlineAttachment;
    /**
     * Public and replaceable; since Database is Serializable, an enclosing EventRecord's dup
     * copies them deeply.
     */
    public Database m_recipientUsers;
    public Database m_recipientGroups;
    public Database m_miscRecipients;

    public URLEventRecord3(String name, String url, String owner, String subject, String message,
                           boolean renderImage, boolean authorized, Database recipientUsers,
                           Database recipientGroups, Database miscRecipients,
                           boolean inlineAttachment) {
        m_name = name;
        m_url = url;
        m_owner = owner;
        m_subject = subject;
        m_message = message;
        m_renderImage = renderImage;
        m_authorized = authorized;
        m_recipientUsers = recipientUsers;
        m_recipientGroups = recipientGroups;
        m_miscRecipients = miscRecipients;
        m_inlineAttachment = inlineAttachment;
    }

    /** An event of the older form: its url, no name and no one to mail. */
    public URLEventRecord3(URLEventRecord old) {
        // Each Database is new, so converted events never share recipient stores.
        this("", old.getUrl(), "", "", "", false, true, new Database(), new Database(), new Database(), false);
    }

    /**
     * Converts the second older form the same way as the first.
     */
    public URLEventRecord3(URLEventRecord2 old) {
        this("", old.getUrl(), "", "", "", false, true, new Database(), new Database(), new Database(), false);
    }

    public String getName() {
        return m_name;
    }

    public String getUrl() {
        return m_url;
    }

    public String getOwner() {
        return m_owner;
    }

    public String getSubject() {
        return m_subject;
    }

    public String getMessage() {
        return m_message;
    }

    public Boolean getRenderImage() {
        return Boolean.valueOf(m_renderImage);
    }

    public Boolean getAuthorized() {
        return Boolean.valueOf(m_authorized);
    }

    public Boolean getInlineAttachment() {
        return Boolean.valueOf(m_inlineAttachment);
    }

    public String[] getRecipientUsers() {
        // A new array of user names, in the order they were inserted.
        return m_recipientUsers.keys();
    }

    public String[] getRecipientGroups() {
        return m_recipientGroups.keys();
    }
}
