/*
 * Carries a category's id and name as strings, read through getters; nothing here assigns them.
 */
package com.ixvenor.hengmilk.modle.entity;

/**
 * 商品分类
 */
public class ProductTypeInfo {
    private String pcId;
    private String pcName;

    public String getPcId() {
        return pcId;
    }

    public String getPcName() {
        return pcName;
    }
}
