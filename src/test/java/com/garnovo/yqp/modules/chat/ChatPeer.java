package com.garnovo.yqp.modules.chat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;

import com.garnovo.yqp.AppDriver;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

/** The other chat user: a session from the server's HTTP login, then the chat protocol on a plain websocket. */
public class ChatPeer extends WebSocketClient {
    final List<JsonObject> frames = new CopyOnWriteArrayList<>();

    private ChatPeer() {
        super(URI.create("ws://127.0.0.1:" + AppDriver.SERVER.getChatPort()));
    }

    /** Logs in on the server as mobile from a device with this token, opens the chat socket and logs in there. */
    public static ChatPeer login(String mobile, String token) throws Exception {
        post("get_authcode", "mobile", mobile);
        JsonObject data = post("login", "mobile", mobile, "authcode", AppDriver.SERVER.lastAuthCode(mobile));
        ChatPeer peer = new ChatPeer();
        peer.connectBlocking();
        JsonObject login = new JsonObject();
        login.addProperty("type", "login");
        login.addProperty("mobile", mobile);
        login.addProperty("sessionid", data.get("sessionid").getAsString());
        login.addProperty("token", token);
        peer.send(login.toString());
        assertTrue(AppDriver.waitFor(() -> peer.last("loginSuccess") != null));
        return peer;
    }

    /** Says a text (mod 0), or a voice (mod 1) when voiceUrl is given, about a project. */
    public void say(String toMobile, int projectId, String content, String voiceUrl) {
        JsonObject m = new JsonObject();
        m.addProperty("type", "say");
        m.addProperty("project_id", projectId);
        m.addProperty("to_mobile", toMobile);
        m.addProperty("mod", voiceUrl == null ? 0 : 1);
        m.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date()));
        m.addProperty("crc", Long.toHexString(System.nanoTime()));
        if (voiceUrl == null) {
            m.addProperty("content", content);
        } else {
            m.addProperty("voiceId", content);
            m.addProperty("voiceUrl", voiceUrl);
            m.addProperty("voiceLong", 3);
        }
        send(m.toString());
    }

    /** The latest frame of that type received, or null. */
    public JsonObject last(String type) {
        for (int i = frames.size() - 1; i >= 0; i--) {
            if (type.equals(frames.get(i).get("type").getAsString())) {
                return frames.get(i);
            }
        }
        return null;
    }

    /** Waits until the app has started a service of that class; its intent. */
    public static Intent started(Class<? extends Service> cls) {
        Intent[] found = new Intent[1];
        assertTrue(cls.getSimpleName(), AppDriver.waitFor(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (i != null && cls.getName().equals(i.getComponent().getClassName())) {
                found[0] = i;
            }
            return found[0] != null;
        }));
        return found[0];
    }

    /** Runs the next service of that class that the app started, as Android would. */
    public static <T extends Service> ServiceController<T> runService(Class<T> cls) {
        return Robolectric.buildService(cls, started(cls)).create().startCommand(0, 0);
    }

    static JsonObject post(String action, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            body.append("--b0\r\nContent-Disposition: form-data; name=\"").append(kv[i]).append("\"\r\n\r\n")
                    .append(kv[i + 1]).append("\r\n");
        }
        String reply = http("POST", "/api/index/" + action, body.append("--b0--\r\n").toString().getBytes(StandardCharsets.UTF_8));
        return JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("data");
    }

    /** Puts a file into the object store as an upload does; its public URL. */
    static String upload(String key, byte[] body) throws Exception {
        http("PUT", "/yiqipei/" + key, body);
        return "http://127.0.0.1:" + AppDriver.SERVER.getPort() + "/yqp/" + key;
    }

    /** The body of a reply from the server; GET when body is null. */
    static String http(String method, String path, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(path.startsWith("http") ? path
                : "http://127.0.0.1:" + AppDriver.SERVER.getPort() + path).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestMethod(method);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
    }

    @Override
    public void onMessage(String message) {
        frames.add(JsonParser.parseString(message).getAsJsonObject());
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
    }

    @Override
    public void onError(Exception ex) {
    }
}
