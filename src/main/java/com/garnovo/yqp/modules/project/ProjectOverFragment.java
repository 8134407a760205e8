/*
 * Lists projects whose status is TYPE_ENDED, page by page, in a pull-to-refresh list, and forwards
 * favorite toggles from its adapter through mHandler as requests. initView reuses a list this
 * instance already holds, resetting its favorite flags when no one is logged in, or else asks for
 * page 1. Pull-to-refresh restarts at page 1 and load-more asks for the next page. onSuccess
 * merges each page into datas and updates the load-more switch from the server's page counters and
 * the size of the returned page.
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
 * Description: 已上线项目
 */
public class ProjectOverFragment extends BaseFg implements XListView.IXListViewListener {
    @InjectView XListView lv_project;
    /**
     * Start at 1 of 1, so load-more is off until a response reports more pages.
     */
    private int currentPage=1, totalPage=1;
    private List<ProjectModel.ListEntity> datas;
    private ProjectWithProgressAdapter mainAdapter;

    @Override
    public View inflateMainView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fg_ongoing, null);
    }

    /**
     * Same request as the other project tabs except for the status value. Replies are routed to
     * onSuccess by the list request code.
     */
    public void loadDate(int page, boolean showDialog) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("status", HttpRes.TYPE_ENDED + "");
        hashMap.put("page", page + "");
        ajax(HttpRes.getAction(HttpRes.REQUEST_CODE_PROJECT_LIST), hashMap, HttpRes.REQUEST_CODE_PROJECT_LIST, showDialog);
    }

    private void setFav(int id, int fav) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("type", fav + "");
        hashMap.put("project_id", id + "");
        ajax(HttpRes.getAction(HttpRes.REQUEST_CODE_SET_FAV), hashMap, HttpRes.REQUEST_CODE_SET_FAV);
    }

    @Override
    public void initView() {
        super.initView();
        lv_project.setPullRefreshEnable(true);
        // Reflects the counters left from the last response when the view is rebuilt.
        if (currentPage >= totalPage) {
            lv_project.setPullLoadEnable(false);
        } else {
            lv_project.setPullLoadEnable(true);
        }
        lv_project.setXListViewListener(this);
        // An empty or missing list triggers a fresh page-1 load with a progress dialog.
        if(datas==null||datas.size()==0){
            currentPage=1;
            loadDate(1, true);
        }
        else {
            //没登陆的时候，把收藏清掉
            if(LoginManager.getLogin()==null){
                // Each held item gets favorite status 0 so that no favorite marks show while
                // logged out.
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
        // totalPage is reset as well, so the counters stay consistent until the page-1 reply
        // arrives.
        totalPage = 1;
        loadDate(currentPage, false);
    }

    @Override
    public void onLoadMore() {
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
        // Both the refresh and load-more indicators stop whichever one started the request.
        stopLoad();
        // A null result also turns load-more off, so the list stops asking for further pages.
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
                // Appending assumes datas was set by an earlier page-1 reply. Page 1 instead swaps
                // in the new list and a new adapter, which also covers a refresh.
                if (currentPage > 1) {
                    datas.addAll(entry.projectModel.getList());
                    mainAdapter.notifyDataSetChanged();
                } else {
                    datas = entry.projectModel.getList();
                    mainAdapter = new ProjectWithProgressAdapter(mActivity, datas, R.layout.item_project, mHandler);
                    lv_project.setAdapter(mainAdapter);
                }

                // Both the page counters and a full page of 20 items are needed to keep load-more
                // enabled. A short last page, for example 8 items on page 2 of 2, disables it.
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
            // The adapter sends the project id in arg1 and the favorite type in arg2.
            setFav(msg.arg1, msg.arg2);
        }
    };
}
