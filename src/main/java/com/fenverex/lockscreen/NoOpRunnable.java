/*
 * A Runnable that does nothing when run; it keeps the widget passed at construction.
 */
package com.fenverex.lockscreen;

class NoOpRunnable implements Runnable {
    final NotificationWidget widget;

    NoOpRunnable(NotificationWidget widget) {
        this.widget = widget;
    }

    // Intentionally does nothing
    @Override public void run() {}
}
