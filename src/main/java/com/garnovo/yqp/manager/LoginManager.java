/*
 * Keeps the logged-in user in a static field, read once from local config on first use and written
 * back on every change when AppConfig.isSaveUser is set; both methods lock the class, so a load
 * and a write never interleave.
 */
package com.garnovo.yqp.manager;

import android.text.TextUtils;

import com.garnovo.yqp.app.App;
import com.garnovo.yqp.config.AppConfig;
import com.garnovo.yqp.config.LocalConfig;
import com.garnovo.yqp.model.User;
import com.google.gson.Gson;

/**
 * 当前登录用户; 保存在本地配置中, 重启后仍然有效
 */
public class LoginManager {
    private static final String KEY_LOGIN_USER = "login_user";

    private static User mUser;
    private static boolean isLoaded = false;

    /**
     * 返回同一个缓存的User对象, 未登录返回null
     */
    public static synchronized User getLogin() {
        if (!isLoaded) {
            // Set before parsing, so an empty stored value is not read again on later calls.
            isLoaded = true;
            String json = LocalConfig.getInstance(App.getAppContext()).getStringValue(KEY_LOGIN_USER);
            if (!TextUtils.isEmpty(json)) {
                mUser = new Gson().fromJson(json, User.class);
            }
        }
        return mUser;
    }

    /**
     * 保存登录用户, null为退出登录
     */
    public static synchronized void setLogin(User user) {
        mUser = user;
        // Marks the user as loaded, so a later getLogin keeps this user instead of reloading the
        // stored one.
        isLoaded = true;
        if (AppConfig.isSaveUser) {
            LocalConfig.getInstance(App.getAppContext()).putStringValue(KEY_LOGIN_USER,
                    user == null ? "" : new Gson().toJson(user));
        }
    }
}
