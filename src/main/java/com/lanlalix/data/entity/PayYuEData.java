/*
 * Holds a user's balance, exchange ratio and last update time, all as strings.
 */
package com.lanlalix.data.entity;

public class PayYuEData {
    public String userId;
    //当前余额
    public String gold;
    //金币兑换人民币比例
    public String money;
    //上次更新时间戳
    public String updateTime;

}
