// Part of the stand-in for the navigation server, which can't be had: the read-only sample data
// (region, places, roads, POI types, pages), MC2 conversion and search.
package standin.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.CRC32;

final class Data {
    /** MC2 units per degree: 2^32 units make 360 degrees. */
    static final double UNITS_PER_DEG = 4294967296.0 / 360.0;
    static final double EARTH_RADIUS = 6371000.0;

    static final class Place {
        int id;
        String kind;
        String name;
        String city;
        int lat;
        int lon;
        int type;
        String phone;
        String info;
        String image;
    }

    static final class Road {
        int id;
        String name;
        int cls;
        boolean toll;
        int[] lat;
        int[] lon;
        int south = Integer.MAX_VALUE, north = Integer.MIN_VALUE, west = Integer.MAX_VALUE, east = Integer.MIN_VALUE;
    }

    static final class PoiType {
        int id;
        String name;
        String description;
    }

    final Path dir;
    final Path pages;
    final int regionId;
    final String regionName;
    final List<Place> places = new ArrayList<>();
    final TreeMap<Integer, Place> placeById = new TreeMap<>();
    final List<Road> roads = new ArrayList<>();
    final List<PoiType> types = new ArrayList<>();
    /** Distinct city names, sorted; an area id is "A" plus the index here. */
    final List<String> cities;
    final int north, south, east, west;
    final String crc;

    Data(Path dir) throws IOException {
        dir = dir.toAbsolutePath().normalize();
        this.dir = dir;
        this.pages = dir.resolve("pages");
        Properties region = new Properties();
        byte[] regionBytes = Files.readAllBytes(dir.resolve("region.properties"));
        region.load(new java.io.StringReader(new String(regionBytes, StandardCharsets.UTF_8)));
        regionId = Integer.parseInt(region.getProperty("id", "1").trim());
        regionName = region.getProperty("name", "Region").trim();
        CRC32 crc32 = new CRC32();
        crc32.update(regionBytes);
        for (String[] r : readCsv(dir.resolve("places.csv"), crc32)) {
            Place p = new Place();
            p.id = Integer.parseInt(r[0]);
            p.kind = r[1];
            p.name = r[2];
            p.city = r[3];
            p.lat = toMc2(Double.parseDouble(r[4]));
            p.lon = toMc2(Double.parseDouble(r[5]));
            p.type = r[6].isEmpty() ? 0 : Integer.parseInt(r[6]);
            p.phone = r[7];
            p.info = r[8];
            p.image = r[9];
            places.add(p);
            placeById.put(p.id, p);
        }
        for (String[] r : readCsv(dir.resolve("roads.csv"), crc32)) {
            Road road = new Road();
            road.id = Integer.parseInt(r[0]);
            road.name = r[1];
            road.cls = Math.max(0, Math.min(4, Integer.parseInt(r[2])));
            road.toll = "1".equals(r[3]) || "true".equalsIgnoreCase(r[3]);
            String[] pts = r[4].split(";");
            road.lat = new int[pts.length];
            road.lon = new int[pts.length];
            for (int i = 0; i < pts.length; i++) {
                String[] ll = pts[i].trim().split("\\s+");
                road.lat[i] = toMc2(Double.parseDouble(ll[0]));
                road.lon[i] = toMc2(Double.parseDouble(ll[1]));
                road.south = Math.min(road.south, road.lat[i]);
                road.north = Math.max(road.north, road.lat[i]);
                road.west = Math.min(road.west, road.lon[i]);
                road.east = Math.max(road.east, road.lon[i]);
            }
            roads.add(road);
        }
        for (String[] r : readCsv(dir.resolve("poitypes.csv"), null)) {
            PoiType t = new PoiType();
            t.id = Integer.parseInt(r[0]);
            t.name = r[1];
            t.description = r[2];
            types.add(t);
        }
        TreeSet<String> c = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        int n = Integer.MIN_VALUE, s = Integer.MAX_VALUE, e = Integer.MIN_VALUE, w = Integer.MAX_VALUE;
        for (Place p : places) {
            c.add(p.city);
            n = Math.max(n, p.lat);
            s = Math.min(s, p.lat);
            e = Math.max(e, p.lon);
            w = Math.min(w, p.lon);
        }
        for (Road r : roads) {
            n = Math.max(n, r.north);
            s = Math.min(s, r.south);
            e = Math.max(e, r.east);
            w = Math.min(w, r.west);
        }
        int margin = toMc2(0.01);
        north = n + margin;
        south = s - margin;
        east = e + margin;
        west = w - margin;
        cities = Collections.unmodifiableList(new ArrayList<>(c));
        crc = String.format(Locale.ROOT, "%08x", crc32.getValue());
    }

