/*
 * Holds one post media resource: its path and type, which are read-only, plus a url that code can
 * set. DocInfo, ForumInfo and PostInfo all share this type.
 */
package com.ixvenor.hengmilk.modle.entity;

import java.io.Serializable;

/**
 * 帖子图片/视频
 */
public class PostPicInfo implements Serializable {
    private String resourcePath;
    private String resourceType;
    private String url;

    public String getResourcePath() {
        return resourcePath;
    }

    public String getResourceType() {
        return resourceType;
    }

    public String getUrl() {
        return url;
    }

    /**
     * url is the only field with a setter.
     */
    public void setUrl(String url) {
        this.url = url;
    }
}
