package com.model.response;

import com.model.NotiModel;

public class NotiDetailResponse extends PagingResponse {

    /**
     * Holds a NotiModel despite the auction name.
     */
    private NotiModel auctionModel;

    public NotiModel getAuctionModel() {
        return auctionModel;
    }

    public void setAuctionModel(NotiModel auctionModel) {
        this.auctionModel = auctionModel;
    }
}
