/*
 * Lists disqualification reasons with a radio button each and keeps one selected reason, or none,
 * readable through getSelectedItem. Checking a row stores its item, and every change redraws the
 * list, so the other rows rebind as unchecked from selectedItem. Tapping anywhere on a row toggles
 * its radio button.
 */
package com.pridalor.nativ.ui.adapters;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pridalor.nativ.R;
import com.pridalor.nativ.framework.model.DisqualificationReason;

import java.util.List;

public class SelectableItemAdapter extends BaseAdapter {
    private final Context context;
    private List<DisqualificationReason> items;
    /**
     * Null when nothing is selected; rows are matched to it with equals.
     */
    private DisqualificationReason selectedItem;


    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public SelectableItemAdapter(Context context, List<DisqualificationReason> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public DisqualificationReason getItemAt(int position) {
        return items.get(position);
    }

    public DisqualificationReason getSelectedItem() {
        return selectedItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SelectableItemHolder holder = new SelectableItemHolder();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_select, parent, false);
            holder.titleView = convertView.findViewById(R.id.title);
            holder.radioButton = convertView.findViewById(R.id.radio_btn);
            convertView.setTag(holder);
        } else {
            holder = (SelectableItemHolder) convertView.getTag();
        }

        final DisqualificationReason item = getItemAt(position);
        holder.titleView.setText(item.getReasonName());

        // The listener is detached before setChecked, so binding a recycled row does not change
        // the selection.
        holder.radioButton.setOnCheckedChangeListener(null);
        if (selectedItem != null && selectedItem.equals(item)) {
            holder.radioButton.setChecked(true);
        } else {
            holder.radioButton.setChecked(false);
        }

        holder.radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking the selected row clears the selection rather than keeping the old
                // item.
                if (isChecked)
                    selectedItem = item;
                else
                    selectedItem = null;

                // The redraw unchecks the row that was selected before, since each row's state is
                // taken from selectedItem.
                notifyDataSetChanged();
            }
        });

        // A final copy lets the click listener reach this row's holder.
        final SelectableItemHolder clickHolder = holder;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling runs the checked-change listener, so a row tap updates the selection
                // the same way a radio tap does.
                clickHolder.radioButton.toggle();
            }
        });
        return convertView;
    }

    public static class SelectableItemHolder {
        TextView titleView;
        AppCompatRadioButton radioButton;
    }
}
