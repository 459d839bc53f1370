/*
 * Sends a complaint or review text for one order, whose id comes from the launching intent's
 * orderId extra. The button checks the trimmed text on the main thread and posts it from a worker
 * thread; results come back through the Handler so finish runs on the main thread. Unlike the
 * other forms, no progress dialog is shown while the request runs.
 */
package com.valnenix.dudukuaiyunc;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import data.BaseDataService;

import org.json.JSONException;
import org.json.JSONObject;

import utils.DialogUtils;
import utils.NetConnectionException;

public class TouSuActivity extends AppCompatActivity {
    private EditText content;
    private Button post;
    /**
     * Created on the main thread; the worker posts finish and messages through it.
     */
    private Handler handler = new Handler();
    private LinearLayout back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tou_su);
        // Read once and captured by the listener; getStringExtra gives null when the extra is
        // absent, and that null is passed to postTS as is.
        final String orderId = getIntent().getStringExtra("orderId");
        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        content = (EditText) findViewById(R.id.content);
        post = (Button) findViewById(R.id.post_pj);
        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank or whitespace-only text shows a toast and sends nothing.
                if(!"".equals(content.getText().toString().trim())){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The text is read and trimmed again on the worker thread.
                                JSONObject json = BaseDataService.postTS(orderId, content.getText().toString().trim());
                                int code = json.getInt("code");
                                // The code is written to the debug log under the SKX1 tag before
                                // it is checked.
                                Log.d("SKX1",code+"<<<<<----code");
                                // Only code 100 closes the screen, via the main thread. Other
                                // codes and exceptions show a message and keep the text for
                                // another try.
                                if (code == 100){
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    });
                                }else {
                                    DialogUtils.showPopMsgInHandleThread(TouSuActivity.this, handler, "评价提交失败");
                                }
                            } catch (NetConnectionException e) {
                                e.printStackTrace();
                                DialogUtils.showPopMsgInHandleThread(TouSuActivity.this, handler, "评价提交失败");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                DialogUtils.showPopMsgInHandleThread(TouSuActivity.this, handler, "评价提交失败");
                            }
                        }
                    }).start();
                }else {
                    Toast.makeText(TouSuActivity.this,"请填写评价内容",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
