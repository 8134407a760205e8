/*
 * Shows a paged list of help topics, each opening its page in a web view. initView starts page 1,
 * and the list's pull gestures call onRefresh and onLoadMore, which both go through loadData.
 * onSuccess takes the page counters from each reply, appends or replaces rows, and turns load-more
 * on only while pages remain.
 */
package com.garnovo.yqp.modules.mine;

import android.view.View;

import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.garnovo.yqp.R;
import com.garnovo.yqp.base.BaseAc;
import com.garnovo.yqp.base.BaseEntry;
import com.garnovo.yqp.http.HttpRes;
import com.garnovo.yqp.model.Entry.HelpEntry;
import com.garnovo.yqp.model.HelpModel;
import com.garnovo.yqp.modules.web.WebViewAc;
import com.garnovo.yqp.utils.CustomAdapter.CommonAdapter;
import com.garnovo.yqp.utils.CustomAdapter.ViewHolder;
import com.garnovo.yqp.view.refresh.XListView;

import java.util.HashMap;
import java.util.List;

@InjectLayer(parent = R.id.rl_ba_body,value = R.layout.activity_help)
public class HelpAc extends BaseAc implements XListView.IXListViewListener {

    /**
     * Set from the server's current_page in each reply; 1 until the first reply.
     */
    private int currentPage = 1;
    private int totalPage = 1;
    private List<HelpModel.ListEntity> rows;
    @InjectView
    XListView lv_help;
    @Override
    public void initView() {
        setTitle("帮助中心");
        lv_help.setPullRefreshEnable(true);
        // Both counters start at 1 here, so load-more starts off and is turned on only after a
        // reply reports more pages.
        if (currentPage >= totalPage) {
            lv_help.setPullLoadEnable(false);
        } else {
            lv_help.setPullLoadEnable(true);
        }
        lv_help.setXListViewListener(this);
        loadData(currentPage);
    }
    private void loadData(int page){
        HashMap<String,String> hashMap=new HashMap<>();
        // The page number is sent as a decimal string.
        hashMap.put("page",page+"");
        ajax(HttpRes.getAction(HttpRes.REQUEST_CODE_HELP),hashMap,HttpRes.REQUEST_CODE_HELP);
    }

    @Override
    public void onSuccess(BaseEntry baseEntry) {
        super.onSuccess(baseEntry);
        // Both spinners are stopped before the reply is checked, so a failed or empty reply still
        // ends the pull animation.
        lv_help.stopRefresh();
        lv_help.stopLoadMore();
        if(baseEntry!=null){
            if(baseEntry.status){
                if(baseEntry.key==HttpRes.REQUEST_CODE_HELP){
                    HelpEntry helpEntry= (HelpEntry) baseEntry;
                    HelpModel helpModel=helpEntry.helpModel;
                    currentPage = helpModel.getCurrent_page();
                    totalPage = helpModel.getTotal_page();
                    // e.g. current_page 2 of total_page 3 keeps load-more on; page 3 of 3 turns it
                    // off.
                    lv_help.setPullLoadEnable(currentPage < totalPage);
                    // Page 1 starts the rows again; a later page is added after those shown.
                    if (currentPage > 1) {
                        rows.addAll(helpModel.getList());
                    } else {
                        rows = helpModel.getList();
                    }

                    // Each reply builds a new adapter over all the rows kept so far.
                    lv_help.setAdapter(new CommonAdapter<HelpModel.ListEntity>(mContext,rows,R.layout.item_help) {
                        @Override
                        public void convert(ViewHolder holder, final HelpModel.ListEntity listEntity) {
                            holder.setText(R.id.tv_help,listEntity.getTitle());
                            // Tapping the row's ll_avatar view opens that topic's url in
                            // WebViewAc.
                            holder.setOnClickListener(R.id.ll_avatar, new android.view.View.OnClickListener() {


                                @Override
                                public void onClick(android.view.View v) {
                                    WebViewAc.goToPage(mContext,listEntity.getUrl());
                                }
                            });

                        }
                    });
                }
            } else {
                showToast(mResources.getString(R.string.wrong_data));
            }
        }
    }

    @Override
    public void onRefresh() {
        // Resetting to 1 makes the next reply replace the rows rather than append to them.
        currentPage = 1;
        loadData(currentPage);
    }

    @Override
    public void onLoadMore() {
        // currentPage follows the reply's current_page, so a failed load-more asks for the same page again
        loadData(currentPage + 1);
    }
}
