// Part of the stand-in for the navigation server, which can't be had: the road graph of the
// sample data and routing by travel time (Dijkstra), cut into manoeuvre steps.
package standin.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

final class Router {
    /** Speeds in km/h by road class 0..4, and off the road (the legs to and from the network). */
    private static final double[] CAR_KMH = {100, 60, 50, 40, 25};
    private static final double CAR_OFFROAD_KMH = 20;
    private static final double WALK_KMH = 5;

    private static final class Edge {
        final int to;
        final Data.Road road;
        final double length;

        Edge(int to, Data.Road road, double length) {
            this.to = to;
            this.road = road;
            this.length = length;
        }
    }

    /** One straight piece of the route. */
    static final class Seg {
        int lat1, lon1, lat2, lon2;
        String name;
        Data.Road road;
        double length, time;
    }

    static final class Step {
        String turn;
        String road;
        String description;
        int lat, lon;
        double distance, time;
        int north, south, east, west;
    }

    static final class Result {
        final List<int[]> polyline = new ArrayList<>();
        final List<Step> steps = new ArrayList<>();
        final Set<Integer> roadIds = new LinkedHashSet<>();
        double distance, time;
        int north = Integer.MIN_VALUE, south = Integer.MAX_VALUE, east = Integer.MIN_VALUE, west = Integer.MAX_VALUE;
    }

    private final int[] nodeLat;
    private final int[] nodeLon;
    private final List<List<Edge>> edges = new ArrayList<>();

    Router(Data data) {
        Map<Long, Integer> ids = new HashMap<>();
        List<int[]> pos = new ArrayList<>();
        for (Data.Road r : data.roads) {
            int prev = -1;
            for (int i = 0; i < r.lat.length; i++) {
                long key = ((long) r.lat[i] << 32) | (r.lon[i] & 0xffffffffL);
                Integer id = ids.get(key);
                if (id == null) {
                    id = pos.size();
                    ids.put(key, id);
                    pos.add(new int[] {r.lat[i], r.lon[i]});
                    edges.add(new ArrayList<>());
                }
                if (prev >= 0 && prev != id) {
                    double len = Data.distance(r.lat[i - 1], r.lon[i - 1], r.lat[i], r.lon[i]);
                    edges.get(prev).add(new Edge(id, r, len));
                    edges.get(id).add(new Edge(prev, r, len));
                }
                prev = id;
            }
        }
        nodeLat = new int[pos.size()];
        nodeLon = new int[pos.size()];
        for (int i = 0; i < pos.size(); i++) {
            nodeLat[i] = pos.get(i)[0];
            nodeLon[i] = pos.get(i)[1];
        }
    }

    private static boolean allowed(Data.Road r, boolean walk, boolean avoidToll, boolean avoidHighway) {
        return !(r.cls == 0 && (walk || avoidHighway)) && !(r.toll && avoidToll);
    }

    private static double speed(Data.Road r, boolean walk) {
        double kmh = walk ? WALK_KMH : r == null ? CAR_OFFROAD_KMH : CAR_KMH[r.cls];
        return kmh / 3.6;
    }

    /** The nearest node with at least one usable edge, or -1. */
    private int snap(int lat, int lon, boolean walk, boolean avoidToll, boolean avoidHighway) {
        int best = -1;
        double bestD = Double.MAX_VALUE;
        for (int i = 0; i < nodeLat.length; i++) {
            boolean usable = false;
            for (Edge e : edges.get(i)) {
                usable |= allowed(e.road, walk, avoidToll, avoidHighway);
            }
            double d = Data.distance(lat, lon, nodeLat[i], nodeLon[i]);
            if (usable && d < bestD) {
                bestD = d;
                best = i;
            }
        }
        return best;
    }

    Result route(int lat1, int lon1, int lat2, int lon2, String vehicle, boolean avoidToll, boolean avoidHighway) {
        boolean walk = "pedestrian".equals(vehicle);
        List<Seg> segs = new ArrayList<>();
        int s = snap(lat1, lon1, walk, avoidToll, avoidHighway);
        int t = snap(lat2, lon2, walk, avoidToll, avoidHighway);
        List<Edge> path = s < 0 || t < 0 || s == t ? null : dijkstra(s, t, walk, avoidToll, avoidHighway);
        if (path == null) {
            segs.add(seg(lat1, lon1, lat2, lon2, null, walk));
        } else {
            segs.add(seg(lat1, lon1, nodeLat[s], nodeLon[s], null, walk));
            int at = s;
            for (Edge e : path) {
                segs.add(seg(nodeLat[at], nodeLon[at], nodeLat[e.to], nodeLon[e.to], e.road, walk));
                at = e.to;
            }
            segs.add(seg(nodeLat[t], nodeLon[t], lat2, lon2, null, walk));
        }
        Seg first = segs.get(0);
        segs.removeIf(g -> g.length < 1);
        if (segs.isEmpty()) {
            segs.add(first);
        }
        // The legs to and from the network take the name of the road they join.
        String name = "";
        for (Seg g : segs) {
            if (g.road != null) {
                name = g.road.name;
                break;
            }
        }
        for (Seg g : segs) {
            if (g.road != null) {
                name = g.road.name;
            }
            g.name = name;
        }
        return build(segs, lat1, lon1);
    }

