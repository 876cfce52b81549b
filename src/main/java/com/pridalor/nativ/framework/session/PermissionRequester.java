/*
 * Walks a fixed chain of runtime permission checks for one activity: storage, fine location,
 * coarse location, camera, then audio. Each check that finds its permission granted moves on to
 * the next. The first missing permission triggers a system request with its own request code, and
 * the chain stops there, so the activity's permission result handling has to call a check again to
 * continue. The stored callback runs only when the last link, audio, is found granted.
 */
package com.pridalor.nativ.framework.session;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.pridalor.nativ.framework.callbacks.ErrorCallback;

public class PermissionRequester {
    Activity activity;
    private ErrorCallback callback;

    /**
     * A null callback is allowed; the chain then ends without notifying anyone.
     */
    public PermissionRequester(Activity originActivity , ErrorCallback grantedCallback) {
        activity = originActivity;

        if(grantedCallback != null) {
            callback = grantedCallback;
        }
    }

    /**
     * Start here to run the whole chain.
     */
    public void checkStoragePermission() {

        int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            this.checkFineLocationPermission();
        }
        else {
            this.requestStoragePermission();
        }
    }

    public void requestStoragePermission() {

        // Request code 4 here; the other links use fine location 2, coarse 1, camera 3 and audio
        // 7, so results can be told apart.
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        ActivityCompat.requestPermissions(activity, permissions, 4);
    }

    public void checkFineLocationPermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            this.checkCoarseLocationPermission();
        }
        else {
            this.requestFineLocationPermission();
        }
    }

    public void requestFineLocationPermission() {

        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        ActivityCompat.requestPermissions(activity, permissions, 2);
    }

    public void checkCoarseLocationPermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            this.checkCameraPermission();
        }
        else {
            this.requestCoarseLocationPermission();
        }
    }

    public void requestCoarseLocationPermission() {
        String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
        ActivityCompat.requestPermissions(activity, permissions, 1);
    }

    public void checkCameraPermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            this.checkAudioPermission();
        }
        else {
            this.requestCameraPermission();
        }
    }

    public void requestCameraPermission() {
        String[] permissions = new String[]{Manifest.permission.CAMERA};
        ActivityCompat.requestPermissions(activity, permissions, 3);
    }

    public void checkAudioPermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            // The callback type is ErrorCallback, so completion of the chain is signalled through
            // onError.
            if(callback != null)
                callback.onError();
        }
        else {
            this.requestAudioPermission();
        }
    }

    public void requestAudioPermission() {
        String[] permissions = new String[]{Manifest.permission.RECORD_AUDIO};
        ActivityCompat.requestPermissions(activity, permissions, 7);
    }
}
