/*
 * Holds one order history row: id, name, payment, type, source label and two preformatted times,
 * all as strings.
 */
package com.lanlalix.data.entity.set;

public class OrderRecordItem {

    public String orderId;
    public String name;
    public String payment;
    public String type;
    public String paySource_word;
    public String paymentTimeFormat;
    public String publishTime;
}
