/*
 * Keeps chat messages in one FinalDb database through a lazily created singleton; saving resets
 * the id first, and the queries filter by the two mobiles and the project, newest first.
 */
package com.garnovo.yqp.db;


import com.garnovo.yqp.app.App;
import com.garnovo.yqp.config.AppConfig;
import com.garnovo.yqp.modules.chat.chat.MessageEntity;

import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 聊天记录数据库
 */
public class ChatDbManager {
    private static ChatDbManager instance;
    private FinalDb mFinalDb;

    private ChatDbManager() {
        mFinalDb = FinalDb.create(App.getAppContext(), AppConfig.DB_CHAT_MESSAGE_NAME);
    }

    /**
     * synchronized so that two threads calling it first at the same moment do not each open the
     * database.
     */
    public static synchronized ChatDbManager getInstance() {
        if (instance == null) {
            instance = new ChatDbManager();
        }
        return instance;
    }

    public FinalDb getDbUtil() {
        return mFinalDb;
    }

    /**
     * 保存为新的一条, 新的id写回msg
     */
    public void saveMsg(MessageEntity msg) {
        // Resetting id keeps the id a message carried before from going into the save.
        msg.id = 0;
        mFinalDb.save(msg);
    }

    /**
     * 保存离线消息
     */
    public void saveWithUser(MessageEntity msg) {
        saveMsg(msg);
    }

    /**
     * 该用户收发的消息中最新的时间, 没有返回0
     */
    public long getDateLine(String mobile) {
        List<MessageEntity> list = mFinalDb.findAllByWhere(MessageEntity.class,
                "from_mobile = ? OR to_mobile = ?", "dateline DESC LIMIT 1", mobile, mobile);
        // Only one row is fetched; its dateline is the newest for this mobile as either sender or
        // receiver.
        return list.isEmpty() ? 0 : list.get(0).dateline;
    }

    public List<MessageEntity> findByCrc(String crc) {
        return mFinalDb.findAllByWhere(MessageEntity.class, "crc = ?", null, crc);
    }

    /**
     * 与对方在该项目的聊天记录, 最新的在前
     */
    public List<MessageEntity> getChatData(int projectId, String toMobile, String myMobile, int start, int pageSize) {
        String where = "project_id = ? AND ((from_mobile = ? AND to_mobile = ?) OR (from_mobile = ? AND to_mobile = ?))";
        // The arguments follow the placeholders: project, me to them, them to me, then pageSize
        // for LIMIT and start for OFFSET. Example: start 20 and pageSize 20 give the 21st to 40th
        // newest messages.
        return mFinalDb.findAllByWhere(MessageEntity.class, where,
                "dateline DESC, id DESC LIMIT ? OFFSET ?", String.valueOf(projectId), myMobile, toMobile, toMobile, myMobile,
                String.valueOf(pageSize), String.valueOf(start));
    }

}
