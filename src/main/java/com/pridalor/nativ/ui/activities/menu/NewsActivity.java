/*
 * News list screen. onCreate shows the progress bar and calls loadNews, which asks fetchNews for
 * items; fetchNews runs a NewsRequest, wraps each returned item in a NewsItemHolder and passes the
 * list on. Both ways back to the views go through Handlers made on the UI thread: success builds a
 * NewsAdapter and hides the progress bar, failure shows a toast and hides it.
 */
package com.pridalor.nativ.ui.activities.menu;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.pridalor.nativ.R;
import com.pridalor.nativ.clientsdk.model.NewsItemArray;
import com.pridalor.nativ.clientsdk.model.NewsItemArrayItem;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;
import com.pridalor.nativ.framework.callbacks.ResultCallback;
import com.pridalor.nativ.framework.model.NewsItemHolder;
import com.pridalor.nativ.framework.network.NewsRequest;
import com.pridalor.nativ.ui.activities.base.BaseActivity;
import com.pridalor.nativ.ui.adapters.NewsAdapter;

import java.util.ArrayList;
import java.util.List;

public class NewsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		showProgress();
		loadNews();
	}

	private void loadNews() {
		final ListView listView = findViewById(R.id.news_list_view);

		// Made on the UI thread during onCreate, so the adapter set-up posted through it runs
		// there, whichever thread calls onResult.
		final Handler handler = new Handler();

			fetchNews(new ResultCallback<List<NewsItemHolder>>() {
				@Override
				public void onResult(final List<NewsItemHolder> list) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							NewsAdapter adapter = new NewsAdapter(NewsActivity.this, list);
							listView.setAdapter(adapter);
							// Dividers are drawn in the transparent colour at 10 pixels high,
							// leaving plain gaps between rows.
							listView.setDivider(getResources().getDrawable(R.color.transperent_color));
							listView.setDividerHeight(10);
							hideProgress();
						}
					});

				}
			});
	}

	private void fetchNews(final ResultCallback<List<NewsItemHolder>> callback) {
		// Items collect in one list that goes to the callback once, after every entry of the
		// response has been wrapped; an empty response passes an empty list.
		final List<NewsItemHolder> items = new ArrayList<>();
		final Handler handler = new Handler();

		NewsRequest request = new NewsRequest(new ResultCallback<NewsItemArray>() {
			@Override
			public void onResult(NewsItemArray result) {
				for (NewsItemArrayItem itemArrayItem : result) {
					items.add(new NewsItemHolder(itemArrayItem));
				}
				// Called directly, not through the handler; loadNews does its own posting to the
				// UI thread.
				callback.onResult(items);
			}
		}, new ErrorCallback() {
			@Override
			public void onError() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// On failure the list stays empty and nothing retries; hiding the bar
						// stops the spinner from running on.
						Toast.makeText(NewsActivity.this, "Can't connect to server, please try again later", Toast.LENGTH_SHORT).show();
						hideProgress();
					}
				});
			}
		});
		request.execute();
	}

	public void showProgress() {
		ProgressBar progressBar = findViewById(R.id.news_pb);
		progressBar.setVisibility(View.VISIBLE);
	}

	public void hideProgress() {
		ProgressBar progressBar = findViewById(R.id.news_pb);
		// INVISIBLE keeps the bar's space in the layout, unlike GONE.
		progressBar.setVisibility(View.INVISIBLE);
	}

}
