/*
 * Carries a type code and an array of image URLs, plus an optional result list. @Keep stops code
 * shrinking from removing or renaming the class.
 */
package com.model;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.Arrays;

@Keep
public class ImgModel {
    private ArrayList<String> mResults;
    /**
     * Stays 4 unless the two-argument constructor or setType replaces it.
     */
    private int type = 4;
    private String url[] = new String[3];

    /**
     * Fills all three slots with empty strings so readers and toString see no null entries.
     */
    public ImgModel(){
        url[0] = "";
        url[1] = "";
        url[2] = "";
    }

    public ImgModel(int type, String[] url) {
        this.type = type;
        // Keeps the caller's array itself, so its length may differ from three and later changes
        // to it show here.
        this.url = url;
    }

    public ArrayList<String> getmResults() {
        return mResults;
    }

    public void setmResults(ArrayList<String> mResults) {
        this.mResults = mResults;
    }

    @Override
    public String toString() {
        return "ImgModel{" +
                "type=" + type +
                ", url=" + Arrays.toString(url) +
                '}';
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String[] getUrl() {
        return url;
    }

    public void setUrl(String[] url) {
        this.url = url;
    }
}