    /** CSV rows without the comment lines (#) and the header row; fields may be quoted. */
    private static List<String[]> readCsv(Path file, CRC32 crc) throws IOException {
        byte[] bytes = Files.readAllBytes(file);
        if (crc != null) {
            crc.update(bytes);
        }
        List<String[]> rows = new ArrayList<>();
        boolean header = true;
        for (String line : new String(bytes, StandardCharsets.UTF_8).split("\r?\n")) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (header) {
                header = false;
                continue;
            }
            List<String> f = new ArrayList<>();
            StringBuilder cur = new StringBuilder();
            boolean quoted = false;
            for (int i = 0; i < line.length(); i++) {
                char ch = line.charAt(i);
                if (quoted) {
                    if (ch == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                        cur.append('"');
                        i++;
                    } else if (ch == '"') {
                        quoted = false;
                    } else {
                        cur.append(ch);
                    }
                } else if (ch == '"') {
                    quoted = true;
                } else if (ch == ',') {
                    f.add(cur.toString());
                    cur.setLength(0);
                } else {
                    cur.append(ch);
                }
            }
            f.add(cur.toString());
            while (f.size() < 10) {
                f.add("");
            }
            rows.add(f.toArray(new String[0]));
        }
        return rows;
    }

    static int toMc2(double deg) {
        return (int) Math.round(deg * UNITS_PER_DEG);
    }

    static double toDeg(int mc2) {
        return mc2 / UNITS_PER_DEG;
    }

    /** Great-circle distance in metres between two MC2 positions. */
    static double distance(int lat1, int lon1, int lat2, int lon2) {
        double p1 = Math.toRadians(toDeg(lat1));
        double p2 = Math.toRadians(toDeg(lat2));
        double dp = p2 - p1;
        double dl = Math.toRadians(toDeg(lon2) - toDeg(lon1));
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** Initial bearing in degrees (0 = north, clockwise) from the first to the second position. */
    static double bearing(int lat1, int lon1, int lat2, int lon2) {
        double p1 = Math.toRadians(toDeg(lat1));
        double p2 = Math.toRadians(toDeg(lat2));
        double dl = Math.toRadians(toDeg(lon2) - toDeg(lon1));
        double y = Math.sin(dl) * Math.cos(p2);
        double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    static String itemId(int lat, int lon, int placeId) {
        return "P" + lat + "_" + lon + "_" + placeId;
    }

    /** Decodes "P<lat>_<lon>_<placeId>" to {lat, lon, placeId}, or null. */
    static int[] decodeItemId(String id) {
        if (id == null || !id.trim().matches("P-?\\d+_-?\\d+_\\d+")) {
            return null;
        }
        String[] p = id.trim().substring(1).split("_");
        try {
            return new int[] {Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    String itemId(Place p) {
        return itemId(p.lat, p.lon, p.id);
    }

    PoiType type(int id) {
        for (PoiType t : types) {
            if (t.id == id) {
                return t;
            }
        }
        return null;
    }

    /** The name of the road nearest to a position (by distance to its segments), or "". */
    String nearestRoadName(int lat, int lon) {
        Road best = null;
        double bestD = Double.MAX_VALUE;
        for (Road r : roads) {
            for (int i = 0; i + 1 < r.lat.length; i++) {
                double d = segmentDistance(lat, lon, r.lat[i], r.lon[i], r.lat[i + 1], r.lon[i + 1]);
                if (d < bestD) {
                    bestD = d;
                    best = r;
                }
            }
        }
        return best == null ? "" : best.name;
    }

    /** Distance in metres from a point to a segment, on a local flat projection. */
    static double segmentDistance(int lat, int lon, int lat1, int lon1, int lat2, int lon2) {
        double k = Math.cos(Math.toRadians(toDeg(lat)));
        double px = (lon - lon1) * k, py = lat - lat1;
        double sx = (lon2 - lon1) * k, sy = lat2 - lat1;
        double len = sx * sx + sy * sy;
        double t = len == 0 ? 0 : Math.max(0, Math.min(1, (px * sx + py * sy) / len));
        double dx = px - t * sx, dy = py - t * sy;
        return Math.sqrt(dx * dx + dy * dy) / UNITS_PER_DEG * (Math.PI / 180) * EARTH_RADIUS;
    }

    /** Places sorted by distance from a position, ties by id. */
    List<Place> byDistance(List<Place> from, int lat, int lon) {
        List<Place> out = new ArrayList<>(from);
        out.sort(Comparator.comparingDouble((Place p) -> distance(lat, lon, p.lat, p.lon)).thenComparingInt(p -> p.id));
        return out;
    }

    static boolean contains(String text, String query) {
        return query == null || query.isEmpty()
                || text.toLowerCase(Locale.ROOT).contains(query.trim().toLowerCase(Locale.ROOT));
    }

    /** Cities whose name contains the query, as indexes into {@link #cities}. */
    List<Integer> searchAreas(String query) {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < cities.size(); i++) {
            if (contains(cities.get(i), query)) {
                out.add(i);
            }
        }
        return out;
    }

    /**
     * Places of the given kinds (null = all) whose name contains the query or whose POI type the
     * query names, restricted to a city when one is given, sorted by name, then id.
     */
    List<Place> searchItems(List<String> kinds, String query, String city) {
        List<Place> out = new ArrayList<>();
        for (Place p : places) {
            if ((kinds == null || kinds.contains(p.kind)) && (contains(p.name, query) || namesType(p.type, query))
                    && (city == null || city.equalsIgnoreCase(p.city))) {
                out.add(p);
            }
        }
        out.sort(Comparator.comparing((Place p) -> p.name, String.CASE_INSENSITIVE_ORDER).thenComparingInt(p -> p.id));
        return out;
    }

    /** Whether the query is the name or description (poitypes.csv) of POI type id. */
    boolean namesType(int id, String query) {
        for (PoiType t : types) {
            if (t.id == id && query != null
                    && (t.name.equalsIgnoreCase(query.trim()) || t.description.equalsIgnoreCase(query.trim()))) {
                return true;
            }
        }
        return false;
    }

    /** A file under pages/, or null when the path leaves that folder or no such file exists. */
    Path page(String relative) {
        if (relative == null || relative.isEmpty()) {
            return null;
        }
        Path p = pages.resolve(relative.startsWith("/") ? relative.substring(1) : relative).normalize();
        return p.startsWith(pages) && Files.isRegularFile(p) ? p : null;
    }
}
