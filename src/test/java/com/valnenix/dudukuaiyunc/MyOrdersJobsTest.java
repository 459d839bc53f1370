/*
 * Drives the driver's order screens against the backend that Host starts: the two-tab order list,
 * row states and their buttons, the detail screen, and the HuiDanActivity and TouSuActivity
 * screens. Each test opens MyOrderActivity through open, which waits until both tabs show the
 * expected row counts. Rows are then reached through row, which rebuilds a view from the list
 * adapter by orderId. Backend state is changed directly through BaseDataService calls and read
 * back the same way, so assertions cover both the screen and what the server holds. Started
 * intents are taken with next, which consumes them, so each one can be read only once.
 */
package com.valnenix.dudukuaiyunc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import bean.DetaliOrder;

import data.BaseDataService;
import data.Data;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sdkdemo.BNDemoMainActivity;

import support.Host;

import utils.DataParser;

/** My orders, order detail, receipt, evaluation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyOrdersJobsTest {
    /**
     * Recreated by open in each test and kept so a test can cycle the screen through pause, stop,
     * restart and resume to reach its reload-on-return path.
     */
    private ActivityController<MyOrderActivity> ctl;
    private MyOrderActivity act;

    @Before
    public void setUp() throws Exception {
        Host.startBackend();
        Host.grantAll();
        Data.setUserPhone("13800000000");
        // Runs before any activity is built, so the user fields parsed here are already in place
        // when the screens start.
        DataParser.getUserInfo(BaseDataService.getUserInfo("2", "13800000000"));
    }

    private void open(int current, int history) {
        ctl = Robolectric.buildActivity(MyOrderActivity.class).setup();
        act = ctl.get();
        // count returns -1 while a tab's list is not yet created or not visible, so waiting for
        // exact counts also waits for both fragments to have their lists showing.
        Host.waitFor(() -> count(0) == current && count(1) == history);
    }

    private ListView list(int tab) {
        ViewPager vp = act.findViewById(R.id.vp_fragment);
        // getView is null until the fragment has built its view, and list passes that on as a null
        // result.
        View page = ((FragmentPagerAdapter) vp.getAdapter()).getItem(tab).getView();
        return page == null ? null : (ListView) page.findViewById(R.id.xListView);
    }

    private int count(int tab) {
        ListView lv = list(tab);
        return lv == null || lv.getVisibility() != View.VISIBLE ? -1 : lv.getAdapter().getCount();
    }

    private View row(int tab, String orderId) {
        ListView lv = list(tab);
        ListAdapter a = lv.getAdapter(); // the rows as the list draws them
        // Each call builds a fresh row view from the adapter rather than reading an on-screen
        // child, so the row reflects the adapter's current data; callers that wait for a change
        // therefore call row again inside the wait.
        for (int i = 0; i < a.getCount(); i++) {
            if (orderId.equals(((Map<?, ?>) a.getItem(i)).get("orderId"))) {
                return a.getView(i, null, lv);
            }
        }
        // Fails the test at once when no item carries that orderId, rather than returning null.
        throw new AssertionError("no row " + orderId);
    }

    private static int icon(View row) {
        // Gives the resource the state icon's background was created from, so tests compare it
        // directly with R.mipmap ids.
        return shadowOf(row.findViewById(R.id.state).getBackground()).getCreatedFromResId();
    }

    private static Button button(View row) {
        return row.findViewById(R.id.order_state);
    }

    private Intent next(Activity a) {
        // getNextStartedActivity removes the intent it returns; a second call yields the next
        // start, or null if there is none, which the tests use to prove that a step opened
        // nothing.
        return shadowOf(a).getNextStartedActivity();
    }

    private static DetaliOrder order(Intent i, String key) {
        return (DetaliOrder) i.getSerializableExtra(key);
    }

    private static JSONObject serverOrder(String orderId) throws Exception {
        // Reads the server's copy of an order from one page of getFinishDetaliOrder results,
        // bypassing the screen; returns null when the id is not on that page.
        JSONArray r = BaseDataService.getFinishDetaliOrder("1", "C", "0", "20", "1").getJSONArray("results");
        for (int i = 0; i < r.length(); i++) {
            if (orderId.equals(r.getJSONObject(i).getString("orderId"))) {
                return r.getJSONObject(i);
            }
        }
        return null;
    }

    /** Taps a button of the dialog on top. */
    private static void choose(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        Host.waitFor(() -> true);
    }

    private void confirm(View row) {
        button(row).performClick();
        choose(DialogInterface.BUTTON_POSITIVE);
        // Waiting for the success toast orders the next step after the state change was reported.
        Host.waitFor(() -> "订单状态改变成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void myOrdersShowsTwoTabsInStepAndRefreshesOnReturn() throws Exception {
        open(3, 1);
        ViewPager vp = act.findViewById(R.id.vp_fragment);
        ((RadioButton) act.findViewById(R.id.done)).setChecked(true);
        // Checking the second radio button must move the pager to page 1, and moving the pager
        // back must check the first button, so the two stay in step both ways.
        assertEquals(1, vp.getCurrentItem());
        vp.setCurrentItem(0);
        assertTrue(((RadioButton) act.findViewById(R.id.undone)).isChecked());
        // Grabbing order 1001 on the backend while the screen is open adds a fourth current order
        // that only a reload can show; the lifecycle cycle below must reload tab 0 to reach 4
        // rows.
        assertEquals(100, BaseDataService.grab("1", "1001").getInt("code"));
        ctl.pause().stop().restart().start().resume();
        Host.waitFor(() -> count(0) == 4);
    }

    @Test
    public void pullStartedOnARowReloadsPageOne() throws Exception {
        open(3, 1);
        // Cancelling 1102 on the server leaves 2 current orders, so a count of 2 after the pull
        // proves page one was fetched again.
        assertEquals(100, BaseDataService.cancelOrder("1", "C", "其他", "", "1102").getInt("code"));
        int[] at = new int[2];
        list(0).getChildAt(0).getLocationInWindow(at);
        View window = act.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        // Example of the gesture: the finger goes down 10 px inside the first row, moves to +75 px
        // and +150 px, and lifts at +150 px because Math.min caps the step at 2; events are 20 ms
        // apart and go to the window, so the list's own touch handling sees a downward pull.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, actions[i], at[0] + 20,
                    at[1] + 10 + Math.min(i, 2) * 75, 0));
        }
        Host.waitFor(() -> count(0) == 2);
    }

    @Test
    public void rowStatesShowIconAndButtonAndOpenTheirScreens() throws Exception {
        // Order 1001 must be grabbed first so it shows among current orders in the state drawn
        // with the alreadysign icon.
        BaseDataService.grab("1", "1001");
        open(4, 1);
        View s2 = row(0, "1001");
        assertEquals(R.mipmap.alreadysign, icon(s2));
        assertEquals("准备装货", button(s2).getText().toString());
        View s4 = row(0, "1101");
        assertEquals(R.mipmap.doing, icon(s4));
        // The button of the doing row starts BNDemoMainActivity and passes the whole order under
        // the key DetaliOrder.
        button(s4).performClick();
        Intent nav = next(act);
        assertEquals(BNDemoMainActivity.class.getName(), nav.getComponent().getClassName());
        assertEquals("1101", order(nav, "DetaliOrder").getOrderId());
        View s6 = row(0, "1102");
        assertEquals(R.mipmap.waitorder, icon(s6));
        assertEquals("我要回单", button(s6).getText().toString());
        View s7 = row(0, "1103");
        assertEquals(R.mipmap.waitpj, icon(s7));
        assertEquals("我要投诉", button(s7).getText().toString());
        View s8 = row(1, "1104");
        assertEquals(R.mipmap.finsh, icon(s8));
        // Rows in the history tab hide their button entirely.
        assertEquals(View.GONE, button(s8).getVisibility());
        // A blank credit is read as 0, a set one kept.
        s4.performClick();
        assertEquals("0", order(next(act), "detali").getCredit());
        s8.performClick();
        assertEquals("10", order(next(act), "detali").getCredit());
    }

    @Test
    public void loadingStepsMoveOnAndOnlyLeaving3OpensNavigation() throws Exception {
        BaseDataService.grab("1", "1001");
        open(4, 1);
        // The first confirm on 1001 moves it to type 3 on the server and changes the button text
        // and icon, but must start no activity.
        confirm(row(0, "1001"));
        assertNull(next(act));
        Host.waitFor(() -> "已装货".equals(button(row(0, "1001")).getText().toString()));
        assertEquals(R.mipmap.waitup, icon(row(0, "1001")));
        assertEquals(3, serverOrder("1001").getInt("type"));
        // The second confirm moves the order to type 4, and only this step starts navigation with
        // the order; the wait is needed because the start comes after the server answers.
        confirm(row(0, "1001"));
        Host.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        assertEquals("1001", order(next(act), "DetaliOrder").getOrderId());
        assertEquals(4, serverOrder("1001").getInt("type"));
    }

    @Test
    public void stateIconCallsShipperOrReceiverOrAsksForPermission() {
        open(3, 1);
        // Tapping the state icon opens a contact dialog; while CALL_PHONE is granted, its send
        // entry places an ACTION_CALL to the number checked below.
        row(0, "1101").findViewById(R.id.state).performClick();
        Dialog body = ShadowDialog.getLatestDialog();
        body.findViewById(R.id.tv_send).performClick();
        Intent call = next(act);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:13911110001"), call.getData());
        // With CALL_PHONE denied, the other entry asks for the permission instead of calling;
        // Robolectric reports the request as a started REQUEST_PERMISSIONS intent with request
        // code 255.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        body.findViewById(R.id.tv_get).performClick();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next(act).getAction());
        ShadowActivity.PermissionsRequest req = shadowOf(act).getLastRequestedPermission();
        assertEquals(255, req.requestCode);
        // -1 is PackageManager.PERMISSION_DENIED, so this replays a refusal and expects the
        // failure toast.
        act.onRequestPermissionsResult(255, req.requestedPermissions, new int[]{-1});
        assertEquals("电话授权失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailShowsOrderCancelForState2AndReviewForState8() throws Exception {
        BaseDataService.grab("1", "1001");
        open(4, 1);
        row(0, "1001").performClick();
        // The detail screen is built from the intent that the row click started, so it shows the
        // same order the list passed.
        DetaliOrdersActivity d = Robolectric.buildActivity(DetaliOrdersActivity.class, next(act)).setup().get();
        assertEquals("国贸大厦", ((TextView) d.findViewById(R.id.startName)).getText().toString());
        assertEquals("刘女士", ((TextView) d.findViewById(R.id.endUser)).getText().toString());
        // For a grabbed current order the grab button is hidden, and the cancel entry opens
        // ReasonActivity with the order id.
        assertEquals(View.GONE, d.findViewById(R.id.grab_bt).getVisibility());
        d.findViewById(R.id.order_quxiao).performClick();
        Intent why = next(d);
        assertEquals(ReasonActivity.class.getName(), why.getComponent().getClassName());
        assertEquals("1001", why.getStringExtra("orderId"));
        row(1, "1104").performClick();
        DetaliOrdersActivity f = Robolectric.buildActivity(DetaliOrdersActivity.class, next(act)).setup().get();
        // The evaluation block of a finished order appears only after its data arrives, so the
        // test waits for it to become visible before reading the text.
        Host.waitFor(() -> f.findViewById(R.id.pingjia).getVisibility() == View.VISIBLE);
        assertEquals("5星/准时送达，服务很好", ((TextView) f.findViewById(R.id.pingjia1)).getText().toString());
    }

    @Test
    public void receiptSendsPhotosAndTextThenOrderShowsIt() throws Exception {
        open(3, 1);
        button(row(0, "1102")).performClick();
        HuiDanActivity h = Robolectric.buildActivity(HuiDanActivity.class, next(act)).setup().get();
        // Submitting checks the text before the images: with both missing the text prompt shows,
        // and once text is filled the image prompt shows.
        h.findViewById(R.id.sure).performClick();
        assertEquals("请填写回单内容", ShadowToast.getTextOfLatestToast());
        ((EditText) h.findViewById(R.id.huidan_centent)).setText("已签收");
        h.findViewById(R.id.sure).performClick();
        assertEquals("请确保上传一张图片", ShadowToast.getTextOfLatestToast());
        h.findViewById(R.id.user1).performClick();
        // Accepting the chooser dialog starts an ACTION_PICK; answering it with a content Uri
        // leads to the crop request handled by crop.
        choose(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult pick = shadowOf(h).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(h).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        crop(h);
        File f = new File(Environment.getExternalStorageDirectory(), "huidan1.jpg");
        byte[] jpeg = Files.readAllBytes(f.toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // crop hands back a 250 by 250 bitmap, and the saved file is 150 by 150, so the screen
        // scales the crop result before writing it.
        assertEquals(150, saved.getWidth());
        assertEquals(150, saved.getHeight());
        // A JPEG starts with the bytes FF D8, so checking the second byte confirms that the file
        // was written as JPEG.
        assertEquals((byte) 0xD8, jpeg[1]);
        h.findViewById(R.id.sure).performClick();
        Host.waitFor(h::isFinishing);
        // A receiptTime other than the string null shows that the backend recorded the receipt.
        assertFalse("null".equals(serverOrder("1102").getString("receiptTime")));
        // Back on the list, the screen must reload and show 1102 with its button hidden and the
        // huidanle icon.
        ctl.pause().stop().restart().start().resume();
        Host.waitFor(() -> button(row(0, "1102")).getVisibility() == View.GONE);
        assertEquals(R.mipmap.huidanle, icon(row(0, "1102")));
    }

    private static void crop(HuiDanActivity h) {
        ShadowActivity.IntentForResult cut = shadowOf(h).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", cut.intent.getAction());
        // The crop result is handed back as a bitmap in the data extra, with no output file.
        Intent data = new Intent().putExtra("data", Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888));
        shadowOf(h).receiveResult(cut.intent, Activity.RESULT_OK, data);
    }

    @Test
    public void evaluationRefusesEmptyTextAndSendsIt() throws Exception {
        open(3, 1);
        button(row(0, "1103")).performClick();
        TouSuActivity t = Robolectric.buildActivity(TouSuActivity.class, next(act)).setup().get();
        // Empty text is refused with a toast before anything is sent.
        t.findViewById(R.id.post_pj).performClick();
        assertEquals("请填写评价内容", ShadowToast.getTextOfLatestToast());
        ((EditText) t.findViewById(R.id.content)).setText("司机迟到");
        t.findViewById(R.id.post_pj).performClick();
        Host.waitFor(t::isFinishing);
        // Reads back the stored record for 1103 to check that its type and content reached the
        // backend.
        JSONObject c = BaseDataService.mycomeva("1103");
        assertEquals("投诉", c.getString("type"));
        assertEquals("司机迟到", c.getString("content"));
    }
}
