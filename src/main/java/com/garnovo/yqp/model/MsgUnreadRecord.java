package com.garnovo.yqp.model;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * Unread chat messages of one owner (the logged-in mobile) from one peer about one project,
 * stored by afinal. The constructor's count is the number to add (1) or 0.
 */
@Table(name = "MsgUnreadRecord")
public class MsgUnreadRecord {
    @Id
    public int id;
    public String owner_mobile;
    public String mobile;
    public int project_id;
    public int unreadCount;
    public int uid;

    public MsgUnreadRecord() {
    }

    public MsgUnreadRecord(String owner_mobile, String mobile, int project_id, int unreadCount, int uid) {
        this.owner_mobile = owner_mobile;
        this.mobile = mobile;
        this.project_id = project_id;
        this.unreadCount = unreadCount;
        this.uid = uid;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
