/*
 * Provides static helpers for lock screens: current time and date strings, the unlock sound,
 * vibration, a fade-in animation and a camera launch. Each formatting call reads the clock again
 * with Time.setToNow, so separate hour and minute calls can straddle a minute change. Month and
 * weekday names come from string-array resources and are cached in static fields on first use,
 * except that formatShortDate loads its array on every call. The MediaPlayer and Vibrator are also
 * created once and reused, and setUnlockSoundRes changes which raw resource later plays.
 */
package com.peltatec.lockscreenbase;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.format.Time;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class LockScreenHelper {
    /**
     * Only affects later playUnlockSound calls; until this is called, R.raw.unlock is used.
     */
    public static void setUnlockSoundRes(int resId) {
        unlockSoundRes = resId;
    }

    /**
     * Format 0 maps hours 13–23 to 1–11 and 0 to 12, so midnight shows "12".
     * Example: 15:07 gives "03 : 07", and any other format value gives "15 : 07".
     */
    public static String formatHourMinute(int timeFormat) {
        Time time = new Time();
        time.setToNow();
        int hour = displayHour(time.hour, timeFormat);
        // Hours and minutes below 10 get a leading zero, so 9:05 in 24-hour format gives "09 :
        // 05".
        return (hour < 10 ? "0" + hour : hour) + " : " + (time.minute < 10 ? "0" + time.minute : time.minute);
    }

    /**
     * Applies the same 12-hour mapping: at 00:30, format 0 gives "12" and any other format gives
     * "00".
     */
    public static String formatHour(int timeFormat) {
        Time time = new Time();
        time.setToNow();
        int hour = displayHour(time.hour, timeFormat);
        return (hour < 10 ? "0" + hour : "" + hour);
    }

    /**
     * The one 12-hour rule of every lock style: format 0 maps 13–23 to 1–11 and 0 to 12.
     */
    private static int displayHour(int hour, int timeFormat) {
        if (timeFormat == 0) {
            // Hour 12 matches neither branch, so noon stays "12" in both formats.
            if (hour > 12) {
                hour -= 12;
            } else if (hour == 0) {
                hour = 12;
            }
        }
        return hour;
    }

    public static String formatMinute() {
        Time time = new Time();
        time.setToNow();
        return (time.minute < 10 ? "0" + time.minute : "" + time.minute);
    }

    public static String formatMonthDay(Context ctx) {
        // Cached from the first context's resources, so a later locale change does not show up
        // while this class stays loaded.
        if (monthNames == null) {
            monthNames = ctx.getResources().getStringArray(R.array.arr_month);
        }
        Time time = new Time();
        time.setToNow();
        // Time.month is 0-based and indexes the array directly, so the array needs 12 entries. Day
        // 7 of month 2 prints the third name followed by "07".
        return monthNames[time.month] + " " + (time.monthDay < 10 ? "0" + time.monthDay : time.monthDay);
    }

    public static String formatShortDate(Context ctx) {
        // Reloaded on every call, unlike the other cached name arrays.
        String[] monthNames = ctx.getResources().getStringArray(
                R.array.arr_month_without_space);
        Time time = new Time();
        time.setToNow();
        // The day is not padded, so day 5 prints as "5".
        return monthNames[time.month] + " " + time.monthDay;
    }

    public static String formatNumericDate() {
        Time time = new Time();
        time.setToNow();
        // Adds 1 because Time.month is 0-based, so month 2, day 7 gives "03/07".
        return (time.month + 1 < 10 ? "0" + (time.month + 1) : time.month + 1)
                + "/" + (time.monthDay < 10 ? "0" + time.monthDay : time.monthDay);
    }

    public static String getWeekdayName(Context ctx) {
        if (weekNames == null) {
            weekNames = ctx.getResources().getStringArray(
                    R.array.arr_week_complete);
        }
        Time time = new Time();
        time.setToNow();
        // Time.weekDay runs from 0 (Sunday) to 6, so the array must follow that order.
        return weekNames[time.weekDay];
    }

    public static String getWeekdayAbbreviation(Context ctx) {
        if (weekAbbreviations == null) {
            weekAbbreviations = ctx.getResources().getStringArray(
                    R.array.arr_week_abbreviation);
        }
        Time time = new Time();
        time.setToNow();
        return weekAbbreviations[time.weekDay];
    }

    public static void playUnlockSound(Context ctx) {
        // A single player is shared by all calls and set to the music stream once.
        if (player == null) {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }

        try {
            AssetFileDescriptor afd = ctx.getResources().openRawResourceFd(
                    unlockSoundRes);
            // reset returns the reused player to its idle state, which setDataSource needs; a
            // sound that is still playing is cut off.
            player.reset();
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                    afd.getDeclaredLength());
            // prepare blocks until the sound is loaded, which happens on the calling thread.
            player.prepare();
            player.start();
            afd.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void vibrate(Context ctx, int ms) {
        if (vibrator == null) {
            // Fetched once from the first context and reused afterwards.
            vibrator = (Vibrator) ctx
                    .getSystemService(Context.VIBRATOR_SERVICE);
        }
        vibrator.vibrate(ms);
    }

    public static void fadeIn(View target, int milliseconds) {
        // Alpha runs from fully transparent to opaque, starting slowly and speeding up because of
        // the accelerate interpolator.
        Animation anim = new AlphaAnimation(0, 1);
        anim.setDuration(milliseconds);
        anim.setInterpolator(new AccelerateInterpolator());
        target.startAnimation(anim);
    }

    public static void openCamera(Context ctx) {
        Intent intent = new Intent(
                MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        // NEW_TASK is required when ctx is not an Activity, such as a service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    private static String[] weekNames = null;
    private static String[] weekAbbreviations = null;
    private static String[] monthNames = null;
    private static MediaPlayer player;
    private static Vibrator vibrator;
    private static int unlockSoundRes = R.raw.unlock;
}
