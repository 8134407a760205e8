/*
 * Parses version and app information JSON into versionInfoModel with Gson; errors on malformed
 * input propagate out of paser.
 */
package com.garnovo.yqp.model.Entry;

import com.google.gson.Gson;
import com.garnovo.yqp.base.BaseEntry;
import com.garnovo.yqp.model.VersionInfoModel;

public class VersionInfoEntry extends BaseEntry {

	public VersionInfoModel versionInfoModel =new VersionInfoModel();

	@Override
	public void paser(String t) throws Exception {
		Gson gson = new Gson();
		versionInfoModel  = gson.fromJson(t, VersionInfoModel.class);

	}




}
