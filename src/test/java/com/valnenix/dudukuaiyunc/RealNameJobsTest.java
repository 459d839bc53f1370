/*
 * Checks the real-name verification screen and the take-orders switch against the backend that
 * Host starts. Each test first restores a saved login through login, then builds
 * AttestationActivity through attestation, which waits until the screen is either filled from the
 * server or ready to post. Photos reach the six slots through pick, which walks the album and crop
 * results. submit posts and returns the record the backend then holds, and served downloads its
 * stored images so they can be compared byte for byte. The switch tests open MainActivity through
 * main and read the user back with user; several tests change the static Define.BASEURL to force
 * failures.
 */
package com.valnenix.dudukuaiyunc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import config.Define;
import data.*;
import java.io.*;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import support.Host;
import utils.widget.views.WheelView;

/** Real-name verification (AttestationActivity, ChooseCityCarDialog) and MyFragment's take-orders switch. */
@RunWith(RobolectricTestRunner.class)
public class RealNameJobsTest {
    private static final String NEW_PHONE = "13900000001";
    /**
     * Slot ids in the order of the uploaded fields checked in
     * newDriverSubmitsAllSixPhotosAndGoesUnderReview: user1 positive, user2 negative, car3
     * driverLicense, user3 hole, car1 drivingLicense, car2 carImg.
     */
    private static final int[] SLOTS = {R.id.user1, R.id.user2, R.id.car3, R.id.user3, R.id.car1, R.id.car2};

    @Before
    public void setUp() {
        Host.startBackend();
        Host.grantAll();
        // The device location that each test uses unless it sets another.
        Host.setLocation(39.9042, 116.4074);
    }

    @After
    public void closeMain() {
        // Runs after each test, whether it passed or failed.
        Host.closeOpened();
    }

    @Test
    public void newDriverSubmitsAllSixPhotosAndGoesUnderReview() throws Exception {
        login(NEW_PHONE);
        Activity a = attestation(false);
        fill(a, "王五", "110101199001011234", "京B54321");
        chooseCityCar(a);
        File[] photos = new File[6];
        for (int i = 0; i < 6; i++) {
            // Shade i gives each slot a bitmap of a different width (20 + i by 10), so the six
            // uploaded files differ and a mixed-up slot would fail the byte comparison.
            photos[i] = pick(a, SLOTS[i], i);
        }
        JSONObject real = submit(a, NEW_PHONE);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The preselected first city and first car type come back as these ids.
        assertEquals("110100", real.getString("cityId"));
        assertEquals("1", real.getString("carTypeId"));
        String[] fields = {"positive", "negative", "driverLicense", "hole", "drivingLicense", "carImg"};
        for (int i = 0; i < 6; i++) {
            assertArrayEquals(fields[i], Files.readAllBytes(photos[i].toPath()), served(real, fields[i]));
        }

        // Reopening the screen for the same user shows the pending state and leaves the post
        // button without a click listener, so nothing can be submitted again.
        Activity b = attestation(true);
        assertEquals("您的信息正在审核中！", text(b, R.id.infotv));
        assertEquals("王五", text(b, R.id.name));
        assertEquals("北京/小面包车", text(b, R.id.city_car));
        assertFalse(b.findViewById(R.id.post).hasOnClickListeners());
    }

    @Test
    public void passedDriverResubmitsOnlyAfterPickingTheCarAgain() throws Exception {
        login("13800000000");
        Activity a = attestation(true);
        assertEquals("已通过实名认证~", text(a, R.id.infotv));
        assertEquals("李强", text(a, R.id.name));
        assertEquals("北京/小货车", text(a, R.id.city_car));
        for (int i = 0; i < 6; i++) {
            pick(a, SLOTS[i], i);
        }
        // Photos alone are not enough for a passed driver: the post is refused until city and car
        // are picked again, and the backend keeps isRealName at 2 meanwhile.
        a.findViewById(R.id.post).performClick();
        assertEquals("请重新确认车辆", ShadowToast.getTextOfLatestToast());
        assertEquals(2, user("13800000000").getInt("isRealName"));
        chooseCityCar(a);
        assertEquals("1", submit(a, "13800000000").getString("carTypeId"));
    }

