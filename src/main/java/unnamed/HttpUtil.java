/*
 * Opens HTTP GET connections and resolves relative links against a base URL. Splitting a URL
 * relies on fixed offsets: index 8 is taken as the first place a path slash can appear. A relative
 * href is joined to the base's origin or directory, after the base's query is stripped. Then one
 * "/../" step is collapsed. The one-argument resolveUrl takes the current page of
 * NavigationHistory as its base.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpUtil {
    private static final HttpUtil INSTANCE = new HttpUtil();

    private HttpUtil() { }

    public static final HttpUtil getInstance() {
        return INSTANCE;
    }

    public final HttpConnection openGet(String url) throws IOException {
        HttpConnection conn = null;
        conn = (HttpConnection) Connector.open(url);
        conn.setRequestMethod(HttpConnection.GET);
        conn.setRequestProperty("User-Agent",
          "Profile/MIDP-2.0 Configuration/CLDC-1.1");
        return conn;
    }

    public static final String getOrigin(String url) {
        int slash = url.indexOf('/', 8);
        if (slash < 0) {
            return url;
        }
        return url.substring(0, slash);
    }

    public static final String getDirectory(String url) {
        if (url == null) return null;
        // The result is the index just past the last slash, or 0 when there is none, so it is
        // never negative.
        int end = url.lastIndexOf('/') + 1;
        if (end >= 0 && end < 8) {
            return new StringBuffer().append(getOrigin(url)).append('/').toString();
        }
        return url.substring(0, end);
    }

    public static final String stripQuery(String url) {
        if (url == null) return "";
        int q = url.indexOf('?');
        // Only a '?' after index 8 is treated as a query; an earlier one leaves the URL unchanged.
        if (q > 8) {
            return url.substring(0, q);
        }
        return url;
    }

    public static final String resolveUrl(String href) {
        return resolveUrl(href, NavigationHistory.getInstance().current());
    }

    public static final String resolveUrl(String href, String base) {
        if (href == null || href.length() == 0) return href;
        if (href.startsWith("file:///")) return href;
        if (href.startsWith("http://")) return href;
        if (href.startsWith("https://")) return href;

        String baseClean = stripQuery(base);
        String resolved;
        if (href.charAt(0) == '/') {
            resolved = new StringBuffer()
              .append(getOrigin(baseClean))
              .append(href)
              .toString();
        } else {
            resolved = new StringBuffer()
              .append(getDirectory(baseClean))
              .append(href)
              .toString();
        }

        // collapse the first "/../" together with the segment before it
        int seg = resolved.indexOf("/../");
        if (seg == -1) return resolved;

        StringBuffer sb = new StringBuffer(resolved);
        int parent = resolved.lastIndexOf('/', seg - 1);
        if (parent < resolved.indexOf("//") + 2) parent = seg;
        sb.delete(parent, seg + 3);
        return sb.toString();
    }
}
