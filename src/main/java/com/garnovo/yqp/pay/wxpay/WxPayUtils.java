/*
 * Builds a WeChat PayReq from the payment fields in PaymentModel.getWx() and passes it to the
 * given IWXAPI, which opens WeChat's payment screen.
 */
package com.garnovo.yqp.pay.wxpay;

import android.content.Context;

import com.garnovo.yqp.model.PaymentModel;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * Description : 微信支付工具类
 */

public class WxPayUtils{

    /**
     * 调起微信支付
     * @param context
     * @param paymentModel
     */
    public static void wxPay(Context context, PaymentModel paymentModel, IWXAPI iwxapi) {
        PayReq req = new PayReq();
        req.appId  = "WX_APP_ID_PLACEHOLDER";
        // Each field is copied as-is from paymentModel.getWx(); if getWx() returns null, a
        // NullPointerException is thrown here before anything is sent.
        req.partnerId = paymentModel.getWx().getMch_id();
        req.prepayId = paymentModel.getWx().getPrepay_id();
        req.packageValue = paymentModel.getWx().getPackageX();
        req.nonceStr = paymentModel.getWx().getNonce_str();
        req.timeStamp = paymentModel.getWx().getTimestamp();
        req.sign = paymentModel.getWx().getSign();
        iwxapi.sendReq(req);
    }
}
