/*
 * Starts SplashActivity in different device, server and user states and checks where it leads: the
 * no-internet dialog, the permission chain, the update dialog, the ToS dialog, or the next screen
 * with its extras. User state is set by changing the record signIn returns and through AppSettings
 * or Prefs. serveSettings puts in a server that answers every call with one status and one minimum
 * version. Permission requests are answered one at a time with answerPermissions, since each is
 * asked only after the one before it is answered.
 */
package com.pridalor.nativ.signup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.CheckBox;

import com.pixplicity.easyprefs.library.Prefs;
import com.pridalor.nativ.R;
import com.pridalor.nativ.framework.session.AppSettings;
import com.pridalor.nativ.ui.activities.SplashActivity;
import com.pridalor.nativ.ui.activities.dialogs.CustomDialog;
import com.pridalor.nativ.ui.activities.dialogs.OneButtonDialog;
import com.pridalor.nativ.ui.activities.quiz.QuizWelcomeActivity;
import com.pridalor.nativ.ui.activities.signup.*;
import com.pridalor.nativ.ui.activities.video.MainActivity;
import com.pridalor.nativ.ui.dialogs.NoInternetDialog;
import com.pridalor.nativ.ui.dialogs.TosDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** SplashActivity: offline dialog, permission chain, settings and version gate, routing by user state. */
@RunWith(RobolectricTestRunner.class)
public class StartupRoutingTest extends SignupSupport {
    /**
     * The test application, whose shadow grants or denies permissions and provides the
     * connectivity service.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void offlineShowsNoInternetDialogAndDismissingFinishes() {
        // Having no active network is what makes the splash screen show the offline dialog.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity splash = start(SplashActivity.class, null);
        dialog(NoInternetDialog.class).findViewById(R.id.confirm_btn).performClick();
        idle();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void permissionChainAsksForEachMissingOneInTurnThenStartUpGoesOn() {
        // With four permissions denied, three requests follow, and their request codes come in the
        // order 4, 2, 3.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        SplashActivity splash = start(SplashActivity.class, null);
        int[] codes = new int[3];
        for (int i = 0; i < 3; i++) {
            codes[i] = answerPermissions(splash, PackageManager.PERMISSION_GRANTED).requestCode;
        }
        assertArrayEquals(new int[] {4, 2, 3}, codes);
        // Drops starts still recorded from the chain, so nextScreen reads the routing start.
        shadowOf(splash).clearNextStartedActivities();
        assertScreen(GetPhoneActivity.class, nextScreen(splash));
        // No dialog is shown at any point along a fully granted chain.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusedPermissionShowsDialogWhoseOptionsOpenAppSettings() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        SplashActivity splash = start(SplashActivity.class, null);
        // With only the camera missing there is a single request, and it has code 3, the last code
        // of the full chain.
        assertEquals(3, answerPermissions(splash, PackageManager.PERMISSION_DENIED).requestCode);
        CustomDialog dialog = dialog(CustomDialog.class);
        assertEquals(splash.getString(R.string.dialog_permission_confirm_permissions), text(dialog.findViewById(R.id.dialog_custom_title)));
        dialog.findViewById(R.id.dialog_custom_ok).performClick();
        Intent settings = shadowOf(splash).getNextStartedActivity();
        // The dialog's OK opens this app's details page in system settings, addressed by a package
        // URI.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + splash.getPackageName(), settings.getDataString());
    }

    @Test
    public void settingsAreStoredAndCurrentVersionRoutesOn() {
        // Against the main server, the settings are fetched and stored in Prefs under these keys,
        // and routing goes on to phone entry.
        assertScreen(GetPhoneActivity.class, nextScreen(start(SplashActivity.class, null)));
        assertTrue(Prefs.getString("settings_violation_types", "").contains("מעבר ברמזור אדום"));
        assertTrue(Prefs.getString("settings_disqualification_reasons", "").contains("הסרטון אינו ברור"));
        assertEquals("דווח", Prefs.getString("voice_act_term", null));
        assertEquals("1e-20", Prefs.getString("voice_act_thd", null));
    }

    @Test
    public void newerMinimumVersionShowsUpdateDialogLeadingToTheStore() throws Exception {
        // An and_min of 16 is the newer minimum here, while the failing-server tests serve 15; the
        // update dialog can't be cancelled, and its OK opens the store page.
        serveSettings(200, "16");
        SplashActivity splash = start(SplashActivity.class, null);
        CustomDialog dialog = dialog(CustomDialog.class);
        assertEquals(splash.getString(R.string.dialog_update_title), text(dialog.findViewById(R.id.dialog_custom_title)));
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.dialog_custom_ok).performClick();
        assertEquals("market://details?id=com.pridalor.nativ", shadowOf(splash).getNextStartedActivity().getDataString());
    }

    @Test
    public void failedSettingsRequestShowsUpdateDialog() throws Exception {
        serveSettings(500, "15");
        SplashActivity splash = start(SplashActivity.class, null);
        assertEquals(splash.getString(R.string.dialog_update_body), text(dialog(CustomDialog.class).findViewById(R.id.dialog_custom_body)));
        // A failed settings request also shows the update dialog and routes nowhere.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void expiredUserSeesExpiredDialogThenPhoneEntryMarkedExpired() throws Exception {
        signIn("0521000001").addProperty("is_expired", true);
        SplashActivity splash = start(SplashActivity.class, null);
        // The expired dialog's button must be pressed and the looper idled before routing goes on.
        dialog(OneButtonDialog.class).findViewById(R.id.txtDialogOneBtnOk).performClick();
        idle();
        Intent next = nextScreen(splash);
        assertScreen(GetPhoneActivity.class, next);
        assertTrue(next.getBooleanExtra("is_expired_user", false));
    }

    @Test
    public void returningUserWithIncompleteProfileGoesToSignUp() throws Exception {
        signIn("0521000002");
        assertScreen(SignUpActivity.class, nextScreen(start(SplashActivity.class, null)));
    }

    @Test
    public void completeProfileWithoutTosAsksForTosThenRoutesAgainToQuiz() throws Exception {
        completeProfile(signIn("0521000003"));
        SplashActivity splash = start(SplashActivity.class, null);
        TosDialog tos = dialog(TosDialog.class);
        // Tapping the terms text opens TosActivity while the dialog stays open; confirming with
        // the box unticked keeps it showing, and only a ticked confirm routes on to the quiz
        // welcome.
        tos.findViewById(R.id.tos_text).performClick();
        assertScreen(TosActivity.class, shadowOf(splash).getNextStartedActivity());
        tos.findViewById(R.id.confirm_btn).performClick();
        assertTrue(tos.isShowing());
        ((CheckBox) tos.findViewById(R.id.agree_checkbox)).setChecked(true);
        tos.findViewById(R.id.confirm_btn).performClick();
        assertScreen(QuizWelcomeActivity.class, nextScreen(splash));
        assertTrue(AppSettings.getInstance().isTosAgreed());
    }

    @Test
    public void passedQuizGoesToMainWithTheLinkOfThePush() throws Exception {
        // A quiz_status of 2 on the server record marks a passed quiz, so with ToS agreed, routing
        // skips ahead to MainActivity.
        completeProfile(signIn("0521000004")).addProperty("quiz_status", 2);
        AppSettings.getInstance().setTosAgreed(true);
        // The push's client_action and linkable_id extras are passed on unchanged to MainActivity.
        SplashActivity splash = start(SplashActivity.class, new Intent().putExtra("client_action", "REPORT_CHANGED").putExtra("linkable_id", "1001"));
        Intent next = nextScreen(splash);
        assertScreen(MainActivity.class, next);
        assertEquals("REPORT_CHANGED", next.getStringExtra("client_action"));
        assertEquals("1001", next.getStringExtra("linkable_id"));
        assertTrue(splash.isFinishing());
    }
}
