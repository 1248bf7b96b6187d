/*
 * Serves one file or folder of the document root. A file is read whole on every request and sent
 * with a type guessed from its name. A folder is listed, sorted, as full paths, either handed out
 * as a Vector or rendered as an HTML page of links.
 */
package telnovan.es.resources;

import telnovan.es.util.HTTPException;
import telnovan.es.util.HttpReply;
import telnovan.es.util.HttpRequest;
import telnovan.es.util.StringUtil;
import telnovan.es.util.URLUtil;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

/**
 * A file or folder of the document root.
 */
public class HttpResource {

    private final File file;
    private final String uri;

    public HttpResource(File file, String uri) {
        this.file = file;
        this.uri = uri;
    }

    /**
     * A file replies with its content; a folder with a page listing its entries, or, with
     * listing_mode=Object, with the Vector of their paths as content object (folders end in '/').
     */
    public void perform(HttpRequest request, HttpReply reply) throws HTTPException {
        if (!file.isDirectory()) {
            // The type is guessed from the extension alone: "a.html" gives text/html, and an
            // unknown name gives null, which becomes application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(file.getName());
            try {
                // The whole file is read into memory each time; only the HttpResource object is
                // cached, not the content.
                reply.setContent(type == null ? "application/octet-stream" : type,
                    Files.readAllBytes(file.toPath()));
            } catch (IOException e) {
                throw new HTTPException("Unable to read " + uri + ": " + e.getMessage());
            }
            return;
        }
        String[] names = file.list();
        // Names are sorted by plain String order, so uppercase names come before lowercase ones.
        Arrays.sort(names);
        // For uri "/docs" the base is "/docs/", a subfolder entry becomes "/docs/img/" and a file
        // entry "/docs/a.txt".
        String base = uri.endsWith("/") ? uri : uri + "/";
        Vector entries = new Vector();
        for (int i = 0; i < names.length; i++) {
            entries.add(base + names[i] + (new File(file, names[i]).isDirectory() ? "/" : ""));
        }
        if ("Object".equals(request.getParameter("listing_mode"))) {
            reply.setContentObject(entries);
            return;
        }
        StringBuffer page = new StringBuffer("<html><body><h1>" + StringUtil.formatForHtml(base)
            + "</h1><ul>\n");
        for (int i = 0; i < entries.size(); i++) {
            String entry = (String) entries.elementAt(i);
            // The href is URL-encoded and then HTML-escaped; the link text is the entry relative
            // to the base, such as "img/".
            page.append("<li><a href=\"" + StringUtil.formatForHtml(URLUtil.encode(entry, true)) + "\">"
                + StringUtil.formatForHtml(entry.substring(base.length())) + "</a></li>\n");
        }
        page.append("</ul></body></html>");
        // Encodes the page in UTF-8, the charset that the content type declares.
        reply.setContent("text/html; charset=UTF-8", page.toString().getBytes(StandardCharsets.UTF_8));
    }
}
