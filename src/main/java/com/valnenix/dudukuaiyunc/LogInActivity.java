/*
 * Logs a user in with a phone number and a four-digit SMS code. Both the `wrong` text and the
 * `getCode` button generate the code locally and send it with the phone number through
 * `BaseDataService.getCode`. On success they store the code in `mMap` under that number and start
 * a 60-second countdown. Login compares the typed code with the stored one, then `getUserInfo`
 * fetches the profile, marks the session logged in, requests order types and registers the push
 * alias. It finally saves the city and phone in preferences and returns `RESULT_OK`. Network calls
 * run on worker threads, and UI work is posted through `handler`.
 */
package com.valnenix.dudukuaiyunc;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.UserInfo;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import data.BaseDataService;
import data.Data;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import utils.DataParser;
import utils.DialogUtils;
import utils.NetConnectionException;
import utils.ProgressDialogEx;

public class LogInActivity extends AppCompatActivity {

    private TextView phone, code, wrong;
    private Button getCode, logIn;
    private String mValCode;
    private LinearLayout back;
    private ProgressDialogEx progressDlgEx;
    /**
     * Maps a phone number to the last code sent to it successfully; a new request for the same
     * number overwrites the entry. It is created in `onCreate` before any click can reach it.
     */
    private Map mMap;
    private Handler handler = new Handler();
    private SharedPreferences mPreferences;
    private final SecureRandom random = new SecureRandom();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_in);
        // `wrong` gets the same code-request handler as `getCode`, so either view can send a code.
        wrong = (TextView) findViewById(R.id.wrong);
        wrong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepts exactly 11 digits starting with 1, because `matches()` needs the whole
                // trimmed text to fit. For example "12345678901" passes and "2345678901" fails.
                Pattern p = Pattern.compile("1\\d{10}");
                Matcher m = p.matcher(phone.getText().toString().trim());
                if (m.matches()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // `nextInt(9)` yields 0 to 8, so each digit is 1 to 9 and zero never
                            // appears. For example, draws 0, 4, 8, 2 give "1593".
                            mValCode = "";
                            for (int i = 0; i < 4; i++) {
                                mValCode = mValCode + (random.nextInt(9) + 1);
                            }
                            try {

                                JSONObject jsonData = BaseDataService.getCode(phone.getText().toString().trim(), mValCode);
                                int code = jsonData.getInt("code");

                                Log.d("SKX", code + "  " + jsonData.toString());
                                // Both 100 and 0 count as success. Storing the code and starting
                                // the timer are posted to the main thread, and the phone text is
                                // read again at that moment to build the key.
                                if (code == 100 || code == 0) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mMap.put(phone.getText().toString().trim(), mValCode);
                                            timer.start();
                                            Toast.makeText(LogInActivity.this, "验证码获取成功", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    DialogUtils.showPopMsgInHandleThread(LogInActivity.this, handler, "验证码获取失败");
                                }
                            } catch (NetConnectionException e) {
                                // Network and JSON failures are only logged: no message appears,
                                // no code is stored and the timer does not start.
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else {
                    Toast.makeText(LogInActivity.this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
                }

            }
        });
        // Private preferences file "suyun". The final step of login writes "city" and "phone" to
        // it.
        mPreferences = getSharedPreferences("suyun", MODE_PRIVATE);
        progressDlgEx = new ProgressDialogEx(LogInActivity.this, handler);
        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        phone = (TextView) findViewById(R.id.phone);
        code = (TextView) findViewById(R.id.code);
        wrong = (TextView) findViewById(R.id.wrong);
        getCode = (Button) findViewById(R.id.getCode);
        logIn = (Button) findViewById(R.id.LogIn);
        mMap = new HashMap();
        getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the `wrong` handler: validate the number, draw four digits, request
                // the SMS, then store the code and start the countdown on success.
                Pattern p = Pattern.compile("1\\d{10}");
                Matcher m = p.matcher(phone.getText().toString().trim());
                if (m.matches()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            mValCode = "";
                            for (int i = 0; i < 4; i++) {
                                mValCode = mValCode + (random.nextInt(9) + 1);
                            }
                            try {

                                JSONObject jsonData = BaseDataService.getCode(phone.getText().toString().trim(), mValCode);
                                int code = jsonData.getInt("code");

                                Log.d("SKX", code + "  " + jsonData.toString());
                                if (code == 100 || code == 0) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mMap.put(phone.getText().toString().trim(), mValCode);
                                            timer.start();
                                            Toast.makeText(LogInActivity.this, "验证码获取成功", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    DialogUtils.showPopMsgInHandleThread(LogInActivity.this, handler, "验证码获取失败");
                                }
                            } catch (NetConnectionException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else {
                    Toast.makeText(LogInActivity.this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
                }

            }
        });
        logIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks in order: phone format, non-empty code, a stored code for this number,
                // then an exact match. Each failure shows its own toast, and only a match calls
                // `getUserInfo()`.
                Pattern p = Pattern.compile("1\\d{10}");
                Matcher m = p.matcher(phone.getText().toString().trim());
                if (m.matches()) {
                    if (!"".equals(code.getText().toString().trim())) {
                        if (mMap.get(phone.getText().toString().trim()) != null) {
                            if (code.getText().toString().trim().equals(mMap.get(phone.getText().toString().trim()))) {
                                getUserInfo();
                            } else {
                                Toast.makeText(LogInActivity.this, "验证码错误", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(LogInActivity.this, "手机号错误", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(LogInActivity.this, "请输入验证码", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(LogInActivity.this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Runs 60 s with a tick every second. The button stays disabled and shows the remaining whole
     * seconds (59000 ms shows "59秒"), then is re-enabled with its label restored.
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            getCode.setEnabled(false);
            getCode.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            getCode.setEnabled(true);
            getCode.setText("获取验证码");
        }
    };


    private void getUserInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The phone number is stored in `Data` before the profile request, whether or
                    // not that request succeeds.
                    Data.setUserPhone(phone.getText().toString().trim());
                    progressDlgEx.simpleModeShowHandleThread();
                    final JSONObject jsonData = BaseDataService.getUserInfo("2", phone.getText().toString().trim());
                    // On code 100 the JSON is parsed on the main thread and the session is marked
                    // logged in. A second worker thread then calls `chaOrdersType`, and its
                    // `finally` closes the dialog.
                    if (jsonData.getInt("code") == 100) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                final UserInfo userInfo = DataParser.getUserInfo(jsonData);
                                Data.setIsLogin(true);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            BaseDataService.chaOrdersType(userInfo.getUserId());
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Runs only if `chaOrdersType` returned without
                                                    // throwing. If it throws, the error is only logged,
                                                    // the dialog closes and the screen stays open.
                                                    setAlias(userInfo.getUserId());
                                                    setResult(RESULT_OK);
                                                    SharedPreferences.Editor editor = mPreferences.edit();
                                                    editor.putString("city", Data.getCurrentCity());
                                                    editor.putString("phone", phone.getText().toString().trim());
                                                    editor.commit();
                                                    finish();
                                                }
                                            });
                                        } catch (NetConnectionException e) {
                                            e.printStackTrace();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        } finally {
                                            progressDlgEx.closeHandleThread();
                                        }
                                    }
                                }).start();
                            }
                        });
                        // The dialog stays up until the order-type request closes it.
                        return;
                    } else {
                        DialogUtils.showPopMsgInHandleThread(LogInActivity.this, handler, "用户信息获取失败");
                    }
                } catch (NetConnectionException e) {
                    e.printStackTrace();
                    DialogUtils.showPopMsgInHandleThread(LogInActivity.this, handler, "用户信息获取失败");
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogUtils.showPopMsgInHandleThread(LogInActivity.this, handler, "用户信息获取失败");
                }
                // Reached on a non-100 code or an exception, so the dialog is closed on every
                // failure path.
                progressDlgEx.closeHandleThread();
            }
        }).start();
    }

    /**
     * An empty id shows a message and registers nothing. Otherwise the id is set as the JPush
     * alias with no tags.
     */
    private void setAlias(String alias) {

        if (TextUtils.isEmpty(alias)) {
            DialogUtils.showPopMsgInHandleThread(this, handler, "alias不能为空!");
            return;
        }
        JPushInterface.setAliasAndTags(getApplicationContext(), alias, null, mTagAliasCallback);
    }

    /**
     * Receives the alias registration result but does nothing with it, so the outcome is
     * discarded.
     */
    private final TagAliasCallback mTagAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
        }

    };
}
