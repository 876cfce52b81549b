/*
 * Wraps one news item from the client SDK and picks the image to show as its preview.
 */
package com.pridalor.nativ.framework.model;

import com.pridalor.nativ.clientsdk.model.NewsItemArrayItem;

public class NewsItemHolder extends BaseModel<NewsItemHolder> {

    private NewsItemArrayItem newsItem;

    public NewsItemHolder(NewsItemArrayItem newsItem) {
        this.newsItem = newsItem;
    }

    public NewsItemArrayItem getNewsItem() {
        return newsItem;
    }

    // Preview image: first photo, else first video thumbnail, else empty
    public String getPreviewUrl() {

        // Only the first photo is checked: if its media is an empty string, the video branch runs
        // even when a later photo has media.
        if (newsItem.getNewsItemPhotos().size() > 0 && !newsItem.getNewsItemPhotos().get(0).getMedia().equals("")) {
            return newsItem.getNewsItemPhotos().get(0).getMedia();
        }

        if (newsItem.getNewsItemVideos().size() > 0 && !newsItem.getNewsItemVideos().get(0).getThumbnail().equals("")) {
            return newsItem.getNewsItemVideos().get(0).getThumbnail();
        }

        return "";
    }

}
