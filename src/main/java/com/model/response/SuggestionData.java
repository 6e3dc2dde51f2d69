/*
 * Serializable suggestion data made of image, title, description, URL and action text. All are
 * strings with plain getters and setters and are null until set. Because the class is
 * Serializable, any field added later must also be serializable or be marked transient.
 */
package com.model.response;

import java.io.Serializable;

public class SuggestionData implements Serializable {

    private String vImage;
    private String vTitle;
    private String tDescription;
    private String vUrl;
    private String vActionText;

    public String getVImage() {
        return vImage;
    }

    public void setVImage(String vImage) {
        this.vImage = vImage;
    }

    public String getVTitle() {
        return vTitle;
    }

    public void setVTitle(String vTitle) {
        this.vTitle = vTitle;
    }

    public String getTDescription() {
        return tDescription;
    }

    public void setTDescription(String tDescription) {
        this.tDescription = tDescription;
    }

    public String getVUrl() {
        return vUrl;
    }

    public void setVUrl(String vUrl) {
        this.vUrl = vUrl;
    }

    public String getVActionText() {
        return vActionText;
    }

    public void setVActionText(String vActionText) {
        this.vActionText = vActionText;
    }

}
