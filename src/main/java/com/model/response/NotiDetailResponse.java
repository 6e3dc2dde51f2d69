/*
 * Paging response holding one NotiModel. getAuctionModel/setAuctionModel and getNoti/setNoti are
 * two name pairs for the same field, so a value set through either pair reads back through both.
 */
package com.model.response;

import com.model.NotiModel;

public class NotiDetailResponse extends PagingResponse {

    private NotiModel auctionModel;

    public NotiModel getAuctionModel() {
        return auctionModel;
    }

    public void setAuctionModel(NotiModel auctionModel) {
        this.auctionModel = auctionModel;
    }

    // The detail screen's names for the same notification.
    public NotiModel getNoti() {
        return auctionModel;
    }

    public void setNoti(NotiModel noti) {
        this.auctionModel = noti;
    }
}
