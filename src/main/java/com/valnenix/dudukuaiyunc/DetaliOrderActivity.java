/*
 * Shows one order, passed in as a Grab under the "detali" extra, and lets the driver either grab
 * it or open the cancel-reason page. onCreate fills every field straight from that object, hides
 * the pickup and destination contact blocks, and shows only the services the order includes. The
 * grab request runs on a worker thread. A successful reply closes the page through handler on the
 * UI thread, and any failure shows a message from that thread through DialogUtils.
 */
package com.valnenix.dudukuaiyunc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.Grab;

import data.BaseDataService;
import data.Data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import utils.DialogUtils;
import utils.NetConnectionException;

/**
 * 所有的订单详情
 */
public class DetaliOrderActivity extends AppCompatActivity {
    private TextView totalmoney;//费用
    private LinearLayout back;//返回键
    private TextView order_quxiao;//取消订单
    private TextView car_type;//车型
    private TextView user_cartime;//截单时间
    private TextView takeover_time;//接单时间
    private TextView notice;//备注
    private TextView startName;//出发地点
    private TextView startAddress;//出发地
    private TextView startUser;//出发地联系人
    private TextView startPhone;//出发地联系电话
    private LinearLayout sta;//出发地信息
    private TextView endName;//目的地点
    private TextView endAddress;//目的地
    private TextView endUser;//目的地联系人
    private TextView endPhone;//目的地联系电话
    private LinearLayout end;//目的地信息
    private LinearLayout service1,service2;//服务
    private ImageView mImageView;//服务完成
    private LinearLayout pingjia;//评价
    private LinearLayout tousu;//投诉
    private Button mButton;//抢单
    /**
     * Created with the activity on the main thread, so the runnables posted to it run where views
     * may be changed.
     */
    private Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detali_order);
        //返回
        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //获取订单
        Serializable detaliOrder=getIntent().getSerializableExtra("detali");
        // The cast expects the caller to have put a Grab under "detali"; the variable is final so
        // the click listeners below can use it.
        final Grab order= (Grab) detaliOrder;

        //实付金额
        totalmoney = (TextView) findViewById(R.id.totalmoney);
        // The amount is shown with the yuan suffix appended as text; no number formatting is
        // applied.
        totalmoney.setText(order.getTotalMoney()+"元");

        order_quxiao = (TextView) findViewById(R.id.order_quxiao);//取消订单
        //点击进入订单取消界面
        order_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DetaliOrderActivity.this, ReasonActivity.class);
                Bundle b = new Bundle();
                // Only the order id travels to ReasonActivity; this page does not wait for a
                // result and stays open behind it.
                b.putString("orderId", order.getOrderId());
                intent.putExtras(b);
                startActivity(intent);
            }
        });

        //车型
        car_type = (TextView) findViewById(R.id.car_type);
        car_type.setText(order.getCarTypeName());

        //截单时间
        user_cartime = (TextView) findViewById(R.id.user_cartime);
        user_cartime.setText(order.getStartTime());

        //接单时间
        takeover_time = (TextView) findViewById(R.id.takeover_time);
        // Matches the literal text "null", not a null reference; that text gets a placeholder,
        // while any other value is shown as is.
        if("null".equals(order.getEndTime())){
            takeover_time.setText("暂无卸货时间");
        }else {
            takeover_time.setText(order.getEndTime());
        }

        //备注信息
        notice = (TextView) findViewById(R.id.notice);
        notice.setText(order.getRemark());

        //出发地
        startName = (TextView) findViewById(R.id.startName);
        startName.setText(order.getStartName());
        startAddress = (TextView) findViewById(R.id.startAddress);
        startAddress.setText(order.getStartAddress());
        startUser = (TextView) findViewById(R.id.startUser);
        startUser.setText(order.getUserName());
        startPhone = (TextView) findViewById(R.id.startPhone);
        startPhone.setText(order.getMobile());
        // The contact blocks are filled above and then hidden, so their texts are set but not
        // visible on this page.
        sta = (LinearLayout) findViewById(R.id.sta);
        //隐藏出发地信息
        sta.setVisibility(View.GONE);


        //目的地
        endName = (TextView) findViewById(R.id.endName);
        endName.setText(order.getEndName());
        endAddress = (TextView) findViewById(R.id.endAddress);
        endAddress.setText(order.getEndAddress());
        endUser = (TextView) findViewById(R.id.endUser);
        endUser.setText(order.getEndContacts());
        endPhone = (TextView) findViewById(R.id.endPhone);
        endPhone.setText(order.getEndMobile());
        end = (LinearLayout) findViewById(R.id.end);
        //隐藏目的地信息
        end.setVisibility(View.GONE);


        //服务
        service1 = (LinearLayout) findViewById(R.id.service1);
        service2 = (LinearLayout) findViewById(R.id.service2);
        mImageView = (ImageView) findViewById(R.id.over);
        /**
         * 未选的服务隐藏，都未选时连同完成图标一起隐藏
         */
        if(order.getIsMove()==0){
            // Here 0 in isMove or isReceipt means that service was not chosen, and each flag hides
            // its own row.
            service1.setVisibility(View.GONE);
        }
        if(order.getIsReceipt()==0){
            service2.setVisibility(View.GONE);
        }
        // When both flags are 0 this repeats the two hides and also hides the completion icon;
        // otherwise the icon keeps its layout visibility.
        if(order.getIsMove()==0&&order.getIsReceipt()==0){
            service1.setVisibility(View.GONE);
            service2.setVisibility(View.GONE);
            mImageView.setVisibility(View.GONE);
        }
        //抢单
        mButton = (Button) findViewById(R.id.grab_bt);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Grabs the order for the user id cached in Data; this runs off the UI
                            // thread because it is a network call.
                            JSONObject jsonData = BaseDataService.grab
                                    (Data.getUserInfo().getUserId(), order.getOrderId());
                            // Any other code and any exception leave the page open with a
                            // message.
                            if (jsonData.getInt("code") == 100) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // finish must run on the UI thread, hence the post; the
                                        // page closes only after a code of 100.
                                        finish();
                                    }
                                });
                            } else {
                                DialogUtils.showPopMsgInHandleThread(DetaliOrderActivity.this, handler, "抢单失败");
                            }

                        } catch (NetConnectionException e) {
                            e.printStackTrace();
                            DialogUtils.showPopMsgInHandleThread(DetaliOrderActivity.this, handler, "抢单失败");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            DialogUtils.showPopMsgInHandleThread(DetaliOrderActivity.this, handler, "抢单失败");
                        }
                    }
                }).start();
            }
        });
    }
}
