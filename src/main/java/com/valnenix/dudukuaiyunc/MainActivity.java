/*
 * Acts as the main screen: three radio tabs (grab orders, parking lots, profile) share one
 * container, with a city selector and an order link in the header. Tabs switch by hiding and
 * showing fragments, so each fragment is created once and keeps its state. After the location
 * permission, the Baidu client reports once. The located city is then checked against the saved
 * one, and the chosen city and the user's state go to the grab fragment. Back opens an exit
 * dialog, which saves the city and phone and then kills the process. State shared with other
 * screens goes through the static Data holder.
 */
package com.valnenix.dudukuaiyunc;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import data.Data;

import fragment.GrabFragment;
import fragment.MyFragment;
import fragment.ParkFragment;

import utils.ProgressDialogEx;

public class MainActivity extends AppCompatActivity {


    private FrameLayout mFrameLayout;
    private TextView title;
    private RadioGroup rg;
    private RadioButton grab, park, my;
    private TextView main_city;
    private LinearLayout city;
    private TextView my_order;

    private FragmentManager mManager;
    private FragmentTransaction mTransaction;

    private GrabFragment mGrabFragment;
    /**
     * Fragment currently shown. switchContent hides it and swaps in the new one.
     */
    private Fragment mContent;
    private ParkFragment mParkFragment;
    private MyFragment mMyFragment;

    /**
     * Request code for the city picker, matched in onActivityResult.
     */
    private static int CITY = 0;
    /**
     * time and parktime are static, so they outlast this activity instance within the process.
     * parktime becomes 2 once the park tab is opened. time becomes 2 when a city is picked after
     * that, and from then on each switch to the park tab reloads parks for mPickedCity.
     */
    private static int time = 1;
    private static int parktime = 1;

    private SharedPreferences mPreferences;
    /**
     * mSavedCity comes from preferences, mCity from location with its last character dropped, and
     * mPickedCity from the city picker.
     */
    private String mSavedCity;
    private String mCity;
    private String mPickedCity;

    private Handler handler = new Handler();

    private ProgressDialogEx progressDlgEx;

    private LocationClient mClient;
    /**
     * Lets only the first location callback act. Later callbacks that arrive before the client
     * stops are ignored.
     */
    private boolean fiirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mFrameLayout = (FrameLayout) findViewById(R.id.fl);
        title = (TextView) findViewById(R.id.title);
        rg = (RadioGroup) findViewById(R.id.rg);
        grab = (RadioButton) findViewById(R.id.grab);
        park = (RadioButton) findViewById(R.id.park);
        my = (RadioButton) findViewById(R.id.my);

        // setCompoundDrawables uses the drawable's bounds as they are, so each icon is given 40x40
        // explicitly or it would not size correctly.
        Drawable drawableWeiHui = getResources().getDrawable(R.drawable.grab);
        drawableWeiHui.setBounds(0, 0, 40, 40);
        grab.setCompoundDrawables(null, drawableWeiHui, null, null);

        Drawable drawableAdd = getResources().getDrawable(R.drawable.park);
        drawableAdd.setBounds(0, 0, 40, 40);
        park.setCompoundDrawables(null, drawableAdd, null, null);

        Drawable drawableRight = getResources().getDrawable(R.drawable.my);
        drawableRight.setBounds(0, 0, 40, 40);
        my.setCompoundDrawables(null, drawableRight, null, null);

