/*
 * Lists the user's saved projects in pages, with pull-to-refresh and load-more. loadDate sends the
 * page request, and onSuccess takes the page counters from each reply and either replaces the data
 * for page 1 or appends later pages to it. A "no favourites" hint view, added to the list's parent
 * on the first reply, becomes the list's empty view. If data is already held when initView runs,
 * it is rebound without a new request.
 */
package com.garnovo.yqp.modules.mine;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.garnovo.yqp.R;
import com.garnovo.yqp.adapter.MyFavAdapter;
import com.garnovo.yqp.base.BaseAc;
import com.garnovo.yqp.base.BaseEntry;
import com.garnovo.yqp.http.HttpRes;
import com.garnovo.yqp.model.Entry.ProjectEntry;
import com.garnovo.yqp.model.ProjectModel;
import com.garnovo.yqp.modules.launch.LaunchProjectAc;
import com.garnovo.yqp.utils.Tools;
import com.garnovo.yqp.view.refresh.XListView;

import java.util.HashMap;
import java.util.List;

@InjectLayer(parent = R.id.rl_ba_body, value = R.layout.layout_launch_lv)
public class MyFavAc extends BaseAc implements XListView.IXListViewListener {
    private int currentPage = 1;
    private int totalPage = 1;
    @InjectView
    XListView lv_project;
    private MyFavAdapter mainAdapter;
    private List<ProjectModel.ListEntity> datas;
    /**
     * Stays null until the first reply; onSuccess uses this to add the hint view only once.
     */
    private View emptyView = null;//列表空视图

    @Override
    public void initView() {
        super.initView();
        setTitle("我收藏的投资项目");
        lv_project.setPullRefreshEnable(true);
        // With both counters at their starting 1, load-more starts off.
        if (currentPage >= totalPage) {
            lv_project.setPullLoadEnable(false);
        } else {
            lv_project.setPullLoadEnable(true);
        }
        lv_project.setXListViewListener(this);
        // Existing data is shown again under a new adapter, with the view_no_login layout set as
        // the empty view.
        if (datas != null) {
            mainAdapter = new MyFavAdapter(mContext, datas, R.layout.item_my_fav);
            lv_project.setAdapter(mainAdapter);
            lv_project.setEmptyView(LayoutInflater.from(mContext).inflate(R.layout.view_no_login, null));
        } else {
            // The first load passes true for isShow; refresh and load-more pass false.
            loadDate(1, true);
        }
    }

    /**
     * Adds the hint view to the list's parent; onSuccess calls it on the first reply only.
     */
    private void addEmptyView() {
        emptyView = LayoutInflater.from(mContext).inflate(R.layout.view_no_fav, null);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.setVisibility(android.view.View.GONE);
        TextView tv_launch = (TextView) emptyView.findViewById(R.id.tv_launch);
        tv_launch.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {
                startActivity(new Intent(mContext, LaunchProjectAc.class));
            }
        });
        ((ViewGroup) lv_project.getParent()).addView(emptyView);
        lv_project.setEmptyView(emptyView);
    }

    public void loadDate(int page, boolean isShow) {

        HashMap<String, String> hashMap = new HashMap<>();
        // Every request asks for status TYPE_ALL along with the page number.
        hashMap.put("status", HttpRes.TYPE_ALL + "");
        hashMap.put("page", "" + page);
        ajax(HttpRes.getAction(HttpRes.REQUEST_CODE_FAV_PROJECT_LIST), hashMap, HttpRes.REQUEST_CODE_FAV_PROJECT_LIST, isShow);
    }

    @Override
    public void onRefresh() {
        // Stamps the pull header's time, then resets both counters so the reply's page 1 replaces
        // the list.
        lv_project.setRefreshTime(Tools.getTime());
        currentPage = 1;
        totalPage = 1;
        loadDate(currentPage, false);
    }

    @Override
    public void onLoadMore() {
        // currentPage follows the reply's current_page, so a failed load-more asks for the same page again
        loadDate(currentPage + 1, false);
    }

    private void stopLoad() {
        lv_project.stopLoadMore();
        lv_project.stopRefresh();
    }

    @Override
    public void onSuccess(BaseEntry entry) {
        super.onSuccess(entry);
        stopLoad();
        // The hint view is added on the first reply whatever its content, before the null check
        // below.
        if (emptyView == null) {
            addEmptyView();
        }
        if (entry == null) {
            showToast(mResources.getString(R.string.empty_data));
            // A null reply turns load-more off until a later reply turns it on again.
            lv_project.setPullLoadEnable(false);
            stopLoad();
        } else {
            if (entry.key == HttpRes.REQUEST_CODE_FAV_PROJECT_LIST) {
                final ProjectEntry projectEntry = (ProjectEntry) entry;
                if (projectEntry.projectModel != null) {
                    // The counters come from the server reply; onLoadMore asks for the page after
                    // currentPage without moving it.
                    currentPage = projectEntry.projectModel.getCurrent_page();
                    totalPage = projectEntry.projectModel.getTotal_page();

                    if (currentPage > 1) {
                        // Later pages are added to the same list the adapter holds, so a notify is
                        // enough to show them.
                        datas.addAll(projectEntry.projectModel.getList());
                        mainAdapter.notifyDataSetChanged();
                    } else {
                        // Page 1 replaces the list and needs a new adapter over the new list.
                        datas = projectEntry.projectModel.getList();
                        mainAdapter = new MyFavAdapter(mContext, datas, R.layout.item_my_fav);
                        lv_project.setAdapter(mainAdapter);
                    }
                    // Load-more stays on only if pages remain and this page had at least 20 items,
                    // e.g. page 2 of 3 with 15 items turns it off.
                    if (currentPage < totalPage && projectEntry.projectModel.getList().size() >= 20) {
                        lv_project.setPullLoadEnable(true);
                    } else {
                        lv_project.setPullLoadEnable(false);
                    }
                } else {
                    // A reply with no project model leaves the list and counters unchanged.
                    showToast(mResources.getString(R.string.empty_data));
                }

            }
        }
    }
}
