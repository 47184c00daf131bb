/*
 * Holds one forum post or activity: its text fields, author details, top and boutique flags,
 * activity dates and place, counters, media, attendees and the current user's relation to the
 * post. Every scalar value is a string, including counts and dates. Only praiseNum has a setter,
 * so it is the one field code can change in place.
 */
package com.ixvenor.hengmilk.modle.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 帖子/活动
 */
public class ForumInfo implements Serializable {
    private String postDetailId;
    private String postTitle;
    private String postContent;
    private String postTags;
    private String createTime;
    private String createName;
    private String udetailLogo;
    private String userAccount;
    /**
     * top and boutique are string flags whose values come from the data source, not from this
     * class.
     */
    private String top;
    private String boutique;
    private String activityType;
    private String joinNum;
    private String praiseNum;
    private String commentNum;
    /**
     * Activity dates are plain strings; any comparison or formatting happens in the code that
     * reads them.
     */
    private String activityStartDate;
    private String activityEndDate;
    private String activityPlace;
    /**
     * Media shares PostPicInfo with DocInfo and PostInfo.
     */
    private List<PostPicInfo> resourceList;
    private List<ForumJoinInfo> attendList;
    private RelUserPostInfo relUserPost;

    public String getPostDetailId() {
        return postDetailId;
    }

    public String getPostTitle() {
        return postTitle;
    }

    public String getPostContent() {
        return postContent;
    }

    public String getPostTags() {
        return postTags;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCreateName() {
        return createName;
    }

    public String getUdetailLogo() {
        return udetailLogo;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public String getTop() {
        return top;
    }

    public String getBoutique() {
        return boutique;
    }

    public String getActivityType() {
        return activityType;
    }

    public String getJoinNum() {
        return joinNum;
    }

    public String getPraiseNum() {
        return praiseNum;
    }

    /**
     * Takes a string, so a caller updating the count parses, adjusts and formats it, e.g. "5" to
     * "6".
     */
    public void setPraiseNum(String praiseNum) {
        this.praiseNum = praiseNum;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public String getActivityStartDate() {
        return activityStartDate;
    }

    public String getActivityEndDate() {
        return activityEndDate;
    }

    public String getActivityPlace() {
        return activityPlace;
    }

    public List<PostPicInfo> getResourceList() {
        return resourceList;
    }

    public List<ForumJoinInfo> getAttendList() {
        return attendList;
    }

    public RelUserPostInfo getRelUserPost() {
        return relUserPost;
    }
}
