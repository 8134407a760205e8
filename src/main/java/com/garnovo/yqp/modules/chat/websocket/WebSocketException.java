/*
 * Checked exception carrying a message and its cause, such as a URISyntaxException.
 */
package com.garnovo.yqp.modules.chat.websocket;

/**
 * 建立websocket连接失败时抛出
 */
public class WebSocketException extends Exception {

    public WebSocketException(String message, Throwable cause) {
        super(message, cause);
    }
}
