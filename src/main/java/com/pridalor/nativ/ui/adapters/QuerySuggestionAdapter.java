/*
 * Supplies street suggestions to an auto-complete field. Each filter pass asks
 * PlaceSearchClient.findStreets with the typed text and the query set through setQuery, and the
 * result replaces the suggestion list. Counts and items come from that list rather than from
 * ArrayAdapter's own storage.
 */
package com.pridalor.nativ.ui.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.pridalor.nativ.framework.network.PlaceSearchClient;

import java.util.List;

public class QuerySuggestionAdapter extends ArrayAdapter implements Filterable {

    @Override
    public Object getItem(int position) {
        return getSuggestion(position);
    }

    /**
     * Null until the first filter results are published, and replaced whole by each later result.
     */
    private List<String> suggestions;
    /**
     * Sent as the second argument to findStreets; empty until setQuery is called.
     */
    private String query = "";

    public QuerySuggestionAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    @Override
    public int getCount() {
        // Gives 0 before any results arrive.
        return suggestions == null ? 0 : suggestions.size();
    }

    public String getSuggestion(int index) {
        return suggestions.get(index);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence query) {
                FilterResults filteredResults = new FilterResults();
                // A null constraint leaves the results empty, with null values and a count of 0.
                if (query != null) {
                    // Runs on the filter's worker thread, so the list is handed over in
                    // publishResults, on the UI thread.
                    List<String> found = fetchSuggestions(query.toString());
                    filteredResults.values = found;
                    filteredResults.count = found.size();
                }
                return filteredResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                suggestions = (List<String>) results.values;
                // With no suggestions the list is invalidated instead of just refreshed.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                }
                else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    private List<String> fetchSuggestions(String query) {
        // A new client is created for each filter pass.
        PlaceSearchClient client = new PlaceSearchClient(getContext());
        return client.findStreets(query, this.query);
    }

    public void setQuery(String query) {
        this.query = query;
    }
}
