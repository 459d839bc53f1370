/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi): its initializer. The map SDK's engine is not
 * used by this build (locations come from the platform, see com.baidu.location.LocationClient), so
 * there is nothing to set up.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
        // nothing to initialise: no map engine is loaded
    }
}
