/*
 * Builds a lock screen view that shows time, date, weekday and a charging indicator over a
 * wallpaper, and unlocks through a swipe followed by an optional four-digit passcode or a drawn
 * pattern. Construction inflates the layout, builds the keypad and registers time and battery
 * receivers, and bind then supplies the secrets and preferences. Swipe progress scrolls the lock
 * layout until it passes nine tenths of the view height, after which showInfoPage picks passcode
 * entry, pattern entry or immediate dismissal. Battery broadcasts feed a Handler that starts or
 * stops a once-per-second Runnable cycling charging icons. onDestroy must run to unregister both
 * receivers and stop that Runnable.
 */
package com.peltatec.lockscreenbase.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltatec.appuilib.theme.CanvasLayer;
import com.peltatec.appuilib.util.Callbacks;
import com.peltatec.appuilib.view.WallpaperImageView;
import com.peltatec.lockscreenbase.AppSettings;
import com.peltatec.lockscreenbase.LockScreenHelper;
import com.peltatec.lockscreenbase.R;

import java.util.Queue;

public class LockScreenView extends BaseLockView implements View.OnClickListener,
		PatternView.PointPathListener {
	private LinearLayout passcodeLayout;
	private GridView keyboard;
	private PatternView patternView;
	private RelativeLayout lockLayout;
	private View cancelButton;
	private ISixSliderLayout sliderLayout;
	private View patternLayout;
	private View mainLayout;
	private View blockShadowLayout;
	private ImageView batteryImage;
	private TextView timeView;
	private TextView dateView;
	private TextView weekView;
	private TextView batteryText;
	private WallpaperImageView wallpaperPreview;
	/**
	 * Digits typed so far, null when nothing has been entered; set back to null after a wrong
	 * four-digit entry finishes its error animation.
	 */
	private String passcodeInput = null;
	private boolean charging = false;
	/**
	 * Drawable ids for the charging frames, index 0 holding battery_1; initView fills maxFrame + 1
	 * = 17 entries.
	 */
	private int[] batteryIcons;
	private boolean soundEnabled = true;
	private boolean vibrateEnabled = true;
	/**
	 * Frame chosen from the battery percentage by toFrameIndex; it can be -2 for very low levels,
	 * which the charging animation clamps to 0.
	 */
	private int targetFrame = 0;
	/**
	 * Frame shown on the next animation tick; it advances by one each second and wraps back to
	 * targetFrame after passing maxFrame.
	 */
	private int currentFrame = 0;
	private int maxFrame = 0;
	private AppSettings settings;
	/**
	 * Width of one passcode box; while it is 0, createPasscodeBoxes still adds the boxes, so it
	 * acts as a guard against adding them twice.
	 */
	private int keyWidth = 0;
	private int timeFormat = 1;

	public LockScreenView(Context context) {
		super(context);
		initView(context);
	}

	@Override
	public void onResume() {
		// Restarts wallpaper rendering and the slider hint animation each time the view becomes
		// active.
		wallpaperPreview.onResume();
		sliderLayout.startTipsAnimation();
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onDestroy() {
		// Both receivers were registered in initView; unregistering a receiver that is not
		// registered throws IllegalArgumentException, so this must run only once per constructed
		// view.
		getContext().unregisterReceiver(batteryReceiver);
		getContext().unregisterReceiver(timeReceiver);
		wallpaperPreview.onDestroy();
		sliderLayout.stopTipsAnimation();
		// Ends the charging animation, which would otherwise repost itself every second.
		animationHandler.removeCallbacksAndMessages(null);
	}

	private void registerReceivers(Context context) {
		IntentFilter timeFilter = new IntentFilter();
		timeFilter.addAction(Intent.ACTION_TIME_TICK);
		timeFilter.addAction(Intent.ACTION_TIME_CHANGED);
		timeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		timeFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
		context.registerReceiver(this.timeReceiver, timeFilter);
		IntentFilter batteryFilter = new IntentFilter();
		batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		context.registerReceiver(this.batteryReceiver, batteryFilter);
	}

	/**
	 * Runs from the constructor after all field initializers, so the -1 battery values and both
	 * receivers already exist here.
	 */
	public void initView(Context context) {
		this.settings = AppSettings.getInstance(getContext());
		LayoutInflater.from(getContext()).inflate(
				R.layout.layout_isix_lock_view, this);
		this.lockLayout = (RelativeLayout) findViewById(R.id.lock_layout);
		this.timeView = ((TextView) findViewById(R.id.keyguard_time));
		this.dateView = ((TextView) findViewById(R.id.keyguard_date));
		this.weekView = ((TextView) findViewById(R.id.keyguard_week));
		this.batteryText = ((TextView) findViewById(R.id.battery_value));
		this.batteryImage = ((ImageView) findViewById(R.id.energy_display));
		this.patternLayout = findViewById(R.id.isix_pattern_layout);
		this.sliderLayout = ((ISixSliderLayout) findViewById(R.id.isix_slider_layout));
		this.blockShadowLayout = findViewById(R.id.unlock_block_shodow_layout);
		this.mainLayout = findViewById(R.id.unlock_main_layout);
		this.cancelButton = findViewById(R.id.isix_btn_cancel);
		this.passcodeLayout = ((LinearLayout) findViewById(R.id.isix_passcode_layout));
		this.wallpaperPreview = ((WallpaperImageView) findViewById(R.id.wallpaper_preview));
		this.patternView = ((PatternView) findViewById(R.id.isix_pattern_view));
		this.keyboard = ((GridView) findViewById(R.id.isix_keyboard));
		this.sliderLayout.setLockView(this);
		// Seventeen drawables, battery_1 to battery_17, are looked up by name; getIdentifier
		// returns 0 for any that are missing.
		this.maxFrame = 16;
		this.batteryIcons = new int[this.maxFrame + 1];
		for (int i = 0; i < this.batteryIcons.length; i++) {
			this.batteryIcons[i] = getResources().getIdentifier("battery_"
					+ (i + 1), "drawable", getContext().getPackageName());
		}
		// On screens 480 pixels wide or narrower, the pattern grid gets 20dp side margins.
		if (getResources().getDisplayMetrics().widthPixels <= 480) {
			int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
			((LinearLayout.LayoutParams) this.patternView.getLayoutParams()).leftMargin = margin;
			((LinearLayout.LayoutParams) this.patternView.getLayoutParams()).rightMargin = margin;
		}
		// All three battery values are still -1 here, so the icon and text start hidden; the
		// sticky battery broadcast supplies real values once the receiver is registered.
		onBatteryChanged(this.batteryStatus, this.batteryLevel, this.batteryScale);
		updateDateTime();
		this.keyboard.setAdapter(new KeypadAdapter());
		this.cancelButton.setOnClickListener(this);
		this.patternView.setPointPathListener(this);
		registerReceivers(context);
	}

	/**
	 * An empty passcode or pattern means that method is off. If both are empty, showInfoPage
	 * dismisses at once.
	 */
	@Override
	public void bind(CanvasLayer layer, int timeColor,
			int tipsColor, String tipsText, String passcode,
			String pattern, int timeFormat, boolean soundEnabled,
			boolean vibrateEnabled) {
		this.sliderLayout.setTips(tipsText, tipsColor);
		this.wallpaperPreview.setLiveTheme(layer);
		this.primaryText = passcode;
		this.secondaryText = pattern;
		this.timeFormat = timeFormat;
		this.soundEnabled = soundEnabled;
		this.vibrateEnabled = vibrateEnabled;
		// The clock is redrawn because timeFormat may have changed.
		updateDateTime();
	}

	private void updateDateTime() {
		String time = LockScreenHelper.formatHourMinute(this.timeFormat);
		String date = LockScreenHelper.formatNumericDate();
		String week = LockScreenHelper.getWeekdayAbbreviation(getContext());
		this.timeView.setText(time);
		this.dateView.setText(date);
		this.weekView.setText(week);
	}

	private void createPasscodeBoxes() {
		if (this.keyWidth == 0) {
			// Box size follows the slider width: with 1080 pixels each box is 216 wide and 172
			// high, with a 27 pixel right margin on the first three boxes.
			int boxWidth = this.sliderLayout.getMeasuredWidth() / 5;
			int boxHeight = 4 * boxWidth / 5;
			this.keyWidth = boxWidth;
			for (int k = 0; k < 4; k++) {
				TextView box = new TextView(getContext());
				box.setTextSize(30.0F);
				box.setTextColor(getResources().getColor(
						R.color.black));
				box.setGravity(Gravity.CENTER);
				box.setBackgroundResource(R.drawable.isix_input_code_bg);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						boxWidth, boxHeight);
				if (k != 3) {
					params.rightMargin = (boxWidth / 8);
				}
				this.passcodeLayout.addView(box, params);
			}
		}
	}

	/**
	 * The camera opens only if the user reached the unlock stage by sliding (visible was set in
	 * onSwipeProgress).
	 */
	@Override
	public void dismiss() {
		vibrate(30);
		playSound();
		// A view attached through LockWindowManager is removed from its window, which also runs
		// onPause and onDestroy; a view hosted in an activity finishes that activity instead.
		if (this.lockManager != null) {
			this.lockManager.detach();
		} else if (this.hostActivity != null) {
			this.hostActivity.finish();
		}
		if (this.visible) {
			LockScreenHelper.openCamera(getContext());
		}
	}

	@Override
	public boolean onPatternFinished(Queue<Integer> queue) {
		// Point indices are joined without separators, so a path 1, 5, 9 becomes "159" and must
		// equal the stored pattern exactly.
		String input = "";
		for (Integer x : queue) {
			input += x.toString();
		}
		// secondaryText is non-empty here because showInfoPage shows the pattern only then; the
		// method returns false whether or not the pattern matched.
		if (secondaryText.equals(input)) {
			dismiss();
		} else {
			playErrorAnimation(patternView, null);
		}
		return false;
	}

	private void playSound() {
		if (soundEnabled) {
			LockScreenHelper.playUnlockSound(getContext());
		}
	}

	private void vibrate(int duration) {
		if (vibrateEnabled) {
			LockScreenHelper.vibrate(getContext(), duration);
		}
	}

	private void showPasscodeInput() {
		this.patternView.setVisibility(View.GONE);
		this.keyboard.setVisibility(View.VISIBLE);
		createPasscodeBoxes();
		// Blanks the four boxes and labels key 11 as Cancel.
		setInputPasscode("");
		this.passcodeLayout.setVisibility(View.VISIBLE);
		this.sliderLayout.setVisibility(View.INVISIBLE);
		this.blockShadowLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Returns from passcode entry to the slider and hides the pattern view too.
	 */
	private void showSlider() {
		this.patternView.setVisibility(View.GONE);
		this.keyboard.setVisibility(View.GONE);
		this.passcodeLayout.setVisibility(View.INVISIBLE);
		this.sliderLayout.setVisibility(View.VISIBLE);
		this.blockShadowLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * The pattern replaces the main layout rather than sitting beside it.
	 */
	private void showPattern() {
		this.patternLayout.setVisibility(View.VISIBLE);
		this.keyboard.setVisibility(View.GONE);
		this.mainLayout.setVisibility(View.GONE);
	}

	private void showMainLayout() {
		this.patternLayout.setVisibility(View.GONE);
		this.keyboard.setVisibility(View.GONE);
		this.mainLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Shakes the given view with input_error_anim and vibrates 200 ms; the listener, which may be
	 * null, lets callers act when the shake ends.
	 */
	public void playErrorAnimation(View view, Animation.AnimationListener listener) {
		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.input_error_anim);
		animation.setAnimationListener(listener);
		view.startAnimation(animation);
		vibrate(200);
	}

	public void onBatteryChanged(int status, int level, int scale) {
		this.batteryStatus = status;
		this.batteryLevel = level;
		this.batteryScale = scale;
		// A value of -1 in any of the three means there is no reading yet, so the indicator is
		// hidden instead of animated.
		if ((level != -1) && (scale != -1) && (status != -1)) {
			// Example: level 50 of scale 100 gives 50 percent, frame 9 and index 8.
			this.targetFrame = toFrameIndex((int) (100.0D * level / scale));
			if (isCharging(status)) {
				// Message 100 starts the charging animation, and 200 stops it and hides the
				// indicator.
				this.animationHandler.sendEmptyMessage(100);
			} else {
				this.animationHandler.sendEmptyMessage(200);
			}
		} else {
			this.batteryImage.setVisibility(View.GONE);
			this.batteryText.setVisibility(View.GONE);
		}
	}

	/**
	 * Maps a percentage to an icon index one below the matched band: 100 or more gives 16, 96 to
	 * 99 gives 15, and so on down to 5 to 9, which gives 0; below 5 the result is -2.
	 */
	private int toFrameIndex(int perc) {
		int frame = -1;
		if (perc >= 100) {
			frame = 17;
		} else {
			if (perc >= 96) {
				frame = 16;
			} else {
				if (perc >= 90) {
					frame = 15;
				} else {
					if (perc >= 85) {
						frame = 14;
					} else {
						if (perc >= 80) {
							frame = 13;
						} else {
							if (perc >= 75) {
								frame = 12;
							} else {
								if (perc >= 70) {
									frame = 11;
								} else {
									if (perc >= 60) {
										frame = 10;
									} else {
										if (perc >= 50) {
											frame = 9;
										} else {
											if (perc >= 45) {
												frame = 8;
											} else {
												if (perc >= 40) {
													frame = 7;
												} else {
													if (perc >= 30) {
														frame = 6;
													} else {
														if (perc >= 25) {
															frame = 5;
														} else {
															if (perc >= 20) {
																frame = 4;
															}
															else {
																if (perc >= 15) {
																	frame = 3;
																}
																else {
																	if (perc >= 10) {
																		frame = 2;
																	}
																	else {
																		if (perc >= 5) {
																			frame = 1;
																		} 
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return frame - 1;
	}

	/**
	 * A charging or full battery counts as charging. Every other status, discharging and not
	 * charging included, returns false.
	 */
	public static boolean isCharging(int status) {
		boolean result = false;
		switch (status) {
		case BatteryManager.BATTERY_STATUS_CHARGING:
		case BatteryManager.BATTERY_STATUS_FULL:
			result = true;
		case BatteryManager.BATTERY_STATUS_DISCHARGING:
		case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
			break;
		}
		return result;
	}

	private void setInputPasscode(String passcode) {
		// Only the count of characters matters: one dot goes into each of the first four boxes per
		// character, and the remaining boxes are blanked.
		int length = passcode == null ? 0 : passcode.trim().length();
		int j = 0;
		while ((j < length) && (j < 4)) {
			TextView box = (TextView) this.passcodeLayout.getChildAt(j);
            box.setText("●");
			j++;
		}
		int k = length;
		while (k < 4) {
			TextView box = (TextView) this.passcodeLayout.getChildAt(k);
			box.setText("");
			k++;
		}
		// Key 11 reads Cancel on empty input and Del otherwise; getChildAt returns null before the
		// grid has laid out its cells, in which case the adapter's label stays.
		TextView cancelKey = (TextView) this.keyboard.getChildAt(11);
		if (cancelKey != null) {
			if (length == 0)
				cancelKey.setText("Cancel");
			else
				cancelKey.setText("Del");
		}
	}

	@Override
	public void onClick(View view) {
		// Leaves pattern entry for the main layout and clears the swipe state, so the next swipe
		// starts over.
		if (view == this.cancelButton) {
			showMainLayout();
			reset();
		}
	}

	@Override
	public void reset() {
		// Clearing visible keeps dismiss from opening the camera, and clearing interactive lets
		// onSwipeProgress react to swipes again.
		this.visible = false;
		this.interactive = false;
		this.animationState = 0;
		this.lockLayout.scrollTo(0, 0);
	}

	@Override
	public void showInfoPage() {
		// Passcode takes precedence over pattern when both are set.
		if (TextUtils.isEmpty(this.primaryText) && TextUtils.isEmpty(this.secondaryText))
			dismiss();
		else if (!TextUtils.isEmpty(this.primaryText))
			showPasscodeInput();
		else if (!TextUtils.isEmpty(this.secondaryText))
			showPattern();
	}

	@Override
	public void onSwipeProgress(int offset) {
		// Swipes are ignored once the unlock stage has started, until reset clears interactive.
		if (!this.interactive) {
			this.animationState = offset;
			super.onSwipeProgress(offset);
			this.lockLayout.scrollTo(0, offset);
			// The threshold is nine tenths of the view height: with 1920 pixels the offset must
			// exceed 1728.
			if (offset > getMeasuredHeight() * 9 / 10) {
				this.interactive = true;
				this.visible = true;
				showInfoPage();
				// When a passcode or pattern is required, the lock layout snaps back so the entry
				// UI shows in place; the 50 ms vibration calls the helper directly, so
				// vibrateEnabled does not govern it.
				if (!TextUtils.isEmpty(this.primaryText) || !TextUtils.isEmpty(this.secondaryText)) {
					this.lockLayout.scrollTo(0, 0);
					LockScreenHelper.vibrate(getContext(), 50);
				}
			}
		}
	}

	@Override
	public void resetSwipe() {
		super.resetSwipe();
		this.lockLayout.scrollTo(0, 0);
		// The bounce travels back by the last swipe offset and is skipped once the unlock stage is
		// visible; its callback zeroes animationState.
		int distance = -this.animationState;
		if (!this.visible) {
			bounceLayout(this.lockLayout, distance,
					new Callbacks.Supplier<Void>() {
						@Override
						public Void get() {
							return resetAnimationState();
						}

						private Void resetAnimationState() {
							LockScreenView.this.animationState = 0;
							return null;
						}
					});
		}
	}

	/**
	 * Keypad click handler: digit -1 marks the Cancel/Del key, and 0 to 9 append that digit.
	 */
	class DigitKeyListener implements View.OnClickListener {
		final int digit;

		public DigitKeyListener(int digit) {
			this.digit = digit;
		}

		@Override
		public void onClick(View view) {
			if (this.digit == -1) {
				// On empty input the key acts as Cancel, returning to the slider and clearing the
				// swipe state; otherwise it removes the last digit.
				if ((passcodeInput == null) || (passcodeInput.trim().length() <= 0)) {
					showSlider();
					reset();
				} else {
					passcodeInput = passcodeInput.substring(0,
							passcodeInput.length() - 1);
					setInputPasscode(passcodeInput);
				}
			} else {
				passcodeInput = ((passcodeInput == null ? "" : passcodeInput) + this.digit);
				setInputPasscode(passcodeInput);
				// The check runs only when exactly four digits are present; primaryText is
				// non-empty here because passcode entry is shown only then, and a wrong code
				// shakes the boxes and clears the input when the shake ends.
				if (passcodeInput.length() == 4) {
					if (primaryText.equals(passcodeInput))
						dismiss();
					else
						playErrorAnimation(passcodeLayout,
								new Animation.AnimationListener() {
									@Override
									public void onAnimationEnd(
											Animation animation) {
										passcodeInput = null;
										setInputPasscode(passcodeInput);
									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {
									}

									@Override
									public void onAnimationStart(
											Animation animation) {
									}
								});
				}
			}
		}
	}

	/**
	 * Supplies twelve keypad cells, each a third of the screen wide and a twelfth of its height,
	 * for example 360 by 160 on a 1080 by 1920 screen.
	 */
	class KeypadAdapter extends BaseAdapter {
		final int screenHeight = getResources().getDisplayMetrics().heightPixels;
		final int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int buttonWidth = screenWidth / 3;
		int buttonHeight = screenHeight / 12;
		int buttonTextColor = getResources().getColor(R.color.white);

		public KeypadAdapter() {
		}

		@Override
		public int getCount() {
			return 12;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view = new TextView(getContext());
			view.setGravity(Gravity.CENTER);
			view.setTextSize(20.0F);
			view.setTextColor(this.buttonTextColor);
			view.setBackgroundResource(R.drawable.isix_keyboard_btn_selector);
			view.setLayoutParams(new AbsListView.LayoutParams(this.buttonWidth,
					this.buttonHeight));
			// Positions 0 to 8 are digits 1 to 9, position 9 is blank, 10 is 0, and 11 is
			// Cancel/Del.
			if (position < 9) {
				view.setText(String.valueOf(1 + position));
				view.setOnClickListener(new DigitKeyListener(position + 1));
			} else if (position == 9) {
				// the key left of zero stays blank
			} else if (position == 11) {
				view.setText("Cancel");
				view.setOnClickListener(new DigitKeyListener(-1));
			} else {
				view.setText(String.valueOf(0));
				view.setOnClickListener(new DigitKeyListener(0));
			}
			return view;
		}
	}

	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				// Missing extras default to 0, not -1, so every broadcast passes the -1 check in
				// onBatteryChanged.
				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
				onBatteryChanged(status, level, scale);
			}
		}
	};

	private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateDateTime();
		}
	};

	private int batteryStatus = -1;
	private int batteryLevel = -1;
	private int batteryScale = -1;

	/**
	 * Created without a Looper argument, so it handles messages on the thread that built the view;
	 * message 100 posts the Runnable only when not already charging, so only one copy keeps
	 * reposting.
	 */
	Handler animationHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			if (message.what == 100) {
				if (!charging) {
					charging = true;
					batteryImage.setVisibility(View.VISIBLE);
					batteryText.setVisibility(View.VISIBLE);
					animationHandler.post(chargingAnimation);
				}
			} else if (message.what == 200) {
				// Clearing charging makes the pending Runnable stop on its next run instead of
				// reposting itself.
				charging = false;
				batteryImage.setVisibility(View.GONE);
				batteryText.setVisibility(View.GONE);
				targetFrame = 0;
				currentFrame = 0;
			}
		}
	};

	private Runnable chargingAnimation = new Runnable() {
		@Override
		public void run() {
			if (charging) {
				try {
					// Trace with targetFrame 10: the first tick jumps to 10, later ticks show 11
					// through 16, and then 17 exceeds maxFrame and the frame returns to 10, so the
					// icon cycles from the current level up to full.
					if (currentFrame < targetFrame) {
						currentFrame = targetFrame;
					}
					currentFrame = (currentFrame < 0 ? 0 : currentFrame);
					if (currentFrame > maxFrame) {
						currentFrame = targetFrame < 0 ? 0 : targetFrame;
					}
					batteryImage.setImageResource(batteryIcons[currentFrame]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The percentage is recomputed from the stored level and scale; exactly 100 shows
				// the full text, and any other value shows the charging text with the percentage
				// in parentheses.
				int perc = (int) (100.0F * batteryLevel / batteryScale);
				String text = perc == 100 ? getResources().getString(R.string.str_charged_full)
						: getResources().getString(R.string.str_charging)
								+ "(" + perc + "%)";
				batteryText.setText(text);
				currentFrame += 1;
				// Reposts itself each second for as long as charging stays true.
				animationHandler.postDelayed(this, 1000L);
			}
		}
	};
}
