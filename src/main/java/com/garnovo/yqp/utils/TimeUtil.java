/*
 * Converts between Date values and text in fixed patterns, and strips the last colon-separated
 * part of a time string. A new SimpleDateFormat is made on each call, using the device's default
 * time zone and locale.
 */
package com.garnovo.yqp.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

    /**
     * @param date
     * @return
     * @功能描述：根据时间返回字符型时间
     */
    public static String timeToString(Date date) {
        // Milliseconds follow a colon, not a dot; StringToLong parses the same pattern.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        return sdf.format(date);
    }

    public static String timeToStringWithOutSSS(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    public static String dayToString(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    /**
     * Returns epoch milliseconds, or -1 when dateStr does not match the pattern with milliseconds.
     */
    public static long StringToLong(String dateStr) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        try {
            Date d = sdf.parse(dateStr);
            return d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1;
    }

    //去掉最后一个冒号及其后的部分
    public static String timeWithoutMillsecond(String dateStr) {
        // Example: "10:20:30:456" gives "10:20:30"; input with no colon gives "", and null input
        // is caught and also gives "".
        String date = "";
        try {
            int index = dateStr.lastIndexOf(":");
            if(index >= 0)
            date = dateStr.substring(0, index);
        } catch (Exception e) {
        }
        return date;
    }

}
