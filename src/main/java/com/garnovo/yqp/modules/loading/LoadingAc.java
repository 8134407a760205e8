/*
 * Splash screen that waits three seconds, asks the server for version info, and then either opens
 * the main screen or shows an update dialog. onCreate posts the delayed request. The reply arrives
 * in onSuccess or onFaild, which store the version model and call checkVersion. checkVersion posts
 * a message to mHandler, whose handleMessage builds the forced or the optional dialog. onResume
 * shows the dialog held in the dialog field again, and onDestroy clears every pending message and
 * task on mHandler.
 */
package com.garnovo.yqp.modules.loading;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.garnovo.yqp.R;
import com.garnovo.yqp.app.App;
import com.garnovo.yqp.base.BaseAc;
import com.garnovo.yqp.base.BaseEntry;
import com.garnovo.yqp.config.VersionConfig;
import com.garnovo.yqp.http.HttpRes;
import com.garnovo.yqp.model.Entry.VersionInfoEntry;
import com.garnovo.yqp.modules.main.MainActivity;
import com.garnovo.yqp.utils.FileUtils;
import com.garnovo.yqp.utils.Tools;

import java.util.HashMap;

public class LoadingAc extends BaseAc {

	private static final int SHOW_UPDATE_FORCE_DIALOG = 1; // 弹出强制更新提示框
	private static final int SHOW_UPDATE_USER_DIALOG = 2; // 弹出用户选择更新提示框
	private AlertDialog dialog;
	private VersionInfoEntry versionInfoEntry;
	private TextView versionTv;


	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_loading);

		PushManager.getInstance().initialize(this.getApplicationContext());

		// Push initialization above runs even when the activity is already finishing; only the
		// version label and the delayed request are skipped.
		if (isFinishing()) {
			return;
		}
		versionTv = (TextView) findViewById(R.id.load_version);
		// The label is set only when a version name is available, so a null name leaves the
		// layout's default text.
		if (Tools.getVerName(this) != null) {
			versionTv.setText(Html.fromHtml("<font color='#8dbce3'>版本号      </font>"
					+ "<font color='#ffffff'> V" + Tools.getVerName(this)+"</font>"));
		}

		// 延迟3秒后执行该任务; onDestroy drops it when the splash is left before then
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getVersionInfo();
			}
		}, 3000);
		

	}

	/**
	 * 在这里检测版本，及是否需要升级
	 */
	private void checkVersion() {
		// Two comparisons pick the outcome. If needUpdate holds against both the newest Android
		// version and the lowest allowed one, the forced dialog is posted. If it holds only
		// against the newest, the optional dialog is posted. Otherwise the main page opens at
		// once.
		String curVersion = Tools.getVerName(this);

		// 检查版本号，看是否需要更新
		if (Tools.needUpdate(curVersion,
				this.versionInfoEntry.versionInfoModel.getAndroidVer())) {
			// 需要更新，再判断是否是强制更新
			if (Tools.needUpdate(curVersion,
					this.versionInfoEntry.versionInfoModel
							.getAndroidLowestVersion())) {
				// Dialogs are posted rather than shown here, so they appear on a later pass of the
				// main thread's queue and are dropped if onDestroy clears the handler first.
				mHandler.sendEmptyMessage(SHOW_UPDATE_FORCE_DIALOG);
			} else {
				mHandler.sendEmptyMessage(SHOW_UPDATE_USER_DIALOG);
			}
		} else {
			goToMain();
		}

	}

	/**
	 * Created in a field initializer, so it binds to the looper of the thread that constructs the
	 * activity; message codes other than the two constants are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_UPDATE_FORCE_DIALOG:
				doShowForceDialog();
				break;
			case SHOW_UPDATE_USER_DIALOG:
				doShowUserDialog();
				break;
			}
		}
	};

	/**
	 * Forced update. Cancel closes this screen without going to the main page; Back does nothing.
	 * Upgrade closes the dialog, as every button does, and onResume shows it again when the user
	 * returns from the browser.
	 */
	private void doShowForceDialog() {
		// Kept in the field so onResume can show the same instance again.
		dialog = new AlertDialog.Builder(mContext).setTitle("温馨提示")
				.setMessage(VersionConfig.getInstance().getmVersionInfoNew().getAndroidFeature())
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// 强制，取消就退出程序
						dialog.dismiss();
						finish();
					}
				}).setPositiveButton("升级", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.parse(VersionConfig.getInstance()
								.getmVersionInfoNew().getAndroidURL());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						// The intent is started from the application context, which is not an
						// activity, so it needs FLAG_ACTIVITY_NEW_TASK.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						App.getAppContext().startActivity(intent);
					}

				}).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	private void doShowUserDialog() {
		dialog = new AlertDialog.Builder(mContext).setTitle("温馨提示")
				.setMessage(VersionConfig.getInstance().getmVersionInfoNew().getAndroidFeature())
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// 非强制，取消就进入主页面
						dialog.dismiss();
						goToMain();
					}
				}).setPositiveButton("升级", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.parse(VersionConfig.getInstance()
								.getmVersionInfoNew().getAndroidURL());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						App.getAppContext().startActivity(intent);
					}

				}).setOnCancelListener(new DialogInterface.OnCancelListener() {

					public void onCancel(DialogInterface dialog) {
						// Back, like 取消, goes on to the main page
						goToMain();
					}

				}).create();
		// Only outside touches are disabled here; the dialog stays cancelable.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Back from the browser that 升级 opened: the update dialog, which its button closed, again
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}

	@Override
	protected void onDestroy() {
		// Passing null removes both the delayed version request and any SHOW_UPDATE message not
		// yet handled.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}


	/**
	 * 获得版本号信息
	 */
	private void getVersionInfo() {
		// No parameters are sent; the request code passed to ajax comes back as baseEntry.key in
		// onSuccess.
		HashMap<String, String> params = new HashMap<String, String>();
		ajax(HttpRes.getAction(HttpRes.REQUEST_CODE_VERSION_INFO),
				params,
				HttpRes.REQUEST_CODE_VERSION_INFO);
	}

	@Override
	public void onSuccess(BaseEntry baseEntry) {
		super.onSuccess(baseEntry);
		// A null entry or a reply for another request closes the splash without opening the main
		// page. A false status below, like onFaild, still goes on to the main page.
		if (baseEntry == null) {
			showToast(getResources().getString(R.string.http_fail));
			finish();
			return;
		}
		if (baseEntry.key==HttpRes.REQUEST_CODE_VERSION_INFO) {
			versionInfoEntry = (VersionInfoEntry) baseEntry;
			if (versionInfoEntry.status) {
				// The model is stored globally, in a file and for the update dialogs before
				// checkVersion, so later screens can read it.
				App.getInstance().setVersionInfoModel(versionInfoEntry.versionInfoModel);
				FileUtils.setVersion(versionInfoEntry.versionInfoModel);
				VersionConfig.getInstance().setmVersionInfoModel(versionInfoEntry.versionInfoModel);
				checkVersion();
			}else {
				showToast(getResources().getString(R.string.http_fail));
				goToMain();
			}
		}else{
			showToast(getResources().getString(R.string.http_fail));
			finish();
			return;
		}
	}


	@Override
	public void onFaild(BaseEntry baseEntry) {
		super.onFaild(baseEntry);
		showToast(getResources().getString(R.string.http_fail));
		goToMain();
	}

	/**
	 * 跳转到主页面
	 */
	private void goToMain() {
		Intent intent = new Intent(getApplicationContext(),
				MainActivity.class);
		startActivity(intent);
		// Finishing removes the splash from the back stack, so Back on the main page does not
		// return here.
		finish();

	}

}
