/*
 * Runnable that sets the widget's animating_indicator flag to false, so code reading it afterwards
 * sees false.
 */
package com.fenverex.lockscreen;

class MessagingWidget$8 implements Runnable {
    final MessagingWidget widget;
    
    MessagingWidget$8(final MessagingWidget widget) {
        this.widget = widget;
    }
    
    @Override
    public void run() {
        this.widget.animating_indicator = false;
    }
}
