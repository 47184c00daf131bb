/*
 * Holds one document entry for display: an avatar url, a name, a time, a title, content, a label,
 * zanNum and commentNum, and its pictures. PostInfo has the same fields but only getters; here
 * every field also has a setter, so instances can be built in code.
 */
package com.ixvenor.hengmilk.modle.entity;

import java.util.List;

/**
 * 文档
 */
public class DocInfo {
    private String headUrl;
    private String name;
    private String time;
    private String title;
    private String content;
    private String label;
    /**
     * The counts are strings, so changing one means parsing it, adjusting it and writing it back
     * through the setter.
     */
    private String zanNum;
    private String commentNum;
    private List<PostPicInfo> picInfos;

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getZanNum() {
        return zanNum;
    }

    public void setZanNum(String zanNum) {
        this.zanNum = zanNum;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

    public List<PostPicInfo> getPicInfos() {
        return picInfos;
    }

    public void setPicInfos(List<PostPicInfo> picInfos) {
        // The list reference is stored as given, so the caller and this object share the same
        // list.
        this.picInfos = picInfos;
    }
}
