/*
 * Exercises the balance, withdrawal and points-shop screens under Robolectric against the Host
 * backend. Before each test, the profile of user 1 for PHONE is fetched through BaseDataService
 * and parsed into Data. The screens first show figures from that cached profile and then replace
 * them with backend replies. Withdrawals and exchanges are checked both on screen and by fetching
 * the profile again. AddActivity keeps its method choice in static WX and ZFB fields, which setUp
 * resets by reflection.
 */
package com.valnenix.dudukuaiyunc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import data.BaseDataService;
import data.Data;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import support.Host;
import utils.DataParser;

@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest {

    private static final String PHONE = "13800000000";

    @Before
    public void setUp() throws Exception {
        Host.startBackend();
        Host.grantAll();
        Data.setUserPhone(PHONE);
        // Parsing fills Data's user, from which the screens take the starting balance of 500.5 and
        // the 300 points.
        DataParser.getUserInfo(BaseDataService.getUserInfo("1", PHONE));
        for (String name : new String[]{"WX", "ZFB"}) { // the method choice outlives an AddActivity
            // The fields are static ints, so setInt with a null receiver zeroes them for every
            // AddActivity created later.
            Field f = AddActivity.class.getDeclaredField(name);
            f.setAccessible(true);
            f.setInt(null, 0);
        }
    }

    @Test
    public void balanceShowsCachedThenFetchedWithHistory() {
        // After create alone the label holds the cached balance with no unit; once started, the
        // fetched reply rewrites it with 元 and fills the history.
        ActivityController<BalanceActivity> shown = Robolectric.buildActivity(BalanceActivity.class).create();
        BalanceActivity balance = shown.get();
        assertEquals("500.5", text(balance, R.id.money)); // the cached balance, before any reply
        shown.start().resume().visible();
        ListView list = balance.findViewById(R.id.cost_history);
        Host.waitFor(() -> text(balance, R.id.money).equals("500.5元") && list.getAdapter() != null);
        assertEquals("支付宝 100.0元", row(list, 0));
        balance.findViewById(R.id.add_money).performClick();
        ShadowActivity.IntentForResult next = shadowOf(balance).getNextStartedActivityForResult();
        assertEquals(AddActivity.class.getName(), next.intent.getComponent().getClassName());
        // The later result is matched by request code 0, which
        // withdrawalReturnsOkAndBalanceRefreshes delivers back by hand.
        assertEquals(0, next.requestCode);
    }

    @Test
    public void withdrawalReturnsOkAndBalanceRefreshes() throws Exception {
        BalanceActivity balance = Robolectric.buildActivity(BalanceActivity.class).setup().get();
        ListView list = balance.findViewById(R.id.cost_history);
        // Waiting for the single seeded history row first means a later count of 2 can only come
        // from the refresh.
        Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        balance.findViewById(R.id.add_money).performClick();
        ShadowActivity.IntentForResult next = shadowOf(balance).getNextStartedActivityForResult();
        AddActivity add = Robolectric.buildActivity(AddActivity.class, next.intent).setup().get();
        assertEquals("500.5", text(add, R.id.allmoney));
        type(add, R.id.s_money, "200.25"); // two decimals pass through setNumPoint
        type(add, R.id.s_zhanghao, "wx_li");
        add.findViewById(R.id.wx_l).performClick();
        add.findViewById(R.id.add_money).performClick();
        Host.waitFor(add::isFinishing);
        assertEquals("已提交审核，请等待！", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // Handing back RESULT_OK makes the screen fetch again: 500.5 - 200.25 = 300.25, and the
        // new 微信 row is listed first.
        shadowOf(balance).receiveResult(next.intent, Activity.RESULT_OK, new Intent());
        Host.waitFor(() -> text(balance, R.id.money).equals("300.25元") && list.getAdapter().getCount() == 2);
        assertEquals("微信 200.25元", row(list, 0));
        JSONObject user = BaseDataService.getUserInfo("1", PHONE);
        // The backend's own figure must match what the screen shows.
        assertEquals(300.25, user.getDouble("balance"), 0.001);
    }

    @Test
    public void addChecksAmountAccountMethodBalanceInOrder() {
        // The checks run in a fixed order (amount, account, method, balance), and each click stops
        // at the first failing check, so every toast names only the next missing piece.
        AddActivity add = Robolectric.buildActivity(AddActivity.class).setup().get();
        View submit = add.findViewById(R.id.add_money);
        submit.performClick();
        assertEquals("请输入要提现的金额", ShadowToast.getTextOfLatestToast());
        type(add, R.id.s_money, "100");
        submit.performClick();
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        type(add, R.id.s_zhanghao, "li@pay");
        submit.performClick();
        assertEquals("请选择提现方式", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.wx_l).performClick();
        add.findViewById(R.id.zfb_l).performClick(); // Alipay replaces WeChat
        add.findViewById(R.id.zfb_l).performClick(); // and off again: no method left
        submit.performClick();
        assertEquals("请选择提现方式", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.zfb_l).performClick();
        // Setting the balance on Data's cached user changes what the check compares; 100 against
        // an amount of 100 is refused.
        Data.getUserInfo().setBalance(100); // the balance must be strictly above the amount
        submit.performClick();
        assertEquals("请重新确认取款金额", ShadowToast.getTextOfLatestToast());
        assertTrue(!add.isFinishing());
    }

    @Test
    public void nextWithdrawalScreenShowsTheKeptMethod() {
        // The choice made on one screen shows on the next: the chosen row carries the mipmap
        // choose icon and the other row the drawable one.
        Robolectric.buildActivity(AddActivity.class).setup().get().findViewById(R.id.wx_l).performClick();
        AddActivity add = Robolectric.buildActivity(AddActivity.class).setup().get();
        assertEquals(R.mipmap.choose, icon(add, R.id.wx));
        assertEquals(R.drawable.choose, icon(add, R.id.zfb));
        add.findViewById(R.id.zfb_l).performClick();
        add = Robolectric.buildActivity(AddActivity.class).setup().get();
        assertEquals(R.drawable.choose, icon(add, R.id.wx));
        assertEquals(R.mipmap.choose, icon(add, R.id.zfb));
    }

    @Test
    public void setNumPointKeepsTwoDecimals() {
        AddActivity add = Robolectric.buildActivity(AddActivity.class).setup().get();
        // 12.345 is cut to 12.34 (and would be even if rounding gave the same), the money label
        // mirrors the field, and a whole number is left as typed.
        type(add, R.id.s_money, "12.345");
        assertEquals("12.34", text(add, R.id.s_money));
        assertEquals("12.34", text(add, R.id.money));
        type(add, R.id.s_money, "80");
        assertEquals("80", text(add, R.id.money));
    }

    @Test
    public void pointsShopShowsItemsTwoToARowOddHidesLastRight() {
        // The header shows the 300 points from the cached profile before the item reply arrives.
        MyMarksActivity shop = Robolectric.buildActivity(MyMarksActivity.class).setup().get();
        assertEquals("300", text(shop, R.id.marks));
        ViewGroup rows = shop.findViewById(R.id.view);
        // Five items at two per row give three rows; the fifth fills the left slot of the last
        // row.
        Host.waitFor(() -> rows.getChildCount() == 3); // five seeded items
        assertEquals("优惠券", text(rows.getChildAt(0), R.id.name1));
        assertEquals("￥10", text(rows.getChildAt(0), R.id.money1));
        assertEquals("100", text(rows.getChildAt(0), R.id.marks1));
        assertEquals("车载手机支架", text(rows.getChildAt(0), R.id.name2));
        assertEquals("行车记录仪", text(rows.getChildAt(2), R.id.name1));
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.layout2).getVisibility());
        // INVISIBLE rather than GONE, so the empty right slot still takes its share of the row.
        assertEquals(View.INVISIBLE, rows.getChildAt(2).findViewById(R.id.layout2).getVisibility());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // a 1080x1920 phone
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pointsShopTileShowsItsWholeTextInItsRow() {
        View row = ((ViewGroup) openShop().findViewById(R.id.view)).getChildAt(0);
        // Measures the first row at the full 1080 px width and 250 px height; NATIVE mode measures
        // real text, so the checks hold only if the tile's text fits within its height.
        row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY));
        row.layout(0, 0, 1080, 250);
        ViewGroup tile = row.findViewById(R.id.layout1);
        View last = (View) row.findViewById(R.id.marks1).getParent(); // the 所需积分 line
        assertTrue(tile.getChildAt(0).getTop() >= 0);
        assertTrue(last.getBottom() <= tile.getHeight());
        int shown = last.getHeight();
        last.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The points line must have been given at least the height it asks for when unconstrained,
        // so none of its text is clipped.
        assertTrue(shown >= last.getMeasuredHeight());
    }

    @Test
    public void exchangeNeedsAnAddressThenTakesThePoints() throws Exception {
        MyMarksActivity shop = openShop();
        // With no address on file the backend refuses; once alterUserInfo writes one, item 0 costs
        // 100 points, leaving 300 - 100 = 200 on screen and in the backend.
        exchange(shop, 0, R.id.layout1, "无地址");
        BaseDataService.alterUserInfo("1", "2", "李师傅", "北京市朝阳区建国路1号", "35", "男");
        exchange(shop, 0, R.id.layout1, "兑换成功");
        Host.waitFor(() -> text(shop, R.id.marks).equals("200"));
        assertEquals(200, BaseDataService.getUserInfo("1", PHONE).getInt("integral"));
    }

    @Test
    public void exchangeWithTooFewPointsIsRefused() throws Exception {
        MyMarksActivity shop = openShop();
        exchange(shop, 2, R.id.layout1, "您的积分不足，无法兑换该商品"); // 2000 points needed, 300 held
        // A refused exchange must leave the backend total unchanged.
        assertEquals(300, BaseDataService.getUserInfo("1", PHONE).getInt("integral"));
    }

    private static MyMarksActivity openShop() {
        MyMarksActivity shop = Robolectric.buildActivity(MyMarksActivity.class).setup().get();
        ViewGroup rows = shop.findViewById(R.id.view);
        // Three rows mean all five items have arrived, so row and slot lookups are safe to make.
        Host.waitFor(() -> rows.getChildCount() == 3);
        return shop;
    }

    /** Taps the item in the given row and slot, confirms, and waits for the reply's message. */
    private static void exchange(MyMarksActivity shop, int row, int slot, String message) {
        // Clearing old toasts keeps one from an earlier exchange with the same text from ending
        // the wait early.
        ShadowToast.reset();
        ViewGroup rows = shop.findViewById(R.id.view);
        rows.getChildAt(row).findViewById(slot).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The tap must open the confirmation dialog at once, before any backend reply.
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static int icon(Activity a, int id) {
        // Robolectric records which resource a drawable was inflated from, which tells the two
        // choose icons apart.
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String row(ListView list, int position) {
        // The text of the method and amount views, joined by a space, as in 支付宝 100.0元.
        View v = list.getAdapter().getView(position, null, list);
        return text(v, R.id.balance_type) + " " + text(v, R.id.balance_money);
    }
}
