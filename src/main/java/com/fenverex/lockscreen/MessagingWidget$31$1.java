/*
 * Reacts to the confirming button of the dialog that MessagingWidget$31 builds: it adds the
 * message's sender to the silenced list and hides that message's remove button.
 */
package com.fenverex.lockscreen;

import android.util.Log;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

class MessagingWidget$31$1 extends MaterialDialog.ButtonCallback {
    final MessagingWidget$31 listener;
    
    MessagingWidget$31$1(final MessagingWidget$31 listener) {
        this.listener = listener;
    }
    
    @Override
    public void onPositive(final MaterialDialog materialDialog) {
        Log.e("MessagingWidget","silencing: "+listener.msg.sender);
        this.listener.widget.dataManager.addToSilencedList(listener.msg.sender);
        // GONE, not INVISIBLE, so the button also stops taking layout space.
        this.listener.remover.setVisibility(View.GONE);
    }
}
