package com.fenverex.lockscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * A ListView whose rows are reordered by dragging: a long press lifts the row (a picture of it
 * follows the finger), and each time it passes the top of the row above or below, the two swap
 * places in the list given to setCheeseList (in place) and the adapter is told. Letting go drops
 * the row where it is. The adapter must have stable ids that follow the items, as TodoListAdapter
 * and MaterialDesignDialog give, since the lifted row is followed by its id. Near the top or the
 * bottom edge the list scrolls while a row is held there.
 */
public class DynamicListView extends ListView {

	private static final int INVALID_ID = -1;
	private static final int INVALID_POINTER_ID = -1;

	/** Scroll step, in dp, while a lifted row is held at an edge. */
	private static final int SMOOTH_SCROLL_AMOUNT_AT_EDGE = 15;

	private ArrayList mCheeseList;

	private int mDownY = -1;
	private int mLastEventY = -1;
	/** How far the picture has moved from where the row was lifted, in swaps already done. */
	private int mTotalOffset = 0;
	private boolean mCellIsMobile = false;
	private int mActivePointerId = INVALID_POINTER_ID;
	private int mSmoothScrollAmountAtEdge;

	private long mAboveItemId = INVALID_ID;
	private long mMobileItemId = INVALID_ID;
	private long mBelowItemId = INVALID_ID;

	private BitmapDrawable mHoverCell;
	private Rect mHoverCellCurrentBounds;
	private Rect mHoverCellOriginalBounds;

	public DynamicListView(Context context) {
		super(context);
		init(context);
	}

