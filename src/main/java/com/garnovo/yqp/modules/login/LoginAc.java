/*
 * Phone-number login screen: the user requests an SMS code, enters it, accepts the agreement and
 * logs in. getSmsToken sends the code request and starts a once-a-second countdown on mHandler
 * that blocks repeat requests. doLogin validates the form and sends the login request. Replies
 * arrive in onSuccess by request code: a login reply saves the user and calls setToken, and the
 * reply to that upload starts messaging and the chat service and closes the screen with result 3.
 * onDestroy stops the countdown.
 */
package com.garnovo.yqp.modules.login;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.view.listener.OnClick;
import com.garnovo.yqp.R;
import com.garnovo.yqp.app.App;
import com.garnovo.yqp.base.BaseAc;
import com.garnovo.yqp.base.BaseEntry;
import com.garnovo.yqp.config.Constance;
import com.garnovo.yqp.config.LocalConfig;
import com.garnovo.yqp.http.HttpRes;
import com.garnovo.yqp.manager.LoginManager;
import com.garnovo.yqp.manager.MsgManager;
import com.garnovo.yqp.model.Entry.LoginEntry;
import com.garnovo.yqp.model.User;
import com.garnovo.yqp.modules.chat.service.CCJChatServerService;
import com.garnovo.yqp.utils.Tools;

import java.util.HashMap;

@InjectLayer(value = R.layout.activity_login, parent = R.id.rl_ba_body)
public class LoginAc extends BaseAc {

