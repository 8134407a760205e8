/*
 * Collects static helpers for storage directories, dp/px conversion, empty-text checks, CRC32
 * hashing and a running-service check. getDefaultSDPath picks a subdirectory under "/YiQiPei" by
 * type constant, asks getSdCardPath for a writable external root, creates the directory there, and
 * falls back to the app's internal files directory when no root is found or creation fails.
 * getSdCardPath tries several sources in turn and returns an empty string when none yields an
 * existing writable directory. The conversion helpers read display density from the application
 * context.
 */
package com.garnovo.yqp.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.garnovo.yqp.app.App;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

public class ToolUtil {
    public final static int TYPE_CHAT_PIC = 1;  //聊天图片目录
    public final static int TYPE_CHAT_VOICE = 2;    //聊天音频目录
    public final static int TYPE_DB_PATH = 3;   //数据库目录
    public final static int TYPE_BRAND_PATH = 4;    //品牌目录
    public final static int TYPE_BRAND_PATH_ZIP = 5;    //品牌目录
    public final static int TYPE_VERSION = 6;    //软件版本目录
    public static final int TYPE_DOWALAOD_APK = 0;  //下载目录
    public static final int TYPE_DEFAULT = -1;  //默认目录

    /**
     * 返回默认的文件路径
     *
     * @param type 文件类型
     * @return
     */
    public static String getDefaultSDPath(int type) {
        String sdPath = getSdCardPath();
        // Always replaced below, since the default branch covers every unlisted type.
        String defaultPath = "YiQiPei";
        switch (type) {
            case TYPE_CHAT_PIC: //表示普通图片
                defaultPath = "/YiQiPei/chat_pic";
                break;
            case TYPE_CHAT_VOICE: //表示语音目录
                defaultPath = "/YiQiPei/chat_audio";
                break;
            case TYPE_DEFAULT:  //表示切图的默认路径
                defaultPath = "/YiQiPei/temp";
                break;
            case TYPE_DOWALAOD_APK:
                defaultPath = "/YiQiPei/APK";   //APK 安装更新目录
                break;
            case TYPE_DB_PATH:  //数据库文件目录
                defaultPath = "/YiQiPei";
                break;
            case TYPE_BRAND_PATH:    //品牌存放目录
                defaultPath = "/YiQiPei/brand"; //品牌较多，需要进入次级目录
                break;
            case TYPE_BRAND_PATH_ZIP:    //品牌存放目录
                // Brand zip archives go to the root folder, while unpacked brands use the brand
                // subfolder.
                defaultPath = "/YiQiPei";
                break;
            case TYPE_VERSION:    //存放版本版本列表文件
                defaultPath = "/YiQiPei/version";
                break;
            default:
                defaultPath = "/YiQiPei";
                break;
        }

        // An empty string from getSdCardPath means no writable external root was found.
        if (!sdPath.equals("")) {// SDcard存在的情况
            sdPath += defaultPath;// 文件路径
            boolean isCreate = true;
            File file = new File(sdPath);
            // An existing directory counts as created; only a failed mkdirs switches to internal
            // storage.
            if (!file.exists())
                if (file.mkdirs())
                    isCreate = true;
                else
                    isCreate = false;
            // The fallback returns the same subpath under internal storage but does not create
            // that directory.
            if (!isCreate)// 是否以及创建文件路径
                sdPath = App.getAppContext().getFilesDir().getPath() + defaultPath;
        } else {// SDcard不存在的情况
            sdPath = App.getAppContext().getFilesDir().getPath() + defaultPath;
        }
        return sdPath;
    }

    /**
     * @return 返回默认路径
     */
    public static String getDefaultSDPath() {
        return getDefaultSDPath(ToolUtil.TYPE_DEFAULT);
    }

