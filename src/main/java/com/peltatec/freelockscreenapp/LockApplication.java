/*
 * Application startup: creates a main-thread handler, sets the unlock sound from the saved ring
 * index, logs the lifecycle and initializes the StartApp SDK.
 */
package com.peltatec.freelockscreenapp;

import android.os.Handler;
import android.os.Looper;

import com.peltatec.appuilib.AppApplication;
import com.a.b.log.Logger;
import com.peltatec.lockscreenbase.AppSettings;
import com.peltatec.lockscreenbase.LockScreenHelper;
import com.startapp.android.publish.StartAppSDK;

public class LockApplication extends AppApplication {
    private static Handler mainHandler;
    @Override
    public void onCreate() {
        super.onCreate();
        mainHandler = new Handler(Looper.getMainLooper());
        // The saved index selects an entry of WallpaperHelper.RINGTONES, so it must lie within
        // that array's bounds.
        LockScreenHelper.setUnlockSoundRes(WallpaperHelper.RINGTONES[AppSettings.getInstance(this).getUnlockRingIndex()]);
        Logger.log("KeyguardApplication onCreate");
        StartAppSDK.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID", false);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Logger.log("KeyguardApplication onTerminate");
    }
}
