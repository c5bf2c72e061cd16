// Stand-in for the ad server: answers the SDK's HTTP protocol on 127.0.0.1 from the data in stubs/server/ads.json.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class AdServer {
    /** One request the server received. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final String body;
        public final int status;

        Request(String method, String path, Map<String, String> query, String body, int status) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.status = status;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + query + " " + body + " -> " + status;
        }
    }

    private static final Set<String> REPORTS = Set.of("/info", "/inst", "/imp", "/clk", "/like", "/unlike",
            "/comment", "/log", "/hb", "/exit", "/dt", "/matterlike", "/track");
    private static final int FILE_SIZE = 8192;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final String dataText;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<JsonObject> ads = Collections.synchronizedList(new ArrayList<>());
    private JsonObject data;
    private HttpServer server;
    private ExecutorService executor;

    public AdServer() {
        this("stubs/server/ads.json");
    }

    public AdServer(String dataFile) {
        try {
            dataText = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + dataFile, e);
        }
    }

    public AdServer start() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        data = JsonParser.parseString(dataText.replace("{base}", baseUrl())).getAsJsonObject();
        for (JsonElement ad : data.getAsJsonArray("ads")) {
            ads.add(ad.getAsJsonObject());
        }
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Adds an ad (JSON as in ads.json, "{base}" allowed); its file need not be one the server has. */
    public void addAd(String json) {
        ads.add(JsonParser.parseString(json.replace("{base}", baseUrl())).getAsJsonObject());
    }

    public List<Request> requests(String path) {
        synchronized (requests) {
            return requests.stream().filter(r -> r.path.equals(path)).collect(Collectors.toList());
        }
    }

    /** The URL of every file the server serves. */
    public List<String> fileUrls() {
        List<String> urls = new ArrayList<>();
        for (JsonElement f : data.getAsJsonArray("files")) {
            urls.add(baseUrl() + "/files/" + f.getAsString());
        }
        return urls;
    }

    public int hits(String path) {
        return requests(path).size();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            List<String[]> pairs = parseQuery(ex.getRequestURI().getRawQuery());
            Map<String, String> query = new LinkedHashMap<>();
            for (String[] p : pairs) {
                query.put(p[0], p[1]);
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean open = path.startsWith("/files/") || path.equals("/track");
            int status = 200;
            byte[] out;
            String type = "application/json; charset=utf-8";
            if (!open && !signed(pairs, query)) {
                status = 401;
                out = json("{\"code\":401}");
            } else if (path.startsWith("/files/")) {
                out = file(path.substring("/files/".length()));
                if (out == null) {
                    status = 404;
                    out = new byte[0];
                } else {
                    type = "application/octet-stream";
                }
            } else if (path.equals("/start")) {
                JsonObject d = new JsonObject();
                d.add("placements", data.get("placements"));
                out = ok(d);
            } else if (path.equals("/getad")) {
                out = ok(getad(query));
            } else if (path.equals("/applist")) {
                JsonObject o = new JsonObject();
                o.add("Data", data.get("applist"));
                out = json(gson.toJson(o));
            } else if (path.equals("/mattercomment")) {
                JsonElement c = data.getAsJsonObject("comments").get(String.valueOf(query.get("cid")));
                out = ok(c == null ? new JsonArray() : c);
            } else if (REPORTS.contains(path)) {
                out = json("{\"code\":0}");
            } else {
                status = 404;
                out = json("{\"code\":404}");
            }
            requests.add(new Request(ex.getRequestMethod(), path, query, body, status));
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } finally {
            ex.close();
        }
    }

    private static List<String[]> parseQuery(String raw) {
        List<String[]> pairs = new ArrayList<>();
        if (raw == null || raw.isEmpty()) {
            return pairs;
        }
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            pairs.add(new String[]{decode(k), decode(v)});
        }
        return pairs;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** sign = md5(params except sign, sorted by key, "k=v" joined with "&", + secret). */
    private boolean signed(List<String[]> pairs, Map<String, String> query) {
        JsonObject app = data.getAsJsonObject("app");
        String sign = query.get("sign");
        if (sign == null || !app.get("appid").getAsString().equals(query.get("appid"))) {
            return false;
        }
        String secret = app.get("secret").getAsString();
        List<String[]> all = new ArrayList<>(pairs);
        all.removeIf(p -> p[0].equals("sign"));
        all.sort(Comparator.comparing(p -> p[0]));
        String joined = all.stream().map(p -> p[0] + "=" + p[1]).collect(Collectors.joining("&"));
        // a client that keeps one value per key signs the deduplicated list
        Map<String, String> last = new TreeMap<>();
        for (String[] p : all) {
            last.put(p[0], p[1]);
        }
        String dedup = last.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue())
                .collect(Collectors.joining("&"));
        return sign.equals(md5(joined + secret)) || sign.equals(md5(dedup + secret));
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ads of the placement's type and orientation; for icons also the ads their assistant_ names. */
    private JsonArray getad(Map<String, String> query) {
        String type = query.get("placement_type");
        String orientation = query.get("placement_orientation");
        String pid = query.get("placement_id");
        for (JsonElement p : data.getAsJsonArray("placements")) {
            JsonObject placement = p.getAsJsonObject();
            if (placement.get("placement_id").getAsString().equals(pid)) {
                if (type == null || type.isEmpty()) {
                    type = placement.get("placement_type").getAsString();
                }
                if (orientation == null || orientation.isEmpty()) {
                    orientation = placement.get("placement_orientation").getAsString();
                }
            }
        }
        String wanted = orientation(orientation);
        List<JsonObject> snapshot;
        synchronized (ads) {
            snapshot = new ArrayList<>(ads);
        }
        JsonArray result = new JsonArray();
        Set<String> linked = new HashSet<>();
        for (JsonObject ad : snapshot) {
            boolean typeOk = type == null || type.isEmpty() || type.equals(str(ad, "adType"));
            boolean orientationOk = wanted == null || wanted.equals(orientation(str(ad, "orientation")));
            if (typeOk && orientationOk) {
                result.add(ad);
                if ("icon".equals(str(ad, "adType")) && str(ad, "assistant_") != null) {
                    for (String cid : str(ad, "assistant_").split(",")) {
                        linked.add(cid.trim());
                    }
                }
            }
        }
        for (JsonObject ad : snapshot) {
            if (linked.contains(str(ad, "cid")) && !result.contains(ad)) {
                result.add(ad);
            }
        }
        return result;
    }

    private static String orientation(String o) {
        if ("1".equals(o) || "landscape".equals(o)) {
            return "landscape";
        }
        if ("2".equals(o) || "portrait".equals(o)) {
            return "portrait";
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** Deterministic content for a file named in the data: a small image for .jpg/.png, else a byte pattern. */
    private byte[] file(String name) throws IOException {
        boolean known = false;
        for (JsonElement f : data.getAsJsonArray("files")) {
            known |= f.getAsString().equals(name);
        }
        if (!known) {
            return null;
        }
        int seed = name.hashCode();
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        if (ext.equals("jpg") || ext.equals("png")) {
            BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
            int rgb = new Color(seed & 0xffffff).getRGB();
            for (int y = 0; y < 32; y++) {
                for (int x = 0; x < 32; x++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ImageIO.write(img, ext.equals("jpg") ? "jpeg" : "png", bos);
            return bos.toByteArray();
        }
        byte[] bytes = new byte[FILE_SIZE];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (seed + i * 31);
        }
        return bytes;
    }

    private byte[] ok(JsonElement d) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.add("data", d);
        return json(gson.toJson(o));
    }

    private static byte[] json(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
