/*
 * Holds one product: its id, name, points, number, city, spec, description and thumbnail, all
 * strings with getters only. The class is Serializable, so a whole product can go through Java
 * serialization.
 */
package com.ixvenor.hengmilk.modle.entity;

import java.io.Serializable;

/**
 * 商品
 */
public class ProductInfo implements Serializable {
    private String productId;
    private String productName;
    /**
     * Points are stored as text, so they must be parsed before comparing or adding them.
     */
    private String productPoints;
    private String productNumber;
    private String productCity;
    private String productSpec;
    private String productDesc;
    private String productThumbnails;

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductPoints() {
        return productPoints;
    }

    public String getProductNumber() {
        return productNumber;
    }

    public String getProductCity() {
        return productCity;
    }

    public String getProductSpec() {
        return productSpec;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getProductThumbnails() {
        return productThumbnails;
    }
}
