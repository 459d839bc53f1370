/*
 * Changes the payment password in two server steps, with a progress dialog covering both. The
 * confirm button checks that all three fields are filled and that pw1 matches pw2. It then calls
 * BaseDataService.alterpw on a worker thread. On code 100, getUserInfo is posted to the main
 * thread, which starts a second thread to reload the user by phone, store it and close the screen.
 * The dialog is opened by the first thread and closed either by that thread on failure or by
 * getUserInfo's finally.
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

import utils.DataParser;
import utils.DialogUtils;
import utils.NetConnectionException;
import utils.ProgressDialogEx;

public class AlterPwActivity extends AppCompatActivity {


    private LinearLayout back;
    private EditText pw;
    private EditText pw1;
    private EditText pw2;
    private Button button;
    private Handler handler = new Handler();
    /**
     * Built with the handler so its ...HandleThread methods can show and close it from worker
     * threads.
     */
    private ProgressDialogEx progressDlgEx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alter_pw);
        progressDlgEx = new ProgressDialogEx(AlterPwActivity.this, handler);
        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pw = (EditText) findViewById(R.id.pw);
        pw1 = (EditText) findViewById(R.id.pw1);
        pw2 = (EditText) findViewById(R.id.pw2);
        button = (Button) findViewById(R.id.sure);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three fields are trimmed, and each must hold text before any request is
                // made.
                if (!"".equals(pw.getText().toString().trim())&&!"".equals(pw1.getText().toString().trim())&&!"".equals(pw2.getText().toString().trim())){
                    // The two new-password entries are compared after trimming. On a mismatch only
                    // the confirmation field is cleared.
                    if (pw1.getText().toString().trim().equals(pw2.getText().toString().trim())){
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    progressDlgEx.simpleModeShowHandleThread();
                                    // Sends pw1, the entry checked against pw2, and pw, both
                                    // trimmed as in the checks.
                                    JSONObject jsonData = BaseDataService.alterpw(Data.getUserInfo().getUserId(),pw1.getText().toString().trim(), pw.getText().toString().trim());
                                    // Only code 100 counts as accepted; the refresh then hops to
                                    // the main thread and starts its own thread.
                                    if (jsonData.getInt("code") == 100) {
                                        handler.post(new Runnable() {
                                            public void run() {
                                                getUserInfo();
                                            }
                                        });
                                        // The dialog stays up until the refresh closes it.
                                        return;
                                    }else{
                                        DialogUtils.showPopMsgInHandleThread(AlterPwActivity.this, handler, "支付密码修改失败");
                                    }
                                } catch (NetConnectionException e) {
                                    e.printStackTrace();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Reached after a refused change or an exception, never after an
                                // accepted one, because of the return above.
                                progressDlgEx.closeHandleThread();
                            }
                        }).start();
                    }else{
                        pw2.setText("");
                        Toast.makeText(AlterPwActivity.this, "前后密码不一致",Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(AlterPwActivity.this, "请确认填入数据不为空",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Reloads the user from the server by phone and replaces the cached info on success. After an
     * accepted change the progress dialog stays up until this method's finally closes it; a
     * refused change or a request error closes it at once.
     */
    private void getUserInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 从server更新该用户的信息
                    JSONObject jsonData = BaseDataService.getUserInfo("2",Data.getUserPhone());
                    if (jsonData.getInt("code") == 100) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AlterPwActivity.this, "支付密码修改成功",Toast.LENGTH_LONG).show();
                                // Toast, parse and finish run in this order on the main thread, so
                                // the updated info is stored before the screen closes.
                                DataParser.getUserInfo(jsonData);
                                finish();
                            }
                        });

                    } else {
                        // The password change has already been accepted at this point. A failed
                        // refresh only shows this popup and leaves the screen open.
                        DialogUtils.showPopMsgInHandleThread(AlterPwActivity.this, handler, "用户信息获取失败");
                    }
                } catch (NetConnectionException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every path, including success, where finish has only been posted and
                    // may run later.
                    progressDlgEx.closeHandleThread();
                }
            }
        }).start();
    }
}
