/*
 * Holds one hot-post entry with the same fields as DocInfo, but with getters only, so this class
 * never assigns any of them. zanNum and commentNum are strings, not numbers.
 */
package com.ixvenor.hengmilk.modle.entity;

import java.util.List;

/**
 * 热帖
 */
public class PostInfo {
    private String headUrl;
    private String name;
    private String time;
    private String title;
    private String content;
    private String label;
    private String zanNum;
    private String commentNum;
    /**
     * The pictures reuse PostPicInfo, the same type DocInfo and ForumInfo use.
     */
    private List<PostPicInfo> picInfos;

    public String getHeadUrl() {
        return headUrl;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getLabel() {
        return label;
    }

    public String getZanNum() {
        return zanNum;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public List<PostPicInfo> getPicInfos() {
        return picInfos;
    }
}
