/*
 * Shows one photo across the screen and closes when the photo is tapped. The image source is the
 * intent's string extra photo, which ImageLoader.display loads into the view.
 */
package com.pridalor.nativ.ui.activities.menu;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.pridalor.nativ.R;
import com.pridalor.nativ.storage.ImageLoader;
import com.pridalor.nativ.ui.activities.base.BaseActivity;

public class FullScreenPhotoActivity extends BaseActivity {

     @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_full_screen_photo);

         setupViews();

     }

     private void setupViews() {

        ImageView imageViewPhoto = findViewById(R.id.full_screen_photo_view);
        // Callers must put the source under the key photo; getStringExtra returns null when that
        // extra is absent.
        ImageLoader.display(getIntent().getStringExtra("photo"), imageViewPhoto);

        imageViewPhoto.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 FullScreenPhotoActivity.this.finish();
             }
         });

     }
}
