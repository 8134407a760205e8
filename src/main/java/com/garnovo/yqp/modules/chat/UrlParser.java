/*
 * Splits request URLs at the question mark and reads the query string into a map of keys to
 * decoded values. getPath and getMapFromUrl are the public entry points; the private getParams
 * feeds the map builder.
 */
package com.garnovo.yqp.modules.chat;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public class UrlParser {
    /**
     * 获取URL路径
     * 
     * @param url 请求URL
     * @return 路径
     */
    public static String getPath(String url) {
        // Trailing empty parts are dropped, so "a?" gives one part and "a" with no '?' does too;
        // both return null, and only "a?b" yields "a".
        String[] parts = url.split("[?]");
        String path = null;
        if (url.length() > 0 && parts.length > 1 && parts[0] != null) {
            path = parts[0];
        }
        return path;
    }

    /**
     * 获取参数列表
     * 
     * @param url 请求URL
     * @return 参数列表
     */
    private static String getParams(String url) {
        String[] parts = url.split("[?]");
        String params = null;
        // With several '?', only the text between the first and second is used: "p?x=1?y=2" gives
        // "x=1".
        if (url.length() > 1 && parts.length > 1 && parts[1] != null) {
            params = parts[1];
        }
        return params;
    }

    /**
     * 获取参数Map
     * 
     * @param url 请求URL
     * @return 参数Map
     */
    public static HashMap<String, String> getMapFromUrl(String url) {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        String params = getParams(url);
        if (params != null) {
            String[] pairs;
            pairs = params.split("[&]");
            for (String pair : pairs) {
                // Only the first '=' separates key from value, and any text after a second '=' is
                // dropped; "k=" and "k" both map to "", an empty pair is skipped, and a repeated
                // key keeps its last value.
                String[] keyAndValue = pair.split("[=]");
                if (keyAndValue.length > 1) {
                    String value = keyAndValue[1];
                    // "b=x+y" decodes to "x y"; on a malformed escape the raw text is kept.
                    try {
                        value = URLDecoder.decode(value, "utf-8");
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    paramsMap.put(keyAndValue[0], value);
                } else {
                    if (!keyAndValue[0].equals("")) {
                        paramsMap.put(keyAndValue[0], "");
                    }
                }
            }
        }
        return paramsMap;
    }
}
