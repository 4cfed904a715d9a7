// Part of the stand-in for the navigation server, which can't be had: a small hand-written
// HTTP/1.1 server (keep-alive, exact "Content-Length: N", never Content-Encoding) on 127.0.0.1
// that answers POST /xmlfile, the map GETs and concat.php.
//   java -cp ... standin.server.NavServer --data <dir> --state <dir> --port 12211 [--port 80]
package standin.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NavServer {
    private static final Pattern REQUEST_NAME = Pattern.compile("<((?!auth_)[A-Za-z_]+_request)[\\s>/]");

    private static final class Response {
        final int status;
        final String type;
        final byte[] body;

        Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /**
     * Test hook, set only by a test of the client's token renewal: the next /xmlfile request that
     * carries credentials is answered with status -208 and a renewed token for its uin.
     */
    public static final java.util.concurrent.atomic.AtomicBoolean renewTokenOnce =
            new java.util.concurrent.atomic.AtomicBoolean();

    private final Data data;
    private final State state;
    private final Tiles tiles;
    private final Requests requests;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "navserver-conn");
        t.setDaemon(true);
        return t;
    });

    NavServer(Path dataDir, Path stateDir) throws IOException {
        data = new Data(dataDir);
        state = new State(stateDir);
        tiles = new Tiles(data);
        requests = new Requests(data, state, new Router(data));
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Path dataDir = null;
        Path stateDir = null;
        List<Integer> ports = new ArrayList<>();
        String ip = "127.0.0.1";
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--data": dataDir = Paths.get(args[i + 1]); break;
                case "--state": stateDir = Paths.get(args[i + 1]); break;
                case "--port": ports.add(Integer.parseInt(args[i + 1])); break;
                case "--ip": ip = args[i + 1]; break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        if (dataDir == null || stateDir == null) {
            System.err.println("usage: NavServer --data <dir> --state <dir> --port 12211 [--port 80] [--ip 127.0.0.1]");
            System.exit(2);
        }
        if (ports.isEmpty()) {
            ports.add(12211);
        }
        NavServer server = new NavServer(dataDir, stateDir);
        List<String> bound = new ArrayList<>();
        for (int port : ports) {
            ServerSocket ss = new ServerSocket();
            ss.setReuseAddress(true);
            try {
                ss.bind(new InetSocketAddress(InetAddress.getByName(ip), port), 50);
            } catch (IOException e) {
                ss.close();
                if (port == ports.get(0)) {
                    throw e;
                }
                System.out.println("cannot bind port " + port + ": " + e.getMessage());
                continue;
            }
            bound.add(String.valueOf(port));
            Thread t = new Thread(() -> server.accept(ss), "navserver-accept-" + port);
            t.start();
        }
        System.out.println("NavServer listening on " + ip + ":" + String.join(",", bound) + " (" + server.data.places.size()
                + " places, " + server.data.roads.size() + " roads, region " + server.data.regionName + ")");
        System.out.flush();
    }

    private void accept(ServerSocket ss) {
        while (true) {
            try {
                Socket s = ss.accept();
                pool.execute(() -> serve(s));
            } catch (IOException e) {
                System.out.println("accept failed: " + e);
            }
        }
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            socket.setSoTimeout(600000); // idle keep-alive connections stay open 10 minutes
            socket.setTcpNoDelay(true);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            while (true) {
                String line = readLine(in);
                if (line == null) {
                    return;
                }
                if (line.isEmpty()) {
                    continue;
                }
                String[] request = line.split(" ");
                if (request.length < 2) {
                    return;
                }
                Map<String, String> headers = new HashMap<>();
                for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                    int colon = h.indexOf(':');
                    if (colon > 0) {
                        headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
                    }
                }
                if ("100-continue".equalsIgnoreCase(headers.getOrDefault("expect", ""))) {
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                }
                byte[] body = readBody(in, headers);
                String version = request.length > 2 ? request[2] : "HTTP/1.0";
                String connection = headers.getOrDefault("connection", "");
                boolean close = "close".equalsIgnoreCase(connection)
                        || ("HTTP/1.0".equals(version) && !"keep-alive".equalsIgnoreCase(connection));
                Response r;
                try {
                    r = dispatch(request[0], request[1], body);
                } catch (RuntimeException | IOException e) {
                    e.printStackTrace(System.out);
                    r = new Response(500, "text/plain", ("error: " + e).getBytes(StandardCharsets.UTF_8));
                }
                StringBuilder head = new StringBuilder();
                head.append("HTTP/1.1 ").append(r.status).append(' ').append(reason(r.status)).append("\r\n");
                head.append("Content-Type: ").append(r.type).append("\r\n");
                head.append("Content-Length: ").append(r.body.length).append("\r\n");
                if (close) {
                    head.append("Connection: close\r\n");
                } else if ("HTTP/1.0".equals(version)) {
                    head.append("Connection: keep-alive\r\n");
                }
                head.append("\r\n");
                out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
                if (!"HEAD".equals(request[0])) {
                    out.write(r.body);
                }
                out.flush();
                String what = "";
                if (request[1].contains("xmlfile")) {
                    Matcher m = REQUEST_NAME.matcher(new String(body, StandardCharsets.UTF_8));
                    what = m.find() ? " [" + m.group(1) + "]" : "";
                }
                System.out.println(request[0] + " " + request[1] + what + " -> " + r.status + " " + r.body.length);
                if (close) {
                    return;
                }
            }
        } catch (SocketTimeoutException e) {
            // idle keep-alive connection
        } catch (IOException e) {
            System.out.println("connection: " + e);
        }
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 404: return "Not Found";
            default: return "Internal Server Error";
        }
    }

    /** One header line without CR LF (ISO-8859-1), or null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (b.size() > 65536) {
                throw new IOException("header line too long");
            }
            b.write(c);
        }
        if (c < 0 && b.size() == 0) {
            return null;
        }
        String s = new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.getOrDefault("transfer-encoding", ""))) {
            while (true) {
                String size = readLine(in);
                int n = size == null ? 0 : Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) {
                    for (String t = readLine(in); t != null && !t.isEmpty(); t = readLine(in)) {
                        // trailers are ignored
                    }
                    return b.toByteArray();
                }
                b.write(readN(in, n));
                readLine(in);
            }
        }
        String length = headers.get("content-length");
        return length == null ? new byte[0] : readN(in, Integer.parseInt(length.trim()));
    }

    private static byte[] readN(InputStream in, int n) throws IOException {
        byte[] buf = new byte[n];
        int off = 0;
        while (off < n) {
            int r = in.read(buf, off, n - off);
            if (r < 0) {
                throw new IOException("body ended early");
            }
            off += r;
        }
        return buf;
    }

    private static Response notFound(String what) {
        return new Response(404, "text/plain; charset=UTF-8", ("not found: " + what).getBytes(StandardCharsets.UTF_8));
    }

    private static Response xml(String s) {
        return new Response(200, "text/xml; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private Response dispatch(String method, String target, byte[] body) throws IOException {
        String t = target.replaceFirst("^[a-zA-Z]+://[^/]*", "");
        int q = t.indexOf('?');
        String path = q < 0 ? t : t.substring(0, q);
        Map<String, String> p = Requests.parseQuery(q < 0 ? "" : t.substring(q + 1));
        switch (path) {
            case "/xmlfile":
                return xml(requests.handle(new String(body, StandardCharsets.UTF_8)));
            case "/ZoomSettings":
                return xml(tiles.zoomSettings());
            case "/SPDesc":
                return new Response(200, "application/octet-stream", tiles.spDesc());
            case "/MMap":
            case "/SPMap": {
                Long x = num(p.get("x")), y = num(p.get("y")), zoom = num(p.get("zoom"));
                if (x == null || y == null || zoom == null) {
                    return notFound(target);
                }
                // The client's map x axis points north: x= is the tile's west pixel column and y=
                // the north pixel of its south edge, so the image's top row is row -(y + 256).
                long top = -(y + Tiles.PIXEL_SIZE), left = x;
                double half = zoom < 0 || zoom >= Tiles.LEVELS ? 0 : Tiles.worldWidth(zoom.intValue()) / 2;
                if (x < -half || x + Tiles.PIXEL_SIZE > half || y < -half || y + Tiles.PIXEL_SIZE > half) {
                    return notFound(target); // no such tile at that level
                }
                return path.equals("/MMap")
                        ? new Response(200, "image/png", tiles.tile(zoom.intValue(), top, left))
                        : new Response(200, "application/octet-stream", tiles.spMap(zoom.intValue(), top, left));
            }
            case "/Map.png":
            case "/Map.dat":
                return map(path, p, target);
            case "/java/concat.php":
                return new Response(200, "application/octet-stream", concat(new String(body, StandardCharsets.UTF_8)));
            default:
        }
        Matcher img = Pattern.compile("/img/(\\d+)\\.png").matcher(path);
        if (img.matches()) {
            Data.Place place = data.placeById.get(Integer.parseInt(img.group(1)));
            Path file = place == null ? null : data.page(place.image);
            return file == null ? notFound(path) : new Response(200, "image/png", Files.readAllBytes(file));
        }
        if (path.startsWith(Tiles.ICON_PREFIX) && path.substring(Tiles.ICON_PREFIX.length()).matches("[A-Za-z0-9_-]+\\.png")) {
            Path file = data.page(path);
            return file == null ? notFound(path) : new Response(200, "image/png", Files.readAllBytes(file));
        }
        return notFound(path);
    }

    private static Long num(String s) {
        try {
            return s == null ? null : Long.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Route overview MapData (simplemap=2, under both names) or the small map PNG. */
    private Response map(String path, Map<String, String> p, String target) throws IOException {
        Long south = num(p.get("lla")), north = num(p.get("ula")), west = num(p.get("llo")), east = num(p.get("ulo"));
        if (p.containsKey("simplemap")) {
            State.StoredRoute r = state.route(p.get("r"));
            if (r == null) {
                return notFound("route " + p.get("r"));
            }
            boolean box = south != null && north != null && west != null && east != null;
            return new Response(200, "application/octet-stream", tiles.mapData(r,
                    box ? south.intValue() : r.south, box ? north.intValue() : r.north,
                    box ? west.intValue() : r.west, box ? east.intValue() : r.east));
        }
        Long w = num(p.get("w")), h = num(p.get("h"));
        if (path.equals("/Map.png") && south != null && north != null && west != null && east != null
                && north > south && east > west) {
            int iw = (int) Math.max(1, Math.min(1024, w == null ? 73 : w));
            int ih = (int) Math.max(1, Math.min(1024, h == null ? 73 : h));
            return new Response(200, "image/png", tiles.smallMap(iw, ih, south.intValue(), north.intValue(),
                    west.intValue(), east.intValue()));
        }
        return notFound(target);
    }

    /** x=BASE__MAIN__N__URL1__...__URLN -> "N__" then per URL "len__" and the bytes (0 = no image). */
    private byte[] concat(String body) throws IOException {
        String s = body.startsWith("x=") ? body.substring(2) : body;
        String[] parts = s.split("__", -1);
        int at = 2;
        while (at < parts.length && !parts[at].trim().matches("\\d+")) {
            at++;
        }
        int n = at < parts.length ? Integer.parseInt(parts[at].trim()) : 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write((n + "__").getBytes(StandardCharsets.US_ASCII));
        for (int i = 0; i < n; i++) {
            String url = at + 1 + i < parts.length ? parts[at + 1 + i] : "";
            String path = url.replaceFirst("^[a-zA-Z]+://[^/]*", "").replaceFirst("[?#].*$", "");
            Path file = null;
            if (path.matches(".*\\.(png|gif|jpg|jpeg)")) {
                file = data.page(path);
                if (file == null) {
                    file = data.page(path.substring(path.lastIndexOf('/') + 1));
                }
            }
            byte[] bytes = file == null ? new byte[0] : Files.readAllBytes(file);
            out.write((bytes.length + "__").getBytes(StandardCharsets.US_ASCII));
            out.write(bytes);
        }
        return out.toByteArray();
    }
}
