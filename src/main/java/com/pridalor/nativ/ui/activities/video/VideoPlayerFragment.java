/*
 * Plays a local video file with ExoPlayer onto a TextureView, scaled to keep the video's aspect
 * ratio, and gives a VideoController play, pause and seek through PlayerControl. onCreateView
 * builds the player and media source, the first available surface prepares playback, and the first
 * STATE_READY after that applies the start position and removes the black cover. When embedded in
 * another screen, the controls stay visible and a tap pauses and opens VideoActivity at the
 * current position. Inside VideoActivity, a tap or back returns the position and a captured frame
 * with result code 155, and the embedded copy then seeks to that position. onStop pauses the
 * player and onDestroyView releases it.
 */
package com.pridalor.nativ.ui.activities.video;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.pridalor.nativ.R;
import com.pridalor.nativ.ui.activities.video_player.VideoController;
import com.pridalor.nativ.ui.fragment.BaseFragment;

import java.io.File;

public class VideoPlayerFragment extends BaseFragment implements TextureView.SurfaceTextureListener, VideoController.PlayerControl {

    /**
     * Static, so all instances share it: each onCreateView clears it, and returnFrameResult fills
     * it just before the hosting activity finishes.
     */
    public static Bitmap lastFrame;
    private TextureView textureView;
    SimpleExoPlayer player;
    MediaSource mediaSource;
    private VideoController controller;
    private View blackScreen;
    /**
     * Must be set with setVideoPath before the view is created, because setupView opens the file
     * and adjustVideoAspect reads its metadata.
     */
    private String videoPath = "";
    private long startPosition = 0;
    /**
     * Set in startPlayback and cleared by the first STATE_READY report, so start-position handling
     * runs once per start.
     */
    private boolean playbackStarted = false;
    /**
     * The surface made for the current SurfaceTexture; released with it.
     */
    private Surface surface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        lastFrame = null;
        View view = inflater.inflate(getLayoutId(), container, false);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        blackScreen = view.findViewById(R.id.black_screen);
        setupView(view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void setupView(View view) {
        textureView = view.findViewById(R.id.small_view);

        controller = new VideoController(view.getContext());

        // The plain file path is parsed into a Uri without a scheme and passed to the
        // FileDataSource in preparePlayer.
        preparePlayer(view, Uri.parse(new File(videoPath).toString()));


        // Registered before the surface listener, so it is already listening when startPlayback
        // prepares the player.
        player.addListener(new ExoPlayer.EventListener() {
            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The controller redraws on every state change, before any start-position
                // handling.
                if (controller != null)
                    controller.refresh();
                // Starting from 0 in VideoActivity, the black cover goes right away. Otherwise the
                // player seeks first, and the cover stays until a later STATE_READY report reaches
                // the else branch.
                if (playbackStarted && playbackState == ExoPlayer.STATE_READY) {
                    playbackStarted = false;
                    if (getActivity() instanceof VideoActivity && startPosition == 0) {
                        blackScreen.setVisibility(View.GONE);
                        controller.hide();
                        controller.show();
                    } else {
                        seekTo(startPosition);
                        controller.show();
                    }
                } else switch (playbackState) {
                    // Later ready reports, such as the one after the start-position seek, remove
                    // the black cover if it is still up.
                    case ExoPlayer.STATE_READY:
                        if (blackScreen.getVisibility() == View.VISIBLE)
                            blackScreen.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onPositionDiscontinuity() {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }
        });
        textureView.setSurfaceTextureListener(this);
    }

    /**
     * The video is fitted to the texture size before preparing. From position 0, prepare uses its
     * defaults; otherwise the three-argument form keeps the position and resets state, and the
     * seek itself happens on the first STATE_READY.
     */
    private void startPlayback(SurfaceTexture surfaceTexture) {
        surface = new Surface(surfaceTexture);
        player.setVideoSurface(surface);
        adjustVideoAspect();
        playbackStarted = true;
        if (startPosition == 0)
            player.prepare(mediaSource);
        else
            player.prepare(mediaSource, false, true);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        startPlayback(surfaceTexture);
        controller.setMediaPlayer(this);
        // getView() must be non-null here; the controller attaches over R.id.controller_view.
        controller.setAnchorView(getView().findViewById(R.id.controller_view));
        controller.setEnabled(true);
        controller.setAlpha(0.6f);

        // In VideoActivity the controller uses show. Elsewhere it stays up through showPersistent,
        // and any touch listener is cleared so that a tap reaches the click listener and goes full
        // screen.
        if (getActivity() instanceof VideoActivity)
            controller.show();
        else {
            controller.showPersistent();
            textureView.setOnTouchListener(null);
            textureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleFullscreen();
                }
            });
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The surface goes with its SurfaceTexture. Returning true lets TextureView release the
        // SurfaceTexture, which is not used again.
        if (surface != null)
            surface.release();
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video;
    }

