/*
 * Base fragment that inflates and caches a subclass's root view, shows toasts and dialogs, and
 * sends HTTP form requests one at a time from a queue. ajax adds a request to the queue, nextReq
 * sends the oldest one, and the shared callBack removes it, clears isRequesting and sends the next
 * before handing the parsed BaseEntry to onSuccess or onFaild. baseHandler shows and closes the
 * loading dialog on the thread that built the fragment. isFinished, set in onDestroyView and reset
 * in onCreateView, stops queue work and dialogs once the view is gone. ajaxFrom posts signed
 * requests outside the queue.
 */
package com.garnovo.yqp.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pc.util.Handler_Inject;
import com.garnovo.yqp.R;
import com.garnovo.yqp.config.AppConfig;
import com.garnovo.yqp.config.Constance;
import com.garnovo.yqp.config.LocalConfig;
import com.garnovo.yqp.http.InterfaceReqInfo;
import com.garnovo.yqp.http.httpUtils.HttpUtil;
import com.garnovo.yqp.http.httpUtils.JsonPaserFactory;
import com.garnovo.yqp.manager.LoginManager;
import com.garnovo.yqp.modules.login.LoginAc;
import com.garnovo.yqp.utils.JsonUtil;
import com.garnovo.yqp.utils.MyLogger;
import com.garnovo.yqp.utils.SharedPreferencesUtil;
import com.garnovo.yqp.utils.Tools;
import com.garnovo.yqp.view.dialog.LoadingDialog;
import com.qp333.internet.AjaxCallBack;
import com.qp333.internet.FastHttp;
import com.qp333.internet.InternetConfig;
import com.qp333.internet.ResponseEntity;

import java.io.File;
import java.util.HashMap;
import java.util.Stack;

import org.json.JSONException;

/**
 * Subclasses supply their layout through inflateMainView, set up views in initView, and react to
 * results by overriding onSuccess, onFaild and onConfirmDgOk.
 */
public class BaseFg extends Fragment {

    AlertDialog.Builder builder;

    /**
     * Captured in onCreate and used later by showToask, the loading dialog and the login redirect,
     * so these depend on onCreate having run.
     */
    protected FragmentActivity mActivity;
    protected LayoutInflater mInflater;
    protected FragmentManager fm;
    protected BaseFg instance;
    protected Resources mResources;

    public View mMainlay;
    public View mTitleView;

    public SharedPreferencesUtil preferences;
    protected FragmentTransaction ft;

    protected int index;

    protected FrameLayout linearLayout;
    /**
     * Set to this in onCreate.
     */
    public Fragment mFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken here rather than in onCreateView so the inflater, preferences and resources exist
        // before any view work begins.
        mActivity = getActivity();
        mInflater = LayoutInflater.from(mActivity);
        preferences = SharedPreferencesUtil.getInstance(getActivity());
        mResources = getResources();
        mFragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The root view is kept across view destruction; a cached view still attached to an old
        // parent is detached so it can be returned again, and a cached view with no parent is
        // replaced by a fresh inflation.
        if (mMainlay == null) {
            mMainlay = inflateMainView(inflater, container);
        } else {
            if (mMainlay.getParent() != null) {
                ((ViewGroup) mMainlay.getParent()).removeView(mMainlay);
            } else {
                mMainlay = inflateMainView(inflater, container);
            }
        }

        // Injection runs on every onCreateView, so injected fields always point into the view
        // being returned.
        Handler_Inject.injectFragment(this, mMainlay);
        // Both flags are reset because onDestroyView set isFinished, and a callback that arrived
        // while finished may have left isRequesting true, which would block nextReq for the new
        // view.
        isFinished = false;
        isRequesting = false;
        // A subclass whose inflateMainView returns null gets an empty placeholder View.
        return mMainlay != null ? mMainlay : new View(mActivity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView runs after the activity is created and after injection in onCreateView, so
        // subclasses can use both mActivity and injected views.
        initView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // From here on the handler ignores its messages and the callback stops changing the queue
        // or calling the result hooks.
        isFinished = true;
        closeWationDialog();
    }

    public void initView() {
    }

    /**
     * Default returns null, which gives the blank placeholder view in onCreateView.
     */
    public View inflateMainView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    public void inflaeteTitleView(int layoutResID, ViewGroup container) {
        // Inflated with no root, so the width and height below are set in code: full width, height
        // fitted to content; the title is added at the end of container. Needs mInflater from
        // onCreate.
        mTitleView = mInflater.inflate(layoutResID, null);
        LinearLayout.LayoutParams childLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mTitleView.setLayoutParams(childLayoutParams);
        container.addView(mTitleView);
    }

    /**
     * One Toast shared by toastMsg and showToask; each call gives it a freshly inflated view, and
     * show() on the same Toast object is used for each message.
     */
    private Toast mToast;

