/*
 * Runs the upload pipeline against a server told to fail a report's uploads with a given error
 * code. A SlowDown failure sends -404 progress and sets a repeating retry alarm. Firing the alarm
 * starts UploadService again; a success then clears the alarm and deletes the zip. ExpiredToken is
 * logged as not retried and sets no alarm. cancelUpload clears the alarm, after which retryUpload
 * starts nothing. A boot broadcast re-arms the alarm for the report, and the uploading tab of
 * ReportsActivity follows the same steps.
 */
package com.pridalor.nativ.pipeline;

import static com.pridalor.nativ.pipeline.UploadTest.entries;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.pridalor.nativ.R;
import com.pridalor.nativ.framework.session.PostedReportsManager;
import com.pridalor.nativ.framework.session.ReportUploader;
import com.pridalor.nativ.framework.session.UploadTags;
import com.pridalor.nativ.ui.activities.reports.ReportsActivity;
import com.pridalor.nativ.ui.reports.UploadingReportsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/** Job 2: a failed PUT, the retry alarm, an expired link, a cancelled upload, a reboot. */
@RunWith(RobolectricTestRunner.class)
public class RetryTest extends PipelineSupport {

    @Test
    public void failedUploadIsRetriedByTheAlarm() throws Exception {
        Intent start = report("0509000101");
        int id = sentData(start).getInt("id");
        // The server will refuse this report's uploads with the SlowDown code until told
        // otherwise.
        server.failUploads(id, "SlowDown");
        runUploadService(start);
        await(() -> received(id, -404) && retryAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm alarm = retryAlarm();
        // The retry repeats every 300,000 ms, that is, five minutes.
        assertEquals(300000, alarm.interval);
        assertNull(server.upload(id));

        // Passing null lets the next upload succeed.
        server.failUploads(id, null);
        // Firing the alarm sends its PendingIntent, which leads to a new UploadService start.
        alarmManager().fireAlarm(alarm);
        runUploadService(awaitUploadStart());
        String zip = sentData(start).getString("file_path");
        // A landed upload clears the alarm, deletes the local zip and moves the report into the
        // approved list.
        await(() -> server.upload(id) != null && retryAlarm() == null && !exists(zip)
                && PostedReportsManager.getInstance().getApprovedItems().size() == 1);
    }

    /**
     * The reports screen, open while the report's zip has not arrived, keeps it in the uploading tab: waiting, then
     * failed with its re-upload button, which sends the same zip; once it lands it awaits the form.
     */
    @Test
    public void uploadingTabFollowsTheUploadAndItsRetry() throws Exception {
        Intent start = report("0509000105");
        int id = sentData(start).getInt("id");
        ReportsActivity screen = Robolectric.buildActivity(ReportsActivity.class).setup().get();
        // The screen's first refresh must arrive before its tabs are read.
        await(this::refreshed);
        ListView uploading = (ListView) in(screen, UploadingReportsFragment.class, R.id.list_view);
        row(uploading, id);
        // The report is the only row, so child 0 is its row.
        assertEquals("ממתין לשליחה", str(uploading.getChildAt(0).findViewById(R.id.progress_text)));

        server.failUploads(id, "SlowDown");
        runUploadService(start);
        await(() -> received(id, -404));
        row(uploading, id);
        // The uploading tab's button counts the failed report, which stays in that tab.
        assertEquals("בהעלאה (1)", str(screen.findViewById(R.id.btn_1)));
        assertEquals("העלה מחדש", str(uploading.getChildAt(0).findViewById(R.id.progress_text)));

        server.failUploads(id, null);
        // Tapping the failed row's progress area sends the same zip again.
        uploading.getChildAt(0).findViewById(R.id.progress_layout).performClick();
        runUploadService(awaitUploadStart());
        await(() -> str(screen.findViewById(R.id.btn_2)).equals("ממתין לטופס (1)")
                && str(screen.findViewById(R.id.btn_1)).equals("בהעלאה (0)"));
        // The landed zip must hold two entries, as UploadTest.entries lists them.
        assertEquals(2, entries(server.upload(id)).size());
    }

    @Test
    public void expiredLinkIsNotRetried() throws Exception {
        Intent start = report("0509000102");
        int id = sentData(start).getInt("id");
        server.failUploads(id, "ExpiredToken");
        runUploadService(start);
        // The refusal to retry is seen only in the upload log, so the log is polled for it.
        await(() -> ShadowLog.getLogsForTag(UploadTags.getFileUploadTag()).stream()
                .anyMatch(log -> log.msg.contains("WILL NOT RETRY")));
        // The uploading tab shows a failed row (and its re-upload button) for -404 only.
        await(() -> received(id, -404));
        // A link that has expired never gets a retry alarm.
        assertNull(retryAlarm());
    }

    @Test
    public void cancelledUploadIsDropped() throws Exception {
        Intent start = report("0509000103");
        int id = sentData(start).getInt("id");
        server.failUploads(id, "SlowDown");
        runUploadService(start);
        await(() -> retryAlarm() != null);

        ReportUploader.cancelUpload(id);
        await(this::refreshed);
        // Cancelling removes the alarm and takes the report out of the submitted count.
        assertNull(retryAlarm());
        assertEquals(0, PostedReportsManager.getInstance().getSubmittedCount());
        ReportUploader.retryUpload(id);
        // A retry after the cancel starts no service.
        assertNull(shadowOf(app()).peekNextStartedService());
    }

    /** A reboot drops the alarms: the boot broadcast, with no id of its own, re-arms the retry of the report. */
    @Test
    public void bootReArmsTheRetryAndStartsNoUpload() throws Exception {
        Intent start = report("0509000104");
        int id = sentData(start).getInt("id");
        server.failUploads(id, "SlowDown");
        runUploadService(start);
        await(() -> retryAlarm() != null);
        ((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).cancel(retryAlarm().operation);

        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // The manifest has two receivers for BOOT_COMPLETED, and both get the broadcast.
        assertEquals(2, shadowOf(app()).getReceiversForIntent(boot).size());
        app().sendBroadcast(boot);
        // Idling the main looper delivers the broadcast to both receivers.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app()).peekNextStartedService());
        assertNotNull(retryAlarm());
        // The re-armed alarm names this report through arg_upload_item_id, although the boot
        // broadcast carried no id.
        assertEquals(id, shadowOf(retryAlarm().operation).getSavedIntent().getIntExtra("arg_upload_item_id", -1));
    }

    static ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }
}
