/*
 * Feeds a ListView with two kinds of rows built from the same item_report layout. PostedReport
 * items, local reports still uploading, are built by createProgressView, and ReportArrayItem items
 * from the server by createReportView. getItemViewType chooses the builder, and holders kept in
 * each row's tag let recycled views skip the lookups. Server rows support swipe-to-delete, a
 * favourite toggle and checkbox selection. openItems and selectedReports keep that state across
 * recycling, and delete and favourite send ReportPostTask and undo locally when it fails. Binding
 * a server row also drops the matching local submitted entry from PostedReportsManager.
 */
package com.pridalor.nativ.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.pridalor.nativ.NativApplication;
import com.pridalor.nativ.R;
import com.pridalor.nativ.clientsdk.model.ReportArrayItem;
import com.pridalor.nativ.common.logging.AppLogger;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;
import com.pridalor.nativ.framework.network.ReportPostTask;
import com.pridalor.nativ.framework.session.PostedReportsManager;
import com.pridalor.nativ.framework.session.PostedReportsManager.PostedReport;
import com.pridalor.nativ.ui.custom_views.CustomTypefaceSpan;
import com.pridalor.nativ.ui.fontable_views.typeface.FontHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class UploadingReportsAdapter extends BaseAdapter {

	/**
	 * Used for inflating, colours and toasts, and held for the adapter's whole life.
	 */
	private final Context	context;

	/**
	 * Static, so every adapter instance shares one selection mode, and getSelectionMode reads it
	 * without an instance.
	 */
	private static boolean selectionMode = false;
	/**
	 * Optional; notifyDataSetChanged calls it when set.
	 */
	private OnDataChangedListener dataChangedListener;
	public void setDataChangedListener(OnDataChangedListener dataChangedListener)
	{
		this.dataChangedListener = dataChangedListener;
	}
	public static boolean getSelectionMode()
	{
		return selectionMode;
	}
	@Override
	public int getCount() {
		// A null list shows as empty rather than failing.
		if (items != null)
			return items.size();
		return 0;
	}

	@Override
	public Object getItem(int i) {
		// No bounds check, so position must lie in 0..getCount()-1.
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position is the id, so ids do not follow an item when the list changes.
		return i;
	}

	/**
	 * One raw list holds both row kinds. The delete handlers and their undo add and remove items
	 * in it directly, so it must be mutable.
	 */
	private List<Object>	items;
	/**
	 * Replaces the list without notifying; callers must call notifyDataSetChanged afterwards.
	 */
	public void setItems(ArrayList items)
	{
		// A raw ArrayList, so a list of either item kind can be passed in; each element's class is
		// checked in getItemViewType.
		this.items = items;
	}

	/**
	 * The list is kept as given, not copied, so changes made elsewhere appear after
	 * notifyDataSetChanged.
	 */
	public UploadingReportsAdapter(Context context, List<Object> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getViewTypeCount() {
		// Two types, one for each holder class.
		return 2;
	}

	/**
	 * Types must stay in 0..getViewTypeCount()-1. ListView hands back only a convertView of the
	 * same type, so the holder cast matches even though both types inflate item_report. Any other
	 * item class falls back to BaseAdapter's type 0 and is cast to ReportArrayItem.
	 */
	@Override
	public int getItemViewType(int position) {
		if (getItem(position) instanceof ReportArrayItem) {
			return 0;
		}
		else if (getItem(position) instanceof PostedReport)
		{
			return 1;
		}
		return super.getItemViewType(position);
	}
	/**
	 * The listener runs after the list is told to redraw, on every change including the adapter's
	 * own delete and its undo.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if (dataChangedListener != null)
			dataChangedListener.onDataChanged();
	}
	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		// Dispatches on the same type the ListView used to pool convertView, so the holder in a
		// recycled row's tag always has the matching class.
		if (getItemViewType(position) == 1) {
			return createProgressView(position, convertView, parent);
		} else if (getItemViewType(position) == 0) {
			return createReportView(position, convertView, parent);
		}
		return null;
	}

	private OnReportRetryListener reportRetryListener;
	/**
	 * Called with the report id when the retry area of a failed upload row is tapped.
	 */
	public void setReportRetryListener(OnReportRetryListener reportRetryListener) {
		this.reportRetryListener = reportRetryListener;
	}

	public View createProgressView(final int position, View convertView,
			ViewGroup parent) {
		final ProgressViewHolder holder;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final View rootView;
		// A new row looks up its views once and stores them in its tag, and a recycled row gets
		// them back from the tag.
		if (convertView == null) {
			holder = new ProgressViewHolder();
			rootView = inflater.inflate(R.layout.item_report, parent, false);
			holder.reportNumber = (TextView) rootView
					.findViewById(R.id.report_number);
			holder.progressLayout = (LinearLayout) rootView
					.findViewById(R.id.progress_layout);
			holder.progressBar = (ProgressBar) rootView
					.findViewById(R.id.progress_bar);
			holder.progressText = (TextView) rootView
					.findViewById(R.id.progress_text);
			holder.line1 = rootView.findViewById(R.id.line1);
			holder.line2 = rootView.findViewById(R.id.line2);
			holder.statusColorView = rootView
					.findViewById(R.id.status_color_view);
			holder.progressImage = (ImageView) rootView
					.findViewById(R.id.progress_image);
			holder.swipeLayout = rootView.findViewById(R.id.item_report_swipe_layout);

			rootView.setTag(holder);
		} else {
			holder = (ProgressViewHolder) convertView.getTag();
			rootView = convertView;
		}

		// Progress is -1 before upload starts, 0..99 while uploading, 100 when done and -404 after
		// a failed upload. Other values leave the colour and progress views as the recycled row
		// had them.
		final PostedReport report = (PostedReport) getItem(position);
		// state progress
		int progress = report.getProgress();

		// A fresh formatter on each bind, using the device's current default locale.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy, HH:mm");

		// The label is followed by the submission time in day.month.year, hour:minute form.
		holder.line1.setText("דיווח מה-"
				+ dateFormat.format(report.getSubmittedDate()));
		// Cleared first so a recycled row never shows the previous report's status; the branches
		// below fill it in.
		holder.line2.setText(""); // before things become clear this line should
									// be blank.
		// The expired branch below hides it and reddens the second line on a row that may be
		// recycled here.
		holder.progressLayout.setVisibility(View.VISIBLE);
		holder.line2.setTextColor(context.getResources().getColor(R.color.black));

		if (progress == -1) {
			// report waiting to start uploading
			holder.statusColorView
					.setBackgroundColor(context.getResources().getColor(
							R.color.orange_status));
			holder.progressLayout.setBackgroundColor(context.getResources()
					.getColor(R.color.report_black_alpha));
			// The click listener is cleared so a recycled retry row does nothing when tapped.
			holder.progressLayout.setOnClickListener(null);
			holder.progressText.setText("ממתין לשליחה");
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressBar.setProgress(0);
			holder.progressImage.setVisibility(View.GONE);
			holder.line2.setText("ממתין לשליחה");

		} else if (progress >= 0
				&& progress < 100) {
			// report is uploading
			holder.statusColorView
					.setBackgroundColor(context.getResources().getColor(
							R.color.yellow_status));
			holder.progressLayout.setBackgroundColor(context.getResources()
					.getColor(R.color.report_black_alpha));
			holder.progressLayout.setOnClickListener(null);
			// Progress 37 shows "37%", and the same value goes to the bar.
			holder.progressText.setText(progress + "%");
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressBar.setProgress(progress);
			holder.progressImage.setVisibility(View.GONE);
			holder.line2.setText("שולח...");

		} else if (progress == 100) {
			// At 100 the bar is hidden and the form icon shown, and tapping the area does nothing.
			holder.statusColorView.setBackgroundColor(context.getResources()
					.getColor(R.color.green));
			holder.progressLayout.setBackgroundColor(context.getResources()
					.getColor(R.color.report_black_alpha));
			holder.progressText.setText("מלא טופס");
			holder.progressLayout.setOnClickListener(null);
			holder.progressBar.setProgress(100);
			holder.progressBar.setVisibility(View.GONE);
			holder.progressImage.setVisibility(View.VISIBLE);
			holder.progressImage.setImageResource(R.drawable.btn_form);
			holder.line2.setText("ממתין לטופס");

		}

		// a report submitted more than two hours ago is shown as failed
		// and can no longer be retried
		Date now = new Date();
		// Runs after the progress branches and overrides their second line. 1000*60*60*2 =
		// 7,200,000 ms, so a report submitted at 10:00 shows as failed from 12:00 on, whatever its
		// progress, and the -404 retry branch is skipped.
		if (now.getTime() > report.getSubmittedDate().getTime()
				+ (1000 * 60 * 60 * 2)) {
			holder.line2.setText("העלאת הסרטון נכשלה");
			holder.line2.setTextColor(context.getResources().getColor(
					R.color.error_red));
			holder.progressLayout.setBackgroundColor(context.getResources()
					.getColor(R.color.black));
			holder.progressLayout.setVisibility(View.GONE);

		} else if (progress == -404) {

			// report failed to upload, allow the user to re-attempt
			holder.statusColorView.setBackgroundColor(context.getResources()
					.getColor(R.color.error_red));
			holder.progressLayout.setBackgroundColor(context.getResources()
					.getColor(R.color.report_black_alpha));
			holder.progressText.setText("העלה מחדש");
			holder.line2.setText("שליחה נכשלה");
			holder.progressImage.setImageResource(R.drawable.btn_upload);
			holder.progressImage.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.GONE);
			// Only this branch gives progressLayout a click action, so only a failed upload still
			// inside the two-hour window can be retried.
			holder.progressLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// reportRetryListener must be set before a failed report is shown; a click
					// with no listener throws NullPointerException.
					reportRetryListener.onRetry(report.getRequest().getReportId());
				}
			});

		}

		// Posted so it runs after layout, when rootView.getHeight() is measured. Read during
		// getView, a freshly inflated row would still report 0.
		holder.swipeLayout.post(new Runnable() {
			@Override
			public void run() {
				holder.swipeLayout.getLayoutParams().height = rootView.getHeight();
				holder.swipeLayout.requestLayout();
			}
		});

		return rootView;
	}

	public View createReportView(final int position, View convertView,
			ViewGroup parent) {

		final ReportViewHolder holder;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final View rootView;
		if (convertView == null) {
			holder = new ReportViewHolder();
			// The inflated view is stored back into convertView, which is what the method returns,
			// and rootView is set to the same view for the listeners below.
			convertView = inflater.inflate(R.layout.item_report, parent, false);
			holder.reportNumber = (TextView) convertView
					.findViewById(R.id.report_number);
			holder.mainLayout = (LinearLayout) convertView
					.findViewById(R.id.main_layout);
			holder.progressLayout = (LinearLayout) convertView
					.findViewById(R.id.progress_layout);
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.progress_bar);
			holder.progressText = (TextView) convertView
					.findViewById(R.id.progress_text);
			holder.line1 = convertView.findViewById(R.id.line1);
			holder.line2 = convertView.findViewById(R.id.line2);
			holder.statusColorView = convertView
					.findViewById(R.id.status_color_view);
			holder.progressImage = (ImageView) convertView
					.findViewById(R.id.progress_image);
			holder.favIndicator = (ImageView) convertView
					.findViewById(R.id.fav_indicator);
			holder.deleteCheck = (CheckBox) convertView
					.findViewById(R.id.delete_check);

			holder.swipeRevealLayout = (com.chauthai.swipereveallayout.SwipeRevealLayout) convertView.findViewById(R.id.item_report_main_layout);
			holder.swipeFavButton = convertView.findViewById(R.id.item_report_swipe_fav);
			holder.swipeDeleteButton = convertView.findViewById(R.id.item_report_swipe_delete);
			holder.swipeLayoutContainer = convertView.findViewById(R.id.item_report_swipe_layout);

			convertView.setTag(holder);
			rootView = convertView;
		} else {
			holder = (ReportViewHolder) convertView.getTag();
			rootView = convertView;
		}

		// Cast without a check, because getView sends only type-0 positions, ReportArrayItem or
		// unknown classes, here.
		final ReportArrayItem item = (ReportArrayItem) getItem(position);
		// Favourite and hidden state come from the item on every bind, so a recycled row never
		// keeps the previous item's icons. A hidden item has no delete button.
		holder.swipeFavButton.setImageResource(item.getIsFavorite() ? R.drawable.swipe_star_selected : R.drawable.swipe_star_not_selected);
		holder.favIndicator.setVisibility(item.getIsFavorite() ? View.VISIBLE : View.GONE);
		holder.swipeDeleteButton.setImageResource(item.getIsHidden() ? R.drawable.swipe_delete_selected : R.drawable.swipe_delete_not_selected);
		holder.swipeDeleteButton.setVisibility(item.getIsHidden() ? View.GONE : View.VISIBLE);
		// The checkbox appears only in selection mode and never for hidden items, and the row tap
		// below skips hidden items too.
		holder.deleteCheck.setVisibility(selectionMode && !item.getIsHidden() ? View.VISIBLE : View.GONE);


		SimpleDateFormat letterReportDateFormatter = new SimpleDateFormat(
				"dd.MM.yyyy, HH:mm");
		// The pattern for server timestamps with milliseconds and a numeric zone offset such as
		// +0200.
		SimpleDateFormat dateFormatter = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSSZ");

		// Stays at the current time if createdAt can't be parsed, so the row then shows the moment
		// of binding as its date.
		Date displayDate = new Date();
		try {
			displayDate = dateFormatter.parse(item.getCreatedAt());
		} catch (ParseException e) {
            if (e != null) {
                if (e != null) {
                    AppLogger.errorSafe("PostedReportsAdapter", e.getMessage());
                }
                e.printStackTrace();
            }
		}

		holder.line1.setText("דיווח מה-" + letterReportDateFormatter.format(displayDate));
		holder.line2.setText(""); // before things become clear this line should
									// be blank.
		holder.reportNumber.setText("#" + String.valueOf(item.getId()));

		// Re-enabled on every bind since a recycled row may carry a locked state.
		holder.swipeRevealLayout.setLockDrag(false);

		// progressLayout is filled like a finished upload and then hidden near the end of this
		// bind, so a server row shows no progress area.
		holder.progressLayout.setBackgroundColor(context.getResources()
				.getColor(R.color.report_black_alpha));
		holder.progressText.setText("ערוך טופס");
		holder.progressLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// no action on click
			}
		});

		holder.progressBar.setProgress(100);
		holder.progressBar.setVisibility(View.GONE);
		holder.progressImage.setVisibility(View.VISIBLE);
		holder.progressImage.setImageResource(R.drawable.btn_form);

		// Every server row gets the same red status bar, whatever its status.
		holder.statusColorView.setBackgroundColor(context.getResources().getColor(R.color.red_status));

		// The status text is the letter-type text when there is one, otherwise the text for the
		// status code.
		String letterReportStatus = this.getStatusText(item);

		String textHeader = "סטטוס נוכחי";
		String text = textHeader + " " + letterReportStatus;
		// The bold face is applied only to the header part of the second line.
		Typeface typefaceHebrewBold = FontHelper.getTypeface(NativApplication.getAppContext(), Typeface.BOLD);
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
				text);
		// The header starts the text, so the span runs from 0 to its length, 11 characters here,
		// leaving the status itself in the regular face.
		spannableStringBuilder.setSpan(
				new CustomTypefaceSpan("", typefaceHebrewBold),
				text.indexOf(textHeader), (textHeader.length()),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		holder.line2.setText(spannableStringBuilder);

		holder.progressLayout.setVisibility(View.GONE);

		// A row tap flips the checkbox, which runs the checkbox listener below and so updates
		// selectedReports.
		holder.mainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (selectionMode && !item.getIsHidden())
				{
					holder.deleteCheck.setChecked(!holder.deleteCheck.isChecked());
				}
			}
		});
		// Replaced on every bind because rows are recycled. The set holds the selection, not the
		// checkbox, so it survives scrolling.
		holder.deleteCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (isChecked)
				{
					selectedReports.add(item);
				}
				else {
					selectedReports.remove(item);
				}
			}
		});
		// The sequence is: mark the item hidden, send the change, animate the row closed, and
		// remove the item when the close ends. A server failure puts the item back, unhidden.
		holder.swipeDeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                // Set before the request so the request carries the new value; the error path
                // flips it back.
                item.setIsHidden(true);


                // The task gets the id and both flags. Only failure reports back, since no success
                // callback is passed.
                new ReportPostTask(item.getId(), item.getIsFavorite(), item.getIsHidden(), new ErrorCallback() {
                    @Override
                    public void onError() {
                        // Posted to the row so the list and adapter are changed on the UI thread.
                        // The item is appended at the end of the list, not put back at its old
                        // position.
                        rootView.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "לא ניתן לבצע את הפעולה האחרונה במלואה", Toast.LENGTH_SHORT).show();
                                item.setIsHidden(false);

								items.add(item);
								// Also put back among PostedReportsManager's expired items,
								// mirroring the removal in onClosed.
								PostedReportsManager.getInstance().getExpiredItems().add(item);
								PostedReportsManager.getInstance().refreshPostedReports();
								notifyDataSetChanged();
                            }
                        });
                    }
                }).execute();
                // Removal waits until the close animation ends. The listener clears itself so it
                // fires once, and the notifyDataSetChanged that follows rebinds the row with its
                // usual open/close tracking listener.
                holder.swipeRevealLayout.setSwipeListener(new SwipeRevealLayout.SimpleSwipeListener() {
                    @Override
                    public void onClosed(SwipeRevealLayout view) {
                        holder.swipeRevealLayout.setSwipeListener(null);
                        // Removed from the list and from PostedReportsManager's expired items,
                        // then the list is redrawn.
                        items.remove(item);
						PostedReportsManager.getInstance().getExpiredItems().remove(item);
                        notifyDataSetChanged();
                    }
                });

                holder.swipeRevealLayout.close(true);

				// Runs at once, before the close animation has removed the item from the list.
				PostedReportsManager.getInstance().refreshPostedReports();
			}
		});
		holder.swipeFavButton.setVisibility(View.GONE);
		holder.swipeFavButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                // Flipped locally first so the star changes at once, and flipped back if the
                // request fails.
                item.setIsFavorite(!item.getIsFavorite());
                new ReportPostTask(item.getId(), item.getIsFavorite(), item.getIsHidden(), new ErrorCallback() {
                    @Override
                    public void onError() {
                        rootView.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "לא ניתן לבצע את הפעולה האחרונה במלואה", Toast.LENGTH_SHORT).show();

                                item.setIsFavorite(!item.getIsFavorite());
                                notifyDataSetChanged();
                            }
                        });
                    }
                }).execute();
                // Once the swipe has closed, the item leaves openItems and the list is redrawn
                // with the new star.
                holder.swipeRevealLayout.setSwipeListener(new SwipeRevealLayout.SimpleSwipeListener() {
                    @Override
                    public void onClosed(SwipeRevealLayout view) {
                        holder.swipeRevealLayout.setSwipeListener(null);
                        openItems.remove(item);
                        notifyDataSetChanged();
                    }
                });
                holder.swipeRevealLayout.close(true);
			}
		});
		// openItems restores each row's swipe state without animation after recycling.
		if (openItems.contains(item))
		{
			// false means no animation, so a recycled row snaps straight to its item's state.
			holder.swipeRevealLayout.open(false);
		}
		else
		{
			holder.swipeRevealLayout.close(false);
		}
		// The checkbox listener above is already bound to this row's item, so these calls only
		// re-add or re-remove the same item. Setting the check before replacing the listener would
		// let the recycled row's old listener change the previous item's selection.
		if (selectedReports.contains(item))
		{
			holder.deleteCheck.setChecked(true);
		}
		else
		{
			holder.deleteCheck.setChecked(false);
		}
        // Tracks each row's open state in openItems. A delete or favourite click replaces this
        // with a one-shot listener until the next bind.
        holder.swipeRevealLayout.setSwipeListener(new SwipeRevealLayout.SwipeListener() {
            @Override
            public void onClosed(SwipeRevealLayout view) {
                openItems.remove(item);
            }

            @Override
            public void onOpened(SwipeRevealLayout view) {
                openItems.add(item);
            }

            @Override
            public void onSlide(SwipeRevealLayout view, float xOffset) {

            }
        });
		// drop the local submitted entry for this report once it is listed here
		HashMap<Integer, PostedReport> submittedReports = PostedReportsManager.getInstance().getSubmittedReports();
		// Binding has a side effect: once the server list contains this id, the local pending
		// entry is dropped. The containsKey check keeps repeated getView calls for the same row
		// from removing and refreshing again.
		if (submittedReports != null && submittedReports.containsKey(item.getId()))
		{
			PostedReportsManager.getInstance().removeSubmittedReport(item.getId());
			PostedReportsManager.getInstance().refreshPostedReports();
		}

        // Same deferred height copy as in createProgressView.
        holder.swipeLayoutContainer.post(new Runnable() {
            @Override
            public void run() {
                holder.swipeLayoutContainer.getLayoutParams().height = rootView.getHeight();
                holder.swipeLayoutContainer.requestLayout();
            }
        });

		return convertView;
	}

	/**
	 * Lookups use ReportArrayItem equality, and both sets are kept when setItems swaps the list.
	 */
	private HashSet<ReportArrayItem> selectedReports = new HashSet<>();
	/**
	 * Holds the items whose row was left swiped open; the swipe listener set in createReportView
	 * adds and removes them.
	 */
	private HashSet<ReportArrayItem> openItems = new HashSet<>();

	/**
	 * Maps a server report to its status text. Several codes share a text: 11, 21, 31 and every
	 * unknown code return the same text as the default branch.
	 */
	private String getStatusText(ReportArrayItem item) {
		// Any other letter type, including an empty one, falls through to the status switch.
		String letterType = item.getLetterType();
		// Letter type takes precedence over status. Both must be non-null, since switching on a
		// null String throws NullPointerException.
		switch (letterType) {
		case "letter_summon":
			return "נשלח זימון לבית המשפט";
		case "letter_ticket":
			return "הוגש דוח על ידי המשטרה";
		}

		// otherwise the text follows the report status
		String reportStatus = item.getStatus();
		// Codes are compared as strings, so "05" or " 5" does not match case "5" and falls to the
		// default.
		switch (reportStatus) {
		case "5":
			return "נפסל על ידי מפקח";
		case "6":
			return "נפסל על ידי המשטרה";
		case "16":
			return "נשלחה התרעה על עבירה";
		case "19":
			return "הועמד לדין בבית המשפט";
		case "20":
			return "נשלח דו\"ח על ידי המשטרה";
		case "27":
			return "ממתין להכנת מכתב";
		case "28":
			return "ממתין לאישור מתנדב";
		case "29":
			return "טיפול מרכז סינון";
		case "30":
			return "ממתין לאישור מתנדב";
		case "33":
			return "תזכורת למילוי טופס";
		case "41":
			return "נשלח למשטרה";
		case "50":
			return "נשלח למשטרה";
		case "32":
			return "נפסל ע״י המערכת";
		case "31":
			return "בטיפול מרכז סינון";
		case "24":
			return "ממתין להכנת מכתב";
		case "9":
			return "נפסל על ידי משתמש";
		case "11":
			return "בטיפול מרכז סינון";
		case "40":
			return "דיווח מקור נשלח למשטרה";
		case "23":
			return "מכתב יידוע יישלח לאזרח";
		case "21":
			return "בטיפול מרכז סינון";
		case "2":
			return "ממתין לטופס";
		case "0":
		// 0 and 1 count as still processing until two hours after createdAt, then show the upload
		// as failed. An unparsable date keeps the processing text.
		case "1":
			SimpleDateFormat dateFormatter = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
			Date displayDate = new Date();
			try {
				displayDate = dateFormatter.parse(item.getCreatedAt());
			} catch (ParseException e) {
				if (e != null) {
                    if (e != null) {
                        AppLogger.errorSafe("PostedReportsAdapter", e.getMessage());
                    }
                    e.printStackTrace();
                }
				return "ממתין לעיבוד סרטון";
			}

			if (displayDate != null) {
				// subtract 2 hours limits.
				Date now = new Date();
				// With createdAt three hours ago, now minus 7,200,000 ms is still later than it,
				// so the failed text is returned. With createdAt one hour ago, the processing text
				// is returned.
				if ((now.getTime() - (1000 * 60 * 60 * 2)) > displayDate
						.getTime()) {
					return "העלאת הסרטון נכשלה";
				}
			}
			return "ממתין לעיבוד סרטון";

		case "7":
			return "ממתין לתשובת מתנדב";
		case "15":
			return "נפסל על ידי המשטרה";
		case "8":
			return "התקבלה תשובת משתמש";

		case "3":
			// if there are changes then it should say: "ממתין לאישור מתנדב"
			// and if not it should point to "טופס מולא"
			if ((item.getFormChangesCsv() != null)
					&& (!item.getFormChangesCsv().isEmpty())) {
				return "ממתין לאישור מתנדב";
			}
			return "טופס מולא";

		case "10":
			return "נפסל על ידי בקר";
		case "13":
			return "נשלח למשטרה";
		case "12":
			return "נשלח למשטרה";
		case "18":
			return "נשלח זימון לביהמ\"ש";
		case "17":
			return "נשלח דו\"ח";
		case "14":
			return "לא יישלח למשטרה";
		case "22":
			return "סומן להעברה למשטרה";
		case "25":
			return "ממתין לאישור שליחת מכתב";
		case "26":
			return "ממתין להכנת מכתב";
		// Empty and unrecognised status codes both fall back to the default text.
		case "":
		default:
			return "בטיפול מרכז סינון";
		}
	}

	/**
	 * The views of one server row, looked up once and kept in the row's tag.
	 */
	public static class ReportViewHolder {
		TextView reportNumber;
		LinearLayout mainLayout;
		LinearLayout progressLayout;
		ProgressBar progressBar;
		TextView progressText;
		TextView line1;
		TextView line2;
		View statusColorView;
		ImageView progressImage;
		SwipeRevealLayout swipeRevealLayout;
		ImageView swipeFavButton;
		ImageView swipeDeleteButton;
		CheckBox deleteCheck;
		ImageView favIndicator;
		View swipeLayoutContainer;
	}

	/**
	 * The views of one uploading row. It has no swipe, favourite or checkbox fields, because
	 * createProgressView never touches them.
	 */
	public static class ProgressViewHolder {
		TextView reportNumber;
		LinearLayout progressLayout;
		ProgressBar progressBar;
		TextView progressText;
		TextView line1;
		TextView line2;
		View statusColorView;
		ImageView progressImage;
		View swipeLayout;
	}

	public interface OnDataChangedListener {
		void onDataChanged();
	}

	/**
	 * The id passed is an int report id, the same kind of argument ReportUploader.retryUpload
	 * takes.
	 */
	public interface OnReportRetryListener {
		void onRetry(int reportId);
	}
}
