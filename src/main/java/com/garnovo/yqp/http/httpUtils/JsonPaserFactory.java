/*
 * Turns a raw reply into the BaseEntry subclass registered for the request key, in two stages: the
 * envelope fields first, then the data member, handed to entry.paser as a JSON string.
 */
package com.garnovo.yqp.http.httpUtils;

import com.garnovo.yqp.base.BaseEntry;
import com.garnovo.yqp.http.HttpRes;
import com.garnovo.yqp.utils.MyLogger;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Parses a reply envelope {"number":200,"status":true,"message":"...","data":{...}} into the entry
 * that HttpRes.getPaser(key) gives. Never returns null.
 */
public class JsonPaserFactory {

    public static BaseEntry paserObj(String content, int key) {
        BaseEntry entry = HttpRes.getPaser(key);
        entry.key = key;
        JsonObject envelope;
        try {
            // Null content, invalid JSON and a root that is not an object all end in the failure
            // branch below.
            JsonElement root = content == null ? null : JsonParser.parseString(content);
            if (root == null || !root.isJsonObject()) throw new IllegalStateException("not an object");
            envelope = root.getAsJsonObject();
            entry.number = getInt(envelope, "number");
            // A missing or null status counts as false, and a missing message as empty text.
            entry.status = envelope.has("status") && !envelope.get("status").isJsonNull() && envelope.get("status").getAsBoolean();
            entry.message = envelope.has("message") && !envelope.get("message").isJsonNull() ? envelope.get("message").getAsString() : "";
        } catch (Exception e) {
            // Not a JSON envelope: a failed entry, and number is not 200 so LoginAc does not pass it.
            entry.number = 0;
            entry.status = false;
            entry.message = "数据异常";
            return entry;
        }
        JsonElement data = envelope.get("data");
        String payload;
        if (data == null || data.isJsonNull()) {
            payload = "{}";
        } else if (data.isJsonPrimitive()) {
            // A primitive value is unwrapped: "data":"abc" gives abc, and a number 5 gives 5.
            payload = data.getAsString();
        } else {
            payload = data.toString();
        }
        try {
            // A payload that entry.paser cannot read is only logged; the entry is still returned
            // with the envelope's number, status and message.
            entry.paser(payload, key);
        } catch (Exception e) {
            MyLogger.e("paserObj key=" + key + " " + e.getMessage());
        }
        return entry;
    }

    private static int getInt(JsonObject envelope, String name) {
        JsonElement e = envelope.get(name);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }
}
