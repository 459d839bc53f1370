package utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

/**
 * One loading dialog per owner. Both calls may come from any thread; the dialog is shown and closed
 * through handler. Nothing is shown or dismissed once the activity is finishing or gone.
 */
public class ProgressDialogEx {

    private Context context;
    private Handler handler;
    private ProgressDialog dialog;

    public ProgressDialogEx(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void simpleModeShowHandleThread() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isGone()) {
                    return;
                }
                if (dialog == null) {
                    dialog = new ProgressDialog(context);
                    dialog.setMessage("加载中，请稍候...");
                    dialog.setCanceledOnTouchOutside(false);
                }
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
    }

    public void closeHandleThread() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing() && !isDestroyed()) {
                    dialog.dismiss();
                }
            }
        });
    }

    private boolean isGone() {
        return context instanceof Activity && (((Activity) context).isFinishing() || isDestroyed());
    }

    private boolean isDestroyed() {
        return context instanceof Activity && ((Activity) context).isDestroyed();
    }
}
