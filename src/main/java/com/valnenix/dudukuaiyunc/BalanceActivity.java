/*
 * Shows the signed-in user's balance and consumption history, and lets them open a top-up page.
 * onCreate fills the balance from the user cached in Data, then starts two worker threads:
 * initData loads the history list and getUserInfo refreshes the user from the server. Each thread
 * posts its view changes through handler, so widgets are only touched on the UI thread. A top-up
 * that returns RESULT_OK reruns getUserInfo, and that refresh calls initData again, so the history
 * is reloaded along with the balance.
 */
package com.valnenix.dudukuaiyunc;

import adapter.BalanceAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import bean.BalanceData;

import data.BaseDataService;
import data.Data;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.DataParser;
import utils.DialogUtils;
import utils.NetConnectionException;
import utils.ProgressDialogEx;

/**
 * 余额显示页面
 */
public class BalanceActivity extends AppCompatActivity {
    private LinearLayout back;//返回
    private TextView money;//余额
    private Button add_money;//充值
    private ListView cost_money;//消费历史
    private ProgressDialogEx progressDlgEx;//加载框
    /**
     * Request code for the top-up page; onActivityResult matches it to tell the top-up result
     * apart from others.
     */
    private static int ADD=0;
    private Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);

        //加载框
        progressDlgEx = new ProgressDialogEx(this, handler);

        //返回键
        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //余额
        money = (TextView) findViewById(R.id.money);
        // Shows the cached balance at once, without the unit suffix; getUserInfo later overwrites
        // it with the server value followed by the yuan unit.
        money.setText(Data.getUserInfo().getBalance()+"");

        //消费记录
        cost_money = (ListView) findViewById(R.id.cost_history);

        //充值
        add_money = (Button) findViewById(R.id.add_money);
        add_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(BalanceActivity.this,AddActivity.class);
                startActivityForResult(intent,ADD);
            }
        });
        // Both calls return at once and their threads run side by side, so the history and the
        // balance may arrive in either order.
        initData();
        getUserInfo();
    }

    //充值成功，更新余额
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a completed top-up refreshes; a page that just finishes without setting a result
        // comes back as RESULT_CANCELED and changes nothing.
        if(requestCode==ADD&&resultCode==RESULT_OK){
            getUserInfo();
        }
    }

    //获取用户信息
    private void getUserInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Shows the loading dialog from this worker thread; the finally block closes
                    // it on every path, success or failure.
                    progressDlgEx.simpleModeShowHandleThread();
                    // Asks the server for the user by the stored phone number; a code of 100
                    // counts as success, and anything else is shown as a fetch failure.
                    final JSONObject jsonData= BaseDataService.getUserInfo("2", Data.getUserPhone());
                    if(jsonData.getInt("code")==100){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Reloads the history list, then stores the fresh user data in
                                // Data and shows its balance with the yuan unit.
                                initData();
                                DataParser.getUserInfo(jsonData);
                                money.setText(Data.getUserInfo().getBalance()+"元");
                            }
                        });
                    }else {
                        DialogUtils.showPopMsgInHandleThread(BalanceActivity.this,handler,"用户信息获取失败");
                    }

                } catch (NetConnectionException e) {
                    e.printStackTrace();
                    DialogUtils.showPopMsgInHandleThread(BalanceActivity.this,handler,"用户信息获取失败");
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogUtils.showPopMsgInHandleThread(BalanceActivity.this,handler,"用户信息获取失败");
                }finally {
                    progressDlgEx.closeHandleThread();
                }
            }
        }).start();
    }
    //消费记录
    private  void initData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Fetches history for the user id cached in Data; a code of 100 replaces the
                    // list adapter with one built from the parsed records.
                    final JSONObject jsonData= BaseDataService.getBalanceData(Data.getUserInfo().getUserId(),"1","10000");
                    if(jsonData.getInt("code")==100){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                List<BalanceData> list=DataParser.parserBalanceData(jsonData);
                                BalanceAdapter balanceAdapter=new BalanceAdapter(list);
                                cost_money.setAdapter(balanceAdapter);
                            }
                        });
                    }else {
                        // Any other code leaves the current list as it is and only shows a
                        // message.
                        DialogUtils.showPopMsgInHandleThread(BalanceActivity.this,handler,"暂无提现记录");
                    }

                } catch (NetConnectionException e) {
                    // Network and parse errors here are only logged: the list keeps what it
                    // showed, and unlike getUserInfo no message appears.
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
