/*
 * A process-wide singleton holds the last coordinates as shared state. requestLocation seeds them
 * from cached fixes and registers mListener, whose callback on the main looper overwrites them
 * through setLocation. The setter and both getters are synchronized on the instance, so a read
 * never mixes the latitude of one fix with the longitude of another.
 */
package com.velrenix.app.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Keeps the device's latest known position. requestLocation() needs a location permission; until
 * a fix is known, getLat() and getLon() return 0.
 */
public class LocationUtils {
    /**
     * Created by the first getInstance call; later calls ignore the context they pass.
     */
    private static LocationUtils sInstance;

    private final Context mContext;
    private double mLat;
    private double mLon;

    private final LocationListener mListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            setLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private LocationUtils(Context context) {
        // The application context is used, so the singleton does not keep an activity alive.
        mContext = context.getApplicationContext();
    }

    public static synchronized LocationUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocationUtils(context);
        }
        return sInstance;
    }

    /**
     * Takes the newest last-known fix of the enabled providers at once, and asks the best enabled
     * provider for one fresh fix.
     */
    @SuppressLint("MissingPermission")
    public void requestLocation() {
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location best = null;
            // getProviders(true) lists only enabled providers; a provider with no cached fix
            // returns null and is skipped.
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                // The fix with the later timestamp wins, whichever provider it came from.
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
            if (best != null) {
                setLocation(best);
            }
            // Network is chosen over GPS when both are enabled; with neither, no fresh fix is
            // requested and only the cached one, if any, is kept.
            String provider = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER
                    : lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : null;
            if (provider != null) {
                // The main looper delivers the single answer to mListener on the UI thread.
                lm.requestSingleUpdate(provider, mListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // Without permission the call ends here and is logged, and the stored coordinates stay
            // as they were.
            LogUtil.e("LocationUtils", "requestLocation: " + e);
        }
    }

    private synchronized void setLocation(Location location) {
        mLat = location.getLatitude();
        mLon = location.getLongitude();
    }

    public synchronized double getLat() {
        return mLat;
    }

    public synchronized double getLon() {
        return mLon;
    }
}
