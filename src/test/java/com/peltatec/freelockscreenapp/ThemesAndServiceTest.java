/*
 * Runs the theme screen, the lock service, the boot broadcast and the application start under
 * Robolectric, then checks the settings and ThemeManager state they leave behind. Theme tests
 * reach each tab's grid through its pager fragment and rebuild cells from the adapter, so they see
 * the state after a tap or package event without a redraw. Service tests read lock windows from
 * the shadow window manager and the system keyguard from a shadow keyguard lock. They drive the
 * service with screen, phone-state and boot broadcasts or direct onStartCommand calls. The last
 * test checks that the stored theme is reported only while its package is installed.
 */
package com.peltatec.freelockscreenapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.peltatec.appuilib.view.CustomAlertDialog;
import com.peltatec.lockscreenbase.LockScreenHelper;
import com.peltatec.lockscreenbase.ThemeManager;
import com.peltatec.lockscreenbase.view.BaseLockView;
import com.peltatec.lockscreenbase.view.WallpaperLockView;
import com.young.lockscreense.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Theme apps on ThemeActivity, the lock service, the boot receiver and the application's start.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemesAndServiceTest extends LockTestSupport {

    /**
     * Two catalog themes; installing or removing them moves them between the tabs.
     */
    private static final String BASKETBALL = "com.sampledevapplockpro.theme.basketball";
    private static final String STAR = "com.sampledevapplockpro.theme.star";

    /**
     * Finds the pager fragment by the tag FragmentPagerAdapter gives it: "android:switcher:", then
     * the pager id, a colon and the position. Tab 0 is Featured and tab 1 is Installed.
     */
    private static GridView grid(ThemeActivity activity, int tab) {
        return (GridView) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.theme_viewpager + ":" + tab).getView().findViewById(R.id.theme_grid);
    }

    /**
     * Builds a fresh cell from the adapter for the current data instead of reading the laid-out
     * child.
     */
    private static View cell(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    private static ActivityController<ThemeActivity> openThemes() {
        // setup() takes the activity through create, start and resume; idle() follows before any
        // grid is read.
        ActivityController<ThemeActivity> controller = Robolectric.buildActivity(ThemeActivity.class).setup();
        idle();
        return controller;
    }

    @Test
    public void tabsListTheCatalogByInstallState() {
        ThemeActivity activity = openThemes().get();
        // With nothing installed, all five catalog themes are featured and the Installed tab shows
        // its empty view, whose tap opens a store search.
        assertEquals(List.of("Featured", "Installed"), texts(activity.findViewById(R.id.indicator)));
        assertEquals(5, grid(activity, 0).getCount());
        assertEquals(0, grid(activity, 1).getCount());
        View empty = ((View) grid(activity, 1).getParent()).findViewById(R.id.installed_empty_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        empty.performClick();
        assertEquals("market://search?q=pub:example_publisher", nextActivity());

        GridView featured = grid(activity, 0);
        // Tapping a featured cell opens the store page of the uninstalled theme at the same
        // position, and the cell shows that theme's name.
        featured.performItemClick(cell(featured, 2), 2, 2);
        String name = texts(cell(featured, 2)).get(0);
        assertEquals("market://details?id=" + ThemeManager.getInstance(app()).getUninstalledThemes().get(2).packageName, nextActivity());
        assertEquals(ThemeManager.getInstance(app()).getUninstalledThemes().get(2).name, name);

        // After one theme is installed, a newly opened screen shows it under Installed: 4
        // featured, 1 installed.
        installPackage(BASKETBALL);
        ThemeActivity again = openThemes().get();
        assertEquals(4, grid(again, 0).getCount());
        assertEquals(1, grid(again, 1).getCount());
        assertEquals(List.of("Basketball"), texts(cell(grid(again, 1), 0)));
    }

    @Test
    public void tappingAnInstalledThemeAppliesItAndAsksForARatingOnReturn() {
        installPackage(BASKETBALL);
        ActivityController<ThemeActivity> controller = openThemes();
        GridView installed = grid(controller.get(), 1);

        // Tapping an installed theme makes it current, marks its cell and opens a preview that
        // shows a BaseLockView.
        installed.performItemClick(cell(installed, 0), 0, 0);
        assertEquals(BASKETBALL, ThemeManager.getInstance(app()).getDynamicThemePackage());
        assertEquals(View.VISIBLE, cell(installed, 0).findViewById(R.id.selected_tag).getVisibility());
        assertEquals(PreviewActivity.class.getName(), nextActivity());
        assertTrue(start(PreviewActivity.class).previewView instanceof BaseLockView);

        // Returning to the screen after applying a theme shows the rating dialog.
        controller.pause().resume();
        CustomAlertDialog dialog = (CustomAlertDialog) ShadowDialog.getLatestDialog();
        // Declining closes the dialog without opening the store or marking the theme as rated.
        dialog.findViewById(R.id.btn_negative).performClick();
        assertFalse(dialog.isShowing());
        assertNull(nextActivity());
        assertFalse(ThemeManager.getInstance(app()).isThemeRated(BASKETBALL));

        // Tapping the current theme again turns it off and clears its mark.
        installed.performItemClick(cell(installed, 0), 0, 0);
        assertNull(ThemeManager.getInstance(app()).getDynamicThemePackage());
        assertEquals(View.GONE, cell(installed, 0).findViewById(R.id.selected_tag).getVisibility());

        installed.performItemClick(cell(installed, 0), 0, 0);
        // Drains the preview launch so the next check sees the store launch.
        nextActivity();
        controller.pause().resume();
        // Accepting opens the theme's store page and records the theme as rated.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertEquals("market://details?id=" + BASKETBALL, nextActivity());
        assertTrue(ThemeManager.getInstance(app()).isThemeRated(BASKETBALL));
    }

    @Test
    public void installEventsMoveCatalogThemesBetweenTheTabs() {
        ThemeActivity activity = openThemes().get();
        // An install event for a catalog theme makes it current and moves it to the Installed tab
        // while the screen stays open.
        deliverPackageEvent(BASKETBALL, true);
        assertEquals(BASKETBALL, ThemeManager.getInstance(app()).getDynamicThemePackage());
        assertEquals(4, grid(activity, 0).getCount());
        assertEquals(1, grid(activity, 1).getCount());
        assertEquals(View.VISIBLE, cell(grid(activity, 1), 0).findViewById(R.id.selected_tag).getVisibility());

        // Installing and removing a package that is not a theme changes neither the current theme
        // nor the tabs.
        deliverPackageEvent("com.example.notatheme", true);
        deliverPackageEvent("com.example.notatheme", false);
        assertEquals(BASKETBALL, ThemeManager.getInstance(app()).getDynamicThemePackage());
        assertEquals(1, grid(activity, 1).getCount());

        // an update of the installed theme that is not the current one: removed, then added, both replacing
        deliverPackageEvent(STAR, true);
        // Neither replacing broadcast changes the current theme or drops the replaced theme from
        // the Installed tab.
        for (String action : new String[] {Intent.ACTION_PACKAGE_REMOVED, Intent.ACTION_PACKAGE_ADDED}) {
            app().sendBroadcast(new Intent(action, Uri.parse("package:" + BASKETBALL)).putExtra(Intent.EXTRA_REPLACING, true));
        }
        idle();
        assertEquals(STAR, ThemeManager.getInstance(app()).getDynamicThemePackage());
        assertEquals(2, grid(activity, 1).getCount());

        // Removing the current theme clears it and puts it back under Featured.
        deliverPackageEvent(STAR, false);
        assertNull(ThemeManager.getInstance(app()).getDynamicThemePackage());
        assertEquals(4, grid(activity, 0).getCount());
        assertEquals(1, grid(activity, 1).getCount());
    }

    private static List<View> lockWindows() {
        // Every view added to the window manager; the lock screen shows up as one of these.
        return ((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private static boolean systemKeyguardEnabled() {
        // Reads the enabled state from the shadow of a newly created keyguard lock.
        KeyguardManager.KeyguardLock lock = ((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("test");
        return ((ShadowKeyguardManager.ShadowKeyguardLock) Shadow.extract(lock)).isEnabled();
    }

    private static void setCallState(int state) {
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        // Broadcasts PHONE_STATE after the call state changes, then idles before the next step.
        app().sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
        idle();
    }

    private static void screen(String action) {
        app().sendBroadcast(new Intent(action));
        idle();
    }

    /** The colour that the lock window's wallpaper view draws at its centre. */
    private static int wallpaperShown() {
        return shownColour(lockWindows().get(0).findViewById(R.id.wallpaper_preview));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void serviceLocksWhenTheScreenGoesOffUnlessInACall() {
        // Lock style 4 gives a WallpaperLockView window.
        settings().setLockStyle(4);
        ServiceController<LockService> service = Robolectric.buildService(LockService.class).create();
        // Creating the service turns the system keyguard off.
        assertFalse(systemKeyguardEnabled());

        // While ringing or in a call, screen off adds no lock window.
        setCallState(TelephonyManager.CALL_STATE_RINGING);
        screen(Intent.ACTION_SCREEN_OFF);
        assertTrue(lockWindows().isEmpty());
        setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        screen(Intent.ACTION_SCREEN_OFF);
        assertTrue(lockWindows().isEmpty());
        // a new call within five seconds of the last one ending
        setCallState(TelephonyManager.CALL_STATE_IDLE);
        setCallState(TelephonyManager.CALL_STATE_RINGING);
        idleFor(5000);
        screen(Intent.ACTION_SCREEN_OFF);
        assertTrue(lockWindows().isEmpty());

        // Once the phone is idle again, screen off adds exactly one lock window.
        setCallState(TelephonyManager.CALL_STATE_IDLE);
        screen(Intent.ACTION_SCREEN_OFF);
        assertEquals(1, lockWindows().size());
        assertTrue(lockWindows().get(0) instanceof WallpaperLockView);
        // The wallpaper stays transparent until the screen turns on, and then wallpaper 0 is
        // drawn.
        assertEquals(Color.TRANSPARENT, wallpaperShown());
        screen(Intent.ACTION_SCREEN_ON);
        assertEquals(wallpaperColour(0), wallpaperShown());

        // Destroying the service turns the system keyguard back on.
        service.destroy();
        assertTrue(systemKeyguardEnabled());
    }

    @Test
    public void serviceActionsDriveTheLockWindowAndTheSystemKeyguard() {
        LockService service = Robolectric.buildService(LockService.class).create().get();
        // The lock and unlock actions add and remove the single lock window.
        service.onStartCommand(new Intent("com.lock.action_lock_screen"), 0, 1);
        assertEquals(1, lockWindows().size());
        service.onStartCommand(new Intent("com.lock.action_unlock_screen"), 0, 2);
        assertTrue(lockWindows().isEmpty());

        // Once the keyguard-enabling action has run, screen off adds no lock window.
        service.onStartCommand(new Intent("com.lock.action_enable_sys_keyguard"), 0, 3);
        assertTrue(systemKeyguardEnabled());
        screen(Intent.ACTION_SCREEN_OFF);
        assertTrue(lockWindows().isEmpty());
        service.onStartCommand(new Intent("com.lock.action_disable_sys_keyguard"), 0, 4);
        assertFalse(systemKeyguardEnabled());
    }

    @Test
    public void serviceDoesNotLockWhileTheLockIsDisabled() {
        // With the lock disabled, creating the service leaves the system keyguard enabled and
        // screen off adds no window.
        settings().setLockEnabled(false);
        Robolectric.buildService(LockService.class).create();
        assertTrue(systemKeyguardEnabled());
        screen(Intent.ACTION_SCREEN_OFF);
        assertTrue(lockWindows().isEmpty());
    }

    @Test
    public void bootStartsTheLockServiceOnlyWhenTheLockIsEnabled() {
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals("com.lock.action_lock_screen", started.getAction());
        // The started intent names only an action, so it is resolved through the package manager
        // to check that it reaches LockService.
        assertEquals(LockService.class.getName(), app().getPackageManager().resolveService(started, 0).serviceInfo.name);

        settings().setLockEnabled(false);
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void applicationStartUsesTheStoredUnlockRing() {
        // onCreate is run again by hand after index 7 is stored, so it must read that index and
        // set the lock helper's sound from RINGTONES.
        settings().setUnlockRingIndex(7);
        ((LockApplication) app()).onCreate();
        assertEquals(WallpaperHelper.RINGTONES[7], (int) ReflectionHelpers.getStaticField(LockScreenHelper.class, "unlockSoundRes"));
    }

    @Test
    public void themeIsClearedOnlyForTheCurrentOneAndOnlyWhileInstalled() {
        installPackage(BASKETBALL);
        ThemeManager themes = ThemeManager.getInstance(app());
        themes.setDynamicTheme(BASKETBALL);
        // Clearing for a package that is not current leaves the current theme alone.
        themes.clearDynamicThemeFor("com.sampledevapplockpro.theme.love");
        assertEquals(BASKETBALL, themes.getDynamicThemePackage());

        // Removing the package hides the stored theme without clearing it, since reinstalling
        // makes it reported again.
        shadowOf(app().getPackageManager()).removePackage(BASKETBALL);
        assertNull(themes.getDynamicThemePackage());
        installPackage(BASKETBALL);
        assertEquals(BASKETBALL, themes.getDynamicThemePackage());
        themes.clearDynamicThemeFor(BASKETBALL);
        assertNull(themes.getDynamicThemePackage());
    }
}
