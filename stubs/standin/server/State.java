// Part of the stand-in for the navigation server, which can't be had: the server's own state
// (issued accounts, per-user PINs, favourites and tracks, routes, e-mail outbox, counters), kept
// in plain files in the --state folder. Every change goes through one lock.
package standin.server;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

final class State {
    static final class Favorite {
        int id;
        String name, description;
        int lat, lon;
    }

    /** A computed route, kept for the overview map (Map.dat) and route e-mails. */
    static final class StoredRoute {
        String id, vehicle;
        String startType, startName, startItem, endType, endName, endItem;
        int startLat, startLon, endLat, endLon;
        int north, south, east, west;
        int distance, time;
        List<int[]> polyline = new ArrayList<>();
        List<Integer> roads = new ArrayList<>();
    }

    private final Path dir;
    private final Object lock = new Object();
    private final SecureRandom random = new SecureRandom();
    private final Properties counters = new Properties();
    private final Map<String, String> accounts = new LinkedHashMap<>();
    private final Map<String, TreeMap<Integer, String[]>> pins = new HashMap<>();
    private final Map<String, TreeMap<Integer, Favorite>> favorites = new HashMap<>();
    private final Map<String, TreeMap<Long, String>> tracks = new HashMap<>();
    private final Map<String, StoredRoute> routes = new HashMap<>();

    State(Path dir) throws IOException {
        this.dir = dir;
        Files.createDirectories(dir.resolve("routes"));
        Path c = dir.resolve("counters.properties");
        if (Files.exists(c)) {
            counters.load(new StringReader(new String(Files.readAllBytes(c), StandardCharsets.ISO_8859_1)));
        }
        for (String[] f : rows("accounts.tsv")) {
            accounts.put(f[0], f[1]);
        }
        for (String[] f : rows("pins.tsv")) {
            pins.computeIfAbsent(f[0], k -> new TreeMap<>()).put(Integer.parseInt(f[1]), new String[] {f[2], f[3]});
        }
        for (String[] f : rows("favorites.tsv")) {
            Favorite fav = new Favorite();
            fav.id = Integer.parseInt(f[1]);
            fav.name = f[2];
            fav.description = f[3];
            fav.lat = Integer.parseInt(f[4]);
            fav.lon = Integer.parseInt(f[5]);
            favorites.computeIfAbsent(f[0], k -> new TreeMap<>()).put(fav.id, fav);
        }
        for (String[] f : rows("tracks.tsv")) {
            tracks.computeIfAbsent(f[0], k -> new TreeMap<>()).put(Long.parseLong(f[1]), f[2] + "\t" + f[3] + "\t" + f[4]);
        }
    }

    private List<String[]> rows(String name) throws IOException {
        List<String[]> out = new ArrayList<>();
        Path p = dir.resolve(name);
        if (Files.exists(p)) {
            for (String line : Files.readAllLines(p, StandardCharsets.UTF_8)) {
                if (!line.isEmpty()) {
                    String[] f = line.split("\t", -1);
                    out.add(f.length >= 6 ? f : java.util.Arrays.copyOf(f, 6));
                }
            }
        }
        for (String[] f : out) {
            for (int i = 0; i < f.length; i++) {
                f[i] = f[i] == null ? "" : f[i];
            }
        }
        return out;
    }

    private static String clean(String s) {
        return s == null ? "" : s.replace('\t', ' ').replace('\n', ' ').replace('\r', ' ');
    }

