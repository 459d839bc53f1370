/*
 * Builds the account page of the app: a profile header, rows that open other screens, a logout
 * button, a toggle that changes the user's working state on the server, and an avatar picker that
 * crops, saves and uploads a new picture. Session data comes from the static Data store. Worker
 * threads do the network calls and hand screen updates back through the shared handler and
 * progressDlgEx. The avatar steps must run in order: pick or capture, then crop, then save and
 * upload, with photoNmae carrying the file name from the first step to the last. The state toggle
 * gets a location fix first, then sends the state change, then reloads the user's details.
 */
package fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.UserInfo;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.valnenix.dudukuaiyunc.AboutUsActivity;
import com.valnenix.dudukuaiyunc.AlterUserActivity;
import com.valnenix.dudukuaiyunc.AttestationActivity;
import com.valnenix.dudukuaiyunc.BalanceActivity;
import com.valnenix.dudukuaiyunc.ChargeStandardActivity;
import com.valnenix.dudukuaiyunc.LogInActivity;
import com.valnenix.dudukuaiyunc.MainActivity;
import com.valnenix.dudukuaiyunc.MyMarksActivity;
import com.valnenix.dudukuaiyunc.NoticeForActivity;
import com.valnenix.dudukuaiyunc.R;
import com.valnenix.dudukuaiyunc.ShareFriendActivity;
import com.valnenix.dudukuaiyunc.UserXieyiActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import config.Define;

import data.BaseDataService;
import data.Data;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import utils.DataParser;
import utils.DialogUtils;
import utils.ImageUtils;
import utils.NetConnectionException;
import utils.ProgressDialogEx;

/**
 * Every network call runs off the main thread, and every view change made after a call is posted
 * back through handler.
 */
public class MyFragment extends Fragment {

    /**
     * Request codes for the avatar flow. onActivityResult compares them with the low 16 bits of
     * the code it receives.
     */
    public static final int PHOTO_REQUEST_CAMERA = 8;
    public static final int PHOTO_REQUEST_GALLERY = 9;
    public static final int PHOTO_REQUEST_CUT = 10;
    /**
     * LOGIN is used by every login-gated click, so one branch in onActivityResult can refresh the
     * header after any of them.
     */
    public static final int LOGIN = 1;
    public static final int ALTER = 2;
    /**
     * Opened in onCreateView. In this class it is written only on logout.
     */
    private SharedPreferences mPreferences;
    private RelativeLayout attestationC;
    /**
     * Shown before the state change and the upload. Worker threads close it through
     * closeHandleThread.
     */
    private ProgressDialogEx progressDlgEx;
    private TextView username;
    private LinearLayout over, my_marks, my_money;
    private LocationClient mClient;
    private RelativeLayout user_name, share_friend, fare_stander, user_xieyi, about_us, notice_for, grab;
    private ImageView isGrab;
    private Button over_bt;
    private View mView;
    /**
     * The no-argument constructor binds this Handler to the looper of the thread that creates the
     * fragment. Worker threads post their view updates to that looper through it.
     */
    private Handler handler = new Handler();
    private CircleImageView user_src;
    private File tempFile;
    /**
     * photoNmae is set by gallery() or camera() and read again when the camera and crop results
     * arrive. It must be set before those results come back, or the path is built from a stale
     * name or null.
     */
    private String photoNmae, fileUlr;
    private Bitmap bm;
    /**
     * Entries are only ever added, so each upload passes every image cropped since this fragment
     * was created, not just the newest one.
     */
    private List listBm = new ArrayList();

