package com.pridalor.nativ.framework.uploading;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pixplicity.easyprefs.library.Prefs;
import com.pridalor.nativ.framework.session.ReportUploader;
import com.pridalor.nativ.storage.StorageState;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// The boot broadcast carries no item id, so the one AlarmScheduler kept stands in. -1 means
		// there is none, and both branches skip work for it.
		int id = intent.getIntExtra(AlarmScheduler.ALARM_UPLOAD_ITEM_ID, Prefs.getInt(AlarmScheduler.ALARM_UPLOAD_ITEM_ID, -1));

		// reschedule the alarm on system reboot
		if ((intent.getAction() != null) && (context != null) && intent.getAction().equalsIgnoreCase("android.intent.action.BOOT_COMPLETED")) {

			if(id != -1) AlarmScheduler.scheduleRepeating(context, AlarmReceiver.class, id);
			return;
		}

		// A retry runs only when storage is available.
		if (context != null && StorageState.isAvailable(context)) {

			if(id != -1) ReportUploader.retryUpload(id);
		}

	}
}
