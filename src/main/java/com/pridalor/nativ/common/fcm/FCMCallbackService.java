/*
 * Turns each incoming Firebase Cloud Messaging message into a local notification.
 * onMessageReceived logs the sender and hands the data payload to showNotification. That method
 * reads linkable_id, client_action and message, using "" for any that are absent or null. It then
 * builds an intent that reopens SplashActivity with the first two as extras, wraps it in a
 * PendingIntent with request code 10, and posts it through NotificationHelper with the fixed id 3
 * and the title "PridaLor".
 */
package com.pridalor.nativ.common.fcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pridalor.nativ.NativApplication;
import com.pridalor.nativ.framework.session.NotificationHelper;
import com.pridalor.nativ.ui.activities.SplashActivity;

import java.util.Map;

public class FCMCallbackService extends FirebaseMessagingService {

  @Override
  public void onMessageReceived(RemoteMessage message) {
    Log.d("FCMCallbackService", "From:" + message.getFrom());
    Log.d("wowNotifications", "onMessageReceived");

    // Only the data map is used; any notification block in the message is ignored here.
    showNotification(message.getData());
  }

  //------------------------------------------------------------------------------------------//
  //-------------------------------- Private methods -----------------------------------------//
  //------------------------------------------------------------------------------------------//

  private void showNotification(Map<String, String> data) {
    String linkable_id = "";
    String client_action = "";

    // Defaults to "" so the extras put on the intent are never null and SplashActivity can read
    // them without a null check.
    if (data.containsKey("linkable_id") && data.get("linkable_id") != null)
      linkable_id = data.get("linkable_id");

    if (data.containsKey("client_action") && data.get("client_action") != null)
      client_action = data.get("client_action");

    Context context = NativApplication.getAppContext();

    Intent intent = new Intent(context, SplashActivity.class);
    intent.putExtra("client_action", client_action);
    intent.putExtra("linkable_id", linkable_id);
    // NEW_TASK is needed to start an activity from a service context; CLEAR_TASK drops any
    // existing task so the app restarts from the splash screen, and NO_HISTORY keeps the splash
    // off the back stack.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TASK);

    // Because the request code is always 10 and FLAG_UPDATE_CURRENT is set, each new message
    // reuses the same PendingIntent and replaces its extras with the latest ones.
    PendingIntent pIntent = PendingIntent.getActivity(NativApplication.getAppContext(), 10,
            intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    String message = "";
    if (data.containsKey("message") && data.get("message") != null)
      message = data.get("message");

    NotificationHelper.getInstance().showNotification(3, "PridaLor", message, pIntent);
  }
}
