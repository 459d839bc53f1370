/*
 * Stand-in for the Baidu location SDK (com.baidu.location): a location client. The SDK's own
 * positioning (device scan plus Baidu's server) is not available, so this reports the platform's
 * fix instead: LocationManager's last known location (first non-null of the providers below), with
 * city and address from android.location.Geocoder. Reports are posted to the main thread after
 * start() returns, then repeated every scan span until stop(); null while there is no fix.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final String TAG = "LocationClient";

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted = false;

    private final Runnable mReport = new Runnable() {
        @Override
        public void run() {
            if (!mStarted) {
                return;
            }
            BDLocation location = locate();
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
                listener.onReceiveLocation(location);
            }
            // A listener may have stopped the client.
            if (mStarted && mOption.scanSpan > 0) {
                mHandler.postDelayed(this, mOption.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        mContext = context;
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        mHandler.post(mReport);
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mReport);
    }

    private BDLocation locate() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        List<String> providers = new ArrayList<String>();
        if (mOption.openGps) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (mOption.priority == LocationClientOption.NetWorkFirst) {
            providers.add(0, LocationManager.NETWORK_PROVIDER);
        } else {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        providers.add(LocationManager.FUSED_PROVIDER);
        providers.add(LocationManager.PASSIVE_PROVIDER);

        android.location.Location fix = null;
        for (String provider : providers) {
            try {
                fix = manager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                Log.w(TAG, "no location permission: " + e.getMessage());
                return null;
            } catch (IllegalArgumentException e) {
                // the device has no such provider
                continue;
            }
            if (fix != null) {
                break;
            }
        }
        if (fix == null) {
            return null;
        }

        String city = null;
        String address = null;
        if (mOption.isNeedAddress) {
            try {
                List<android.location.Address> found =
                        new Geocoder(mContext).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    city = found.get(0).getLocality();
                    address = found.get(0).getAddressLine(0);
                }
            } catch (IOException e) {
                Log.w(TAG, "geocoder failed: " + e.getMessage());
            }
        }
        return new BDLocation(fix.getLatitude(), fix.getLongitude(), city, address);
    }
}
