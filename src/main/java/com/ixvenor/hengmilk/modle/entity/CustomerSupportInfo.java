/*
 * Holds a support contact's name and phone number as strings, both read-only through getters.
 */
package com.ixvenor.hengmilk.modle.entity;

/**
 * 客服
 */
public class CustomerSupportInfo {
    private String customerSupportName;
    private String customerSupportPhone;

    public String getCustomerSupportName() {
        return customerSupportName;
    }

    public String getCustomerSupportPhone() {
        return customerSupportPhone;
    }
}