        main_city = (TextView) findViewById(R.id.main_city);
        city = (LinearLayout) findViewById(R.id.city);
        city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this,
                        CityActivity.class);
                startActivityForResult(intent, CITY);
            }
        });
        my_order = (TextView) findViewById(R.id.my_order);
        my_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Data.isLogin()) {
                    Intent intent = new Intent(MainActivity.this,
                            MyOrderActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MainActivity.this,
                            LogInActivity.class);
                    // Started with MyFragment.LOGIN, so onActivityResult forwards the login result
                    // to MyFragment.
                    startActivityForResult(intent, MyFragment.LOGIN);
                }

            }
        });

        mManager = getSupportFragmentManager();

        mTransaction = mManager.beginTransaction();

        mGrabFragment = new GrabFragment();

        // The grab fragment is installed first and recorded as mContent, so the first tab change
        // has a fragment to hide.
        mTransaction.replace(R.id.fragment_ll, mGrabFragment).commit();

        mContent = mGrabFragment;

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // Each case restores the header parts its tab needs. The profile tab hides both
                // the outer frame and the city selector, and leaves my_order as it was.
                switch (id) {
                    case R.id.grab:

                        title.setText("抢单");
                        if (my_order.getVisibility() == View.GONE) {
                            my_order.setVisibility(View.VISIBLE);
                        }
                        if (city.getVisibility() == View.GONE) {
                            city.setVisibility(View.VISIBLE);
                        }
                        if (mFrameLayout.getVisibility() == View.GONE) {
                            mFrameLayout.setVisibility(View.VISIBLE);
                        }
                        switchContent(mContent, mGrabFragment);

                        break;
                    case R.id.park:

                        title.setText("停车场");

                        parktime =2;
                        if (city.getVisibility() == View.GONE) {
                            city.setVisibility(View.VISIBLE);
                        }
                        if (my_order.getVisibility() == View.VISIBLE) {
                            my_order.setVisibility(View.GONE);
                        }
                        if (mFrameLayout.getVisibility() == View.GONE) {
                            mFrameLayout.setVisibility(View.VISIBLE);
                        }
                        if (mParkFragment == null) {
                            mParkFragment = new ParkFragment();

                        }

                        switchContent(mContent, mParkFragment);

                        // Parks reload here only after a city was picked while parktime was
                        // already 2. Otherwise the fragment keeps whatever city it had.
                        if (time != 1) {
                            getPark(mPickedCity);
                        }

                        break;
                    case R.id.my:
                        mFrameLayout.setVisibility(View.GONE);
                        if (city.getVisibility() == View.VISIBLE) {
                            city.setVisibility(View.GONE);
                        }

                        if (mMyFragment == null) {
                            mMyFragment = new MyFragment();
                        }

                        switchContent(mContent, mMyFragment);

                        break;
                }

            }
        });

        // Only API 22 and above check the permission. Older versions start location directly.
        if (android.os.Build.VERSION.SDK_INT >= 22) {
            if (ContextCompat.checkSelfPermission(MainActivity.this,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // Request code 250 is matched in onRequestPermissionsResult. Coarse location comes
                // first in the array, which is the entry that callback checks.
                ActivityCompat.requestPermissions(MainActivity.this,
                        new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.WRITE_CALENDAR},
                        250);
            } else {
                startLocation();
            }
        } else {
            startLocation();
        }

    }

    public void switchContent(Fragment from, Fragment to) {
        // Switching to the fragment already shown does nothing, so no transaction hides the
        // visible fragment.
        if (mContent != to) {
            mContent = to;
            // A committed transaction cannot be reused, so every switch begins a new one.
            mTransaction = mManager.beginTransaction();
            // The first display adds the fragment and later ones only show it. Hiding keeps
            // fragments and their state alive.
            if (!to.isAdded()) {
                mTransaction.hide(from).add(R.id.fragment_ll, to).commit();
            } else {
                mTransaction.hide(from).show(to).commit();
            }
        }
    }


    private void initDialog() {
        // Preferences are otherwise only loaded once location has started
        if (mPreferences == null) {
            mPreferences = getSharedPreferences("suyun", Context.MODE_PRIVATE);
        }
        new AlertDialog.Builder(MainActivity.this).setTitle("提示")
                .setMessage("是否要退出嘟嘟速运").setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Saves the current city for the next location check. The phone is saved
                        // when logged in, and otherwise "00000", which the splash screen reads as
                        // no saved login.
                        SharedPreferences.Editor editor = mPreferences.edit();
                        editor.putString("city", Data.getCurrentCity());
                        if (Data.isLogin()) {
                            editor.putString("phone", Data.getUserPhone());
                            Intent intent = new Intent();
                            intent.setAction("com.valnenix.LocationService");
                            // setPackage limits the stop intent to this app's own service with
                            // that action.
                            intent.setPackage(getPackageName());
                            stopService(intent);
                        } else {
                            editor.putString("phone", "00000");
                        }
                        // commit() writes synchronously, so the values are on disk before the
                        // process is killed on the next line.
                        editor.commit();
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                }).setNegativeButton("取消", null).show();
    }

    private void initCityDialog() {
        // Confirm switches to the located city and cancel keeps the saved one. Either way the grab
        // list reloads for that city.
        new AlertDialog.Builder(MainActivity.this).setTitle("提示")
                .setMessage("当前定位城市是" + mCity + ",是否切换")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                        Data.setCurrentCity(mCity);
                        main_city.setText(mCity);
                        int state;

                        // The state comes from the stored user info, or 0 when there is none.
                        if (Data.getUserInfo() != null) {
                            state = Data.getUserInfo().getState();

                        } else {
                            state = 0;
                        }

                        getgrab(mCity, state);

                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Data.setCurrentCity(mSavedCity);
                main_city.setText(mSavedCity);
                int state;

                if (Data.getUserInfo() != null) {
                    state = Data.getUserInfo().getState();

                } else {
                    state = 0;
                }

                getgrab(mSavedCity, state);
            }
        }).show();
    }


    /**
     * Shows a progress dialog until the first location callback. The scan span is 800 ms, but the
     * client is stopped at the first callback, the only one that acts.
     */
    private void startLocation() {
        mPreferences = getSharedPreferences("suyun", Context.MODE_PRIVATE);

        progressDlgEx = new ProgressDialogEx(this, handler);
        progressDlgEx.simpleModeShowHandleThread();
        mClient = new LocationClient(this);

        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(800);
        // Without address data the callback's getCity() would have no name to read, and the
        // failure branch would run.
        option.setIsNeedAddress(true);

        mClient.setLocOption(option);

        mClient.registerLocationListener(new BDLocationListener() {

            @Override
            public void onReceiveLocation(final BDLocation bdLocation) {

                if (fiirst) {
                    fiirst = false;
                    mClient.stop();

                    // A null result or an empty city name means location failed.
                    if (bdLocation != null && !TextUtils.isEmpty(bdLocation.getCity())) {

                        // Drops the last character of the city name. A 3-character name keeps its
                        // first 2. The emptiness check above guarantees at least one character, so
                        // substring cannot go negative.
                        mCity = bdLocation.getCity().substring(0,
                                bdLocation.getCity().length() - 1);

                        // The located city is recorded even when the user keeps the saved city.
                        Data.setLocationCity(mCity);


                        // The string "null" is the default when no city was saved, and it leads to
                        // the located city being used.
                        mSavedCity = mPreferences.getString("city", "null");

                        if (mSavedCity.equals("null")) {
                            Data.setCurrentCity(mCity);

                            main_city.setText(mCity);

                            int state;
                            if (Data.getUserInfo() != null) {
                                state = Data.getUserInfo().getState();
                            } else {
                                state = 0;
                            }
                            getgrab(mCity, state);
                        } else if (mSavedCity.equals(mCity)) {
                            Data.setCurrentCity(mCity);

                            main_city.setText(mCity);
                            int state;
                            if (Data.getUserInfo() != null) {
                                state = Data.getUserInfo().getState();
                            } else {
                                state = 0;
                            }
                            getgrab(mCity, state);
                        } else {
                            // Cities differ: the dialog decides, and the progress dialog closes
                            // right after it is shown.
                            initCityDialog();
                        }
                        progressDlgEx.closeHandleThread();

                    } else {
                        progressDlgEx.closeHandleThread();
                        // On failure no current city is set and the grab fragment is not updated.
                        main_city.setText("定位失败");
                    }
                }
            }
        });

        mClient.start();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CITY && resultCode == RESULT_OK) {
            // The picker returns its choice under the extra "city".
            mPickedCity = data.getExtras().getString("city");
            Log.d("SKX111", mPickedCity + 1);
            Data.setCurrentCity(mPickedCity);

            main_city.setText(mPickedCity);
            int state;
            if (Data.getUserInfo() != null) {
                state = Data.getUserInfo().getState();
            } else {
                state = 0;
            }
            getgrab(mPickedCity, state);
            // parktime != 1 means the park tab has been opened, so picking a city marks the park
            // list for reload (time = 2). The reload runs now only if that tab is showing.
            if (parktime != 1) {
                time = 2;
                if (mContent == mParkFragment) {
                    getPark(mPickedCity);
                }
            }
        }
        // Requests started from fragments carry extra bits above the low 16
        if (mMyFragment != null && ((requestCode & 0xffff) == MyFragment.LOGIN || (requestCode & 0xffff) == MyFragment.PHOTO_REQUEST_CAMERA || (requestCode & 0xffff) == MyFragment.PHOTO_REQUEST_GALLERY || (requestCode & 0xffff) == MyFragment.PHOTO_REQUEST_CUT || (requestCode & 0xffff) == MyFragment.ALTER)) {
            // Forwarded so MyFragment handles its own login, photo, crop and edit results.
            mMyFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * If no park fragment exists yet, one is created and given the city but is not added to the
     * screen here.
     */
    private void getPark(String city) {
        if (mParkFragment == null) {
            mParkFragment = new ParkFragment();
            mParkFragment.sureLoactin(city);
        } else {
            mParkFragment.sureLoactin(city);
        }
    }

    public void getgrab(String city, int state) {
        // The state is passed only for a logged-in user. Otherwise the list always loads with
        // state 0.
        if (Data.isLogin()) {
            mGrabFragment.updateData(city, state);
        } else {
            mGrabFragment.updateData(city, 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The exit dialog is shown and the key is consumed, so the screen stays until the
                // user answers.
                initDialog();
                return true;
        }
        // Keys other than Back keep their default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 250:
                // Only the first result, coarse location, decides. A denied calendar permission
                // does not block location.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLocation();
                } else {
                    // Denied: no location runs, the city label stays unset, and the grab list is
                    // not loaded.
                    Toast.makeText(this, "定位权限已拒绝", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
