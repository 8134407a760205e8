/*
 * Sends one chat message report to the server for each start command. start puts a message id in
 * the "lastId" extra, and onStartCommand reads it and enqueues a report request. Requests are sent
 * one at a time from a queue. callBack parses each response, removes the head and sends the next;
 * on status 2 it also shows a failure toast. A successful report needs no further work, so
 * onSuccess is empty.
 */
package com.garnovo.yqp.modules.chat.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.garnovo.yqp.R;
import com.garnovo.yqp.app.App;
import com.garnovo.yqp.base.BaseEntry;
import com.garnovo.yqp.config.AppConfig;
import com.garnovo.yqp.http.HttpRes;
import com.garnovo.yqp.http.InterfaceReqInfo;
import com.garnovo.yqp.http.httpUtils.JsonPaserFactory;
import com.garnovo.yqp.manager.LoginManager;
import com.garnovo.yqp.utils.MyLogger;
import com.qp333.internet.AjaxCallBack;
import com.qp333.internet.FastHttp;
import com.qp333.internet.InternetConfig;
import com.qp333.internet.ResponseEntity;

import java.util.HashMap;
import java.util.Stack;

public class MessageReportService extends Service {
    /**
     * Set in request and cleared when the head is removed; while true, a new report only waits in
     * the queue.
     */
    public boolean isRequesting = false;
    public boolean isFinished = false;

    public boolean isSecretError = false;
    public int requestSecretTimes = 0;

    /**
     * FIFO: add appends and firstElement is the oldest, so start(5) then start(7) sends lastId 5
     * first.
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
                        // nextReq is not called here, so later reports wait until the next ajax
                        // call sends the head.
                        isRequesting = false;
                    }
                    if (baseEntry.number != -1) {
                        MyLogger.e("BaseActivity callBack url="
                                + status.getUrl());
                        MyLogger.e("BaseActivity callBack content="
                                + status.getContentAsString());
                        // Any status other than 0 or 2 leaves the head queued and isRequesting
                        // true.
                        switch (status.getStatus()) {
                            case 0:
                                if (!isFinished) {
                                    if (stack.size() > 0)
                                        stack.remove(stack.firstElement());
                                    isRequesting = false;
                                    // The next report is sent before the result is handled.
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
        MyLogger.e("MessageReportService onStartCommand");
        // -1 is the default for a missing extra, and such a command sends nothing; start(42) sends
        // lastId "42".
        int lastId = intent.getIntExtra("lastId", -1);
        MyLogger.e("MessageReportService+="+lastId);
        if (lastId != -1) {
            sendMessageReport(lastId);
        }
        // If the service is killed, the system restarts it and redelivers the last intent, whose
        // lastId is then reported again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Afterwards callBack ignores status 0 and 2, and ajax only queues.
        isFinished = true;
    }

    public void ajax(String action, HashMap<String, String> params, int key) {
        // Slashes become underscores before BASE_URL is prepended, e.g. "a/b" becomes "a_b".
        String subAction = action.replaceAll("/", "_");
        InterfaceReqInfo reqInfo = new InterfaceReqInfo(subAction, params, key);
        stack.add(reqInfo);
        if (isFinished) {
            return;
        } else if (!isRequesting) {
            nextReq();
        }
    }

    public void nextReq() {
        if (stack.size() > 0) {
            InterfaceReqInfo reqInfo = stack.firstElement();
            request(reqInfo);
        }
    }

    public void request(InterfaceReqInfo reqInfo) {
        isRequesting = true;
        InternetConfig config = new InternetConfig();
        config.setKey(reqInfo.key);
        if (LoginManager.getLogin() != null) {
            if (reqInfo.params == null) {
                reqInfo.params = new HashMap<>();
            }
            // sessionid goes into this request's params map, created if null, only while a user is
            // logged in.
            reqInfo.params.put("sessionid", LoginManager.getLogin().sessionid);
            MyLogger.e(LoginManager.getLogin().sessionid);
        }
        String url = AppConfig.BASE_URL + reqInfo.action;
        // Any exception thrown here reaches the caller after isRequesting was already set, with
        // the request still at the head.
        FastHttp.ajaxForm(url, reqInfo.params, null, config, callBack);
        MyLogger.e("url->" + url);
    }


    /**
     * Nothing to do: callBack has already dequeued the report and sent the next one.
     */
    private void onSuccess(BaseEntry entry) {
    }

    private void onFaild(BaseEntry entry) {
        if (isFinished) {
            return;
        }
        Toast.makeText(App.getAppContext(), App.getAppContext().getResources().getString(R.string.http_fail), Toast.LENGTH_SHORT).show();
    }

    private void sendMessageReport(int messageId) {
        MyLogger.e("sendMessageReport");
        final String ACTION = HttpRes.getAction(HttpRes.REQUEST_CODE_CHAT_MESSAGEREPORT);
        HashMap<String, String> params = new HashMap<>();
        params.put("lastId", messageId + "");
        ajax(ACTION, params, HttpRes.REQUEST_CODE_CHAT_MESSAGEREPORT);
    }

    public static void start(int messageId) {
        Intent intent = new Intent(App.getAppContext(), MessageReportService.class);
        // The id travels as an intent extra, so a redelivered intent carries it again.
        intent.putExtra("lastId", messageId);
        App.getAppContext().startService(intent);

    }


    public static void stop() {
        Intent intent = new Intent(App.getAppContext(), MessageReportService.class);
        App.getAppContext().stopService(intent);
    }
}
