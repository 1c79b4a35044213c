/*
 * Stand-in for the outside notification-center library: a named notification with a Bundle of
 * data.
 */
package com.notification.center.core;

import android.os.Bundle;

public class Notification {
    private final String name;
    private final Bundle data;

    private Notification(String name, Bundle data) {
        this.name = name;
        this.data = data;
    }

    public static Notification create(String name, Bundle data) {
        return new Notification(name, data);
    }

    public String getName() {
        return name;
    }

    public Bundle getData() {
        return data;
    }
}
