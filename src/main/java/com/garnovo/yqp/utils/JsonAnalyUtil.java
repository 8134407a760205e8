package com.garnovo.yqp.utils;

import com.google.gson.Gson;
import com.garnovo.yqp.modules.chat.chat.MessageEntity;

public class JsonAnalyUtil {
	/**
	 * Null input gives null, and malformed JSON throws Gson's JsonSyntaxException.
	 */
	public static MessageEntity analyMessageJson(String jsonObj) {
		MessageEntity msg = new MessageEntity();
		Gson gson = new Gson();
		msg = gson.fromJson(jsonObj, MessageEntity.class);
		return msg;
	}
}
