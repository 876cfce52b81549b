/*
 * Runs the app from its launcher screen against the local replacement server and prints the
 * visible texts of each screen it reaches. The test builds the splash activity. It then repeatedly
 * waits for the intent the current screen starts, builds that activity from the intent and prints
 * it, for at most ten hops. The loop ends early when no screen is started before await gives up.
 */
package com.pridalor.nativ;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridalor.nativ.ui.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: the replacement server on a free loopback port, then the launcher
 * under Robolectric (the app's host); it follows the screens the app opens by itself and prints each.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppTestSupport {

    @Test
    public void start() {
        // Only the path is printed here. It is the property nativ.codes.file if set, otherwise a
        // file under java.io.tmpdir.
        System.out.println("Server: " + server.apiEndpoint() + " (verification codes: the log and "
                + System.getProperty("nativ.codes.file", System.getProperty("java.io.tmpdir") + "/nativ-verification-codes.txt") + ")");
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print(screen);
        for (int i = 0; i < 10; i++) {
            // A fresh copy each round, because the lambda below needs an effectively final
            // variable.
            Activity current = screen;
            try {
                // await throws AssertionError after about 15 seconds with no started activity,
                // which here means the app stays on this screen.
                await(() -> shadowOf(current).peekNextStartedActivity() != null);
            } catch (AssertionError waiting) {
                break;
            }
            // Unlike peek, this call removes the intent from the queue, so the next round sees
            // only intents the new screen starts.
            Intent next = shadowOf(current).getNextStartedActivity();
            screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
            print(screen);
        }
        System.out.println("Screen reached: " + screen.getClass().getSimpleName());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void print(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("Screen: " + activity.getClass().getSimpleName() + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // A hidden view ends the walk for its whole subtree, so texts inside a gone container are
        // never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Texts are gathered depth first in child order, one per line, and empty ones are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
