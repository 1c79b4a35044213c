/*
 * Keeps a fixed catalogue of five theme packages keyed by package name. It records in the private
 * "lock_theme" preferences which package is the active dynamic theme and which packages have been
 * rated. It observes package install and uninstall notifications. Installing a catalogued package
 * makes it the active theme, broadcasts a request for themes to disappear and posts a
 * theme-install notification. Uninstalling one clears the active flag only if that package was the
 * active one. Installed and uninstalled lists are worked out against the device on every call, and
 * getDynamicThemePackage returns the stored package only while the flag is set and that package is
 * installed.
 */
package com.peltatec.lockscreenbase;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.TextUtils;

import com.peltatec.appuilib.util.AppPromotions;
import com.peltatec.lockscreenbase.ThemeInfo.ThemeSource;
import com.notification.center.core.Notification;
import com.notification.center.core.NotificationCenter;
import com.notification.center.core.NotificationObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

public class ThemeManager implements NotificationObserver {

    /**
     * The instance is built from the first ctx passed in; later calls ignore their argument.
     */
    public static ThemeManager getInstance(Context ctx) {
        if (instance == null) {
            synchronized (ThemeManager.class) {
                if (instance == null) {
                    instance = new ThemeManager(ctx);
                }
            }
        }
        return instance;
    }

    /**
     * Every instance built here, not only the singleton, registers itself as an observer and so
     * reacts to package events.
     */
    public ThemeManager(Context ctx) {
        this.context = ctx;
        themes = new HashMap<String,ThemeInfo>();

        ThemeInfo t = new ThemeInfo();
        t.name = "Basketball";
        t.thumbnailResId = R.drawable.promotion_theme_basketball;
        t.packageName = "com.sampledevapplockpro.theme.basketball";
        t.source = ThemeSource.DYNAMIC;
        // Keyed by package name, which is the key onNotification and getTheme use to look up
        // themes.
        themes.put(t.packageName, t);

        t = new ThemeInfo();
        t.name = "Galaxy Star";
        t.thumbnailResId = R.drawable.promotion_theme_star;
        t.packageName = "com.sampledevapplockpro.theme.star";
        t.source = ThemeSource.DYNAMIC;
        themes.put(t.packageName, t);

        t = new ThemeInfo();
        t.name = "Moon";
        t.thumbnailResId = R.drawable.promotion_theme_simple_night;
        t.packageName = "com.keypad.applock.theme.simplenight";
        t.source = ThemeSource.DYNAMIC;
        themes.put(t.packageName, t);

        t = new ThemeInfo();
        t.name = "Football";
        t.thumbnailResId = R.drawable.promotion_theme_football;
        t.packageName = "com.keypad.applock.theme.football";
        t.source = ThemeSource.DYNAMIC;
        themes.put(t.packageName, t);

        t = new ThemeInfo();
        t.name = "Love";
        t.thumbnailResId = R.drawable.promotion_theme_love;
        t.packageName = "com.sampledevapplockpro.theme.love";
        t.source = ThemeSource.DYNAMIC;
        themes.put(t.packageName, t);

        // A separate file from the "settings" file used by AppSettings.
        prefs = this.context.getSharedPreferences(
                "lock_theme",
                Context.MODE_PRIVATE);
        // These names must match the ones onNotification compares against when it decides between
        // install and uninstall.
        NotificationCenter.getInstance().addObserver("notification_package_install", this);
        NotificationCenter.getInstance().addObserver("notification_package_uninstall", this);

    }

    /**
     * Iterates a HashMap, so the order of the returned list is unspecified. Each call asks
     * AppPromotions again, so the result reflects installs made since the last call.
     */
    public ArrayList<ThemeInfo> getInstalledThemes() {
        ArrayList<ThemeInfo> list = new ArrayList<ThemeInfo>();
        Set<Entry<String, ThemeInfo>> entries = themes.entrySet();
        for (Iterator<Entry<String, ThemeInfo>> it = entries.iterator(); it.hasNext();) {
            Entry<String, ThemeInfo> entry = it.next();
            String pkg = entry.getKey();
            ThemeInfo theme = entry.getValue();
            if (AppPromotions.isInstalled(context, pkg)) {
                list.add(theme);
            }
        }
        return list;
    }

    /**
     * Returns the complement of getInstalledThemes, computed the same way.
     */
    public ArrayList<ThemeInfo> getUninstalledThemes() {
        ArrayList<ThemeInfo> list = new ArrayList<ThemeInfo>();
        Set<Entry<String, ThemeInfo>> entries = themes.entrySet();
        for (Iterator<Entry<String, ThemeInfo>> it = entries.iterator(); it.hasNext();) {
            Entry<String, ThemeInfo> entry = it.next();
            String pkg = entry.getKey();
            ThemeInfo theme = entry.getValue();
            if (!AppPromotions.isInstalled(context, pkg)) {
                list.add(theme);
            }
        }
        return list;
    }

