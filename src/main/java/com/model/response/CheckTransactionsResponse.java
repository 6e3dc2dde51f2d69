/*
 * Transactions reply that adds balance label, promo wallet and available balance strings; the
 * transaction rows themselves live in the inherited dataMap.
 */
package com.model.response;

public class CheckTransactionsResponse extends PagingResponse {

    private String lblBalance;
    private String promoWallet;

    public String getLblBalance() {
        return lblBalance;
    }

    public void setLblBalance(String lblBalance) {
        this.lblBalance = lblBalance;
    }

    public String getPromoWallet() {
        return promoWallet;
    }

    public void setPromoWallet(String promoWallet) {
        this.promoWallet = promoWallet;
    }

    private String availableBalance;

    public String getAvailableBalance() {
        return availableBalance;
    }

    public void setAvailableBalance(String availableBalance) {
        this.availableBalance = availableBalance;
    }

    /**
     * The transaction rows are kept in the inherited row list.
     */
    public java.util.ArrayList<java.util.HashMap<String, String>> getTransactions() {
        return getDataMap();
    }

    /**
     * Replaces the inherited list, so afterwards getDataMap, getData and getTransactions all
     * return this same list; passing null clears it for all three.
     */
    public void setTransactions(java.util.ArrayList<java.util.HashMap<String, String>> transactions) {
        setDataMap(transactions);
    }
}
