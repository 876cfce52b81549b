/*
 * Shared base for the Robolectric tests. It starts the replacement server once per JVM, and before
 * every test it resets the app's singletons and grants permissions. Its helpers talk to the server
 * over HTTP the way the app does: signIn and member build a signed-in user through post, row and
 * in locate views, and await drives the main looper while worker-thread requests finish. JUnit
 * runs a superclass's @Before methods before a subclass's, so these run ahead of each subclass's
 * own setup.
 */
package com.pridalor.nativ;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pridalor.nativ.framework.session.AppSettings;
import com.pridalor.nativ.framework.session.ConnectivityMonitor;
import com.pridalor.nativ.framework.session.EncryptedPreferences;
import com.pridalor.nativ.framework.session.PostedReportsManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubs.server.NativServer;

/** Starts the replacement server once, points the app at it and grants the start-up permissions. */
public abstract class AppTestSupport {
    /**
     * Static, so every test class in the JVM shares one server, and it is never stopped here.
     */
    protected static NativServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 is passed to NativServer.start, and the null check stops later classes from
        // starting a second server.
        if (server == null) {
            server = NativServer.start(0);
        }
        // Called for every class, even when the server is reused, so each class points the app at
        // it again.
        server.useAsEndpoint();
    }

    /** The app's singletons live as long as the process; each test starts from a fresh application. */
    @Before
    public void resetSingletons() throws Exception {
        for (Class<?> type : new Class<?>[] {AppSettings.class, PostedReportsManager.class,
                ConnectivityMonitor.class, EncryptedPreferences.class}) {
            // Each of the four classes must keep a static field named instance; otherwise
            // getDeclaredField throws and every test fails in setup. DrawerTest also calls this
            // mid-test to read settings back as after a restart.
            java.lang.reflect.Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Before
    public void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Signs a phone in the way the app does (access request, then login with the code the server
     * made) and keeps the token as the app's session; returns the server's record of the user.
     */
    protected static com.google.gson.JsonObject signIn(String phone) throws Exception {
        // The phone is pasted into the JSON unescaped, so it must hold no quotes or backslashes.
        // This request must make the server hold a code, which lastCode reads next.
        post("/request-access", "{\"phone\":\"" + phone + "\"}");
        String reply = post("/login", "{\"phone\":\"" + phone + "\",\"phone_verification_code\":\""
                + server.lastCode(phone) + "\"}");
        // The login reply must carry in_app_token as a string, and it becomes the session token
        // for the app's later requests.
        String token = com.google.gson.JsonParser.parseString(reply).getAsJsonObject().get("in_app_token").getAsString();
        com.pridalor.nativ.framework.session.SessionManager.getInstance().setToken(token);
        return server.user(phone);
    }

    /** A user who passed sign-up, the terms and the quiz (the server's record). */
    protected static com.google.gson.JsonObject member(String phone) throws Exception {
        com.google.gson.JsonObject user = signIn(phone);
        // These fields go on the record signIn returned, while the terms flag is kept in the app's
        // own settings.
        user.addProperty("name", "דנה כהן");
        user.addProperty("email", "dana@example.com");
        user.addProperty("idn", "000000018");
        user.addProperty("quiz_status", 2);
        AppSettings.getInstance().setTosAgreed(true);
        return user;
    }

    protected static String post(String path, String body) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection)
                new java.net.URL(server.apiEndpoint() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        // The body is sent as UTF-8, so Hebrew texts reach the server intact.
        connection.getOutputStream().write(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // For an error status HttpURLConnection throws IOException here, so a refused request
        // fails the calling test instead of returning the error body.
        try (java.io.InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** PUTs a zip to a report's upload link as the app does: the server's pages then list the report. */
    protected static void putZip(String uploadLink) throws Exception {
        java.net.HttpURLConnection put = (java.net.HttpURLConnection) new java.net.URL(uploadLink).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        // Only two bytes are sent. getResponseCode is what sends the request, and its value is
        // ignored.
        put.getOutputStream().write(new byte[]{1, 2});
        put.getResponseCode();
    }

    protected static View in(FragmentActivity activity, Class<? extends Fragment> type, int id) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The first attached fragment of the given type wins, and null comes back only when
            // there is none.
            if (type.isInstance(f)) return f.getView().findViewById(id);
        }
        return null;
    }

    /** Lays the list out and returns its row showing "#id", or null. */
    protected static View row(ListView list, int id) {
        // A fixed 480 by 4000 pixel measure and layout makes the list build rows for every
        // position that fits in that height; rows beyond it are not searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View number = list.getChildAt(i).findViewById(R.id.report_number);
            // For id 7 the row's number view must show exactly "#7".
            if (number != null && str(number).equals("#" + id)) return list.getChildAt(i);
        }
        return null;
    }

    protected static String str(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Runs the main looper until the condition holds (the app's requests answer on a worker thread). */
    protected static void await(BooleanSupplier condition) {
        // The 15-second limit is wall-clock time. Each round advances the main looper's clock by
        // 100 ms and sleeps 20 ms so worker threads can deliver.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
