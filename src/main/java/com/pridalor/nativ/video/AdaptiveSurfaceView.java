package com.pridalor.nativ.video;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * A SurfaceView for a camera preview whose measured height follows the preview size, or the
 * measure spec before one is set.
 */
public class AdaptiveSurfaceView extends SurfaceView {
    private int previewWidth, previewHeight;

    public AdaptiveSurfaceView(Context context) {
        super(context);
    }

    public AdaptiveSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdaptiveSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The size is reordered to match the screen: portrait puts the shorter side in width,
     * landscape the longer.
     */
    public void setPreviewSize(Camera.Size size) {
        if (getResources().getDisplayMetrics().widthPixels < getResources().getDisplayMetrics().heightPixels) {
            previewWidth = size.width < size.height ? size.width : size.height;
            previewHeight = size.width < size.height ? size.height : size.width;
        } else {
            previewWidth = size.width > size.height ? size.width : size.height;
            previewHeight = size.width > size.height ? size.height : size.width;
        }

        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // The height follows the preview's aspect, e.g. 1080 / (1080 / 1920.0) = 1920, less any
        // rounding. Until setPreviewSize is called this works out to the spec height; a zero
        // height gives 0.
        setMeasuredDimension(width, (int) (width / (previewWidth > 0 ? (double) previewWidth / previewHeight : (double) width / height)));
    }
}
