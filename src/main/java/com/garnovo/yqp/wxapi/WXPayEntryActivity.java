/*
 * Shows an order for joining a project and takes its payment through WeChat or Alipay. getIntents
 * packs the two models into the intent that initView reads; initView closes the screen when there
 * is no order, and otherwise wires the two pay buttons and fills the views. A tap calls loadPay,
 * which either asks the server for prepayment parameters or reuses the cached payModel; onSuccess
 * hands the reply to pay, which opens WeChat through WxPayUtils or Alipay through AlipayUtil. The
 * outcome returns through onResp (via onNewIntent and handleIntent) or through alipayResp. Both
 * call queryOrder, whose reply onSuccess shows before closing the screen. payMent and payModel
 * carry the state between these steps.
 */
package com.garnovo.yqp.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectLayer;
import com.garnovo.yqp.R;
import com.garnovo.yqp.base.BaseAc;
import com.garnovo.yqp.base.BaseEntry;
import com.garnovo.yqp.config.Constance;
import com.garnovo.yqp.http.HttpRes;
import com.garnovo.yqp.model.Entry.DefaultEntry;
import com.garnovo.yqp.model.JoinProjectModel;
import com.garnovo.yqp.model.PaymentEntry;
import com.garnovo.yqp.model.PaymentModel;
import com.garnovo.yqp.model.ProjectDetailModel;
import com.garnovo.yqp.pay.alipay.AlipayUtil;
import com.garnovo.yqp.pay.wxpay.WxPayUtils;
import com.garnovo.yqp.utils.MyLogger;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@InjectLayer(parent=R.id.rl_ba_body,value=R.layout.activity_pay)
public class WXPayEntryActivity extends BaseAc implements IWXAPIEventHandler {

    @InjectAll
    Views v;

    /**
     * 最新加入项目的信息
     */
    private ProjectDetailModel projectDetailModel = new ProjectDetailModel();
    /**
     * 最近一次加入项目的信息
     */
    private JoinProjectModel joinProjectModel = new JoinProjectModel();
    /**
     * 上次预支付的参数
     */
    private PaymentModel payModel;
    /**
     * 最近一次定购的支付方式
     */
    private int payMent;
    /**
     * wx 支付服务
     */
    private IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

    /**
     * Holds the screen's text views; the two pay views act as the buttons for the payment methods.
     */
    class Views {
        /**支付购买的数量*/
        TextView tv_pay_num;
        /**项目名*/
        TextView tv_project_name;
        /**已认购数量*/
        TextView tv_supported;
        /**剩余可认购数量*/
        TextView tv_remain_support;
        /**单价*/
        TextView tv_amount;
        /**合计支付*/
        TextView tv_total_amount;
        /**微信支付*/
        TextView tv_pay_wx;
        /**支付宝*/
        TextView tv_pay_zfb;
    }

