/*
 * Holds just the url of an event's data; URLEventRecord3 has a constructor that converts it.
 */
package telnovan.es.db;

import java.io.Serializable;

/**
 * The data of an event in the first stored form: only the url to run. URLEventRecord3 replaces it.
 */
public class URLEventRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String m_url;

    public URLEventRecord(String url) {
        m_url = url;
    }

    /**
     * The only value the conversion to URLEventRecord3 carries over.
     */
    public String getUrl() {
        return m_url;
    }
}
