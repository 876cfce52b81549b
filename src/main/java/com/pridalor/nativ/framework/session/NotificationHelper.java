/*
 * Wraps the application context to build and post system notifications through a
 * NotificationManager fetched on first use. Construction registers the default channel on Android
 * O and later, so the instance from getInstance has that channel ready before buildNotification
 * targets it. showNotification handles only ids 1 and 3, builds a big-text notification for them
 * and posts it under that id. A later post with the same id replaces the earlier one.
 */
package com.pridalor.nativ.framework.session;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;

import com.pridalor.nativ.NativApplication;
import com.pridalor.nativ.R;

public class NotificationHelper extends ContextWrapper {
    /**
     * Set lazily by getInstance without synchronization; the public constructor also allows
     * separate instances.
     */
    public static NotificationHelper instance;

    public static NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper(NativApplication.getAppContext());
        }
        return instance;
    }

    /**
     * Any id other than 1 or 3 posts nothing. Id 3 first cancels every notification this app is
     * showing, then posts the new one.
     */
    public void showNotification(int id, String title, String text, PendingIntent pendingIntent) {
        Notification.Builder builder = null;

        switch (id) {
            case 1:
                builder = buildNotification(title, text, pendingIntent);
                break;
            case 3:
                getNotificationManager().cancelAll();
                builder = buildNotification(title, text, pendingIntent);
                break;
            default:
                break;
        }

        if (builder != null)
            postNotification(id, builder);
    }

    private NotificationManager notificationManager;

    public NotificationHelper(Context context) {
        super(context);
        // Channels exist only from Android O; older versions build notifications without a
        // channel.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel's visible name comes from the same string resource as its id.
            CharSequence name = getString(R.string.default_notification_channel_id);
            NotificationChannel mChannel = new NotificationChannel(getString(R.string.default_notification_channel_id), name, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setLightColor(Color.GREEN);
            // Notifications on this channel play no sound.
            mChannel.setSound(null, null);
            mChannel.setShowBadge(true);

            getNotificationManager().createNotificationChannel(mChannel);
        }
    }

    /**
     * The message is set only through BigTextStyle, with no setContentText call.
     */
    public Notification.Builder buildNotification(String title, String msg, PendingIntent pendingIntent) {

        Notification.Builder builder = null;

        Notification.BigTextStyle notiStyle = new Notification.BigTextStyle();
        notiStyle.bigText(msg);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(NativApplication.getAppContext(), getString(R.string.default_notification_channel_id))
                    .setContentTitle(title)
                    .setStyle(notiStyle)
                    .setSmallIcon(getSmallIconResId())
                    .setAutoCancel(true);
        }
        else {
            builder = new Notification.Builder(NativApplication.getAppContext())
                    .setContentTitle(title)
                    .setStyle(notiStyle)
                    .setSmallIcon(getSmallIconResId())
                    .setAutoCancel(true);
        }

        // With a null pending intent the notification has no tap action.
        if (pendingIntent != null)
            builder.setContentIntent(pendingIntent);

        return builder;
    }

    /**
     * Plain text variant on a separate channel id; posting it on Android O or later requires that
     * channel to exist, and this class does not create it.
     */
    public Notification.Builder buildSecondaryNotification(String title, String msg, PendingIntent pendingIntent) {

        Notification.Builder builder = null;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(NativApplication.getAppContext(),
                    "second_notification_channel")
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setSmallIcon(getSmallIconResId())
                    .setAutoCancel(true);
        }
        else {
            builder = new Notification.Builder(NativApplication.getAppContext())
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setSmallIcon(getSmallIconResId())
                    .setAutoCancel(true);
        }

        if (pendingIntent != null)
            builder.setContentIntent(pendingIntent);

        return builder;
    }

    /**
     * Posting with an id that is already shown replaces that notification.
     */
    public void postNotification(int id, Notification.Builder builder) {
        getNotificationManager().notify(id, builder.build());
    }

    /**
     * Looked up on first use and cached for later calls.
     */
    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    public void cancelNotification(int id) {
        getNotificationManager().cancel(id);
    }

    private int getSmallIconResId() {
        return R.mipmap.ic_launcher;
    }
}
