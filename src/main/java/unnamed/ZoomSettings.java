package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Contains settings for configuring map zoom levels. Not all map sources have
 * the same zoom levels. Most impotantly ZoomSettings contains boundaries of
 * valid map coordinates for all zoom levels.
 *
 * <p>
 * ZoomSettings contains an integer A and a matrix M. M contains N arrays, each
 * with five integers (aka B) -- this means M has a size of N*5. The first of
 * each of these N arrays has the index 0 and the last has the index N-1.
 * Each of the N array represent a zoom level. Each B contains meta data for
 * that zoom level. See the following list about B:
 * </p>
 *
 * <ul>
 * <li>Index 0 represents the zoom level number.</li>
 * <li>Index 1 represent the valid maximum coordinate in the X plane</li>
 * <li>Index 2 is the same as 1, except for the y coordinates</li>
 * <li>Index 3 and 4 is the same as index 1 and 2 (respectively), except it
 * represent the valid minimum coordinate.</li>
 * </ul>
 *
 */
public final class ZoomSettings {

    /**
     * Both fields are assigned together, only by parse and readFrom. levels stays null until one
     * of them succeeds. Every row holds five ints in the order listed above.
     */
    public int pixelSize;
    public int[][] levels;

    /**
     * Returns the number of zoom levels that these ZoomSettings contain. A
     * non-negative integer.
     */
    public final int getLevelCount() {
        if (levels == null) {
            return 0;
        }
        return levels.length;
    }

    /**
     * The index must lie in [0, getLevelCount()). While levels is still null, every getter throws
     * NullPointerException.
     */
    public final int getZoomLevel(final int index_in_levels) {
        return levels[index_in_levels][0];
    }

    /**
     * Retrieve maximum x for the specified index.
     * @param index_in_levels zoom level to query, in the range [0, N), where N
     *   is the number of zoom levels
     * @return the maximum integer value in the zoom level's x plane
     */
    public final int getMaxX(final int index_in_levels) {
        return levels[index_in_levels][1];
    }

    /**
     * Retrieve maximum y value for the specified index.
     * 
     * @param index_in_levels zoom level to query, in the range [0, N), where N
     *   is the number of zoom levels
     * @return the maximum integer value in the zoom level's y plane
     */
    public final int getMaxY(final int index_in_levels) {
        return levels[index_in_levels][2];
    }

    /**
     * Retrieve the minimum x value for the specified index.
     * 
     * @param index_in_levels zoom level to query, in the range [0, N), where N
     *   is the number of zoom levels
     * @return the minimum integer value in the zoom level's x plane
     */
    public final int getMinX(final int index_in_levels) {
        return levels[index_in_levels][3];
    }

    /**
     * Retrieve the minimum y value for the specified index.
     * 
     * @param index_in_levels zoom level to query, in the range [0, N), where N
     *   is the number of zoom levels
     */
    public final int getMinY(final int index_in_levels) {
        return levels[index_in_levels][4];
    }

    // Keys for parsing the zoom setting XML-document:
    private static final String[] settingKeys = {"zoom_settings_reply",
        "zoom_levels",
        "zoom_level"};

    private static final String[] attributeKeys = {"nbr_zoom_levels",
        "pixel_size",
        "max_x",
        "max_y",
        "min_x",
        "min_y",
        "zoom_j2me",
        "zoom_level_nbr"};

