/*
 * Gson target for one entry of the news list: headline, body text, creation time and the attached
 * photos and videos, exposed through read-only getters. Nothing here changes a field after
 * parsing, so an instance holds exactly what the server sent.
 */
package com.pridalor.nativ.clientsdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One news item as read from the server. Every field stays null when its key is absent.
 */
public class NewsItemArrayItem {
    @SerializedName("title")
    private String title = null;
    @SerializedName("body")
    private String body = null;
    /**
     * Kept as the server's text; callers parse it.
     */
    @SerializedName("created_at")
    private String createdAt = null;
    /**
     * Entries keep the order of the server's array; an empty array gives an empty list, unlike an
     * absent key.
     */
    @SerializedName("news_item_photos")
    private List<NewsItemArrayItemNewsItemPhotosItem> newsItemPhotos = null;
    @SerializedName("news_item_videos")
    private List<NewsItemArrayItemNewsItemVideosItem> newsItemVideos = null;

    //------------------------------------------------------------------------------------------//
    //-------------------------------- Public methods ------------------------------------------//
    //------------------------------------------------------------------------------------------//

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public List<NewsItemArrayItemNewsItemPhotosItem> getNewsItemPhotos() {
        return newsItemPhotos;
    }

    public List<NewsItemArrayItemNewsItemVideosItem> getNewsItemVideos() {
        return newsItemVideos;
    }
}
