/*
 * Turns horizontal drags on a view into either page changes or a swipe-away dismissal. While the
 * drag stays between pages, an indicator view follows the finger over the pixel offsets in
 * page_positions. Crossing the midpoint to a neighbouring page changes cur_page, notifies
 * pageChangeListener and injects a synthetic ACTION_UP. Dragging beyond the first or last page
 * instead slides and fades the view and indicator; on release the view either animates off and
 * DismissCallbacks.onDismiss runs, or it snaps back. Callers set page_positions, num_pages and
 * do_paging and call init before touches arrive.
 */
package com.fenverex.lockscreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link View.OnTouchListener} that pages a view horizontally, moving a page indicator along,
 * and dismisses the view when it is swiped past the first or the last page.
 */
public class PagingSwipeDismissTouchListener implements View.OnTouchListener {
    // Cached ViewConfiguration and system-wide constant values
    private int mSlop;
    /**
     * Fling bounds in pixels per second from ViewConfiguration; on ACTION_UP a horizontal velocity
     * counts as a fling only when it lies between these two values.
     */
    private int mMinFlingVelocity;
    private int mMaxFlingVelocity;
    /**
     * Duration in milliseconds of the dismiss and snap-back animations, read from the platform's
     * config_shortAnimTime.
     */
    private long mAnimationTime;

    public interface PassTouch {
    	public void passEvent(View v, MotionEvent event);
    }
    
    // Fixed properties
    View mView;
    private DismissCallbacks mCallbacks;
    /**
     * Replaced by the view's real width on the first touch or dismiss while it is still below 2,
     * because the view may not be laid out when the listener is built.
     */
    private int mViewWidth = 1; // 1 and not 0 to prevent dividing by zero

    /**
     * When false, every ACTION_DOWN, ACTION_MOVE and ACTION_UP forces num_pages to 1, so the only
     * page is both first and last and any qualifying drag leads to overscroll or dismissal.
     */
    public boolean do_paging = true;
    /**
     * Index into page_positions; the page steps only move it within 0 to num_pages-1.
     */
    public int cur_page = 0;
    public int num_pages = 1;
    /**
     * Indicator translation for cur_page, copied from page_positions each time the page changes or
     * a swipe starts.
     */
    public int cur_indicator_pos = 0;
    private int start_page_pos = 0;
    /**
     * deltaX at which the current overscroll began; it is subtracted so the view's translation
     * starts from zero instead of jumping.
     */
    private int start_delta_x = 0;
    /**
     * Indicator translation per page. Indices up to num_pages-1 are read, and the midpoint tests
     * treat later entries as lying further right.
     */
    public List<Integer> page_positions = new ArrayList<Integer>();
    
    /**
     * Compared with the messaging settings indicator id to pick a different indicator placement;
     * indicator is null when root_view has no such child, and every use checks for that.
     */
    private int indicator_id;
    private View indicator;
    
    /**
     * Receives the new index each time cur_page changes, during a move or on release.
     */
    public PageChangeListener pageChangeListener = null;
    
    public MessagingWidget mw = null;
    
    // Transient properties
    private Object mToken;
    /**
     * When true, ACTION_UP and ACTION_MOVE are skipped entirely, while ACTION_DOWN and
     * ACTION_CANCEL still run.
     */
    public boolean blocked = false;
    /**
     * Reference x for deltaX; it moves to the current point when a swipe starts and after each
     * page change.
     */
    private float mDownX;
    /**
     * Set together with mDownX except at page changes, where it keeps the older point; their
     * difference is added into target_indicator_pos.
     */
    private float mActualDownX;
    private float mDownY;
    /**
     * Set once a drag passes the slop mostly horizontally; the distance checks on release require
     * it.
     */
    private boolean mSwiping;
    private VelocityTracker mVelocityTracker;
    /**
     * Current overscroll translation of the view; it is added to each incoming event's location
     * before handling and cleared on release or cancel.
     */
    private float mTranslationX;
    private int mSwipingSlop;
    
    /**
     * needs_reset is set when a page change injects a synthetic ACTION_UP; that UP turns it into
     * ignore_move, which drops further moves until a real ACTION_UP clears it, so one gesture
     * changes at most one page while dragging.
     */
    boolean needs_reset = false;
    boolean ignore_move = false;
    
