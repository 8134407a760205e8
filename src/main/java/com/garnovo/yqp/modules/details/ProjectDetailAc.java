package com.garnovo.yqp.modules.details;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.android.pc.ioc.event.EventBus;
import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.garnovo.yqp.R;
import com.garnovo.yqp.adapter.ProjectDetailAdapter;
import com.garnovo.yqp.app.App;
import com.garnovo.yqp.base.BaseAc;
import com.garnovo.yqp.base.BaseEntry;
import com.garnovo.yqp.config.StatusManager;
import com.garnovo.yqp.db.UnReadDbManager;
import com.garnovo.yqp.http.HttpRes;
import com.garnovo.yqp.manager.LoginManager;
import com.garnovo.yqp.manager.MsgManager;
import com.garnovo.yqp.model.Entry.ProjectDetailEntry;
import com.garnovo.yqp.model.MsgUnreadRecord;
import com.garnovo.yqp.model.ProjectDetailModel;
import com.garnovo.yqp.model.ShareBean;
import com.garnovo.yqp.modules.chat.ChatActivity;
import com.garnovo.yqp.modules.chat.listener.OnNeedUpdateListener;
import com.garnovo.yqp.modules.login.LoginAc;
import com.garnovo.yqp.modules.main.ChangeEntry;
import com.garnovo.yqp.modules.payment.PayConfirmAc;
import com.garnovo.yqp.utils.QXBSchemeMsgHandle;
import com.garnovo.yqp.utils.Tools;
import com.garnovo.yqp.view.picview.PictureViewActivity;
import com.garnovo.yqp.view.widget.BadgeView;
import com.garnovo.yqp.view.widget.CircleProgressView;
import com.garnovo.yqp.view.widget.ListViewForScrollView;
import com.garnovo.yqp.view.widget.MyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@InjectLayer(R.layout.activity_project_detail)
public class ProjectDetailAc extends BaseAc implements OnClickListener,OnNeedUpdateListener{
	@InjectAll
	Views v;
	private String id;
	@InjectView
	PullToRefreshScrollView sv_content;
	
