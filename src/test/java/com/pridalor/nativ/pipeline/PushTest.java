/*
 * Feeds Firebase messaging intents straight into FCMCallbackService and reads the notification it
 * posts under id 3. Opening a notification sends its content intent, which starts SplashActivity.
 * The splash is built until it starts MainActivity, and creating MainActivity with that intent
 * starts the screen the push named: report details for a linkable_id, or the reports screen's
 * waiting tab for AWAITING_FORM. A third test checks that an UploadService's notice leaves the
 * message channel audible.
 */
package com.pridalor.nativ.pipeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.pridalor.nativ.R;
import com.pridalor.nativ.common.fcm.FCMCallbackService;
import com.pridalor.nativ.framework.services.UploadService;
import com.pridalor.nativ.ui.activities.SplashActivity;
import com.pridalor.nativ.ui.activities.reports.ReportDetailsActivityV2;
import com.pridalor.nativ.ui.activities.reports.ReportsActivity;
import com.pridalor.nativ.ui.activities.video.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 4: a push message becomes a notification that opens the screen it names. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends PipelineSupport {

    @Test
    public void pushOpensTheLinkedReport() throws Exception {
        String phone = "0509000301";
        member(phone);
        int id = serverReport("3");

        // The report id travels as a string in linkable_id, with no client action.
        Notification note = push("הדיווח שלך עודכן", "", String.valueOf(id));
        assertEquals(app().getString(R.string.default_notification_channel_id), note.getChannelId());
        // The title is fixed and does not come from the message.
        assertEquals("PridaLor", note.extras.getString(Notification.EXTRA_TITLE));
        // The message is shown as the big-text body.
        assertEquals("הדיווח שלך עודכן", note.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        Intent details = open(note);
        assertEquals(ReportDetailsActivityV2.class.getName(), details.getComponent().getClassName());
        // The details screen gets the report id, parsed back into an int extra.
        assertEquals(id, details.getIntExtra("id", -1));
        // The start's user update carried this device's push token.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.user(phone).get("device_token").getAsString());
    }

    @Test
    public void awaitingFormPushOpensTheReportsScreen() throws Exception {
        member("0509000302");
        Intent next = open(push("יש דיווח שממתין לטופס", "AWAITING_FORM", ""));
        assertEquals(ReportsActivity.class.getName(), next.getComponent().getClassName());
        // An AWAITING_FORM action ignores the empty linkable_id and opens the waiting tab.
        assertEquals(true, next.getBooleanExtra("redirectToWaiting", false));
    }

    /** An upload's foreground notice must not silence the channel the messages come on. */
    @Test
    public void pushAfterAnUploadIsStillShown() {
        // Only onCreate runs, enough for the service to set up its own channel and notice.
        Robolectric.buildService(UploadService.class).create();
        Notification note = push("הודעה", "", "");
        NotificationManager notes = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // A channel at IMPORTANCE_NONE would hide every push posted on it.
        assertNotEquals(NotificationManager.IMPORTANCE_NONE, notes.getNotificationChannel(note.getChannelId()).getImportance());
    }

    /** The message as Firebase delivers it to the app's messaging service. */
    private static Notification push(String message, String action, String linkableId) {
        // Builds the intent Firebase sends to a messaging service, with the app's payload keys as
        // plain string extras.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("message", message)
                .putExtra("client_action", action).putExtra("linkable_id", linkableId);
        Robolectric.buildService(FCMCallbackService.class, event).create().startCommand(0, 1);
        // Id 3 is where the service posts message notifications; a missing one gives null and
        // fails the caller.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3);
    }

    /** Taps the notification and follows the start screen to the main one; returns what that opens. */
    private static Intent open(Notification note) throws Exception {
        // Sending the PendingIntent starts the activity recorded on the application's shadow.
        note.contentIntent.send();
        Intent splash = shadowOf(app()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        Activity start = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        // The splash moves on only after its own work, so its next start is polled.
        await(() -> shadowOf(start).peekNextStartedActivity() != null);
        Intent main = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Only create runs: MainActivity starts the linked screen from onCreate.
        Activity home = Robolectric.buildActivity(MainActivity.class, main).create().get();
        return shadowOf(home).getNextStartedActivity();
    }
}
