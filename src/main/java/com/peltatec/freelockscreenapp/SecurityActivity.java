/*
 * Lets the user pick no security, a passcode or a pattern, and marks the current choice with a
 * selection tag. Changes are made by launching PasswordSettingActivity or PatternSettingActivity
 * with an operate_type extra. The mode is re-read from AppSettings on every resume, so a change
 * made in those screens shows when the user returns. The derived mode is also written back with
 * setSecurityType.
 */
package com.peltatec.freelockscreenapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.peltatec.appuilib.BaseActivity;
import com.peltatec.lockscreenbase.AppSettings;
import com.young.lockscreense.R;

public class SecurityActivity extends BaseActivity implements View.OnClickListener {

	AppSettings settings;
	
	int securityMode = 0; // 0:none; 1:password; 2:pattern
	
	boolean initialized = false;
	
	String password;
	
	String pattern;
	
	private View nullSelTag;
	private View passwordSelTag;
	private View patternSelTag;
	private View nullItem;
	private View passwordItem;
	private View patternItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security);
		settings = AppSettings.getInstance(this);
		
		findViews();
		bindListeners();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refreshMode();
	}
	
	protected void findViews() {
		nullSelTag = findViewById(R.id.item_null_sel_tag);
		passwordSelTag = findViewById(R.id.item_password_sel_tag);
		patternSelTag = findViewById(R.id.item_pattern_sel_tag);
		
		nullItem = findViewById(R.id.item_null);
		passwordItem = findViewById(R.id.item_password);
		patternItem = findViewById(R.id.item_pattern);
	}
	
	protected void refreshMode() {
		password = settings.getSecurityPasscode();
		pattern = settings.getSecurityPattern();
		
		// A stored passcode wins: mode 1 whenever it is set, mode 2 only for a pattern alone, and
		// 0 when neither is stored.
		if (password == null && pattern == null) {
			securityMode = 0;
		} else if (password == null && pattern != null) {
			securityMode = 2;
		} else if (password != null) {
			securityMode = 1;
		}
		
		showMode(securityMode);
		// Written back on each refresh, so the stored type follows the stored passcode and
		// pattern.
		settings.setSecurityType(securityMode);
	}
	
	protected void bindListeners() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		nullItem.setOnClickListener(this);
		passwordItem.setOnClickListener(this);
		patternItem.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		} else if (v == nullItem) {
			// Choosing none in mode 0 does nothing. Otherwise the current method's screen runs
			// with operate_type 0, which asks for the current code or pattern before clearing
			// both.
			if (securityMode == 1) {
				// Turn off password protection
				Intent intent = new Intent();
				intent.setClass(this, PasswordSettingActivity.class);
				intent.putExtra("operate_type", 0);
				startActivity(intent);
			} else if (securityMode == 2) {
				// Turn off pattern protection
				Intent intent = new Intent();
				intent.setClass(this, PatternSettingActivity.class);
				intent.putExtra("operate_type", 0);
				startActivity(intent);
			}
		} else if (v == passwordItem) {
			// In mode 0 or 1 this sets or changes the passcode. From mode 2 the pattern screen
			// runs with operate_type 2, verifying the pattern before opening the passcode screen.
			if (securityMode == 0 || securityMode == 1) {
				// Enable/modify password protection 
				Intent intent = new Intent();
				intent.setClass(this, PasswordSettingActivity.class);
				intent.putExtra("operate_type", 1);
				startActivity(intent);
			} else if (securityMode == 2) {
				// Switch to password protection
				Intent intent = new Intent();
				intent.setClass(this, PatternSettingActivity.class);
				intent.putExtra("operate_type", 2);
				startActivity(intent);
			}
		} else if (v == patternItem) {
			// Mirrors the passcode item: it sets or changes the pattern, or from mode 1 verifies
			// the passcode first and then opens the pattern screen.
			if (securityMode == 0 || securityMode == 2) {
				// Enable/modify pattern protection 
				Intent intent = new Intent();
				intent.setClass(this, PatternSettingActivity.class);
				intent.putExtra("operate_type", 1);
				startActivity(intent);
			} else if (securityMode == 1) {
				// Switch to pattern protection
				Intent intent = new Intent();
				intent.setClass(this, PasswordSettingActivity.class);
				intent.putExtra("operate_type", 2);
				startActivity(intent);
			}
		}
	}

	/**
	 * Makes only the tag for the given mode visible; values outside 0 to 2 leave all tags
	 * unchanged.
	 */
	private void showMode(int mode) {
		switch (mode) {
		case 0:
			nullSelTag.setVisibility(View.VISIBLE);
			passwordSelTag.setVisibility(View.GONE);
			patternSelTag.setVisibility(View.GONE);
			break;
		case 1:
			nullSelTag.setVisibility(View.GONE);
			passwordSelTag.setVisibility(View.VISIBLE);
			patternSelTag.setVisibility(View.GONE);
			break;
		case 2:
			nullSelTag.setVisibility(View.GONE);
			passwordSelTag.setVisibility(View.GONE);
			patternSelTag.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.pull_left_in_anim, R.anim.pull_left_out_anim);
	}
}
