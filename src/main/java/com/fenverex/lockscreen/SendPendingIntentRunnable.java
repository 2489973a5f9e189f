/*
 * Sends the item's ci intent from the activity, then closes the lock screen; if send throws, the
 * lock screen stays open.
 */
package com.fenverex.lockscreen;

class SendPendingIntentRunnable implements Runnable {
    final NotificationItemDismissCallbacks callbacks;

    SendPendingIntentRunnable(NotificationItemDismissCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void run() {
        callbacks.notificationItem.ci.send(((NotificationWidget)callbacks.adapter.widget).activity);
        callbacks.adapter.widget.layoutEngine.closeLockScreen();
    }
}
