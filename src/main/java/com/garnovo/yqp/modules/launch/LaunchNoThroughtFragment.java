/*
 * Shows a paged list of the user's projects, requested with status "1". The user can pull down to
 * reload and pull up to add the next page. initView rebinds rows kept from an earlier reply or
 * asks for page 1, and loadDate's request is answered in onSuccess. That method sets currentPage,
 * totalPage and datas from the server's reply. onRefresh and the empty view's click reset the page
 * to 1, so the next reply replaces the rows instead of adding to them. Pulling up is allowed or
 * refused again after every reply.
 */
package com.garnovo.yqp.modules.launch;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectView;
import com.garnovo.yqp.R;
import com.garnovo.yqp.adapter.LaunchOnPassAdapter;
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
 * 发起-未通过审核
 *
 */
public class LaunchNoThroughtFragment extends BaseFg implements
		XListView.IXListViewListener {
	@InjectView
	XListView lv_project; //项目列表
	private List<ProjectModel.ListEntity> datas; //数据集
	private LaunchOnPassAdapter mainAdapter; //自定义adapter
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
		// The empty view needs lv_project already injected, since it is attached to the list's
		// parent.
		addEmptyView();
		lv_project.setPullRefreshEnable(true);
		if (currentPage >= totalPage) {
			lv_project.setPullLoadEnable(false);
		} else {
			lv_project.setPullLoadEnable(true);
		}
		lv_project.setXListViewListener(this);
		// datas is only filled by onSuccess, so non-null means rows exist and no request is sent.
		if (datas!=null) {
			mainAdapter = new LaunchOnPassAdapter(mActivity, datas,
					R.layout.item_launch_no_pass);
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
				// With the page reset, the reply reports page 1 and replaces the list.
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
		lv_project.setEmptyView(emptyView);
	}
	
	/**
	 * 请求数据
	 * @param page 页数
	 * @param show 是否显示等待对话框
	 */
	public void loadDate(int page, boolean show) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("status", "1");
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
	public void onSuccess(BaseEntry entry) { //网络请求成功
		super.onSuccess(entry);
		// Both pull indicators stop on every reply, whichever gesture started the request.
		stopLoad();
		if (null == entry) { //网络请求错误
			showToask(mResources.getString(R.string.empty_data));
			lv_project.setPullLoadEnable(false);
		} else if (entry.key == HttpRes.REQUEST_CODE_MY_PROJECT_LIST) { //请求成功
			ProjectEntry projectEntry = (ProjectEntry) entry;
			if (null != projectEntry.projectModel) {
				currentPage = projectEntry.projectModel.getCurrent_page();
				totalPage = projectEntry.projectModel.getTotal_page();
				// Appending relies on datas and mainAdapter left by an earlier page-1 reply.
				if (currentPage > 1) { //是加载页，则将数据集合并
					datas.addAll(projectEntry.projectModel.getList());
					mainAdapter.notifyDataSetChanged();
				} else { //刷新页
					datas = projectEntry.projectModel.getList();
					// Rebuilt because datas now refers to the reply's own list, not the one the
					// old adapter was given.
					mainAdapter = new LaunchOnPassAdapter(mActivity, datas,
							R.layout.item_launch_no_pass);
					lv_project.setAdapter(mainAdapter);
				}

				// Example: total_page 4 and current_page 1 with 20 rows enables pulling up;
				// current_page 4, or only 12 rows on the page, disables it.
				if (currentPage < totalPage&& projectEntry.projectModel.getList().size()>=20){ 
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
