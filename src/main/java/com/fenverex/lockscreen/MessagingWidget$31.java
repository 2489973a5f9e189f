/*
 * Handles a click on a message's remove button by opening a confirm dialog whose text names the
 * message's sender. MessagingWidget$31$1 gets this listener and reads its widget, message and
 * button when the dialog is confirmed.
 */
package com.fenverex.lockscreen;

import android.view.View;
import android.view.WindowManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionButton;

class MessagingWidget$31 implements View.OnClickListener {
    final MessagingWidget widget;
    final Message msg;
    final FloatingActionButton remover;
    
    MessagingWidget$31(final MessagingWidget widget, final Message msg, final FloatingActionButton remover) {
        this.widget = widget;
        this.msg = msg;
        this.remover = remover;
    }
    
    @Override
    public void onClick(final View view) {
        // A new dialog is built on every click, and the sender fills the format slot of the
        // content string.
        final MaterialDialog build = new MaterialDialog.Builder(this.widget.activity).title(2131099805).content(String.format(this.widget.activity.getString(2131099823), msg.sender)).positiveText(2131099838).negativeText(2131099739).callback(new MessagingWidget$31$1(this)).build();
        // TYPE_SYSTEM_ERROR draws above the lock screen. It must be set before show(), which adds
        // the window.
        build.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
        build.show();
    }
}