    /**
     * The callback interface used by {@link PagingSwipeDismissTouchListener} to inform its client
     * about a dismissal of the view.
     */
    public interface DismissCallbacks {
        /**
         * Called to determine whether the view with the given token can be dismissed.
         */
        boolean canDismiss(Object token);

        /**
         * Called when the user has dismissed the view.
         * @param view The dismissed view
         * @param token The current token of the listener
         */
        void onDismiss(View view, Object token);
    }

    /**
     * Constructs a new paging swipe-to-dismiss touch listener for the given view.
     *
     * @param view        The view that is paged and can be dismissed.
     * @param indicator_id Resource id of the view housing the indicator
     * @param root_view   The view in which the indicator is looked up.
     * @param tag         The token passed to the callbacks.
     * @param callbacks   The callback to trigger when the user has dismissed the view.
     */
    public PagingSwipeDismissTouchListener(View view, int indicator_id, View root_view, Object tag, DismissCallbacks callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(view.getContext());
        // Fixed at 5 pixels rather than the scaled touch slop from vc.
        mSlop = 5;
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mAnimationTime = view.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        mView = view;
        this.indicator_id = indicator_id;
        this.indicator = root_view.findViewById(indicator_id);
        mToken = tag;
        mCallbacks = callbacks;
        // Resets translation and alpha so a reused view, and its indicator, start fully visible
        // and in place.
        this.mView.setTranslationX(0.0f);
		this.mView.setAlpha(1.0f);
		
		if(indicator!=null) {
			this.indicator.setAlpha(1.0f);
		}
    }

    final void performDismiss() {
    	// After dismissView the token is a Boolean holding the dismiss direction, so that is what
    	// onDismiss receives.
    	mCallbacks.onDismiss(mView, mToken);
    }
    
