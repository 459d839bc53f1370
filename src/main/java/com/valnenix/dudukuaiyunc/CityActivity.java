/*
 * Lets the user pick a city and hands the name back to the caller as the "city" extra with
 * RESULT_OK. The list comes from Data.getCitys(). The row showing the located city returns that
 * name too, unless the caller passed any extras, in which case the row and its label are hidden.
 */
package com.valnenix.dudukuaiyunc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import data.Data;

/**
 * 选择城市页面
 */
public class CityActivity extends AppCompatActivity {
    private TextView current_city;//当前城市
    private ListView mListView;//城市列表
    private LinearLayout back;//返回键
    //城市数组（String）
    private String[] citys;
    private ArrayAdapter<String> mAdapter;
    private TextView tv1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        //当前城市
        current_city= (TextView) findViewById(R.id.current_city);
        current_city.setText(Data.getLocationCity());

        //按钮点击事件
        current_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent data=new Intent();
                Bundle bundle=new Bundle();
                // Returns the text actually shown, trimmed, which is the located city set above.
                bundle.putString("city",current_city.getText().toString().trim());
                data.putExtras(bundle);
                setResult(RESULT_OK,data);
                finish();
            }
        });
        //有传入数据时隐藏当前城市
        if(getIntent().getExtras()!=null){
            // Reached for any extras at all; ChargeStandardActivity always passes one, so there
            // only listed cities can be picked.
            tv1= (TextView) findViewById(R.id.tv1);
            current_city.setVisibility(View.GONE);
            tv1.setVisibility(View.GONE);
        }
        //返回键
         back= (LinearLayout) findViewById(R.id.city_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back opens MainActivity instead of returning; since no result is set, a caller
                // waiting in startActivityForResult gets RESULT_CANCELED and keeps its city.
                Intent intent=new Intent(CityActivity.this,MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        //城市列表
        mListView= (ListView) findViewById(R.id.city_lv);
        citys= Data.getCitys();
        // With no city array the adapter is never made, the list stays empty, and the item
        // listener below has no row to fire on.
        if(citys==null){
            Toast.makeText(CityActivity.this,"数据为空",Toast.LENGTH_LONG).show();
        }else{
            mAdapter=new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,citys);
            mListView.setAdapter(mAdapter);
        }
        //列表项点击事件
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's array, so the name sent back is the one on
                // the tapped row.
                String city=mAdapter.getItem(position);
                Intent data=new Intent();
                Bundle bundle=new Bundle();
                bundle.putString("city",city);
                data.putExtras(bundle);
                setResult(RESULT_OK,data);
                finish();
            }
        });
    }
}
