/*
 * Hosts the order screen: a ViewPager with one MyOrderFragment per button in a RadioGroup, the two
 * kept in step both ways. initFragment builds the fragments and listeners on the first call, and
 * on later calls, from onRestart, only asks the selected fragment to refresh. selIdx records the
 * selected page and is what the refresh path reads. The activity also receives the result of a
 * phone-call permission request and reports it with a toast.
 */
package com.valnenix.dudukuaiyunc;

import adapter.MyOrderFragmentPagerAdapter;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import fragment.MyOrderFragment;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends AppCompatActivity {

    private LinearLayout back;
    private ViewPager mviewPager;
    /**
     * Filled once, one fragment per radio child in child order; its size doubles as the
     * already-built flag in initFragment.
     */
    private List<MyOrderFragment> List_fragment;
    private RadioGroup mradioGroup;
    /**
     * Index of the selected page; starts at 0 and is only changed by the radio listener.
     */
    private int selIdx = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mviewPager = (ViewPager) findViewById(R.id.vp_fragment);
        mradioGroup = (RadioGroup) findViewById(R.id.my_order_rg);
        List_fragment = new ArrayList<>();

        initFragment();
    }

    private void initFragment() {
        // A non-empty list means setup already ran, so it is not repeated and only the fragment at
        // selIdx reloads.
        if (List_fragment.size() > 0) {
            MyOrderFragment fragment = List_fragment.get(selIdx);
            fragment.refresh();
        } else {
            // The page count follows the number of radio children, and each child's index is
            // passed to getinstance.
            for (int i = 0; i < mradioGroup.getChildCount(); i++) {
                MyOrderFragment fragment = MyOrderFragment.getinstance(i);
                List_fragment.add(fragment);
            }
            MyOrderFragmentPagerAdapter adapter = new MyOrderFragmentPagerAdapter(
                    getSupportFragmentManager(), List_fragment);
            mviewPager.setAdapter(adapter);
            mviewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                // Swiping checks the matching button, which fires the group's listener below, so
                // selIdx follows swipes as well as taps.
                @Override
                public void onPageSelected(int arg0) {
                    ((RadioButton) mradioGroup.getChildAt(arg0)).setChecked(true);
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageScrollStateChanged(int arg0) {

                }
            });
            mradioGroup
                    .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(RadioGroup group,
                                                     int checkedId) {
                            // Only the undone and done ids are mapped, to pages 0 and 1; any other
                            // checked id changes neither the page nor selIdx.
                            switch (checkedId) {
                                case R.id.undone: {
                                    mviewPager.setCurrentItem(0);
                                    selIdx = 0;
                                    break;
                                }
                                case R.id.done: {
                                    mviewPager.setCurrentItem(1);
                                    selIdx = 1;
                                    break;
                                }
                            }

                        }
                    });
        }
    }
    @Override
    protected void onRestart() {
        // Runs before super.onRestart; on return to this screen the list is already filled, so
        // this refreshes the selected fragment.
        initFragment();
        super.onRestart();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            // Phone call permission request
            case 255:
                // An empty result array counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(MyOrderActivity.this,"电话授权成功，再次选择拨打电话",Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MyOrderActivity.this,"电话授权失败",Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                // Other request codes fall through to the superclass handling.
                super.onRequestPermissionsResult(requestCode,permissions,grantResults);
                break;
        }
    }

}