	@InjectAll
	Views v;
	/**
	 * True from sending a code request until the countdown reaches zero; getSmsToken does nothing
	 * while it is set.
	 */
	private boolean isLoading = false;
	private User user = new User();
	/**
	 * Seconds left in the countdown, shown on the code label and reset to 60 when it ends.
	 */
	private int count=60;
	Handler mHandler=new Handler();
	private Runnable runnable=new Runnable() {
		@Override
		public void run() {
			// Trace from a tap: the first tick, one second later, shows "60S" and leaves 59. The
			// tick showing "1S" leaves 0, and the next one, about 61 seconds after the tap,
			// restores the label.
			if(count==0){
				v.tv_sms_code.setText("获取验证码");
				v.tv_sms_code.setEnabled(true);
				v.tv_sms_code.setClickable(true);
				// From here on, taps on the label go to this listener, which calls getSmsToken
				// without the focus move that onClicks adds.
				v.tv_sms_code.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getSmsToken();
					}
				});
				count=60;
				// 倒计时结束，允许重新获取验证码
				isLoading = false;
				mHandler.removeCallbacks(runnable);
			}else{
				v.tv_sms_code.setText(count+"S");
				// Disabling the label during the countdown keeps taps from reaching either click
				// handler.
				v.tv_sms_code.setEnabled(false);
				count--;
				mHandler.postDelayed(this,1000);
			}
			
		}
		
	};

	class Views {
		Button btn_confrm;
		EditText et_login_mobile, et_login_sms_code;
		TextView tv_sms_code, tv_contract;
		CheckBox cb_check;
	}

	@Override
	public void initView() {
		super.initView();
		setTitle("易启配登录");
		// Prefills the mobile field with the stored "user_last" value and puts the cursor after
		// it.
		String mob = LocalConfig.getInstance(mContext).getStringValue("user_last");
		if (mob != null) {
			v.et_login_mobile.setText(mob);
			v.et_login_mobile.setSelection(mob.length());
		}

	}

	@InjectMethod({
			@InjectListener(listeners = OnClick.class, ids = { R.id.tv_sms_code, R.id.btn_confrm, R.id.tv_contract }) })
	private void onClicks(View v) {
		switch (v.getId()) {
		case R.id.tv_sms_code:
			getSmsToken();
			this.v.et_login_sms_code.requestFocus();
			break;

		case R.id.btn_confrm:
			doLogin();
			break;
		}
	}

	/**
	 * 登录
	 */
	private void doLogin() {
		String mobile = this.v.et_login_mobile.getText().toString().trim();
		String sms = this.v.et_login_sms_code.getText().toString().trim();
		// Checks run in order (code, empty mobile, mobile format, agreement box), and only the
		// first failure is shown. Besides numbers that Tools.isMobileNO accepts, the literal
		// 4000000000 also passes.
		if ("".equals(sms) || sms == null) {
			showToast("请输入验证码~");
		} else {
			if (TextUtils.isEmpty(mobile)) {
				showToast("手机号码不能为空！");
			} else if (!Tools.isMobileNO(mobile) && !"4000000000".equals(mobile)) {
				showToast("手机号码不对！");
			} else if (!this.v.cb_check.isChecked()) {
				showToast("请同意用户协议");
			} else {
				HashMap<String, String> hashMap = new HashMap<>();
				hashMap.put("mobile", mobile);
				hashMap.put("authcode", sms);
				hashMap.put("platform", "2");
				hashMap.put("version", Tools.getVerName(mContext));
				// The reply comes back in onSuccess under REQUEST_CODE_LOGIN.
				ajax(HttpRes.getAction(HttpRes.REQUEST_CODE_LOGIN), hashMap, HttpRes.REQUEST_CODE_LOGIN);
			}
		}
	}

	/**
	 * 获取验证码
	 */
	private void getSmsToken() {
		if (!isLoading) {
			String phone = this.v.et_login_mobile.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				showToast("手机号码不能为空！");
			} else if (!Tools.isMobileNO(phone) && !"4000000000".equals(phone)) {
				showToast("手机号码不对！");
			} else {
				// The countdown starts before the request is sent and runs its full length
				// whatever the reply, so a second code can be requested only after it ends.
				isLoading = true;
				mHandler.postDelayed(runnable, 1000);
				HashMap<String, String> params = new HashMap<>();
				params.put("mobile", phone);
				ajax(HttpRes.getAction(HttpRes.REQUEST_CODE_GET_AUTHCODE), params, HttpRes.REQUEST_CODE_GET_AUTHCODE);
			}
		}
	}

	/**
	 * 上传设备token
	 */
	private void setToken(User user) {
		// 已登录且尚未上传过token时才上传
		if (LoginManager.getLogin() != null && !LocalConfig.getInstance(mContext).getBoolleanValue("hasSetToken", false)) {
			// Sends the device id from TelephonyManager as the token; its reply, handled in
			// onSuccess under REQUEST_CODE_SET_TOKEN, is what closes the screen.
			final TelephonyManager tm = (TelephonyManager) App.getAppContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			final String tmDevice;
			tmDevice = tm.getDeviceId();
			HashMap<String, String> hashMap = new HashMap<>();
			hashMap.put("device_token", tmDevice);
			hashMap.put("device_type", "2");
			ajax(HttpRes.getAction(HttpRes.REQUEST_CODE_SET_TOKEN), hashMap, HttpRes.REQUEST_CODE_SET_TOKEN);
		}
	}

	@Override
	public void onSuccess(BaseEntry baseEntry) {
		super.onSuccess(baseEntry);
		if (baseEntry != null) {
			// Replies with any other status show the server's message; a null entry is ignored.
			if (baseEntry.number == Constance.STATUS_OK) {
				switch (baseEntry.key) {
					case HttpRes.REQUEST_CODE_GET_AUTHCODE:{

					}
					break;
					case HttpRes.REQUEST_CODE_LOGIN:{
						LoginEntry loginEntry = (LoginEntry) baseEntry;
						user = loginEntry.user;
						if (user != null) {
							final TelephonyManager tm = (TelephonyManager) App.getAppContext()
									.getSystemService(Context.TELEPHONY_SERVICE);
							// The user object is given the device id and the code typed in the
							// form before LoginManager stores it.
							user.device_token = tm.getDeviceId();
							user.authcode = v.et_login_sms_code.getText().toString();
							LoginManager.setLogin(user);
							LocalConfig.getInstance(mContext).putIntegerValue("certification_status",
									loginEntry.user.certification_status);
							setToken(user);
						} else {
							showToast("登录失败~");
							LoginManager.setLogin(null);
						}
					}
					break;
					case HttpRes.REQUEST_CODE_SET_TOKEN:{
						// The flag set here stops setToken from uploading again on later logins.
						LocalConfig.getInstance(mContext).putBoolleanValue("hasSetToken", true);
						showToast("登录成功");
						MsgManager.getInstance().init(this);
						//连接聊天服务器 (a kickout stopped the reconnecting; this login allows it again)
						CCJChatServerService.isSelfConnect = true;
						startService(new Intent(this,CCJChatServerService.class));

						// Result code 3 tells the calling screen that the login finished.
						setResult(3);
						finish();
					}
					break;
				}
			} else {
				showToast(baseEntry.message);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The countdown ends with the screen.
		mHandler.removeCallbacks(runnable);
		super.onDestroy();
	}
}
