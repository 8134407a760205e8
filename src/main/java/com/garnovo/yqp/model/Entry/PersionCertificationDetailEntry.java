/*
 * Deserializes a JSON string into persionCertificationDetailModel with Gson; malformed input
 * propagates out of paser, and an empty string leaves the field null.
 */
package com.garnovo.yqp.model.Entry;

import com.google.gson.Gson;
import com.garnovo.yqp.base.BaseEntry;
import com.garnovo.yqp.model.PersionCertificationDetailModel;

public class PersionCertificationDetailEntry extends BaseEntry {

	public PersionCertificationDetailModel persionCertificationDetailModel =new PersionCertificationDetailModel();

	@Override
	public void paser(String t) throws Exception {
		Gson gson = new Gson();
		persionCertificationDetailModel  = gson.fromJson(t, PersionCertificationDetailModel.class);

	}




}
