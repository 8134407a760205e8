/*
 * Deserializes a JSON string into certificationStatusModel with Gson, replacing the instance
 * created at construction.
 */
package com.garnovo.yqp.model.Entry;

import com.google.gson.Gson;
import com.garnovo.yqp.base.BaseEntry;
import com.garnovo.yqp.model.CertificationStatusModel;
import com.garnovo.yqp.utils.MyLogger;

public class CertificationStatusEntry extends BaseEntry {

	public CertificationStatusModel certificationStatusModel =new CertificationStatusModel();

	@Override
	public void paser(String t) throws Exception {
		Gson gson = new Gson();
		try {
			certificationStatusModel  = gson.fromJson(t, CertificationStatusModel.class);

		}catch (Exception e){
			// Parse failures are only logged, so certificationStatusModel keeps its earlier value
			// and paser returns normally.
			MyLogger.e(e.getMessage());
		}
	}

}
