/*
 * Reports single taps on RecyclerView rows to an OnItemClickListener, passing the tapped child
 * view and its position, while watching touches without ever claiming them.
 */
package com.fenverex.lockscreen;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
	private OnItemClickListener mListener;

	public interface OnItemClickListener {
		public void onItemClick(View view, int position);
	}

	GestureDetector mGestureDetector;

	public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
		mListener = listener;
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			// Returning true makes the detector's onTouchEvent report true for the up event that
			// completes a single tap, which is what triggers the callback.
			@Override public boolean onSingleTapUp(MotionEvent e) {
				return true;
			}
		});
	}

	@Override public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
		View childView = view.findChildViewUnder(e.getX(), e.getY());
		// Nothing is reported when the touch is over empty space or no listener was given.
		if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
			mListener.onItemClick(childView, view.getChildPosition(childView));
		}
		// Returning false means the RecyclerView never intercepts, so children and scrolling still
		// receive every event.
		return false;
	}

	@Override public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) { }

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	}
}
