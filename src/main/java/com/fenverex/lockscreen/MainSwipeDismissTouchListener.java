package com.fenverex.lockscreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * SwipeToDismiss TouchListener that includes support for vertical scrolling in a listview
 * along with a custom callback implementation which allows for onClick to be called if the widget is clicked on
 */
public class MainSwipeDismissTouchListener implements View.OnTouchListener {
    // Cached ViewConfiguration and system-wide constant values
    private int mSlop;
    private int mMinFlingVelocity;
    private int mMaxFlingVelocity;
    private long mAnimationTime;

    // Fixed properties
    View mView;
    private DismissCallbacks mCallbacks;
    private int mViewWidth = 1; // 1 and not 0 to prevent dividing by zero

    // Transient properties
    private float mDownX;
    private float mDownY;
    /**
     * Set only once a move passes the slop and direction test, and required for any swipe
     * dismissal.
     */
    private boolean mSwiping;
    private int mSwipingSlop;
    private VelocityTracker mVelocityTracker;
    private float mTranslationX;

    // Click handling
    private Object mToken;
    private long mStartTime;
    private boolean dismissOnClick = false;

    private View indicator;

    /**
     * The callback interface used by {@link com.fenverex.lockscreen.MainSwipeDismissTouchListener} to inform its client
     * about a successful dismissal of the view for which it was created.
     */
    public static class DismissCallbacks {
        /**
         * Called to determine whether the view can be dismissed.
         */
        public boolean canDismiss(Object token) {
            // By default every dismissal is allowed.
            return true;
        }

        /**
         * Called when the user has indicated they she would like to dismiss the view.
         *
         * @param view  The originating {@link View}.
         * @param token The optional token passed to this object's constructor.
         */
        public void onDismiss(View view, Object token) {
        }

        /**
         * Called only when dismissOnClick is enabled and a tap is detected.
         */
        public void onClick(View view, Object token) {
        }
    }

    /**
     * Constructs a new swipe-to-dismiss touch listener for the given view.
     *
     * @param view     The view to make dismissable.
     * @param callback The callback to trigger when the user has indicated that she would like to
     *                 dismiss this view.
     */
    @SuppressLint("NewApi")
    public MainSwipeDismissTouchListener(View view, Object token,
                                         DismissCallbacks callback) {
        ViewConfiguration vc = ViewConfiguration.get(view.getContext());
        mSlop = vc.getScaledTouchSlop();
        // A fling must be four times the system minimum fling speed before it can dismiss.
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 4;
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mAnimationTime = view.getContext().getResources().getInteger(
                android.R.integer.config_shortAnimTime);
        mView = view;
        indicator = mView.findViewById(R.id.indicator);
        mToken = token;
        mCallbacks = callback;
        mView.setTranslationX(0);
        mView.setAlpha(1);
    }

    /**
     * Notifies the callbacks that the view has been dismissed.
     */
    @SuppressLint("NewApi")
    final void performDismiss() {
        mCallbacks.onDismiss(mView, mToken);
    }

