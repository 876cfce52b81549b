/*
 * Binds a list of posted reports to list rows, with swipe actions to favorite or hide a report, a
 * shared selection mode for hiding many reports at once, and an optional section header before the
 * hidden ones. rebuildVisibleItems sorts the backing list in place and derives visibleItems from
 * it. Because notifyDataSetChanged is overridden to call it first, every refresh re-sorts and
 * refilters. getView picks one of two row layouts per report status and wires listeners that
 * change the report optimistically, send a ReportPostTask, and undo the change on the UI thread if
 * the task reports an error. Open swipe rows and checked rows are kept in item sets, so they
 * survive view recycling.
 */
package com.pridalor.nativ.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import com.pridalor.nativ.clientsdk.model.ReportArray;
import com.pridalor.nativ.clientsdk.model.ReportArrayItem;
import com.pridalor.nativ.common.logging.AppLogger;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;
import com.pridalor.nativ.framework.callbacks.ResultCallback;
import com.pridalor.nativ.framework.network.ReportPostTask;
import com.pridalor.nativ.framework.session.PostedReportsManager;
import com.pridalor.nativ.ui.activities.reports.FillReportActivityNew;
import com.pridalor.nativ.ui.activities.reports.ReportDetailsActivityV2;
import com.pridalor.nativ.ui.custom_views.CustomTypefaceSpan;
import com.pridalor.nativ.ui.fontable_views.typeface.FontHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;


public class PostedReportsAdapter extends BaseAdapter
{

    /**
     * Used to inflate rows, read colors, show toasts and start activities.
     */
    private final Context context;
    /**
     * Only matters in header mode, where it decides whether the placeholder header row is inserted
     * before the hidden reports.
     */
    private boolean showSectionHeader = true;
    /**
     * Called after a report is marked hidden, once per report, both from the swipe delete button
     * and from hideSelectedReports.
     */
    private OnChangeListener changeListener;
    /**
     * True for the editable in-process list (report details read it as show_edit_buttons), so rows
     * can be dragged only then.
     */
    private boolean editable;
    /**
     * The caller's list itself, not a copy, so rebuildVisibleItems reorders the caller's list as
     * well.
     */
    private List<ReportArrayItem> reports = new ArrayList<ReportArrayItem>();
    /**
     * Derived from reports on every rebuild and replaced by a new list each time. It holds the
     * same item objects, so the sets below stay keyed to the items the rows show.
     */
    private List<ReportArrayItem> visibleItems = new ArrayList<ReportArrayItem>();
    /**
     * Reports whose swipe row is currently open. getView reopens them without animation when a
     * recycled view is bound to them.
     */
    private HashSet<ReportArrayItem> openedItems = new HashSet<ReportArrayItem>();
    /**
     * Reports whose checkbox is ticked. hideSelectedReports acts on this set and then empties it.
     */
    private HashSet<ReportArrayItem> selectedItems = new HashSet<ReportArrayItem>();
    /**
     * Static, so one flag is shared by every instance of this adapter. getView reads it when a row
     * is bound.
     */
    private static boolean selectionMode = false;
    /**
     * Receives the new size of selectedItems after each checkbox change.
     */
    private ResultCallback<Integer> selectionListener;
    /**
     * When true, hidden reports stay in the list after the visible ones instead of being dropped.
     */
    private boolean headerMode = false;

    /**
     * Flips the shared flag only. Rows show or hide their checkboxes the next time they are bound.
     */
    public static void toggleSelectionMode()
    {
        selectionMode = !selectionMode;
    }

    public static boolean isSelectionMode()
    {
        return selectionMode;
    }

    public static void setSelectionMode(boolean mode){selectionMode = mode;}

    /**
     * Sorts the given list in place and builds visibleItems right away, so getCount is correct
     * before the first notify.
     */
    public PostedReportsAdapter(Context ctx, List<ReportArrayItem> reports, boolean showSectionHeader, boolean editable, boolean headerMode){
        context = ctx;
        this.reports = reports;
        this.showSectionHeader = showSectionHeader;
        this.editable = editable;
        this.headerMode = headerMode;
        rebuildVisibleItems();
    }

