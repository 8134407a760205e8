package com.garnovo.yqp.model;

import java.io.Serializable;

/**
 * Reply of "join_project": the order to pay. payment_method 1 WeChat, 2 Alipay, 3 both. Passed in
 * intents, so it is Serializable.
 */
public class JoinProjectModel implements Serializable {

    private String order_id;
    private int buy_number;
    private String unit_price;
    private String total_price;
    private int payment_method;

    public String getOrder_id() {
        return order_id;
    }

    public int getBuy_number() {
        return buy_number;
    }

    public String getUnit_price() {
        return unit_price;
    }

    public String getTotal_price() {
        return total_price;
    }

    public int getPayment_method() {
        return payment_method;
    }
}
