/*
 * Renders a guidance text. When the AppState level is non-zero it swaps the distance for one
 * formatted by GeoFormat, and for speed texts it turns the km/h figure into mph. At level 0 the
 * label is copied unchanged.
 */
package unnamed;

/**
 * Text segment including speed.
 */
public final class SpeedText extends TextSegment {

    /**
     * Type code of this text; texts with code 103 carry a speed in km/h.
     */
    public final int speedKmh;

    public final boolean showMph;
    public final boolean showKm;
    public final boolean showUnit;

    public SpeedText(final int speedKmh, final boolean code, final int typeCode,
            final String q, final String unitText, final boolean showMph,
            final boolean showKm, final boolean showUnit)
            throws IllegalArgumentException {
        super(code, typeCode, q, unitText);
        this.speedKmh = speedKmh;
        this.showMph = showMph;
        this.showKm = showKm;
        this.showUnit = showUnit;
    }

    public final void render(final StringBuffer buffer, final int settings) {
        final String q = this.label;
        final int unitSystem = AppState.getInstance().level;

        if (unitSystem != 0) {
            final String find;
            if (this.typeCode < 995) {
                find = SPACE_PREFIX;
            } else {
                find = " km";
            }
            // Find the unit following the distance
            final int inx = q.indexOf(find);
            // Append text from begin to digit
            buffer.append(q.substring(0, q
                    .lastIndexOf(' ', inx - 1) + 1));

            GeoFormat.appendDistance(AppState.getInstance().level,
                    this.typeCode, buffer);

            final int dstindx = inx + find.length();

            if (this.speedKmh == 103) {
                // Example with marker " km": "in 3 km at 50 km/h" keeps "in ", adds the formatted
                // distance, then " at ", then 50 / 1.609344 truncated to 31, followed by " mph".
                final int latend = q.indexOf("km/h");
                final int latindx = q.lastIndexOf(' ', latend - 1);

                if (latindx > 0) {
                    final int lonend = q.lastIndexOf(' ',
                        latindx - 1) + 1;
                    final String latstr = q.substring(
                        lonend, latindx);
                    final int km = Integer.parseInt(latstr);
                    final int miles = (int) (km / 1.609344);
                    int lonindx = q.lastIndexOf(' ', latindx - 1);
                    buffer.append(q.substring(dstindx,
                        lonindx + 1));
                    buffer.append(miles);
                    buffer.append(" mph");
                } else {
                    buffer.append(q.substring(dstindx, q.length()));
                }
            } else {
                buffer.append(q.substring(dstindx, q.length()));
            }
        } else {
            buffer.append(q);
        }
    }

}
