/*
 * Receives callbacks from the WeChat SDK. onCreate and onNewIntent pass the incoming intent to
 * IWXAPI.handleIntent, which calls onReq for requests and onResp for responses on this activity.
 * onReq toasts a label for the request type, while onResp toasts a string resource chosen from the
 * error code and then closes the screen.
 */
package com.garnovo.yqp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import com.garnovo.yqp.R;
import com.garnovo.yqp.utils.MyLogger;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

	private static final int TIMELINE_SUPPORTED_VERSION = 553779201;

	private Button gotoBtn, regBtn, launchBtn, checkBtn;

	private IWXAPI api;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");
		// The api must be created first; handleIntent reads the launching intent and dispatches it
		// to onReq or onResp.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Stored so that a later getIntent() returns this intent rather than the one that started
		// the activity.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		String result = null;
		// 3: get message from WeChat, 4: show message from WeChat
		switch (req.getType()) {
		case 3:
			result="COMMAND_GETMESSAGE_FROM_WX";
			break;
		case 4:
			result="COMMAND_SHOWMESSAGE_FROM_WX";
			break;
		default:
			break;
		}
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onResp(BaseResp resp) {
		MyLogger.e("onResp");
		// Holds a string resource id, not text; an unmatched code falls through to
		// errcode_unknown.
		int result=0;
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		case 5:
			result = R.string.pay_success;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}
		Toast.makeText(this,result, Toast.LENGTH_LONG).show();
		// Closes after every response, whatever the code.
		finish();
	}
}
