/*
 * Parses a JSON string into helpModel using Gson; malformed JSON throws out of paser and leaves
 * the previous model.
 */
package com.garnovo.yqp.model.Entry;

import com.google.gson.Gson;
import com.garnovo.yqp.base.BaseEntry;
import com.garnovo.yqp.model.HelpModel;

public class HelpEntry extends BaseEntry {

	public HelpModel helpModel =new HelpModel();

	@Override
	public void paser(String t) throws Exception {
		Gson gson = new Gson();
		helpModel = gson.fromJson(t, HelpModel.class);

	}




}
