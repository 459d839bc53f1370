/*
 * Shows a list of orders a driver can grab in one city, loaded page by page on top of
 * BaseXListView. getDataSource fetches each page from BaseDataService.getGrabs using the current
 * user id, the city id given at construction and Define.CountEveryPage, and returns the response
 * whose results array fills the rows. getView turns each row map into a Grab bean, fills the row
 * text and wires two taps. The grab button sends BaseDataService.grab on a worker thread and
 * reports back through the shared Handler. Tapping the row opens DetaliOrderActivity with that
 * bean.
 */
package list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import bean.Grab;

import com.valnenix.dudukuaiyunc.DetaliOrderActivity;
import com.valnenix.dudukuaiyunc.R;

import config.Define;

import data.BaseDataService;
import data.Data;

import java.util.Map;

import maxwin.BaseXListView;
import maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.DialogUtils;
import utils.NetConnectionException;

/**
 * 抢单列表
 *
 */
public class GrabsList extends BaseXListView {
    /**
     * Latest page response, replaced on each getDataSource call and returned to the base class.
     */
    private JSONObject jobj;
    /**
     * Created while the list is constructed, so it posts to that thread's looper; grab worker
     * threads use it to get back there for the refresh, the toast and the popups.
     */
    private Handler handler = new Handler();
    private String cityId;
    private Context context;

    /**
     * context and cityId are stored before startRefresh is called, because getDataSource reads
     * cityId and the click handlers use context.
     */
    public GrabsList(Context context, String cityId) {
        super(context, R.layout.forumpostlist);
        // The same key that getDataSource reads with getJSONArray below.
        setArrayName("results");
        this.context = context;
        this.cityId = cityId;
        super.startRefresh();
    }

