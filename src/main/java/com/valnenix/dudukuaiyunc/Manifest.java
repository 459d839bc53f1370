/*
 * Holds the app's custom JPush message permission name as a constant.
 */
package com.valnenix.dudukuaiyunc;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.valnenix.dudukuaiyunc.permission.JPUSH_MESSAGE";
    }
}
