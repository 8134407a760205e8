/*
 * Wraps one Java-WebSocket client per connect call and relays its open, text, binary and close
 * events to a WebSocketConnectionHandler by posting them to the main looper; errors are only
 * printed. connect parses the URI, throwing WebSocketException for a bad or null one, then starts
 * the connection without waiting. sendTextMessage needs connect to have run first, since mClient
 * starts null.
 */
package com.garnovo.yqp.modules.chat.websocket;

import android.os.Handler;
import android.os.Looper;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;

/**
 * websocket连接, 交给Java-WebSocket的客户端; connect立即返回, 回调在主线程
 */
public class WebSocketConnection {
    // 连接超时(毫秒)
    private static final int CONNECT_TIMEOUT = 6000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * volatile so a client set by connect on one thread is seen by isConnected, sendTextMessage
     * and disconnect on another.
     */
    private volatile WebSocketClient mClient;

    public void connect(String uri, final WebSocketConnectionHandler handler) throws WebSocketException {
        URI serverUri;
        try {
            serverUri = new URI(uri);
        } catch (URISyntaxException | NullPointerException e) {
            // Wraps the parse failure as a checked exception, so callers deal with a single
            // exception type.
            throw new WebSocketException("invalid uri: " + uri, e);
        }
        // 客户端只能连接一次, 每次连接新建一个
        mClient = new WebSocketClient(serverUri, new Draft_6455(), null, CONNECT_TIMEOUT) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onOpen();
                    }
                });
            }

            @Override
            public void onMessage(final String message) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onTextMessage(message);
                    }
                });
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                // Copies the remaining bytes before posting, so the main-thread callback gets its
                // own array rather than the socket's buffer, whose position this get advances.
                final byte[] payload = new byte[bytes.remaining()];
                bytes.get(payload);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onBinaryMessage(payload);
                    }
                });
            }

            @Override
            public void onClose(final int code, final String reason, boolean remote) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onClose(code, reason);
                    }
                });
            }

            @Override
            public void onError(Exception ex) {
                // 出错后会接着调用onClose
                ex.printStackTrace();
            }
        };
        mClient.connect();
    }

    public void sendTextMessage(String payload) {
        mClient.send(payload);
    }

    public boolean isConnected() {
        // False before the first connect, while the client is still opening, and after it has
        // closed.
        return mClient != null && mClient.isOpen();
    }

    public void disconnect() {
        if (mClient != null) {
            mClient.close();
        }
    }
}