    @Test
    public void submitChecksComeInOrder() throws Exception {
        login(NEW_PHONE);
        Activity a = attestation(false);
        View post = a.findViewById(R.id.post);
        // Each row fills the three fields and gives the toast expected next, and the checks run in
        // this order, so each row fixes only the earlier failure. Example: an id of 14 characters
        // is refused as malformed, while one of 15 characters passes that check and the plate
        // prompt shows.
        String[][] steps = {
            {"", "", "", "请输入真实姓名"},
            {"王五", "", "", "请输入身份证号码"},
            {"王五", "11010119900101", "", "请输入正确身份证号码"},
            {"王五", "110101900101123", "", "请输入车牌号"},
            {"王五", "110101199001011234", "京B54321", "请选择城市车型"},
        };
        for (String[] s : steps) {
            fill(a, s[0], s[1], s[2]);
            post.performClick();
            assertEquals(s[3], ShadowToast.getTextOfLatestToast());
        }
        Dialog d = openCityCar(a);
        ((WheelView) d.findViewById(R.id.city)).setCurrentItem(3);
        WheelView car = (WheelView) d.findViewById(R.id.car);
        Host.waitFor(() -> car.getViewAdapter().getItemsCount() == 1);
        d.findViewById(R.id.sure).performClick();
        post.performClick();
        assertEquals("该城市无车型，重新选择", ShadowToast.getTextOfLatestToast());
        chooseCityCar(a);
        post.performClick();
        assertEquals("请完善图片", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSlotPickedAgainReplacesItsPhoto() throws Exception {
        login(NEW_PHONE);
        Activity a = attestation(false);
        fill(a, "王五", "110101199001011234", "京B54321");
        chooseCityCar(a);
        for (int i = 0; i < 5; i++) {
            pick(a, SLOTS[i], i);
        }
        // Shade 6 makes a file unlike slot 0's first one, so the uploaded positive image proves
        // that the newer pick replaced the old.
        File again = pick(a, SLOTS[0], 6);
        // With slot 5 left empty, the post must still ask for the missing images.
        pick(a, SLOTS[5], -1); // a crop output that cannot be read fills no slot
        a.findViewById(R.id.post).performClick();
        assertEquals("请完善图片", ShadowToast.getTextOfLatestToast());
        pick(a, SLOTS[5], 5);
        assertArrayEquals(Files.readAllBytes(again.toPath()), served(submit(a, NEW_PHONE), "positive"));
    }

    @Test
    public void userInfoFailureClosesTheSpinner() {
        login(NEW_PHONE);
        String base = Define.BASEURL;
        // The test expects the user-info request to fail at this path; BASEURL is static, so
        // finally restores it to keep later tests on the working backend.
        Define.BASEURL = base + "/down";
        try {
            Robolectric.buildActivity(AttestationActivity.class).setup();
            // Passes once the latest dialog is the progress dialog and it has been dismissed.
            Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            Define.BASEURL = base;
        }
    }

    @Test
    public void movingTheCityWheelReloadsItsCarTypes() throws Exception {
        login(NEW_PHONE);
        Activity a = attestation(false);
        Dialog d = openCityCar(a);
        WheelView city = (WheelView) d.findViewById(R.id.city);
        WheelView car = (WheelView) d.findViewById(R.id.car);
        // The default first city lists 4 car types.
        assertEquals(4, car.getViewAdapter().getItemsCount());
        // One row up moves the city wheel to index 1, and waiting for the cars map to hold the
        // second city's entry shows that its car list was fetched.
        drag(city, -1);
        assertEquals(1, city.getCurrentItem());
        Host.waitFor(() -> "5".equals(Data.getCars_Id().get("小面包车")));
        assertEquals(2, car.getViewAdapter().getItemsCount());
        TextView shown = (TextView) city.getViewAdapter().getTestViews().get(1);
        TextView other = (TextView) city.getViewAdapter().getTestViews().get(0);
        assertEquals("上海", shown.getText().toString());
        // The selected item is drawn with a larger text size than its neighbour.
        assertTrue(shown.getTextSize() > other.getTextSize());
        // One row up on the car wheel selects its second car type, which the confirmed text shows
        // after the city.
        drag(car, -1);
        d.findViewById(R.id.sure).performClick();
        assertEquals("上海/小货车", text(a, R.id.city_car));
    }

    @Test
    public void onlyTheLastCitysCarsAreShownAndAFailedFetchKeepsNoCar() throws Exception {
        login(NEW_PHONE);
        Activity a = attestation(false);
        Dialog d = openCityCar(a);
        WheelView city = (WheelView) d.findViewById(R.id.city);
        drag(city, -1);
        // Returning to the first city before the second city's fetch ends must leave the first
        // city's 4 car types, so a late answer for a city no longer selected is not shown.
        drag(city, 1); // back to 北京 before 上海's cars came
        // Waits in real time before checking, giving the earlier fetch time to answer.
        Thread.sleep(500);
        Host.waitFor(() -> true);
        assertEquals(4, ((WheelView) d.findViewById(R.id.car)).getViewAdapter().getItemsCount());
        String base = Define.BASEURL;
        Define.BASEURL = "http://127.0.0.1:1"; // nothing listens: the fetch fails
        drag(city, -1);
        Thread.sleep(500);
        Host.waitFor(() -> true);
        Define.BASEURL = base;
        d.findViewById(R.id.sure).performClick();
        // After the failed fetch, the confirmed text holds the city with an empty car part.
        assertEquals("上海/", text(a, R.id.city_car));
    }

    @Test
    public void onlyAPassedDriverMaySwitchTakingOrders() throws Exception {
        MainActivity main = main(login(NEW_PHONE));
        main.findViewById(R.id.isgrab).performClick();
        // A user who is not yet verified is refused, and the backend state stays 0.
        assertEquals("您尚未实名认证或审核中", ShadowToast.getTextOfLatestToast());
        assertEquals(0, user(NEW_PHONE).getInt("state"));
    }

    @Test
    public void switchSendsTheFixAndStopsAndStartsTheGrabList() throws Exception {
        // A location that differs from setUp's, so the coordinates the switch stores can only come
        // from this fix.
        Host.setLocation(31.2304, 121.4737);
        MainActivity main = main(login("13800000000"));
        ImageView sw = (ImageView) main.findViewById(R.id.isgrab);
        LinearLayout grabs = (LinearLayout) main.findViewById(R.id.grabs);
        // A passed driver starts with the switch on and the grab list filling.
        assertEquals(R.mipmap.on, shadowOf(sw.getDrawable()).getCreatedFromResId());
        Host.waitFor(() -> grabs.getChildCount() > 0);
        // Switching off stores the current fix as coordinate1 and coordinate2, sets state 0, shows
        // the off icon and empties the grab list; switching on brings back state 1, the on icon
        // and the list.
        sw.performClick();
        Host.waitFor(() -> Data.getUserInfo().getState() == 0); // the user as refreshed from the backend
        JSONObject u = user("13800000000");
        assertEquals("31.2304", u.getString("coordinate1"));
        assertEquals("121.4737", u.getString("coordinate2"));
        assertEquals(R.mipmap.off, shadowOf(sw.getDrawable()).getCreatedFromResId());
        assertEquals(0, grabs.getChildCount());
        sw.performClick();
        Host.waitFor(() -> Data.getUserInfo().getState() == 1);
        assertEquals(R.mipmap.on, shadowOf(sw.getDrawable()).getCreatedFromResId());
        Host.waitFor(() -> grabs.getChildCount() > 0);
    }

    @Test
    public void aFailedSwitchClosesTheDialogAndStopsLocating() throws Exception {
        MainActivity main = main(login("13800000000"));
        String base = Define.BASEURL;
        Define.BASEURL = "http://127.0.0.1:1"; // nothing listens: the request fails
        main.findViewById(R.id.isgrab).performClick();
        Host.waitFor(() -> "状态修改失败".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
        Define.BASEURL = base;
        // After the URL is restored, the main clock moves on 2 s and 500 ms of real time pass; a
        // server state still at 1 then shows that nothing kept sending after the failure.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Thread.sleep(500);
        Host.waitFor(() -> true);
        assertEquals(1, user("13800000000").getInt("state"));
    }

    // Restores the saved login through LunchActivity, which fills Data, and returns its MainActivity intent.
    private static Intent login(String phone) {
        // commit writes synchronously, so the phone is stored before LunchActivity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("suyun", Context.MODE_PRIVATE)
                .edit().putString("phone", phone).commit();
        Activity lunch = Robolectric.buildActivity(LunchActivity.class).setup().get();
        // The wait ends once LunchActivity has queued its next activity, which
        // getNextStartedActivity then takes.
        Host.waitFor(() -> shadowOf(lunch).peekNextStartedActivity() != null);
        return shadowOf(lunch).getNextStartedActivity();
    }

    private static MainActivity main(Intent intent) {
        MainActivity main = Host.open(MainActivity.class, intent);
        // Waits until the city label leaves its locating text, then opens the my tab and waits
        // until the switch view exists.
        Host.waitFor(() -> !"定位中".equals(text(main, R.id.main_city)));
        main.findViewById(R.id.my).performClick();
        Host.waitFor(() -> main.findViewById(R.id.isgrab) != null);
        return main;
    }

    private static Activity attestation(boolean filled) {
        Activity a = Robolectric.buildActivity(AttestationActivity.class).setup().get();
        // A filled screen is ready once the name field shows the server's value, and an empty one
        // once the post button has its listener.
        Host.waitFor(filled ? () -> text(a, R.id.name).length() > 0 : () -> a.findViewById(R.id.post).hasOnClickListeners());
        return a;
    }

    private static void fill(Activity a, String name, String id, String plate) {
        ((EditText) a.findViewById(R.id.name)).setText(name);
        ((EditText) a.findViewById(R.id.idCd)).setText(id);
        ((EditText) a.findViewById(R.id.car_num)).setText(plate);
    }

    private static Dialog openCityCar(Activity a) {
        a.findViewById(R.id.city_car).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        WheelView car = (WheelView) d.findViewById(R.id.car);
        // The dialog is usable only once the car wheel has an adapter with items.
        Host.waitFor(() -> car.getViewAdapter() != null && car.getViewAdapter().getItemsCount() > 0);
        return d;
    }

    // Opens the city/car dialog and confirms its preselection (the first city and its first car type).
    private static void chooseCityCar(Activity a) {
        openCityCar(a).findViewById(R.id.sure).performClick();
    }

    // Picks a photo for a slot the way a user does: album, then crop (left unwritten for a negative shade);
    // returns the saved file that is uploaded.
    private static File pick(Activity a, int slot, int shade) throws Exception {
        // Moves the clock on by 2 ms before each pick.
        SystemClock.sleep(2);
        a.findViewById(slot).performClick();
        android.support.v7.app.AlertDialog chooser = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent album = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        // The crop request names its output file, and the test writes a JPEG there itself because
        // no crop app runs under Robolectric.
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (shade >= 0) {
            // Example: shade 0 writes a 20 by 10 bitmap and shade 5 a 25 by 10 one, both at JPEG
            // quality 90.
            Bitmap bm = Bitmap.createBitmap(20 + shade, 10, Bitmap.Config.ARGB_8888);
            try (FileOutputStream o = new FileOutputStream(out.getPath())) {
                bm.compress(Bitmap.CompressFormat.JPEG, 90, o);
            }
        }
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
        String name = new File(out.getPath()).getName();
        // The uploaded copy lies under Define.getPathBase() with the crop file's name minus its
        // last four characters; for example, x.jpg would give x.
        return new File(Define.getPathBase() + name.substring(0, name.length() - 4));
    }

    private static void drag(WheelView wheel, int rows) {
        // One row is taken as 40 dp: at density 1, rows = -1 moves the finger from y 100 to y 60.
        float step = wheel.getResources().getDisplayMetrics().density * 40;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 100, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 100 + rows * step, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 100 + rows * step, 0));
    }

    private static JSONObject user(String phone) throws Exception {
        return BaseDataService.getUserInfo("2", phone);
    }

    // Submits, waits for the screen to close and returns the real-name data the backend now holds (status 1).
    private static JSONObject submit(Activity a, String phone) throws Exception {
        a.findViewById(R.id.post).performClick();
        Host.waitFor(a::isFinishing);
        assertEquals(1, user(phone).getInt("isRealName"));
        return BaseDataService.getRealInfo(user(phone).getString("userId"));
    }

    private static byte[] served(JSONObject real, String field) throws Exception {
        // Downloads the stored image from Define.BASEADDR1 plus the path that the record holds.
        try (InputStream in = new URL(Define.BASEADDR1 + real.getString(field)).openStream()) {
            return in.readAllBytes();
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
