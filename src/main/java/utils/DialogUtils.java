package utils;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class DialogUtils {

    /**
     * May be called from any thread: the message is shown through handler, on its thread.
     */
    public static void showPopMsgInHandleThread(final Context context, Handler handler, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
