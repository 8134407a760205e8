/*
 * Uploads a local file to the OSS bucket asynchronously and reports one of three result codes.
 * Both upload paths go through upload, whose SDK callback is moved onto the main thread by post
 * before any handler or database work runs. The picture path sends the code and the URL to the
 * caller's Handler; the voice path first sends the chat message or stores it as failed, then sends
 * the bare code.
 */
package com.garnovo.yqp.http.oss;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.garnovo.yqp.app.App;
import com.garnovo.yqp.config.AppConfig;
import com.garnovo.yqp.config.Constance;
import com.garnovo.yqp.db.ChatDbManager;
import com.garnovo.yqp.modules.chat.chat.MessageEntity;
import com.garnovo.yqp.modules.chat.chat.MsgType;
import com.garnovo.yqp.modules.chat.chat.MessageSend;

/**
 * 阿里云OSS上传; 结果在主线程发给调用者的Handler
 */
public class OssUtil {
    public static final String BUCKET_NAME = "yiqipei";

    public static final int TYPE_UP_SUCCESS = 1;   // 上传成功, obj为文件地址
    public static final int TYPE_HTTP_WRONG = 2;   // 网络异常
    public static final int TYPE_SERVER_WRONG = 3; // 服务器异常

    /**
     * Created on the main Looper so callbacks arriving on the SDK's thread run on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 上传路径前缀: 1 用户图片, 2 聊天语音, 3 其他图片
     */
    public static String getToPath(int type) {
        // Any other type gives an empty prefix.
        switch (type) {
            case 1:
                return "user/";
            case 2:
                return "voice/";
            case 3:
                return "pic/";
            default:
                return "";
        }
    }

    /**
     * 上传图片, 成功时obj为AppConfig.BaseOSSUrl + key
     */
    public static void upFile(final String key, String localPath, final Handler handler) {
        upload(key, localPath, new UpCallback() {
            @Override
            public void onResult(int what) {
                // Example: key pic/a.jpg succeeds with obj AppConfig.BaseOSSUrl + pic/a.jpg; a
                // failure sends the code with obj null.
                handler.sendMessage(handler.obtainMessage(what,
                        what == TYPE_UP_SUCCESS ? AppConfig.BaseOSSUrl + key : null));
            }
        });
    }

    /**
     * 上传语音消息: 成功后发送消息, 失败标记为发送失败并保存
     */
    public static void upFile(String key, String localPath, final Handler handler, final MessageEntity msg) {
        upload(key, localPath, new UpCallback() {
            @Override
            public void onResult(int what) {
                if (what == TYPE_UP_SUCCESS) {
                    // On success the message is marked sent and passed to MessageSend; on failure
                    // it is saved locally as failed, through saveMsg with its id reset.
                    msg.status = Constance.MsgFlag.FLAG_SUCCESS;
                    MessageSend.getInstance().sendMessage(MsgType.TYPE_SAY, msg);
                } else {
                    msg.status = Constance.MsgFlag.FLAG_FAILED;
                    ChatDbManager.getInstance().saveMsg(msg);
                }
                // The caller gets only the code here, after the message has been handled.
                handler.sendEmptyMessage(what);
            }
        });
    }

    private interface UpCallback {
        void onResult(int what);
    }

    private static void upload(String key, String localPath, final UpCallback callback) {
        PutObjectRequest put = new PutObjectRequest(BUCKET_NAME, key, localPath);
        App.getOss().asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                post(callback, TYPE_UP_SUCCESS);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException,
                                  ServiceException serviceException) {
                // A non-null clientException gives TYPE_HTTP_WRONG; otherwise TYPE_SERVER_WRONG,
                // even when serviceException is null as well.
                post(callback, clientException != null ? TYPE_HTTP_WRONG : TYPE_SERVER_WRONG);
            }
        });
    }

    private static void post(final UpCallback callback, final int what) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(what);
            }
        });
    }
}
