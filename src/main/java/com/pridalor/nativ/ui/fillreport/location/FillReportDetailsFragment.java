/*
 * Collects one step of a report: the car number, whether the reporter knows the driver, a
 * description, and the video thumbnail. onCreateView inflates the layout, bindViews wires every
 * listener, and restoreFormValues copies the shared report's saved answers back into the views.
 * Typing a car number with more than four digits schedules lookupCarNumber on a Timer thread. Its
 * callbacks post the subtitle, background and carNumberFound changes back to the UI thread.
 * validate checks the car number, then the driver answer, then the description, and only when all
 * three pass does it call saveToReport and mark the report complete.
 */
package com.pridalor.nativ.ui.fillreport.location;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.pridalor.nativ.R;
import com.pridalor.nativ.common.logging.AppLogger;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;
import com.pridalor.nativ.framework.callbacks.ResultCallback;
import com.pridalor.nativ.framework.model.DisqualificationReason;
import com.pridalor.nativ.framework.network.CarLicenseClient;
import com.pridalor.nativ.storage.ImageLoader;
import com.pridalor.nativ.ui.activities.reports.FillReportActivityNew;
import com.pridalor.nativ.ui.activities.video.VideoActivity;
import com.pridalor.nativ.ui.activities.video.VideoPlayerFragment;
import com.pridalor.nativ.ui.dialogs.DisqReasonSelectDialog;
import com.pridalor.nativ.ui.dialogs.KnowDriverDialog;
import com.pridalor.nativ.ui.fontable_views.FontableEditText;
import com.pridalor.nativ.ui.fontable_views.FontableRadioButton;
import com.pridalor.nativ.ui.fontable_views.FontableTextView;
import com.pridalor.nativ.ui.fragment.base.BaseReportFragment;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Step of the report form that collects the car number, whether the reporter knows the driver, and
 * a description, and shows the report's video thumbnail. Values go into the shared report only
 * through saveToReport.
 */
public class FillReportDetailsFragment extends BaseReportFragment {

    private FontableRadioButton radioYes;
    private FontableRadioButton radioNo;
    private FontableRadioButton carNumberRadioUnknown;
    private FontableRadioButton carNumberRadioNo;
    private FontableRadioButton carNumberRadioYes;
    private FontableTextView reportDateText;
    private FontableEditText descriptionInput;
    private FontableEditText carNumberInput;
    private FontableTextView carNumberSubtitle;
    private SegmentedGroup segmentControl;
    private FrameLayout segmentOverlay;
    private SegmentedGroup carNumberSegmentControl;
    /**
     * Set through setThumbnailPath. setupVideoThumbnail loads an image only when both this and
     * videoUrl are non-empty.
     */
    private String thumbnailPath;
    private String videoUrl;
    /**
     * Filled from the video screen's result in onActivityResult and handed to
     * VideoActivity.startForResult on the next thumbnail tap; 0 until a result arrives.
     */
    private long videoPosition = 0L;
    private boolean videoThumbnailSet = false;
    private String placeholder = "";
    private Timer debounceTimer; // delays the car number lookup until the user stops typing
    private LinearLayout carNumberLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment's container adds the returned view
        // itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        //setup keyboard listener to hide the cancel report layout while the keyboard is open
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                view.getWindowVisibleDisplayFrame(r);
                int screenHeight = view.getRootView().getHeight();
                // The visible frame shrinks while the soft keyboard is shown, so root height minus
                // visible height approximates the keyboard height in pixels. For example, a 1920
                // root with a 1100 visible frame gives 820, which is above 500, so the cancel
                // layout hides.
                int keypadHeight = screenHeight - (r.bottom - r.top);

