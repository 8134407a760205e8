package com.garnovo.yqp.modules.chat.chat;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * One chat message: parsed by Gson from "say" frames, built by ChatActivity and stored by afinal.
 * id is the local primary key; messageId is the server's id. status holds Constance.MsgFlag bits.
 * Strings start as "" so a blank message can be compared safely.
 */
@Table(name = "MessageEntity")
public class MessageEntity {
    @Id
    public int id;
    public int messageId;
    public int project_id;
    public String from_mobile = "";
    public String to_mobile = "";
    public int from_uid;
    public int to_uid;
    public int mod;
    /** yyyy-MM-dd HH:mm:ss:SSS */
    public String time = "";
    public long dateline;
    public String crc = "";
    public int status;
    public String content = "";
    public String voiceId = "";
    public String voiceUrl = "";
    public String voicePath = "";
    public int voiceLong;
    public int pictureId;
    public String pictureUrl = "";
    public String pictureThumbUrl = "";
    public int pictureWidth;
    public int pictureHeight;

    public int getMod() {
        return mod;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** Ticker text of the notification. */
    public CharSequence getMsgNotifyType() {
        switch (mod) {
            case MsgItemType.MSG_TYPE_TEXT:
                return content;
            case MsgItemType.MSG_TYPE_VOICE:
                return "[语音]";
            case MsgItemType.MSG_TYPE_PICTURE:
                return "[图片]";
            default:
                return "新消息";
        }
    }
}
