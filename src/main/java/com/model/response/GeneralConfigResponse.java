/*
 * App configuration reply extending the paging response. It holds language labels and list, the
 * RTL and language-code keys, default language and currency, site type, the referral and
 * mobile-verification switches, the map language key, the currency list, GOOGLE_SENDER_ID, the
 * forgot-password link, FACEBOOK_APP_ID and app-update data (new app id, message and flag). Each
 * field has one getter and one setter with a camel-case name. All fields start null except
 * isAppUpdate, which starts false, and GetDetailResponse builds on this class by adding a
 * session-out flag.
 */
package com.model.response;

public class GeneralConfigResponse extends PagingResponse {

    /**
     * Field names are upper-case or capitalised while the accessors are camel-case, so
     * getFacebookAppId reads FACEBOOK_APP_ID; searching for the field name alone will not find
     * callers.
     */
    private String LanguageLabels;
    private String LIST_LANGUAGES;
    private String LANGUAGE_IS_RTL_KEY;
    private String LANGUAGE_CODE_KEY;
    private String DEFAULT_LANGUAGE_VALUE;
    private String DEFAULT_CURRENCY_VALUE;
    private String SITE_TYPE;
    private String REFERRAL_SCHEME_ENABLE;
    private String GOOGLE_MAP_LANGUAGE_CODE_KEY;
    private String LIST_CURRENCY;
    private String MOBILE_VERIFICATION_ENABLE;
    private String GOOGLE_SENDER_ID;
    private String LINK_FORGET_PASS_PAGE_PASSENGER;
    private String FACEBOOK_APP_ID;
    private String newAppId;
    private String messageUpdate;
    private boolean isAppUpdate;

    /**
     * The only boolean in the class; with no setter call it reads false, meaning no update is
     * flagged.
     */
    public boolean getIsAppUpdate() {
        return isAppUpdate;
    }

    public void setIsAppUpdate(boolean isAppUpdate) {
        this.isAppUpdate = isAppUpdate;
    }

    public String getMessageUpdate() {
        return messageUpdate;
    }

    public void setMessageUpdate(String messageUpdate) {
        this.messageUpdate = messageUpdate;
    }

    public String getNewAppId() {
        return newAppId;
    }

    public void setNewAppId(String newAppId) {
        this.newAppId = newAppId;
    }

    public String getFacebookAppId() {
        return FACEBOOK_APP_ID;
    }

    public void setFacebookAppId(String facebookAppId) {
        // The parameter differs from the upper-case field name, so this bare assignment writes the
        // field; every setter below relies on the same difference.
        FACEBOOK_APP_ID = facebookAppId;
    }

    public String getLinkForgetPassPagePassenger() {
        return LINK_FORGET_PASS_PAGE_PASSENGER;
    }

    public void setLinkForgetPassPagePassenger(String linkForgetPassPagePassenger) {
        LINK_FORGET_PASS_PAGE_PASSENGER = linkForgetPassPagePassenger;
    }

    public String getGoogleSenderId() {
        return GOOGLE_SENDER_ID;
    }

    public void setGoogleSenderId(String googleSenderId) {
        GOOGLE_SENDER_ID = googleSenderId;
    }

    public String getMobileVerificationEnable() {
        // Enable switches such as this one are kept as text; the class does no conversion to
        // boolean, so each reader decides which text means enabled.
        return MOBILE_VERIFICATION_ENABLE;
    }

    public void setMobileVerificationEnable(String mobileVerificationEnable) {
        MOBILE_VERIFICATION_ENABLE = mobileVerificationEnable;
    }

    public String getListCurrency() {
        // The currency list is one string, not a collection; any splitting or parsing is left to
        // the reader. LIST_LANGUAGES and LanguageLabels are stored the same way.
        return LIST_CURRENCY;
    }

    public void setListCurrency(String listCurrency) {
        LIST_CURRENCY = listCurrency;
    }

    public String getGoogleMapLanguageCodeKey() {
        return GOOGLE_MAP_LANGUAGE_CODE_KEY;
    }

    public void setGoogleMapLanguageCodeKey(String googleMapLanguageCodeKey) {
        GOOGLE_MAP_LANGUAGE_CODE_KEY = googleMapLanguageCodeKey;
    }

    public String getReferralSchemeEnable() {
        return REFERRAL_SCHEME_ENABLE;
    }

    public void setReferralSchemeEnable(String referralSchemeEnable) {
        REFERRAL_SCHEME_ENABLE = referralSchemeEnable;
    }

    public String getSiteType() {
        return SITE_TYPE;
    }

    public void setSiteType(String siteType) {
        SITE_TYPE = siteType;
    }

    public String getLanguageLabels() {
        return LanguageLabels;
    }

    public void setLanguageLabels(String languageLabels) {
        LanguageLabels = languageLabels;
    }

    public String getListLanguages() {
        return LIST_LANGUAGES;
    }

    public void setListLanguages(String listLanguages) {
        LIST_LANGUAGES = listLanguages;
    }

    public String getLanguageIsRtlKey() {
        return LANGUAGE_IS_RTL_KEY;
    }

    public void setLanguageIsRtlKey(String languageIsRtlKey) {
        LANGUAGE_IS_RTL_KEY = languageIsRtlKey;
    }

    public String getLanguageCodeKey() {
        return LANGUAGE_CODE_KEY;
    }

    public void setLanguageCodeKey(String languageCodeKey) {
        LANGUAGE_CODE_KEY = languageCodeKey;
    }

    public String getDefaultLanguageValue() {
        return DEFAULT_LANGUAGE_VALUE;
    }

    public void setDefaultLanguageValue(String defaultLanguageValue) {
        DEFAULT_LANGUAGE_VALUE = defaultLanguageValue;
    }

    public String getDefaultCurrencyValue() {
        return DEFAULT_CURRENCY_VALUE;
    }

    public void setDefaultCurrencyValue(String defaultCurrencyValue) {
        DEFAULT_CURRENCY_VALUE = defaultCurrencyValue;
    }

}
