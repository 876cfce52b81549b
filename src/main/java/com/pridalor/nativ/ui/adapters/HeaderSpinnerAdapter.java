/*
 * Wraps another spinner adapter and adds one header row at position 0, shifting each wrapped
 * position up by one. Views, items and ids above position 0 come from the wrapped adapter at
 * position - 1, while the header is inflated from its own layout. Data-set observers are
 * registered on the wrapped adapter, so its change notices reach the spinner directly. The header
 * row is disabled, so it can be shown but not picked.
 */
package com.pridalor.nativ.ui.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

public class HeaderSpinnerAdapter implements ListAdapter, SpinnerAdapter {
        protected SpinnerAdapter wrappedAdapter;
        protected int headerLayoutId;
        /**
         * -1 means there is no drop-down header layout.
         */
        protected int dropDownHeaderLayoutId;
        protected LayoutInflater inflater;
        protected Context context;

        /**
         * Creates a new instance of HeaderSpinnerAdapter.
         *
         * @param wrappedAdapter the adapter to wrap
         * @param headerLayoutId the layoutId to use for the header
         * @param ctx            the context
         */
        public HeaderSpinnerAdapter(SpinnerAdapter wrappedAdapter, int headerLayoutId, Context ctx) {
            // Passes -1 as the drop-down header layout, so the drop-down list shows an empty view
            // at position 0.
            this(wrappedAdapter, headerLayoutId, -1, ctx);
        }

        /**
         * Creates a new instance of HeaderSpinnerAdapter.
         *
         * @param wrappedAdapter         the adapter to wrap
         * @param headerLayoutId         the layoutId to use for the header
         * @param dropDownHeaderLayoutId the layoutId to use for the header in the
         *                               drop down view
         * @param ctx                    the context
         */
        public HeaderSpinnerAdapter(SpinnerAdapter wrappedAdapter, int headerLayoutId, int dropDownHeaderLayoutId, Context ctx) {
            this.wrappedAdapter = wrappedAdapter;
            this.context = ctx;
            this.headerLayoutId = headerLayoutId;
            this.dropDownHeaderLayoutId = dropDownHeaderLayoutId;
            this.inflater = LayoutInflater.from(ctx);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // For example, position 3 shows the wrapped adapter's item 2.
            if (position == 0) {
                return getHeaderView(parent);
            }
            // The wrapped adapter gets null instead of convertView, since with a single view type
            // a recycled view here may be a header view.
            return wrappedAdapter.getView(position - 1, null, parent);
        }

        /**
         * Protected so a subclass can build the header some other way.
         */
        protected View getHeaderView(ViewGroup parent) {
            return inflater.inflate(headerLayoutId, parent, false);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (position == 0) {
                if (dropDownHeaderLayoutId == -1) {
                    // With no drop-down header layout, a blank View fills position 0 in the
                    // drop-down.
                    return new View(context);
                } else {
                    return getDropDownHeaderView(parent);
                }
            } else {
                return wrappedAdapter.getDropDownView(position - 1, null, parent);
            }
        }

        protected View getDropDownHeaderView(ViewGroup parent) {
            return inflater.inflate(dropDownHeaderLayoutId, parent, false);
        }

        @Override
        public int getCount() {
            int baseCount  = wrappedAdapter.getCount();
            // An empty wrapped adapter gives 0, not 1, so no lone header shows; 4 wrapped items
            // give 5.
            return baseCount == 0 ? 0 : baseCount + 1;
        }

        @Override
        public Object getItem(int position) {
            // The header has no data item behind it.
            return position == 0 ? null : wrappedAdapter.getItem(position - 1);
        }

        @Override
        public long getItemId(int position) {
            // The header gets id -1 (position 0 minus 1); other positions take the wrapped item's
            // id at position - 1.
            return (position < 1) ? position - 1 : wrappedAdapter.getItemId(position - 1);
        }

        @Override
        public boolean hasStableIds() {
            return wrappedAdapter.hasStableIds();
        }

        @Override
        public boolean isEmpty() {
            return wrappedAdapter.isEmpty();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            wrappedAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            wrappedAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Not all items are enabled because position 0 is disabled in isEnabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position != 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Header and items share one view type, so the list may hand either kind back as
            // convertView for the other.
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }
    }
