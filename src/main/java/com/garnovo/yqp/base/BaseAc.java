/*
 * Base activity that gives subclasses a title bar with left and right buttons, a serial HTTP
 * request queue, a loading dialog, and a reusable error dialog and toast. A subclass calls ajax
 * with an action path, parameters and an integer key; each call is queued, and only the head of
 * the queue is in flight at a time. The shared callBack parses the reply into a BaseEntry, closes
 * the loading dialog, removes the head, sends the next request and then calls onSuccess or
 * onFaild, which subclasses override and tell apart by key. Dialog work goes through baseHandler,
 * which ignores every message once isFinished is true.
 */
package com.garnovo.yqp.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.inject.InjectPLayer;
import com.android.pc.ioc.view.listener.OnClick;
import com.garnovo.yqp.R;
import com.garnovo.yqp.config.AppConfig;
import com.garnovo.yqp.config.Constance;
import com.garnovo.yqp.config.LocalConfig;
import com.garnovo.yqp.http.InterfaceReqInfo;
import com.garnovo.yqp.http.httpUtils.JsonPaserFactory;
import com.garnovo.yqp.manager.LoginManager;
import com.garnovo.yqp.modules.login.LoginAc;
import com.garnovo.yqp.utils.MyLogger;
import com.garnovo.yqp.utils.SharedPreferencesUtil;
import com.garnovo.yqp.view.dialog.LoadingDialog;
import com.qp333.internet.AjaxCallBack;
import com.qp333.internet.FastHttp;
import com.qp333.internet.InternetConfig;
import com.qp333.internet.ResponseEntity;

import java.util.HashMap;
import java.util.Stack;

@InjectPLayer(value = R.layout.ac_base)
public class BaseAc extends FragmentActivity {
    class Views {
        TextView tv_model_title_title;
        TextView tv_model_title_left;
        TextView tv_model_title_right;
        LinearLayout ll_model_title_left;
        LinearLayout ll_model_title_right;
    }

    @InjectAll
    Views v;
    public BaseAc mContext;
    public Resources mResources;
    public SharedPreferencesUtil sharePreference;
    Toast mtToast;
    /**
     * startWationDialog shows the loading dialog only when this text is non-empty, so setting it
     * to empty turns the dialog off.
     */
    public String progressMsg = "正在操作，请稍等...";
    private LoadingDialog wationDialog;
    /**
     * Only read in this class; once true, handler messages are ignored and the callback stops
     * moving the queue forward.
     */
    public boolean isFinished = false;
    /**
     * True from request until the callback has handled the reply; while true, ajax only queues.
     */
    public boolean isRequesting = false;
    /**
     * Used as a first-in first-out queue: ajax appends, the head is the request being sent, and
     * the callback removes the head when a reply arrives.
     */
    private Stack<InterfaceReqInfo> stack = new Stack<InterfaceReqInfo>();
    private AlertDialog mErrorDialog;

    @InjectInit
    private void init() {
        mContext = this;
        mResources = this.getResources();
        sharePreference = SharedPreferencesUtil.getInstance(mContext);
        initView();
    }

    /**
     * Empty hook for subclasses to set up their views.
     */
    public void initView() {
    }

