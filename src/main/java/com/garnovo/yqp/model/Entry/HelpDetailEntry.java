/*
 * Gson-parses a JSON string into helpDetailModel, replacing the default instance; a null or empty
 * string makes Gson return null there.
 */
package com.garnovo.yqp.model.Entry;

import com.google.gson.Gson;
import com.garnovo.yqp.base.BaseEntry;
import com.garnovo.yqp.model.HelpDetailModel;

public class HelpDetailEntry extends BaseEntry {

	public HelpDetailModel helpDetailModel =new HelpDetailModel();

	@Override
	public void paser(String t) throws Exception {
		Gson gson = new Gson();
		helpDetailModel  = gson.fromJson(t, HelpDetailModel.class);

	}




}
