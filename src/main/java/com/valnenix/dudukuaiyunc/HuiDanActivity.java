/*
 * Builds a receipt ("回单") for one order from a text note and up to three photos, then uploads it.
 * Tapping one of the three image slots records which slot is active in `type` and offers the
 * gallery or the camera. Either source leads to a square crop, and the crop result is scaled,
 * saved to a per-slot JPEG and stored in `listBm` in place of that slot's earlier entry. The
 * submit button checks for text and at least one image, then posts everything on a worker thread
 * and closes the screen when the server answers with code 100.
 */
package com.valnenix.dudukuaiyunc;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import config.Define;

import data.BaseDataService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import utils.DialogUtils;
import utils.ImageUtils;
import utils.NetConnectionException;
import utils.ProgressDialogEx;

public class HuiDanActivity extends AppCompatActivity {

    /**
     * Request codes that tell `onActivityResult` which step returned. Gallery and camera results
     * both start a crop, and the crop answers with `PHOTO_REQUEST_CUT`.
     */
    private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 结果

    private LinearLayout back;
    /**
     * `photoNmae` is the time-based file name set in `camera()`. The camera branch of
     * `onActivityResult` reads it back to find the captured file.
     */
    private String fileUlr, photoNmae;
    private String mOrderId;
    private ImageView user1, user2, user3;
    private TextView huidan_centent;
    private File tempFile;
    private Button sure;
    private ProgressDialogEx progressDlgEx;
    private Handler handler = new Handler();
    /**
     * Slot (1 to 3) of the image being picked. The crop branch reads it only when the crop result
     * arrives, so the image goes to whichever slot was tapped last.
     */
    private int type = 0;
    private Bitmap bm;
    /**
     * Each entry is a Map with "path", "bitmap" and "type". The removal loop in `onActivityResult`
     * keeps at most one entry per type, so the list holds 0 to 3 entries. The whole list is handed
     * to `postHuiDan`.
     */
    private List listBm = new ArrayList();
    private static String datePattern = "yyyy-MM-dd HH:mm:ss";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hui_dan);
        // Order id from the launching intent. It is sent with the upload.
        mOrderId = getIntent().getStringExtra("orderId");
        progressDlgEx = new ProgressDialogEx(HuiDanActivity.this, handler);
        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        user1 = (ImageView) findViewById(R.id.user1);
        user1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 1;
                showPictureSelector();

            }
        });

        user2 = (ImageView) findViewById(R.id.user2);
        user2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 2;
                showPictureSelector();

            }
        });

        user3 = (ImageView) findViewById(R.id.user3);
        user3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 3;
                showPictureSelector();

            }
        });
        huidan_centent = (TextView) findViewById(R.id.huidan_centent);
        sure = (Button) findViewById(R.id.sure);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: the trimmed note must be non-empty, then at least one image
                // must be stored. Each failure shows its own toast and sends nothing.
                if (!"".equals(huidan_centent.getText().toString().trim())) {
                    if (listBm.size() > 0) {
                        // The upload runs off the main thread. Every UI effect goes back through
                        // `handler`.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    progressDlgEx.simpleModeShowHandleThread();
                                    JSONObject jsonData = BaseDataService.postHuiDan(mOrderId, huidan_centent.getText().toString().trim(), listBm);
                                    // Only code 100 counts as success, and `finish()` is posted to
                                    // the main thread. Any other code, a network failure or bad
                                    // JSON all show the same "回单失败" message.
                                    if (jsonData.getInt("code") == 100) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                finish();
                                            }
                                        });
                                    } else {
                                        DialogUtils.showPopMsgInHandleThread(HuiDanActivity.this, handler, "回单失败");
                                    }
                                } catch (NetConnectionException e) {
                                    e.printStackTrace();
                                    DialogUtils.showPopMsgInHandleThread(HuiDanActivity.this, handler, "回单失败");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    DialogUtils.showPopMsgInHandleThread(HuiDanActivity.this, handler, "回单失败");
                                } finally {
                                    // Runs on every path, success included, so the progress dialog
                                    // is always dismissed.
                                    progressDlgEx.closeHandleThread();
                                }
                            }
                        }).start();
                    } else {
                        Toast.makeText(HuiDanActivity.this, "请确保上传一张图片", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(HuiDanActivity.this, "请填写回单内容", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }


    /**
     * Positive button opens the gallery and negative opens the camera. Dismissing the dialog
     * leaves `type` changed but starts no pick.
     */
    public void showPictureSelector() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setPositiveButton("手机相册", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gallery();
                    }
                })
                .setNegativeButton("拍照", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        camera();
                    }
                }).show();
    }

    // 从相册中取图片
    public void gallery() {
        // 激活系统图库，选择一张图片
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_GALLERY
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    // 启动手机相机拍摄照片
    public void camera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断存储卡是否可用，存储照片文件
        if (hasSdcard()) {
            photoNmae = getStrFromDate();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment
                    .getExternalStorageDirectory(), photoNmae)));
        }
        startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
    }

    private boolean hasSdcard() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Formats the current time with `datePattern`, so two photos taken within the same second get
     * the same name.
     */
    public static String getStrFromDate() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(datePattern);
        return sdf.format(date);
    }

    // 裁剪图片
    private void crop(Uri uri) {
        // Asks for a 1:1 crop sized 250×250. Because "return-data" is true, the cropped bitmap
        // comes back in the result extra "data".
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 从相册中选择
        if (requestCode == PHOTO_REQUEST_GALLERY) {
            // `data` is null when the picker is left without choosing, and then nothing is
            // cropped.
            if (data != null) {
                // 得到图片的全路径
                Uri uri = data.getData();
                crop(uri);
            }

            // 此为拍照的选择
        } else if (requestCode == PHOTO_REQUEST_CAMERA) {
            if (resultCode != RESULT_CANCELED) {
                if (hasSdcard()) {
                    // Rebuilds the path from `photoNmae`, which `camera()` set before launching
                    // the capture.
                    tempFile = new File(Environment.getExternalStorageDirectory(), photoNmae);
                    crop(Uri.fromFile(tempFile));
                }
            }

            // 裁剪后的结果
        } else if (requestCode == PHOTO_REQUEST_CUT) {
            if (resultCode != RESULT_CANCELED) {
                fileUlr = Define.getPathBase() + photoNmae;
                // Reads the bitmap the crop returned because of "return-data".
                bm = (Bitmap) data.getParcelableExtra("data");

                // Scaled with `ImageUtils.scaleBitmap` at 150 by 150 before it is saved, previewed
                // and uploaded.
                bm = ImageUtils.scaleBitmap(bm, 150, 150);
                // A slot picked again replaces its earlier entry, so each slot is uploaded once.
                for (int i = listBm.size() - 1; i >= 0; i--) {
                    if ((int) ((Map) listBm.get(i)).get("type") == type) {
                        listBm.remove(i);
                    }
                }
                // Each slot writes to a fixed file (huidan1/2/3.jpg) in the storage root at
                // quality 100, so picking a slot again overwrites its file. The new entry records
                // that path, the bitmap and the slot, and the bitmap is shown in that slot's view.
                if (type == 1) {
                    ImageUtils.saveJPEGImage(Environment.getExternalStorageDirectory().getPath() + "/huidan1.jpg", bm, bm.getWidth(), bm.getHeight(), 100);
                    Map map = new HashMap();
                    map.put("path", Environment.getExternalStorageDirectory().getPath() + "/huidan1.jpg");
                    map.put("bitmap", bm);
                    map.put("type", type);
                    listBm.add(map);
                    showImg(user1, bm);
                }
                if (type == 2) {
                    ImageUtils.saveJPEGImage(Environment.getExternalStorageDirectory().getPath() + "/huidan2.jpg", bm, bm.getWidth(), bm.getHeight(), 100);
                    Map map = new HashMap();
                    map.put("path", Environment.getExternalStorageDirectory().getPath() + "/huidan2.jpg");
                    map.put("bitmap", bm);
                    map.put("type", type);
                    listBm.add(map);
                    showImg(user2, bm);
                }
                if (type == 3) {
                    ImageUtils.saveJPEGImage(Environment.getExternalStorageDirectory().getPath() + "/huidan3.jpg", bm, bm.getWidth(), bm.getHeight(), 100);
                    Map map = new HashMap();
                    map.put("path", Environment.getExternalStorageDirectory().getPath() + "/huidan3.jpg");
                    map.put("bitmap", bm);
                    map.put("type", type);
                    listBm.add(map);
                    showImg(user3, bm);
                }
            }
        }
    }

    public void showImg(ImageView view, Bitmap bm) {
        view.setImageBitmap(bm);
    }
}
