package com.garnovo.yqp.model;

import java.util.List;

/**
 * Reply of "help": titles and the page each one opens.
 */
public class HelpModel {

    private List<ListEntity> list;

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
