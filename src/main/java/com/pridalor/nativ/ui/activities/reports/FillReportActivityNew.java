/*
 * Runs a three-step report form for a recorded video: details, then location, then a user
 * declaration, held in a pager that cannot be swiped. The draft comes either from intent extras,
 * restored from its backup, or from a static pending draft. The pager adapter creates each page
 * fragment with the shared ReportDraft, the thumbnail, the video link and the display coordinates,
 * and keeps the live fragments in a map so the activity can ask the current page to validate or
 * save. A remote video link is downloaded on a background task to a cache file, and that local
 * path then replaces videoLink. nextPage moves one step toward position 0 and, at position 0,
 * sends the draft with ReportFormTask; closing from the first step copies the live pages into the
 * draft and backs it up before finishing.
 */
package com.pridalor.nativ.ui.activities.reports;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pridalor.nativ.R;
import com.pridalor.nativ.clientsdk.model.Empty;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;
import com.pridalor.nativ.framework.callbacks.ResultCallback;
import com.pridalor.nativ.framework.model.ReportDraft;
import com.pridalor.nativ.framework.network.ReportFormTask;
import com.pridalor.nativ.framework.session.EncryptedPreferences;
import com.pridalor.nativ.framework.session.PostedReportsManager;
import com.pridalor.nativ.ui.activities.base.BaseActivity;
import com.pridalor.nativ.ui.activities.dialogs.OneButtonDialog;
import com.pridalor.nativ.ui.dialogs.VideoInProcDialog;
import com.pridalor.nativ.ui.fillreport.location.DeclarationFragment;
import com.pridalor.nativ.ui.fillreport.location.FillReportDetailsFragment;
import com.pridalor.nativ.ui.fillreport.location.FillReportLocationFragment;
import com.pridalor.nativ.ui.fragment.base.BaseReportFragment;
import com.pridalor.nativ.ui.custom_views.NonSwipableViewPager;
import com.pridalor.nativ.ui.fontable_views.FontableTextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.net.URL;
import java.util.HashMap;

import org.apache.http.util.ByteArrayBuffer;

public class FillReportActivityNew extends BaseActivity implements View.OnClickListener {
    private ReportPagerAdapter adapter;
    private NonSwipableViewPager pager;
    private FontableTextView pageOneIndicator, pageTwoIndicator, pageThreeIndicator;
    private FontableTextView nextButton;
    /**
     * Draft shared by every page fragment and sent by submitReport and cancelReport. initialize
     * either builds it from the extras or takes it from pendingReport.
     */
    private ReportDraft report;
    /**
     * Both values come from the extras, and the pager is built only when both are non-empty. After
     * a successful download, videoLink holds the local cache file path instead of the URL.
     */
    private String thumbnail, videoLink;

    /**
     * Display coordinates kept at DECIMAL64 precision (16 significant digits) and passed to the
     * location page. A missing extra gives 0.
     */
    private BigDecimal displayLat, displayLng;
    private FirebaseAnalytics analytics;
    /**
     * Pager position last recorded by the page listener, goToPage or nextPage. nextPage reads it
     * to choose between stepping to the next page and submitting.
     */
    private int currentPage;

    /**
     * Static hand-off for a start without id or thumbnail extras. initialize takes it and clears
     * it, so each pending draft is consumed once.
     */
    private static ReportDraft pendingReport;

    /**
     * The extra keys here must match those read in initialize. createdAt becomes the draft key of
     * the ReportDraft.
     */
    public static void start(Context context, String id, String thumbnail, String videoLink, double displayLat, double displayLng, String createdAt) {
        Intent intent = new Intent(context, FillReportActivityNew.class);
        intent.putExtra("id", id);
        intent.putExtra("thumbnail", thumbnail);
        intent.putExtra("video_link", videoLink);
        intent.putExtra("display_lat", displayLat);
        intent.putExtra("display_lng", displayLng);
        intent.putExtra("created_at", createdAt);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill_report_new);
        analytics = FirebaseAnalytics.getInstance(this);

