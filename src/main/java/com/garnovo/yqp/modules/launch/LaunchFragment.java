/*
 * Drives the launch tab. A logged-out user sees only a login prompt. A logged-in user triggers a
 * page-1 project request that only decides whether to show a no-data prompt or to build a
 * five-page ViewPager of list fragments under a sliding indicator. The launch buttons pass through
 * a certification gate: a stored non-zero certification_status asks the server, saves the answer
 * and opens LaunchProjectAc or CertificationAc. Returning from login or from a successful launch
 * runs initView again, which rebuilds the pager.
 */
package com.garnovo.yqp.modules.launch;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.view.listener.OnClick;
import com.garnovo.yqp.R;
import com.garnovo.yqp.adapter.LaunchViewPagerAdapter;
import com.garnovo.yqp.app.App;
import com.garnovo.yqp.base.BaseEntry;
import com.garnovo.yqp.base.BaseFg;
import com.garnovo.yqp.config.Constance;
import com.garnovo.yqp.config.LocalConfig;
import com.garnovo.yqp.config.StatusManager;
import com.garnovo.yqp.http.HttpRes;
import com.garnovo.yqp.manager.LoginManager;
import com.garnovo.yqp.model.Entry.CertificationStatusEntry;
import com.garnovo.yqp.model.Entry.ProjectEntry;
import com.garnovo.yqp.modules.login.LoginAc;
import com.garnovo.yqp.modules.mine.CertificationAc;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class LaunchFragment extends BaseFg {

	/**
	 * Child list fragments in pager order. Index 0 to 4 must match the tab indicators used by
	 * setTitleColor and onclick.
	 */
	private ArrayList<BaseFg> fragments = new ArrayList<BaseFg>();
	/**
	 * The width of one tab, which is one fifth of the screen. It is 0 until initDate runs.
	 */
	private int indicatewide;
	@InjectAll
	Views views;
	private View view;

	@Override
	public View inflateMainView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.layout_fragment_launch, null);
	}

	@Override
	public void initView() {
		super.initView();
		initTitle();
		// No tab shows as selected until initDate marks the first one.
		setAllTitleUnSelect();
		// Logged out: the login button opens LoginAc with request code 3, and a result code of 3
		// rebuilds this screen in onActivityResult.
		if (LoginManager.getLogin() == null) {
			views.rl_login_content.setVisibility(View.GONE);
			views.rl_unlogin_content.setVisibility(View.VISIBLE);
			views.tv_login.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(mActivity, LoginAc.class),
							3);
				}
			});
		} else {
			views.rl_unlogin_content.setVisibility(View.GONE);
			loadDate(1, true);
		}
	}

	/**
	 * This request only checks whether any project exists. The rows themselves are shown by the
	 * child fragments, which fetch their own lists.
	 */
	public void loadDate(int page, boolean showDialog) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("status", "31");
		hashMap.put("page", page + "");
		ajax(HttpRes.getAction(HttpRes.REQUEST_CODE_MY_PROJECT_LIST), hashMap, HttpRes.REQUEST_CODE_MY_PROJECT_LIST, showDialog);
	}



	@Override
	public void onSuccess(BaseEntry result) {
		super.onSuccess(result);
		if (result != null) {
			// Any number other than 200 gives a wrong-data toast; for the list it also shows the
			// no-data prompt.
			if (result.number == Constance.STATUS_OK) {
				if (result.key == HttpRes.REQUEST_CODE_MY_PROJECT_LIST) {
					ProjectEntry entry = (ProjectEntry) result;
					// A missing model, or an empty or null list, shows the no-data prompt. Its button
					// runs the same certification gate as tv_launch.
					if (entry.projectModel == null || entry.projectModel.getList() == null || entry.projectModel.getList().size() == 0) {
						views.tv_ondata_launch.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (LocalConfig.getInstance(mActivity).getIntValue("certification_status") != 0) {
									ajax(HttpRes.getAction(HttpRes.REQUEST_CODE_CERTIFICATION_STATUS), new HashMap<String, String>(), HttpRes.REQUEST_CODE_CERTIFICATION_STATUS);
								} else {
							startActivityForResult(new Intent(mActivity, LaunchProjectAc.class), Constance.CODE_LAUNCHSUCCESS);
								}
							}
						});
						// Hides the pager area and shows the no-data prompt in its place.
						views.rl_login_content.setVisibility(View.GONE);
						views.rl_undata_content.setVisibility(View.VISIBLE);
					} else {
						// The fragment list is cleared and the pager and page listener are set up
						// again each time a non-empty list arrives.
						initDate();
						initListener();
						views.rl_login_content.setVisibility(View.VISIBLE);
						views.rl_undata_content.setVisibility(View.GONE);

					}
				} else if (result.key == HttpRes.REQUEST_CODE_CERTIFICATION_STATUS) {
					CertificationStatusEntry entry = (CertificationStatusEntry) result;
					// The server's status is saved first and then read back, so later taps gate on
					// the new value.
					LocalConfig.getInstance(mActivity).putIntegerValue("certification_status", entry.certificationStatusModel.getCertification_status());
					// Opens LaunchProjectAc only when StatusManager maps the saved value to 4 for
					// a person or 64 for an organization. Otherwise it shows a toast and opens
					// CertificationAc.
					if (StatusManager.judgePersonStatus(LocalConfig.getInstance(mActivity).getIntValue("certification_status")) == 4 || StatusManager.judgeOrganizationStatus(LocalConfig.getInstance(mActivity).getIntValue("certification_status")) == 64) {
						startActivityForResult(new Intent(mActivity, LaunchProjectAc.class), Constance.CODE_LAUNCHSUCCESS);
					} else {
						showToask("您还未认证成功!");
						startActivity(new Intent(mActivity, CertificationAc.class));
					}
				}

			} else if (result.key == HttpRes.REQUEST_CODE_CERTIFICATION_STATUS) {
				// A failed certification check leaves the pager as it is.
				showToask(mResources.getString(R.string.wrong_data));
			} else {
				// After a non-200 response, this button opens LaunchProjectAc, which runs the
				// certification check itself.
				views.tv_ondata_launch.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivityForResult(new Intent(mActivity, LaunchProjectAc.class), Constance.CODE_LAUNCHSUCCESS);
					}
				});
				views.rl_login_content.setVisibility(View.GONE);
				views.rl_undata_content.setVisibility(View.VISIBLE);
				showToask(mResources.getString(R.string.wrong_data));
			}
		}
	}

	class Views {
		RelativeLayout rl_unlogin_content;
		RelativeLayout rl_login_content;
		RelativeLayout rl_undata_content;
		ViewPager vp_launch;
		TextView txtTitle, indicator_going, indicator_waiting, indicator_audit, indicator_end, indicator_nothrough;
		View indicateor_line;
		TextView tv_ondata_launch;
		TextView tv_login;
		TextView tv_launch;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 3 rebuilds the screen whatever the request code. CODE_LAUNCHSUCCESS counts only
		// as both request and result code.
		if (resultCode == 3) {
			initView();
		} else if (requestCode == Constance.CODE_LAUNCHSUCCESS && resultCode == Constance.CODE_LAUNCHSUCCESS) {
			initView();
		}
	}

	private void initTitle() {
		views.txtTitle.setText("发起");

		// Order of checks: login first (request code 3), then a server certification check when
		// the saved status is non-zero. A saved status of 0 opens LaunchProjectAc directly.
		views.tv_launch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (LoginManager.getLogin() == null) {
					startActivityForResult(new Intent(mActivity, LoginAc.class), 3);
				} else if (LocalConfig.getInstance(mActivity).getIntValue("certification_status") != 0) {
					ajax(HttpRes.getAction(HttpRes.REQUEST_CODE_CERTIFICATION_STATUS), new HashMap<String, String>(), HttpRes.REQUEST_CODE_CERTIFICATION_STATUS);
				} else {
					startActivityForResult(new Intent(mActivity, LaunchProjectAc.class), Constance.CODE_LAUNCHSUCCESS);
				}
			}
		});
	}

	public void initDate() {
		views.txtTitle.setText("发起");
		int maxwide = App.screenWidth;
		// Example: a screen width of 1080 gives a 216-pixel indicator, one tab wide.
		indicatewide = maxwide / 5;
		views.indicateor_line.getLayoutParams().width = indicatewide;
		views.indicateor_line.requestLayout();
		// Clearing the list keeps repeated runs after onActivityResult from stacking extra
		// fragments. New instances are made each time.
		fragments.clear();
		LaunchGoingFragment launchGoingFragment = new LaunchGoingFragment();
		LaunchWaitingFragment launchWaitingFragment = new LaunchWaitingFragment();
		LaunchAuditFragment launchAuditFragment = new LaunchAuditFragment();
		LaunchEndFragment launchEndFragment = new LaunchEndFragment();
		LaunchNoThroughtFragment launchNoThroughtFragment = new LaunchNoThroughtFragment();
		fragments.add(launchGoingFragment);
		fragments.add(launchWaitingFragment);
		fragments.add(launchAuditFragment);
		fragments.add(launchEndFragment);
		fragments.add(launchNoThroughtFragment);
		LaunchViewPagerAdapter adapter = new LaunchViewPagerAdapter(
				getChildFragmentManager(), fragments);
		views.vp_launch.setAdapter(adapter);
		// Starts on the first page and marks its tab, since setCurrentItem(0) on a new adapter may
		// not trigger onPageSelected.
		views.vp_launch.setCurrentItem(0);
		views.indicator_going.setSelected(true);
	}


	public void initListener() {
		views.vp_launch.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Moves the indicator along with the finger while a swipe is in progress.
				scrollIndicator(position, positionOffset);
			}

			@Override
			public void onPageSelected(int position) {
				// Marks the tab of the page that has settled.
				setTitleColor(position);
			}
		});
	}
	private void setTitleColor(int position) {
		setAllTitleUnSelect();
		if (position == 0) {
			views.indicator_going.setSelected(true);
		} else if (position == 1) {
			views.indicator_waiting.setSelected(true);
		} else if (position == 2) {
			views.indicator_audit.setSelected(true);
		} else if (position == 3) {
			views.indicator_end.setSelected(true);
		} else if (position == 4) {
			views.indicator_nothrough.setSelected(true);
		}
	}

	/**
	 * The offset is the tab width times the position plus the fraction. For example, width 216,
	 * position 1 and offset 0.5 give 324.
	 */
	private void scrollIndicator(int position, float positionOffset) {
		float trancelationX = indicatewide * position + indicatewide
				* positionOffset;
		ViewHelper.setTranslationX(views.indicateor_line, trancelationX);
	}

	@InjectMethod({ @InjectListener(ids = { R.id.indicator_going, R.id.indicator_waiting,
			R.id.indicator_audit, R.id.indicator_end, R.id.indicator_nothrough }, listeners = {
			OnClick.class }) })
	void onclick(android.view.View v) {
		// Each tab selects itself here as well, because setCurrentItem on the page already shown
		// does not trigger onPageSelected.
		switch (v.getId()) {
			case R.id.indicator_going:
				views.vp_launch.setCurrentItem(0);
				setAllTitleUnSelect();
				views.indicator_going.setSelected(true);
				break;
			case R.id.indicator_waiting:
				views.vp_launch.setCurrentItem(1);
				setAllTitleUnSelect();
				views.indicator_waiting.setSelected(true);
				break;
			case R.id.indicator_audit:
				views.vp_launch.setCurrentItem(2);
				setAllTitleUnSelect();
				views.indicator_audit.setSelected(true);
				break;
			case R.id.indicator_end:
				views.vp_launch.setCurrentItem(3);
				setAllTitleUnSelect();
				views.indicator_end.setSelected(true);
				break;
			case R.id.indicator_nothrough:
				views.vp_launch.setCurrentItem(4);
				setAllTitleUnSelect();
				views.indicator_nothrough.setSelected(true);
				break;
		}
	}

	/**
	 * Clears all five tabs so that exactly one ends up selected after each change.
	 */
	public void setAllTitleUnSelect() {
		views.indicator_going.setSelected(false);
		views.indicator_waiting.setSelected(false);
		views.indicator_audit.setSelected(false);
		views.indicator_end.setSelected(false);
		views.indicator_nothrough.setSelected(false);
	}

}
