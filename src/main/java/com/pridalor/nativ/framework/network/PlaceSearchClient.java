/*
 * Name suggestions for localities and streets. Both public methods build a path with form-encoded
 * parameters and pass it to search, which adds the configured base, fetches it through
 * CarLicenseClient.get and parses a JSON string array. Every failure is logged and becomes an
 * empty list, so callers only ever test for emptiness.
 */
package com.pridalor.nativ.framework.network;

import android.content.Context;

import com.google.gson.Gson;
import com.pridalor.nativ.common.logging.AppLogger;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Suggests locality and street names for the report's location. The search's base address is the
 * system property "nativ.lookup.endpoint", read on each search; GET {base}/localities?q=... and
 * GET {base}/streets?q=...&city=... answer 200 with a JSON array of names.
 */
public class PlaceSearchClient {

    public PlaceSearchClient(Context context) {
    }

    /**
     * Synchronous: call it off the main thread (the adapters call it from their filters). Never
     * null; empty when nothing matches, the search is not set or it fails.
     */
    public List<String> findLocalities(String query) {
        return search("/localities?q=" + encode(query));
    }

    /**
     * Synchronous, like findLocalities. The city narrows the streets to one locality and is left
     * out when null.
     */
    public List<String> findStreets(String street, String city) {
        // For example, street Main St with city null requests /streets?q=Main+St.
        return search("/streets?q=" + encode(street) + (city != null ? "&city=" + encode(city) : ""));
    }

    private static List<String> search(String pathAndQuery) {
        List<String> names = new ArrayList<>();
        String base = System.getProperty("nativ.lookup.endpoint");
        // Without the property, no request is made and the empty list is returned.
        if (base == null)
            return names;

        try {
            String reply = CarLicenseClient.get(base + pathAndQuery);
            // A non-200 status gives a null reply and a literal JSON null gives a null array; both
            // leave the list empty, and malformed JSON throws into the catch.
            String[] found = reply == null ? null : new Gson().fromJson(reply, String[].class);
            if (found != null)
                names.addAll(Arrays.asList(found));
        } catch (Exception ex) {
            AppLogger.errorSafe("PlaceSearchClient", ex.getMessage());
        }

        return names;
    }

    private static String encode(String text) {
        try {
            // A null text is sent as an empty parameter, so findLocalities(null) asks for q=.
            return URLEncoder.encode(text != null ? text : "", "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }
}
