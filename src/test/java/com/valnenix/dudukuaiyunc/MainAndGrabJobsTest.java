/*
 * Drives the main screen, the city picker, the grab list, the order detail and the cancel-reason
 * screens under Robolectric against the backend that Host starts, and checks both what the screens
 * show and what BaseDataService reports afterwards. setUp clears the login, user and city held in
 * Data and fixes the device location. Most tests then call start, which seeds the phone and city
 * in the suyun preferences, lets LunchActivity restore the login and opens MainActivity with the
 * intent it launched. The helpers read rows, order ids, dialogs and toasts off the live views
 * through Host.waitFor, because backend replies arrive after the triggering call returns.
 */
package com.valnenix.dudukuaiyunc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.*;
import android.widget.*;
import data.BaseDataService;
import data.Data;
import fragment.*;
import java.security.Permission;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import maxwin.view.XListView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import support.DeviceGeocoder;
import support.Host;

/** Main screen, city picker, grab list, grab detail and cancel. */
@RunWith(RobolectricTestRunner.class)
public class MainAndGrabJobsTest {
    /**
     * The login that every start call restores through the preferences.
     */
    private static final String PHONE = "13800000000";
    private static final int OK = AlertDialog.BUTTON_POSITIVE;
    /**
     * Set by start, or opened directly by fixWithoutCityShowsLocationFailed; start closes the
     * previous screen first, so a test that calls start twice checks only the latest screen.
     */
    private MainActivity main;

    /**
     * Data keeps login, user and city in static fields that outlive a test, so they are reset
     * here; the tests expect 39.9042, 116.4074 to resolve to 北京.
     */
    @Before
    public void setUp() {
        Host.startBackend();
        Host.grantAll();
        Host.setLocation(39.9042, 116.4074);
        Data.setIsLogin(false);
        Data.setUserInfo(null);
        Data.setLocationCity(null);
    }

    @After
    public void closeMain() {
        Host.closeOpened();
    }

    /**
     * The first fix must set both the location city and the current city, and no further lookups
     * may follow; while logged in, my_order opens MyOrderActivity; each tab swaps in its fragment
     * and title.
     */
    @Test
    public void firstFixNamesCityLoadsGrabListAndTabsSwitch() {
        start(PHONE, null);
        waitRows(6);
        assertEquals("北京", Data.getLocationCity());
        assertEquals("北京 北京", current());
        // Counting lookups now lets the two extra seconds of idling show whether tracking went on
        // after the first fix.
        int asked = DeviceGeocoder.lookups;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(asked, DeviceGeocoder.lookups); // no more fixes after the first
        main.findViewById(R.id.my_order).performClick();
        assertEquals(MyOrderActivity.class.getName(), nextName(main));
        tab(R.id.park);
        assertEquals("停车场", text(main, R.id.title));
        assertTrue(shown() instanceof ParkFragment);
        tab(R.id.my);
        assertTrue(shown() instanceof MyFragment);
        tab(R.id.grab);
        assertEquals("抢单", text(main, R.id.title));
        assertTrue(shown() instanceof GrabFragment);
    }

