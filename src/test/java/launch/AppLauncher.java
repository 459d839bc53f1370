/*
 * Launches the app inside Robolectric as a JUnit test and captures what it shows. launch sets up
 * the backend, permissions, location and an optional saved phone, builds LunchActivity and waits
 * for the activity it queues. It then opens MainActivity with that intent and lets it run for
 * three seconds before capturing it. show prints each screen's texts through printTexts and
 * renders the window to a PNG file.
 */
package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnenix.dudukuaiyunc.LunchActivity;
import com.valnenix.dudukuaiyunc.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import support.Host;

/**
 * Starts the app in its host (Robolectric), not a test: backend replacement, permissions, the device's
 * location (-Ddudu.lat/-Ddudu.lng, Beijing by default), an optional saved login (-Ddudu.phone), then
 * LunchActivity and the MainActivity it opens. Prints each screen's texts and saves target/screens/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Host.startBackend();
        Host.grantAll();
        // The properties are read as decimal strings; an unparsable value makes Double.parseDouble
        // throw and ends the run.
        Host.setLocation(Double.parseDouble(System.getProperty("dudu.lat", "39.9042")),
                Double.parseDouble(System.getProperty("dudu.lng", "116.4074")));
        String phone = System.getProperty("dudu.phone");
        if (phone != null) {
            // A phone is stored only when one is given.
            RuntimeEnvironment.getApplication().getSharedPreferences("suyun", Context.MODE_PRIVATE)
                    .edit().putString("phone", phone).commit();
        }
        final Activity lunch = Robolectric.buildActivity(LunchActivity.class).setup().get();
        show(lunch, "lunch");
        Host.waitFor(() -> shadowOf(lunch).peekNextStartedActivity() != null);
        Intent next = shadowOf(lunch).getNextStartedActivity();
        Activity main = Host.open(MainActivity.class, next);
        long end = System.currentTimeMillis() + 3000;
        // Three seconds of wall time in 100 ms sleeps, calling Host.waitFor each round, so the
        // main screen can settle before it is captured.
        while (System.currentTimeMillis() < end) {
            Host.waitFor(() -> true);
            Thread.sleep(100);
        }
        show(main, "main");
        Host.closeOpened();
    }

    private static void show(Activity activity, String name) throws Exception {
        System.out.println("=== " + name + " (" + activity.getClass().getSimpleName() + ")");
        View root = activity.getWindow().getDecorView();
        printTexts(root, "  ");
        // The decor view is measured and laid out at exactly 1080 by 1920 before drawing, so the
        // capture has a fixed size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // mkdirs creates target/screens when missing; the path is relative to the working
        // directory.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + file.getPath());
    }

    private static void printTexts(View view, String indent) {
        // A hidden view hides its whole subtree, so the children of a non-visible view are never
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Every text gets the same indent, so the output is a flat list in depth-first view
            // order.
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
