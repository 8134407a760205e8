/*
 * Reads a page of messages from a JSON object by hand with org.json, copying the paging numbers
 * and each element of its list array into a new MessageEntity. Keys are read with opt methods, so
 * a missing key gives 0 for an int field and an empty string for a string field instead of
 * throwing.
 */
package com.garnovo.yqp.model.Entry;

import com.garnovo.yqp.base.BaseEntry;
import com.garnovo.yqp.modules.chat.chat.MessageEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfflineMsgEntry extends BaseEntry {

	/**
	 * paser appends to this list without clearing it, so a second call on the same object adds to
	 * the earlier messages.
	 */
	public List<MessageEntity> messageEntities = new ArrayList<>();

	public int total_page;
	public int current_page;
	@Override
	public void paser(String t) throws Exception {
		// Text that is not a JSON object makes the JSONObject constructor throw a JSONException
		// out of paser.
		JSONObject object = new JSONObject(t);
		total_page = object.optInt("total_page",0);
		current_page = object.optInt("current_page",0);
		JSONArray list = object.optJSONArray("list");

		// Without a list array the page numbers are still set but no messages are added, e.g.
		// {"total_page":3,"current_page":1} gives 3 and 1 and an unchanged list.
		if (list == null) return;
		int len = list.length();
		for (int i = 0; i < len; i++) {
			JSONObject listJSONObject = list.optJSONObject(i);
			MessageEntity messageEntity = new MessageEntity();
			messageEntity.project_id = listJSONObject.optInt("project_id");
			messageEntity.to_mobile = listJSONObject.optString("to_mobile");


			messageEntity.to_uid = listJSONObject.optInt("to_uid");
			messageEntity.voiceId = listJSONObject.optString("voiceId");
			messageEntity.content = listJSONObject.optString("content");
			messageEntity.from_mobile = listJSONObject.optString("from_mobile");
			messageEntity.from_uid = listJSONObject.optInt("from_uid");
			messageEntity.messageId = listJSONObject.optInt("messageId");
			messageEntity.mod = listJSONObject.optInt("mod");
			messageEntity.pictureHeight = listJSONObject.optInt("pictureHeight");
			messageEntity.pictureWidth = listJSONObject.optInt("pictureWidth");
			messageEntity.pictureThumbUrl = listJSONObject.optString("pictureThumbUrl");
			messageEntity.pictureUrl = listJSONObject.optString("pictureUrl");
			messageEntity.pictureId = listJSONObject.optInt("pictureId");
			messageEntity.time = listJSONObject.optString("time");
			messageEntity.voiceLong = listJSONObject.optInt("voiceLong");
			messageEntity.voiceUrl = listJSONObject.optString("voiceUrl");
			messageEntity.crc = listJSONObject.optString("crc");
			messageEntities.add(messageEntity);
		}
	}
}
