/*
 * Packs a finished recording into one zip and starts its upload. upload runs on a single
 * background executor. It prunes and renames the clips through StorageUtil, zips the clips and
 * voice note with zipRecording, builds the report zip and hashes it with md5Of. It then asks the
 * server, through ReportCreateTask, for a report id and upload link. The link, hash, id and zip
 * path go into one JSON string, which is kept in Prefs under UPLOAD_DATA_KEY plus the id and
 * passed to UploadService as the SENT_DATA extra. retryUpload replays that string, and
 * cancelUpload removes it along with the submitted entry and the alarm.
 */
package com.pridalor.nativ.framework.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.maps.model.LatLng;
import com.pixplicity.easyprefs.library.Prefs;
import com.pridalor.nativ.NativApplication;
import com.pridalor.nativ.clientsdk.model.ApprovedReportRequest;
import com.pridalor.nativ.common.logging.AppLogger;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;
import com.pridalor.nativ.framework.callbacks.ResultCallback;
import com.pridalor.nativ.framework.network.ReportCreateTask;
import com.pridalor.nativ.framework.services.UploadService;
import com.pridalor.nativ.framework.uploading.AlarmReceiver;
import com.pridalor.nativ.framework.uploading.AlarmScheduler;
import com.pridalor.nativ.storage.StorageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a report: packs the recorded clips and the voice note into one zip, creates the report on
 * the server, and hands the zip to UploadService. The upload data is kept per report id so a
 * failed upload can be started again.
 */
public class ReportUploader {

    /**
     * Prefix for the per-report Prefs keys, so report 42 is kept under "upload_data_42". upload,
     * retryUpload and cancelUpload must all build the key this same way.
     */
    private static final String UPLOAD_DATA_KEY = "upload_data_";

    /**
     * Packing runs off the main thread, one report at a time.
     */
    private static final ExecutorService packer = Executors.newSingleThreadExecutor();

    /**
     * done fires once, when the report was handed to the upload service or when a step failed. It
     * may fire on a background thread.
     */
    public static void upload(final Activity activity, final ErrorCallback done) {
        // The single-thread executor queues calls, so two quick upload calls pack one after the
        // other and never write the zip path at the same time.
        packer.execute(new Runnable() {
            @Override
            public void run() {
                final String filePath;
                final String md5;
                // Order matters here. Clips are pruned and renamed before zipRecording sorts them
                // by name, and the hash is taken from the finished report zip, so the md5 sent to
                // the server belongs to the file the service uploads.
                try {
                    StorageUtil.deleteSmallVideos();
                    StorageUtil.renameVideosByDate();
                    zipRecording();
                    filePath = StorageUtil.createReportZip();
                    md5 = md5Of(new File(filePath));
                } catch (IOException | NoSuchAlgorithmException e) {
                    // Any failure while packing ends the upload here, before any report is created
                    // on the server.
                    AppLogger.errorSafe("ReportUploader", e.getMessage());
                    if (done != null) done.onError();
                    return;
                }

                // No fix yet counts as (0, 0), as LocationTracker does itself.
                LatLng latLng = LocationTracker.getInstance().getLastLatLng();
                // The ternary has type double, so a missing fix gives "0.0", and a latitude of
                // 32.5 gives "32.5".
                String lat = String.valueOf(latLng != null ? latLng.latitude : 0);
                String lng = String.valueOf(latLng != null ? latLng.longitude : 0);

                // ReportCreateTask hands its arguments on as lat, lng and md5 (see reportsPost).
                new ReportCreateTask(lat, lng, md5, new ResultCallback<ApprovedReportRequest>() {
                    @Override
                    public void onResult(ApprovedReportRequest result) {
                        // Recorded as submitted before the upload starts, so the report lists can
                        // show it as waiting.
                        PostedReportsManager.getInstance().addSubmittedReport(result);

                        JSONObject sentData = new JSONObject();
                        // A failed put is only logged, and the partly filled JSON is still kept
                        // and sent.
                        try {
                            sentData.put("url", result.getUploadLink());
                            sentData.put("md5", md5);
                            sentData.put("id", result.getReportId());
                            sentData.put("file_path", filePath);
                        } catch (JSONException e) {
                            AppLogger.errorSafe("ReportUploader", e.getMessage());
                        }
                        // Stored before the service starts, so a failed upload can be replayed
                        // from this copy by retryUpload, even after a restart.
                        Prefs.putString(UPLOAD_DATA_KEY + result.getReportId(), sentData.toString());

                        // The application context stands in when no activity is given, so upload
                        // may be called without one.
                        startUploadService(activity != null ? activity : NativApplication.getAppContext(), sentData.toString());

                        if (done != null) done.onError();
                    }
                }, new ErrorCallback() {
                    @Override
                    public void onError() {
                        AppLogger.debug("ReportUploader", "report creation failed");
                        // A failed creation keeps nothing in Prefs, so retryUpload has no data to
                        // replay for it.
                        if (done != null) done.onError();
                    }
                }).execute();
            }
        });
    }

