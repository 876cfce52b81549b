/*
 * Shows news items, one row each with the title, a labelled creation date, the body text and a
 * thumbnail loaded through ImageLoader. Tapping a row opens NewsItemActivity for the item shown in
 * it. Items come by position from the list given to the constructor.
 */
package com.pridalor.nativ.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridalor.nativ.R;
import com.pridalor.nativ.common.logging.AppLogger;
import com.pridalor.nativ.framework.model.NewsItemHolder;
import com.pridalor.nativ.storage.ImageLoader;
import com.pridalor.nativ.ui.activities.menu.NewsItemActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NewsAdapter extends BaseAdapter {
    private final Context context;
    /**
     * May be null, in which case getCount gives 0.
     */
    private List<NewsItemHolder> news;


    @Override
    public Object getItem(int position) {
        return getNewsItem(position);
    }

    public NewsAdapter(Context context, List<NewsItemHolder> news) {
        super();
        this.context = context;
        this.news = news;
    }

    @Override
    public int getCount() {
        if (news != null) {
            return news.size();
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public NewsItemHolder getNewsItem(int position) {
        return news.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        NewsHolder newsHolder = new NewsHolder();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Child views are looked up only for a newly inflated row; a recycled row reuses the
        // holder in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_news, parent, false);
            newsHolder.layout = convertView.findViewById(R.id.news_main_layout);
            newsHolder.titleView = convertView.findViewById(R.id.news_title);
            newsHolder.dateView = convertView.findViewById(R.id.news_date);
            newsHolder.bodyView = convertView.findViewById(R.id.news_body);
            newsHolder.thumbnailView = convertView.findViewById(R.id.news_thumbnail);

            convertView.setTag(newsHolder);
        } else {
            newsHolder = (NewsHolder) convertView.getTag();
        }
        final NewsItemHolder item = getNewsItem(position);

        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy, HH:mm");
        // The input pattern reads a timestamp with milliseconds and a numeric zone offset; the
        // output shows day.month.year, hours:minutes in the default time zone.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        // Starts as the current time, which stays in place when parsing fails.
        Date date = new Date();
        try {
            date = inputFormat.parse(item.getNewsItem().getCreatedAt());
        } catch (ParseException e) {
            if (e != null) {
                // A parse failure is logged and the row keeps the fallback date.
                AppLogger.errorSafe("NewsAdapter", e.getMessage());
                e.printStackTrace();
            }
        }

        newsHolder.titleView.setText(item.getNewsItem().getTitle());
        // The Hebrew label is put in front of the formatted date.
        newsHolder.dateView.setText("דיווח מה-" + sdf.format(date));
        newsHolder.bodyView.setText(item.getNewsItem().getBody());

        // The thumbnail is requested on every bind from the item's preview URL, so a recycled row
        // gets the current item's image.
        ImageLoader.display(item.getPreviewUrl(), newsHolder.thumbnailView);

        // The final item is captured, so a tap opens the item bound now even in a recycled row.
        newsHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsItemActivity.start(context, item);
            }
        });

        return convertView;
    }

    public static class NewsHolder {
        LinearLayout layout;
        TextView titleView;
        TextView dateView;
        TextView bodyView;
        ImageView thumbnailView;
    }
}
