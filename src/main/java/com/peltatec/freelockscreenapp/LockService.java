/*
 * Keeps the custom lock screen running in the background. On screen-off it builds a lock view and
 * attaches it through LockWindowManager in a paused state, and on screen-on it resumes that
 * window. The phone-state receiver tracks inCall, so no lock view is attached on screen-off during
 * a ringing or active call. Start intents with the com.lock actions turn the system keyguard on or
 * off, or attach and detach the lock view directly. The system keyguard is disabled while
 * lockEnabled is set and re-enabled on destroy.
 */
package com.peltatec.freelockscreenapp;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.a.b.log.Logger;
import com.peltatec.lockscreenbase.AppSettings;
import com.peltatec.lockscreenbase.view.BaseLockView;
import com.peltatec.lockscreenbase.view.LockWindowManager;

public class LockService extends Service {
    /**
     * Set by phoneStateReceiver on outgoing, ringing or off-hook calls and cleared at idle. While
     * it is true, screen-off attaches no lock view.
     */
    private boolean inCall = false;
    /**
     * Loaded from settings in onCreate and afterwards changed only by the two keyguard methods.
     * When it is false, screen-off attaches no lock view.
     */
    private boolean lockEnabled = true;
    private KeyguardManager.KeyguardLock keyguardLock;
    LockWindowManager lockWindow;

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();
        Logger.log("ISeven KeyguardService onCreate");

        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, filter);

        final IntentFilter phoneFilter = new IntentFilter();
        phoneFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        phoneFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(phoneStateReceiver, phoneFilter);

        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        keyguardManager.inKeyguardRestrictedInputMode();
        // One KeyguardLock is kept for the service's whole life, because reenableKeyguard undoes
        // only a disableKeyguard made on the same instance.
        keyguardLock = keyguardManager.newKeyguardLock("LockScreen");

        lockWindow = new LockWindowManager(getApplicationContext());

        lockEnabled = AppSettings.getInstance(this).isLockEnabled();
        if(lockEnabled)disableSystemKeyguard();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log("ISeven onStartCommand");
        if (intent != null) {
            final String action = intent.getAction();
            Logger.log("action: " + action);
            if (action != null) {
                if (action.equals("com.lock.action_enable_sys_keyguard")) {
                    enableSystemKeyguard();
                } else if (action.equals("com.lock.action_disable_sys_keyguard")) {
                    disableSystemKeyguard();
                } else if (action.equals("com.lock.action_lock_screen")) {
                    BaseLockView lockInstance = WallpaperHelper.createLockView(getApplicationContext());
                    lockWindow.attach(getApplicationContext(), lockInstance);
                } else if (action.equals("com.lock.action_unlock_screen")) {
                   lockWindow.detach();
                }
            }
        }
        // START_STICKY asks the system to restart the service after it is killed, possibly with a
        // null intent, which the check above handles.
        return START_STICKY;
    }

    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("DEBUG", "mScreenChanged: " + intent.getAction());
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                lockWindow.resume();
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                Logger.log("enable: " + lockEnabled);
                // is gsm call busy?
                if (inCall || !lockEnabled)
                    return;

                // Attaching while the screen is off and pausing at once puts the lock view in
                // place before the screen next turns on, when resume() continues it.
                BaseLockView lockInstance = WallpaperHelper.createLockView(context);
                lockWindow.attach(getApplicationContext(), lockInstance);
                lockWindow.pause();
            }
        }
    };
    
    @SuppressLint("HandlerLeak") 
    private Handler callStateHandler = new Handler() {
        public void handleMessage(Message msg) {
            inCall = false;
        };
    };
    
    private BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A new call state cancels a clear still pending from an earlier idle.
            callStateHandler.removeMessages(0);
            if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                Logger.log("ACTION_NEW_OUTGOING_CALL");
                inCall = true;
            } else {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                switch (tm.getCallState()) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        Logger.log("CALL_STATE_RINGING");
                        inCall = true;
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                    	 Logger.log("CALL_STATE_OFFHOOK");
                    	 inCall = true;
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                    	 Logger.log("CALL_STATE_IDLE");
                    	 inCall = false;
                    	 
            			 // Queues message 0 to clear inCall again after 5000 ms, unless a later
            			 // call-state broadcast removes it first.
            			 callStateHandler.sendEmptyMessageDelayed(0, 5000);
                        break;
                }
            }
        }
    };

    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(screenReceiver);
        unregisterReceiver(phoneStateReceiver);
        // Re-enabling on destroy hands locking back to the system keyguard when the service stops.
        enableSystemKeyguard();
    }

    private void disableSystemKeyguard() {
        Logger.log("iseven disableKeyguard");
        // Keeps lockEnabled in step with the keyguard state, so screen-off attaches a lock view
        // only while the system keyguard is disabled.
        lockEnabled = true;
        keyguardLock.disableKeyguard();
    }

    private void enableSystemKeyguard() {
        Logger.log("iseven enableKeyguard");
        lockEnabled = false;
        keyguardLock.reenableKeyguard();
    }
}
