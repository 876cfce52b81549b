/*
 * Wraps Universal Image Loader's singleton to show images from URLs in views. Plain ImageViews are
 * handed straight to the library. SubsamplingScaleImageView is not an ImageView, so its bitmap is
 * loaded and set by hand, and the view's tag guards against stale results. displayCropped adds
 * centre-crop and a failure callback.
 */
package com.pridalor.nativ.storage;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;

/**
 * Loads images from URLs into views through Universal Image Loader, which NativApplication sets
 * up. Loading is asynchronous; results are applied on the main thread.
 */
public class ImageLoader {

    public static void display(String url, ImageView imageView) {
        // Uses the display options the loader was configured with.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView);
    }

    /**
     * Null options mean the loader's defaults; a null listener means no notification.
     */
    public static void display(String url, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView, options, listener);
    }

    /**
     * The view's tag is set to the url, so callers can tell which image it holds or is loading.
     */
    public static void display(final String url, final SubsamplingScaleImageView imageView) {
        // The tag is set before the load starts, so the listener compares against the most recent
        // request for this view.
        imageView.setTag(url);
        // loadImage is tied to no view, so a newer request does not cancel this one; the tag check
        // below takes over that role.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A later call may have asked for another image meanwhile.
                if (loadedImage != null && imageView.getTag() != null && imageView.getTag().equals(url)) {
                    imageView.setImage(ImageSource.bitmap(loadedImage));
                }
            }
        });
    }

    /**
     * Fills the view, cropping what does not fit. onFail runs when the image cannot be loaded.
     */
    public static void displayCropped(String url, ImageView imageView, DisplayImageOptions options, final ErrorCallback onFail) {
        // Set before loading, so the image is cropped as soon as it appears.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Only failure is reported; success and cancellation call nothing.
                if (onFail != null) onFail.onError();
            }
        });
    }
}
