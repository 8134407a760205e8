/*
 * Event carrying a project id and its new favourite status, which MainFragment applies to matching
 * list rows.
 */
package com.garnovo.yqp.modules.main;

/**
 * Describe:首页改变model
 */
public  class ChangeEntry {
    public  int project_id;
    public  int fav_status;
    public   ChangeEntry(int project_id, int fav_status){
        this.project_id = project_id;
        this.fav_status = fav_status;
    }
}
