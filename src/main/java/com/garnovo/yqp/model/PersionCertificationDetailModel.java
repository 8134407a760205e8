/*
 * Read-only holder for a person's certification details; only getters are exposed, so values
 * change only through direct field writes.
 */
package com.garnovo.yqp.model;

/**
 * Reply of "certification_detail" for a person.
 */
public class PersionCertificationDetailModel {

    private String name;
    /**
     * Kept as a String, so no character is lost to number parsing.
     */
    private String id_card;
    private String area;
    private String contact_number;
    private String id_card_pic1;
    private String id_card_pic2;

    public String getName() {
        return name;
    }

    public String getId_card() {
        return id_card;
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
