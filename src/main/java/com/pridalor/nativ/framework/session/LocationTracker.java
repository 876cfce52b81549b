/*
 * Obtains one device location fix on request and keeps the latest coordinates in a process-wide
 * singleton, optionally forwarding each fix to the server through LocationUpdateTask.
 * requestLocation reads the provider switches, resets the stored position to (0, 0), and asks
 * LocationManager for a single update delivered on the caller's main looper. When GPS was chosen,
 * a one-shot timer repeats the request after 10 seconds if no fix has arrived, this time
 * preferring network. getLastLatLng returns whatever the listener last stored, so a caller reading
 * it right after a request sees (0, 0) until the listener runs. reverseGeocode and
 * isLocationEnabled are separate helpers over Geocoder and the provider switches.
 */
package com.pridalor.nativ.framework.session;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.pridalor.nativ.NativApplication;
import com.pridalor.nativ.common.logging.AppLogger;
import com.pridalor.nativ.framework.network.LocationUpdateTask;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class LocationTracker {

    /**
     * Created lazily by getInstance; the class has no private constructor, so other instances can
     * still be made with new.
     */
    public static LocationTracker instance;

    /**
     * Latest known position; (0, 0) is stored both when no provider is on and while a request is
     * pending.
     */
    private LatLng lastLatLng;

    // flag for GPS status
    private boolean gpsEnabled = false;

    // flag for network status
    private boolean networkEnabled = false;

    private boolean passiveEnabled = false;

    /**
     * Static, so it is shared across instances and overwritten by each request and by the retry
     * timer.
     */
    private static String provider;

    /**
     * Synchronized so that two threads calling at once still create one instance.
     */
    public static synchronized LocationTracker getInstance() {
        if (instance == null) {
            instance = new LocationTracker();
        }
        return instance;
    }

    /**
     * Same as requestLocation with no upload of the fix.
     */
    public void startLocationUpdates(final Context context) {
        requestLocation(context, false);
    }

    /**
     * Requests a single fix. provider is chosen again on each call, and is null when neither GPS
     * nor network is on.
     */
    public void requestLocation(final Context context, boolean sendToServer) {

        Log.d("Location", "loc loc");

        // Final copy captured by the listener below.
        final boolean finalSendToServer = sendToServer;
        // Atomic so the listener (main thread) and the timer task (timer thread) both see the flag.
        final AtomicBoolean locationReceived = new AtomicBoolean(false);
        // Uses the application context; the passed context is used only for its main looper.
        LocationManager locationManager = (LocationManager) NativApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);

        // getting GPS status
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // getting network status
        networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        //getting passive status
        passiveEnabled = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);

        // GPS is preferred here, and the retry reverses that order. Example: with both on, this
        // call picks GPS and the retry picks network.
        if (gpsEnabled) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (networkEnabled) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else {
            provider = null;
        }

        // With neither GPS nor network on, the position is reset and no request or timer is
        // started.
        if (provider == null) {
            lastLatLng = new LatLng(0, 0);
            return;
        }

        // requestSingleUpdate receives these criteria, not the provider field, so the system picks
        // a matching provider; provider only decides whether the retry timer is set up.
        Criteria criteria = new Criteria();
        criteria.setPowerRequirement(Criteria.POWER_HIGH);
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);
        criteria.setSpeedRequired(false);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(false);

        // Shared by the first request and the retry, so both paths set the same flag and store
        // into the same lastLatLng.
        final LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {

                // Set first so a timer that fires while this runs sees the fix and skips the
                // retry.
                locationReceived.set(true);

                Log.d("Location", "locationChange");
                AppLogger.debug("onLocationChanged", "lat = " + location.getLatitude() + " , lan = " + location.getLongitude());

                // Written on the main looper thread; getLastLatLng may read it from any thread.
                lastLatLng = new LatLng(location.getLatitude(), location.getLongitude());

                // A fix delivered by the retry also reaches this branch, since the retry reuses
                // this listener.
                if (finalSendToServer) {
                    // send location to server
                    new LocationUpdateTask(location.getLatitude(), location.getLongitude()).execute();
                }
            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {
            }

            @Override
            public void onProviderEnabled(String s) {
            }

            @Override
            public void onProviderDisabled(String s) {
            }
        };

        // Cleared before the request so the previous fix is no longer returned while this one is
        // pending.
        lastLatLng = new LatLng(0, 0);

        // Returns only when both fine and coarse are denied; with either granted the request goes
        // ahead. On this return lastLatLng stays (0, 0) and no timer is set.
        if (ActivityCompat.checkSelfPermission(NativApplication.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(NativApplication.getAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d("wow", "location amanager permission error");
            return;
        } else {
            locationManager.requestSingleUpdate(criteria, listener, context.getMainLooper());
        }

        // Network requests get no fallback; only a GPS request schedules the retry.
        if (provider == LocationManager.GPS_PROVIDER) {

            //Request new location if not received one during 10 seconds
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on a Timer thread 10000 ms (10 s) later, and only acts if no fix came
                    // in. The timer's thread ends after this one run.
                    timer.cancel();
                    if (!locationReceived.get()) {
                        LocationManager locationManager = (LocationManager) NativApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);

                        // Cancels the pending single update so the listener is not registered
                        // twice when re-requested below.
                        locationManager.removeUpdates(listener);

                        // getting GPS status
                        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

                        // getting network status
                        networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                        //getting passive status
                        passiveEnabled = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);

                        // Network is tried first now; if GPS is the only provider on, the same
                        // kind of request is repeated with no further timer.
                        if (networkEnabled) {
                            provider = LocationManager.NETWORK_PROVIDER;
                        } else if (gpsEnabled) {
                            provider = LocationManager.GPS_PROVIDER;
                        } else {
                            provider = null;
                        }

                        // If both providers were switched off in the meantime, (0, 0) is stored
                        // and nothing is requested.
                        if (provider == null) {
                            lastLatLng = new LatLng(0, 0);
                            return;
                        }

                        Criteria criteria = new Criteria();
                        criteria.setPowerRequirement(Criteria.POWER_HIGH);
                        criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);
                        criteria.setAccuracy(Criteria.ACCURACY_FINE);
                        criteria.setSpeedRequired(false);
                        criteria.setAltitudeRequired(false);
                        criteria.setBearingRequired(false);
                        criteria.setCostAllowed(false);

                        if (ActivityCompat.checkSelfPermission(NativApplication.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                                ActivityCompat.checkSelfPermission(NativApplication.getAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            Log.d("wow", "location amanager permission error");
                            return;
                        } else {
                            // The context passed to requestLocation must still be usable here,
                            // since its main looper receives the retried fix.
                            locationManager.requestSingleUpdate(criteria, listener, context.getMainLooper());
                        }
                    }
                }
            }, 10000);
        }
    }

    /**
     * Looks up at most one address for the point in a Hebrew locale. On an IOException or an empty
     * result it returns a new Address in that locale with no fields filled, never null.
     */
    public Address reverseGeocode(BigDecimal latitude, BigDecimal longitude) {
        Locale locale = new Locale("he");
        Geocoder geocoder = new Geocoder(NativApplication.getAppContext(), locale);

        List<Address> addresses = null;

        try {
            addresses = geocoder.getFromLocation(latitude.doubleValue(), longitude.doubleValue(), 1); // 1 = max amount of results
        } catch (IOException e) {
            if (e != null) {
                AppLogger.errorSafe("LocManager", e.getMessage());
            }
            e.printStackTrace();
            return new Address(new Locale("he"));
        }

        if (addresses == null || addresses.isEmpty())
            return new Address(new Locale("he"));
        else {
            return addresses.get(0);
        }
    }

    /**
     * True when GPS or network is on; passive is not considered. A failure reading either switch
     * is logged and counted as off, so the other switch can still make the result true.
     */
    public boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) NativApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        String er = "";
        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            er = "Error :" + ex.getMessage();
            AppLogger.errorSafe("LocManager", "Error: " + er);
        }
        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            er = "Error :" + ex.getMessage();
            AppLogger.errorSafe("LocManager", "Error: " + er);
        }


        return gps_enabled || network_enabled;
    }

    /**
     * Null before any requestLocation call, (0, 0) while a request is pending or no provider is
     * on, otherwise the last fix.
     */
    public LatLng getLastLatLng() {
        return lastLatLng;
    }

}
