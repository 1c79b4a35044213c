/*
 * Routes the launch: a first run opens Wallpaper3DGalleryActivity and later runs open
 * MainActivity. This activity then finishes at once, so back never returns to it.
 */
package com.peltatec.freelockscreenapp;

import android.content.Intent;
import android.os.Bundle;

import com.peltatec.appuilib.BaseActivity;
import com.peltatec.lockscreenbase.AppSettings;

public class AppGuideActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppSettings settings = AppSettings.getInstance(this);
		if (settings.isFirstTime()) {
            startActivity(new Intent(this, Wallpaper3DGalleryActivity.class));
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
	}
}
