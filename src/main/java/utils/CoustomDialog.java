/*
 * Builds and at once shows a separate AlertDialog that holds the custom_dialog_complex layout in a
 * window two thirds of the screen wide and half the screen high; setImView then puts a bitmap into
 * its image view. Example: on a screen 1000 px wide, the integer division runs first, so 1000/3 is
 * 333 and the width is 666 px.
 */
package utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.valnenix.dudukuaiyunc.R;

public class CoustomDialog extends Dialog {
    private Context context;
    private ImageView my_yqma;

    private AlertDialog mDialog;

    public CoustomDialog(Context context) {
        super(context);
        this.context = context;
        mDialog =new AlertDialog.Builder(context).create();
        mDialog.show();
        Window window=mDialog.getWindow();
        WindowManager.LayoutParams lp=window.getAttributes();
        lp.width=context.getResources().getDisplayMetrics().widthPixels/3*2;
        lp.height=context.getResources().getDisplayMetrics().heightPixels/2;
        View view = LayoutInflater.from(context).inflate(R.layout.custom_dialog_complex, null);
        window.setContentView(view,lp);
        my_yqma = (ImageView) window.findViewById(R.id.my_yqma);
    }

    public void setImView(Bitmap bt) {
        my_yqma.setImageBitmap(bt);
    }
}
