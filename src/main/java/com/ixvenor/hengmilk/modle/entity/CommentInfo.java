/*
 * Holds one comment: the author's logo and name, the time, the text, an id, its pictures and its
 * replies. Every field has only a getter.
 */
package com.ixvenor.hengmilk.modle.entity;

import java.util.List;

/**
 * 评论
 */
public class CommentInfo {
    private String userLogo;
    private String userName;
    private String createTime;
    private String commentContent;
    private String commentDetailId;
    private List<CommentPicInfo> imageList;
    /**
     * Replies use the same type as the comment, so they can nest as deep as the data goes. Code
     * walking them has to handle a null or empty list at each level.
     */
    private List<CommentInfo> replyList;

    public String getUserLogo() {
        return userLogo;
    }

    public String getUserName() {
        return userName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public String getCommentDetailId() {
        return commentDetailId;
    }

    public List<CommentPicInfo> getImageList() {
        return imageList;
    }

    public List<CommentInfo> getReplyList() {
        return replyList;
    }
}
