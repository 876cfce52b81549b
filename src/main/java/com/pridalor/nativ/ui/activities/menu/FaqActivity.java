/*
 * FAQ screen whose play button opens SimpleVideoActivity with a fixed tutorial video address.
 */
package com.pridalor.nativ.ui.activities.menu;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.pridalor.nativ.R;
import com.pridalor.nativ.ui.activities.base.BaseActivity;
import com.pridalor.nativ.ui.activities.video.SimpleVideoActivity;

public class FaqActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_faq);

		setupViews();
	}

	/**
	 * Also gives the main TextView a ScrollingMovementMethod, so long text scrolls by touch inside
	 * the view's own bounds.
	 */
	private void setupViews() {
		findViewById(R.id.tutorial_video_play).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                SimpleVideoActivity.start(FaqActivity.this, "https://media.example/tutorial-video.mp4", null);
			}
		});

		((TextView) findViewById(R.id.activity_faq_main_text)).setMovementMethod(new ScrollingMovementMethod());
	}
}
