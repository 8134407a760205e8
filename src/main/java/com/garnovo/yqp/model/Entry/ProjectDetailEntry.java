/*
 * Deserializes a project detail JSON string into projectDetailModel with Gson, replacing the
 * default instance.
 */
package com.garnovo.yqp.model.Entry;

import android.util.Log;

import com.google.gson.Gson;
import com.garnovo.yqp.base.BaseEntry;
import com.garnovo.yqp.model.ProjectDetailModel;

public class ProjectDetailEntry extends BaseEntry {

	public ProjectDetailModel projectDetailModel =new ProjectDetailModel();

	@Override
	public void paser(String t) throws Exception {
		Gson gson = new Gson();
		try {
			projectDetailModel  = gson.fromJson(t, ProjectDetailModel.class);

		}catch (Exception e) {
			// Parse failures are logged with the appdev tag and swallowed, so paser returns
			// normally and projectDetailModel keeps its previous value.
			Log.e("appdev", e.getMessage());
		}
	}




}
