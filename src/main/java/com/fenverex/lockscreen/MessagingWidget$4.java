/*
 * Runnable that resets the widget's listing and recents-sync flags, then reloads and reformats its
 * info.
 */
package com.fenverex.lockscreen;

class MessagingWidget$4 implements Runnable {
    final MessagingWidget widget;
    
    MessagingWidget$4(final MessagingWidget widget) {
        this.widget = widget;
    }
    
    @Override
    public void run() {
        this.widget.listing = false;
        this.widget.needs_load = true;
        this.widget.recents_sync = false;
        // Each needs flag is set just before the call that follows it, so that call sees it as
        // true.
        this.widget.loadWidgetInfo();
        this.widget.needsFormat = true;
        this.widget.formatWidgetInfo();
    }
}
