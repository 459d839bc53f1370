/*
 * Shares one link as plain text: share() puts the URL in an ACTION_SEND intent, wraps it in the
 * system chooser and starts that from the activity given at construction.
 */
package utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Shares a link through the platform's share chooser.
 */
public class UmengShareUtils {

    private Activity activity;
    private String url;

    public UmengShareUtils(Activity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        activity.startActivity(Intent.createChooser(intent, "分享到"));
    }
}
