/*
 * Handles touches on the menu buttons of the engine it is built with, checking only touch-down
 * events.
 */
package com.fenverex.lockscreen;

import android.view.MotionEvent;
import android.view.View;

/** Menu buttons listener; does not consume touches */
	public class LayoutEngine$MenuButtonsListener implements View.OnTouchListener{
		final LayoutEngine engine;
		public LayoutEngine$MenuButtonsListener(LayoutEngine engine){
			this.engine = engine;
		}
		public boolean onTouch(View v, MotionEvent ev) {
			final int action = ev.getAction();
		    // Masking drops the pointer-index bits, so the action can be compared with
		    // ACTION_DOWN.
		    switch (action & MotionEvent.ACTION_MASK) {
		    case MotionEvent.ACTION_DOWN:
		    	if(v.equals(engine.settings_icon)){
		    	}
		    	break;
		    default:
		    	break;
		    }
			// Returning false leaves the event unconsumed, so the view's own handling still runs.
			return false;
		}
	}
