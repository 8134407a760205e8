/*
 * Holds a user's profile and session values as public fields, which Gson fills by field name when
 * LoginEntry parses a login response.
 */
package com.garnovo.yqp.model;

public class User {
    public String avatar;
    public String username;
    public int gender;
    public String mobile;
    public String province;
    public String city;
    public String address;
    public int certification_status;
    public String sessionid;
    public int uid;
    public String authcode;
    public String device_token;


    /**
     * Lists every field in declaration order; string fields are wrapped in single quotes even when
     * null, so an unset username prints as username='null' while ints print bare.
     */
    @Override
    public String toString() {
        return "User{" +
                "avatar='" + avatar + '\'' +
                ", username='" + username + '\'' +
                ", gender=" + gender +
                ", mobile='" + mobile + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", address='" + address + '\'' +
                ", certification_status=" + certification_status +
                ", sessionid='" + sessionid + '\'' +
                ", uid=" + uid +
                ", authcode='" + authcode + '\'' +
                ", device_token='" + device_token + '\'' +
                '}';
    }
}
