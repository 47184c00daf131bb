/*
 * Holds one member's profile record as String properties with plain getters and setters. Because
 * the class is Serializable, an instance can be written with Java serialization, for example as a
 * Bundle or Intent extra, and every field is included since none is transient. The class does no
 * parsing or checking; ids, flags, counts and dates all stay as the text they were set to.
 */
package com.ixvenor.hengmilk.modle.entity;

import java.io.Serializable;

/**
 * Package: com.ixvenor.hengmilk.modle.entity
 * FileName: ForumJoinInfo
 */
public class ForumJoinInfo implements Serializable {
    /**
     * id : TH47cd6a3a3da404425r
     * brandId : 1001
     * createTime : 2016-07-05 18:40:12
     * updateName :
     * updateTime :
     * memberId : 12364
     * udetailId : TH47cd6a3a3da404485m
     * udetailSex : 1
     * udetailBirth : 271065600000
     * udetailBabyaBirth : 854236800000
     * udetailDueDate : 1464451200000
     * udetailLogo : /upload/images/0053931464842818.png
     * delState : 0
     * registerDate : 2016-08-01 11:29:36
     * points : null
     */

    private String id;
    private String brandId;
    private String createName;
    /**
     * Formatted date text per the sample, like registerDate, whereas the udetail birth and due
     * date fields hold millisecond counts.
     */
    private String createTime;
    private String updateName;
    private String updateTime;
    /**
     * memberId, udetailId and id are three separate identifiers; nothing here links them.
     */
    private String memberId;
    private String udetailId;
    private String udetailName;
    /**
     * A code kept as text, like delState; there is no mapping to labels here.
     */
    private String udetailSex;
    /**
     * Per the sample, this field and the baby birth and due date fields hold millisecond counts as
     * text. Long.parseLong followed by new Date(value) gives a Date, while an int parse would
     * overflow, because 1464451200000 is far above 2147483647.
     */
    private String udetailBirth;
    /**
     * udetailPhone and mobileNumber are separate fields, and neither setter copies into the other.
     */
    private String udetailPhone;
    private String udetailCity;
    private String udetailMail;
    private String udetailBabyaBirth;
    private String udetailDueDate;
    /**
     * A relative path in the sample, with no base joined here.
     */
    private String udetailLogo;
    private String udetailReason;
    private String udetailDescribe;
    private String delState;
    private String memberaccount;
    private String mobileNumber;
    /**
     * Parsing this needs a date pattern that matches the sample's layout; nothing here converts
     * it.
     */
    private String registerDate;
    /**
     * Null in the sample. The getter returns it as is, so callers that treat it as a number check
     * for null first.
     */
    private String points;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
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

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getUdetailId() {
        return udetailId;
    }

    public void setUdetailId(String udetailId) {
        this.udetailId = udetailId;
    }

    public String getUdetailName() {
        return udetailName;
    }

    public void setUdetailName(String udetailName) {
        this.udetailName = udetailName;
    }

    public String getUdetailSex() {
        return udetailSex;
    }

    public void setUdetailSex(String udetailSex) {
        this.udetailSex = udetailSex;
    }

    public String getUdetailBirth() {
        return udetailBirth;
    }

    public void setUdetailBirth(String udetailBirth) {
        this.udetailBirth = udetailBirth;
    }

    public String getUdetailPhone() {
        return udetailPhone;
    }

    public void setUdetailPhone(String udetailPhone) {
        this.udetailPhone = udetailPhone;
    }

    public String getUdetailCity() {
        return udetailCity;
    }

    public void setUdetailCity(String udetailCity) {
        this.udetailCity = udetailCity;
    }

    public String getUdetailMail() {
        return udetailMail;
    }

    public void setUdetailMail(String udetailMail) {
        this.udetailMail = udetailMail;
    }

    /**
     * Returns the raw text; an empty string or null here makes Long.parseLong throw
     * NumberFormatException.
     */
    public String getUdetailBabyaBirth() {
        return udetailBabyaBirth;
    }

    public void setUdetailBabyaBirth(String udetailBabyaBirth) {
        this.udetailBabyaBirth = udetailBabyaBirth;
    }

    public String getUdetailDueDate() {
        return udetailDueDate;
    }

    public void setUdetailDueDate(String udetailDueDate) {
        this.udetailDueDate = udetailDueDate;
    }

    public String getUdetailLogo() {
        return udetailLogo;
    }

    public void setUdetailLogo(String udetailLogo) {
        this.udetailLogo = udetailLogo;
    }

    public String getUdetailReason() {
        return udetailReason;
    }

    public void setUdetailReason(String udetailReason) {
        this.udetailReason = udetailReason;
    }

    public String getUdetailDescribe() {
        return udetailDescribe;
    }

    public void setUdetailDescribe(String udetailDescribe) {
        this.udetailDescribe = udetailDescribe;
    }

    public String getDelState() {
        return delState;
    }

    public void setDelState(String delState) {
        this.delState = delState;
    }

    public String getMemberaccount() {
        return memberaccount;
    }

    public void setMemberaccount(String memberaccount) {
        this.memberaccount = memberaccount;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getRegisterDate() {
        return registerDate;
    }

    public void setRegisterDate(String registerDate) {
        this.registerDate = registerDate;
    }

    public String getPoints() {
        return points;
    }

    /**
     * Stores whatever is passed, including null, with no conversion.
     */
    public void setPoints(String points) {
        this.points = points;
    }
}
