/*
 * Maps a JSON string onto a ComPanyCertificationDetailModel with Gson and stores it in the public
 * field; malformed input propagates out of paser, and a null or empty string leaves the field
 * null.
 */
package com.garnovo.yqp.model.Entry;

import com.google.gson.Gson;
import com.garnovo.yqp.base.BaseEntry;
import com.garnovo.yqp.model.ComPanyCertificationDetailModel;

public class ComPanyCertificationDetailEntry extends BaseEntry {

	public ComPanyCertificationDetailModel comPanyCertificationDetailModel =new ComPanyCertificationDetailModel();

	@Override
	public void paser(String t) throws Exception {
		Gson gson = new Gson();
		comPanyCertificationDetailModel  = gson.fromJson(t, ComPanyCertificationDetailModel.class);

	}




}
