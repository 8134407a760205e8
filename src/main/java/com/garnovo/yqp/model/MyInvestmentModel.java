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
        private InvestmentEntity investment;

        public String getUsername() {
            return username;
        }

        public String getMobile() {
            return mobile;
        }

        public String getAvatar() {
            return avatar;
        }

        public InvestmentEntity getInvestment() {
            return investment;
        }

        public static class InvestmentEntity {

            private String payment_time;
            private String amount;
            private String payment;
            private String payment_url;

            public String getPayment_time() {
                return payment_time;
            }

            public String getAmount() {
                return amount;
            }

            public String getPayment() {
                return payment;
            }

            public String getPayment_url() {
                return payment_url;
            }
        }
    }
}