    /**
     * Starts the upload again with the data kept for the report. Unknown ids are ignored.
     */
    public static void retryUpload(int reportId) {
        // The kept string is passed on unchanged, so the service gets the same link, hash, id and
        // path as on the first attempt.
        String sentData = Prefs.getString(UPLOAD_DATA_KEY + reportId, null);
        if (sentData == null) {
            AppLogger.debug("ReportUploader", "nothing to retry for " + reportId);
            return;
        }
        startUploadService(NativApplication.getAppContext(), sentData);
    }

    /**
     * Forgets the report's upload: its kept data, its entry among the submitted reports and the
     * retry alarm. The lists are told to refresh.
     */
    public static void cancelUpload(int reportId) {
        Prefs.remove(UPLOAD_DATA_KEY + reportId);
        PostedReportsManager.getInstance().removeSubmittedReport(reportId);
        // The alarm is cancelled by receiver class; the call names no report.
        AlarmScheduler.cancelAlarm(NativApplication.getAppContext(), AlarmReceiver.class);

        // Only receivers holding the named permission get this broadcast, with refresh_all set to
        // true.
        Intent refreshIntent = new Intent("upload_proc_prog");
        refreshIntent.putExtra("refresh_all", true);
        NativApplication.getAppContext().sendBroadcast(refreshIntent, "com.pridalor.nativ.permission.BROADCAST_RECEIVE_PERMISSION");
    }

    /**
     * Both upload and retryUpload start the service here, and the JSON string is the only extra.
     */
    private static void startUploadService(Context context, String sentData) {
        Intent intent = new Intent(context, UploadService.class);
        intent.putExtra("SENT_DATA", sentData);
        // UploadService puts itself in the foreground when it is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Writes the clips of the storage directory, oldest first, and the voice note to the zip path,
     * then deletes them.
     */
    private static void zipRecording() throws IOException {
        // Clips come first, sorted by file name, and the voice note, when present, is always last.
        List<File> files = new ArrayList<>();
        // listFiles returns null when the directory is missing or unreadable. The archive then
        // holds only the voice note, or no entries at all.
        File[] children = new File(StorageUtil.getStorageDir()).listFiles();
        if (children != null) {
            // Arrays.sort orders File objects by path name, which after renameVideosByDate puts
            // the oldest first.
            Arrays.sort(children);
            for (File child : children) {
                // Matches the ending "mp4" without a dot and ignores case, so "clip.MP4" is taken.
                if (child.getName().toLowerCase().endsWith("mp4")) {
                    files.add(child);
                }
            }
        }
        File audio = new File(StorageUtil.getAudioPath());
        if (audio.exists()) {
            files.add(audio);
        }

        // The zip at this path is overwritten on each call.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(StorageUtil.getZipPath()));
        try {
            byte[] buffer = new byte[64 * 1024];
            for (File file : files) {
                zip.putNextEntry(new ZipEntry(file.getName()));
                InputStream in = new FileInputStream(file);
                try {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        zip.write(buffer, 0, read);
                    }
                } finally {
                    in.close();
                }
                zip.closeEntry();
            }
        } finally {
            // Closing writes the archive's directory. The sources are deleted only after the try,
            // so an exception while packing leaves them in place.
            zip.close();
        }

        // Packed clips and voice note go, so the next report does not send them again.
        for (File file : files) {
            // The result of delete is ignored, and any file left behind would be packed again by
            // the next call.
            file.delete();
        }
    }

    /**
     * Streams the file through MD5 in 64 KiB blocks, so a large zip is never held in memory, and
     * returns 32 lowercase hex digits.
     */
    private static String md5Of(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // %02x keeps the leading zero, so byte 0x0a becomes "0a" and every byte gives exactly
            // two characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
