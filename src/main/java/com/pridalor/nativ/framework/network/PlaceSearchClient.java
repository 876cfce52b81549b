package com.pridalor.nativ.framework.network;

import android.content.Context;

import com.google.gson.Gson;
import com.pridalor.nativ.common.logging.AppLogger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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
        return search("/streets?q=" + encode(street) + (city != null ? "&city=" + encode(city) : ""));
    }

    private static List<String> search(String pathAndQuery) {
        List<String> names = new ArrayList<>();
        String base = System.getProperty("nativ.lookup.endpoint");
        if (base == null)
            return names;

        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(base + pathAndQuery).openConnection();
            try {
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestProperty("Accept", "application/json");
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int read;
                    while ((read = in.read(buffer)) != -1)
                        out.write(buffer, 0, read);
                    in.close();

                    String[] found = new Gson().fromJson(new String(out.toByteArray(), "UTF-8"), String[].class);
                    if (found != null)
                        names.addAll(Arrays.asList(found));
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception ex) {
            AppLogger.errorSafe("PlaceSearchClient", ex.getMessage());
        }

        return names;
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text != null ? text : "", "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }
}
