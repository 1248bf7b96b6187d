/*
 * Gives the resource code one view of a request, built either from a servlet request or from a
 * path string that the server passes to itself.
 */
package telnovan.es.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * A request for a resource: its path, parameters and the types it accepts.
 */
public class HttpRequest implements Request {

    private final String uri;
    private final Map parameters;
    private final String accept;

    public HttpRequest(HttpServletRequest request) {
        // Only the path is decoded, through URLUtil.decode, so a '+' in it stays a '+'.
        this.uri = URLUtil.decode(request.getRequestURI());
        // The servlet's map holds every value of a repeated parameter; getParameter returns only
        // the first.
        this.parameters = request.getParameterMap();
        this.accept = request.getHeader("Accept");
    }

    /** A request that the server makes of itself: a path and an optional query, no Accept. */
    public HttpRequest(String uriWithQuery) throws UnsupportedEncodingException {
        // Only the first '?' splits: "/r?x=1&y=a+b&z" gives path "/r", x "1", y "a b" and z "".
        // The path part is not decoded here.
        int q = uriWithQuery.indexOf('?');
        this.uri = q < 0 ? uriWithQuery : uriWithQuery.substring(0, q);
        this.parameters = new HashMap();
        this.accept = null;
        String[] pairs = q < 0 ? new String[0] : uriWithQuery.substring(q + 1).split("&");
        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pairs[i] : pairs[i].substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8");
            // A repeated name keeps only its last value in this map.
            parameters.put(name, new String[] {value});
        }
    }

    public String getURI() {
        return uri;
    }

    public String getParameter(String name) {
        String[] values = (String[]) parameters.get(name);
        return values == null || values.length == 0 ? null : values[0];
    }

    public String getAccept() {
        return accept;
    }
}
