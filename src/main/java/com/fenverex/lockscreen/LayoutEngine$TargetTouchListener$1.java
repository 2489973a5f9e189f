package com.fenverex.lockscreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.TransitionDrawable;

class LayoutEngine$TargetTouchListener$1 extends AnimatorListenerAdapter 
{ 
    public void onAnimationEnd(Animator animation) 
    { 
        super.onAnimationEnd(animation);
        // The listener is cleared so it does not fire again for later animations on the same view.
        listener.obj.animate().setListener(null);
    	if(listener.engine.usecrossfader){
	        // The cast needs a TransitionDrawable whenever usecrossfader is set, otherwise it
	        // throws ClassCastException.
	        TransitionDrawable d = (TransitionDrawable) listener.obj.getDrawable();
	    	// The drawable jumps to its second layer instantly, then fades back to the first over
	    	// 200 ms.
	    	d.startTransition(0);
	    	d.reverseTransition(200);
    	}
    } 
    LayoutEngine$TargetTouchListener$1(LayoutEngine$TargetTouchListener listener)
    {
        this.listener = listener;
    }

    final LayoutEngine$TargetTouchListener listener;
}
