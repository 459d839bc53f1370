/*
 * Tests the navigation screen reached from order 1101 in the order list, and the LocationService
 * trip tracking it starts, against the backend that Host starts. startTracking opens the screen,
 * starts the service from the intent the screen sent and checks the first stored point. fix then
 * moves the device location and advances the main looper by 10 seconds so that the service takes
 * the new fix. The service's db_Location rows in mydata.db are read through DbUtils, and each test
 * checks the single row for 1101 after each hop. Distances follow about 111.19 m per 0.001 degree
 * of latitude.
 */
package service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import bean.DetaliOrder;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.valnenix.dudukuaiyunc.MyOrderActivity;
import com.valnenix.dudukuaiyunc.R;

import config.Define;
import data.BaseDataService;
import data.Data;
import db.Location;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import sdkdemo.BNDemoMainActivity;
import support.Host;
import utils.DataParser;

/** Navigation from my orders (order 1101, in transit) and the trip tracking it starts. */
@RunWith(RobolectricTestRunner.class)
public class TripTrackingTest {
    private static final double LAT = 39.9087; // order 1101's start
    private static final double LNG = 116.4605;

    @Before
    public void setUp() {
        Host.startBackend();
        Host.grantAll();
        Host.setLocation(LAT, LNG);
    }

    @Test
    public void navigationStoresStartAndStartsTracking() throws Exception {
        BNDemoMainActivity nav = openNavigation();
        assertEquals("国贸大厦", ((TextView) nav.findViewById(R.id.startName)).getText().toString());
        assertEquals("亦庄经济开发区", ((TextView) nav.findViewById(R.id.endName)).getText().toString());
        assertEquals("1101", Data.getOrderId());
        // The start point is stored at once, with distance 0.
        assertRow(0, LAT, LNG);
        Intent svc = shadowOf(nav).getNextStartedService();
        // The service is started by action and package, and the package manager must resolve that
        // intent to LocationService.
        assertEquals("com.valnenix.LocationService", svc.getAction());
        assertEquals(nav.getPackageName(), svc.getPackage());
        assertEquals(LocationService.class.getName(),
                nav.getPackageManager().resolveService(svc, 0).serviceInfo.name);
    }

    @Test
    public void trackingSkipsNoFixAndAddsALongHop() throws Exception {
        startTracking();
        // Double.MIN_VALUE for both coordinates counts as no fix: a toast shows and the stored row
        // is left alone.
        fix(Double.MIN_VALUE, Double.MIN_VALUE);
        assertEquals("定位失败,请保持网络畅通", ShadowToast.getTextOfLatestToast());
        assertRow(0, LAT, LNG);
        fix(LAT + 0.001, LNG); // 111.1896 north
        // Example: 0.001 degree north is 111.1896 m, stored rounded to 111.19, and the stored
        // point moves to the new fix.
        assertRow(111.19, LAT + 0.001, LNG);
    }

    @Test
    public void secondHopAddsToTheFirstOnceTheTrailIsPosted() throws Exception {
        startTracking();
        fix(LAT + 0.001, LNG);
        // the next fix counts only after insertTrail.do answered 100
        Host.setLocation(LAT + 0.002, LNG);
        // Each poll advances the looper 10 s so the service takes another fix; the wait ends once
        // the second hop is added, giving 111.19 + 111.19 = 222.38.
        Host.waitFor(() -> {
            idleScanSpan();
            return row().getDistance() == 222.38;
        });
        assertRow(222.38, LAT + 0.002, LNG);
    }

    @Test
    public void aFailedTrailPostKeepsTracking() throws Exception {
        startTracking();
        String base = Define.BASEURL;
        // Even when every trail post fails, hops keep adding up to the same 222.38; BASEURL is
        // static, so finally restores it.
        Define.BASEURL = "http://127.0.0.1:1"; // nothing listens: the posts fail
        try {
            fix(LAT + 0.001, LNG);
            Host.setLocation(LAT + 0.002, LNG);
            Host.waitFor(() -> {
                idleScanSpan();
                return row().getDistance() == 222.38;
            });
        } finally {
            Define.BASEURL = base;
        }
    }