    public MyFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mView is kept because onActivityResult looks user_src up again from it.
        mView = inflater.inflate(R.layout.fragment_my, container, false);
        mPreferences = getActivity().getSharedPreferences("suyun", Context.MODE_PRIVATE);
        // The dialog helper gets the same handler the worker threads use.
        progressDlgEx = new ProgressDialogEx(getActivity(), handler);
        user_src = (CircleImageView) mView.findViewById(R.id.user_src);
        user_name = (RelativeLayout) mView.findViewById(R.id.user_name);
        username = (TextView) mView.findViewById(R.id.username);
        over = (LinearLayout) mView.findViewById(R.id.over);
        over_bt = (Button) mView.findViewById(R.id.over_bt);
        // The logout button sits inside the over container, which is visible only while a user is
        // logged in.
        over_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOutSelector();
            }
        });
        // Every gated row follows the same rule. If Data reports a login, it opens its page;
        // otherwise it starts LogInActivity with LOGIN so the header can be refreshed when login
        // succeeds.
        user_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Data.isLogin()) {
                    Intent intent = new Intent(getActivity(), AlterUserActivity.class);
                    // ALTER is started for a result because a saved profile changes the name shown
                    // in the header.
                    startActivityForResult(intent, ALTER);
                } else {
                    Intent intent = new Intent(getActivity(), LogInActivity.class);
                    startActivityForResult(intent, LOGIN);
                }
            }
        });
        my_money = (LinearLayout) mView.findViewById(R.id.my_money);
        my_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Data.isLogin()) {
                    Intent intent = new Intent(getActivity(), BalanceActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LogInActivity.class);
                    startActivityForResult(intent, LOGIN);
                }
            }
        });
        my_marks = (LinearLayout) mView.findViewById(R.id.my_marks);
        my_marks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Data.isLogin()) {
                    Intent intent = new Intent(getActivity(), MyMarksActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LogInActivity.class);
                    startActivityForResult(intent, LOGIN);
                }
            }
        });
        attestationC = (RelativeLayout) mView.findViewById(R.id.attestationC);
        attestationC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Data.isLogin()) {
                    Intent intent = new Intent(getActivity(), AttestationActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LogInActivity.class);
                    startActivityForResult(intent, LOGIN);
                }
            }
        });
        share_friend = (RelativeLayout) mView.findViewById(R.id.share_friend);
        share_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Data.isLogin()) {
                    Intent intent = new Intent(getActivity(), ShareFriendActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LogInActivity.class);
                    startActivityForResult(intent, LOGIN);
                }
            }
        });
        fare_stander = (RelativeLayout) mView.findViewById(R.id.fare_stander);
        // The fare, agreement and about rows open their pages without any login check.
        fare_stander.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ChargeStandardActivity.class);
                startActivity(intent);
            }
        });
        user_xieyi = (RelativeLayout) mView.findViewById(R.id.user_xieyi);
        user_xieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), UserXieyiActivity.class);
                startActivity(intent);
            }
        });
        about_us = (RelativeLayout) mView.findViewById(R.id.about_us);
        about_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AboutUsActivity.class);
                startActivity(intent);
            }
        });
        notice_for = (RelativeLayout) mView.findViewById(R.id.notice_for);
        notice_for.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Data.isLogin()) {
                    Intent intent = new Intent(getActivity(), NoticeForActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LogInActivity.class);
                    startActivityForResult(intent, LOGIN);
                }
            }
        });
        grab = (RelativeLayout) mView.findViewById(R.id.grab);
        isGrab = (ImageView) mView.findViewById(R.id.isgrab);
        // Sets the initial toggle icon for a logged-in user with state 1. The block further down
        // sets it again only when the user's real-name status is also 2.
        if (Data.isLogin()) {
            if (Data.getUserInfo().getState() == 1) {
                isGrab.setImageResource(R.mipmap.on);
            }
        }
        // The toggle works only for a logged-in user whose real-name status is 2. For any other
        // status a toast says verification is missing or still under review.
        isGrab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Data.isLogin()) {
                    if (Data.getUserInfo().getIsRealName() == 2) {
                        changeState();
                    } else {
                        Toast.makeText(getActivity(), "您尚未实名认证或审核中", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Intent intent = new Intent(getActivity(), LogInActivity.class);
                    startActivityForResult(intent, LOGIN);
                }
            }
        });
        // Draws the logged-in header. When the user is verified (2) and in state 1,
        // MainActivity.getgrab is told the current city and 1, matching the on icon.
        if (Data.isLogin()) {
            over.setVisibility(View.VISIBLE);
            UserInfo userInfo = Data.getUserInfo();
            username.setText(userInfo.getUserName());
            int state = userInfo.getState();
            int realName = userInfo.getIsRealName();
            if (realName == 2 && state == 1) {
                isGrab.setImageResource(R.mipmap.on);
                MainActivity activity = (MainActivity) getActivity();
                activity.getgrab(Data.getCurrentCity(), 1);
            }
        /*
            Android6.0的版本权限处理
         */
            if (Build.VERSION.SDK_INT >= 22) {
                //进入到这里代表没有权限.
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // The request goes through the activity with code 3, and the icon is not
                    // loaded on this path. Case 3 of onRequestPermissionsResult loads it if it is
                    // called with a grant.
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_CALENDAR}, 3);
                } else {
                    // The icon URL is Define.BASEADDR1 followed by the path stored in UserInfo.
                    ImageLoader.getInstance().displayImage(Define.BASEADDR1 + userInfo.getIcon(), user_src, Define.getDisplayImageOptions());
                }
            } else {
                ImageLoader.getInstance().displayImage(Define.BASEADDR1 + userInfo.getIcon(), user_src, Define.getDisplayImageOptions());
            }
        }
        // Tapping the avatar while logged in offers gallery or camera. Otherwise it goes to login
        // like the other gated rows.
        user_src.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Data.isLogin()) {
                    showPictureSelector();
                } else {
                    Intent intent = new Intent(getActivity(), LogInActivity.class);
                    startActivityForResult(intent, LOGIN);
                }
            }
        });
        return mView;
    }

    /**
     * Asks for the opposite of the current state. For example, state 0 requests 1, and any other
     * value, such as 1, requests 0.
     */
    private void changeState() {
        if (Data.getUserInfo().getState() == 0) {
            startLocation(1);
        } else {
            startLocation(0);
        }
    }

    /**
     * Only the confirm button acts; cancel just closes the dialog. Confirm clears the login flag
     * in Data, restores the logged-out header and icons, and tells MainActivity.getgrab the
     * current city with 0.
     */
    private void showOutSelector() {
        new AlertDialog.Builder(getActivity()).setTitle("提示:是否要退出登录")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Data.setIsLogin(false);
                        over.setVisibility(View.GONE);
                        username.setText("使用手机号登录");
                        isGrab.setImageResource(R.mipmap.off);
                        user_src.setImageResource(R.mipmap.my_icon);
                        SharedPreferences.Editor edit = mPreferences.edit();
                        edit.putString("phone", "00000");
                        // The fixed value overwrites the saved "phone" entry. commit() writes
                        // synchronously on this thread, and its boolean result is not checked.
                        edit.commit();
                        MainActivity activity = (MainActivity) getActivity();
                        activity.getgrab(Data.getCurrentCity(), 0);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * The positive button opens the gallery with no permission check. The negative button uses the
     * camera. On API 22 and above the camera first needs the CAMERA permission; the fragment's own
     * requestPermissions with code 1 sends the answer to case 1 below, which then calls camera().
     */
    public void showPictureSelector() {
        new AlertDialog.Builder(getActivity()).setTitle("提示")
                .setPositiveButton("手机相册", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gallery();
                    }
                })
                .setNegativeButton("拍照", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (Build.VERSION.SDK_INT >= 22) {
                            //进入到这里代表没有权限.
                            if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                requestPermissions(new String[]{android.Manifest.permission.CAMERA}, 1);
                            } else {
                                camera();
                            }
                        } else {
                            camera();
                        }

                    }
                })
                .show();
    }

    /**
     * The name is made here, although the gallery returns a Uri, because the crop result later
     * saves the bitmap under photoNmae.
     */
    public void gallery() {
        photoNmae = getStrFromDate();
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    /**
     * Only when external storage is mounted does the camera get an output file named photoNmae in
     * its root. Without storage the intent has no output extra and no new name is chosen.
     */
    public void camera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断存储卡是否可以用，可用进行存储
        if (hasSdcard()) {
            photoNmae = getStrFromDate();
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(Environment
                            .getExternalStorageDirectory(), photoNmae)));
        }
        // The result comes back to onActivityResult as PHOTO_REQUEST_CAMERA.
        startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
    }

    /**
     * Only MEDIA_MOUNTED counts. A read-only mount, for example, returns false.
     */
    private boolean hasSdcard() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 使用系统当前日期加以调整作为照片的名称
     */
    public static String getStrFromDate() {
        // Milliseconds since the epoch plus ".jpg". For example, 1500 ms gives "1500.jpg". Two
        // calls in the same millisecond return the same name.
        Date date = new Date();
        return date.getTime() + ".jpg";
    }

    // 陪调用截取（调整）
    private void crop(Uri uri) {
        // 裁剪图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        // The crop screen gets a 1:1 frame and a 250 by 250 output. Because return-data is true,
        // the cropped bitmap comes back in the "data" extra that the PHOTO_REQUEST_CUT branch
        // reads.
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // 裁剪框的比例，1：1
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪后输出图片的尺寸大小
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);

        intent.putExtra("outputFormat", "JPEG");// 图片格式
        intent.putExtra("noFaceDetection", true);// 取消人脸识别
        // This is started from the host activity with code 10, not from the fragment, so the
        // fragment's request-code bits are not added.
        intent.putExtra("return-data", true);
        // 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_CUT
        getActivity().startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * Shows the bitmap at once, before the upload thread reports its result.
     */
    public void showImg(CircleImageView view, Bitmap bm) {
        view.setImageBitmap(bm);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Keeps only the low 16 bits so codes match the constants above. For example, 0x10009 &
        // 0xffff is 9, which is PHOTO_REQUEST_GALLERY.
        int requestCode2 = requestCode & 0xffff;
        Uri uri;
        if (requestCode2 == LOGIN) {
            // A cancelled login leaves the logged-out view as it is.
            if (resultCode == Activity.RESULT_OK) {
                // Runs the same header setup as onCreateView, now for the user who just logged in.
                over.setVisibility(View.VISIBLE);
                UserInfo userInfo = Data.getUserInfo();
                username.setText(userInfo.getUserName());
                int state = userInfo.getState();
                int realName = userInfo.getIsRealName();
                if (realName == 2 && state == 1) {
                    isGrab.setImageResource(R.mipmap.on);
                    MainActivity activity = (MainActivity) getActivity();
                    activity.getgrab(Data.getCurrentCity(), 1);
                }
                // Looked up again from the view kept in mView before the icon is loaded and the
                // listener set.
                user_src = (CircleImageView) mView.findViewById(R.id.user_src);
                if (Build.VERSION.SDK_INT >= 22) {
                    //进入到这里代表没有权限.
                    if (ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_CALENDAR}, 3);
                        // Returning here also skips the listener below and the super call at the
                        // end of this method.
                        return;
                    } else {
                        ImageLoader.getInstance().displayImage(Define.BASEADDR1 + userInfo.getIcon(), user_src, Define.getDisplayImageOptions());
                    }
                } else {
                    ImageLoader.getInstance().displayImage(Define.BASEADDR1 + userInfo.getIcon(), user_src, Define.getDisplayImageOptions());
                }
                // The listener is set again on the view looked up above.
                user_src.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Data.isLogin()) {
                            showPictureSelector();
                        } else {
                            Intent intent = new Intent(getActivity(), LogInActivity.class);
                            startActivityForResult(intent, LOGIN);
                        }
                    }
                });
            }
        }
        // A saved profile has refreshed Data's user: the page shows the new name.
        if (requestCode2 == ALTER && resultCode == Activity.RESULT_OK) {
            username.setText(Data.getUserInfo().getUserName());
        }
        // Only a missing Intent is checked here, not resultCode. A returned Uri goes straight to
        // crop().
        if (requestCode2 == PHOTO_REQUEST_GALLERY) {
            if (data != null) {
                uri = data.getData();
                crop(uri);
            }
        } else if (requestCode2 == PHOTO_REQUEST_CAMERA) {
            // A cancelled capture skips cropping.
            if (resultCode != Activity.RESULT_CANCELED) {
                if (hasSdcard()) {
                    // Rebuilds the same path camera() gave as the output, using the same
                    // photoNmae.
                    tempFile = new File(Environment
                            .getExternalStorageDirectory(),
                            photoNmae);
                    crop(Uri.fromFile(tempFile));
                }
            }
        } else if (requestCode2 == PHOTO_REQUEST_CUT) {// 从剪切图片返回的数据
            // Any result other than RESULT_CANCELED is treated as a finished crop.
            if (resultCode != Activity.RESULT_CANCELED) {
                // 保存下来文件地址
                fileUlr = Define.getPathBase()+photoNmae;
                // The crop screen returns a 250 by 250 bitmap, which is scaled down to 150 by 150
                // before it is saved and shown.
                bm = data.getParcelableExtra("data");
                bm = ImageUtils.scaleBitmap(bm, 150, 150);
                //通过传递的流将图片保存到制定目录
                ImageUtils.saveJPEGImage(fileUlr, bm, bm.getWidth(),bm.getHeight(), 100);
                // Each upload entry holds the file path and the bitmap under the keys "path" and
                // "bitmap", which postIcon receives in listBm.
                Map map = new HashMap();
                map.put("path", fileUlr);
                map.put("bitmap", bm);
                listBm.add(map);
                showImg(user_src, bm);
                // Uploads on a worker thread. A "code" of 100 gives the success message, and any
                // other code, a network error or a JSON error gives the failure message. The
                // finally block closes the progress dialog on every path.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progressDlgEx.simpleModeShowHandleThread();
                            JSONObject json1 = BaseDataService.postIcon(Data.getUserInfo().getUserId(), listBm);
                            if (json1.getInt("code") == 100) {
                                DialogUtils.showPopMsgInHandleThread(getActivity(), handler, " 图片上传成功");
                            } else {
                                DialogUtils.showPopMsgInHandleThread(getActivity(), handler, "图片上传失败");
                            }
                        } catch (NetConnectionException e) {
                            e.printStackTrace();
                            DialogUtils.showPopMsgInHandleThread(getActivity(), handler, "图片上传失败");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            DialogUtils.showPopMsgInHandleThread(getActivity(), handler, "图片上传失败");
                        } finally {
                            progressDlgEx.closeHandleThread();
                        }
                    }
                }).start();
            }
        }
        // The super call gets the original, unmasked request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The flow runs in this order: progress dialog, one location fix, then AlterState with the
     * requested state, then getUserInfo. The dialog stays open across all of these steps.
     */
    private void startLocation(final int state) {
        // The dialog opened here is closed in the finally block of getUserInfo, or below when the
        // change fails.
        progressDlgEx.simpleModeShowHandleThread();
        // Stops the previous client first, because every toggle creates a new client and registers
        // a new listener.
        if (mClient != null) {
            mClient.stop();
        }
        mClient = new LocationClient(getActivity());
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // Coordinates are requested in Baidu's bd09ll system and sent to the server as they are.
        option.setCoorType("bd09ll");
        // With a 500 ms scan span the listener fires again while there is no fix. The first
        // non-null fix stops the client and starts the one AlterState call.
        option.setScanSpan(500);
        option.setIsNeedAddress(true);
        mClient.setLocOption(option);
        mClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {

                if (bdLocation != null) {
                    mClient.stop();
                    Log.d("QWER", "1<<<<<<");
                    // String.valueOf of the doubles, so the server receives decimal text such as
                    // "30.5".
                    final String latitude = String.valueOf(bdLocation.getLatitude());
                    final String longitude = String.valueOf(bdLocation.getLongitude());
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The state goes as "0" or "1". On code 100 the reload is posted
                                // to the main thread, and its finally block closes the dialog.
                                // Every failure path closes the dialog here.
                                JSONObject json = BaseDataService.AlterState(Data.getUserInfo().getUserId(), String.valueOf(state), latitude, longitude);
                                if (json.getInt("code") == 100) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (state == 0) {
                                                getUserInfo(state);
                                            } else {
                                                getUserInfo(state);
                                            }
                                        }
                                    });
                                } else {
                                    DialogUtils.showPopMsgInHandleThread(getActivity(), handler, "状态修改失败");
                                    progressDlgEx.closeHandleThread();
                                }
                            } catch (NetConnectionException e) {
                                e.printStackTrace();
                                DialogUtils.showPopMsgInHandleThread(getActivity(), handler, "状态修改失败");
                                progressDlgEx.closeHandleThread();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                DialogUtils.showPopMsgInHandleThread(getActivity(), handler, "状态修改失败");
                                progressDlgEx.closeHandleThread();
                            }
                        }
                    }).start();
                } else {
                    // No dialog is closed here, because the scan keeps running until a non-null
                    // fix arrives.
                    Toast.makeText(getActivity(), "定位失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mClient.start();
    }

    /**
     * Reloads the user by phone number with the fixed type argument "2". On code 100 the header
     * name and toggle icon are set from num, and MainActivity.getgrab is told the current city and
     * num.
     */
    private void getUserInfo(int state) {
        // Copied into a final local so the anonymous classes below can read it.
        final int num = state;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject jsonData = BaseDataService.getUserInfo("2", Data.getUserPhone());
                    if (jsonData.getInt("code") == 100) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The parsed user is used here only for the name shown in the
                                // header.
                                UserInfo userInfo = DataParser.getUserInfo(jsonData);
                                username.setText(userInfo.getUserName());
                                String currentCity = Data.getCurrentCity();
                                MainActivity activity = (MainActivity) getActivity();
                                activity.getgrab(currentCity, num);
                                if (num == 0) {
                                    isGrab.setImageResource(R.mipmap.off);
                                } else {
                                    isGrab.setImageResource(R.mipmap.on);
                                }
                                // The client has already stopped at its first fix; stopping it
                                // again changes nothing.
                                mClient.stop();
                            }
                        });
                    } else {
                        // On failure the toggle icon keeps its old image, even though the server
                        // has already accepted the state change.
                        DialogUtils.showPopMsgInHandleThread(getActivity(), handler, "用户信息获取失败");
                    }
                } catch (NetConnectionException e) {
                    e.printStackTrace();
                    DialogUtils.showPopMsgInHandleThread(getActivity(), handler, "用户信息获取失败");
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogUtils.showPopMsgInHandleThread(getActivity(), handler, "用户信息获取失败");
                } finally {
                    // Closes the dialog on the worker thread as soon as the request ends, which
                    // can be before the posted header update runs.
                    progressDlgEx.closeHandleThread();
                }
            }
        }).start();
    }

    /*
            Android6.0的版本权限处理
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array counts as denied. Only the first result is checked, so for code 3
        // only WRITE_EXTERNAL_STORAGE matters and the WRITE_CALENDAR answer is ignored.
        switch (requestCode) {
            case 1:
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getActivity(), "相机授权失败", Toast.LENGTH_SHORT).show();
                } else {
                    // Retries the capture the user picked before the permission prompt.
                    camera();
                }
                break;
            case 3:
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getActivity(), "SD授权失败", Toast.LENGTH_SHORT).show();
                } else {
                    // Loads the avatar that onCreateView or the login result skipped while storage
                    // permission was missing.
                    ImageLoader.getInstance().displayImage(Define.BASEADDR1 + Data.getUserInfo().getIcon(), user_src, Define.getDisplayImageOptions());
                }
                break;
            default:
                // Any other code goes to the default fragment handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }
}
