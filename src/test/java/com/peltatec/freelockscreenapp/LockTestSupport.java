package com.peltatec.freelockscreenapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.a.b.image.ImageCache;
import com.a.b.image.ImageLoader;
import com.notification.center.core.NotificationCenter;
import com.peltatec.lockscreenbase.AppSettings;
import com.peltatec.lockscreenbase.LockScreenHelper;
import com.peltatec.lockscreenbase.ThemeManager;
import com.peltatec.lockscreenbase.view.PatternView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shared set-up of the Robolectric tests: the app's process-wide singletons start empty in every
 * test, media players accept the bundled sounds, and small helpers drive the UI.
 */
public abstract class LockTestSupport {
    /**
     * A new list exists per test instance, filled by the create listener below.
     */
    protected final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

    @Before
    public void setUpDevice() {
        // External storage reads as mounted, since the app checks it before reading wallpapers.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Every data source reports a 60 000 ms duration with no preparation delay. Without media
        // info, the shadow player cannot prepare the bundled sounds.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Every player the app creates is recorded, so tests can read its state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void clearSingletons() {
        // These statics outlive a test. Clearing them makes the next test build fresh instances
        // from its own application. The field names must match the classes' own names.
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
        ReflectionHelpers.setStaticField(ThemeManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ImageLoader.class, "instance", null);
        ReflectionHelpers.setStaticField(ImageCache.class, "instance", null);
        // The helper keeps names and a player and vibrator in statics, which would otherwise carry
        // over from the previous test's application.
        for (String field : new String[] {"weekNames", "weekAbbreviations", "monthNames", "player", "vibrator"}) {
            ReflectionHelpers.setStaticField(LockScreenHelper.class, field, null);
        }
        // An empty observer map keeps views from earlier tests from being notified.
        ReflectionHelpers.setField(NotificationCenter.getInstance(), "observers", new HashMap<>());
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static AppSettings settings() {
        return AppSettings.getInstance(app());
    }

    protected static void idle() {
        // This runs every task due now on the main looper without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(int millis) {
        // This moves the clock forward by millis and runs each delayed task as it falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static <T extends Activity> T start(Class<T> type) {
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out.
        return Robolectric.buildActivity(type).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** What the next activity that the app started names: its class, else its data, else its action. */
    protected static String nextActivity() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // Each call takes one intent off the started list, so a second call sees the next one, or
        // null.
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName()
                : intent.getData() != null ? intent.getDataString() : intent.getAction();
    }

    protected static void installPackage(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** Installs or removes a package and delivers the broadcast that Android sends for it. */
    protected static void deliverPackageEvent(String packageName, boolean added) {
        if (added) {
            installPackage(packageName);
        } else {
            shadowOf(app().getPackageManager()).removePackage(packageName);
        }
        app().sendBroadcast(new Intent(added ? Intent.ACTION_PACKAGE_ADDED : Intent.ACTION_PACKAGE_REMOVED,
                Uri.parse("package:" + packageName)));
        idle();
    }

    /** Sends a gesture through the points given as x, y pairs, in view coordinates. */
    protected static void drag(View view, float... xy) {
        // The event times are down at t, each move at t + i, and up at t + last + 1. For three
        // points, that is t, t+2, t+4 and up at t+5 on the last point. xy needs an even length of
        // at least 2.
        long time = SystemClock.uptimeMillis();
        int last = xy.length - 2;
        for (int i = 0; i <= last; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i, action, xy[i], xy[i + 1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + last + 1, MotionEvent.ACTION_UP, xy[last], xy[last + 1], 0));
    }

    /** The colour at the centre of a bitmap. */
    protected static int colour(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The colour of bundled wallpaper number index. */
    protected static int wallpaperColour(int index) {
        return colour(BitmapFactory.decodeResource(app().getResources(), WallpaperHelper.WALLPAPERS[index]));
    }

    /** The colour that a view draws at its centre (needs the native graphics mode). */
    protected static int shownColour(View view) {
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        return colour(shown);
    }

    /**
     * Draws the pattern through the numbered points, 1 to 9 row by row, sent through the window's
     * root view as a finger's touches arrive, so that the parents may take the gesture.
     */
    protected static void drawPattern(PatternView view, int... points) {
        // The 3×3 grid is a square of the shorter side, centred in the view. Point n lies in
        // column (n-1)%3 and row (n-1)/3. For a 300×600 view at window (0, 0), the cell is 100 and
        // point 6 is at (250, 300).
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float[] xy = new float[points.length * 2];
        for (int i = 0; i < points.length; i++) {
            xy[2 * i] = at[0] + (view.getWidth() - 3 * cell) / 2 + cell * ((points[i] - 1) % 3 + 0.5f);
            xy[2 * i + 1] = at[1] + (view.getHeight() - 3 * cell) / 2 + cell * ((points[i] - 1) / 3 + 0.5f);
        }
        // The points are in window coordinates, because they are sent to the root view.
        drag(view.getRootView(), xy);
    }

    /** The texts of the visible TextViews below root. */
    protected static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        // A view that is not VISIBLE is skipped with all its children. Texts come in depth-first
        // order.
        if (root.getVisibility() == View.VISIBLE) {
            if (root instanceof TextView) {
                texts.add(((TextView) root).getText().toString());
            }
            if (root instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                    texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
                }
            }
        }
        return texts;
    }
}