    @InjectMethod(@InjectListener(ids = {R.id.ll_model_title_left, R.id.ll_model_title_right}, listeners = OnClick.class))
    private void click(final View view) {
        switch (view.getId()) {
            case R.id.ll_model_title_left:
                onLeft();
                break;
            case R.id.ll_model_title_right:
                onRight();
                // The right button is disabled for 300 ms after each tap, so a quick double tap
                // does not call onRight twice.
                v.ll_model_title_right.setClickable(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.ll_model_title_right.setClickable(true);
                    }
                }, 300);
                break;
        }
    }

    /**
     * The default left-button action closes the activity.
     */
    public void onLeft() {
        finish();
    }

    public void onRight() {
    }

    public void setTitle(String title) {
        v.tv_model_title_title.setText(title);
    }

    public void setLeftText(String text) {
        v.tv_model_title_left.setText(text);
    }

    public void setLeftImg(Drawable drawable) {
        v.tv_model_title_left.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    public void setRightText(String text) {
        // Setting the right text or image also makes the right area visible.
        v.ll_model_title_right.setVisibility(View.VISIBLE);
        v.tv_model_title_right.setText(text);
    }

    public void setRightImg(Drawable drawable) {
        v.ll_model_title_right.setVisibility(View.VISIBLE);
        v.tv_model_title_right.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 启动http请求
     *
     * @param action
     * @param params
     * @param key
     */
    public void ajax(String action, HashMap<String, String> params, int key) {
        // Slashes become underscores before the path is appended to BASE_URL, so an action of
        // user/login is sent to BASE_URL followed by user_login.
        String path = action.replaceAll("/", "_");
        InterfaceReqInfo info = new InterfaceReqInfo(path, params, key);
        // The request is always queued; it is sent right away only when no request is running and
        // the activity is not finished, otherwise a later callback picks it up.
        stack.add(info);
        if (!isFinished && !isRequesting) {
            if (stack != null && stack.size() > 0) {
                if (baseHandler != null) {
                    // The loading dialog is shown through the handler rather than directly.
                    baseHandler.sendEmptyMessage(SHOWWATERDIALOG);
                }
            }
            // Sends the queue head, which is this request unless earlier ones are still waiting.
            nextReq();
        }
    }

    /**
     * 启动http请求
     *
     * @param action
     * @param params
     * @param key
     * @param needLoadingdialog 是否显示加载框
     */
    public void ajax(String action, HashMap<String, String> params, int key, boolean needLoadingdialog) {
        // Same as the three-argument ajax, except that the loading dialog is shown only when
        // needLoadingdialog is true; the callback still sends the dismiss message either way.
        String path = action.replaceAll("/", "_");
        InterfaceReqInfo info = new InterfaceReqInfo(path, params, key);
        stack.add(info);
        if (!isFinished && !isRequesting) {
            if (needLoadingdialog) {
                if (stack != null && stack.size() > 0) {
                    if (baseHandler != null) {
                        baseHandler.sendEmptyMessage(SHOWWATERDIALOG);
                    }
                }
            }
            nextReq();
        }
    }

    /**
     * Sends the head without removing it; the callback removes it. An empty queue does nothing.
     */
    public void nextReq() {
        if (stack.size() > 0) {
            InterfaceReqInfo current = stack.firstElement();
            request(current);
        }
    }

    /**
     * 发起http
     *
     * @param current
     */
    public void request(InterfaceReqInfo current) {
        // Set before sending, so that ajax calls made while this request is in flight only queue.
        isRequesting = true;
        InternetConfig internetConfig = new InternetConfig();
        // The key travels with the request, comes back through response.getKey() and is passed to
        // the parser.
        internetConfig.setKey(current.key);
        // When logged in, the session id is added to the stored parameters, creating the map if it
        // was null, so the queued InterfaceReqInfo itself is changed.
        if (LoginManager.getLogin() != null) {
            if (current.params == null) {
                current.params = new HashMap<String, String>();
            }
            current.params.put("sessionid", LoginManager.getLogin().sessionid);
        }
        String url = AppConfig.BASE_URL + current.action;
        FastHttp.ajaxForm(url, current.params, null, internetConfig, callBack);
    }

    /**
     * 弹出 确定取消 对话框
     *
     * @param title   标题
     * @param content 内容
     */
    @SuppressLint("InflateParams")
    public void showConfrimDialog(String title, String content) {
        final View convertView = LayoutInflater.from(this).inflate(R.layout.dialog_order_finished_layout, null);
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setContentView(convertView);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The dialog width is 80 percent of the display width; for example, a display 1080 px wide
        // gives a dialog 864 px wide.
        lp.width = (int) (display.getWidth() * 0.8);
        dialog.getWindow().setAttributes(lp);
        TextView btnOk = (TextView) convertView.findViewById(R.id.dialog_btn_ok);
        TextView btnCancel = (TextView) convertView.findViewById(R.id.dialog_btn_cancel);
        View btnDvider = convertView.findViewById(R.id.dialog_btn_divider);
        TextView tvtitle = (TextView) convertView.findViewById(R.id.dialog_title);
        TextView tvcontent = (TextView) convertView.findViewById(R.id.dialog_message);
        tvtitle.setText(title);
        tvcontent.setText(content);
        btnCancel.setVisibility(View.VISIBLE);
        btnDvider.setVisibility(View.VISIBLE);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // OK dismisses first and then calls the onConfirmDgOk hook; Cancel only dismisses.
                onConfirmDgOk();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 确认对话框点击确定后的回调
     */
    public void onConfirmDgOk() {

    }

    public void showErrorDialog(String message) {
        // Null or empty messages are ignored. One dialog is built on first use and kept; later
        // calls only replace its text and show it if it is hidden.
        if (TextUtils.isEmpty(message))
            return;
        if (mErrorDialog == null)
            mErrorDialog = new AlertDialog.Builder(this).setMessage(message)
                    .setTitle("提示").setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
        mErrorDialog.setMessage(message);
        if (!mErrorDialog.isShowing())
            mErrorDialog.show();
    }

    /**
     * 显示提示信息
     */
    @SuppressLint("InflateParams")
    public void showToast(String message) {
        if (TextUtils.isEmpty(message))
            return;
        if (mtToast == null) {// 只创建一个Toast，之后复用
            View localView = LayoutInflater.from(this).inflate(R.layout.toask_view,
                    null);
            TextView tvMessage = (TextView) localView
                    .findViewById(R.id.toaskMessage);
            tvMessage.setText(message);
            mtToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
            mtToast.setView(localView);
        } else {
            // A fresh view is inflated for each message and set on the single reused Toast.
            View localView = LayoutInflater.from(this).inflate(R.layout.toask_view,
                    null);
            TextView tvMessage = (TextView) localView
                    .findViewById(R.id.toaskMessage);
            tvMessage.setText(message);
            mtToast.setView(localView);
        }
        mtToast.show();
    }

    /**
     * 启动waterdialog
     */
    public void startWationDialog() {
        if (!TextUtils.isEmpty(progressMsg)) {
            // The dialog is created once and reused; goShow is skipped while it is already
            // visible.
            if (wationDialog == null) {
                wationDialog = new LoadingDialog(this, R.style.MyDialog);
            }
            if (!wationDialog.isShowing()) {
                wationDialog.setCanceledOnTouchOutside(false);
                wationDialog.goShow();
            }
        }
    }

    /**
     * 关闭waterdialog
     */
    public void closeWationDialog() {
        if (wationDialog != null) {
            wationDialog.dismiss();
        }
    }

    public void onSuccess(BaseEntry baseEntry) {

    }

    /**
     * Default failure handling shows a generic toast. baseEntry can be null, since the callback
     * checks for null only before the re-login test.
     */
    public void onFaild(BaseEntry baseEntry) {
        if (!isFinished) {
            showToast(mResources.getString(R.string.http_fail));
        }
    }

    /**
     * Message codes handled by baseHandler, alongside Constance.ERROR.NO_NETWORK.
     */
    public static final int SHOWWATERDIALOG = -1010;
    public static final int DISMISSWATERDIALOG = -1011;
    public static final int SHOWERRORMESSAGE = -1004;
    /**
     * Created when the activity object is constructed, so messages are handled on that thread's
     * looper.
     */
    public Handler baseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isFinished) {
                switch (msg.what) {
                    case SHOWWATERDIALOG: {
                        startWationDialog();
                    }
                    break;
                    case DISMISSWATERDIALOG: {
                        // Any show message still waiting is dropped, so the dialog does not reopen
                        // right after this close.
                        removeMessages(BaseAc.SHOWWATERDIALOG);
                        closeWationDialog();
                    }
                    break;
                    case SHOWERRORMESSAGE: {
                        // The error text is read from the message Bundle under the key error;
                        // showErrorDialog ignores an empty one.
                        String message = msg.getData().getString("error");
                        showErrorDialog(message);
                    }
                    break;
                    case Constance.ERROR.NO_NETWORK:
                        showErrorDialog("当前网络不可用！");
                        break;
                }
            }
        }
    };
    public AjaxCallBack callBack = new AjaxCallBack() {
        @Override
        public void callBack(ResponseEntity response) {
            // A null reply counts as a failure without calling onFaild: a toast is shown, the head
            // is dropped and the next request is sent unless the activity is finished.
            if (response == null) {
                showToast(mResources.getString(R.string.empty_data));
                if (stack != null && stack.size() > 0) {
                    if (baseHandler != null)
                        baseHandler.sendEmptyMessage(DISMISSWATERDIALOG);
                    stack.remove(stack.firstElement());
                }
                isRequesting = false;
                if (!isFinished)
                    nextReq();
            } else {
                if (stack != null && stack.size() > 0) {
                    if (baseHandler != null)
                        baseHandler.sendEmptyMessage(DISMISSWATERDIALOG);
                }
                // The body and the request key go to the parser; the result may be null.
                BaseEntry baseEntry = JsonPaserFactory.paserObj(response.getContentAsString(), response.getKey());
                MyLogger.e("BaseActivity callBack content=" + response.getUrl());
                MyLogger.e("BaseActivity callBack content=" + response.getContentAsString());
                if (baseEntry != null) {
                    // A number of -1 opens the login screen with request code 3, clears the saved
                    // login and the token flag, and drops the head. It returns without sending the
                    // next request or calling either hook, so the remaining queued requests wait
                    // for a later ajax call.
                    if (baseEntry.number == -1) {// 请重新登录
                        startActivityForResult(new Intent(mContext, LoginAc.class),
                                3);
                        LoginManager.setLogin(null);
                        LocalConfig.getInstance(mContext).putBoolleanValue("hasSetToken", false);
                        showToast("登录过期,请重新登录!");
                        if (stack.size() > 0)
                            stack.remove(stack.firstElement());
                        isRequesting = false;
                        return;
                    }
                }
                // Status 0 is success; 2 and every other status take the failure path.
                switch (response.getStatus()) {
                    case 2:// errordata
                    default:// any other status fails too
                        // When the activity is finished, the head stays queued and isRequesting
                        // stays true.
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
                    case 0:// success
                        if (!isFinished) {
                            if (stack.size() > 0)
                                stack.remove(stack.firstElement());
                            isRequesting = false;
                            // The next request is sent before the hook runs. An ajax call made in
                            // onSuccess therefore only queues if another request was already
                            // waiting; with an empty queue it is sent at once.
                            nextReq();
                            onSuccess(baseEntry);
                        }
                        break;
                }
            }
        }

        @Override
        public boolean stop() {
            return false;
        }
    };

}
