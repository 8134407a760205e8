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
        // Returns null when the URL has no '?'. For example, "a/b?x=1" gives "a/b" and "a/b" gives
        // null.
        String[] tempStr = url.split("[?]");
        String mPath = null;
        if (url.length() > 0 && tempStr.length > 1 && tempStr[0] != null) {
            mPath = tempStr[0];
        }
        return mPath;
    }

    /**
     * 获取参数列表
     * 
     * @param url 请求URL
     * @return 参数列表
     */
    private static String getParams(String url) {
        // The text after the first '?' only. Anything after a second '?' is dropped.
        String[] tempStr = url.split("[?]");
        String mParams = null;
        if (url.length() > 1 && tempStr.length > 1 && tempStr[1] != null) {
            mParams = tempStr[1];
        }
        return mParams;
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
            String[] tempStr;
            tempStr = params.split("[&]");
            for (String str : tempStr) {
                // Only the first value after the key is kept, so "k=a=b" gives "a". A trailing "="
                // is dropped by split, so "k=" gives an empty value.
                String[] tempKeyAndValue = str.split("[=]");
                if (tempKeyAndValue.length > 1) {
                    String value = tempKeyAndValue[1];
                    try {
                        // If decoding fails, the raw value is kept. With duplicate keys, the later
                        // value wins.
                        value = URLDecoder.decode(value, "utf-8");
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    paramsMap.put(tempKeyAndValue[0], value);
                } else {
                    // Skips empty segments such as those in "a=1&&b=2".
                    if (!tempKeyAndValue[0].equals("")) {
                        paramsMap.put(tempKeyAndValue[0], "");
                    }
                }
            }
        }
        return paramsMap;
    }
}
