/*
 * Shows the installed version: initView asks PackageManager for this app's PackageInfo and writes
 * its versionName into tv_version.
 */
package com.garnovo.yqp.modules.mine;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.garnovo.yqp.R;
import com.garnovo.yqp.app.App;
import com.garnovo.yqp.base.BaseAc;

@InjectLayer(parent = R.id.rl_ba_body, value = R.layout.activity_version)
public class VersionAc extends BaseAc {

    @InjectView
    TextView tv_version;

    @SuppressWarnings("deprecation")
    @Override
    public void initView() {
        setTitle("版本信息");
        PackageManager pm = getPackageManager();
        PackageInfo pi = null;
        try {
            // Flags 0 asks only for the basic package record, which already carries versionName.
            pi = pm.getPackageInfo(App.getAppContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        tv_version.setText("当前版本:  " + pi.versionName);

    }
}
