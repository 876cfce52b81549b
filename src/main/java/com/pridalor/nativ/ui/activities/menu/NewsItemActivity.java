/*
 * Detail screen for one news item: a header with title, body and formatted date sits above a list
 * of the item's media. The item comes from the static handoff filled by start or, after
 * recreation, from JSON saved in onSaveInstanceState. setupAdapter then adds the header and sets a
 * NewsMediaAdapter over the same item, so newsItem must be non-null before it runs, since the
 * header reads it directly.
 */
package com.pridalor.nativ.ui.activities.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pridalor.nativ.R;
import com.pridalor.nativ.clientsdk.model.NewsItemArrayItem;
import com.pridalor.nativ.common.logging.AppLogger;
import com.pridalor.nativ.framework.model.NewsItemHolder;
import com.pridalor.nativ.ui.activities.base.BaseActivity;
import com.pridalor.nativ.ui.adapters.NewsMediaAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NewsItemActivity extends BaseActivity {

	private NewsItemHolder newsItem;
	/**
	 * The item is handed over through this static field, not the intent. start() fills it and
	 * onCreate takes it once and clears it; the saved state keeps it for a recreated screen.
	 */
	private static NewsItemHolder pendingNewsItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_item);

		consumePendingItem();
		// A screen the system recreates finds no pending item and takes its own from the saved state.
		if (newsItem == null && savedInstanceState != null) {
			// Gson turns the saved JSON back into a NewsItemArrayItem, which is wrapped in a new
			// holder like the ones the news list builds.
			newsItem = new NewsItemHolder(new Gson().fromJson(savedInstanceState.getString("news_item"), NewsItemArrayItem.class));
		}

		setupAdapter();
	}

	private void setupAdapter() {
		// The header is added before the adapter is set; older ListView versions reject
		// addHeaderView once an adapter is in place.
		addHeader();

		final ListView listView = findViewById(R.id.list_view);
		listView.setAdapter(new NewsMediaAdapter(this, newsItem));
	}

	private void addHeader() {
		ListView listView = findViewById(R.id.list_view);
		// Inflated with a null parent, so the root's layout parameters from the XML are not
		// applied.
		LinearLayout header = (LinearLayout) getLayoutInflater().inflate(R.layout.news_item_grid_view_header, null);
		((TextView) header.findViewById(R.id.news_item_header_title)).setText(newsItem.getNewsItem().getTitle());
		((TextView) header.findViewById(R.id.news_item_header_body)).setText(newsItem.getNewsItem().getBody());

		// Shows day.month.year, hour:minute in 24-hour time, in the device's default locale and
		// time zone.
		SimpleDateFormat dateFormatter = new SimpleDateFormat("dd.MM.yyyy, HH:mm");

		// Expects a timestamp with date, time, milliseconds and a numeric zone offset.
		SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		// Fallback: when parsing fails the header shows the current time instead of a blank date.
		Date date = new Date();

		try {
			date = dateParser.parse(newsItem.getNewsItem().getCreatedAt());
		} catch (ParseException e) {
			if (e != null) {
				AppLogger.errorSafe("NewsItemActivity", e.getMessage());
				e.printStackTrace();
			}
		}

		((TextView) header.findViewById(R.id.news_item_header_date)).setText("דיווח מה-" + dateFormatter.format(date));
		listView.addHeaderView(header);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the inner item is saved, as JSON under news_item, the key onCreate reads back.
		outState.putString("news_item", new Gson().toJson(newsItem.getNewsItem()));
	}

	private void consumePendingItem() {
		if (pendingNewsItem != null) {
			newsItem = pendingNewsItem;
			pendingNewsItem = null;
		}
	}

	/**
	 * The static field is set before startActivity, so the item is in place by the time the new
	 * screen's onCreate runs; the intent itself carries no extras.
	 */
	public static void start(Context context, NewsItemHolder newsItem) {
		Intent intent = new Intent(context, NewsItemActivity.class);
		NewsItemActivity.pendingNewsItem = newsItem;
		context.startActivity(intent);
	}
}
