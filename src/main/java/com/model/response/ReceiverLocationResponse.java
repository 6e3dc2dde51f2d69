/*
 * Paging response for a receiver location with a confirm flag (false by default), an integer
 * temporary receiver id (0 by default), an address, and latitude and longitude kept as strings.
 */
package com.model.response;

public class ReceiverLocationResponse extends PagingResponse {

    private boolean isConfirm;
    private int iTempReceiverId;
    private String tAddress;
    private String vLatitude;
    private String vLongitude;

    public boolean getIsConfirm() {
        return isConfirm;
    }

    public void setIsConfirm(boolean isConfirm) {
        this.isConfirm = isConfirm;
    }

    /**
     * Since 0 is the default, an unset id and a real id of 0 read the same.
     */
    public int getITempReceiverId() {
        return iTempReceiverId;
    }

    public void setITempReceiverId(int iTempReceiverId) {
        this.iTempReceiverId = iTempReceiverId;
    }

    public String getVLatitude() {
        return vLatitude;
    }

    public void setVLatitude(String vLatitude) {
        this.vLatitude = vLatitude;
    }

    public String getVLongitude() {
        return vLongitude;
    }

    public void setVLongitude(String vLongitude) {
        this.vLongitude = vLongitude;
    }

    public String getTAddress() {
        return tAddress;
    }

    public void setTAddress(String tAddress) {
        this.tAddress = tAddress;
    }
}
