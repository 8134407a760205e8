/*
 * Holds two lists of project id and name pairs, read from the JSON keys mine and join, which Gson
 * fills by matching field names. objectFromData at each level builds a fresh Gson and parses a
 * string into that type; the getters and setters pass list references through as they are.
 */
package com.garnovo.yqp.model;

import com.google.gson.Gson;

import java.util.List;

public class ProjectInvolvementModel {

    /**
     * A key absent from the JSON leaves its list null rather than empty.
     */
    private List<MineEntity> mine;
    private List<JoinEntity> join;

    public static ProjectInvolvementModel objectFromData(String str) {

        return new Gson().fromJson(str, ProjectInvolvementModel.class);
    }

    public void setMine(List<MineEntity> mine) {
        this.mine = mine;
    }

    public void setJoin(List<JoinEntity> join) {
        this.join = join;
    }

    public List<MineEntity> getMine() {
        return mine;
    }

    public List<JoinEntity> getJoin() {
        return join;
    }

    /**
     * Static nested, so Gson and objectFromData can create it without an enclosing
     * ProjectInvolvementModel; project_id reads as 0 when its key is missing.
     */
    public static class MineEntity {

        private int project_id;
        private String project_name;

        public static MineEntity objectFromData(String str) {

            return new Gson().fromJson(str, MineEntity.class);
        }

        public void setProject_id(int project_id) {
            this.project_id = project_id;
        }

        public void setProject_name(String project_name) {
            this.project_name = project_name;
        }

        public int getProject_id() {
            return project_id;
        }

        public String getProject_name() {
            return project_name;
        }
    }

    /**
     * Same shape as MineEntity, kept as a separate type for the join list.
     */
    public static class JoinEntity {

        private int project_id;
        private String project_name;

        public static JoinEntity objectFromData(String str) {

            return new Gson().fromJson(str, JoinEntity.class);
        }

        public void setProject_id(int project_id) {
            this.project_id = project_id;
        }

        public void setProject_name(String project_name) {
            this.project_name = project_name;
        }

        public int getProject_id() {
            return project_id;
        }

        public String getProject_name() {
            return project_name;
        }
    }
}
