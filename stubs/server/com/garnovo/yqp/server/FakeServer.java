// Stand-in for the app's three servers, run on 127.0.0.1: the HTTP API (/api/index/<action>), the Aliyun OSS
// object store (path style PUT/GET /<bucket>/<key>) and web pages on port P; the chat websocket on port P+1.
package com.garnovo.yqp.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class FakeServer {
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private final HttpServer http;
    private final ChatServer chat;
    private final Api api;
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, String> types = new ConcurrentHashMap<>();

    private FakeServer(HttpServer http, String seed) throws IOException {
        this.http = http;
        int port = http.getAddress().getPort();
        api = new Api(seed, "http://127.0.0.1:" + port);
        for (Map.Entry<String, String> e : api.db.images.entrySet()) {
            objects.put(e.getKey(), png(Color.decode(e.getValue())));
            types.put(e.getKey(), "image/png");
        }
        http.createContext("/", this::serve);
        http.start();
        chat = new ChatServer(port + 1, api);
        chat.start();
        try {
            chat.started.await();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        if (chat.failure != null) {
            http.stop(0);
            throw new IOException("chat port " + (port + 1), chat.failure);
        }
    }

    /** Starts on port (0: a free port whose next port is free too for the chat websocket) with the built-in seed. */
    public static FakeServer start(int port) throws IOException {
        return start(port, null);
    }

    public static FakeServer start(int port, String seedFile) throws IOException {
        String seed;
        if (seedFile != null) {
            seed = new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8);
        } else {
            try (InputStream in = FakeServer.class.getResourceAsStream("seed.json")) {
                seed = new String(readAll(in), StandardCharsets.UTF_8);
            }
        }
        InetAddress host = InetAddress.getLoopbackAddress();
        while (true) {
            HttpServer http = HttpServer.create(new InetSocketAddress(host, port), 0);
            int p = http.getAddress().getPort();
            try {
                new ServerSocket(p + 1, 1, host).close();
                return new FakeServer(http, seed);
            } catch (IOException e) {
                http.stop(0);
                if (port != 0) throw e;
            }
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public int getChatPort() {
        return getPort() + 1;
    }

    public void stop() {
        http.stop(0);
        try {
            chat.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The last SMS code sent to a mobile and not used yet, or null. */
    public String lastAuthCode(String mobile) {
        return api.lastAuthCode(mobile);
    }

    /** Sets the androidVer that version_info announces (above the app's 1.0.0 shows the update dialog). */
    public void setAndroidVer(String androidVer) {
        api.version(androidVer);
    }

    /** Sets the androidLowestVersion that version_info announces (above the app's: the update is forced). */
    public void setAndroidLowestVersion(String lowest) {
        synchronized (api) {
            api.db.version.addProperty("androidLowestVersion", lowest);
        }
    }

    /** The highest chat messageId that a user reported as received (messageReport); 0 if none. */
    public int lastReport(String mobile) {
        synchronized (api) {
            return api.byMobile(mobile).last_report;
        }
    }

    /** Lists copies of a project as new projects (for paging); returns their ids. */
    public List<Integer> copyProject(int id, int copies) {
        return api.copy(id, copies);
    }

    /** Removes projects that copyProject added. */
    public void removeProjects(List<Integer> ids) {
        api.remove(ids);
    }

    /** Args: port [seed file or "-"] [androidVer]. */
    public static void main(String[] args) throws IOException {
        FakeServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                args.length > 1 && !"-".equals(args[1]) ? args[1] : null);
        if (args.length > 2) s.setAndroidVer(args[2]);
        System.out.println("FakeServer on http://127.0.0.1:" + s.getPort() + " (chat ws://127.0.0.1:" + s.getChatPort()
                + "), androidVer " + s.api.version(null) + "; run the app with -Dyqp.server=http://127.0.0.1:" + s.getPort());
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.startsWith("/api/index/") && "POST".equals(method)) {
                api(ex, path.substring("/api/index/".length()));
            } else if (path.matches("/(page|project|order)/[^/]+") && "GET".equals(method)) {
                page(ex, path.split("/")[1], path.split("/")[2]);
            } else if ("PUT".equals(method) && path.indexOf('/', 1) > 0) {
                // The first path segment (the bucket) is dropped, so all buckets share one key
                // space here, unlike OSS, where each bucket holds its own objects; no
                // Authorization header is checked either, whereas OSS refuses an unsigned PUT
                // unless the bucket allows public write.
                String key = path.substring(path.indexOf('/', 1) + 1);
                byte[] body = readAll(ex.getRequestBody());
                objects.put(key, body);
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                types.put(key, type == null ? "application/octet-stream" : type);
                ex.getResponseHeaders().set("ETag", "\"" + Api.md5(new String(body, StandardCharsets.ISO_8859_1)) + "\"");
                ex.getResponseHeaders().set("x-oss-request-id", api.hex(24));
                ex.sendResponseHeaders(200, -1);
            } else if ("GET".equals(method) && path.indexOf('/', 1) > 0
                    && objects.containsKey(path.substring(path.indexOf('/', 1) + 1))) {
                String key = path.substring(path.indexOf('/', 1) + 1);
                send(ex, 200, types.get(key), objects.get(key));
            } else {
                // A GET for an object that was never put falls through to this plain-text 404,
                // unlike OSS, which answers a missing object with an XML error body whose code is
                // NoSuchKey.
                send(ex, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String action) throws IOException {
        Map<String, Object> reply;
        try {
            Object data = api.handle(action, form(ex));
            reply = Api.map("number", 200, "status", true, "message", "成功", "data", data);
        } catch (Api.Refusal r) {
            reply = Api.map("number", r.number, "status", false, "message", r.getMessage(), "data", new JsonObject());
        } catch (RuntimeException e) {
            reply = Api.map("number", 400, "status", false, "message", "参数错误：" + e, "data", new JsonObject());
        }
        send(ex, 200, "application/json; charset=utf-8", Api.GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private void page(HttpExchange ex, String kind, String name) throws IOException {
        String body;
        try {
            body = api.page(kind, name);
        } catch (Api.Refusal r) {
            body = null;
        }
        if (body == null) {
            send(ex, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
        } else {
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                    + "content=\"width=device-width\"></head><body>" + body + "</body></html>";
            send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The fields of a multipart/form-data body, as UTF-8 text. */
    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
        if (type == null || !type.contains("boundary=")) return fields;
        String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        for (String part : body.split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            Matcher m = NAME.matcher(part.substring(0, head));
            if (!m.find()) continue;
            String value = part.substring(head + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            fields.put(m.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A 16:9 picture in one colour with a lighter band, for the seed's pictures. */
    private static byte[] png(Color color) throws IOException {
        BufferedImage img = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 320, 180);
        g.setColor(color.brighter());
        g.fillRect(0, 120, 320, 30);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
