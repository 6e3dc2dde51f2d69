/*
 * Groups a promotion change's description, date, changed value and increase flag as private fields
 * with no accessors.
 */
package com.model;

public class PromotionHistoryModel {
    private String description;
    private String date;
    private String changedValue;
    private boolean isIncreased;
}
