/*
 * Provides the camera side of recording screens: it owns a CameraRecorder bound to a
 * subclass-supplied surface view and answers the recorder through a PreviewListener. When the
 * recorder calls initPreview, the camera's sizes are loaded, one is chosen and the preview
 * configured. When the recorder reports a stop, recording restarts on the UI thread without a UI
 * update, and size reports go to subclasses. Starts run on an AsyncTask whose result reaches
 * onRecordingResult. setupView creates the recorder, onPause stops and releases it, and onResume
 * marks the preview for a fresh start.
 */
package com.pridalor.nativ.ui.capture.main;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pridalor.nativ.common.logging.AppLogger;
import com.pridalor.nativ.framework.session.ConnectivityMonitor;
import com.pridalor.nativ.framework.session.UploadTags;
import com.pridalor.nativ.storage.StorageUtil;
import com.pridalor.nativ.ui.fragment.BaseFragment;
import com.pridalor.nativ.video.AdaptiveSurfaceView;
import com.pridalor.nativ.video.CameraHelper;
import com.pridalor.nativ.video.CameraRecorder;
import com.pridalor.nativ.video.PreviewListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class RecordingFragment extends BaseFragment {

	private AdaptiveSurfaceView surfaceView;
	/**
	 * This class only reads it; toggleRecording decides from the recorder's own stop result.
	 */
	protected boolean isRecording;

	/**
	 * Target size for selectPreviewSize; setupView sets both to 0 and nothing in this class
	 * changes them, so the closest-size search is skipped and the largest size is returned.
	 */
	private int previewWidth;
	private int previewHeight;
	/**
	 * Size last passed to restartPreview; the listener hands it to the camera as the preview size.
	 */
	private Size selectedSize = null;
	/**
	 * Passed to recorder.startRecording on every start; setupView sets 20 and 0.
	 */
	protected int frameRate = 0;
	protected int outputRotation = 0;
	/**
	 * Camera sizes, refilled by loadSupportedSizes and sorted in place by selectPreviewSize.
	 */
	private ArrayList<Size> supportedSizes = new ArrayList<Size>();
    /**
     * True once a preview start reported previewing; onResume clears it so the next initPreview
     * configures the camera again.
     */
    private boolean cameraInitialized;
	private long lastToggleTime = 0L;
	/**
	 * Created in onCreateView; listener events arriving before that are dropped.
	 */
	private Handler uiHandler;
	protected CameraRecorder recorder;
	private ConnectivityMonitor.ConnectivityListener connectivityListener;

	protected abstract void startAudioRecording();

	protected abstract void showRecordingStarting();

	protected abstract AdaptiveSurfaceView createSurfaceView();

	protected abstract void updateUiForNotRecording();

	protected abstract void onFileSizeChanged(int seconds, int bytes);

	protected abstract void onRecordingFileRenew();

	protected abstract void onRecordingResult(boolean shouldUpdateUi, Boolean recordingResult);
	

	
    private PreviewListener recorderCallbacks = new PreviewListener() {
    	
    	@Override
    	public boolean initPreview(){
    		// An empty list triggers a load from the current camera, and the preview is configured
    		// only while not yet known to run. Any exception gives false; otherwise true is
    		// returned even if restartPreview failed, which leaves cameraInitialized false so the
    		// next call tries again.
    		if(supportedSizes.isEmpty())
    			loadSupportedSizes();
    		
    		if(!cameraInitialized)
    		try {
        		cameraInitialized = restartPreview(selectPreviewSize());    		    			
    		}catch(Exception e) {
    			if(e == null)
    				AppLogger.errorSafe(UploadTags.getCameraTag(),"IN init recording handler = > e is null");
    			else
    				AppLogger.errorSafe(UploadTags.getCameraTag(),"IN init recording handler = > " + e.getMessage());
    			return false;
    		}
    		return true;
    	}

        @Override
        public Size getPreviewSize() {
            return RecordingFragment.this.selectedSize;
        }

        @Override
        public int getOrientation() {
            return getActivity().getWindowManager().getDefaultDisplay().getRotation();
        }

        @Override
        public void onStopped() {
            // When the recorder reports a stop, a new file is started on the UI thread with
            // shouldUpdateUi false, then onRecordingFileRenew is called.
            if (uiHandler != null)
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppLogger.debug(UploadTags.getCameraTag(), "onStoppedRecording -> start recording, shouldUpdateUi - false");
                        startRecordingAsync(false);
                        onRecordingFileRenew();
                    }
                });
        }

        @Override
        public void onSizeChanged(int seconds, int bytes) {
            if (uiHandler != null)
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        RecordingFragment.this.onFileSizeChanged(seconds, bytes);
                    }
                });
        }
    };

    /**
     * Replaces this fragment's listener, if any; onPause removes it.
     */
    protected void registerConnectivityListener() {
        // Removing the old listener first keeps repeated calls, from onResume and from subclasses,
        // from stacking listeners.
        ConnectivityMonitor.getInstance().removeListener(connectivityListener);
        connectivityListener = new ConnectivityMonitor.ConnectivityListener() {
            @Override
            public void onConnected() {
            }
            @Override
            public void onDisconnected() {
            }
        };
        ConnectivityMonitor.getInstance().addListener(connectivityListener);
    }

    private void resetCameraInitialized() {
        cameraInitialized = false;
    }

    private void stopOnPause(){
        forceStopRecordingIfRecording();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(uiHandler == null){
			uiHandler = new Handler();
		}
		return inflater.inflate(getLayoutId(), container, false);
	}
	
	@Override
	public void setupView(){
		super.setupView();

		// Resets recording parameters each time the view is set up, then builds the recorder on
		// the new surface; recorder is null until this runs.
		this.previewHeight = 0;
		this.previewWidth = 0;
		this.outputRotation = 0;
		this.frameRate = 20;

		surfaceView = createSurfaceView();
		recorder = new CameraRecorder(surfaceView, recorderCallbacks);
	}
	
	@Override
	public void onResume() {
		super.onResume();
        registerConnectivityListener();
        // onPause releases the recorder, so the preview must start again on the next initPreview
        // call.
        resetCameraInitialized();
	}

    @Override
    public void onPause() {
        super.onPause();
        // Recording is force-stopped before release, bypassing the toggle debounce, and the
        // connectivity listener that onResume added is removed.
        stopOnPause();
        recorder.release();
        ConnectivityMonitor.getInstance().removeListener(connectivityListener);
    }
	
	public void stopRecordingIfRecording() {
		AppLogger.debug(UploadTags.getCameraTag(), "stopRecordingIfRecording");
		// The stop goes through toggleRecording, so it is ignored within 2 seconds of the previous
		// accepted toggle.
		if (isRecording)
			toggleRecording();
	}

	public void forceStopRecordingIfRecording() {
		AppLogger.debug(UploadTags.getCameraTag(), "forceStopRecordingIfRecording");
		// Unlike stopRecordingIfRecording, this ignores isRecording and the debounce, and always
		// unlocks the orientation and resets the UI.
		recorder.stopRecording(false);
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		updateUiForNotRecording();
	}

	public void startRecordingIfNotRecording() {
		AppLogger.debug(UploadTags.getCameraTag(), "startRecordingIfNotRecording");
		if (!isRecording)
			toggleRecording();
	}

	@Override
	public void onDestroy() {
		AppLogger.debug(UploadTags.getCameraTag(), "onDestroy()");
		recorder.destroy();
		recorderCallbacks = null;
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	protected void loadSupportedSizes() {
		List<Size> sizes = CameraHelper.getSupportedSizes(recorder.getCameraManager().getCamera());
		supportedSizes.clear();
		supportedSizes.addAll(sizes);
	}

	protected Size selectPreviewSize() {
		// A null or empty list gives null, which restartPreview reports with a toast.
		if (supportedSizes == null || supportedSizes.size() <= 0)
			return null;

		// sort supported sizes, largest first
		Collections.sort(supportedSizes, new Comparator<Size>() {
			public int compare(Size firstSize, Size secondSize) {
				return compareSizes(firstSize, secondSize);
			}

			public int compareSizes(Camera.Size firstSize, Camera.Size secondSize) {
				// Orders by diagonal, largest first: for 1280x720 against 1920x1080 the result is
				// about 2203 - 1469 = 734, positive, so 1920x1080 sorts ahead. The difference is
				// truncated to int, so diagonals less than 1 pixel apart compare as equal.
				double firstDistance = Math.sqrt(Math.pow(secondSize.height, 2.0D) + Math.pow(secondSize.width, 2.0D)) - 
						Math.sqrt(Math.pow(firstSize.height, 2.0D) + Math.pow(firstSize.width, 2.0D));
				return (int) firstDistance;
			}
		});

		int selectedIndex = 0;
		
		if (previewWidth > 0 && previewHeight > 0) {
			// select the closest available preview size
			if (supportedSizes.size() > 1) {
				// The distance adds the width and height differences before taking the absolute
				// value: for a 1280x720 target, 1920x1080 scores 640 + 360 = 1000 and 1280x720
				// scores 0, while differences of opposite sign partly cancel.
				int smallestDifference = Math.abs((supportedSizes.get(selectedIndex).width - previewWidth) + (supportedSizes.get(selectedIndex).height - previewHeight));

				for (int i = 1; i < supportedSizes.size(); i++) {
					int difference = Math.abs((supportedSizes.get(i).width - previewWidth) + (supportedSizes.get(i).height - previewHeight));
					if (difference < smallestDifference) {
						smallestDifference = difference;
						selectedIndex = i;
					}
				}
			}
		}
		return supportedSizes.get(selectedIndex);
	}

	void toggleRecording() {
		// Calls within 2 seconds of the last accepted one do nothing: after a start at 0 ms, a
		// call at 1500 ms is ignored and one at 2500 ms stops.
		if (System.currentTimeMillis() - lastToggleTime < 2000) {
			AppLogger.debug(UploadTags.getCameraTag(), "** onRecord: return");
			return;
		}
		AppLogger.debug(UploadTags.getCameraTag(), "** renew lastTimeStartedOrStopped to system current mills");
		lastToggleTime = System.currentTimeMillis();
		AppLogger.debug(UploadTags.getCameraTag(), "recording?");
		// The recorder's stop result decides the direction: true means it was recording and is now
		// stopped, so the orientation is unlocked. Otherwise the storage directory is cleared, the
		// orientation locked and a new recording started.
		if (recorder.stopRecording(false)) {
			AppLogger.debug(UploadTags.getCameraTag(), "updateUiStateForNotRecording");
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			updateUiForNotRecording();
		} else {
			AppLogger.debug(UploadTags.getCameraTag(), "initial startRecording?");
			StorageUtil.clearDirectory();
			updateOrientation();
			startRecording();
		}
	}

	private boolean restartPreview(Size size) {
		AppLogger.debug(UploadTags.getCameraTag(), "restartPreview");
		if (size == null) {
			Toast.makeText(getView().getContext(), "Failed to get camera video size", Toast.LENGTH_LONG).show();
			return false;
		}
		// selectedSize is stored before configureRecording, since the listener's getPreviewSize
		// reads it; success means the camera is previewing afterwards.
		selectedSize = size;
		recorder.setVideoSize(selectedSize);
		recorder.getCameraManager().configureRecording(surfaceView.getHolder(), recorderCallbacks.getPreviewSize(), recorderCallbacks.getOrientation());
		return recorder.getCameraManager().isPreviewing();
	}

	protected void startRecording() {
		AppLogger.debug(UploadTags.getCameraTag(), "startRecording STARTED, shouldUpdateUi - true");
		startRecordingAsync(true);
	}

	private void startRecordingAsync(final boolean shouldUpdateUi) {
		// onPreExecute and onPostExecute run on the UI thread, so subclasses may touch views in
		// showRecordingStarting and onRecordingResult.
		AsyncTask<Void, Void, Boolean> recordingTask = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected void onPreExecute() {
				AppLogger.debug(UploadTags.getCameraTag(), "startRecording AsyncTask -> onPreExecute");
				showRecordingStarting();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				AppLogger.debug(UploadTags.getCameraTag(), "startRecording AsyncTask -> doInBackground");
				// The video index is advanced before the path is read, so each start asks for the
				// next path; this and recorder.startRecording run off the UI thread.
				StorageUtil.nextVideoIndex();
				return recorder.startRecording(StorageUtil.getVideoPath(), outputRotation, frameRate);
			}

			@Override
			protected void onPostExecute(Boolean recordingResult) {
				AppLogger.debug(UploadTags.getCameraTag(), "startRecording AsyncTask -> onPostExecute shouldUpdateUI: " + shouldUpdateUi + ", doInBack Result: " + recordingResult);
				onRecordingResult(shouldUpdateUi, recordingResult);
			}
		};
		recordingTask.execute();
	}

	/**
	 * Locks the activity to its current orientation. A rotation of 90 on a 1920x1080 display gives
	 * landscape. A rotation of 0 on a 1280x800 display (a device whose natural orientation is
	 * landscape) fails the size test and gives landscape.
	 */
	protected void updateOrientation() {
    	try{
			int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();	
			DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);     
			int width = metrics.widthPixels;
			int height = metrics.heightPixels;
			int activityScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			// The size test tells whether rotation 0 is the device's portrait: rotation 0 or 180
			// with a taller display, or 90 or 270 with a wider one.
			if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width) ||
				((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height)){
				switch(rotation) {
                    case Surface.ROTATION_90:
                        activityScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        break;
                    case Surface.ROTATION_180:
                        activityScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                        break;
                    case Surface.ROTATION_270:
                        activityScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                        break;
                    default: activityScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				}
			}else{
				// The device's natural orientation is landscape: rotation 0 is landscape and 270 is
				// portrait, as the platform maps them.
				switch(rotation) {
                    case Surface.ROTATION_90:
                        activityScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                        break;
                    case Surface.ROTATION_180:
                        activityScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                        break;
                    case Surface.ROTATION_270:
                        activityScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        break;
                    default: activityScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				}
			}
			getActivity().setRequestedOrientation(activityScreenOrientation);
		}catch(Exception e){
			// Any exception, such as getActivity returning null on a detached fragment, is logged
			// and leaves the orientation as it was.
			if(e != null)
				AppLogger.errorSafe("EXCEPTION", ""+e.getMessage());
		}
	}//updateOrientation
	
	public void stopPreview(){
		// recorder is null before setupView, so this does nothing until then.
		if(recorder != null)
			recorder.getCameraManager().stopPreview();
	}
	
}