        initialize();
    }

    private void initialize() {
        // Either extra selects this path. Otherwise the draft comes from pendingReport while
        // thumbnail and videoLink stay null, so the check below shows the in-process dialog
        // instead of the form.
        if (getIntent().hasExtra("id") || getIntent().hasExtra("thumbnail")) {
            String id = getIntent().getStringExtra("id");
            report = new ReportDraft();
            report.setReportId(id);
            report.setDraftKey(getIntent().getStringExtra("created_at"));
            report.restoreFromBackup();
            videoLink = getIntent().getStringExtra("video_link");


            // Only a link containing an http or https scheme is fetched; any other link is used as
            // is. The download is asynchronous, so the pages built below may first be created with
            // the remote URL.
            if (videoLink != null && (videoLink.contains("http://") || videoLink.contains("https://"))) {
                downloadVideo(new ErrorCallback() {
                    @Override
                    public void onError() {
                        VideoInProcDialog videoInProcDialog = new VideoInProcDialog(FillReportActivityNew.this);
                        videoInProcDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
                        // The callback runs only after the download finishes, by which time the
                        // screen may already be closing, so the dialog is skipped in that case.
                        if (!isFinishing() && videoInProcDialog != null) {
                            videoInProcDialog.show();
                        }
                    }
                });
            }

            thumbnail = getIntent().getStringExtra("thumbnail");
            // The double is converted exactly and then rounded to 16 significant digits, so a
            // value such as 32.0853 keeps no trailing binary noise beyond that precision.
            displayLat = new BigDecimal(getIntent().getDoubleExtra("display_lat", 0d), MathContext.DECIMAL64);
            displayLng = new BigDecimal(getIntent().getDoubleExtra("display_lng", 0d), MathContext.DECIMAL64);
        } else {
            report = pendingReport;
            pendingReport = null;
        }

        // Both values must be non-null and non-empty. If either is missing, the dialog in the else
        // branch shows and dismissing it finishes the activity.
        if (thumbnail != null && !thumbnail.equals("") && videoLink != null && !videoLink.equals("")) {
            ImageView backButton = findViewById(R.id.x_btn);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeReport();
                }
            });


            pageOneIndicator = findViewById(R.id.fill_report_new_page_1_indicator);
            pageTwoIndicator = findViewById(R.id.fill_report_new_page_2_indicator);
            pageThreeIndicator = findViewById(R.id.fill_report_new_page_3_indicator);

            pager = findViewById(R.id.fill_report_new_pager);
            nextButton = findViewById(R.id.next_btn);
            nextButton.setText(getResources().getString(R.string.activity_fill_report_new_next_btn_text));

            pageOneIndicator.setSelected(true);

            if (adapter == null) {
                adapter = new ReportPagerAdapter(getSupportFragmentManager());
            }
            pager.setAdapter(adapter);
            // With only three pages, a limit of 3 keeps every page attached once created, so
            // getFragmentAt can reach each of them and saveFragmentsToReport can save them all.
            pager.setOffscreenPageLimit(3);
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Runs for swipes, setCurrentItem calls and indicator taps alike, keeping
                    // currentPage, the indicators, the title and the button label in step with the
                    // pager.
                    currentPage = position;
                    updateIndicators(position);
                    updateTitle(position);
                    updateNextButton(position);
                    // The declaration summary is filled whichever way page 0 is reached.
                    if (position == 0 && adapter.getFragmentAt(0) != null)
                        adapter.getFragmentAt(0).updateUi();
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }


                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Pages run in reverse order: 2 is the first step, 0 the final declaration
            pager.setCurrentItem(2);

            pageOneIndicator.setOnClickListener(this);
            pageTwoIndicator.setOnClickListener(this);
            pageThreeIndicator.setOnClickListener(this);

            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing happens when the current page's fragment is not in the map yet. On
                    // position 0 the declaration page is also refreshed after it validates.
                    if (adapter != null && pager != null && adapter.getFragmentAt(pager.getCurrentItem()) != null) {
                        adapter.getFragmentAt(pager.getCurrentItem()).validate(true);
                        if (pager.getCurrentItem() == 0) {
                            Log.d("wow", "open deceleration");
                            adapter.getFragmentAt(0).updateUi();
                        }
                    }
                }
            });
        } else {
            VideoInProcDialog videoInProcDialog = new VideoInProcDialog(FillReportActivityNew.this);
            videoInProcDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            videoInProcDialog.show();
        }
    }

    /**
     * Fetches videoLink on a background thread into cache/movie.mp4, then on the main thread
     * either calls errorCallback or switches videoLink to the local file. Every download uses the
     * same file name, so a later download overwrites the earlier file.
     */
    private void downloadVideo(final ErrorCallback errorCallback) {

        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                // For a raw AsyncTask the varargs arrive as Object[]. The cast holds because
                // execute is given a String[], which is passed through as the params array itself.
                return download((String[]) params);
            }


            @Override
            protected void onPostExecute(Object o) {
                onDownloaded((File) o);
            }


            protected File download(String... parm) {
                return downloadFile(parm[0], "cache", "movie.mp4");
            }

            protected void onDownloaded(File result) {
                // downloadFile returns null on any IOException, and that null leads here to the
                // error dialog.
                if (result == null) {
                    errorCallback.onError();
                } else {
                    videoLink = result.toString();

                    // Before the pages exist, getItem hands the new videoLink to page 2.
                    if (adapter != null && adapter.getFragmentAt(2) != null)
                        ((FillReportDetailsFragment) adapter.getFragmentAt(2)).setVideoUrl(videoLink);
                }
            }
        }.execute(new String[]{videoLink});
    }


    @Override
    public void onClick(View v) {
        // Indicators map to positions in reverse: the first (details) goes to 2, the second
        // (location) to 1, and the third (declaration) to 0.
        switch (v.getId()) {
            case R.id.fill_report_new_page_1_indicator:
                goToPage(2);
                break;
            case R.id.fill_report_new_page_2_indicator:
                goToPage(1);
                break;
            case R.id.fill_report_new_page_3_indicator:
                goToPage(0);
                break;
        }
    }



    /**
     * A higher position is an earlier step, so it is shown at once without validation. For a lower
     * position this method never changes the page itself: it validates the current page, and each
     * later pass validates again only if currentPage has changed since the last validation. For
     * example, from 2 toward 0, the pass for i = 1 does work only if currentPage has meanwhile
     * become 1.
     */
    private void goToPage(int position) {
        if (position > currentPage) {
            pager.setCurrentItem(position);
            currentPage = position;
            updateIndicators(position);
            updateTitle(position);
            updateNextButton(position);
        } else if (position < currentPage) {
            int oldPage = currentPage;
            for (int i = currentPage; i > position; i--) {
                if (oldPage != currentPage || (currentPage == oldPage && currentPage != position && i == currentPage)) {
                    Log.d("TALLLL", "test 1111111");
                    oldPage = currentPage;
                    if (adapter.getFragmentAt(pager.getCurrentItem()) != null) {
                        adapter.getFragmentAt(pager.getCurrentItem()).validate(true);
                    }
                }
            }
        }
    }

    /**
     * The label reads as send only on position 0, where nextPage submits instead of moving on.
     */
    private void updateNextButton(int position) {
        nextButton.setText(position == 0 ? getResources().getText(R.string.activity_fill_report_new_send_btn_text) : getResources().getText(R.string.activity_fill_report_new_next_btn_text));
    }

    /**
     * Indicators fill cumulatively: position 2 selects the first only, position 1 the first two,
     * and position 0 all three.
     */
    private void updateIndicators(int position) {
        pageOneIndicator.setSelected(position <= 2);
        pageTwoIndicator.setSelected(position <= 1);
        pageThreeIndicator.setSelected(position == 0);
    }

    /**
     * The title is hidden on the details page (position 2), but its text is still set every time,
     * so it is ready when another page shows it.
     */
    private void updateTitle(int position) {
        if (position == 2) {
            findViewById(R.id.fill_report_title).setVisibility(View.GONE);
        } else {
            findViewById(R.id.fill_report_title).setVisibility(View.VISIBLE);
        }
        ((FontableTextView) findViewById(R.id.fill_report_title)).setText(position == 2 ? "פרטי העבירה" :
                position == 1 ? "מיקום העבירה" : "הצהרת משתמש");
    }

    /**
     * Keeps each fragment returned by getItem in a map keyed by position and drops it in
     * destroyItem. getFragmentAt returns null for a page that has not been created or has been
     * destroyed.
     */
    public class ReportPagerAdapter extends FragmentStatePagerAdapter {
        private int pageCount = 3;
        private HashMap<Integer, BaseReportFragment> fragments = new HashMap<>();

        public ReportPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        /**
         * Every page receives the same draft. Page 2 reads thumbnail and videoLink when it is
         * created, so it gets whichever link is current at that moment.
         */
        @Override
        public Fragment getItem(int position) {
            BaseReportFragment fragment;
            switch (position) {
                case 0:
                    fragment = new DeclarationFragment().setReport(report);
                    break;
                case 1:
                    fragment = new FillReportLocationFragment()
                            .setLocation(displayLat, displayLng)
                            .setReport(report);
                    break;
                case 2:
                    fragment = new FillReportDetailsFragment()
                            .setThumbnailPath(thumbnail)
                            .setVideoUrl(videoLink)
                            .setReport(report);
                    break;
                default:
                    return null;
            }

            // Recording the fragment here is what lets the activity reach pages later. Positions
            // beyond 2 return null earlier and store nothing.
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            fragments.remove(position);
        }

        public BaseReportFragment getFragmentAt(int position) {
            return fragments.get(position);
        }

        /**
         * Saves in the order 2, 1, 0, which is the order the user fills the pages. It goes through
         * the activity's adapter field, which is this same instance once initialize has run.
         */
        public void saveFragmentsToReport() {
            // Only fragments that are currently alive are saved. Positions already destroyed have
            // no map entry.
            for (int i = getCount() - 1; i >= 0; i--) {
                if (adapter.getFragmentAt(i) != null) {
                    adapter.getFragmentAt(i).saveToReport();
                }
            }
        }
    }

    /**
     * Steps toward position 0, for example 2 to 1 and then 1 to 0; at position 0 the form is
     * complete and is submitted. The keyboard is hidden first in both cases.
     */
    public void nextPage() {
        if (currentPage != 0) {
            currentPage--;
            hideKeyboard();
            pager.setCurrentItem(currentPage);
        } else {
            hideKeyboard();
            submitReport();
        }
    }

    /**
     * The task callbacks post their work to a Handler bound to the thread that calls this method,
     * so the view changes and finish run there.
     */
    private void submitReport() {
        findViewById(R.id.pb).setVisibility(View.VISIBLE);
        final Handler handler = new Handler();
        ReportFormTask task = new ReportFormTask(report, new ResultCallback<Empty>() {
            @Override
            public void onResult(Empty result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty pending list at the time of success is logged as the user's
                        // first report; otherwise the event is logged as a new report.
                        if (PostedReportsManager.getInstance().getPendingItems().size() == 0) {
                            analytics.logEvent("report_first", null);
                        } else {
                            analytics.logEvent("report_new", null);
                        }
                        // The backup is removed only after a successful send, so a failed send
                        // keeps any saved draft.
                        removeBackup();
                        PostedReportsManager.getInstance().refreshPostedReports();

                        findViewById(R.id.pb).setVisibility(View.GONE);
                        finish();
                    }
                });
            }
        }, new ErrorCallback() {
            @Override
            public void onError() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the dialog shows and the progress bar hides, but the screen
                        // stays open, so the user can press send again.
                        new OneButtonDialog(FillReportActivityNew.this,
                                "בעיה בשליחה",
                                "אנא נסו שוב בעוד מספר דקות",
                                "המשך")
                                .show();
                        findViewById(R.id.pb).setVisibility(View.GONE);
                    }
                });
            }
        });
        task.execute();
    }

    private void removeBackup() {
        // The key is the prefix plus the report id; for example, report id 42 removes
        // backup_report_42.
        EncryptedPreferences.getInstance().remove("backup_report_" + report.getReportId());
    }

    /**
     * Sends the draft and closes the screen on success. Unlike submitReport, it logs no analytics
     * event and leaves the backup in place.
     */
    public void cancelReport() {
        // Setting the disqualified flag before sending marks this send as a cancelled report rather
        // than a submission.
        report.setDisqualified(true);
        final Handler handler = new Handler();
        findViewById(R.id.pb).setVisibility(View.VISIBLE);
        ReportFormTask task = new ReportFormTask(report, new ResultCallback<Empty>() {
            @Override
            public void onResult(Empty result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.pb).setVisibility(View.GONE);
                        PostedReportsManager.getInstance().refreshPostedReports();
                        finish();
                    }
                });
            }
        }, new ErrorCallback() {
            @Override
            public void onError() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.pb).setVisibility(View.GONE);
                        // On failure the progress bar is hidden and the screen stays open, so the
                        // user can retry; the form is no longer marked as cancelled.
                        report.setDisqualified(false);
                        Toast.makeText(FillReportActivityNew.this, "בעיה בשליחה", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        task.execute();
    }

    /**
     * hideSoftInputFromWindow needs a window token, so the keyboard is hidden only when some view
     * has focus.
     */
    public void hideKeyboard() {

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isAcceptingText()) { // verify if the soft keyboard is open
            View view = getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Runs on the download task's background thread. It reads the whole response into memory, byte
     * by byte, into a buffer that starts at 20000 bytes and grows, and only then writes the file
     * under cacheDir/folderPath/filename. Any IOException, whether from the URL, the connection or
     * the write, returns null.
     */
    public File downloadFile(String srcLink, String folderPath, String filename) {

        int count;

        try {
            File path = new File(getCacheDir() + "/" + folderPath);
            File outFile;

            if (!path.exists()) {
                path.mkdirs();
            }

            URL url = new URL(srcLink);

            outFile = new File(path, filename);

            ByteArrayBuffer baf = new ByteArrayBuffer(20000);
            // try-with-resources closes both streams even when a read fails partway through.
            try (InputStream in = url.openConnection().getInputStream();
                 BufferedInputStream bif = new BufferedInputStream(in)) {
                while ((count = bif.read()) != -1) {
                    baf.append((byte) count);
                }
            }


            // FileOutputStream truncates an existing file, so a previous file with this name is
            // fully replaced.
            try (FileOutputStream fos = new FileOutputStream(outFile)) {
                fos.write(baf.toByteArray());
                fos.flush();
            }

            return outFile;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back moves to the previous step (one position higher); from 0 it goes to 1, then to 2,
        // and on position 2 it closes the report instead.
        if (pager != null && pager.getCurrentItem() != 2) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        } else {
            closeReport();
        }
    }

    /**
     * Fragment fields are copied into the report before the draft is saved to backup, then the
     * screen closes.
     */
    private void closeReport() {
        // Saving happens before the backup so the stored draft includes the fields still held in
        // the live pages.
        adapter.saveFragmentsToReport();
        report.saveToBackup();
        finish();
    }

    @Override
    protected void onResume() {
        // Portrait orientation is requested on every resume, before the base class's onResume
        // runs.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onResume();
    }

}