    @Override
    public void initView() {
        super.initView();
        setTitle(mResources.getString(R.string.pay));

        // Without an order (no extras, or WeChat's own start when PayAc began the payment) there is
        // nothing to pay, so the screen closes.
        if (getIntent().getSerializableExtra("JoinProjectModel") != null) {
            //获取加入项目的实体信息
            projectDetailModel = (ProjectDetailModel) getIntent().getExtras().getSerializable("ProjectDetailModel");
            // Both models come from the extras that getIntents stores under these same keys.
            joinProjectModel = (JoinProjectModel) getIntent().getExtras().getSerializable("JoinProjectModel");

            //判断订单号是否存在
            if(joinProjectModel.getOrder_id() == null || "".equals(joinProjectModel.getOrder_id())){
                showToast("订单生成失败,请重新检查订单~");
                finish();
            }

            v.tv_pay_wx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Per the method codes in initData, 2 means Alipay only, so WeChat is refused
                    // for such an order.
                    if (joinProjectModel.getPayment_method() == 2) {
                        showToast("不支持该支付方式");
                    } else {
                        // This button stays disabled until the reply or pay() re-enables it.
                        // The other button is blocked for only 300 ms, against a quick tap on
                        // both methods.
                        WXPayEntryActivity.this.v.tv_pay_wx.setEnabled(false);
                        // Either sends the prepayment request, with pay() running later from
                        // onSuccess, or calls pay() at once with the cached parameters.
                        loadPay(1);
                        WXPayEntryActivity.this.v.tv_pay_zfb.setEnabled(false);
                        // The Handler is created on the UI thread, so the re-enable runs there
                        // after 300 ms.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                WXPayEntryActivity.this.v.tv_pay_zfb.setEnabled(true);
                            }
                        }, 300);

                    }
                }
            });
            v.tv_pay_zfb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Code 1 means WeChat only, so Alipay is refused for such an order.
                    if (joinProjectModel.getPayment_method() == 1) {
                        showToast("不支持该支付方式");
                    } else {
                        // Mirrors the WeChat click with the roles swapped: this button waits for
                        // the reply, and the WeChat button is blocked for 300 ms.
                        WXPayEntryActivity.this.v.tv_pay_zfb.setEnabled(false);
                        loadPay(2);
                        WXPayEntryActivity.this.v.tv_pay_wx.setEnabled(false);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                WXPayEntryActivity.this.v.tv_pay_wx.setEnabled(true);
                            }
                        }, 300);

                    }
                }
            });
            initData();

        }else {
            showToast("订单生成失败,请重新检查订单~");
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (api != null) {
            // Passes WeChat's returning intent to the SDK, which calls onResp on this activity
            // with the payment result.
            api.handleIntent(intent, this);
        }

    }

    /**
     * init data
     */
    private void initData() {
        //购买数量
        v.tv_pay_num.setText("" + joinProjectModel.getBuy_number());
        //项目名称
        v.tv_project_name.setText(projectDetailModel.getProject_name());
        //已认购
        v.tv_supported.setText("" + projectDetailModel.getSupported());
        //剩余可认购
        v.tv_remain_support.setText("" + projectDetailModel.getRemain_support());
        // 单价和总价
        v.tv_amount.setText(joinProjectModel.getUnit_price());
        v.tv_total_amount.setText(joinProjectModel.getTotal_price());

        //根据支持的支付方式显示按钮: 1 微信, 2 支付宝, 3 两者

        switch (joinProjectModel.getPayment_method()) {
            // A value outside 1 to 3 matches no case, so both buttons keep the visibility the
            // layout gives them.
            case 1:
                v.tv_pay_wx.setVisibility(View.VISIBLE);
                v.tv_pay_zfb.setVisibility(View.GONE);
                break;
            case 2:
                v.tv_pay_wx.setVisibility(View.GONE);
                v.tv_pay_zfb.setVisibility(View.VISIBLE);
                break;
            case 3:
                v.tv_pay_wx.setVisibility(View.VISIBLE);
                v.tv_pay_zfb.setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * 开始预支付
     *
     * @param payMent
     */
    private void loadPay(int payMent) {
        // A new request goes out when nothing is cached or the method changed. For example, the
        // first WeChat tap (payMent 0, payModel null) sends a request. A second WeChat tap before
        // any result reuses payModel, and a following Alipay tap (2 != 1) sends a fresh request.
        if (payModel == null || payMent != this.payMent) {
            HashMap<String, String> mHashMap = new HashMap<>();
            mHashMap.put("order_id", "" + joinProjectModel.getOrder_id());
            mHashMap.put("payment_method", payMent + "");
            ajax(HttpRes.getAction(HttpRes.REQUEST_CODE_PAYMENT), mHashMap, HttpRes.REQUEST_CODE_PAYMENT);

        } else {
            pay(payModel);
        }
        // Set after the check because pay() branches on this.payMent; on the request path pay()
        // runs later in onSuccess and sees this new value.
        this.payMent = payMent;
    }

    /**
     * 开始支付
     *
     * @param payModel
     */
    private void pay(PaymentModel payModel) {
        // Only 1 selects WeChat; any other value takes the Alipay branch.
        if (this.payMent == 1) {//wxPay
            v.tv_pay_wx.setEnabled(true);
            WxPayUtils.wxPay(mContext, payModel, api);
        } else {//AliPay
            v.tv_pay_zfb.setEnabled(true);
            AlipayUtil aliPayUtil = new AlipayUtil();
            HashMap<String, String> aliMap = payModel.getAlipay();
            // Appends the quoted signature and sign type to the parameter string; param P, sign S
            // and type T give P&sign="S"&sign_type="T".
            String orderInfo = aliMap.get("param") + "&sign=\"" + aliMap.get("sign") + "\"&sign_type=\"" + aliMap.get("sign_type") + "\"";
            aliPayUtil.pay(orderInfo, this);
        }
        // Cached so that loadPay can retry the same method without a new prepayment request.
        this.payModel = payModel;
    }

    @Override
    public void onFaild(BaseEntry baseEntry) {
        super.onFaild(baseEntry);
        // A failed request lets the user pick a payment method again.
        v.tv_pay_wx.setEnabled(true);
        v.tv_pay_zfb.setEnabled(true);
    }

    @Override
    public void onSuccess(BaseEntry baseEntry) {
        super.onSuccess(baseEntry);
        // Any reply lets the user pick a payment method again; pay() starts the chosen one.
        v.tv_pay_wx.setEnabled(true);
        v.tv_pay_zfb.setEnabled(true);

        // The buttons are already re-enabled above, so the user can retry after any of these
        // outcomes.
        if (baseEntry == null) {
            showToast(mResources.getString(R.string.empty_data));
        } else if (baseEntry.status) {
            // key tells which request this reply answers: prepayment or order query.
            if(baseEntry.key == HttpRes.REQUEST_CODE_PAYMENT){
                //预支付
                PaymentEntry paymentEntry = (PaymentEntry) baseEntry;
                if (paymentEntry.paymentModel != null) {
                    //开始支付
                    pay(paymentEntry.paymentModel);
                } else {
                    showToast(mResources.getString(R.string.pay_err));
                }
            }else if(baseEntry.key == HttpRes.REQUEST_CODE_QUERY_ORDER){
                //获取支付的反馈 查询订单结果,成功了完成支付
                DefaultEntry defaultEntry = (DefaultEntry) baseEntry;
                try {
                    // data is a JSON string; if parsing fails the stack trace is printed and the
                    // screen stays open.
                    JSONObject data = new JSONObject(defaultEntry.data);
                        // optString returns an empty string when the field is absent, which
                        // matches no case below.
                        String trade_state = data.optString("trade_state");
                    //支付状态 SUCCESS—支付成功 REFUND—转入退款 NOTPAY—未支付 CLOSED—已关闭 REVOKED—已撤销 USERPAYING--用户支付中 PAYERROR--支付失败(其他原因，如银行返回失败)
                    switch (trade_state){
                        case "SUCCESS":
                            showToast("支付成功");
                            // Only SUCCESS sets a result code for the caller.
                            setResult(Constance.TypeCodePay.PaySuccess);
                            break;
                        case "REFUND":
                            showToast("转入退款");
                            break;
                        case "NOTPAY":
                            showToast("未支付");
                            break;
                        case "CLOSED":
                            showToast("已关闭");
                            break;
                        case "USERPAYING":
                            showToast("用户支付中");
                            break;
                        case "PAYERROR":
                            showToast("支付失败(其他原因，如银行返回失败)");
                            break;
                        case "REVOKED":
                            showToast("已撤销");
                            break;

                    }
                    // Closes after any parsed state, including one that matches no case.
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            showToast(baseEntry.message);
        }
    }

    /**
     * The keys here must match the ones initView reads; initView checks only JoinProjectModel for
     * presence.
     */
    public static Intent getIntents(Context mContext , ProjectDetailModel projectDetailModel ,JoinProjectModel joinProjectModel){
        Intent intent = new Intent(mContext,WXPayEntryActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("JoinProjectModel",joinProjectModel);
        mBundle.putSerializable("ProjectDetailModel", projectDetailModel);
        intent.putExtras(mBundle);
        return intent;
    }

    @Override
    public void onReq(BaseReq req) {
        MyLogger.e("onReq");
    }

    @Override
    public void onResp(BaseResp resp) {
        MyLogger.e("onResp");
        // 5: 微信支付的回调
        if (resp.getType() == 5) {
            int error = resp.errCode;
            // WeChat's errCode is forwarded unchanged as result_code with method 1, and no raw
            // result is sent.
            queryOrder(null, error, 1);
        }

    }

    /**
     * 支付宝支付的回调
     *
     * @param resultCode
     */
    public void alipayResp(String result, int resultCode) {
        if (resultCode == 6001) {//取消支付
            showToast(mResources.getString(R.string.pay_cancel));
        } else if (resultCode == 6002) {//网络原因导致未收到支付宝支付结果的
            showToast(mResources.getString(R.string.pay_err));
        } else {
            // Maps Alipay's code onto the server's scale: 9000 gives 1, and any other code, such
            // as 8000, gives 2.
            int error = resultCode == 9000 ? 1 : 2;
            queryOrder(result, error, 2);
        }
    }

    /**
     * 支付完成后后台查询结果
     *
     * @param resp
     * @param error
     */
    private void queryOrder(String resp, int error, int payMode) {
        HashMap<String, String> mHashMap = new HashMap<>();
        mHashMap.put("order_id", joinProjectModel.getOrder_id());
        mHashMap.put("result_code", error + "");
        if (resp != null) {
            // Base64.DEFAULT wraps the encoded text in lines of 76 characters and ends it with a
            // newline; the bytes come from the platform's default charset.
            mHashMap.put("result", new String(Base64.encode(resp.getBytes(), Base64.DEFAULT)));
        }
        mHashMap.put("payment_method", payMode + "");
        ajax(HttpRes.getAction(HttpRes.REQUEST_CODE_QUERY_ORDER), mHashMap, HttpRes.REQUEST_CODE_QUERY_ORDER);
        //改变支付状态,避免重复支付
        payMent = 0;
        // With payModel null, the next loadPay always sends a fresh prepayment request.
        payModel = null;
    }


}
