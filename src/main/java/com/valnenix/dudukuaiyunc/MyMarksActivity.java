/*
 * Shows the user's current points and a grid of point-exchange items, and lets the user redeem
 * one. onCreate fills the points label from the cached user record and starts getshop, which
 * fetches the item list on a worker thread and hands the JSON to showshop. showshop runs on the
 * main thread through the shared Handler, inflates two-slot rows and binds each item to a slot.
 * Tapping a slot opens showInfo, whose confirm button sends the exchange request off the main
 * thread and, on success, calls getUserInfo to reload the points label. mList and listll are
 * filled in showshop and read by index later, so both stay in item order.
 */
package com.valnenix.dudukuaiyunc;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.IntegralShop;
import bean.UserInfo;

import data.BaseDataService;
import data.Data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.DataParser;
import utils.DialogUtils;
import utils.NetConnectionException;
import utils.ProgressDialogEx;

public class MyMarksActivity extends AppCompatActivity {

    private LinearLayout back;
    private TextView marks;
    private LinearLayout view;
    /**
     * Parsed items, set on the main thread by showshop; showInfo reads it by the index a slot was
     * bound to, so slots only become tappable after this list is filled.
     */
    private List<IntegralShop> mList;
    /**
     * Slot layouts in the same order as mList: entry i is the slot that shows item i, even indices
     * being a row's first slot and odd ones its second.
     */
    public List listll = new ArrayList();
    private ProgressDialogEx progressDlgEx;
    /**
     * Created on the main thread, so runnables posted to it from the worker threads run there and
     * may touch views.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built with the shared handler so the worker threads can show and close the progress
        // dialog through it.
        progressDlgEx = new ProgressDialogEx(this,handler);
        setContentView(R.layout.activity_my_marks);
        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        view = (LinearLayout) findViewById(R.id.view);
        marks = (TextView) findViewById(R.id.marks);
        // Shows the cached points at once; the label is only refreshed later by getUserInfo after
        // a successful exchange.
        marks.setText(Data.getUserInfo().getIntegral() + "");
        getshop();
    }

    private void getshop() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The progress dialog is shown from the worker thread; the finally block
                    // closes it whether the request succeeds, returns another code or throws.
                    progressDlgEx.simpleModeShowHandleThread();
                    JSONObject jsonData = BaseDataService.getshop("1000", "1");
                    // Only code 100 leads to the grid; a network or JSON failure is just logged,
                    // leaving the grid empty with no message.
                    if (jsonData.getInt("code") == 100) {
                        showshop(jsonData);
                    } else {
                        DialogUtils.showPopMsgInHandleThread(MyMarksActivity.this,
                                handler, "积分商品获取失败");
                    }
                } catch (NetConnectionException e) {
                    e.printStackTrace();
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                } finally {
                    progressDlgEx.closeHandleThread();
                }
            }
        }).start();
    }

    private void showshop(final JSONObject jsonData) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                mList = DataParser.getshops(jsonData);
                // Two items per row; an odd last item hides the row's second slot
                int account;
                if (mList.size() % 2 == 0) {
                    account = mList.size() / 2;
                } else {
                    account = (mList.size() / 2) + 1;
                }
                // Example: 5 items give account 3; rows 1 and 2 each add two slots, and row 3
                // meets i == 5 / 2 + 1 == 3 with an odd size, so it hides layout2 and adds only
                // layout1, leaving listll with 5 entries. With 4 items account is 2 and i never
                // reaches 3, so every row adds both slots. An empty list adds no rows.
                for (int i = 1; i <= account; i++) {
                    View viewchild = LayoutInflater.from(MyMarksActivity.this).inflate(R.layout.marksitem, null);
                    // Each row is added at full width with a fixed height of 250 pixels.
                    view.addView(viewchild, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 250));
                    if (i == (mList.size() / 2) + 1) {
                        if (mList.size() % 2 == 0) {
                            LinearLayout layout1 = (LinearLayout) viewchild.findViewById(R.id.layout1);
                            LinearLayout layout2 = (LinearLayout) viewchild.findViewById(R.id.layout2);
                            listll.add(layout1);
                            listll.add(layout2);
                        } else {
                            LinearLayout layout1 = (LinearLayout) viewchild.findViewById(R.id.layout1);
                            LinearLayout layout2 = (LinearLayout) viewchild.findViewById(R.id.layout2);
                            layout2.setVisibility(View.INVISIBLE);
                            listll.add(layout1);
                        }
                    } else {
                        LinearLayout layout1 = (LinearLayout) viewchild.findViewById(R.id.layout1);
                        LinearLayout layout2 = (LinearLayout) viewchild.findViewById(R.id.layout2);
                        listll.add(layout1);
                        listll.add(layout2);
                    }
                }
                // Binds item i to listll.get(i); even indices look up the views ending in 1 and
                // odd ones those ending in 2, matching which half of the row the slot is. The
                // local TextView named marks in this loop hides the points field of the same name.
                for (int i = 0; i < mList.size(); i++) {
                    if (i % 2 == 0) {
                        LinearLayout layout = (LinearLayout) listll.get(i);
                        TextView money = (TextView) layout.findViewById(R.id.money1);
                        TextView name = (TextView) layout.findViewById(R.id.name1);
                        TextView marks = (TextView) layout.findViewById(R.id.marks1);
                        IntegralShop integralShop = mList.get(i);
                        money.setText("￥" + integralShop.getCredit());
                        // Type 1 shows a fixed label in place of the item's own name.
                        if (integralShop.getType() == 1) {
                            name.setText("优惠券");
                        } else {
                            name.setText(integralShop.getName());
                        }
                        marks.setText(integralShop.getValue() + "");

                    } else {
                        LinearLayout layout = (LinearLayout) listll.get(i);
                        TextView money = (TextView) layout.findViewById(R.id.money2);
                        TextView name = (TextView) layout.findViewById(R.id.name2);
                        TextView marks = (TextView) layout.findViewById(R.id.marks2);
                        IntegralShop integralShop = mList.get(i);
                        money.setText("￥" + integralShop.getCredit());
                        if (integralShop.getType() == 1) {
                            name.setText("优惠券");
                        } else {
                            name.setText(integralShop.getName());
                        }
                        marks.setText(integralShop.getValue() + "");
                    }
                }
                for (int i = 0; i < mList.size(); i++) {
                    // j is a final copy of i so each listener keeps its own index for showInfo.
                    final int j = i;
                    LinearLayout layout = (LinearLayout) listll.get(i);
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showInfo(j);
                        }
                    });
                }
            }
        });

    }

    /**
     * Asks for confirmation with the item's name and required points; only the positive button
     * sends a request, the negative one just dismisses.
     */
    public void showInfo(final int j) {
        new AlertDialog.Builder(this).setTitle("提示：兑换信息")
                .setMessage("物品：" + mList.get(j).getName() + "\n需要积分：" + mList.get(j).getValue())
                .setPositiveButton("兑换", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    progressDlgEx.simpleModeShowHandleThread();
                                    // Sends the cached user id and the item's exchange id; the
                                    // switch maps result codes 100 to 104 to messages, and any
                                    // other code shows nothing, though the progress dialog still
                                    // closes.
                                    JSONObject jsonData = BaseDataService.getDh(Data.getUserInfo().getUserId(),
                                            mList.get(j).getExchangeId());
                                    switch (jsonData.getInt("code")) {
                                        case 104:
                                            DialogUtils.showPopMsgInHandleThread(MyMarksActivity.this,
                                                    handler, "无地址");
                                            break;
                                        case 103:
                                            DialogUtils.showPopMsgInHandleThread(MyMarksActivity.this,
                                                    handler, "您的积分不足，无法兑换该商品");
                                            break;
                                        case 101:
                                        case 102:
                                            DialogUtils.showPopMsgInHandleThread(MyMarksActivity.this,
                                                    handler, "兑换失败");
                                            break;
                                        case 100:
                                            // getUserInfo starts its own thread, so the points
                                            // label updates some time after this call returns,
                                            // independent of the success message.
                                            getUserInfo();
                                            DialogUtils.showPopMsgInHandleThread(MyMarksActivity.this,
                                                    handler, "兑换成功");
                                            break;
                                    }
                                } catch (NetConnectionException e) {
                                    e.printStackTrace();
                                    DialogUtils.showPopMsgInHandleThread(MyMarksActivity.this,
                                            handler, "兑换失败");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    DialogUtils.showPopMsgInHandleThread(MyMarksActivity.this,
                                            handler, "兑换失败");
                                } finally {
                                    progressDlgEx.closeHandleThread();
                                }

                            }
                        }).start();
                    }
                }).setNegativeButton("取消", null).show();
    }

    /**
     * Reloads the user record by the cached phone number and updates only the points label, on the
     * main thread; request failures are logged without a message and no progress dialog is shown.
     */
    private void getUserInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject jsonData = BaseDataService.getUserInfo("1", Data.getUserPhone());
                    if (jsonData.getInt("code") == 100) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                UserInfo userInfo = DataParser.getUserInfo(jsonData);
                                marks.setText(userInfo.getIntegral() + "");

                            }
                        });
                    } else {
                        DialogUtils.showPopMsgInHandleThread(MyMarksActivity.this, handler, "用户信息获取失败");
                    }
                } catch (NetConnectionException e) {
                    e.printStackTrace();
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
