/*
 * Keeps the about text, agreement texts, feedback URL, contact numbers and per-platform version
 * data (current version, download URL, features and lowest version) that Gson reads from JSON
 * through matching field names. The afinal annotations map the same class to a SQLite table, so
 * one object serves both as the parsed response and as a stored row. The rest is accessors and a
 * toString for logging.
 */
package com.garnovo.yqp.model;

import com.google.gson.Gson;

import java.util.List;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * Names the afinal SQLite table VersionInfoModel explicitly, so renaming the class leaves the
 * table name unchanged.
 */
@Table(name = "VersionInfoModel")
public class VersionInfoModel {

    private String about;

    /**
     * Marks id as the primary key of the afinal table; Gson leaves it 0 when the JSON has no id
     * key.
     */
    @Id
    private int id;
    private String feedback_url;
    private String iosURL;
    private String iosVer;
    private String iosFeature;
    private String iosLowestVersion;
    private String androidVer;
    private String androidURL;
    private String androidFeature;
    /**
     * Version values are kept as the strings sent; nothing in this class compares them.
     */
    private String androidLowestVersion;
    private String user_agreement;
    private String service_agreement;

    /**
     * null when the key is missing; otherwise holds each number string in JSON array order.
     */
    private List<String> contact_number;

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    /**
     * Builds a new Gson per call and returns null for a null or empty string.
     */
    public static VersionInfoModel objectFromData(String str) {

        return new Gson().fromJson(str, VersionInfoModel.class);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


    public void setFeedback_url(String feedback_url) {
        this.feedback_url = feedback_url;
    }

    public void setIosVer(String iosVer) {
        this.iosVer = iosVer;
    }

    public void setIosURL(String iosURL) {
        this.iosURL = iosURL;
    }

    public void setIosFeature(String iosFeature) {
        this.iosFeature = iosFeature;
    }

    public void setIosLowestVersion(String iosLowestVersion) {
        this.iosLowestVersion = iosLowestVersion;
    }

    public void setAndroidVer(String androidVer) {
        this.androidVer = androidVer;
    }

    public void setAndroidURL(String androidURL) {
        this.androidURL = androidURL;
    }

    public void setAndroidFeature(String androidFeature) {
        this.androidFeature = androidFeature;
    }

    public void setAndroidLowestVersion(String androidLowestVersion) {
        this.androidLowestVersion = androidLowestVersion;
    }

    public void setUser_agreement(String user_agreement) {
        this.user_agreement = user_agreement;
    }

    public void setContact_number(List<String> contact_number) {
        this.contact_number = contact_number;
    }

    public String getFeedback_url() {
        return feedback_url;
    }

    public String getIosVer() {
        return iosVer;
    }

    public String getIosURL() {
        return iosURL;
    }

    public String getIosFeature() {
        return iosFeature;
    }

    public String getIosLowestVersion() {
        return iosLowestVersion;
    }

    public String getAndroidVer() {
        return androidVer;
    }

    public String getAndroidURL() {
        return androidURL;
    }

    public String getAndroidFeature() {
        return androidFeature;
    }

    public String getAndroidLowestVersion() {
        return androidLowestVersion;
    }

    public String getUser_agreement() {
        return user_agreement;
    }

    public List<String> getContact_number() {
        return contact_number;
    }

    public String getService_agreement() {
        return service_agreement;
    }

    public void setService_agreement(String service_agreement) {
        this.service_agreement = service_agreement;
    }


    /**
     * Covers id through contact_number but leaves out about and service_agreement; string fields
     * print in single quotes, so an unset iosVer shows as iosVer='null'.
     */
    @Override
    public String toString() {
        return "VersionInfoModel{" +
                "id=" + id +
                ", feedback_url='" + feedback_url + '\'' +
                ", iosVer='" + iosVer + '\'' +
                ", iosURL='" + iosURL + '\'' +
                ", iosFeature='" + iosFeature + '\'' +
                ", iosLowestVersion='" + iosLowestVersion + '\'' +
                ", androidVer='" + androidVer + '\'' +
                ", androidURL='" + androidURL + '\'' +
                ", androidFeature='" + androidFeature + '\'' +
                ", androidLowestVersion='" + androidLowestVersion + '\'' +
                ", user_agreement='" + user_agreement + '\'' +
                ", contact_number=" + contact_number +
                '}';
    }





}