    private static Seg seg(int lat1, int lon1, int lat2, int lon2, Data.Road road, boolean walk) {
        Seg g = new Seg();
        g.lat1 = lat1;
        g.lon1 = lon1;
        g.lat2 = lat2;
        g.lon2 = lon2;
        g.road = road;
        g.length = Data.distance(lat1, lon1, lat2, lon2);
        g.time = g.length / speed(road, walk);
        return g;
    }

    /** Shortest path by time from s to t as the edges taken, ties by the lower node id; null if none. */
    private List<Edge> dijkstra(int s, int t, boolean walk, boolean avoidToll, boolean avoidHighway) {
        int n = nodeLat.length;
        double[] best = new double[n];
        Arrays.fill(best, Double.MAX_VALUE);
        Edge[] via = new Edge[n];
        int[] from = new int[n];
        boolean[] done = new boolean[n];
        PriorityQueue<double[]> queue = new PriorityQueue<>((a, b) -> a[0] != b[0] ? Double.compare(a[0], b[0])
                : Double.compare(a[1], b[1]));
        best[s] = 0;
        queue.add(new double[] {0, s});
        while (!queue.isEmpty()) {
            int u = (int) queue.poll()[1];
            if (done[u]) {
                continue;
            }
            done[u] = true;
            if (u == t) {
                break;
            }
            for (Edge e : edges.get(u)) {
                if (!allowed(e.road, walk, avoidToll, avoidHighway) || done[e.to]) {
                    continue;
                }
                double c = best[u] + e.length / speed(e.road, walk);
                if (c < best[e.to]) {
                    best[e.to] = c;
                    via[e.to] = e;
                    from[e.to] = u;
                    queue.add(new double[] {c, e.to});
                }
            }
        }
        if (!done[t]) {
            return null;
        }
        List<Edge> path = new ArrayList<>();
        for (int v = t; v != s; v = from[v]) {
            path.add(0, via[v]);
        }
        return path;
    }

    private static Result build(List<Seg> segs, int lat1, int lon1) {
        Result r = new Result();
        r.polyline.add(new int[] {lat1, lon1});
        extend(r, lat1, lon1);
        for (Seg g : segs) {
            r.distance += g.length;
            r.time += g.time;
            if (g.road != null) {
                r.roadIds.add(g.road.id);
            }
            int[] last = r.polyline.get(r.polyline.size() - 1);
            if (last[0] != g.lat2 || last[1] != g.lon2) {
                r.polyline.add(new int[] {g.lat2, g.lon2});
            }
            extend(r, g.lat2, g.lon2);
        }
        // Groups of consecutive pieces with the same road name.
        List<List<Seg>> groups = new ArrayList<>();
        for (Seg g : segs) {
            if (groups.isEmpty() || !groups.get(groups.size() - 1).get(0).name.equals(g.name)) {
                groups.add(new ArrayList<>());
            }
            groups.get(groups.size() - 1).add(g);
        }
        Step start = new Step();
        start.turn = "start";
        start.road = groups.get(0).get(0).name;
        start.lat = lat1;
        start.lon = lon1;
        start.description = start.road.isEmpty() ? "Head for the destination" : "Start on " + start.road;
        r.steps.add(start);
        for (int i = 1; i <= groups.size(); i++) {
            List<Seg> leg = groups.get(i - 1);
            Step st = new Step();
            st.north = Integer.MIN_VALUE;
            st.south = Integer.MAX_VALUE;
            st.east = Integer.MIN_VALUE;
            st.west = Integer.MAX_VALUE;
            for (Seg g : leg) {
                st.distance += g.length;
                st.time += g.time;
                for (int[] p : new int[][] {{g.lat1, g.lon1}, {g.lat2, g.lon2}}) {
                    st.north = Math.max(st.north, p[0]);
                    st.south = Math.min(st.south, p[0]);
                    st.east = Math.max(st.east, p[1]);
                    st.west = Math.min(st.west, p[1]);
                }
            }
            Seg last = leg.get(leg.size() - 1);
            st.lat = last.lat2;
            st.lon = last.lon2;
            if (i == groups.size()) {
                st.turn = "finally";
                st.road = last.name;
                st.description = "You have reached your destination";
            } else {
                Seg next = groups.get(i).get(0);
                st.road = next.name;
                st.turn = turn(Data.bearing(last.lat1, last.lon1, last.lat2, last.lon2),
                        Data.bearing(next.lat1, next.lon1, next.lat2, next.lon2));
                st.description = describe(st.turn, st.road);
            }
            r.steps.add(st);
        }
        return r;
    }

    private static void extend(Result r, int lat, int lon) {
        r.north = Math.max(r.north, lat);
        r.south = Math.min(r.south, lat);
        r.east = Math.max(r.east, lon);
        r.west = Math.min(r.west, lon);
    }

    /** The turn for a change of bearing: under 20 ahead, 20-45 keep, 45-150 turn, over 150 u-turn. */
    static String turn(double before, double after) {
        double delta = ((after - before) % 360 + 540) % 360 - 180;
        double a = Math.abs(delta);
        String side = delta < 0 ? "left" : "right";
        if (a < 20) {
            return "ahead";
        } else if (a < 45) {
            return "keep_" + side;
        } else if (a <= 150) {
            return side;
        }
        return "u_turn";
    }

    private static String describe(String turn, String road) {
        switch (turn) {
            case "ahead": return "Continue straight on into " + road;
            case "keep_left": return "Keep left into " + road;
            case "keep_right": return "Keep right into " + road;
            case "left": return "Turn left into " + road;
            case "right": return "Turn right into " + road;
            default: return "Make a U-turn into " + road;
        }
    }
}
