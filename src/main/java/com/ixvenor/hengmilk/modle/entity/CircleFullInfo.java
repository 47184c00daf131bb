/*
 * Wraps a circle-list reply: a result string plus the list of CircleInfo entries. Both fields have
 * getters only, so this class never sets them.
 */
package com.ixvenor.hengmilk.modle.entity;

import java.util.List;

/**
 * 圈子列表的整个回复
 */
public class CircleFullInfo {
    private String result;
    private List<CircleInfo> objValue;

    public String getResult() {
        return result;
    }

    public List<CircleInfo> getObjValue() {
        return objValue;
    }
}
