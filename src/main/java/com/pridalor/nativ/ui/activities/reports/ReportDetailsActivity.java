/*
 * Shows one posted report: a header with the video, delete and favorite buttons, a list of user
 * messages, and a footer listing the report's fields. onCreate first reads the intent, which looks
 * up the report through PostedReportsManager and copies it into a ReportDraft. It then parses the
 * report's changed-field CSV and wires the header buttons, and finally fills the list. The header
 * and footer views are inflated lazily and shared by every step. Fields named in the CSV are drawn
 * in bold dark red so the user can see what was changed, and any change also enables a comment
 * button.
 */
package com.pridalor.nativ.ui.activities.reports;

import android.app.Activity;
import android.content.Context;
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
import com.pridalor.nativ.storage.ImageLoader;
import com.pridalor.nativ.clientsdk.model.ReportArrayItem;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;
import com.pridalor.nativ.framework.callbacks.ResultCallback;
import com.pridalor.nativ.framework.session.PostedReportsManager;
import com.pridalor.nativ.framework.model.ReportDraft;
import com.pridalor.nativ.framework.network.ReportPostTask;
import com.pridalor.nativ.ui.adapters.MessagesAdapter;
import com.pridalor.nativ.ui.dialogs.CommentOnChangesDialog;
import com.pridalor.nativ.ui.activities.video.SimpleVideoActivity;
import com.pridalor.nativ.ui.fontable_views.FontableTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReportDetailsActivity extends Activity{

	/**
	 * Draft copied from the report in readIntent. The footer and the title read from it rather
	 * than from the report itself.
	 */
	private ReportDraft detailsData;

	/**
	 * Field keys taken from the report's form-changes CSV. It stays null when the report is absent
	 * or the CSV is null or empty, which turns off highlighting and the comment button.
	 */
	private List<String> formChanges;

	/**
	 * Each key must equal an entry of the form-changes CSV exactly for its field to be
	 * highlighted.
	 */
	private String hasViolationKey = "has_violation";
	private String isCarNumVisibleKey = "is_car_num_visible";
	private String isTrafficSignVisibleKey = "is_traffic_sign_visible";
	private String isFamiliarWithDriverKey = "is_familiar_with_driver";
	private String carNumKey = "car_num";
	private String carManufacturerKey = "car_manufacturer";
	private String isInCityKey = "is_in_city";
	private String roadOrStreetKey = "road_or_street";
	private String junctionOrRoadKey = "junction_or_road";
	private String cityKey = "city";
	private String violationTypeKey = "violation_type";
	private String commentKey = "comment";
	private String hasMultipleViolationsKey = "has_multiple_violations";
	private String carColorKey = "car_color";
	private String carTypeKey = "car_type";
	private String severityKey = "severity";
	private String descriptionKey = "description";
	private String crossKey = "cross";
	/**
	 * Holds the same value as violationTypeKey, so a single "violation_type" entry matches both
	 * keys.
	 */
	private String felonyTypeKey = "violation_type";

	private ListView listView;

	private View footerView;
	private View headerView;

	private int reportId;
	/**
	 * Pending item found by id. Its favorite and hidden flags are changed in place before the
	 * server answers.
	 */
	private ReportArrayItem report;
	private String thumbnailUrl;
	private String videoUrl;
	/**
	 * Defaults to true and is cleared only by the "show_edit_buttons" intent extra.
	 */
	private boolean showEditButtons = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_details);

		// This must run first: every later step reads report, detailsData or the URLs that it
		// sets.
		readIntent();

		parseFormChanges();

		setupButtons();

		// This runs last because setupVideo and populateFooter attach their views to the list view
		// that setupList finds.
		setupList();
	}

	private void setupButtons(){
		final ProgressBar progressBar = findViewById(R.id.report_details_pb);
		final TextView deleteButton = getHeaderView().findViewById(R.id.delete_report_btn);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a report found among the pending items there is nothing to hide.
				if (report == null)
					return;
				// Hiding is applied to the local report before the request, and the error callback
				// below reverts it.
				progressBar.setVisibility(View.VISIBLE);

				report.setIsHidden(true);

				new ReportPostTask(report.getId(), report.getIsFavorite(), report.getIsHidden(),
						new ResultCallback() {
							@Override
							public void onResult(final Object result) {
								// The callbacks may arrive off the main thread, so UI work is
								// posted to a view's queue.
								deleteButton.post(new Runnable() {
									@Override
									public void run() {
										// On success the screen closes and the posted-reports list
										// is reloaded so the hidden report leaves it.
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
								Toast.makeText(ReportDetailsActivity.this, "לא ניתן לבצע את הפעולה האחרונה במלואה", Toast.LENGTH_SHORT).show();
								// Restores the hidden flag so the local report matches the server
								// again.
								report.setIsHidden(false);
								progressBar.setVisibility(View.GONE);
								PostedReportsManager.getInstance().refreshPostedReports();

							}
						});

					}
				}).execute();

				// Re-running setup refreshes the header labels and reattaches listeners, which use
				// the current report state.
				setupButtons();
			}
		});

		final TextView favoriteButton = getHeaderView().findViewById(R.id.favorite_report_btn);
		// The "favorite" label is shown only when there is a report whose flag is non-null and
		// true. Otherwise the "mark as favorite" label is shown.
		favoriteButton.setText((report != null && report.getIsFavorite() != null && report.getIsFavorite() == true) ? "דיווח מועדף" : "סמן/י כמועדף");
		favoriteButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, report != null && Boolean.TRUE.equals(report.getIsFavorite()) ? R.drawable.swipe_star_selected : R.drawable.swipe_star_not_selected,0);
		favoriteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (report == null)
					return;
				// Toggles the flag, treating null as false. For example, null or false becomes
				// true, and true becomes false.
				report.setIsFavorite(Boolean.TRUE.equals(report.getIsFavorite()) ? false : true);

				new ReportPostTask(report.getId(), report.getIsFavorite(), report.getIsHidden(), new ResultCallback() {
					@Override
					public void onResult(Object result) {
						// Success only reloads the posted reports, because the labels were already
						// redrawn by the setupButtons call below.
						PostedReportsManager.getInstance().refreshPostedReports();
					}
				}, new ErrorCallback() {
					@Override
					public void onError() {
						favoriteButton.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(ReportDetailsActivity.this, "לא ניתן לבצע את הפעולה האחרונה במלואה", Toast.LENGTH_SHORT).show();
								// Undoes the optimistic toggle and then redraws the labels to
								// match.
								report.setIsFavorite(report.getIsFavorite() ? false : true);
								setupButtons();

							}
						});

					}
				}).execute();

				setupButtons();
			}
		});


		// The whole button row is hidden when the intent asked for no edit buttons.
		getHeaderView().findViewById(R.id.buttons_layout).setVisibility(!showEditButtons ? View.GONE : View.VISIBLE);
	}

	private void parseFormChanges() {
		if(report != null){
			String formChangesCsv = report.getFormChangesCsv();
			if(formChangesCsv == null || formChangesCsv.equals("")){
				return;
			}else{
				if(formChanges == null){
					formChanges = new ArrayList<>();
				}
				// The loop splits on bare commas with no trimming. "city,car_num" gives [city,
				// car_num], but "city, car_num" gives " car_num", which matches no key.
				// Arrays.asList returns a fixed-size list that replaces any list created just
				// above.
				formChanges = Arrays.asList(formChangesCsv.split(","));
			}
		}
	}

	private void setupList() {

		TextView header = findViewById(R.id.header_text);
		// The title uses the id held by the draft, not the reportId read from the intent.
		header.setText("פרטי דיווח מס׳ " + detailsData.getReportId());

		listView = findViewById(R.id.list_view);
		setupVideo();
		populateFooter();
		// The header and footer are added before the adapter is set. With no report or no
		// messages, an empty list is used so the header and footer still show.
		listView.setAdapter(new MessagesAdapter(this, report != null && report.getUserMessages() != null ? report.getUserMessages() : new ArrayList<>(), report));

	}

	private View getFooterView() {
		if (footerView == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so it stays detached until addFooterView attaches it.
			footerView = inflater.inflate(R.layout.layout_report_details_footer, null);
		}

		return footerView;
	}

	@SuppressWarnings("ConstantConditions")
	private void populateFooter() {
		// This is done first, so the comment button shows whenever formChanges holds entries, even
		// if no draft exists.
		updateCommentButton();
		if(detailsData != null) {
			// Each field is written only when its value is non-null. Otherwise the view keeps its
			// layout default text and style.
			if(detailsData.getHasViolation() != null){
				FontableTextView fontableTextView = getFooterView().findViewById(R.id.report_details_is_felony);
				// Each boolean field shows one of two fixed labels, chosen by the flag's value.
				if(detailsData.getHasViolation()){
					fontableTextView.setText("כן");
				}else{
					fontableTextView.setText("לא");
				}
				styleField(fontableTextView, hasViolationKey);
			}
			if(detailsData.isCarNumVisible() != null) {
				FontableTextView fontableTextView = getFooterView().findViewById(R.id.report_details_is_number_clear);
				if(detailsData.isCarNumVisible()){
					fontableTextView.setText("כן");
				}else{
					fontableTextView.setText("לא");
				}
				styleField(fontableTextView, isCarNumVisibleKey);
			}
			if(detailsData.isTrafficSignVisibleFlag() != null) {
				FontableTextView fontableTextView = getFooterView().findViewById(R.id.report_details_is_traffic_sign_clear);
				if(detailsData.isTrafficSignVisibleFlag()){
					fontableTextView.setText("כן");
				}else{
					fontableTextView.setText("לא");
				}
				styleField(fontableTextView, isTrafficSignVisibleKey);
			}
			if(detailsData.isFamiliarWithDriver() != null) {
				FontableTextView fontableTextView = getFooterView().findViewById(R.id.report_details_is_driver_known);
				if(detailsData.isFamiliarWithDriver()){
					fontableTextView.setText("כן");
				}else{
					fontableTextView.setText("לא");
				}
				styleField(fontableTextView, isFamiliarWithDriverKey);
			}
			if(detailsData.getHasMultipleViolations() != null) {
				FontableTextView fontableTextView = getFooterView().findViewById(R.id.report_details_is_multiple_cars);
				if(detailsData.getHasMultipleViolations()){
					fontableTextView.setText("כן");
				}else{
					fontableTextView.setText("לא");
				}
				styleField(fontableTextView, hasMultipleViolationsKey);
			}
			if(detailsData.getCarManufacturer() != null) {
				FontableTextView fontableTextView = getFooterView().findViewById(R.id.report_details_vehicle_manufactor);
				fontableTextView.setText(detailsData.getCarManufacturer());
				styleField(fontableTextView, carManufacturerKey);
			}
			if(detailsData.getCarColor() != null) {
				FontableTextView fontableTextView = getFooterView().findViewById(R.id.report_details_vehicle_color);
				fontableTextView.setText(detailsData.getCarColor());
				styleField(fontableTextView, carColorKey);
			}
			if(detailsData.getCarModelName() != null) {
				FontableTextView fontableTextView = getFooterView().findViewById(R.id.report_details_vehicle_type);
				fontableTextView.setText(detailsData.getCarModelName());
				styleField(fontableTextView, carTypeKey);
			}
			if(detailsData.getCarNum() != null) {
				FontableTextView fontableTextView = getFooterView().findViewById(R.id.report_details_vehicle_number);
				fontableTextView.setText(detailsData.getCarNum());
				styleField(fontableTextView, carNumKey);
			}
			
			// The in-city flag picks which of two layouts is visible and hides the other. The same
			// city, junction-or-road and road-or-street values then go into different views in
			// each layout.
			if(detailsData.isInCityFlag()) {
				getFooterView().findViewById(R.id.in_city_layout).setVisibility(View.VISIBLE);
				getFooterView().findViewById(R.id.not_a_city_layout).setVisibility(View.GONE);
			
				if(detailsData.getCity() != null) {
					FontableTextView fontableTextView = getFooterView().findViewById(R.id.report_details_city);
					fontableTextView.setText(detailsData.getCity());
					styleField(fontableTextView, cityKey);
				}
				if(detailsData.getJunctionOrRoad() != null) {
					FontableTextView fontableTextView = getFooterView().findViewById(R.id.report_details_junction);
					fontableTextView.setText(detailsData.getJunctionOrRoad());
					styleField(fontableTextView, junctionOrRoadKey);
				}
				if(detailsData.getRoadOrStreet() != null) {
					FontableTextView fontableTextView = getFooterView().findViewById(R.id.report_details_street);
					fontableTextView.setText(detailsData.getRoadOrStreet());
					styleField(fontableTextView, roadOrStreetKey);
				}
				// Extra info has a view only in the in-city layout.
				if(detailsData.getExtraInfo() != null) {
					FontableTextView fontableTextView = getFooterView().findViewById(R.id.report_details_street_cross);
					fontableTextView.setText(detailsData.getExtraInfo());
					styleField(fontableTextView, crossKey);
				}
			}else if(!detailsData.isInCityFlag()){
				getFooterView().findViewById(R.id.not_a_city_layout).setVisibility(View.VISIBLE);
				getFooterView().findViewById(R.id.in_city_layout).setVisibility(View.GONE);

				if(detailsData.getCity() != null) {
					FontableTextView fontableTextView = getFooterView().findViewById(R.id.report_details_place);
					fontableTextView.setText(detailsData.getCity());
					styleField(fontableTextView, cityKey);
				}
				if(detailsData.getJunctionOrRoad() != null) {
					FontableTextView fontableTextView = getFooterView().findViewById(R.id.report_details_road);
					fontableTextView.setText(detailsData.getJunctionOrRoad());
					styleField(fontableTextView, junctionOrRoadKey);
				}
				if(detailsData.getRoadOrStreet() != null) {
					FontableTextView fontableTextView = getFooterView().findViewById(R.id.report_details_road_cross);
					fontableTextView.setText(detailsData.getRoadOrStreet());
					styleField(fontableTextView, roadOrStreetKey);
				}
			}
			if(detailsData.getComment() != null) {
				FontableTextView fontableTextView = getFooterView().findViewById(R.id.report_details_additional_details);
				fontableTextView.setText(detailsData.getComment());
				styleField(fontableTextView, commentKey);
			}

			if(detailsData.getDescription() != null) {
				FontableTextView fontableTextView = getFooterView().findViewById(R.id.report_details_description);
				fontableTextView.setText(detailsData.getDescription());
				styleField(fontableTextView, descriptionKey);
			}

			// The field is shown only when a violation type name exists, and its text is taken
			// from getViolations.
			if(detailsData.getViolationTypeName() != null) {
				FontableTextView fontableTextView = getFooterView().findViewById(R.id.report_details_felony_type);
				fontableTextView.setText(detailsData.getViolations());
				styleField(fontableTextView, felonyTypeKey);
			}
		}

		// The footer is added only once, so repeated calls to populateFooter reuse the attached
		// footer instead of stacking copies.
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(getFooterView());
		}


	}

	private void styleField(FontableTextView fontableTextView, String fieldName) {
		// Without a report or a list of changes, every field gets the normal style (font 0,
		// black_70_alpha color).
		if(report == null || formChanges == null){
			fontableTextView.setFont(0);
			fontableTextView.setTextColor(getResources().getColor(R.color.black_70_alpha));
			return;
		}else{
			// A field listed in the changes gets font 1 in very_dark_red. For example, a CSV of
			// "city" highlights only the city views.
			if(formChanges.contains(fieldName)){
				fontableTextView.setFont(1);
				fontableTextView.setTextColor(getResources().getColor(R.color.very_dark_red));
			}else{
				fontableTextView.setFont(0);
				fontableTextView.setTextColor(getResources().getColor(R.color.black_70_alpha));
			}
		}
	}

	private void updateCommentButton() {
		// The button appears only when at least one changed field was parsed.
		if(formChanges != null && formChanges.size() > 0){
			getHeaderView().findViewById(R.id.comment_report_btn).setVisibility(View.VISIBLE);
			getHeaderView().findViewById(R.id.comment_report_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					CommentOnChangesDialog commentOnChangesDialog =
							new CommentOnChangesDialog(ReportDetailsActivity.this, report, new ErrorCallback() {
								@Override
								public void onError() {
									// The dialog's error callback clears the change list and
									// re-runs this method, which hides the button and removes its
									// listener.
									formChanges = null;
									updateCommentButton();
								}
							});
					commentOnChangesDialog.show();

				}
			});
		}else{

			getHeaderView().findViewById(R.id.comment_report_btn).setVisibility(View.GONE);
			getHeaderView().findViewById(R.id.comment_report_btn).setOnClickListener(null);
		}
	}

	private void setupVideo() {
		// If either the thumbnail or the video URL is null or empty, only the placeholder text is
		// shown and no player is set up.
		if (thumbnailUrl == null || thumbnailUrl.equals("") || videoUrl == null || videoUrl.equals("")) {
			getHeaderView().findViewById(R.id.report_details_video_text).setVisibility(View.VISIBLE);
		} else {
			ImageView videoImage = getHeaderView().findViewById(R.id.report_video_thumbnail);
			ImageButton videoPlayButton = getHeaderView().findViewById(R.id.report_video_play);

			// The thumbnail is loaded into the header image by ImageLoader.
			ImageLoader.display(thumbnailUrl, videoImage);

			videoPlayButton.setVisibility(View.VISIBLE);
			videoPlayButton.setVisibility(View.VISIBLE);
			videoPlayButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The URL is checked again at click time before the video screen is opened.
					if(videoUrl == null || videoUrl.equals("")){
						return;
					}

					SimpleVideoActivity.start(ReportDetailsActivity.this, videoUrl, null);
				}
			});
		}

		// The header is added in both branches, so the buttons wired in setupButtons are always
		// shown.
		listView.addHeaderView(getHeaderView());
	}

	private View getHeaderView() {
		if (headerView == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The same header instance is shared by setupButtons, updateCommentButton and
			// setupVideo.
			headerView = inflater.inflate(R.layout.layout_report_details_header, null);
		}

		return headerView;
	}

	private void readIntent() {
		// Nothing is read unless the intent carries "id" or "thumbnail". In that case report,
		// detailsData and the URLs stay at their defaults.
		if (getIntent().hasExtra("id") || getIntent().hasExtra("thumbnail")) {
			// A missing id becomes 0 and is still looked up among the pending items.
			reportId = getIntent().getIntExtra("id", 0);
			detailsData = new ReportDraft();
			// The lookup may give null when no pending item has this id, and every later step
			// checks report for null.
			report = PostedReportsManager.getInstance().findPendingItem(reportId);
			detailsData.loadFromItem(report);

			thumbnailUrl = getIntent().getStringExtra("thumbnail");
			videoUrl 	 = getIntent().getStringExtra("video_link");
			showEditButtons  = getIntent().getBooleanExtra("show_edit_buttons", true);
		}
	}
}
