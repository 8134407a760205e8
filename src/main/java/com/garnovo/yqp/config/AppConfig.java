package com.garnovo.yqp.config;

import android.os.Environment;

import java.io.File;
import java.net.URI;

public class AppConfig {

    //oss服务器
    public static String BaseOSSUrl = "http://oss.example/";

    //yqp
    public static String BaseImgUrl = "http://img.example/";

    //语音网址
    public static String BaseVoiceUrl = "http://oss.example/";

    //oss endpoint (App.initAliyun)
    public static String OSS_ENDPOINT = "http://oss-cn-shenzhen.aliyuncs.com";


    /**
     * Selects which branch of the static block below sets BASE_URL and CHAT_WEB_SOCKET_SERVER; a
     * value other than 0, 1 or 2 leaves both null.
     */
    public static final int type = 0;//环境

    public final static int TYPE_QXB = 0;

    public static final boolean isUrlSigned = true;

    public static final boolean isSaveUser = true;

    public static final int TYPE_NANGUAN = 1;

    public static final int TYPE_WUJIAWU = 2;

    // 是否开启Log
    public static final boolean isLogEnable = false;

    /**
     * Not final: it is assigned only in the static block, once per class load.
     */
    public static String BASE_URL ;

    public static String CHAT_WEB_SOCKET_SERVER;//websocket服务器地址

    /*启动方式*/
    public static int StartMode;

    /**
     * sdcard路径
     */
    public static final String PATH_IMAGE = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "img/";


    /**数据库存入数据的类型**/

    //聊天记录
    public static  final String DB_CHAT_MESSAGE_NAME = "message_new";

    //店铺信息
    public static  final String DB_STORE_NAME = "search";

    //商品信息
    public static  final String DB_GOODS_NAME = "goods";

    //草稿
    public static  final String DB_DRAFT = "draft";

    //店铺信息
    public static  final String DB_MAP_SHOP = "coordBean";

    //微信
    public static final String WEIXIN_APP_KEY = "YOUR_WEIXIN_APP_KEY";


    // 按环境选择服务器地址
    static {
        // type is a compile-time constant, so exactly one branch runs. Changing the server means
        // changing type and rebuilding, or setting the yqp.server property (below).
        switch (type) {
            case TYPE_QXB:
                //正式服务器
                BASE_URL ="http://203.0.113.10/api/index/";
                CHAT_WEB_SOCKET_SERVER = "ws://203.0.113.10:7272";//websocket服务器地址
                break;
            case TYPE_NANGUAN:
                //开发服务器
                BASE_URL ="http://dev.example/api/index/";
                CHAT_WEB_SOCKET_SERVER = "ws://192.168.0.112:7272";//websocket服务器地址

                break;
            case TYPE_WUJIAWU:
                //测试服务器
                BASE_URL ="http://test.example/api/index/";
                CHAT_WEB_SOCKET_SERVER = "ws://test.example:7272";//websocket服务器地址
                break;
            default:
                break;
        }
        // -Dyqp.server=http://127.0.0.1:PORT: the local replacement server (API, OSS, files; chat on PORT+1)
        String server = System.getProperty("yqp.server");
        if (server != null) {
            BASE_URL = server + "/api/index/";
            CHAT_WEB_SOCKET_SERVER = "ws://" + URI.create(server).getHost() + ":" + (URI.create(server).getPort() + 1);
            OSS_ENDPOINT = server;
            BaseOSSUrl = BaseImgUrl = BaseVoiceUrl = server + "/yqp/";
        }
        // Every process starts with StartMode 0, whatever it held before.
        StartMode = 0;
    }

    public static  void init(int type) {
    }

}
