/*
 * Acts as the splash screen: it sets up the push SDK and the image loader, then fetches the city
 * list on a worker thread and stores it in Data. Network calls run on new threads, and each result
 * is posted back through the handler so that UI work and Data writes happen on the main thread.
 * After the city list loads, a saved phone leads to a login restore through getUserInfo, and
 * without one the main screen opens at once. A failed step shows a popup and the splash stays
 * open.
 */
package com.valnenix.dudukuaiyunc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import bean.UserInfo;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import data.BaseDataService;
import data.Data;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.DataParser;
import utils.DialogUtils;
import utils.NetConnectionException;

public class LunchActivity extends AppCompatActivity {

    private ImageView mImageView;
    /**
     * Holds the last city response with code 100. The worker thread assigns it before it posts
     * initDatas, which then reads it on the main thread.
     */
    private JSONObject cityData;

    /**
     * Created when the activity is constructed on the main thread, so every runnable posted from
     * the worker threads runs on the main thread.
     */
    private Handler handler = new Handler();
    private SharedPreferences mPreferences;

    private Map<String, String> city_Id;
    private String[] citys;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lunch);
        // Debug mode is set before init, so the SDK's startup is also logged verbosely.
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);


        mImageView = (ImageView) findViewById(R.id.lunch);
        mPreferences = getSharedPreferences("suyun", Context.MODE_PRIVATE);

        // Disk cache lives under "imageloader/Cache" inside the app's own cache directory, so
        // cached images stay private to the app.
        File cacheDir = StorageUtils.getOwnCacheDirectory(this,
                "imageloader/Cache");

        // Memory cache is 2 MB and evicts by use frequency, and decoded images are capped at
        // 480x800. Three loader threads run below normal priority, and LIFO order loads the newest
        // request first. The downloader waits 5 s to connect and 30 s to read.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                this).memoryCacheExtraOptions(480, 800)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(2*1024*1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .discCacheSize(50 * 1024 * 1024)
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .discCacheFileCount(100)
                .discCache(new UnlimitedDiscCache(cacheDir))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new BaseImageDownloader(this, 5 * 1000, 30 * 1000))
                .build();
        // ImageLoader must be initialized before any screen displays images through it, so this
        // happens before the main screen can open.
        ImageLoader.getInstance().init(config);

        // Started last, after the loader is ready, because its success path can open the main
        // screen.
        initCityData();

    }

    /**
     * finish() removes the splash from the back stack, so Back on the main screen does not return
     * here.
     */
    private void gotoMain() {
        Intent i = new Intent(
                LunchActivity.this, MainActivity.class);

        startActivity(i);
        finish();
    }


    /**
     * Runs the request off the main thread, because network I/O on the UI thread throws on
     * Android. Only code 100 continues. Any other code or an exception shows a popup, and no
     * screen is opened.
     */
    private void initCityData() {


        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    final JSONObject jsonData = BaseDataService
                            .getCity();
                    // Any code other than 100 counts as failure, even when the response parsed
                    // without error.
                    if (jsonData.getInt("code") == 100) {
                        // Stored on the worker thread before the post, so the posted runnable
                        // finds it set.
                        cityData = jsonData;
                        handler.post(new Runnable() {

                            @Override
                            public void run() {


                                // Runs before either branch below, so Data holds the city names
                                // and ids by the time the main screen opens.
                                initDatas();

                                String phone = mPreferences.getString("phone",
                                        "00000");

                                // "00000" is both the default for a missing key and the value the
                                // main screen's exit dialog saves when no one is logged in, so
                                // both cases skip the login restore.
                                if (!("00000".equals(phone))) {
                                    getUserInfo(phone);
                                } else {
                                    gotoMain();
                                }

                            }


                        });
                    } else {
                        DialogUtils.showPopMsgInHandleThread(
                                LunchActivity.this, handler, "失败");
                    }
                } catch (NetConnectionException e) {
                    e.printStackTrace();
                    DialogUtils.showPopMsgInHandleThread(LunchActivity.this, handler, "失败");
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogUtils.showPopMsgInHandleThread(LunchActivity.this, handler, "失败");
                }

            }
        }).start();

    }

    /**
     * Turns the "results" array into a parallel name array and a name-to-id map. For example,
     * [{name:A,cityId:1},{name:B,cityId:2}] gives citys [A,B] and the map {A=1,B=2}. If a name
     * appears twice, the array keeps both entries and the map keeps the later id.
     */
    private void initDatas() {


        JSONArray jsonArray = null;
        try {
            jsonArray = cityData.getJSONArray("results");

            citys = new String[jsonArray.length()];
            city_Id = new HashMap<String, String>();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonC = jsonArray.getJSONObject(i);
                String cityName = jsonC.getString("name");
                String cityId = jsonC.getString("cityId");

                citys[i] = cityName;
                city_Id.put(cityName, cityId);
            }
            // The Data setters run only after the whole loop. A JSONException partway through
            // therefore leaves Data unchanged, yet the caller still goes on to the next screen.
            Data.setCity_Id(city_Id);
            Data.setCitys(citys);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the login for a saved phone in three steps: fetch the profile, query order types on
     * a second thread, then mark logged in and open main. A failure at any step shows a popup and
     * leaves the splash open and the login flag unset.
     */
    private void getUserInfo(final String phone) {


        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The phone is set in Data before the request and stays set even when the
                    // restore fails.
                    Data.setUserPhone(phone);
                    final JSONObject jsonData = BaseDataService
                            .getUserInfo("2", Data.getUserPhone());
                    if (jsonData.getInt("code") == 100) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                // Parsing happens on the main thread, inside the posted runnable.
                                UserInfo userInfo = DataParser
                                        .getUserInfo(jsonData);
                                final UserInfo mUserInfo = userInfo;
                                // This runnable already runs on the main thread, so the second
                                // network call needs a thread of its own.
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        try {
                                            // Its return value is unused here. Only the call
                                            // finishing without an exception lets the login
                                            // complete.
                                            BaseDataService.chaOrdersType(mUserInfo.getUserId());
                                            handler.post(new Runnable() {

                                                @Override
                                                public void run() {
                                                    // The login flag is set on the main thread just
                                                    // before the main screen opens, so the main screen
                                                    // sees the user as logged in from its start.
                                                    Data.setIsLogin(true);

                                                    gotoMain();
                                                }

                                            });

                                        } catch (NetConnectionException e) {
                                            e.printStackTrace();
                                            DialogUtils.showPopMsgInHandleThread(LunchActivity.this,
                                                    handler, "用户信息获取失败");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            DialogUtils.showPopMsgInHandleThread(LunchActivity.this,
                                                    handler, "用户信息获取失败");
                                        }
                                    }
                                }).start();
                            }
                        });
                    } else {
                        DialogUtils.showPopMsgInHandleThread(LunchActivity.this,
                                handler, "用户信息获取失败");
                    }
                } catch (NetConnectionException e) {
                    e.printStackTrace();
                    DialogUtils.showPopMsgInHandleThread(LunchActivity.this,
                            handler, "用户信息获取失败");
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogUtils.showPopMsgInHandleThread(LunchActivity.this,
                            handler, "用户信息获取失败");
                }
            }
        }).start();
    }


}
