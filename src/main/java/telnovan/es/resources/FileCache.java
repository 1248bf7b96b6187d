/*
 * Caches one HttpResource per uri in a static Hashtable. Later requests for a uri reuse that
 * object until purgeCache empties the table.
 */
package telnovan.es.resources;

import java.io.File;
import java.util.Hashtable;

/**
 * Holds the resources of the document root by path until the cache is purged.
 */
public class FileCache {

    private static final Hashtable cache = new Hashtable();

    /** The resource for a path under the document root, or null when nothing is there. */
    public static HttpResource get(String agentContext, String uri) {
        // The key is the uri alone, so the same uri under two document roots shares one entry.
        HttpResource resource = (HttpResource) cache.get(uri);
        if (resource == null) {
            File file = new File(agentContext, uri);
            // A missing path is not cached, so a file created later is found on the next call; a
            // deleted file stays cached until purged.
            if (!file.exists()) {
                return null;
            }
            resource = new HttpResource(file, uri);
            cache.put(uri, resource);
        }
        return resource;
    }

    public static void purgeCache() {
        cache.clear();
    }
}
