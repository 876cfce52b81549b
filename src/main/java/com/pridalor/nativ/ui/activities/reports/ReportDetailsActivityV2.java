/*
 * Shows one posted report: the launching intent gives the report id, thumbnail and video link, the
 * live report is looked up among PostedReportsManager's pending items, and its values are copied
 * into a ReportDraft for display. onCreate reads the extras, parses the form-changes CSV, binds
 * the header buttons and then builds the list. The ListView's body is a MessagesAdapter over the
 * report's user messages. A lazily inflated header holds the video preview and the delete,
 * favorite and comment buttons. A lazily inflated footer holds the report fields, and fields named
 * in the form-changes list are highlighted.
 */
package com.pridalor.nativ.ui.activities.reports;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pridalor.nativ.R;
import com.pridalor.nativ.clientsdk.model.ReportArrayItem;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;
import com.pridalor.nativ.framework.callbacks.ResultCallback;
import com.pridalor.nativ.framework.model.ReportDraft;
import com.pridalor.nativ.framework.network.ReportPostTask;
import com.pridalor.nativ.framework.session.PostedReportsManager;
import com.pridalor.nativ.storage.ImageLoader;
import com.pridalor.nativ.ui.adapters.MessagesAdapter;
import com.pridalor.nativ.ui.activities.video.SimpleVideoActivity;
import com.pridalor.nativ.ui.dialogs.CommentOnChangesDialog;
import com.pridalor.nativ.ui.fontable_views.FontableTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReportDetailsActivityV2 extends Activity {
    private String videoLink, thumbnailUrl;
    private int reportId;
    /**
     * These key strings are matched against the entries of formChanges by highlightField, so they
     * must equal the names the server puts in the comma-separated form-changes list.
     */
    private String hasViolationKey = "has_violation";
    private String carNumVisibleKey = "is_car_num_visible";
    private String trafficSignVisibleKey = "is_traffic_sign_visible";
    private String familiarWithDriverKey = "is_familiar_with_driver";
    private String carNumKey = "car_num";
    private String carManufacturerKey = "car_manufacturer";
    private String isInCityKey = "is_in_city";
    private String roadOrStreetKey = "road_or_street";
    private String junctionOrRoadKey = "junction_or_road";
    private String cityKey = "city";
    private String violationTypeKey = "violation_type";
    private String commentKey = "comment";
    private String multipleViolationsKey = "has_multiple_violations";
    private String carColorKey = "car_color";
    private String carTypeKey = "car_type";
    private String severityKey = "severity";
    private String descriptionKey = "description";
    private String crossKey = "cross";
    /**
     * Holds the same string as violationTypeKey, so the violation type view is highlighted
     * whenever "violation_type" appears in the form-changes list.
     */
    private String felonyTypeKey = "violation_type";
    /**
     * reportInfo supplies the values shown on screen, while report is the live pending item whose
     * favorite and hidden flags are changed and posted; report stays null when no pending item has
     * the requested id.
     */
    private ReportDraft reportInfo;
    private ReportArrayItem report;
    /**
     * Stays true unless the caller passes false; readIntentExtras reads it only when an "id" or
     * "thumbnail" extra is present.
     */
    private boolean showEditButtons = true;
    private ListView listView;
    /**
     * Null when there is no report or its CSV is null or empty; otherwise the split list, so a
     * null check is enough to mean "no changes".
     */
    private List<String> formChanges;
    /**
     * Each is inflated once on first access and reused, so every findViewById on them reaches the
     * same widgets.
     */
    private View headerView, footerView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_details);
        // The order matters: parseFormChanges needs the report found here, and bindViews needs
        // formChanges for highlighting and for the comment button.
        readIntentExtras();
        parseFormChanges();
        bindActions();
        bindViews();
    }

    /**
     * Binds the header buttons to the current report state. It is called again after each toggle;
     * because getHeaderView returns the cached header, each call replaces the listeners on the
     * same widgets and refreshes the favorite button's text and icon.
     */
    private void bindActions() {
        final ProgressBar progressBar = findViewById(R.id.report_details_pb);
        final TextView deleteButton = getHeaderView().findViewById(R.id.delete_report_btn);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a report found among the pending items there is nothing to hide.
                if (report == null)
                    return;
                progressBar.setVisibility(View.VISIBLE);
                // The report is marked hidden before the request goes out. The error path sets it
                // back to visible.
                report.setIsHidden(true);
                // Sends the id together with the current favorite flag and the now-true hidden
                // flag. Both callbacks post through the button, so their UI work is queued on the
                // main thread whichever thread the task reports on.
                new ReportPostTask(report.getId(), report.getIsFavorite(), report.getIsHidden(), new ResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        deleteButton.post(new Runnable() {
                            @Override
                            public void run() {
                                // On success the screen closes and the manager refreshes, so the
                                // lists built from it are updated.
                                finish();
                                progressBar.setVisibility(View.GONE);
                                PostedReportsManager.getInstance().refreshPostedReports();
                            }
                        });
                    }
                }, new ErrorCallback() {
                    @Override
                    public void onError() {
                        deleteButton.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ReportDetailsActivityV2.this, "לא ניתן לבצע את הפעולה האחרונה במלואה", Toast.LENGTH_SHORT).show();
                                report.setIsHidden(false);
                                progressBar.setVisibility(View.GONE);
                                PostedReportsManager.getInstance().refreshPostedReports();
                            }
                        });
                    }
                }).execute();
                // Runs right after the request starts, not after it completes, so the header
                // reflects the local state at once.
                bindActions();
            }
        });

        final TextView favoriteButton = getHeaderView().findViewById(R.id.favorite_report_btn);
        // The favorite button is set up only when there is a report with a non-null favorite flag;
        // otherwise it keeps its layout defaults and has no click listener.
        if (report != null && report.getIsFavorite() != null) {
            favoriteButton.setText(report.getIsFavorite() != null && report.getIsFavorite() ? "דיווח מועדף" : "סמן/י כמועדף");
            favoriteButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, report.getIsFavorite() ? R.drawable.swipe_star_selected : R.drawable.swipe_star_not_selected, 0);
            favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is flipped locally before posting. For example, false becomes true
                    // and true is posted; if the post fails, the error path flips it back to false
                    // and rebinds so the star and text match again.
                    report.setIsFavorite(!report.getIsFavorite());
                    new ReportPostTask(report.getId(), report.getIsFavorite(), report.getIsHidden(), new ResultCallback() {
                        @Override
                        public void onResult(Object result) {
                            PostedReportsManager.getInstance().refreshPostedReports();
                        }
                    }, new ErrorCallback() {
                        @Override
                        public void onError() {
                            favoriteButton.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ReportDetailsActivityV2.this, "לא ניתן לבצע את הפעולה האחרונה במלואה", Toast.LENGTH_SHORT).show();
                                    report.setIsFavorite(!report.getIsFavorite());
                                    bindActions();
                                }
                            });
                        }
                    }).execute();
                    bindActions();
                }
            });
        }

        // Hides the whole button row when the caller asked for no edit buttons; the listeners
        // above are still attached.
        getHeaderView().findViewById(R.id.buttons_layout).setVisibility(showEditButtons ? View.VISIBLE : View.GONE);
    }

    /**
     * Turns the report's CSV into the list used for highlighting. For example, "car_num,city"
     * gives ["car_num", "city"]. Entries are not trimmed, so "car_num, city" yields " city", which
     * does not match cityKey.
     */
    private void parseFormChanges() {
        if (report == null){
            return;
        }
        String formChangesCsv = report.getFormChangesCsv();
        if (formChangesCsv == null || formChangesCsv.equals("")) {
            return;
        }
        if (formChanges == null) {
            formChanges = new ArrayList<>();
        }
        // Arrays.asList returns a fixed-size list backed by the split array, which replaces
        // whatever list was there.
        formChanges = Arrays.asList(formChangesCsv.split(","));
    }

    /**
     * The title uses reportInfo, so it requires readIntentExtras to have created it.
     */
    private void bindViews() {
        ((TextView) findViewById(R.id.header_text)).setText("פרטי דיווח מס׳ " + reportInfo.getReportId());

        listView = findViewById(R.id.list_view);
        // The header and footer are attached before setAdapter, which older ListView
        // implementations require.
        addVideoHeader();
        populateDetails();
        // With no report or no messages the adapter gets an empty list, while the possibly null
        // report is still passed through.
        listView.setAdapter(new MessagesAdapter(this, report != null && report.getUserMessages() != null ? report.getUserMessages() : new ArrayList<>(), report));
    }

    private View getFooterView() {
        if (footerView == null) {
            footerView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_report_details_footer_v2, null);
        }

        return footerView;
    }

    /**
     * Each footer field is filled only when its value is non-null, so missing values keep whatever
     * the layout shows. Location fields go into one of two groups: the in-city group (city,
     * junction, street, cross street) or the outside-city group, where the city value is shown as
     * the place together with the road.
     */
    private void populateDetails() {
        // The comment button's visibility depends only on formChanges, so it is set here before
        // any field is drawn.
        updateCommentButton();
        if (reportInfo != null) {
            if (reportInfo.getCarManufacturer() != null) {
                FontableTextView vehicleManufactor = getFooterView().findViewById(R.id.report_details_vehicle_manufactor);
                vehicleManufactor.setText(reportInfo.getCarManufacturer());
                highlightField(vehicleManufactor, carManufacturerKey);
            }

            if (reportInfo.getCarColor() != null) {
                FontableTextView vehicleColor = getFooterView().findViewById(R.id.report_details_vehicle_color);
                vehicleColor.setText(reportInfo.getCarColor());
                highlightField(vehicleColor, carColorKey);
            }
            if (reportInfo.getCarModelName() != null) {
                FontableTextView vehicleType = getFooterView().findViewById(R.id.report_details_vehicle_type);
                vehicleType.setText(reportInfo.getCarModelName());
                highlightField(vehicleType, carTypeKey);
            }
            if (reportInfo.getCarNum() != null) {
                FontableTextView vehicleNumber = getFooterView().findViewById(R.id.report_details_vehicle_number);
                vehicleNumber.setText(reportInfo.getCarNum());
                highlightField(vehicleNumber, carNumKey);
            }

            if (reportInfo.isInCityFlag()) {
                getFooterView().findViewById(R.id.in_city_layout).setVisibility(View.VISIBLE);
                getFooterView().findViewById(R.id.not_a_city_layout).setVisibility(View.GONE);

                if (reportInfo.getCity() != null) {
                    FontableTextView city = getFooterView().findViewById(R.id.report_details_city);
                    city.setText(reportInfo.getCity());
                    highlightField(city, cityKey);
                }

                if (reportInfo.getJunctionOrRoad() != null) {
                    FontableTextView junction = getFooterView().findViewById(R.id.report_details_junction);
                    junction.setText(reportInfo.getJunctionOrRoad());
                    highlightField(junction, junctionOrRoadKey);
                }

                if (reportInfo.getRoadOrStreet() != null) {
                    FontableTextView street = getFooterView().findViewById(R.id.report_details_street);
                    street.setText(reportInfo.getRoadOrStreet());
                    highlightField(street, roadOrStreetKey);
                }

                // The extra-info value is shown as the cross street and highlighted under the
                // "cross" key.
                if (reportInfo.getExtraInfo() != null) {
                    FontableTextView cross = getFooterView().findViewById(R.id.report_details_street_cross);
                    cross.setText(reportInfo.getExtraInfo());
                    highlightField(cross, crossKey);
                }
            } else if (!reportInfo.isInCityFlag()) {
                getFooterView().findViewById(R.id.not_a_city_layout).setVisibility(View.VISIBLE);
                getFooterView().findViewById(R.id.in_city_layout).setVisibility(View.GONE);

                if (reportInfo.getCity() != null) {
                    FontableTextView place = getFooterView().findViewById(R.id.report_details_place);
                    place.setText(reportInfo.getCity());
                    highlightField(place, cityKey);
                }

                if (reportInfo.getRoadOrStreet() != null) {
                    FontableTextView road = getFooterView().findViewById(R.id.report_details_road);
                    road.setText(reportInfo.getRoadOrStreet());
                    highlightField(road, roadOrStreetKey);
                }
            }

            if (reportInfo.getComment() != null) {
                FontableTextView comment = getFooterView().findViewById(R.id.report_details_additional_details);
                comment.setText(reportInfo.getComment());
                highlightField(comment, commentKey);
            }

            if (reportInfo.getDescription() != null) {
                FontableTextView description = getFooterView().findViewById(R.id.report_details_description);
                description.setText(reportInfo.getDescription());
                highlightField(description, descriptionKey);
            }

            // The field appears only when a violation type name exists, but the text shown comes
            // from getViolations().
            if (reportInfo.getViolationTypeName() != null) {
                FontableTextView violationType = getFooterView().findViewById(R.id.report_details_felony_type);
                violationType.setText(reportInfo.getViolations());
                highlightField(violationType, felonyTypeKey);
            }
        }

        // The guard keeps the footer from being added twice if this method runs again.
        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(getFooterView());
        }
    }

    // Fields listed in the report's form changes are shown bold and in red
    private void highlightField(FontableTextView view, String key) {
        // Without a report or a change list, every field gets font 0 and black. Otherwise a field
        // whose key is in the list gets font 1 and dark red; for example, with formChanges
        // ["city"] only the city or place view turns red.
        if (report == null || formChanges == null) {
            view.setFont(0);
            view.setTextColor(getResources().getColor(R.color.black));
            return;
        }

        if (formChanges.contains(key)) {
            view.setFont(1);
            view.setTextColor(getResources().getColor(R.color.very_dark_red));
        } else {
            view.setFont(0);
            view.setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * Shows the comment button only when at least one form change exists, and removes its listener
     * otherwise. When the dialog reports an error, formChanges is cleared and this method hides
     * the button. The field highlighting is not redone, so red fields stay red.
     */
    private void updateCommentButton() {
        if (formChanges == null || formChanges.size() <= 0) {
            getHeaderView().findViewById(R.id.comment_report_btn).setVisibility(View.GONE);
            getHeaderView().findViewById(R.id.comment_report_btn).setOnClickListener(null);
        } else {
            getHeaderView().findViewById(R.id.comment_report_btn).setVisibility(View.VISIBLE);
            getHeaderView().findViewById(R.id.comment_report_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new CommentOnChangesDialog(ReportDetailsActivityV2.this, report, new ErrorCallback() {
                        @Override
                        public void onError() {
                            formChanges = null;
                            updateCommentButton();
                        }
                    }).show();
                }
            });
        }
    }

    /**
     * The video preview needs both a non-empty thumbnail URL and a non-empty video link. Otherwise
     * only the header's text view is shown. In either case the header is added to the list.
     */
    private void addVideoHeader() {
        if (thumbnailUrl != null && !thumbnailUrl.equals("") && videoLink != null && !videoLink.equals("")) {
            final ImageView thumbnail = getHeaderView().findViewById(R.id.report_video_thumbnail);
            ImageButton playButton = getHeaderView().findViewById(R.id.report_video_play);

            ImageLoader.display(thumbnailUrl, thumbnail);
            playButton.setVisibility(View.VISIBLE);

            playButton.setVisibility(View.VISIBLE);
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link is checked again at click time before SimpleVideoActivity is
                    // started with it.
                    if (videoLink == null || videoLink.equals("")) {
                        return;
                    }

                    SimpleVideoActivity.start(ReportDetailsActivityV2.this, videoLink, null);
                }
            });
        } else {
            getHeaderView().findViewById(R.id.report_details_video_text).setVisibility(View.VISIBLE);
        }

        listView.addHeaderView(getHeaderView());
    }

    /**
     * Inflated with no parent, then cached, so bindActions, updateCommentButton and addVideoHeader
     * all work on one shared header.
     */
    private View getHeaderView() {
        if (headerView == null) {
            headerView = ((LayoutInflater) (getSystemService(Context.LAYOUT_INFLATER_SERVICE))).inflate(R.layout.layout_report_details_header, null);
        }

        return headerView;
    }

    /**
     * Runs only when an "id" or "thumbnail" extra exists. The id defaults to 0, and the report
     * found for it, possibly null, is handed to loadFromItem as is.
     */
    private void readIntentExtras() {
        if (getIntent().hasExtra("id") || (getIntent().hasExtra("thumbnail"))) {
            reportId = getIntent().getIntExtra("id", 0);
            reportInfo = new ReportDraft();
            report = PostedReportsManager.getInstance().findPendingItem(reportId);
            reportInfo.loadFromItem(report);
            thumbnailUrl = getIntent().getStringExtra("thumbnail");
            videoLink = getIntent().getStringExtra("video_link");
            showEditButtons = getIntent().getBooleanExtra("show_edit_buttons", true);
        }
    }

    /**
     * Puts the extras under the same keys that readIntentExtras reads back, so the two must be
     * changed together.
     */
    public static void startActivity(Context parent, int reportId, String thumbnailUrl,
                                     String videoLink, boolean showEditButtons) {
        Intent intent = new Intent(parent, ReportDetailsActivityV2.class);
        intent.putExtra("id", reportId);
        intent.putExtra("thumbnail", thumbnailUrl);
        intent.putExtra("video_link", videoLink);
        intent.putExtra("show_edit_buttons", showEditButtons);

        parent.startActivity(intent);
    }
}
