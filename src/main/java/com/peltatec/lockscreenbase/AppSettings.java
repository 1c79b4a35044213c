/*
 * Stores the lock screen's user settings in a private SharedPreferences file named "settings",
 * with one key per setting. Each setter writes its key and commits at once, and most getters fall
 * back to a fixed default when the key is absent. getInstance creates one shared instance from the
 * first context it receives, and every later call returns that same instance. getUnlockTips also
 * reads the lock style, because the default hint text depends on it.
 */
package com.peltatec.lockscreenbase;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class AppSettings {
    /**
     * The first call builds the instance from its ctx; later calls return that instance and ignore
     * their ctx argument.
     */
    public static AppSettings getInstance(Context ctx) {
        if (instance == null) {
            instance = new AppSettings(ctx);
        }

        return instance;
    }

    public boolean isLockEnabled() {
        // Defaults to true, so the lock counts as enabled until it is explicitly turned off.
        return prefs.getBoolean("lock_enable", true);
    }

    public void setLockEnabled(boolean enabled) {
        Editor e = prefs.edit();
        e.putBoolean("lock_enable", enabled);
        // commit writes synchronously on the calling thread, and its boolean result is ignored
        // here.
        e.commit();
    }

    public void setLockStyle(int style) {
        Editor e = prefs.edit();
        e.putInt("lock_style", style);
        e.commit();
    }

    public int getLockStyle() {
        // The default of 1 matches the style that getUnlockTips assumes when no style is stored.
        return prefs.getInt("lock_style", 1);
    }

    /**
     * Same key as getLockStyle, but the caller supplies the fallback for when no style has been
     * saved.
     */
    public int getLockStyleOrDefault(int def) {
        return prefs.getInt("lock_style", def);
    }

    /**
     * LockScreenHelper treats 0 as 12-hour and any other value, including this default of 1, as
     * 24-hour.
     */
    public int getTimeFormat() {
        return prefs.getInt("time_format", 1);
    }

    public boolean isUnlockSound() {
        return prefs.getBoolean("unlock_sound", true);
    }

    public void setUnlockSound(boolean enable) {
        Editor e = prefs.edit();
        e.putBoolean("unlock_sound", enable);
        e.commit();
    }

    public boolean isRandomWallpaper() {
        return prefs.getBoolean("random_wallpaper", false);
    }

    public void setRandomWallpaper(boolean random) {
        Editor e = prefs.edit();
        e.putBoolean("random_wallpaper", random);
        e.commit();
    }

    public boolean isUnlockVibrate() {
        return prefs.getBoolean("unlock_vibrate", true);
    }

    public void setUnlockVibrate(boolean v) {
        Editor e = prefs.edit();
        e.putBoolean("unlock_vibrate", v);
        e.commit();
    }

    public void markRated() {
        Editor e = prefs.edit();
        e.putBoolean("rate", true);
        e.commit();
    }

    public boolean isRated() {
        return prefs.getBoolean("rate", false);
    }

    public void setWallpaperMode(int mode) {
        Editor e = prefs.edit();
        e.putInt("wallpaper_mode", mode);
        e.commit();
    }

    public int getWallpaperMode() {
        return prefs.getInt("wallpaper_mode", 0);
    }

    public void setWallpaperPath(String path) {
        Editor e = prefs.edit();
        e.putString("wallpaper_path", path);
        e.commit();
    }

    public String getWallpaperPath() {
        // Returns null until a path has been saved.
        return prefs.getString("wallpaper_path", null);
    }

    public void setUnlockTips(String tips) {
        Editor e = prefs.edit();
        e.putString("unlock_tips", tips);
        e.commit();
    }

    public String getUnlockTips() {
        // The default follows the stored style: style 0 gives "slide to unlock", and style 1 or
        // any other value keeps ">slide to unlock". A saved unlock_tips string overrides both.
        String def = ">slide to unlock";
        // Uses the same key and default as getLockStyle, so an unset style counts as 1 here too.
        int style = this.prefs.getInt("lock_style",
                1);

        if (style == 1) {
            def = ">slide to unlock";
        } else if (style == 0) {
            def = "slide to unlock";
        }

        return prefs.getString("unlock_tips", def);
    }

    public int getUnlockTipsColor() {
        // Opaque ARGB colour, used when no tips colour has been saved.
        return prefs.getInt("unlock_tips_color", 0xFFBEBEBE);
    }

    public void setWallpaperIndex(int index) {
        Editor e = prefs.edit();
        e.putInt("wallpaper_index", index);
        e.commit();
    }

    public int getWallpaperIndex() {
        return prefs.getInt("wallpaper_index", 0);
    }

    public boolean isFirstTime() {
        return prefs.getBoolean("first_time", true);
    }

    public void setFirstTime(boolean firstTime) {
        Editor e = prefs.edit();
        e.putBoolean("first_time", firstTime);
        e.commit();
    }

    public void setSecurityPasscode(String passcode) {
        Editor e = prefs.edit();
        e.putString("security_passcode", passcode);
        e.commit();
    }

    public String getSecurityPasscode() {
        // Returns null until a passcode has been stored.
        return this.prefs.getString("security_passcode",
                null);
    }

    public void setSecurityPattern(String pattern) {
        Editor e = prefs.edit();
        e.putString("security_pattern", pattern);
        e.commit();
    }

    public String getSecurityPattern() {
        return this.prefs.getString("security_pattern",
                null);
    }

    public void setSecurityType(int type) {
        Editor e = prefs.edit();
        e.putInt("security_type", type);
        e.commit();
    }

    public int getDateTimeColor() {
        // Opaque white in ARGB, used when no colour has been saved.
        return prefs.getInt("date_time_color", 0xffffffff);
    }

    public void setUnlockRingIndex(int index) {
        Editor e = prefs.edit();
        e.putInt("unlock_ring_index", index);
        e.commit();
    }

    public int getUnlockRingIndex() {
        return prefs.getInt("unlock_ring_index", 0);
    }

    /**
     * The constructor is public, so instances beyond the one from getInstance can exist; all of
     * them read and write the same "settings" file.
     */
    public AppSettings(Context ctx) {
        this.context = ctx;
        prefs = this.context.getSharedPreferences(
                "settings",
                Context.MODE_PRIVATE);
    }

    private Context context;
    private SharedPreferences prefs;
    private static AppSettings instance;
}
