/*
 * Callbacks for preview setup, orientation, seconds-and-bytes updates, stopping and the preview's
 * Camera.Size.
 */
package com.pridalor.nativ.video;

import android.hardware.Camera;

public interface PreviewListener {
    boolean initPreview();
    int getOrientation();
    void onSizeChanged(int seconds, int bytes);
    void onStopped();
    Camera.Size getPreviewSize();
}
