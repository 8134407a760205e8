package com.garnovo.yqp.model;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * One search history row, stored by afinal. search_type groups the rows (65536 for projects).
 */
@Table(name = "SearchBean")
public class SearchBean {
    @Id
    private int id;
    private String search_name;
    private int search_type;

    public String getSearch_name() {
        return search_name;
    }

    public void setSearch_name(String search_name) {
        this.search_name = search_name;
    }

    public void setSearch_type(int search_type) {
        this.search_type = search_type;
    }
}
