/*
 * Maps a path to a resource type code by its case-insensitive ending; a trailing slash marks a
 * folder.
 */
package telnovan.es.util;

/**
 * Types of the resources in the projects tree.
 */
public class ProjectUtil {

    // 0 unknown, 1 folder, 2 and 3 charts, 4 5 7 images, 6 html, 8 jsp, 10 text, 11 xml
    private static final String[] EXTENSIONS = {".cdx", ".cdl", ".gif", ".jpg", ".jpeg", ".html",
        ".htm", ".png", ".jsp", ".txt", ".xml"};
    /**
     * Parallel to EXTENSIONS: the i-th ending gives the i-th code, so ".jpg" and ".jpeg" both give
     * 5.
     */
    private static final int[] TYPES = {2, 3, 4, 5, 5, 6, 6, 7, 8, 10, 11};

    /** The type code of a path by its ending: a folder ends with '/'. */
    public static int getFileType(String path) {
        if (path.endsWith("/")) {
            return 1;
        }
        // Lowercasing lets "Photo.JPEG" match; a path with no listed ending, including an empty
        // one, gives 0.
        String lower = path.toLowerCase();
        for (int i = 0; i < EXTENSIONS.length; i++) {
            if (lower.endsWith(EXTENSIONS[i])) {
                return TYPES[i];
            }
        }
        return 0;
    }
}
