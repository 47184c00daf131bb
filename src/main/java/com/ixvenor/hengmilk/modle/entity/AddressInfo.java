/*
 * Holds one delivery address as strings: an id, a name, a phone number, the address detail and a
 * default flag. The id has only a getter, so this class never assigns it, while the other fields
 * can be edited in place through setters. The class is Serializable, so an instance can pass
 * through Java serialization.
 */
package com.ixvenor.hengmilk.modle.entity;

import java.io.Serializable;

/**
 * 收货地址
 */
public class AddressInfo implements Serializable {
    private String addreId;
    private String addrName;
    private String addrMobile;
    private String addrDetail;
    /**
     * A string flag, not a boolean, so callers compare text; which values it holds is not decided
     * in this class.
     */
    private String isDefault;

    public String getAddreId() {
        return addreId;
    }

    public String getAddrName() {
        return addrName;
    }

    public void setAddrName(String addrName) {
        this.addrName = addrName;
    }

    public String getAddrMobile() {
        return addrMobile;
    }

    public void setAddrMobile(String addrMobile) {
        this.addrMobile = addrMobile;
    }

    public String getAddrDetail() {
        return addrDetail;
    }

    public void setAddrDetail(String addrDetail) {
        this.addrDetail = addrDetail;
    }

    public String getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }
}
