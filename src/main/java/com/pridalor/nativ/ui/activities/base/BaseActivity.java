/*
 * Base for fragment-hosting screens: static helpers start another activity with or without the
 * transition animation, and loadFragment swaps a fragment into the R.id.frg container inside a
 * single transaction.
 */
package com.pridalor.nativ.ui.activities.base;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.pridalor.nativ.R;
import com.pridalor.nativ.common.logging.AppLogger;

public abstract class BaseActivity extends FragmentActivity{

    @Override
    public void finish() {
        super.finish();
    }

    public static void startActivityNoAnimation(Activity activity, Class<?> cls) {
        Intent intent = new Intent(activity, cls);
        // FLAG_ACTIVITY_NO_ANIMATION asks the system to skip the window transition for this one
        // launch.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(intent);
    }

    public static void launchActivity(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    /**
     * Replaces the content of R.id.frg with the given fragment; drawerState is not read. When the
     * layout has no R.id.frg view the transaction commits with no operations, and an exception is
     * logged only when it carries a message.
     */
    public void loadFragment(Fragment fragment, int drawerState) {
        try {
            View contentView = findViewById(R.id.frg);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (contentView != null) {
                transaction.replace(R.id.frg, fragment);
            }
            transaction.commit();
        } catch (Exception e) {
            if (e.getMessage() != null) {
                AppLogger.errorSafe("fragmentLoader", "Error : " + ((e != null) ? e.getMessage() : ""));
            }
        }
    }

}
