/*
 * Holds one community resource record as String properties with plain getters and setters and no
 * logic. Values stay as text exactly as set, so callers compare or parse the order, ids and type
 * codes themselves.
 */
package com.ixvenor.hengmilk.modle.entity;

/**
 * Package: com.ixvenor.hengmilk.modle.entity
 * FileName: CommentPicInfo
 */
public class CommentPicInfo {
    /**
     * resourceDisplayOrder : 1
     * createTime : 2016-07-06 21:52:09
     * resourcePath : /ceshi/ceshi.png
     * updateName :
     * updateTime :
     * communityType : 0
     * resourceDesc : 描述一下社群资源
     * communityResourceId : 123
     * createName :
     * delState : 0
     * communityId : 1
     * resourceType : 0
     */

    private String resourceDisplayOrder;
    private String createTime;
    /**
     * A relative path in the sample; no base address is joined here, so callers build the full
     * location.
     */
    private String resourcePath;
    private String updateName;
    /**
     * Can be empty text, as in the sample, or null before it is set, so callers handle both.
     */
    private String updateTime;
    /**
     * communityType and resourceType are codes kept as text, with no mapping in this class.
     */
    private String communityType;
    private String resourceDesc;
    /**
     * The resource id and communityId are independent fields; nothing here links or checks them.
     */
    private String communityResourceId;
    private String createName;
    /**
     * delState is a flag stored as text, and this class does not filter on it.
     */
    private String delState;
    private String communityId;
    private String resourceType;

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    /**
     * The display order is text, so a string sort puts "10" before "2"; parse it to an int to
     * order numerically.
     */
    public String getResourceDisplayOrder() {
        return resourceDisplayOrder;
    }

    public void setResourceDisplayOrder(String resourceDisplayOrder) {
        this.resourceDisplayOrder = resourceDisplayOrder;
    }

    public String getUpdateName() {
        return updateName;
    }

    public void setUpdateName(String updateName) {
        this.updateName = updateName;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getCommunityType() {
        return communityType;
    }

    public void setCommunityType(String communityType) {
        this.communityType = communityType;
    }

    public String getResourceDesc() {
        return resourceDesc;
    }

    public void setResourceDesc(String resourceDesc) {
        this.resourceDesc = resourceDesc;
    }

    public String getCommunityResourceId() {
        return communityResourceId;
    }

    public void setCommunityResourceId(String communityResourceId) {
        this.communityResourceId = communityResourceId;
    }

    public String getCreateName() {
        return createName;
    }

    public void setCreateName(String createName) {
        this.createName = createName;
    }

    public String getDelState() {
        return delState;
    }

    public void setDelState(String delState) {
        this.delState = delState;
    }

    public String getCommunityId() {
        return communityId;
    }

    public void setCommunityId(String communityId) {
        this.communityId = communityId;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }
}
