/*
 * Stand-in for the outside notification-center library: receives the notifications it observes.
 */
package com.notification.center.core;

public interface NotificationObserver {
    void onNotification(Notification notification);
}
