/*
 * Keeps a chat server connection alive from a started service. Each start command makes sure one
 * background thread is running. That thread wakes every second and re-reads the logged-in user.
 * When MessageSend reports no connection, a user is logged in and isSelfConnect is set, it calls
 * connection and then waits five seconds before checking again. onDestroy clears webSocketFlag to
 * end that thread and immediately starts the service again.
 */
package com.garnovo.yqp.modules.chat.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.garnovo.yqp.manager.LoginManager;
import com.garnovo.yqp.model.User;
import com.garnovo.yqp.modules.chat.chat.MessageSend;
import com.garnovo.yqp.utils.MyLogger;
import com.garnovo.yqp.view.dialog.LoadingDialog;

public class CCJChatServerService extends Service {
    public static final String ACTION_CHAT_SERVER = "action.com.garnovo.ccj";
    public static final String CHAT_SERVICE_CLASS_NAME = "com.ccj.service.CCJChatServerService";
    /**
     * Volatile, so the false written in onDestroy on another thread is seen by the polling loop.
     */
    public volatile boolean webSocketFlag = true;
    private Thread mThread;
    private User mUser;
    private MessageSend msgSend;
    private LoadingDialog wationDialog;
    /**
     * Static, so clearing it pauses reconnection for every instance; its value is also passed on
     * to connection.
     */
    public static boolean isSelfConnect = true;
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        msgSend = MessageSend.getInstance();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // One polling thread serves all start commands; it stops once webSocketFlag turns false.
        if (mThread != null && mThread.isAlive()) {
            return START_STICKY;
        }
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Reconnect to the chat server while a user is logged in and the connection is down
                while (webSocketFlag) {
                    // Read on each pass, so a logout stops further reconnect attempts within about
                    // a second.
                    mUser = LoginManager.getLogin();
                    if (!msgSend.isConnected() && mUser != null && isSelfConnect) {
                        MyLogger.e("聊天服务器重连");
                        msgSend.connection(isSelfConnect);
                        try {
                            // After an attempt the loop waits 5 s, otherwise 1 s; a connection
                            // that keeps failing is retried about every five seconds.
                            Thread.sleep(5000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        mThread.start();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag ends the polling loop once its current sleep finishes.
        webSocketFlag = false;
        // Restart the service after it is destroyed
        Intent i = new Intent(this, CCJChatServerService.class);
        startService(i);
    }

}
