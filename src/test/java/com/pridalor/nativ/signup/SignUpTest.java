/*
 * Covers the profile form and the small screens around sign-up, checking dialogs, field marks, the
 * next screen and what the server's user record holds after a submit. submit opens SignUpActivity
 * with the given intent, fills the name, the email and optionally the id number, and presses sign
 * up. Tests that must not stop at the ToS dialog set is_tos_approved first.
 */
package com.pridalor.nativ.signup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pixplicity.easyprefs.library.Prefs;
import com.pridalor.nativ.R;
import com.pridalor.nativ.clientsdk.model.User;
import com.pridalor.nativ.framework.session.AppSettings;
import com.pridalor.nativ.ui.activities.quiz.QuizWelcomeActivity;
import com.pridalor.nativ.ui.activities.signup.*;
import com.pridalor.nativ.ui.activities.video.MainActivity;
import com.pridalor.nativ.ui.dialogs.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The profile form (checks, ToS and first-run video dialogs, submit, edit mode) and the ToS, error and felony screens. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest extends SignupSupport {

    private static SignUpActivity submit(Intent intent, String name, String email, String idn) {
        SignUpActivity activity = start(SignUpActivity.class, intent);
        ((EditText) activity.findViewById(R.id.fullNameEdit)).setText(name);
        ((EditText) activity.findViewById(R.id.emailEdit)).setText(email);
        // A null idn leaves the field untouched, as in edit mode, where the field is disabled.
        if (idn != null) {
            ((EditText) activity.findViewById(R.id.idnEdit)).setText(idn);
        }
        activity.findViewById(R.id.signUpBtn).performClick();
        return activity;
    }

    @Test
    public void firstSignUpPassesTosAndVideoThenSendsProfileAndGoesToQuiz() throws Exception {
        signIn("0523000001");
        SignUpActivity activity = submit(null, "דנה כהן", "dana@example.com", "000000018");
        TosDialog tos = dialog(TosDialog.class);
        ((CheckBox) tos.findViewById(R.id.agree_checkbox)).setChecked(true);
        // Only the ticked box lets confirm close the dialog; idling runs the dismissal so that the
        // video dialog follows.
        tos.findViewById(R.id.confirm_btn).performClick();
        idle();
        dialog(WatchVideoDialog.class).findViewById(R.id.skip_btn).performClick();
        assertScreen(QuizWelcomeActivity.class, nextScreen(activity));
        JsonObject user = server.user("0523000001");
        for (String key : new String[] {"name", "email", "idn"}) {
            // A fresh object passed to completeProfile yields the expected name, email and id
            // number to compare with what the server stored.
            assertEquals(completeProfile(new JsonObject()).get(key), user.get(key));
        }
        assertTrue(Prefs.getBoolean("is_tos_approved", false));
        assertFalse(AppSettings.getInstance().isFirstTime());
    }

    @Test
    public void badEmailIsMarkedAndNotSent() throws Exception {
        signIn("0523000004");
        Prefs.putBoolean("is_tos_approved", true);
        SignUpActivity activity = submit(null, "דנה", "dana-at-example", "000000018");
        View email = activity.findViewById(R.id.emailEdit);
        // A bad email swaps the field's background to the red-stroke drawable and hides the bar at
        // once.
        assertEquals(R.drawable.white_rect_red_stroke, shadowOf(email.getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, activity.findViewById(R.id.pb).getVisibility());
        // One second of looper time gives any delayed send its chance before the server record is
        // checked for the missing email.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertNull(server.user("0523000004").get("email"));
    }

    @Test
    public void badIdShowsInvalidIdDialogAndOneWithLettersTheWrongDetailsDialog() throws Exception {
        signIn("0523000005");
        Prefs.putBoolean("is_tos_approved", true);
        // 123456789 is refused with the invalid id dialog; after that is confirmed, an id with a
        // letter brings WrongEmailDialog instead, and the id is sent in neither case.
        SignUpActivity activity = submit(null, "דנה", "dana@example.com", "123456789");
        dialog(InvalidIdDialog.class).findViewById(R.id.confirm_btn).performClick();
        ((EditText) activity.findViewById(R.id.idnEdit)).setText("00000000a");
        activity.findViewById(R.id.signUpBtn).performClick();
        dialog(WrongEmailDialog.class);
        assertNull(server.user("0523000005").get("idn"));
    }

    @Test
    public void editModeFromSettingsUpdatesTheProfileAndCloses() throws Exception {
        JsonObject record = completeProfile(signIn("0523000006"));
        // The server record is parsed into a User and set in AppSettings before the form opens
        // with the edit action.
        AppSettings.getInstance().setUser(new Gson().fromJson(record, User.class));
        Prefs.putBoolean("is_tos_approved", true);
        SignUpActivity activity = submit(new Intent("edit"), "דנה לוי", "dana@example.com", null);
        assertFalse(activity.findViewById(R.id.idnEdit).isEnabled());
        await(activity::isFinishing);
        assertEquals("The info has been updated", ShadowToast.getTextOfLatestToast());
        // This reads the record object signIn returned, so it passes only if the update reached
        // that record.
        assertEquals("דנה לוי", record.get("name").getAsString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void tosScreenLinkOpensTheTermsAndTickingGoesToMain() {
        TosActivity activity = start(TosActivity.class, null);
        activity.findViewById(R.id.tosLink).performClick();
        // The terms link starts a view of its URL, and ticking the checkbox alone moves on to
        // MainActivity.
        assertEquals("https://terms.example/tos", shadowOf(activity).getNextStartedActivity().getDataString());
        ((CheckBox) activity.findViewById(R.id.checkBox)).setChecked(true);
        assertScreen(MainActivity.class, nextScreen(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serverErrorClosesOrGoesBackToPhoneEntry() {
        ServerErrorActivity closing = start(ServerErrorActivity.class, null);
        closing.findViewById(R.id.btnClose).performClick();
        assertTrue(closing.isFinishing());
        // Close finishes without starting anything; the other button opens phone entry and also
        // finishes.
        assertNull(shadowOf(closing).getNextStartedActivity());
        ServerErrorActivity back = start(ServerErrorActivity.class, null);
        back.findViewById(R.id.btnGetPhone).performClick();
        assertScreen(GetPhoneActivity.class, shadowOf(back).getNextStartedActivity());
        assertTrue(back.isFinishing());
    }

    @Test
    public void seriousFelonyShowsItsNotice() {
        SeriousFelonyActivity activity = start(SeriousFelonyActivity.class, null);
        // The notice is the first child of the layout's root view, which is itself the first child
        // of the content frame.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("עבירה חמורה", text(root.getChildAt(0)));
    }
}
