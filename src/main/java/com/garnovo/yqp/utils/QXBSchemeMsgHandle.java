/*
 * Routes internal URLs either to registered in-app handlers or to a web view or external browser.
 * Handlers sit in a two-level map, first by the URL's host part and then by its first path
 * segment, and both constructors register the two built-in handlers. handleOpenUrl parses a URL
 * with getFuncParam; when its scheme is a known one, the parsed key, function name and query map
 * go to CallFunc, which runs the matching handler if one exists. Other http or https URLs go to
 * openWeb. The handlers and openWeb use context, which only the Context constructor sets.
 */
package com.garnovo.yqp.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.garnovo.yqp.manager.LoginManager;
import com.garnovo.yqp.model.ShareBean;
import com.garnovo.yqp.model.Supplier;
import com.garnovo.yqp.modules.chat.ChatActivity;
import com.garnovo.yqp.modules.login.LoginAc;
import com.garnovo.yqp.modules.web.WebViewAc;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * 内部url通知接口
 */
public class QXBSchemeMsgHandle {
    public Context context;

    /**
     * Maps a key such as "im" to a map from function name to block; filled by regWebFunc.
     */
    private HashMap<String,HashMap> funcMap = new HashMap<>();
    /**
     * URL schemes accepted as internal; any other scheme makes getFuncParam return null.
     */
    private String[] schemes = {"nxqxb","carep","ngqxb","wjwqxb","shijie","gzccj","ccj","yqp"};
    /**
     * Hosts opened in the in-app web view instead of an external browser; matched
     * case-insensitively.
     */
    private static final String[] WEB_HOSTS = {"web.company.example","staging-web.company.example",
            "webserver.dev.example","webserver-dev.other.example"};

    public QXBSchemeMsgHandle(){
        regFunc();
    }

    public QXBSchemeMsgHandle(Context context){
        regFunc();
        this.context = context;
    }

    /**
     * Creates the inner map on first use of a key; registering the same key and name again
     * replaces the earlier handler.
     */
    public void regWebFunc(String key,String funcName,block b){
        if(!funcMap.containsKey(key)){
            funcMap.put(key,new HashMap());
        }
        funcMap.get(key).put(funcName,b);
    }

    //如果有内部接口执行内部接口 否则调用外部接口
    public void handleOpenUrl(String urlString){
        MyLogger.e("handleOpenUrl %s", urlString);
        if(urlString == null || urlString.equals("")){
            return;
        }

        // A non-null result means the scheme was recognized; it is then dispatched even if no
        // handler exists, in which case nothing happens and the URL is not opened as a web page.
        HashMap param = getFuncParam(urlString);
        if(param != null){
            CallFunc(param);
        }else{
            // URLs with an unknown scheme that are not http or https are ignored.
            if(urlString.startsWith("http://") || urlString.startsWith("https://")){
                openWeb(urlString);
            }
        }
    }

