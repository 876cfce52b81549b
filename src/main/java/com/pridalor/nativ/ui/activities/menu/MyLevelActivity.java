/*
 * Screen that only inflates activity_my_level, since setupViews is empty; a static helper starts
 * any given activity class.
 */
package com.pridalor.nativ.ui.activities.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pridalor.nativ.R;
import com.pridalor.nativ.ui.activities.base.BaseActivity;

public class MyLevelActivity extends BaseActivity {

     @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_my_level);

         setupViews();

     }

     /**
      * Same as BaseActivity.launchActivity: a plain Intent with no extras or flags.
      */
     public static void startActivity(Activity activity, Class<?> cls) {
         activity.startActivity(new Intent(activity, cls));
     }

     private void setupViews() {
     }
}
