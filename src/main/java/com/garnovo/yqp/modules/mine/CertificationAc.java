/*
 * Shows the user's personal and organisation certification states and routes taps to the matching
 * verification or certificate screen. initView sets the title and requests the status. onSuccess
 * stores the returned status in LocalConfig and hands the model to data2View, which sets each
 * row's badge, text, click target and enabled state. Coming back with result code 10014 or 10015
 * calls initView again, which fetches the status and redraws.
 */
package com.garnovo.yqp.modules.mine;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectLayer;
import com.garnovo.yqp.R;
import com.garnovo.yqp.base.BaseAc;
import com.garnovo.yqp.base.BaseEntry;
import com.garnovo.yqp.config.LocalConfig;
import com.garnovo.yqp.config.StatusManager;
import com.garnovo.yqp.http.HttpRes;
import com.garnovo.yqp.model.CertificationStatusModel;
import com.garnovo.yqp.model.Entry.CertificationStatusEntry;

import java.util.HashMap;

/**
 * Description 认证
 */
@InjectLayer(parent = R.id.rl_ba_body, value = R.layout.activity_certification)
public class CertificationAc extends BaseAc {

    @InjectAll
    Views v;

    private CertificationStatusModel certificationStatusModel;

    /**
     * Gives the field a default model so that it is non-null before the first reply; what
     * data2View draws always comes from a server reply.
     */
    public CertificationAc() {
        certificationStatusModel = new CertificationStatusModel();
    }

    @Override
    public void initView() {
        setTitle("申请认证");
        // Nothing is drawn here; data2View runs only after the status request returns 200.
        loadData();
    }

