package com.fenverex.lockscreen;

class MessagingWidget$7 implements Runnable {
    final MessagingWidget this$0;
    
    MessagingWidget$7(final MessagingWidget this$0) {
        this.this$0 = this$0;
    }
    
    /**
     * Uses totalNameList as it is when this runs, not when it was posted.
     */
    @Override
    public void run() {
        this.this$0.renderNames(this.this$0.totalNameList);
    }
}
