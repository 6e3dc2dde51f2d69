package com.model.response;

public class CheckTransactionsResponse extends PagingResponse {

    /**
     * Balances stay as strings, so formatting comes from whatever set them.
     */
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
}
