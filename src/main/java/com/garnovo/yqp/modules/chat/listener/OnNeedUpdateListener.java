/*
 * Declares a single callback method, OnNeedUpdate, whose implementers receive a MsgUnreadRecord.
 */
package com.garnovo.yqp.modules.chat.listener;

import com.garnovo.yqp.model.MsgUnreadRecord;

public interface OnNeedUpdateListener {
    public void OnNeedUpdate(MsgUnreadRecord chatUnreadInfo);
}
