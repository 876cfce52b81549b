/*
 * Persistent job-queue job that uploads one report file, built from a JSON string with url, md5,
 * id and file_path keys. The constructor parses that data and, when offline, broadcasts a -404
 * progress for the id at once. onRun() calls FileUploader; on success it marks the report
 * uploaded, broadcasts a refresh, cancels the retry alarm, deletes the local file and may post a
 * notification. On failure it broadcasts -404, schedules the repeating retry alarm for the id and
 * throws CouldntUploadException.
 */
package com.pridalor.nativ.framework.uploading;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.pridalor.nativ.NativApplication;
import com.pridalor.nativ.R;
import com.pridalor.nativ.common.logging.AppLogger;
import com.pridalor.nativ.framework.session.AppSettings;
import com.pridalor.nativ.framework.session.PostedReportsManager;
import com.pridalor.nativ.framework.session.SoundPlayer;
import com.pridalor.nativ.framework.session.UploadTags;
import com.pridalor.nativ.ui.activities.SplashActivity;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadJob extends Job
{
    /**
     * Keys looked up in the JSON data passed to the constructor.
     */
    public static String md5Key = "md5";
    public static String base64Key = "base64";
    public static String urlKey = "url";
    public static String filePathKey = "file_path";
    public static String idKey = "id";

    /**
     * These defaults remain when parsing stops at a missing key. In that case id 0 and an empty
     * path reach onRun().
     */
    private String md5 = "";
    private String url = "";
    private String filePath = "";
    private Integer id = 0;
    String json = "";
    /**
     * Passed in by the caller and only written to the success log.
     */
    private int attempt = 0;

    @Override
    public int getRetryLimit( )
    {
        // With a limit of 0 the queue does not run the job again after a failure, even though
        // shouldReRunOnThrowable() can return true; further attempts come from the alarm that
        // onRun() schedules.
        return 0;
    }

    public void onAdded( )
    {

    }

    protected void onCancel() {

    }

    // check if failure was temporary and we should retry later!
    @Override
    protected boolean shouldReRunOnThrowable( Throwable throwable )
    {
        // Returns true only for CouldntUploadException, the exception onRun() throws after a failed
        // upload.
        return (throwable instanceof CouldntUploadException);
    }

    public static class CouldntUploadException extends Exception
    {
    }

    public UploadJob( String data, int attempt )
    {
        // Priority 1; requireNetwork() makes the queue hold the job until a network is up, and
        // persist() stores the job so it survives a process restart.
        super( new Params(1).requireNetwork().persist() );

        // Parsed also when offline, so the failure broadcast and a later retry carry the report's id.
        {
            try {
                this.json = data;
                // getString and getInt throw on a missing key, so parsing stops at the first key
                // that is absent.
                JSONObject json = new JSONObject(data);

                url = json.getString(urlKey);
                md5 = json.getString(md5Key);
                id = json.getInt(idKey);
                filePath = json.getString(filePathKey);
            } catch (JSONException ex) {
                if (ex != null) AppLogger.errorSafe("UploadJob", ex.getMessage());
                ex.printStackTrace();
            }

            this.attempt = attempt;
        }
        // The job still goes on the queue and requireNetwork() delays its run; this broadcast lets
        // the lists show the failure mark in the meantime.
        if (!UploadJob.isNetworkAvailable()) {
            broadcastFailedProgress();
        }

    }

    private static boolean isNetworkAvailable()
    {
        ConnectivityManager cm = (ConnectivityManager) NativApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo() is null when no network is active; a network that is still
        // connecting counts as available.
        return ( cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting() );
    }

    @Override
    public void onRun() throws CouldntUploadException
    {
        FileUploader fileUploader = new FileUploader();

        // upload!!!
        final UploadResult uploadResult = fileUploader.upload(NativApplication.getAppContext(), id, filePath, url, md5, "");

        // Success is what FileUploader decides (status 200 or 201). Status 0 means an exception
        // occurred or there was no context.
        if (!uploadResult.success) {

            // in case of an expired token we don't retry upload
            if ( uploadResult != null && uploadResult.getBody() != null && uploadResult.getBody().contains("ExpiredToken") ) {
                // This return sends no failure broadcast, schedules no retry alarm and throws
                // nothing, so the queue treats the job as finished.
                AppLogger.debug( UploadTags.getFileUploadTag(), "in UploadJob.onRun() - TOKEN EXPIRED !!! - WILL NOT RETRY" );
                return;
            }

            try {
                AppLogger.debug( UploadTags.getFileUploadTag(), "in UploadJob.onRun() - FAIL !!! " + uploadResult.getBody() + " " + uploadResult.getStatusCode() );
            } catch ( Exception ex ) {
                broadcastFailedProgress();

                String errorMessage = "Error :" + ex.getMessage();
                AppLogger.errorSafe( "UploadJob", "Error: " + errorMessage );
            }

            AppLogger.debug( UploadTags.getFileUploadTag(), "CouldntUploadException" + uploadResult.getBody() + " " + uploadResult.getStatusCode() );

            broadcastFailedProgress();

            // Replaces any earlier alarm, so only the most recently failed id is retried by the
            // alarm.
            AlarmScheduler.scheduleRepeating(NativApplication.getAppContext(), AlarmReceiver.class, id);

            throw new CouldntUploadException();

        }
        else {

            AppLogger.debug( UploadTags.getFileUploadTag(), "in UploadJob.onRun() - SUCCESS :-) " + attempt );
            AppLogger.debug( "UploadJob", "Uploaded Successfully " + attempt );

            SoundPlayer.playUploadSuccessSound(null);

            // Marked first so the refresh that follows includes this id's new state.
            PostedReportsManager.getInstance().markUploaded(id);
            PostedReportsManager.getInstance().refreshPostedReports();

            Intent i = new Intent("upload_proc_prog");

            // Unlike progress broadcasts this one carries no id, only the refresh_all flag.
            i.putExtra("refresh_all", true);
            NativApplication.getAppContext().sendBroadcast(i, "com.pridalor.nativ.permission.BROADCAST_RECEIVE_PERMISSION");

            // Cancels whichever alarm is pending, even one scheduled for a different id, since
            // only one alarm exists at a time.
            AlarmScheduler.cancelAlarm(NativApplication.getAppContext(), AlarmReceiver.class);
            // The local file is deleted only after success; a failed upload keeps it for the
            // retry.
            deleteUploadedFile();

            showUploadNotificationIfNeeded();

            return;

        }
    }

    private void broadcastFailedProgress() {

        Intent i = new Intent("upload_proc_prog");
        i.putExtra("id", id);
        // The same -404 failure mark that FileUploader sends as a percentage.
        i.putExtra("progress", -404);

        NativApplication.getAppContext().sendBroadcast(i, "com.pridalor.nativ.permission.BROADCAST_RECEIVE_PERMISSION");
    }

    /**
     * Shows notification about successful upload (according to user settings)
     */
    private void showUploadNotificationIfNeeded() {

        if(AppSettings.getInstance().isUploadNotificationEnabled()) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Channel "channel2" must exist before showNotification() posts to it on API 26
                // and above; creating a channel again with the same id is allowed.
                createUploadChannel();
            }

            showNotification("הקובץ הועלה בהצלחה");
        }
    }

    private void createUploadChannel() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Log.d("wow", "CHANNEL CREATED: channel2");

            CharSequence name = "Sample App";
            String description = " ";
            NotificationChannel channel = new NotificationChannel( "channel2", name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(description);
            channel.enableVibration(false);

            NotificationManager notificationManager = NativApplication.getAppContext().getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public void showNotification( String message )
    {
        Intent intent = new Intent( NativApplication.getAppContext(), SplashActivity.class);
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );

        // Request code 10 with FLAG_ONE_SHOT, so this PendingIntent can be sent only once.
        PendingIntent contentIntent = PendingIntent.getActivity(NativApplication.getAppContext(), 10, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(NativApplication.getAppContext(), "channel2");
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle("Sample App")
                        .setContentText(message)
                        .setAutoCancel(false)
                        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                        .setContentIntent(contentIntent)
                        .setDefaults(NotificationCompat.DEFAULT_SOUND)
                        .setVibrate(new long[]{0});

        NotificationManager notificationManager = (NotificationManager) NativApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        assert notificationManager != null;
        // Fixed id 11, so each new success notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(11, builder.build());
    }

    private void deleteUploadedFile()
    {
        AppLogger.debug( UploadTags.getFileUploadTag(), "deleteFile filtPath: " + filePath );

        final File fileToBeDeleted = new File(filePath);
        // The boolean result is ignored; a missing file or an empty path simply makes delete()
        // return false.
        fileToBeDeleted.delete();
    }
}
