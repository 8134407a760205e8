/*
 * Lists the user's projects for a second fixed status filter, paged, with pull-to-refresh. Each
 * request sends the filter and a page number. onSuccess replaces the list and adapter when the
 * server reports page 1, and appends when it reports a later page. The empty view sits beside the
 * list: tapping it reloads page 1, and its tv_launch button opens LaunchProjectAc.
 */
package com.garnovo.yqp.modules.launch;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectView;
import com.garnovo.yqp.R;
import com.garnovo.yqp.adapter.LaunchWithProgressAdapter;
import com.garnovo.yqp.base.BaseEntry;
import com.garnovo.yqp.base.BaseFg;
import com.garnovo.yqp.http.HttpRes;
import com.garnovo.yqp.model.Entry.ProjectEntry;
import com.garnovo.yqp.model.ProjectModel;
import com.garnovo.yqp.utils.Tools;
import com.garnovo.yqp.view.refresh.XListView;

import java.util.HashMap;
import java.util.List;

public class LaunchEndFragment extends BaseFg implements XListView.IXListViewListener {

    @InjectView
    XListView lv_project;
    /**
     * These counters mirror the server's last reported page and page count. Starting both at 1
     * keeps load-more disabled on first display.
     */
    private int currentPage = 1;
    private int totalPage = 1;
    private LaunchWithProgressAdapter mainAdapter;
    /**
     * Null until a page-1 answer arrives, then the list the adapter is bound to. Later pages are
     * added to it.
     */
    private List<ProjectModel.ListEntity> datas;
    private View emptyView = null;

    @Override
    public View inflateMainView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_launch_lv, null);
    }

    @Override
    public void initView() {
        super.initView();
        addEmptyView();
        lv_project.setPullRefreshEnable(true);
        if (currentPage >= totalPage) {
            lv_project.setPullLoadEnable(false);
        } else {
            lv_project.setPullLoadEnable(true);
        }
        lv_project.setXListViewListener(this);
        // When rows survive from an earlier load, they are shown again with a new adapter and
        // nothing is fetched. Otherwise page 1 is requested with the dialog.
        if (datas != null) {
            mainAdapter = new LaunchWithProgressAdapter(mActivity, datas,
                    R.layout.item_launch, 4);
            lv_project.setAdapter(mainAdapter);
        } else {
            loadDate(1, true);
        }
    }

    private void addEmptyView() {
        // Added to the list's parent so the list can swap it in whenever the adapter is empty.
        // Hidden at first.
        emptyView = LayoutInflater.from(mActivity).inflate(R.layout.view_no_launch, null);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.setVisibility(View.GONE);
        emptyView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                currentPage = 1;
                loadDate(1, true);
            }
        });
        ((TextView) emptyView.findViewById(R.id.tv_launch)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, LaunchProjectAc.class));
            }
        });
        ((ViewGroup) lv_project.getParent()).addView(emptyView);
        lv_project.setEmptyView(emptyView);
    }

    public void loadDate(int page, boolean showdialog) {
        // Every request, including first load and load-more, stamps the refresh time, not only
        // pull-down refresh.
        lv_project.setRefreshTime(Tools.getTime());
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("status", "2");
        hashMap.put("page", page + "");
        ajax(HttpRes.getAction(HttpRes.REQUEST_CODE_MY_PROJECT_LIST), hashMap, HttpRes.REQUEST_CODE_MY_PROJECT_LIST,
                showdialog);
    }

    @Override
    public void onRefresh() {
        lv_project.setRefreshTime(Tools.getTime());
        // With the counters back at 1, a load-more started before the answer arrives asks for page
        // 2.
        currentPage = 1;
        totalPage = 1;
        loadDate(currentPage, false);
    }

    @Override
    public void onLoadMore() {
        // The next page is asked for. currentPage moves only when onSuccess takes the page number
        // the server reports, so after a failure the same page is asked for again.
        loadDate(currentPage + 1, false);
    }

    /**
     * Either gesture may have started the request, so both indicators are stopped.
     */
    private void stopLoad() {
        lv_project.stopLoadMore();
        lv_project.stopRefresh();
    }

    @Override
    public void onSuccess(BaseEntry result) {
        super.onSuccess(result);
        stopLoad();
        if (result == null) {
            showToask(mResources.getString(R.string.empty_data));
            lv_project.setPullLoadEnable(false);
            stopLoad();
        } else if (result.key == HttpRes.REQUEST_CODE_MY_PROJECT_LIST) {
            ProjectEntry entry = (ProjectEntry) result;
            if (entry.projectModel != null) {
                // The counters come from the response, not from the page requested. Only a
                // reported page above 1 appends.
                currentPage = entry.projectModel.getCurrent_page();
                totalPage = entry.projectModel.getTotal_page();
                if (currentPage > 1) {
                    datas.addAll(entry.projectModel.getList());
                    mainAdapter.notifyDataSetChanged();
                } else {
                    datas = entry.projectModel.getList();
                    mainAdapter = new LaunchWithProgressAdapter(mActivity, datas,
                            R.layout.item_launch, 4);
                    lv_project.setAdapter(mainAdapter);
                }
                // Example: page 1 of 4 with 20 rows enables load-more, page 4 of 4 disables it,
                // and a short page of 12 rows disables it even when pages remain.
                if (currentPage < totalPage && entry.projectModel.getList().size() >= 20) {
                    lv_project.setPullLoadEnable(true);
                } else {
                    lv_project.setPullLoadEnable(false);
                }
            } else {
                showToask(mResources.getString(R.string.empty_data));
            }
        }

    }

}
