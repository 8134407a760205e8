/*
 * Holds app-wide chat message state in one lazily created instance: unread-count listeners
 * notified on the main thread, the name of the last photo file, and a pass that turns the
 * logged-in user's still-sending messages into failed ones in the chat database.
 */
package com.garnovo.yqp.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garnovo.yqp.config.Constance;
import com.garnovo.yqp.db.ChatDbManager;
import com.garnovo.yqp.model.MsgUnreadRecord;
import com.garnovo.yqp.model.User;
import com.garnovo.yqp.modules.chat.chat.MessageEntity;
import com.garnovo.yqp.modules.chat.listener.OnNeedUpdateListener;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 消息管理: 未读数变化的监听, 拍照文件名, 发送状态
 */
public class MsgManager {
    private static MsgManager instance;

    /**
     * Bound to the main looper, so countChange may be called from any thread while listeners still
     * run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<OnNeedUpdateListener> mCountListeners = new ArrayList<OnNeedUpdateListener>();
    // 拍照保存的文件名
    private String mPicName;

    public static synchronized MsgManager getInstance() {
        if (instance == null) {
            instance = new MsgManager();
        }
        return instance;
    }

    /**
     * 登录后调用; 监听和状态都不需要context, 无需初始化
     */
    public void init(Context context) {
    }

    public void addCountListener(OnNeedUpdateListener listener) {
        synchronized (mCountListeners) {
            // Null and duplicate listeners are ignored, so each one is notified once per change.
            if (listener != null && !mCountListeners.contains(listener)) {
                mCountListeners.add(listener);
            }
        }
    }

    public void removeCountListener(OnNeedUpdateListener listener) {
        synchronized (mCountListeners) {
            mCountListeners.remove(listener);
        }
    }

    /**
     * 未读数变化, 在主线程通知所有监听
     */
    public void countChange(int type, final MsgUnreadRecord record) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                List<OnNeedUpdateListener> listeners;
                synchronized (mCountListeners) {
                    // Copied under the lock, so a listener can add or remove listeners during the
                    // loop without a ConcurrentModificationException.
                    listeners = new ArrayList<OnNeedUpdateListener>(mCountListeners);
                }
                for (OnNeedUpdateListener listener : listeners) {
                    listener.OnNeedUpdate(record);
                }
            }
        });
    }

    public void setPicName(String picName) {
        mPicName = picName;
    }

    public String getPicName() {
        return mPicName;
    }

    /**
     * 还在发送中的消息改为发送失败
     */
    public void updateMsgSendState() {
        User user = LoginManager.getLogin();
        // Without a logged-in user there is no sender mobile to match, so nothing is changed.
        if (user == null) {
            return;
        }
        FinalDb db = ChatDbManager.getInstance().getDbUtil();
        // Matches rows that have the sending bit set, whatever other bits they carry, and were
        // sent from this user's mobile.
        List<MessageEntity> sending = db.findAllByWhere(MessageEntity.class, "(status & ?) != 0 AND from_mobile = ?", null,
                String.valueOf(Constance.MsgFlag.FLAG_SENDING), user.mobile);
        for (MessageEntity msg : sending) {
            // Clears the sending bit and sets the failed bit while keeping the rest; with sending
            // bit S, failed bit F and other bits X, status S|X becomes F|X.
            msg.status = (msg.status & ~Constance.MsgFlag.FLAG_SENDING) | Constance.MsgFlag.FLAG_FAILED;
            db.update(msg);
        }
    }
}
