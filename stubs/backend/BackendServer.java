/*
 * Stand-in for the programs' backend (https://api.service.example/api/...) and for the network probe
 * (GET https://www.baidu.com/), neither of which can be had here. A small working HTTPS server on
 * port 443: it serves the notices, status, configs, update files, run rule and short links that it
 * holds in data.json beside it, keeps the speed reports it receives and computes the advice from
 * them, and refuses a plugin request whose X8-Signature is wrong. A JVM hosts file points both names
 * at this machine; its TLS key is made by the build (target/backend.p12).
 * Run alone: mvn -B -q test-compile exec:java -Dexec.mainClass=backend.BackendServer -Dexec.classpathScope=test
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {
    static final String BASE = "https://api.service.example";
    private final HttpsServer server;
    private final Path dir;
    /** What the server holds; tests and runs may change it while it serves. */
    public JSONObject data;
    /** The speed reports received, oldest first. */
    public final List<JSONObject> reports = new ArrayList<>();
    /** How many requests each path received. */
    public final Map<String, Integer> hits = new LinkedHashMap<>();
    /** While false, the network probe fails. */
    public volatile boolean probeUp = true;

    private BackendServer(Path dir, HttpsServer server) throws IOException, JSONException {
        this.dir = dir;
        this.server = server;
        reset();
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendServer start() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = "changeit".toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/backend.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        return new BackendServer(Paths.get(System.getProperty("backend.dir", "stubs/backend")), server);
    }

    /** Back to what data.json holds, with no reports or hits and the probe up. */
    public synchronized void reset() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(dir.resolve("data.json")), StandardCharsets.UTF_8));
        reports.clear();
        hits.clear();
        probeUp = true;
    }

    public synchronized int hits(String path) {
        return hits.getOrDefault(path, 0);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend serving https://api.service.example/api/ on 127.0.0.1:443");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        synchronized (this) {
            hits.merge(path, 1, Integer::sum);
        }
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                handleGet(exchange, path);
            } else {
                handlePost(exchange, path);
            }
        } catch (JSONException | IllegalArgumentException e) {
            send(exchange, 400, "text/plain", ("bad request: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void handleGet(HttpExchange exchange, String path) throws IOException, JSONException {
        if (path.equals("/")) {
            send(exchange, probeUp ? 200 : 503, "text/html", "<html>ok</html>".getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/files/")) {
            Path file = file(path.substring("/files/".length()));
            send(exchange, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : Files.readAllBytes(file));
        } else if (path.startsWith("/s/") && data.getJSONObject("shortLinks").has(path.substring(3))) {
            exchange.getResponseHeaders().set("Location", data.getJSONObject("shortLinks").getString(path.substring(3)));
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private void handlePost(HttpExchange exchange, String path) throws IOException, JSONException {
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        boolean plugin = "2".equals(exchange.getRequestHeaders().getFirst("X8-API"));
        if (plugin && !md5(body + "SIGNATURE_SALT").equals(exchange.getRequestHeaders().getFirst("X8-Signature"))) {
            send(exchange, 403, "text/plain", "bad signature".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JSONObject request = new JSONObject(new String(Base64.getMimeDecoder().decode(body), StandardCharsets.UTF_8));
        request.getJSONObject("head");
        request.getLong("time");
        JSONObject params = plugin ? request.getJSONObject("body") : request.optJSONObject("body");
        Object answer;
        switch (path) {
            case "/api/sdknotices/":
                answer = notices();
                break;
            case "/api/x8status/":
                answer = new JSONObject().put("body", new JSONObject().put("status", data.getInt("status")));
                break;
            case "/api/accstat/":
                synchronized (this) {
                    reports.add(new JSONObject().put("accValue", params.getString("accValue"))
                            .put("duration", params.getLong("duration")).put("isEnd", params.getInt("isEnd")));
                }
                answer = new JSONObject().put("ret", 0);
                break;
            case "/api/accvalue/":
                answer = accValue();
                break;
            case "/api/comconf/":
                answer = data.get("cloudConfig");
                break;
            case "/api/viewsconfig/":
                answer = data.getJSONObject("adConfig");
                break;
            case "/api/updatesdk/":
                answer = plugin ? pluginFiles() : fileEntry(data.getString("sdkFile"));
                break;
            case "/api/runrule/":
                answer = runRule();
                break;
            default:
                send(exchange, 404, "text/plain", new byte[0]);
                return;
        }
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A held text instead of a list is served as it is. */
    private Object notices() throws JSONException {
        if (data.get("notices") instanceof String) {
            return data.get("notices");
        }
        JSONArray out = new JSONArray();
        JSONArray held = data.getJSONArray("notices");
        for (int i = 0; i < held.length(); i++) {
            JSONObject n = held.getJSONObject(i);
            out.put(new JSONObject().put("id", n.getInt("id")).put("noticeType", n.getInt("noticeType"))
                    .put("title", n.getString("title")).put("subTitle", n.getString("subTitle"))
                    .put("iconUrl", BASE + "/files/" + n.getString("icon"))
                    .put("x8Url", n.getString("x8Url")).put("noX8Url", n.getString("noX8Url"))
                    .put("size", String.valueOf(n.getLong("size"))).put("frequenceType", n.getInt("frequenceType")));
        }
        return out;
    }

    /**
     * From the finished runs it has kept: the average speed weighted by time, and as advice the
     * speed that was used the longest. Both are 0 before any run.
     */
    private synchronized JSONObject accValue() throws JSONException {
        Map<Double, Long> time = new LinkedHashMap<>();
        double weighted = 0;
        long total = 0;
        for (JSONObject report : reports) {
            if (report.getInt("isEnd") != 1) {
                continue;
            }
            double value = Double.parseDouble(report.getString("accValue"));
            long duration = report.getLong("duration");
            time.merge(value, duration, Long::sum);
            weighted += value * duration;
            total += duration;
        }
        double advice = 0;
        long longest = -1;
        for (Map.Entry<Double, Long> e : time.entrySet()) {
            if (e.getValue() > longest) {
                longest = e.getValue();
                advice = e.getKey();
            }
        }
        return new JSONObject().put("advice", advice).put("average", total == 0 ? 0 : weighted / total);
    }

    private JSONArray pluginFiles() throws JSONException, IOException {
        JSONArray out = new JSONArray();
        JSONArray names = data.getJSONArray("pluginFiles");
        for (int i = 0; i < names.length(); i++) {
            out.put(fileEntry(names.getString(i)).put("name", names.getString(i)));
        }
        return out;
    }

    private JSONObject fileEntry(String name) throws JSONException, IOException {
        return new JSONObject().put("url", BASE + "/files/" + name).put("md5", md5(Files.readAllBytes(file(name))));
    }

    private JSONObject runRule() throws JSONException, IOException {
        JSONObject rule = data.getJSONObject("runRule");
        byte[] bytes = Files.readAllBytes(file(rule.getString("file")));
        return new JSONObject().put("type", rule.getInt("type")).put("version", rule.getString("version"))
                .put("url", BASE + "/files/" + rule.getString("file")).put("md5", md5(bytes))
                .put("sha1", hash("SHA-1", bytes)).put("sha256", hash("SHA-256", bytes));
    }

    private Path file(String name) {
        Path file = dir.resolve("files").resolve(name).normalize();
        return file.startsWith(dir.resolve("files")) && Files.isRegularFile(file) ? file : null;
    }

    static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] bytes) {
        return hash("MD5", bytes);
    }

    private static String hash(String algorithm, byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(bytes)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}
