/*
 * Keeps one WebSocket link to the chat server and turns protocol messages to and from
 * MessageEntity objects. connection() opens the socket, and its handler sends a login once the
 * socket opens, then passes each incoming text frame to parseJson. parseJson answers pings, starts
 * the offline-message service after loginSuccess, and handles kickout by disconnecting and opening
 * the login screen. Each "say" message either vibrates the phone or posts a notification, and is
 * then stored as unread. Outgoing bodies are built by constructMsgBody, and every stored message
 * goes through saveMessage, which writes it to the database, tells the registered IBindData
 * listeners about messages from others and starts a report for its id.
 */
package com.garnovo.yqp.modules.chat.chat;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import com.garnovo.yqp.R;
import com.garnovo.yqp.app.App;
import com.garnovo.yqp.config.AppConfig;
import com.garnovo.yqp.config.Constance;
import com.garnovo.yqp.config.LocalConfig;
import com.garnovo.yqp.db.ChatDbManager;
import com.garnovo.yqp.db.UnReadDbManager;
import com.garnovo.yqp.http.IBindData;
import com.garnovo.yqp.manager.LoginManager;
import com.garnovo.yqp.model.MsgUnreadRecord;
import com.garnovo.yqp.modules.chat.service.CCJChatServerService;
import com.garnovo.yqp.modules.chat.service.MessageReceiveService;
import com.garnovo.yqp.modules.chat.service.MessageReportService;
import com.garnovo.yqp.modules.chat.websocket.WebSocketConnection;
import com.garnovo.yqp.modules.chat.websocket.WebSocketConnectionHandler;
import com.garnovo.yqp.modules.chat.websocket.WebSocketException;
import com.garnovo.yqp.modules.login.LoginAc;
import com.garnovo.yqp.modules.main.MainActivity;
import com.garnovo.yqp.utils.JsonAnalyUtil;
import com.garnovo.yqp.utils.JsonUtil;
import com.garnovo.yqp.utils.MyLogger;
import com.garnovo.yqp.utils.TimeUtil;
import com.garnovo.yqp.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端发送消息管理类
 */
public class MessageSend {

    /**
     * Created lazily by getInstance and then shared by every caller.
     */
    private static MessageSend instance;
    /**
     * Overwritten on every connection() call, including calls that return early; while true, a
     * loginSuccess reply does not notify listeners.
     */
    private boolean isSelfConnect = false;
    /**
     * Listeners that notifyDataChanged calls in the order they were added; addBindDataInterface
     * keeps out null and duplicate entries.
     */
    private List<IBindData> mIBindList = new ArrayList<IBindData>();
    private Intent intent;
    /**
     * Tags registered by open chat screens. isChatOnScreen can return true only while at least
     * one is present.
     */
    private List<String> chatTagList = new ArrayList<String>();

    /**
     * One connection object, reused by every connect attempt.
     */
    public WebSocketConnection wsC = new WebSocketConnection();
    /**
     * Set just before connect and cleared on open, on close or when connect throws, so that a
     * second connection() call cannot start a parallel attempt.
     */
    public boolean isConnecting = false;

    /**
     * Result codes passed as the object of a WEBSOCKET_LOGIN event; parseJson sends only
     * TYPE_LOGIN_SUCCESS.
     */
    public final static int TYPE_LOGIN_SUCCESS = 1;
    public final static int TYPE_LOGIN_SERVER_ERROR = 2;
    public final static int TYPE_LOGIN_PWD_ERROR = 3;
    /**
     * While true, isChatOnScreen returns false.
     */
    public static boolean isScreenOff = false;

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public static synchronized MessageSend getInstance() {
        if (instance == null) {
            instance = new MessageSend();
        }
        return instance;
    }

    /**
     * Returns this so that calls can be chained; a null or already registered listener is ignored.
     */
    public MessageSend addBindDataInterface(IBindData bindData) {
        if (null == bindData) return this;
        if (mIBindList.contains(bindData)) return this;
        mIBindList.add(bindData);
        return this;
    }

    public MessageSend removeBindDataInterface(IBindData bindData) {
        if (null == bindData) return this;
        if (mIBindList.contains(bindData)) mIBindList.remove(bindData);
        return this;
    }

    public boolean isConnected() {
        return wsC != null ? wsC.isConnected() : false;
    }