    public boolean isHostedByActivity() {
        return getActivity() != null && getActivity() instanceof VideoActivity;
    }

    /**
     * Inside VideoActivity this returns to the caller. Embedded, it pauses and opens VideoActivity
     * at the current position with a null callback, which VideoActivity.startForResult treats as
     * keeping any earlier static callback.
     */
    @Override
    public void toggleFullscreen() {
        if (isHostedByActivity())
            returnFrameResult();
        else {
            pause();
            VideoActivity.startForResult(this, videoPath, null, player != null ? player.getCurrentPosition() : 0);
        }
    }

    /**
     * The captured bitmap has the view's size and is rescaled to the video's own size from
     * metadata; for example, a 1080x607 capture of a 1920x1080 file becomes 1920x1080. Result code
     * 155 matches the check in onActivityResult, and getActivity() must be non-null.
     */
    public void returnFrameResult() {
        Intent result = new Intent();
        result.putExtra("position", getCurrentPosition());
        lastFrame = textureView.getBitmap();
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(videoPath);
        int width = Integer.valueOf(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        int height = Integer.valueOf(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        try { metaRetriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
        lastFrame = Bitmap.createScaledBitmap(lastFrame, width, height, true);
        getActivity().setResult(155, result);
        getActivity().finish();
    }

    /**
     * All three return true, so the controller enables pause and seeking in both directions.
     */
    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getBufferPercentage() {
        //noinspection WrongConstant
        return player.getBufferedPercentage();
    }

    // C.TIME_UNSET is the player's marker for an unset duration
    @Override
    public long getCurrentPosition() {
        // While player.getDuration() holds the marker, both position and duration read 0.
        return player.getDuration() == C.TIME_UNSET ? 0
                : player.getCurrentPosition();
    }

    /**
     * Like getCurrentPosition, this reads 0 while the duration is unknown.
     */
    @Override
    public int getDuration() {
        return player.getDuration() == C.TIME_UNSET ? 0 : (int) player.getDuration();
    }

    /**
     * Returns the play-when-ready flag, so it reads true while the player is still buffering.
     */
    @Override
    public boolean isPlaying() {
        return player.getPlayWhenReady();
    }

    @Override
    public void play() {
        player.setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        player.setPlayWhenReady(false);
    }

    /**
     * Clamps the target to 0..getDuration(), and uses 0 while the duration is unknown. With a 30
     * 000 ms duration, -500 seeks to 0 and 45 000 seeks to 30 000.
     */
    @Override
    public void seekTo(long seekValue) {
        long durationMs = player.getDuration();
        long seekPositionMs = durationMs != C.TIME_UNSET
                ? Math.min(Math.max(0, seekValue), getDuration())
                : 0;
        player.seekTo(seekPositionMs);
    }

    @Override
    public void seekToDelegate(long seekTo) {
        seekTo(seekTo);
    }

    public VideoPlayerFragment setVideoPath(String path) {
        videoPath = path;
        return this;
    }

    /**
     * Returns Fragment rather than VideoPlayerFragment, so in a call chain it has to come after
     * setVideoPath.
     */
    public Fragment setStartPosition(long position) {
        this.startPosition = position;
        return this;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the full-screen result counts, meaning request 122 from startForResult and result
        // 155 from returnFrameResult, and data is then assumed non-null. Playback pauses at the
        // returned position, which is also kept as startPosition.
        if (requestCode == 122 && resultCode == 155) {
            pause();
            startPosition = data.getLongExtra("position", 0);
            seekTo(startPosition);
        }
    }

    private void preparePlayer(View view, Uri videoUri) {
        // Create the player
        player =
                ExoPlayerFactory.newSimpleInstance(view.getContext(), new DefaultTrackSelector(null), new DefaultLoadControl());

        // The source is opened here so that getUri() can supply the URI passed to
        // ExtractorMediaSource.
        DataSpec dataSpec = new DataSpec(videoUri);
        final FileDataSource fileDataSource = new FileDataSource();
        try {
            fileDataSource.open(dataSpec);
        } catch (FileDataSource.FileDataSourceException e) {
            e.printStackTrace();

        }
        // The factory returns this one shared instance on every call instead of a new source.
        DataSource.Factory mediaDataSourceFactory = new DataSource.Factory() {


            @Override
            public DataSource createDataSource() {
                return fileDataSource;
            }
        };
        mediaSource = new ExtractorMediaSource(fileDataSource.getUri(),
                mediaDataSourceFactory, new DefaultExtractorsFactory(), null, null);
        // The media source opens the shared instance again, so the file opened above is closed.
        try {
            fileDataSource.close();
        } catch (FileDataSource.FileDataSourceException e) {
            e.printStackTrace();
        }
    }


    /**
     * Pauses without releasing, so the player stays usable while the view exists.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    /**
     * The player is built with the view and released with it, so a new view builds a new player.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (player != null)
            player.release();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void adjustVideoAspect() {
        if (videoPath == null || textureView == null) return;

        // Get video dimensions
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(videoPath);
        int width = Integer.valueOf(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        int height = Integer.valueOf(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        try { metaRetriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }

        // Get size of the view in which the video will be displayed
        int viewWidth = textureView.getWidth();
        int viewHeight = textureView.getHeight();
        // aspectRatio is height over width; for example, 1080/1920 = 0.5625.
        double aspectRatio = (double) height / width;

        int newWidth, newHeight;
        // Fits by width when the scaled height fits in the view, and by height otherwise. For a
        // 1080x1920 view, 1080*0.5625 = 607 < 1920, giving 1080x607 with yoff (1920-607)/2 = 656.
        // For a 1920x1000 view, 1080 > 1000, so newWidth is 1000/0.5625 = 1777 and xoff is 71.
        if (viewHeight > (int) (viewWidth * aspectRatio)) {
           // The video fits the view's width
           newHeight = (int) (viewWidth * aspectRatio);
           newWidth = viewWidth;
        } else {
            // The video fits the view's height
            newWidth = (int) (viewHeight / aspectRatio);
            newHeight = viewHeight;
        }

        int xoff = (viewWidth - newWidth) / 2;
        int yoff = (viewHeight - newHeight) / 2;

        // TextureView stretches its content to fill the view, so scaling by newWidth/viewWidth and
        // newHeight/viewHeight produces the fitted size. setScale replaces the matrix contents, so
        // the transform loaded by getTransform is not kept.
        Matrix transform = new Matrix();
        //Get transform matrix from textureView
        textureView.getTransform(transform);

        //scale the texture to the calculated scale
        transform.setScale((float) newWidth / viewWidth, (float) newHeight / viewHeight);

        // Center the scaled video in the view
        transform.postTranslate(xoff, yoff);

        // Apply transformation to textureView
        textureView.setTransform(transform);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (textureView != null) {
            // The new view size is known only after the next layout, so the aspect is refit then;
            // the listener removes itself so it runs once per change.
            textureView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    textureView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    adjustVideoAspect();
                }
            });
        }
    }
}
