/*
 * Callback contract for receiving NotificationItem posts, removals and changes, plus startList and
 * endList signals.
 */
package com.fenverex.lockscreen;

public interface NotificationListener {
    void onNotificationPosted(NotificationItem n);

    void onNotificationRemoved(NotificationItem n);

    void onNotificationChanged(NotificationItem n);

    void startList();

    void endList();
}