    @Override
    public JSONObject getDataSource(int page) throws NetConnectionException, JSONException {
        // The page size and the page number are both sent as decimal strings; for example, page 2
        // with a size of 10 sends "10" and "2".
        int pageSize = Define.CountEveryPage;
        jobj = BaseDataService.getGrabs(Data.getUserInfo().getUserId(), cityId, String.valueOf(pageSize), String.valueOf(page));
        // getJSONArray throws JSONException when the response has no results array, and that
        // exception leaves this method as declared, just as NetConnectionException does from the
        // request.
        final JSONArray results = jobj.getJSONArray("results");
        // Both branches post the same change: layout_listView is hidden and the XListView is
        // shown, whether page 1 came back empty or not.
        if (page == 1 && results.length() == 0) {
            // View changes are posted through mHandler instead of being made directly here.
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
        // Positions at or past items.size() skip all row building and hand back convertView as it
        // was received.
        if (position < items.size()) {
            {
                // A fresh grab_item row is inflated on every call, so any convertView passed in is
                // replaced rather than reused.
                convertView = mInflater.inflate(R.layout.grab_item, null);
                TextView start_name = (TextView) convertView.findViewById(R.id.start_name);
                TextView end_name = (TextView) convertView.findViewById(R.id.end_name);
                TextView start_time = (TextView) convertView.findViewById(R.id.start_time);
                TextView end_time = (TextView) convertView.findViewById(R.id.end_time);
                TextView money = (TextView) convertView.findViewById(R.id.money);
                TextView grab = (TextView) convertView.findViewById(R.id.grab);
                String endMobile;
                int way;
                String orderNum;
                String endName;
                String endTime;
                String endContacts;
                int isMove;
                String startTime;
                String startName;
                String userName;
                double kilometer;
                String createDate;
                String orderId;
                double totalMoney;
                String mobile;
                double actualMoney;
                int type;
                String carTypeId;
                String carTypeName;
                String startAddress;
                String endAddress;
                String remark;
                int isReceipt;

                // Every key read below must be present, since toString is called on each value.
                // way, isMove, type and isReceipt must hold integer text, and kilometer,
                // totalMoney and actualMoney decimal text, or parsing throws.
                final Map<?, ?> map = items.get(position);
                endMobile = map.get("endMobile").toString();
                way = Integer.parseInt(map.get("way").toString());
                orderNum = map.get("orderNum").toString();
                endName = map.get("endName").toString();
                endTime = map.get("endTime").toString();
                endContacts = map.get("endContacts").toString();
                isMove = Integer.parseInt(map.get("isMove").toString());
                startTime = map.get("startTime").toString();
                startName = map.get("startName").toString();
                userName = map.get("startContacts").toString();
                kilometer = Double.parseDouble(map.get("kilometer").toString());
                createDate = map.get("createDate").toString();
                orderId = map.get("orderId").toString();
                totalMoney = Double.parseDouble(map.get("totalMoney").toString());
                mobile = map.get("startMobile").toString();
                actualMoney = Double.parseDouble(map.get("actualMoney").toString());//金额
                type = Integer.parseInt(map.get("type").toString());
                carTypeId = map.get("carTypeId").toString();
                carTypeName = map.get("carTypeName").toString();
                startAddress = map.get("startAddress").toString();
                endAddress = map.get("endAddress").toString();
                remark = map.get("remark").toString();
                isReceipt = Integer.parseInt(map.get("isReceipt").toString());
                // The bean stores startContacts under setUserName and startMobile under setMobile.
                // The row click listener captures the bean and hands it to the detail screen.
                final Grab grabOrder = new Grab();
                grabOrder.setRemark(remark);
                grabOrder.setIsReceipt(isReceipt);
                grabOrder.setActualMoney(actualMoney);
                grabOrder.setType(type);
                grabOrder.setCarTypeId(carTypeId);
                grabOrder.setCarTypeName(carTypeName);
                grabOrder.setStartAddress(startAddress);
                grabOrder.setEndAddress(endAddress);
                grabOrder.setStartName(startName);
                grabOrder.setCreateDate(createDate);
                grabOrder.setEndName(endName);
                grabOrder.setEndMobile(endMobile);
                grabOrder.setEndContacts(endContacts);
                grabOrder.setEndTime(endTime);
                grabOrder.setIsMove(isMove);
                grabOrder.setKilometer(kilometer);
                grabOrder.setMobile(mobile);
                grabOrder.setWay(way);
                grabOrder.setOrderNum(orderNum);
                grabOrder.setOrderId(orderId);
                grabOrder.setTotalMoney(totalMoney);
                grabOrder.setStartTime(startTime);
                grabOrder.setUserName(userName);


                start_name.setText(startName);
                start_time.setText(startTime);
                end_name.setText(endName);
                // The literal text null in endTime counts as no unloading time, so a placeholder
                // is shown instead.
                if ("null".equals(endTime)) {
                    end_time.setText("暂无卸货时间");
                } else {
                    end_time.setText(endTime);
                }
                // Concatenating a double gives its Java formatting, so a totalMoney of 120 shows
                // as 120.0.
                money.setText(totalMoney + "");
                grab.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The grab request runs on a new thread, and only its outcome comes back
                        // through handler.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    // Sends the current user id and the orderId captured from this
                                    // row's getView call.
                                    JSONObject json = BaseDataService.grab(Data.getUserInfo().getUserId(), orderId);
                                    // Only code 100 counts as success; any other code shows the
                                    // popup saying the shipper has cancelled the order.
                                    if (json.getInt("code") == 100) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Runs on handler's thread: the list refresh is
                                                // started first, then the toast tells the driver to
                                                // wait for the shipper to pick a driver.
                                                startRefresh();
                                                Toast.makeText(context, "抢单成功,请等待货主选定司机", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    } else {
                                        DialogUtils.showPopMsgInHandleThread(context, handler, "抢单失败，货主已取消订单");
                                    }
                                } catch (NetConnectionException e) {
                                    // Network and JSON failures both end in the same generic
                                    // failure popup, shown through handler.
                                    e.printStackTrace();
                                    DialogUtils.showPopMsgInHandleThread(context, handler, "抢单失败");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    DialogUtils.showPopMsgInHandleThread(context, handler, "抢单失败");
                                }
                            }
                        }).start();

                    }
                });
                convertView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, DetaliOrderActivity.class);
                        Bundle mBundle = new Bundle();
                        // The Grab goes in under the key detali; putSerializable requires Grab to
                        // be Serializable.
                        mBundle.putSerializable("detali", grabOrder);
                        intent.putExtras(mBundle);
                        context.startActivity(intent);

                    }
                });

            }
        }
        // Returns the newly built row, or the original convertView when the position was out of
        // range.
        return convertView;
    }

}
