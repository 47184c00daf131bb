/*
 * Holds one points-history entry: a description, the points amount and a time, all read-only
 * strings.
 */
package com.ixvenor.hengmilk.modle.entity;

/**
 * 积分明细
 */
public class PointInfo {
    private String pointsDesc;
    private String points;
    private String createTime;

    public String getPointsDesc() {
        return pointsDesc;
    }

    public String getPoints() {
        return points;
    }

    public String getCreateTime() {
        return createTime;
    }
}
