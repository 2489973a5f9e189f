package com.fenverex.lockscreen;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionButton;

/**
 * Click on a message's remover button asks for confirmation before silencing that sender.
 */
class MessagingWidget$31 implements View.OnClickListener {
    final MessagingWidget this$0;
    final Message val$msg;
    final FloatingActionButton val$remover;
    
    MessagingWidget$31(final MessagingWidget this$0, final Message val$msg, final FloatingActionButton val$remover) {
        this.this$0 = this$0;
        this.val$msg = val$msg;
        this.val$remover = val$remover;
    }
    
    @Override
    public void onClick(final View view) {
        final MaterialDialog build = new MaterialDialog.Builder(this.this$0.activity).title(2131099805).content(String.format(this.this$0.activity.getString(2131099823), val$msg.sender)).positiveText(2131099838).negativeText(2131099739).callback(new MessagingWidget$31$1(this)).build();
        // Window type 2010 (TYPE_SYSTEM_ERROR) draws above the lock screen. It must be set before
        // show(), which adds the window.
        build.getWindow().setType(2010);
        build.show();
    }
}
