/*
 * Holds one image path string, read through a getter; nothing here assigns it.
 */
package com.ixvenor.hengmilk.modle.entity;

/**
 * 商品详情图片
 */
public class ProductTopPicInfo {
    private String imagePath;

    public String getImagePath() {
        return imagePath;
    }
}
