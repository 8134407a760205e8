/*
 * Searches projects by keyword and shows the paged results in a pull-to-refresh list, with a list
 * of past keywords shown while no search is active. initView wires the title bar, the history
 * panel and the result list. Every search path goes through startSearch, which records the
 * keyword, swaps the history panel for the results and sends the request: the search button,
 * keyboard send or Enter, the quick-search labels, history taps, refresh and load-more. onSuccess
 * then either replaces the rows on page 1 or appends later pages, keeping currentPage and
 * totalPage in step with the server. Clearing the text box returns to the history panel, reloaded
 * from the database.
 */
package com.garnovo.yqp.modules.main;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectLayer;
import com.garnovo.yqp.R;
import com.garnovo.yqp.adapter.ProjectWithProgressAdapter;
import com.garnovo.yqp.base.BaseAc;
import com.garnovo.yqp.base.BaseEntry;
import com.garnovo.yqp.db.SearchDbManager;
import com.garnovo.yqp.http.HttpRes;
import com.garnovo.yqp.manager.LoginManager;
import com.garnovo.yqp.model.Entry.ProjectEntry;
import com.garnovo.yqp.model.ProjectModel;
import com.garnovo.yqp.model.SearchBean;
import com.garnovo.yqp.modules.launch.LaunchProjectAc;
import com.garnovo.yqp.modules.login.LoginAc;
import com.garnovo.yqp.utils.CustomAdapter.CommonAdapter;
import com.garnovo.yqp.utils.CustomAdapter.ViewHolder;
import com.garnovo.yqp.utils.Tools;
import com.garnovo.yqp.view.refresh.XListView;
import com.garnovo.yqp.view.widget.ClearEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The class is its own XListView listener, so pull-down and pull-up gestures on lv_search arrive
 * in onRefresh and onLoadMore.
 */
@InjectLayer(R.layout.activity_search)
public class SearchActivity extends BaseAc implements XListView.IXListViewListener {

    @InjectAll
    Views v;

    /**
     * 当前页面
     */
    private int currentPage = 1;
    /**
     * 总页面
     */
    private int totalPage = 1;
    /**
     * 搜索历史
     */
    private List<SearchBean> search = null;
    /**
     * 搜索历史适配器
     */
    private CommonAdapter<SearchBean> historyAdapter = null;
    /**
     * 搜索历史Footer
     */
    private View footView = null;
    /**
     * 搜索历史Headter
     */
    private View handView = null;

    /**
     * 搜索结果适配器
     */
    private ProjectWithProgressAdapter projectWithProgressAdapter = null;



    /**
     * 搜索结果为空时，显示的view
     */
    private TextView tv_search_keyword;

    /**
     * Runs super.initView first, then sets up the listeners, the history panel and the result
     * list; none of these steps sends a request.
     */
    @Override
    public void initView() {
        super.initView();
        initTitle();
        initHistory();
        initListView();
    }

