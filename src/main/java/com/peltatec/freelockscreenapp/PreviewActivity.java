/*
 * Shows the lock view built by WallpaperHelper full-screen as a preview, forwards resume, stop and
 * destroy to it, and slides left on finish.
 */
package com.peltatec.freelockscreenapp;

import android.app.Activity;
import android.os.Bundle;

import com.peltatec.lockscreenbase.view.BaseLockView;
import com.young.lockscreense.R;

public class PreviewActivity extends Activity {

	BaseLockView previewView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		previewView = WallpaperHelper.createLockView(this);
		previewView.setActivityInstance(this);
		setContentView(previewView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		previewView.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The view is paused in onStop rather than onPause, so it keeps running while the activity
		// is only partly covered.
		previewView.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		previewView.onDestroy();
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.pull_left_in_anim, R.anim.pull_left_out_anim);
	}
}
