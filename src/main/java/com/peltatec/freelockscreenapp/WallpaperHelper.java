/*
 * Turns stored lock-screen settings into a ready lock view and supplies shared view animations.
 * loadBackgroundBitmap reads the random flag, wallpaper mode, index and path from AppSettings and
 * decodes either a bundled drawable or a file. createLockView puts that bitmap into a
 * LiveWallpaperTheme, chooses a BaseLockView subclass by the stored lock style and binds the
 * display, security and feedback settings to it. The flip, fade and slide helpers each build one
 * animation with an accelerating interpolator and start it on the given view; the shorter
 * overloads fill in a 1000 ms duration and no listener.
 */
package com.peltatec.freelockscreenapp;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.peltatec.appuilib.util.BitmapUtils;
import com.peltatec.lockscreenbase.AppSettings;
import com.peltatec.lockscreenbase.ThemeManager;
import com.peltatec.lockscreenbase.view.BaseLockView;
import com.peltatec.lockscreenbase.view.IsevenLockView;
import com.peltatec.lockscreenbase.view.LockScreenView;
import com.peltatec.lockscreenbase.view.LockscreenView;
import com.peltatec.lockscreenbase.view.ViewPagerLockView;
import com.peltatec.lockscreenbase.view.WallpaperLockView;
import com.peltatec.freelockscreenapp.lwp.LiveWallpaperTheme;
import com.young.lockscreense.R;

import java.util.Random;

public class WallpaperHelper {

	/** Wallpapers set. */
	public static final int[] WALLPAPERS = { R.drawable.bg, R.drawable.bg00,
			R.drawable.bg01, R.drawable.bg02, R.drawable.bg03, R.drawable.bg04,
			R.drawable.bg05, R.drawable.bg06, R.drawable.bg07, R.drawable.bg08};

	public final static int[] RINGTONES = { R.raw.ring_00, R.raw.ring_01,
			R.raw.ring_02, R.raw.ring_03, R.raw.ring_04, R.raw.ring_05,
			R.raw.ring_06, R.raw.ring_07, R.raw.ring_08, R.raw.ring_09,
			R.raw.ring_10, R.raw.ring_11, R.raw.ring_12, R.raw.ring_13,
			R.raw.ring_14, R.raw.ring_15, R.raw.ring_16, R.raw.ring_17,
			R.raw.ring_18 };