    private void initListView() {
        // The no-result view is inflated without a parent, registered as the list's empty view,
        // hidden, and then added to the list's own parent so that it is part of the layout;
        // ListView shows it only while its adapter has no rows.
        View view_on_search = LayoutInflater.from(mContext).inflate(R.layout.view_no_search, null);
        v.lv_search.setEmptyView(view_on_search);
        view_on_search.setVisibility(View.GONE);
        ViewGroup parent = (ViewGroup) v.lv_search.getParent();
        parent.addView(view_on_search);
        // Kept in a field so that startSearch can echo the current keyword into the no-result
        // view.
        tv_search_keyword = (TextView) view_on_search.findViewById(R.id.tv_search_keyword);
        TextView tv_launch = (TextView) view_on_search.findViewById(R.id.tv_launch);
        tv_launch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launching a project requires a login: without one the login screen opens with
                // request code 3, otherwise LaunchProjectAc opens with 10006.
                if(LoginManager.getLogin() == null){
                    startActivityForResult(new Intent(mContext , LoginAc.class) , 3);
                }else{
                    startActivityForResult(new Intent(mContext , LaunchProjectAc.class), 10006);
                }
            }
        });
        v.lv_search.setPullRefreshEnable(true);
        // Both counters are still 1 here, so 1 >= 1 and load-more starts disabled; onSuccess turns
        // it on once a reply reports more pages.
        if (currentPage>=totalPage) {
            v.lv_search.setPullLoadEnable(false);
        } else {
            v.lv_search.setPullLoadEnable(true);
        }
        v.lv_search.setXListViewListener(this);
    }

    @Override
    public void onRefresh() {
        v.lv_search.setRefreshTime(Tools.getTime());
        // Resets paging to page 1 and reruns the search for whatever the box holds, with isShow
        // false so that no loading page covers the list being pulled.
        currentPage = 1;
        totalPage = 1;
        startSearch(currentPage, v.et_keyword.getText().toString(), false);
    }

    @Override
    public void onLoadMore() {
        // The next page is asked for, and onSuccess then sets currentPage to the server's
        // current_page, so a failed load-more asks for the same page again.
        startSearch(currentPage + 1, v.et_keyword.getText().toString(), false);
    }

    /**
     * Ends both the pull-down and the pull-up indicator; onSuccess calls this for every reply,
     * whichever gesture started the request.
     */
    private void stopLoad() {
        v.lv_search.stopLoadMore();
        v.lv_search.stopRefresh();
    }

    private void initTitle() {
        v.iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 清除文字
        v.et_keyword.stOnDeleteListern(new ClearEditText.DeleteListern() {
            @Override
            public void onDelete() {
                // Deleting the text goes back to the history panel: the results and the no-result
                // view are hidden, and the history is read again from the database so that
                // keywords saved by recent searches appear.
                v.lv_search.setVisibility(View.GONE);
                v.lv_history.setVisibility(View.VISIBLE);
                v.ll_history.setVisibility(View.VISIBLE);
                v.lv_search.getEmptyView().setVisibility(View.GONE);
                getHistoryData();
                historyAdapter.setDatas(search);
            }
        });

        // 搜索
        v.iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tools.isNull on the edit text blocks an empty query; only a non-empty one resets
                // paging to page 1 and searches with the loading page shown.
                if (Tools.isNull(v.et_keyword)) {
                    showToast("请输入搜索内容");
                } else {
                    currentPage = 1;
                    startSearch(currentPage, v.et_keyword.getText().toString(), true);
                }
            }
        });

        // 软键盘的搜索按钮事件
        v.et_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reacts to the keyboard's send action or to an Enter key event; event can be null
                // for IME actions, hence the null check. Returning true consumes the action, and
                // any other action falls through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // The parameter v shadows the Views field, so the field is reached through
                    // SearchActivity.this.
                    if (Tools.isNull(SearchActivity.this.v.et_keyword)) {
                        showToast("请输入搜索内容");
                    } else {
                        currentPage = 1;
                        startSearch(currentPage, SearchActivity.this.v.et_keyword.getText().toString(), true);
                    }
                    return true;
                }
                return false;
            }
        });

        // 快捷搜索模具
        v.tv_moju.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The quick search also fills the box, so refresh, load-more and the no-result
                // text all use the same keyword.
                currentPage = 1;
                v.et_keyword.setText("模具");
                startSearch(currentPage, "模具", true);
            }
        });

        // 快捷搜索集采
        v.tv_jicai.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                currentPage = 1;
                v.et_keyword.setText("集采");
                startSearch(currentPage, "集采", true);
            }
        });
    }

    /**
     *  开始搜索
     * @param page 页数
     * @param keyword 关键字
     * @param isShow 是否显示loading页面
     */
    private void startSearch(int page, String keyword, boolean isShow) {
        // 保存搜索历史
        if (!Tools.isNull(keyword)) {
            // Each call with a non-empty keyword, including refresh and load-more, hands it to
            // SearchDbManager.addSearch under type 65536, the same type that getHistoryData reads
            // and the footer deletes.
            SearchBean search = new SearchBean();
            search.setSearch_name(keyword);
            search.setSearch_type(65536);
            SearchDbManager.getInstance().addSearch(search);
        }
        // Switches from the history panel to the results list before the reply arrives.
        v.ll_history.setVisibility(View.GONE);
        v.lv_search.setVisibility(View.VISIBLE);
        // Guarded because the field is only set in initListView.
        if(tv_search_keyword!=null){
            tv_search_keyword.setText(v.et_keyword.getText().toString());
        }
        // 开始获取数据
        HashMap<String, String> params = new HashMap<String, String>();
        // The page number is sent as a string, and status is fixed at HttpRes.TYPE_ALL.
        params.put("page", page + "");
        params.put("keyword", keyword);
        params.put("status", HttpRes.TYPE_ALL + "");

        // The request code is also the key that onSuccess switches on to recognise this reply.
        ajax(HttpRes.getAction(HttpRes.REQUEST_CODE_PROJECT_LIST),
                params, HttpRes.REQUEST_CODE_PROJECT_LIST, isShow);
    }

    // 关注或取消关注项目
    private void setFav(int id, int type) {
        // Sends the follow or unfollow request for one project, passing type through unchanged
        // from the message that asked for it.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "" + type);
        params.put("project_id", "" + id);
        ajax(HttpRes.getAction(HttpRes.REQUEST_CODE_SET_FAV),
                params, HttpRes.REQUEST_CODE_SET_FAV);
    }

    /**
     * Passed to ProjectWithProgressAdapter; each message carries a project id in arg1 and a type
     * in arg2, which are forwarded to setFav.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            setFav(msg.arg1, msg.arg2);
        }
    };

    /**
     * Rows of the result list: set to the first page's list when page 1 arrives and extended by
     * later pages; stays null until the first page-1 reply.
     */
    private List<ProjectModel.ListEntity> datas;

    @Override
    public void onSuccess(BaseEntry entry) {
        // The indicators stop before any check, so they also stop on a null entry, a false status,
        // a null model or another request key.
        stopLoad();
        if (entry != null) {
            if (entry.status) {
                switch (entry.key) {
                    case HttpRes.REQUEST_CODE_PROJECT_LIST:
                        ProjectEntry projectEntry = (ProjectEntry) entry;
                        if(projectEntry.projectModel != null){
                            // Paging state comes from the server's reply, not from the page that
                            // was asked for.
                            currentPage = projectEntry.projectModel.getCurrent_page();
                            totalPage = projectEntry.projectModel.getTotal_page();
                            // Example: a reply with current_page 2 appends its rows to datas and
                            // redraws. A reply with current_page 1 (a new search, a refresh or the
                            // first load) replaces datas and builds a new adapter, which also
                            // drops the rows of an earlier keyword.
                            if (currentPage>1) {
                                datas.addAll(projectEntry.projectModel.getList());
                                projectWithProgressAdapter.notifyDataSetChanged();
                            } else {
                                datas = projectEntry.projectModel.getList();
                                projectWithProgressAdapter = new ProjectWithProgressAdapter(mContext,
                                        projectEntry.projectModel.getList(),
                                        R.layout.item_project,
                                        mHandler,
                                        true);
                                v.lv_search.setAdapter(projectWithProgressAdapter);
                            }
                            // 不足一页(20条)时不再加载更多
                            if ((currentPage <totalPage) && (projectEntry.projectModel.getList().size() >= 20)) {
                                v.lv_search.setPullLoadEnable(true);
                            } else {
                                v.lv_search.setPullLoadEnable(false);
                            }
                        } else {
                            // 数据为空的时候怎么处理
                            showToast(mResources.getString(R.string.empty_data));
                        }
                        break;
                }
            } else {
                // A reply with status false shows the server's message.
                showToast(entry.message);
            }
        }
    }

    /**
     * 获取搜索历史（最近20条）
     */
    private void getHistoryData() {
        // Reverses the list that getSearch returns and keeps the first 20 entries after reversing.
        // Example: 25 stored keywords keep indices 0–19 of the reversed list and drop the last 5.
        // The loop visits every index but adds only while i <= 19, and an empty store gives an
        // empty list.
        List<SearchBean> stored = SearchDbManager.getInstance().getSearch(65536);
        Collections.reverse(stored);
        List<SearchBean> recent = new ArrayList<SearchBean>();
        int len = stored.size();
        for (int i=0; i<len; i++) {
            if(i<=19){
                recent.add(stored.get(i));
            }
        }
        search = recent;
    }

    /**
     * 初始化搜索历史控件
     */
    private void initHistory() {
        // The adapter starts with an empty list and is filled from search once getHistoryData has
        // run.
        v.ll_history.setVisibility(View.VISIBLE);
        // 初始化历史搜索记录
        historyAdapter = new CommonAdapter<SearchBean>(mContext, new ArrayList<SearchBean>(),
                R.layout.item_history) {

            @Override
            public void convert(ViewHolder holder, SearchBean item) {
                holder.setText(R.id.tv_search_keyword, item.getSearch_name());
            }
        };
        // The header and footer are inflated here and kept in fields so that the remove calls
        // below receive the same view objects.
        footView = LayoutInflater.from(mContext).inflate(R.layout.footer_historty, null);
        handView = LayoutInflater.from(mContext).inflate(R.layout.hand_history, null);
        footView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Clearing history deletes the stored keywords, empties the adapter and hides the
                // whole history list, including its header and footer.
                SearchDbManager.getInstance().deleteAllSearch(65536);
                search = new ArrayList<SearchBean>();
                historyAdapter.setDatas(search);
                v.lv_history.setVisibility(View.GONE);
            }
        });

        getHistoryData();

        historyAdapter.setDatas(search);
        v.lv_history.removeHeaderView(handView);
        v.lv_history.removeFooterView(footView);
        // The header sits at position 0 of lv_history, so item positions are one ahead of indices
        // in search.
        v.lv_history.addHeaderView(handView);
        v.lv_history.addFooterView(footView);
        v.lv_history.setAdapter(historyAdapter);
        v.lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 为Header
                if (position != 0) {
                    // 开始搜索
                    currentPage = 1;
                    // Example: position 1 maps to search.get(0), the first entry after
                    // getHistoryData's reversal.
                    v.et_keyword.setText(search.get(position - 1).getSearch_name());
                    startSearch(currentPage, search.get(position - 1).getSearch_name(), true);
                }
            }
        });
    }

    class Views {
        ImageView iv_back;
        ClearEditText et_keyword; // 输入框
        ImageView iv_search;      // 搜索按钮

        TextView tv_moju, tv_jicai;       // 快捷搜索

        LinearLayout ll_history;  // 搜索历史

        ListView lv_history;

        XListView lv_search;
    }
}