    /**
     * Slides the view one full width off in the given direction while fading it out, and calls
     * performDismiss when the animation ends; the indicator is hidden at once through its alpha.
     */
    public void dismissView(final boolean dismissRight) {
    	if (mViewWidth < 2) {
            mViewWidth = mView.getWidth();
        }
        // Later canDismiss calls also receive this Boolean instead of the tag passed to the
        // constructor.
        mToken = new Boolean(dismissRight);
        mView.animate()
                .translationX(dismissRight ? mViewWidth : -mViewWidth)
                .alpha(0)
                .setDuration(mAnimationTime)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The view's property animator keeps its listener, so it is cleared here;
                        // otherwise later snap-back animations on this view would call
                        // performDismiss again.
                        mView.animate().setListener(null);
                        performDismiss();
                    }
                });
        
        if(indicator!=null) {
        	this.indicator.setAlpha(0f);
        }

        
    }
    
    /**
     * Shows the indicator only when paging is on and num_pages is nonzero; call it after setting
     * those fields.
     */
    public void init() {
    	if(indicator==null) {
    		return;
    	}
    	if(num_pages==0 || !do_paging) {
        	indicator.setVisibility(View.INVISIBLE);
        } else {
        	indicator.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Returns true for ACTION_DOWN and for moves handled as a swipe so further events keep
     * arriving; every other path, including a caught exception, returns false.
     */
    @Override
    public boolean onTouch(final View touched_view, MotionEvent motionEvent) {
        try {
        	motionEvent.offsetLocation(mTranslationX, 0);
        	
        	// Read lazily because the width is 0 until layout; a width below 2 keeps mViewWidth at
        	// 1.
        	if (mViewWidth < 2) {
                mViewWidth = mView.getWidth();
            }

        	Log.i("TOUCHLISTENER", "action: " + motionEvent.getActionMasked());
            Log.i("TOUCHLISTENER", "");
            Log.i("TOUCHLISTENER", "map: 2, 255, 2, 9");
            
            switch (motionEvent.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                	start_page_pos = cur_indicator_pos;//set initial pos
                	Log.e("TouchListener", "ACTION_DOWN");
                	if(!do_paging) {
                		num_pages = 1;
                	}
                	// Remember where the motion event started
                    mDownX = motionEvent.getRawX();
                    mDownY = motionEvent.getRawY();
                    Log.e("TouchListener", mDownX + "," + mDownY);
                    mActualDownX = mDownX;
                    // Recycles a tracker left over from an earlier gesture before a new one
                    // starts.
                    if(mVelocityTracker != null) {
                    	mVelocityTracker.recycle();
                    	mVelocityTracker = null;
                    }
                    // A tracker is created only when the view may be dismissed. Without one,
                    // ACTION_UP and ACTION_CANCEL return early, and ACTION_MOVE tries again to
                    // create one.
                    if (mCallbacks.canDismiss(mToken)) {
                        mVelocityTracker = VelocityTracker.obtain();
                        mVelocityTracker.addMovement(motionEvent);
                        if(mVelocityTracker == null) {
                			Log.d("TOUCHLISTENER", "vel tracker NULL | action_down");
                			return false;
                		}
                    }
                    return true;
                }

                case MotionEvent.ACTION_CANCEL: {
                	Log.d("TouchListener", "ACTION_CANCEL");
                	// Without a tracker nothing is reset, and the view and indicator stay where
                	// they are.
                	if(mVelocityTracker == null) {
            			Log.d("TOUCHLISTENER", "vel tracker NULL | action_canceled");
            			break;
            		}
                	Log.d("TOUCHLISTENER", "action_canceled");
                    mView.animate()
                            .translationX(0)
                            .alpha(1)
                            .setDuration(mAnimationTime)
                            .setListener(null);
                    
                    // move the indicator back to the current page
					if(indicator!=null) {
				    	indicator.setAlpha(1.0f);
				    	Log.e("PSDTL", "Animating indicator to " + cur_indicator_pos);
				    	int offs = 0;
				    	// The messaging settings indicator sits half of 68dp to the right; at a
				    	// density of 2 that is 136 / 2 = 68 pixels.
				    	if(indicator_id==R.id.appwidget_messaging_settings_indicator) {
				    		offs = (int) Util.convertDpToPixel(68, mView.getContext())/2;
				    	}
				    	indicator.animate().alpha(1.0f).translationX(offs+cur_indicator_pos);
				    	
				    	if(num_pages==0 || !do_paging) {
				        	indicator.setVisibility(View.INVISIBLE);
				        } else {
				        	indicator.setVisibility(View.VISIBLE);
				        }
				    	
				    }
            
                    // Clears the gesture state so the next ACTION_DOWN starts fresh.
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                    mTranslationX = 0;
                    mDownX = 0;
                    
                    mActualDownX = mDownX;
                    
                    mDownY = 0;
                    mSwiping = false;
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    if(blocked) {
                    	break;
                    }
                	Log.e("TouchListener", "ACTION_UP");
                    
                    // A synthetic UP from a page change arrives with needs_reset set and switches
                    // moves off; a real UP with it clear switches them back on.
                    if(needs_reset) {
                    	ignore_move = true;
                    	needs_reset = false;
                    } else {
                    	ignore_move = false;
                    }

                     // Compute velocity.
                	
                	if(mVelocityTracker == null) {
            			Log.d("TOUCHLISTENER", "vel tracker NULL | action_up");
            			break;
            		}
                	
                	Log.d("TOUCHLISTENER", "action_up");
                	
                	// Measured from mDownX, which may have moved when the swipe began or at a page
                	// change, so it is the drag since the last reference point.
                	float deltaX = motionEvent.getRawX() - mDownX;
                    mVelocityTracker.addMovement(motionEvent);
                    // Units of 1000 give velocities in pixels per second, matching
                    // mMinFlingVelocity and mMaxFlingVelocity.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocityX = mVelocityTracker.getXVelocity();
                    float absVelocityX = Math.abs(velocityX);
                    float absVelocityY = Math.abs(mVelocityTracker.getYVelocity());
                    boolean dismiss = false;
                    boolean dismissRight = false;
                    
                    if(!do_paging) {
                		num_pages = 1;
                	}
                    
                    // Both bounds stay 0 when there are no pages or no positions.
                    int last_page_pos = 0;
                    int first_page_pos = 0;
                    if(num_pages > 0 && !page_positions.isEmpty()) {
                    	last_page_pos = page_positions.get(num_pages-1);
                    	if(!page_positions.isEmpty()) {
	                    	first_page_pos = page_positions.get(0);
	                    }
                    }
                    float target_indicator_pos = cur_indicator_pos + deltaX + (mActualDownX - mDownX);
                    
                    // A rightward drag beyond a quarter of the width, for example more than 270 px
                    // on a 1080 px view, dismisses to the right from the last page at or past its
                    // position, and otherwise advances one page.
                    if (deltaX > mViewWidth / 4 && mSwiping && num_pages > 0) {
                        if(cur_page == num_pages-1 && target_indicator_pos>=last_page_pos) {
                        	dismiss = true;
                            dismissRight = deltaX > 0;
                        } else {
                            cur_page++;
                            
                            cur_indicator_pos = page_positions.get(cur_page);
                            if(pageChangeListener != null) {
                            	pageChangeListener.onPageSelected(cur_page);
                            }
                        }
                    } else if (Math.abs(deltaX) > mViewWidth / 4 && mSwiping && num_pages > 0) {
                        if(cur_page == 0 && target_indicator_pos<first_page_pos) {
                        	dismiss = true;
                            dismissRight = deltaX > 0;
                        } else if(cur_page>0) {
                            cur_page--;
                            cur_indicator_pos = page_positions.get(cur_page);
                            if(pageChangeListener != null) {
                            	pageChangeListener.onPageSelected(cur_page);
                            }
                        }
                    } else if (mMinFlingVelocity <= absVelocityX && absVelocityX <= mMaxFlingVelocity
                            && absVelocityY < absVelocityX) {
                        // dismiss only if flinging in the same direction as dragging
                        dismiss = ((cur_page==0 && target_indicator_pos<=first_page_pos && velocityX<0 && deltaX<0)
                        		|| (cur_page==num_pages-1 && target_indicator_pos>=last_page_pos && velocityX>0 && deltaX>0));
                        // Direction taken from the sign of the fling velocity.
                        dismissRight = mVelocityTracker.getXVelocity() > 0;
                        // A fling that does not dismiss moves one page in its direction when a
                        // page exists that way.
                        if(!dismiss && num_pages > 0) {
                        	if(cur_page < num_pages-1 && dismissRight && velocityX>0 && deltaX>0) {
                        		cur_page++;
                                cur_indicator_pos = page_positions.get(cur_page);
                                if(pageChangeListener != null) {
                                	pageChangeListener.onPageSelected(cur_page);
                                }
                        	}
                        	if(cur_page > 0 && !dismissRight && velocityX<0 && deltaX<0) {
                                cur_page--;
                                cur_indicator_pos = page_positions.get(cur_page);
                                if(pageChangeListener != null) {
                                	pageChangeListener.onPageSelected(cur_page);
                                }
                        	}
                        }
                    }
                    
                    if (dismiss) {
                    	dismissView(dismissRight);
                    } else if (mSwiping) {
                        // cancel
                        mView.animate()
                                .translationX(0)
                                .alpha(1)
                                .setDuration(mAnimationTime)
                                .setListener(null);
                        // move the indicator to the current page
                        if(indicator!=null) {
                        	indicator.setAlpha(1.0f);
                        	
                        	// For the messaging settings indicator, the position comes from the
                        	// displayed name's index in mw.totalNameList rather than from
                        	// page_positions.
                        	if(indicator_id == R.id.appwidget_messaging_settings_indicator) {
                        		
                        		int iconBorderWidth = (int)Util.convertDpToPixel(68, mView.getContext());
                        		int half = iconBorderWidth/2;
                        		int item_pos = mw.totalNameList.indexOf(mw.displayed_name);
                        		// Number of 90dp slots that fit the display width, capped at the
                        		// list size; for example 1080 px at density 3 gives 1080 / 270 =
                        		// 4.
                        		int total_visible_names = Util.getDisplayWidth(mView.getContext()) / (int)Util.convertDpToPixel(90, mView.getContext());
                        		if(total_visible_names > mw.totalNameList.size()) {
                        			total_visible_names = mw.totalNameList.size();
                        		}
                        		
                        		// Names before the final visible window place the indicator at the
                        		// first slot, offset by half of 68dp.
                        		if(mw.totalNameList.size() > total_visible_names && item_pos < (mw.totalNameList.size()-total_visible_names)) {
                        			Log.e("PSDTL", "Animating indicator to position 0");
                        			indicator.animate().translationX(half);
                        		} else {
                        			// Slot index inside the final window; with 6 names, 4 visible
                        			// and item_pos 5 this is 4 - 1 = 3, so 3 * 270 = 810 plus a
                        			// half of 204 gives 912 at density 3.
                        			int scroll_dist = total_visible_names - (mw.totalNameList.size()-item_pos);
                        			int new_pos = (scroll_dist*(int)Util.convertDpToPixel(90, mView.getContext()));
	                        		Log.e("PSDTL", "Animating indicator to position " + new_pos);
	                        		indicator.animate().translationX(new_pos+half);
                        		}
                        		
                        	} else {
                        		Log.e("PSDTL", "Animating indicator to " + cur_indicator_pos);
                        		indicator.animate().alpha(1.0f).translationX(cur_indicator_pos+0);
                        		
                        	}
                        	if(num_pages==0 || !do_paging) {
	                        	indicator.setVisibility(View.INVISIBLE);
	                        } else {
	                        	indicator.setVisibility(View.VISIBLE);
	                        }
                        }
                    }
                    if(mVelocityTracker!=null) {
                    	mVelocityTracker.recycle();
                    	mVelocityTracker = null;
                    }
                    mTranslationX = 0;
                    mDownX = 0;
                    mActualDownX = mDownX;
                    mDownY = 0;
                    // Cleared so the next overscroll measures its translation from its own
                    // starting point.
                    start_delta_x = 0;
                    mSwiping = false;
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                	if(blocked) {
                    	break;
                    }
                    
                	Log.e("TouchListener", mDownX + "," + mDownY);
                    // Moves after a synthetic page-change UP are dropped until a real ACTION_UP.
                    if(needs_reset || ignore_move) {
                    	break;
                    }
                	Log.d("TouchListener", "ACTION_MOVE");
                	// When ACTION_DOWN did not create a tracker, the gesture restarts from this
                	// event if dismissal is now allowed.
                	if(mVelocityTracker == null) {
                		if(mCallbacks.canDismiss(mToken)) {
	                    	mVelocityTracker = VelocityTracker.obtain();
			                mVelocityTracker.addMovement(motionEvent);
			                mDownX = motionEvent.getRawX();
			                mDownY = motionEvent.getRawY();
			                mActualDownX = mDownX;
                		} else {
                			break;
                		}
                	}
                    
                    if(!do_paging) {
                		num_pages = 1;
                	}
                	mVelocityTracker.addMovement(motionEvent);
                    float deltaX = motionEvent.getRawX() - mDownX;
                    float deltaY = motionEvent.getRawY() - mDownY;
                    
                    // A swipe starts once horizontal movement exceeds the 5 px slop and vertical
                    // movement is under half of it; dx 8 with dy 3 starts one, dx 8 with dy 4 does
                    // not.
                    if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                        mSwiping = true;
                        if(num_pages > 0 && page_positions.size()>0) {
	                    	// Resyncs the indicator position with the current page at the start of
	                    	// each swipe.
	                    	cur_indicator_pos = page_positions.get(cur_page);
	                    }
                        mSwipingSlop = (deltaX > 0 ? mSlop : -mSlop);
                        // The reference point moves here and deltaX is zeroed, so the swipe is
                        // measured from the point where it was recognised.
                        mDownX = motionEvent.getRawX();
                        mActualDownX = mDownX;
                        if (mView != null) {
                            if (mView.getParent() != null) {
                                // Keeps the parent from taking over the gesture once this listener
                                // owns the horizontal drag.
                                mView.getParent().requestDisallowInterceptTouchEvent(true);
                            }
                            // Cancel the view's own touch handling
                            MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                            // Sends a cancel to the view, keeping the pointer index in bits 8 and
                            // up, so its own touch handling for this gesture ends.
                            cancelEvent.setAction(MotionEvent.ACTION_CANCEL | (motionEvent.getActionIndex() << 8));
                            mView.onTouchEvent(cancelEvent);
                            cancelEvent.recycle();
                        }
                        deltaX = 0;
                        
                    }
                    if (mSwiping) {
                    	int first_page_pos = 0;
                    	int last_page_pos = 0;
                        if(num_pages > 0) {
                        	// An empty list gets a single 0, which serves as both bounds for one
                        	// page.
                        	if(page_positions.size()==0) {
                        		Log.e("PSDTL", "HACK: adding a 0 to page_positions");
                        		page_positions.add(0);
                        	}
	                    	last_page_pos = page_positions.get(num_pages-1);
	                    	if(!page_positions.isEmpty()) {
	                    		first_page_pos = page_positions.get(0);
	                    	}
	                    }
                        Log.e("PSDTL", "last_page_pos: " + last_page_pos + ", first_page_pos: " + first_page_pos);
                        float target_indicator_pos = cur_indicator_pos + deltaX + (mActualDownX - mDownX);
                        // Overscroll: dragging back from the first page at or before its position,
                        // or forward from the last page at or past its position; only then does
                        // the view itself move.
                        if((deltaX<0 // going left (back)
                        		&& cur_page==0 // but the current page is the first
                        		&& target_indicator_pos<=first_page_pos) // and the new pos is at or before the first pos
                        		|| (deltaX>0 // going right (front)
                        		&& cur_page==num_pages-1 // but the current page is the last
                        		&& target_indicator_pos>=last_page_pos)) { // and the new pos is at or past the last pos
                        	
                        	// Captures the deltaX where overscroll began; entering at -40 and
                        	// reaching -140 gives a translation of -100.
                        	if(start_delta_x==0) {
                        		start_delta_x = (int)deltaX;
                        	}
                        	
                        	mTranslationX = deltaX - start_delta_x;
                        	mView.setTranslationX(mTranslationX);
                        	// Alpha falls to 0 at half the width: with width 1000, a translation
                        	// of 250 gives 1 - 0.5 = 0.5, and 500 or more gives 0.
                        	float new_alpha = Math.max(0, Math.min(1, 1 - 2.0f * Math.abs(mTranslationX) / mViewWidth));
                            mView.setAlpha(new_alpha);
                            
	                        if(indicator!=null) {
	                            indicator.setAlpha(new_alpha);
	                        }
                        	
                            return true;
                        }
                        
                        // Back within the pages, so the overscroll start is cleared and full
                        // opacity restored.
                        start_delta_x = 0;
                        mView.setAlpha(1.0f);
                        if(indicator!=null) {
	                    	indicator.setAlpha(1.0f);
	                    }
                        
	                    Log.e("PSDTL", "Setting indicator to " + target_indicator_pos);
	                    
		                int offsss = 0;
		                if(indicator_id==R.id.appwidget_messaging_settings_indicator) {
		                	if(offsss==0) {
		                		offsss = (int)Util.convertDpToPixel(68, mView.getContext())/2;
		                	}
		                }
		                if(indicator!=null) {
		                	// While paging, the indicator tracks the finger directly rather than
		                	// animating.
		                	indicator.setTranslationX(offsss+target_indicator_pos);
		                }
	                    
	                    //target_indicator_pos is the position of the scroll thumb
	                    if(cur_page>0 && num_pages>0) {
	                    	int prev_page_pos = page_positions.get(cur_page-1);
	                    	
		                    //if you pass the median anywhere to the left, decrement
		                    if(target_indicator_pos < (cur_indicator_pos+prev_page_pos)/2) {
		                    	cur_page--;
		                    	
		                    	Log.e("PSDTL", "page decrement event");
		                    	cur_indicator_pos = prev_page_pos;
		                    	//restore down position
			                    mDownX = motionEvent.getRawX();
				                mDownY = motionEvent.getRawY();
				                if(pageChangeListener!=null) {
		                    		pageChangeListener.onPageSelected(cur_page);
		                    	}
		                        MotionEvent upEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis()+100, MotionEvent.ACTION_UP, mDownX, mDownY, 0);
		                    	// Set before dispatching because the UP handler reads it during
		                    	// the dispatch and then blocks further moves.
		                    	needs_reset = true;
		                        touched_view.dispatchTouchEvent(upEvent);
		                        upEvent.recycle();
		                    }
	                    }
	                    
	                    if(cur_page<(num_pages-1) && num_pages>0) {
	                    	int next_page_pos = page_positions.get(cur_page+1);
	                    	
		                    //if you pass the median anywhere to the right, increment
		                    if(target_indicator_pos > (cur_indicator_pos+next_page_pos)/2) {
		                    	cur_page++;
		                    	Log.e("PSDTL", "page increment event");
		                    	cur_indicator_pos = next_page_pos;
		                    	//restore down position
			                    mDownX = motionEvent.getRawX();
				                mDownY = motionEvent.getRawY();
				                if(pageChangeListener!=null) {
		                    		pageChangeListener.onPageSelected(cur_page);
		                    	}
		                        MotionEvent upEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis()+100, MotionEvent.ACTION_UP, mDownX, mDownY, 0);
		                    	needs_reset = true;
		                        touched_view.dispatchTouchEvent(upEvent);
		                        upEvent.recycle();
		                    	return true;
		                    }
	                    }
	                    return true;
	                }
                    // Moves that have not become a swipe fall through to return false.
                    break;
                }
            }
        } catch(Exception e) {
        	e.printStackTrace();
        }
        return false;
    }
}
