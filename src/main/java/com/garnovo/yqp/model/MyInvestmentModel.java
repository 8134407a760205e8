/*
 * Holds a project's name and a list of entries, each pairing a person's name, mobile and avatar
 * with an investment record of the type ProjectDetailModel declares.
 */
package com.garnovo.yqp.model;

import java.util.List;

/**
 * Reply of "my_project_investment": who paid for one of my projects.
 */
public class MyInvestmentModel {

    private String project_name;
    private List<ListEntity> list;

    public String getProject_name() {
        return project_name;
    }

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity {

        private String username;
        private String mobile;
        private String avatar;
        /**
         * Uses ProjectDetailModel's nested type, so changing that class also changes what each
         * entry carries.
         */
        private ProjectDetailModel.InvestmentEntity investment;

        public String getUsername() {
            return username;
        }

        public String getMobile() {
            return mobile;
        }

        public String getAvatar() {
            return avatar;
        }

        public ProjectDetailModel.InvestmentEntity getInvestment() {
            return investment;
        }
    }
}
