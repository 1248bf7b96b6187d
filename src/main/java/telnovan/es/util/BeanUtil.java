/*
 * Strips an accessor prefix from a method name; a null name or prefix returns the name unchanged.
 */
package telnovan.es.util;

/**
 * Bean property name helpers.
 */
public class BeanUtil {

    /** "getHttpPort" without the prefix "get" gives "HttpPort"; a name without it is kept. */
    public static String removePrefix(String name, String prefix) {
        if (name != null && prefix != null && name.startsWith(prefix)) {
            return name.substring(prefix.length());
        }
        return name;
    }
}
