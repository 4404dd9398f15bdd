package com.melbevik.cad.eem.client.jetty;

/**
 * Helpers for handling servlet request paths.
 */
public class ServletUtil {

    /**
     * Splits a path into its elements, ignoring a leading slash.
     * @param uri A string.
     * @return Returns an array of strings.
     */
    public static String[] splitPath(String uri) {
        String[] result;

        if ((uri == null) || (uri.isEmpty())) {
            // Null or empty input gives an empty array, not null.
            result = new String[0];
        }
        else {
            if (uri.startsWith("/")) {
                uri = uri.substring(1);
            }

            // split drops trailing empty strings but keeps inner ones. For example, "a/b/" gives
            // ["a","b"], and "a//b" gives ["a","","b"].
            result = uri.split("/");
        }

        return result;
    }

    /**
     * Gets the last element of the path.
     * @param uri A string.
     * @return Returns a string.
     */
    public static String lastPathElement(String uri) {
        String[] elements = splitPath(uri);

        // A null or empty uri yields an empty array, so this throws
        // ArrayIndexOutOfBoundsException.
        return elements[elements.length - 1];
    }
}
