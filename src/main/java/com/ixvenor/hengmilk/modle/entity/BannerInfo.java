/*
 * Holds one banner entry as six String properties with plain getters and setters.
 */
package com.ixvenor.hengmilk.modle.entity;

/**
 * Package: com.ixvenor.hengmilk.modle.entity
 * FileName: BannerInfo
 */
public class BannerInfo {
    /**
     * adType : 0
     * adTitle : 首页猜你喜欢
     * adId : 46
     * adTypeName : 单品
     */

    private String adTitle;
    /**
     * The type code and adTypeName are separate fields; nothing here maps one to the other, so
     * both must be set.
     */
    private String adType;
    /**
     * adUniqueFlag and adImage are absent from the sample above and stay null until set.
     */
    private String adUniqueFlag;
    /**
     * Kept as text even though the sample id is numeric.
     */
    private String adId;
    private String adTypeName;
    private String adImage;

    public String getAdTitle() {
        return adTitle;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getAdUniqueFlag() {
        return adUniqueFlag;
    }

    public void setAdUniqueFlag(String adUniqueFlag) {
        this.adUniqueFlag = adUniqueFlag;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getAdTypeName() {
        return adTypeName;
    }

    public void setAdTypeName(String adTypeName) {
        this.adTypeName = adTypeName;
    }

    public String getAdImage() {
        return adImage;
    }

    public void setAdImage(String adImage) {
        this.adImage = adImage;
    }
}
