/*
 * Deserializes a JSON string into myInvestmentModel with Gson; malformed input propagates out of
 * paser, and an empty string leaves the field null.
 */
package com.garnovo.yqp.model.Entry;

import com.google.gson.Gson;
import com.garnovo.yqp.base.BaseEntry;
import com.garnovo.yqp.model.MyInvestmentModel;

public class MyInvestmentEntry extends BaseEntry {

	public MyInvestmentModel myInvestmentModel =new MyInvestmentModel();

	@Override
	public void paser(String t) throws Exception {
		Gson gson = new Gson();
		myInvestmentModel  = gson.fromJson(t, MyInvestmentModel.class);

	}




}
