package com.fenverex.lockscreen;

import android.util.Log;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Confirming the silence dialog adds the sender to the silenced list and hides the remover button.
 * Cancelling does nothing here.
 */
class MessagingWidget$31$1 extends MaterialDialog.ButtonCallback {
    final MessagingWidget$31 this$1;
    
    MessagingWidget$31$1(final MessagingWidget$31 this$1) {
        this.this$1 = this$1;
    }
    
    @Override
    public void onPositive(final MaterialDialog materialDialog) {
        Log.e("MessagingWidget","silencing: "+this$1.val$msg.sender);
        this.this$1.this$0.dataManager.addToSilencedList(this$1.val$msg.sender);
        this.this$1.val$remover.setVisibility(View.GONE);
    }
}