    @Test
    public void backAsksToExitAndConfirmSavesCityAndPhoneAndStopsTracking() {
        start(PHONE, null);
        // Down then up, as a real key press sends them; the exit dialog must appear without the
        // activity finishing.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = dialog("是否要退出");
        assertFalse(main.isFinishing()); // the dialog waits for the answer
        // Confirming calls System.exit, so a manager that allows everything except exit turns that
        // call into a SecurityException and keeps the test JVM alive; the finally block restores
        // the previous manager even if no exit happens.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            click(exit, OK);
            fail();
        } catch (SecurityException exited) {
            // the process ends here
        } finally {
            System.setSecurityManager(before);
        }
        // Robolectric records killProcess instead of ending the JVM, so the kill can be checked
        // after the exception.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertEquals("北京", prefs().getString("city", null));
        assertEquals(PHONE, prefs().getString("phone", null));
        // Location tracking stops only if the stopped service intent carries this action.
        assertEquals("com.valnenix.LocationService",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getAction());
    }

    @Test
    public void fixWithoutCityShowsLocationFailed() {
        Host.setLocation(10, 10); // no known city nearby
        // Opened directly, with no LunchActivity and no login, so only the city label is checked.
        main = Host.open(MainActivity.class, null);
        Host.waitFor(() -> "定位失败".equals(text(main, R.id.main_city)));
    }

    @Test
    public void pickedCityBecomesCurrentAndReloadsGrabListAndParkTab() {
        start(PHONE, null);
        tab(R.id.park);
        main.findViewById(R.id.city).performClick();
        // The park tab is open first so that the picked city can be seen to reload it as well as
        // the grab list.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        CityActivity cities = Robolectric.buildActivity(CityActivity.class, pick).setup().get();
        assertEquals("北京", text(cities, R.id.current_city));
        ListView lv = cities.findViewById(R.id.city_lv);
        // Four cities are listed and item 1 is 上海; the picker's result is delivered to main by
        // hand with receiveResult, because each activity here is built on its own.
        assertEquals(4, lv.getAdapter().getCount());
        assertEquals("上海", lv.getAdapter().getItem(1));
        lv.performItemClick(null, 1, 1);
        shadowOf(main).receiveResult(pick, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertEquals("上海 上海", current());
        ListView parks = main.findViewById(R.id.park_list);
        // After the switch to 上海, the park list settles at three entries and the grab list at two
        // rows.
        Host.waitFor(() -> parks.getAdapter().getCount() == 3);
        waitRows(2);
    }

    @Test
    public void pickerWithExtrasHidesLocatedCityAndBackOpensMain() {
        // With a from extra the picker hides the located-city row and its label, and back starts
        // MainActivity while the result stays cancelled.
        Intent extras = new Intent().putExtra("from", "fares");
        CityActivity cities = Robolectric.buildActivity(CityActivity.class, extras).setup().get();
        assertEquals(View.GONE, vis(cities, R.id.current_city));
        assertEquals(View.GONE, vis(cities, R.id.tv1));
        cities.findViewById(R.id.city_back).performClick();
        assertEquals(MainActivity.class.getName(), nextName(cities));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cities).getResultCode());
    }

    @Test
    public void grabTakesOrderOffListAndTakenOrderIsRefused() throws Exception {
        start(PHONE, null);
        waitRows(6);
        String first = orderIds().get(0);
        row(0).findViewById(R.id.grab).performClick();
        waitToast("抢单成功,请等待货主选定司机");
        // The list stays at six rows with the grabbed order gone, so the rows are reloaded rather
        // than the grabbed one only being deleted.
        Host.waitFor(() -> rows() == 6 && !orderIds().contains(first));
        // A row view built before the backend grab still holds that order, so tapping it must get
        // the refusal toast.
        View stale = row(0);
        BaseDataService.grab("1", orderIds().get(0));
        stale.findViewById(R.id.grab).performClick();
        waitToast("抢单失败，货主已取消订单");
    }

    @Test
    public void rowOpensDetailWhichShowsOrderCancelsAndGrabs() throws Exception {
        start(PHONE, null);
        waitRows(6);
        // Order 1003 shows only the second service line; 1004 shows a total of 129.0元, the
        // no-unload-time text and a hidden over view. Cancel passes orderId to ReasonActivity, and
        // grab_bt finishes the screen once the order has left the waiting list.
        DetaliOrderActivity d = detail("1003");
        assertEquals(View.GONE, vis(d, R.id.service1));
        assertEquals(View.VISIBLE, vis(d, R.id.service2));
        d = detail("1004");
        assertEquals("129.0元", text(d, R.id.totalmoney));
        assertEquals("暂无卸货时间", text(d, R.id.takeover_time));
        assertEquals(View.GONE, vis(d, R.id.over));
        d.findViewById(R.id.order_quxiao).performClick();
        Intent reason = next(d);
        assertEquals(ReasonActivity.class.getName(), reason.getComponent().getClassName());
        assertEquals("1004", reason.getStringExtra("orderId"));
        d.findViewById(R.id.grab_bt).performClick();
        Host.waitFor(d::isFinishing);
        assertFalse(waiting().contains("1004"));
    }

    @Test
    public void reasonIsRequiredAndCancelsOwnOrderOrTurnsDownWaitingOne() throws Exception {
        login(PHONE);
        ReasonActivity r = reason("1101");
        // Posting with no reason chosen only shows a toast. 1101 is one of the user's own orders,
        // so after cancelling it appears among the type-0 entries of the finished list. 1001 is a
        // waiting order and must drop out of the type-1 list.
        r.findViewById(R.id.post).performClick();
        assertEquals("请选择取消原因", ShadowToast.getTextOfLatestToast());
        assertFalse(r.isFinishing());
        r.findViewById(R.id.reason2).performClick();
        r.findViewById(R.id.post).performClick();
        Host.waitFor(r::isFinishing);
        assertTrue(ids(BaseDataService.getFinishDetaliOrder("1", "C", "1", "20", "1"), 0).contains("1101"));
        ReasonActivity w = reason("1001");
        w.findViewById(R.id.reason1).performClick();
        w.findViewById(R.id.post).performClick();
        Host.waitFor(w::isFinishing);
        assertFalse(waiting().contains("1001"));
    }

    @Test
    public void pagingSixThenOneAppendedThenEnds() throws Exception {
        // Grabbing 1008 first leaves seven orders in 北京: page one holds six, scrolling to row 5
        // appends one, and scrolling to row 6 must not ask for a third page, so exactly two
        // allgrap.do requests are logged.
        BaseDataService.grab("1", "1008");
        start(PHONE, null);
        waitRows(6);
        list().setSelection(5);
        waitRows(7);
        list().setSelection(6);
        settle();
        assertEquals(7, rows());
        assertEquals(2, ShadowLog.getLogsForTag("HttpClientUtils").stream()
                .filter(l -> l.msg.contains("allgrap.do")).count());
    }

    @Test
    public void updateDataZeroClearsAndStopsOneRebuilds() throws Exception {
        start(PHONE, null);
        waitRows(6);
        // A second argument of 0 empties the container and keeps it empty past settle; 1 rebuilds
        // the list for the city given (two rows for 上海), but not while logged out, when my_order
        // asks for a login with a result.
        main.getgrab("北京", 0);
        settle();
        assertEquals(0, grabs().getChildCount());
        main.getgrab("上海", 1);
        waitRows(2);
        Data.setIsLogin(false);
        main.getgrab("北京", 1);
        settle();
        assertEquals(0, grabs().getChildCount());
        main.findViewById(R.id.my_order).performClick();
        assertEquals(LogInActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void removedGrabListStopsRefreshing() throws Exception {
        start(PHONE, null);
        // The test asserts nothing; it passes if the rebuild left pending by getgrab raises
        // nothing during settle after its GrabFragment is removed.
        main.getgrab("北京", 1); // next rebuild in 1 s
        main.getSupportFragmentManager().beginTransaction().remove(grabFragment()).commitNow();
        settle();
    }

    @Test
    public void savedCityBranches() {
        // A saved city equal to the located one shows no dialog and loads six rows.
        start(PHONE, "北京");
        waitRows(6);
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        for (int which : new int[]{OK, AlertDialog.BUTTON_NEGATIVE}) {
            // A different saved city asks whether to switch: OK moves to 北京 with six rows,
            // negative keeps 上海 with two.
            start(PHONE, "上海");
            click(dialog("当前定位城市是北京,是否切换"), which);
            String city = which == OK ? "北京" : "上海";
            assertEquals(city + " " + city, current());
            waitRows(which == OK ? 6 : 2);
        }
    }

    // LunchActivity restores the saved login and opens MainActivity, whose first fix is awaited.
    private LunchActivity login(String phone) {
        // commit writes synchronously, so the LunchActivity built on the next line reads the
        // phone.
        prefs().edit().putString("phone", phone).commit();
        LunchActivity lunch = Robolectric.buildActivity(LunchActivity.class).setup().get();
        // LunchActivity starts MainActivity only after restoring the login, so the started intent
        // marks when that is done.
        Host.waitFor(() -> shadowOf(lunch).peekNextStartedActivity() != null);
        return lunch;
    }

    private void start(String phone, String savedCity) {
        Host.closeOpened();
        // Removing the key rather than storing null leads MainActivity into its branch for no
        // saved city.
        SharedPreferences.Editor e = prefs().edit();
        (savedCity == null ? e.remove("city") : e.putString("city", savedCity)).commit();
        // The intent that LunchActivity started is reused, so MainActivity gets whatever extras
        // the login passes.
        main = Host.open(MainActivity.class, next(login(phone)));
        // Waiting for the first fix means every caller starts from a known location city.
        Host.waitFor(() -> Data.getLocationCity() != null);
    }

    private DetaliOrderActivity detail(String orderId) {
        // Clicking a row only records the intent it starts, so the detail screen is built from
        // that intent.
        row(orderIds().indexOf(orderId)).performClick();
        return Robolectric.buildActivity(DetaliOrderActivity.class, next(main)).setup().get();
    }

    private ReasonActivity reason(String orderId) {
        return Robolectric.buildActivity(ReasonActivity.class, new Intent().putExtra("orderId", orderId)).setup().get();
    }

    // The orders of a reply in the given state.
    private static List<String> ids(JSONObject reply, int state) throws Exception {
        // Keeps, in reply order, the orderId text of each result whose type equals state; a
        // missing type reads as 0 through optInt.
        JSONArray a = reply.getJSONArray("results");
        return IntStream.range(0, a.length()).mapToObj(a::optJSONObject).filter(o -> o.optInt("type") == state)
                .map(o -> o.optString("orderId")).collect(Collectors.toList());
    }

    private static SharedPreferences prefs() {
        // The same file serves login, start and the exit test.
        return RuntimeEnvironment.getApplication().getSharedPreferences("suyun", Context.MODE_PRIVATE);
    }

    private static Intent next(Activity a) {
        // Robolectric removes the intent it returns, so each call takes the next started activity
        // and no intent can be read twice.
        return shadowOf(a).getNextStartedActivity();
    }

    private static String nextName(Activity a) {
        return next(a).getComponent().getClassName();
    }

    // The current city in Data and on the main screen.
    private String current() {
        // Joined so that one string, such as 北京 北京, shows whether Data and the label agree.
        return Data.getCurrentCity() + " " + text(main, R.id.main_city);
    }

    private List<String> waiting() throws Exception {
        // Page 1 of 20 grab orders for user 1 in city 110100, keeping type-1 entries only, which
        // the tests treat as still waiting.
        return ids(BaseDataService.getGrabs("1", "110100", "20", "1"), 1);
    }

    private static int vis(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void waitToast(String text) {
        Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    // Longer than the grab list's first rebuild (1 s), so a timer left running would show.
    private static void settle() throws InterruptedException {
        // The sleep lets the timers come due, and the wait on an always-true condition then gives
        // queued main-looper work its turn.
        Thread.sleep(1300);
        Host.waitFor(() -> true);
    }

    private static AlertDialog dialog(String message) {
        // Waits for any AlertDialog and then checks only the start of its message.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) d.findViewById(android.R.id.message)).getText().toString().startsWith(message));
        return d;
    }

    // The dialog hands the click on to its listener through the main looper.
    private static void click(AlertDialog dialog, int which) {
        // The button's own listener runs at once, but the caller's listener needs the looper turn
        // that follows.
        dialog.getButton(which).performClick();
        Host.waitFor(() -> true);
    }

    private void tab(int id) {
        ((RadioGroup) main.findViewById(R.id.rg)).check(id);
        Host.waitFor(() -> true);
    }

    private Fragment shown() {
        // Exactly one fragment is expected to be showing; get throws if all of them are hidden.
        return main.getSupportFragmentManager().getFragments().stream().filter(f -> !f.isHidden()).findFirst().get();
    }

    private GrabFragment grabFragment() {
        // Relies on the grab fragment being the first one added to the manager.
        return (GrabFragment) main.getSupportFragmentManager().getFragments().get(0);
    }

    private ViewGroup grabs() {
        return main.findViewById(R.id.grabs);
    }

    private XListView list() {
        // The list lives inside the container's first child, so an emptied container yields null
        // here.
        return grabs().getChildCount() == 0 ? null : grabs().getChildAt(0).findViewById(R.id.xListView);
    }

    private int rows() {
        // Returns -1 when there is no list at all, so that an empty list (0) is told apart from
        // one that has been cleared away.
        return list() == null ? -1 : list().getAdapter().getCount();
    }

    private void waitRows(int n) {
        Host.waitFor(() -> rows() == n);
    }

    private List<String> orderIds() {
        // Each adapter item is a Map whose orderId is read as text.
        return IntStream.range(0, rows()).mapToObj(i -> ((Map<?, ?>) list().getAdapter().getItem(i)).get("orderId")
                .toString()).collect(Collectors.toList());
    }

    private View row(int position) {
        // A fresh view built with no convertView, so its buttons act on the adapter's data at the
        // moment it is built.
        return list().getAdapter().getView(position, null, list());
    }
}
