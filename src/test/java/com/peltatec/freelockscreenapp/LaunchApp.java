package com.peltatec.freelockscreenapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a user does, in Robolectric: the launcher (or -Dactivity=<class>), following
 * each activity that the shown one opens as it finishes. Prints what shows and writes a screenshot
 * (-Dscreenshot=<file>, target/screenshot.png by default). -DfirstRun=false starts as after the
 * first run. Not a test: run it with mvn -q test -Dtest=LaunchApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // Sets the emulated clock to the host's time, so code that reads the time sees the
        // present.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        if ("false".equals(System.getProperty("firstRun"))) {
            // Written before any activity starts and reads it.
            RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit()
                    .putBoolean("first_time", false).commit();
        }
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                System.getProperty("activity", AppGuideActivity.class.getName()));
        Activity activity = start(intent);
        // Follows only explicit intents from activities that finish. A chooser or store link has
        // no component, so it ends the chain and the last activity stays shown.
        while (activity.isFinishing() && (intent = shadowOf(activity).getNextStartedActivity()) != null
                && intent.getComponent() != null) {
            activity = start(intent);
        }
        // Runs work already posted to the main thread before the output is printed.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Showing " + activity.getClass().getSimpleName() + ":");
        View root = activity.getWindow().getDecorView();
        print(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Over it, " + dialog.getClass().getSimpleName() + ":");
            print(dialog.getWindow().getDecorView());
        }
        File file = new File(System.getProperty("screenshot", "target/screenshot.png"));
        // The root size comes from the layout done by setup(). A zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and onto the screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void print(View view) {
        // A hidden view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof AdapterView) {
            System.out.println("  " + view.getClass().getSimpleName() + " with "
                    + ((AdapterView<?>) view).getCount() + " items");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        // For an AdapterView only the item count is printed; its rows are not walked.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