    public ThemeInfo getTheme(String pkg) {
        return themes.get(pkg);
    }

    public void applyTheme(ThemeInfo t) {
        // A null theme is ignored and leaves the current choice unchanged.
        if (null != t) {
            this.setDynamicTheme(t.packageName);
        }

    }

    public void setDynamicTheme(String pkg) {
        // A null or empty package is ignored. Otherwise the package and the dynamic flag are
        // written in one commit, so they change together.
        if (!TextUtils.isEmpty(pkg)) {
            Editor e = prefs.edit();
            e.putString("key_lock_theme", pkg);
            e.putBoolean("key_is_dynamic_theme", true);
            e.commit();
        }
    }

    /**
     * Only clears the flag, and only when pkg is the active theme. Example: with A active,
     * uninstalling B changes nothing; uninstalling A turns the flag off but leaves
     * "key_lock_theme" set to A.
     */
    public void clearDynamicThemeFor(String pkg) {
        if (!TextUtils.isEmpty(pkg)) {
            boolean isDynamicTheme = prefs.getBoolean("key_is_dynamic_theme",
                    false);
            if (isDynamicTheme) {
                String dynamicThemePkg = prefs.getString("key_lock_theme",
                        null);
                if (pkg.equals(dynamicThemePkg)) {
                    Editor e = prefs.edit();
                    e.putBoolean("key_is_dynamic_theme", false);
                    e.commit();
                }
            }
        }
    }

    /**
     * Clears the flag unconditionally but keeps the stored package name, which setDynamicTheme
     * overwrites on the next choice.
     */
    public void clearDynamicTheme() {
        boolean isDynamicTheme = prefs.getBoolean("key_is_dynamic_theme",
                false);
        if (isDynamicTheme) {
            Editor e = prefs.edit();
            e.putBoolean("key_is_dynamic_theme", false);
            e.commit();
        }
    }

    @Override
    public void onNotification(Notification notification) {
        Bundle data = notification.getData();
        String pkg = data.getString("package_name");
        // A package outside the catalogue, including a null name, returns null here and the event
        // is ignored.
        ThemeInfo info = themes.get(pkg);
        // only listen our theme
        if (null != info) {
            // The reposted notification carries only the package name.
            Bundle b = new Bundle();
            b.putString("package_name",  pkg);
            if ("notification_package_install".equals(notification.getName())) {
                setDynamicTheme(pkg);
                // Runs after the new theme is stored, so the disappear request goes out once the
                // choice is recorded.
                ThemeManager.sendDisappearBroadcast(context);
                NotificationCenter.getInstance().postNotification(
                        Notification.create("notification_theme_install", b));
            }
            else if ("notification_package_uninstall".equals(notification.getName())) {
                clearDynamicThemeFor(pkg);
                NotificationCenter.getInstance().postNotification(
                        Notification.create("notification_theme_uninstall", b));
            }
        }
    }

    /**
     * Sending a broadcast to all themes, asking them to disappear.
     */
    public static void sendDisappearBroadcast(Context context) {
        Intent i = new Intent();
        i.setAction("com.sampledev.applockpro.action.disappear.theme");
        // Also reaches installed apps that are in the stopped state, such as theme packages that
        // have never been launched.
        i.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(i);
    }

    /**
     * Same lookup as getTheme.
     */
    public ThemeInfo getThemeByPackage(String pkg) {
        return themes.get(pkg);
    }

    public String getDynamicThemePackage() {
        boolean isDynamicTheme = prefs.getBoolean("key_is_dynamic_theme",
                false);
        if (isDynamicTheme) {
            String dynamicThemePkg = prefs.getString("key_lock_theme",
                    null);
            // If the stored package has since been removed, this returns null even though the flag
            // stays set.
            if (AppPromotions.isInstalled(context, dynamicThemePkg)) {
                return dynamicThemePkg;
            }
        }

        return null;
    }

    public boolean isThemeRated(String pkg) {
        if (!TextUtils.isEmpty(pkg)) {
            // Each package gets its own key made by appending its name to the prefix; a null or
            // empty name returns false.
            return prefs.getBoolean("key_had_theme_rate" + pkg, false);
        }
        return false;
    }

    public void markThemeRated(String pkg) {
        // A null or empty package is ignored, so nothing is stored.
        if (!TextUtils.isEmpty(pkg)) {
            Editor editor = prefs.edit();
            editor.putBoolean("key_had_theme_rate" + pkg, true);
            editor.commit();
        }
    }

    private Context		context;
    /**
     * Filled in the constructor and only read after that.
     */
    private HashMap<String,ThemeInfo>	themes;
    private SharedPreferences prefs;
    private static ThemeManager instance;

}
