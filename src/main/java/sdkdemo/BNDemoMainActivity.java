/*
 * Opens for one order in transit, taken from the intent as a DetaliOrder. It fills the start and
 * end texts and makes sure the local Location table has a row for the order. It then starts the
 * tracking service for that order, first stopping the service if it was tracking another one. On
 * arrival it reads the accumulated distance from that row and uploads it, and only a success code
 * stops the service and closes the page. The database name and version, and the order id in Data,
 * are state shared with the service.
 */
package sdkdemo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.DetaliOrder;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.valnenix.dudukuaiyunc.R;

import data.BaseDataService;
import data.Data;

import db.Location;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.DialogUtils;
import utils.NetConnectionException;
import utils.ProgressDialogEx;

/**
 * 运输中订单的导航页：记下订单起点并启动行车轨迹服务（service.LocationService），显示起止地点。
 * 逐向语音导航不在此处提供。点“已到达”时把记下的里程（公里）传给服务器，并停止轨迹服务。
 */
public class BNDemoMainActivity extends AppCompatActivity implements DbUtils.DbUpgradeListener {
    private LinearLayout back;
    private TextView startName, startAddress, endName, endAddress;
    private DbUtils mDbUtils;
    private Button arrive;
    private Handler handler = new Handler();
    private ProgressDialogEx progressDlgEx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bnd_demo_main);
        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The caller must put a DetaliOrder under the key "DetaliOrder", because every step below
        // reads it.
        DetaliOrder order = (DetaliOrder) getIntent().getSerializableExtra("DetaliOrder");

        startName = (TextView) findViewById(R.id.startName);
        startName.setText(order.getStartName());
        startAddress = (TextView) findViewById(R.id.startAddress);
        startAddress.setText(order.getStartAddres());
        endName = (TextView) findViewById(R.id.endName);
        endName.setText(order.getEndName());
        endAddress = (TextView) findViewById(R.id.endAddress);
        endAddress.setText(order.getEndAddres());

        // Same database and version as LocationService, which reads the row stored here.
        mDbUtils = DbUtils.create(this, "mydata.db", 1, this);
        try {
            // If a row already exists from an earlier visit, its distance is kept, so reopening
            // this page continues the count instead of restarting at 0.
            List<Location> list = mDbUtils.findAll(Selector.from(Location.class).where("orderId", "=", order.getOrderId()));
            // 该订单还没有记录时，以起点为上一个点、里程为0
            if (list == null || list.size() == 0) {
                Location location = new Location();
                location.setOrderId(order.getOrderId());
                location.setDistance(0);
                // coordinate1 is the latitude and coordinate2 the longitude.
                location.setLatitude(Double.parseDouble(order.getStartCoordinate1()));
                location.setLongitude(Double.parseDouble(order.getStartCoordinate2()));
                mDbUtils.save(location);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        // LocationService reads the order id only when it is created, so a service tracking
        // another order is stopped first.
        Intent intent = new Intent("com.valnenix.LocationService").setPackage(getPackageName());
        // For example, if Data holds order A and this page is for B, the running service is
        // stopped and then started again for B. For the same order, startService leaves the
        // running service, and its count, in place.
        if (!order.getOrderId().equals(Data.getOrderId())) {
            stopService(intent);
        }
        // The id is stored before startService so that a newly created service reads this order.
        Data.setOrderId(order.getOrderId());
        startService(intent);

        progressDlgEx = new ProgressDialogEx(this, handler);
        final String orderId = order.getOrderId();
        arrive = (Button) findViewById(R.id.arrive);
        arrive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The database read and the network call run on a worker; the dialog and toasts go
                // through handler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progressDlgEx.simpleModeShowHandleThread();
                            List<Location> list = mDbUtils.findAll(Selector.from(Location.class).where("orderId", "=", orderId));
                            // The first row for this order, either the one seeded in onCreate or
                            // the one the service updated, is divided by 1000 to send kilometres.
                            // For example, a stored 12000 becomes 12.
                            JSONObject json = BaseDataService.calCarkil(orderId, list.get(0).getDistance() / 1000);
                            // Any code other than 100 keeps the page open and the service running,
                            // so the user can press arrive again.
                            if (json.getInt("code") == 100) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Tracking stops only after the server has accepted the
                                        // distance.
                                        stopService(intent);
                                        Toast.makeText(BNDemoMainActivity.this, "已到达", Toast.LENGTH_LONG).show();
                                        finish();
                                    }
                                });
                            } else {
                                DialogUtils.showPopMsgInHandleThread(BNDemoMainActivity.this, handler, "里程上传失败");
                            }
                        } catch (NetConnectionException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (DbException e) {
                            e.printStackTrace();
                        } finally {
                            // The dialog is closed on every path, including the exceptions above,
                            // which are only logged and show no message.
                            progressDlgEx.closeHandleThread();
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * Any schema upgrade discards the stored rows, as in LocationService.
     */
    @Override
    public void onUpgrade(DbUtils dbUtils, int oldVersion, int newVersion) {
        try {
            // The table is dropped and then recreated, so it exists afterwards with the current
            // Location columns.
            dbUtils.dropTable(Location.class);
            dbUtils.createTableIfNotExist(Location.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
