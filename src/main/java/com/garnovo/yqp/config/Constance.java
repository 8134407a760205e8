/*
 * Holds shared constants: preference keys, database names and versions, error and dialog codes,
 * picture-source request codes, message status flags, websocket message types, payment result
 * codes and the certification-status key. It has no methods or state, so callers compare or store
 * these values directly and must keep them in step with whatever reads them back.
 */
package com.garnovo.yqp.config;

public class Constance {
    public final static String FIRST_USE = "first_use";// 第一次使用
    public final static String USER_LAST = "user_last";// 用户上一次账号
    /** 数据库存储消息版本号 */
    public final static int DB_MSG_VERSION = 2;
    public final static int DB_MSGUNREADRECORD_VERSION = 2;
    public final static String DB_MSGUNREADRECORD = "MsgUnreadRecord";// 消息未读数据库名称
    public final static String DB_VERSIONIFO = "VersionInfoModel";// 版本升级信息
    public final static String DB_USERMOB = "userDb";// 用户
    public final static String DB_MSG = "MessageEntity";// 消息的数据库名称
    public static final String DB_USERIFODB = "UserIfoBean";// 用户详情
    public final static String DB_SEARCH = "SearchBean";// 搜索

    /**
     * 失败
     */
    public static class ERROR {
        public final static int NO_JSON = 10;// 数据错误
        public final static int NO_NETWOEK = 11;// 没有网络
        public final static int NO_NETWORK = 12;// 没有网络
    }

    /**
     * 图片来源 拍照
     */
    public final static int PICTURE_FROM_TAKE = 0x120;
    /**
     * 图片来源 本地图库
     */
    public final static int PICTURE_FROM_LOCAL = 0x130;

    /**
     * 消息状态
     */
    public static class MsgFlag {
        /**
         * Each message flag is its own power of two from 0x1 to 0x80, so several can be combined
         * in one int with | and tested with &; for example FLAG_FAILED | FLAG_UNREAD is 0x2 | 0x8
         * = 0xA, and 0xA & FLAG_UNREAD is nonzero.
         */
        public final static int FLAG_SENDING = 0x1; // 正在发送
        public final static int FLAG_FAILED = 0x2; // 发送失败
        public final static int FLAG_SUCCESS = 0x4; //  发送成功
        public final static int FLAG_UNREAD = 0x8; //  未读
        public final static int FLAG_UNPLAY = 0x10; // 未播放
        public final static int FLAG_PIC_UPLOAD_FAILED = 0x20; // 图片上传失败
        public final static int FLAG_THUMB_UPLOAD_FAILED = 0x40; // 图片预览上传失败
        public final static int FLAG_MSG_FROM_NOTIFICATION = 0x80; // 通知中的消息
    }

    public static class Dialog {
        /**
         * The dialog codes are negative, which keeps them apart from every positive code defined
         * in this class.
         */
        public static final int REQUES_SHOW_DIALOG = -1010;// 显示对话框
        public static final int REQUES_DIMESS_DIALOG = -1011;// 关闭对话框
        public static final int show_error_dialog = -1004;// 显示错误对话框
    }
    


    public static class NetworkType {
        /**
         * These values tag websocket messages by kind; 20002 and 20004 are not defined here, so
         * new kinds must avoid clashing with codes used elsewhere.
         */
        public static final int SUPPLY_LIST = 20000;// 供应信息列表 聊天
        public static final int WEBSOCKET_LOGIN= 20001;// 建立连接
        public static final int SUPPLY_REPLY_USER = 20003;// 现实用户回复数量
        public static final int SUPPLY_CHAT_SAY = 20005;// 聊天
    }

    /**
     * 支付返回类型
     */
    public static class TypeCodePay {
        public final static int PayCancel = 0x10000003;//付款取消
        public final static int PayErr = 0x10000002;//付款失败
        public final static int PaySuccess = 0x1000001;//付款成功

    }
    /**
     * Preference key, not a value; it names the flag stored for whether a token has been set.
     */
    public final static String hasSetToken = "hasSetToken";
    /** 搜索*/
    public final static int  SEARCH_TYPE = 0x10000;
    /**
     * 网络请求状态
     */
    public final static int STATUS_OK = 200;// 参数正确
    public final static int CODE_LAUNCHSUCCESS = 0x110;//启动成功

    /**
     * 认证状态
     */
    public static final String CERTIFICATION_STATUS = "certification_status"; // 认证状态


    public final static String PIC_URL_END = "@1e_130w_100h_1c_0i_1o_80Q_1x.jpg";


}
