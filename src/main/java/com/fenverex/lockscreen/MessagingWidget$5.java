package com.fenverex.lockscreen;

import android.view.View;

class MessagingWidget$5 implements Runnable {
    final MessagingWidget this$0;
    
    MessagingWidget$5(final MessagingWidget this$0) {
        this.this$0 = this$0;
    }
    
    /**
     * Delayed hide of the options holder. It is skipped if the widget is expanded again by then or
     * the view is missing.
     */
    @Override
    public void run() {
        final View viewById = this.this$0.activity.tempView.findViewById(R.id.messaging_options_holder);
        if (viewById != null && !this.this$0.expanded) {
            viewById.setVisibility(View.GONE);
        }
    }
}
