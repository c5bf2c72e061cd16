// Stand-in for the ad server: answers the SDK's HTTP protocol on 127.0.0.1 from the data in stubs/server/ads.json.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.CopyOnWriteArrayList;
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

    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final List<JsonObject> ads = new CopyOnWriteArrayList<>();
    /** Names of the served files: those the data's ads and games link under /files/. */
    private final Set<String> files = new LinkedHashSet<>();
    private JsonObject data;
    private HttpServer server;
    private ExecutorService executor;

    public AdServer start() {
        String text;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            text = new String(Files.readAllBytes(Paths.get("stubs/server/ads.json")), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        data = JsonParser.parseString(text.replace("{base}", baseUrl())).getAsJsonObject();
        for (JsonElement ad : data.getAsJsonArray("ads")) {
            JsonObject banner = ad.getAsJsonObject().getAsJsonObject("ctabanner");
            ads.add(ad.getAsJsonObject());
            serve(ad.getAsJsonObject().get("file"), banner.get("icon"), banner.get("installURL"));
        }
        for (JsonElement game : data.getAsJsonArray("applist")) {
            serve(game.getAsJsonObject().get("icon"));
        }
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    private void serve(JsonElement... urls) {
        String prefix = baseUrl() + "/files/";
        for (JsonElement url : urls) {
            if (url.getAsString().startsWith(prefix)) {
                files.add(url.getAsString().substring(prefix.length()));
            }
        }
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
        return requests.stream().filter(r -> r.path.equals(path)).collect(Collectors.toList());
    }

    public List<String> fileUrls() {
        return files.stream().map(f -> baseUrl() + "/files/" + f).collect(Collectors.toList());
    }

    public int hits(String path) {
        return requests(path).size();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = new LinkedHashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            for (String part : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
                String[] kv = part.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean isFile = path.startsWith("/files/");
            int status = 200;
            byte[] out;
            if (!isFile && !path.equals("/track") && !signed(query)) {
                status = 401;
                out = json("{\"code\":401}");
            } else if (isFile) {
                out = file(path.substring("/files/".length()));
                status = out.length == 0 ? 404 : 200;
            } else if (path.equals("/start")) {
                out = ok("{\"placements\":" + data.get("placements") + "}");
            } else if (path.equals("/getad")) {
                out = ok(getad(query).toString());
            } else if (path.equals("/applist")) {
                out = json("{\"Data\":" + data.get("applist") + "}");
            } else if (path.equals("/mattercomment")) {
                JsonElement c = data.getAsJsonObject("comments").get(String.valueOf(query.get("cid")));
                out = ok(c == null ? "[]" : c.toString());
            } else if (REPORTS.contains(path)) {
                out = json("{\"code\":0}");
            } else {
                status = 404;
                out = json("{\"code\":404}");
            }
            requests.add(new Request(ex.getRequestMethod(), path, query, body, status));
            ex.getResponseHeaders().set("Content-Type", isFile && status == 200
                    ? "application/octet-stream" : "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } finally {
            ex.close();
        }
    }

    /** sign = md5(params except sign, sorted by key, "k=v" joined with "&", + secret). */
    private boolean signed(Map<String, String> query) {
        JsonObject app = data.getAsJsonObject("app");
        Map<String, String> sorted = new TreeMap<>(query);
        String sign = sorted.remove("sign");
        String joined = sorted.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
        return sign != null && app.get("appid").getAsString().equals(query.get("appid"))
                && sign.equals(md5(joined + app.get("secret").getAsString()));
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ads of the placement's type and orientation; for icons also the ads their assistant_ names. */
    private JsonArray getad(Map<String, String> query) {
        String type = query.get("placement_type");
        String orientation = query.get("placement_orientation");
        for (JsonElement p : data.getAsJsonArray("placements")) {
            JsonObject placement = p.getAsJsonObject();
            if (str(placement, "placement_id").equals(query.get("placement_id"))) {
                type = type == null || type.isEmpty() ? str(placement, "placement_type") : type;
                orientation = orientation == null || orientation.isEmpty() ? str(placement, "placement_orientation") : orientation;
            }
        }
        String wanted = orientation(orientation);
        JsonArray result = new JsonArray();
        List<String> linked = new ArrayList<>();
        for (JsonObject ad : ads) {
            if ((type == null || type.isEmpty() || type.equals(str(ad, "adType")))
                    && (wanted == null || wanted.equals(orientation(str(ad, "orientation"))))) {
                result.add(ad);
                if ("icon".equals(str(ad, "adType")) && str(ad, "assistant_") != null) {
                    for (String cid : str(ad, "assistant_").split(",")) {
                        linked.add(cid.trim());
                    }
                }
            }
        }
        for (JsonObject ad : ads) {
            if (linked.contains(str(ad, "cid")) && !result.contains(ad)) {
                result.add(ad);
            }
        }
        return result;
    }

    private static String orientation(String o) {
        return "1".equals(o) || "landscape".equals(o) ? "landscape"
                : "2".equals(o) || "portrait".equals(o) ? "portrait" : null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** Deterministic content for a served file: a small one-colour image for .jpg/.png, else 8 KB of a byte pattern. */
    private byte[] file(String name) throws IOException {
        if (!files.contains(name)) {
            return new byte[0];
        }
        int seed = name.hashCode();
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        if (ext.equals("jpg") || ext.equals("png")) {
            BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 32 * 32; i++) {
                img.setRGB(i % 32, i / 32, seed & 0xffffff);
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ImageIO.write(img, ext.equals("jpg") ? "jpeg" : "png", bos);
            return bos.toByteArray();
        }
        byte[] bytes = new byte[8192];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (seed + i * 31);
        }
        return bytes;
    }

    private static byte[] ok(String data) {
        return json("{\"code\":0,\"data\":" + data + "}");
    }

    private static byte[] json(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
