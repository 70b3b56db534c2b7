/*
 * Holds an order's serial number plus the payment fields and message that go with it; the
 * constructor sets only the serial number.
 */
package com.lanlalix.data.entity.news;

import com.lanlalix.data.entity.PayYuEData;

public class OrderInfo {

    public String sn;
    public PayYuEData data;
    public String prepayid;
    public String partnerid;
    public String appid;
    public String sign;
    public String packageX;
    public String noncestr;
    public String timestamp;

    public String msg;

    public OrderInfo(String sn) {
        this.sn = sn;
    }
}
