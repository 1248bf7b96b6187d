/*
 * A type with no fields, so its stored form carries nothing but its class.
 */
package telnovan.es.db;

import java.io.Serializable;

/**
 * The data of an e-mail event. The console does not manage these: it leaves them out of its
 * list, so nothing of their content is read here.
 */
public class EMailEventRecord implements Serializable {

    private static final long serialVersionUID = 1L;
}
