/*
 * Shows the home project list with an auto-scrolling ad header and keeps each row's favourite
 * state current. initView builds the title, list and header, then requests the project list and
 * ads unless cached data can be reused; pull-to-refresh requests both again. Replies arrive in
 * onSuccess keyed by request code: a project list replaces datas and gets a new MainAdapter, while
 * ads rebuild the header pager. Messages the adapter posts to mHandler become set-favourite
 * requests, and ChangeEntry events from EventBus update matching rows in place.
 */
package com.garnovo.yqp.modules.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pc.ioc.event.EventBus;
import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnClick;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garnovo.yqp.R;
import com.garnovo.yqp.adapter.MainAdapter;
import com.garnovo.yqp.base.BaseEntry;
import com.garnovo.yqp.base.BaseFg;
import com.garnovo.yqp.http.HttpRes;
import com.garnovo.yqp.manager.LoginManager;
import com.garnovo.yqp.model.AdvertiseModel;
import com.garnovo.yqp.model.Entry.AdvertiseEntry;
import com.garnovo.yqp.model.Entry.ProjectEntry;
import com.garnovo.yqp.model.ProjectModel;
import com.garnovo.yqp.utils.MyLogger;
import com.garnovo.yqp.view.widget.MyAutoScrollViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Describe:主页
 */
public class MainFragment extends BaseFg{
    @InjectAll
    Views v;
    private MyAutoScrollViewPager viewPager,adPager;
    class  Views{TextView txtTitle;}
    @InjectView
    PullToRefreshListView lv_main ;
    private MainAdapter mainAdapter;
    private LinearLayout layout_dots,adDots;
    private View headView;
    /**
     * Ad picture addresses, kept so a rebuilt view can re-init the pager without a new request;
     * schemeUrls holds each ad's link at the same index.
     */
    private ArrayList<String> adUrls=new ArrayList<>();
    private ArrayList<String> schemeUrls=new ArrayList<>();
    /**
     * Rows shared with the adapter; each project-list reply replaces this list wholesale.
     */
    private List<ProjectModel.ListEntity> datas=new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering from onCreate to onDestroy lets onEventMainThread receive ChangeEntry for
        // the fragment's whole life, including while its view is rebuilt.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * A favourite changed on the detail screen: the same project's row here follows it.
     */
    public void onEventMainThread(ChangeEntry entry) {
        // Every row with the id is updated, so duplicates all change; an id not in the list
        // changes nothing, but the adapter is still notified.
        for (ProjectModel.ListEntity item : datas) {
            if (item.getId() == entry.project_id) {
                item.setFav_status(entry.fav_status);
            }
        }
        mainAdapter.notifyDataSetChanged();
    }

