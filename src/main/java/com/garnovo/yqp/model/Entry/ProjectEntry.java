/*
 * Parses a JSON page of projects into projectModel with Gson; errors on malformed input propagate
 * out of paser.
 */
package com.garnovo.yqp.model.Entry;

import com.google.gson.Gson;
import com.garnovo.yqp.base.BaseEntry;
import com.garnovo.yqp.model.ProjectModel;

public class ProjectEntry extends BaseEntry {

	public ProjectModel projectModel =new ProjectModel();

	@Override
	public void paser(String t) throws Exception {
		Gson gson = new Gson();
		projectModel  = gson.fromJson(t, ProjectModel.class);
	}




}
