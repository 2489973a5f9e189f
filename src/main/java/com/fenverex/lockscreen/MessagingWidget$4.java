package com.fenverex.lockscreen;

class MessagingWidget$4 implements Runnable {
    final MessagingWidget this$0;
    
    MessagingWidget$4(final MessagingWidget this$0) {
        this.this$0 = this$0;
    }
    
    /**
     * Resets listing, needs_load and recents_sync before loadWidgetInfo and sets needsFormat
     * before formatWidgetInfo, so each step sees the new flags.
     */
    @Override
    public void run() {
        this.this$0.listing = false;
        this.this$0.needs_load = true;
        this.this$0.recents_sync = false;
        this.this$0.loadWidgetInfo();
        this.this$0.needsFormat = true;
        this.this$0.formatWidgetInfo();
    }
}
