/*
 * Carries the text, image and link fields of one share request as public fields; Serializable so
 * the whole object can go through Java serialization.
 */
package com.garnovo.yqp.model;

import java.io.Serializable;

public class ShareBean implements Serializable {
    public String title;
    public String winTitle;
    public String text;
    public String comment;
    public String platform;
    public int shareType;
    public String imgPath;
    public String imgUrl;
    public String titleUrl;
    public String siteUrl;
    public String site;
    public String shareUrl;



}
