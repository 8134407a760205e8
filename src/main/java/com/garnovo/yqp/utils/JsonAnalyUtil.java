/*
 * Parses a JSON string into a MessageEntity, using a new Gson instance on each call.
 */
package com.garnovo.yqp.utils;

import com.google.gson.Gson;
import com.garnovo.yqp.modules.chat.chat.MessageEntity;

public class JsonAnalyUtil {
	public static MessageEntity analyMessageJson(String jsonObj) {
		Gson gson = new Gson();
		return gson.fromJson(jsonObj, MessageEntity.class);
	}
}
