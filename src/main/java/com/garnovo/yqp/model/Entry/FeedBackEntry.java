/*
 * Deserializes a JSON string into a FeedBackModel with Gson and replaces model with it; parse
 * errors propagate to the caller.
 */
package com.garnovo.yqp.model.Entry;

import com.google.gson.Gson;
import com.garnovo.yqp.base.BaseEntry;
import com.garnovo.yqp.model.FeedBackModel;

public class FeedBackEntry extends BaseEntry {

	public FeedBackModel model =new FeedBackModel();

	@Override
	public void paser(String t) throws Exception {
		Gson gson = new Gson();
		model = gson.fromJson(t, FeedBackModel.class);

	}




}