	/**
	 * Load background bitmap from settings.
	 */
	public static Bitmap loadBackgroundBitmap(Context context) {
		// Stays null when the mode is 1 or 2 with no stored path, when the mode is outside 0 to 2,
		// or when decoding throws.
		Bitmap bitmap = null;
		try {
			if (AppSettings.getInstance(context).isRandomWallpaper()) {
				Random random = new Random();
				// Uniform over all entries and ignores the stored index; with ten entries the
				// result is 0 to 9.
				int index = random.nextInt(WALLPAPERS.length);
				bitmap = BitmapUtils.decodeResource(context, WALLPAPERS[index]);
			} else {
				int wallpaperIndex = AppSettings.getInstance(context).getWallpaperIndex();
				int wallpaperMode = AppSettings.getInstance(context).getWallpaperMode();
				if (wallpaperMode == 0) {
					bitmap = BitmapUtils.decodeResource(context, WALLPAPERS[wallpaperIndex]);
				} else if (wallpaperMode == 1 || wallpaperMode == 2) {
					String path = AppSettings.getInstance(context).getWallpaperPath();
					if (path != null) {
						bitmap = BitmapUtils.decodeFile(path);
						// A picked file that no longer decodes falls back to the bundled drawable
						// at the stored index, so the screen still gets an image.
						if (bitmap == null) {
							bitmap = BitmapUtils.decodeResource(context, WALLPAPERS[wallpaperIndex]);
						}
					}
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Create lock view.
	 */
	public static BaseLockView createLockView(Context context) {

		BaseLockView lockView = null;

		AppSettings appSettings = AppSettings.getInstance(context);

		int width = context.getResources().getDisplayMetrics().widthPixels;
		int height = context.getResources().getDisplayMetrics().heightPixels;

		int timeFormat = appSettings.getTimeFormat();
		// Falls back to style 1 when none is stored; only the values 0 to 4 select a view below.
		int lockStyle = appSettings.getLockStyleOrDefault(1);
		int unlockTipsColor = appSettings.getUnlockTipsColor();
		int dateTimeColor = appSettings.getDateTimeColor();

		boolean isLockSound = appSettings.isUnlockSound();
		boolean isLockVibrate = appSettings.isUnlockVibrate();

		String pattern = appSettings.getSecurityPattern();
		String passcode = appSettings.getSecurityPasscode();
		String unlockTips = appSettings.getUnlockTips();

		// Sized to the full display in pixels, and handed to the lock view in bind.
		LiveWallpaperTheme layer = new LiveWallpaperTheme(width, height);
		layer.setBuffer(WallpaperHelper.loadBackgroundBitmap(context));

		// A non-empty dynamic theme package means that theme is in use, so the wallpaper layer is
		// left unprepared.
		boolean isDynamicTheme = !TextUtils.isEmpty(ThemeManager.getInstance(context).getDynamicThemePackage());
		if (!isDynamicTheme) {
			layer.prepare();
		}

		if (lockStyle == 0) {
			lockView = new LockScreenView(context);
		} else if (lockStyle == 1) {
			lockView = new IsevenLockView(context);
		} else if (lockStyle == 2) {
			lockView = new LockscreenView(context);
		} else if (lockStyle == 3) {
			lockView = new ViewPagerLockView(context);
		} else if (lockStyle == 4) {
			lockView = new WallpaperLockView(context);
		}

		// The settings read above reach the view only through this single call.
		lockView.bind(layer, dateTimeColor, unlockTipsColor, unlockTips,
				passcode, pattern, timeFormat,
				isLockSound, isLockVibrate);
		return lockView;
	}

	/**
	 * Flip in.
	 */
	public static void flipIn(View view, Resources res) {
		flipIn(view, res, 1000, null);
	}

	/**
	 * Flip in.
	 */
	public static void flipIn(View view, Resources res, int dura, Animation.AnimationListener listener) {

		// The int cast applies before the division, so the x centre is the screen width minus half
		// of 20 dp. On a 1080-pixel-wide screen at density 3 that is 1080 - 60 / 2 = 1050.
		final float cx = res.getDisplayMetrics().widthPixels - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, res.getDisplayMetrics()) / 2.0F;
		// At density 3, 45 dp is 135 px, giving a y centre of 67.5.
		final float cy = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, res.getDisplayMetrics()) / 2.0F;

		final Flip3DAnimation rotation = new Flip3DAnimation(90.0F, 0.0F, cx,
				cy, 310.0F, true);
		rotation.setDuration(dura);
		// Keeps the final frame after the animation ends instead of snapping back.
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(listener);
		view.startAnimation(rotation);
	}

	/**
	 * Fade in.
	 */
	public static void fadeIn(View view) {
		fadeIn(view, 1000);
	}

	/**
	 * Fade in.
	 */
	public static void fadeIn(View view, int dura) {
		fadeIn(view, dura, null);
	}

	/**
	 * Fade in.
	 */
	public static void fadeIn(View view, int dura, Animation.AnimationListener listener) {
		final AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0F, 1.0F);
		fadeInAnimation.setDuration(dura);
		fadeInAnimation.setInterpolator(new AccelerateInterpolator());
		fadeInAnimation.setAnimationListener(listener);
		view.startAnimation(fadeInAnimation);
	}

  /**
   *
   * @param view the View to apply animation
   * @param dura Duration in mills
   * @param fromXValue start X, relative to the view's own width
   * @param toXValue end X, relative to the view's own width
   */
	public static void slideIn(View view, int dura, int fromXValue, int toXValue) {
		// Only X moves, in multiples of the view's own width; for example, 1 to 0 slides in from
		// one full width to the right. Y stays at 0.
		Animation slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromXValue, Animation.RELATIVE_TO_SELF, toXValue, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		slideInAnimation.setDuration(dura);
		slideInAnimation.setInterpolator(new AccelerateInterpolator());
		view.startAnimation(slideInAnimation);
	}

}
