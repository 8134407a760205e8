/*
 * Describes one page of projects as JSON delivers it: the paging counters and a list of ListEntity
 * records, each with display text, funding figures, timing, status and favourite counters. Gson
 * fills every field by matching its name to a JSON key, so renaming a field changes which key it
 * reads. objectFromData parses a string at either level with a new Gson instance; the remaining
 * methods are plain accessors.
 */
package com.garnovo.yqp.model;

import com.google.gson.Gson;

import java.util.List;

public class ProjectModel {

    /**
     * Both counters stay 0 when their keys are missing, e.g. {"list":[]} gives total_page 0,
     * current_page 0 and an empty list.
     */
    private int total_page;
    private int current_page;
    /**
     * null, not empty, when the response has no list key.
     */
    private List<ListEntity> list;

    public static ProjectModel objectFromData(String str) {

        return new Gson().fromJson(str, ProjectModel.class);
    }

    public void setTotal_page(int total_page) {
        this.total_page = total_page;
    }

    public void setCurrent_page(int current_page) {
        this.current_page = current_page;
    }

    public void setList(List<ListEntity> list) {
        this.list = list;
    }

    public int getTotal_page() {
        return total_page;
    }

    public int getCurrent_page() {
        return current_page;
    }

    public List<ListEntity> getList() {
        return list;
    }

    /**
     * Static nested so it can be built without a ProjectModel instance, both by Gson and by
     * objectFromData.
     */
    public static class ListEntity {

        private int id;
        private String project_type;
        private String project_name;
        private String cover;
        /**
         * Amounts are kept as strings exactly as sent; Gson also stores a JSON number in these
         * fields as its text.
         */
        private String financing;
        private String finance;
        /**
         * ratio is the only floating field, so a value such as 0.75 is kept intact rather than
         * truncated.
         */
        private double ratio;
        private String support;
        private String on_line;
        private String surplus;
        private String total_day;
        private String up_line;
        private String start_time;
        private String end_time;
        private String contact_user;
        /**
         * A missing status key reads as 0, which cannot be told apart from a status of 0 sent by
         * the server.
         */
        private int status;

        private String not_pass_reason;
        /**
         * fav_status and fav_num both default to 0 when their keys are absent.
         */
        private int fav_status;
        private int fav_num;

        private String im;
        private String share;
        /**
         * null when the key is absent; an empty JSON array gives an empty list instead.
         */
        private List<String> pics;

        /**
         * Parses a single project record on its own, for example one element taken from a list
         * array.
         */
        public static ListEntity objectFromData(String str) {

            return new Gson().fromJson(str, ListEntity.class);
        }

        public String getContact_user() {
            return contact_user;
        }

        public void setContact_user(String contact_user) {
            this.contact_user = contact_user;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setProject_type(String project_type) {
            this.project_type = project_type;
        }

        public void setProject_name(String project_name) {
            this.project_name = project_name;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setFinancing(String financing) {
            this.financing = financing;
        }

        public void setFinance(String finance) {
            this.finance = finance;
        }

        public void setRatio(double ratio) {
            this.ratio = ratio;
        }

        public void setSupport(String support) {
            this.support = support;
        }

        public void setOn_line(String on_line) {
            this.on_line = on_line;
        }

        public void setSurplus(String surplus) {
            this.surplus = surplus;
        }

        public void setTotal_day(String total_day) {
            this.total_day = total_day;
        }

        public void setUp_line(String up_line) {
            this.up_line = up_line;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public void setEnd_time(String end_time) {
            this.end_time = end_time;
        }



        public void setStatus(int status) {
            this.status = status;
        }



        public void setNot_pass_reason(String not_pass_reason) {
            this.not_pass_reason = not_pass_reason;
        }

        public void setFav_status(int fav_status) {
            this.fav_status = fav_status;
        }

        public void setFav_num(int fav_num) {
            this.fav_num = fav_num;
        }

        public void setIm(String im) {
            this.im = im;
        }

        public void setShare(String share) {
            this.share = share;
        }

        public void setPics(List<String> pics) {
            this.pics = pics;
        }

        public int getId() {
            return id;
        }

        public String getProject_type() {
            return project_type;
        }

        public String getProject_name() {
            return project_name;
        }

        public String getCover() {
            return cover;
        }

        public String getFinancing() {
            return financing;
        }

        public String getFinance() {
            return finance;
        }

        public double getRatio() {
            return ratio;
        }

        public String getSupport() {
            return support;
        }

        public String getOn_line() {
            return on_line;
        }

        public String getSurplus() {
            return surplus;
        }

        public String getTotal_day() {
            return total_day;
        }

        public String getUp_line() {
            return up_line;
        }

        public String getStart_time() {
            return start_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public int getStatus() {
            return status;
        }

        public String getNot_pass_reason() {
            return not_pass_reason;
        }

        public int getFav_status() {
            return fav_status;
        }

        public int getFav_num() {
            return fav_num;
        }

        public String getIm() {
            return im;
        }

        public String getShare() {
            return share;
        }

        /**
         * Returns the list Gson created, so changes made through it show in this object.
         */
        public List<String> getPics() {
            return pics;
        }
    }
}
