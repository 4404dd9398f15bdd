package com.melbevik.cad.eem.client.jetty;

import com.melbevik.cad.eem.client.SplkLoggerEemUi;
import com.melbevik.cad.eem.client.util.IconUtil;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This is a Servlet that generates images. These images are used for file attachment icons in the service layers of
 * EEM.
 */
public class ShellIconServlet extends HttpServlet {

    /**
     * This is a class used to list the icon data.
     */
    private static class IconImageData {
        /**
         * A buffered small icon.
         */
        public BufferedImage small;
        /**
         * A buffered large icon.
         */
        public BufferedImage large;
    }

    /**
     * This is a class used to list information about a request.
     */
    private static class RequestInfo {
        /**
         * Extension name.
         */
        public String extension;
        /**
         * Small or large.
         */
        public String size;

        /**
         * Retrieves request information from the servlet's url.
         * @param path A string.
         */
        public RequestInfo(String path) {
            // Expects the URI to start with "/icon/". For example, "/icon/doc/large" becomes
            // "doc/large". A URI shorter than the prefix throws here, and doGet's catch logs it and
            // sends an error status.
            path = path.substring(CONTEXT_PATH.length());

            String[] elements = path.split("/");

            // split always returns at least one element, so extension is always set, possibly to
            // "".
            if (elements.length > 0) {
                extension = elements[0];
            }

            if (elements.length > 1) {
                size = elements[1];
            }
            else {
                // With no size element, small is served. Any size other than "large"
                // (case-insensitive) also gets small.
                size = "small";
            }
        }
    }

    private static final SplkLoggerEemUi log = new SplkLoggerEemUi(ShellIconServlet.class);

    /**
     * The string name of the context path for the request.
     */
    public static final String CONTEXT_PATH = "/icon/";
    /**
     * The string name used for the mapping in the webserver for the servlet
     */
    public static final String URL_PATTERN = CONTEXT_PATH + "*";

    private static final ShellIconServlet INSTANCE = new ShellIconServlet();

    private Map<String, IconImageData> icons;

    /**
     * Constructor, sets up a thread safe (synchronized) treemap.
     */
    private ShellIconServlet() {
        // Each call is synchronized, but get followed by put in doGet is not atomic. Two first
        // requests for one extension may both load, and the later put replaces the earlier. Keys
        // are case-sensitive, so "DOC" and "doc" are cached separately.
        icons = Collections.synchronizedMap(new TreeMap<String, ShellIconServlet.IconImageData>());
    }

    /**
     * Returns the single instance of the shell icon servlet.
     * @return INSTANCE Returns an instance of the shell icon servlet.
     */
    public static ShellIconServlet getInstance() {
        return INSTANCE;
    }

    /**
     * Writes the small or large icon for the requested file type as a PNG image, loading and caching it on first use.
     * 
     * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        log.callBegin("Begin. Request URL: <%s>, URI: <%s>.", req.getRequestURL(), req.getRequestURI());
        try {
            RequestInfo info = getRequestInfo(req);

            boolean large = "large".equalsIgnoreCase(info.size);

            IconImageData data = icons.get(info.extension);

            if (data == null) {
                // loadIcons never returns null. A failed load caches an entry with null images, so
                // that extension keeps answering 404 without retrying.
                data = loadIcons(info.extension);
                icons.put(info.extension, data);
            }

            BufferedImage img = large ? data.large : data.small;

            if (img == null) {
                resp.sendError(HttpServletResponse.SC_NOT_FOUND, "Icon not found");
            }
            else {
                resp.setContentType("image/png");
                ImageIO.write(img, "png", resp.getOutputStream());
            }

        }
        catch (Exception e) {
            // Exceptions are logged and, if the response is not yet committed, an error status is sent.
            log.debug("Unable to write icon.");
            log.stack(e);
            if (!resp.isCommitted()) {
                resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Unable to write icon");
            }
        }
        finally {
            log.callEnd();
        }
    }

    /**
     * Loads the small and large icons used to represent a certain file type.
     * @param extension The file extension (usually .xml .doc etc.).
     * @return Returns the data associated with the file type.
     */
    private IconImageData loadIcons(String extension) {
        IconImageData result = new IconImageData();

        try {
            IconUtil.IconSet icons = IconUtil.getIconsForFileType(extension);

            result.small = IconUtil.getIconImage(icons.small);
            result.large = IconUtil.getIconImage(icons.large);
        }
        catch (Exception e) {
            log.stack(e);
            log.debug("Unable to get icon data for extension: <%s>.", extension);
        }

        return result;
    }

    /**
     * Gets the request information from the servlet's uri.
     * @param req Request from the servlet.
     * @return Returns a request for the program to handle, the icon call.
     */
    private static RequestInfo getRequestInfo(HttpServletRequest req) {
        return new RequestInfo(req.getRequestURI());
    }
}
