/*
 * Shows a static page from activity_about_us; the only wired view is the back bar, which finishes
 * the activity.
 */
package com.valnenix.dudukuaiyunc;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 关于我们：只显示文字，返回键关闭。
 */
public class AboutUsActivity extends AppCompatActivity {
    private LinearLayout back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        back = (LinearLayout) findViewById(R.id.back);
        // finish() returns to whichever screen started this one, with no result set.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
