/*
 * Tests the read-mostly screens reached from MainActivity: fares by city, the invite code and its
 * QR image, feedback, the agreement and about texts, and the parking tab. setUp logs in through
 * the real start-up and opens MainActivity, which every test then uses. Screens are built from the
 * intents MainActivity starts, and city choices go through a real CityActivity whose result is
 * handed back by hand. Asynchronous loads are awaited with Host.waitFor until a list or toast
 * shows the expected state.
 */
package com.valnenix.dudukuaiyunc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import bean.Car_typeMoney;
import bean.Park;
import config.Define;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import support.Host;

/** Fares, invite, feedback, agreement and about, parking. */
@RunWith(RobolectricTestRunner.class)
public class InfoJobsTest {

    /**
     * Set in setUp, and shared by the helpers and tests of one run.
     */
    private Activity main;

    @Before
    public void setUp() {
        Host.startBackend();
        Host.grantAll();
        Host.setLocation(39.9042, 116.4074);
        // A saved phone makes start-up log in, which the "my" rows need.
        RuntimeEnvironment.getApplication().getSharedPreferences("suyun", Context.MODE_PRIVATE)
                .edit().putString("phone", "13800000000").commit();
        Activity lunch = Robolectric.buildActivity(LunchActivity.class).setup().get();
        Host.waitFor(() -> shadowOf(lunch).peekNextStartedActivity() != null);
        main = Host.open(MainActivity.class, shadowOf(lunch).getNextStartedActivity());
        TextView mainCity = main.findViewById(R.id.main_city);
        // The title shows 北京 once the city has been resolved from the location.
        Host.waitFor(() -> "北京".equals(mainCity.getText().toString()));
    }

    @After
    public void closeMain() {
        Host.closeOpened();
    }

