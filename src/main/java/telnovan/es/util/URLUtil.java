/*
 * Wraps the JDK's URL encoder and decoder in UTF-8, with a path mode in each direction.
 */
package telnovan.es.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * URL encoding in UTF-8.
 */
public class URLUtil {

    /** Decodes a request path: %XX escapes only, a '+' stays a '+'. */
    public static String decode(String s) {
        try {
            // URLDecoder would turn '+' into a space, so it is escaped first: "/a+b%20c" decodes
            // to "/a+b c".
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Encodes a query name or value. */
    public static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** With isPath, encodes a path: its '/' are kept and a space becomes %20. */
    public static String encode(String s, boolean isPath) {
        String encoded = encode(s);
        // A literal '+' has already become %2B, so only the encoded spaces turn into %20: "/My
        // Docs/a" gives "/My%20Docs/a".
        return isPath ? encoded.replace("%2F", "/").replace("+", "%20") : encoded;
    }
}