    @Test
    public void hopIsStoredUnderACommaLocale() throws Exception {
        startTracking();
        Locale locale = Locale.getDefault();
        // Under the German locale decimals are written with a comma, and the distance must still
        // be stored as 111.19.
        Locale.setDefault(Locale.GERMANY);
        try {
            fix(LAT + 0.001, LNG);
            assertRow(111.19, LAT + 0.001, LNG);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void shortHopKeepsTheStoredPoint() throws Exception {
        startTracking();
        // A 44.48 m hop is not stored, so the row keeps the start point and distance 0.
        fix(LAT + 0.0004, LNG); // 44.48
        assertRow(0, LAT, LNG);
        fix(LAT + 0.0008, LNG); // 88.95 from the stored point, 44.48 from the last fix
        // The next hop is measured from the stored point, not from the last fix, so it counts
        // 88.952 m and moves the stored point.
        assertRow(88.952, LAT + 0.0008, LNG);
    }

    @Test
    public void arrivedSendsTheKilometresAndStopsTracking() throws Exception {
        BNDemoMainActivity nav = startTracking();
        fix(LAT + 0.001, LNG); // 111.19 m
        // getNextStoppedService removes what it returns, so this loop empties the queue of stops
        // sent before arriving.
        while (shadowOf(nav).getNextStoppedService() != null) {
            // only the stop sent by 已到达 counts
        }
        nav.findViewById(R.id.arrive).performClick();
        Host.waitFor(nav::isFinishing);
        assertEquals("已到达", ShadowToast.getTextOfLatestToast());
        assertEquals("com.valnenix.LocationService", shadowOf(nav).getNextStoppedService().getAction());
        JSONArray orders = BaseDataService.getFinishDetaliOrder(Data.getUserInfo().getUserId(), "C", "0", "10", "1").getJSONArray("results");
        JSONObject order = orders.getJSONObject(0);
        for (int i = 0; !"1101".equals(order.getString("orderId")); i++) {
            order = orders.getJSONObject(i);
        }
        // carKil holds the stored distance in kilometres: 111.19 m gives 0.11119; type 5 follows
        // arriving.
        assertEquals(0.11119, order.getDouble("carKil"), 1e-9);
        assertEquals(5, order.getInt("type"));
    }

    @Test
    public void arrivedForAnUnknownOrderKeepsTheScreen() throws Exception {
        Intent next = navigationIntent();
        DetaliOrder order = (DetaliOrder) next.getSerializableExtra("DetaliOrder");
        // An order id the backend does not know makes the mileage upload fail, and the screen must
        // stay open.
        order.setOrderId("9999");
        BNDemoMainActivity nav = Robolectric.buildActivity(BNDemoMainActivity.class,
                next.putExtra("DetaliOrder", order)).setup().get();
        nav.findViewById(R.id.arrive).performClick();
        Host.waitFor(() -> "里程上传失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(nav.isFinishing());
    }

    @Test
    public void versionChangeDropsAndRecreatesTheTable() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a database left by another version, with an older table and a row
        SQLiteDatabase old = app.openOrCreateDatabase("mydata.db", 0, null);
        // The older table has no latitude column and holds one row, and the file is marked version
        // 2; creating the service must drop this table and recreate it empty.
        old.execSQL("CREATE TABLE db_Location (id INTEGER PRIMARY KEY AUTOINCREMENT, orderId TEXT, distance REAL)");
        old.execSQL("INSERT INTO db_Location (orderId, distance) VALUES (?, ?)", new Object[]{"1101", 500.0});
        old.setVersion(2);
        old.close();
        Data.setOrderId("1101");
        // no fix yet: a fix with the table emptied would find no row (the service expects one)
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        Robolectric.buildService(LocationService.class).create();
        // The 1101 row is gone, and COUNT(latitude) running without error proves that the
        // recreated table has the latitude column.
        assertTrue(rows().isEmpty());
        try (Cursor c = app.openOrCreateDatabase("mydata.db", 0, null)
                .rawQuery("SELECT COUNT(latitude) FROM db_Location", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(0, c.getInt(0));
        }
    }

    private BNDemoMainActivity openNavigation() throws Exception {
        return Robolectric.buildActivity(BNDemoMainActivity.class, navigationIntent()).setup().get();
    }

    /** Logs the driver in, opens my orders and taps 导航 on order 1101. */
    private Intent navigationIntent() throws Exception {
        DataParser.getUserInfo(BaseDataService.getUserInfo("2", "13800000000"));
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        // Waits until some visible list offers a row whose button reads 导航.
        Host.waitFor(() -> navButton(orders.getWindow().getDecorView()) != null);
        navButton(orders.getWindow().getDecorView()).performClick();
        return shadowOf(orders).getNextStartedActivity();
    }

    private BNDemoMainActivity startTracking() throws Exception {
        BNDemoMainActivity nav = openNavigation();
        Intent svc = shadowOf(nav).getNextStartedService();
        // Built with the intent the screen sent, then created and started once with start id 1.
        Robolectric.buildService(LocationService.class, svc).create().startCommand(0, 1);
        // Idling the main looper lets the service take its first fix, which is the start point
        // itself.
        shadowOf(Looper.getMainLooper()).idle(); // first fix: the start itself
        assertRow(0, LAT, LNG);
        return nav;
    }

    private static Button navButton(View view) {
        // Only visible lists are searched, so the hidden tab's rows are skipped; each row is
        // rebuilt from the adapter, and the first visible button reading 导航 is returned.
        if (view instanceof ListView && view.getVisibility() == View.VISIBLE) {
            ListView list = (ListView) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                Button b = row == null ? null : (Button) row.findViewById(R.id.order_state);
                if (b != null && b.getVisibility() == View.VISIBLE && "导航".contentEquals(b.getText())) {
                    return b;
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = navButton(((ViewGroup) view).getChildAt(i));
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    private static void fix(double lat, double lng) {
        Host.setLocation(lat, lng);
        idleScanSpan();
    }

    private static void idleScanSpan() {
        // Ten seconds of main-looper time, which these tests take as enough for the service to
        // pick up the newest location.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    private static List<Location> rows() {
        try {
            // Opens mydata.db through DbUtils and selects only the rows of order 1101.
            return DbUtils.create(RuntimeEnvironment.getApplication(), "mydata.db", 1, null)
                    .findAll(Selector.from(Location.class).where("orderId", "=", "1101"));
        } catch (Exception e) {
            // Wraps the checked exception so a failed read fails the test with it as the cause.
            throw new AssertionError(e);
        }
    }

    private static Location row() {
        List<Location> rows = rows();
        // Exactly one row must exist for the order.
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    private static void assertRow(double distance, double lat, double lng) {
        Location row = row();
        // The distance must match exactly (delta 0), so the service's rounding is checked as
        // stored; the coordinates allow 1e-9.
        assertEquals(distance, row.getDistance(), 0);
        assertEquals(lat, row.getLatitude(), 1e-9);
        assertEquals(lng, row.getLongitude(), 1e-9);
    }
}
