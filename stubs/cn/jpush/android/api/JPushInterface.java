/*
 * Stand-in for the JPush client SDK (cn.jpush.android.api). The push server is not rebuilt: init
 * keeps the application context, setAliasAndTags stores the alias and tags for this device and
 * answers the callback with code 0, posted to the main thread.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Set;

public class JPushInterface {
    private static final String TAG = "JPushInterface";

    private static boolean sDebug = false;
    private static Context sContext;
    private static String sAlias;
    private static Set<String> sTags;

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
        if (sDebug) {
            Log.d(TAG, "init " + sContext.getPackageName());
        }
    }

    /** A null tags set leaves the stored tags as they are. */
    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        sAlias = alias;
        if (tags != null) {
            sTags = tags;
        }
        if (sDebug) {
            Log.d(TAG, "alias=" + sAlias + " tags=" + sTags);
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, alias, tags);
                }
            });
        }
    }
}