                if (keypadHeight > 500) {
                    // keyboard is opened
                    hideCancelReportLayout();
                } else {
                    // keyboard is closed
                    showCancelReportLayout();
                }
            }
        });

        // bindViews must run first, because restoreFormValues and the focus request use the fields
        // it assigns.
        bindViews(view);
        restoreFormValues();
        carNumberInput.requestFocus();
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            Log.d("wowBT", "BluetoothAdapter disabled!");
            bluetoothAdapter.disable();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A lookup still waiting for its delay goes with the view.
        if (debounceTimer != null)
            debounceTimer.cancel();
    }


    /*
       This method restores all the values in UI form that are saved in a currently opened report
       */
    private void restoreFormValues() {
        // verify yes/no knows driver
        if (report.isFamiliarWithDriver() != null) {
            // A null answer leaves the group unchecked, and validate later treats that as missing.
            segmentControl.check(report.isFamiliarWithDriver() ? R.id.radio_btn_yes : R.id.radio_btn_no);
        }

        // verify yes/no knew car number
        if (report.getCarNumberConfirmed() != null) {
            // saveToReport stores false for both the no and the unknown buttons, so a report saved
            // with unknown comes back here with no checked.
            carNumberSegmentControl.check(report.getCarNumberConfirmed() ? R.id.car_number_radio_btn_yes : R.id.car_number_radio_btn_no);
        }

        // setText fires the car number watcher installed in bindViews, so a restored number with
        // more than four digits starts a lookup right away.
        carNumberInput.setText(report.getCarNum());
        descriptionInput.setText(report.getDescription());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_fill_report_details_new;
    }

    private void showCancelReportLayout() {
        // The row is looked up on every call, so a missing view or a layout without the row makes
        // the call do nothing.
        if (getView() != null && getView().findViewById(R.id.cancel_report_layout) != null) {
            getView().findViewById(R.id.cancel_report_layout).setVisibility(View.VISIBLE);
        }
    }

    private void hideCancelReportLayout() {
        if (getView() != null && getView().findViewById(R.id.cancel_report_layout) != null) {
            getView().findViewById(R.id.cancel_report_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Assigns every view field and installs all listeners. Its last two calls read
     * report.getCreatedAt and the thumbnail and URL fields, so those must be set before the view
     * is created.
     */
    private void bindViews(View v) {
        segmentOverlay = v.findViewById(R.id.segment_control_overlay);
        segmentControl = v.findViewById(R.id.segment_control);
        carNumberSegmentControl = v.findViewById(R.id.car_number_segment_control);
        radioYes = v.findViewById(R.id.radio_btn_yes);
        radioNo = v.findViewById(R.id.radio_btn_no);
        carNumberRadioUnknown = v.findViewById(R.id.car_number_radio_btn_unknown);
        carNumberRadioYes = v.findViewById(R.id.car_number_radio_btn_yes);
        carNumberRadioNo = v.findViewById(R.id.car_number_radio_btn_no);
        reportDateText = v.findViewById(R.id.report_date_text);
        descriptionInput = v.findViewById(R.id.edit_description);
        carNumberInput = v.findViewById(R.id.car_number);
        carNumberSubtitle = v.findViewById(R.id.car_number_subtitle);
        carNumberLayout = v.findViewById(R.id.car_number_segment_control_layout);

        v.findViewById(R.id.cancel_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                // The chosen disqualification reason comes back through createCancelCallback.
                DisqReasonSelectDialog disqReasonSelectDialog = new DisqReasonSelectDialog(getView().getContext(), createCancelCallback());
                disqReasonSelectDialog.show();
            }
        });
        // for knows/doesnt know driver question segment control
        segmentOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                segmentControl.setTintColor(ContextCompat.getColor(getView().getContext(), R.color.white));
                KnowDriverDialog dialog = new KnowDriverDialog(getActivity(), createYesCallback(), createNoCallback());
                dialog.show();
            }
        });

        // The checked button gets font 1 and the other two font 0, so exactly one segment is
        // marked at a time.
        carNumberSegmentControl.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                carNumberSegmentControl.setTintColor(ContextCompat.getColor(getView().getContext(), R.color.white));
                carNumberRadioYes.setFont(checkedId == R.id.car_number_radio_btn_yes ? 1 : 0);
                carNumberRadioNo.setFont(checkedId == R.id.car_number_radio_btn_no ? 1 : 0);
                carNumberRadioUnknown.setFont(checkedId == R.id.car_number_radio_btn_unknown ? 1 : 0);

            }
        });


        carNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke cancels a pending lookup, so only the last change within 600 ms
                // reaches lookupCarNumber.
                if (debounceTimer != null)
                    debounceTimer.cancel();

                String filterString = s.toString();
                String strippedString = filterString.replaceAll(" ", "");

                CharSequence newlyTypedText = s.subSequence(start, start + count);
                newlyTypedText.toString().trim();

                // When the text holds spaces, setText re-enters this watcher with the stripped
                // text, and that second pass finds nothing to strip, which stops the recursion.
                // setSelection then puts the cursor at the end, so typing "12 3" leaves "123" with
                // the cursor after 3.
                if (!s.toString().equals(strippedString)) {
                    carNumberInput.setText(strippedString);     // this removes spaces
                    carNumberInput.setSelection(carNumberInput.getText().length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Counts digits only, so "12-345" has 5 and schedules a lookup, while "12-34" has
                // 4 and hides the result row. validate needs only 3 digits, so 3 or 4 digits pass
                // the form but are never looked up.
                boolean hasEnoughDigits = carNumberInput.getText().toString().replaceAll("\\D", "").length() > 4;
                if (!s.toString().isEmpty() && hasEnoughDigits) {
                    // Replaces a lookup still waiting, such as the one the nested call for the
                    // stripped text scheduled.
                    if (debounceTimer != null)
                        debounceTimer.cancel();
                    final Timer timer = debounceTimer = new Timer();
                    // The task runs on the Timer's own thread. It reads the Editable when it
                    // fires, so it sends the text, without spaces, as it stands 600 ms after the
                    // last change. The timer's thread then ends.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            //always on background thread
                            lookupCarNumber(s.toString().replaceAll(" ", ""));
                            timer.cancel();
                        }
                    }, 600);
                } else {
                    // Too few digits undoes an earlier lookup's display: the subtitle and the
                    // confirm segments hide and the plain background returns.
                    // report.carNumberFound keeps whatever value the last lookup set.
                    carNumberSubtitle.setVisibility(View.GONE);
                    carNumberLayout.setVisibility(View.GONE);
                    carNumberInput.setBackground(getView().getResources().getDrawable(R.drawable.rect_white_50_alpha));
                }

            }
        });

        formatReportDate();
        setupVideoThumbnail(v);
    }

    /**
     * KnowDriverDialog reports each choice through ErrorCallback.onError, used here as a
     * no-argument callback. Yes checks the yes segment and gives it font 1.
     */
    private ErrorCallback createYesCallback() {
        return new ErrorCallback() {
            @Override
            public void onError() {
                segmentControl.check(R.id.radio_btn_yes);
                radioYes.setFont(1);
                radioNo.setFont(0);
            }
        };
    }

    /**
     * Mirror of createYesCallback for the no answer.
     */
    private ErrorCallback createNoCallback() {
        return new ErrorCallback() {
            @Override
            public void onError() {
                segmentControl.check(R.id.radio_btn_no);
                radioYes.setFont(0);
                radioNo.setFont(1);
            }
        };
    }

    /**
     * Called off the UI thread from the debounce timer. Both outcomes post their view changes back
     * through the car number field, which needs no activity: the user may have left meanwhile.
     */
    private void lookupCarNumber(String carNumber) {
        CarLicenseClient carLicenseClient = new CarLicenseClient(carNumberInput.getContext());
        carLicenseClient.lookupCarLicense(carNumber, new ResultCallback<String>() {
            @Override
            public void onResult(final String s) {
                // search succeed
                carNumberInput.post(new Runnable() {
                    @Override
                    public void run() {
                        // The string returned by the lookup is shown after a fixed label.
                        carNumberSubtitle.setText(String.format("נתוני מאגר: %s", s));
                        // A found number is shown in the normal style, and in the failure branch
                        // in bold.
                        carNumberSubtitle.setTypeface(carNumberSubtitle.getTypeface(), Typeface.NORMAL);
                        carNumberSubtitle.setVisibility(View.VISIBLE);
                        carNumberLayout.setVisibility(View.VISIBLE);
                        carNumberInput.setBackground(carNumberInput.getResources().getDrawable(R.drawable.white_rect_green_stroke));
                        // The flag is written inside the posted runnable, so it changes on the UI
                        // thread together with the views.
                        report.setCarNumberFound(true);
                    }
                });
            }
        }, new ResultCallback() {
            // The failure callback is untyped, and its argument is not used.
            @Override
            public void onResult(Object o) {
                // search failed
                carNumberInput.post(new Runnable() {
                    @Override
                    public void run() {
                        carNumberSubtitle.setText("מספר רישוי לא נמצא אנא המשך במילוי הטופס");
                        carNumberSubtitle.setTypeface(carNumberSubtitle.getTypeface(), Typeface.BOLD);
                        carNumberSubtitle.setVisibility(View.VISIBLE);
                        // Failure hides the confirm segments, so the yes/no/unknown question is
                        // offered only after a found number. A segment checked earlier stays
                        // checked, and saveToReport still stores it.
                        carNumberLayout.setVisibility(View.GONE);
                        carNumberInput.setBackground(carNumberInput.getResources().getDrawable(R.drawable.rect_white_50_alpha));
                        report.setCarNumberFound(false);
                    }
                });
            }
        });
    }

    private ResultCallback<DisqualificationReason> createCancelCallback() {
        return new ResultCallback<DisqualificationReason>() {
            @Override
            public void onResult(DisqualificationReason reason) {
                // The reason is stored and the report cancelled only when the host is
                // FillReportActivityNew, and otherwise the choice has no effect.
                if (getActivity() != null && getActivity() instanceof FillReportActivityNew) {
                    report.setDisqualificationReason(reason.getReasonName());
                    ((FillReportActivityNew) getActivity()).cancelReport();
                }
            }
        };
    }

    /**
     * Runs from bindViews and again from setVideoUrl once the view exists, so it can run more than
     * once on the same view.
     */
    private void setupVideoThumbnail(View view) {
        // Report has video thumbnail
        if (thumbnailPath != null && !thumbnailPath.equals("") && videoUrl != null && !videoUrl.equals("")) {
            SubsamplingScaleImageView videoThumbnail = view.findViewById(R.id.report_video_thumbnail);
            if (videoThumbnail == null)
                return;

            // A tag equal to thumbnailPath skips the load, so repeated calls for the same path
            // display it once. The tag is only read here.
            if (videoThumbnail.getTag() == null || !videoThumbnail.getTag().equals(thumbnailPath)) {
                videoThumbnail.setPanEnabled(false);
                ImageLoader.display(thumbnailPath, videoThumbnail);
            }

            videoThumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!videoUrl.contains("http://") && !videoUrl.contains("https://"))
                        VideoActivity.startForResult(FillReportDetailsFragment.this, videoUrl, null, videoPosition);
                }
            });
        }
        // Report does not have video thumbnail
        else {
            // Reached when either the thumbnail path or the URL is null or empty.
            view.findViewById(R.id.report_video_text).setVisibility(View.VISIBLE);
        }
        if (videoUrl != null && !videoUrl.contains("http://") && !videoUrl.contains("https://")) {
            // local video
            view.findViewById(R.id.pb_details).setVisibility(View.GONE);
            view.findViewById(R.id.report_video_play).setVisibility(View.VISIBLE);

        } else {
            // remote video, still loading
            view.findViewById(R.id.pb_details).setVisibility(View.VISIBLE);
            view.findViewById(R.id.report_video_play).setVisibility(View.GONE);
        }
    }

    // validates if form is correctly filled.
    @Override
    public boolean validate(boolean moveNext) {

        // All three backgrounds and tints are updated before any toast, so every faulty field is
        // marked at once. Only the first failing rule, in the order car number, driver answer,
        // description, shows a message.
        final boolean isCarNumberNullOrEmpty = carNumberInput.getText().toString().isEmpty();
        // Needs at least three digits: "AB-12" has 2 and fails, and "123" passes. "ABC" is not
        // empty but fails on digits.
        final boolean hasEnoughCarNumberDigits = carNumberInput.getText().toString().replaceAll("\\D", "").length() > 2;

        final boolean isDescriptionNullOrEmpty = descriptionInput.getText().toString().isEmpty();
        // -1 is RadioGroup's value for no checked button.
        final boolean isKnowDriverEmpty = segmentControl.getCheckedRadioButtonId() == -1;

        if (isCarNumberNullOrEmpty || !hasEnoughCarNumberDigits)
            carNumberInput.setBackground(getView().getResources().getDrawable(R.drawable.white_rect_red_error_stroke));
        else
            carNumberInput.setBackground(getView().getResources().getDrawable(R.drawable.rect_white_50_alpha));

        if (isDescriptionNullOrEmpty)
            descriptionInput.setBackground(getView().getResources().getDrawable(R.drawable.white_rect_red_error_stroke));
        else
            descriptionInput.setBackground(getView().getResources().getDrawable(R.drawable.rect_white_50_alpha));
        if (isKnowDriverEmpty)
            segmentControl.setTintColor(ContextCompat.getColor(getView().getContext(), R.color.error_red));
        else
            segmentControl.setTintColor(ContextCompat.getColor(getView().getContext(), R.color.white));

        if (isCarNumberNullOrEmpty || !hasEnoughCarNumberDigits) {
            Toast.makeText(getView().getContext(), "יש להזין לפחות 3 תווים בלוחית הזיהוי", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            if (isKnowDriverEmpty) {
                Toast.makeText(getView().getContext(), "אנא ציין אם הנך מכיר את הנהג", Toast.LENGTH_SHORT).show();
                return false;
            } else if (isDescriptionNullOrEmpty) {
                Toast.makeText(getView().getContext(), "אנא הזן תיאור עבירה", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                // Only a fully valid form is copied into the report and marked complete. With
                // moveNext set, the host's nextPage is then called.
                saveToReport();
                report.setIncomplete(false);

                Log.d("TALLLL", "FillReportDetailsFragment call");
                // A host other than FillReportActivityNew still gets true back, but no page
                // change.
                if (moveNext)
                    if (getActivity() instanceof FillReportActivityNew)
                        ((FillReportActivityNew) getActivity()).nextPage();
                return true;
            }
        }
    }

    /**
     * Returns this so the setters can be chained. Unlike setVideoUrl it does not refresh an
     * existing view, so set it before setVideoUrl or before the view is created.
     */
    public FillReportDetailsFragment setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
        return this;
    }

    public FillReportDetailsFragment setVideoUrl(String url) {
        videoUrl = url;
        // Before onCreateView the URL is only stored, and bindViews uses it later.
        if (getView() != null)
            setupVideoThumbnail(getView());
        return this;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 122 with result 155 is handled. That result is expected to carry data; a
        // missing position extra reads as 0.
        if (requestCode == 122) {
            if (resultCode == 155) {
                videoPosition = data.getLongExtra("position", 0);
                final SubsamplingScaleImageView thumbnail = getView().findViewById(R.id.report_video_thumbnail);
                // The frame comes from a static field on VideoPlayerFragment, not from the Intent.
                // Without a frame, only the position is kept.
                if (VideoPlayerFragment.lastFrame != null) {
                    thumbnail.setPanEnabled(true);
                    thumbnail.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                    thumbnail.setImage(ImageSource.bitmap(VideoPlayerFragment.lastFrame));
                    videoThumbnailSet = true;

                    getView().findViewById(R.id.report_video_play).setVisibility(View.GONE);
                    getView().findViewById(R.id.report_video_tutorial_text).setVisibility(View.VISIBLE);
                    // The first pan or zoom hides the tutorial text and removes this listener, so
                    // later gestures leave the view alone.
                    thumbnail.setOnStateChangedListener(new SubsamplingScaleImageView.OnStateChangedListener() {
                        @Override
                        public void onScaleChanged(float newScale, int origin) {
                            if (getView().findViewById(R.id.report_video_tutorial_text).getVisibility() == View.VISIBLE) {
                                getView().findViewById(R.id.report_video_tutorial_text).setVisibility(View.GONE);
                                thumbnail.setOnStateChangedListener(null);
                            }

                        }

                        @Override
                        public void onCenterChanged(PointF newCenter, int origin) {
                            if (getView().findViewById(R.id.report_video_tutorial_text).getVisibility() == View.VISIBLE) {
                                getView().findViewById(R.id.report_video_tutorial_text).setVisibility(View.GONE);
                                thumbnail.setOnStateChangedListener(null);
                            }
                        }
                    });
                }
            }
        }
    }

    private void formatReportDate() {
        // Z in the pattern expects a numeric offset such as +0200. When parsing fails, date stays
        // null and the date text keeps its layout value.
        DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        Date date = null;
        try {
            date = originalFormat.parse(report.getCreatedAt());
        } catch (ParseException e) {
            if (e != null) {
                AppLogger.errorSafe("FillReportDeclarationFragment", e.getMessage());
                e.printStackTrace();
            }
        }
        // Prints the time first, then day.month.year, in the default time zone and after a fixed
        // label.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm , dd.MM.yyyy");
        if (date != null) {
            String formattedDate = sdf.format(date);
            Log.d("TALLLL", "this is report createdAt" + report.getCreatedAt());
            Log.d("TALLLL", "this is report createdAt after format : " + formattedDate);
            reportDateText.setText("דיווח מ - " + formattedDate);
        }
    }

    @Override
    public void saveToReport() {
        // Stored trimmed; the watcher has already removed inner spaces.
        report.setCarNum(carNumberInput.getText().toString().trim());
        if (segmentControl.getCheckedRadioButtonId() == -1)
            report.setFamiliarWithDriver(null);
        else
            report.setFamiliarWithDriver(segmentControl.getCheckedRadioButtonId() == R.id.radio_btn_no ? false : true);

        if (carNumberSegmentControl.getCheckedRadioButtonId() == -1)
            report.setCarNumberConfirmed(null);
        else
            report.setCarNumberConfirmed(carNumberSegmentControl.getCheckedRadioButtonId() == R.id.car_number_radio_btn_yes ? true : false);

        report.setDescription(descriptionInput.getText().toString().trim());
    }

    @Override
    public void updateUi() {
        // The fields are read from the report only in restoreFormValues, so this refresh only
        // logs.
        Log.d("wow", "updatingUi() - details");
    }
}
