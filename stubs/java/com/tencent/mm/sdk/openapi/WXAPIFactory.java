// Stand-in for the WeChat SDK's WXAPIFactory: no WeChat is called; a PayReq is answered as a payment the user cancelled (unpaid), delivered to <package>.wxapi.WXPayEntryActivity.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
    private static final String EXTRA_TYPE = "_wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi(context);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi(context);
    }

    /** Keeps the context untouched until sendReq: it may be an activity not yet attached. */
    private static class StandInApi implements IWXAPI {
        private final Context context;

        StandInApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
                return false;
            }
            final int type = intent.getIntExtra(EXTRA_TYPE, 0);
            BaseResp resp = new BaseResp() {
                @Override
                public int getType() {
                    return type;
                }
            };
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            handler.onResp(resp);
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // The real SDK hands each request to the WeChat app. This stub accepts only a PayReq
            // and answers it itself: it starts the app's own WXPayEntryActivity with
            // ERR_USER_CANCEL, so a payment never succeeds through it.
            if (!(req instanceof PayReq)) {
                return false;
            }
            String pkg = context.getPackageName();
            Intent intent = new Intent().setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .putExtra(EXTRA_TYPE, req.getType())
                    .putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
            context.startActivity(intent);
            return true;
        }
    }
}
