/*
 * Serializable holder of three string values read only through getters; no constructor or setter
 * in this class assigns them.
 */
package com.ixvenor.hengmilk.modle.entity;

import java.io.Serializable;

/**
 * 当前用户与帖子的关系：参加、收藏、点赞
 */
public class RelUserPostInfo implements Serializable {
    private String attend;
    private String collect;
    private String praise;

    public String getAttend() {
        return attend;
    }

    public String getCollect() {
        return collect;
    }

    public String getPraise() {
        return praise;
    }
}
