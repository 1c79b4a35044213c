package com.peltatec.freelockscreenapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltatec.lockscreenbase.R;
import com.peltatec.lockscreenbase.view.BaseLockView;
import com.peltatec.lockscreenbase.view.PatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.List;

/**
 * The five lock styles, each made by WallpaperHelper.createLockView from its style number and bound
 * from AppSettings, shown in PreviewActivity as the app does.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class LockStylesTest extends LockTestSupport {

    /**
     * Each test runs once per style number 0 to 4, named "style N".
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "style {0}")
    public static List<Object[]> styles() {
        return Arrays.asList(new Object[][] {{0}, {1}, {2}, {3}, {4}});
    }

    private final int style;
    private PreviewActivity preview;

    public LockStylesTest(int style) {
        this.style = style;
    }

    /**
     * The style is stored before the activity starts, because the preview creates the view for the
     * stored style. idleFor(100) runs what the view posts in its first 100 ms.
     */
    private BaseLockView open() {
        settings().setLockStyle(style);
        preview = start(PreviewActivity.class);
        idleFor(100);
        return preview.previewView;
    }

    private View find(int id) {
        return preview.previewView.findViewById(id);
    }

    /** The style's own unlock gesture, other than the camera button. */
    private void unlockGesture() {
        BaseLockView lockView = preview.previewView;
        int height = lockView.getHeight();
        // Style 0 slides its drag handle. Styles 1 and 3 page their pager, and styles 2 and 4 drag
        // the clock page vertically.
        if (style == 0) {
            drag(find(R.id.isix_drag_handler), 0, 10, 2000, 10);
        } else if (style == 1 || style == 3) {
            // at once: the settle animation only moves as frames are drawn, which the tests don't
            ((ViewPager) find(R.id.lock_viewpager)).setCurrentItem(0, false);
        } else {
            // the clock page: up a quarter of its height for style 2, down for style 4
            float sign = style == 2 ? -1 : 1;
            // The drag goes 20 px past a quarter of the height. With a height of 800, style 2
            // moves from y 200 to y -20, and style 4 to y 420.
            drag((View) find(R.id.btn_camera).getParent(), 100, 200, 100, 200 + sign * (height / 4 + 20));
        }
        // This gives the unlock 200 ms of delayed work, so that isFinishing() reflects it.
        idleFor(200);
    }

    private void cameraSwipe() {
        int height = preview.previewView.getHeight();
        // The drag moves up by the full view height from y 1000, far enough to trigger the camera
        // in every style.
        drag(find(R.id.btn_camera), 10, 1000, 10, 1000 - height);
        idleFor(200);
    }

    private void pressKeys(String digits) {
        for (char c : digits.toCharArray()) {
            // Keys 1 to 9 are children 0 to 8, and 0 is child 10, so '7' presses child 6 and '0'
            // child 10.
            int digit = c - '0';
            int position = digit == 0 ? 10 : digit - 1;
            if (style == 0) {
                ((ViewGroup) find(R.id.isix_keyboard)).getChildAt(position).performClick();
            } else {
                // Styles other than 0 press the key view inside each keypad child, found in the
                // shown keypad.
                View passwordView = visible(R.id.password_view);
                ((ViewGroup) passwordView).getChildAt(position).findViewById(R.id.password_key).performClick();
            }
        }
    }

    /** The shown view of that id: the pager keeps its pages laid out side by side. */
    private View visible(int id) {
        View view = find(id);
        assertTrue("shown: " + view, view.isShown());
        return view;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void faceShowsTheDeviceTimeIn12HourFormatAndTheUnlockTips() {
        // The preferences are written directly: time format 0 is the 12-hour clock, and yellow is
        // the date and time colour.
        app().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt("time_format", 0)
                .putInt("date_time_color", Color.YELLOW).commit();
        // Hour 0 must show "12" and hour 15 must show "03", in each style's own layout of time and
        // date texts.
        for (int hour : new int[] {0, 15}) {
            SystemClock.setCurrentTimeMillis(LocalDateTime.of(2026, 3, 5, hour, 7)
                    .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
            String h = hour == 0 ? "12" : "03";
            List<String> shown = texts(open());
            List<List<String>> expected = Arrays.asList(
                    Arrays.asList(h + " : 07", "03/05", "Thu"),
                    Arrays.asList(h, "07", "Thursday, ", "March 5"),
                    Arrays.asList(h, " 07", "Thursday,  ", "March  5"),
                    Arrays.asList(h + " : 07", "Thursday", "Mar. 05"),
                    Arrays.asList(h, "07", "Thursday,  ", "March  5"));
            // containsAll only requires these texts to be shown. Other texts and their order are
            // not checked.
            assertTrue(shown.toString(), shown.containsAll(expected.get(style)));
        }
        if (style == 2 || style == 4) {
            // the minutes in the clock's colour, as the hour and the date are
            assertEquals(Color.YELLOW, ((TextView) find(R.id.lock_time_min)).getCurrentTextColor());
        }

        if (style == 1 || style == 3) {
            // the sliding tips, drawn as the software-drawn window is: letters of the tips colour
            // inside the tips view, left of the camera button
            View tips = visible(R.id.slide_text_view);
            View root = tips.getRootView();
            // The whole window is drawn into a bitmap; this needs the native graphics mode to
            // produce real pixels.
            Bitmap window = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(window));
            Rect area = new Rect();
            Rect camera = new Rect();
            tips.getGlobalVisibleRect(area);
            find(R.id.btn_camera).getGlobalVisibleRect(camera);
            int tipsColour = settings().getUnlockTipsColor();
            int letters = 0;
            for (int y = area.top; y < area.bottom; y++) {
                // Counting stops at the camera button's left edge, so pixels of the button itself
                // never count as letters.
                for (int x = area.left; x < camera.left; x++) {
                    // Only pixels exactly equal to the tips colour count. Blended edge pixels of
                    // the letters do not.
                    letters += window.getPixel(x, y) == tipsColour ? 1 : 0;
                }
            }
            assertTrue(letters > 0);
        }
    }

    @Test
    public void withoutSecretTheGestureUnlocks() {
        open();
        // The preview finishing is how an unlock shows in these tests.
        assertFalse(preview.isFinishing());
        unlockGesture();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void passcodeFaceChecksTheCode() {
        settings().setSecurityPasscode("1234");
        open();
        unlockGesture();
        // With a passcode set, the gesture only brings up the keypad and does not unlock.
        assertFalse(preview.isFinishing());
        View dots = visible(style == 0 ? R.id.isix_passcode_layout : R.id.password_key_index);
        if (style == 1 || style == 3) {
            // a theme's own key images, given once the keys are laid out, show in place of the default ones
            Drawable[] keys = new Drawable[10];
            Arrays.fill(keys, new ColorDrawable(Color.RED));
            // The method is private, so it is called by reflection. It takes one drawable per
            // digit.
            ReflectionHelpers.callInstanceMethod(preview.previewView, "setKeyboardNumDrawableArr",
                    ReflectionHelpers.ClassParameter.from(Drawable[].class, keys));
            idle();
            ImageView key = (ImageView) ((ViewGroup) visible(R.id.password_view)).getChildAt(0).findViewById(R.id.password_key);
            assertNull(key.getDrawable());
            // Child 0 is the key for digit 1, so it shows keys[1] as its background and has no
            // image of its own.
            assertEquals(keys[1], key.getBackground());
        }

        // A wrong code of the full four digits is rejected at once, with the dots shaking.
        pressKeys("1111");
        assertFalse(preview.isFinishing());
        assertNotNull("shakes", dots.getAnimation());
        // After idling, the entered dots are back to empty: blank boxes for style 0, the normal
        // dot image otherwise.
        idle();
        if (style == 0) {
            assertEquals(Arrays.asList("", "", "", ""), texts(dots));
        } else {
            for (int i = 0; i < 4; i++) {
                assertEquals(R.drawable.password_input_index_point_normal, shadowOf(
                        ((ImageView) ((ViewGroup) dots).getChildAt(i)).getDrawable()).getCreatedFromResId());
            }
        }

        pressKeys("1234");
        idle();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void patternFaceChecksThePath() {
        // Points are numbered 1 to 9 row by row, so "12369" runs along the top row and then down
        // the right column.
        settings().setSecurityPattern("12369");
        open();
        unlockGesture();
        PatternView patternView = (PatternView) visible(style == 0 ? R.id.isix_pattern_view : R.id.page_pattern_view);

        // A prefix of the stored pattern counts as wrong, not as incomplete.
        drawPattern(patternView, 1, 2, 3);
        assertFalse(preview.isFinishing());
        assertNotNull("shakes", patternView.getAnimation());
        if (style != 0) {
            assertTrue(visible(R.id.page_pattern_tips).isShown());
        }

        // idle() lets the reset after the wrong pattern run before the second attempt.
        idle();
        drawPattern(patternView, 1, 2, 3, 6, 9);
        assertTrue(preview.isFinishing());
    }

    @Test
    public void cameraSwipeUnlocksWithSoundVibrationAndCamera() {
        open();
        cameraSwipe();
        assertTrue(preview.isFinishing());
        // players.get(0) is the first MediaPlayer created in this test, which is the unlock sound.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
        assertEquals(30, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // The camera intent has no component or data, so nextActivity() gives its action.
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, nextActivity());
    }

    @Test
    public void soundAndVibrationOffAndNoCameraAfterTheGesture() {
        settings().setUnlockSound(false);
        settings().setUnlockVibrate(false);
        open();
        unlockGesture();
        assertTrue(preview.isFinishing());
        // With sound off, no MediaPlayer is even created.
        assertTrue(players.isEmpty());
        assertFalse(shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertNull(nextActivity());
    }
}
