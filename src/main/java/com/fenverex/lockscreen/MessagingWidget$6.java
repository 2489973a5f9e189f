package com.fenverex.lockscreen;

import android.view.View;

class MessagingWidget$6 implements Runnable {
    final MessagingWidget this$0;
    
    MessagingWidget$6(final MessagingWidget this$0) {
        this.this$0 = this$0;
    }
    
    /**
     * Same delayed hide as the other runnable: it hides the holder only if it still exists and the
     * widget is not expanded.
     */
    @Override
    public void run() {
        final View viewById = this.this$0.activity.tempView.findViewById(R.id.messaging_options_holder);
        if (viewById != null && !this.this$0.expanded) {
            viewById.setVisibility(View.GONE);
        }
    }
}