	public DynamicListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DynamicListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		setOnItemLongClickListener(mOnItemLongClickListener);
		mSmoothScrollAmountAtEdge = (int) (SMOOTH_SCROLL_AMOUNT_AT_EDGE * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * The list the adapter shows; dragging reorders it.
	 */
	public void setCheeseList(ArrayList cheeseList) {
		mCheeseList = cheeseList;
	}

	private final AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			mTotalOffset = 0;
			mMobileItemId = getAdapter().getItemId(position);
			mHoverCell = getAndAddHoverView(view);
			view.setVisibility(INVISIBLE);
			mCellIsMobile = true;
			updateNeighborViewsForId(mMobileItemId);
			return true;
		}
	};

	/** A picture of the row, drawn over the list where the row is. */
	private BitmapDrawable getAndAddHoverView(View v) {
		int w = v.getWidth();
		int h = v.getHeight();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));

		BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
		mHoverCellOriginalBounds = new Rect(v.getLeft(), v.getTop(), v.getLeft() + w, v.getTop() + h);
		mHoverCellCurrentBounds = new Rect(mHoverCellOriginalBounds);
		drawable.setBounds(mHoverCellCurrentBounds);
		return drawable;
	}

	/** Remembers the ids of the rows above and below the lifted one. */
	private void updateNeighborViewsForId(long itemId) {
		int position = getPositionForId(itemId);
		mAboveItemId = position > 0 ? getAdapter().getItemId(position - 1) : INVALID_ID;
		mBelowItemId = position >= 0 && position + 1 < getAdapter().getCount() ? getAdapter().getItemId(position + 1) : INVALID_ID;
	}

	/** The row view now showing the item with this id, or null when it is off screen. */
	private View getViewForId(long itemId) {
		int first = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			if (getAdapter().getItemId(first + i) == itemId)
				return getChildAt(i);
		}
		return null;
	}

	private int getPositionForId(long itemId) {
		for (int i = 0; i < getAdapter().getCount(); i++) {
			if (getAdapter().getItemId(i) == itemId)
				return i;
		}
		return -1;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHoverCell != null)
			mHoverCell.draw(canvas);
	}

	/** Rows are re-bound after a swap: the one under the picture stays hidden. */
	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		if (mCellIsMobile && getAdapter() != null) {
			int first = getFirstVisiblePosition();
			for (int i = 0; i < getChildCount(); i++) {
				boolean mobile = getAdapter().getItemId(first + i) == mMobileItemId;
				getChildAt(i).setVisibility(mobile ? INVISIBLE : VISIBLE);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = (int) event.getY();
				mActivePointerId = event.getPointerId(0);
				break;
			case MotionEvent.ACTION_MOVE:
				if (mActivePointerId == INVALID_POINTER_ID)
					break;
				int pointerIndex = event.findPointerIndex(mActivePointerId);
				if (pointerIndex < 0)
					break;
				mLastEventY = (int) event.getY(pointerIndex);
				if (mCellIsMobile) {
					int deltaY = mLastEventY - mDownY;
					mHoverCellCurrentBounds.offsetTo(mHoverCellOriginalBounds.left,
							mHoverCellOriginalBounds.top + deltaY + mTotalOffset);
					mHoverCell.setBounds(mHoverCellCurrentBounds);
					invalidate();
					handleCellSwitch();
					handleMobileCellScroll();
					return false;
				}
				break;
			case MotionEvent.ACTION_UP:
				touchEventsEnded();
				break;
			case MotionEvent.ACTION_CANCEL:
				touchEventsEnded();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// The finger that holds the row went up: drop the row.
				if (event.getPointerId(event.getActionIndex()) == mActivePointerId)
					touchEventsEnded();
				break;
			default:
				break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * When the picture's top passes the top of the row below or above, that row and the lifted
	 * one swap places.
	 */
	private void handleCellSwitch() {
		int deltaY = mLastEventY - mDownY;
		int deltaYTotal = mHoverCellOriginalBounds.top + mTotalOffset + deltaY;

		View belowView = getViewForId(mBelowItemId);
		View mobileView = getViewForId(mMobileItemId);
		View aboveView = getViewForId(mAboveItemId);

		boolean isBelow = mBelowItemId != INVALID_ID && belowView != null && deltaYTotal > belowView.getTop();
		boolean isAbove = mAboveItemId != INVALID_ID && aboveView != null && deltaYTotal < aboveView.getTop();
		if (!isBelow && !isAbove)
			return;

		int from = getPositionForId(mMobileItemId);
		int to = getPositionForId(isBelow ? mBelowItemId : mAboveItemId);
		if (mCheeseList == null || from < 0 || to < 0 || mobileView == null) {
			updateNeighborViewsForId(mMobileItemId);
			return;
		}
		swapElements(mCheeseList, from, to);
		((BaseAdapter) getAdapter()).notifyDataSetChanged();

		mDownY = mLastEventY;
		mTotalOffset += deltaY;
		updateNeighborViewsForId(mMobileItemId);
	}

	private static void swapElements(ArrayList list, int indexOne, int indexTwo) {
		Object temp = list.get(indexOne);
		list.set(indexOne, list.get(indexTwo));
		list.set(indexTwo, temp);
	}

	/** Scrolls one step when the picture is held at the top or the bottom edge. */
	private boolean handleMobileCellScroll() {
		int offset = computeVerticalScrollOffset();
		int height = getHeight();
		int extent = computeVerticalScrollExtent();
		int range = computeVerticalScrollRange();
		int hoverViewTop = mHoverCellCurrentBounds.top;
		int hoverHeight = mHoverCellCurrentBounds.height();

		if (hoverViewTop <= 0 && offset > 0) {
			smoothScrollBy(-mSmoothScrollAmountAtEdge, 0);
			return true;
		}
		if (hoverViewTop + hoverHeight >= height && (offset + extent) < range) {
			smoothScrollBy(mSmoothScrollAmountAtEdge, 0);
			return true;
		}
		return false;
	}

	/** Drops the lifted row where it now is. */
	private void touchEventsEnded() {
		mActivePointerId = INVALID_POINTER_ID;
		if (!mCellIsMobile)
			return;
		View mobileView = getViewForId(mMobileItemId);
		mCellIsMobile = false;
		if (mobileView != null)
			mobileView.setVisibility(VISIBLE);
		mAboveItemId = INVALID_ID;
		mMobileItemId = INVALID_ID;
		mBelowItemId = INVALID_ID;
		mHoverCell = null;
		mTotalOffset = 0;
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).setVisibility(VISIBLE);
		invalidate();
	}
}
