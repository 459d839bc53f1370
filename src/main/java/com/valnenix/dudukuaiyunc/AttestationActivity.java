/*
 * Collects a user's real-name verification data (name, ID number, plate number, a "city/car"
 * choice and six photos) and submits it to the server. On creation, a worker thread fetches the
 * user's status. Status 0 enables the submit button at once. Statuses 1 and 2 first load the
 * stored details into the fields, and only status 2 then enables submit. Tapping a photo slot
 * records its number in type and opens a picker: gallery or camera, then crop. The crop result is
 * decoded, saved and stored in listBm under that number. Worker threads post all UI work back
 * through handler.
 */
package com.valnenix.dudukuaiyunc;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.RealInfo;
import bean.UserInfo;

import config.Define;

import data.BaseDataService;
import data.Data;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import utils.ChooseCityCarDialog;
import utils.DataParser;
import utils.DialogUtils;
import utils.ImageUtils;
import utils.NetConnectionException;
import utils.ProgressDialogEx;

/**
 * 认证信息界面
 */
public class AttestationActivity extends AppCompatActivity {
    private LinearLayout back;//返回键
    private EditText name;//姓名
    private EditText idCd;//证件号码
    private EditText carNum;//车牌号
    private TextView cityCar;//城市车型
    private Button post;//提交
    /**
     * Slots numbered by type: user1=1, user2=2, car3=3, user3=4, car1=5, car2=6.
     */
    private ImageView user1, user2, car3, user3, car1, car2;//各种照片
    private Bitmap bm;//拍照图片
    private static final int PHOTO_REQUEST_CAMERA = 1;    // 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;    // 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;    // 结果
    /**
     * Set only when a crop result arrives, to Define.getPathBase() plus photoNmae; the saved JPEG
     * is written there and the path goes into the photo's map.
     */
    private String fileUlr;//照片路径
    /**
     * Regenerated as "<millis>.jpg" on each gallery pick and each camera shot with storage
     * mounted; the camera file, the crop output and fileUlr are all named from it.
     */
    private String photoNmae;//照片文件名
    private File tempFile;//拍照后的照片
    /**
     * Crop output target, set in crop() and read back when the PHOTO_REQUEST_CUT result arrives.
     */
    private Uri uritempFile;//剪裁后的照片
    /**
     * Built during activity construction on the main thread, so work posted to it from the worker
     * threads runs on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Kept between the tap and the crop result to choose which slot is filled; 0 matches no slot,
     * so a result before any tap is decoded but not stored.
     */
    private int type = 0;//拍照来源的标识 共计6种
    /**
     * Each element is a Map with keys "path", "bitmap" and "type"; entries are replaced per type,
     * so a size of 6 means all six slots are filled.
     */
    private List listBm = new ArrayList();//放置6张照片
    private ProgressDialogEx progressDlgEx;// 加载滚动条
    private UserInfo mUserInfo;//用户信息
    /**
     * 3 matches none of the handled statuses 0, 1 and 2, so nothing status-specific happens until
     * the server value replaces it.
     */
    private int mIsRealName = 3;//状态
    /**
     * Result of splitting the "city/car" text; [0] is the city name and [1] the car name, both
     * used as keys into Data's id maps on submit.
     */
    private String[] mSplit;//城市和车型
    private RealInfo mRealInfo;//实名信息
    private TextView infotv;//提示认证状态信息
    /**
     * Starts false and is set true whenever the chooser is opened; status 2 resets it to false, so
     * a verified user must reopen the chooser before submit is accepted.
     */
    private boolean ispass;//是否重新选择了城市车型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attestation);
        progressDlgEx = new ProgressDialogEx(this, handler);
        // Starting the request before the views are looked up works because its UI updates are
        // posted to the main thread and so run only after onCreate returns.
        getUserInfo();//查看用户实名信息
        infotv = (TextView) findViewById(R.id.infotv);
        name = (EditText) findViewById(R.id.name);
        idCd = (EditText) findViewById(R.id.idCd);
        carNum = (EditText) findViewById(R.id.car_num);
        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cityCar = (TextView) findViewById(R.id.city_car);
        cityCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts as re-confirming the car even if the dialog is dismissed without a
                // choice.
                ispass = true;
                ChooseCityCarDialog chooseCityCarDialog = new ChooseCityCarDialog(AttestationActivity.this);
                chooseCityCarDialog.show();
                chooseCityCarDialog.setCityCarListener(new ChooseCityCarDialog.OnCityCarListener() {
                    @Override
                    public void onClick(String city, String car) {
                        cityCar.setGravity(Gravity.CENTER);
                        // Stored as "city/car", for example "A/B", which onClickButton splits back
                        // at '/'.
                        cityCar.setText(city + "/" + car);
                    }
                });
            }
        });
        //身份证正面照
        user1 = (ImageView) findViewById(R.id.user1);
        user1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number chosen here is what onActivityResult uses to pick the ImageView and
                // the listBm entry for the next crop result.
                type = 1;
                showPictureSelector();
            }
        });
        //身份证反面照
        user2 = (ImageView) findViewById(R.id.user2);
        user2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 2;
                showPictureSelector();
            }
        });
        //绿卡或电子绿卡
        car3 = (ImageView) findViewById(R.id.car3);
        car3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 3;
                showPictureSelector();
            }
        });
        //手持身份证照
        user3 = (ImageView) findViewById(R.id.user3);
        user3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 4;
                showPictureSelector();
            }
        });
        //车头照
        car1 = (ImageView) findViewById(R.id.car1);
        car1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 5;
                showPictureSelector();
            }
        });
        //车厢照
        car2 = (ImageView) findViewById(R.id.car2);
        car2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 6;
                showPictureSelector();
            }
        });
        //提交照片
        post = (Button) findViewById(R.id.post);
    }

    /**
     * 提交实名认证信息
     */
    private void postInfo() {
        // Runs the upload off the main thread; listBm and the field texts are read from the worker
        // thread at call time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressDlgEx.simpleModeShowHandleThread();
                    // The city and car names from mSplit are turned into ids through Data's maps
                    // before sending, along with all six photo maps.
                    JSONObject jsonData = BaseDataService.postInfo(mUserInfo.getUserId(), name.getText().toString().trim(),
                            idCd.getText().toString().trim(), Data.getCars_Id().get(mSplit[1]),
                            listBm, carNum.getText().toString().trim(), "10", Data.getCity_Id().get(mSplit[0]));

                    // 100 is the only code treated as success; success shows a toast and closes
                    // the screen on the main thread.
                    if (jsonData.getInt("code") == 100) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AttestationActivity.this, "提交成功", Toast.LENGTH_LONG).show();
                                finish();
                            }
                        });
                    } else {
                        DialogUtils.showPopMsgInHandleThread(AttestationActivity.this, handler, "提交失败");
                    }
                } catch (NetConnectionException e) {
                    e.printStackTrace();
                    DialogUtils.showPopMsgInHandleThread(AttestationActivity.this, handler, "提交失败");
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogUtils.showPopMsgInHandleThread(AttestationActivity.this, handler, "提交失败");
                } finally {
                    // Closes the spinner on success, failure and caught exceptions.
                    progressDlgEx.closeHandleThread();
                }
            }
        }).start();
    }

    /**
     * 拍照或选择照片选择器
     */
    public void showPictureSelector() {
        // The positive button opens the gallery, the negative button the camera; both end in
        // crop() and then in onActivityResult.
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setPositiveButton("手机相册", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        gallery();
                    }
                })
                .setNegativeButton("拍照", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On SDK 22 and above the camera permission is checked; if it is missing,
                        // a request with code 250 is made and the camera is started from
                        // onRequestPermissionsResult instead.
                        if (Build.VERSION.SDK_INT >= 22) {
                            int permissionFlag = ContextCompat.checkSelfPermission(AttestationActivity.this, Manifest.permission.CAMERA);
                            if (permissionFlag != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(AttestationActivity.this, new String[]{Manifest.permission.CAMERA}, 250);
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
     * 相册选择
     */
    public void gallery() {
        // A fresh name is made so the crop output for this pick gets its own file.
        photoNmae = getStrFromDate();

        // 激活系统图库，选择一张图片
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");

        // 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_GALLERY
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    /**
     * 拍照选择
     */
    public void camera() {
        // With storage mounted, the camera writes the full image to photoNmae in the storage root;
        // otherwise no output extra is set and photoNmae keeps its previous value.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断存储卡是否可用，存储照片文件
        if (hasSdcard()) {
            photoNmae = getStrFromDate();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), photoNmae)));
        }
        startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
    }

    /**
     * True only for MEDIA_MOUNTED, the read-write state; read-only or removed storage gives false.
     */
    private boolean hasSdcard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Current time in milliseconds plus ".jpg", e.g. 123 gives "123.jpg"; two calls in the same
     * millisecond return the same name.
     */
    public static String getStrFromDate() {
        Date date = new Date();
        return date.getTime() + ".jpg";
    }

    /**
     * 剪切图片
     *
     */
    private void crop(Uri uri) {
        // 裁剪图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        // Uses the system crop action on the given image, asking for a JPEG of 550 by 400 written
        // to a file rather than returned in the intent.
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 550);
        intent.putExtra("outputY", 400);
        intent.putExtra("scale", true);
        intent.putExtra("outputFormat", "JPEG");// 图片格式
        intent.putExtra("noFaceDetection", true);

        // The extra ".jpg" gives a name distinct from the camera file, e.g. "123.jpg" is cropped
        // into "123.jpg.jpg", so the source is not overwritten.
        uritempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/" + photoNmae + ".jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * 拍照和相册回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the three steps of a photo pick: a gallery or camera result leads to crop(), and
        // the crop result fills the slot chosen by type.
        if (requestCode == PHOTO_REQUEST_GALLERY) {
            // A cancelled gallery pick returns no data, so nothing happens.
            if (data != null) {
                // 得到图片的全路径
                Uri uri = data.getData();
                // 剪切照片
                crop(uri);
            }
        } else if (requestCode == PHOTO_REQUEST_CAMERA) {
            // Any code other than RESULT_CANCELED is treated as a finished capture.
            if (resultCode != RESULT_CANCELED) {
                if (hasSdcard()) {
                    // Rebuilds the same path camera() passed as output; this matches only if
                    // storage was mounted both then and now.
                    tempFile = new File(Environment.getExternalStorageDirectory(), photoNmae);
                    // 剪切照片
                    crop(Uri.fromFile(tempFile));
                }
            }
        } else if (requestCode == PHOTO_REQUEST_CUT) {
            if (resultCode != RESULT_CANCELED) {
                // Uses photoNmae without the crop's extra ".jpg", so the saved copy is
                // "<base>123.jpg" for a crop file "123.jpg.jpg".
                fileUlr = Define.getPathBase() + photoNmae;
                // The stream is closed by try-with-resources; decodeStream returns null for data
                // it cannot decode, which is handled just below.
                try (InputStream in = getContentResolver().openInputStream(uritempFile)) {
                    bm = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    e.printStackTrace();
                    bm = null;
                }
                // A crop output that cannot be read leaves the slot unchanged, as a cancelled crop does.
                if (bm == null) {
                    return;
                }
                // The six blocks below differ only in the ImageView they update: each saves the
                // bitmap as a JPEG at quality 100 and full size, builds the map, drops any older
                // entry of the same type, then adds and shows the new one.
                if (type == 1) {
                    ImageUtils.saveJPEGImage(fileUlr, bm, bm.getWidth(), bm.getHeight(), 100);
                    Map map = new HashMap();
                    map.put("path", fileUlr);
                    map.put("bitmap", bm);
                    map.put("type", type);
                    // Removing the old entry keeps one map per type, so replacing a photo does not
                    // raise the list size.
                    for (int i = 0; i < listBm.size(); i++) {
                        Map cmap = (Map) listBm.get(i);
                        // This local type hides the field inside the loop and holds the stored
                        // entry's type.
                        int type = (int) cmap.get("type");
                        if (type == (int) map.get("type")) {
                            listBm.remove(cmap);
                        }
                    }
                    listBm.add(map);
                    showImg(user1, bm);
                }
                if (type == 2) {
                    ImageUtils.saveJPEGImage(fileUlr, bm, bm.getWidth(), bm.getHeight(), 100);
                    Map map = new HashMap();
                    map.put("path", fileUlr);
                    map.put("bitmap", bm);
                    map.put("type", type);
                    for (int i = 0; i < listBm.size(); i++) {
                        Map cmap = (Map) listBm.get(i);
                        int type = (int) cmap.get("type");
                        if (type == (int) map.get("type")) {
                            listBm.remove(cmap);
                        }
                    }
                    listBm.add(map);
                    showImg(user2, bm);
                }
                if (type == 3) {
                    ImageUtils.saveJPEGImage(fileUlr, bm, bm.getWidth(), bm.getHeight(), 100);
                    Map map = new HashMap();
                    map.put("path", fileUlr);
                    map.put("bitmap", bm);
                    map.put("type", type);
                    for (int i = 0; i < listBm.size(); i++) {
                        Map cmap = (Map) listBm.get(i);
                        int type = (int) cmap.get("type");
                        if (type == (int) map.get("type")) {
                            listBm.remove(cmap);
                        }
                    }
                    listBm.add(map);
                    showImg(car3, bm);
                }
                if (type == 4) {
                    ImageUtils.saveJPEGImage(fileUlr, bm, bm.getWidth(), bm.getHeight(), 100);
                    Map map = new HashMap();
                    map.put("path", fileUlr);
                    map.put("bitmap", bm);
                    map.put("type", type);
                    for (int i = 0; i < listBm.size(); i++) {
                        Map cmap = (Map) listBm.get(i);
                        int type = (int) cmap.get("type");
                        if (type == (int) map.get("type")) {
                            listBm.remove(cmap);
                        }
                    }
                    listBm.add(map);
                    showImg(user3, bm);
                }
                if (type == 5) {
                    ImageUtils.saveJPEGImage(fileUlr, bm, bm.getWidth(), bm.getHeight(), 100);
                    Map map = new HashMap();
                    map.put("path", fileUlr);
                    map.put("bitmap", bm);
                    map.put("type", type);
                    for (int i = 0; i < listBm.size(); i++) {
                        Map cmap = (Map) listBm.get(i);
                        int type = (int) cmap.get("type");
                        if (type == (int) map.get("type")) {
                            listBm.remove(cmap);
                        }
                    }
                    listBm.add(map);
                    showImg(car1, bm);
                }
                if (type == 6) {
                    ImageUtils.saveJPEGImage(fileUlr, bm, bm.getWidth(), bm.getHeight(), 100);
                    Map map = new HashMap();
                    map.put("path", fileUlr);
                    map.put("bitmap", bm);
                    map.put("type", type);
                    for (int i = 0; i < listBm.size(); i++) {
                        Map cmap = (Map) listBm.get(i);
                        int type = (int) cmap.get("type");
                        if (type == (int) map.get("type")) {
                            listBm.remove(cmap);
                        }
                    }
                    listBm.add(map);
                    showImg(car2, bm);
                }

            }

        }
    }


    /**
     * 显示图片
     *
     */
    public void showImg(ImageView view, Bitmap bm) {
        // Sets the bitmap on the given slot's ImageView.
        view.setImageBitmap(bm);// 填充UI
    }

    /**
     * 获取用户信息，判断用户实名认证
     */
    private void getUserInfo() {
        // Runs on a worker thread. The spinner opened here is closed either by this method (status
        // 0, failure code or exception) or by getRealInfo's finally (statuses 1 and 2).
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressDlgEx.simpleModeShowHandleThread();//开启滚轮
                    // Passes "2" and the stored phone number; the reply is parsed on the main
                    // thread only when its code is 100.
                    final JSONObject jsonData = BaseDataService.getUserInfo("2", Data.getUserPhone());

                    if (jsonData.getInt("code") == 100) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mUserInfo = DataParser.getUserInfo(jsonData);
                                mIsRealName = mUserInfo.getIsRealName();
                                // Status 0 enables submit and closes the spinner. Status 1 shows
                                // the under-review text and loads the stored info, with submit
                                // never enabled. Status 2 shows the verified text, resets ispass
                                // and enables submit after the stored info loads.
                                if (mIsRealName == 0) {
                                    onClickButton();
                                    progressDlgEx.closeHandleThread();//关闭滚轮
                                } else if (mIsRealName == 1) {
                                    infotv.setText("您的信息正在审核中！");
                                    getRealInfo();//查看已经填写的认证信息
                                } else if (mIsRealName == 2) {
                                    infotv.setText("已通过实名认证~");
                                    ispass = false;
                                    getRealInfo();//查看已经填写的认证信息
                                }
                            }
                        });
                    } else {
                        // A non-100 code closes the spinner and shows a message; the exception
                        // branches below close it without a message.
                        progressDlgEx.closeHandleThread();//关闭滚轮
                        DialogUtils.showPopMsgInHandleThread(AttestationActivity.this, handler,
                                "用户信息获取失败");
                    }
                } catch (NetConnectionException e) {
                    e.printStackTrace();
                    progressDlgEx.closeHandleThread();//关闭滚轮
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDlgEx.closeHandleThread();//关闭滚轮
                }
            }
        }).start();
    }

    /**
     * 未完成认证 查看已认证的所有信息
     */
    private void getRealInfo() {
        // Called only from getUserInfo's posted runnable after mUserInfo is set, so getUserId()
        // has a user. Fills the form from the server's stored record on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject jsonData = BaseDataService.getRealInfo(mUserInfo.getUserId());
                    if (jsonData.getInt("code") == 100) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mRealInfo = DataParser.getRealInfo(jsonData);
                                name.setText(mRealInfo.getActualName());
                                idCd.setText(mRealInfo.getIDCard());
                                carNum.setText(mRealInfo.getBrand());
                                String mCity = null;
                                Map<String, String> city_id = Data.getCity_Id();
                                // 根据城市id反查城市名
                                Iterator it = city_id.entrySet().iterator();
                                while (it.hasNext()) {
                                    Map.Entry entry = (Map.Entry) it.next();
                                    if (entry.getValue().equals(mRealInfo.getCityId())) {
                                        mCity = (String) entry.getKey();
                                    }

                                }
                                // With no match mCity stays null, so the text becomes "null/<car
                                // type>".
                                cityCar.setText(mCity + "/" +
                                        mRealInfo.getCarType());

                                // Status 2 enables submit only here, after the fields are filled;
                                // status 1 leaves the button without a listener.
                                if (mIsRealName == 2) {
                                    onClickButton();
                                }
                            }
                        });
                    } else {
                        DialogUtils.showPopMsgInHandleThread(AttestationActivity.this, handler,
                                "失败");
                    }
                } catch (NetConnectionException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }finally {
                    // Runs on success, failure code and exceptions, closing the spinner that
                    // getUserInfo left open for statuses 1 and 2.
                    progressDlgEx.closeHandleThread();//关闭滚轮
                }
            }
        }).start();
    }

    /**
     * Attaches the submit listener unless the status is 1. The listener checks, in order: name, ID
     * number, plate, city/car choice, a non-empty car type, all six photos and ispass. Each failed
     * check shows its own toast, and only when all pass does postInfo() run.
     */
    private void onClickButton() {
        if (mIsRealName != 1) {
            post.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //以下做判断
                    if (!"".equals(name.getText().toString().trim())) {
                        if (!"".equals(idCd.getText().toString().trim())) {
                            int length = idCd.getText().toString().trim().length();
                            // Only the length is checked: 15 or 18 characters, after trimming,
                            // pass.
                            if (length == 18 || length == 15) {
                                if (!"".equals(carNum.getText().toString().trim())) {
                                    // Blocks submit while the view still shows the prompt text,
                                    // that is, before any city/car choice.
                                    if (!"请点击选择城市车型".equals(cityCar.getText().toString().trim())) {
                                        // -1 keeps the empty car type of "city/" (a city without car types).
                                        mSplit = cityCar.getText().toString().trim().toString().split("/", -1);
                                        if (!"".equals(mSplit[1])) {
                                            if (listBm.size() == 6) {
                                                if (ispass) {
                                                    postInfo();
                                                } else {
                                                    Toast.makeText(AttestationActivity.this, "请重新确认车辆", Toast.LENGTH_LONG).show();
                                                }
                                            } else {
                                                Toast.makeText(AttestationActivity.this, "请完善图片", Toast.LENGTH_LONG).show();
                                            }
                                        } else {
                                            Toast.makeText(AttestationActivity.this, "该城市无车型，重新选择", Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(AttestationActivity.this, "请选择城市车型", Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(AttestationActivity.this, "请输入车牌号", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(AttestationActivity.this, "请输入正确身份证号码", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(AttestationActivity.this, "请输入身份证号码", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(AttestationActivity.this, "请输入真实姓名", Toast.LENGTH_LONG).show();
                    }

                }
            });
        }

    }

    /**
     * 权限询问获得答复的回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // 250 matches the request made in showPictureSelector; an empty grantResults array counts
        // as a denial.
        switch (requestCode) {
            case 250: //申请开启相机
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    camera();
                } else {
                    Toast.makeText(this, "相机授权失败", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
                break;
        }
    }
}
