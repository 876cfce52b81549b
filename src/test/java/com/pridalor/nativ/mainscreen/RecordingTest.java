/*
 * Drives MainActivity's recording and reporting through time by advancing Robolectric's main
 * looper, with idleFor or the inherited pass. This lets clip rotation, the report countdown, the
 * two-second tap guard and the 5-second auto start play out. The assertions treat state() as 1
 * while recording and 2 while a report counts down. Clips are faked by writing zero bytes to the
 * path StorageUtil gives. Speech, remote keys and location fixes are injected through Robolectric
 * shadows and dispatchKeyEvent.
 */
package com.pridalor.nativ.mainscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.content.pm.ActivityInfo;
import android.location.*;
import android.os.*;
import android.speech.SpeechRecognizer;
import android.view.*;
import com.pridalor.nativ.R;
import com.pridalor.nativ.framework.services.UploadService;
import com.pridalor.nativ.framework.session.AppSettings;
import com.pridalor.nativ.storage.StorageUtil;
import com.pridalor.nativ.ui.activities.video.MainActivity;
import com.pridalor.nativ.ui.dialogs.ConnectDialog;
import java.io.*;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Recording in clips, reporting by tap, voice or remote key, location while recording. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest extends MainScreenSupport {

    @Test
    public void recordsInRotatingClipsShowingTheSize() throws Exception {
        MainActivity main = recording("0532000001");
        String first = StorageUtil.getVideoPath();
        // 2 * 1024 * 1024 = 2,097,152 bytes, which the size text is expected to show as 2.0MB.
        write(first, 2 * 1024 * 1024);
        await(() -> text(main, R.id.fileSizeText).equals("2.0MB") && shown(main, R.id.fileSizeText));
        // a clip ends after 30 s and the next of the three starts at once
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // Only the clip path changes when the next clip starts; the screen stays in state 1
        // throughout.
        await(() -> !StorageUtil.getVideoPath().equals(first));
        assertEquals(1, state());

        click(main, R.id.stopRecordBtn);
        click(main, R.id.stopRecordBtn);  // one tap in two seconds counts
        // Only the first of the two taps took effect. The start label shows that recording stopped
        // and was not toggled back on.
        assertEquals("התחל צילום", text(main, R.id.stopRecordBtn));
        // 2100 ms clears the two-second guard, so the next tap counts and recording starts again.
        pass(2100);
        click(main, R.id.stopRecordBtn);
        awaitState(1);
        assertFalse("a new recording starts in an empty folder", new File(first).exists());
    }

    @Test
    public void reportCountsDownRestartsRecordingAndSends() throws Exception {
        MainActivity main = recording("0532000002");
        // 1600 * 1024 bytes is the same size that PipelineSupport.recordClip writes for a clip
        // that is kept.
        write(StorageUtil.getVideoPath(), 1600 * 1024);
        click(main, R.id.reportLayout);
        // One tap on the report panel switches the screen to state 2. It shows the describe prompt
        // and a cancel button.
        assertEquals(2, state());
        assertEquals("נא תאר את העבירה", text(main, R.id.reportButton));
        assertTrue(shown(main, R.id.cancelButton));
        // The counter is polled until it reads 14, which proves it is ticking down from 15.
        await(() -> text(main, R.id.reportCounterText).equals("14"));
        pass(13000);  // the counter reaches 0 on real time
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The upload service is not started by the click itself, so the test polls until a start
        // appears.
        await(() -> app.peekNextStartedService() != null);
        Intent upload = app.getNextStartedService();
        assertEquals(UploadService.class.getName(), upload.getComponent().getClassName());
        JSONObject sent = new JSONObject(upload.getStringExtra("SENT_DATA"));
        // The md5 the app puts in SENT_DATA must equal the one the fake server stored for the
        // report with that id.
        assertEquals(sent.getString("md5"), server.report(sent.getInt("id")).get("file_data_md5").getAsString());
        // After the report is sent, the screen returns to recording.
        awaitState(1);
    }

    @Test
    public void cancelStopsTheCountdown() throws Exception {
        MainActivity main = recording("0532000003");
        click(main, R.id.reportLayout);
        pass(1500);  // the submission sound ends and the voice note starts; the panel now cancels
        // Once the voice note has started, a second tap on the same panel cancels the report.
        click(main, R.id.reportLayout);
        assertEquals(1, state());
        assertFalse(shown(main, R.id.reportCounterText));
        pass(4500);
        // After 4.5 s more the counter still reads 15: it was reset and did not run on.
        assertEquals("15", text(main, R.id.reportCounterText));
        // A cancelled report never starts UploadService.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
    }

    @Test
    public void reportCountdownEndsWithTheScreen() throws Exception {
        MainActivity main = recording("0532000007");
        write(StorageUtil.getVideoPath(), 1600 * 1024);
        click(main, R.id.reportLayout);
        controllerOf(main).pause().stop().destroy();  // the screen goes while the countdown runs
        // 23 s covers the 15-second countdown with time to spare. An upload would have started by
        // now if the countdown had outlived the activity.
        pass(23000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
    }

    @Test
    public void autoStartWaitsWhileTheScreenIsLeft() throws Exception {
        MainActivity main = recording("0532000008");
        String clip = StorageUtil.getVideoPath();
        write(clip, 1024);
        controllerOf(main).pause().resume();  // back on the screen: recording starts again 5 s later
        controllerOf(main).pause();  // unless the user has left again
        pass(5500);
        // 5.5 s passes the 5-second auto start. A new recording empties the folder, so the clip
        // surviving shows that none began.
        assertTrue(new File(clip).exists());
    }

    @Test
    public void landscapeDeviceRecordsInLandscape() throws Exception {
        // Both the display's natural orientation and the resource qualifiers are landscape, so the
        // screen starts in landscape.
        ShadowDisplayManager.setNaturallyPortrait(Display.DEFAULT_DISPLAY, false);
        RuntimeEnvironment.setQualifiers("+land");
        MainActivity main = recording("0532000009");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));  // the controls come and the orientation locks
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
    }

    @Test
    public void keyphraseReportsWhenSoundIsOn() throws Exception {
        AppSettings.getInstance().setShouldRecordSound(true);
        recording("0532000004");
        // A phrase without the key term leaves the screen recording.
        hear("נוסע לאט");
        assertEquals(1, state());
        hear("אני רוצה לדווח עכשיו");  // holds the term of the server's settings
        assertEquals(2, state());
        // The speech recognizer is destroyed once the report starts.
        assertTrue(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).isDestroyed());
    }

    @Test
    public void remoteKeyActsByState() throws Exception {
        AppSettings.getInstance().setBtActionButton(KEY);  // calibrated in the settings
        AppSettings.getInstance().setBtActionName(REMOTE);
        AppSettings.getInstance().setRemoteBluetoothOn(true);
        MainActivity main = recording("0533000001");
        main.dispatchKeyEvent(key("Keyboard", KEY));  // another device
        // More than a second passes, so the other device's key cannot be what blocks the keys that
        // follow.
        pass(1100);
        main.dispatchKeyEvent(key(REMOTE, KeyEvent.KEYCODE_VOLUME_DOWN));  // another key
        main.dispatchKeyEvent(key(REMOTE, KEY));  // within a second of the last key
        // None of the three presses started a report: one came from the wrong device, one was the
        // wrong key, and one came within a second of the key before it.
        assertEquals(1, state());
        pass(1100);
        // A true return means the screen consumed the key.
        assertTrue(main.dispatchKeyEvent(key(REMOTE, KEY)));
        assertEquals(2, state());
        pass(1500);  // the submission sound ends: the key now cancels
        main.dispatchKeyEvent(key(REMOTE, KEY));
        assertEquals(1, state());
        click(main, R.id.stopRecordBtn);
        pass(2100);  // the record button takes one tap in two seconds
        // The key pressed while recording is stopped makes recording start again.
        main.dispatchKeyEvent(key(REMOTE, KEY));
        awaitState(1);
    }

    @Test(timeout = 120000)
    public void locationSentEveryMinuteWhileRecording() throws Exception {
        MainActivity main = recording("0532000005");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(32.08);
        here.setLongitude(34.78);
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // Each pass moves time on by a second and feeds one fix. The loop stops when the server
        // has a location, and the test's 120-second timeout bounds it.
        while (server.lastLocation("0532000005") == null) {
            pass(1000);
            shadowOf(locations).simulateLocation(here);
        }
        // The coordinates must reach the server unchanged, within a tolerance of 1e-9.
        assertArrayEquals(new double[]{32.08, 34.78}, server.lastLocation("0532000005"), 1e-9);
    }

    @Test
    public void connectDialogWhileLocationIsOff() throws Exception {
        member("0532000006");
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With both GPS and network providers off, the screen shows its connect dialog at launch.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MainActivity main = launch(new Intent());
        // The cast fails the test if the latest dialog is of any other type.
        ConnectDialog dialog = (ConnectDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The resume checks the providers again. GPS alone being on is enough to dismiss the
        // dialog.
        controllerOf(main).pause().resume();
        assertFalse(dialog.isShowing());
    }

    private static void hear(String speech) {
        Bundle results = new Bundle();
        // Hands the latest recognizer one phrase with confidence 0.9, then runs the main looper so
        // the screen reacts before the caller asserts.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(speech)));
        results.putFloatArray(SpeechRecognizer.CONFIDENCE_SCORES, new float[]{0.9f});
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void write(String path, int bytes) throws IOException {
        // Files.write creates the file or truncates it, then fills it with the given number of
        // zero bytes.
        Files.write(Paths.get(path), new byte[bytes]);
    }
}
