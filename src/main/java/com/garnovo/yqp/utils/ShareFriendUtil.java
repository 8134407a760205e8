/*
 * Builds and shows the ShareSDK one-key share panel from a ShareBean, filling defaults for missing
 * fields. getInstance hands out one shared instance, stores the Context used to show the panel in
 * a static field and initializes the SDK on every call, so each use should go through getInstance
 * with the current Context. shareDetail and share fill the panel the same way, and shareDetail
 * also hides QQ, QQ zone and SMS. Both attach one callback that records a successful share in
 * shared preferences.
 */
package com.garnovo.yqp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.garnovo.yqp.R;
import com.garnovo.yqp.app.App;
import com.garnovo.yqp.config.AppConfig;
import com.garnovo.yqp.model.ShareBean;

import java.util.HashMap;

public class ShareFriendUtil {
    public static int vinShareCount = 0;
    public static ShareFriendUtil instance = null;
    /**
     * Overwritten by every getInstance call; show() uses whichever Context was passed last.
     */
    public static Context ctx = null;

    /**
     * ShareSDK.initSDK runs on every call, before the instance check.
     */
    public static ShareFriendUtil getInstance(Context context) {
        ctx = context;
        ShareSDK.initSDK(ctx);
        if (instance == null) {
            instance = new ShareFriendUtil();
        }
        return instance;
    }

    /**
     * 隐藏QQ、QQ空间和短信的分享
     */
    public void shareDetail(ShareBean data) {
        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        if (data.title != null) {
            oks.setTitle(data.title);
        }
        // titleUrl是标题的网络链接
        if (data.titleUrl != null) {
            oks.setTitleUrl(data.titleUrl);
        }else{
            // Without an explicit title link the share URL is used, so the title leads to the
            // shared page.
            oks.setTitleUrl(data.shareUrl);
        }
        // text是分享文本
        if (data.text != null) {
            oks.setText(data.text);
        }
        // 如果有图片
        if (!TextUtils.isEmpty(data.imgUrl)) {
            // isEmpty skips both null and empty image URLs, while the other fields are checked
            // only for null, so an empty string for them is still passed on.
            oks.setImageUrl(data.imgUrl);
        }

        if(data.shareUrl != null){
            oks.setUrl(data.shareUrl);
        }

        // site是分享此内容的网站名称
        if (data.site != null) {
            oks.setSite(data.site);
        } else {
            // Falls back to the app name resource, read through the application context rather
            // than ctx.
            oks.setSite(App.getAppContext().getResources().getString(R.string.app_name));
        }

        // siteUrl是分享此内容的网站地址
        if (data.siteUrl != null) {
            oks.setSiteUrl(data.siteUrl);
        } else {
            // Falls back to the configured base URL when the bean names no site address.
            oks.setSiteUrl(AppConfig.BASE_URL);
        }
        MyLogger.e("Title:" + data.title + "\n Text: " + data.text);
        MyLogger.e(data.shareUrl + "\n ImgUrl: " + data.imgUrl);
        MyLogger.e("data.siteUrl:" + data.siteUrl);
        // Hidden platforms are left out of the panel; share() leaves them visible.
        oks.addHiddenPlatform(QQ.NAME);
        oks.addHiddenPlatform(QZone.NAME);
        oks.addHiddenPlatform(ShortMessage.NAME);
        // 启动分享GUI
        oks.setCallback(callback);
        oks.show(ctx);
    }

    /**
     * Same as shareDetail except that no platform is hidden.
     */
    public void share(ShareBean data) {
        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        if (data.title != null) {
            oks.setTitle(data.title);
        }
        // titleUrl是标题的网络链接
        if (data.titleUrl != null) {
            oks.setTitleUrl(data.titleUrl);
        }else{
            oks.setTitleUrl(data.shareUrl);
        }
        // text是分享文本
        if (data.text != null) {
            oks.setText(data.text);
        }
        // 如果有图片
        if (!TextUtils.isEmpty(data.imgUrl)) {
            oks.setImageUrl(data.imgUrl);
        }
        if(data.shareUrl != null){
            oks.setUrl(data.shareUrl);
        }

        // site是分享此内容的网站名称
        if (data.site != null) {
            oks.setSite(data.site);
        } else {
            oks.setSite(App.getAppContext().getResources().getString(R.string.app_name));
        }

        // siteUrl是分享此内容的网站地址
        if (data.siteUrl != null) {
            oks.setSiteUrl(data.siteUrl);
        } else {
            oks.setSiteUrl(AppConfig.BASE_URL);
        }
        MyLogger.e("Title:" + data.title + "\n Text: " + data.text);
        MyLogger.e(data.shareUrl + "\n ImgUrl: " + data.imgUrl);
        MyLogger.e("data.siteUrl:" + data.siteUrl);

        // 启动分享GUI
        oks.setCallback(callback);
        oks.show(ctx);
    }

    /**
     * 分享结果回调
     */
    private PlatformActionListener callback = new PlatformActionListener() {
        @Override
        public void onError(Platform platform, int action, Throwable t) {
            MyLogger.e("回调错误:" + platform.getName());
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            // Uses the application context rather than ctx; commit() then writes shareSuc=true
            // synchronously to the "shareFriend" preferences, and nothing here clears it.
            Toast.makeText(App.getAppContext(), "分享成功", Toast.LENGTH_SHORT).show();
            // 记录分享成功
            SharedPreferences localSp = App.getAppContext().getSharedPreferences("shareFriend", Context.MODE_PRIVATE);
            // 开始编辑
            SharedPreferences.Editor editor = localSp.edit();

            // 存储变量
            editor.putBoolean("shareSuc", true);
            // 提交
            editor.commit();

        }

        @Override
        public void onCancel(Platform platform, int action) {
            // Errors and cancellations are only logged; the preference is left untouched.
            MyLogger.e("回调取消:" + platform.getName());
        }
    };

}
