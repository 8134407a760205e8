/*
 * Integer codes for the kind of outgoing frame; constructMsgBody builds bodies for login, say,
 * message report and ping only.
 */
package com.garnovo.yqp.modules.chat.chat;

/**
 * 消息类型
 * TYPE_LOGIN 			登录
 * TYPE_SAY 			聊天消息
 * TYPE_MESSAGEREPORT	消息回执
 * TYPE_PING			心跳应答
 */
public class MsgType {

	public static final int TYPE_LOGIN = 1;
	public static final int TYPE_SAY = 2;
	public static final int TYPE_SUPPLIERS = 3;
	public static final int TYPE_REPLYUSER = 4;
	public static final int TYPE_MESSAGEREPORT = 5;
	public static final int TYPE_READMESSAGEREPORT = 6;
	public static final int TYPE_OFFLINEMESSAGE = 7;
	public static final int TYPE_PING = 8;
	
}
