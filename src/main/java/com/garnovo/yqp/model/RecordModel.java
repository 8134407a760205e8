/*
 * Plain holder for one conversation record: a project id and name, a UserIfoBean, the last message
 * with its time, and an unread count starting at 0.
 */
package com.garnovo.yqp.model;

public class RecordModel {
	public int project_id;
	public String project_name;
	public UserIfoBean userIfoBean =new UserIfoBean();
	public String lastMsg;
	public String lastTime;
	public int unReadCount=0;
	
	
	public RecordModel() {
		
	}
	
	/**
	 * Stores userIfoBean as given, so passing null replaces the default empty bean.
	 */
	public RecordModel(int project_id, String project_name, UserIfoBean userIfoBean,
			String lastMsg, String lastTime, int unReadCount) {
		super();
		this.project_id = project_id;
		this.project_name = project_name;
		this.userIfoBean = userIfoBean ;
		this.lastMsg = lastMsg;
		this.lastTime = lastTime;
		this.unReadCount = unReadCount;
	}
	
	
}
