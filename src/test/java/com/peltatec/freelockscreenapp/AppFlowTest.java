/*
 * Drives the app's screens under Robolectric. Each test first sets the stored settings the code
 * branches on, such as the first-run and rated flags, lock style and wallpaper index, and
 * installed packages. It then starts an activity, clicks its views and checks the next started
 * activity or service, the dialogs shown and the settings written. The checks cover launcher
 * routing, the gallery on and after first run, the main menu, the rating prompt and Back, the exit
 * recommendations, and the preview rendering.
 */
package com.peltatec.freelockscreenapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.peltatec.appuilib.view.ExitRecommendDialog;
import com.peltatec.appuilib.view.RateDialog;
import com.peltatec.lockscreenbase.ThemeManager;
import com.peltatec.lockscreenbase.view.ViewPagerLockView;
import com.young.lockscreense.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app from its launcher: the first-run gallery, the main menu, rating and leaving, and the
 * preview.
 */
@RunWith(RobolectricTestRunner.class)
public class AppFlowTest extends LockTestSupport {

    /**
     * Prefix of an app's store page URI, matching what MarketUtils.openAppDetail builds.
     */
    private static final String STORE = "market://details?id=";

    /**
     * Sets the two flags the launch and Back paths branch on: first run off, and the app
     * optionally marked rated.
     */
    private static void notFirstRun(boolean rated) {
        settings().setFirstTime(false);
        if (rated) {
            settings().markRated();
        }
    }

    @Test
    public void launcherOpensTheGalleryOnFirstRunAndTheMenuAfter() {
        // The guide activity only routes: it finishes at once, with the gallery as the next screen
        // on first run and the menu afterwards.
        assertTrue(start(AppGuideActivity.class).isFinishing());
        assertEquals(Wallpaper3DGalleryActivity.class.getName(), nextActivity());
        notFirstRun(false);
        assertTrue(start(AppGuideActivity.class).isFinishing());
        assertEquals(MainActivity.class.getName(), nextActivity());
    }

