/*
 * Shows the photos and videos of one news item in one list, photos first and then videos.
 * Positions below the photo count map to photos, and later ones map to videos at position minus
 * the photo count. getView tells the two kinds apart by type. A photo tap opens
 * FullScreenPhotoActivity with the photo's media value. A video tap opens SimpleVideoActivity with
 * the video's media URL, and only video rows show the marker.
 */
package com.pridalor.nativ.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridalor.nativ.R;
import com.pridalor.nativ.clientsdk.model.NewsItemArrayItemNewsItemPhotosItem;
import com.pridalor.nativ.clientsdk.model.NewsItemArrayItemNewsItemVideosItem;
import com.pridalor.nativ.framework.model.NewsItemHolder;
import com.pridalor.nativ.storage.ImageLoader;
import com.pridalor.nativ.ui.activities.menu.FullScreenPhotoActivity;
import com.pridalor.nativ.ui.activities.video.SimpleVideoActivity;

import java.util.ArrayList;
import java.util.List;

public class NewsMediaAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Non-null after construction, like videos, so getCount and getItem need no null checks.
     */
    private List<NewsItemArrayItemNewsItemPhotosItem> photos;
    private List<NewsItemArrayItemNewsItemVideosItem> videos;


    @Override
    public int getCount() {
        // For example, 3 photos and 2 videos give 5 rows.
        return photos.size() + videos.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // With 3 photos, position 4 gives videos.get(1).
        if (position < photos.size()) {
            return photos.get(position);
        } else {
            return videos.get(position - photos.size());
        }
    }

    public NewsMediaAdapter(Context context, NewsItemHolder newsItem) {
        this.context = context;
        photos = newsItem.getNewsItem().getNewsItemPhotos();
        videos = newsItem.getNewsItem().getNewsItemVideos();
        // A missing list from the news item becomes an empty list.
        if (photos == null) {
            photos = new ArrayList<NewsItemArrayItemNewsItemPhotosItem>();
        }
        if (videos == null) {
            videos = new ArrayList<NewsItemArrayItemNewsItemVideosItem>();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        NewsMediaHolder newsMediaHolder = new NewsMediaHolder();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            // Photos and videos share one row layout; only the marker's visibility and the
            // listener differ.
            convertView = inflater.inflate(R.layout.item_news_photo, parent, false);
            newsMediaHolder.titleView = convertView.findViewById(R.id.text);
            newsMediaHolder.imageView = convertView.findViewById(R.id.image);
            newsMediaHolder.videoMarker = convertView.findViewById(R.id.video_marker);
            convertView.setTag(newsMediaHolder);
        } else {
            newsMediaHolder = (NewsMediaHolder) convertView.getTag();
        }


        final Object item = getItem(position);


        if (item instanceof NewsItemArrayItemNewsItemPhotosItem) {
            NewsItemArrayItemNewsItemPhotosItem photoItem = (NewsItemArrayItemNewsItemPhotosItem)item;

            newsMediaHolder.titleView.setText(photoItem.getLabel());
            // A photo tile shows the photo's media itself, while a video tile shows the video's
            // thumbnail.
            ImageLoader.display(photoItem.getMedia(), newsMediaHolder.imageView, null, null);
            newsMediaHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, FullScreenPhotoActivity.class);
                    // The full-screen activity receives the photo under the "photo" key.
                    intent.putExtra("photo", photoItem.getMedia());
                    context.startActivity(intent);
                }
            });
            // The marker is hidden explicitly because a recycled view may come from a video row.
            newsMediaHolder.videoMarker.setVisibility(View.GONE);
        } else if (item instanceof NewsItemArrayItemNewsItemVideosItem) {
            NewsItemArrayItemNewsItemVideosItem videoItem = (NewsItemArrayItemNewsItemVideosItem)item;

            newsMediaHolder.titleView.setText(videoItem.getLabel());
            ImageLoader.display(videoItem.getThumbnail(), newsMediaHolder.imageView, null, null);
            // The listener is replaced on each bind, so a recycled tile opens the video now shown.
            newsMediaHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String mediaUrl = videoItem.getMedia();

                    SimpleVideoActivity.start(context, mediaUrl, null);
                }
            });

            // The marker is made visible explicitly because a recycled view may come from a photo
            // row, where it was hidden.
            newsMediaHolder.videoMarker.setVisibility(View.VISIBLE);
        }


        return convertView;
    }

    public static class NewsMediaHolder {
        TextView titleView;
        ImageView imageView;
        ImageView videoMarker;
    }
}
