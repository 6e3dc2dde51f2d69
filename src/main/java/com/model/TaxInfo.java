/*
 * Plain data holder for one set of company billing details (name, address, tax ID, email, user
 * name and a default flag), read and written only through its getters and setters. Every field
 * starts as null, including the boxed iDefault, so callers that unbox getIDefault must handle an
 * unset value.
 */
package com.model;

public class TaxInfo {
    private String id, companyName, companyAddress, taxID, email, userName;
    private Boolean iDefault;

    public String getCompanyAddress() {
        return companyAddress;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getEmail() {
        return email;
    }

    public Boolean getIDefault() {
        return iDefault;
    }

    public String getTaxID() {
        return taxID;
    }

    public String getUserName() {
        return userName;
    }

    public void setCompanyAddress(String companyAddress) {
        this.companyAddress = companyAddress;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setIDefault(Boolean iDefault) {
        this.iDefault = iDefault;
    }

    public void setTaxID(String taxID) {
        this.taxID = taxID;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
