// Part of the stand-in for the navigation server, which can't be had: zoom levels, map tiles
// and the small map rendered as PNG, and the binary POI type list (SPDesc), POI markers (SPMap)
// and route overview (MapData).
package standin.server;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

final class Tiles {
    static final int PIXEL_SIZE = 256;
    static final int LEVELS = 16;
    /** Icon path prefix published in SPDesc; icons are GET {base}{ICON_PREFIX}{type name}.png. */
    static final String ICON_PREFIX = "/poiicons/";

    private static final Color BACKGROUND = new Color(0xF2EFE9);
    private static final Color[] ROAD = {new Color(0xE8923C), new Color(0xF2C94C), new Color(0xFFFFFF),
        new Color(0xFFFFFF), new Color(0xF7F7F7)};
    private static final Color CASING = new Color(0xB8AFA3);
    private static final float[] WIDTH = {7, 6, 5, 4, 3};

    private final Data data;

    Tiles(Data data) {
        this.data = data;
    }

    /** World width in pixels of zoom row i (coarsest first): 2^(i+2) tiles per axis. */
    static double worldWidth(int level) {
        return (double) (1L << (level + 2)) * PIXEL_SIZE;
    }

    /** Mercator pixel column of a longitude at a level; pixel (0,0) is 0 N 0 E. */
    static double column(int lonMc2, double w) {
        return Math.toRadians(Data.toDeg(lonMc2)) * w / (2 * Math.PI);
    }

    /** Mercator pixel row of a latitude at a level; rows grow southwards. */
    static double row(int latMc2, double w) {
        double phi = Math.toRadians(Math.max(-85, Math.min(85, Data.toDeg(latMc2))));
        return -Math.log(Math.tan(phi) + 1 / Math.cos(phi)) * w / (2 * Math.PI);
    }

    String zoomSettings() {
        Xml.Writer x = new Xml.Writer();
        x.start("zoom_settings_reply").start("zoom_levels").attr("pixel_size", PIXEL_SIZE);
        for (int i = 0; i < LEVELS; i++) {
            long w = (1L << (i + 2)) * PIXEL_SIZE;
            x.start("zoom_level").attr("zoom_level_nbr", i).attr("max_x", w / 2 - PIXEL_SIZE)
                    .attr("max_y", w / 2 - PIXEL_SIZE).attr("min_x", -w / 2).attr("min_y", -w / 2)
                    .attr("zoom_j2me", "true").end();
        }
        return x.toString();
    }

    /** Maps MC2 positions to image pixels. */
    private interface Projection {
        double x(int lat, int lon);

        double y(int lat, int lon);
    }

    /** A 256 x 256 tile of a level: rows [top, top+256), columns [left, left+256). */
    byte[] tile(int level, long top, long left) throws IOException {
        double w = worldWidth(Math.max(0, Math.min(LEVELS - 1, level)));
        Projection p = new Projection() {
            public double x(int lat, int lon) {
                return column(lon, w) - left;
            }

            public double y(int lat, int lon) {
                return row(lat, w) - top;
            }
        };
        double scale = Math.min(1.0, Math.pow(2, level - 14));
        return png(render(PIXEL_SIZE, PIXEL_SIZE, p, scale, false));
    }

    /** A w x h map of an MC2 box (south, north, west, east) with a marker at its centre. */
    byte[] smallMap(int w, int h, int south, int north, int west, int east) throws IOException {
        double ww = worldWidth(LEVELS - 1);
        double top = row(north, ww), bottom = row(south, ww);
        double left = column(west, ww), right = column(east, ww);
        Projection p = new Projection() {
            public double x(int lat, int lon) {
                return (column(lon, ww) - left) * w / Math.max(1e-9, right - left);
            }

            public double y(int lat, int lon) {
                return (row(lat, ww) - top) * h / Math.max(1e-9, bottom - top);
            }
        };
        double metresPerPixel = Data.distance(north, west, north, east) / w;
        return png(render(w, h, p, Math.max(0.3, Math.min(1.0, 2.0 / metresPerPixel)), true));
    }

