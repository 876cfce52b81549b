/*
 * Keeps one repeating broadcast alarm that drives upload retries for a single item id.
 * scheduleRepeating() cancels first, then enables the receiver component and sets an inexact
 * repeating alarm; cancelAlarm() disables the component and removes the alarm. Both build the
 * PendingIntent from the same target class and request code 777, and PendingIntent matching
 * ignores extras, so cancelAlarm() finds the alarm even though its intent carries no id.
 */
package com.pridalor.nativ.framework.uploading;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.pixplicity.easyprefs.library.Prefs;

public class AlarmScheduler {

    /**
     * Request code 777 is fixed, so scheduling for a new id replaces any earlier alarm. Only one
     * exists at a time. The id is also kept in Prefs, for the reschedule after a reboot.
     */
    public static void scheduleRepeating( Context context, Class<?> targetClass, Integer id ) {

        cancelAlarm(context, targetClass);

        ComponentName receiver = new ComponentName(context, targetClass);

        // Enabled here and disabled in cancelAlarm(), so the receiver component gets broadcasts
        // only while an alarm is scheduled.
        context.getPackageManager().setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        Intent alarmIntent = new Intent(context, targetClass);
        alarmIntent.putExtra( ALARM_UPLOAD_ITEM_ID, id );
        Prefs.putInt( ALARM_UPLOAD_ITEM_ID, id );

        PendingIntent pendingAlarmIntent = PendingIntent.getBroadcast(context, 777, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );

        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarm != null)
        {
            // The first broadcast is due right away, then about every 300000 ms (five minutes);
            // the system may shift and batch inexact alarms.
            alarm.setInexactRepeating( AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 300000, pendingAlarmIntent );
        }
    }

    public static void cancelAlarm( Context context, Class<?> targetClass ) {

        ComponentName receiver = new ComponentName(context, targetClass);

        context.getPackageManager().setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);

        Intent alarmIntent = new Intent(context, targetClass);
        PendingIntent pendingAlarmIntent = PendingIntent.getBroadcast(context, 777, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );

        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarm != null) {
            alarm.cancel(pendingAlarmIntent);
            // Cancelling the PendingIntent itself too means the next getBroadcast() creates a new
            // one.
            pendingAlarmIntent.cancel();
        }
    }

    static final String ALARM_UPLOAD_ITEM_ID = "arg_upload_item_id";
}
