/*
 * Sets up process-wide services when the process starts and serves them through static getters.
 * onCreate records the instance first, so getAppContext and getJobManager work for code that runs
 * after it; before that, getAppContext returns null and getJobManager throws. The preferences
 * store and the image loader are configured once per process, before any component reads them.
 */
package com.pridalor.nativ;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.path.android.jobqueue.JobManager;
import com.pixplicity.easyprefs.library.Prefs;

/**
 * The application: hands out the application context and the upload job queue, and sets up the
 * preferences store and the image loader before any screen starts.
 */
public class NativApplication extends Application {

    private static NativApplication instance;

    /**
     * Built on first use, so runs that never upload open no job database.
     */
    private JobManager jobManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so code run during the rest of onCreate can already reach the context.
        instance = this;

        // One preferences file, named after the package, shared by every settings reader.
        new Prefs.Builder()
                .setContext(this)
                .setMode(ContextWrapper.MODE_PRIVATE)
                .setPrefsName(getPackageName())
                .setUseDefaultSharedPreference(true)
                .build();

        // A loader left over from an earlier application instance keeps that instance's context.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static Context getAppContext() {
        return instance != null ? instance.getApplicationContext() : null;
    }

    /**
     * Synchronized so that concurrent first callers share one JobManager instead of each building
     * its own.
     */
    public static synchronized JobManager getJobManager() {
        if (instance.jobManager == null) {
            instance.jobManager = new JobManager(instance);
        }
        return instance.jobManager;
    }
}
