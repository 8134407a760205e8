/*
 * Integer codes for MessageEntity.mod; constructMsgBody adds payload fields only for text, voice
 * and picture.
 */
package com.garnovo.yqp.modules.chat.chat;

/**
 * 消息类型
 * MSG_TYPE_TEXT 	文本
 * MSG_TYPE_VOICE 	语音
 * MSG_TYPE_PICTURE 图片
 */
public class MsgItemType {

    public static final int MSG_TYPE_TEXT = 0;
    public static final int MSG_TYPE_VOICE = 1;
    public static final int MSG_TYPE_PICTURE = 2;
    public static final int MSG_TYPE_LOCATION = 3;
    public static final int MSG_TYPE_TRADE = 4;
    public static final int MSG_TYPE_PART = 5;
    public static final int MSG_TYPE_DRAFT = 6;

}
