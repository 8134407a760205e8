package com.garnovo.yqp.model;

import java.util.List;

/**
 * Reply of "opinion": the feedback list. The list stays null when the reply has no list key.
 */
public class FeedBackModel {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean {

        private String dateline;
        private String contents;

        public String getDateline() {
            return dateline;
        }

        public void setDateline(String dateline) {
            this.dateline = dateline;
        }

        public String getContents() {
            return contents;
        }

        public void setContents(String contents) {
            this.contents = contents;
        }
    }
}
