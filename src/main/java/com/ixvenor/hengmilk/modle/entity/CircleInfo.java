/*
 * Holds a circle's id and name, both read-only through getters. The class is Serializable, so it
 * can go through Java serialization.
 */
package com.ixvenor.hengmilk.modle.entity;

import java.io.Serializable;

/**
 * 圈子
 */
public class CircleInfo implements Serializable {
    private String communityTypeId;
    private String communityTypeName;

    public String getCommunityTypeId() {
        return communityTypeId;
    }

    public String getCommunityTypeName() {
        return communityTypeName;
    }
}
