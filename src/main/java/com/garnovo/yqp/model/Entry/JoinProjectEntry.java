/*
 * Gson-parses a JSON string into joinProjectModel; malformed input propagates out of paser, and an
 * empty string leaves the field null.
 */
package com.garnovo.yqp.model.Entry;

import com.google.gson.Gson;
import com.garnovo.yqp.base.BaseEntry;
import com.garnovo.yqp.model.JoinProjectModel;

public class JoinProjectEntry extends BaseEntry {

	public JoinProjectModel joinProjectModel =new JoinProjectModel();

	@Override
	public void paser(String t) throws Exception {
		Gson gson = new Gson();
		joinProjectModel  = gson.fromJson(t, JoinProjectModel.class);

	}




}
