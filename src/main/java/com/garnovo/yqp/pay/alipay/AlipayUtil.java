/*
 * Runs an Alipay payment on a background thread and passes the outcome to a WXPayEntryActivity on
 * the handler's thread. pay stores the activity, blocks in PayTask.pay and posts the raw result
 * string as a message. The handler parses that string with PayResult, serializes it with Gson and
 * calls alipayResp with the JSON and the numeric status.
 */
package com.garnovo.yqp.pay.alipay;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.garnovo.yqp.wxapi.WXPayEntryActivity;

public class AlipayUtil {
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Assigned in the worker thread before the message is sent, so it is already set when the
     * handler reads it.
     */
    private WXPayEntryActivity activity;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    Gson gson = new Gson();
                    // parseInt throws NumberFormatException if the status is not numeric, in which
                    // case alipayResp is not called.
                    activity.alipayResp(gson.toJson(payResult), Integer.parseInt(resultStatus));
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        if (TextUtils.equals(resultStatus, "8000")) {

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误

                        }
                    }
                    break;
                }
            }
        }

    };

    public void pay(final String payInfo, WXPayEntryActivity ac) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                activity = ac;
                PayTask alipay = new PayTask(activity);
                String result = alipay.pay(payInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        // PayTask.pay blocks until the payment ends, so it runs on its own thread instead of the
        // calling thread.
        payThread.start();
    }

}
