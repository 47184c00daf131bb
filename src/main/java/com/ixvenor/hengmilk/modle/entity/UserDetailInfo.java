/*
 * Holds a user's profile details as a plain bean. Every field is a String whose getter and setter
 * store and return it unchanged. Nothing is validated, converted or derived, so an unset field
 * reads back as null.
 */
package com.ixvenor.hengmilk.modle.entity;

public class UserDetailInfo {
    private String udetailId;
    /**
     * This flag is kept as text rather than a boolean. The setter accepts any string, so the
     * callers that read it decide which values count as true or false.
     */
    private String isEditRecommendPhone;
    private String udetailRecommendPhone;
    private String udetailCity;
    private String udetailLogo;
    private String udetailName;
    private String udetailSex;
    /**
     * Birth dates, like udetailBabyaBirth and udetailDueDate, are strings with no format check.
     * Parsing them and handling null or malformed input falls to the reader.
     */
    private String udetailBirth;
    private String udetailPhone;
    private String udetailDescribe;
    private String udetailMail;
    private String udetailBabyaBirth;
    private String udetailDueDate;


    public String getUdetailId() {
        return udetailId;
    }

    public void setUdetailId(String udetailId) {
        this.udetailId = udetailId;
    }

    /**
     * Returns the flag string exactly as stored, which is null if it was never set.
     */
    public String getIsEditRecommendPhone() {
        return isEditRecommendPhone;
    }

    public void setIsEditRecommendPhone(String isEditRecommendPhone) {
        this.isEditRecommendPhone = isEditRecommendPhone;
    }

    public String getUdetailRecommendPhone() {
        return udetailRecommendPhone;
    }

    public void setUdetailRecommendPhone(String udetailRecommendPhone) {
        this.udetailRecommendPhone = udetailRecommendPhone;
    }

    public String getUdetailCity() {
        return udetailCity;
    }

    public void setUdetailCity(String udetailCity) {
        this.udetailCity = udetailCity;
    }

    /**
     * udetailLogo is a string stored as given; nothing here loads or checks what it points to.
     */
    public String getUdetailLogo() {
        return udetailLogo;
    }

    public void setUdetailLogo(String udetailLogo) {
        this.udetailLogo = udetailLogo;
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

    /**
     * udetailPhone and udetailRecommendPhone are separate fields, so setting one leaves the other
     * unchanged.
     */
    public String getUdetailPhone() {
        return udetailPhone;
    }

    public void setUdetailPhone(String udetailPhone) {
        this.udetailPhone = udetailPhone;
    }

    public String getUdetailDescribe() {
        return udetailDescribe;
    }

    public void setUdetailDescribe(String udetailDescribe) {
        this.udetailDescribe = udetailDescribe;
    }

    public String getUdetailMail() {
        return udetailMail;
    }

    public void setUdetailMail(String udetailMail) {
        this.udetailMail = udetailMail;
    }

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
}
