package com.model;

/**
 * One chat message between the passenger and the driver of a trip.
 */
public class MesDetailModel {

    /**
     * There are no setters, so every field keeps the value the constructor gave it.
     */
    private String fromID;
    private String toID;
    /**
     * Seconds since the epoch.
     */
    private Long timestamp;
    private String content;
    /**
     * "text" or "photo" (content is then the image URL).
     */
    private String type;
    private String tripId;

    /**
     * timestamp arrives as a primitive long, so an object built here never has a null timestamp.
     */
    public MesDetailModel(String fromID, String toID, long timestamp, String content, String type, String tripId) {
        this.fromID = fromID;
        this.toID = toID;
        this.timestamp = timestamp;
        this.content = content;
        this.type = type;
        this.tripId = tripId;
    }

    public String getFromID() {
        return fromID;
    }

    public String getToID() {
        return toID;
    }

    /**
     * The value is in seconds: multiply by 1000 for millisecond APIs, so 90 becomes 90000.
     */
    public Long getTimestamp() {
        return timestamp;
    }

    public String getContent() {
        return content;
    }

    public String getType() {
        return type;
    }

    public String getTripId() {
        return tripId;
    }

    @Override
    public String toString() {
        return "MesDetailModel{fromID='" + fromID + "', toID='" + toID + "', timestamp=" + timestamp
                + ", content='" + content + "', type='" + type + "', tripId='" + tripId + "'}";
    }
}
