/*
 * Carries everything one project screen shows: names, money and progress figures, status and
 * rejection reason, pictures, contact, favourite state, packages and investment records. Fields
 * are private, mostly with getters only; fav_status, fav_num, unit_price and scheme are the only
 * project fields with setters, so other values change only by writing fields directly. Both nested
 * classes are Serializable as well, since serializing the outer object also writes its lists.
 */
package com.garnovo.yqp.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of "project_detail". Passed in intents, so it and its nested classes are Serializable.
 * Money and day texts are strings as received; financing_number and total_day_number are the
 * plain numbers the launch form edits.
 */
public class ProjectDetailModel implements Serializable {

    private int id;
    private String project_name;
    private String project_type;
    private String financing;
    private String finance;
    /**
     * A double, unlike the money texts, so it can be used in arithmetic without parsing.
     */
    private double ratio;
    private String support;
    private String supported;
    /**
     * A plain int count, unlike support and supported, which are kept as text.
     */
    private int remain_support;
    private String total_day;
    private String summary;
    private int status;
    private String not_pass_reason;
    /**
     * A null list and an empty list are both possible, so callers must check before indexing.
     */
    private List<String> pics;
    private String im;
    private String share;
    private String contact_number;
    private String contact_user;
    /**
     * fav_status and fav_num have setters, so the favourite state can be changed in place without
     * fetching the detail again.
     */
    private int fav_status;
    private int fav_num;
    private int owner_uid;
    private int buy_limit;
    private double financing_number;
    private int total_day_number;
    private String up_line;
    /**
     * A double while SchemeBean.price is a float, so comparing the two needs a cast and may differ
     * in the last digits.
     */
    private double unit_price;
    private List<SchemeBean> scheme;
    /**
     * Same element type MyInvestmentModel uses for its list entries.
     */
    private List<InvestmentEntity> investment;

    public int getId() {
        return id;
    }

    public String getProject_name() {
        return project_name;
    }

    public String getProject_type() {
        return project_type;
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

    public String getSupported() {
        return supported;
    }

    public int getRemain_support() {
        return remain_support;
    }

    public String getTotal_day() {
        return total_day;
    }

    public String getSummary() {
        return summary;
    }

    public int getStatus() {
        return status;
    }

    public String getNot_pass_reason() {
        return not_pass_reason;
    }

    public List<String> getPics() {
        return pics;
    }

    public String getIm() {
        return im;
    }

    public String getShare() {
        return share;
    }

    public String getContact_number() {
        return contact_number;
    }

    public String getContact_user() {
        return contact_user;
    }

    public int getFav_status() {
        return fav_status;
    }

    public void setFav_status(int fav_status) {
        this.fav_status = fav_status;
    }

    public int getFav_num() {
        return fav_num;
    }

    public void setFav_num(int fav_num) {
        this.fav_num = fav_num;
    }

    public int getOwner_uid() {
        return owner_uid;
    }

    public int getBuy_limit() {
        return buy_limit;
    }

    public double getFinancing_number() {
        return financing_number;
    }

    public int getTotal_day_number() {
        return total_day_number;
    }

    public String getUp_line() {
        return up_line;
    }

    public double getUnit_price() {
        return unit_price;
    }

    /**
     * Only overwrites the local value; nothing here sends it back anywhere.
     */
    public void setUnit_price(double unit_price) {
        this.unit_price = unit_price;
    }

    public List<SchemeBean> getScheme() {
        return scheme;
    }

    /**
     * Stores the given list reference itself, so later changes to that list show up here.
     */
    public void setScheme(List<SchemeBean> scheme) {
        this.scheme = scheme;
    }

    public List<InvestmentEntity> getInvestment() {
        return investment;
    }

    /**
     * One package (套餐) of the project; id is sent as buy_scheme.
     */
    public static class SchemeBean implements Serializable {

        private int id;
        /**
         * A float, so prices with many decimal digits are rounded on storage.
         */
        private float price;
        private String pic;
        private String summary;

        public int getId() {
            return id;
        }

        public float getPrice() {
            return price;
        }

        /**
         * Together with setPic and setSummary, lets a package be filled field by field.
         */
        public void setPrice(float price) {
            this.price = price;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getSummary() {
            return summary;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }
    }

    /**
     * A single payment record: all four fields are Strings, amount included, so totals need
     * parsing first.
     */
    public static class InvestmentEntity implements Serializable {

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
