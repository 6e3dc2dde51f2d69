/*
 * Collects one sender or receiver entry as a serializable form value: contact text, a
 * LocationInput, a cod amount, package category, weight, an edit flag and a sort position. Text
 * fields start empty instead of null and every instance gets its own random id. A second set of
 * accessors reads and writes the same fields under other names, so either name reaches the same
 * value.
 */
package com.model;

import java.io.Serializable;
import java.util.UUID;

public class DeliveryInfoInput implements Serializable {
    /**
     * A new random UUID is drawn per instance and there is no setter; a deserialized copy keeps
     * the stored id because Java serialization doesn't rerun field initializers for a Serializable
     * class.
     */
    private String id = UUID.randomUUID().toString();

    /**
     * Null until a setter assigns it; neither getLocationInput nor getLocation guards against
     * that.
     */
    private LocationInput locationInput;
    private boolean isReceiver;
    private String name = "";
    private String phone = "";
    private int cod;
    private String description = "";
    private String category = "";
    private String weight = "";
    /**
     * New entries start editable; setCanEdit is the only way to lock one.
     */
    private boolean canEdit = true;
    /**
     * Also read and written through getRouteOrder and setRouteOrder, so both pairs share one
     * value.
     */
    private int sortedIndex;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getCod() {
        return cod;
    }

    public void setCod(int cod) {
        this.cod = cod;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isReceiver() {
        return isReceiver;
    }

    public void setReceiver(boolean receiver) {
        isReceiver = receiver;
    }

    public LocationInput getLocationInput() {
        return locationInput;
    }

    public void setLocationInput(LocationInput locationInput) {
        this.locationInput = locationInput;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public int getSortedIndex() {
        return sortedIndex;
    }

    public void setSortedIndex(int sortedIndex) {
        this.sortedIndex = sortedIndex;
    }

    // Other names used by callers for the same fields.
    public LocationInput getLocation() {
        return locationInput;
    }

    /**
     * Writes the same field as setLocationInput, so whichever setter runs last wins.
     */
    public void setLocation(LocationInput location) {
        this.locationInput = location;
    }

    public int getCodAmount() {
        return cod;
    }

    public String getNote() {
        return description;
    }

    public String getPackageType() {
        return category;
    }

    public boolean isEditable() {
        return canEdit;
    }

    public int getRouteOrder() {
        return sortedIndex;
    }

    /**
     * Overwrites the same sortedIndex that setSortedIndex writes.
     */
    public void setRouteOrder(int routeOrder) {
        this.sortedIndex = routeOrder;
    }

    /**
     * The form takes no e-mail for a sender or receiver, so this stays empty.
     */
    private String email = "";

    public String getEmail() {
        return email;
    }

    /**
     * True for the entry that stands for the "add receiver" row rather than a real receiver.
     */
    private boolean placeholder;

    /**
     * Defaults to false, so an entry counts as a real receiver unless setPlaceholder(true) is
     * called.
     */
    public boolean isPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(boolean placeholder) {
        this.placeholder = placeholder;
    }
}