	private int from = 0;
	private BadgeView taskNumView;
	private ProjectDetailModel projectDetailModel = new ProjectDetailModel();
	private ProjectDetailAdapter projectDetailAdapter = null;
	private GoogleApiClient client;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
	}

	public Action getIndexApiAction() {
		Thing object = new Thing.Builder()
				.setName("ProjectDetailAc Page")
				.setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
				.build();
		return new Action.Builder(Action.TYPE_VIEW)
				.setObject(object)
				.setActionStatus(Action.STATUS_TYPE_COMPLETED)
				.build();
	}

	@Override
	public void onStart() {
		super.onStart();

		client.connect();
		AppIndex.AppIndexApi.start(client, getIndexApiAction());
	}

	@Override
	public void onStop() {
		super.onStop();

		AppIndex.AppIndexApi.end(client, getIndexApiAction());
		client.disconnect();
	}
	public void showBadge(View view, int count) {
		if (taskNumView == null) {
			taskNumView = new BadgeView(mContext, view);
		}
		if (count <= 0) {
			taskNumView.hide();
		} else {
			taskNumView.setTextSize(10f);
			taskNumView.setBadgePosition(2);
			taskNumView.setBadgeBackgroundColor(mContext.getResources().getColor(R.color.red));
			taskNumView.setBadgeMargin(3, 3);
			if (count > 99) {
				taskNumView.setText("**");
			} else {
				taskNumView.setText(count + "");
			}
			taskNumView.show();
		}
	}
	
	class Views {
		LinearLayout ll_model_title_right, ll_not_pass_reason;
		TextView tv_project_type, tv_project_name, tv_financing, tv_total_day, tv_summary,
				tv_not_pass_reason, tv_no_content,tv_collect,tv_advisory,tv_support,tv_call;
		CircleProgressView pv_support,pv_ratio,pv_finance;
		MyViewPager my_viewpager;
		TextView tv_page,tv_status;
		ListViewForScrollView lv_scheme;
		LinearLayout ll_scheme;
		RelativeLayout rl_viewpager;
	}
	
	@SuppressWarnings("deprecation")
	private void initViews() {
		v = new Views();
		v.ll_model_title_right = (LinearLayout) findViewById(R.id.ll_model_title_right);
		v.ll_not_pass_reason = (LinearLayout) findViewById(R.id.ll_not_pass_reason);
		
		v.tv_project_type = (TextView) findViewById(R.id.tv_project_type);
		v.tv_project_name = (TextView) findViewById(R.id.tv_project_name);
		v.tv_financing = (TextView) findViewById(R.id.tv_financing);
		v.tv_total_day = (TextView) findViewById(R.id.tv_total_day);
		v.tv_summary = (TextView) findViewById(R.id.tv_summary);
		v.tv_not_pass_reason = (TextView) findViewById(R.id.tv_not_pass_reason);
		v.tv_no_content = (TextView) findViewById(R.id.tv_no_content);
		v.tv_collect = (TextView) findViewById(R.id.tv_collect);
		v.tv_advisory = (TextView) findViewById(R.id.tv_advisory);
		v.tv_support = (TextView) findViewById(R.id.tv_support);
		v.tv_call = (TextView) findViewById(R.id.tv_call);
		
		v.pv_support = (CircleProgressView) findViewById(R.id.pv_support);
		v.pv_ratio = (CircleProgressView) findViewById(R.id.pv_ratio);
		v.pv_finance = (CircleProgressView) findViewById(R.id.pv_finance);
		
		v.my_viewpager = (MyViewPager) findViewById(R.id.my_viewpager);
		v.tv_page = (TextView) findViewById(R.id.tv_page);
		v.rl_viewpager = (RelativeLayout) findViewById(R.id.rl_viewpager);
	}

	@Override
	public void initView() {
		super.initView();
		MsgManager.getInstance().addCountListener(this);
		ShareSDK.initSDK(this);
		if (getIntent().getExtras() != null) {
			id = getIntent().getExtras().getString("id");
			from = getIntent().getExtras().getInt("from");
			ViewGroup.LayoutParams linearParams =  v.rl_viewpager.getLayoutParams();
			linearParams.height = (int)((App.screenWidth - Tools.DPtoPX(26, mContext)) * 0.5625f);
			initTitle();
			loadData(id);
			initListener();
		} else {
			showToast("数据丢失~");
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(this);
		MsgManager.getInstance().removeCountListener(this);
	}
	
	private void initTitle() {
		v.ll_model_title_right.setOnClickListener(new OnClickListener() {
			ShareBean shareBean = null;
            public void onClick(View v) {
            	shareBean = new ShareBean();
            	if(Tools.isNull(projectDetailModel.getProject_name())){
            		showToast("暂时无法分享~");
            	}else{
            		QXBSchemeMsgHandle mHandle = new QXBSchemeMsgHandle(mContext);
            		mHandle.handleOpenUrl(projectDetailModel.getShare());
            	}
            }
        });
	}
	    
	private void initListener() {
		v.tv_collect.setOnClickListener(this);
		v.tv_advisory.setOnClickListener(this);
		v.tv_support.setOnClickListener(this);
		v.tv_call.setOnClickListener(this);
		
		sv_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				loadData(id);
			}
		});
	}
	
	private void stopLoad() {
		sv_content.onRefreshComplete();
	}
	
	public void onClick(View view) {
		if (LoginManager.getLogin() == null) {
			Intent intent = new Intent(mContext,LoginAc.class);
			startActivityForResult(intent, 3);
			return;
		}
		switch (view.getId()) {
		case R.id.tv_advisory:
			ChatActivity.goToPageFromUrl(mContext, projectDetailModel.getIm(), projectDetailModel.getProject_name());
			break;
		case R.id.tv_support:
			if (LoginManager.getLogin() == null) {
				Intent intent = new Intent(mContext,LoginAc.class);
				startActivityForResult(intent, 3);
				return;
			}
			if(projectDetailModel.getRemain_support()<=0){
				showToast("融资金额已满，请点击咨询");
				return;
			}
			if (projectDetailAdapter.check == null || projectDetailAdapter.check.size() == 0) {
				showToast("请先选择套餐");
				return;
			}
			projectDetailModel.setUnit_price(projectDetailAdapter.check.get(0).getPrice());
			PayConfirmAc.gotoPage(mContext, projectDetailModel, projectDetailAdapter.check.get(0).getId());
			break;
		case R.id.tv_call:
			if(projectDetailModel.getContact_number()==null||"".equals(projectDetailModel.getContact_number())){
				showToast("用户无可用电话号码");
				return;
			}
			List<String> list = new ArrayList<String>();
			list.add(projectDetailModel.getContact_number());
			Tools.showCallDialog(list, this);
			break;
		case R.id.tv_collect:
			if(projectDetailModel.getFav_status()==0){
				setFav(projectDetailModel.getId(), 1);
				projectDetailModel.setFav_status(1);
				EventBus.getDefault().post(new ChangeEntry(projectDetailModel.getId(),1));
				projectDetailModel.setFav_num((projectDetailModel.getFav_num() + 1));
				v.tv_collect.setText(projectDetailModel.getFav_num() + "");
				Drawable collect_poss = mResources.getDrawable(R.mipmap.icon_collect_poss);
				v.tv_collect.setCompoundDrawablesWithIntrinsicBounds(null,collect_poss,null,null);
			}else if(projectDetailModel.getFav_status()==1){
				setFav(projectDetailModel.getId(), 2);
				projectDetailModel.setFav_status(0);
				EventBus.getDefault().post(new ChangeEntry(projectDetailModel.getId(),0));
				
				projectDetailModel.setFav_num((projectDetailModel.getFav_num() - 1));
				v.tv_collect.setText(projectDetailModel.getFav_num() + "");
				Drawable collect_unposs = mResources.getDrawable(R.mipmap.icon_collect_unposs);
				v.tv_collect.setCompoundDrawablesWithIntrinsicBounds(null,collect_unposs,null,null);
			}
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==3){
			initView();
		}
	}

	public void OnNeedUpdate(MsgUnreadRecord message) {
		List<MsgUnreadRecord> list = UnReadDbManager.getInstance().findMsgByIdAndMob(projectDetailModel.getId(),
				projectDetailModel.getContact_number());
		if (list == null || list.size() == 0) {
			showBadge(v.tv_advisory, 0);
		} else {
			showBadge(v.tv_advisory, list.get(0).getUnreadCount());
		}
	}

	private void data2View(ProjectDetailModel model) {
		if (LoginManager.getLogin() != null && model.getId() != 0
				&& model.getContact_number() != null) {
			List<MsgUnreadRecord> list = UnReadDbManager.getInstance().findMsgByIdAndMob(model.getId(),
					model.getContact_number());
			if (list != null && list.size() != 0) {
				showBadge(v.tv_advisory, list.get(0).getUnreadCount());
			}
		}
		
		if(model.getScheme()!=null && model.getScheme().size()>0){
			v.ll_scheme.setVisibility(View.VISIBLE);
			projectDetailAdapter = new ProjectDetailAdapter(mContext,model.getScheme());
			v.lv_scheme.setAdapter(projectDetailAdapter);
		}else{
			v.ll_scheme.setVisibility(View.GONE);
		}
		
		v.pv_finance.setProgress(100);
		if(model.getFinance()!=null&&!"".equals(model.getFinance())){
			v.pv_finance.setResult(model.getFinance());
		}else{
			v.pv_finance.setResult("0");
		}
		if(model.getSupport()!=null&&!"".equals(model.getSupport())){
			v.pv_support.setResult(model.getSupported() + "");
		}else{
			v.pv_support.setResult("0人");
		}
		v.pv_support.setProgress(100);

		v.pv_ratio.setProgress((int)(model.getRatio()*100));
		v.pv_ratio.setResult((int)(model.getRatio()*100)+"%");
		
		final List<String> pics = model.getPics();
		if(pics!=null && pics.size() != 0){
			v.my_viewpager.setOnclicks(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(mContext, PictureViewActivity.class);
					intent.putStringArrayListExtra("list", (ArrayList<String>) pics);
					intent.putExtra("currentUrl", pics.get(v.my_viewpager.getCurrentItem()));
					mContext.startActivity(intent);
					overridePendingTransition(R.anim.activity_zoom_out, R.anim.activity_zoom_enter);
				}
			});
			v.my_viewpager.init(pics, v.tv_page);
		}
		
		
		v.tv_financing.setText(model.getFinancing());
		v.tv_total_day.setText(model.getTotal_day());
		v.tv_project_name.setText(model.getProject_name());
		if (mContext.getString(R.string.moju).equals(model.getProject_type())) {
			v.tv_project_type.setBackgroundResource(R.mipmap.icon_arrow_right);
		} else if (mContext.getString(R.string.jicai).equals(model.getProject_type())) {
			v.tv_project_type.setBackgroundResource(R.mipmap.icon_jicai_right);
		}
		v.tv_project_type.setText(model.getProject_type());
		v.tv_status.setText(StatusManager.getStatus(model.getStatus()));
		//发布项目简介
		if (model.getSummary() != null && !"".equals(model.getSummary())) {
			v.tv_no_content.setVisibility(View.GONE);
			v.tv_summary.setVisibility(View.VISIBLE);
			v.tv_summary.setText(model.getSummary());
		} else {
			v.tv_no_content.setVisibility(View.VISIBLE);
			v.tv_summary.setVisibility(View.GONE);
		}
		// 未通过理由
		if (model.getStatus() != 1) {
			v.ll_not_pass_reason.setVisibility(View.INVISIBLE);
		} else {
			v.ll_not_pass_reason.setVisibility(View.VISIBLE);
			v.tv_not_pass_reason.setText(model.getNot_pass_reason());
		}
	}

	private void controlBottomBtn(boolean status) {
		if (status) {
			// 可用，可以点击
			v.tv_collect.setClickable(true);
			v.tv_advisory.setClickable(true);
			v.tv_support.setClickable(true);
			v.tv_call.setClickable(true);

			v.tv_collect.setOnClickListener(this);
			v.tv_advisory.setOnClickListener(this);
			v.tv_support.setOnClickListener(this);
			v.tv_call.setOnClickListener(this);

			if (projectDetailModel.getFav_status()==0) {
				Drawable collect_unposs = mResources.getDrawable(R.mipmap.icon_collect_unposs);
				v.tv_collect.setCompoundDrawablesWithIntrinsicBounds(null,collect_unposs,null,null);
			} else {
				Drawable collect_poss = mResources.getDrawable(R.mipmap.icon_collect_poss);
				v.tv_collect.setCompoundDrawablesWithIntrinsicBounds(null,collect_poss,null,null);
			}
			Drawable advisory_unpass = mResources.getDrawable(R.drawable.selector_advisory);
			v.tv_advisory.setCompoundDrawablesWithIntrinsicBounds(null,advisory_unpass,null,null);
			Drawable support_poss = mResources.getDrawable(R.drawable.selector_support);
			v.tv_support.setCompoundDrawablesWithIntrinsicBounds(null,support_poss,null,null);
			Drawable call_pass = mResources.getDrawable(R.mipmap.call_pass);
			v.tv_call.setCompoundDrawablesWithIntrinsicBounds(null,call_pass,null,null);
		} else {
			// 不可用，点击提示
			v.tv_collect.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showToast("不能收藏自己的项目");
				}
			});
			v.tv_advisory.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showToast("不能与自己聊天");
				}
			});
			v.tv_support.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showToast("不能支持自己的项目");
				}
			});
			v.tv_call.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showToast("不能与自己通话");
				}
			});
			Drawale_change();
		}
		if (projectDetailModel.getStatus() == 8 && status) {
			v.tv_support.setClickable(true);
			Drawable support = mResources.getDrawable(R.drawable.selector_support);
			v.tv_support.setCompoundDrawablesWithIntrinsicBounds(null,support,null,null);
		} else {
			Drawable support_unpass = mResources.getDrawable(R.mipmap.icon_support_unpass);
			v.tv_support.setCompoundDrawablesWithIntrinsicBounds(null,support_unpass,null,null);
			// Only a project in funding (8) takes support; the owner keeps the toast.
			if (status) {
				v.tv_support.setClickable(false);
			}
		}
		if(projectDetailAdapter==null||projectDetailAdapter.schemeBeans.size()<=0){
			Drawable support_unpass = mResources.getDrawable(R.mipmap.icon_support_unpass);
			v.tv_support.setCompoundDrawablesWithIntrinsicBounds(null,support_unpass,null,null);
			v.tv_support.setClickable(false);
		}
	}
	
	private void Drawale_change() {
		Drawable collect_unposs = mResources.getDrawable(R.mipmap.icon_collect_unposs);
		v.tv_collect.setCompoundDrawablesWithIntrinsicBounds(null,collect_unposs,null,null);
		Drawable advisory_unpass = mResources.getDrawable(R.mipmap.icon_advisory_unpass);
		v.tv_advisory.setCompoundDrawablesWithIntrinsicBounds(null,advisory_unpass,null,null);
		Drawable support_unpass = mResources.getDrawable(R.mipmap.icon_support_unpass);
		v.tv_support.setCompoundDrawablesWithIntrinsicBounds(null,support_unpass,null,null);
		Drawable call_unpass = mResources.getDrawable(R.mipmap.call_unpass);
		v.tv_call.setCompoundDrawablesWithIntrinsicBounds(null,call_unpass,null,null);
	}

	private void loadData(String id) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("id", id);
		ajax(HttpRes.getAction(HttpRes.REQUEST_CODE_PROJECT_DETAIL), hashMap, HttpRes.REQUEST_CODE_PROJECT_DETAIL);
	}

	private void setFav(int id, int type) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("type", type + "");
		hashMap.put("project_id", id + "");
		ajax(HttpRes.getAction(HttpRes.REQUEST_CODE_SET_FAV), hashMap, HttpRes.REQUEST_CODE_SET_FAV);
	}

	public void onSuccess(BaseEntry baseEntry) {
		super.onSuccess(baseEntry);
		if (baseEntry == null) {
			showToast(mResources.getString(R.string.empty_data));
			return;
		}
		switch (baseEntry.key) {
		case HttpRes.REQUEST_CODE_PROJECT_DETAIL:
	 		stopLoad();
			ProjectDetailEntry projectDetailEntry = (ProjectDetailEntry) baseEntry;
			// A reply without a model keeps the one shown, which the buttons and OnNeedUpdate read.
			if (projectDetailEntry.projectDetailModel != null) {
				projectDetailModel = projectDetailEntry.projectDetailModel;
				sv_content.setVisibility(View.VISIBLE);
				data2View(projectDetailModel);
				// 非申请者登陆，展示标签
				if(LoginManager.getLogin()==null){
					controlBottomBtn(true);
		 		}else if(LoginManager.getLogin().uid!=projectDetailModel.getOwner_uid()){
		 			v.tv_collect.setText(projectDetailModel.getFav_num()+"");
		 			controlBottomBtn(true);
		 		} else {
		 			v.tv_collect.setText(projectDetailModel.getFav_num()+"");
		 			controlBottomBtn(false);
		 		}
			} else {
				showToast(mResources.getString(R.string.empty_data));
			}
			break;
		}
	}

	/**
	 * 含参数跳转方式
	 */
	public static void gotoPage(Context context, int id) {
		Intent intent = new Intent(context, ProjectDetailAc.class);
		intent.putExtra("id", id+"");
		context.startActivity(intent);
	}
}