    @Test
    public void firstRunGalleryStoresTheWallpaperThenPreviewsAndOpensTheMenu() {
        Wallpaper3DGalleryActivity activity = start(Wallpaper3DGalleryActivity.class);
        GalleryView gallery = (GalleryView) activity.findViewById(R.id.gallery_flow);
        assertEquals(10, gallery.getCount());
        // Each item's bitmap height is checked: at density 1, dpToPx(200) is 200, so 200 * 3 / 2 +
        // 4 = 304.
        for (int i = 0; i < 10; i++) {
            Bitmap withReflection = ((BitmapDrawable) ((ImageView) gallery.getAdapter().getItem(i)).getDrawable()).getBitmap();
            // the image, the 4 px gap and the reflection of its lower half
            assertEquals(activity.dpToPx(200) * 3 / 2 + 4, withReflection.getHeight());
        }
        // On first run the gallery shows no back button.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_back).getVisibility());
        // Opening the gallery starts LockService.
        assertEquals(LockService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        gallery.setSelection(3);
        // Idles so the gallery's selection reaches the activity before the button click.
        idle();
        activity.findViewById(R.id.btn_set_wallpaper_shadow).performClick();
        assertEquals(3, settings().getWallpaperIndex());
        assertFalse(settings().isFirstTime());
        // On first run the preview starts for a result with request code 1.
        ShadowActivity.IntentForResult preview = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, preview.requestCode);
        assertEquals(PreviewActivity.class.getName(), preview.intent.getComponent().getClassName());

        // A RESULT_OK from the preview moves on to the main menu and closes the gallery.
        shadowOf(activity).receiveResult(preview.intent, Activity.RESULT_OK, null);
        assertEquals(MainActivity.class.getName(), nextActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void galleryAfterFirstRunSetsTheWallpaperAndClearsTheTheme() {
        notFirstRun(true);
        // A dynamic theme from an installed package is set up, so the test can check that setting
        // a wallpaper clears it.
        installPackage("com.sampledevapplockpro.theme.love");
        ThemeManager.getInstance(app()).setDynamicTheme("com.sampledevapplockpro.theme.love");
        Wallpaper3DGalleryActivity activity = start(Wallpaper3DGalleryActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_back).getVisibility());

        ((GalleryView) activity.findViewById(R.id.gallery_flow)).setSelection(5);
        idle();
        activity.findViewById(R.id.btn_set_wallpaper_shadow).performClick();
        assertEquals(5, settings().getWallpaperIndex());
        assertNull(ThemeManager.getInstance(app()).getDynamicThemePackage());
        // Outside first run, setting a wallpaper clears the theme, opens the preview and shows a
        // success toast.
        assertEquals(PreviewActivity.class.getName(), nextActivity());
        assertEquals("Set Success!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mainMenuOpensEachScreenAndTheStore() {
        notFirstRun(false);
        MainActivity activity = start(MainActivity.class);
        assertEquals(LockService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        // Menu items and expected screens are paired by index.
        int[] items = {R.id.main_item_preview, R.id.main_item_wallpaper, R.id.main_item_lock_style,
                R.id.main_item_unlock_ring, R.id.main_item_lock_security, R.id.main_item_setting};
        Class<?>[] screens = {PreviewActivity.class, WallpaperSettingActivity.class, LockStyleSelectActivity.class,
                UnlockRingSelectActivity.class, SecurityActivity.class, SettingActivity.class};
        for (int i = 0; i < items.length; i++) {
            activity.findViewById(items[i]).performClick();
            assertEquals(screens[i].getName(), nextActivity());
        }

        activity.findViewById(R.id.main_item_share).performClick();
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with the app's package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(app().getPackageName()));

        activity.findViewById(R.id.main_item_rate).performClick();
        // Tapping rate marks the app rated before it opens the store page.
        assertTrue(settings().isRated());
        assertEquals(STORE + app().getPackageName(), nextActivity());
        activity.findViewById(R.id.main_item_more).performClick();
        assertEquals("market://search?q=pub:example_publisher", nextActivity());
    }

    @Test
    public void laterLaunchAsksForARatingAfter700Ms() {
        notFirstRun(false);
        // The activity is only created. No dialog shows until the clock moves 700 ms forward.
        Robolectric.buildActivity(MainActivity.class).create();
        assertNull(ShadowDialog.getLatestDialog());
        idleFor(700);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backBeforeRatingAsksForARating() {
        notFirstRun(false);
        MainActivity rating = start(MainActivity.class);
        rating.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RateDialog);
        dialog.findViewById(R.id.btn_yes).performClick();
        assertTrue(settings().isRated());
        assertEquals(STORE + app().getPackageName(), nextActivity());
        assertTrue(rating.isFinishing());

        // Clears the stored rated flag straight in the "settings" preferences, so the second
        // activity asks again.
        app().getSharedPreferences("settings", 0).edit().putBoolean("rate", false).commit();
        MainActivity later = start(MainActivity.class);
        later.onBackPressed();
        // Choosing later leaves the app unrated but still closes the menu.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_later).performClick();
        assertFalse(settings().isRated());
        assertTrue(later.isFinishing());
    }

    @Test
    public void backAfterRatingRecommendsTheUninstalledPromotions() {
        notFirstRun(true);
        MainActivity activity = start(MainActivity.class);
        activity.onBackPressed();
        ExitRecommendDialog dialog = (ExitRecommendDialog) ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.app_listview);
        idle();
        // With the app rated and no promotion installed, the exit dialog lists 3 entries, and
        // tapping the first opens its store page.
        assertEquals(3, list.getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(STORE + "com.sampledevapplockpro.theme.basketball", nextActivity());
        dialog.findViewById(R.id.btn_more).performClick();
        assertEquals("market://search?q=pub:exampledev", nextActivity());
        // Opening store pages from the dialog does not close the menu; only the exit button below
        // does.
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAfterRatingWithEveryPromotionInstalledLeaves() {
        notFirstRun(true);
        // Installing every promoted package empties the list, so Back shows no dialog and closes
        // the menu.
        for (String app : new String[] {"com.sampledevapplockpro.theme.basketball", "com.sampledevapplockpro.theme.star",
                "com.keypad.applock.theme.football"}) {
            installPackage(app);
        }
        MainActivity activity = start(MainActivity.class);
        activity.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void previewShowsTheStoredStyleOverTheStoredWallpaper() {
        settings().setLockStyle(3);
        settings().setWallpaperIndex(4);
        PreviewActivity activity = start(PreviewActivity.class);
        // Lock style 3 is expected to give a ViewPagerLockView preview.
        assertTrue(activity.previewView instanceof ViewPagerLockView);

        // The wallpaper view in the preview must show the colour of stored wallpaper 4.
        assertEquals(wallpaperColour(4), shownColour(activity.previewView.findViewById(R.id.wallpaper_preview)));
    }
}
