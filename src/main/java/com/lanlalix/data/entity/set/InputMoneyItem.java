/*
 * Describes one selectable amount by price and id; the constructor sets only the price.
 */
package com.lanlalix.data.entity.set;

public class InputMoneyItem {

    public String price;
    public String id;

    public InputMoneyItem(String price) {
        this.price = price;
    }
}
