/*
 * Shared setup and helpers for the upload pipeline tests. Before each test it drops the
 * NotificationHelper instance, gives every MediaPlayer source a fixed media info, and registers a
 * progress receiver under the app's broadcast permission. report() chains sign-in, recordClip and
 * ReportUploader.upload up to the UploadService start that awaitUploadStart returns. Tests then
 * read that start's SENT_DATA, run it with runUploadService, and watch the progress list,
 * retryAlarm and the fake server. serverReport creates reports directly through the server's API,
 * bypassing the device's pipeline.
 */
package com.pridalor.nativ.pipeline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pridalor.nativ.AppTestSupport;
import com.pridalor.nativ.framework.services.UploadService;
import com.pridalor.nativ.framework.session.NotificationHelper;
import com.pridalor.nativ.framework.session.ReportUploader;
import com.pridalor.nativ.framework.session.SessionManager;
import com.pridalor.nativ.storage.StorageUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** What the pipeline's tests share: recorded clips, the progress broadcasts, the upload service. */
abstract class PipelineSupport extends AppTestSupport {
    /**
     * Senders must hold this permission, so the receiver only sees broadcasts the app itself could
     * send.
     */
    static final String PERMISSION = "com.pridalor.nativ.permission.BROADCAST_RECEIVE_PERMISSION";

    /** The "upload_proc_prog" broadcasts received the way the app's screens receive them. */
    final List<Intent> progress = new CopyOnWriteArrayList<>();

    @Before
    public void listenToProgress() {
        NotificationHelper.instance = null;  // it keeps the context of the application it was made in
        // Every source reports a 100 ms duration and no preparation delay, so playback completes
        // quickly on the looper.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // The receiver is registered on the application rather than an activity, so it hears
        // broadcasts for the whole test. A null handler means delivery on the main thread.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                progress.add(intent);
            }
        }, new IntentFilter("upload_proc_prog"), PERMISSION, null);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A clip as the recorder leaves it (big enough to be kept) and the voice note. */
    static void recordClip() throws IOException {
        // Creates the storage folder first; otherwise the writes below would fail with an
        // IOException.
        StorageUtil.ensureStorageDir();
        try (FileOutputStream clip = new FileOutputStream(StorageUtil.getVideoPath())) {
            // 1600 * 1024 = 1,638,400 bytes of zeros.
            clip.write(new byte[1600 * 1024]);
        }
        try (FileOutputStream voice = new FileOutputStream(StorageUtil.getAudioPath())) {
            // The voice note holds only a few text bytes, not real audio.
            voice.write("RIFF voice".getBytes());
        }
    }

    /** A signed-in user reports: the recording is handed to ReportUploader as MainFragment does. */
    static Intent report(String phone) throws Exception {
        signIn(phone);
        recordClip();
        // A freshly built and set-up activity serves as the context for the upload, with null as
        // the second argument.
        ReportUploader.upload(Robolectric.buildActivity(Activity.class).setup().get(), null);
        return awaitUploadStart();
    }

    /** Waits for the UploadService start the app asked for and returns its intent. */
    static Intent awaitUploadStart() {
        // The service start happens some time after upload returns, so the helper polls for it.
        await(() -> shadowOf(app()).peekNextStartedService() != null);
        Intent intent = shadowOf(app()).getNextStartedService();
        // Any other started service fails the test and names the component that was started.
        if (!UploadService.class.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent());
        }
        return intent;
    }

    static JSONObject sentData(Intent start) throws Exception {
        return new JSONObject(start.getStringExtra("SENT_DATA"));
    }

    /** Runs UploadService as the system would on that start, so it queues the UploadJob. */
    static void runUploadService(Intent start) {
        // The service gets the start intent with flags 0 and start id 1, as on a first start.
        Robolectric.buildService(UploadService.class, start).create().startCommand(0, 1);
    }

    /** The retry alarm AlarmScheduler set, or null. */
    static ShadowAlarmManager.ScheduledAlarm retryAlarm() {
        // Returns the next alarm scheduled on the shadow AlarmManager, or null when none is set.
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    /** A report of the signed-in user, created and uploaded on the server, with the given status. */
    static int serverReport(String status) throws Exception {
        // Posting an empty body with the user's token creates a report. The reply gives its
        // upload_link and report_id.
        JsonObject reply = JsonParser.parseString(post("/reports?in_app_token=" + SessionManager.getInstance().getToken(), "{}")).getAsJsonObject();
        // The zip is put at the upload link, so the report has an upload on the server.
        putZip(reply.get("upload_link").getAsString());
        int id = reply.get("report_id").getAsInt();
        // The status is stored as a string, matching what the app reads from page 0.
        server.report(id).addProperty("status", status);
        return id;
    }

    boolean received(int id, int value) {
        for (Intent i : progress) {
            // With Integer.MIN_VALUE as the default, a broadcast without a progress extra can
            // never match a real value such as -404.
            if (i.getIntExtra("id", -1) == id && i.getIntExtra("progress", Integer.MIN_VALUE) == value) return true;
        }
        return false;
    }

    boolean refreshed() {
        for (Intent i : progress) {
            // Any refresh_all broadcast so far counts. Tests clear the list when they need to wait
            // for a new one.
            if (i.getBooleanExtra("refresh_all", false)) return true;
        }
        return false;
    }

    static boolean exists(String path) {
        return new File(path).exists();
    }
}