    /**
     * Same as the full constructor with header mode off, so hidden reports are left out of the
     * list.
     */
    public PostedReportsAdapter(Context ctx, List<ReportArrayItem> reports, boolean showSectionHeader, boolean editable){
        this(ctx, reports, showSectionHeader, editable, false);
    }

    /**
     * Sorts the reports by creation date (newest first) with hidden reports last,
     * and rebuilds the list of items shown by the adapter.
     */
    private synchronized void rebuildVisibleItems()
    {
        for (ReportArrayItem item : new ArrayList<ReportArrayItem>(visibleItems))
        {
            if (item.getId() == -999)
            {
                visibleItems.remove(item);
                break;
            }
        }
        // Orders newest first by parsing createdAt. A value that fails to parse counts as epoch 0,
        // so such a report sorts after every report that parsed.
        Comparator<ReportArrayItem> compCreatedAt = new Comparator<ReportArrayItem>() {
                public int compare(ReportArrayItem left, ReportArrayItem right) {
                    // A null on either side compares as equal, so nulls keep their relative place.
                    if (right != null && left != null) {

                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                        Date leftDate = new Date();
                        try {
                            leftDate = df.parse(left.getCreatedAt());
                        } catch (ParseException e) {
                            if( e != null ) {
                                AppLogger.errorSafe("PostedReportsAdapter", e.getMessage());
                                e.printStackTrace();
                            }
                            leftDate = new Date(0L);
                        }

                        Date rightDate = new Date();
                        try {
                            rightDate = df.parse(right.getCreatedAt());
                        } catch (ParseException e) {
                            if( e != null ) {
                                AppLogger.errorSafe("PostedReportsAdapter", e.getMessage());
                                e.printStackTrace();
                            }
                            rightDate = new Date(0L);
                        }
                        return rightDate.compareTo(leftDate);
                    } else {
                        return 0;
                    }
                }
            };
        // Collections.sort is stable, which the second sort below depends on.
        Collections.sort(reports, compCreatedAt);
        Comparator<ReportArrayItem> compHidden = new Comparator<ReportArrayItem>() {
            public int compare(ReportArrayItem left, ReportArrayItem right) {
                    return (left.getIsHidden() ? 1 : 0) - (right.getIsHidden() ? 1 : 0);
                }
            };
        // Moves hidden reports after the visible ones. Because the sort is stable, each group
        // keeps the newest-first order from the first sort. For example, [C hidden, B, A] by date
        // stays B, A, C.
        Collections.sort(reports, compHidden);
        // In header mode every report is kept. Otherwise only the reports not marked hidden are
        // shown.
        if (headerMode)
        {
            visibleItems = new ArrayList<ReportArrayItem>(reports);
        }
        else
        {
            visibleItems = new ArrayList<ReportArrayItem>();
            for (ReportArrayItem item : reports)
            {
                if (!item.getIsHidden())
                    visibleItems.add(item);
            }
        }
        // Inserts the placeholder before the first hidden report only. Example: sorted reports A,
        // B visible and C, D hidden give A, B, placeholder, C, D, a count of 5. With no hidden
        // reports, nothing is inserted.
        if (headerMode && showSectionHeader)
        {
            for (int i = 0; i < visibleItems.size(); i++)
            {
                if (visibleItems.get(i).getIsHidden())
                {
                    // Placeholder row shown as the section header before the hidden reports
                    ReportArrayItem dummyItem = new ReportArrayItem();
                    dummyItem.setId(-999);
                    visibleItems.add(i, dummyItem);
                    break;
                }
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        // One type for report rows and one for the section header, so the list recycles each kind
        // of view only into its own kind.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        ReportArrayItem item = getItemAt(position);
        // The placeholder is recognised only by its id of -999. It gets type 1 and the header
        // layout.
        return item.getId() == -999 ? 1 : 0;
    }

    @Override
    public int getCount()
    {
        // Sized from the derived list, so it includes the placeholder row when one was inserted.
        if (visibleItems != null)
            return visibleItems.size();
        return 0;
    }

    public ReportArrayItem getItemAt(int position)
    {
        // Throws for a position outside visibleItems, as List.get does.
        return visibleItems.get(position);
    }

    @Override
    public Object getItem(int position)
    {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids shift whenever the sort or hidden filter reorders
        // rows.
        return position;
    }

    public void setReports(ArrayList reports)
    {
        // Takes the new list as is, without copying it, and sorts it in place before the next
        // draw.
        this.reports = reports;
        this.rebuildVisibleItems();
    }

    public PostedReportsAdapter setSelectionListener(ResultCallback<Integer> listener)
    {
        // Returns this so it can be chained onto the constructor.
        selectionListener = listener;
        return this;
    }

    public void hideSelectedReports()
    {
       // Acts on every checked report, whether or not it is still shown.
       if(selectedItems == null)
            return;
        for (final ReportArrayItem item : selectedItems)
        {
            // Created on the calling thread, so the error handler's undo runs back on that
            // thread's looper.
            final Handler handler = new Handler();
            // One flag per report in this loop. The toast shows at most once for that report even
            // if onError fires again, while the undo runs on every call.
            final boolean handled[] = { false };

            // Hidden locally before the server call, so the row disappears or moves right away.
            // onError sets the flag back and refreshes.
            item.setIsHidden(true);

            ReportPostTask task = new ReportPostTask(item.getId(), item.getIsFavorite(), item.getIsHidden(), new ErrorCallback()
            {
                @Override
                public void onError()
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (!handled[0])
                            {
                                handled[0] = true;
                                Toast.makeText(context, "לא ניתן לבצע את הפעולה האחרונה במלואה", Toast.LENGTH_SHORT).show();
                            }
                            item.setIsHidden(false);
                            notifyDataSetChanged();
                            PostedReportsManager.getInstance().refreshPostedReports();
                        }
                    });
                }
            });
            task.execute();
            // Fired once per report inside the loop, not once for the whole batch.
            if (changeListener != null)
                changeListener.onChanged();

        }
        // Clearing before notifying makes the rebound rows show unchecked boxes.
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public void addReports(ReportArray items)
    {
        if (reports == null)
            reports = new ArrayList<>();
        // The overridden notifyDataSetChanged re-sorts the enlarged list and rebuilds
        // visibleItems, so new reports fall into date order.
        reports.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Sets the listener notified when a report is hidden.
     */
    public void setChangeListener(OnChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = new ViewHolder();
        final LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Type 0 is a report row and type 1 is the placeholder header. The type count keeps a
        // recycled view matched to its type, so a type 0 view always carries its ViewHolder tag.
        switch (getItemViewType(position))
        {
            case 0:
                    // Looks up the child views once per new view and stores them in the tag. Later
                    // binds reuse them.
                    if (convertView == null)
                    {
                        convertView = mInflater.inflate(R.layout.item_report, parent, false);
                        holder.reportNumber = convertView.findViewById(R.id.report_number);
                        holder.mainLayout = convertView.findViewById(R.id.main_layout);
                        holder.progressLayout = convertView.findViewById(R.id.progress_layout);
                        holder.progressBar = convertView.findViewById(R.id.progress_bar);
                        holder.progressText = convertView.findViewById(R.id.progress_text);
                        holder.line1 = convertView.findViewById(R.id.line1);
                        holder.line2 = convertView.findViewById(R.id.line2);
                        holder.statusColorView = convertView.findViewById(R.id.status_color_view);
                        holder.progressImage = convertView.findViewById(R.id.progress_image);
                        holder.favIndicator = convertView.findViewById(R.id.fav_indicator);
                        holder.deleteCheck = convertView.findViewById(R.id.delete_check);
                        holder.revealLayout = convertView.findViewById(R.id.item_report_main_layout);
                        holder.favSwipeButton = convertView.findViewById(R.id.item_report_swipe_fav);
                        holder.deleteSwipeButton = convertView.findViewById(R.id.item_report_swipe_delete);
                        holder.swipeActions = convertView.findViewById(R.id.item_report_swipe_layout);
                        convertView.setTag(holder);
                    }
                    else
                        holder = (ViewHolder) convertView.getTag();

                    final ReportArrayItem item = getItemAt(position);
                    // Captured as final for the listeners below, which run after this bind returns
                    // and may belong to a recycled row by then.
                    final View rootView = convertView;
                    final ViewHolder holderRef = holder;
                    // The fav and delete icons reflect the current flags on every bind, since a
                    // recycled view may show another report's state.
                    holder.favSwipeButton.setImageResource(item.getIsFavorite() ? R.drawable.swipe_star_selected : R.drawable.swipe_star_not_selected);
                    holder.favIndicator.setVisibility(item.getIsFavorite() ? View.VISIBLE : View.GONE);
                    holder.deleteSwipeButton.setImageResource(item.getIsHidden() ? R.drawable.swipe_delete_selected : R.drawable.swipe_delete_not_selected);
                    holder.deleteSwipeButton.setVisibility(item.getIsHidden()? View.GONE : View.VISIBLE);
                    // The checkbox appears only in selection mode and only for reports that are
                    // not hidden, so hidden reports cannot be selected.
                    holder.deleteCheck.setVisibility(selectionMode && !item.getIsHidden() ? View.VISIBLE : View.GONE);

                    // df formats the display text as day.month.year, hours:minutes. dfDay parses
                    // createdAt with a numeric zone offset.
                    SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy, HH:mm");
                    SimpleDateFormat dfDay = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

                    // If createdAt fails to parse, this default stays, so the row shows the
                    // current time.
                    Date reportEndDate = new Date();
                    try {
                        reportEndDate = dfDay.parse(item.getCreatedAt());
                    } catch (ParseException e) {
                        if( e != null && e !=null ) {
                            AppLogger.errorSafe("PostedReportsAdapter", e.getMessage());
                            e.printStackTrace();
                        }

                    }

                    holder.line1.setText("דיווח מה-" + df.format(reportEndDate));
                    holder.line2.setText("");
                    // Shows the id after a hash sign, for example "#1234" for id 1234.
                    holder.reportNumber.setText("#" + item.getId());

                    // Any status other than "0", "1" or "2" takes this branch: the progress
                    // overlay is hidden and the row opens report details. Those three statuses
                    // take the else branch with the fill-form overlay.
                    if (!item.getStatus().equals("2") && !item.getStatus().equals("1") && !item.getStatus().equals("0"))
                    {
                        holder.progressLayout.setBackgroundColor(context.getResources().getColor(R.color.report_black_alpha));
                        holder.progressText.setText("ערוך טופס");
                        holder.progressLayout.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {

                            }
                        });
                        holder.progressBar.setProgress(100);
                        holder.progressBar.setVisibility(View.GONE);
                        holder.progressImage.setVisibility(View.VISIBLE);
                        holder.progressImage.setImageResource(R.drawable.btn_form);

                        // Statuses "5", "6", "9" and "10" get the red strip. Every other status in
                        // this branch gets green.
                        if (item.getStatus().equals("5") || item.getStatus().equals("6") || item.getStatus().equals("9") || item.getStatus().equals("10"))
                        {
                            holder.statusColorView.setBackgroundColor(context.getResources().getColor(R.color.red_status));
                        }
                        else
                            holder.statusColorView.setBackgroundColor(context.getResources().getColor(R.color.green_status));
                        String line2Text = "סטטוס נוכחי " + getStatusText(item);
                        // The status text contains this phrase for statuses "12", "13", "40", "41"
                        // and "50" when the letter type matched neither special case. With a
                        // parent report id, the line names that parent report instead.
                        if (item.getParentReportId() != null && line2Text.contains("נשלח למשטרה"))
                            line2Text = "סטטוס נוכחי " + "דיווח " + item.getParentReportId().toString() + " מקור נשלח למשטרה";
                        Typeface typeface = FontHelper.getTypeface(NativApplication.getAppContext(), Typeface.BOLD);
                        SpannableStringBuilder sb = new SpannableStringBuilder(line2Text);
                        // The text always starts with the prefix, so the start is 0 and the end is
                        // the prefix length of 11 characters. Only the prefix is bold, not the
                        // space or the status after it.
                        int secondBoldStartPos = line2Text.indexOf("סטטוס נוכחי");
                        int secondBoldEndPos = secondBoldStartPos + "סטטוס נוכחי".length();
                        CustomTypefaceSpan boldTypeface = new CustomTypefaceSpan("", typeface);
                        sb.setSpan(boldTypeface,
                                secondBoldStartPos,
                                secondBoldEndPos,
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                        holder.line2.setText(sb);
                        holder.progressLayout.setVisibility(View.GONE);
                        // Rebound on every bind because the report captured here changes when a
                        // view is recycled.
                        holder.mainLayout.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // In selection mode a tap toggles the checkbox, which updates
                                // selectedItems through the listener below. Taps on hidden reports
                                // do nothing then.
                                if (PostedReportsAdapter.isSelectionMode())
                                {
                                    if (!item.getIsHidden())
                                        holderRef.deleteCheck.setChecked(!holderRef.deleteCheck.isChecked());
                                }
                                else
                                    ReportDetailsActivityV2.startActivity(context, item.getId(), item.getThumbnailLink(), item.getProcessedLink(), editable);
                            }
                        });

                        // Set before the checked state is restored further down. Otherwise
                        // setChecked would fire the recycled view's old listener and change the
                        // selection of the report that view showed before.
                        holder.deleteCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                        {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                            {
                                if (isChecked)
                                    selectedItems.add(item);
                                else
                                    selectedItems.remove(item);
                                if (selectionListener != null)
                                    selectionListener.onResult(getSelectedCount());
                            }
                        });

                        // Hides the report at once, then closes the row. A one-shot close listener
                        // drops the report from openedItems and refreshes, so the row disappears
                        // or moves only after the close animation ends.
                        holder.deleteSwipeButton.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                item.setIsHidden(true);
                                if (changeListener != null)
                                    changeListener.onChanged();
                                ReportPostTask task = new ReportPostTask(item.getId(), item.getIsFavorite(), item.getIsHidden(), new ErrorCallback()
                                {
                                    @Override
                                    public void onError()
                                    {
                                        // onError may arrive off the UI thread, so the undo and
                                        // refresh are posted to the row's view.
                                        rootView.post(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                Toast.makeText(context, "לא ניתן לבצע את הפעולה האחרונה במלואה", Toast.LENGTH_SHORT).show();
                                                item.setIsHidden(false);
                                                notifyDataSetChanged();
                                            }
                                        });
                                    }
                                });
                                task.execute();
                                // Replaces the row's usual swipe listener until the close
                                // finishes. The refresh then rebinds the row and restores the
                                // usual listener.
                                holderRef.revealLayout.setSwipeListener(new SwipeRevealLayout.SimpleSwipeListener()
                                {
                                    @Override
                                    public void onClosed(SwipeRevealLayout view)
                                    {
                                        holderRef.revealLayout.setSwipeListener(null);
                                        openedItems.remove(item);
                                        notifyDataSetChanged();
                                    }
                                });
                                holderRef.revealLayout.close(true);
                                // Asks the manager to refresh its reports right after the task is
                                // started, without waiting for it to finish.
                                PostedReportsManager.getInstance().refreshPostedReports();
                            }
                        });

                        holder.favSwipeButton.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // Toggles the flag locally before the call, then sends the new
                                // favorite value with the current hidden value.
                                item.setIsFavorite(!item.getIsFavorite());

                                ReportPostTask task = new ReportPostTask(item.getId(), item.getIsFavorite(), item.getIsHidden(), new ErrorCallback()
                                {
                                    @Override
                                    public void onError()
                                    {
                                        rootView.post(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                Toast.makeText(context, "לא ניתן לבצע את הפעולה האחרונה במלואה", Toast.LENGTH_SHORT).show();
                                                // Undoes the change by toggling again. This assumes
                                                // nothing else flipped the flag in between.
                                                item.setIsFavorite(!item.getIsFavorite());
                                                notifyDataSetChanged();
                                            }
                                        });
                                    }
                                });
                                task.execute();
                                holderRef.revealLayout.setSwipeListener(new SwipeRevealLayout.SimpleSwipeListener()
                                {
                                    @Override
                                    public void onClosed(SwipeRevealLayout view)
                                    {
                                        holderRef.revealLayout.setSwipeListener(null);
                                        openedItems.remove(item);
                                        notifyDataSetChanged();
                                    }
                                });
                                holderRef.revealLayout.close(true);
                            }
                        });
                        // Restores the open or closed state without animation, since this view may
                        // have last shown a different report.
                        if (openedItems.contains(item))
                        {
                            holder.revealLayout.open(false);
                        }
                        else
                        {
                            holder.revealLayout.close(false);
                        }
                        // Setting the box fires the listener above for this same report. It
                        // re-adds or removes the report and reports the count to
                        // selectionListener.
                        if (selectedItems.contains(item))
                        {
                            holder.deleteCheck.setChecked(true);
                        }
                        else
                        {
                            holder.deleteCheck.setChecked(false);
                        }

                        // Keeps openedItems in step with the user's own swipes, so the state is
                        // restored when the row is rebound.
                        holder.revealLayout.setSwipeListener(new SwipeRevealLayout.SwipeListener()
                        {
                            @Override
                            public void onClosed(SwipeRevealLayout view)
                            {
                                openedItems.remove(item);
                            }

                            @Override
                            public void onSlide(SwipeRevealLayout view, float slideOffset)
                            {

                            }

                            @Override
                            public void onOpened(SwipeRevealLayout view)
                            {
                                openedItems.add(item);
                            }
                        });
                        if (holder.revealLayout != null)
                            holder.revealLayout.setLockDrag(!editable);
                    }
                    else
                    {
                        // Taken for statuses "0", "1" and "2": a yellow strip and a fill-form
                        // overlay.
                        holder.statusColorView.setBackgroundColor(context.getResources().getColor(R.color.yellow_status));
                        // A recycled row may come from the other branch, which hides this layout
                        // and binds its tap, check and swipe listeners and checked state to its own
                        // report.
                        holder.progressLayout.setVisibility(View.VISIBLE);
                        holder.mainLayout.setOnClickListener(null);
                        holder.deleteCheck.setOnCheckedChangeListener(null);
                        holder.deleteCheck.setChecked(false);
                        holder.deleteSwipeButton.setOnClickListener(null);
                        holder.favSwipeButton.setOnClickListener(null);
                        holder.revealLayout.setSwipeListener(null);
                        holder.revealLayout.close(false);
                        holder.progressLayout.setBackgroundColor(context.getResources().getColor(R.color.report_black_alpha));
                        holder.progressText.setText("מלא טופס");
                        holder.progressLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A null display coordinate falls back to 0 for the form.
                                double lat ;
                                double lng ;
                                if(item != null && item.getLatToDisplay() != null )
                                    lat = item.getLatToDisplay().doubleValue();
                                else
                                    lat = 0;

                                if(item != null && item.getLngToDisplay()!= null)
                                    lng = item.getLngToDisplay().doubleValue();
                                else
                                    lng = 0 ;


                                // The id is passed as a String, along with the media links,
                                // coordinates and createdAt.
                                FillReportActivityNew.start(context, String.valueOf(item.getId()), item.getThumbnailLink(),
                                        item.getProcessedLink(),lat,lng,item.getCreatedAt() );
                            }
                        });
                        holder.progressBar.setProgress(100);
                        holder.progressBar.setVisibility(View.GONE);
                        holder.progressImage.setVisibility(View.VISIBLE);
                        holder.progressImage.setImageResource(R.drawable.btn_form);
                        // Bolds the fixed prefix the same way as the other branch, but without the
                        // parent report rewrite.
                        String line2Text = "סטטוס נוכחי " + getStatusText(item);
                        Typeface typeface = FontHelper.getTypeface(NativApplication.getAppContext(), Typeface.BOLD);
                        SpannableStringBuilder sb = new SpannableStringBuilder(line2Text);
                        int secondBoldStartPos = line2Text.indexOf("סטטוס נוכחי");
                        int secondBoldEndPos = secondBoldStartPos + "סטטוס נוכחי".length();
                        CustomTypefaceSpan boldTypeface = new CustomTypefaceSpan("", typeface);
                        sb.setSpan(boldTypeface,
                                secondBoldStartPos,
                                secondBoldEndPos,
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        holder.line2.setText(sb);
                        if (holder.revealLayout != null)
                            holder.revealLayout.setLockDrag(!editable);
                    }
                    // Runs on every bind of a report row. If the manager still lists this report
                    // as submitted, the entry is removed and the manager asked to refresh, so
                    // later binds skip this.
                    HashMap<Integer, PostedReportsManager.PostedReport> submittedReports = PostedReportsManager.getInstance().getSubmittedReports();
                    if (submittedReports != null && submittedReports.containsKey(item.getId()))
                    {
                        PostedReportsManager.getInstance().removeSubmittedReport(item.getId());
                        PostedReportsManager.getInstance().refreshPostedReports();
                    }
                    // Match the swipe actions' height to the row's height once it is laid out
                    // Posted so it runs after layout. Before that, the row's height reads as 0.
                    holder.swipeActions.post(new Runnable() {
                        @Override
                        public void run() {
                            holderRef.swipeActions.getLayoutParams().height = rootView.getHeight();
                            holderRef.swipeActions.requestLayout();
                        }
                    });
                    return convertView;
            // The header row has nothing to bind. Its layout is inflated once and reused.
            case 1:
                if (convertView == null)
                    convertView = mInflater.inflate(R.layout.posted_report_list_section_header, parent,false);
                return convertView;
        }
        return convertView;
    }

    private int getSelectedCount()
    {
        return selectedItems.size();
    }

    /**
     * Returns the status text shown for the report, based on its letter type and status.
     */
    private String getStatusText(ReportArrayItem item)
    {
        // The letter type is checked first and wins over any status. Only the two listed types
        // have their own text.
        switch (item.getLetterType())
        {
            case "letter_ticket":
                return "הוגש דוח על ידי המשטרה";
            case "letter_summon":
                return "נשלח זימון לבית המשפט";
        }
        // Statuses are compared as strings. Any status not listed falls through to the default at
        // the end.
        switch (item.getStatus())
        {
            case "0":
            case "1":
                // Statuses "0" and "1" differ only by age. A report created more than two hours
                // ago gets the failure text, and newer ones get the waiting text.
                SimpleDateFormat inputDF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
                try
                {
                    Date date = inputDF.parse(item.getCreatedAt());
                    if (date != null)
                    {
                        // Two hours is 2 × 60 × 60 × 1000 = 7,200,000 ms. A report created three
                        // hours ago has a timestamp below this cutoff, so it gets the failure
                        // text.
                        long diff = new Date().getTime() - 2 * 60 * 60 * 1000;
                        if (diff > date.getTime())
                            return "העלאת הסרטון נכשלה";
                    }
                }
                catch (ParseException e)
                {
                    AppLogger.errorSafe("PostedReportsAdapter", e.getMessage());
                    e.printStackTrace();
                    return "ממתין לעיבוד סרטון";
                }

                return "ממתין לעיבוד סרטון";
            case "2":
                return "ממתין לטופס";
            case "3":
                // Status "3" reads differently when the report has a non-empty form changes value.
                if (item.getFormChangesCsv() != null && !item.getFormChangesCsv().isEmpty())
                    return "ממתין לאישור מתנדב";
                return "טופס מולא";
            case "4":
                return "בטיפול מרכז סינון";
            case "5":
                return "נפסל על ידי מפקח";
            case "6":
                return "נפסל על ידי המשטרה";
            case "7":
                return "ממתין לתשובת מתנדב";
            case "8":
                return "התקבלה תשובת משתמש";
            case "9":
                return "נפסל על ידי משתמש";
            case "10":
                return "נפסל על ידי בקר";
            case "11":
                return "בטיפול מרכז סינון";
            case "13":
                return "נשלח למשטרה";
            case "14":
                return "לא יישלח למשטרה";
            case "15":
                return "נפסל על ידי המשטרה";
            case "16":
                return "נשלחה התרעה על עבירה";
            case "17":
                return "נשלח דו\"ח";
            case "18":
                return "נשלח זימון לבימ\"ש";
            case "19":
                return "הועמד לדין בבית המשפט";
            case "21":
                return "בטיפול מרכז סינון";
            case "20":
                return "נשלח דו\"ח על ידי המשטרה";
            case "22":
                return "סומן להעברה למשטרה";
            case "23":
                return "מכתב יידוע יישלח לאזרח";
            case "29":
                return "טיפול מרכז סינון";
            case "30":
                return "ממתין לאישור מתנדב";
            case "32":
                return "נפסל ע״י המערכת";
            case "24":
                return "ממתין להכנת מכתב";
            case "26":
                return "ממתין להכנת מכתב";
            case "27":
                return "ממתין להכנת מכתב";
            case "28":
                return "ממתין לאישור מתנדב";
            case "31":
                return "בטיפול מרכז סינון";
            case "33":
                return "תזכורת למילוי טופס";
            case "12":
                return "נשלח למשטרה";
            case "25":
                return "ממתין לאישור שליחת מכתב";
            case "40":
                return "דיווח מקור נשלח למשטרה";
            case "41":
                return "נשלח למשטרה";
            case "50":
                return "נשלח למשטרה";
        }

        // Same text as statuses "4", "11", "21" and "31".
        return "בטיפול מרכז סינון";
    }

    @Override
    public void notifyDataSetChanged()
    {
        // Rebuilding before observers are told means every refresh re-sorts, reapplies the hidden
        // filter and re-inserts the header. Callers only need to call notify.
        rebuildVisibleItems();
        super.notifyDataSetChanged();
    }

    /**
     * Holds the child views of a report row after the first lookup. The header rows never get one.
     */
    public static class ViewHolder
    {
        LinearLayout mainLayout;
        LinearLayout progressLayout;
        ProgressBar progressBar;
        TextView reportNumber;
        TextView progressText;
        TextView line1;
        TextView line2;
        ImageView progressImage;
        View statusColorView;
        SwipeRevealLayout revealLayout;
        ImageView favSwipeButton;
        ImageView deleteSwipeButton;
        CheckBox deleteCheck;
        ImageView favIndicator;
        View swipeActions;
    }

    public void clearSelection()
    {
        // Only empties the set. Checkboxes show unchecked when their rows are next bound, and
        // selectionListener is not called.
        selectedItems.clear();
    }

    /**
     * Receives a call each time a report is marked hidden from this adapter.
     */
    public interface OnChangeListener
    {
        void onChanged();
    }
}
