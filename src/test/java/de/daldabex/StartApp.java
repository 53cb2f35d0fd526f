/*
 * Runs the app under Robolectric as a preview rather than a test with asserts. It starts the stub
 * backend with a news file, resolves the launcher activity from the package manager, and follows
 * the screens as they start one another: first the chain of finishing screens until one stays
 * open, then the remind-me-later button to the next. Each screen gets one and a half seconds for
 * backend answers. show then prints its texts and renders the window, plus any dialog that is
 * showing, into a PNG under target. The server is stopped in finally, so a failing step still
 * releases it.
 */
package de.daldabex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import spotserver.SpotStubServer;

/**
 * Starts the app (not a test): the stub backend on a free port, then the launcher activity as
 * Android starts it. Prints each screen's texts and writes its PNG to target/.
 * Run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        SpotStubServer server = TestSupport.startServer("stubs/spotserver/news.json");
        try {
            System.out.println("Stub backend: " + server.getUrl());
            Context context = RuntimeEnvironment.getApplication();
            // The user allows the location the map asks for.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

            // Resolving ACTION_MAIN with CATEGORY_LAUNCHER inside the app's own package finds the
            // launcher activity. Its class name then becomes the explicit component that start
            // needs to build the activity.
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(context.getPackageName());
            ResolveInfo launcher = context.getPackageManager().resolveActivity(intent, 0);
            intent.setClassName(context, launcher.activityInfo.name).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Activity activity = start(intent);
            // The first start hands over to the login options.
            while (activity.isFinishing()) {
                // A finishing activity that started nothing makes getNextStartedActivity return
                // null, and start then fails with a NullPointerException.
                activity = start(shadowOf(activity).getNextStartedActivity());
            }
            show(activity, "login-options.png");

            activity.findViewById(R.id.remind_me_later).performClick();
            activity = start(shadowOf(activity).getNextStartedActivity());
            show(activity, "main-screen.png");
        } finally {
            server.stop();
        }
    }

    /**
     * Loads the class named in the intent's component and builds it through its whole lifecycle
     * with that intent. The wait uses waitFor with a condition that only turns true after 1.5 s,
     * so the main looper is idled every 10 ms in between and posted answers get delivered.
     */
    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Give the backend's answers a moment to arrive.
        long end = System.currentTimeMillis() + 1500;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
        return activity;
    }

    /** Prints the screen's title and visible texts and draws it into target/<png>. */
    private static void show(Activity activity, String png) throws Exception {
        System.out.println();
        System.out.println("== " + activity.getClass().getSimpleName());
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            System.out.println("Title: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        }
        View decor = activity.getWindow().getDecorView();
        printTexts(decor);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // A bitmap the size of the configured screen: w360dp-h640dp at xhdpi, which is twice as
        // dense, gives 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(canvas, decor, metrics.widthPixels, metrics.heightPixels, true);
        // A dialog on top is drawn dimmed over the screen, centred, 90 % wide.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("  -- dialog:");
                printTexts(dialog.getWindow().getDecorView());
                canvas.drawColor(0x99000000);
                // The dialog is 9/10 of the screen wide, for example 648 of 720 pixels. Its height
                // is only an upper bound, so the dialog keeps its own height and draw centres it.
                draw(canvas, dialog.getWindow().getDecorView(), metrics.widthPixels * 9 / 10, metrics.heightPixels, false);
            }
        }
        File file = new File("target", png);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Measures the view with an exact width and either an exact or an at-most height, lays it out
     * at the origin, and draws it shifted so that it sits centred on the canvas. For the
     * full-screen decor the shift is zero. restoreToCount undoes the shift, so later draws start
     * from the origin again.
     */
    private static void draw(Canvas canvas, View view, int width, int height, boolean fill) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, fill ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        int save = canvas.save();
        canvas.translate((canvas.getWidth() - view.getWidth()) / 2f, (canvas.getHeight() - view.getHeight()) / 2f);
        view.draw(canvas);
        canvas.restoreToCount(save);
    }

    /**
     * Walks the view tree depth first and prints each non-empty TextView. A view that is not shown
     * is skipped together with its whole subtree.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
