/*
 * Holds one record as plain String properties, each with a getter and a setter, and has no logic
 * of its own. Every value, including ids, counts, codes and times, stays text, so callers parse
 * and check what they need. A property stays null until its setter is called. Most field names
 * match the keys in the sample record below.
 */
package com.ixvenor.hengmilk.modle.entity;

/**
 * The comment below shows one sample record; the class enforces none of its formats.
 */
public class AddressDetailInfo {
    /**
     * indentId : TH47cd6a3a3da406819a
     * brandId : 1001
     * userId : 1028
     * productId : 45
     * indentThumbnails : 00450469637105.jpg
     * indentNumber : 2016683346203686
     * indentPname : 测试用了
     * indentPnums : 0
     * indentPoints : 1
     * indentPcodes : [{"code":"123456","positions":"广州"}]
     * indentPproperty : color::2,5::size::2,8
     * indentPpropertyName : [白色,琳琅满目,大号,粉色]
     * indentUserAddress : hubei___hubei___hubei2
     * showAddress : hubei,hubei,hubei2
     * indentSendNumber :
     * logisticsName :
     * sendTime : null
     * indentState : 00000105
     * indentStateName : 已完成
     * delState : 0
     * createTime : 2016-08-01 14:46:59
     * updateTime : 2016-08-06 11:43:05
     */

    private String indentId;
    private String brandId;
    private String userId;
    private String productId;
    private String indentThumbnails;
    /**
     * Kept as text. The sample value has 16 digits, which overflows int, so any numeric parse
     * needs long.
     */
    private String indentNumber;
    private String indentPname;
    /**
     * Counts are strings, and Integer.parseInt throws NumberFormatException on empty text or null,
     * so callers check before parsing indentPnums or indentPoints.
     */
    private String indentPnums;
    private String indentPoints;
    /**
     * Kept unparsed; in the sample it is the text of a JSON array of code and positions objects,
     * which callers must decode themselves.
     */
    private String indentPcodes;
    /**
     * Also raw text; the sample joins names and id lists with "::", and nothing here splits it.
     */
    private String indentPproperty;
    private String indentPpropertyName;
    /**
     * Two forms of the address are stored side by side. The sample uses "___" as the separator
     * here and commas in showAddress, and neither field is derived from the other.
     */
    private String indentUserAddress;
    private String showAddress;
    /**
     * Not in the sample record; like indentUserMobile, createName and updateName, it stays null
     * unless set.
     */
    private String indentUserName;
    private String indentUserMobile;
    private String indentSendNumber;
    private String logisticsName;
    /**
     * May be null, as in the sample; the getter passes that through unchanged.
     */
    private String sendTime;
    /**
     * The state code and its display name are stored separately, and nothing here keeps them
     * consistent.
     */
    private String indentState;
    private String indentStateName;
    private String delState;
    /**
     * Timestamps are formatted text, not Date objects; parsing them needs a pattern that matches
     * the sample's layout.
     */
    private String createTime;
    private String createName;
    private String updateTime;
    private String updateName;

    public String getIndentId() {
        return indentId;
    }

    /**
     * Setters store the value as given, with no trimming or validation, so null and empty strings
     * pass through.
     */
    public void setIndentId(String indentId) {
        this.indentId = indentId;
    }

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getIndentThumbnails() {
        return indentThumbnails;
    }

    public void setIndentThumbnails(String indentThumbnails) {
        this.indentThumbnails = indentThumbnails;
    }

    public String getIndentNumber() {
        return indentNumber;
    }

    public void setIndentNumber(String indentNumber) {
        this.indentNumber = indentNumber;
    }

    public String getIndentPname() {
        return indentPname;
    }

    public void setIndentPname(String indentPname) {
        this.indentPname = indentPname;
    }

    public String getIndentPnums() {
        return indentPnums;
    }

    public void setIndentPnums(String indentPnums) {
        this.indentPnums = indentPnums;
    }

    public String getIndentPoints() {
        return indentPoints;
    }

    public void setIndentPoints(String indentPoints) {
        this.indentPoints = indentPoints;
    }

    public String getIndentPcodes() {
        return indentPcodes;
    }

    public void setIndentPcodes(String indentPcodes) {
        this.indentPcodes = indentPcodes;
    }

    public String getIndentPproperty() {
        return indentPproperty;
    }

    public void setIndentPproperty(String indentPproperty) {
        this.indentPproperty = indentPproperty;
    }

    public String getIndentPpropertyName() {
        return indentPpropertyName;
    }

    public void setIndentPpropertyName(String indentPpropertyName) {
        this.indentPpropertyName = indentPpropertyName;
    }

    public String getIndentUserAddress() {
        return indentUserAddress;
    }

    public void setIndentUserAddress(String indentUserAddress) {
        this.indentUserAddress = indentUserAddress;
    }

    public String getShowAddress() {
        return showAddress;
    }

    public void setShowAddress(String showAddress) {
        this.showAddress = showAddress;
    }

    public String getIndentUserName() {
        return indentUserName;
    }

    public void setIndentUserName(String indentUserName) {
        this.indentUserName = indentUserName;
    }

    public String getIndentUserMobile() {
        return indentUserMobile;
    }

    public void setIndentUserMobile(String indentUserMobile) {
        this.indentUserMobile = indentUserMobile;
    }

    public String getIndentSendNumber() {
        return indentSendNumber;
    }

    public void setIndentSendNumber(String indentSendNumber) {
        this.indentSendNumber = indentSendNumber;
    }

    public String getIndentState() {
        return indentState;
    }

    public void setIndentState(String indentState) {
        this.indentState = indentState;
    }

    public String getIndentStateName() {
        return indentStateName;
    }

    public void setIndentStateName(String indentStateName) {
        this.indentStateName = indentStateName;
    }

    public String getDelState() {
        return delState;
    }

    public void setDelState(String delState) {
        this.delState = delState;
    }

    public String getLogisticsName() {
        return logisticsName;
    }

    public void setLogisticsName(String logisticsName) {
        this.logisticsName = logisticsName;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getCreateName() {
        return createName;
    }

    public void setCreateName(String createName) {
        this.createName = createName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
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
}