    @Override
    public View inflateMainView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_fragment_main, null);
    }
    @InjectMethod(@InjectListener(ids={R.id.btnRight},listeners={OnClick.class}))
    private void clicks(View v){ switch (v.getId()){ case R.id.btnRight:startActivity(new Intent(mActivity, SearchActivity.class));break;} }
    @Override
    public void initView() {
        super.initView();
        initTitle();
        initLv();
        initHead();

        // Rows left from an earlier view are reused without a request only when no user is logged
        // in; their favourite marks are reset to 0 and the list is bound again. With a login the
        // list is reloaded so the marks come from the server.
        if (datas == null || datas.size() == 0) {
            loadDate();
        } else {
            if (LoginManager.getLogin() == null) {
                int len = datas.size();
                for (int i = 0; i <len ; i++) {
                    datas.get(i).setFav_status(0);
                }
                mainAdapter = new MainAdapter(mActivity, datas, R.layout.item_main,mHandler);
                lv_main.setAdapter(mainAdapter);
            } else {
                loadDate();
            }
        }

        // Cached ad addresses re-init the new header's pager with no request.
        if (adUrls == null || adUrls.size() == 0) {
            loadAdDate();
        } else {
            adPager.init(adUrls,adDots, schemeUrls);
        }
    }
    Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            //arg1为项目id,arg2为关注类型
            super.handleMessage(msg);
            // Each message sends exactly one set-favourite request.
            setFav(msg.arg1, msg.arg2);
        }
    };

    /**
     * 停止下来刷新
     */
    private void stopLoad() {
        lv_main.onRefreshComplete();
    }

    //初始化列表
    private void initLv() {
        // A pull reloads both the project list and the ads; the spinner stops when a reply reaches
        // onSuccess.
        lv_main.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadDate();
                loadAdDate();
            }
        });
        // This adapter is created here but not set on the list; the logged-out branch of initView
        // or onSuccess sets one.
        mainAdapter = new MainAdapter(mActivity,datas,R.layout.item_main,mHandler);
        lv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyLogger.e(position+"");
            }
        });
    }

    private void initTitle() {
        v.txtTitle.setText(mResources.getString(R.string.app_name));
    }

    private void initHead() {
        // Each call inflates a new header and points adPager and adDots at its views; onSuccess
        // removes the old header first so the list keeps a single one.
        headView=View.inflate(getActivity(), R.layout.view_scroll_viewpager, null);
        adPager= (MyAutoScrollViewPager) headView.findViewById(R.id.sroll_viewpager);
        adDots= (LinearLayout) headView.findViewById(R.id.layout_dots);
        lv_main.getRefreshableView().addHeaderView(headView);
    }


    /**
     * The ad request carries no parameters; the reply takes the REQUEST_CODE_ADVERTISE branch of
     * onSuccess.
     */
    public void loadAdDate(){
        HashMap<String,String> datas=new HashMap<>();
        String url= HttpRes.getAction(HttpRes.REQUEST_CODE_ADVERTISE);
        ajax(url,datas, HttpRes.REQUEST_CODE_ADVERTISE,true);
    }

    public void loadDate(){
        HashMap<String,String> datas=new HashMap<>();
        // The list request sends HttpRes.TYPE_MAIN as its status parameter.
        datas.put("status", HttpRes.TYPE_MAIN + "");
        String url= HttpRes.getAction(HttpRes.REQUEST_CODE_PROJECT_LIST);
        ajax(url,datas, HttpRes.REQUEST_CODE_PROJECT_LIST,true);
    }

    /**
     * The id and type come from the message's arg1 and arg2. onSuccess here has no branch for this
     * key, so the reply does not change the rows.
     */
    private void setFav(int id,int type){
        HashMap<String, String> datas = new HashMap<>();
        datas.put("type",type+"");
        datas.put("project_id",id+"");
        String url=HttpRes.getAction(HttpRes.REQUEST_CODE_SET_FAV);
        ajax(url, datas, HttpRes.REQUEST_CODE_SET_FAV);
    }


    @Override
    public void onSuccess(final BaseEntry data) {
        super.onSuccess(data);
        // stopLoad ends the pull spinner on every reply, null data included.
        if(null==data){
            stopLoad();
            showToask(mResources.getString(R.string.wrong_data));
        }else {
            stopLoad();
            if (data.key == HttpRes.REQUEST_CODE_PROJECT_LIST) {
                ProjectEntry projectEntry= (ProjectEntry) data;
                if(projectEntry.projectModel!=null){
                    // Replacing datas means later ChangeEntry events update this new list, and the
                    // previous adapter is dropped for one built on it.
                    datas=projectEntry.projectModel.getList();
                    mainAdapter=new MainAdapter(mActivity,datas, R.layout.item_main,mHandler);
                    lv_main.setAdapter(mainAdapter);
                }else{
                    showToask(mResources.getString(R.string.wrong_data));
                }
            }else if(data.key== HttpRes.REQUEST_CODE_ADVERTISE){
                AdvertiseEntry adEntry= (AdvertiseEntry) data;
                if(adEntry.advertiseModel!=null){
                    List<AdvertiseModel.AdsEntity> dataAd=adEntry.advertiseModel.getAds();
                    if(dataAd!=null){
                        // The old header is removed and a fresh one built, so the pager starts
                        // from new views. adUrls gets a new list, while schemeUrls is cleared in
                        // place.
                        lv_main.getRefreshableView().removeHeaderView(headView);
                        initHead();
                        adDots.removeAllViews();
                        adUrls=new ArrayList<>();
                        schemeUrls.clear();
                        // Picture and link lists are filled in step, so index i of both describes
                        // the same ad; with three ads each list ends with three entries, and an
                        // empty ad list leaves an empty pager.
                        for (int i = 0; i <dataAd.size(); i++) {
                            adUrls.add(dataAd.get(i).getPic());
                            schemeUrls.add(dataAd.get(i).getUrl());
                        }
                        adPager.init(adUrls,adDots, schemeUrls);
                    }else {
                        showToask(mResources.getString(R.string.wrong_data));
                    }
                }else{

                    showToask(mResources.getString(R.string.wrong_data));
                }
            }
        }
    }

}
