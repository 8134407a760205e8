/*
 * Fetches a user's profile by mobile number and stores it through UserIfoDbManager. Each start
 * command that carries a "mobile" extra enqueues one request. Requests are sent one at a time from
 * a queue whose head callBack removes before sending the next. A status 0 response for the
 * user-info key is saved, while status 2 shows a failure toast. Repeated starts for the same
 * mobile each queue a request, since nothing here filters duplicates.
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
import com.garnovo.yqp.db.UserIfoDbManager;
import com.garnovo.yqp.http.HttpRes;
import com.garnovo.yqp.http.InterfaceReqInfo;
import com.garnovo.yqp.http.httpUtils.JsonPaserFactory;
import com.garnovo.yqp.manager.LoginManager;
import com.garnovo.yqp.model.Entry.UserIfoEntry;
import com.garnovo.yqp.utils.MyLogger;
import com.qp333.internet.AjaxCallBack;
import com.qp333.internet.FastHttp;
import com.qp333.internet.InternetConfig;
import com.qp333.internet.ResponseEntity;

import java.util.HashMap;
import java.util.Stack;

public class UserIfoService extends Service {

    /**
     * Set in request and cleared when callBack or the catch removes the head; while it is true,
     * ajax only queues.
     */
    public boolean isRequesting = false;
    public boolean isFinished = false;

    public boolean isSecretError = false;
    public int requestSecretTimes = 0;

    /**
     * FIFO: add appends and firstElement is the oldest, so start("A") then start("B") fetches A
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
                        // nextReq is not called here, so remaining requests wait until ajax is
                        // next called.
                        isRequesting = false;
                    }
                    if (baseEntry.number != -1) {
                        MyLogger.e("BaseActivity callBack url="
                                + status.getUrl());
                        MyLogger.e("BaseActivity callBack content="
                                + status.getContentAsString());
                        // Any other status leaves the head queued and isRequesting true.
                        switch (status.getStatus()) {
                            case 0:
                                if (!isFinished) {
                                    if (stack.size() > 0)
                                        stack.remove(stack.firstElement());
                                    isRequesting = false;
                                    // The next request goes out before this result is saved.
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
        // Both the extras bundle and the mobile string are checked, so a start without a mobile
        // queues nothing.
        if (intent.getExtras()!=null){
            String mobile=intent.getExtras().getString("mobile");
            if (mobile!=null){
                getUserIfo(mobile);
            }
        }
        // After a kill the system restarts the service and redelivers the last intent, so that
        // mobile is fetched again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Afterwards status 0 and 2 responses are ignored, and ajax queues without sending.
        isFinished = true;
    }

    public void ajax(String action, HashMap<String, String> params, int key) {
        // Slashes become underscores, e.g. "a/b" is sent as "a_b".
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
            // Adds sessionid to this request's params, creating the map if null, only while a user
            // is logged in.
            reqInfo.params.put("sessionid", LoginManager.getLogin().sessionid);
            MyLogger.e(LoginManager.getLogin().sessionid);
        }

        String url = AppConfig.BASE_URL + reqInfo.action;
        try {
            // A request that cannot be sent leaves the queue, as a failed one does.
            FastHttp.ajaxForm(url, reqInfo.params, null, config, callBack);
        } catch (Exception e) {
            MyLogger.e(e.getMessage());
            // This request is the head, since request is only called by nextReq with the head.
            // Trying the next one right away means a run of unsendable requests drains the queue
            // in order.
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
        // The cast relies on the parser returning a UserIfoEntry for this key; other keys are
        // ignored.
        if (entry.key == HttpRes.REQUEST_CODE_USER_INFO) {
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

    private void getUserIfo(String mobile) {
        final String ACTION = HttpRes.getAction(HttpRes.REQUEST_CODE_USER_INFO);
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        ajax(ACTION, params, HttpRes.REQUEST_CODE_USER_INFO);
    }


    public static void start(String mobile) {
        Intent intent = new Intent(App.getAppContext(), UserIfoService.class);
        // The mobile travels as an intent extra and is read back in onStartCommand.
        intent.putExtra("mobile",mobile);
        App.getAppContext().startService(intent);

    }


    public static void stop() {
        Intent intent = new Intent(App.getAppContext(), UserIfoService.class);
        App.getAppContext().stopService(intent);
    }

}
