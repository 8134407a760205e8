/*
 * Caches chat peers' profiles in the chat database through a lazily created singleton.
 */
package com.garnovo.yqp.db;


import com.garnovo.yqp.app.App;
import com.garnovo.yqp.config.AppConfig;
import com.garnovo.yqp.model.UserIfoBean;

import net.tsz.afinal.FinalDb;

/**
 * 聊天对方的用户信息
 */
public class UserIfoDbManager {
    private static UserIfoDbManager instance;
    private FinalDb mFinalDb;

    private UserIfoDbManager() {
        mFinalDb = FinalDb.create(App.getAppContext(), AppConfig.DB_CHAT_MESSAGE_NAME);
    }

    public static synchronized UserIfoDbManager getInstance() {
        if (instance == null) {
            instance = new UserIfoDbManager();
        }
        return instance;
    }

    /**
     * 每个手机号只保留最新的一条
     */
    public synchronized void saveUserIfo(UserIfoBean userIfoBean) {
        if (userIfoBean == null) {
            return;
        }
        // A profile without a mobile deletes nothing, so such profiles pile up as separate rows.
        if (userIfoBean.mobile != null) {
            mFinalDb.deleteByWhere(UserIfoBean.class, "mobile = ?", userIfoBean.mobile);
        }
        // Reset so the bean is saved as a new row after the old one was deleted.
        userIfoBean.id = 0;
        mFinalDb.save(userIfoBean);
    }
}
