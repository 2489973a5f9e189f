/*
 * Runnable that hides the messaging options holder if it exists and the widget is not expanded.
 */
package com.fenverex.lockscreen;

import android.view.View;

class MessagingWidget$6 implements Runnable {
    final MessagingWidget widget;
    
    MessagingWidget$6(final MessagingWidget widget) {
        this.widget = widget;
    }
    
    @Override
    public void run() {
        final View viewById = this.widget.activity.tempView.findViewById(R.id.messaging_options_holder);
        // The expanded flag is read at run time, so an expand after scheduling keeps the holder
        // visible.
        if (viewById != null && !this.widget.expanded) {
            viewById.setVisibility(View.GONE);
        }
    }
}