    /**
     * @return 返回SD卡路径 ------
     */
    private static String getSdCardPath() {
        // 判断sdcard是否存在
        boolean exist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        // First choice: primary external storage, when mounted, present and writable.
        if (exist) {
            String sdPath = Environment.getExternalStorageDirectory().getPath();
            if (fileIsExists(sdPath)) {
                File f = new File(sdPath);
                if (f.canWrite()) {
                    return sdPath;
                }
            }
        }

        try {
            // Second choice: a mount table whose lines read "dev_mount <label> <mount point> ...";
            // the first line with at least five space-separated fields and a label starting with
            // "sdcard" supplies its mount point, if that exists and is writable.
            FileReader fr = new FileReader("/system/etc/vold.fstab");
            BufferedReader br = new BufferedReader(fr);
            while (br.ready()) {
                String line = br.readLine().trim();
                if (line.startsWith("dev_mount")) {
                    String[] arrStr = line.split(" ");
                    // 如果查找到的属性行长度不足以匹配格式
                    if (arrStr.length < 5) {
                        continue;
                    }
                    // 如果不是开机挂载的条目
                    if (!arrStr[0].equals("dev_mount")) {
                        continue;
                    }
                    if (!arrStr[1].startsWith("sdcard")) {
                        continue;
                    }
                    br.close();
                    if (fileIsExists(arrStr[2])) {
                        File f = new File(arrStr[2]);
                        if (f.canWrite()) {
                            return arrStr[2];
                        }
                    }
                }
            }
            br.close();
        } catch (Exception e) {
            // Reached on any exception, including a missing mount table; tries the first entry of
            // SECONDARY_STORAGE, else EXTERNAL_STORAGE.
            String path = "";
            Map<String, String> map = System.getenv();
            if (map.containsKey("SECONDARY_STORAGE")) {
                path = map.get("SECONDARY_STORAGE").split(":")[0];
            } else if (map.containsKey("EXTERNAL_STORAGE")) {
                path = map.get("EXTERNAL_STORAGE");
            }
            if (fileIsExists(path)) {
                File f = new File(path);
                if (f.canWrite()) {
                    return path;
                }
            }
        }

        // Last choice: the first existing, writable sibling of the primary external storage
        // directory; an unlistable parent gives an empty string.
        File SDfiles = Environment.getExternalStorageDirectory();
        if (SDfiles != null) {
            File parentFile = SDfiles.getParentFile();
            File[] listFiles = parentFile.listFiles();
            if (listFiles == null) {
                return "";
            }
            for (int i = 0; i < listFiles.length; i++) {
                if ((listFiles[i].canWrite() && fileIsExists(listFiles[i].getPath()))) {
                    return listFiles[i].getPath();
                }
            }
        }

        return "";
    }

    /**
     * 判断指定路径文件是否存在
     *
     * @param filePath
     * @return
     */
    private static boolean fileIsExists(String filePath) {
        File f = new File(filePath);
        return f.exists();
    }

    public static int px2dip(float pxValue) {
        Context ctx = App.getAppContext();
        float scale = ctx.getResources().getDisplayMetrics().density;
        // Rounds by adding 0.5 before truncating: 30px at density 2.0 gives 15.5, so 15.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int dip2px(float dipValue) {
        Context ctx = App.getAppContext();
        float scale = ctx.getResources().getDisplayMetrics().density;
        // Example: 10dp at density 1.5 gives 15.5, truncated to 15.
        return (int) (dipValue * scale + 0.5f);
    }

    public static boolean isTextEmpty(String s) {
        // The literal text "null", in any letter case, also counts as empty.
        return (TextUtils.isEmpty(s) || "null".equalsIgnoreCase(s));
    }

    public static String checkTextEmpty(String s) {
        // Returns "" for anything isTextEmpty treats as empty, otherwise s unchanged.
        return (TextUtils.isEmpty(s) || "null".equalsIgnoreCase(s)) ? "" : s;
    }

    /**
     * @param src 源字符串
     * @return
     * @功能描述：计算源字符串的Crc值
     */
    public static String getCrc(String src) {
        CRC32 crc = new CRC32();
        // getBytes uses the platform default charset, so non-ASCII input hashes according to it.
        crc.update(src.getBytes());
        // Hex without leading zeros, so the result can be shorter than eight characters.
        return Long.toHexString(crc.getValue());
    }

    /**
     * @param className 服务全名，必须传入完整的包名
     * @return 该服务是否启动
     * @funcation 验证后台服务是否处于被激活状态
     */
    public static boolean isServiceRunning(Context mContext, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares the full class name of every running service the system lists.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (serviceList == null || serviceList.size() == 0) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            String tempName = serviceList.get(i).service.getClassName();
            if (tempName.equals(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
}
