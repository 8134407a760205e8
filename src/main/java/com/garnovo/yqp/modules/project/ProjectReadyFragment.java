/*
 * Fetches and shows projects with the scheduling status, using the same paging, refresh and
 * favorite flow as the other project tabs but a different adapter and item layout. initView
 * decides between a first load, rebinding a held list for a logged-out user, or a full reload when
 * a user is logged in. onSuccess then rebuilds or extends the list and sets load-more from the
 * page counters. Favorite toggles reach setFav as messages posted to mHandler.
 */
package com.garnovo.yqp.modules.project;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.pc.ioc.inject.InjectView;
import com.garnovo.yqp.R;
import com.garnovo.yqp.adapter.ProjectReadyAdapter;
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
 * Description: 即将上线项目
 */
public class ProjectReadyFragment extends BaseFg implements XListView.IXListViewListener {
    @InjectView XListView lv_project;

    /**
     * Counters read by initView and onLoadMore and rewritten from each list reply in onSuccess.
     */
    private int currentPage=1, totalPage=1;
    private List<ProjectModel.ListEntity> datas;
    private ProjectReadyAdapter mainAdapter;

    @Override
    public View inflateMainView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fg_ongoing, null);
    }

    /**
     * Sends the scheduling status and the page number. The reply reaches onSuccess keyed by
     * REQUEST_CODE_PROJECT_LIST.
     */
    public void loadDate(int page, boolean showDialog) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("status", HttpRes.TYPE_SCHEDULING + "");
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
        // Load-more is enabled only when the stored current page is below the total.
        if (currentPage >= totalPage) {
            lv_project.setPullLoadEnable(false);
        } else {
            lv_project.setPullLoadEnable(true);
        }
        lv_project.setXListViewListener(this);
        // Nothing held yet, so the first page is requested with a dialog.
        if(datas==null||datas.size()==0){
            currentPage=1;
            loadDate(1,true);
        }
        else{
            //加这个判断很重要，如果没登陆的话，把收藏清掉
            if(LoginManager.getLogin()==null){
                int len=datas.size();
                for(int i=0;i<len;i++){
                    datas.get(i).setFav_status(0);
                }
                // Only the logged-out branch rebinds the held list. When logged in, the page-1
                // reply creates the adapter in onSuccess.
                mainAdapter = new ProjectReadyAdapter(mActivity, datas, R.layout.item_project_ready, mHandler);
                lv_project.setAdapter(mainAdapter);
            }else{
                //已登录时重新加载，使收藏状态同步
                currentPage=1;
                // The reload replaces datas and the adapter once the reply with current page 1
                // arrives.
                loadDate(1,true);
            }

        }
    }

    @Override
    public void onRefresh() {
        lv_project.setRefreshTime(Tools.getTime());
        // Resets both counters before asking for page 1 again.
        currentPage = 1;
        totalPage = 1;
        loadDate(currentPage, false);
    }

    @Override
    public void onLoadMore() {
        // Moves to the next page before requesting it. The reply's current page then replaces this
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
        // With no result, shows the empty-data message and stops further loading.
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
                // Later pages extend the list the adapter already holds and notify it. Page 1
                // replaces the list and builds a ProjectReadyAdapter around it.
                if (currentPage > 1) {
                    datas.addAll(entry.projectModel.getList());
                    mainAdapter.notifyDataSetChanged();
                } else {
                    datas = entry.projectModel.getList();
                    mainAdapter = new ProjectReadyAdapter(mActivity, datas, R.layout.item_project_ready, mHandler);
                    lv_project.setAdapter(mainAdapter);
                }

                // For example, current 2 of total 4 with 20 items keeps load-more on, while 19
                // items or current equal to total turns it off.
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
            // Turns each adapter message into a favorite request, with arg1 as the project id and
            // arg2 as the type.
            setFav(msg.arg1, msg.arg2);
        }
    };
}
