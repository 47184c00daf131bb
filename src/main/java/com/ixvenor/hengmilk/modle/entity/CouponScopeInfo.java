/*
 * Holds one read-only text description of where a coupon applies.
 */
package com.ixvenor.hengmilk.modle.entity;

/**
 * 优惠券使用范围
 */
public class CouponScopeInfo {
    private String scopeDes;

    public String getScopeDes() {
        return scopeDes;
    }
}
