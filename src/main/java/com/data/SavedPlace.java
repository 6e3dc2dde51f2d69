package com.data;

/**
 * A place the user saved: a name, the address, an optional detail line (floor, gate...), the place
 * id of the search result it came from and its coordinates. The id is -1 until the place is
 * stored by {@link SavedPlacesRepository}; coordinates stay null until they are known.
 */
public class SavedPlace {
    /**
     * -1 marks a place not yet stored. SavedPlacesRepository.savePlace inserts when it sees -1 and
     * updates the row with this id otherwise.
     */
    private int id = -1;
    private String name;
    private String address;
    private String detail;
    private String placeId;
    /**
     * Boxed so that an unknown coordinate stays null and is stored as SQL NULL rather than as 0.0.
     */
    private Double latitude;
    private Double longitude;

    /**
     * detail is not taken here; it starts as null and reads as "".
     */
    public SavedPlace(String name, String address, String placeId, Double latitude, Double longitude) {
        this.name = name;
        this.address = address;
        this.placeId = placeId;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** Never null: a place saved without a name has an empty one. */
    public String getName() {
        return name == null ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The repository binds the text fields with bindString, which rejects null, so these getters
     * must never return null.
     */
    public String getAddress() {
        return address == null ? "" : address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDetail() {
        return detail == null ? "" : detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    /** Never null: a place picked without a place id has an empty one. */
    public String getPlaceId() {
        return placeId == null ? "" : placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}
