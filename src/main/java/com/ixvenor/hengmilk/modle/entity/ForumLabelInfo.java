/*
 * Holds one post label's name as a plain mutable bean with no checks on the value.
 */
package com.ixvenor.hengmilk.modle.entity;

/**
 * 帖子标签
 */
public class ForumLabelInfo {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
