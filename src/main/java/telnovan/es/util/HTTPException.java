/*
 * A checked exception that carries only a message, with no cause.
 */
package telnovan.es.util;

/**
 * A resource could not be performed.
 */
public class HTTPException extends Exception {

    public HTTPException(String message) {
        super(message);
    }
}
