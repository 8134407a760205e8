/*
 * Turns a JSON response body into an AdvertiseModel with Gson and replaces the default instance in
 * advertiseModel; malformed JSON propagates out of paser.
 */
package com.garnovo.yqp.model.Entry;

import com.google.gson.Gson;
import com.garnovo.yqp.base.BaseEntry;
import com.garnovo.yqp.model.AdvertiseModel;

public class AdvertiseEntry extends BaseEntry {

	public AdvertiseModel advertiseModel = new AdvertiseModel();

	@Override
	public void paser(String t) throws Exception {
		Gson gson = new Gson();
		advertiseModel = gson.fromJson(t, AdvertiseModel.class);

	}

}
