/*
 * Holds one push notification as Gson maps it from JSON, every server key named exactly through
 * @SerializedName. The extra typeItem has neither annotation and is set only through the
 * constructor or its setter, so it serves local display.
 */
package com.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class NotiModel{
    @SerializedName("iPushnotificationId") @Expose private String iPushnotificationId;
    @SerializedName("eUserType") @Expose private String eUserType;
    @SerializedName("iUserId") @Expose private String iUserId;
    /**
     * The read flag arrives as a string, not a boolean, so comparisons are textual.
     */
    @SerializedName("isRead") @Expose private String isRead;
    @SerializedName("tMessage") @Expose private String tMessage;
    /**
     * This key must match the server's spelling letter for letter.
     */
    @SerializedName("tDepscription") @Expose private String tDepscription;
    @SerializedName("tContent") @Expose private String tContent;
    @SerializedName("type") @Expose private String type;
    @SerializedName("dDateTime") @Expose private String dDateTime;
    /**
     * The upper-case key maps onto a camelCase field through this annotation alone.
     */
    @SerializedName("IP_ADDRESS") @Expose private String iPADDRESS;

    private int typeItem;

    /**
     * The only constructor takes an argument, so Gson builds instances without calling it and
     * typeItem stays 0 on parsed objects.
     */
    public NotiModel(int typeItem) {
        this.typeItem = typeItem;
    }

    public int getTypeItem() {
        return typeItem;
    }

    public void setTypeItem(int typeItem) {
        this.typeItem = typeItem;
    }

    public String getIPushnotificationId() {
        return iPushnotificationId;
    }

    public void setIPushnotificationId(String iPushnotificationId) {
        this.iPushnotificationId = iPushnotificationId;
    }

    public String getEUserType() {
        return eUserType;
    }

    public void setEUserType(String eUserType) {
        this.eUserType = eUserType;
    }

    public String getIUserId() {
        return iUserId;
    }

    public void setIUserId(String iUserId) {
        this.iUserId = iUserId;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public String getTMessage() {
        return tMessage;
    }

    public void setTMessage(String tMessage) {
        this.tMessage = tMessage;
    }

    public String getTDepscription() {
        return tDepscription;
    }

    public void setTDepscription(String tDepscription) {
        this.tDepscription = tDepscription;
    }

    public String getTContent() {
        return tContent;
    }

    public void setTContent(String tContent) {
        this.tContent = tContent;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDDateTime() {
        return dDateTime;
    }

    public void setDDateTime(String dDateTime) {
        this.dDateTime = dDateTime;
    }

    public String getIPADDRESS() {
        return iPADDRESS;
    }

    public void setIPADDRESS(String iPADDRESS) {
        this.iPADDRESS = iPADDRESS;
    }
}
