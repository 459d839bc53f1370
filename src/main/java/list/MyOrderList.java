/*
 * Lists the current user's orders page by page on top of BaseXListView, with tabindex choosing
 * between the two queries sent to BaseDataService.getFinishDetaliOrder. getView copies each row
 * map into a DetaliOrder bean and shows its route, its price and a state icon chosen from type.
 * For some states it wires the order_state button to a confirm dialog, navigation, a receipt
 * screen or a complaint screen. Confirmed state changes go through nextState, which calls the
 * server on a worker thread, shows a progress dialog and refreshes the list through the shared
 * Handler on success. The state icon opens showChoosePhone, which dials the shipper or the
 * receiver after a CALL_PHONE check.
 */
package list;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.DetaliOrder;

import com.valnenix.dudukuaiyunc.DetaliOrdersActivity;
import com.valnenix.dudukuaiyunc.HuiDanActivity;
import com.valnenix.dudukuaiyunc.R;
import com.valnenix.dudukuaiyunc.TouSuActivity;

import config.Define;

import data.BaseDataService;
import data.Data;

import java.util.Map;

import maxwin.BaseXListView;
import maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdkdemo.BNDemoMainActivity;

import utils.DialogUtils;
import utils.NetConnectionException;
import utils.ProgressDialogEx;

/**
 * 我的订单
 *
 */
public class MyOrderList extends BaseXListView {
    /**
     * Latest page response, overwritten by each getDataSource call and returned to the base class.
     */
    private JSONObject jobj;
    /**
     * Bound to the looper of the thread that builds the list; nextState's worker thread and the
     * progress dialog both post through it.
     */
    private Handler handler = new Handler();
    /**
     * Built with the same handler, so nextState's worker thread can show and close it through the
     * HandleThread methods.
     */
    private ProgressDialogEx progressDlgEx;
    /**
     * 0不为历史订单，1位历史订单
     */
    private int tabindex;
    /**
     * Used for inflation, dialogs and starting activities. showChoosePhone also casts it to
     * Activity when it requests a permission.
     */
    private Context context;

    /**
     * tabindex and context are stored before startRefresh, because getDataSource reads tabindex
     * and the row handlers use context.
     */
    public MyOrderList(Context context, int tabindex) {
        super(context, R.layout.forumpostlist);
        progressDlgEx = new ProgressDialogEx(context, handler);
        setArrayName("results");
        this.tabindex = tabindex;
        this.context = context;
        super.startRefresh();
    }

