/*
 * Gson target for one photo of a news item; both fields are read-only after parsing and stay null
 * when the server omits them.
 */
package com.pridalor.nativ.clientsdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * A photo attached to a news item: its caption and the image URL.
 */
public class NewsItemArrayItemNewsItemPhotosItem {
    @SerializedName("label")
    private String label = null;
    /**
     * Passed on as text; nothing here checks that it is a URL.
     */
    @SerializedName("media")
    private String media = null;

    //------------------------------------------------------------------------------------------//
    //-------------------------------- Public methods ------------------------------------------//
    //------------------------------------------------------------------------------------------//

    public String getLabel() {
        return label;
    }

    public String getMedia() {
        return media;
    }
}
