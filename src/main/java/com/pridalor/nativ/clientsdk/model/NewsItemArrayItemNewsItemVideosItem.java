/*
 * Gson target for one video of a news item, parsed like the photo entries but with a preview image
 * added; every field stays null when its key is absent.
 */
package com.pridalor.nativ.clientsdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * A video attached to a news item: its caption, the video URL and a preview image URL.
 */
public class NewsItemArrayItemNewsItemVideosItem {
    @SerializedName("label")
    private String label = null;
    @SerializedName("media")
    private String media = null;
    /**
     * A separate URL from media; either may be null independently of the other.
     */
    @SerializedName("thumbnail")
    private String thumbnail = null;

    //------------------------------------------------------------------------------------------//
    //-------------------------------- Public methods ------------------------------------------//
    //------------------------------------------------------------------------------------------//

    public String getLabel() {
        return label;
    }

    public String getMedia() {
        return media;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
