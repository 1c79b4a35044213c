/*
 * Runs a four-digit passcode flow chosen by the operate_type extra: 0 turns security off, 1 sets
 * or changes the passcode, and 2 verifies the passcode and then opens PatternSettingActivity.
 * Digits come from PasswordView's key listener, which collects them until four are typed and then
 * acts on the current step. setStep moves between steps, updates the tip text and redraws the
 * index dots. With a stored passcode the flow begins by verifying it; otherwise it goes straight
 * to choosing a new one. A confirmed passcode is saved in AppSettings and any stored pattern is
 * cleared.
 */
package com.peltatec.freelockscreenapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peltatec.lockscreenbase.AppSettings;
import com.peltatec.lockscreenbase.LockScreenHelper;
import com.peltatec.lockscreenbase.view.PasswordView;
import com.young.lockscreense.R;

public class PasswordSettingActivity extends Activity {

	PasswordView passwordView;
	TextView tipsView;
	LinearLayout indexContainer;
	
	int operateType = 0; // 0:turn off; 1:set or modify; 2:switch to pattern
	
	/**
	 * setStep also takes 3, 4 and 5. Steps 3 and 4 fall back to 0 and 1, and 5 saves and finishes,
	 * so only 0 to 2 persist here.
	 */
	int step = 0; // 0:enter old; 1:enter new; 2:confirm new;
	
	/**
	 * The passcode typed at step 1, compared with the confirmation at step 2 and saved by
	 * setStep(5).
	 */
	String pendingPassword = "";
	
	String storedPassword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);
		
		bindViews();
		initState();
		setupListeners();
	}
	
	private void bindViews() {
		tipsView = (TextView) findViewById(R.id.curr_tips);
		passwordView = (PasswordView) findViewById(R.id.password_view);
		indexContainer = (LinearLayout) findViewById(R.id.password_key_index);
	}
	
	private void initState() {
		operateType = getIntent().getIntExtra("operate_type", 0);
		storedPassword = AppSettings.getInstance(this).getSecurityPasscode();
		// With no stored passcode there is nothing to verify, so the flow starts at choosing a new
		// one.
		if (AppSettings.getInstance(this).getSecurityPasscode() == null) {
			step = 1;
		} else {
			step = 0;
		}
		setStep(step);
		drawIndexPoints(pendingPassword.length());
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
		
		passwordView.setKeyInputListener(new PasswordView.KeyInputListener() {
			// Digits accumulate across calls in this listener's own field. It is cleared after
			// each fourth digit, so the next entry starts fresh.
			String input = "";
			@Override
			public int onKeyInput(int key) {
				// Each key is appended as decimal text, e.g. keys 1, 2, 3, 4 give "1234", and the
				// dots show how many digits are typed.
				input += key;
				drawIndexPoints(input.length());
				// With fewer than four digits typed, the listener just waits for more.
				if (pendingPassword == null || input.length() != 4) {
					return 0;
				}
				
				switch (step) {
				case 0: {
					// Compare with stored passcode
					if (input.equals(storedPassword)) {
						if (operateType == 0) {
							// Turn off security
							AppSettings.getInstance(PasswordSettingActivity.this).setSecurityPasscode(null);
							// Turning security off clears both the passcode and the pattern.
							AppSettings.getInstance(PasswordSettingActivity.this).setSecurityPattern(null);
							Toast.makeText(getApplicationContext(),
									R.string.str_passcode_setting_turn_off_success,
									Toast.LENGTH_LONG).show();
							finish();
						} else if (operateType == 2){
							// Switch to pattern setting
							Intent intent = new Intent();
							// No operate_type extra is passed, so the pattern screen uses its
							// default of 0, which matters only if a pattern is stored.
							intent.setClass(getApplicationContext(), PatternSettingActivity.class);
							startActivity(intent);
							finish();
						} else {
							setStep(1);
						}
					} else {
						// Wrong code: setStep(3) shakes the dots and returns to step 0 for another
						// try.
						setStep(3);
					}
					break;
				}
				case 1: {
					pendingPassword = input;
					setStep(2);
					break;
				}
				case 2: {
					if (input.equals(pendingPassword)) {
						setStep(5);
					} else {
						// On a mismatch setStep(4) goes back to step 1, so both entries must be
						// typed again.
						setStep(4);
					}
					break;
				}
				case 3: {
					if (input.equals(storedPassword)) {
						setStep(1);
					} else {
						setStep(3);
					}
					break;
				}
				}
				
				// Reset after every fourth digit, whichever step was handled.
				input = "";
				return 0;
			}
		});
	}
		
	/**
	 * Draws four dots: the first count are filled, the rest empty, and each but the last gets a 30
	 * dp right margin. The inner loop adds filled dots and advances i itself. For example, count 2
	 * adds filled dots at i 0 and 1, then empty ones at 2 and 3, while count 4 fills all four and
	 * skips the empty branch.
	 */
	private void drawIndexPoints(int count) {
		indexContainer.removeAllViews();
        
		// Dot size and gap are converted from dp to pixels for the current screen density.
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17, getResources().getDisplayMetrics());
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
		
		
		for (int i = 0; i < 4; ++i) {
			while(count > 0 && i < 4) {
				-- count;
				ImageView point = new ImageView(this);
	            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
	            if (i < 3) {
	            	params.rightMargin = margin;
	            }
	            
	            point.setImageResource(R.drawable.password_input_index_point_selected);
	            
	            indexContainer.addView(point, params);
	            ++i;
			}
			
			if (i < 4) {
				ImageView point = new ImageView(this);
	            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
	            if (i < 3) {
	            	params.rightMargin = margin;
	            }
	            point.setImageResource(R.drawable.password_input_index_point_normal);
	            indexContainer.addView(point, params);
			}
		}
    }
	
	public void setStep(int s) {
		step = s;
		switch (s) {
		case 0:
			tipsView.setText(R.string.str_passcode_setting_enter_old);
			drawIndexPoints(0);
			break;
		case 1:
			tipsView.setText(R.string.str_passcode_setting_choose_pc);
			drawIndexPoints(0);
			break;
		case 2:
			tipsView.setText(R.string.str_passcode_setting_confirm_pc);
			drawIndexPoints(0);
			break;
		case 3:
			// Step 3 only signals an error; it resets to verifying the old passcode.
			step = 0;
			drawIndexPoints(0);
			playErrorAnimation();
			tipsView.setText(R.string.str_passcode_setting_enter_old);
			break;
		case 4:
			// Step 4 likewise signals a mismatch and resets to choosing a new passcode.
			step = 1;
			drawIndexPoints(0);
			playErrorAnimation();
			tipsView.setText(R.string.str_passcode_setting_choose_pc);
			break;
		case 5:
			Toast.makeText(getApplicationContext(),
					R.string.str_passcode_setting_success,
					Toast.LENGTH_LONG).show();
			// Saving a passcode clears the pattern, so only one security method is stored.
			AppSettings.getInstance(this).setSecurityPasscode(pendingPassword);
			AppSettings.getInstance(this).setSecurityPattern(null);
			finish();
			break;
		default:
			break;
		}
	}
	
	public void playErrorAnimation() {
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.input_error_anim);
		indexContainer.startAnimation(animation);
		LockScreenHelper.vibrate(this, 30);
	}
}