    /** Clicks a row of the "my" tab and builds the screen it starts. */
    private <T extends Activity> T openFromMy(int row, Class<T> type) {
        // The tab is clicked every time because its rows exist only while it is shown. The wait
        // covers a tab that builds its views late.
        main.findViewById(R.id.my).performClick();
        Host.waitFor(() -> main.findViewById(row) != null);
        main.findViewById(row).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Picks a city in the picker that caller started for result and hands the result back. */
    private CityActivity pickCity(Activity caller, String city) {
        // Peeks at the for-result intent without removing it, because the same intent is needed to
        // route the result back.
        Intent toPicker = shadowOf(caller).peekNextStartedActivityForResult().intent;
        CityActivity picker = Robolectric.buildActivity(CityActivity.class, toPicker).setup().get();
        ListView list = picker.findViewById(R.id.city_lv);
        // Clicks every row whose item equals the city. A name that is not listed clicks nothing,
        // and the isFinishing check then fails.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (city.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
            }
        }
        assertTrue(picker.isFinishing());
        // Robolectric does not deliver results between separately built activities, so the
        // picker's code and intent are passed to the caller here.
        shadowOf(caller).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return picker;
    }

    private static String fareNames(ListView table) {
        StringBuilder s = new StringBuilder();
        ListAdapter a = table.getAdapter();
        // A table with no adapter yet reads as empty instead of throwing.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            // Each name is followed by a comma, so an empty table gives "" and four types give a
            // string ending in ",".
            s.append(((Car_typeMoney) a.getItem(i)).getCarTypeName()).append(',');
        }
        return s.toString();
    }

    private ChargeStandardActivity faresOpened() {
        ChargeStandardActivity fares = openFromMy(R.id.fare_stander, ChargeStandardActivity.class);
        ListView table = fares.findViewById(R.id.city_stander_fare);
        // The fares screen opens on the current city, shown as its title.
        assertEquals("北京", ((TextView) fares.findViewById(R.id.title)).getText().toString());
        Host.waitFor(() -> fareNames(table).equals("小面包车,中面包车,小货车,中货车,"));
        return fares;
    }

    @Test
    public void faresShowCityTableAndReloadForPickedCity() {
        ChargeStandardActivity fares = faresOpened();
        fares.findViewById(R.id.title).performClick();
        CityActivity picker = pickCity(fares, "上海");
        // When opened from the fares screen, the picker hides its current-city row.
        assertEquals(View.GONE, picker.findViewById(R.id.current_city).getVisibility());
        assertEquals("上海", ((TextView) fares.findViewById(R.id.title)).getText().toString());
        ListView table = fares.findViewById(R.id.city_stander_fare);
        // The table reloads for the picked city, which offers only two vehicle types.
        Host.waitFor(() -> fareNames(table).equals("小面包车,小货车,"));
    }

    @Test
    public void faresCityWithoutServiceClearsTableAndSaysSo() {
        ChargeStandardActivity fares = faresOpened();
        fares.findViewById(R.id.title).performClick();
        pickCity(fares, "深圳");
        ListView table = fares.findViewById(R.id.city_stander_fare);
        // String.valueOf turns a missing toast into "null", so the wait keeps polling instead of
        // throwing.
        Host.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("本地暂未开通"));
        // A city without service leaves the table empty, not showing the previous city's fares.
        assertEquals("", fareNames(table));
    }

    @Test
    public void faresLoadFailureForPickedCityClearsTableAndSaysSo() {
        ChargeStandardActivity fares = faresOpened();
        fares.findViewById(R.id.title).performClick();
        ListView table = fares.findViewById(R.id.city_stander_fare);
        String base = Define.BASEURL;
        // Adding /down makes the fare request fail against the backend. The real value is restored
        // in finally.
        Define.BASEURL = base + "/down";
        try {
            pickCity(fares, "上海");
            Host.waitFor(() -> fareNames(table).isEmpty());
        } finally {
            Define.BASEURL = base;
        }
        // Checked after BASEURL is restored, since the failure toast was already shown before the
        // table emptied.
        assertEquals("数据加载失败，请检查网络", ShadowToast.getTextOfLatestToast());
    }

    /** Opens the invite screen and its QR dialog; returns the dialog's image. */
    private Bitmap inviteQr(ShareFriendActivity invite) {
        invite.findViewById(R.id.show_yqma).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's image must be a bitmap drawable, and the tests read its pixels.
        return ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.my_yqma)).getDrawable()).getBitmap();
    }

    @Test
    public void inviteShowsCodeQrAndSharesLink() {
        ShareFriendActivity invite = openFromMy(R.id.share_friend, ShareFriendActivity.class);
        assertEquals("DD0001", ((TextView) invite.findViewById(R.id.text_ma)).getText().toString());
        Bitmap qr = inviteQr(invite);
        assertEquals(300, qr.getWidth());
        assertEquals(300, qr.getHeight());
        invite.findViewById(R.id.share).performClick();
        // The share button starts a chooser, whose EXTRA_INTENT is the plain-text send carrying
        // the invite link.
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/FileManagerService/img/fenxiang/fenxiang2.html"));
    }

    @Test
    public void inviteQrPixelsDecodeToTheCode() throws Exception {
        Bitmap qr = inviteQr(openFromMy(R.id.share_friend, ShareFriendActivity.class));
        // Copies the 300×300 pixels row by row (stride 300) into the int array that
        // RGBLuminanceSource reads, and decodes them as a QR code.
        int[] pixels = new int[300 * 300];
        qr.getPixels(pixels, 0, 300, 0, 0, 300, 300);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(300, 300, pixels)));
        assertEquals("DD0001", new QRCodeReader().decode(image).getText());
    }

    @Test
    public void feedbackRefusesBlankThenSendsAndCloses() {
        NoticeForActivity notice = openFromMy(R.id.notice_for, NoticeForActivity.class);
        EditText text = notice.findViewById(R.id.notice);
        // Text of only spaces is refused, and the screen stays open.
        text.setText("   ");
        notice.findViewById(R.id.button).performClick();
        assertEquals("提交失败", ShadowToast.getTextOfLatestToast());
        assertFalse(notice.isFinishing());
        text.setText("装货点不好找，希望加上导航");
        notice.findViewById(R.id.button).performClick();
        // A real message is sent in the background, and the screen closes itself once it succeeds.
        Host.waitFor(notice::isFinishing);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void agreementAndAboutShowTextAndBackCloses() {
        Activity agreement = openFromMy(R.id.user_xieyi, UserXieyiActivity.class);
        // The whole view tree's text is searched, so the phrase can sit in any TextView.
        assertTrue(texts(agreement.getWindow().getDecorView()).contains("司机服务协议"));
        agreement.findViewById(R.id.back).performClick();
        assertTrue(agreement.isFinishing());
        Activity about = openFromMy(R.id.about_us, AboutUsActivity.class);
        assertTrue(texts(about.getWindow().getDecorView()).contains("查找附近停车场"));
        about.findViewById(R.id.back).performClick();
        assertTrue(about.isFinishing());
    }

    private static String texts(View v) {
        // TextView subclasses return their own text. A ViewGroup joins its children's text with
        // newlines, and any other view gives "".
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder s = new StringBuilder();
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            s.append(texts(((android.view.ViewGroup) v).getChildAt(i))).append('\n');
        }
        return s.toString();
    }

    /** Opens the park tab; returns its list once the lots of the first city show. */
    private ListView parkTab() {
        main.findViewById(R.id.park).performClick();
        // The tab's list is built only after the tab is shown.
        Host.waitFor(() -> main.findViewById(R.id.park_list) != null);
        ListView list = main.findViewById(R.id.park_list);
        // Waits for the first lot near the current city, then returns the list as it is.
        Host.waitFor(() -> parkNames(list).startsWith("天安门东停车场,"));
        return list;
    }

    private static String parkNames(ListView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            s.append(((Park) list.getAdapter().getItem(i)).getName()).append(',');
        }
        return s.toString();
    }

    @Test
    public void parkListsLotsNearCurrentCityNearestFirst() {
        ListView list = parkTab();
        assertEquals("天安门东停车场,王府井大街地下停车场,东单公园停车场,北京站停车场,", parkNames(list));
        // Distances must never decrease down the list, nearest first. Starting from 0 also makes
        // each distance non-negative.
        double last = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            double d = ((Park) list.getAdapter().getItem(i)).getDistance();
            assertTrue(d >= last);
            last = d;
        }
        // With lots listed, the empty-list message stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.park_message).getVisibility());
    }

    @Test
    public void parkReloadsForCityPickedWhileShown() {
        ListView list = parkTab();
        // The city header opens the picker, and the tab must reload while it is showing.
        main.findViewById(R.id.city).performClick();
        pickCity(main, "上海");
        Host.waitFor(() -> parkNames(list).equals("人民广场地下停车场,来福士广场停车场,南京东路步行街停车场,"));
        main.findViewById(R.id.city).performClick();
        pickCity(main, "深圳");
        TextView message = main.findViewById(R.id.park_message);
        // For a city with no lots, the list empties and the message is shown in its place.
        Host.waitFor(() -> list.getAdapter().getCount() == 0 && message.getVisibility() == View.VISIBLE);
        assertEquals("附近没有停车场", message.getText().toString());
    }
}
