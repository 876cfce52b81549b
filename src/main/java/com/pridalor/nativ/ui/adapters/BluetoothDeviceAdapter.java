/*
 * Feeds a list widget with Bluetooth devices, one row per device showing its name, and hands the
 * tapped row's device to a result callback. The device list is fixed in the constructor and grows
 * through addDevice, which triggers a redraw. getView and getItem both read the list by position
 * through getDevice.
 */
package com.pridalor.nativ.ui.adapters;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridalor.nativ.R;
import com.pridalor.nativ.framework.callbacks.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public class BluetoothDeviceAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Holds the caller's list itself when one is given, otherwise a new empty ArrayList, so it is
     * non-null after construction and shared with the caller.
     */
    private List<BluetoothDevice> devices;

    private final ResultCallback<BluetoothDevice> listener;

    @Override
    public Object getItem(int position) {
        return getDevice(position);
    }

    public BluetoothDeviceAdapter(Context context, List<BluetoothDevice> devices, ResultCallback<BluetoothDevice> listener) {
        this.context = context;
        this.listener = listener;
        // A null list becomes an empty ArrayList so getCount, getDevice and addDevice need no null
        // checks.
        if (devices == null) {
            this.devices = new ArrayList<BluetoothDevice>();
        }
        else {
            this.devices = devices;
        }
    }

    @Override
    public int getCount() {
        if (devices != null) {
            return devices.size();
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public BluetoothDevice getDevice(int position) {
        // Positions outside 0 to getCount()-1 throw IndexOutOfBoundsException from the list.
        return devices.get(position);
    }

    public void addDevice(BluetoothDevice device) {
        // The notification makes the list view ask again for getCount and getView, so the new row
        // appears.
        devices.add(device);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BluetoothDeviceHolder holder = new BluetoothDeviceHolder();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Child views are looked up once, for a newly inflated row; a recycled row brings its
        // holder back through its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_bt_device, parent, false);
            holder.layout = convertView.findViewById(R.id.bt_main_layout);
            holder.titleView = convertView.findViewById(R.id.bt_title);
            convertView.setTag(holder);
        } else {
            holder = (BluetoothDeviceHolder) convertView.getTag();
        }

        final BluetoothDevice device = getDevice(position);
        // A null or empty device name shows as "UNKNOWN".
        holder.titleView.setText(TextUtils.isEmpty(device.getName()) ? "UNKNOWN" : device.getName());

        // A new listener is set on every bind so a recycled row reports the device now at this
        // position, not the one it showed before.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onResult(device);
                }
            }
        });
        return convertView;
    }

    public static class BluetoothDeviceHolder {
        LinearLayout layout;
        TextView titleView;
    }
}