    @SuppressLint("NewApi")
    public void dismissView(final boolean toRight) {
        // Slide the view out to the chosen side while fading it, then fire the dismiss callback

        if (mViewWidth < 2) {
            // Width is read lazily because the view may not be laid out when the listener is
            // built; the placeholder 1 is replaced once the width is known.
            mViewWidth = mView.getWidth();
        }

        mView.animate().translationX(toRight ? mViewWidth : -mViewWidth).alpha(0).setDuration(mAnimationTime)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The view's animator keeps its listener across calls, so it is cleared
                        // here; otherwise a later reset animation would fire onDismiss again.
                        mView.animate().setListener(null);
                        performDismiss();
                    }
                });
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // offset because the view is translated during swipe
        motionEvent.offsetLocation(mTranslationX, 0);

        if (mViewWidth < 2) {
            mViewWidth = mView.getWidth();
        }

        Log.i("TOUCHLISTENER", "action: " + motionEvent.getActionMasked());
        Log.i("TOUCHLISTENER", "");
        Log.i("TOUCHLISTENER", "map: 2, 255, 2, 9");

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                Log.d("TouchListener", "ACTION_DOWN");
                Log.d("TOUCHLISTENER", "action_down");
                // TODO: ensure this is a finger, and set a flag
                mDownX = motionEvent.getRawX();
                mDownY = motionEvent.getRawY();
                mStartTime = System.currentTimeMillis();
                if (mCallbacks.canDismiss(mToken)) {
                    // A tracker exists only when dismissal is allowed; without one, moves fall
                    // back to a capped drag.
                    mVelocityTracker = VelocityTracker.obtain();
                    mVelocityTracker.addMovement(motionEvent);
                    if (mVelocityTracker == null) {
                        Log.d("TOUCHLISTENER", "vel tracker NULL | action_down");
                        return false;
                    }
                }
                // Returning true is what keeps the following MOVE and UP events coming to this
                // listener.
                return true;
            }

            case MotionEvent.ACTION_CANCEL: {
                Log.d("TouchListener", "ACTION_CANCEL");
                if (mVelocityTracker == null) {
                    Log.d("TOUCHLISTENER", "vel tracker NULL | action_canceled");

                    break;
                }
                Log.d("TOUCHLISTENER", "action_canceled");

                mView.animate()
                        .translationX(0)
                        .alpha(1)
                        .setDuration(mAnimationTime)
                        .setListener(null);

                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mTranslationX = 0;
                mDownX = 0;
                mDownY = 0;
                mSwiping = false;
                break;
            }

            case MotionEvent.ACTION_UP: {
                Log.d("TouchListener", "ACTION_UP");
                Log.d("TOUCHLISTENER", "action_up");

                float deltaX = motionEvent.getRawX() - mDownX;
                float deltaY = motionEvent.getRawY() - mDownY;
                //  handle onClick here first
                if (dismissOnClick) {
                    // A tap is under 5 px on both axes and under 200 ms. The slide-out starts
                    // before onClick, but onDismiss fires only when the animation ends.
                    if (Math.abs(deltaX) < 5 && Math.abs(deltaY) < 5 && (System.currentTimeMillis() - mStartTime) < 200) {
                        Log.e("MSDTL", "onClick called");
                        dismissView(false);
                        mCallbacks.onClick(mView, mToken);
                    }
                }

                boolean dismiss = false;
                boolean dismissRight = false;
                if (mVelocityTracker != null) {
                    mVelocityTracker.addMovement(motionEvent);
                    // Units of 1000 give velocities in pixels per second.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocityX = mVelocityTracker.getXVelocity();
                    float absVelocityX = Math.abs(velocityX);
                    float absVelocityY = Math.abs(mVelocityTracker.getYVelocity());
                    // Integer half width, e.g. a 600 px view needs more than 300 px of drag.
                    if (Math.abs(deltaX) > mViewWidth / 2 && mSwiping) {
                        dismiss = true;
                        dismissRight = deltaX > 0;
                    } else if (mMinFlingVelocity <= absVelocityX && absVelocityX <= mMaxFlingVelocity
                            && absVelocityY < absVelocityX && absVelocityY < absVelocityX && mSwiping) {
                        // dismiss only if flinging in the same direction as dragging
                        dismiss = (velocityX < 0) == (deltaX < 0);
                        // The side comes from the fling direction, not the drag distance.
                        dismissRight = mVelocityTracker.getXVelocity() > 0;
                    }
                }
                if (dismiss) {
                    // dismiss
                    dismissView(dismissRight);
                } else if (mSwiping) {
                    // cancel
                    mView.animate()
                            .translationX(0)
                            .alpha(1)
                            .setDuration(mAnimationTime)
                            .setListener(null);
                }
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                // Clear the gesture state so the next DOWN starts from rest.
                mTranslationX = 0;
                mDownX = 0;
                mDownY = 0;
                mStartTime = 0;
                mSwiping = false;

                break;
            }

            case MotionEvent.ACTION_MOVE: {
                Log.d("TouchListener", "ACTION_MOVE");
                // If no DOWN set up a tracker, the first move starts one and becomes the gesture
                // origin.
                if ((mVelocityTracker == null) && (mCallbacks.canDismiss(mToken))) {
                    mVelocityTracker = VelocityTracker.obtain();
                    mVelocityTracker.addMovement(motionEvent);

                    mDownX = motionEvent.getRawX();
                    mDownY = motionEvent.getRawY();
                }
                if (mVelocityTracker != null)
                    mVelocityTracker.addMovement(motionEvent);
                float deltaX = motionEvent.getRawX() - mDownX;
                float deltaY = motionEvent.getRawY() - mDownY;

                // With a slop of 8, a drag of deltaX 20 becomes a swipe only if deltaY is under
                // 10, so mostly vertical moves are left to the scrolling parent.
                if (Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    mSwiping = true;
                    // Subtracting the slop makes the translation start at 0 instead of jumping by
                    // the slop.
                    mSwipingSlop = (deltaX > 0 ? mSlop : -mSlop);
                    if (mView.getParent() != null)
                        mView.getParent().requestDisallowInterceptTouchEvent(true);

                    // Cancel the view's own touch handling
                    MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                    // Sending a cancel clears the view's own pressed or click state once a swipe
                    // begins.
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
                            (motionEvent.getActionIndex()
                                    << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    mView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }

                if (mSwiping) {
                    // Without a tracker the drag is capped at 200 px and then quartered, e.g.
                    // deltaX 300 with slop 8 gives min(292, 200) * 0.25 = 50 px.
                    if (mVelocityTracker == null) {
                        if (deltaX > 0)
                            mTranslationX = Math.min(deltaX - mSwipingSlop, 200);
                        else
                            mTranslationX = Math.max(deltaX - mSwipingSlop, -200);
                        mTranslationX *= 0.25F;
                    } else {
                        mTranslationX = deltaX - mSwipingSlop;
                    }
                    mView.setTranslationX(mTranslationX);

                    // Alpha reaches 0 at half the width, e.g. width 600 and translation 150 give 1
                    // - 300/600 = 0.5.
                    float alpha = Math.max(0f, Math.min(1f,
                            1f - 2f * Math.abs(mTranslationX) / mViewWidth));
                    mView.setAlpha(alpha);
                    // Moves are consumed only while swiping.
                    return true;
                }
                break;
            }
        }
        // CANCEL, UP and non-swiping moves are not consumed.
        return false;
    }


    public void setDismissOnClick(boolean dismissOnClick) {
        this.dismissOnClick = dismissOnClick;
    }

    public interface PassTouch {
        public void passEvent(View view, MotionEvent m);
    }
}
