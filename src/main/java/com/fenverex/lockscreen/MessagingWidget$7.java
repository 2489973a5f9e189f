/*
 * Runnable that renders the widget's totalNameList, read when it runs, not when it was built.
 */
package com.fenverex.lockscreen;

class MessagingWidget$7 implements Runnable {
    final MessagingWidget widget;
    
    MessagingWidget$7(final MessagingWidget widget) {
        this.widget = widget;
    }
    
    @Override
    public void run() {
        this.widget.renderNames(this.widget.totalNameList);
    }
}
