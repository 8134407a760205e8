/*
 * Final payment screen for an order. gotoPage bundles a ProjectDetailModel and a JoinProjectModel,
 * initView reads them back and rejects a missing bundle or order id, and initData fills the
 * summary and shows the payment buttons allowed by payment_method. Tapping tv_pay_wx disables it
 * and posts the order id with method 1. onSuccess hands the returned paymentModel to
 * WxPayUtils.wxPay and enables the button again.
 */
package com.garnovo.yqp.modules.payment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectLayer;
import com.garnovo.yqp.R;
import com.garnovo.yqp.base.BaseAc;
import com.garnovo.yqp.base.BaseEntry;
import com.garnovo.yqp.http.HttpRes;
import com.garnovo.yqp.model.JoinProjectModel;
import com.garnovo.yqp.model.PaymentEntry;
import com.garnovo.yqp.model.ProjectDetailModel;
import com.garnovo.yqp.pay.wxpay.WxPayUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

/**
 * 支付
 */
@InjectLayer(parent = R.id.rl_ba_body, value = R.layout.activity_pay)
public class PayAc extends BaseAc {

    @InjectAll
    Views v;
    /**
     * Default objects, replaced in initView by the ones from the intent bundle.
     */
    private ProjectDetailModel projectDetailModel = new ProjectDetailModel();
    private JoinProjectModel joinProjectModel = new JoinProjectModel();

    class Views {
        TextView tv_pay_wx;
        TextView tv_pay_zfb;
        TextView tv_pay_num;
        TextView tv_project_name;
        TextView tv_supported;
        TextView tv_remain_support;
        TextView tv_amount;
        TextView tv_total_amount;
    }

    @Override
    public void initView() {
        super.initView();
        if (getIntent().getExtras() != null) {
            projectDetailModel = (ProjectDetailModel) getIntent().getExtras().getSerializable("ProjectDetailModel");
            joinProjectModel = (JoinProjectModel) getIntent().getExtras().getSerializable("JoinProjectModel");
            // An order id that is null or empty means no order was created, so the screen shows a
            // toast and finishes.
            if (joinProjectModel.getOrder_id() == null || "".equals(joinProjectModel.getOrder_id())) {
                showToast("订单生成失败,请重新检查订单~");
                finish();
            }

            v.tv_pay_wx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Disabled so repeated taps cannot post more payment requests; only a response
                    // carrying a paymentModel enables it again.
                    v.tv_pay_wx.setEnabled(false);
                    loadPay(1);
                }
            });
            initData();
        } else {
            showToast("订单生成失败,请重新检查订单~");
            finish();
        }


    }

    private void initData() {
        v.tv_pay_num.setText("" + joinProjectModel.getBuy_number());
        v.tv_project_name.setText(projectDetailModel.getProject_name());
        v.tv_supported.setText(projectDetailModel.getSupported() + "");
        v.tv_remain_support.setText(projectDetailModel.getRemain_support() + "");
        v.tv_amount.setText(joinProjectModel.getUnit_price());
        v.tv_total_amount.setText(joinProjectModel.getTotal_price());

        // payment_method 1 shows only tv_pay_wx, 2 only tv_pay_zfb, 3 both; any other value keeps
        // the layout's own visibility.
        switch (joinProjectModel.getPayment_method()) {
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
            default:
                break;
        }
    }

    /**
     * 获取支付 ,1.微信支付 2.支付宝支付
     *
     * @param pay_type
     */
    private void loadPay(int pay_type) {
        {
            // Only the order id and the chosen method are posted; the request code doubles as the
            // key that onSuccess checks.
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("order_id", joinProjectModel.getOrder_id() + "");
            hashMap.put("payment_method", pay_type + "");
            ajax(HttpRes.getAction(HttpRes.REQUEST_CODE_PAYMENT), hashMap, HttpRes.REQUEST_CODE_PAYMENT);
        }
    }

    @Override
    public void onSuccess(BaseEntry baseEntry) {
        super.onSuccess(baseEntry);
        // A null entry only shows a toast; the screen stays open.
        if (baseEntry == null) {
            showToast(mResources.getString(R.string.empty_data));
        } else if (baseEntry.status) {
            if (baseEntry.key == HttpRes.REQUEST_CODE_PAYMENT) {
                // The cast relies on the payment request returning a PaymentEntry.
                PaymentEntry paymentEntry = (PaymentEntry) baseEntry;
                if (paymentEntry.paymentModel != null) {
                    v.tv_pay_wx.setEnabled(true);
                    // A new IWXAPI is created for each successful response and passed with the
                    // paymentModel to WxPayUtils.wxPay.
                    IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
                    WxPayUtils.wxPay(mContext, paymentEntry.paymentModel, api);
                } else {
                    showToast(mResources.getString(R.string.pay_err));
                }
            }
        } else {
            showToast(mResources.getString(R.string.pay_err));
        }
    }

    /**
     * Bundle keys here must match the ones initView reads.
     */
    public static void gotoPage(Context context, ProjectDetailModel projectDetailModel, JoinProjectModel joinProjectModel) {
        Intent intent = new Intent(context, PayAc.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("JoinProjectModel", joinProjectModel);
        bundle.putSerializable("ProjectDetailModel", projectDetailModel);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

}
