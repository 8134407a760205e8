/*
 * Deserializes a JSON string into userIfoBean with Gson; malformed input propagates out of paser,
 * and an empty string leaves the field null.
 */
package com.garnovo.yqp.model.Entry;

import com.google.gson.Gson;
import com.garnovo.yqp.base.BaseEntry;
import com.garnovo.yqp.model.UserIfoBean;

public class UserIfoEntry extends BaseEntry {

	public UserIfoBean userIfoBean = new UserIfoBean();

	@Override
	public void paser(String t) throws Exception {

		Gson gson = new Gson();
		userIfoBean= gson.fromJson(t, UserIfoBean.class);

	}

}
