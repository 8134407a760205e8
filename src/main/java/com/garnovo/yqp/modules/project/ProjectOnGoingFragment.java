/*
 * Shows paged lists of projects with the ongoing status in a pull-to-refresh list and sends
 * favorite changes for them. initView either requests page 1 or, when a list is already held,
 * clears the favorite flags for a logged-out user and rebinds that list. Refresh and load-more
 * both go through loadDate, and each list response arrives in onSuccess, which replaces or appends
 * items and decides whether load-more stays on. The adapter posts messages to mHandler, which
 * turns them into favorite requests.
 */
package com.garnovo.yqp.modules.project;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.pc.ioc.inject.InjectView;
import com.garnovo.yqp.R;
import com.garnovo.yqp.adapter.ProjectWithProgressAdapter;
import com.garnovo.yqp.base.BaseEntry;
import com.garnovo.yqp.base.BaseFg;
import com.garnovo.yqp.http.HttpRes;
import com.garnovo.yqp.manager.LoginManager;
import com.garnovo.yqp.model.Entry.ProjectEntry;
import com.garnovo.yqp.model.ProjectModel;
import com.garnovo.yqp.utils.Tools;
import com.garnovo.yqp.view.refresh.XListView;

import java.util.HashMap;
import java.util.List;

/**
 * Description: 全部项目
 */
public class ProjectOnGoingFragment extends BaseFg implements XListView.IXListViewListener {
    @InjectView XListView lv_project;

    /**
     * Page counters shared by initView, the refresh callbacks and onSuccess. onSuccess overwrites
     * both with the values the server returns.
     */
    private int currentPage=1, totalPage=1;
    private List<ProjectModel.ListEntity> datas;
    private ProjectWithProgressAdapter mainAdapter;
    @Override
    public View inflateMainView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fg_ongoing, null);
    }


    /**
     * Requests one page of ongoing projects. The reply comes back through onSuccess under
     * REQUEST_CODE_PROJECT_LIST, and showDialog is true only for the first load from initView.
     */
    public void loadDate(int page, boolean showDialog) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("status", HttpRes.TYPE_ONGOING + "");
        hashMap.put("page", page + "");
        ajax(HttpRes.getAction(HttpRes.REQUEST_CODE_PROJECT_LIST), hashMap, HttpRes.REQUEST_CODE_PROJECT_LIST, showDialog);
    }

    private void setFav(int id, int fav) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("type", fav + "");
        hashMap.put("project_id", id + "");
        // The reply to this request carries a different key, so onSuccess does nothing with it
        // after the superclass call.
        ajax(HttpRes.getAction(HttpRes.REQUEST_CODE_SET_FAV), hashMap, HttpRes.REQUEST_CODE_SET_FAV);
    }



    @Override
    public void initView() {
        super.initView();
        lv_project.setPullRefreshEnable(true);
        // Load-more stays off unless the held counters show pages remain; 1 of 1 disables it.
        if (currentPage >= totalPage) {
            lv_project.setPullLoadEnable(false);
        } else {
            lv_project.setPullLoadEnable(true);
        }
        lv_project.setXListViewListener(this);
        // datas lives on this instance across view recreation, so a held list is rebound without a
        // new request.
        if(datas==null||datas.size()==0){
            currentPage=1;
            loadDate(1, true);
        }
        else{
                //加这个判断很重要，如果没登陆的话，把收藏清掉
                if(LoginManager.getLogin()==null){
                    int len=datas.size();
                    for(int i=0;i<len;i++){
                        datas.get(i).setFav_status(0);
                    }
                }
                mainAdapter = new ProjectWithProgressAdapter(mActivity, datas, R.layout.item_project, mHandler);
                lv_project.setAdapter(mainAdapter);
        }
    }

    @Override
    public void onRefresh() {
        lv_project.setRefreshTime(Tools.getTime());
        currentPage = 1;
        totalPage = 1;
        loadDate(currentPage, false);
    }

    @Override
    public void onLoadMore() {
        // Advances the page before the request. The page number in the response then replaces this
        // value.
        currentPage += 1;
        loadDate(currentPage, false);
    }

    private void stopLoad() {
        lv_project.stopLoadMore();
        lv_project.stopRefresh();
    }


    @Override
    public void onSuccess(BaseEntry object) {
        super.onSuccess(object);
        stopLoad();
        if (object == null) {
            showToask(mResources.getString(R.string.empty_data));
            lv_project.setPullLoadEnable(false);
            stopLoad();
            return;
        } else if (object.key == HttpRes.REQUEST_CODE_PROJECT_LIST) {
            ProjectEntry entry = (ProjectEntry) object;
            if (entry.projectModel != null) {
                currentPage = entry.projectModel.getCurrent_page();
                totalPage = entry.projectModel.getTotal_page();
                // Page 1 replaces the list and builds a new adapter. Later pages append to the
                // list the adapter was built with and notify it, so a page-1 reply must arrive
                // first to set datas.
                if (currentPage > 1) {
                    datas.addAll(entry.projectModel.getList());
                    mainAdapter.notifyDataSetChanged();
                } else {
                    datas = entry.projectModel.getList();
                    mainAdapter = new ProjectWithProgressAdapter(mActivity, datas, R.layout.item_project, mHandler);
                    lv_project.setAdapter(mainAdapter);
                }

                // Pages are treated as 20 items. For example, page 1 of 3 with 20 items keeps
                // load-more on, while page 3 of 3, or a page of 15 items, turns it off.
                if (currentPage < totalPage&&entry.projectModel.getList().size()>=20) {
                    lv_project.setPullLoadEnable(true);
                } else {
                    lv_project.setPullLoadEnable(false);
                }
            } else {
                showToask(mResources.getString(R.string.wrong_data));
            }
        }
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // arg1 carries the project id and arg2 the favorite type, which setFav sends on.
            setFav(msg.arg1, msg.arg2);
        }
    };
}
