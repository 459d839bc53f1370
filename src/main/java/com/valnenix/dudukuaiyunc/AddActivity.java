/*
 * Withdrawal request screen: it shows the user's balance and phone, takes an amount and an
 * account, and lets the user pick one of two payout methods through the WX and ZFB flags. The
 * submit button checks the inputs in a fixed order on the main thread. It then calls
 * BaseDataService.addMoney from a new thread, with type "1" for WX or "2" for ZFB. Results return
 * to the main thread through the shared handler: success shows a toast, sets RESULT_OK and closes
 * the screen, while any failure shows a popup and leaves it open. The method flags are static, so
 * a choice carries over to the next time the screen opens in the same process.
 */
package com.valnenix.dudukuaiyunc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import data.BaseDataService;
import data.Data;

import org.json.JSONException;
import org.json.JSONObject;

import utils.DialogUtils;
import utils.NetConnectionException;

public class AddActivity extends AppCompatActivity {


    /**
     * Created while the activity is built on the main thread, so runnables posted to it run there;
     * the request threads use it for every toast, popup and finish.
     */
    private Handler handler = new Handler();
    private LinearLayout back;
    private TextView phone;
    private EditText s_money;
    private TextView money;
    private ImageView wx;
    private ImageView zfb;
    private LinearLayout wx_l;
    private LinearLayout zfb_l;
    /**
     * Static, so the value outlives this activity instance and is shared by every instance. The
     * click handlers keep at most one of WX and ZFB at 1.
     */
    private static int WX = 0;//0未选中，1选中
    private static int ZFB = 0;
    private TextView allmoney;
    private EditText s_zhanghao;
    private Button add_money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add);

        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        money = (TextView) findViewById(R.id.money);
        allmoney = (TextView) findViewById(R.id.allmoney);
        allmoney.setText(Data.getUserInfo().getBalance()+"");
        s_zhanghao = (EditText) findViewById(R.id.s_zhanghao);
        s_money = (EditText) findViewById(R.id.s_money);
        // The checks and the request below read the amount from the money view, not from the
        // s_money field directly.
        Data.setNumPoint(s_money,money);

        phone = (TextView) findViewById(R.id.phone);
        phone.setText(Data.getUserPhone());

        wx = (ImageView) findViewById(R.id.wx);
        zfb = (ImageView) findViewById(R.id.zfb);
        // 显示上次选中的方式（WX/ZFB 为静态，沿用到本页）
        if (WX==1){
            wx.setBackgroundResource(R.mipmap.choose);
        }
        if (ZFB==1){
            zfb.setBackgroundResource(R.mipmap.choose);
        }

        wx_l = (LinearLayout) findViewById(R.id.wx_l);
        wx_l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing WX also resets the ZFB icon and flag, so the two methods stay
                // exclusive. Tapping the already chosen WX clears it and leaves no method chosen,
                // which the submit check then rejects.
                if (WX==0){//选择为选中
                    wx.setBackgroundResource(R.mipmap.choose);
                    zfb.setBackgroundResource(R.drawable.choose);
                    WX=1;
                    ZFB=0;
                }else{//选择为未选中
                    wx.setBackgroundResource(R.drawable.choose);
                    WX=0;
                }
            }
        });


        zfb_l = (LinearLayout) findViewById(R.id.zfb_l);
        zfb_l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the WX handler: choosing ZFB clears WX, and tapping a chosen ZFB
                // leaves neither chosen.
                if(ZFB==0){//选择为选中
                    zfb.setBackgroundResource(R.mipmap.choose);
                    wx.setBackgroundResource(R.drawable.choose);
                    ZFB=1;
                    WX=0;
                }else{//选择为未选中
                    zfb.setBackgroundResource(R.drawable.choose);
                    ZFB=0;
                }
            }
        });



        add_money = (Button) findViewById(R.id.add_money);
        add_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: amount, account, method, balance. The first one that
                // fails shows its own toast and nothing is sent. Text is trimmed first, so input
                // made only of spaces counts as empty.
                if (!"".equals(money.getText().toString().trim())) {
                    if (!"".equals(s_zhanghao.getText().toString().trim())) {
                        if (WX==1||ZFB==1){
                            // The balance must be strictly greater than the amount. With a balance
                            // of 100, an amount of 100 is rejected and 99 is accepted. The amount
                            // may carry two decimals (Data.setNumPoint), such as "10.5".
                            if (Data.getUserInfo().getBalance()>Double.parseDouble(money.getText().toString().trim())){
                                // The two branches differ only in the type sent, "1" for WX and
                                // "2" for ZFB.
                                if (WX==1){
                                    final String type = "1";
                                    // The network call runs off the main thread because Android
                                    // forbids network access on it; views are updated only through
                                    // the handler.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                JSONObject jsonData = BaseDataService.addMoney(Data.getUserInfo().getUserId(),money.getText().toString().trim(), type,  "2",s_zhanghao.getText().toString().trim());
                                                // Only code 100 counts as success. Any other code, a
                                                // connection error or a malformed reply all end in
                                                // the same failure popup.
                                                if (jsonData.getInt("code") == 100) {
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Toast.makeText(AddActivity.this,"已提交审核，请等待！",Toast.LENGTH_SHORT).show();
                                                            Intent intent = new Intent();
                                                            // An empty intent with RESULT_OK only tells the
                                                            // caller that a request was submitted; no data goes
                                                            // back.
                                                            AddActivity.this.setResult(RESULT_OK, intent);
                                                            finish();
                                                        }
                                                    });
                                                } else {
                                                    DialogUtils.showPopMsgInHandleThread(AddActivity.this,handler,"提现失败");
                                                }
                                            } catch (NetConnectionException e) {
                                                e.printStackTrace();
                                                DialogUtils.showPopMsgInHandleThread(AddActivity.this,handler,"提现失败");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                DialogUtils.showPopMsgInHandleThread(AddActivity.this,handler,"提现失败");
                                            }
                                        }
                                    }).start();
                                }else {
                                    // Reached only with ZFB at 1: the check above needs one flag
                                    // set, and WX is 0 here.
                                    final String type = "2";
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                JSONObject jsonData = BaseDataService.addMoney(Data.getUserInfo().getUserId(),money.getText().toString().trim(), type,  "2",s_zhanghao.getText().toString().trim());
                                                if (jsonData.getInt("code") == 100) {
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Toast.makeText(AddActivity.this,"已提交审核，请等待！",Toast.LENGTH_SHORT).show();
                                                            Intent intent = new Intent();
                                                            AddActivity.this.setResult(RESULT_OK, intent);
                                                            finish();
                                                        }
                                                    });
                                                } else {
                                                    DialogUtils.showPopMsgInHandleThread(AddActivity.this,handler,"提现失败");
                                                }
                                            } catch (NetConnectionException e) {
                                                e.printStackTrace();
                                                DialogUtils.showPopMsgInHandleThread(AddActivity.this,handler,"提现失败");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                DialogUtils.showPopMsgInHandleThread(AddActivity.this,handler,"提现失败");
                                            }
                                        }
                                    }).start();
                                }
                            }else{
                                // Also shown when the amount equals the balance, since the check
                                // needs the balance to be strictly larger.
                                Toast.makeText(AddActivity.this,"请重新确认取款金额",Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(AddActivity.this,"请选择提现方式",Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(AddActivity.this, "请输入账号", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AddActivity.this, "请输入要提现的金额", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
