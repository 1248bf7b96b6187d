/*
 * Struts action that builds a directory listing for a browser page. It takes a path from a request
 * parameter or attribute and normalizes it. The path must stay under a start prefix, which is the
 * mapping parameter or the projects application name. It then asks the server for that path's
 * listing in object form and stores the resulting Vector in the request as "files". normalize
 * unifies slashes, resolves "." and "..", and returns null for paths that climb above the root;
 * execute then falls back to the start prefix.
 */
package telnovan.es.servlet.adminconsole.action;

import telnovan.es.db.ServerDatabase;
import telnovan.es.server.ServerReplyUtil;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public final class NavigateFileSystem extends Action {

    // Methods
    /**
     * Process the specified HTTP request, and create the corresponding HTTP
     * response (or forward to another web component that will create it). Return an
     * <code>ActionForward</code> instance describing where and how control should be
     * forwarded, or <code>null</code> if the response has already been completed.
     *
     * @param mapping  The ActionMapping used to select this instance
     * @param form     The ActionForm bean for this request (if any)
     * @param request  The HTTP request we are processing
     * @param response The HTTP response we are creating
     * @throws Exception if an exception occurs
     */
    public ActionForward execute(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
            throws Exception {
        String start;
        String mappingParameter = mapping.getParameter();
        if (null == mappingParameter) {
            // With no mapping parameter, the start prefix is the projects application name.
            start = ServerDatabase.getProjectsApplicationName();
        } else {
            start = mappingParameter;
        }
        String path = request.getParameter("path");
        if (null == path) {
            // The request parameter takes priority; the attribute lets another component forward
            // here with a path already set.
            path = (String) request.getAttribute("path");
        }
        String normalized = normalize(path);
        // The prefix test runs on the normalized form, so a path that starts with the prefix but
        // climbs out with ".." fails and is replaced by start, as is a null result.
        if ((normalized == null) || (! normalized.startsWith(start))) {
            normalized = start;
        }
        // The listing mode follows "?", or "&" when the path already has a query, so "/p/b?x=1"
        // becomes "/p/b?x=1&listing_mode=Object".
        Vector files = null;
        // now give the vector of files to the browser jsp
        try {
             // ask the server for the list of directories and files and their properties
             files = (Vector) ServerReplyUtil.getServerReply(
                normalized + (normalized.indexOf("?") == -1 ? "?" : "&") + "listing_mode=Object")
                .getContentObject();
        } catch (Exception e) {
            // Any failure while getting the server reply leaves an empty listing instead of an
            // error page.
            files = new Vector();
        }
        request.setAttribute("files", files);
        return (mapping.findForward("success"));
    }

    /**
     * Returns the path with '/' separators and with duplicate slashes, "." and ".." resolved,
     * keeping any query string unchanged at the end; "/projects/a/../b?x=1" becomes
     * "/projects/b?x=1".
     */
    protected String normalize(String path) {
        if (path == null) {
            return null;
        }
        
        String query = "";
        // Only the part before the first '?' is normalized; the query is split off here and
        // appended back unchanged.
        int ind = path.indexOf("?");
        if (ind > -1) {
            query = path.substring(ind);
            path = path.substring(0, ind);
        }
        
        // A path ending in ".." gets a trailing slash so that it is
        // resolved as "/../" below.
        
        if (path.endsWith("..")) {
            // For example "x/.." becomes "x/../", then "/x/../" below, and finally "/".
            path += "/";
        }
        
        // Normalize the slashes and add leading slash if necessary
        if (path == null) {
            return (null);
        }
        if (path.equals("/.")) {
            return ("/" + query);
        }
        // Create a place for the normalized path
        String normalized = path;
        // Backslashes become '/' and a leading '/' is added, so "a\b" becomes "/a/b".
        if (normalized.indexOf('\\') >= 0) {
            normalized = normalized.replace('\\', '/');
        }
        if (!normalized.startsWith("/")) {
            normalized = "/" + normalized;
        }
        // Resolve occurrences of "//" in the normalized path
        while (true) {
            int index = normalized.indexOf("//");
            if (index < 0) {
                break;
            }
            // Each pass removes one slash from the first "//", so "/a///b" takes two passes to
            // become "/a/b".
            normalized = normalized.substring(0, index) +
                         normalized.substring(index + 1);
        }
        // Resolve occurrences of "/./" in the normalized path
        while (true) {
            int index = normalized.indexOf("/./");
            if (index < 0) {
                break;
            }
            // Cutting at index plus 2 keeps the leading slash, so "/a/./b" becomes "/a/b".
            normalized = normalized.substring(0, index) +
                         normalized.substring(index + 2);
        }
        // Resolve occurrences of "/../" in the normalized path
        while (true) {

            int index = normalized.indexOf("/../");
            if (index < 0) {
                break;
            }
            if (index == 0) {
                // A "/../" at the very start would climb above the root; null makes execute fall
                // back to the start prefix.
                return ( null);  // Trying to go outside our context
            }
            // The segment before "/../" is removed along with it: in "/projects/a/../b" the index
            // is 11 and index2 is 9, giving "/projects" plus "/b".
            int index2 = normalized.lastIndexOf('/', index - 1);
            normalized = normalized.substring(0, index2) +
                         normalized.substring(index + 3);
        }
        // Return the normalized path that we have completed
        return (normalized + query);
    }
}
