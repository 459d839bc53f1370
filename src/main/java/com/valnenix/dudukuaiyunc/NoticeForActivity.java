/*
 * Collects a feedback text and sends it with the cached user id. The button checks the trimmed
 * text on the main thread, then posts it from a worker thread while a progress dialog shows;
 * results come back through the shared Handler, so the toast and finish run on the main thread.
 * Whitespace-only input never starts a request.
 */
package com.valnenix.dudukuaiyunc;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import data.BaseDataService;
import data.Data;

import org.json.JSONException;
import org.json.JSONObject;

import utils.DialogUtils;
import utils.NetConnectionException;
import utils.ProgressDialogEx;

public class NoticeForActivity extends AppCompatActivity {
    private EditText editText;
    private Button button;
    private LinearLayout back;
    private ProgressDialogEx progressDlgEx;
    /**
     * Created on the main thread, so runnables the worker posts run there.
     */
    private Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_for);
        // Takes the handler so it can be shown and closed from the worker thread.
        progressDlgEx = new ProgressDialogEx(this, handler);
        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        editText = (EditText) findViewById(R.id.notice);
        button = (Button) findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only non-blank trimmed text starts the request; for example three spaces trim to
                // an empty string and fall to the toast below.
                if(!"".equals(editText.getText().toString().trim())){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                progressDlgEx.simpleModeShowHandleThread();
                                // The text is read and trimmed again inside the worker, and the
                                // user id comes from the cached user record.
                                JSONObject json = BaseDataService.postNotice(editText.getText().toString().trim(), Data.getUserInfo().getUserId());
                                // A code of 100 posts the toast and finish() to the main thread.
                                // Any other code and any exception show a message and keep the
                                // form open, and finally closes the progress dialog either way.
                                if (json.getInt("code") == 100){
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(NoticeForActivity.this,"反馈成功",Toast.LENGTH_LONG).show();
                                            finish();
                                        }
                                    });
                                }else {
                                    DialogUtils.showPopMsgInHandleThread(NoticeForActivity.this, handler,"失败");
                                }
                            } catch (NetConnectionException e) {
                                e.printStackTrace();
                                DialogUtils.showPopMsgInHandleThread(NoticeForActivity.this, handler,"失败");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                DialogUtils.showPopMsgInHandleThread(NoticeForActivity.this, handler,"失败");
                            }finally {
                                progressDlgEx.closeHandleThread();
                            }
                        }
                    }).start();
                }else {
                    // Blank input ends here with a toast and no request.
                    Toast.makeText(NoticeForActivity.this,"提交失败",Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
