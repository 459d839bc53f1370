/*
 * Tests the account screens end to end under Robolectric, against a backend that Host starts
 * before each test. The flows covered are splash start-up, login by SMS code, the "my" tab, avatar
 * upload, and profile and pay-password edits. Each screen is built from the intent the previous
 * screen started, and results are passed back by hand with receiveResult. Data and Define.BASEURL
 * are static, so setUp resets the login state, and each test that points BASEURL at a local
 * HttpServer restores it in a finally block. Background work is awaited through Host.waitFor on a
 * visible effect: a toast, a finishing activity or a changed view.
 */
package com.valnenix.dudukuaiyunc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import config.Define;
import data.BaseDataService;
import data.Data;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import support.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {
    /**
     * The phone the backend has a user for. The other saved value used here, "00000", is what
     * logout writes, and splash treats it as not logged in.
     */
    private static final String PHONE = "13800000000";

    /**
     * Runs before every test, so each starts with the backend up, all permissions granted and a
     * fixed location. With that location, myPage waits for the current city to become 北京.
     */
    @Before
    public void setUp() {
        Host.startBackend();
        Host.grantAll();
        Host.setLocation(39.9042, 116.4074);
        Data.setIsLogin(false); // Data is static: the last test's login outlives it
        Data.setUserInfo(null);
        // Cities and the current city are cleared too, so a test can only see them after its own
        // splash has refilled them.
        Data.setUserPhone(null);
        Data.setCitys(null);
        Data.setCurrentCity(null);
    }

    @After
    public void closeMain() {
        Host.closeOpened();
    }

    @Test
    public void splashFillsCitiesAndOpensMainLoggedOut() {
        // splash returns the intent the launcher started. 深圳's entry checks that the name-to-id
        // map is filled alongside the ordered city list.
        assertEquals(MainActivity.class.getName(), splash("00000").getComponent().getClassName());
        assertArrayEquals(new String[]{"北京", "上海", "广州", "深圳"}, Data.getCitys());
        assertEquals("440300", Data.getCity_Id().get("深圳"));
        assertTrue(!Data.isLogin() && Data.getUserInfo() == null);
    }

    @Test
    public void splashRestoresSavedLogin() {
        // With PHONE saved, the same start-up also logs in and loads the profile before opening
        // MainActivity.
        assertEquals(MainActivity.class.getName(), splash(PHONE).getComponent().getClassName());
        assertTrue(Data.isLogin() && PHONE.equals(Data.getUserPhone()));
        assertEquals("李师傅", Data.getUserInfo().getUserName());
    }

    @Test
    public void splashCityFailureShowsMessageAndOpensNothing() throws Exception {
        // A saved phone makes start-up go on to fetch the profile after the cities, which the
        // third case needs.
        prefs().edit().putString("phone", PHONE).commit();
        // Each row is {city-list reply, reply to every other path, expected toast}. The third row
        // returns a valid but empty city list, so only the profile call fails.
        String[][] cases = {{"{\"code\":101}", "", "失败"}, {"oops", "", "失败"}, // a malformed reply
                {"{\"code\":100,\"results\":[]}", "oops", "用户信息获取失败"}}; // the profile fails
        // serve overwrites the static BASEURL, so the real value is kept here and put back after
        // each case.
        String base = Define.BASEURL;
        for (String[] c : cases) {
            HttpServer refusing = serve(c[0], c[1]);
            try {
                LunchActivity lunch = Robolectric.buildActivity(LunchActivity.class).setup().get();
                // The toast is the only sign the failure was handled. The wait ends as soon as the
                // matching text is the latest toast, and serve reset the toasts before this case.
                Host.waitFor(() -> c[2].equals(ShadowToast.getTextOfLatestToast()));
                // A failed start-up must not open MainActivity or any other screen.
                assertNull(shadowOf(lunch).getNextStartedActivity());
            } finally {
                // Restored even when an assertion fails, so the next case and later tests reach
                // the real backend again.
                Define.BASEURL = base;
                refusing.stop(0);
            }
        }
    }

    @Test
    public void failedUserInfoClosesTheDialogAndLogsNobodyIn() throws Exception {
        // The login screen is built, and the code is requested, while the real backend is still in
        // use, so a real code is typed before the server is swapped.
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        type(login, R.id.phone, PHONE);
        type(login, R.id.code, requestCode(login));
        String base = Define.BASEURL;
        for (String reply : new String[]{"{\"code\":101}", "oops"}) {
            // Login never asks for the city list, so that reply is empty. Every other request,
            // including the profile, gets the failing reply.
            HttpServer refusing = serve("", reply);
            try {
                tap(login, R.id.LogIn);
                // Both must hold: the profile-failure toast, and the loading dialog shown last is
                // no longer showing.
                Host.waitFor(() -> "用户信息获取失败".equals(ShadowToast.getTextOfLatestToast())
                        && !ShadowDialog.getLatestDialog().isShowing());
            } finally {
                Define.BASEURL = base;
                refusing.stop(0);
            }
            // Checked after each reply: no login was recorded and the login screen is still open
            // for another try.
            assertTrue(!Data.isLogin() && !login.isFinishing());
        }
    }

    @Test
    public void loginByCodeFromMyPageShowsNameAndAvatar() throws Exception {
        // Stores an 80×80 JPEG as user "1"'s avatar. The width check at the end of this test then
        // proves the avatar came from the backend. Code 100 is the backend's success code.
        assertEquals(100, BaseDataService.postIcon("1", Collections.singletonList(
                Collections.singletonMap("path", jpeg(80)))).getInt("code")); // the driver's avatar
        // Starts logged out, so tapping the name row asks for a login instead of opening the
        // profile.
        MainActivity main = myPage("00000");
        tap(main, R.id.user_name);
        IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LogInActivity.class.getName(), asked.intent.getComponent().getClassName());
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class, asked.intent).setup().get();
        type(login, R.id.phone, PHONE);
        String code = requestCode(login);
        // The code is parsed from the backend's stdout. The backend sends four digits.
        assertTrue(code.matches("\\d{4}"));
        TextView getCode = login.findViewById(R.id.getCode);
        // Right after a request, the button is disabled and counts down as digits followed by 秒.
        assertTrue(!getCode.isEnabled() && getCode.getText().toString().matches("\\d+秒"));
        // Advancing the main looper by 60 seconds must end the countdown and restore the button's
        // text and enabled state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(getCode.isEnabled() && "获取验证码".contentEquals(getCode.getText()));
        type(login, R.id.code, code);
        tap(login, R.id.LogIn);
        // Login runs in the background, so the test waits until the screen finishes itself.
        Host.waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(Data.isLogin());
        // A successful login saves the phone and the resolved city in the "suyun" preferences.
        assertEquals(PHONE, prefs().getString("phone", null));
        assertEquals("北京", prefs().getString("city", null));
        // The user id, "1", must have been set as the alias. This is checked through a log entry
        // under that tag whose message starts with "alias=1 ".
        assertTrue(ShadowLog.getLogsForTag("JPushInterface").stream().anyMatch(l -> l.msg.startsWith("alias=1 ")));

        // Robolectric does not route results between activities built separately, so the login
        // result is handed to MainActivity here.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertEquals("李师傅", text(main, R.id.username));
        ImageView avatar = main.findViewById(R.id.user_src);
        // The avatar loads in the background. A width of 80 shows it is the image uploaded at the
        // start of this test.
        Host.waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 80);
    }

    @Test
    public void loginChecksInOrder() {
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        TextView phone = login.findViewById(R.id.phone);
        TextView code = login.findViewById(R.id.code);
        // Eleven digits, but the leading 2 fails the phone check.
        phone.setText("23800000000");
        tap(login, R.id.getCode);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        code.setText("1234");
        assertToast(login, "请输入正确的手机号码");
        phone.setText(PHONE);
        code.setText("");
        assertToast(login, "请输入验证码");
        code.setText("1234");
        // The phone is valid, but no code has been requested yet, so login is refused as 手机号错误.
        assertToast(login, "手机号错误");
        String sent = requestCode(login);
        // Picks a code that surely differs from the one sent. For example, if 1111 was sent, 2222
        // is typed, so 验证码错误 is expected.
        code.setText(sent.equals("1111") ? "2222" : "1111");
        assertToast(login, "验证码错误");
        assertTrue(!login.isFinishing() && !Data.isLogin());
    }

    @Test
    public void myPageRowsThenLogout() {
        // Logged in, so every row below opens its own screen.
        MainActivity main = myPage(PHONE);
        assertEquals("李师傅", text(main, R.id.username));
        // rows and screens are parallel: rows[i] must start screens[i].
        int[] rows = {R.id.user_name, R.id.my_money, R.id.my_marks, R.id.attestationC, R.id.share_friend,
                R.id.notice_for, R.id.fare_stander, R.id.user_xieyi, R.id.about_us};
        Class<?>[] screens = {AlterUserActivity.class, BalanceActivity.class, MyMarksActivity.class,
                AttestationActivity.class, ShareFriendActivity.class, NoticeForActivity.class,
                ChargeStandardActivity.class, UserXieyiActivity.class, AboutUsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(screens[i].getName(), open(main, rows[i]));
        }
        // Order grabs appear in this container while the driver is taking orders. Logout must
        // empty it.
        android.view.ViewGroup grabs = main.findViewById(R.id.grabs);
        Host.waitFor(() -> grabs.getChildCount() == 1); // the driver is taking orders
        tap(main, R.id.over_bt);
        // Logout asks first, and only the positive button logs out.
        confirm();
        assertTrue(!Data.isLogin() && grabs.getChildCount() == 0);
        assertEquals("使用手机号登录", text(main, R.id.username));
        // Logout writes "00000" over the saved phone, which splash reads as logged out.
        assertEquals("00000", prefs().getString("phone", null));
        for (int i = 0; i < rows.length; i++) {
            // After logout, the first six rows (name through feedback) are sent to LogInActivity.
            // Fares, agreement and about still open without a login.
            assertEquals((i < 6 ? LogInActivity.class : screens[i]).getName(), open(main, rows[i]));
        }
        assertEquals(LogInActivity.class.getName(), open(main, R.id.my_order));
    }

    @Test
    public void avatarFromGalleryIsCroppedScaledUploadedAndShown() throws Exception {
        MainActivity main = myPage(PHONE);
        tap(main, R.id.user_src);
        // Confirming the dialog after tapping the avatar starts the gallery pick, checked just
        // below.
        confirm();
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Returns a media URI as if the user had picked a photo.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The picked image goes on to the system crop action with request code 10, and the crop
        // result arrives under that code.
        assertEquals(10, crop.requestCode);
        // The crop hands back a 250×250 bitmap in the "data" extra.
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888)));
        // The toast text starts with a space, and equals() must match it exactly.
        Host.waitFor(() -> " 图片上传成功".equals(ShadowToast.getTextOfLatestToast()));
        ImageView avatar = main.findViewById(R.id.user_src);
        // The 250-pixel crop is shown scaled to 150.
        assertEquals(150, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
        // Reads the stored icon path from the backend and downloads the file from BASEADDR1.
        String icon = BaseDataService.getUserInfo("2", PHONE).getString("icon");
        byte[] stored = new URL(Define.BASEADDR1 + icon).openStream().readAllBytes();
        assertEquals((byte) 0xFF, stored[0]); // a JPEG
        // The stored file is 150 high too, so the scaled image is what was uploaded.
        assertEquals(150, BitmapFactory.decodeByteArray(stored, 0, stored.length).getHeight());
    }

    @Test
    public void avatarOpensTheAlbumWithoutStoragePermission() {
        // Only storage write access is denied. Every other permission stays granted from setUp.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = myPage(PHONE);
        tap(main, R.id.user_src);
        confirm();
        // Even without storage permission, confirming still opens the album.
        assertEquals(Intent.ACTION_PICK, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void profileSavesAndMyPageShowsIt() throws Exception {
        MainActivity main = myPage(PHONE);
        tap(main, R.id.user_name);
        IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        AlterUserActivity profile = Robolectric.buildActivity(AlterUserActivity.class, asked.intent).setup().get();
        // The form is filled from the stored profile.
        assertEquals("35", text(profile, R.id.age));
        TextView name = profile.findViewById(R.id.name);
        assertEquals("李师傅", name.getText().toString());
        // A name of only spaces counts as empty, so the form is not sent.
        name.setText(" ");
        tap(profile, R.id.sure);
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        name.setText("王师傅");
        type(profile, R.id.address, "北京市朝阳区");
        type(profile, R.id.age, "40");
        tap(profile, R.id.sex_female);
        tap(profile, R.id.sure);
        Host.waitFor(profile::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        // Saving updates the in-memory user as well as the backend.
        assertEquals("王师傅", Data.getUserInfo().getUserName());
        JSONObject user = BaseDataService.getUserInfo("2", PHONE);
        // The three fields are joined with | so a single assertion compares them all.
        assertEquals("北京市朝阳区|40|女", user.getString("address") + "|" + user.getString("age") + "|" + user.getString("sex"));
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertEquals("王师傅", text(main, R.id.username));
    }

    @Test
    public void payPasswordChecksThenChanges() throws Exception {
        // Logs in through start-up, so Data holds a user whose pay password can be changed.
        splash(PHONE);
        AlterUserActivity profile = Robolectric.buildActivity(AlterUserActivity.class).setup().get();
        tap(profile, R.id.alter_pw);
        AlterPwActivity pw = Robolectric.buildActivity(AlterPwActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        TextView old = pw.findViewById(R.id.pw), pw1 = pw.findViewById(R.id.pw1), pw2 = pw.findViewById(R.id.pw2);
        // With only the new password filled, the form is refused as incomplete.
        pw1.setText("654321");
        tap(pw, R.id.sure);
        assertEquals("请确认填入数据不为空", ShadowToast.getTextOfLatestToast());
        old.setText("000000");
        pw2.setText("654320");
        tap(pw, R.id.sure);
        assertEquals("前后密码不一致", ShadowToast.getTextOfLatestToast());
        // A mismatch also clears the confirmation field.
        assertEquals("", pw2.getText().toString());
        pw2.setText("654321");
        old.setText("123456");
        // A stale name is planted. Reading the real name back after success shows that the user
        // info was reloaded from the backend.
        Data.getUserInfo().setUserName("stale");
        tap(pw, R.id.sure);
        Host.waitFor(pw::isFinishing);
        assertEquals("支付密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("李师傅", Data.getUserInfo().getUserName());
        assertEquals(100, BaseDataService.alterpw("1", "111111", "654321").getInt("code"));
    }

    @Test
    public void refusedPayPasswordClosesTheLoadingDialog() {
        splash(PHONE);
        AlterPwActivity pw = Robolectric.buildActivity(AlterPwActivity.class).setup().get();
        ((TextView) pw.findViewById(R.id.pw)).setText("000000"); // not the pay password
        ((TextView) pw.findViewById(R.id.pw1)).setText("654321");
        ((TextView) pw.findViewById(R.id.pw2)).setText("654321");
        tap(pw, R.id.sure);
        // Waits for the failure toast, and also for the loading dialog to have been shown and then
        // closed.
        Host.waitFor(() -> "支付密码修改失败".equals(ShadowToast.getTextOfLatestToast())
                && ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Points the app at a server that answers the city list with cities and all else with other. */
    private static HttpServer serve(String cities, String other) throws Exception {
        // Port 0 lets the system pick a free port. The real port is read back when BASEURL is
        // built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Only a path ending in allcity.do, the city list, gets the first reply. Every other
            // request gets the second.
            byte[] body = (ex.getRequestURI().getPath().endsWith("allcity.do") ? cities : other).getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            // Closing the exchange ends the reply, so the app's request completes.
            ex.close();
        });
        server.start();
        // Points the static base URL at this server. The caller must restore it and stop the
        // server.
        Define.BASEURL = "http://127.0.0.1:" + server.getAddress().getPort();
        // Toasts are cleared so a wait cannot match a toast left from an earlier step.
        ShadowToast.reset();
        return server;
    }

    private static SharedPreferences prefs() {
        // "suyun" is the preferences file the app reads the saved phone and city from.
        return RuntimeEnvironment.getApplication().getSharedPreferences("suyun", Context.MODE_PRIVATE);
    }

    private static Intent splash(String savedPhone) {
        // commit() writes at once, so the phone is saved before the launcher reads it.
        prefs().edit().putString("phone", savedPhone).commit();
        LunchActivity lunch = Robolectric.buildActivity(LunchActivity.class).setup().get();
        // Peeks first so the intent stays queued, then takes it off the queue to return it.
        Host.waitFor(() -> shadowOf(lunch).peekNextStartedActivity() != null);
        return shadowOf(lunch).getNextStartedActivity();
    }

    /** Splash with the given saved phone, then MainActivity on its "my" tab. */
    private static MainActivity myPage(String savedPhone) {
        MainActivity main = Host.open(MainActivity.class, splash(savedPhone));
        // The city comes from the location set in setUp.
        Host.waitFor(() -> "北京".equals(Data.getCurrentCity()));
        tap(main, R.id.my);
        // The "my" tab's views exist only after the tab is shown.
        Host.waitFor(() -> main.findViewById(R.id.username) != null);
        return main;
    }

    /** Taps "get code" and reads the code the SMS gateway would text. */
    private static String requestCode(LogInActivity login) {
        // The backend prints the SMS it would send. Stdout is captured while the code is
        // requested, and restored in finally even if the wait fails.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            tap(login, R.id.getCode);
            Host.waitFor(() -> "验证码获取成功".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setOut(out);
        }
        // Takes the digits printed after the phone in the SMS line. m.find() fails the test if no
        // such line was printed.
        Matcher m = Pattern.compile("SMS to " + PHONE + ": 验证码 (\\d+)").matcher(log.toString());
        assertTrue(m.find());
        return m.group(1);
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static void assertToast(LogInActivity login, String message) {
        tap(login, R.id.LogIn);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    /** Taps the positive button of the dialog shown last. */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> true);
    }

    private static String open(Activity host, int id) {
        tap(host, id);
        // Taking the intent off the queue means the next call reads the activity started by its
        // own tap.
        return shadowOf(host).getNextStartedActivity().getComponent().getClassName();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Writes a size×size bitmap as JPEG at quality 90 to icon.jpg in the cache, and returns its
     * path. Each call overwrites the same file.
     */
    private static String jpeg(int size) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "icon.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }
}