    public void toastMsg(String msg) {
        toastMsg(msg, 0);

    }

    /**
     * 显示自定义样式的toast，showTime未使用
     */
    public void toastMsg(String msg, int showTime) {
        // Messages that Tools.isNull rejects show nothing.
        if (!Tools.isNull(msg)) {
            if (mToast == null) {
                View localView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.toask_view, null);
                TextView localTextView = (TextView) localView
                        .findViewById(R.id.toaskMessage);
                localTextView.setText(msg);
                // makeText only creates the Toast; the custom view set next replaces its default
                // look.
                mToast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
                mToast.setView(localView);
            } else {
                View localView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.toask_view, null);
                TextView localTextView = (TextView) localView
                        .findViewById(R.id.toaskMessage);
                localTextView.setText(msg);
                mToast.setView(localView);
            }
            mToast.show();
        }
    }

    /**
     * Builds a two-button confirm dialog that cannot be closed by touching outside; OK dismisses
     * and then calls onConfirmDgOk, Cancel only dismisses.
     */
    public void showConfrimDialog(String title, String content) {
        View convertView = LayoutInflater.from(getActivity()).inflate(
                R.layout.dialog_order_finished_layout, null);
        final Dialog dialog = new AlertDialog.Builder(getActivity())
                .create();
        dialog.setCanceledOnTouchOutside(false);
        // Content and width are set after show(), once the dialog window exists.
        dialog.show();
        dialog.setContentView(convertView);
        WindowManager windowManager = getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Width is 80 percent of the display width, for example 1080 px gives 864 px; height is
        // left to the window's own setting.
        lp.width = (int) (display.getWidth() * 0.8); // 设置宽度
        dialog.getWindow().setAttributes(lp);

        TextView okTv = (TextView) convertView
                .findViewById(R.id.dialog_btn_ok);
        TextView cancelTv = (TextView) convertView
                .findViewById(R.id.dialog_btn_cancel);
        View btnDivider = convertView.findViewById(R.id.dialog_btn_divider);
        TextView titleTv = (TextView) convertView
                .findViewById(R.id.dialog_title);
        TextView msgTv = (TextView) convertView
                .findViewById(R.id.dialog_message);
        titleTv.setText(title);
        msgTv.setText(content);

        // Cancel and its divider are made visible so both buttons appear.
        cancelTv.setVisibility(View.VISIBLE);
        btnDivider.setVisibility(View.VISIBLE);

        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onConfirmDgOk();
            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Hook for the confirm dialog's OK button; the default does nothing.
     */
    public void onConfirmDgOk() {

    }

    @SuppressLint("InflateParams")
    public void showToask(String text) {
        if (!TextUtils.isEmpty(text)) {
            if (mToast == null) {
                View localView = LayoutInflater.from(mActivity).inflate(
                        R.layout.toask_view, null);
                TextView localTextView = (TextView) localView
                        .findViewById(R.id.toaskMessage);
                localTextView.setText(text);
                mToast = Toast.makeText(mActivity, text, Toast.LENGTH_SHORT);
                mToast.setView(localView);
            } else {
                View localView = LayoutInflater.from(mActivity).inflate(
                        R.layout.toask_view, null);
                TextView localTextView = (TextView) localView
                        .findViewById(R.id.toaskMessage);
                localTextView.setText(text);
                mToast.setView(localView);
            }
            mToast.show();
        }
    }

    public void showErrorDialog(String message) {
        // Null or empty messages produce no dialog.
        if (!TextUtils.isEmpty(message)) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(message)
                    .setTitle("提示")
                    .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();

        }

    }

    /**
     * Created on first use and reused afterwards.
     */
    private LoadingDialog wationDialog;
    public boolean isFinished = false;
    public boolean isRequesting = false;
    public boolean isSecretError = false;

    public int requestSecretTimes = 0;
    /**
     * Used as a first-in, first-out queue: requests are appended and always read and removed at
     * firstElement.
     */
    private Stack<InterfaceReqInfo> stack = new Stack<>();

    /**
     * 加载对话框的提示信息，为空时不显示加载对话框
     */
    public String progressMsg = "正在操作，请稍等...";


    /**
     * A Handler built with no Looper binds to the thread that constructs the fragment, so dialog
     * and error handling run there even when messages are posted from elsewhere.
     */
    public Handler baseHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isFinished) {
                switch (msg.what) {
                    // SHOWWATERDIALOG shows the loading dialog, and DISMISSWATERDIALOG closes it.
                    // Once isFinished is set, every message is ignored.
                    case BaseAc.SHOWWATERDIALOG:
                        startWationDialog();
                        break;

                    case BaseAc.DISMISSWATERDIALOG:
                        // This drops any show message that is still pending, so one queued
                        // before this close cannot reopen the dialog afterwards.
                        removeMessages(BaseAc.SHOWWATERDIALOG);
                        closeWationDialog();
                        break;

                    case Constance.ERROR.NO_NETWORK:
                        showErrorDialog("当前网络不可用！");
                        break;
                    case BaseAc.SHOWERRORMESSAGE:
                        // Expects the text under the key "error" in the message's Bundle; an empty
                        // text shows nothing.
                        showErrorDialog(msg.getData().getString("error"));
                        break;
                    default:
                        break;
                }
            }
        }
    };

    public void startWationDialog() {
        // Skipped when progressMsg is empty or the fragment has no activity.
        if (!TextUtils.isEmpty(progressMsg) && getActivity() != null) {
            if (wationDialog == null) {
                wationDialog = new LoadingDialog(getActivity(), R.style.MyDialog);
            }
            wationDialog.setCanceledOnTouchOutside(false);
            wationDialog.goShow();
        }
    }

    public void closeWationDialog() {
        // Safe to call before any dialog was created, which onDestroyView relies on.
        if (wationDialog != null) {
            wationDialog.dismiss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // onDestroyView already closes the dialog directly; this message is acted on only while
        // isFinished is false.
        baseHandler.sendEmptyMessage(BaseAc.DISMISSWATERDIALOG);
    }

    /**
     * Slashes in the action become underscores, for example "user/login" becomes "user_login". The
     * request is always queued, but it is sent now only when nothing is in flight and the view is
     * alive; otherwise it waits for the callback's nextReq. The loading dialog is requested only
     * when showDialog is true.
     */
    public void ajax(String action, HashMap<String, String> params, int key, boolean showDialog) {
        action = action.replaceAll("/", "_");
        InterfaceReqInfo info = new InterfaceReqInfo(action, params, key);
        stack.add(info);
        if (!isFinished && !isRequesting) {
            if (stack != null && stack.size() > 0 && baseHandler != null && showDialog) {
                baseHandler.sendEmptyMessage(BaseAc.SHOWWATERDIALOG);
            }
            nextReq();
        }
    }

    /**
     * 网络访问
     *
     * @param action
     * @param params
     * @param key
     */
    public void ajax(String action, HashMap<String, String> params, int key) {
        // Same as the four-argument version with showDialog always true.
        action = action.replaceAll("/", "_");
        InterfaceReqInfo info = new InterfaceReqInfo(action, params, key);
        stack.add(info);
        if (!isFinished && !isRequesting) {
            if (stack != null && stack.size() > 0 && baseHandler != null) {
                baseHandler.sendEmptyMessage(BaseAc.SHOWWATERDIALOG);
            }
            nextReq();
        }
    }

    public void nextReq() {
        if (stack.size() > 0 && !isRequesting) {
            // The oldest queued request goes first. It stays in the queue until its callback
            // removes it. While a request is in flight nothing more is sent.
            InterfaceReqInfo reqInfo = stack.firstElement();
            request(reqInfo);
        }
    }

    /**
     * isRequesting is set before sending so ajax and nextReq hold further requests until callBack
     * clears it.
     */
    public void request(InterfaceReqInfo current) {
        isRequesting = true;
        InternetConfig config = new InternetConfig();
        // The key travels with the request so callBack can pass it to the JSON parser and pick the
        // result type.
        config.setKey(current.key);
        if (LoginManager.getLogin() != null) {
            if (current.params == null) {
                current.params = new HashMap<>();
            }
            // The sessionid is written into current.params, so a map passed to ajax gets this
            // entry too.
            current.params.put("sessionid", LoginManager.getLogin().sessionid);
        }

        // The action is appended to the base URL, which lets callBack tell queued replies from
        // ajaxFrom replies by URL.
        String url = AppConfig.BASE_URL + current.action;
        FastHttp.ajaxForm(url, current.params, null, config, callBack);
        MyLogger.e("url->" + url);
        // 只记录参数名，不把sessionid写进日志
        MyLogger.e("param->" + (current.params != null ? current.params.keySet() : null));
    }

    /**
     * Not queued and does not touch isRequesting, so it can run while a queued request is in
     * flight. All fields are sent as one JSON string under "params", signed together with the
     * action name and a millisecond timestamp.
     */
    public void ajaxFrom(final String actionName, HashMap<String, Object> jsonParams, HashMap<String, File> files, int key) {
        InternetConfig config = new InternetConfig();
        config.setKey(key);
        HashMap<String, String> params = new HashMap<>();
        String json = "";
        try {
            if (LoginManager.getLogin() != null) {
                if (jsonParams == null) {
                    jsonParams = new HashMap<String, Object>();
                }
                jsonParams.put("sessionid", LoginManager.getLogin().sessionid);
            }
            // If JSON building throws, json stays empty and no "params" entry is added, but the
            // request is still signed and sent.
            json = JsonUtil.getJSONObject(jsonParams).toString();
            params.put("params", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String timestamp = System.currentTimeMillis() + "";
        String sign = HttpUtil.getSign("params=" + json, actionName, timestamp);
        // The signature, action name and timestamp are passed to HttpUtil.setBaseConfig along with
        // params before sending.
        HttpUtil.setBaseConfig(params, sign, actionName, timestamp);
        // Posted to the base URL with no action suffix; callBack treats that URL as not queued.
        String url = AppConfig.BASE_URL;
        FastHttp.ajaxForm(url, params, files, config, callBack);
        MyLogger.e("url->" + url);
        // 只记录参数名，不把sessionid写进日志
        MyLogger.e("param->" + params.keySet());
    }

    /**
     * Shared by request and ajaxFrom; queue changes apply only to queued replies.
     */
    public AjaxCallBack callBack = new AjaxCallBack() {

        @Override
        public void callBack(ResponseEntity response) {
            // An ajaxFrom reply (posted to BASE_URL itself) was never queued, so it leaves the queue
            // as it is.
            boolean queued = response == null || !AppConfig.BASE_URL.equals(response.getUrl());
            // A reply with no content goes to the else branch below.
            if (response != null && response.getContentAsString() != null) {
                // The dismiss message is sent only while the queue is non-empty, so an ajaxFrom
                // reply with an empty queue leaves the dialog as it is.
                if (stack != null && stack.size() > 0 && baseHandler != null) {
                    baseHandler.sendEmptyMessage(BaseAc.DISMISSWATERDIALOG);
                }
                BaseEntry baseEntry = JsonPaserFactory.paserObj(response.getContentAsString(), response.getKey());
                // number == -1 means the session has expired. The stored login and the hasSetToken
                // flag are cleared, the request leaves the queue, and the login screen is opened
                // with request code 3.
                if (baseEntry.number == -1) {
                    // Only the login screen depends on isFinished; the rest of the expiry handling
                    // runs either way. nextReq is not called, so later queued requests wait for
                    // another ajax call.
                    if (!isFinished)
                        startActivityForResult(new Intent(mActivity, LoginAc
                                .class), 3);
                    LoginManager.setLogin(null);
                    LocalConfig.getInstance(BaseFg.this.mActivity)
                            .putBoolleanValue("hasSetToken", false);
                    showToask("登录过期,请重新登录!");
                    if (queued && stack.size() > 0)
                        stack.remove(stack.firstElement());
                    if (queued)
                        isRequesting = false;
                } else {
                    MyLogger.e("BaseActivity callBack url=" + response.getUrl());
                    MyLogger.e("BaseActivity callBack content=" + response.getContentAsString());
                    // Status 0 is success, and 2 or any other is failure. Both remove the finished
                    // request and clear isRequesting.
                    switch (response.getStatus()) {
                        case 0:// 加载成功
                            // When finished, nothing is removed and isRequesting stays true until
                            // onCreateView resets it.
                            if (!isFinished) {
                                if (queued && stack.size() > 0) {
                                    stack.remove(stack.firstElement());
                                }
                                if (queued)
                                    isRequesting = false;
                                // The next request is sent before onSuccess runs, so the subclass
                                // handles this result while the following one may already be in
                                // flight.
                                nextReq();
                                onSuccess(baseEntry);
                            }

                            break;
                        case 2:// 加载失败
                        default:// any other status fails too
                            if (!isFinished) {
                                if (queued && stack.size() > 0) {
                                    stack.remove(stack.firstElement());
                                }
                                if (queued)
                                    isRequesting = false;
                                if (!isFinished) {
                                    nextReq();
                                    onFaild(baseEntry);
                                }
                            }
                            break;
                    }
                }
            } else {
                // With no response body, a toast is shown, the loading dialog is closed and the
                // request leaves the queue.
                showToask(BaseFg.this.mResources.getString(R.string.empty_data));
                if (stack != null && stack.size() > 0
                        && baseHandler != null) {
                    baseHandler.sendEmptyMessage(BaseAc.DISMISSWATERDIALOG);
                }
                if (queued && stack.size() > 0)
                    stack.remove(stack.firstElement());
                if (queued)
                    isRequesting = false;
                // Unlike the status branches, the queue is popped here even when finished, and
                // only sending the next request waits for a live view.
                if (!isFinished)
                    nextReq();
            }
        }

        @Override
        public boolean stop() {
            return false;
        }
    };

    /**
     * Hook for successful replies; the default does nothing.
     */
    public void onSuccess(BaseEntry baseEntry) {

    }

    /**
     * Default failure handling shows a generic toast while the view is alive; overrides replace
     * it.
     */
    public void onFaild(BaseEntry baseEntry) {
        if (!isFinished) {
            showToask(getActivity().getResources().getString(R.string.http_fail));
        }
    }
}