    /**
     * Parse the specified stream for zoom settings. The data must look
     * something like this (XML-pattern):
     * <pre><code>
     *  <zoom_settings_reply nbr_zoom_levels="[0-9]+" pixel_size="0-9">
     *    <zoom_levels>
     *      <zoom_level max_x="0-9*" max_y="0-9*" min_x="0-9*" min_y="0-9*"
     *                  zoom_j2me="(true|false)" zoom_level_nbr="[0-9]+"/>
     *      ...
     *    </zoom_levels>
     *  </zoom_settings_reply>
     * </code></pre>
     *
     * @param inputStream Stream containing the XML-settings.
     */
    public final void parse(final InputStream inputStream,
            final String charset) throws IOException {

        // Parse stream until zoom tag
        XmlParser xml = new XmlParser(settingKeys, attributeKeys);
        xml.open(inputStream, charset);

        xml.nextElement();
        // This is a reference comparison. It matches only if getName returns the very String
        // instance held in settingKeys, which is the same interned literal written here.
        if (xml.getName() != "zoom_settings_reply") {
            // A wrong root element aborts before any field is touched.
            throw new IOException();
        }

        // Enter first child.
        xml.nextElement();
        int pixelSize = xml.findValue("pixel_size").parseDecimal();

        if (xml.nextElement()) {
            CommandList buffer = new CommandList(6);
            do {
                // Inside a do-while, continue jumps to the xml.next() condition, so other elements
                // are skipped without ending the loop.
                if (xml.getName() != "zoom_level") {
                    continue;
                }

                TextBuffer isValid = xml.findValue("zoom_j2me");

                // Only acknowledge valid values.
                if (isValid != null && isValid.isTrue()) {
                    // The row layout must match the getters: level number, max_x, max_y, min_x,
                    // min_y.
                    int[] info = new int[5];
                    info[0] =
                            xml.findValue("zoom_level_nbr").parseDecimal();
                    info[1] = xml.findValue("max_x").parseDecimal();
                    info[2] = xml.findValue("max_y").parseDecimal();
                    info[3] = xml.findValue("min_x").parseDecimal();
                    info[4] = xml.findValue("min_y").parseDecimal();

                    buffer.add(info);
                }

            } while (xml.next());

            // If no level was accepted, or an exception escapes the loop, pixelSize and levels
            // keep their earlier values. A parsed pixel_size is never stored on its own.
            if (buffer.size > 0) {
                this.pixelSize = pixelSize;

                levels = new int[buffer.size][5];
                buffer.copyInto(levels);
            }
        }
    }

    /**
     * Reads zoom settings from input stream.
     * @param input
     * @throws IOException If unable to read settings
     */
    public final void readFrom(DataInputStream input) throws IOException {
        // The format mirrors writeTo: pixelSize, the row count, then five ints per row. Fields are
        // set only after every read succeeds, so an EOFException leaves the object unchanged. A
        // negative count throws NegativeArraySizeException.
        int pixelSize = input.readInt();

        int[][] tLevels = new int[input.readInt()][5];
        for (int i = 0; i < tLevels.length; i++) {
            for (int j = 0; j < 5; j++) {
                tLevels[i][j] = input.readInt();
            }
        }

        this.pixelSize = pixelSize;
        this.levels = tLevels;
    }

    /**
     * Write settings to output stream.
     * @param output
     * @throws IOException If unable to write settings
     */
    public final void writeTo(DataOutputStream output) throws IOException {
        // With no levels nothing is written, not even pixelSize, so such a stream holds no record
        // for readFrom to consume.
        if (levels == null) {
            return;
        }

        output.writeInt(pixelSize);
        output.writeInt(levels.length);
        for (int i = 0; i < levels.length; i++) {
            for (int j = 0; j < 5; j++) {
                output.writeInt(levels[i][j]);
            }
        }
    }

    /**
     * Checks whether the specified object is representative of the same map
     * settings as this object.
     *
     * <p>
     * This test works by checking if every array containing ZoomSetting
     * components are containing the same set of values. (E.g. the array
     * <code>levels</code> contains the same number of sub-arrays and that
     * all those sub-arrays contain the same number of ints with identical
     * values).
     * </p>
     *
     * @param o The object to compare with
     * @return Returns <code>true</code> if <code>o</code> is a ZoomSettings,
     * has identical arrays as this object, or <code>false</code> otherwise
     */
    public final boolean equals(Object o) {
        if (!(o instanceof ZoomSettings)) {
            return false;
        }

        ZoomSettings otherSettings = (ZoomSettings) o;

        if (pixelSize != otherSettings.pixelSize) {
            return false;
        }

        // Same array, or both null
        if (levels == otherSettings.levels) {
            return true;
        }

        if (levels == null || otherSettings.levels == null) {
            return false;
        }

        // Now test if both have identical levels:
        if (levels.length != otherSettings.levels.length) {
            return false;
        }

        for (int i = 0; i < levels.length; i++) {
            // Only the first five ints of each row are compared, matching the row width used
            // everywhere else.
            for (int inner = 0; inner < 5; inner++) {
                if (levels[i][inner] != otherSettings.levels[i][inner]) {
                    return false;
                }
            }
        }

        return true;
    }
}
