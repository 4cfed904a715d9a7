/*
 * Parses a binary map stream into segment vertices, a list of route points, and spawn and goal
 * positions. A record count and a total vertex capacity come first, followed by records that each
 * hold a type and a pair count. Segment records are packed into one buffer, indexed by
 * segmentStarts and segmentCounts, and trimmed at the end. The first points record is also
 * converted to tile coordinates and handed to the route calculator.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class MapData {
    public int[][] points;
    private int[][] scaled;
    public int[][] vertices;
    public int[] segmentStarts;
    public int[] segmentCounts;
    public final GpsSession owner;
    public int spawnX;
    public int spawnY;
    public int goalX;
    public int goalY;

    public MapData(GpsSession data) throws IOException {
        this.owner = data;
    }

    public final void load(DataInputStream d) throws IOException {
        short s = 0;
        int vertexCount = 0;
        int node = 0;
        int[][] temp;
        try {
            d.skipBytes(4);
            // The arrays are sized for every record, but only segment records fill them, so
            // entries from node onward stay zero.
            int plen = d.readInt();
            this.segmentStarts = new int[plen];
            this.segmentCounts = new int[plen];
            // This is the capacity of the shared vertex buffer; segment pair counts that add up to
            // more than this overflow it.
            int tsz = d.readInt();
            int yBase = ScoreCurve.countSlotsAbove(0);
            int xBase = ScoreCurve.countSlotsBelow(0);
            temp = new int[2][tsz];
            int spawnRead = 0;
            int pointsRead = 0;
            for (int idx = 0; idx < plen; idx++) {
                short pType = d.readShort();
                short pSubCount = d.readShort();
                short n = 0;
                switch (pType) {
                    // types 0..4 fall through so that n ends up equal to the type
                    case 4:
                        n = 1;
                    case 3:
                        n++;
                    case 2:
                        n++;
                    case 1:
                        n++;
                    case 0:
                        this.segmentStarts[node] = vertexCount;
                        this.segmentCounts[node] = n;
                        node++;
                        for (int k = 0; k < pSubCount; k++) {
                            // Each pair is an x value followed by a y value, written right after
                            // the vertices of the segments before it.
                            temp[0][vertexCount + k] = d.readInt();
                            temp[1][vertexCount + k] = d.readInt();
                        }
                        vertexCount += pSubCount;
                        break;
                    case 100:
                        // Only the first points record is kept; any later ones are read and thrown
                        // away so that the stream stays aligned.
                        if (pointsRead == 0) {
                            pointsRead++;
                            s = pSubCount;
                            this.points = new int[2][pSubCount];
                            this.scaled = new int[2][pSubCount];
                            for (int k2 = 0; k2 < pSubCount; k2++) {
                                this.points[0][k2] = d.readInt();
                                this.points[1][k2] = d.readInt();
                                this.scaled[0][k2] = GeoFormat.toTileX(this.points[0][k2], xBase, ScoreCurve.unitSize);
                                this.scaled[1][k2] = GeoFormat.toTileY(this.points[1][k2], yBase, ScoreCurve.unitSize);
                            }
                            AppState.getInstance().getRouteCalculator().setMapData(this);
                            break;
                        }
                        for (int k3 = 0; k3 < pSubCount; k3++) {
                            d.readInt();
                            d.readInt();
                        }
                        break;
                    case 237:
                        // A second spawn record is rejected; goal records may repeat, and the last
                        // one read wins.
                        if (spawnRead != 0) {
                            throw new IOException();
                        }
                        this.spawnX = GeoFormat.toTileX(d.readInt(), xBase, ScoreCurve.unitSize);
                        this.spawnY = GeoFormat.toTileY(d.readInt(), yBase, ScoreCurve.unitSize);
                        spawnRead = 1;
                        // This check runs after one pair has been read and passes only when the
                        // pair count is exactly 1.
                        if ((pSubCount - 1) * 4 != 0) {
                            throw new IOException();
                        }
                        break;
                    case 238:
                        this.goalX = GeoFormat.toTileX(d.readInt(), xBase, ScoreCurve.unitSize);
                        this.goalY = GeoFormat.toTileY(d.readInt(), yBase, ScoreCurve.unitSize);
                        if ((pSubCount - 1) * 4 != 0) {
                            throw new IOException();
                        }
                        break;
                    default:
                        for (int k4 = 0; k4 < pSubCount; k4++) {
                            d.readInt();
                            d.readInt();
                        }
                        break;
                }
            }
        } finally {
            // The stream is closed even when parsing throws, so the caller must not read from it
            // afterwards.
            d.close();
        }
        // The load fails if no points record was read or if the first one held zero pairs.
        if (s == 0) {
            throw new IOException();
        }
        this.vertices = new int[2][vertexCount];
        System.arraycopy(temp[0], 0, this.vertices[0], 0, vertexCount);
        System.arraycopy(temp[1], 0, this.vertices[1], 0, vertexCount);
        System.gc();
    }

    public final int pointCount() {
        // Throws if points was never set, which happens when load has not completed.
        return this.points[1].length;
    }

    /**
     * Scales x and y down by the ratio of slot counts for level 0 to those for obj.kind, then
     * builds a 4-bit outcode against obj's bounds: 8 or 4 for sx above obj.y or below obj.x, and 2
     * or 1 for sy above obj.height or below obj.width. For example, a ratio of 4 with x 100 gives
     * sx 25, and against obj.x 30 that returns 4.
     */
    public static final int computeRegion(int x, int y, MapObject obj) {
        int ret = 0;
        int sx = x / (ScoreCurve.countSlotsAbove(0) / ScoreCurve.countSlotsAbove(obj.kind));
        int sy = y / (ScoreCurve.countSlotsAbove(0) / ScoreCurve.countSlotsAbove(obj.kind));
        if (sx > obj.y) {
            ret = 8;
        } else if (sx < obj.x) {
            ret = 4;
        }
        if (sy > obj.height) {
            ret |= 2;
        } else if (sy < obj.width) {
            ret |= 1;
        }
        return ret;
    }
}
