/*
 * Shows the investment records of one project. initView reads an int id extra and, when it is
 * nonzero, posts a request carrying that id. onSuccess then binds the returned list to lv_project
 * with one row per record. Tapping a row, or the rl_content area inside it, opens that record's
 * payment URL in WebViewAc. gotoPager is the static launcher that passes the id in.
 */
package com.garnovo.yqp.modules.details;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.garnovo.yqp.R;
import com.garnovo.yqp.base.BaseAc;
import com.garnovo.yqp.base.BaseEntry;
import com.garnovo.yqp.http.HttpRes;
import com.garnovo.yqp.model.Entry.MyInvestmentEntry;
import com.garnovo.yqp.model.MyInvestmentModel;
import com.garnovo.yqp.modules.web.WebViewAc;
import com.garnovo.yqp.utils.CustomAdapter.CommonAdapter;
import com.garnovo.yqp.utils.CustomAdapter.ViewHolder;
import com.garnovo.yqp.utils.ImageLoaderUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 参与投资
 */
@InjectLayer(parent = R.id.rl_ba_body,value = R.layout.activity_my_investment)
public class MyInvestmentAc extends BaseAc {

    /**
     * Bound by InjectView to the layout view of the same name; onSuccess later attaches both its
     * click listener and its adapter.
     */
    @InjectView
    ListView lv_project;

    @Override
    public void initView() {

        setTitle("参与投资详情");

        if(getIntent() != null){
            // A missing extra reads as 0, which counts as no id: nothing is requested and no toast
            // is shown, so the list simply stays empty.
            int id = getIntent().getIntExtra("id", 0);
            if(id != 0){
                // The id goes out as a string, so an extra of 42 is sent as "42".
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
        ajax(HttpRes.getAction(HttpRes.REQUEST_CODE_MY_PROJECT_INVESTMENT),hashMap, HttpRes.REQUEST_CODE_MY_PROJECT_INVESTMENT);
    }

    @Override
    public void onSuccess(BaseEntry entry) {
        super.onSuccess(entry);
        // A null entry gets the empty-data toast and returns before any key check.
        if(entry==null){
            showToast(mResources.getString(R.string.empty_data));
            return;
        }
        // Only responses tagged with this request code are handled, which keeps the cast to
        // MyInvestmentEntry matched to this request; other keys fall through with nothing done.
        if(entry.key == HttpRes.REQUEST_CODE_MY_PROJECT_INVESTMENT){
            final MyInvestmentEntry baseEntry = (MyInvestmentEntry) entry;
            if(baseEntry.myInvestmentModel != null){
                // A null model or a null list leaves the ListView without an adapter, and no
                // message is shown.
                final List<MyInvestmentModel.ListEntity> list = baseEntry.myInvestmentModel.getList();
                if(list!=null){
                    lv_project.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // position indexes straight into the same list the adapter holds, so
                            // tapping the fourth row (position 3) opens the fourth record's
                            // payment URL.
                            WebViewAc.goToPage(mContext,list.get(position).getInvestment().getPayment_url());
                        }
                    });
                    lv_project.setAdapter(new CommonAdapter<MyInvestmentModel.ListEntity>(mContext, list, R.layout.item_my_investment) {
                        @Override
                        public void convert(ViewHolder holder, final MyInvestmentModel.ListEntity listEntity) {

                            // Every row shows the single project name from the model, not a
                            // per-record field.
                            holder.setText(R.id.tv_project_name,baseEntry.myInvestmentModel.getProject_name());
                            holder.setText(R.id.tv_pay_time,listEntity.getInvestment().getPayment_time());
                            holder.setText(R.id.tv_money,listEntity.getInvestment().getAmount());
                            String payment = listEntity.getInvestment().getPayment();

                            // Comparing from the literal side means a null payment takes the else
                            // branch instead of throwing; only an exact match gets green_wx, every
                            // other value gets zfb_blue, and the label text is set either way.
                            if("微信".equals(payment)){
                                holder.setTextColor(R.id.tv_pay_type,mResources.getColor(R.color.green_wx));
                                holder.setText(R.id.tv_pay_type,payment);
                            }else{
                                holder.setTextColor(R.id.tv_pay_type,mResources.getColor(R.color.zfb_blue));
                                holder.setText(R.id.tv_pay_type,payment);
                            }
                            // Opens the same payment URL as the list's item-click listener,
                            // attached here to the row's rl_content view.
                            holder.setOnClickListener(R.id.rl_content, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    WebViewAc.goToPage(mContext,listEntity.getInvestment().getPayment_url());
                                }
                            });
                            holder.setText(R.id.tv_name,listEntity.getUsername());
                            holder.setText(R.id.tv_num,listEntity.getMobile());
                            // The avatar URL and the row's ImageView are handed to
                            // ImageLoaderUtil, which does the loading.
                            ImageLoaderUtil.displayImage(listEntity.getAvatar(), (ImageView) holder.getView(R.id.iv_avatar));

                        }
                    });
                }
            }
        }
    }

    /**
     * Puts the project id in the id extra that initView reads; passing 0 opens a screen that never
     * requests data.
     */
    public static void gotoPager(Context mContext,int id) {
        Intent intent = new Intent(mContext, MyInvestmentAc.class);
        intent.putExtra("id",id);
        mContext.startActivity(intent);
    }
}