    @Override
    public JSONObject getDataSource(int page) throws NetConnectionException, JSONException {
        int pageSize = Define.CountEveryPage;
        // A tabindex of 1 sends "1" as the third argument, and every other value sends "0". The
        // user id, "C" and the paging arguments are the same in both calls.
        if (tabindex == 1) {
            jobj = BaseDataService.getFinishDetaliOrder(Data.getUserInfo().getUserId(), "C", "1", String.valueOf(pageSize), String.valueOf(page));
        } else {
            jobj = BaseDataService.getFinishDetaliOrder(Data.getUserInfo().getUserId(), "C", "0", String.valueOf(pageSize), String.valueOf(page));
        }
        // A response without a results array throws JSONException here, and it propagates as
        // declared.
        final JSONArray results = jobj.getJSONArray("results");
        // Either branch posts the same change: layout_listView is hidden and the XListView is
        // shown, whether page 1 came back empty or not.
        if (page == 1 && results.length() == 0) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.layout_listView).setVisibility(GONE);
                    ((XListView) layoutMain.findViewById(R.id.xListView)).setVisibility(VISIBLE);
                }
            });
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.layout_listView).setVisibility(GONE);
                    ((XListView) layoutMain.findViewById(R.id.xListView)).setVisibility(VISIBLE);
                }
            });
        }

        return jobj;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent, LayoutInflater mInflater) {
        // Out-of-range positions return convertView untouched.
        if (position < items.size()) {
            {

                // A new row is inflated on every call, so convertView is replaced rather than
                // reused.
                convertView = mInflater.inflate(R.layout.myorder_lv_item_phone, null);
                ImageView state = (ImageView) convertView.findViewById(R.id.state);
                TextView order_time = (TextView) convertView.findViewById(R.id.order_time);
                TextView myorder_lv_item_username = (TextView) convertView.findViewById(R.id.myorder_lv_item_username);
                TextView startname = (TextView) convertView.findViewById(R.id.startName);
                TextView endname = (TextView) convertView.findViewById(R.id.endName);
                TextView my_order_totalmoney = (TextView) convertView.findViewById(R.id.my_order_totalmoney);
                RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.car);
                final Button order_state = (Button) convertView.findViewById(R.id.order_state);
                Button button = (Button) convertView.findViewById(R.id.daohang);

                // Each key read below must be present, since toString is called on its value. type
                // must be integer text, and exceedMoney and actualMoney decimal text.
                final Map<?, ?> map = items.get(position);
                final String couponId;
                final DetaliOrder detaliOrder = new DetaliOrder();

                final int type;
                final String orderId;
                final String endMobile;
                String orderNum;
                String createDate;
                String kilometer;
                String remark;
                String totalMoney;
                String tureTime;
                int isReceipt;
                double exceedMoney;
                String startMobile;
                String endAddres;
                String carTypeName;
                int credit;
                String receiptTime;
                String carTypeId;
                String endContacts;
                int isMove;
                String startContacts;
                String startAddres;
                String startCoordinate1;
                String startCoordinate2;
                String endCoordinate1;
                String endCoordinate2;
                String startTime = map.get("startTime").toString();
                String startName = map.get("startName").toString();
                String endName = map.get("endName").toString();
                totalMoney = map.get("totalMoney").toString();
                String carUserPhone = map.get("carUserPhone").toString();
                String userName = map.get("carUserName").toString();
                type = Integer.parseInt(map.get("type").toString());
                remark = map.get("remark").toString();
                // The distance comes from key kil and stays as text until setKil parses it as a
                // double, so kil must be decimal text.
                kilometer = map.get("kil").toString();
                String endTime = map.get("endTime").toString();
                endContacts = map.get("endContacts").toString();
                exceedMoney = Double.parseDouble(map.get("exceedMoney").toString());
                startMobile = map.get("startMobile").toString();
                endAddres = map.get("endAddres").toString();
                carTypeName = map.get("carTypeName").toString();
                // An empty credit becomes 0, and anything else must be integer text. For example,
                // "" gives 0, which is stored as "0" by credit + "".
                if ("".equals(map.get("credit").toString())) {
                    credit = 0;
                } else {
                    credit = Integer.parseInt(map.get("credit").toString());
                }
                createDate = map.get("createDate").toString();
                receiptTime = map.get("receiptTime").toString();
                orderId = map.get("orderId").toString();
                carTypeId = map.get("carTypeId").toString();
                endMobile = map.get("endMobile").toString();
                orderNum = map.get("orderNum").toString();
                tureTime = map.get("tureTime").toString();
                couponId = map.get("couponId").toString();
                double actualMoney = Double.parseDouble(map.get("actualMoney").toString());
                startContacts = map.get("startContacts").toString();
                startAddres = map.get("startAddres").toString();
                startCoordinate1 = map.get("startCoordinate1").toString();
                startCoordinate2 = map.get("startCoordinate2").toString();
                endCoordinate1 = map.get("endCoordinate1").toString();
                endCoordinate2 = map.get("endCoordinate2").toString();
                // These two are cast to String rather than converted with toString, so the map
                // must already hold String values for isMove and isReceipt; Integer.valueOf then
                // needs integer text.
                isMove = Integer.valueOf((String) map.get("isMove"));
                isReceipt = Integer.valueOf((String) map.get("isReceipt"));

                detaliOrder.setCouponId(couponId);
                detaliOrder.setActualMoney(actualMoney);
                detaliOrder.setCarTypeId(carTypeId);
                detaliOrder.setCarTypeName(carTypeName);
                detaliOrder.setCreateDate(createDate);
                detaliOrder.setCredit(credit + "");
                detaliOrder.setEndAddres(endAddres);
                detaliOrder.setEndContacts(endContacts);
                detaliOrder.setEndMobile(endMobile);
                detaliOrder.setEndName(endName);
                detaliOrder.setEndTime(endTime);
                detaliOrder.setCreateDate(createDate);
                detaliOrder.setExceedMoney(exceedMoney);
                detaliOrder.setKil(Double.parseDouble(kilometer));
                detaliOrder.setStartName(startName);
                detaliOrder.setStartAddres(startAddres);
                detaliOrder.setStartMobile(startMobile);
                detaliOrder.setStartContacts(startContacts);
                detaliOrder.setStartTime(startTime);
                detaliOrder.setReceiptTime(receiptTime);
                detaliOrder.setRemark(remark);
                detaliOrder.setCarTypeId(carTypeId);
                detaliOrder.setCarTypeName(carTypeName);
                // totalMoney is parsed to a double only for the bean; the row text below keeps the
                // original string.
                detaliOrder.setTotalMoney(Double.parseDouble(totalMoney));
                detaliOrder.setOrderId(orderId);
                detaliOrder.setOrderNum(orderNum);
                detaliOrder.setTureTime(tureTime);
                detaliOrder.setIsReceipt(isReceipt);
                detaliOrder.setIsMove(isMove);
                detaliOrder.setType(type);
                detaliOrder.setStartCoordinate1(startCoordinate1);
                detaliOrder.setStartCoordinate2(startCoordinate2);
                detaliOrder.setEndCoordinate1(endCoordinate1);
                detaliOrder.setEndCoordinate2(endCoordinate2);

                // Tapping the state icon offers calls to this row's startMobile and endMobile.
                state.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showChoosePhone(startMobile, endMobile);
                    }
                });

                order_time.setText(startTime);
                // An empty endContacts shows a fixed fallback label instead of a blank name.
                if ("".equals(endContacts)) {
                    myorder_lv_item_username.setText("嘟嘟用户");
                } else {
                    myorder_lv_item_username.setText(endContacts);
                }

                startname.setText(startName);
                endname.setText(endName);
                // The raw server text is shown, so "35.5" appears as 35.5元, with no double
                // formatting.
                my_order_totalmoney.setText(totalMoney + "元");
                // type is the order state, and each case sets its icon. Only states 2, 3, 4, 6 and 7
                // show the order_state button. Any value outside 0..8 keeps the layout's default
                // icon and hides nothing.
                switch (type) {
                    case 0:
                        state.setBackgroundResource(R.mipmap.order_cancel);
                        break;
                    case 1:

                        state.setBackgroundResource(R.mipmap.waitsign);
                        break;
                    case 2:
                        state.setBackgroundResource(R.mipmap.alreadysign);
                        order_state.setText("准备装货");
                        order_state.setVisibility(VISIBLE);

                        // Only the dialog's positive button calls nextState, passing type 2, which
                        // nextState does not treat specially after success.
                        order_state.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AlertDialog dialog = new AlertDialog.Builder(context)
                                        .setTitle("提示:是否将货物状态置成待装货")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                nextState(detaliOrder, type);
                                            }
                                        })
                                        .setNegativeButton("取消", null)
                                        .show();
                            }
                        });
                        break;
                    case 3:
                        state.setBackgroundResource(R.mipmap.waitup);
                        order_state.setText("已装货");
                        // The same confirm flow as case 2, but with type 3, so after a successful
                        // change nextState also opens BNDemoMainActivity with this order.
                        order_state.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AlertDialog dialog = new AlertDialog.Builder(context)
                                        .setTitle("提示:是否将货物状态置成运输中")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                nextState(detaliOrder, type);
                                            }
                                        })
                                        .setNegativeButton("取消", null)
                                        .show();
                            }
                        });
                        order_state.setVisibility(VISIBLE);
                        break;
                    case 4:
                        state.setBackgroundResource(R.mipmap.doing);
                        order_state.setText("导航");
                        order_state.setVisibility(VISIBLE);
                        // Opens BNDemoMainActivity directly, with the bean under the key
                        // DetaliOrder, the same key nextState uses. The row click below uses
                        // detali instead.
                        order_state.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, BNDemoMainActivity.class);
                                Bundle mBundle = new Bundle();
                                mBundle.putSerializable("DetaliOrder", detaliOrder);
                                intent.putExtras(mBundle);
                                context.startActivity(intent);
                            }
                        });
                        break;
                    case 5:
                        state.setBackgroundResource(R.mipmap.upsp);
                        break;
                    case 6:
                        // A receiptTime equal to the literal text null means no receipt yet, so
                        // the button opens HuiDanActivity with only the orderId. Any other
                        // receiptTime changes the icon and leaves the button as the layout set it.
                        if ("null".equals(receiptTime)) {
                            state.setBackgroundResource(R.mipmap.waitorder);
                            //回单情况
                            order_state.setText("我要回单");
                            order_state.setVisibility(VISIBLE);
                            order_state.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, HuiDanActivity.class);
                                    intent.putExtra("orderId", orderId);
                                    context.startActivity(intent);
                                }
                            });
                        } else {
                            state.setBackgroundResource(R.mipmap.huidanle);
                        }
                        break;
                    case 7:
                        state.setBackgroundResource(R.mipmap.waitpj);
                        order_state.setText("我要投诉");
                        order_state.setVisibility(VISIBLE);
                        // Only the orderId is passed to TouSuActivity, not the bean.
                        order_state.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, TouSuActivity.class);
                                intent.putExtra("orderId", orderId);
                                context.startActivity(intent);
                            }
                        });
                        break;
                    case 8:
                        state.setBackgroundResource(R.mipmap.finsh);
                        break;
                }

                convertView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Tapping anywhere else on the row opens DetaliOrdersActivity with the
                        // full bean under the key detali.
                        Intent intent = new Intent(context, DetaliOrdersActivity.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("detali", detaliOrder);
                        intent.putExtras(mBundle);
                        context.startActivity(intent);
                    }
                });
            }
        }
        // Returns the new row, or the original convertView when the position was out of range.
        return convertView;
    }

    //拨打电话
    private void callphone(String mobile) {
        // ACTION_CALL places the call at once instead of opening the dialer, and it needs
        // CALL_PHONE granted. showChoosePhone checks that before calling here on API 23 and above.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.CALL");
        intent.setData(Uri.parse("tel:" + mobile));
        context.startActivity(intent);
    }

    /**
     * The request carries only the order id, so the server picks the next state. type is the state
     * the row showed when tapped, and it is used only to decide whether navigation follows
     * success.
     */
    private void nextState(final DetaliOrder mDetaliOrder, final int type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Shown from the worker thread through the HandleThread variant, before the
                    // network call starts.
                    progressDlgEx.simpleModeShowHandleThread();
                    JSONObject j = BaseDataService.nextState(mDetaliOrder.getOrderId());
                    // Only code 100 is success; any other code shows the failure popup and leaves
                    // the list as it is.
                    if (j.getInt("code") == 100) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The refresh starts first, then the success popup. If the order
                                // was in state 3 when confirmed, navigation opens with the same
                                // bean.
                                startRefresh();
                                DialogUtils.showPopMsgInHandleThread(context, handler, "订单状态改变成功");
                                if (type == 3) {
                                    Intent intent = new Intent(context, BNDemoMainActivity.class);
                                    Bundle mBundle = new Bundle();
                                    mBundle.putSerializable("DetaliOrder", mDetaliOrder);
                                    intent.putExtras(mBundle);
                                    context.startActivity(intent);
                                }

                            }
                        });
                    } else {
                        DialogUtils.showPopMsgInHandleThread(context, handler, "状态改变失败");
                    }
                } catch (NetConnectionException e) {
                    e.printStackTrace();
                    DialogUtils.showPopMsgInHandleThread(context, handler, "状态改变失败");
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogUtils.showPopMsgInHandleThread(context, handler, "状态改变失败");
                } finally {
                    // Runs on every path, including success and both caught exceptions. The
                    // success runnable is only posted, so it may run after the dialog has already
                    // closed.
                    progressDlgEx.closeHandleThread();
                }
            }
        }).start();

    }

    /**
     * Builds a dialog from customephone with two choices: the first dials startMobile (shipper)
     * and the second dials endMobile (receiver). Each choice passes the same permission check
     * before dialing.
     */
    public void showChoosePhone(final String startMobile, final String endMobile) {
        View bodyView = LayoutInflater.from(context).inflate(R.layout.customephone, null);
        TextView send = (TextView) bodyView.findViewById(R.id.tv_send);
        TextView get = (TextView) bodyView.findViewById(R.id.tv_get);
        send.setText("给货主拨打电话");
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //检查权限（NEED_PERMISSION）是否被授权 PackageManager.PERMISSION_GRANTED表示同意授权
                if (Build.VERSION.SDK_INT >= 23) {
                    // Without CALL_PHONE, the tap only requests it with request code 0XFF and
                    // places no call, so the user must tap again after granting.
                    // requestPermissions needs an Activity, hence the cast of context.
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE)
                            != PackageManager.PERMISSION_GRANTED) {
                        //申请权限
                        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE}, 0XFF);
                    } else {
                        callphone(startMobile);//直接调用打电话方法
                    }
                } else {
                    callphone(startMobile);//直接调用打电话方法
                }


            }
        });
        get.setText("给接货人拨打电话");
        get.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //检查权限（NEED_PERMISSION）是否被授权 PackageManager.PERMISSION_GRANTED表示同意授权
                if (Build.VERSION.SDK_INT >= 23) {
                    // Same check as the shipper choice, but it dials endMobile once the permission
                    // is held.
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE)
                            != PackageManager.PERMISSION_GRANTED) {
                        //申请权限
                        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE}, 0XFF);
                    } else {
                        callphone(endMobile);//直接调用打电话方法
                    }
                } else {
                    callphone(endMobile);
                }

            }
        });
        // The dialog has no buttons of its own, and the call choices do not dismiss it.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("提示:拨打电话")
                .setView(bodyView)
                .show();
    }
}
