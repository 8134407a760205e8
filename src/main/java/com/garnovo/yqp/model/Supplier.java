/*
 * Holds one contact's profile, supplier flags, online state and latest message summary as public
 * fields, serializable with Java serialization.
 */
package com.garnovo.yqp.model;

import java.io.Serializable;

/**
 * 聊天的类
 */
public class Supplier implements Serializable{

    public int uid;
    public String avatar;
    /**
     * 昵称
     */
    public String name;
    /**
     * 手机号
     */
    public String mobile;
    public String company;
    public String city;
    public String address;
    public String suppTag;
    public int suppliersFlag;
    public int suppliersType;

    public int client_id;
    public int fav;
    public int online;
    public String friendMobile;
    /** 品牌类别 */
    public String brandCat;
    public String province;
    public int unReadCount;
    public String lastMessage;
    /**  消息发送时间 */
    public String lastDate;
    /**
     * project_id is a String here, whereas RecordModel keeps it as an int.
     */
    public String project_id;

	/**
	 * Prints only uid, avatar, mobile and name, e.g. uid=5 avatar=null mobile=null name=null for a
	 * fresh object whose uid is 5.
	 */
	@Override
	public String toString() {
		return "uid="+uid+" avatar="+avatar+" mobile="+mobile+" name="+name;
	}
    
    
}