    private BufferedImage render(int w, int h, Projection p, double scale, boolean marker) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(BACKGROUND);
        g.fillRect(0, 0, w, h);
        List<Path2D> paths = new ArrayList<>();
        List<Data.Road> drawn = new ArrayList<>();
        for (Data.Road r : data.roads) {
            double x0 = p.x(r.north, r.west), x1 = p.x(r.south, r.east);
            double y0 = p.y(r.north, r.west), y1 = p.y(r.south, r.east);
            double m = 10;
            if (Math.max(x0, x1) < -m || Math.min(x0, x1) > w + m || Math.max(y0, y1) < -m || Math.min(y0, y1) > h + m) {
                continue;
            }
            Path2D.Double path = new Path2D.Double();
            for (int i = 0; i < r.lat.length; i++) {
                double x = p.x(r.lat[i], r.lon[i]), y = p.y(r.lat[i], r.lon[i]);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            paths.add(path);
            drawn.add(r);
        }
        // Casings first, then the roads from minor to major, so major roads lie on top.
        for (int i = 0; i < paths.size(); i++) {
            float width = (float) Math.max(1.5, WIDTH[drawn.get(i).cls] * scale + 2);
            g.setStroke(new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g.setColor(CASING);
            g.draw(paths.get(i));
        }
        for (int cls = 4; cls >= 0; cls--) {
            for (int i = 0; i < paths.size(); i++) {
                if (drawn.get(i).cls == cls) {
                    float width = (float) Math.max(1, WIDTH[cls] * scale);
                    g.setStroke(new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                    g.setColor(ROAD[cls]);
                    g.draw(paths.get(i));
                }
            }
        }
        int dot = (int) Math.max(2, Math.round(6 * scale));
        for (Data.Place pl : data.places) {
            if ("street".equals(pl.kind)) {
                continue;
            }
            double x = p.x(pl.lat, pl.lon), y = p.y(pl.lat, pl.lon);
            if (x >= -dot && y >= -dot && x < w + dot && y < h + dot) {
                g.setColor("misc".equals(pl.kind) ? new Color(0x7A9A5A) : new Color(0x8A4B8F));
                g.fillOval((int) Math.round(x - dot / 2.0), (int) Math.round(y - dot / 2.0), dot, dot);
            }
        }
        if (marker) {
            g.setColor(new Color(0xD03030));
            g.fillOval(w / 2 - 4, h / 2 - 4, 9, 9);
            g.setColor(Color.WHITE);
            g.fillOval(w / 2 - 1, h / 2 - 1, 3, 3);
        }
        g.dispose();
        return img;
    }

    static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** "PXXX", total length, icon path prefix, column count 1 (1-byte ids), rows (id, name, description). */
    byte[] spDesc() throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(body);
        d.write(ascii(ICON_PREFIX));
        d.writeByte(1);
        d.writeInt(data.types.size());
        for (Data.PoiType t : data.types) {
            d.writeByte(t.id);
            d.write(ascii(t.name));
            d.write(ascii(t.description));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(out);
        o.writeBytes("PXXX");
        o.writeInt(8 + body.size());
        body.writeTo(o);
        return out.toByteArray();
    }

    /** NUL-terminated ASCII (other characters become '?'). */
    private static byte[] ascii(String s) {
        byte[] b = (s + "\0").getBytes(StandardCharsets.US_ASCII);
        return b;
    }

    private static byte[] utf8z(String s) {
        return (s.replace('\0', ' ') + "\0").getBytes(StandardCharsets.UTF_8);
    }

    /** POI markers of a tile: total, settings (x/y as 2 bytes), groups of at most 255, a final 0. */
    byte[] spMap(int level, long top, long left) throws IOException {
        double w = worldWidth(Math.max(0, Math.min(LEVELS - 1, level)));
        List<Data.Place> hits = new ArrayList<>();
        List<int[]> xy = new ArrayList<>();
        for (Data.Place p : data.placeById.values()) {
            if (!"pointofinterest".equals(p.kind) || data.type(p.type) == null) {
                continue;
            }
            long x = (long) Math.floor(column(p.lon, w)) - left;
            long y = (long) Math.floor(row(p.lat, w)) - top;
            if (x >= 0 && y >= 0 && x < PIXEL_SIZE && y < PIXEL_SIZE) {
                hits.add(p);
                xy.add(new int[] {(int) x, (int) y});
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(body);
        d.writeByte(0x40);
        for (int i = 0; i < hits.size(); i += 255) {
            int count = Math.min(255, hits.size() - i);
            d.writeByte(count);
            for (int k = i; k < i + count; k++) {
                d.writeByte(hits.get(k).type);
                d.writeShort(xy.get(k)[0]);
                d.writeShort(xy.get(k)[1]);
                d.write(utf8z(hits.get(k).name));
                d.write(utf8z(hits.get(k).city));
            }
        }
        d.writeByte(0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(out);
        o.writeInt(4 + body.size());
        body.writeTo(o);
        return out.toByteArray();
    }

    /**
     * Route overview: 4 bytes (the total length, ignored by the client), record count, vertex
     * capacity, then the roads crossing the box (type = class), the route (100), start (237) and
     * goal (238). Pairs are (lat, lon) in MC2.
     */
    byte[] mapData(State.StoredRoute r, int south, int north, int west, int east) throws IOException {
        List<Data.Road> roads = new ArrayList<>();
        int capacity = 0;
        for (Data.Road road : data.roads) {
            if (road.north >= south && road.south <= north && road.east >= west && road.west <= east) {
                roads.add(road);
                capacity += road.lat.length;
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(body);
        d.writeInt(roads.size() + 3);
        d.writeInt(capacity);
        for (Data.Road road : roads) {
            d.writeShort(road.cls);
            d.writeShort(road.lat.length);
            for (int i = 0; i < road.lat.length; i++) {
                d.writeInt(road.lat[i]);
                d.writeInt(road.lon[i]);
            }
        }
        int n = Math.min(Short.MAX_VALUE, r.polyline.size());
        d.writeShort(100);
        d.writeShort(n);
        for (int i = 0; i < n; i++) {
            d.writeInt(r.polyline.get(i)[0]);
            d.writeInt(r.polyline.get(i)[1]);
        }
        d.writeShort(237);
        d.writeShort(1);
        d.writeInt(r.startLat);
        d.writeInt(r.startLon);
        d.writeShort(238);
        d.writeShort(1);
        d.writeInt(r.endLat);
        d.writeInt(r.endLon);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new DataOutputStream(out).writeInt(4 + body.size());
        body.writeTo(out);
        return out.toByteArray();
    }
}
