/*
 * Shows a paged list of the user's projects, requested with status "8". The user can pull down to
 * reload and pull up to add the next page. initView either rebinds rows kept from before or asks
 * for page 1; loadDate sends the request and onSuccess takes the reply. currentPage, totalPage and
 * datas are shared by all these paths: onSuccess sets them from the server's reply, while
 * onRefresh and the empty view reset the page to 1. Whether pulling up is allowed is decided again
 * after each reply.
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

/**
 * 发起-进行中
 */
public class LaunchGoingFragment extends BaseFg implements
		XListView.IXListViewListener {
	@InjectView
	XListView lv_project; //项目列表
	private List<ProjectModel.ListEntity> datas; //数据集
	private LaunchWithProgressAdapter mainAdapter; //自定义adapter
	private int currentPage = 1;//当前页
	private int totalPage = 1;//总页数
	private View emptyView = null; //列表为空时显示的空视图
	@Override
	public View inflateMainView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.layout_launch_lv, null);
	}

	@Override
	public void initView() {
		super.initView();
		// Must run after lv_project is injected, because the empty view is added to the list's
		// parent.
		addEmptyView();
		lv_project.setPullRefreshEnable(true);
		// With both counters still at their starting value of 1, as on first creation, pulling up
		// starts disabled.
		if (currentPage >= totalPage) { //根据是否还有下一页修改上下拉刷新状态
			lv_project.setPullLoadEnable(false);
		} else {
			lv_project.setPullLoadEnable(true);
		}
		lv_project.setXListViewListener(this);
		// datas is set only by onSuccess, so a non-null value means a reply already arrived and
		// its rows are rebound without a new request.
		if (datas != null) { //整合数据设置适配器
			mainAdapter = new LaunchWithProgressAdapter(mActivity, datas,
					R.layout.item_launch);
			lv_project.setAdapter(mainAdapter);
		} else { //若无数据则获取数据
			loadDate(1, true);
		}

	}
	/**
	 * 为列表设置空数据时显示布局
	 */
	private void addEmptyView() {
		emptyView = LayoutInflater.from(mActivity).inflate(R.layout.view_no_launch, null);
		emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Starts hidden; setEmptyView lets the list show it only while its adapter has no rows.
		emptyView.setVisibility(View.GONE);
		emptyView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { //点击刷新
				currentPage = 1;
				loadDate(1,true);
			}
		});
		TextView tv_launch = (TextView) emptyView.findViewById(R.id.tv_launch);
		tv_launch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { //跳转至发起项目页
				startActivity(new Intent(mActivity, LaunchProjectAc.class));
			}
		});
		((ViewGroup)lv_project.getParent()).addView(emptyView);
		lv_project.setEmptyView(emptyView);
	}
	
	/**
	 * The show flag goes straight to ajax: the first load and the empty-view retry pass true,
	 * while the pull gestures pass false.
	 */
	public void loadDate(int page, boolean show) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("status", "8"); //查询的方式
		hashMap.put("page", "" + page); //页码
		ajax(HttpRes.getAction(HttpRes.REQUEST_CODE_MY_PROJECT_LIST), hashMap, HttpRes.REQUEST_CODE_MY_PROJECT_LIST,
				show);
	}

	@Override
	public void onRefresh() { //下拉刷新
		lv_project.setRefreshTime(Tools.getTime());
		// Resetting both counters lets the reply, which reports page 1, replace the list rather
		// than append to it.
		currentPage = 1;
		totalPage = 1;
		loadDate(currentPage, false);
	}

	@Override
	public void onLoadMore() { //上拉加载
		// The next page is asked for. currentPage moves only when onSuccess takes the page number
		// the server reports, so after a failure the same page is asked for again.
		loadDate(currentPage + 1, false);
	}

	private void stopLoad() { //结束上下拉刷新状态
		lv_project.stopLoadMore();
		lv_project.stopRefresh();
	}

	@Override
	public void onSuccess(BaseEntry entry) { //网络请求成功
		super.onSuccess(entry);
		stopLoad();
		if (null == entry) {
			showToask(mResources.getString(R.string.empty_data));
			lv_project.setPullLoadEnable(false);
			stopLoad();
		} else if (entry.key == HttpRes.REQUEST_CODE_MY_PROJECT_LIST) {
			ProjectEntry projectEntry = (ProjectEntry) entry;
			if (null != projectEntry.projectModel) {
				currentPage = projectEntry.projectModel.getCurrent_page();
				totalPage = projectEntry.projectModel.getTotal_page();
				// Appending needs datas and mainAdapter from an earlier page-1 reply; the page
				// number used here comes from the server, not from the request.
				if (currentPage > 1) { //是加载页，则将数据集合并
					datas.addAll(projectEntry.projectModel.getList());
					mainAdapter.notifyDataSetChanged();
				} else { //刷新页
					datas = projectEntry.projectModel.getList();
					// A new adapter is built because datas now points at the reply's list, not the
					// one the old adapter holds.
					mainAdapter = new LaunchWithProgressAdapter(mActivity,
							datas, R.layout.item_launch);
					lv_project.setAdapter(mainAdapter);
				}

				// Example: total_page 3 and current_page 2 with 20 rows keeps pulling up on;
				// current_page 3, or a page of only 15 rows, turns it off.
				if (currentPage < totalPage && projectEntry.projectModel.getList().size()>=20) { 
						//当前页不是最后一页而且数据长度是页面单位长度,当前页非最后一页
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
