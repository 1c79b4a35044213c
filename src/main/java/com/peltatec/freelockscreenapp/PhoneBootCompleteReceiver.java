package com.peltatec.freelockscreenapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peltatec.lockscreenbase.AppSettings;

public class PhoneBootCompleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Lock service is restarted after boot only when the lock is enabled in settings.
		if (AppSettings.getInstance(context).isLockEnabled()) {
			// Start the lock screen service
			Intent lockIntent = new Intent("com.lock.action_lock_screen");
	        // NEW_TASK has no effect for a service start; the intent is resolved by its action
	        // within this package.
	        lockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        lockIntent.setPackage(context.getPackageName());
	        context.startService(lockIntent);
		}
	}
}
