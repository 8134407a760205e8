package com.garnovo.yqp.modules.web;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.garnovo.yqp.R;
import com.garnovo.yqp.base.BaseAc;
import com.garnovo.yqp.base.BaseEntry;
import com.garnovo.yqp.manager.LoginManager;
import com.garnovo.yqp.model.ShareBean;
import com.garnovo.yqp.modules.chat.ChatActivity;
import com.garnovo.yqp.modules.chat.UrlParser;
import com.garnovo.yqp.modules.login.LoginAc;
import com.garnovo.yqp.utils.MyLogger;
import com.garnovo.yqp.utils.ShareFriendUtil;
import com.garnovo.yqp.utils.Tools;

import java.util.HashMap;

/**
 * 网页显示界面 要显示的内容为 html.
 *
 */
@InjectLayer(parent = R.id.rl_ba_body, value = R.layout.ac_webview)
public class WebViewAc extends BaseAc {

    /**
     * Filled from the ac_webview layout by the injection annotation, and used directly by initView
     * and the lifecycle callbacks.
     */
    @InjectView
    private WebView wv_webview;

    /**
     * Set once in initView; the same value is the first page loaded and the address the session
     * cookie is written for.
     */
    private String url = null;
    /**
     * Set only when the activity starts with an "object" extra; while it is null the share action
     * reports that there is no content.
     */
    private ShareBean shareModel;

    /* 公用的自定义scheme地址 */
    public static final String URL_ROOT = "nxqxb://";

    public static final String URL_TEL = "tel://";

    /* im咨询 */
    public static final String URL_IM_CONSULTING = "nxqxb://im/consulting";
    /* 添加到常买清单 */
    public static final String URL_TRADES_FAV = "nxqxb://trades/add_fav";
    /* 添加到询价清单 */
    public static final String URL_TRADES_CART = "nxqxb://trades/add_cart";
    /* 查看询价清单 */
    public static final String URL_TRADES_SHOW_CART = "nxqxb://trades/show_cart";
    /* 供应商资格申请 */
    public static final String URL_SUPPLIERS_APPLY = "nxqxb://suppliers/apply";

    /**
     * Result codes of getUrlType. DEFAULT means the link is not a native action and the WebView
     * loads it itself.
     */
    public static final int TYPE_WEBVIEW_DEFAULT = 0x00;
    public static final int TYPE_WEBVIEW_TRADES_FAV = 0x01;
    public static final int TYPE_WEBVIEW_TRADES_CART = 0x02;
    public static final int TYPE_WEBVIEW_IM_CONSULTING = 0x03;
    public static final int TYPE_WEBVIEW_SUPPLIERS_APPLY = 0x04;
    public static final int TYPE_WEBVIEW_TEL = 0x05;
    public static final int TYPE_WEBVIEW_TRADES_SHOW_CART = 0x06;


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initView() {
        // The "url" key is checked first, so a bundle that holds both keys ignores "object". A
        // missing or empty source finishes the activity before the WebView is set up.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("url")) {
            url = bundle.getString("url");
            if (Tools.isNull(url)) {
                showToast("数据异常~");
                finish();
                return;
            }
        } else if (bundle != null && bundle.containsKey("object")) {
            // Reads the object from the Intent rather than the bundle; a null result also finishes
            // the activity.
            shareModel = (ShareBean) getIntent().getSerializableExtra("object");
            if (shareModel != null) {
                if (Tools.isNull(shareModel.titleUrl)) {
                    url = shareModel.shareUrl;
                } else {
                    url = shareModel.titleUrl;
                }
                // Must come after shareModel is assigned, because initTitle reads its fields.
                initTitle();
            } else {
                showToast("数据异常~");
                finish();
                return;
            }

        } else {
            showToast("数据异常~");
            finish();
            return;
        }

        // Single-column layout with overview mode fits the page to the screen width.
        wv_webview.getSettings().setJavaScriptEnabled(true);
        wv_webview.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        wv_webview.getSettings().setLoadWithOverviewMode(true);

        /* 判断登录状态，发送sessionid */
        if (LoginManager.getLogin() != null) {
            // Called only when logged in, because synCookies reads the session id from the login
            // object without a null check.
            synCookies(this, url);
        }

        /** 网页加载进度回调，进度为 0-100 **/
        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                MyLogger.e("ANDROID_LAB", "TITLE=" + title);
                // The page title replaces any title that initTitle set from winTitle.
                setTitle(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        };

