/*
 * Paging response that adds to the shared reply fields a state-allow string and its message, the
 * current country and city, a list of vehicle type strings, and hasVehicle and isSessionOut flags.
 * Some setters are aliases: setCabAvailable writes hasVehicle, setVehicleTypes writes the type
 * list and setSessionOut writes isSessionOut, so each value reads back through the matching getter
 * whichever setter wrote it.
 */
package com.model.response;

import java.util.ArrayList;

public class AvailableCabResponse extends PagingResponse {

    private String stateAllow;
    private String stateNotAllowMessage;
    private String currentCountry;
    private String currentCity;
    private ArrayList<String> tempCabTypesArrList;
    /**
     * Both flags start false, so a reply that never sets them reads as having no vehicle and no
     * session timeout.
     */
    private boolean hasVehicle = false;
    private boolean isSessionOut = false;

    public String getStateAllow() {
        return stateAllow;
    }

    public void setStateAllow(String stateAllow) {
        this.stateAllow = stateAllow;
    }

    public String getStateNotAllowMessage() {
        return stateNotAllowMessage;
    }

    public void setStateNotAllowMessage(String stateNotAllowMessage) {
        this.stateNotAllowMessage = stateNotAllowMessage;
    }

    public String getCurrentCountry() {
        return currentCountry;
    }

    public void setCurrentCountry(String currentCountry) {
        this.currentCountry = currentCountry;
    }

    public String getCurrentCity() {
        return currentCity;
    }

    public void setCurrentCity(String currentCity) {
        this.currentCity = currentCity;
    }

    public ArrayList<String> getTempCabTypesArrList() {
        return tempCabTypesArrList;
    }

    public void setTempCabTypesArrList(ArrayList<String> tempCabTypesArrList) {
        this.tempCabTypesArrList = tempCabTypesArrList;
    }

    public boolean getHasVehicle() {
        return hasVehicle;
    }

    public void setHasVehicle(boolean hasVehicle) {
        this.hasVehicle = hasVehicle;
    }

    public boolean getIsSessionOut() {
        return isSessionOut;
    }

    public void setIsSessionOut(boolean isSessionOut) {
        this.isSessionOut = isSessionOut;
    }

    // Other names used by callers for the same fields.
    public boolean isSessionOut() {
        return isSessionOut;
    }

    /**
     * Writes the same field as setIsSessionOut; whichever is called last decides what
     * getIsSessionOut and isSessionOut return.
     */
    public void setSessionOut(boolean sessionOut) {
        this.isSessionOut = sessionOut;
    }

    /**
     * Writes hasVehicle despite the different name, so getHasVehicle reflects it.
     */
    public void setCabAvailable(boolean cabAvailable) {
        this.hasVehicle = cabAvailable;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show up through
     * getTempCabTypesArrList.
     */
    public void setVehicleTypes(ArrayList<String> vehicleTypes) {
        this.tempCabTypesArrList = vehicleTypes;
    }
}
