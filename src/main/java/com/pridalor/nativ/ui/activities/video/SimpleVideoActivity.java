/*
 * Plays the video at the path extra full screen in a VideoView with a MediaController, and shows
 * the R.id.pb spinner until the player is prepared. A static callback, set by start, is called
 * through onError both when playback completes and when the user backs out.
 */
package com.pridalor.nativ.ui.activities.video;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.pridalor.nativ.R;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;
import com.pridalor.nativ.ui.activities.base.BaseActivity;

public class SimpleVideoActivity extends BaseActivity {

    /**
     * When set, it is moved into callback during onCreate and replaces whatever start stored.
     */
    private static ErrorCallback pendingCallback;
    private static ErrorCallback callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(pendingCallback != null){
            callback = pendingCallback;
            pendingCallback = null;
        }
        setContentView(R.layout.activity_simple_video);

        // The path extra must be present, because Uri.parse throws NullPointerException on null.
        Uri selectedVideoUri = Uri.parse(getIntent().getStringExtra("path"));
        final VideoView videoView = findViewById(R.id.video_view);
        videoView.setVideoURI(selectedVideoUri);
        findViewById(R.id.pb).setVisibility(View.VISIBLE);
        // Playback starts only if the activity is not already finishing, since preparation can
        // complete after the user has backed out.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                findViewById(R.id.pb).setVisibility(View.GONE);
                if (!SimpleVideoActivity.this.isFinishing()) {
                    videoView.start();
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if(callback != null)
                    callback.onError();
            }
        });

        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        mediaController.setMediaPlayer(videoView);
        videoView.setMediaController(mediaController);
    }

    /**
     * callback is static and shared by every launch. Each launch sets it, so passing null clears
     * a callback left by an earlier launch.
     */
    public static void start(Context a, String path, ErrorCallback callback){
        SimpleVideoActivity.callback = callback;
        Intent intent = new Intent(a, SimpleVideoActivity.class);
        intent.putExtra("path", path);
        a.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // The callback runs after the default back handling has begun finishing the activity.
        super.onBackPressed();
        if(callback != null)
            callback.onError();
    }
}