        wv_webview.setWebChromeClient(wvcc);
        // With this client installed, every link click goes through optionByUrl instead of the
        // default handling.
        wv_webview.setWebViewClient(new webViewClient());
        wv_webview.loadUrl(url);

    }

    /**
     * 同步一下cookie
     */
    private void synCookies(Context context, String url) {
        // The sync manager has to be created before the getInstance().sync() call at the end of
        // this method.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Old session cookies are removed first, so a previous session id does not stay next to
        // the new one.
        cookieManager.removeSessionCookie();//移除
        // 注意被webview一级域名，*.cn,*com
        String sessionCookie = "PHPSESSID=" + LoginManager.getLogin().sessionid;
        cookieManager.setCookie(url, sessionCookie);
        // Runs before loadUrl in initView, so the first request already carries the cookie.
        CookieSyncManager.getInstance().sync();
        MyLogger.e("PHPSESSID cookie synced");
    }

    class webViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            MyLogger.e("shouldOverrideUrlLoading url=" + url);
            if (optionByUrl(url)) {
                MyLogger.e("shouldOverrideUrlLoading 1");
            } else {
                MyLogger.e("shouldOverrideUrlLoading 2");
                webView.loadUrl(url);
            }
            // Always returns true: the link was either consumed by optionByUrl or loaded again
            // into this WebView. A custom link that optionByUrl does not act on, such as the
            // show-cart link, is therefore also passed to loadUrl.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Guarded by the base class flag isFinished, so the dialog is neither opened nor
            // closed once that flag is set.
            if (!isFinished)
                startWationDialog();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (!isFinished)
                closeWationDialog();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pauses and resumes the WebView together with the activity.
        wv_webview.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        wv_webview.onPause();
    }

    //初始化title
    private void initTitle() {
        // Only a null winTitle is skipped; an empty string still replaces the title.
        if (shareModel.winTitle != null) {
            setTitle(shareModel.winTitle);
        }
        // The share icon appears only when there is a share link; tapping it calls onRight and
        // then shareToFriend.
        if (!Tools.isNull(shareModel.shareUrl))
            setRightImg(mResources.getDrawable(R.mipmap.share));

    }

    //分享点击事件
    @Override
    public void onRight() {
        super.onRight();
        shareToFriend();
    }

    /**
     * 分享
     */
    private void shareToFriend() {
        // shareModel is null when the page was opened with a plain url, for example through
        // goToPage.
        if (shareModel != null) {
            ShareFriendUtil.getInstance(this).share(shareModel);
        } else {
            showToast("此界面暂无分享内容");
        }
    }


    private int getUrlType(String url) {
        int type = TYPE_WEBVIEW_DEFAULT;
        if (url == null) {
            return type;
        }
        //判断scheme头,并添加相应处理事件
        if (url.startsWith(URL_ROOT) || url.startsWith(URL_TEL)) {
            //判断是属于哪个页面的scheme 头
            //先判断拨号
            if (url.startsWith(URL_TEL)) {
                type = TYPE_WEBVIEW_TEL;
            }
            //添加到常买清单
            else if (UrlParser.getPath(url).equals(URL_TRADES_FAV)) {
                type = TYPE_WEBVIEW_TRADES_FAV;
            }
            //添加到询价清单
            else if (UrlParser.getPath(url).equals(URL_TRADES_CART)) {
                type = TYPE_WEBVIEW_TRADES_CART;
            }
            //im咨询
            else if (UrlParser.getPath(url).equals(URL_IM_CONSULTING)) {
                type = TYPE_WEBVIEW_IM_CONSULTING;
            }
            //供应商申请界面
            else if (UrlParser.getPath(url).equals(URL_SUPPLIERS_APPLY)) {
                type = TYPE_WEBVIEW_SUPPLIERS_APPLY;
            }
            //查看询价清单
            else if (UrlParser.getPath(url).equals(URL_TRADES_SHOW_CART)) {
                type = TYPE_WEBVIEW_TRADES_SHOW_CART;
            }
        }

        return type;
    }

    /**
     * Values read from the last handled link. showCallDialog reads mobile from this field, since
     * the number is not passed to it.
     */
    private int trade_id;
    private String mobile;

    /**
     * 根据url参赛做对应的处理操作
     *
     * @param url
     */
    private boolean optionByUrl(String url) {
        // Returns true only when the link became a native action; false tells the caller to load
        // it in the WebView.
        boolean isHandled = false;
        int typeUrl = getUrlType(url);
        if (typeUrl == TYPE_WEBVIEW_DEFAULT) {
            return isHandled;
        }

        //拨号
        if (typeUrl == TYPE_WEBVIEW_TEL) {
            mobile = url.replace(URL_TEL, "");
            if (mobile.length() > 0) {
                showCallDialog();
                isHandled = true;
            }
        }
        //添加到询价清单
        else if (typeUrl == TYPE_WEBVIEW_TRADES_CART) {
            HashMap<String, String> map = UrlParser.getMapFromUrl(url);
            // trade_id must be all digits: "42" passes, while "42a" or an empty value leaves the
            // link unhandled. A digit string beyond the int range, such as 3000000000, passes the
            // check but makes Integer.valueOf throw.
            if (map.containsKey("trade_id") && map.get("trade_id").matches("\\d+")) {
                trade_id = Integer.valueOf(map.get("trade_id"));
                getTradeInfo(trade_id);
                isHandled = true;
            }
        }
        //im咨询界面
        else if (typeUrl == TYPE_WEBVIEW_IM_CONSULTING) {
            // Without a login, the login screen opens with request code 3 and the chat link is not
            // opened.
            if (LoginManager.getLogin() == null) {
                Intent intent = new Intent(mContext, LoginAc.class);
                startActivityForResult(intent, 3);
                isHandled = true;
                return isHandled;
            }
            //不需要处理参数
            ChatActivity.goToPageFromUrl(this, url, null);
            isHandled = true;
        }
        //添加到常买清单
        else if (typeUrl == TYPE_WEBVIEW_TRADES_FAV) {
            HashMap<String, String> map = UrlParser.getMapFromUrl(url);
            if (map.containsKey("trade_id") && map.get("trade_id").matches("\\d+")) {
                trade_id = Integer.valueOf(map.get("trade_id"));
                addFavorite(trade_id);
                isHandled = true;
            }
        }
        return isHandled;
    }


    /**
     * 拨号弹出框
     */
    @SuppressLint("InflateParams")

    private void showCallDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_order_finished_layout, null);
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The content view is set after show(), because AlertDialog installs its own content when
        // it is first shown and would replace the custom view.
        dialog.setContentView(view);
        WindowManager wm = this.getWindowManager();
        Display d = wm.getDefaultDisplay(); // 为获取屏幕宽、高
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值

        // Width is 80% of the screen, so a 1080 px wide screen gives an 864 px dialog.
        p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
        dialog.getWindow().setAttributes(p);

        final TextView ok_tv = (TextView) view.findViewById(R.id.dialog_btn_ok);
        final TextView cancel_tv = (TextView) view.findViewById(R.id.dialog_btn_cancel);
        View cencel_view = view.findViewById(R.id.dialog_btn_divider);
        final TextView title_tv = (TextView) view.findViewById(R.id.dialog_title);
        TextView desc_tv = (TextView) view.findViewById(R.id.dialog_message);

        boolean isHasPhone = false;
        // optionByUrl calls this method only with a non-empty number, so the no-phone branch
        // applies only if mobile is changed elsewhere.
        if (mobile != null && !mobile.isEmpty()) {
            title_tv.setText(mobile);
            isHasPhone = true;
        }
        if (!isHasPhone) {
            title_tv.setText("");
            showToast("用户无可用电话号码");
        } else {
            //显示拨打电话
            desc_tv.setVisibility(View.GONE);
            cancel_tv.setVisibility(View.VISIBLE);
            cencel_view.setVisibility(View.VISIBLE);
            ok_tv.setText("呼叫");
            ok_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The number is read back from the title text, which holds mobile.
                    Uri uri = Uri.parse("tel:" + title_tv.getText().toString());
                    Intent intent = new Intent(Intent.ACTION_CALL, uri);
                    // Android 6.0以后需要动态申请权限
                    if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        showToast("没有电话权限");
                    } else {
                        startActivity(intent);
                    }
                }
            });
            cancel_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * 获取商品信息
     *
     * @param trade_id
     */
    private void getTradeInfo(int trade_id) {
        // Builds the request parameters: the session id only when logged in, plus the trade id.
        HashMap<String, Object> map = new HashMap<String, Object>();
        if (LoginManager.getLogin() != null)
            map.put("sessionid", LoginManager.getLogin().sessionid);
        map.put("trade_id", trade_id);
    }

    private void addFavorite(int trade_id) {

    }

    @Override
    public void onSuccess(BaseEntry baseEntry) {
        super.onSuccess(baseEntry);
        // A null reply or a false status shows the generic wrong-data message after the base class
        // handling.
        if (baseEntry == null || !baseEntry.status) {
            showToast(mResources.getString(R.string.wrong_data));
        }
    }


    /**
     * Only the "url" extra is set, so the share object stays null and no share icon is shown.
     */
    public static void goToPage(Context context, String url) {
        Intent intent = new Intent(context, WebViewAc.class);
        intent.putExtra("url",url);
        context.startActivity(intent);
    }

}
