/*
 * Hosts a four-step report form in a ViewPager whose pages run in reverse. The pager opens on page
 * 3 (the yes/no step), and goToNextPage moves toward page 0. The draft being filled comes either
 * from intent extras or from a static pending draft, and getItem and instantiateItem hand the
 * activity's current draft to each step fragment. After page 0, pages are checked from last to
 * first and the first invalid one is shown; if all pass, the draft goes to DeclarationActivity. A
 * GetMeTask error can close the screen behind a BlockedDialog, and cancelReport posts the draft
 * flagged as disqualified.
 */
package com.pridalor.nativ.ui.activities.reports;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridalor.nativ.R;
import com.pridalor.nativ.clientsdk.model.Empty;
import com.pridalor.nativ.clientsdk.model.User;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;
import com.pridalor.nativ.framework.callbacks.ResultCallback;
import com.pridalor.nativ.framework.model.ReportDraft;
import com.pridalor.nativ.framework.network.GetMeTask;
import com.pridalor.nativ.framework.network.ReportFormTask;
import com.pridalor.nativ.framework.session.PostedReportsManager;
import com.pridalor.nativ.storage.ImageLoader;
import com.pridalor.nativ.ui.activities.video.SimpleVideoActivity;
import com.pridalor.nativ.ui.dialogs.BlockedDialog;
import com.pridalor.nativ.ui.dialogs.VideoInProcDialog;
import com.pridalor.nativ.ui.fillreport.CarDetailsFragment;
import com.pridalor.nativ.ui.fillreport.FillReportLocationFragment;
import com.pridalor.nativ.ui.fillreport.FillReportYesNoFragment;
import com.pridalor.nativ.ui.fillreport.ViolationDetailsFragment;
import com.pridalor.nativ.ui.fragment.base.ReportStepFragment;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.HashMap;

