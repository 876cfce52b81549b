/*
 * Full-screen host for VideoPlayerFragment. onCreate reads path and position from the launch
 * intent, and loadFragment places a fragment built from them in R.id.frg under the tag FRAG.
 * startForResult launches it from an embedded fragment with request code 122. On back without a
 * callback, the fragment returns the current position and a frame with result code 155 and
 * finishes this activity.
 */
package com.pridalor.nativ.ui.activities.video;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.pridalor.nativ.R;
import com.pridalor.nativ.common.logging.AppLogger;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;
import com.pridalor.nativ.ui.activities.base.BaseActivity;

public class VideoActivity extends BaseActivity {

    private static ErrorCallback pendingCallback;
    /**
     * Static, so every launch shares it; startForResult overwrites it only with a non-null
     * callback, so passing null keeps a callback from an earlier launch.
     */
    private static ErrorCallback callback;
    private String videoPath;
    private long startPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (pendingCallback != null) {
            callback = pendingCallback;
            pendingCallback = null;
        }
        setContentView(R.layout.activity_video);

        videoPath = getIntent().getStringExtra("path");
        startPosition = getIntent().getLongExtra("position", 0);
        loadFragment();
    }

    public void loadFragment() {
        try {
            View container = findViewById(R.id.frg);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Without the container the transaction is still committed, but empty.
            if (container != null) {
                transaction.replace(R.id.frg, new VideoPlayerFragment().setVideoPath(videoPath).setStartPosition(startPosition), "FRAG");
            }
            transaction.commit();

        } catch (Exception e) {
            // Failures are only logged, and only when the exception has a message.
            if (e.getMessage() != null) {
                AppLogger.errorSafe("fragmentLoader", "Error : " + (e != null ? e.getMessage() : ""));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onBackPressed() {
        // With a callback set, back calls it and finishes normally, and no position or frame is
        // returned.
        if (callback != null) {
            callback.onError();
            super.onBackPressed();
            return;
        }
        VideoPlayerFragment fragment = (VideoPlayerFragment) getSupportFragmentManager().findFragmentByTag("FRAG");
        if (fragment != null) {
            fragment.returnFrameResult();
        } else {
            super.onBackPressed();
        }
    }

    public static void startForResult(Fragment fragment, String path, ErrorCallback callback, long position) {
        if (callback != null)
            VideoActivity.callback = callback;
        // The calling fragment must have a view, because the context is taken from that view.
        Intent intent = new Intent(fragment.getView().getContext(), VideoActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("position", position);
        // Started through the fragment, so the result arrives in that fragment's onActivityResult.
        fragment.startActivityForResult(intent, 122);
    }
}
