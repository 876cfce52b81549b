/*
 * Android service that enters the foreground in onCreate() and turns each start intent carrying a
 * "SENT_DATA" string extra into an UploadJob on the application's job manager. On API 26 and above
 * the foreground notification goes on its own channel; below that an empty Notification is used.
 * Returning START_STICKY asks the system to recreate the service after it is killed, and the
 * intent may then be null.
 */
package com.pridalor.nativ.framework.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.pridalor.nativ.NativApplication;
import com.pridalor.nativ.R;
import com.pridalor.nativ.framework.uploading.UploadJob;

public class UploadService extends Service {

	public UploadService() {
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			startForegroundWithChannel();
		}
		else {
			// Below API 26 no channel is needed; notification id 1 here and id 2 on newer versions
			// never meet, since only one branch runs on a given device.
			startForeground(1, new Notification());
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.O)
	private void startForegroundWithChannel()
	{
		// The channel uses IMPORTANCE_NONE, so the notification posted on it is not shown to the
		// user. Its own id: on the messages' channel "nativChannel" it would silence them too.
		String channelId = "nativUploadChannel";
		String channelName = "My Background Service";
		NotificationChannel chan = new NotificationChannel(channelId,
				channelName, NotificationManager.IMPORTANCE_NONE);
		chan.setLightColor(Color.BLUE);
		chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		assert manager != null;
		manager.createNotificationChannel(chan);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
		Notification notification = notificationBuilder.setOngoing(true)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("App is running in background")
				.setPriority(NotificationManager.IMPORTANCE_MIN)
				.setCategory(Notification.CATEGORY_SERVICE)
				.setAutoCancel(true)
				.build();
		startForeground(2, notification);
	}

	@Override
	/**
	 * initiates upload job with data as parameters
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A recreated sticky service gets a null intent, and an intent without the extra is
		// ignored; each new job starts with attempt 0.
		if( (intent != null) && intent.hasExtra("SENT_DATA") ) {
			NativApplication.getJobManager().addJob(new UploadJob(intent.getStringExtra("SENT_DATA"), 0));
		}

		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
