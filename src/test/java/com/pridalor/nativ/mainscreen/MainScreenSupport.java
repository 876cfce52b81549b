/*
 * Base for the tests that drive the capture screen. Before each test it fakes a back camera with
 * camcorder profiles, media playback for the app's sounds and an enabled Bluetooth adapter, and it
 * clears static state that would leak between tests. Activities built through start are kept in
 * opened, so controllerOf can find them and closeScreens can take them through pause, stop and
 * destroy. launch, follow and nextScreen take the app's own route: each screen is built from the
 * intent the previous one started, after its target class is checked.
 */
package com.pridalor.nativ.mainscreen;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.hardware.Camera;
import android.media.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import com.google.gson.*;
import com.pridalor.nativ.*;
import com.pridalor.nativ.framework.session.*;
import com.pridalor.nativ.ui.activities.SplashActivity;
import com.pridalor.nativ.ui.activities.video.MainActivity;
import com.pridalor.nativ.ui.capture.main.VideoRecordingUIFragment;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.locks.LockSupport;
import org.junit.*;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

/** The device the capture screen needs (back camera, recorder, sounds) and the app's own way to it. */
abstract class MainScreenSupport extends AppTestSupport {
    static final String REMOTE = "Shutter Remote";
    static final int KEY = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
    /**
     * Holds the controllers of every activity built by start, in build order; launch's splash
     * screen is not among them.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void device() {
        addBackCamera(0);
        // Every media source reports a 100 ms duration, so sounds play and complete quickly.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Every file descriptor maps to the one data source "raw", so a single metadata entry
        // covers all raw sounds.
        DataSource.setFileDescriptorTransform((fd, offset) -> "raw");  // the raw sounds
        ShadowMediaMetadataRetriever.addMetadata("raw", MediaMetadataRetriever.METADATA_KEY_DURATION, "100");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.pridalor.nativ.permission.BROADCAST_RECEIVE_PERMISSION",
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Statics survive between tests in the same JVM, so the recording state and the location
        // tracker are reset here.
        VideoRecordingUIFragment.recordingState = 0;
        LocationTracker.instance = null;
    }

    /** The user cancels a report still counting down and leaves the screens (their timers stop). */
    @After
    public void closeScreens() {
        // For state 2, the countdown named above, 1.5 s pass first. Then a click on the report
        // layout of each open main screen cancels it.
        if (state() == 2) {
            pass(1500);
            opened.stream().filter(c -> c.get() instanceof MainActivity)
                    .forEach(c -> c.get().findViewById(R.id.reportLayout).performClick());
        }
        for (ActivityController<?> c : opened) {
            // Each screen closes on its own. A controller that cannot make these transitions
            // throws, and the loop goes on so the rest still close.
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException finishedByTheTest) {
            }
        }
    }

    static void addBackCamera(int id) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(id, info);
        // the camera offers 640x480 at most, so the 480p profile is used
        for (int quality : new int[]{CamcorderProfile.QUALITY_LOW, CamcorderProfile.QUALITY_480P}) {
            // Both qualities get the same 640x480 profile under this camera id.
            ShadowCamcorderProfile.addProfile(id, quality, ShadowCamcorderProfile.createProfile(
                    30, quality, 2, 2, 3000000, 30, 640, 480, 3, 96000, 44100, 1));
        }
    }

    /** Starts the app at the splash screen (with push extras) and builds the main screen it opens. */
    MainActivity launch(Intent push) {
        // The splash is built without start, so closeScreens never destroys it.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, push).setup().get();
        // nextScreen fails the test unless the splash's started intent targets MainActivity.
        MainActivity main = start(MainActivity.class, nextScreen(splash, MainActivity.class));
        surface(main);
        return main;
    }

    /** A member starts the app and the recording starts with it. */
    MainActivity recording(String phone) throws Exception {
        member(phone);
        MainActivity main = launch(new Intent());
        awaitState(1);
        return main;
    }

    <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs the activity through create, start, post-create and resume, and makes it
        // visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Builds the screen the activity started, as the system would. */
    <T extends Activity> T follow(Activity from, Class<T> type) {
        return start(type, nextScreen(from, type));
    }

    @SuppressWarnings("unchecked")
    <T extends Activity> ActivityController<T> controllerOf(T activity) {
        // Throws NoSuchElementException for an activity not built through start.
        return (ActivityController<T>) opened.stream().filter(c -> c.get() == activity).findFirst().get();
    }

    static Intent nextStarted(Activity from) {
        // peek leaves the intent queued while waiting, and getNextStartedActivity then removes it,
        // so each started intent is returned once.
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    static Intent nextScreen(Activity from, Class<?> type) {
        Intent next = nextStarted(from);
        Assert.assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The preview surface appears (not by itself under Robolectric). */
    static void surface(Activity activity) {
        SurfaceView view = activity.findViewById(R.id.videoView);
        // Calls surfaceCreated on every callback the activity registered on the view's holder, so
        // it must run after setup.
        shadowOf(view).getFakeSurfaceHolder().getCallbacks().forEach(c -> c.surfaceCreated(view.getHolder()));
    }

    static int state() {
        return VideoRecordingUIFragment.recordingState;
    }

    static void awaitState(int state) {
        await(() -> state() == state);
    }

    /** At least this much real and looper time passes (the app's timers run on real time). */
    static void pass(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The loop runs until the 100 ms looper steps add up to millis and the wall clock has
        // reached the end. For pass(100) that takes about two rounds of 50 ms real time each,
        // idling the looper by 200 ms.
        for (long idled = 0; idled < millis || System.currentTimeMillis() < end; idled += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            LockSupport.parkNanos(50_000_000L);
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** A report of the user, made on the server as the app makes it, in the given status. */
    static int report(JsonObject user, String status) throws Exception {
        // The token goes in the query string with an empty body, and the reply must carry
        // report_id as a number.
        int id = JsonParser.parseString(post("/reports?in_app_token=" + user.get("in_app_token").getAsString(), ""))
                .getAsJsonObject().get("report_id").getAsInt();
        // The status is set directly on the server's stored report, not through an app request.
        server.report(id).addProperty("status", status);
        return id;
    }

    static void tap(ListView list, int row, int view) {
        // getView with no convertView builds a fresh row, so its listeners are clicked without the
        // list being laid out.
        list.getAdapter().getView(row, null, list).findViewById(view).performClick();
    }

    static KeyEvent key(String device, int code) {
        long now = SystemClock.uptimeMillis();
        KeyEvent event = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0);
        // The fake input device carries the given name, which the pairing screen stores with the
        // key code. Down time and event time are both now.
        shadowOf(event).setDevice(ShadowInputDevice.makeInputDeviceNamed(device));
        return event;
    }
}
