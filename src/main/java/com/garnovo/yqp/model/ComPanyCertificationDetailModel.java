/*
 * Read-only holder for a company's certification details; only getters are exposed, so values
 * change only through direct field writes. It carries the licence number and picture beside two ID
 * card pictures.
 */
package com.garnovo.yqp.model;

/**
 * Reply of "certification_detail" for a company.
 */
public class ComPanyCertificationDetailModel {

    private String name;
    private String company;
    private String license_number;
    private String license_pic;
    private String area;
    private String contact_number;
    /**
     * Two separate picture fields rather than a list; each getter returns its field as is, null
     * when unset.
     */
    private String id_card_pic1;
    private String id_card_pic2;

    public String getName() {
        return name;
    }

    public String getCompany() {
        return company;
    }

    public String getLicense_number() {
        return license_number;
    }

    public String getLicense_pic() {
        return license_pic;
    }

    public String getArea() {
        return area;
    }

    public String getContact_number() {
        return contact_number;
    }

    public String getId_card_pic1() {
        return id_card_pic1;
    }

    public String getId_card_pic2() {
        return id_card_pic2;
    }
}
