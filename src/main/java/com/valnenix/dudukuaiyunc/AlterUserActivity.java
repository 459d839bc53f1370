/*
 * Edits the driver's profile in two network steps. The confirm button posts the new fields on a
 * worker thread; on code 100, getUserInfo fetches the profile again by phone on a second thread
 * and then finishes with RESULT_OK. One ProgressDialogEx spans both steps: it opens before the
 * first request and is closed by whichever step ends the flow. Every thread hands UI work to the
 * Handler created on the main thread. The form is prefilled from the cached Data user, so that
 * user must be set before this screen opens.
 */
package com.valnenix.dudukuaiyunc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import bean.UserInfo;

import data.BaseDataService;
import data.Data;

import org.json.JSONException;
import org.json.JSONObject;

import utils.DataParser;
import utils.DialogUtils;
import utils.NetConnectionException;
import utils.ProgressDialogEx;

/**
 * 修改个人信息：姓名、地址、年龄、性别。成功后刷新缓存的用户并返回 RESULT_OK。
 */
public class AlterUserActivity extends AppCompatActivity {
    private LinearLayout back;
    private EditText name, address, age;
    private RadioGroup sex;
    private RelativeLayout alter_pw;//支付密码
    private Button button;
    /**
     * Created with the activity on the main thread, so posts from worker threads run there.
     */
    private Handler handler = new Handler();
    private ProgressDialogEx progressDlgEx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alter_user);
        // Given the same handler that the worker threads use.
        progressDlgEx = new ProgressDialogEx(AlterUserActivity.this, handler);
        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        name = (EditText) findViewById(R.id.name);
        address = (EditText) findViewById(R.id.address);
        age = (EditText) findViewById(R.id.age);
        sex = (RadioGroup) findViewById(R.id.sex);
        // 用缓存的用户信息预填
        UserInfo userInfo = Data.getUserInfo();
        name.setText(userInfo.getUserName());
        address.setText(userInfo.getAddress());
        age.setText(userInfo.getAge());
        // Only the exact strings "女" and "男" preselect a button; any other value leaves none
        // checked.
        if ("女".equals(userInfo.getSex())) {
            sex.check(R.id.sex_female);
        } else if ("男".equals(userInfo.getSex())) {
            sex.check(R.id.sex_male);
        }

        alter_pw = (RelativeLayout) findViewById(R.id.alter_pw);
        alter_pw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AlterUserActivity.this, AlterPwActivity.class);
                startActivity(intent);
            }
        });

        button = (Button) findViewById(R.id.sure);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the name is required; address and age may be blank and are sent trimmed.
                if ("".equals(name.getText().toString().trim())) {
                    Toast.makeText(AlterUserActivity.this, "姓名不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                int checked = sex.getCheckedRadioButtonId();
                // -1 means no button is checked, and the sex is then sent as an empty string;
                // otherwise the checked button's label text is sent.
                final String mSex = checked == -1 ? "" : ((RadioButton) findViewById(checked)).getText().toString();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Shown from the worker thread; the request itself runs here, off the
                            // main thread.
                            progressDlgEx.simpleModeShowHandleThread();
                            // The "2" literal is passed unchanged; the same literal goes to the
                            // profile lookup below.
                            JSONObject jsonData = BaseDataService.alterUserInfo(Data.getUserInfo().getUserId(), "2",
                                    name.getText().toString().trim(), address.getText().toString().trim(), age.getText().toString().trim(), mSex);
                            if (jsonData.getInt("code") == 100) {
                                // The dialog stays up until the refresh below closes it.
                                getUserInfo();
                                return;
                            } else {
                                DialogUtils.showPopMsgInHandleThread(AlterUserActivity.this, handler, "个人信息修改失败");
                            }
                        } catch (NetConnectionException e) {
                            // On a network or JSON error nothing is shown to the user; control
                            // falls through to close the dialog.
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached on a non-100 code or an exception, never after the success
                        // return.
                        progressDlgEx.closeHandleThread();
                    }
                }).start();
            }
        });
    }

    /**
     * Reloads the user by phone, replaces the cached info, and returns RESULT_OK to MyFragment.
     */
    private void getUserInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The lookup uses the cached phone number, not the userId.
                try {
                    // 从server更新该用户的信息
                    final JSONObject jsonData = BaseDataService.getUserInfo("2", Data.getUserPhone());
                    if (jsonData.getInt("code") == 100) {
                        // Parsing, the toast, setResult and finish run on the main thread via the
                        // handler; setResult comes before finish so the caller receives RESULT_OK.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                DataParser.getUserInfo(jsonData);
                                Toast.makeText(AlterUserActivity.this, "个人信息修改成功", Toast.LENGTH_LONG).show();
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    } else {
                        DialogUtils.showPopMsgInHandleThread(AlterUserActivity.this, handler, "用户信息获取失败");
                    }
                } catch (NetConnectionException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // finally closes the dialog on every path, including success, which ends the
                    // dialog opened by the first request.
                    progressDlgEx.closeHandleThread();
                }
            }
        }).start();
    }
}