    /**
     * The message is stored locally, which also queues a report, even if the socket send threw; it
     * is then marked failed. A null body sends and stores nothing.
     */
    public void sendMessage(int type, MessageEntity msg) {
        String msgBody = constructMsgBody(type, msg);
        MyLogger.e("msgBody=" + msgBody);
        if (null != msgBody) {
            try {
                wsC.sendTextMessage(msgBody);
            } catch (Exception e) {
                e.printStackTrace();
                MyLogger.e("sendTextMessage err");
                if (null != msg) {
                    // Clears the success bit and sets the failed bit, leaving all other status
                    // bits as they were.
                    msg.status = (msg.status & ~Constance.MsgFlag.FLAG_SUCCESS) | Constance.MsgFlag.FLAG_FAILED;
                }
            }
            if (null != msg) {
                saveMessage(msg);
            }
        }
    }

    /**
     * Puts the protocol field names for the chosen type into a map and serializes it; it returns
     * null only if serialization throws JSONException. The say and messageReport cases read msg,
     * so only login and ping may be given null. An unknown type produces a body built from an
     * empty map.
     */
    public String constructMsgBody(int type, MessageEntity msg) {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        switch (type) {
            case MsgType.TYPE_LOGIN:
                hashMap.put("type", "login");
                hashMap.put("version", Tools.getVerName(App.getAppContext()));
                // With no logged-in user, the login body holds only type and version.
                if (LoginManager.getLogin() != null) {
                    hashMap.put("mobile", LoginManager.getLogin().mobile);
                    hashMap.put("authcode", LoginManager.getLogin().authcode);
                    hashMap.put("sessionid", LoginManager.getLogin().sessionid);
                    hashMap.put("client_type", "mob");
                    hashMap.put("token", Tools.getIMEI(App.getAppContext()));
                    hashMap.put("device", "android");
                }
                break;
            case MsgType.TYPE_SAY:
                hashMap.put("type", "say");
                hashMap.put("project_id", msg.project_id);
                hashMap.put("to_mobile", msg.to_mobile);
                hashMap.put("mod", msg.mod);
                hashMap.put("time", msg.time);
                hashMap.put("crc", msg.crc);
                if (LoginManager.getLogin() != null) {
                    hashMap.put("sessionid", LoginManager.getLogin().sessionid);
                }
                // Only text, voice and picture add payload fields; location, trade, part and draft
                // messages carry just the common say fields.
                switch (msg.mod) {
                    case MsgItemType.MSG_TYPE_TEXT:
                        hashMap.put("content", msg.content);
                        break;
                    case MsgItemType.MSG_TYPE_VOICE:
                        hashMap.put("voiceId", msg.voiceId);
                        hashMap.put("voiceUrl", msg.voiceUrl);
                        hashMap.put("voiceLong", msg.voiceLong);
                        break;
                    case MsgItemType.MSG_TYPE_PICTURE:
                        hashMap.put("pictureId", msg.pictureId);
                        hashMap.put("pictureThumbUrl", msg.pictureThumbUrl);
                        hashMap.put("pictureUrl", msg.pictureUrl);
                        hashMap.put("pictureWidth", msg.pictureWidth);
                        hashMap.put("pictureHeight", msg.pictureHeight);
                        break;
                    default:
                        break;
                }
                break;
            case MsgType.TYPE_MESSAGEREPORT:
                hashMap.put("type", "messageReport");
                // Unlike the login and say cases, this one expects LoginManager.getLogin() to be
                // non-null.
                hashMap.put("mobile", LoginManager.getLogin().mobile);
                hashMap.put("authcode", LoginManager.getLogin().authcode);
                hashMap.put("lastId", msg.messageId);
                break;
            case MsgType.TYPE_PING:
                // The reply to a server "ping" is a message of type "pong".
                hashMap.put("type", "pong");
                break;
            default:
                break;
        }
        String str = null;
        try {
            str = JsonUtil.getJSONObject(hashMap).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Returns at once if the socket is already connected or a connect is in progress. Everything
     * after the connect happens in the handler callbacks.
     */
    public void connection(boolean isSelfConnection) {
        this.isSelfConnect = isSelfConnection;
        if (isConnected() || isConnecting) return;
        isConnecting = true;
        try {
            wsC.connect(AppConfig.CHAT_WEB_SOCKET_SERVER,
                    new WebSocketConnectionHandler() {
                        @Override
                        public void onOpen() {
                            MyLogger.e("MessageSend onOpen");
                            isConnecting = false;
                            if (LoginManager.getLogin() != null) {
                                // The server answers this login with loginSuccess or kickout, and
                                // parseJson handles either reply.
                                sendMessage(MsgType.TYPE_LOGIN, null);
                            }
                        }

                        @Override
                        public void onTextMessage(String json) {
                            MyLogger.e("MessageSend onTextMessage");
                            if (null == json || json.isEmpty()) {
                                return;
                            }
                            MyLogger.e("onTextMessage", json);
                            parseJson(json);
                        }

                        @Override
                        public void onClose(int code, String reason) {
                            MyLogger.e("MessageSend onClose");
                            MyLogger.e("onclose Code:" + code + " Reason: " + reason);
                            // Only clears the flag, so a later connection() call can try again;
                            // nothing here reconnects.
                            isConnecting = false;
                        }

                        @Override
                        public void onBinaryMessage(byte[] payload) {
                            super.onBinaryMessage(payload);
                        }

                        @Override
                        public void onRawTextMessage(byte[] payload) {
                            super.onRawTextMessage(payload);
                        }
                    });
        } catch (WebSocketException e) {
            e.printStackTrace();
            // Cleared so that a failed connect does not block later attempts.
            isConnecting = false;
        }
    }

    /**
     * Dispatches on the "type" field; any exception from bad JSON, missing fields or the handlers
     * is logged and dropped.
     */
    public void parseJson(String json) {
        if (json == null || json.isEmpty()) {
            return;
        }
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(json);
            if (false == jsonObj.has("type")) {
                return;
            }
            String type = jsonObj.getString("type");
            MyLogger.e("MessageSend type=" + type);
            if (null == type || type.isEmpty()) {
                return;
            }
            if (type.equals("ping")) {
                sendMessage(MsgType.TYPE_PING, null);
            } else if (type.equals("loginSuccess")) {
                // Listeners hear about the login only when the connection was not self-initiated.
                if (!this.isSelfConnect) {
                    notifyDataChanged(Constance.NetworkType.WEBSOCKET_LOGIN, TYPE_LOGIN_SUCCESS);
                }
                MyLogger.e("聊天服务器登录成功");
                // Runs after every successful login, so each reconnect fetches offline messages
                // again.
                loadOffLineMessage();
            } else if (type.equals("error")) {
            } else if (type.equals("say")) {
                // The parsed status is replaced: unread for most mods, 24 for voice.
                MessageEntity tempMsg = JsonAnalyUtil.analyMessageJson(json);
                tempMsg.status = Constance.MsgFlag.FLAG_UNREAD;
                if (tempMsg.getMod() == MsgItemType.MSG_TYPE_VOICE) {
                    tempMsg.status = 24;
                }
                // dateline is derived from the message's time string.
                tempMsg.dateline = TimeUtil.StringToLong(tempMsg.getTime());
                if (null != tempMsg) {
                    // When isChatOnScreen is true, the phone only vibrates. Otherwise bit 0x80
                    // is added and a system notification is posted, e.g. 8 becomes 136 and 24
                    // becomes 152.
                    if (isChatOnScreen()) {
                        MyLogger.e("MessageSend verbard");
                        playSmsNotification();
                    } else {
                        MyLogger.e("MessageSend notification");
                        tempMsg.status = tempMsg.status | Constance.MsgFlag.FLAG_MSG_FROM_NOTIFICATION;
                        showNotification(tempMsg);
                    }
                    // Each incoming message adds one unread record for its sender and project,
                    // saved before the message itself.
                    MsgUnreadRecord msgUnreadRecord = new MsgUnreadRecord(
                            LoginManager.getLogin().mobile, tempMsg.from_mobile,
                            tempMsg.project_id, 1, tempMsg.from_uid);
                    UnReadDbManager.getInstance().saveMsg(msgUnreadRecord);
                    saveMessage(tempMsg);
                }
            } else if (type.equals("kickout")) {
                // Clears the service's reconnect flag before disconnecting.
                CCJChatServerService.isSelfConnect = false;
                Log.e("lxp", "不允许重连");
                disconnect();
                showLoginKickOffDialog();
            }
        } catch (Exception e) {
            MyLogger.e(e.getMessage());
        }
    }

    public void loadOffLineMessage() {
        MessageReceiveService.start();
    }

    /**
     * Calls each listener synchronously on the caller's thread. obj is an Integer login code for
     * WEBSOCKET_LOGIN and the MessageEntity for SUPPLY_CHAT_SAY.
     */
    public void notifyDataChanged(int eventType, Object obj) {
        if (null == mIBindList) return;
        for (int i = 0; i < mIBindList.size(); i++) {
            mIBindList.get(i).bindData(eventType, obj);
        }
    }

    /**
     * The receive and report services are stopped only when the socket was connected.
     */
    public void disconnect() {
        if (wsC != null && wsC.isConnected()) {
            wsC.disconnect();
            MessageReceiveService.stop();
            MessageReportService.stop();
        }
    }

    public void playSmsNotification() {
        Vibrator vb = (Vibrator) App.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 500 ms.
        vb.vibrate(500);
    }

    /**
     * messageId serves as both the PendingIntent request code and the notification id, so a second
     * message with the same id replaces the earlier notification. The title shows the text for
     * text messages and "语音" for every other mod, pictures included. Any failure is logged and no
     * notification is shown.
     */
    public synchronized void showNotification(MessageEntity msg) {

        long when = System.currentTimeMillis();

        Intent intent = null;
        try {
            intent = new Intent(App.getAppContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent resultPi = PendingIntent.getActivity(
                    App.getAppContext(), msg.messageId, intent, 0);
            NotificationManager nm = (NotificationManager) App.getInstance()
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            Notification notify = new Notification.Builder(App.getAppContext())
                    .setSmallIcon(R.mipmap.push)
                    .setTicker(msg.getMsgNotifyType())
                    .setContentTitle((msg.getMod() == MsgItemType.MSG_TYPE_TEXT) ? msg.getContent() : "语音")
                    .setContentIntent(resultPi)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setWhen(when).getNotification();
            // The notification is removed once the user taps it.
            notify.flags |= Notification.FLAG_AUTO_CANCEL;

            nm.notify(msg.messageId, notify);
        } catch (Exception e) {
            MyLogger.e("exception" + e.getMessage());
        }
    }

    /**
     * True only when the top task belongs to this package, at least one chat tag is registered and
     * isScreenOff is false.
     */
    public boolean isChatOnScreen() {
        String packageName = App.getAppContext().getPackageName();
        ActivityManager am = (ActivityManager) App.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        String processName, currentPck;

        // Asking for one task returns at most the top task.
        List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1);
        List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
        List<ActivityManager.RecentTaskInfo> appTask = am.getRecentTasks(Integer.MAX_VALUE, 1);

        if (tasksInfo.size() > 0 && appTask.size() > 0) {
            currentPck = tasksInfo.get(0).topActivity.getPackageName();
            processName = procList.get(0).processName;
            MyLogger.e("运行 包名:" + currentPck + "进程名:" + processName);
            if (packageName.equals(currentPck) && chatTagList.size() > 0) {
                return !isScreenOff;
            }
        }
        return false;
    }

    /**
     * Shows a toast, resets the stored hasSetToken flag and opens the login screen. NEW_TASK is
     * needed because the application context is not an activity.
     */
    private void showLoginKickOffDialog() {
        Toast.makeText(App.getAppContext(), "异地登陆,请重新登陆", Toast.LENGTH_SHORT).show();
        LocalConfig.getInstance(App.getAppContext()).putBoolleanValue("hasSetToken", false);
        Intent intent = new Intent(App.getAppContext(), LoginAc.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getAppContext().startActivity(intent);
    }

    /**
     * Ignores a tag that is already present, so each tag is held once and a single removeChatTag
     * removes it.
     */
    public void addChatTag(String tag) {
        if (!this.chatTagList.contains(tag)) {
            chatTagList.add(tag);
        }
    }

    public void removeChatTag(String tag) {
        if (this.chatTagList.contains(tag)) {
            chatTagList.remove(tag);
        }
    }

    /**
     * For voice messages from another user, status is overwritten with 24, which drops any failed
     * flag; the user's own voice messages keep their status. Every other mod gets the unread bit
     * added. Needs a logged-in user and a non-null from_mobile. The listener event fires only for
     * messages from others, and a report for messageId is started in every case.
     */
    public void saveMessage(MessageEntity tempMsg) {
        if (tempMsg.getMod() == MsgItemType.MSG_TYPE_VOICE) {
            if (!tempMsg.from_mobile.equals(LoginManager.getLogin().mobile)) {
                tempMsg.status = 24;
            }
        } else {
            tempMsg.status |= Constance.MsgFlag.FLAG_UNREAD;
        }
        ChatDbManager.getInstance().saveMsg(tempMsg);
        if (!tempMsg.from_mobile.equals(LoginManager.getLogin().mobile)) {
            MessageSend.getInstance().notifyDataChanged(Constance.NetworkType.SUPPLY_CHAT_SAY, tempMsg);
        }
        MyLogger.e("asd" + tempMsg.messageId);
        sendMessageReport(tempMsg.messageId);
    }

    public void sendMessageReport(int lastId) {
        MessageReportService.start(lastId);
    }

}
