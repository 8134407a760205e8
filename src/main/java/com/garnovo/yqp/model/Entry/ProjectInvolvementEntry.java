/*
 * Gson-parses a JSON string into projectInvolvementModel; the field has no initial instance, so it
 * stays null until paser succeeds.
 */
package com.garnovo.yqp.model.Entry;

import com.google.gson.Gson;
import com.garnovo.yqp.base.BaseEntry;
import com.garnovo.yqp.model.ProjectInvolvementModel;

public class ProjectInvolvementEntry extends BaseEntry {
	public ProjectInvolvementModel projectInvolvementModel;

	@Override
	public void paser(String t) throws Exception {
		Gson gson = new Gson();
		projectInvolvementModel = gson.fromJson(t, ProjectInvolvementModel.class);
	}
}
