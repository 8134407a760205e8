/*
 * Deserializes a login response into a User with Gson, replacing the default user.
 */
package com.garnovo.yqp.model.Entry;

import android.util.Log;

import com.google.gson.Gson;
import com.garnovo.yqp.base.BaseEntry;
import com.garnovo.yqp.model.User;

public class LoginEntry extends BaseEntry {

	public User user = new User();

	@Override
	public void paser(String t) throws Exception {
		Gson gson = new Gson();
		gson.fromJson(t, User.class);
		try {
			// If this parse throws, the message is logged under the appdev tag and user keeps its
			// previous value.
			user = gson.fromJson(t, User.class);

		}catch (Exception e){
			Log.e("appdev",e.getMessage());
		}


	}
}
