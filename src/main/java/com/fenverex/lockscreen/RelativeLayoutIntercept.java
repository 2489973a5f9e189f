/*
 * RelativeLayout that takes a touch gesture away from its children once the finger has moved
 * horizontally more than the system touch slop from the reference point. Vertical movement alone
 * never triggers this. Returning true from onInterceptTouchEvent sends the rest of the gesture to
 * this layout's own onTouchEvent instead of its children.
 */
package com.fenverex.lockscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

public class RelativeLayoutIntercept extends RelativeLayout {

	/**
	 * Scaled touch slop in pixels, read from ViewConfiguration by every constructor so each
	 * inflation path sets it.
	 */
	int mTouchSlop;
	boolean mIsBeingDragged;
	float mStartX;
	float mStartY;
	float mLastX;
	float mLastY;
	boolean intercept = false;
	
	public RelativeLayoutIntercept(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
	}

	public RelativeLayoutIntercept(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
	}

	public RelativeLayoutIntercept(Context context, AttributeSet attrs) {
		super(context, attrs);
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
	}

	public RelativeLayoutIntercept(Context context) {
		super(context);
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		boolean retval = false;
		float x = 0, y = 0;
		float diffx, diffy;
			
		switch (action) {
		    case MotionEvent.ACTION_DOWN:
		        // The down position becomes the reference that the move check measures from.
		        mLastX = ev.getX();
		        mLastY = ev.getY();
		        mStartY = mLastY;
		        mStartX = mLastX;
		        break;
		    case MotionEvent.ACTION_MOVE: 
		    	x = ev.getX();
				y = ev.getY();		 			
				diffx = Math.abs(x - mLastX);
				diffy = Math.abs(y - mLastY);
				
	    		diffx = Math.abs(x - mStartX);

				// Only horizontal distance from the reference counts. With a slop of 24 px, a down
				// at x 100 and a move to x 130 give 30 > 24, so the gesture is intercepted.
				boolean canscroll = (diffx > mTouchSlop);
	    		
	    		if (canscroll) {
	    			mIsBeingDragged = true;
	    			retval = true;	    			
    				// Moves the reference to the point where dragging was detected.
    				mStartX = x;
	    		}
	        	break;
		    case MotionEvent.ACTION_UP:
		    case MotionEvent.ACTION_CANCEL:
		        // The gesture ended or was cancelled, so the drag flag is cleared before the next
		        // one.
		        mIsBeingDragged = false;
		        break;
		        
			default:
				break;
		}
		
		return retval;
	}
	
	public void setIntercept(boolean intercept) {
		this.intercept = intercept;
	}
	
	
}
