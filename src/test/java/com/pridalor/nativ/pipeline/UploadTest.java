/*
 * Drives the upload pipeline end to end under Robolectric. A user records a clip and gets a
 * location fix, then ReportUploader creates the report on the test server and starts the upload
 * service. The tests capture the service's start intent and run the service by hand. Assertions
 * then read the fake server's stored report and uploaded bytes, the PostedReportsManager
 * singleton's counts and progress, the notification manager and the retry alarm. The
 * PipelineSupport helpers share the server field and app state with these tests, and md5 and
 * entries at the end decode what the server received.
 */
package com.pridalor.nativ.pipeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.gson.JsonObject;
import com.pridalor.nativ.R;
import com.pridalor.nativ.framework.session.LocationTracker;
import com.pridalor.nativ.framework.session.PostedReportsManager;
import com.pridalor.nativ.framework.session.ReportUploader;
import com.pridalor.nativ.framework.session.SoundPlayer;
import com.pridalor.nativ.ui.activities.menu.SettingsActivityV2;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Job 1: ReportUploader, UploadService, UploadJob and FileUploader from the recording to the stored zip. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest extends PipelineSupport {

    /** The recording is zipped, the report created at the last location, and the zip PUT. */
    @Test
    public void reportIsCreatedAndItsZipUploaded() throws Exception {
        signIn("0509000001");
        recordClip();
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled on the shadow manager before requestLocation so the tracker's request has
        // a provider. The fix simulated afterwards is the one the report's lat_to_display is
        // checked against: 32.08.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocationTracker.getInstance().requestLocation(app(), false);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(32.08);
        fix.setLongitude(34.78);
        shadowOf(locations).simulateLocation(fix);

        AtomicBoolean done = new AtomicBoolean();
        // upload needs a real built Activity. done flips when its completion callback runs, and
        // the test waits for it only after the service's start intent has been captured.
        ReportUploader.upload(Robolectric.buildActivity(Activity.class).setup().get(), () -> done.set(true));
        Intent start = awaitUploadStart();
        await(done::get);
        // sentData reads the JSON carried by the start intent. Its id keys the report on the
        // server, and file_path names the local zip. The zip must still exist at this point,
        // because its MD5 is compared with the one the report was created with.
        JSONObject data = sentData(start);
        int id = data.getInt("id");
        String zip = data.getString("file_path");
        JsonObject report = server.report(id);
        assertEquals(32.08, report.get("lat_to_display").getAsDouble(), 1e-9);
        assertEquals(md5(Files.readAllBytes(Paths.get(zip))),
                report.get("file_data_md5").getAsString());
        // One report is already counted as submitted before the service runs, so the count comes
        // from creating the report, not from the upload.
        assertEquals(1, PostedReportsManager.getInstance().getSubmittedCount());

        // The service is run with the captured intent. Notification 11 appearing and the approved
        // list holding one item after a refresh mark the end of the upload.
        runUploadService(start);
        NotificationManager notes = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(notes).getNotification(11) != null);
        await(() -> refreshed() && PostedReportsManager.getInstance().getApprovedItems().size() == 1);

        // entries keeps the stored order, so this also fixes the order: the clip before the audio.
        assertEquals(List.of("1.mp4", "audio.wav"), entries(server.upload(id)));
        assertTrue(received(id, 100));
        assertEquals(100, PostedReportsManager.getInstance().getSubmittedReport(id).getProgress());
        // A landed upload leaves no local zip and no retry alarm set.
        assertFalse(exists(zip));
        assertNull(retryAlarm());
        assertEquals("הקובץ הועלה בהצלחה", shadowOf(notes).getNotification(11).extras.getString(Notification.EXTRA_TEXT));
    }

    /**
     * The settings' notifications switch, turned off, silences the notification of a landed upload (here answered
     * 201 Created, which counts as landed too).
     */
    @Test
    public void uploadLandsSilentlyWithNotificationsOff() throws Exception {
        // One click turns the switch off, and this happens before the upload runs.
        Robolectric.buildActivity(SettingsActivityV2.class).setup().get().findViewById(R.id.setting_enable_push).performClick();
        Intent start = report("0509000002");
        String zip = sentData(start).getString("file_path");
        // Makes the server answer this report's upload with 201 instead of its usual reply.
        server.answerUploads(sentData(start).getInt("id"), 201);
        runUploadService(start);
        // With no notification to wait for, the deleted zip and the absent retry alarm are how the
        // test knows the upload landed.
        await(() -> !exists(zip) && retryAlarm() == null);
        Thread.sleep(500);  // the notification would follow the zip's deletion at once
        assertNull(shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(11));
    }

    /** A sound started while a landed upload's sound still plays gets its own completion callback. */
    @Test
    public void soundStartedDuringTheUploadSoundRunsItsCallback() {
        AtomicBoolean done = new AtomicBoolean();
        // The upload sound is started with no callback, and a second sound starts while it still
        // plays. The test passes only if the second sound's own callback fires.
        SoundPlayer.playUploadSuccessSound(null);
        SoundPlayer.playSubmissionSound(() -> done.set(true));
        await(done::get);
    }

    /** Without a session the server refuses the report: nothing is counted as sent or uploaded. */
    @Test
    public void refusedReportStartsNoUpload() throws Exception {
        // No signIn here, so there is no session and the server refuses to create the report.
        recordClip();
        AtomicBoolean done = new AtomicBoolean();
        ReportUploader.upload(Robolectric.buildActivity(Activity.class).setup().get(), () -> done.set(true));
        // done is still set after the refusal, so the callback runs on failure as well as on
        // success.
        await(done::get);
        assertEquals(0, PostedReportsManager.getInstance().getSubmittedCount());
        // No service start was queued: a refused report never reaches the upload service.
        assertNull(shadowOf(app()).peekNextStartedService());
    }

    /**
     * Hex MD5, two lowercase digits per byte; %02x keeps the leading zero, so byte 0x0a gives
     * "0a". This matches the form of the server's file_data_md5.
     */
    static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    /**
     * Collects only entry names, in stream order, without reading their contents. An empty array
     * yields an empty list.
     */
    static List<String> entries(byte[] zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) names.add(e.getName());
        }
        return names;
    }
}
