/*
 * Lists the investments recorded under one project. initView first installs a hidden hint view as
 * lv_project's empty view, then requests the project detail for the id extra. onSuccess binds the
 * detail's investment list to lv_project, and each row's ll_content area opens that investment's
 * payment URL in WebViewAc. It uses the same activity_my_investment layout as MyInvestmentAc but
 * its own row layout, item_my_join_investment.
 */
package com.garnovo.yqp.modules.details;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.garnovo.yqp.R;
import com.garnovo.yqp.base.BaseAc;
import com.garnovo.yqp.base.BaseEntry;
import com.garnovo.yqp.http.HttpRes;
import com.garnovo.yqp.model.Entry.ProjectDetailEntry;
import com.garnovo.yqp.model.ProjectDetailModel;
import com.garnovo.yqp.modules.web.WebViewAc;
import com.garnovo.yqp.utils.CustomAdapter.CommonAdapter;
import com.garnovo.yqp.utils.CustomAdapter.ViewHolder;

import java.util.HashMap;
import java.util.List;

/**
 * 我的投资
 */
@InjectLayer(parent = R.id.rl_ba_body,value = R.layout.activity_my_investment)
public class MyJoinInvestmentAc extends BaseAc {

    /**
     * Must already be bound when initView runs, because addEmptyView reads its parent.
     */
    @InjectView
    ListView lv_project;

    @Override
    public void initView() {

        setTitle("我的投资额");

        // Installed before the request is posted, so the hint is in place whatever the response
        // turns out to be.
        addEmptyView();
        if(getIntent() != null){
            // A missing extra reads as 0, so nothing is requested and the list is left showing
            // only the empty hint.
            int id = getIntent().getIntExtra("id", 0);
            if(id != 0){
                loadData(id+"");
            }
        }else{
            showToast(mResources.getString(R.string.empty_data));
        }
    }

    /**
     * 加载数据
     */
    private void loadData(String id){
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("id",id);

        // The request code doubles as the response key checked in onSuccess.
        ajax(HttpRes.getAction(HttpRes.REQUEST_CODE_PROJECT_DETAIL),hashMap, HttpRes.REQUEST_CODE_PROJECT_DETAIL);
    }

    private void addEmptyView(){
        // Inflated with a null root, so the layout params of the XML root are not applied; they
        // are set explicitly on the next line.
        View emptyView = LayoutInflater.from(mContext).inflate(
                R.layout.view_no_launch, null);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Starts GONE; once it is registered through setEmptyView, the ListView shows it whenever
        // there is no adapter or the adapter has no items.
        emptyView.setVisibility(View.GONE);
        TextView tv_hint = (TextView) emptyView.findViewById(R.id.tv_hint);
        tv_hint.setText("您还未参与过他人的投资项目");
        ((ViewGroup) lv_project.getParent()).addView(emptyView);
        lv_project.setEmptyView(emptyView);
    }

    @Override
    public void onSuccess(BaseEntry entry) {
        super.onSuccess(entry);
        if(entry==null){
            showToast(mResources.getString(R.string.empty_data));
            return;
        }
        // Only the project-detail key is handled, and the cast to ProjectDetailEntry relies on
        // that match.
        if(entry.key == HttpRes.REQUEST_CODE_PROJECT_DETAIL){
            final ProjectDetailEntry baseEntry = (ProjectDetailEntry) entry;
            if(baseEntry.projectDetailModel != null) {
                if(baseEntry.projectDetailModel.getInvestment() != null) {
                    // An empty list still gets an adapter, and the ListView then shows the hint; a
                    // null model or a null investment list leaves the list with no adapter at all.
                    final List<ProjectDetailModel.InvestmentEntity> list = baseEntry.projectDetailModel.getInvestment();
                    if (list != null) {
                        lv_project.setAdapter(new CommonAdapter<ProjectDetailModel.InvestmentEntity>(mContext, list, R.layout.item_my_join_investment) {
                            @Override
                            public void convert(ViewHolder holder, final ProjectDetailModel.InvestmentEntity listEntity) {
                                // The project name comes from the detail model and is the same on
                                // every row.
                                holder.setText(R.id.tv_project_name,baseEntry.projectDetailModel.getProject_name());
                                holder.setText(R.id.tv_pay_time, listEntity.getPayment_time());
                                holder.setText(R.id.tv_money,listEntity.getAmount());
                                String payment = listEntity.getPayment();

                                // A null payment fails this comparison without throwing and falls
                                // to zfb_blue; only an exact match is coloured green_wx.
                                if("微信".equals(payment)){
                                    holder.setTextColor(R.id.tv_pay_type,mResources.getColor(R.color.green_wx));
                                    holder.setText(R.id.tv_pay_type,payment);
                                }else{
                                    holder.setTextColor(R.id.tv_pay_type,mResources.getColor(R.color.zfb_blue));
                                    holder.setText(R.id.tv_pay_type,payment);
                                }
                                // Only the ll_content area is clickable here; no item-click
                                // listener is set on the list itself.
                                holder.setOnClickListener(R.id.ll_content, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        WebViewAc.goToPage(mContext,listEntity.getPayment_url());
                                    }
                                });
                            }
                        });
                    }else {
                        showToast(mResources.getString(R.string.empty_data));
                    }
                }
            }
        }
    }

    /**
     * Puts the project id in the id extra that initView reads; an id of 0 opens a screen that
     * stays on the empty hint.
     */
    public static void gotoPager(Context mContext,int id) {
        Intent intent = new Intent(mContext, MyJoinInvestmentAc.class);
        intent.putExtra("id",id);
        mContext.startActivity(intent);
    }
}
