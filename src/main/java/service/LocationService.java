/*
 * Runs as a sticky background service that gets a position fix from the Baidu LocationClient every
 * 10 seconds and adds to the travel distance stored for the current order. Each fix is compared
 * with the last point saved in the local Location table for that order. GetShortDistance measures
 * the gap, and only a move over 50 metres updates the table and posts the point to the server on a
 * new thread. The next flag lets one fix be handled at a time: the listener closes it, and
 * GetShortDistance reopens it after a short move or once the post thread ends.
 */
package service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import data.BaseDataService;
import data.Data;

import db.Location;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import utils.NetConnectionException;

public class LocationService extends Service implements DbUtils.DbUpgradeListener {
    private LocationClient mClient;
    private LocationClientOption mOption;
    private DbUtils mDbUtils;

    /**
     * Read once in onCreate; every query and update selects rows by this order id.
     */
    private String mOrderId;
    // 上一次定位处理完成后才处理下一次定位
    private boolean next = true;
    private Handler handler = new Handler();
    private int j = 0;


    @Override
    public void onCreate() {
        super.onCreate();
        // Opens database version 1 with this service as the upgrade listener, so a version change
        // runs onUpgrade, which drops and recreates the Location table.
        mDbUtils = DbUtils.create(this, "mydata.db", 1, this);
        mOrderId = Data.getOrderId();

        mClient = new LocationClient(this);
        mOption = new LocationClientOption();
        //设置坐标类型
        mOption.setCoorType("bd09ll");
        //设置发起定位时间间隔
        mOption.setScanSpan(10000);
        // 是否返回详细地址信息
        mOption.setIsNeedAddress(true);
        // 是否打开GPS
        mOption.setOpenGps(true);
        mOption.setPriority(LocationClientOption.GpsFirst);
        mClient.setLocOption(mOption);
        mClient.registerLocationListener(new BDLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // A null fix is dropped, and so is one that arrives while the previous fix is
                // still being handled; closing next here makes later fixes wait until a path below
                // reopens it.
                if (bdLocation != null && next) {
                    next = false;
                    try {
                        //数据库数据
                        List<Location> list = mDbUtils.findAll(Selector.from(Location.class).where("orderId", "=", mOrderId));
                        // The first stored row for the order supplies the previous point and the
                        // running distance.
                        double mDistance = list.get(0).getDistance(); //行走的距离
                        double longitude = list.get(0).getLongitude();
                        double latitude = list.get(0).getLatitude();
                        Log.d("1234567", "longitude:" + longitude + "     latitude:" + latitude + "   mDistance:" + mDistance + "j:" + j);
                        //实时返回的数据
                        double endLongitude = bdLocation.getLongitude();
                        double endLatitude = bdLocation.getLatitude();
                        // Double.MIN_VALUE coordinates mark a fix with no usable position, so such
                        // a fix only shows a toast and reopens the gate.
                        if (endLongitude != Double.MIN_VALUE && endLatitude != Double.MIN_VALUE) {

                            GetShortDistance(longitude, latitude, endLongitude, endLatitude, bdLocation, mDistance);

                        } else {
                            Toast.makeText(LocationService.this, "定位失败,请保持网络畅通", Toast.LENGTH_SHORT).show();
                            next = true;
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        mClient.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, so tracking
        // resumes and onCreate reads the order id again.
        return START_STICKY;
    }


    @Override
    public void onUpgrade(DbUtils dbUtils, int oldVersion, int newVersion) {
        if (dbUtils != null) {
            try {
                dbUtils.dropTable(Location.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
            try {
                dbUtils.createTableIfNotExist(Location.class);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stopping the client ends the fixes, but a post thread that is already running may still
        // finish and set next.
        mClient.stop();
        super.onDestroy();
    }

    /**
     * All angles are worked in radians and DEF_R is in metres, so the distances below come out in
     * metres.
     */
    static double DEF_PI = 3.14159265359; // PI
    static double DEF_2PI = 6.28318530712; // 2*PI
    static double DEF_PI180 = 0.01745329252; // PI/180.0
    static double DEF_R = 6370693.5; // radius of earth


    String str = "数据：";

    /**
     * Approximates the ground distance between the stored point (lon1, lat1) and the new fix
     * (lon2, lat2) by treating the area as flat. The east-west gap is scaled by the cosine of the
     * stored latitude, the north-south gap by the radius, and the two are joined by Pythagoras.
     * Example: two points on latitude 0 that are 0.001 degrees of longitude apart give dew of
     * 1.745e-5 rad and dx of about 111.2 m, which passes the threshold. A north-south step of
     * 0.0003 degrees alone gives about 33.4 m and is ignored.
     */
    public void GetShortDistance(double lon1, double lat1, double lon2, double lat2, final BDLocation bdLocation, double mDistance) {
        double ew1, ns1, ew2, ns2;
        double dew;
        double dx, dy, distance;
        // 角度转换为弧度
        ew1 = lon1 * DEF_PI180;
        ns1 = lat1 * DEF_PI180;
        ew2 = lon2 * DEF_PI180;
        ns2 = lat2 * DEF_PI180;
        // 经度差
        dew = ew1 - ew2;
        // 若跨东经和西经180 度，进行调整
        if (dew > DEF_PI)
            dew = DEF_2PI - dew;
        else if (dew < -DEF_PI)
            dew = DEF_2PI + dew;
        dx = DEF_R * Math.cos(ns1) * dew; // 东西方向长度(在纬度圈上的投影长度)
        dy = DEF_R * (ns1 - ns2); // 南北方向长度(在经度圈上的投影长度)
        // 勾股定理求斜边长
        distance = Math.sqrt(dx * dx + dy * dy);
        // Moves of 50 m or less are neither stored nor posted, so the stored point stays put and
        // small jitter never adds to the total.
        if (distance > 50) {
            // Locale.US forces a dot as the decimal separator, so the formatted text parses back
            // with new Double; the pattern rounds to three decimals, so 123.45678 becomes 123.457.
            DecimalFormat df = new DecimalFormat("######0.000", DecimalFormatSymbols.getInstance(Locale.US));
            Double aDouble = new Double(df.format(distance + mDistance));
            Location entity = new Location();
            try {
                entity.setDistance(aDouble);
                entity.setLatitude(lat2);
                entity.setLongitude(lon2);
                str = str + lon1 + ",   " + lat1 + ",   " + aDouble + ",   " + lon2 + ",   " + lat2 + "\n";
                // Overwrites only the distance and position columns of the rows with this order
                // id, so the new fix becomes the previous point for the next comparison.
                mDbUtils.update(entity, WhereBuilder.b("orderId", "=", mOrderId), "distance", "longitude", "latitude");
                // The gate reopens once the server has answered or the post has failed.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //插入行车轨迹
                            JSONObject jsonObject = BaseDataService.insertTrail(mOrderId, lat2, lon2, bdLocation.getAddress().address, "");
                            if (jsonObject.getInt("code") == 100) {
                                next = true;
                            }
                        } catch (NetConnectionException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            next = true;
                        }


                    }
                }).start();
            } catch (DbException e) {
                e.printStackTrace();
            }

        } else {
            next = true;
        }
    }

}
