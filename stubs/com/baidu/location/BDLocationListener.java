/*
 * Stand-in for the Baidu location SDK (com.baidu.location): the callback a LocationClient reports
 * its fixes to. See LocationClient for what the stand-in reports.
 */
package com.baidu.location;

public interface BDLocationListener {
    /** Called on the main thread with the current fix, or null while there is none. */
    void onReceiveLocation(BDLocation location);
}
