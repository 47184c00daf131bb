/*
 * Holds one order as a plain bean: every field is a String with a getter and setter pair, covering
 * buyer, product, delivery and audit details. No method validates, converts or derives anything.
 * Each getter returns exactly what its setter last stored, or null if the field was never set, and
 * fields may be set in any order.
 */
package com.ixvenor.hengmilk.modle.entity;

public class OrderInfo {
    /**
     * This is the only field without a label. Like the rest, it is a String stored as given, so
     * any format or emptiness check falls to the code that reads it.
     */
    private String indentThumbnails;
    //ID
    private String indentId;
    //品牌ID
    private String brandId;
    //用户id
    private String userId;
    //商品id
    private String productId;
    //订单编号
    private String indentNumber;
    //商品名称
    private String indentPname;
    //购买数量
    private String indentPnums;
    //积分
    private String indentPoints;
    //购买乳品编码
    private String indentPcodes;
    //规则
    private String indentPproperty;
    //规则明细
    private String indentPpropertyName;
    //地址
    private String indentUserAddress;
    //姓名
    private String indentUserName;
    //联系电话
    private String indentUserMobile;
    //物流单号
    private String indentSendNumber;
    ///订单状态编码
    private String indentState;
    //订单状态名称
    private String indentStateName;
    //状态
    private String delState;
    //快递公司
    private String logisticsName;
    //发货时间
    private String sendTime;
    //创建人
    private String createName;
    //创建时间
    private String createTime;
    //修改人
    private String updateName;
    //修改时间
    private String updateTime;

    public String getIndentThumbnails() {
        return indentThumbnails;
    }

    public void setIndentThumbnails(String indentThumbnails) {
        this.indentThumbnails = indentThumbnails;
    }

    /**
     * indentId and indentNumber are separate fields, and nothing ties one to the other, so setting
     * one leaves the other unchanged.
     */
    public String getIndentId() {
        return indentId;
    }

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

    /**
     * The purchase quantity is kept as text, not a number. A caller doing arithmetic must parse it
     * and handle null, blank or non-numeric values, because the setter accepts any string.
     */
    public String getIndentPnums() {
        return indentPnums;
    }

    public void setIndentPnums(String indentPnums) {
        this.indentPnums = indentPnums;
    }

    /**
     * Points are also text, so the same parsing and null handling applies before they are summed
     * or compared.
     */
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

    /**
     * The rule and its detail text are independent fields, so updating indentPproperty does not
     * refresh indentPpropertyName.
     */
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

    /**
     * The tracking number and logisticsName are set separately, so one can be present while the
     * other is still null.
     */
    public String getIndentSendNumber() {
        return indentSendNumber;
    }

    public void setIndentSendNumber(String indentSendNumber) {
        this.indentSendNumber = indentSendNumber;
    }

    public String getIndentState() {
        return indentState;
    }

    /**
     * Changing the state code does not change indentStateName. A caller that updates one must also
     * set the other, or the two will disagree.
     */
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

    /**
     * delState is a third status field, independent of indentState, and none of the three is
     * checked against the others.
     */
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

    /**
     * This time and the create and update times are plain strings with no format check. Comparing
     * them as text only gives time order if every writer uses the same layout.
     */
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
