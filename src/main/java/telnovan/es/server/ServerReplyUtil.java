/*
 * Runs a path and query through the same resource lookup that a client request takes, and hands
 * back the filled reply instead of writing it out. The string is parsed into a request, and the
 * resource is fetched from FileCache by its path and performed. A missing resource gets a 404, and
 * the cache is purged afterwards in every case.
 */
package telnovan.es.server;

import telnovan.es.main.Main;
import telnovan.es.resources.FileCache;
import telnovan.es.resources.HttpResource;
import telnovan.es.util.HttpReply;
import telnovan.es.util.HttpRequest;
import telnovan.es.util.ReplyUtil;

/**
 * Requests that the server makes of itself.
 */
public class ServerReplyUtil {

    /** Performs a path with its query in the server and returns the reply. */
    public static HttpReply getServerReply(String uriWithQuery) throws Exception {
        HttpRequest request = new HttpRequest(uriWithQuery);
        HttpReply reply = new HttpReply(null);
        // A programmatic reply gets a 404 as plain text; with its null response it is read by the
        // caller and never emitted.
        reply.setProgrammatic(true);
        try {
            HttpResource resource = FileCache.get(Main.m_agentContext, request.getURI());
            if (resource == null) {
                ReplyUtil.notFound(reply, request.getURI());
            } else {
                resource.perform(request, reply);
            }
        } finally {
            // Runs whether the resource succeeded or threw; an exception still reaches the caller
            // after the purge.
            FileCache.purgeCache();
        }
        return reply;
    }
}