    /**
     * Both rows first get a default listener to their verification screen, and the switches below
     * override it per status. A value that matches no case keeps that default and leaves the
     * badge, the text and the enabled state as they were.
     */
    private void data2View(final CertificationStatusModel certificationStatusModel) {
        // 默认点击申请个人认证
        v.rl_person_verified.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(mContext, PersonVerifyAc.class), 10014);
            }
        });
        // 默认点击申请机构认证
        v.rl_organization_verified.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(mContext, CompanyVerifyAc.class), 10015);
            }
        });
        // The single certification_status value is read twice: judgePersonStatus picks the person
        // case here, and judgeOrganizationStatus picks the organisation case below.
        switch (StatusManager.judgePersonStatus(certificationStatusModel.getCertification_status())) {
            case 0x01:
                v.iv_person_unverified.setVisibility(View.VISIBLE);
                v.tv_person_verified.setVisibility(View.INVISIBLE);
                v.rl_person_verified.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivityForResult(new Intent(mContext, PersonVerifyAc.class), 10014);
                    }
                });
                v.rl_person_verified.setEnabled(true);
                break;
            case 0x02:
                v.iv_person_unverified.setVisibility(View.INVISIBLE);
                v.tv_person_verified.setVisibility(View.VISIBLE);
                v.tv_person_verified.setText("个人认证中");
                // While the row reads 个人认证中 it is disabled, so it keeps its listener but taps do
                // not reach it.
                v.rl_person_verified.setEnabled(false);
                break;
            case 0x04:
                v.iv_person_unverified.setVisibility(View.VISIBLE);
                v.tv_person_verified.setVisibility(View.VISIBLE);
                v.tv_person_verified.setText("已认证");
                v.rl_person_verified.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A verified person row opens CertificationIfoActivity with 1, and the
                        // verified organisation row passes 2.
                        CertificationIfoActivity.gotoPager(mContext, 1);
                    }
                });
                v.rl_person_verified.setEnabled(true);
                break;
            case 0x08:
                v.iv_person_unverified.setVisibility(View.VISIBLE);
                v.tv_person_verified.setVisibility(View.VISIBLE);
                v.tv_person_verified.setText("认证失败");
                v.rl_person_verified.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // After a failure the row opens PersonVerifyAc with request code 10014
                        // again, the same as the default.
                        startActivityForResult(new Intent(mContext, PersonVerifyAc.class), 10014);
                    }
                });
                v.rl_person_verified.setEnabled(true);
                break;
        }

        switch (StatusManager.judgeOrganizationStatus(certificationStatusModel.getCertification_status())) {
            // The organisation cases follow the person cases with their own values and open
            // CompanyVerifyAc under request code 10015.
            case 0x010:
                v.iv_organization_unverified.setVisibility(View.VISIBLE);
                v.tv_organization_verified.setVisibility(View.INVISIBLE);
                v.rl_organization_verified.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivityForResult(new Intent(mContext, CompanyVerifyAc.class), 10015);
                    }
                });
                v.rl_organization_verified.setEnabled(true);
                break;
            case 0x20:
                v.iv_organization_unverified.setVisibility(View.INVISIBLE);
                v.tv_organization_verified.setVisibility(View.VISIBLE);
                v.tv_organization_verified.setText("企业认证中");
                v.rl_organization_verified.setEnabled(false);
                break;
            case 0x40:
                v.iv_organization_unverified.setVisibility(View.VISIBLE);
                v.tv_organization_verified.setVisibility(View.VISIBLE);
                v.tv_organization_verified.setText("已认证");
                v.rl_organization_verified.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CertificationIfoActivity.gotoPager(mContext, 2);
                    }
                });
                v.rl_organization_verified.setEnabled(true);
                break;
            case 0x80:
                v.iv_organization_unverified.setVisibility(View.VISIBLE);
                v.tv_organization_verified.setVisibility(View.VISIBLE);
                v.tv_organization_verified.setText("认证失败");
                v.rl_organization_verified.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivityForResult(new Intent(mContext, CompanyVerifyAc.class), 10015);
                    }
                });
                v.rl_organization_verified.setEnabled(true);
                break;
        }

        // Both rows share one failure reason; a null or empty reason hides it.
        if ((certificationStatusModel.getFailure_reason() == null)
                || ("".equals(certificationStatusModel.getFailure_reason()))) {
            v.tv_failure_reason.setVisibility(View.GONE);
        } else {
            v.tv_failure_reason.setVisibility(View.VISIBLE);
            v.tv_failure_reason.setText(certificationStatusModel.getFailure_reason());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 刷新资料
        if (resultCode == 10014 || resultCode == 10015) {
            initView();
        }
    }

    private void loadData() {
        HashMap<String, String> params = new HashMap<String, String>();
        ajax(HttpRes.getAction(HttpRes.REQUEST_CODE_CERTIFICATION_STATUS), params,
                HttpRes.REQUEST_CODE_CERTIFICATION_STATUS);
    }

    @Override
    public void onSuccess(BaseEntry entry) {
        if (entry != null) {
            // Replies are judged by entry.number: 200 with the status key is drawn, any other
            // number shows the wrong-data toast, and a null entry is ignored.
            switch (entry.number) {
                case 200:
                    switch (entry.key) {
                        case HttpRes.REQUEST_CODE_CERTIFICATION_STATUS:
                            CertificationStatusEntry statusEntry = (CertificationStatusEntry) entry;
                            certificationStatusModel = statusEntry.certificationStatusModel;
                            // The status is written to LocalConfig under certification_status
                            // before the rows are drawn.
                            LocalConfig.getInstance(mContext).putIntegerValue("certification_status", certificationStatusModel.getCertification_status());
                            data2View(certificationStatusModel);
                            break;
                    }
                    break;
                default:
                    showToast(mResources.getString(R.string.wrong_data));
                    break;
            }
        }
    }

    class Views {
        RelativeLayout rl_person_verified;             // 申请个人认证
        TextView tv_person_verified;                   // 个人认证（审核中、认证状态、认证失败）
        ImageView iv_person_unverified;   // 个人认证（展示认证中-箭头）

        RelativeLayout rl_organization_verified;       // 申请机构
        TextView tv_organization_verified;             // 企业认证（审核中、认证状态、认证失败）
        ImageView iv_organization_unverified; // 企业认证（展示认证中-箭头）
        TextView tv_failure_reason;                    // 失败原因
    }
}
