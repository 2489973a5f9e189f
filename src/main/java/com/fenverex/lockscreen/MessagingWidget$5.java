/*
 * Runnable that hides the messaging options holder, unless the widget is expanded at the moment it
 * runs.
 */
package com.fenverex.lockscreen;

import android.view.View;

class MessagingWidget$5 implements Runnable {
    final MessagingWidget widget;
    
    MessagingWidget$5(final MessagingWidget widget) {
        this.widget = widget;
    }
    
    @Override
    public void run() {
        final View viewById = this.widget.activity.tempView.findViewById(R.id.messaging_options_holder);
        // findViewById returns null when the holder is not in tempView, so the null check skips
        // hiding.
        if (viewById != null && !this.widget.expanded) {
            viewById.setVisibility(View.GONE);
        }
    }
}
