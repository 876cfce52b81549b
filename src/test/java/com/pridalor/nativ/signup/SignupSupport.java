/*
 * Shared helpers for the sign-up tests, built on AppTestSupport's server and await. Screens are
 * started fully with Robolectric and read through their shadows, and nextScreen and dialog wait
 * for asynchronous work before returning. serveSettings points the app at a loopback server that
 * answers every request the same way; the @After hook stops it and points the app back at the main
 * server, so the swap never carries into the next test.
 */
package com.pridalor.nativ.signup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pridalor.nativ.AppTestSupport;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** Helpers for the sign-up tests: screens and dialogs, the num pad, permission answers, a settings server. */
abstract class SignupSupport extends AppTestSupport {
    /**
     * Set only by serveSettings, and null in tests that keep the main server.
     */
    private HttpServer settingsServer;

    @After
    public void restoreEndpoint() {
        if (settingsServer != null) {
            settingsServer.stop(0);
        }
        server.useAsEndpoint();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity to start another screen and returns that intent. */
    static Intent nextScreen(Activity activity) {
        // Peeking does not consume the start, so the wait can poll; the get that follows takes it,
        // so a second call waits for a later start.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static void assertScreen(Class<?> expected, Intent intent) {
        // Compares the class name of the intent's component, so an intent with no component fails
        // here.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    /** Waits until a dialog of the type is showing and returns it. */
    static <T extends Dialog> T dialog(Class<T> type) {
        // Both checks matter: the latest dialog must be of the type and still showing, not one
        // already dismissed.
        await(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static JsonObject completeProfile(JsonObject user) {
        // Mutates and returns the same object, so it can fill signIn's record or build expected
        // values from a new one.
        user.addProperty("name", "דנה כהן");
        user.addProperty("email", "dana@example.com");
        user.addProperty("idn", "000000018");
        return user;
    }

    /** Types digits on the activity's NumPadView, as the user taps them. */
    static void type(Activity activity, String digits) {
        for (char c : digits.toCharArray()) {
            // Each character maps to the button id named numpad_btn_ plus that character, so only
            // digits have buttons.
            activity.findViewById(activity.getResources().getIdentifier("numpad_btn_" + c, "id", activity.getPackageName())).performClick();
        }
    }

    /** Answers the last permission request as the system does; storage grants come with its read permission. */
    static ShadowActivity.PermissionsRequest answerPermissions(Activity activity, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The system's permission prompt is recorded as a started-for-result intent; it is taken
        // here so the answer can be delivered against it.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        // Every requested permission gets the same result, sent back in the extras a permission
        // request's result carries.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        return request;
    }

    /** Points the app at a loopback server that answers every call with this status and settings list. */
    void serveSettings(int status, String andMin) throws Exception {
        byte[] reply = ("[{\"key\":\"and_min\",\"value\":\"" + andMin + "\"}]").getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free loopback port, which is read back when the endpoint
        // is built.
        settingsServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        settingsServer.createContext("/", exchange -> {
            exchange.sendResponseHeaders(status, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        settingsServer.start();
        System.setProperty("nativ.api.endpoint", "http://127.0.0.1:" + settingsServer.getAddress().getPort() + "/api");
    }
}
