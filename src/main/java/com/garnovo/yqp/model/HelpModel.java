package com.garnovo.yqp.model;

import java.util.List;

/**
 * Reply of "help": one page of titles and the page each one opens.
 */
public class HelpModel {

    private int current_page;
    private int total_page;
    private List<ListEntity> list;

    public int getCurrent_page() {
        return current_page;
    }

    public int getTotal_page() {
        return total_page;
    }

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity {

        private String title;
        private String url;

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }
}
