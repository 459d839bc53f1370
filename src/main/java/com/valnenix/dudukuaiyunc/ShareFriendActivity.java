/*
 * Shows the user's invite code, an on-demand QR image of that code, and a share button. onCreate
 * reads the code once from the cached user record and captures it for the click listener, which
 * renders it with createQRImage and hands the bitmap to a dialog. The getViewMeasure methods size
 * and place views as fixed fractions of the screen width, so the layout scales with device width.
 * Sharing goes through UmengShareUtils, built with a fixed page link.
 */
package com.valnenix.dudukuaiyunc;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import data.Data;

import java.util.Hashtable;

import utils.CoustomDialog;
import utils.UmengShareUtils;

public class ShareFriendActivity extends AppCompatActivity {
    private LinearLayout share;
    private ImageView app;
    private UmengShareUtils umengShareUtils;
    private LinearLayout back;
    private TextView text_ma;
    private LinearLayout show_yqma;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_friend);
        umengShareUtils = new UmengShareUtils(this, "http://203.0.113.10:8080/FileManagerService/img/fenxiang/fenxiang2.html");
        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        text_ma = (TextView) findViewById(R.id.text_ma);
        // Appending an empty string turns the code into text; the same string is both shown and
        // encoded.
        final String code = Data.getUserInfo().getUsercode() + "";
        text_ma.setText(code);

        show_yqma = (LinearLayout) findViewById(R.id.show_yqma);
        show_yqma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CoustomDialog dialog = new CoustomDialog(ShareFriendActivity.this);
                // The QR bitmap is rebuilt on the main thread at each tap, and a null from
                // createQRImage is passed on as is.
                Bitmap bitmap = createQRImage(code);
                dialog.setImView(bitmap);
            }
        });

        mImageView1 = (ImageView) findViewById(R.id.backImage1);
        mImageView2 = (ImageView) findViewById(R.id.backImage2);
        mImageView3 = (ImageView) findViewById(R.id.backImage3);
        // All three backgrounds span the full width; only the height ratio differs, 0.74, 0.76 and
        // 0.94 of the width.
        getViewMeasure1(mImageView1);
        getViewMeasure2(mImageView2);
        getViewMeasure3(mImageView3);

        share = (LinearLayout) findViewById(R.id.share);
        getViewMeasure4(share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                umengShareUtils.share();
            }
        });
        app = (ImageView) findViewById(R.id.app);
        getViewMeasure5(app);
    }

    private ImageView mImageView1, mImageView2, mImageView3;

    /**
     * On a 1080-pixel-wide screen this gives 1080 by 799, since 0.74 * 1080 = 799.2 and the int
     * cast truncates.
     */
    public void getViewMeasure1(View view) {
        int mwidth = getResources().getDisplayMetrics().widthPixels;
        FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams(mwidth, (int) (0.74 * mwidth));
        view.setLayoutParams(mParams);

    }

    public void getViewMeasure2(View view) {
        int mwidth = getResources().getDisplayMetrics().widthPixels;

        FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams(mwidth, (int) (0.76 * mwidth));
        view.setLayoutParams(mParams);

    }

    public void getViewMeasure3(View view) {
        int mwidth = getResources().getDisplayMetrics().widthPixels;

        FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams(mwidth, (int) (0.94 * mwidth));
        view.setLayoutParams(mParams);
    }

    /**
     * Sets size and top-left margins for a view inside a FrameLayout; at width 1080 that is 291 by
     * 118 pixels at left 486, top 345.
     */
    public void getViewMeasure4(View view) {
        int mwidth = getResources().getDisplayMetrics().widthPixels;

        FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams((int) (0.27 * mwidth), (int) (0.11 * mwidth));
        mParams.setMargins((int) (0.45 * mwidth), (int) (0.32 * mwidth), 0, 0);
        view.setLayoutParams(mParams);
    }

    /**
     * A square of 0.273 of the width; at 1080 that is 294 by 294 pixels at left 393, top 561.
     */
    public void getViewMeasure5(View view) {
        int mwidth = getResources().getDisplayMetrics().widthPixels;

        FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams((int) (mwidth * 0.273), (int) (mwidth * 0.273));
        mParams.setMargins((int) (0.364 * mwidth), (int) (0.52 * mwidth), 0, 0);
        view.setLayoutParams(mParams);
    }

    /**
     * Side of the square QR bitmap in pixels, used both for encoding and for the pixel buffer.
     */
    private int QR_WIDTH = 300, QR_HEIGHT = 300;

    /**
     * Encodes the text as a QR matrix, copies it into an ARGB pixel array in row-major order, with
     * set modules opaque black and the rest opaque white, and builds a bitmap from it. Any
     * exception is logged and null is returned.
     */
    public Bitmap createQRImage(String url) {
        Bitmap bitmap=null;
        try {
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

            BitMatrix matrix = new QRCodeWriter().encode(url,
                    BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT);

            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    if (matrix.get(x, y)) {
                        // Index y * QR_WIDTH + x walks rows top to bottom; for example x = 5, y =
                        // 2 lands at 605.
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    } else {
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                    }
                }
            }
            bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
                    Bitmap.Config.ARGB_8888);

            // The stride equals the width because rows are packed with no padding.
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
