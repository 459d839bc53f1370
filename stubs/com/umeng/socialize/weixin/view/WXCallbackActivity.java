/*
 * Stand-in for the Umeng share SDK's WeChat callback screen
 * (com.umeng.socialize.weixin.view.WXCallbackActivity). WeChat opens it to hand back the result of a
 * share; no WeChat SDK is present here, so it closes at once.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
