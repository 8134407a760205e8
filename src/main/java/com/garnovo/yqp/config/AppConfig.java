package com.garnovo.yqp.config;

import android.os.Environment;

import java.io.File;

public class AppConfig {

    //oss服务器
    public static final String BaseOSSUrl = "http://oss.example/";

    //yqp
    public static final String BaseImgUrl = "http://img.example/";

    //语音网址
    public static final String BaseVoiceUrl = "http://oss.example/";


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
        // changing type and rebuilding.
        switch (type) {
            case 0:
                //正式服务器
                BASE_URL ="http://203.0.113.10/api/index/";
                CHAT_WEB_SOCKET_SERVER = "ws://203.0.113.10:7272";//websocket服务器地址
                break;
            case 1:
                //开发服务器
                BASE_URL ="http://dev.example/api/index/";
                CHAT_WEB_SOCKET_SERVER = "ws://192.168.0.112:7272";//websocket服务器地址

                break;
            case 2:
                //测试服务器
                BASE_URL ="http://test.example/api/index/";
                CHAT_WEB_SOCKET_SERVER = "ws://test.example:7272";//websocket服务器地址
                break;
            default:
                break;
        }
        // Every process starts with StartMode 0, whatever it held before.
        StartMode = 0;
    }

    public static  void init(int type) {
    }

}
