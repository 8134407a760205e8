/*
 * Keeps unread counts in the chat database, one row per owner, project and peer mobile. Incoming
 * counts are merged into that row; reads and clears are limited to the logged-in user, and nothing
 * is read or cleared when nobody is logged in.
 */
package com.garnovo.yqp.db;

import com.garnovo.yqp.app.App;
import com.garnovo.yqp.config.AppConfig;
import com.garnovo.yqp.manager.LoginManager;
import com.garnovo.yqp.manager.MsgManager;
import com.garnovo.yqp.model.MsgUnreadRecord;
import com.garnovo.yqp.model.User;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 未读消息数, 按登录用户, 对方和项目记录
 */
public class UnReadDbManager {
    /**
     * Arguments must come in this order: owner mobile, project id as text, peer mobile.
     */
    private static final String WHERE = "owner_mobile = ? AND project_id = ? AND mobile = ?";
    private static UnReadDbManager instance;
    private FinalDb mFinalDb;

    private UnReadDbManager() {
        mFinalDb = FinalDb.create(App.getAppContext(), AppConfig.DB_CHAT_MESSAGE_NAME);
    }

    public static synchronized UnReadDbManager getInstance() {
        if (instance == null) {
            instance = new UnReadDbManager();
        }
        return instance;
    }

    /**
     * 加上未读数并通知监听
     */
    public void saveMsg(MsgUnreadRecord record) {
        // The database is updated before MsgManager is told, so a total read after the notice
        // already includes this record.
        saveMsgWithoutNotify(record);
        MsgManager.getInstance().countChange(1, record);
    }

    /**
     * synchronized because it reads and then writes: two records for the same key at once could
     * otherwise both find no row and insert two.
     */
    public synchronized void saveMsgWithoutNotify(MsgUnreadRecord record) {
        List<MsgUnreadRecord> list = mFinalDb.findAllByWhere(MsgUnreadRecord.class, WHERE, null,
                record.owner_mobile, String.valueOf(record.project_id), record.mobile);
        if (list.isEmpty()) {
            mFinalDb.save(record);
        } else {
            MsgUnreadRecord old = list.get(0);
            // Example: a stored count of 3 and a record of 2 leave 5, and the record's uid
            // replaces the stored one.
            old.unreadCount += record.unreadCount;
            old.uid = record.uid;
            mFinalDb.update(old);
        }
    }

    /**
     * 清除当前用户与对方在该项目的未读数
     */
    public void clearUnreadRecord(int projectId, String mobile) {
        String owner = owner();
        if (owner != null) {
            // Deletes the row rather than setting it to zero; the next saveMsg for this key
            // creates it again.
            mFinalDb.deleteByWhere(MsgUnreadRecord.class, WHERE, owner, String.valueOf(projectId), mobile);
        }
    }

    /**
     * 当前用户的未读总数
     */
    public int getUnReadCount() {
        String owner = owner();
        int count = 0;
        if (owner != null) {
            for (MsgUnreadRecord record : mFinalDb.findAllByWhere(MsgUnreadRecord.class, "owner_mobile = ?", null, owner)) {
                count += record.unreadCount;
            }
        }
        return count;
    }

    public List<MsgUnreadRecord> findMsgByIdAndMob(int projectId, String mobile) {
        String owner = owner();
        if (owner == null) {
            return new ArrayList<MsgUnreadRecord>();
        }
        return mFinalDb.findAllByWhere(MsgUnreadRecord.class, WHERE, null, owner, String.valueOf(projectId), mobile);
    }

    /**
     * 当前登录用户的条件, 未登录返回null
     */
    private static String owner() {
        User user = LoginManager.getLogin();
        if (user == null || user.mobile == null) {
            return null;
        }
        return user.mobile;
    }
}
