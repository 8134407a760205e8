/*
 * Shows the about screen from the version info that App holds, falling back to the model
 * FileUtils.getVersion returns when App has none. data2View shows the first contact number and
 * wires the phone and feedback rows from whichever model was found. The logo opens the model's
 * about page in WebViewAc, but only when App held a model.
 */
package com.garnovo.yqp.modules.mine;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectLayer;
import com.garnovo.yqp.R;
import com.garnovo.yqp.app.App;
import com.garnovo.yqp.base.BaseAc;
import com.garnovo.yqp.manager.LoginManager;
import com.garnovo.yqp.model.VersionInfoModel;
import com.garnovo.yqp.modules.login.LoginAc;
import com.garnovo.yqp.modules.web.WebViewAc;
import com.garnovo.yqp.utils.FileUtils;
import com.garnovo.yqp.utils.MyLogger;
import com.garnovo.yqp.utils.Tools;

/**
 * Description 关于我们
 */
@InjectLayer(parent = R.id.rl_ba_body, value = R.layout.activity_about_us)
public class AboutUsAc extends BaseAc {

    @InjectAll
    Views v;

    @Override
    public void initView() {
        setTitle("关于我们");
        final VersionInfoModel versionModel = App.getInstance().getVersionInfoModel();
        MyLogger.e(String.valueOf(versionModel));
        if (versionModel != null) {
            data2View(versionModel);
        } else {
            // The cached model is used only for data2View; the logo listener below captures
            // versionModel, so when App has no model the logo tap does nothing.
            VersionInfoModel cachedModel = FileUtils.getVersion();
            if (cachedModel != null) {
                data2View(cachedModel);
            }
        }

        v.iv_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (versionModel != null) {
                    WebViewAc.goToPage(mContext, versionModel.getAbout());
                }
            }
        });
    }

    /**
     * Only the first contact number is displayed, but a tap passes the whole list to
     * Tools.showCallDialog; a null or empty list leaves the text as it is and makes the tap a
     * no-op.
     */
    private void data2View(final VersionInfoModel versionInfoModel) {
        // 联系电话
        if ((versionInfoModel.getContact_number() != null)
                && (versionInfoModel.getContact_number().size() > 0)) {
            v.tv_num.setText(versionInfoModel.getContact_number()
                    .get(0));
        }

        // 意见反馈
        if (versionInfoModel.getFeedback_url() != null) {
            // The feedback row gets a listener only when a feedback URL exists, and the URL itself
            // is not used. Feedback needs a login; without one, LoginAc opens with request code 3.
            v.ll_feedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(LoginManager.getLogin() == null){
                        startActivityForResult(new Intent(mContext , LoginAc.class) , 3);
                    }else {
                        startActivity(new Intent(mContext, FeedBackActivity.class));
                    }
                }
            });
        }

        v.tv_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((versionInfoModel.getContact_number() == null)
                        || (versionInfoModel.getContact_number().size() == 0)) {
                    return;
                }
                Tools.showCallDialog(versionInfoModel.getContact_number(), mContext);
            }
        });
    }

    class Views {
        ImageView iv_logo; // Logo
        TextView tv_num;   // 客服热线
        LinearLayout ll_feedback; // 意见反馈
    }
}
