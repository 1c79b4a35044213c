/*
 * Keeps the running Application in a static field set in onCreate, so getInstance returns null
 * until onCreate has run. onCreate also registers a receiver for package added and removed
 * broadcasts. The receiver skips broadcasts flagged as replacing, reads the package name from the
 * intent's data URI and posts an install or uninstall notification through NotificationCenter,
 * with that name under "package_name" in a Bundle.
 */
package com.peltatec.appuilib;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.notification.center.core.Notification;
import com.notification.center.core.NotificationCenter;

/**
 * Keeps the running application for getInstance(), and posts "notification_package_install" and
 * "notification_package_uninstall", with "package_name" in the data, as packages come and go.
 */
public class AppApplication extends Application {
    private static AppApplication instance;

    public static AppApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a "package:" data URI, and a filter with no data scheme matches
        // no intent that has data, so without this line the receiver would get none of them.
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);
    }

    /**
     * Field initializers run when the object is constructed, before onCreate, so this receiver is
     * already set when onCreate registers it even though it is declared below.
     */
    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                // an update: the package stays installed
                return;
            }
            Bundle data = new Bundle();
            // getSchemeSpecificPart drops the scheme, so "package:com.example.app" gives
            // "com.example.app".
            data.putString("package_name", intent.getData().getSchemeSpecificPart());
            // Under this filter the only other action is ACTION_PACKAGE_REMOVED, so every action
            // that is not ADDED posts the uninstall name.
            String name = Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())
                    ? "notification_package_install" : "notification_package_uninstall";
            NotificationCenter.getInstance().postNotification(Notification.create(name, data));
        }
    };
}
