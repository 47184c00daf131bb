/*
 * Holds one order: receiver name, phone and address, trade status, id, type and code, logistics
 * company, number and dispatch time, and the items in it. The fields have getters only. The class
 * is Serializable, and so is its item type OrderItemInfo, which serializing an order with items
 * needs.
 */
package com.ixvenor.hengmilk.modle.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 订单
 */
public class OrderDetailInfo implements Serializable {
    private String receiverName;
    private String receiverMobile;
    private String receiverAddress;
    /**
     * Status and type are strings, and the values they take are set by the data source.
     */
    private String tradeStatus;
    private String tradeId;
    private String tradeType;
    private String tradeCode;
    private String logisticsCompany;
    private String logisticsNumber;
    private String consignTime;
    private List<OrderItemInfo> orderInfoViews;

    public String getReceiverName() {
        return receiverName;
    }

    public String getReceiverMobile() {
        return receiverMobile;
    }

    public String getReceiverAddress() {
        return receiverAddress;
    }

    public String getTradeStatus() {
        return tradeStatus;
    }

    public String getTradeId() {
        return tradeId;
    }

    public String getTradeType() {
        return tradeType;
    }

    public String getTradeCode() {
        return tradeCode;
    }

    public String getLogisticsCompany() {
        return logisticsCompany;
    }

    public String getLogisticsNumber() {
        return logisticsNumber;
    }

    public String getConsignTime() {
        return consignTime;
    }

    public List<OrderItemInfo> getOrderInfoViews() {
        return orderInfoViews;
    }
}
