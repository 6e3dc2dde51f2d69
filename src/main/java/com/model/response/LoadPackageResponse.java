/*
 * Paging response adding a hasData flag, false by default, and an array of currency labels; the
 * array is stored and returned as the same object, not copied.
 */
package com.model.response;

public class LoadPackageResponse extends PagingResponse {

    private boolean hasData = false;
    private CharSequence currencies[];

    public CharSequence[] getCurrencies() {
        return currencies;
    }

    public void setCurrencies(CharSequence[] currencies) {
        this.currencies = currencies;
    }

    public boolean getHasData() {
        return hasData;
    }

    public void setHasData(boolean hasData) {
        this.hasData = hasData;
    }
}
