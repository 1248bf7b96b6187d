/*
 * Escapes the five characters that HTML treats specially, one character at a time.
 */
package telnovan.es.util;

/**
 * String helpers for the admin console.
 */
public class StringUtil {

    /** Escapes text so that it shows as itself in an HTML page; null gives "". */
    public static String formatForHtml(String text) {
        if (text == null) {
            return "";
        }
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': buffer.append("&lt;"); break;
                case '>': buffer.append("&gt;"); break;
                // Every '&' is escaped: "a<b & c" gives "a&lt;b &amp; c", and an existing "&lt;"
                // becomes "&amp;lt;".
                case '&': buffer.append("&amp;"); break;
                case '"': buffer.append("&quot;"); break;
                case '\'': buffer.append("&#39;"); break;
                default: buffer.append(c);
            }
        }
        return buffer.toString();
    }
}