    private void openWeb(String url){
        if(isAppWebHost(url)){
            WebViewAc.goToPage(context, url);
        }else{
            // Hands the URL to whatever app handles ACTION_VIEW.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        }
    }

    private boolean isAppWebHost(String url){
        Uri uri = Uri.parse(url);
        // Only plain http counts, so an https link to a listed host goes to the external app.
        if(!"http".equals(uri.getScheme())){
            return false;
        }
        String host = uri.getHost();
        if(host == null){
            return false;
        }
        for(String h : WEB_HOSTS){
            if(h.equalsIgnoreCase(host)){
                return true;
            }
        }
        return false;
    }

    private HashMap getFuncParam(String url){
        //按协议头、路径和参数分隔
        String[] parts = url.split("(://|/|\\?)");
        if(parts == null || parts.length < 3){
            return null;
        }
        // A match breaks out early; after checking the last scheme without a match the method
        // returns null.
        int i = 0, len = schemes.length;
        for (; i < len; i++) {
            if(schemes[i].equals(parts[0])){
                break;
            }
            if(len == i + 1){
                return null;
            }
        }
        String key = parts[1];
        String func = parts[2];
        HashMap params = new HashMap();
        if(parts.length>3) {
            // The query is cut from the original URL after func plus "?", so values holding "/" or
            // "?" stay whole rather than split.
            int index = url.indexOf(func + "?");
            //减去截头的
            String[] p = url.substring(index + (func + "?").length()).split("\\&");
            // A pair with exactly one "=" is split there and decoded; a pair with several "=" but
            // a single "={" goes to the second branch; any other pair, including one without "=",
            // is dropped.
            for (i = 0, len = p.length; i < len; i++) {
                //处理普通的字段
                if (p[i].indexOf("=") != -1 && p[i].lastIndexOf("=") == p[i].indexOf("=")) {
                    // The -1 limit keeps an empty value, so "name=" yields an empty string instead
                    // of a one-element array.
                    String[] param = p[i].split("=", -1);
                    String value = param[1];
                    try {
                        // URLDecoder also turns "+" into a space.
                        value = URLDecoder.decode(value, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    params.put(param[0], value);
                } else if (p[i].indexOf("={") != -1 && p[i].lastIndexOf("={") == p[i].indexOf("={")) {  //处理json 的字段
                    // Splitting on "={" removes the brace, so it is put back in front of the
                    // decoded value.
                    String[] param = p[i].split("=\\{");
                    String value = param[1];
                    try {
                        value = "{" + URLDecoder.decode(value, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    params.put(param[0], value);
                }
            }
        }
        HashMap result = new HashMap();
        result.put("key",key);
        result.put("func",func);
        result.put("param",params);
        return result;
    }

    //执行注入的函数 item {"key":"xxxx","func":"xxxx","param":{"age":"20","name":"BMW 5"}}
    private void CallFunc(HashMap dict){
        // Reads the map built by getFuncParam; an empty key or func, an unknown key or an unknown
        // function each end the call without effect.
        String key = (String) dict.get("key");
        String func = (String) dict.get("func");
        HashMap param = (HashMap) dict.get("param");
        //空处理
        if(func.equals("") || key.equals("")){
            return ;
        }
        //是否有对应内部处理函数
        HashMap funcs = funcMap.get(key);
        if(funcs != null){
            block b = (block) funcs.get(func);
            if(b != null){
                b.run(param);
            }
        }
    }

    /**
     * Called from both constructors; the handlers read context when they run, not when registered.
     */
    private void regFunc() {
        //进入咨询
        regWebFunc("im", "consulting", new block() {
            @Override
            public void run(HashMap map) {
                // Without a logged-in user only the login screen is opened and no chat is started.
                if(LoginManager.getLogin() == null){
                    context.startActivity(new Intent(context, LoginAc.class));
                }else{
                    Supplier supply = new Supplier();
                    supply.mobile = (String)map.get("supplierMobile");
                    supply.name = (String)map.get("title");
                    // supplierUid must be present and numeric; fav is optional and left unset when
                    // absent.
                    supply.uid = Integer.valueOf((String)map.get("supplierUid"));
                    supply.avatar = (String)map.get("avatar");
                    supply.project_id = (String)map.get("project_id");
                    if(map.get("fav") != null){
                        supply.fav = Integer.parseInt((String)map.get("fav"));
                    }

                    // Chatting with oneself is refused by comparing the supplier mobile with the
                    // logged-in user's mobile.
                    if(supply.mobile.equals(LoginManager.getLogin().mobile)){
                        Toast.makeText(context, "不能与自己聊天", Toast.LENGTH_SHORT).show();

                    }else{
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("supplier", supply);
                        // The whole parameter map travels with the Supplier, so the chat screen
                        // receives every query value.
                        bundle.putSerializable("hashMap", map);
                        context.startActivity(ChatActivity.getIntent(context, bundle));
                    }
                }
            }
        });

        //分享
        regWebFunc("utility", "share", new block() {
            @Override
            public void run(HashMap map) {
                MyLogger.e("走进来了");
                // Maps query fields title, summary, icon and url onto a ShareBean and opens the
                // panel that hides QQ, QQ zone and SMS.
                ShareBean sb = new ShareBean();
                sb.title = (String)map.get("title");
                sb.text = (String)map.get("summary");
                sb.imgUrl = (String)map.get("icon");
                sb.shareUrl = (String)map.get("url");
                ShareFriendUtil.getInstance(context).shareDetail(sb);
            }
        });

    }
}
