/*
 * Shows the messages of one report, one row each with the admin name, the body, a reformatted
 * creation time and a reply button. Rows are read by position from the list given to the
 * constructor. Every reply button opens the reply form for the single report held by the adapter,
 * passing the row's position.
 */
package com.pridalor.nativ.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pridalor.nativ.R;
import com.pridalor.nativ.clientsdk.model.ReportArrayItem;
import com.pridalor.nativ.clientsdk.model.ReportArrayItemUserMessagesItem;
import com.pridalor.nativ.common.logging.AppLogger;
import com.pridalor.nativ.ui.activities.reports.ReplayFormActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessagesAdapter extends BaseAdapter {
    private final Context context;
    /**
     * May be null, in which case getCount gives 0.
     */
    private List<ReportArrayItemUserMessagesItem> messages;
    /**
     * Supplies the id and links passed to the reply form from every row.
     */
    private final ReportArrayItem report;

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    public MessagesAdapter(Context context, List<ReportArrayItemUserMessagesItem> messages, ReportArrayItem report) {
        super();
        this.context = context;
        this.messages = messages;
        this.report = report;
    }

    @Override
    public int getCount() {
        if (messages != null) {
            return messages.size();
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ReportArrayItemUserMessagesItem getMessage(int position) {
        return messages.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MessageHolder messageHolder = new MessageHolder();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Child views are looked up only for a newly inflated row; a recycled row reuses the
        // holder in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_message, parent, false);
            messageHolder.nameView = convertView.findViewById(R.id.name);
            messageHolder.dateView = convertView.findViewById(R.id.date);
            messageHolder.bodyView = convertView.findViewById(R.id.body);
            messageHolder.replyButton = convertView.findViewById(R.id.replay_btn);
            convertView.setTag(messageHolder);
        } else {
            messageHolder = (MessageHolder) convertView.getTag();
        }
        ReportArrayItemUserMessagesItem message = getMessage(position);
        messageHolder.nameView.setText(message.getAdmin());
        messageHolder.bodyView.setText(message.getBody());

        // The input pattern reads a timestamp with milliseconds and a numeric zone offset; the
        // output shows day.month.year, hours:minutes in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy, HH:mm");
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        // Starts as the current time, which stays in place when parsing fails, so the row still
        // shows a date.
        Date date = new Date();
        try {
            date = inputFormat.parse(message.getCreatedAt());
        } catch (ParseException e) {
            if (e != null) {
                // A parse failure is logged and the row keeps the fallback date.
                AppLogger.errorSafe("MessagesAdapter", e.getMessage());
                e.printStackTrace();
            }
        }

        messageHolder.dateView.setText(sdf.format(date));

        // The listener is replaced on each bind so a recycled row replies with its current
        // position.
        messageHolder.replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row position, not a message id, identifies the message being replied to.
                ReplayFormActivity.startReplay(context, report.getId(), report.getThumbnailLink(), report.getProcessedLink(), position);
            }
        });

        return convertView;
    }

    public static class MessageHolder {
        TextView nameView;
        TextView dateView;
        TextView bodyView;
        TextView replyButton;
    }
}
