/*
 * Callback base class with empty bodies, so a subclass overrides only the events it needs, such as
 * onTextMessage and onClose.
 */
package com.garnovo.yqp.modules.chat.websocket;

/**
 * websocket事件回调, 都在主线程调用; 默认什么都不做
 */
public class WebSocketConnectionHandler {

    public void onOpen() {
    }

    public void onTextMessage(String payload) {
    }

    public void onClose(int code, String reason) {
    }

    public void onBinaryMessage(byte[] payload) {
    }

    public void onRawTextMessage(byte[] payload) {
    }
}
