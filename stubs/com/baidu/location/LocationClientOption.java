/*
 * Stand-in for the Baidu location SDK (com.baidu.location): the options a LocationClient runs with.
 * The coordinate type is kept but not applied: the stand-in reports the platform's coordinates.
 */
package com.baidu.location;

public class LocationClientOption {
    /** setPriority value: try the GPS provider first. */
    public static final int GpsFirst = 1;
    /** setPriority value: try the network provider first. */
    public static final int NetWorkFirst = 2;

    String coorType = "gcj02";
    int scanSpan = 0;
    boolean isNeedAddress = false;
    boolean openGps = false;
    int priority = GpsFirst;

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Milliseconds between reports; 0 reports once. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
