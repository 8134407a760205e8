/*
 * Shows a paged list of the user's projects, requested with status "4", with pull-down reload and
 * pull-up paging. initView reuses rows from an earlier reply or loads page 1. loadDate sends the
 * page request, and onSuccess reads the server's page numbers and rows into currentPage, totalPage
 * and datas. A reported page above 1 is appended to the list; page 1 replaces it and gets a fresh
 * adapter. Each reply also decides whether pulling up stays enabled.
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
 * 发起-待审核
 * 
 * 
 */
public class LaunchWaitingFragment extends BaseFg implements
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
		// Called before the list is used, and only after lv_project is injected, since the empty
		// view goes into the list's parent.
		addEmptyView();
		lv_project.setPullRefreshEnable(true);
		// On first creation both counters are 1, so pulling up is off until a reply says more
		// pages exist.
		if (currentPage >= totalPage) {
			lv_project.setPullLoadEnable(false);
		} else {
			lv_project.setPullLoadEnable(true);
		}
		lv_project.setXListViewListener(this);
		if (null != datas) {
			// The adapter here takes an extra argument of 2; onSuccess builds it the same way, so
			// both places must change together.
			mainAdapter = new LaunchWithProgressAdapter(mActivity, datas,
					R.layout.item_launch,2);
			lv_project.setAdapter(mainAdapter);
		} else {
			loadDate(1, true);
		}

	}
	/**
	 * 为列表设置空数据时显示布局
	 */
	private void addEmptyView() {
		emptyView = LayoutInflater.from(mActivity).inflate(R.layout.view_no_launch, null);
		emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		emptyView.setVisibility(View.GONE);
		emptyView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { //点击刷新
				// Resetting to page 1 makes the reply replace whatever rows were shown.
				currentPage = 1;
				loadDate(1, true);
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
		// The empty view starts hidden; the list shows it only while its adapter is empty.
		lv_project.setEmptyView(emptyView);
	}

	public void loadDate(int page, boolean show) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		// Only the status value differs from the requests the other list screens send to the same
		// action.
		hashMap.put("status", "4");
		hashMap.put("page", "" + page);
		ajax(HttpRes.getAction(HttpRes.REQUEST_CODE_MY_PROJECT_LIST), hashMap, HttpRes.REQUEST_CODE_MY_PROJECT_LIST,
				show);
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
		// The next page is asked for. currentPage moves only when onSuccess takes the page number
		// the server reports, so after a failure the same page is asked for again.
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
		if (null == entry) {
			showToask(mResources.getString(R.string.empty_data));
			// Without a reply nothing shows how many pages remain, so pulling up is turned off.
			lv_project.setPullLoadEnable(false);
			stopLoad();
		} else if (entry.key == HttpRes.REQUEST_CODE_MY_PROJECT_LIST) {
			ProjectEntry projectEntry = (ProjectEntry) entry;
			if (null != projectEntry.projectModel) {
				currentPage = projectEntry.projectModel.getCurrent_page();
				totalPage = projectEntry.projectModel.getTotal_page();
				// Appending uses datas and mainAdapter left by an earlier page-1 reply.
				if (currentPage > 1) {
					datas.addAll(projectEntry.projectModel.getList());
					mainAdapter.notifyDataSetChanged();
				} else {
					// datas is swapped for the reply's list, so the old adapter no longer matches
					// it and a new one is set.
					datas = projectEntry.projectModel.getList();
					mainAdapter = new LaunchWithProgressAdapter(mActivity,
							datas, R.layout.item_launch,2);
					lv_project.setAdapter(mainAdapter);
				}
				// Example: total_page 2 and current_page 1 with 20 rows allows one more pull; the
				// page-2 reply then turns it off.
				if (currentPage < totalPage && projectEntry.projectModel.getList().size() >= 20) {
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
