/*
 * Shows the fare table for each vehicle type in one city and lets the user switch cities. initView
 * puts the current city in the title and loads its fares; tapping the title opens CityActivity for
 * a result, and a chosen city replaces the title and reloads. getCarTypeMoney fetches on a worker
 * thread and posts every list change to handler, so car_typeMoneys and mStanderAdapter are only
 * changed on the UI thread. A success swaps in a new list and adapter, while a non-success code or
 * a failed request empties the table.
 */
package com.valnenix.dudukuaiyunc;

import adapter.StanderAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.Car_typeMoney;

import data.BaseDataService;
import data.Data;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import utils.DataParser;
import utils.DialogUtils;
import utils.ListViewForScrollView;
import utils.NetConnectionException;
import utils.ProgressDialogEx;

/**
 * 收费标准获取
 */
public class ChargeStandardActivity extends AppCompatActivity {
    private LinearLayout Charge_Standard_back;//返回键
    private ListViewForScrollView city_stander_fare;//标准集合
    private TextView name;//城市名称
    /**
     * Request code for the city picker, checked again in onActivityResult.
     */
    private static int CITY=0;
    private Handler handler = new Handler();
    //车型名称、车型收费标准
    private List<Car_typeMoney> car_typeMoneys;
    private  StanderAdapter mStanderAdapter;
    private ProgressDialogEx progressDlgEx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_standard);

        //加载框
        progressDlgEx = new ProgressDialogEx(this, handler);

        // Starts empty so the failure paths can clear it even before any fares have loaded; on
        // success it is replaced by the parsed list.
        car_typeMoneys = new ArrayList<>();
        //初始化控件
        initView();
    }
    private void initView() {
        //返回键
        Charge_Standard_back = (LinearLayout) findViewById(R.id.Charge_Standard_back);
        Charge_Standard_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //更换城市
        name = (TextView) findViewById(R.id.title);
        name.setText(Data.getCurrentCity()+"");
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(ChargeStandardActivity.this,CityActivity.class);
                Bundle bundle=new Bundle();
                // The extra's content is not read; its presence alone makes CityActivity hide its
                // own current-location row.
                bundle.putString("city","city");
                intent.putExtras(bundle);
                startActivityForResult(intent,CITY);
            }
        });

        //标准集合
        city_stander_fare = (ListViewForScrollView) findViewById(R.id.city_stander_fare);
        getCarTypeMoney(Data.getCurrentCity());
    }
    private void getCarTypeMoney(final String city){//根据城市名，获取对应车型标准
        // Without the city-name-to-id map in Data, nothing is fetched and the table stays as it
        // is, with no message.
        if(Data.getCity_Id()!=null){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        progressDlgEx.simpleModeShowHandleThread();
                        // Looks up the city id by name; a code of 100 means fares exist for that
                        // city.
                        final JSONObject jsonData= BaseDataService.getCarTypeMoney(Data.getCity_Id().get(city));
                        if(jsonData.getInt("code")==100){
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    car_typeMoneys= DataParser.parserCarTypeMoneyByCityId(jsonData);
                                    mStanderAdapter=new StanderAdapter(car_typeMoneys);
                                    city_stander_fare.setAdapter(mStanderAdapter);
                                }
                            });
                        }else {
                            // TimerTask is used here only as a Runnable; the handler runs it once
                            // on the UI thread and no Timer is involved.
                            handler.post(new TimerTask() {
                                @Override
                                public void run() {
                                        // Clears the list in place. When an adapter exists it was
                                        // built on this same list and only needs to redraw; on the
                                        // first load there is no adapter yet, so an empty one is
                                        // installed.
                                        car_typeMoneys.clear();
                                    if(mStanderAdapter!=null){
                                        mStanderAdapter.notifyDataSetChanged();
                                    }else{
                                        mStanderAdapter=new StanderAdapter(car_typeMoneys);
                                        city_stander_fare.setAdapter(mStanderAdapter);
                                    }
                                }
                            });

                            DialogUtils.showPopMsgInHandleThread(ChargeStandardActivity.this,handler,"本地暂未开通嘟嘟快运");
                        }

                    } catch (NetConnectionException e) {
                        e.printStackTrace();
                        loadFailed();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loadFailed();
                    }finally {
                        // Runs after either catch block has posted its message, so the loading
                        // dialog closes whether the request succeeded or failed.
                        progressDlgEx.closeHandleThread();
                    }
                }
            }).start();

        }
    }
    /**
     * Empties the table as for a city without service, so the title's city never heads the fares
     * of the city shown before.
     */
    private void loadFailed(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                car_typeMoneys.clear();
                // Unlike the no-service path, nothing is installed when no adapter exists yet; the
                // list view then simply has none.
                if(mStanderAdapter!=null){
                    mStanderAdapter.notifyDataSetChanged();
                }
            }
        });
        DialogUtils.showPopMsgInHandleThread(ChargeStandardActivity.this,handler,"数据加载失败，请检查网络");
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==CITY&&resultCode==RESULT_OK){
            // Reads the city name CityActivity put under the "city" key and loads its fares; a
            // cancelled pick keeps the old city.
            Bundle bundle=data.getExtras();
            String city=bundle.getString("city");
            name.setText(city);
            getCarTypeMoney(city);
        }
    }


}
