/*
 * Paging response that adds two strings, eType and vGMapLangCode, each with a plain getter and
 * setter; both stay null until set.
 */
package com.model.response;

public class ChangeLanguageResponse extends PagingResponse {

    private String eType;
    private String vGMapLangCode;

    public String getEType() {
        return eType;
    }

    public void setEType(String eType) {
        this.eType = eType;
    }

    public String getVGMapLangCode() {
        return vGMapLangCode;
    }

    public void setVGMapLangCode(String vGMapLangCode) {
        this.vGMapLangCode = vGMapLangCode;
    }
}
