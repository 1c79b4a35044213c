/*
 * Stand-in for the outside notification-center library: one process-wide synchronous bus that
 * delivers each posted notification to the observers of its name, in the order they were added.
 */
package com.notification.center.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationCenter {
    private static final NotificationCenter instance = new NotificationCenter();

    private final Map<String, List<NotificationObserver>> observers = new HashMap<String, List<NotificationObserver>>();

    public static NotificationCenter getInstance() {
        return instance;
    }

    public synchronized void addObserver(String name, NotificationObserver observer) {
        List<NotificationObserver> list = observers.get(name);
        if (list == null) {
            list = new ArrayList<NotificationObserver>();
            observers.put(name, list);
        }
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public synchronized void removeObserver(String name, NotificationObserver observer) {
        List<NotificationObserver> list = observers.get(name);
        if (list != null) {
            list.remove(observer);
        }
    }

    /**
     * Observers added or removed while this runs take effect from the next post.
     */
    public void postNotification(Notification notification) {
        List<NotificationObserver> targets;
        synchronized (this) {
            List<NotificationObserver> list = observers.get(notification.getName());
            if (list == null) {
                return;
            }
            targets = new ArrayList<NotificationObserver>(list);
        }
        for (NotificationObserver observer : targets) {
            observer.onNotification(notification);
        }
    }
}
