/*
 * Shows a DetaliOrder from the "detali" extra in the same layout as the grab page, with all
 * contact details left visible. The order's type decides the extras. Type 2 makes the
 * cancel-reason link visible. Type 8 starts a worker thread that fetches the review for the order
 * and shows it as either a rating or a complaint. The grab button is hidden, so its listener is
 * never reached by a tap.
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
import android.widget.Toast;

import bean.DetaliOrder;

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
public class DetaliOrdersActivity extends AppCompatActivity {
    private TextView totalmoney;//费用
    private LinearLayout back;//返回键
    private TextView order_qx;//取消原因
    private TextView car_type;//车型
    private TextView user_cartime;//截单时间
    private TextView takeover_time;//接单时间
    private TextView notice;//备注
    private TextView startName;//出发地点
    private TextView startAddress;//出发地
    private TextView startUser;//出发地联系人
    private TextView startPhone;//出发地联系电话
    private TextView endName;//目的地点
    private TextView endAddress;//目的地
    private TextView endUser;//目的地联系人
    private TextView endPhone;//目的地联系电话
    private LinearLayout service1,service2;//服务
    private ImageView mImageView;//服务完成
    private LinearLayout pingjia;//评价
    private LinearLayout tousu;//投诉
    private Button mButton;//抢单
    private Handler handler = new Handler();

@Override
protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the single-order layout, so the view ids below match those in
        // DetaliOrderActivity.
        setContentView(R.layout.activity_detali_order);
        //添加退出按钮
        back = (LinearLayout) findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        finish();
        }
        });

        Serializable detaliOrder=getIntent().getSerializableExtra("detali");
// The caller must put a DetaliOrder under "detali"; any other type fails this cast.
final DetaliOrder order= (DetaliOrder) detaliOrder;
        totalmoney = (TextView) findViewById(R.id.totalmoney);
        totalmoney.setText(order.getTotalMoney()+"元");
        car_type = (TextView) findViewById(R.id.car_type);
        car_type.setText(order.getCarTypeName());
        user_cartime = (TextView) findViewById(R.id.user_cartime);
        user_cartime.setText(order.getStartTime());
        takeover_time = (TextView) findViewById(R.id.takeover_time);
        // Only the literal text "null" gets the placeholder; any other end time is shown
        // unchanged.
        if("null".equals(order.getEndTime())){
        takeover_time.setText("暂无卸货时间");
        }else {
            takeover_time.setText(order.getEndTime());
        }
        notice = (TextView) findViewById(R.id.notice);
        notice.setText(order.getRemark());
        startName = (TextView) findViewById(R.id.startName);
        startName.setText(order.getStartName());

        startAddress = (TextView) findViewById(R.id.startAddress);
        startAddress.setText(order.getStartAddres());

        startUser = (TextView) findViewById(R.id.startUser);
        startUser.setText(order.getStartContacts());

        startPhone = (TextView) findViewById(R.id.startPhone);
        startPhone.setText(order.getStartMobile());

        endName = (TextView) findViewById(R.id.endName);
        endName.setText(order.getEndName());

        endAddress = (TextView) findViewById(R.id.endAddress);
        endAddress.setText(order.getEndAddres());

        endUser = (TextView) findViewById(R.id.endUser);
        endUser.setText(order.getEndContacts());

        endPhone = (TextView) findViewById(R.id.endPhone);
        endPhone.setText(order.getEndMobile());

        service1 = (LinearLayout) findViewById(R.id.service1);
        service2 = (LinearLayout) findViewById(R.id.service2);
        mImageView = (ImageView) findViewById(R.id.over);

        if(order.getIsMove()==0){
    service1.setVisibility(View.GONE);
        }
        if(order.getIsReceipt()==0){
            service2.setVisibility(View.GONE);
        }
        // When neither service was chosen, the completion icon is hidden too.
        if(order.getIsMove()==0&&order.getIsReceipt()==0){
            service1.setVisibility(View.GONE);
            service2.setVisibility(View.GONE);
            mImageView.setVisibility(View.GONE);
        }

//订单显示
        int type = order.getType();
        order_qx= (TextView) findViewById(R.id.order_quxiao);//取消订单
//点击进入取消理由
        if(type==2){
        // Only type 2 shows the link and gets a listener; for other types it keeps its layout
        // visibility and has no click handler.
        order_qx.setVisibility(View.VISIBLE);
        order_qx.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View view) {
        Intent intent=new Intent(DetaliOrdersActivity.this,ReasonActivity.class);
        Bundle b=new Bundle();
        b.putString("orderId",order.getOrderId());
        intent.putExtras(b);
        startActivity(intent);
        }
        });
        }

//已完成的订单，显示评价或投诉
        if(type==8){
        new Thread(new Runnable() {
@Override
public void run() {
        try {
// Fetches the review by order id on this worker thread; the page is already showing by the time
// the reply returns.
final JSONObject jsonData = BaseDataService.mycomeva(order.getOrderId());
        int code=jsonData.getInt("code");
// This type is the review's text kind and shadows the int order type within this block.
final String type=jsonData.getString("type");
final String content=jsonData.getString("content");
// All three keys are read before the code is checked, so a reply missing any of them ends in the
// JSONException branch and shows nothing, whatever its code.
final String star=jsonData.getString("star");
        if(code==100){
        handler.post(new Runnable() {
@Override
public void run() {
        // The views are looked up here, on the UI thread, and only once a review has come back.
        pingjia= (LinearLayout) findViewById(R.id.pingjia);//评价
        TextView P= (TextView) findViewById(R.id.pingjia1);
        tousu= (LinearLayout) findViewById(R.id.tousu);//投诉
        TextView T= (TextView) findViewById(R.id.tousu1);
        // Any kind other than the rating text goes to the complaint section, which shows the
        // content alone, without the star count.
        if("评价".equals(type)){
        pingjia.setVisibility(View.VISIBLE);
        P.setText(star+"星/"+content);
        }else{
        tousu.setVisibility(View.VISIBLE);
        T.setText(content);
        }
        }
        });
        }
        } catch (NetConnectionException e) {
        e.printStackTrace();
        } catch (JSONException e) {
        e.printStackTrace();
        }
        }
        }).start();
        }

//抢单按钮隐藏
        mButton= (Button) findViewById(R.id.grab_bt);
        // Hidden at once, so the listener set below cannot be reached by a tap while the button
        // stays GONE.
        mButton.setVisibility(View.GONE);
        mButton.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View view) {
        new Thread(new Runnable() {
@Override
public void run() {
        try {
        JSONObject jsonData= BaseDataService.grab(
        Data.getUserInfo().getUserId(),order.getOrderId());
        if(jsonData.getInt("code")==100){
        handler.post(new Runnable() {
@Override
public void run() {
        // Success only shows a toast; unlike DetaliOrderActivity, this page stays open.
        Toast.makeText(DetaliOrdersActivity.this,"抢单成功",Toast.LENGTH_SHORT).show();
        }
        });
        }else{
        DialogUtils.showPopMsgInHandleThread(DetaliOrdersActivity.this,handler,"抢单失败");
        }
        } catch (NetConnectionException e) {
        // Exceptions are only logged; no message appears.
        e.printStackTrace();
        } catch (JSONException e) {
        e.printStackTrace();
        }
        }
        }).start();
        }
        });

        }
        }
