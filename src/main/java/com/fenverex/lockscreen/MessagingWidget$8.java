package com.fenverex.lockscreen;

class MessagingWidget$8 implements Runnable {
    final MessagingWidget this$0;
    
    MessagingWidget$8(final MessagingWidget this$0) {
        this.this$0 = this$0;
    }
    
    /**
     * Only clears animating_indicator; unlike the end listener, it does not refresh the shown
     * messages.
     */
    @Override
    public void run() {
        this.this$0.animating_indicator = false;
    }
}
