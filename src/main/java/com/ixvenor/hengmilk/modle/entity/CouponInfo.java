/*
 * Holds one coupon: its identifiers, type, name, amount, validity fields, description, use state
 * and the scopes it applies to. Every field is a String or a list with only a getter, so the class
 * never changes them, and readers must parse amounts and dates themselves.
 */
package com.ixvenor.hengmilk.modle.entity;

import java.util.List;

/**
 * 优惠券
 */
public class CouponInfo {
    private String couponId;
    private String couponCode;
    private String couponTypeId;
    private String couponTypeName;
    private String couponName;
    /**
     * The amount is kept as text, so any arithmetic on it needs parsing first.
     */
    private String couponMoney;
    /**
     * couponTimeType sits alongside both a start/end pair and a single valid-time string; which of
     * these are filled depends on the data, not on this class.
     */
    private String couponTimeType;
    private String couponStartTime;
    private String couponEndTime;
    private String couponValidTime;
    private String couponDescribe;
    private String relIsUse;
    private String relMcId;
    /**
     * Each scope carries only a description string.
     */
    private List<CouponScopeInfo> couponScopes;

    public String getCouponId() {
        return couponId;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public String getCouponTypeId() {
        return couponTypeId;
    }

    public String getCouponTypeName() {
        return couponTypeName;
    }

    public String getCouponName() {
        return couponName;
    }

    public String getCouponMoney() {
        return couponMoney;
    }

    public String getCouponTimeType() {
        return couponTimeType;
    }

    public String getCouponStartTime() {
        return couponStartTime;
    }

    public String getCouponEndTime() {
        return couponEndTime;
    }

    public String getCouponValidTime() {
        return couponValidTime;
    }

    public String getCouponDescribe() {
        return couponDescribe;
    }

    public String getRelIsUse() {
        return relIsUse;
    }

    public String getRelMcId() {
        return relMcId;
    }

    public List<CouponScopeInfo> getCouponScopes() {
        return couponScopes;
    }
}
