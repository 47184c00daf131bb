/*
 * Holds one line of an order: the thumbnail, title, unit price and quantity, all as strings. Price
 * and num must be parsed before any total can be computed.
 */
package com.ixvenor.hengmilk.modle.entity;

import java.io.Serializable;

/**
 * 订单中的商品
 */
public class OrderItemInfo implements Serializable {
    private String itemThumbnails;
    private String orderTitle;
    private String itemPrice;
    private String num;

    public String getItemThumbnails() {
        return itemThumbnails;
    }

    public String getOrderTitle() {
        return orderTitle;
    }

    public String getItemPrice() {
        return itemPrice;
    }

    public String getNum() {
        return num;
    }
}
