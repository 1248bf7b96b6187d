package telnovan.es.util;

/**
 * A request to the server.
 */
public interface Request {
}
