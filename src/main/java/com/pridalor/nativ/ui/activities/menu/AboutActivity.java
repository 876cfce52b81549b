/*
 * About screen showing a version label, with three of its views wired to post notifications. Each
 * click calls showNotification with an id and a title; that method makes a NotificationHelper,
 * picks a builder by id and posts it under that same id.
 */
package com.pridalor.nativ.ui.activities.menu;

import android.app.Notification;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pridalor.nativ.NativApplication;
import com.pridalor.nativ.R;
import com.pridalor.nativ.common.logging.AppLogger;
import com.pridalor.nativ.framework.session.NotificationHelper;
import com.pridalor.nativ.ui.activities.base.BaseActivity;

public class AboutActivity extends BaseActivity {

	private NotificationHelper notificationHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		try {
			getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			if (e != null) {
				AppLogger.errorSafe("AboutActivity", e.getMessage());
				e.printStackTrace();
			}
		}

		TextView versionTextView = findViewById(R.id.version_number);
		versionTextView.setText("15" + " beta");

		findViewById(R.id.header).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The header and the body text both use id 1100 and differ only in title.
				showNotification(1100, "הקובץ עולה...");
			}
		});

		findViewById(R.id.text).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showNotification(1100, "הקובץ עולה...2");
			}
		});

		findViewById(R.id.version_number).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showNotification(1200, "הקובץ עולה...3");
			}
		});
	}


	/**
	 * The id picks the action: 1100 builds the primary notification, 1200 and 1201 build secondary
	 * ones with different bodies, 1101 cancels id 1100 and posts nothing, and any other id leaves
	 * the builder null so nothing is posted. Example: showNotification(1200, t) builds a secondary
	 * notification with body body3 and posts it as 1200.
	 */
	public void showNotification(int notificationId, String title) {
		// A new helper is built on each call from the application context, not from this activity.
		notificationHelper = new NotificationHelper(NativApplication.getAppContext());

		Notification.Builder notification = null;

		switch (notificationId) {
		case 1100:
			notification = notificationHelper.buildNotification(title, "body1", null);
			break;
		case 1101:
			notificationHelper.cancelNotification(1100);
			break;
		case 1200:
			notification = notificationHelper.buildSecondaryNotification(title, "body3", null);
			break;
		case 1201:
			notification = notificationHelper.buildSecondaryNotification(title, "body4", null);
			break;
		}

		if (notification != null) {
			notificationHelper.postNotification(notificationId, notification);
		}

	}

}
