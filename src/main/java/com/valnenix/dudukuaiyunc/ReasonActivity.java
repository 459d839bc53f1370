/*
 * Cancels one order. The post button checks that a reason was picked, then sends the reason, the
 * optional note and the orderId from the launching Intent on a worker thread, while a
 * ProgressDialogEx covers the request. On code 100 the handler shows a toast and finishes on the
 * main thread. Any other code shows an error popup, and exceptions are only logged.
 */
package com.valnenix.dudukuaiyunc;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import data.BaseDataService;
import data.Data;

import org.json.JSONException;
import org.json.JSONObject;

import utils.DialogUtils;
import utils.NetConnectionException;
import utils.ProgressDialogEx;

/**
 * 取消订单：选择或填写取消原因，提交后关闭。订单号来自 "orderId"。
 */
public class ReasonActivity extends AppCompatActivity {
    private LinearLayout back;
    private RadioGroup reasons;//取消原因
    private EditText content;//补充说明
    private Button post;
    private ProgressDialogEx progressDlgEx;
    /**
     * Created on the main thread, so the worker thread's posts run there.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reason);
        // Read once here; if the extra is absent, orderId is null and is still sent.
        final String orderId = getIntent().getStringExtra("orderId");
        progressDlgEx = new ProgressDialogEx(this, handler);
        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        reasons = (RadioGroup) findViewById(R.id.reasons);
        content = (EditText) findViewById(R.id.content);
        post = (Button) findViewById(R.id.post);
        post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picked reason is the checked button's text, or "" when none is checked.
                int checked = reasons.getCheckedRadioButtonId();
                final String reason = checked == -1 ? "" : ((RadioButton) findViewById(checked)).getText().toString();
                // The note is trimmed; an empty note is still sent, as an empty string.
                final String text = content.getText().toString().trim();
                // The backend refuses a cancel without a reason; the note is optional.
                if ("".equals(reason)) {
                    Toast.makeText(ReasonActivity.this, "请选择取消原因", Toast.LENGTH_SHORT).show();
                    return;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progressDlgEx.simpleModeShowHandleThread();
                            // The user id comes from the cached Data user, which must be set; "C"
                            // is passed unchanged.
                            JSONObject json = BaseDataService.cancelOrder(Data.getUserInfo().getUserId(), "C", reason, text, orderId);
                            if (json.getInt("code") == 100) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ReasonActivity.this, "订单已取消", Toast.LENGTH_LONG).show();
                                        finish();
                                    }
                                });
                            } else {
                                // The popup is raised through the handler from this worker thread,
                                // and the screen stays open for another try.
                                DialogUtils.showPopMsgInHandleThread(ReasonActivity.this, handler, "订单取消失败");
                            }
                        } catch (NetConnectionException e) {
                            // Network and JSON errors are only logged, leaving the screen open
                            // with no message.
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // Closed in finally, so the dialog goes away on success, failure and
                            // exceptions alike.
                            progressDlgEx.closeHandleThread();
                        }
                    }
                }).start();
            }
        });
    }
}
