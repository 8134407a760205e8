package com.garnovo.yqp.model;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * Prepay reply of "payment": wx for WeChat, alipay (param, sign, sign_type) for Alipay.
 */
public class PaymentModel {

    private WxEntity wx;
    /**
     * Declared as HashMap so Gson builds a HashMap, which WXPayEntryActivity casts to.
     */
    private HashMap<String, String> alipay;

    public WxEntity getWx() {
        return wx;
    }

    public HashMap<String, String> getAlipay() {
        return alipay;
    }

    public static class WxEntity {

        private String mch_id;
        private String prepay_id;
        @SerializedName("package")
        private String packageX;
        private String nonce_str;
        private String timestamp;
        private String sign;

        public String getMch_id() {
            return mch_id;
        }

        public String getPrepay_id() {
            return prepay_id;
        }

        public String getPackageX() {
            return packageX;
        }

        public String getNonce_str() {
            return nonce_str;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }
    }
}
