package com.garnovo.yqp.model;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * The other party of a chat: filled by Gson from the "user_info" reply (keys as in User) and
 * stored by afinal. id is the local primary key only.
 */
@Table(name = "UserIfoBean")
public class UserIfoBean {
    @Id
    public int id;
    public int uid;
    public String mobile;
    public String username;
    public String avatar;
}
