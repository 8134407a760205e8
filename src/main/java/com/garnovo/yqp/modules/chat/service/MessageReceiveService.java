/*
 * Fetches offline chat messages for the logged-in user and stores them locally. Each start command
 * requests messages newer than the latest stored dateline. Requests go through a queue that sends
 * one at a time; callBack parses each response, removes the head, sends the next and routes the
 * result to onSuccess or onFaild by status. saveOfflineMessage marks incoming messages unread and
 * queues user-info requests and reports for parties not yet seen. It then saves, on a Handler,
 * only messages whose crc is not yet stored and signals a count change once. isFinished, set in
 * onDestroy, stops handling of later responses.
 */
package com.garnovo.yqp.modules.chat.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.garnovo.yqp.R;
import com.garnovo.yqp.app.App;
import com.garnovo.yqp.base.BaseEntry;
import com.garnovo.yqp.config.AppConfig;
import com.garnovo.yqp.config.Constance;
import com.garnovo.yqp.db.ChatDbManager;
import com.garnovo.yqp.db.UnReadDbManager;
import com.garnovo.yqp.db.UserIfoDbManager;
import com.garnovo.yqp.http.HttpRes;
import com.garnovo.yqp.http.InterfaceReqInfo;
import com.garnovo.yqp.http.httpUtils.JsonPaserFactory;
import com.garnovo.yqp.manager.LoginManager;
import com.garnovo.yqp.manager.MsgManager;
import com.garnovo.yqp.model.Entry.OfflineMsgEntry;
import com.garnovo.yqp.model.Entry.UserIfoEntry;
import com.garnovo.yqp.model.MsgUnreadRecord;
import com.garnovo.yqp.modules.chat.chat.MessageEntity;
import com.garnovo.yqp.modules.chat.chat.MessageSend;
import com.garnovo.yqp.modules.chat.chat.MsgItemType;
import com.garnovo.yqp.utils.MyLogger;
import com.garnovo.yqp.utils.TimeUtil;
import com.qp333.internet.AjaxCallBack;
import com.qp333.internet.FastHttp;
import com.qp333.internet.InternetConfig;
import com.qp333.internet.ResponseEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

public class MessageReceiveService extends Service {

    /**
     * Set in request and cleared when the head is removed; while it is true, ajax only queues
     * behind the request in flight.
     */
    public boolean isRequesting = false;
    /**
     * Set in onDestroy; afterwards responses with status 0 or 2 are ignored, and ajax queues
     * without sending.
     */
    public boolean isFinished = false;

    public boolean isSecretError = false;
    public int requestSecretTimes = 0;

    /**
     * Used as a FIFO queue: add appends at the end and firstElement is the oldest. Requests
     * therefore go out in the order ajax received them, e.g. offline fetch, then user info, then
     * report.
     */
    private Stack<InterfaceReqInfo> stack = new Stack<InterfaceReqInfo>();

