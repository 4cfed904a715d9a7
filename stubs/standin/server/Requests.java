// Part of the stand-in for the navigation server, which can't be had: the XML requests of
// POST /xmlfile. Every reply is computed from the request, the sample data and the state.
// It issues, stores and checks no activation code, licence key or paid right.
package standin.server;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class Requests {
    static final String BASE = "http://xml-jn-1-examplecarrier-eu.services.navprovider.example:12211";

    /** A request the stand-in cannot parse or resolve: answered with status_code -1. */
    static final class Refused extends Exception {
        private static final long serialVersionUID = 1L;

        Refused(String message) {
            super(message);
        }
    }

    private final Data data;
    private final State state;
    private final Router router;

    Requests(Data data, State state, Router router) {
        this.data = data;
        this.state = state;
        this.router = router;
    }

    /** Answers one /xmlfile body; always a complete isab-mc2 document. */
    String handle(String body) {
        Xml.Node doc = Xml.parse(body);
        Xml.Node root = doc.children.isEmpty() ? null : doc.children.get(0);
        Xml.Node req = null;
        if (root != null && root.name.endsWith("_request")) {
            req = root;
        } else if (root != null) {
            for (Xml.Node c : root.children) {
                if (!c.name.equals("auth")) {
                    req = c;
                    break;
                }
            }
        }
        Xml.Node auth = root == null ? null : root.find("auth");
        String uin = auth == null ? "" : auth.textOf("uin", "");
        if (req == null) {
            return error(null, null, "no request element");
        }
        String kind = req.name.endsWith("_request") ? req.name.substring(0, req.name.length() - 8) : req.name;
        String tid = req.attr("transaction_id");
        if (!uin.isEmpty() && !kind.equals("activate") && NavServer.renewTokenOnce.compareAndSet(true, false)) {
            try {
                return new Xml.Writer().start("isab-mc2").el("status_code", -208)
                        .el("status_message", "token renewed").el("auth_token", state.renewToken(uin)).toString();
            } catch (IOException e) {
                return error(null, tid, "cannot renew the token: " + e);
            }
        }
        Xml.Writer x = new Xml.Writer();
        x.start("isab-mc2").start(kind + "_reply");
        if (tid != null) {
            x.attr("transaction_id", tid);
        }
        try {
            switch (kind) {
                case "activate": activate(req, x); break;
                case "top_region": topRegion(req, x); break;
                case "user_show": userShow(req, x, uin); break;
                case "user": user(req, x, uin); break;
                case "search": search(req, x); break;
                case "route": route(req, x); break;
                case "user_favorites": favorites(req, x, uin); break;
                case "poi_info": poiInfo(req, x); break;
                case "email": email(req, x, uin); break;
                case "user_track_add": track(req, x, uin); break;
                case "tunnel": tunnel(req, x); break;
                default: return error(null, tid, "unknown request " + req.name);
            }
        } catch (Refused | IOException | RuntimeException e) {
            return error(kind + "_reply", tid, e instanceof Refused ? e.getMessage() : "cannot handle: " + e);
        }
        return x.toString();
    }

    /** status_code -1 as the reply's first child, or at root level when there is no reply name. */
    static String error(String reply, String tid, String message) {
        Xml.Writer x = new Xml.Writer();
        x.start("isab-mc2");
        if (reply != null) {
            x.start(reply);
            if (tid != null) {
                x.attr("transaction_id", tid);
            }
        }
        x.el("status_code", -1).el("status_message", message);
        return x.toString();
    }

    private static int intOf(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static boolean bool(String s) {
        return s != null && ("true".equalsIgnoreCase(s.trim()) || "1".equals(s.trim()));
    }

    /** {lat, lon} of a position_item (direct or below), or null. */
    private static int[] position(Xml.Node n) throws Refused {
        Xml.Node p = n.name.equals("position_item") ? n : n.find("position_item");
        if (p == null) {
            return null;
        }
        String lat = p.textOf("lat", null), lon = p.textOf("lon", null);
        if (lat == null || lon == null) {
            throw new Refused("position without lat/lon");
        }
        try {
            return new int[] {Integer.parseInt(lat), Integer.parseInt(lon)};
        } catch (NumberFormatException e) {
            throw new Refused("bad position " + lat + "/" + lon);
        }
    }

    private static void bbox(Xml.Writer x, int north, int south, int east, int west) {
        x.start("boundingbox").attr("north_lat", north).attr("south_lat", south).attr("east_lon", east)
                .attr("west_lon", west).end();
    }

    // 6.1 ------------------------------------------------------------------------------------

    private void activate(Xml.Node req, Xml.Writer x) throws Refused, IOException {
        String code = req.attr("activation_code", "");
        if (!code.trim().isEmpty()) {
            throw new Refused("This server accepts no activation codes.");
        }
        String[] account = state.newAccount();
        x.attr("uin", account[0]).el("auth_token", account[1]);
    }

    // 6.2 ------------------------------------------------------------------------------------

    private void topRegion(Xml.Node req, Xml.Writer x) {
        x.attr("top_region_crc", data.crc);
        if (data.crc.equals(req.attr("top_region_crc", "").trim())) {
            x.start("top_region_crc_ok").end();
            return;
        }
        x.start("top_region_list").attr("numberitems", 1);
        x.start("top_region").el("top_region_id", data.regionId).el("name_node", data.regionName);
        bbox(x, data.north, data.south, data.east, data.west);
        x.end().end();
    }

    // 6.3 / 6.4 ------------------------------------------------------------------------------

    private void userShow(Xml.Node req, Xml.Writer x, String authUin) {
        String uin = req.attr("uin", authUin);
        x.start("user").el("user_id", uin);
        for (Map.Entry<Integer, String[]> p : state.pins(uin).entrySet()) {
            x.start("pin").attr("id", p.getKey()).attr("PIN", p.getValue()[0]).end();
        }
        x.end();
    }

    private void user(Xml.Node req, Xml.Writer x, String authUin) throws Refused, IOException {
        Xml.Node u = req.find("user");
        String uin = u == null ? authUin : u.attr("uin", authUin);
        if (uin.isEmpty()) {
            throw new Refused("no uin");
        }
        for (Xml.Node pin : req.findAll("pin")) {
            int id = intOf(pin.attr("id"), Integer.MIN_VALUE);
            if (id == Integer.MIN_VALUE) {
                throw new Refused("pin without id");
            }
            boolean delete = pin.find("delete") != null;
            state.setPin(uin, id, pin.attr("PIN", ""), pin.attr("comment", ""), delete);
        }
        x.start("ok").end();
    }

    // 6.5 ------------------------------------------------------------------------------------

    private void search(Xml.Node req, Xml.Writer x) throws Refused {
        Xml.Node h = req.find("search_request_header");
        if (h == null) {
            h = new Xml.Node("search_request_header");
        }
        int a0 = intOf(h.attr("search_area_starting_index"), 0), a1 = intOf(h.attr("search_area_ending_index"), 19);
        int i0 = intOf(h.attr("search_item_starting_index"), 0), i1 = intOf(h.attr("search_item_ending_index"), 19);
        List<String> kinds = new ArrayList<>();
        if (req.find("search_for_street") != null) {
            kinds.add("street");
        }
        if (req.find("search_for_company") != null) {
            kinds.add("pointofinterest");
        }
        if (req.find("search_for_misc") != null) {
            kinds.add("misc");
        }
        boolean areasWanted = !(a0 == 0 && a1 == 0 && i0 > 0);
        boolean itemsWanted = !(i0 == 0 && i1 == 0 && a0 > 0);
        Xml.Node prox = req.find("proximity_query");
        List<Data.Place> items;
        if (prox != null) {
            int[] pos = position(prox);
            if (pos == null) {
                throw new Refused("proximity query without position");
            }
            items = data.byDistance(data.searchItems(kinds.isEmpty() ? null : kinds, prox.textOf("search_item_query", ""),
                    null), pos[0], pos[1]);
            areasWanted = false;
        } else {
            String city = null;
            String areaId = req.textOf("areaid", null);
            if (areaId != null && !areaId.isEmpty()) {
                int idx = areaId.startsWith("A") ? intOf(areaId.substring(1), -1) : -1;
                if (idx < 0 || idx >= data.cities.size()) {
                    throw new Refused("unknown search area " + areaId);
                }
                city = data.cities.get(idx);
                areasWanted = false;
            }
            if (areasWanted) {
                List<Integer> areas = data.searchAreas(req.textOf("search_area_query", ""));
                x.start("search_area_list");
                List<Integer> slice = slice(areas, a0, a1);
                x.attr("numberitems", slice.size()).attr("total_numberitems", areas.size());
                for (int idx : slice) {
                    x.start("search_area").attr("search_area_type", "city").el("name", data.cities.get(idx))
                            .el("areaid", "A" + idx).el("location_name", data.regionName).end();
                }
                x.end();
                if (areas.size() == 1 && !req.textOf("search_area_query", "").isEmpty()) {
                    city = data.cities.get(areas.get(0)); // a single area is chosen at once by the client
                }
            }
            items = data.searchItems(kinds.isEmpty() ? null : kinds, req.textOf("search_item_query", ""), city);
        }
        if (itemsWanted) {
            List<Data.Place> slice = slice(items, i0, i1);
            x.start("search_item_list").attr("numberitems", slice.size()).attr("total_numberitems", items.size());
            for (Data.Place p : slice) {
                searchItem(x, p.kind, p.name, data.itemId(p), p.city, p.lat, p.lon);
            }
            x.end();
        }
    }

    private static <T> List<T> slice(List<T> all, int from, int to) {
        int a = Math.max(0, from), b = Math.min(all.size() - 1, to);
        return a > b ? new ArrayList<>() : new ArrayList<>(all.subList(a, b + 1));
    }

    private static void searchItem(Xml.Writer x, String type, String name, String itemId, String location, int lat, int lon) {
        x.start("search_item").attr("search_item_type", type).el("name", name).el("itemid", itemId)
                .el("location_name", location).el("lat", lat).el("lon", lon).end();
    }

    // 6.6 ------------------------------------------------------------------------------------

    /** One end of a route: {type, name, itemid, city} and its position. */
    private static final class End {
        String type, name, itemId, city;
        int lat, lon;
    }

    private End end(Xml.Node list) throws Refused {
        End e = new End();
        Xml.Node item = list.find("search_item");
        int[] pos = item == null ? position(list) : null;
        if (item != null) {
            String id = item.textOf("itemid", "");
            int[] d = Data.decodeItemId(id);
            if (d == null) {
                throw new Refused("unknown itemid " + id);
            }
            e.lat = d[0];
            e.lon = d[1];
            e.itemId = id;
            Data.Place p = data.placeById.get(d[2]);
            e.type = p == null ? "street" : p.kind;
            e.name = p == null ? data.nearestRoadName(d[0], d[1]) : p.name;
            e.city = p == null ? "" : p.city;
        } else if (pos != null) {
            e.lat = pos[0];
            e.lon = pos[1];
            e.type = "street";
            e.name = data.nearestRoadName(pos[0], pos[1]);
            e.itemId = Data.itemId(pos[0], pos[1], 0);
            e.city = "";
        } else {
            throw new Refused("route end without item or position");
        }
        if (e.city.isEmpty()) {
            e.city = data.byDistance(data.places, e.lat, e.lon).get(0).city;
        }
        return e;
    }

    private void route(Xml.Node req, Xml.Writer x) throws Refused, IOException {
        List<Xml.Node> lists = req.findAll("routeable_item_list");
        if (lists.size() < 2) {
            throw new Refused("a route needs two routeable_item_list elements");
        }
        End from = end(lists.get(0));
        End to = end(lists.get(lists.size() - 1));
        Xml.Node settings = req.find("route_settings");
        String vehicle = settings == null ? "passengercar" : settings.attr("route_vehicle", "passengercar");
        if (!Arrays.asList("passengercar", "pedestrian", "taxi").contains(vehicle)) {
            vehicle = "passengercar";
        }
        boolean avoidToll = settings != null && bool(settings.attr("avoid_toll_road"));
        boolean avoidHighway = settings != null && bool(settings.attr("avoid_highway"));
        Router.Result r = router.route(from.lat, from.lon, to.lat, to.lon, vehicle, avoidToll, avoidHighway);

        State.StoredRoute s = new State.StoredRoute();
        s.id = state.newRouteId();
        s.vehicle = vehicle;
        s.startType = from.type;
        s.startName = from.name;
        s.startItem = from.itemId;
        s.startLat = from.lat;
        s.startLon = from.lon;
        s.endType = to.type;
        s.endName = to.name;
        s.endItem = to.itemId;
        s.endLat = to.lat;
        s.endLon = to.lon;
        s.north = r.north;
        s.south = r.south;
        s.east = r.east;
        s.west = r.west;
        s.distance = (int) Math.round(r.distance);
        s.time = (int) Math.round(r.time);
        s.polyline.addAll(r.polyline);
        s.roads.addAll(r.roadIds);
        state.saveRoute(s);

        x.attr("route_id", s.id);
        x.start("route_info").el("total_distance_nbr", s.distance).el("total_time", hms(s.time))
                .el("average_speed_nbr", String.format(Locale.ROOT, "%.2f", s.time == 0 ? 0.0 : r.distance / r.time))
                .el("routing_vehicle", vehicle);
        bbox(x, r.north, r.south, r.east, r.west);
        x.end();
        x.start("route_origin");
        searchItem(x, from.type, from.name, from.itemId, from.city, from.lat, from.lon);
        x.end().start("route_destination");
        searchItem(x, to.type, to.name, to.itemId, to.city, to.lat, to.lon);
        x.end().start("route_items");
        for (Router.Step st : r.steps) {
            x.start("route_item").attr("drive_on_right_side", "true").el("turn", st.turn);
            if (!"start".equals(st.turn)) {
                x.el("distance", Math.round(st.distance)).el("time", Math.round(st.time));
            }
            x.el("roadname", st.road);
            x.el("description", "finally".equals(st.turn) ? st.description + ": " + to.name : st.description);
            if (!"start".equals(st.turn)) {
                bbox(x, st.north, st.south, st.east, st.west);
                x.start("position_item").attr("position_system", "MC2").el("lat", st.lat).el("lon", st.lon).end();
            }
            x.end();
        }
        x.end();
    }

    static String hms(int seconds) {
        return String.format(Locale.ROOT, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    // 6.7 ------------------------------------------------------------------------------------

    private void favorites(Xml.Node req, Xml.Writer x, String uin) throws Refused, IOException {
        Set<Integer> known = new HashSet<>();
        List<Integer> delete = new ArrayList<>();
        List<State.Favorite> add = new ArrayList<>();
        Xml.Node have = req.find("favorite_id_list");
        if (have != null) {
            for (Xml.Node id : have.findAll("favorite_id")) {
                known.add(intOf(id.text(), -1));
            }
        }
        Xml.Node del = req.find("delete_favorite_id_list");
        if (del != null) {
            for (Xml.Node id : del.findAll("favorite_id")) {
                delete.add(intOf(id.text(), -1));
            }
        }
        Xml.Node adds = req.find("add_favorite_list");
        if (adds != null) {
            for (Xml.Node f : adds.findAll("favorite")) {
                int[] pos = position(f);
                if (pos == null) {
                    throw new Refused("favourite without position");
                }
                State.Favorite fav = new State.Favorite();
                fav.name = f.attr("name", "");
                fav.description = f.attr("description", "");
                fav.lat = pos[0];
                fav.lon = pos[1];
                add.add(fav);
            }
        }
        TreeMap<Integer, State.Favorite> store = state.syncFavorites(uin, delete, add);
        List<State.Favorite> send = new ArrayList<>();
        for (State.Favorite f : store.values()) {
            if (!known.contains(f.id)) {
                send.add(f);
            }
        }
        if (!send.isEmpty()) {
            x.start("add_favorite_list");
            for (State.Favorite f : send) {
                x.start("favorite").attr("id", f.id).attr("name", f.name).attr("description", f.description)
                        .start("position_item").el("lat", f.lat).el("lon", f.lon).end().end();
            }
            x.end();
        }
        List<Integer> gone = new ArrayList<>();
        for (int id : new java.util.TreeSet<>(known)) {
            if (!store.containsKey(id)) {
                gone.add(id);
            }
        }
        if (!gone.isEmpty()) {
            x.start("delete_favorite_id_list");
            for (int id : gone) {
                x.el("favorite_id", id);
            }
            x.end();
        }
    }

    // 6.8 ------------------------------------------------------------------------------------

    private void poiInfo(Xml.Node req, Xml.Writer x) throws Refused {
        String id = req.textOf("itemid", "");
        int[] d = Data.decodeItemId(id);
        Data.Place p = d == null ? null : data.placeById.get(d[2]);
        if (p == null) {
            throw new Refused("no details for " + id);
        }
        Map<String, String[]> fields = new LinkedHashMap<>();
        if (!p.phone.isEmpty()) {
            fields.put("phone_number", new String[] {"Phone", p.phone});
        }
        if (data.page(p.image) != null) {
            fields.put("image_url", new String[] {"Image", BASE + "/img/" + p.id + ".png"});
        }
        Data.PoiType t = data.type(p.type);
        String info = p.city + (t == null ? "" : ". " + t.description) + (p.info.isEmpty() ? "" : ". " + p.info);
        x.start("poi_info").attr("numberfields", fields.size()).el("name", p.name).el("description", info);
        for (Map.Entry<String, String[]> f : fields.entrySet()) {
            x.start("info_field").attr("info_type", f.getKey()).el("name", f.getValue()[0])
                    .el("description", f.getValue()[1]).end();
        }
        x.end();
    }

    // 6.9 ------------------------------------------------------------------------------------

    private void email(Xml.Node req, Xml.Writer x, String uin) throws Refused, IOException {
        String to = req.textOf("email_address", "");
        if (to.isEmpty()) {
            throw new Refused("no e-mail address");
        }
        StringBuilder rec = new StringBuilder();
        rec.append("time=").append(System.currentTimeMillis() / 1000).append("\tuin=").append(uin).append("\tto=")
                .append(to).append("\tsubject=").append(req.textOf("subject", "")).append("\tsignature=")
                .append(req.textOf("signature", ""));
        Xml.Node routeMsg = req.find("route_message_data");
        Xml.Node map = req.find("local_map_data");
        if (routeMsg != null) {
            State.StoredRoute r = state.route(routeMsg.attr("route_id", "").trim());
            if (r == null) {
                throw new Refused("unknown route " + routeMsg.attr("route_id", ""));
            }
            rec.append("\troute=").append(r.id).append("\tfrom=").append(r.startName).append(" (").append(r.startLat)
                    .append(',').append(r.startLon).append(")\tto_place=").append(r.endName).append(" (")
                    .append(r.endLat).append(',').append(r.endLon).append(')');
        } else if (map != null) {
            Xml.Node b = map.find("boundingbox");
            if (b == null) {
                throw new Refused("map without bounding box");
            }
            rec.append("\tmap=").append(b.attr("north_lat", "")).append(',').append(b.attr("west_lon", "")).append(',')
                    .append(b.attr("south_lat", "")).append(',').append(b.attr("east_lon", "")).append("\ttitle=")
                    .append(map.textOf("local_map_string", ""));
        } else {
            throw new Refused("neither map nor route to send");
        }
        state.appendOutbox(rec.toString().replace('\n', ' '));
        x.start("ok").end();
    }

    // 6.10 -----------------------------------------------------------------------------------

    private void track(Xml.Node req, Xml.Writer x, String authUin) throws Refused, IOException {
        Xml.Node u = req.child("uin");
        String uin = u == null || u.text().isEmpty() ? authUin : u.text();
        List<long[]> points = new ArrayList<>();
        for (Xml.Node item : req.findAll("user_track_item")) {
            int[] pos = position(item);
            if (pos == null) {
                throw new Refused("track item without position");
            }
            Xml.Node p = item.find("position_item");
            long time;
            try {
                time = Long.parseLong(item.attr("time", "").trim());
            } catch (NumberFormatException e) {
                throw new Refused("track item without time");
            }
            points.add(new long[] {time, pos[0], pos[1], intOf(p.textOf("angle", null), -1)});
        }
        state.addTrack(uin, points);
        x.start("ok").end();
    }

    // 6.11 -----------------------------------------------------------------------------------

    private void tunnel(Xml.Node req, Xml.Writer x) throws IOException {
        String url = req.attr("url", "");
        String rest = url.replaceFirst("^[a-zA-Z]+://[^/]*", "");
        int q = rest.indexOf('?');
        String path = q < 0 ? rest : rest.substring(0, q);
        Map<String, String> query = parseQuery(q < 0 ? "" : rest.substring(q + 1));
        String page = page(path, query);
        String status = "HTTP/1.1 200 OK";
        if (page == null) {
            status = "HTTP/1.1 404 Not Found";
            page = "<html><head><title>Not found</title></head><body><h2>Not found</h2><p>"
                    + Xml.escape(path) + "</p><p><a href=\"wf://mainmenu\">Main menu</a></p></body></html>";
        }
        x.attr("status_line", status).start("body").attr("te", "base64")
                .text(Base64.getEncoder().encodeToString(page.getBytes(StandardCharsets.UTF_8))).end();
    }

    static Map<String, String> parseQuery(String q) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String part : q.split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            try {
                m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                m.put(k, v);
            }
        }
        return m;
    }

    /**
     * The page for a start-page path with the query values filled in, or null. show_info.php and the
     * browser's main page "/" show the terms, or details of a position when the query names one
     * (lat/lon or srvstring);
     * startup/KEY.LANG.php is pages/startup/KEY.LANG.html or pages/startup/KEY.html.
     */
    private String page(String path, Map<String, String> query) throws IOException {
        String lang = query.getOrDefault("l", "");
        Map<String, String> v = new LinkedHashMap<>(query);
        v.put("region", data.regionName);
        v.put("places", String.valueOf(data.places.size()));
        v.put("roads", String.valueOf(data.roads.size()));
        v.put("types", String.valueOf(data.types.size()));
        Path file = null;
        if (path.equals("/show_info.php") || path.equals("/")) {
            int[] pos = infoPosition(query, v);
            if (pos != null) {
                file = data.page("show_info_position.html");
                fillPosition(pos, v);
            } else {
                file = langPage("show_info", lang);
            }
        } else if (path.startsWith("/startup/") && path.endsWith(".php")) {
            String name = path.substring("/startup/".length(), path.length() - 4);
            int dot = name.indexOf('.');
            String key = dot < 0 ? name : name.substring(0, dot);
            if (key.matches("[A-Za-z0-9_]+")) {
                file = langPage("startup/" + key, dot < 0 ? lang : name.substring(dot + 1));
            }
        }
        if (file == null) {
            return null;
        }
        String t = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (true) {
            int a = t.indexOf("{{", i), b = a < 0 ? -1 : t.indexOf("}}", a);
            if (b < 0) {
                out.append(t, i, t.length());
                return out.toString();
            }
            out.append(t, i, a);
            String key = t.substring(a + 2, b);
            out.append(key.startsWith("!") ? v.getOrDefault(key.substring(1), "") : Xml.escape(v.getOrDefault(key, "")));
            i = b + 2;
        }
    }

    private Path langPage(String base, String lang) {
        Path p = lang.matches("[A-Za-z0-9_]+") ? data.page(base + "." + lang + ".html") : null;
        return p != null ? p : data.page(base + ".html");
    }

    /** The position a show_info query names: srvstring C:lat:lon:0:name, or lat and lon (MC2, or degrees with a dot). */
    private static int[] infoPosition(Map<String, String> q, Map<String, String> v) {
        String s = q.get("srvstring");
        String lat = q.get("lat"), lon = q.get("lon");
        if (s != null) {
            String[] f = s.split(":", 5);
            if (f.length >= 3) {
                lat = f[1];
                lon = f[2];
                if (f.length == 5 && !f[4].isEmpty()) {
                    v.put("name", f[4]);
                }
            }
        }
        if (lat == null || lon == null) {
            return null;
        }
        try {
            return new int[] {coord(lat), coord(lon)};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int coord(String s) {
        return s.contains(".") ? Data.toMc2(Double.parseDouble(s.trim())) : Integer.parseInt(s.trim());
    }

    private void fillPosition(int[] pos, Map<String, String> v) throws IOException {
        List<Data.Place> near = data.byDistance(data.places, pos[0], pos[1]);
        Data.Place nearest = near.get(0);
        boolean atPlace = Data.distance(pos[0], pos[1], nearest.lat, nearest.lon) < 30;
        v.putIfAbsent("name", atPlace ? nearest.name : data.nearestRoadName(pos[0], pos[1]));
        v.put("city", nearest.city);
        v.put("lat", String.valueOf(pos[0]));
        v.put("lon", String.valueOf(pos[1]));
        v.put("wgs84lat", String.format(Locale.ROOT, "%.5f", Data.toDeg(pos[0])));
        v.put("wgs84lon", String.format(Locale.ROOT, "%.5f", Data.toDeg(pos[1])));
        v.put("urlname", URLEncoder.encode(v.get("name"), "UTF-8").replace("+", "%20"));
        v.put("urlcity", URLEncoder.encode(nearest.city, "UTF-8").replace("+", "%20"));
        StringBuilder b = new StringBuilder();
        int n = 0;
        for (Data.Place p : near) {
            if ("street".equals(p.kind) || (atPlace && p == nearest)) {
                continue;
            }
            b.append("<li><a href=\"").append(Xml.escape("wf://mapview?lat=" + p.lat + "&lon=" + p.lon + "&zoom=2"))
                    .append("\">").append(Xml.escape(p.name)).append("</a> ")
                    .append(Math.round(Data.distance(pos[0], pos[1], p.lat, p.lon))).append(" m</li>");
            if (++n == 5) {
                break;
            }
        }
        v.put("nearby", b.toString());
    }
}
