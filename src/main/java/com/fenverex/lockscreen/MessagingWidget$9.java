package com.fenverex.lockscreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class MessagingWidget$9 extends AnimatorListenerAdapter {
    final MessagingWidget this$0;
    final View val$ind;
    
    MessagingWidget$9(final MessagingWidget this$0, final View val$ind) {
        this.this$0 = this$0;
        this.val$ind = val$ind;
    }
    
    /**
     * Clears the busy flag before refreshing from the scroll position. It then detaches itself,
     * because the view's animator keeps listeners across later animate() calls.
     */
    @Override
    public void onAnimationEnd(final Animator animator) {
        super.onAnimationEnd(animator);
        this.this$0.animating_indicator = false;
        this.this$0.displayMessagesFromScrollPos();
        this.val$ind.animate().setListener((Animator.AnimatorListener)null);
    }
}