    private void write(String name, CharSequence content) throws IOException {
        Path tmp = dir.resolve(name + ".tmp");
        Files.write(tmp, content.toString().getBytes(StandardCharsets.UTF_8));
        Files.move(tmp, dir.resolve(name), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    private void append(String name, String content) throws IOException {
        Files.write(dir.resolve(name), content.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
                StandardOpenOption.APPEND);
    }

    /** The next value of a counter (starting at first), saved at once. */
    private long next(String counter, long first) throws IOException {
        long v = Long.parseLong(counters.getProperty(counter, String.valueOf(first)));
        counters.setProperty(counter, String.valueOf(v + 1));
        StringWriter w = new StringWriter();
        for (String k : new java.util.TreeSet<>(counters.stringPropertyNames())) {
            w.write(k + "=" + counters.getProperty(k) + "\n");
        }
        write("counters.properties", w.toString());
        return v;
    }

    /** Creates an account: the next uin (digits) and a random 16-hex-digit token. */
    String[] newAccount() throws IOException {
        synchronized (lock) {
            String uin = String.valueOf(next("uin", 100001));
            String token = String.format("%016x", random.nextLong());
            accounts.put(uin, token);
            append("accounts.tsv", uin + "\t" + token + "\t" + System.currentTimeMillis() / 1000 + "\n");
            return new String[] {uin, token};
        }
    }

    /** A new random token for an issued uin (the token renewal of status -208). */
    String renewToken(String uin) throws IOException {
        synchronized (lock) {
            String token = String.format("%016x", random.nextLong());
            accounts.put(uin, token);
            append("accounts.tsv", uin + "\t" + token + "\t" + System.currentTimeMillis() / 1000 + "\n");
            return token;
        }
    }

    /** PIN id to {PIN, comment} for a uin. */
    TreeMap<Integer, String[]> pins(String uin) {
        synchronized (lock) {
            return new TreeMap<>(pins.getOrDefault(uin, new TreeMap<>()));
        }
    }

    void setPin(String uin, int id, String pin, String comment, boolean delete) throws IOException {
        synchronized (lock) {
            TreeMap<Integer, String[]> m = pins.computeIfAbsent(uin, k -> new TreeMap<>());
            if (delete) {
                m.remove(id);
            } else {
                m.put(id, new String[] {clean(pin), clean(comment)});
            }
            StringBuilder b = new StringBuilder();
            for (Map.Entry<String, TreeMap<Integer, String[]>> u : new TreeMap<>(pins).entrySet()) {
                for (Map.Entry<Integer, String[]> e : u.getValue().entrySet()) {
                    b.append(u.getKey()).append('\t').append(e.getKey()).append('\t').append(e.getValue()[0])
                            .append('\t').append(e.getValue()[1]).append('\n');
                }
            }
            write("pins.tsv", b);
        }
    }

    /** Deletes, then adds (each under a new id, set on the given objects), then returns the store. */
    TreeMap<Integer, Favorite> syncFavorites(String uin, List<Integer> delete, List<Favorite> add) throws IOException {
        synchronized (lock) {
            TreeMap<Integer, Favorite> m = favorites.computeIfAbsent(uin, k -> new TreeMap<>());
            for (Integer id : delete) {
                m.remove(id);
            }
            for (Favorite f : add) {
                f.id = (int) next("favorite", 1);
                f.name = clean(f.name);
                f.description = clean(f.description);
                m.put(f.id, f);
            }
            if (!delete.isEmpty() || !add.isEmpty()) {
                StringBuilder b = new StringBuilder();
                for (Map.Entry<String, TreeMap<Integer, Favorite>> u : new TreeMap<>(favorites).entrySet()) {
                    for (Favorite f : u.getValue().values()) {
                        b.append(u.getKey()).append('\t').append(f.id).append('\t').append(f.name).append('\t')
                                .append(f.description).append('\t').append(f.lat).append('\t').append(f.lon).append('\n');
                    }
                }
                write("favorites.tsv", b);
            }
            return new TreeMap<>(m);
        }
    }

    /** Adds track points {time, lat, lon, angle}, skipping times already stored; returns the number added. */
    int addTrack(String uin, List<long[]> points) throws IOException {
        synchronized (lock) {
            TreeMap<Long, String> m = tracks.computeIfAbsent(uin, k -> new TreeMap<>());
            StringBuilder b = new StringBuilder();
            int added = 0;
            for (long[] p : points) {
                if (!m.containsKey(p[0])) {
                    String v = p[1] + "\t" + p[2] + "\t" + p[3];
                    m.put(p[0], v);
                    b.append(clean(uin)).append('\t').append(p[0]).append('\t').append(v).append('\n');
                    added++;
                }
            }
            if (added > 0) {
                append("tracks.tsv", b.toString());
            }
            return added;
        }
    }

    String newRouteId() throws IOException {
        synchronized (lock) {
            return "R" + next("route", 1);
        }
    }

    void saveRoute(StoredRoute r) throws IOException {
        synchronized (lock) {
            routes.put(r.id, r);
            StringBuilder b = new StringBuilder();
            b.append("vehicle=").append(r.vehicle).append('\n');
            b.append("start=").append(r.startType).append('\t').append(clean(r.startName)).append('\t')
                    .append(r.startItem).append('\t').append(r.startLat).append('\t').append(r.startLon).append('\n');
            b.append("end=").append(r.endType).append('\t').append(clean(r.endName)).append('\t')
                    .append(r.endItem).append('\t').append(r.endLat).append('\t').append(r.endLon).append('\n');
            b.append("box=").append(r.north).append('\t').append(r.south).append('\t').append(r.east).append('\t')
                    .append(r.west).append('\n');
            b.append("total=").append(r.distance).append('\t').append(r.time).append('\n');
            b.append("roads=");
            for (int i = 0; i < r.roads.size(); i++) {
                b.append(i == 0 ? "" : ",").append(r.roads.get(i));
            }
            b.append("\npolyline=");
            for (int i = 0; i < r.polyline.size(); i++) {
                b.append(i == 0 ? "" : ";").append(r.polyline.get(i)[0]).append(' ').append(r.polyline.get(i)[1]);
            }
            b.append('\n');
            write("routes/" + r.id + ".txt", b);
        }
    }

    /** A stored route, read from its file when this run has not seen it yet; null if unknown. */
    StoredRoute route(String id) {
        if (id == null || !id.matches("R\\d+")) {
            return null;
        }
        synchronized (lock) {
            StoredRoute r = routes.get(id);
            Path p = dir.resolve("routes/" + id + ".txt");
            if (r != null || !Files.exists(p)) {
                return r;
            }
            try {
                r = new StoredRoute();
                r.id = id;
                for (String line : Files.readAllLines(p, StandardCharsets.UTF_8)) {
                    int eq = line.indexOf('=');
                    String k = line.substring(0, Math.max(0, eq));
                    String[] f = line.substring(eq + 1).split("\t", -1);
                    switch (k) {
                        case "vehicle": r.vehicle = f[0]; break;
                        case "start":
                            r.startType = f[0]; r.startName = f[1]; r.startItem = f[2];
                            r.startLat = Integer.parseInt(f[3]); r.startLon = Integer.parseInt(f[4]);
                            break;
                        case "end":
                            r.endType = f[0]; r.endName = f[1]; r.endItem = f[2];
                            r.endLat = Integer.parseInt(f[3]); r.endLon = Integer.parseInt(f[4]);
                            break;
                        case "box":
                            r.north = Integer.parseInt(f[0]); r.south = Integer.parseInt(f[1]);
                            r.east = Integer.parseInt(f[2]); r.west = Integer.parseInt(f[3]);
                            break;
                        case "total": r.distance = Integer.parseInt(f[0]); r.time = Integer.parseInt(f[1]); break;
                        case "roads":
                            for (String s : f[0].split(",")) {
                                if (!s.isEmpty()) {
                                    r.roads.add(Integer.parseInt(s));
                                }
                            }
                            break;
                        case "polyline":
                            for (String s : f[0].split(";")) {
                                String[] ll = s.split(" ");
                                r.polyline.add(new int[] {Integer.parseInt(ll[0]), Integer.parseInt(ll[1])});
                            }
                            break;
                        default:
                    }
                }
                routes.put(id, r);
                return r;
            } catch (IOException | RuntimeException e) {
                return null;
            }
        }
    }

    void appendOutbox(String record) throws IOException {
        synchronized (lock) {
            append("outbox.txt", record.endsWith("\n") ? record : record + "\n");
        }
    }
}
