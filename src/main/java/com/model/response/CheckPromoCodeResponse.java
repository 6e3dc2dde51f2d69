/*
 * Promo-code check reply that adds an action, a discount type (eType) and a discount value
 * (fDiscount), all as strings. The discount is text, so any arithmetic on it needs parsing first.
 */
package com.model.response;

public class CheckPromoCodeResponse extends PagingResponse {

    private String action;
    private String eType;
    private String fDiscount;

    /**
     * This class keeps its own action field and overrides both accessors, so on this type
     * getAction and setAction never touch the action field inherited from PagingResponse.
     */
    @Override
    public String getAction() {
        return action;
    }

    @Override
    public void setAction(String action) {
        this.action = action;
    }

    public String getEType() {
        return eType;
    }

    public void setEType(String eType) {
        this.eType = eType;
    }

    public String getFDiscount() {
        return fDiscount;
    }

    public void setFDiscount(String fDiscount) {
        this.fDiscount = fDiscount;
    }

    // Other names used by callers for the same fields: the discount type (eType) and value
    // (fDiscount).
    public String getType() {
        return eType;
    }

    /**
     * setEType, setType and setDiscountType all write eType, so the last call wins; the three
     * fDiscount setters work the same way.
     */
    public void setType(String type) {
        this.eType = type;
    }

    public String getDiscountType() {
        return eType;
    }

    public void setDiscountType(String discountType) {
        this.eType = discountType;
    }

    public String getDiscount() {
        return fDiscount;
    }

    public void setDiscount(String discount) {
        this.fDiscount = discount;
    }

    public String getDiscountValue() {
        return fDiscount;
    }

    public void setDiscountValue(String discountValue) {
        this.fDiscount = discountValue;
    }
}
