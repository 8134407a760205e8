/*
 * Builds request signatures and puts them, together with action and timestamp, into the request
 * map.
 */
package com.garnovo.yqp.http.httpUtils;

import java.security.MessageDigest;
import java.util.HashMap;

/**
 * Sign fields for BaseFg.ajaxFrom: an MD5 (lower-case hex) over params, action and timestamp.
 */
public class HttpUtil {

    public static String getSign(String params, String action, String ts) {
        try {
            // The three parts are joined with no separator and encoded as UTF-8 before hashing.
            byte[] digest = MessageDigest.getInstance("MD5").digest((params + action + ts).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure gives an empty sign instead of an exception.
            return "";
        }
    }

    public static void setBaseConfig(HashMap<String, String> params, String sign, String action, String ts) {
        params.put("sign", sign);
        params.put("action", action);
        params.put("timestamp", ts);
    }
}
