/*
 * Drives each settings screen through Robolectric and checks three things: what the screen writes
 * to the shared settings, which screen it starts next, and what it shows. Results are read back
 * through settings(), the started-activity queue and the views, so each assertOpened or
 * nextActivity() check consumes one launch and must follow the click that caused it. Small helpers
 * turn screen actions into clicks or strings: keys() presses keypad digits, tips() reads the
 * prompt line and ticks() encodes which wallpaper source is marked. The security tests cover the
 * operate_type values 0, 1 and 2 that the security screen sends.
 */
package com.peltatec.freelockscreenapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.peltatec.appuilib.view.SwitchView;
import com.peltatec.lockscreenbase.LockScreenHelper;
import com.peltatec.lockscreenbase.ThemeManager;
import com.peltatec.lockscreenbase.view.PatternView;
import com.young.lockscreense.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The settings screens: wallpaper, bundled wallpapers, lock style, unlock sound, security, passcode,
 * pattern and settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest extends LockTestSupport {

    /**
     * Theme package that chooseTheme installs and makes current, so the lock style test can see a
     * tap clear it.
     */
    private static final String THEME = "com.sampledevapplockpro.theme.basketball";

    /**
     * Installs the package before setting it: the other test file shows getDynamicThemePackage
     * reporting null while the package is absent, so without the install the null check after a
     * tap would pass with nothing cleared.
     */
    private static void chooseTheme() {
        installPackage(THEME);
        ThemeManager.getInstance(app()).setDynamicTheme(THEME);
    }

    /**
     * Creates an empty file under the app's files directory and returns it. The wallpaper test
     * needs a picked path that exists, because a picked file that does not exist makes the screen
     * toast Set failed.
     */
    private static File existingFile(String name) throws Exception {
        File file = new File(app().getFilesDir(), name);
        new FileOutputStream(file).close();
        return file;
    }

    /**
     * Builds the launch intent a passcode or pattern screen reads its mode from. In these tests 1
     * sets a new code or pattern, 0 turns the current one off, and 2 moves to the other kind once
     * the old one is checked.
     */
    private static Intent operate(Class<?> screen, int operateType) {
        return new Intent(app(), screen).putExtra("operate_type", operateType);
    }

    /** Asserts the next started screen and its operate type. */
    private static void assertOpened(Class<?> screen, int operateType) {
        // Robolectric removes the returned intent from the started-activity queue, so each call
        // checks the next launch not yet checked; with no launch left this throws on getComponent.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(operateType, intent.getIntExtra("operate_type", -1));
    }

    /**
     * Presses one keypad key per digit, in the order given.
     */
    private static void keys(Activity activity, String digits) {
        ViewGroup keypad = (ViewGroup) activity.findViewById(R.id.password_view);
        for (char c : digits.toCharArray()) {
            // Digits 1 to 9 sit at children 0 to 8 and 0 sits at child 10, skipping child 9; for
            // example "2580" clicks children 1, 4, 7 and 10.
            int position = c == '0' ? 10 : c - '1';
            keypad.getChildAt(position).findViewById(R.id.password_key).performClick();
        }
    }

    /**
     * Reads the prompt line that the passcode and pattern screens change as entry moves from one
     * step to the next.
     */
    private static String tips(Activity activity) {
        return ((TextView) activity.findViewById(R.id.curr_tips)).getText().toString();
    }

    /** A picker's provider whose rows name the picture but have no _data column. */
    public static class PickerWithoutDataColumn extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Every query returns one row holding only the display name column, whatever the URI
            // or projection. The test expects the wallpaper screen to report Set failed for such a
            // pick.
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[] {"picked.jpg"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The picker is only queried: insert returns no URI, and delete and update report
            // nothing changed.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Which wallpaper sources show their tick: 0 the app's, 1 the system's, 2 the cropped. */
    private static String ticks(Activity activity) {
        int[] ids = {R.id.tick_app_wallpaper, R.id.tick_sys_wallpaper, R.id.tick_sys_wallpaper_crop};
        String shown = "";
        for (int i = 0; i < ids.length; i++) {
            // Appends the index of each visible tick. Only the system tick gives "1", no tick
            // gives "", and the app and cropped ticks together give "02".
            shown += activity.findViewById(ids[i]).getVisibility() == View.VISIBLE ? i : "";
        }
        return shown;
    }

    /**
     * All three wallpaper sources run in one activity, so each step relies on the mode and path
     * the step before it stored.
     */
    @Test
    public void wallpaperSourcesPickCropAndGallery() throws Exception {
        // Starts in mode 1 so the first tap on the app item has a change to make.
        settings().setWallpaperMode(1);
        WallpaperSettingActivity activity = start(WallpaperSettingActivity.class);
        assertEquals("1", ticks(activity));
        View appItem = activity.findViewById(R.id.item_app_wallpaper);
        // A first tap on the unselected app item stores mode 0 and starts no screen.
        appItem.performClick();
        assertEquals(0, settings().getWallpaperMode());
        assertEquals("0", ticks(activity));
        assertNull(nextActivity());
        // Tapping the app source once it is already selected opens the 3D gallery instead.
        appItem.performClick();
        assertEquals(Wallpaper3DGalleryActivity.class.getName(), nextActivity());

        activity.findViewById(R.id.item_sys_wallpaper).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // The provider is registered under the picker authority before the result arrives, since
        // the result's URI points at that authority.
        Robolectric.setupContentProvider(PickerWithoutDataColumn.class, "picker");
        // A content URI whose row has no _data column ends in the failure toast.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picker/images/1")));
        assertEquals("Set failed", ShadowToast.getTextOfLatestToast());
        File picked = existingFile("picked.jpg");
        // A file URI to an existing file is accepted: the mode goes back to 1 and the file's path
        // is stored.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(1, settings().getWallpaperMode());
        assertEquals("1", ticks(activity));
        assertEquals(picked.getPath(), settings().getWallpaperPath());
        assertEquals("Set success", ShadowToast.getTextOfLatestToast());
        // A file URI in the same directory whose file was never created fails.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(picked.getParent(), "gone.jpg"))));
        assertEquals("Set failed", ShadowToast.getTextOfLatestToast());

        // The cropped source first sends the same pick request. It then hands the picked image to
        // a crop request with code 2, whose outputX and outputY equal the screen's width and
        // height in pixels.
        activity.findViewById(R.id.item_sys_wallpaper_crop).performClick();
        pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(2, crop.requestCode);
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, crop.intent.getIntExtra("outputX", 0));
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels, crop.intent.getIntExtra("outputY", 0));
        Uri output = crop.intent.getParcelableExtra("output");
        // No crop app runs here, so the test creates the output file the crop would have written
        // and then reports RESULT_OK. The screen then stores that output path and mode 2.
        new FileOutputStream(output.getPath()).close();
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", "cropped"));
        assertEquals(2, settings().getWallpaperMode());
        assertEquals("2", ticks(activity));
        assertEquals(output.getPath(), settings().getWallpaperPath());
    }

    /**
     * Native graphics mode renders real pixels, which shownColour needs in order to read the drawn
     * colour.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bundledWallpaperTapStoresMarksAndPreviewsIt() {
        WallpaperSettingAppActivity activity = start(WallpaperSettingAppActivity.class);
        ViewGroup gallery = (ViewGroup) activity.findViewById(R.id.wallpaper_gallery);
        // Ten bundled wallpapers, one child view each.
        assertEquals(10, gallery.getChildCount());

        gallery.getChildAt(4).performClick();
        assertEquals(4, settings().getWallpaperIndex());
        for (int i = 0; i < 10; i++) {
            // Child 1 of each cell is the selection overlay; only the tapped cell 4 shows it, and
            // every other cell's overlay is GONE.
            View overlay = ((ViewGroup) gallery.getChildAt(i)).getChildAt(1);
            assertEquals(i == 4 ? View.VISIBLE : View.GONE, overlay.getVisibility());
        }
        // The preview must draw the colour that wallpaperColour gives for index 4.
        assertEquals(wallpaperColour(4), shownColour(activity.findViewById(R.id.wallpaper_preview)));
    }

    @Test
    public void lockStyleTapStoresItsIdAndPreviews() {
        // Marks the first run as done, so the screen takes the path that opens a preview instead
        // of returning a result.
        settings().setFirstTime(false);
        LockStyleSelectActivity activity = start(LockStyleSelectActivity.class);
        GridView grid = (GridView) activity.findViewById(R.id.lock_style_gridview);
        assertEquals(5, grid.getCount());
        // Grid positions do not match style ids: position 0 stores style 1 and position 1 stores
        // style 0, while positions 2 to 4 store their own number.
        int[] ids = {1, 0, 2, 3, 4};
        for (int position = 0; position < 5; position++) {
            // A theme is set again before every tap, so each tap can be seen to clear it.
            chooseTheme();
            // Cells come from the adapter, not the laid-out grid, so each call builds a fresh view
            // from the current state.
            grid.getAdapter().getView(position, null, grid).findViewById(R.id.click_layout).performClick();
            assertEquals(ids[position], settings().getLockStyle());
            assertNull(ThemeManager.getInstance(app()).getDynamicThemePackage());
            assertEquals(PreviewActivity.class.getName(), nextActivity());
            // Rebuilding the cell after the tap shows the selected tag now follows the stored
            // style.
            assertEquals(View.VISIBLE, grid.getAdapter().getView(position, null, grid).findViewById(R.id.icon_selected_tag).getVisibility());
        }
    }

    @Test
    public void lockStyleOnFirstRunReturnsTheChoiceAndHoldsBack() {
        // Without setFirstTime(false) the screen runs as the first-run chooser, with no cell
        // marked.
        LockStyleSelectActivity activity = start(LockStyleSelectActivity.class);
        GridView grid = (GridView) activity.findViewById(R.id.lock_style_gridview);
        for (int position = 0; position < 5; position++) {
            assertEquals(View.GONE, grid.getAdapter().getView(position, null, grid).findViewById(R.id.icon_selected_tag).getVisibility());
        }
        // Back is held back: the activity keeps running until a style is picked.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        grid.getAdapter().getView(3, null, grid).findViewById(R.id.click_layout).performClick();
        assertEquals(3, settings().getLockStyle());
        // The first-run choice goes back to the caller as RESULT_OK, and no preview is started.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertNull(nextActivity());
    }

    @Test
    public void unlockRingPlaysAndStoresTheChosenRing() {
        // Built through a controller rather than start(), so the test can later pause, stop and
        // destroy the screen and check that the player was released.
        ActivityController<UnlockRingSelectActivity> controller = Robolectric.buildActivity(UnlockRingSelectActivity.class).setup();
        UnlockRingSelectActivity activity = controller.get();
        ListView list = (ListView) activity.findViewById(R.id.ring_listview);
        assertEquals(19, list.getCount());
        // Row 18 is the last of the 19 rows.
        assertEquals("Ring 18", ((TextView) list.getAdapter().getView(18, null, list).findViewById(R.id.ring_name)).getText());

        list.getAdapter().getView(7, null, list).findViewById(R.id.btn_play).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());

        View row = list.getAdapter().getView(5, null, list);
        list.performItemClick(row, 5, 5);
        assertEquals(5, settings().getUnlockRingIndex());
        // Selecting a ring also changes the lock screen's sound: the static unlockSoundRes field,
        // read by reflection, must equal RINGTONES[5].
        assertEquals(WallpaperHelper.RINGTONES[5], (int) ReflectionHelpers.getStaticField(LockScreenHelper.class, "unlockSoundRes"));
        assertEquals(View.VISIBLE, list.getAdapter().getView(5, null, list).findViewById(R.id.selected_tick).getVisibility());
        // Only the selected row shows the tick; row 0 stays unmarked.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.selected_tick).getVisibility());
        assertEquals(PreviewActivity.class.getName(), nextActivity());

        // Tearing the screen down must leave the player that was started in END state.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void securityMarksTheStoredModeAndOpensItsScreens() {
        // With neither a passcode nor a pattern stored, the none option is marked.
        SecurityActivity none = start(SecurityActivity.class);
        assertEquals(View.VISIBLE, none.findViewById(R.id.item_null_sel_tag).getVisibility());
        // Choosing the none option while it is already active starts nothing.
        none.findViewById(R.id.item_null).performClick();
        assertNull(nextActivity());
        none.findViewById(R.id.item_password).performClick();
        // With nothing stored, passcode and pattern both open their own screen in mode 1 to set
        // one.
        assertOpened(PasswordSettingActivity.class, 1);
        none.findViewById(R.id.item_pattern).performClick();
        assertOpened(PatternSettingActivity.class, 1);

        // A stored passcode makes passcode the active mode. Turning it off (mode 0) or moving to a
        // pattern (mode 2) both go through the passcode screen, so the old code is asked first.
        settings().setSecurityPasscode("1234");
        SecurityActivity passcode = start(SecurityActivity.class);
        assertEquals(View.VISIBLE, passcode.findViewById(R.id.item_password_sel_tag).getVisibility());
        assertEquals(View.GONE, passcode.findViewById(R.id.item_null_sel_tag).getVisibility());
        passcode.findViewById(R.id.item_null).performClick();
        assertOpened(PasswordSettingActivity.class, 0);
        passcode.findViewById(R.id.item_pattern).performClick();
        assertOpened(PasswordSettingActivity.class, 2);

        // With the passcode cleared and a pattern stored, pattern is the active mode, and leaving
        // it goes through the pattern screen instead.
        settings().setSecurityPasscode(null);
        settings().setSecurityPattern("123");
        SecurityActivity pattern = start(SecurityActivity.class);
        assertEquals(View.VISIBLE, pattern.findViewById(R.id.item_pattern_sel_tag).getVisibility());
        pattern.findViewById(R.id.item_null).performClick();
        assertOpened(PatternSettingActivity.class, 0);
        pattern.findViewById(R.id.item_password).performClick();
        assertOpened(PatternSettingActivity.class, 2);
    }

    @Test
    public void passcodeIsChosenThenConfirmed() {
        // A pattern is stored but no passcode, so mode 1 starts straight at choosing with no old
        // code asked.
        settings().setSecurityPattern("123");
        PasswordSettingActivity activity = start(PasswordSettingActivity.class, operate(PasswordSettingActivity.class, 1));
        assertEquals("Choose a passcode", tips(activity));
        // Four digits end an entry and move on to confirmation.
        keys(activity, "1234");
        assertEquals("Confirm your passcode", tips(activity));
        // A confirmation that differs shakes the key index row and goes back to choosing, with the
        // screen still open.
        keys(activity, "5678");
        assertNotNull("shakes", activity.findViewById(R.id.password_key_index).getAnimation());
        assertEquals("Choose a passcode", tips(activity));
        assertFalse(activity.isFinishing());

        keys(activity, "2580");
        keys(activity, "2580");
        // Saving the passcode also clears the stored pattern, so only one kind of security stays
        // set.
        assertEquals("2580", settings().getSecurityPasscode());
        assertNull(settings().getSecurityPattern());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void passcodeChangesAskForTheOldCodeFirst() {
        // Each start() below opens a new screen that sees the same stored 1234, because the modify
        // step stops before anything is saved.
        settings().setSecurityPasscode("1234");
        PasswordSettingActivity modify = start(PasswordSettingActivity.class, operate(PasswordSettingActivity.class, 1));
        assertEquals("Enter your old passcode", tips(modify));
        // A wrong old code shakes and repeats the same prompt.
        keys(modify, "9999");
        assertNotNull("shakes", modify.findViewById(R.id.password_key_index).getAnimation());
        assertEquals("Enter your old passcode", tips(modify));
        keys(modify, "1234");
        assertEquals("Choose a passcode", tips(modify));

        PasswordSettingActivity switchToPattern = start(PasswordSettingActivity.class, operate(PasswordSettingActivity.class, 2));
        // In mode 2 the right old code hands over to the pattern screen and this screen closes.
        keys(switchToPattern, "1234");
        assertEquals(PatternSettingActivity.class.getName(), nextActivity());
        assertTrue(switchToPattern.isFinishing());

        PasswordSettingActivity turnOff = start(PasswordSettingActivity.class, operate(PasswordSettingActivity.class, 0));
        // In mode 0 the right old code clears the passcode and closes the screen.
        keys(turnOff, "1234");
        assertNull(settings().getSecurityPasscode());
        assertTrue(turnOff.isFinishing());
    }

    @Test
    public void patternIsDrawnTwiceAndAMismatchKeepsTheFirst() {
        // A passcode is stored so that saving a pattern can be seen to clear it.
        settings().setSecurityPasscode("1234");
        PatternSettingActivity activity = start(PatternSettingActivity.class, operate(PatternSettingActivity.class, 1));
        PatternView patternView = (PatternView) activity.findViewById(R.id.pattern_view);
        assertEquals("Draw an unlock pattern", tips(activity));
        // Cells are numbered 1 to 9 and the pattern is stored as their digits in drawing order, so
        // 1, 5, 9 is saved as "159".
        drawPattern(patternView, 1, 5, 9);
        assertEquals("Draw the pattern again", tips(activity));
        // A second drawing that differs prompts a retry but keeps the first drawing, so the next
        // 1, 5, 9 completes the pattern without drawing the first one again.
        drawPattern(patternView, 1, 5, 8);
        assertEquals("Try again", tips(activity));
        assertFalse(activity.isFinishing());

        drawPattern(patternView, 1, 5, 9);
        assertEquals("159", settings().getSecurityPattern());
        assertNull(settings().getSecurityPasscode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void patternChangesAskForTheOldPatternFirst() {
        settings().setSecurityPattern("159");
        PatternSettingActivity switchToPasscode = start(PatternSettingActivity.class, operate(PatternSettingActivity.class, 2));
        PatternView patternView = (PatternView) switchToPasscode.findViewById(R.id.pattern_view);
        // Mode 2 first asks for the saved pattern.
        assertEquals("Draw your saved pattern", tips(switchToPasscode));
        drawPattern(patternView, 3, 5, 7);
        assertEquals("Try again", tips(switchToPasscode));
        // The matching pattern opens the passcode screen and closes this one.
        drawPattern(patternView, 1, 5, 9);
        assertEquals(PasswordSettingActivity.class.getName(), nextActivity());
        assertTrue(switchToPasscode.isFinishing());

        PatternSettingActivity turnOff = start(PatternSettingActivity.class, operate(PatternSettingActivity.class, 0));
        // In mode 0 the right pattern clears the stored one.
        drawPattern((PatternView) turnOff.findViewById(R.id.pattern_view), 1, 5, 9);
        assertNull(settings().getSecurityPattern());
        assertTrue(turnOff.isFinishing());
    }

    @Test
    public void settingSwitchesShowAndFlipTheStoredValues() {
        // Random wallpaper is on and vibrate off; the lock and sound switches use their defaults,
        // which the shown array expects to be on.
        settings().setRandomWallpaper(true);
        settings().setUnlockVibrate(false);
        SettingActivity activity = start(SettingActivity.class);
        // Each switch's state is read, flipped by a click and read again; the stored values are
        // checked after the loop.
        int[] switches = {R.id.switch_random_wallpaper, R.id.switch_lock_enable, R.id.switch_lock_sound, R.id.switch_lock_vibrate};
        boolean[] shown = {true, true, true, false};
        for (int i = 0; i < switches.length; i++) {
            SwitchView view = (SwitchView) activity.findViewById(switches[i]);
            assertEquals(shown[i], view.isChecked());
            view.performClick();
            assertEquals(!shown[i], view.isChecked());
        }
        assertFalse(settings().isRandomWallpaper());
        assertFalse(settings().isLockEnabled());
        assertFalse(settings().isUnlockSound());
        assertTrue(settings().isUnlockVibrate());
        // Turning the lock off starts LockService with the action that enables the system
        // keyguard.
        Intent keyguard = shadowOf(app()).getNextStartedService();
        assertEquals(LockService.class.getName(), keyguard.getComponent().getClassName());
        assertEquals("com.lock.action_enable_sys_keyguard", keyguard.getAction());

        // Turning the lock back on sends the action that disables it.
        activity.findViewById(R.id.switch_lock_enable).performClick();
        assertTrue(settings().isLockEnabled());
        assertEquals("com.lock.action_disable_sys_keyguard", shadowOf(app()).getNextStartedService().getAction());
    }

    @Test
    public void unlockTipsDialogStoresAtMost20CharactersAndPreviewsAChange() {
        SettingActivity activity = start(SettingActivity.class);
        activity.findViewById(R.id.layout_unlock_tips).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText edit = (EditText) shadowOf(dialog).getView();
        // The field keeps at most 20 characters, cutting the longer text at its end.
        edit.setText("Swipe up to open the door");
        assertEquals(20, edit.getText().length());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Swipe up to open the", settings().getUnlockTips());
        // The label shows the saved tips wrapped in parentheses and spaces.
        assertEquals("( Swipe up to open the )", ((TextView) activity.findViewById(R.id.unlock_tips_tv)).getText().toString());
        assertEquals(PreviewActivity.class.getName(), nextActivity());

        // Saving the same text again opens no preview, so a preview follows only a change.
        activity.findViewById(R.id.layout_unlock_tips).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(nextActivity());

        // over 20 with the spaces at either end, 19 without them
        activity.findViewById(R.id.layout_unlock_tips).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        edit = (EditText) shadowOf(dialog).getView();
        edit.setText("  Good morning, Alice");
        assertEquals("Good morning, Alice", edit.getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The stored value equals the field's text with nothing cut off.
        assertEquals("Good morning, Alice", settings().getUnlockTips());
    }
}
