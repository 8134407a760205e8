// Stand-in for the app's chat websocket server (AppConfig.CHAT_WEB_SOCKET_SERVER): JSON text frames with a "type":
// login -> loginSuccess, say -> stored and forwarded to the receiver, ping/pong, kickout of another device's login.
package com.garnovo.yqp.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

class ChatServer extends WebSocketServer {
    final CountDownLatch started = new CountDownLatch(1);
    volatile Exception failure;
    private final Api api;
    private final Timer pings = new Timer("chat-ping", true);

    /** What a logged-in connection carries: its user and the device token it logged in with. */
    static class Login {
        final Api.User user;
        final String token;

        Login(Api.User user, String token) {
            this.user = user;
            this.token = token;
        }
    }

    ChatServer(int port, Api api) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        this.api = api;
        setReuseAddr(true);
    }

    @Override
    public void onStart() {
        pings.schedule(new TimerTask() {
            @Override
            public void run() {
                broadcast("{\"type\":\"ping\"}");
            }
        }, 30000, 30000);
        started.countDown();
    }

    @Override
    public void stop(int timeout) throws InterruptedException {
        pings.cancel();
        super.stop(timeout);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public synchronized void onMessage(WebSocket conn, String text) {
        JsonObject m;
        try {
            m = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            conn.send(error("不是 JSON"));
            return;
        }
        String type = m.has("type") ? m.get("type").getAsString() : "";
        if ("login".equals(type)) {
            String mobile = m.has("mobile") ? m.get("mobile").getAsString() : "";
            Api.User user = api.chatLogin(mobile, m.has("sessionid") ? m.get("sessionid").getAsString() : null);
            if (user == null) {
                conn.send(error("未登录"));
                return;
            }
            String token = m.has("token") ? m.get("token").getAsString() : "";
            for (WebSocket other : getConnections()) {
                Login l = other.getAttachment();
                if (other != conn && l != null && l.user == user && !l.token.equals(token)) {
                    other.setAttachment(null);
                    other.send("{\"type\":\"kickout\"}");
                }
            }
            conn.setAttachment(new Login(user, token));
            conn.send("{\"type\":\"loginSuccess\"}");
        } else if ("say".equals(type)) {
            Login l = conn.getAttachment();
            Api.User from = l != null ? l.user
                    : api.sessionUser(m.has("sessionid") ? m.get("sessionid").getAsString() : null);
            if (from == null) {
                conn.send(error("未登录"));
                return;
            }
            try {
                String frame = api.say(from, m).toString();
                for (WebSocket other : getConnections()) {
                    Login o = other.getAttachment();
                    if (other != conn && o != null && o.user.mobile.equals(m.get("to_mobile").getAsString())) {
                        other.send(frame);
                    }
                }
            } catch (Api.Refusal r) {
                conn.send(error(r.getMessage()));
            }
        } else if ("ping".equals(type)) {
            conn.send("{\"type\":\"pong\"}");
        }
    }

    private static String error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("type", "error");
        o.addProperty("message", message);
        return o.toString();
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            failure = ex;
            started.countDown();
        }
    }
}
