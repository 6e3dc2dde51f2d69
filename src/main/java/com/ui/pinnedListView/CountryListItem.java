package com.ui.pinnedListView;

/**
 * One row of the country list: an item (a country) or a section header, with the country's
 * code, id and phone code.
 */
public class CountryListItem {

    /**
     * type is one of these two values.
     */
    public static final int ITEM = 0;
    public static final int SECTION = 1;

    public final int type;
    public final String text;

    /**
     * Left at 0 here, for the code that builds the list to fill in.
     */
    public int sectionPosition;
    public int listPosition;

    /**
     * Empty by default, so the getters return null only if a setter was given null.
     */
    private String countryCode = "";
    private String countryId = "";
    private String phoneCode = "";

    public CountryListItem(int type, String text) {
        this.type = type;
        this.text = text;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    @Override
    public String toString() {
        // Views that render items with toString show the row text.
        return text;
    }
}
