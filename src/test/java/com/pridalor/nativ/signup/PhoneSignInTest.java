/*
 * Drives the phone entry and code check screens under Robolectric, typing on the num pad one digit
 * at a time. Each step is judged by the latest toast, the progress bar, the next started screen,
 * the session token and the server's records. validate first asks the server for access, so it
 * holds a code for the phone, and then opens ValidateActivity with the extras phone entry would
 * pass; wrong and retype build and enter failing codes. Tests that call serveSettings make every
 * request fail.
 */
package com.pridalor.nativ.signup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.pixplicity.easyprefs.library.Prefs;
import com.pridalor.nativ.R;
import com.pridalor.nativ.framework.session.AppSettings;
import com.pridalor.nativ.framework.session.SessionManager;
import com.pridalor.nativ.ui.activities.quiz.QuizWelcomeActivity;
import com.pridalor.nativ.ui.activities.signup.*;
import com.pridalor.nativ.ui.dialogs.BlockedDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Phone entry (GetPhoneActivity, NumPadView) and the code check (ValidateActivity). */
@RunWith(RobolectricTestRunner.class)
public class PhoneSignInTest extends SignupSupport {

    private static ValidateActivity validate(String phone, boolean expired) throws Exception {
        post("/request-access", "{\"phone\":\"" + phone + "\"}");
        Intent intent = new Intent().putExtra("phone_number", phone).putExtra("is_expired_user", expired);
        return start(ValidateActivity.class, intent);
    }

    /**
     * Yields the four-digit code one above the right one, wrapping at 10000: "0123" gives "0124"
     * and "9999" gives "0000", so it always differs from the real code.
     */
    private static String wrong(String code) {
        return String.format("%04d", (Integer.parseInt(code) + 1) % 10000);
    }

    private static void retype(ValidateActivity activity, String code) {
        // Four backspaces empty the code field before the new digits go in, so a retry does not
        // follow the last attempt's digits.
        for (int i = 0; i < 4; i++) {
            activity.findViewById(R.id.numpad_btn_backspace).performClick();
        }
        type(activity, code);
    }

    @Test
    public void completeNumberRequestsAccessAndOpensCodeCheck() {
        GetPhoneActivity activity = start(GetPhoneActivity.class, null);
        type(activity, "0529");
        // The backspace drops the 9, and the six digits after it leave nine typed (052120000), so
        // no request has started yet; the final 1 completes 0521200001, the number checked in the
        // extra and on the server.
        activity.findViewById(R.id.numpad_btn_backspace).performClick();
        type(activity, "120000");
        assertEquals(View.GONE, activity.findViewById(R.id.pb).getVisibility());
        type(activity, "1");
        Intent next = nextScreen(activity);
        assertScreen(ValidateActivity.class, next);
        assertEquals("0521200001", next.getStringExtra("phone_number"));
        assertNotNull(server.lastCode("0521200001"));
    }

    @Test
    public void accessRequestErrorShowsToastAndLetsTheUserTryAgain() throws Exception {
        serveSettings(500, "15");
        GetPhoneActivity activity = start(GetPhoneActivity.class, null);
        type(activity, "0521200003");
        // The failure shows only as a toast; after it the bar is hidden and a num pad key works
        // again, so the user can retype.
        await(() -> "בעיה בשליחת הטלפון".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.findViewById(R.id.pb).getVisibility());
        assertTrue(activity.findViewById(R.id.numpad_btn_4).isEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rightCodeLogsInAndNewUserGoesOnToSignUp() throws Exception {
        ValidateActivity activity = validate("0522000001", false);
        type(activity, server.lastCode("0522000001"));
        assertScreen(SignUpActivity.class, nextScreen(activity));
        assertEquals(server.user("0522000001").get("in_app_token").getAsString(), SessionManager.getInstance().getToken());
    }

    @Test
    public void completeProfileIsRestoredAndGoesToQuiz() throws Exception {
        completeProfile(signIn("0522000002"));
        ValidateActivity activity = validate("0522000002", false);
        type(activity, server.lastCode("0522000002"));
        assertScreen(QuizWelcomeActivity.class, nextScreen(activity));
        assertTrue(AppSettings.getInstance().isTosAgreed());
        assertTrue(Prefs.getBoolean("is_tos_approved", false));
        assertEquals("dana@example.com", AppSettings.getInstance().getEmail());
    }

    @Test
    public void wrongCodesAreRefusedAndRepeatedTriesLockForTwoMinutes() throws Exception {
        ValidateActivity activity = validate("0522000005", false);
        String code = server.lastCode("0522000005");
        for (int i = 1; i <= 6; i++) {
            retype(activity, wrong(code));
            final int tries = i;
            // Waiting for the stored try count to reach this round and the bar to hide makes sure
            // each wrong code's check has finished before the next one is typed.
            await(() -> Prefs.getInt("numbers_of_try", 0) == tries && activity.findViewById(R.id.pb).getVisibility() == View.GONE);
            assertEquals("הקוד שגוי", ShadowToast.getTextOfLatestToast());
        }
        assertNull(SessionManager.getInstance().getToken());
        retype(activity, code);
        // After six failures even the right code is refused with the lock message.
        assertEquals("הגישה חסומה כעת\nאנא נסה שנית בעוד 2 דקות", ShadowToast.getTextOfLatestToast());
        // Two seconds of looper time let any delayed screen start run, which shows that none was
        // queued.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Moving the last try 121000 ms (two minutes and one second) into the past ends the lock,
        // so the right code now passes and the try count resets to 0.
        Prefs.putLong("last_try_date", System.currentTimeMillis() - 121000);
        retype(activity, code);
        assertScreen(SignUpActivity.class, nextScreen(activity));
        assertEquals(0, Prefs.getInt("numbers_of_try", -1));
    }

    @Test
    public void blockedUserSeesBlockedDialogAndTheScreenCloses() throws Exception {
        // Marking the server record inactive makes the code check answer with the blocked dialog
        // instead of a next screen.
        signIn("0522000006").addProperty("is_active", false);
        ValidateActivity activity = validate("0522000006", false);
        type(activity, server.lastCode("0522000006"));
        dialog(BlockedDialog.class).findViewById(R.id.confirm_btn).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void resendAsksForANewCode() throws Exception {
        ValidateActivity activity = validate("0522000007", false);
        activity.findViewById(R.id.resend_code).performClick();
        await(() -> "הקוד נשלח מחדש".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.findViewById(R.id.pb).getVisibility());
    }

    @Test
    public void backReturnsToPhoneEntryKeepingTheExpiredMark() throws Exception {
        ValidateActivity activity = validate("0522000008", true);
        activity.onBackPressed();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertScreen(GetPhoneActivity.class, next);
        assertTrue(next.getBooleanExtra("is_expired_user", false));
        assertTrue(activity.isFinishing());
    }
}
