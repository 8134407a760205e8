/*
 * Shows a paged, pull-to-refresh list of the projects the user takes part in. initView wires the
 * list and requests page 1, onRefresh resets paging and reloads page 1, and onLoadMore asks for
 * the page after currentPage. onSuccess either replaces datas with a new adapter (page 1) or
 * appends to datas (later pages), then uses currentPage and totalPage from the reply to decide
 * whether load-more stays on. On the first reply, an empty view with a link to the project launch
 * screen is added beside the list.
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
import com.garnovo.yqp.adapter.MyJoinAdapter;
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

@InjectLayer(value = R.layout.layout_launch_lv, parent = R.id.rl_ba_body)
public class MyJoinAc extends BaseAc implements XListView.IXListViewListener {

    @InjectView
    XListView lv_project;
    private MyJoinAdapter mainAdapter;
    /**
     * Every row loaded so far: replaced on a page-1 reply, and extended on later pages followed by
     * notifyDataSetChanged.
     */
    private List<ProjectModel.ListEntity> datas;
    private int currentPage = 1;
    private int totalPage = 1;
    private View emptyView = null;


    @Override
    public void initView() {
        super.initView();
        setTitle("我参与的投资项目");
        lv_project.setPullRefreshEnable(true);
        // With both counters still at their initial 1, this turns load-more off until a reply
        // reports further pages.
        if (currentPage >= totalPage) {
            lv_project.setPullLoadEnable(false);
        } else {
            lv_project.setPullLoadEnable(true);
        }
        lv_project.setXListViewListener(this);
        // datas stays null until a reply has been handled, so a first call requests page 1 with
        // show set to true; otherwise a new adapter is built over the rows already held.
        if (datas != null) {
            mainAdapter = new MyJoinAdapter(mContext, datas, R.layout.item_my_join, 1);
            lv_project.setAdapter(mainAdapter);
            lv_project.setEmptyView(LayoutInflater.from(mContext).inflate(R.layout.view_no_login, null));
        } else loadDate(1, true);
    }

    /**
     * Called lazily from onSuccess, so no placeholder exists before the first reply; it starts
     * GONE and is added to lv_project's parent so setEmptyView has a view in the layout to show.
     */
    private void addEmptyView() {
        emptyView = LayoutInflater.from(mContext).inflate(R.layout.view_no_join, null);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.setVisibility(View.GONE);
        TextView tv_launch = (TextView) emptyView.findViewById(R.id.tv_launch);
        tv_launch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, LaunchProjectAc.class));
            }
        });
        ((ViewGroup) lv_project.getParent()).addView(emptyView);
        lv_project.setEmptyView(emptyView);
    }

    public void loadDate(int page, boolean show) {
        // The page goes out as a string next to the status filter; onSuccess recognises the reply
        // by the same request code.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("status", HttpRes.TYPE_ALL + "");
        hashMap.put("page", "" + page);
        ajax(HttpRes.getAction(HttpRes.REQUEST_CODE_JOIN_PROJECT_LIST), hashMap, HttpRes.REQUEST_CODE_JOIN_PROJECT_LIST, show);
    }

    @Override
    public void onRefresh() {
        lv_project.setRefreshTime(Tools.getTime());
        // Resetting currentPage makes this request page 1, so its reply takes the replace branch
        // in onSuccess.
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
        // Both indicators are stopped because a reply carries nothing saying whether refresh or
        // load-more started it.
        lv_project.stopLoadMore();
        lv_project.stopRefresh();
    }

    @Override
    public void onSuccess(BaseEntry baseentry) {
        super.onSuccess(baseentry);
        // Indicators stop and the empty view is created on every reply, including a null one.
        stopLoad();
        if (emptyView == null) {
            addEmptyView();
        }
        // A null entry shows the empty-data toast and turns load-more off.
        if (baseentry == null) {
            showToast(mResources.getString(R.string.empty_data));
            lv_project.setPullLoadEnable(false);
            stopLoad();
        } else if (baseentry.key == HttpRes.REQUEST_CODE_JOIN_PROJECT_LIST) {
            ProjectEntry projectEntry = (ProjectEntry) baseentry;
            if (projectEntry.projectModel != null) {
                // Paging follows the numbers in the reply, not the page that was requested.
                currentPage = projectEntry.projectModel.getCurrent_page();
                totalPage = projectEntry.projectModel.getTotal_page();

                // Appending relies on datas and mainAdapter from an earlier page-1 reply; page 1
                // or below discards the old rows and installs a fresh adapter.
                if (currentPage > 1) {
                    datas.addAll(projectEntry.projectModel.getList());
                    mainAdapter.notifyDataSetChanged();
                } else {
                    datas = projectEntry.projectModel.getList();
                    mainAdapter = new MyJoinAdapter(mContext, datas, R.layout.item_my_join,1);
                    lv_project.setAdapter(mainAdapter);
                }

                // Load-more stays on only while pages remain and this page held at least 20 rows:
                // page 2 of 3 with 20 rows enables it, while page 2 of 3 with 15 rows, or page 3
                // of 3, disables it.
                if (currentPage < totalPage && projectEntry.projectModel.getList().size() >= 20) {
                    lv_project.setPullLoadEnable(true);
                } else {
                    lv_project.setPullLoadEnable(false);
                }
            } else {
                // With no model in the reply, the rows and paging counters keep their previous
                // values.
                showToast(mResources.getString(R.string.empty_data));
            }
        }
    }
}
