/*
 * Holds one promotion's title, text, code, point requirement, expiry and in-use flag. Only title,
 * description, expiry and the flag have accessors.
 */
package com.model;

public class PromotionModel {
    private String title;
    private String description;
    private String promotionCode;
    private int minRequiredPoint;
    private String expiredDate;
    /**
     * Its accessors isUsing and setUsing drop the field's is prefix, following boolean bean
     * naming.
     */
    private boolean isUsing;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public boolean isUsing() {
        return isUsing;
    }

    public void setUsing(boolean using) {
        isUsing = using;
    }
}
