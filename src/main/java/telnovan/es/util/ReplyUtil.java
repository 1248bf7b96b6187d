/*
 * Decides whether a request comes from a program, and fills a not-found reply in the form that
 * suits it.
 */
package telnovan.es.util;

import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletResponse;

/**
 * Common replies.
 */
public class ReplyUtil {

    /** A program rather than a browser: it does not ask for HTML. */
    public static boolean isProgrammaticRequest(HttpRequest request) {
        String accept = request.getAccept();
        return accept == null || accept.indexOf("text/html") < 0;
    }

    /** 404; a program gets the message as plain text, a browser as a short HTML page. */
    public static void notFound(HttpReply reply, String uri) {
        reply.setStatus(HttpServletResponse.SC_NOT_FOUND);
        String message = "Not found: " + uri;
        if (reply.isProgrammatic()) {
            reply.setContent("text/plain; charset=UTF-8", message.getBytes(StandardCharsets.UTF_8));
        } else {
            // The path is escaped for the HTML page but sent as it is in the plain-text message.
            String page = "<html><body><h1>Not found</h1><p>" + StringUtil.formatForHtml(uri)
                + "</p></body></html>";
            reply.setContent("text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
        }
    }
}
