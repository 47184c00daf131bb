/*
 * Holds a coupon category's id and name, the same pair CouponInfo carries inline.
 */
package com.ixvenor.hengmilk.modle.entity;

/**
 * 优惠券分类
 */
public class CouponTypeInfo {
    private String couponTypeId;
    private String couponTypeName;

    public String getCouponTypeId() {
        return couponTypeId;
    }

    public String getCouponTypeName() {
        return couponTypeName;
    }
}
