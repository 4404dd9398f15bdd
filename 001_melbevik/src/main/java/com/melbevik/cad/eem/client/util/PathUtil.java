package com.melbevik.cad.eem.client.util;

import com.melbevik.cad.eem.client.SplkLoggerEemUi;

import java.net.URLDecoder;

/**
 * Routines for manipulating resource paths. 
 */
public abstract class PathUtil {

    // my log

    private static final SplkLoggerEemUi log = new SplkLoggerEemUi(PathUtil.class);

    /**
     * Construct a path from a string array using the supplied start and count values.
     * Each element in the array can be url encoded.
     *
     * @param parts The array of strings that will be used to build the path value
     * @param start The first element of parts that will be used in the path
     * @param count The number of elements in parts that will be used in the path
     * @return The combined path
     */

    public static String path(String parts[], int start, int count) {

        // Joins parts[start] through parts[start+count-1] with "/", decoding each.
        // {"a","b%20c","d"} with 1, 2 gives "b c/d". A count of 0 gives "".
        StringBuilder result = new StringBuilder();

        for (int i = start; i < start + count; i++) {

            if (i > start) {
                result.append("/");
            }

            try {

                // A part that fails to decode, or an index past the array end, is logged and adds
                // nothing. The "/" before it is still appended.
                result.append(URLDecoder.decode(parts[i], MiscUtil.STRING_ENCODING));

            } catch (Exception e) {

                log.stack(e);

            }

        }

        return result.toString();

    }

}
