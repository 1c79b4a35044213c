/*
 * Runs the pattern version of the passcode flow. The operate_type extra selects turning security
 * off (0), setting or changing the pattern (1), or verifying the pattern and then opening
 * PasswordSettingActivity (2). PatternView reports each finished drawing to onPatternFinished,
 * which turns the point sequence into a string and acts on the current step. setStep updates the
 * tips, resets the view and saves the result. A confirmed pattern is stored in AppSettings and the
 * passcode is cleared.
 */
package com.peltatec.freelockscreenapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.peltatec.lockscreenbase.AppSettings;
import com.peltatec.lockscreenbase.LockScreenHelper;
import com.peltatec.lockscreenbase.view.PatternView;
import com.young.lockscreense.R;

import java.util.Queue;

public class PatternSettingActivity extends Activity implements PatternView.PointPathListener {

	private PatternView patternView;
	
	private TextView tipsView;
	
	private int operateType = 0; // 0:turn off; 1:set or modify; 2:switch to passcode
	
	/**
	 * setStep briefly uses 3, 4 and 5: 3 returns to 0, 4 returns to 2, and 5 saves and finishes.
	 */
	private int step = 1; // 0:enter old; 1:enter new; 2:confirm new;
	
	private String pendingPattern;
	
	private String storedPattern;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pattern);
		
		bindViews();
		initState();
		setupListeners();
	}
	
	private void bindViews() {
		tipsView = (TextView) findViewById(R.id.curr_tips);
		patternView = (PatternView) findViewById(R.id.pattern_view);
	}
	
	private void initState() {
		operateType = getIntent().getIntExtra("operate_type", 0);
		storedPattern = AppSettings.getInstance(this).getSecurityPattern();
		if (storedPattern == null) {
			step = 1;
		} else {
			step = 0;
		}
		setStep(step);
		
		// Init pattern
		int lineWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		patternView.setPointStyle(R.drawable.pattern_dot_normal,
				R.drawable.pattern_dot_selected,
				0x9fffffff, lineWidth);
	}
	
	private void setupListeners() {
		findViewById(R.id.btn_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				}
		);
		
		patternView.setPointPathListener(this);
	}
	
	/**
	 * Clears the drawn path and redraws the view, then empties the recorded points.
	 */
	private void resetPattern() {
		patternView.resetPath(this);
		patternView.invalidate();
		patternView.clearPoints();
	}
	
	@Override
	public boolean onPatternFinished(Queue<Integer> points) {
		// Point indices are concatenated in drawing order, e.g. points 0, 4, 8 give "048".
		String pattern = "";
		for (Integer point : points) {
			pattern += point.toString();
		}
		switch (step) {
		case 0: {
			// Compare with stored pattern
			if (pattern.equals(storedPattern)) {
				if (operateType == 0) {
					// Turn off security
					AppSettings.getInstance(this).setSecurityPasscode(null);
					AppSettings.getInstance(this).setSecurityPattern(null);
					Toast.makeText(getApplicationContext(),
							R.string.str_passcode_setting_turn_off_success,
							Toast.LENGTH_LONG).show();
					finish();
				} else if (operateType == 2){
					// Switch to passcode setting
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), PasswordSettingActivity.class);
					startActivity(intent);
					finish();
				} else {
					setStep(1);
				}
			} else {
				setStep(3);
			}
			break;
		}
		case 1: {
			// The first drawing is held in pendingPattern until the confirmation at step 2.
			pendingPattern = pattern;
			setStep(2);
			break;
		}
		case 2: {
			if (pattern.equals(pendingPattern)) {
				setStep(5);
				// True is returned only after a matching confirmation; every other path returns
				// false.
				return true;
			} else {
				// A mismatch keeps the first pattern and stays at confirmation, so only the second
				// drawing is repeated.
				setStep(4);
			}
			break;
		}
		}
		return false;
	}
	
	public void setStep(int s) {
		step = s;
		switch (s) {
		case 0:
			tipsView.setText(R.string.str_confirm_saved_pattern);
			tipsView.setTextColor(getResources().getColor(R.color.white));
			break;
		case 1:
			// Entering step 1 drops any earlier first pattern and clears the view.
			pendingPattern = null;
			tipsView.setText(R.string.str_draw_a_pattern);
			tipsView.setTextColor(getResources().getColor(R.color.white));
			resetPattern();
			break;
		case 2:
			tipsView.setText(R.string.str_draw_again);
			tipsView.setTextColor(getResources().getColor(R.color.white));
			break;
		case 3:
			// Wrong stored pattern: show a red retry tip and stay at verification.
			step = 0;
			playErrorAnimation();
			tipsView.setText(R.string.str_try_again);
			tipsView.setTextColor(getResources().getColor(R.color.red));
			break;
		case 4:
			step = 2;
			playErrorAnimation();
			tipsView.setText(R.string.str_try_again);
			tipsView.setTextColor(getResources().getColor(R.color.red));
			break;
		case 5:
			Toast.makeText(getApplicationContext(),
					R.string.str_passcode_setting_success,
					Toast.LENGTH_LONG).show();
			// Saving a pattern clears the passcode, so only one security method is stored.
			AppSettings.getInstance(this).setSecurityPasscode(null);
			AppSettings.getInstance(this).setSecurityPattern(pendingPattern);
			finish();
			break;
		default:
			break;
		}
	}
	
	public void playErrorAnimation() {
		Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.input_error_anim);
		tipsView.startAnimation(animation);
		LockScreenHelper.vibrate(this, 30);
	}
}
