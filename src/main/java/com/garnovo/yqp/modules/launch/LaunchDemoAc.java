/*
 * Shows a fixed screen from activity_launch_demo inside the base body and only sets its title.
 */
package com.garnovo.yqp.modules.launch;

import com.android.pc.ioc.inject.InjectLayer;
import com.garnovo.yqp.R;
import com.garnovo.yqp.base.BaseAc;

@InjectLayer(parent = R.id.rl_ba_body, value = R.layout.activity_launch_demo)
public class LaunchDemoAc extends BaseAc {

	@Override
	public void initView() {
		setTitle("填写样板");
	}
}
