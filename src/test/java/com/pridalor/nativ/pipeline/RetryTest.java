package com.pridalor.nativ.pipeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.pridalor.nativ.framework.session.PostedReportsManager;
import com.pridalor.nativ.framework.session.ReportUploader;
import com.pridalor.nativ.framework.session.UploadTags;

import org.junit.Test;
import org.junit.runner.RunWith;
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
        server.failUploads(id, "SlowDown");
        runUploadService(start);
        await(() -> received(id, -404) && retryAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm alarm = retryAlarm();
        assertEquals(300000, alarm.interval);
        assertNull(server.upload(id));

        server.failUploads(id, null);
        alarmManager().fireAlarm(alarm);
        runUploadService(awaitUploadStart());
        String zip = sentData(start).getString("file_path");
        await(() -> server.upload(id) != null && retryAlarm() == null && !exists(zip)
                && PostedReportsManager.getInstance().getApprovedItems().size() == 1);
    }

    @Test
    public void expiredLinkIsNotRetried() throws Exception {
        Intent start = report("0509000102");
        int id = sentData(start).getInt("id");
        server.failUploads(id, "ExpiredToken");
        runUploadService(start);
        await(() -> ShadowLog.getLogsForTag(UploadTags.getFileUploadTag()).stream()
                .anyMatch(log -> log.msg.contains("WILL NOT RETRY")));
        // The uploading tab shows a failed row (and its re-upload button) for -404 only.
        await(() -> received(id, -404));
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
        assertNull(retryAlarm());
        assertEquals(0, PostedReportsManager.getInstance().getSubmittedCount());
        ReportUploader.retryUpload(id);
        assertNull(shadowOf(app()).peekNextStartedService());
    }

    @Test
    public void bootStartsNoUpload() throws Exception {
        Intent start = report("0509000104");
        server.failUploads(sentData(start).getInt("id"), "SlowDown");
        runUploadService(start);
        await(() -> retryAlarm() != null);

        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(2, shadowOf(app()).getReceiversForIntent(boot).size());
        app().sendBroadcast(boot);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app()).peekNextStartedService());
    }

    static ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }
}
