/*
 * Initializes the map SDK with the application context when the app process starts, before any SDK
 * component is used.
 */
package com.valnenix.dudukuaiyunc;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;

/**
 * 自定义百度地图的Application
 */
public class BaiduApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        //在使用SDK各组件之前初始化context信息，传入ApplicationContext
        SDKInitializer.initialize(getApplicationContext());

    }
}
