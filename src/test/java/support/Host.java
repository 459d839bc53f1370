package support;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.BackendServer;

/** The host's part for the launcher and the tests: backend, permissions, the device's location. */
public final class Host {
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    private Host() {
    }

    /** Builds and shows the screen; closeOpened() destroys it, so no timer that it starts outlives the test. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        OPENED.add(controller);
        return controller.get();
    }

    /** Destroys the screens that open() showed, through their own lifecycle. */
    public static void closeOpened() {
        while (!OPENED.isEmpty()) {
            OPENED.remove(0).destroy();
        }
    }

    /** Starts the backend replacement (once per JVM) with fresh seed data and points the app at it. */
    public static void startBackend() {
        int port = BackendServer.start(0);
        BackendServer.reset();
        System.setProperty("dudu.baseurl", "http://127.0.0.1:" + port);
        System.setProperty("dudu.parkurl", "http://127.0.0.1:" + port + "/park/nearPark.from");
    }

    /** Grants the permissions a user would allow. */
    public static void grantAll() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR);
    }

    /** Gives the device a fix and makes the three seeded cities known to its geocoder. */
    public static void setLocation(double latitude, double longitude) {
        DeviceGeocoder.place("北京市", 39.9042, 116.4074);
        DeviceGeocoder.place("上海市", 31.2304, 121.4737);
        DeviceGeocoder.place("广州市", 23.1291, 113.2644);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