    public AjaxCallBack callBack = new AjaxCallBack() {
        @Override
        public boolean stop() {
            return false;
        }

        @Override
        public void callBack(ResponseEntity status) {
            if (status != null) {
                if (status.getContentAsString() != null) {
                    final BaseEntry baseEntry = JsonPaserFactory.paserObj(status.getContentAsString(),
                            status.getKey());
                    // An entry parsed with number -1 leaves the queue without a callback.
                    if (baseEntry.number == -1) {
                        if (stack.size() > 0)
                            stack.remove(stack.firstElement());
                        // nextReq is not called here, so any remaining requests wait until the
                        // next ajax call sends the head.
                        isRequesting = false;
                    }
                    if (baseEntry.number != -1) {
                        MyLogger.e("BaseActivity callBack url="
                                + status.getUrl());
                        MyLogger.e("BaseActivity callBack content="
                                + status.getContentAsString());
                        // Status 0 and 2 each remove the head and advance; any other status leaves
                        // the head queued and isRequesting true.
                        switch (status.getStatus()) {
                            case 0:
                                if (!isFinished) {
                                    if (stack.size() > 0)
                                        stack.remove(stack.firstElement());
                                    isRequesting = false;
                                    // The next request is sent before the result is handled, so
                                    // requests that onSuccess enqueues line up behind it. If the
                                    // queue is empty, they are sent at once, because isRequesting
                                    // is now false.
                                    nextReq();
                                    onSuccess(baseEntry);
                                }
                                break;
                            case 2:
                                if (!isFinished) {
                                    if (stack.size() > 0)
                                        stack.remove(stack.firstElement());
                                    isRequesting = false;
                                    if (!isFinished) {
                                        nextReq();
                                        onFaild(baseEntry);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }

        }
    };
    /**
     * Mobiles this instance has already asked user info for; a party seen again in a later batch
     * is skipped.
     */
    private List<String> requestedMobiles = new ArrayList<>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command triggers a new fetch; with START_REDELIVER_INTENT, a killed service
        // is restarted and its last intent redelivered.
        loadOffLineMessage();
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only sets a flag: queued requests stay and responses still arrive, but callBack ignores
        // status 0 and 2 from now on.
        isFinished = true;
    }
    public void loadOffLineMessage() {
        final String ACTION = HttpRes.getAction(HttpRes.REQUEST_CODE_CHAT_OFFLINEMESSAGE);
        HashMap<String, String> params = new HashMap<>();
        // Needs a logged-in user, since getLogin() is dereferenced without a check; the log reads
        // dateline as milliseconds through Date.
        long dateline = ChatDbManager.getInstance().getDateLine(LoginManager.getLogin().mobile);
        MyLogger.e(TimeUtil.timeToStringWithOutSSS(new Date(dateline)));


        params.put("dateline", dateline + "");
        params.put("direction", "2");
        ajax(ACTION, params, HttpRes.REQUEST_CODE_CHAT_OFFLINEMESSAGE);
    }

    public void ajax(String action, HashMap<String, String> params, int key) {
        // Slashes become underscores before the base URL is prepended, e.g. "a/b" is sent as
        // "a_b".
        String subAction = action.replaceAll("/", "_");
        InterfaceReqInfo reqInfo = new InterfaceReqInfo(subAction, params, key);
        stack.add(reqInfo);
        // A finished service still queues the request but does not send it.
        if (isFinished) {
            return;
        } else if (!isRequesting) {
            nextReq();
        }
    }

    public void nextReq() {
        if (stack.size() > 0) {
            // Sends the head without removing it; only callBack or the catch in request removes
            // it.
            InterfaceReqInfo reqInfo = stack.firstElement();
            request(reqInfo);
        }
    }

    public void request(InterfaceReqInfo reqInfo) {
        isRequesting = true;
        InternetConfig config = new InternetConfig();
        config.setKey(reqInfo.key);
        if (LoginManager.getLogin()!=null){
            // Adds the current sessionid to this request's own params map, creating the map if
            // null; nothing is added while nobody is logged in.
            if (reqInfo.params==null){
                reqInfo.params=new HashMap<>();
            }
            reqInfo.params.put("sessionid", LoginManager.getLogin().sessionid);
            MyLogger.e(LoginManager.getLogin().sessionid);
        }


        String url = AppConfig.BASE_URL + reqInfo.action;
        try {
            // A request that cannot be sent leaves the queue, as a failed one does.
            FastHttp.ajaxForm(url, reqInfo.params, null, config, callBack);
        } catch (Exception e) {
            MyLogger.e(e.getMessage());
            // Removing by reference drops exactly this request, which is the head because nextReq
            // only ever sends the head.
            stack.remove(reqInfo);
            isRequesting = false;
            nextReq();
        }
        MyLogger.e("url->" + url);
    }

    public void onSuccess(BaseEntry entry) {
        if (entry == null) {
            return;
        }
        // The casts rely on JsonPaserFactory returning the matching entry class for each request
        // key.
        if (entry.key == HttpRes.REQUEST_CODE_CHAT_OFFLINEMESSAGE) {
            OfflineMsgEntry offlineMsgEntry = (OfflineMsgEntry) entry;
            if (offlineMsgEntry.messageEntities != null) {
                MyLogger.e("messageEntities" + offlineMsgEntry.messageEntities.size());
            } else {
                MyLogger.e("messageEntities解析出错");
            }
            // Called even when parsing gave null; saveOfflineMessage ignores a null or empty list.
            saveOfflineMessage(offlineMsgEntry.messageEntities);
        } else if (entry.key == HttpRes.REQUEST_CODE_CHAT_MESSAGEREPORT) {
            MyLogger.e("REQUEST_CODE_CHAT_MESSAGEREPORT");
        } else if (entry.key == HttpRes.REQUEST_CODE_USER_INFO) {
            UserIfoEntry userIfoEntry = (UserIfoEntry) entry;
            UserIfoDbManager.getInstance().saveUserIfo(userIfoEntry.userIfoBean);
        }
    }

    public void onFaild(BaseEntry entry) {
        if (isFinished) {
            return;
        }
        Toast.makeText(App.getAppContext(), App.getAppContext().getResources().getString(R.string.http_fail), Toast.LENGTH_SHORT).show();
    }

    public void saveOfflineMessage(final List<MessageEntity> messageEntities) {
        if (messageEntities != null && messageEntities.size() != 0) {
            for (int i = 0; i < messageEntities.size(); i++) {
                MessageEntity tempMsg = messageEntities.get(i);
                // The other party is to_mobile for own messages and from_mobile otherwise.
                // requestedMobiles keeps it to one user-info request per party for the life of this
                // instance. A report is sent only for the first incoming message from each sender,
                // with that message's id.
                if (tempMsg.from_mobile.equals(LoginManager.getLogin().mobile)) {
                    if (!requestedMobiles.contains(tempMsg.to_mobile)) {
                        requestedMobiles.add(tempMsg.to_mobile);
                        getUserIfo(tempMsg.to_mobile);
                    }
                } else {
                    if (!requestedMobiles.contains(tempMsg.from_mobile)) {
                        requestedMobiles.add(tempMsg.from_mobile);
                        getUserIfo(tempMsg.from_mobile);
                        sendMessageReport(tempMsg.messageId);
                    }
                }
                // Messages from others become unread, and voice messages get status 24 instead;
                // own messages keep their status.
                if (!tempMsg.from_mobile.equals(LoginManager.getLogin().mobile)) {
                    tempMsg.status = Constance.MsgFlag.FLAG_UNREAD;
                    if (tempMsg.mod == MsgItemType.MSG_TYPE_VOICE) {
                        tempMsg.status = 24;
                    }
                }
                // dateline is recomputed from the message's time string before saving.
                tempMsg.dateline = TimeUtil.StringToLong(tempMsg.getTime());
            }
            // Bound to the calling thread's looper, so the posted save below runs later on that
            // same thread, not in the background.
            final Handler handler = new Handler(Looper.myLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        MyLogger.e("SaveSuccess");
                        MsgManager.getInstance().countChange(1, new MsgUnreadRecord());
                        MessageSend.getInstance().notifyDataChanged(Constance.NetworkType.SUPPLY_CHAT_SAY, new MessageEntity());
                    }
                }
            };
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Turns true once any message is new, so message 1 is sent at most once per
                    // batch. E.g. 3 messages with 2 crcs already stored give one save, one unread
                    // record and one message 1.
                    boolean isSaveSuccess = false;
                    try {
                        // Store only messages not yet saved (matched by crc)
                        for (int i = 0; i < messageEntities.size(); i++) {
                            MessageEntity messageEntity = messageEntities.get(i);
                            List<MessageEntity> findMsg = ChatDbManager.getInstance().findByCrc(messageEntity.crc);
                            if (findMsg == null || findMsg.size() <= 0) {
                                isSaveSuccess = true;
                                ChatDbManager.getInstance().saveWithUser(messageEntity);
                                // Every newly saved message, own or incoming, gets a record built
                                // from its from_mobile, project_id and from_uid with the value 1.
                                MsgUnreadRecord msgUnreadRecord = new MsgUnreadRecord(LoginManager.getLogin().mobile, messageEntity.from_mobile, messageEntity.project_id, 1, messageEntity.from_uid);
                                UnReadDbManager.getInstance().saveMsgWithoutNotify(msgUnreadRecord);
                            }
                        }
                        if (isSaveSuccess) {
                            handler.sendEmptyMessage(1);
                        }
                    } catch (Exception e) {
                        MyLogger.e(e.getMessage());
                        // handleMessage acts only on what 1, so a failed save leaves just the log
                        // entry; messages saved before the exception stay saved.
                        handler.sendEmptyMessage(2);
                    }
                }
            });
        }
    }

    /**
     * Queues a lookup whose result onSuccess stores under REQUEST_CODE_USER_INFO.
     */
    public void getUserIfo(String mobile) {
        final String ACTION = HttpRes.getAction(HttpRes.REQUEST_CODE_USER_INFO);

        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        ajax(ACTION, params, HttpRes.REQUEST_CODE_USER_INFO);
    }

    /**
     * The message id is sent as the lastId parameter.
     */
    public void sendMessageReport(int messageId) {
        final String ACTION = HttpRes.getAction(HttpRes.REQUEST_CODE_CHAT_MESSAGEREPORT);
        HashMap<String, String> params = new HashMap<>();
        params.put("lastId", messageId + "");
        ajax(ACTION, params, HttpRes.REQUEST_CODE_CHAT_MESSAGEREPORT);
    }


    /**
     * Each call delivers another start command, which fetches offline messages again.
     */
    public static void start() {
        Intent intent = new Intent(App.getAppContext(), MessageReceiveService.class);
        App.getAppContext().startService(intent);

    }


    public static void stop() {
        Intent intent = new Intent(App.getAppContext(), MessageReceiveService.class);
        App.getAppContext().stopService(intent);
    }
}
