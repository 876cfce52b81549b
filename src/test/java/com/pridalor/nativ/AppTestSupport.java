package com.pridalor.nativ;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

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
    protected static NativServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = NativServer.start(0);
        }
        server.useAsEndpoint();
    }

    /** The app's singletons live as long as the process; each test starts from a fresh application. */
    @Before
    public void resetSingletons() throws Exception {
        for (Class<?> type : new Class<?>[] {AppSettings.class, PostedReportsManager.class,
                ConnectivityMonitor.class, EncryptedPreferences.class}) {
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
        post("/request-access", "{\"phone\":\"" + phone + "\"}");
        String reply = post("/login", "{\"phone\":\"" + phone + "\",\"phone_verification_code\":\""
                + server.lastCode(phone) + "\"}");
        String token = com.google.gson.JsonParser.parseString(reply).getAsJsonObject().get("in_app_token").getAsString();
        com.pridalor.nativ.framework.session.SessionManager.getInstance().setToken(token);
        return server.user(phone);
    }

    protected static String post(String path, String body) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection)
                new java.net.URL(server.apiEndpoint() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.getOutputStream().write(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        try (java.io.InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper until the condition holds (the app's requests answer on a worker thread). */
    protected static void await(BooleanSupplier condition) {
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
