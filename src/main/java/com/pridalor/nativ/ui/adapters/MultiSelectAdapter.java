/*
 * Lists names with a checkbox each and tracks the ticked ones as a set of numeric ids. A row's id
 * is found by matching its name against the violation types held by AppSettings, and rows whose
 * name has no match leave the set unchanged. The initial selection comes from the constructor and
 * the current one is read back through getSelectedIds.
 */
package com.pridalor.nativ.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pridalor.nativ.R;
import com.pridalor.nativ.framework.model.ViolationType;
import com.pridalor.nativ.framework.session.AppSettings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class MultiSelectAdapter extends BaseAdapter {
    private final Context context;
    private List<String> items;
    /**
     * A set, so duplicate ids from the initial list collapse and add or remove needs no index.
     */
    private HashSet<Integer> selectedIds;


    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public MultiSelectAdapter(Context context, List<String> items, List<Integer> selectedIds) {
        this.context = context;
        this.items = items;
        // The caller's list is copied, so later ticks do not change it; it must not be null.
        this.selectedIds = new HashSet<Integer>(selectedIds);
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

    public String getItemAt(int position) {
        return items.get(position);
    }

    public ArrayList<Integer> getSelectedIds() {
        // Returns a new list on each call, so callers cannot change the selection through it; its
        // order follows the set, not the rows.
        return new ArrayList<Integer>(selectedIds);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MultiSelectHolder holder = new MultiSelectHolder();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_multi_select, parent, false);
            holder.titleView = convertView.findViewById(R.id.title);
            holder.checkBox = convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (MultiSelectHolder) convertView.getTag();
        }

        final String item = getItemAt(position);
        holder.titleView.setText(item);

        // The old listener is detached before setChecked, otherwise restoring a recycled row's
        // state would run the previous row's listener and alter the set.
        holder.checkBox.setOnCheckedChangeListener(null);

        Integer itemId = lookupId(position);
        if (itemId != null)
            holder.checkBox.setChecked(selectedIds.contains(itemId));

        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The id is looked up again when the box changes, from the position captured at
                // bind time.
                Integer itemId = lookupId(position);

                if (itemId != null) {
                    if (isChecked)
                        selectedIds.add(itemId);
                    else if (selectedIds.contains(itemId))
                        selectedIds.remove(itemId);
                }
            }
        });

        return convertView;
    }

    /**
     * Scans the violation types on every call; the first type whose name equals the row's text
     * wins, and its string id is parsed to an Integer. Returns null when no name matches.
     */
    private Integer lookupId(int position) {
        List<ViolationType> types = AppSettings.getInstance().getViolationTypes();
        for (ViolationType type : types) {
            if (type.getTypeName().equals(getItemAt(position))) {
                return Integer.parseInt(type.getTypeId());
            }
        }

        return null;
    }

    public static class MultiSelectHolder {
        TextView titleView;
        CheckBox checkBox;
    }
}
