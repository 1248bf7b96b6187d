/*
 * Serves each request either by redirecting a directory URI to its first readable welcome file, or
 * by looking up a resource in FileCache. A welcome-file redirect gets the context path prefixed
 * and the path URL-encoded, and the request parameters are rebuilt as its query string. Otherwise
 * the decoded request URI is resolved against Main.m_agentContext. A found resource performs into
 * an HttpReply, which is then emitted, and a missing one gets a not-found reply. The cache is
 * purged after every perform call, whether it succeeds or throws.
 */
package telnovan.es.servlet;

import telnovan.es.main.Main;
import telnovan.es.resources.FileCache;
import telnovan.es.resources.HttpResource;
import telnovan.es.util.HTTPException;
import telnovan.es.util.HttpReply;
import telnovan.es.util.HttpRequest;
import telnovan.es.util.ReplyUtil;
import telnovan.es.util.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TelnoVanServlet extends HttpServlet {

    /**
     * Servlet-context attribute read as the String array of welcome file names, tried in order.
     */
    protected static final String WELCOME_FILES_ATTR = "org.apache.catalina.WELCOME_FILES";

    protected void service(HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        String welcomeFile = getWelcomeFile(request);
        if (welcomeFile != null) {
            String cp = request.getContextPath();
            // The prefix is added only for a real context path. A slash is inserted only when
            // neither side has one, so "/app" and "index.html" give "/app/index.html".
            if (cp != null && !cp.equals("") && !cp.equals("/")) {
                if (!cp.endsWith("/") && !welcomeFile.startsWith("/")) {
                    cp += "/";
                }
                welcomeFile = cp + welcomeFile;
            }
            String url = URLUtil.encode(welcomeFile, true);
            // The query string is rebuilt from parameters, not copied raw, so form-body parameters
            // are carried into the redirect too.
            String qs = getQueryString(request);
            if (qs != null) {
                url += "?" + qs;
            }

            response.sendRedirect(url);
            return;
        }

        HttpResource res = FileCache.get(Main.m_agentContext, URLUtil.decode(request.getRequestURI()));
        HttpReply reply = new HttpReply(response);
        if (res != null) {
        	HttpRequest httpRequest = new HttpRequest(request);
            reply.setProgrammatic(ReplyUtil.isProgrammaticRequest(httpRequest));
            try {
                res.perform(httpRequest, reply);
                FileCache.purgeCache();
            } catch (HTTPException ex) {
                FileCache.purgeCache();
                ex.printStackTrace();
                // An HTTPException sends a 500 with its message and skips emitting the reply.
                response.sendError(500, ex.getMessage());
                return;
            }
            reply.emit();
        } else {
            ReplyUtil.notFound(reply, URLUtil.decode(request.getRequestURI()));
            reply.emit();
            return;
        }
    }

    public String getWelcomeFile (HttpServletRequest request)
    {

        // A "browse" method never gets a welcome-file redirect.
        if (request.getMethod().equalsIgnoreCase("browse") )
            return null;

        String uri = URLUtil.decode(request.getRequestURI());
        String cp = request.getContextPath();
        // Strips the context path unless it is "/", so "/app/docs/" under "/app" becomes "/docs/".
        if (uri.startsWith(cp) && !cp.equals("/"))
            uri = uri.substring(cp.length());
        // The trailing slash lets the real path name the directory and lets a welcome name be
        // appended directly.
        if (!uri.endsWith("/"))
            uri += "/";
        String realPath = getServletContext().getRealPath(uri);
        // Tomcat 9 has no real path for a file named with a trailing "/".
        if (realPath == null)
            return null;
        File dir = new File(realPath);
        if (!dir.isDirectory())
            return null;
        String names[] = (String[]) getServletContext().getAttribute(WELCOME_FILES_ATTR);
        File file;
        // Returns the first existing, readable name. Null entries are skipped, and a missing
        // attribute means no match.
        for ( int i = 0; names != null && i < names.length; i++) {
            if (names[i] == null)
                continue;
            file = new File(dir, names[i]);
            if(file.exists() && file.canRead()) {
                return uri + names[i];
            }
        }
        return null;
    }

    public String getQueryString (HttpServletRequest request)
    {
        StringBuffer buffer = new StringBuffer();
        Enumeration e = request.getParameterNames();
        int i = 0;
        while (e.hasMoreElements()) {
            if (i > 0)
                buffer.append("&");
            String name = (String)e.nextElement();
            String values[] = request.getParameterValues(name);
            for (int j = 0; j < values.length; j++) {
                buffer.append(URLUtil.encode(name));
                buffer.append("=");
                buffer.append(URLUtil.encode(values[j]));
                if (j < values.length - 1)
                    buffer.append("&");
            }
            i++;
        }
        // Null when there are no parameters, so the caller appends no "?".
        return buffer.length() == 0 ? null : buffer.toString();
    }

}
