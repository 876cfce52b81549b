/*
 * Registry lookup for plate numbers over plain HttpURLConnection. lookupCarLicense starts a named
 * thread that builds the URL, fetches it through get, pulls the description out of the JSON object
 * and picks exactly one callback; every failure along the way is logged and ends in the notFound
 * case. get is package-visible, so PlaceSearchClient uses the same fetch.
 */
package com.pridalor.nativ.framework.network;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pridalor.nativ.common.logging.AppLogger;
import com.pridalor.nativ.framework.callbacks.ResultCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Looks a plate number up in the vehicle registry. The registry's base address is the system
 * property "nativ.lookup.endpoint", read on each lookup; GET {base}/car?plate=... answers 200 with
 * {"description": "..."} for a known plate and 404 otherwise.
 */
public class CarLicenseClient {

    /**
     * The context is not kept; instances hold no state, so one client can run several lookups at
     * once.
     */
    public CarLicenseClient(Context context) {
    }

    /**
     * Runs on a thread of its own and returns at once. Exactly one callback is called, on that
     * thread: found with the registry's description, or notFound (with null) when the plate is
     * unknown, the registry is not set or the lookup fails.
     */
    public void lookupCarLicense(final String plate, final ResultCallback<String> found, final ResultCallback notFound) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String description = null;
                try {
                    // Read per lookup, so a property set later applies to the next call; if it or
                    // the plate is null, no request is made and notFound runs.
                    String base = System.getProperty("nativ.lookup.endpoint");
                    if (base != null && plate != null) {
                        // The plate is form-encoded, so AB 12 is sent as AB+12.
                        String body = get(base + "/car?plate=" + URLEncoder.encode(plate, "UTF-8"));
                        if (body != null) {
                            // A body that is not a JSON object throws here and ends in notFound.
                            JsonObject reply = JsonParser.parseString(body).getAsJsonObject();
                            JsonElement value = reply.get("description");
                            if (value != null && !value.isJsonNull() && !value.getAsString().isEmpty())
                                description = value.getAsString();
                        }
                    }
                } catch (Exception ex) {
                    AppLogger.errorSafe("CarLicenseClient", ex.getMessage());
                }

                // The callbacks run outside the try, so an exception they throw is not logged
                // here; both must be non-null.
                if (description != null) {
                    found.onResult(description);
                } else {
                    notFound.onResult(null);
                }
            }
        }, "car-license-lookup").start();
    }

    /**
     * Returns the reply body of a 200 answer as UTF-8 text, or null for any other status.
     */
    static String get(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            // Both limits are in milliseconds; when one expires the call throws, and both callers
            // log that and treat it as no result.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Accept", "application/json");
            // This call sends the request; a 404, or any status other than 200, returns null, and
            // finally still disconnects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;

            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
            in.close();
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