public class FillReportActivity
        extends android.support.v4.app.FragmentActivity
        implements FillReportYesNoFragment.FillReportQuestionsListener {
    /**
     * Hand-off slot read by initReport when the intent carries neither "id" nor "thumbnail"; it is
     * cleared right after being read, so a later initReport cannot pick up the same draft.
     */
    private static ReportDraft pendingReport;

    private ReportDraft report;
    private PagerAdapter pagerAdapter;
    /**
     * Zero until the pager first reports a selected page.
     */
    private int currentPage;

    private String thumbnailUrl;
    private String videoLink;

    /**
     * Display coordinates from the intent, passed to the location step; 0.0 when the extras are
     * absent.
     */
    private BigDecimal latitude, longitude;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the screen awake while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fill_report);

        initReport();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs the whole setup again; setupPager reuses the existing adapter rather than building
        // a new one.
        initReport();
    }

    private void initReport() {
        // Either extra selects a fresh draft built from intent data.
        if(getIntent().hasExtra("id") || getIntent().hasExtra("thumbnail")) {
            String id = getIntent().getStringExtra("id");
            ((TextView)findViewById(R.id.header_text)).setText("מילוי טופס מס׳ " + id);

            report = new ReportDraft();
            report.setReportId(id);
            // The "created_at" extra serves as the draft key.
            report.setDraftKey(getIntent().getStringExtra("created_at"));

            thumbnailUrl = getIntent().getStringExtra("thumbnail");
            videoLink = getIntent().getStringExtra("video_link");

            // The double's exact binary expansion, which can run to dozens of digits, is rounded
            // to 16 significant digits by DECIMAL64.
            latitude = new BigDecimal(getIntent().getDoubleExtra("display_lat", 0.0), MathContext.DECIMAL64);
            longitude = new BigDecimal(getIntent().getDoubleExtra("display_lng", 0.0), MathContext.DECIMAL64);
        } else {
            // This branch leaves thumbnailUrl and videoLink untouched, so on a fresh activity they
            // are null and setupPager takes its video-in-process path.
            report = pendingReport;
            pendingReport = null;
        }

        setupPager();

        // Created on the thread running initReport, the main thread here, so runnables posted from
        // the task's callbacks run on the UI thread.
        final Handler handler = new Handler();
        // The result callback and the first error callback do nothing; only the third callback
        // acts.
        new GetMeTask(new ResultCallback<User>() {
            @Override
            public void onResult(User result) {
                // do nothing
            }
        }, new ErrorCallback() {
            @Override
            public void onError() {
            }
        }, new ErrorCallback() {
            @Override
            public void onError() {
                // No dialog is shown once the activity is finishing, since a dialog cannot be
                // attached to a window that is going away.
                if(!FillReportActivity.this.isFinishing())
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            BlockedDialog blockedDialog = new BlockedDialog(FillReportActivity.this);
                            // However the dialog is dismissed, the activity ends.
                            blockedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    FillReportActivity.this.finish();
                                }
                            });
                            blockedDialog.show();
                        }
                    });
            }
        }).execute();
    }

    /**
     * Pages advance downward: from page 2, Next shows page 1. At page 0 there is no lower page, so
     * the whole form is checked instead.
     */
    public void goToNextPage() {
        ViewPager pager = findViewById(R.id.pager);

        if(currentPage != 0) {
            pager.setCurrentItem(currentPage - 1);
        } else {
            goToFirstIncompletePage();
        }
    }

    private void goToFirstIncompletePage() {
        ViewPager pager = findViewById(R.id.pager);

        // getCount() is the adapter's page count; pages are checked from the last to the first
        for(int i = pagerAdapter.getCount() - 1; i >= 0; --i)
            if(!pagerAdapter.getFragment(i).validate(false)) {
                // The first failing page in scan order gets its error shown and is brought on
                // screen, so a failure on page 3 wins over one on page 0.
                pagerAdapter.getFragment(i).showValidationError();
                pager.setCurrentItem(i);
                return;
            }

        // Reached only when every page validated; the shared draft is handed on.
        DeclarationActivity.launch(this, report);
    }

    private void setupPager() {
        // Next starts disabled until onRequiredAnswersChanged(true) arrives from the yes/no step.
        disableNextButton();

        // A missing or empty thumbnail or video link stops setup here: no adapter or listeners are
        // attached, and dismissing the dialog ends the activity.
        if(thumbnailUrl == null || thumbnailUrl.equals("") || videoLink == null || videoLink.equals("")) {
            findViewById(R.id.report_video_text).setVisibility(View.VISIBLE);
            VideoInProcDialog videoDialog = new VideoInProcDialog(this);
            videoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    FillReportActivity.this.finish();
                }
            });
            videoDialog.show();
            return;
        }
        ImageView videoThumb = findViewById(R.id.report_video_thumbnail);
        ImageButton playButton = findViewById(R.id.report_video_play);

        ImageLoader.display(thumbnailUrl, videoThumb);
        playButton.setVisibility(View.VISIBLE);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The link is read from the field at click time, so it is checked again here.
                if(videoLink == null || videoLink.equals(""))
                    return;

                SimpleVideoActivity.start(FillReportActivity.this, FillReportActivity.this.videoLink, null);
            }
        });

        final ViewPager pager = findViewById(R.id.pager);

        // getItem and instantiateItem read the activity's report field when they run, so a reused
        // adapter gives later pages the current draft.
        if(pagerAdapter == null)
            pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        // With four pages, a limit of 4 keeps every page alive once created, so getFragment can
        // return all of them, which goToFirstIncompletePage calls without a null check.
        pager.setOffscreenPageLimit(4);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // do nothing
            }

            @Override
            public void onPageSelected(int position) {
                // Stored for goToNextPage.
                currentPage = position;

                // Greys all four tabs, then whitens the one for the selected page; for example,
                // page 3 maps to btn_1.
                resetTabColors();
                ((TextView)findViewById(getTabButtonId(position))).setTextColor(
                        getResources().getColor(R.color.white));

                // The fragment may not be instantiated yet, or may have been destroyed and dropped
                // from the map.
                if(pagerAdapter == null || pagerAdapter.getFragment(position) == null)
                    return;

                pagerAdapter.getFragment(position).onViewReady();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // do nothing
            }
        });

        findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(pagerAdapter == null || pager == null || pagerAdapter.getFragment(pager.getCurrentItem()) == null)
                    return;

                // validate(true) runs only after validateNoteFocus returns true for the current
                // page.
                if(pagerAdapter.getFragment(pager.getCurrentItem()).validateNoteFocus())
                    pagerAdapter.getFragment(pager.getCurrentItem()).validate(true);
            }
        });

        findViewById(R.id.btn_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(pagerAdapter == null || pager == null || pagerAdapter.getFragment(pager.getCurrentItem()) == null)
                    return;

                // The current page is validated with false and the result is ignored, so a tab
                // switch is never blocked; btn_1 opens page 3, the first step.
                pagerAdapter.getFragment(pager.getCurrentItem()).validate(false);
                pager.setCurrentItem(3);
            }
        });

        findViewById(R.id.btn_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(pagerAdapter == null || pager == null || pagerAdapter.getFragment(pager.getCurrentItem()) == null)
                    return;

                pagerAdapter.getFragment(pager.getCurrentItem()).validate(false);
                // Same pattern: btn_2 opens page 2.
                pager.setCurrentItem(2);
            }
        });

        findViewById(R.id.btn_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(pagerAdapter == null || pager == null || pagerAdapter.getFragment(pager.getCurrentItem()) == null)
                    return;

                pagerAdapter.getFragment(pager.getCurrentItem()).validate(false);
                // Same pattern: btn_3 opens page 1.
                pager.setCurrentItem(1);
            }
        });

        findViewById(R.id.btn_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(pagerAdapter == null || pager == null || pagerAdapter.getFragment(pager.getCurrentItem()) == null)
                    return;

                pagerAdapter.getFragment(pager.getCurrentItem()).validate(false);
                // Same pattern: btn_4 opens page 0, the last step.
                pager.setCurrentItem(0);
            }
        });

        // Opens on page 3, the yes/no step, which btn_1 also shows.
        pager.setCurrentItem(3);
    }

    private void resetTabColors() {
        ((TextView)findViewById(getTabButtonId(0))).setTextColor(getResources().getColor(R.color.grey));
        ((TextView)findViewById(getTabButtonId(1))).setTextColor(getResources().getColor(R.color.grey));
        ((TextView)findViewById(getTabButtonId(2))).setTextColor(getResources().getColor(R.color.grey));
        ((TextView)findViewById(getTabButtonId(3))).setTextColor(getResources().getColor(R.color.grey));
    }

    private void disableNextButton() {
        TextView nextButton = findViewById(R.id.next_btn);

        // Half alpha gives the disabled look; setEnabled(false) stops clicks.
        nextButton.setAlpha(0.5f);
        nextButton.setEnabled(false);
    }

    @Override
    public void onRequiredAnswersChanged(boolean yes) {
        TextView nextButton = findViewById(R.id.next_btn);

        // Called by the yes/no fragment: true restores full opacity and enables Next, and false
        // reverts to the disabled state.
        if(yes) {
            nextButton.setAlpha(1.0f);
            nextButton.setEnabled(true);
        } else {
            disableNextButton();
        }
    }

    public void cancelReport() {
        // Every report sent through this method is marked disqualified.
        report.setDisqualified(true);

        final Handler handler = new Handler();
        // The progress bar stays visible on success because the activity finishes; on error it is
        // hidden again.
        findViewById(R.id.pb).setVisibility(View.VISIBLE);
        new ReportFormTask(report, new ResultCallback<Empty>() {
            @Override
            public void onResult(Empty result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Refreshes the shared posted-reports list before the activity closes.
                        PostedReportsManager.getInstance().refreshPostedReports();
                        FillReportActivity.this.finish();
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
                        // The activity stays open with the draft still marked disqualified, so a
                        // second call sends the same flag.
                        Toast.makeText(FillReportActivity.this, "בעיה בשליחה", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).execute();
    }

    // Tab buttons are laid out in reverse page order
    public int getTabButtonId(int index) {
        switch (index) {
            // Any index outside 0..3 falls through to case 0 and returns btn_4.
            default:
            case 0:
                return R.id.btn_4;
            case 1:
                return R.id.btn_3;
            case 2:
                return R.id.btn_2;
            case 3:
                return R.id.btn_1;
        }
    }

    /**
     * FragmentStatePagerAdapter may destroy fragments and later rebuild them, so the live
     * instances are tracked in a map keyed by position.
     */
    public class PagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
        /**
         * Must match the cases 0..3 handled in getItem(int).
         */
        private int pageCount = 4;

        /**
         * Holds only pages between instantiateItem and destroyItem; getFragment returns null for
         * any other position.
         */
        private HashMap<Integer, ReportStepFragment> fragments = new HashMap<Integer, ReportStepFragment>();

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            ReportStepFragment fragment;
            switch (position) {
                case 0:
                    // Every step gets the activity's current report; the location step also gets
                    // the display coordinates from the intent.
                    fragment = new ViolationDetailsFragment().setReport(report);
                    break;
                case 1:
                    fragment = new FillReportLocationFragment().setLocation(latitude, longitude).setReport(report);
                    break;
                case 2:
                    fragment = new CarDetailsFragment().setReport(report);
                    break;
                case 3:
                    fragment = new FillReportYesNoFragment().setReport(report);
                    break;
                default:
                    // Positions beyond 3 produce no fragment.
                    return null;
            }

            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A page restored after the activity was recreated skips getItem, so it is recorded
            // and given this activity's report here.
            ReportStepFragment fragment = (ReportStepFragment) super.instantiateItem(container, position);
            // The map stores the value setReport returns.
            fragments.put(position, fragment.setReport(report));
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Keeps getFragment from returning a fragment the adapter has released.
            fragments.remove(position);
        }

        public ReportStepFragment getFragment(int position) {
            return fragments.get(position);
        }
    }
}
