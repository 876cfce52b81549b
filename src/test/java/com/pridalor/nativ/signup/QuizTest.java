/*
 * Walks a signed-up user through the quiz screens, checking each answer's dialog, the question
 * counter and the quiz result the server ends up holding. answer picks an option and presses next;
 * confirm waits for a dialog, presses its button and runs the main looper, so the work done on
 * dismissal is finished before the next check.
 */
package com.pridalor.nativ.signup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageButton;

import com.pridalor.nativ.R;
import com.pridalor.nativ.framework.session.AppSettings;
import com.pridalor.nativ.ui.activities.SplashActivity;
import com.pridalor.nativ.ui.activities.quiz.QuizQuestionActivity;
import com.pridalor.nativ.ui.activities.quiz.QuizWelcomeActivity;
import com.pridalor.nativ.ui.activities.video.MainActivity;
import com.pridalor.nativ.ui.dialogs.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The quiz from its welcome screen to MainActivity, with each answer dialog and the result sent. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest extends SignupSupport {

    private static void answer(Activity activity, int layout) {
        activity.findViewById(layout).performClick();
        activity.findViewById(R.id.quiz_act_next).performClick();
    }

    private static void confirm(Class<? extends Dialog> type) {
        dialog(type).findViewById(R.id.confirm_btn).performClick();
        idle();
    }

    @Test
    public void signedUpUserPassesTheQuizAndReachesMain() throws Exception {
        completeProfile(signIn("0524000001"));
        AppSettings.getInstance().setTosAgreed(true);
        // With a complete profile and ToS agreed, the splash screen routes to the quiz welcome,
        // and that same intent then starts the welcome screen itself.
        Intent welcome = nextScreen(start(SplashActivity.class, null));
        assertScreen(QuizWelcomeActivity.class, welcome);
        Activity screen = start(QuizWelcomeActivity.class, welcome);
        screen.findViewById(R.id.welcome_act_continue).performClick();
        Intent quiz = shadowOf(screen).getNextStartedActivity();
        assertScreen(QuizQuestionActivity.class, quiz);
        QuizQuestionActivity activity = start(QuizQuestionActivity.class, quiz);
        // The question view appears only after the questions load, so the test waits for it before
        // reading any text.
        await(() -> activity.findViewById(R.id.quiz_frag_question) != null);
        assertEquals("מתי מותר לדווח על עבירת תנועה?", text(activity.findViewById(R.id.quiz_frag_question)));
        assertEquals("1/3", text(activity.findViewById(R.id.quiz_act_counter)));

        activity.findViewById(R.id.quiz_act_next).performClick();
        // Pressing next with nothing chosen brings up the not-yet-chosen dialog.
        confirm(QuizDidntChooseYetDialog.class);

        answer(activity, R.id.quiz_frag_answer1_layout);
        confirm(QuizWrongDialog.class);
        // A wrong answer clears the option's button image and leaves the counter at 1/3, so the
        // same question is asked again.
        assertNull(((ImageButton) activity.findViewById(R.id.quiz_frag_answer1_btn)).getDrawable());
        assertEquals("1/3", text(activity.findViewById(R.id.quiz_act_counter)));

        answer(activity, R.id.quiz_frag_answer2_layout);
        QuizCorrectWithTextDialog correct = dialog(QuizCorrectWithTextDialog.class);
        assertEquals("נכון! הסרטון הוא הראיה לעבירה.", text(correct.findViewById(R.id.correct_with_text)));
        confirm(QuizCorrectWithTextDialog.class);
        assertEquals("2/3", text(activity.findViewById(R.id.quiz_act_counter)));
        assertEquals("מה משמעות התמרור?", text(activity.findViewById(R.id.quiz_frag_question)));

        answer(activity, R.id.quiz_frag_answer1_layout);
        // This answer to question two gives no dialog to confirm; idling alone moves the counter
        // to 3/3.
        idle();
        assertEquals("3/3", text(activity.findViewById(R.id.quiz_act_counter)));

        answer(activity, R.id.quiz_frag_answer2_layout);
        confirm(QuizCorrectWithTextDialog.class);
        assertScreen(MainActivity.class, nextScreen(activity));
        // Passing leaves quiz_status 2 on the server's user record, the same value the startup
        // tests use for a passed quiz.
        assertEquals(2, server.user("0524000001").get("quiz_status").getAsInt());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedQuestionsRequestShowsMessageAndReturnsToWelcome() throws Exception {
        serveSettings(500, "15");
        // With every call failing, the question screen sends the user back to the welcome screen
        // with a toast and closes.
        QuizQuestionActivity activity = start(QuizQuestionActivity.class, null);
        assertScreen(QuizWelcomeActivity.class, nextScreen(activity));
        assertEquals("בעיה בשרת", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
