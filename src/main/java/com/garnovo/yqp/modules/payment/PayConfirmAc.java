/*
 * Quantity screen before payment. initView reads the project and buy_scheme from the bundle
 * written by gotoPage, and clicks changes currentNum and the shown total. Confirm posts
 * project_id, buy_number and buy_scheme. On success the returned JoinProjectModel goes with the
 * project to the screen built by WXPayEntryActivity.getIntents, started for a result, and a
 * PaySuccess result closes this screen; onFaild closes it too.
 */
package com.garnovo.yqp.modules.payment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.view.listener.OnClick;
import com.garnovo.yqp.R;
import com.garnovo.yqp.base.BaseAc;
import com.garnovo.yqp.base.BaseEntry;
import com.garnovo.yqp.config.Constance;
import com.garnovo.yqp.http.HttpRes;
import com.garnovo.yqp.model.Entry.JoinProjectEntry;
import com.garnovo.yqp.model.JoinProjectModel;
import com.garnovo.yqp.model.ProjectDetailModel;
import com.garnovo.yqp.utils.Tools;
import com.garnovo.yqp.wxapi.WXPayEntryActivity;

import java.text.NumberFormat;
import java.util.HashMap;

/**
 * 进行回报设置
 */
@InjectLayer(parent = R.id.rl_ba_body, value = R.layout.activity_pay_confirm)
public class PayConfirmAc extends BaseAc {

    @InjectAll
    Views v;
    /**
     * Number of units; the reduce button never lets it fall below 1.
     */
    private int currentNum = 1;
    private ProjectDetailModel projectDetailModel = new ProjectDetailModel();
    /**
     * Unit price copied from the project; totals are amount times currentNum.
     */
    private double amount = 0;
    /**
     * Read from the bundle with default 0 and only forwarded in the join request.
     */
    private int buy_scheme = 0;

    class Views {
        TextView tv_reduce;
        TextView tv_add;
        TextView tv_confirm;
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
        setTitle(mResources.getString(R.string.pay));
        if (getIntent().getExtras() != null) {
            projectDetailModel = (ProjectDetailModel) getIntent().getExtras().getSerializable("ProjectDetailModel");
            amount = projectDetailModel.getUnit_price();
            buy_scheme = getIntent().getExtras().getInt("buy_scheme", 0);
            initData();
        } else {
            showToast("数据为空~");
            finish();
        }
    }

    @InjectMethod(@InjectListener(ids = {R.id.tv_add, R.id.tv_reduce, R.id.tv_confirm}, listeners = {OnClick.class}))
    private void clicks(View v) {
        switch (v.getId()) {
            case R.id.tv_reduce:
                // Reduce is refused at 1. Otherwise, for example, amount 9.9 with a count of 3
                // drops to 2, and 9.9 × 2 goes through Tools.translateNum before display.
                if (currentNum <= 1) {
                    showToast("数量不能少于1");
                } else {
                    currentNum--;
                    this.v.tv_pay_num.setText(currentNum + "");
                    double total = amount * currentNum;
                    double translated = Tools.translateNum(total);
                    this.v.tv_total_amount.setText(translated + "");

                }
                break;
            case R.id.tv_add:
                // buy_limit 0 caps the count at one: since currentNum is never below 1, add is
                // always refused then. Any other buy_limit is not checked here, so the count grows
                // by one per tap.
                if (projectDetailModel.getBuy_limit() == 0 && currentNum >= 1) {
                    showToast("此项目限制购买数量为1");
                } else {
                    currentNum++;
                    this.v.tv_pay_num.setText(currentNum + "");
                    double total = amount * currentNum;
                    double translated = Tools.translateNum(total);
                    this.v.tv_total_amount.setText(translated + "");
                }
                break;
            case R.id.tv_confirm:
                if (currentNum <= 0) {
                    showToast("数量不能少于1");
                } else {
                    // The server creates the order from the project id and count; the reply
                    // arrives in onSuccess.
                    loadData(projectDetailModel.getId(), currentNum);
                }
                break;
        }
    }

    private void initData() {
        v.tv_project_name.setText(projectDetailModel.getProject_name());
        v.tv_supported.setText(projectDetailModel.getSupported() + "");
        v.tv_remain_support.setText(projectDetailModel.getRemain_support() + "");
        // Grouping is turned off, so in a locale that groups thousands 1234.5 is shown as 1234.5
        // rather than 1,234.5. Totals changed later by clicks use translateNum instead.
        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(false);
        v.tv_amount.setText(nf.format(amount));
        v.tv_total_amount.setText(nf.format(amount * currentNum));
    }

    /**
     * @param project_id 项目id
     * @param buy_number 购买数量
     */
    private void loadData(int project_id, int buy_number) {
        {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("project_id", project_id + "");
            hashMap.put("buy_number", buy_number + "");
            hashMap.put("buy_scheme", buy_scheme + "");
            ajax(HttpRes.getAction(HttpRes.REQUEST_CODE_JOIN_PROJECT), hashMap, HttpRes.REQUEST_CODE_JOIN_PROJECT);
        }
    }

    @Override
    public void onSuccess(BaseEntry baseEntry) {
        super.onSuccess(baseEntry);
        if (baseEntry == null) {
            showToast(mResources.getString(R.string.empty_data));
        } else if (baseEntry.status) {
            if (baseEntry.key == HttpRes.REQUEST_CODE_JOIN_PROJECT) {
                JoinProjectEntry joinProjectEntry = (JoinProjectEntry) baseEntry;
                JoinProjectModel joinProjectModel = joinProjectEntry.joinProjectModel;
                // Request code 0 is not checked on return; onActivityResult only looks at the
                // result code.
                startActivityForResult(WXPayEntryActivity.getIntents(mContext, projectDetailModel, joinProjectModel), 0);

            }
        } else {
            // A false status shows the server's own message and keeps the screen open.
            showToast(baseEntry.message);
        }
    }


    /**
     * Any other result leaves this screen open with the same count, so the user can confirm again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // result code sent back after a successful payment
        if (resultCode == Constance.TypeCodePay.PaySuccess) {
            finish();
        }
    }

    /**
     * When onFaild is called, it shows a toast and closes the screen, unlike a false status in
     * onSuccess.
     */
    @Override
    public void onFaild(BaseEntry baseEntry) {
        super.onFaild(baseEntry);
        showToast("支付失败~请重新选择项目");
        finish();
    }

    /**
     * Keys must match those initView reads; buy_scheme falls back to 0 there if absent.
     */
    public static void gotoPage(Context context, ProjectDetailModel projectDetailModel, int buy_scheme) {
        Intent intent = new Intent(context, PayConfirmAc.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ProjectDetailModel", projectDetailModel);
        bundle.putInt("buy_scheme", buy_scheme);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
