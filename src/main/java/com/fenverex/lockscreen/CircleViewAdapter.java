/*
 * Binds a list of round icons, one CircleInfo per title, to a RecyclerView. Drawables are filled
 * in lazily from the contact photo, the cached icon, a loaded bitmap or a placeholder. Binding
 * makes a circle glow when its title is in mw.names. A tap scrolls the names list and slides the
 * indicator to the matching slot, and a long press starts a drag onto the target icon that removes
 * the contact. The adapter shares state with mw: totalNameList, icons, animating_indicator, and
 * the page and blocked fields of the paging listener it holds.
 */
package com.fenverex.lockscreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CircleViewAdapter extends RecyclerView.Adapter<CircleViewAdapter.CircleViewHolder> {

	public static String TAG = "CircleViewAdapter";
    private List<CircleInfo> circleInfoList;
	LockScreenService activity;
	MessagingWidget mw;

	/**
	 * While this stays true, each bound view scales in from zero. It is cleared 250 ms after a
	 * bind that saw it true.
	 */
	public boolean first = true;

	public HashMap contact_bitmaps;

	public class CircleViewHolder extends RecyclerView.ViewHolder {
		protected CircularImageView civ;
		public TextView count;
		public ImageView pkgIcon;
		public View packageView;

		/**
		 * Tints the circle background with LockscreenWidget.SMALL_FLAT_COLOR. The photo starts
		 * without glow, and the count and package icon start hidden.
		 */
		public CircleViewHolder(View v) {
			super(v);
			packageView = v;
			View circle = v.findViewById(R.id.circle);
			circle.getBackground().setColorFilter(new PorterDuffColorFilter(Color.parseColor(LockscreenWidget.SMALL_FLAT_COLOR), PorterDuff.Mode.SRC_ATOP));

			civ = (CircularImageView) v.findViewById(R.id.person_photo);
			civ.darken = false;
			civ.glowalpha = 0;
			civ.invalidate();
			count = (TextView) v.findViewById(R.id.count);
			count.setVisibility(View.INVISIBLE);
			pkgIcon = (ImageView) v.findViewById(R.id.pkg_icon);
			pkgIcon.setVisibility(View.INVISIBLE);
		}
	}

    public CircleViewAdapter(LockScreenService activity, List<CircleInfo> circleInfoList, MessagingWidget mw) {
        this.circleInfoList = circleInfoList;
		this.activity = activity;
		this.mw = mw;
		// circleInfoList must not be null here, because populate_drawables calls size() on it;
		// only getItemCount tolerates null. The no-argument Handler it creates needs a Looper on
		// the calling thread.
		populate_drawables();
    }

    public int getItemCount() {
        return (null != circleInfoList ? circleInfoList.size() : 0);
    }

    public void onBindViewHolder(CircleViewHolder avh, int i) {
        CircleInfo ci = circleInfoList.get(i);
		// A circle not reached by the preload is loaded synchronously during the bind. Its
		// drawable can still end up null if no placeholder is returned.
		if (ci.drawable != null)
			avh.civ.setImageDrawable(ci.drawable);
		else {
			populate_drawable(ci);
			avh.civ.setImageDrawable(ci.drawable);
		}

		// The glow value is reset in both branches because recycled holders keep the value from
		// the item they showed before.
		if (mw.names.contains(ci.title)) {
			avh.civ.glowalpha = 1;
			avh.civ.invalidate();
		} else {
			avh.civ.glowalpha = 0;
			avh.civ.invalidate();
		}

		final CircleInfo info = ci;

		avh.packageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {


					ViewGroup bar = (ViewGroup) activity.tempView.findViewById(R.id.bar);
					RecyclerView rv = (RecyclerView) activity.tempView.findViewById(R.id.names_list);
					int pos = mw.totalNameList.indexOf(info.title);

					final View indic = activity.tempView.findViewById(R.id.expand);
					// The indicator offset is half of 68 dp, and max is the number of 90 dp slots
					// that fit across the display, capped at the list size.
					int initial_offset = (int) Util.convertDpToPixel(68, activity) / 2;
					int max = Util.getDisplayWidth(LockScreenService.mContext) / (int) Util.convertDpToPixel(90, activity);
					if (max > mw.totalNameList.size()) max = mw.totalNameList.size();

					int animated_offset;

					final Handler mHandler = new Handler();


					// Only the last max names map to distinct slots. With 8 names and max 4,
					// positions 0 to 4 all land in slot 0. Position 5 gives (4-(8-5))*90dp, which
					// is slot 1, and position 7 gives slot 3.
					if (mw.totalNameList.size() > max && pos < mw.totalNameList.size() - max) { // all the way to left!
						Log.e(TAG, "Animating indicator to position 0");
						// The flag is cleared either when the animation ends or after a one-second
						// fallback, whichever comes first.
						mw.animating_indicator = true;
						mHandler.postDelayed(new Runnable() {
							public void run() {
								mw.animating_indicator = false;
							}
						}, 1000);
						indic.animate().translationX(initial_offset).setListener(new AnimatorListenerAdapter() {
							public void onAnimationEnd(Animator animation) {
								super.onAnimationEnd(animation);
								mw.animating_indicator = false;
								mw.displayMessagesFromScrollPos();
								// A ViewPropertyAnimator keeps its listener for later animations,
								// so the listener is removed to stop the next move from calling
								// displayMessagesFromScrollPos again.
								indic.animate().setListener(null);
							}
						});
					} else {
						animated_offset = (max - (mw.totalNameList.size() - pos)) * (int) Util.convertDpToPixel(90, activity);
						Log.e(TAG, "Animating indicator to position " + animated_offset);
						mw.animating_indicator = true;
						mHandler.postDelayed(new Runnable() {
							public void run() {
								mw.animating_indicator = false;
							}
						}, 1000);
						indic.animate().translationX(animated_offset + initial_offset).setListener(new AnimatorListenerAdapter() {
							public void onAnimationEnd(Animator animation) {
								super.onAnimationEnd(animation);
								mw.animating_indicator = false;
								mw.displayMessagesFromScrollPos();
								indic.animate().setListener(null);
							}
						});
					}

					// The list scroll and the paging listener's current page both follow the
					// tapped position.
					rv.smoothScrollToPosition(pos);


					((PagingSwipeDismissTouchListener) mw.sdtl).cur_page = pos;
				} catch (Exception e) {
					// Any failure during the lookups or animation is logged, and the click is
					// dropped.
					Log.e(TAG, "Failed to handle click on " + info.title, e);
				}
			}
		});

		avh.packageView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Log.e(TAG, "Long click on " + info.title);

				// Everything except the pressed circle fades out while it is dragged.
				final View interstitial = activity.tempView.findViewById(R.id.message_main);
				interstitial.animate().alpha(0);

				final View indic = activity.tempView.findViewById(R.id.expand);
				indic.animate().alpha(0);

				final RecyclerView rv = (RecyclerView) activity.tempView.findViewById(R.id.names_list);

				for (int i = 0; i < rv.getChildCount(); i++) {

					View child = rv.getChildAt(i);
					if (child != v) child.animate().alpha(0);
				}

				// Stopping the parent and the paging listener from taking the touch keeps the
				// following move events coming to this view.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				((PagingSwipeDismissTouchListener) mw.sdtl).blocked = true;

				// During the drag the target shows ham_bg as the drop zone, and the settings and
				// camera icons are hidden.
				final ImageView target = ((ImageView) activity.tempView.findViewById(R.id.target));
				target.setImageResource(R.drawable.ham_bg);
				final ImageView settings = ((ImageView) activity.tempView.findViewById(R.id.settings_icon));
				settings.setVisibility(View.INVISIBLE);
				final ImageView camera = ((ImageView) activity.tempView.findViewById(R.id.action_icon));
				camera.setVisibility(View.INVISIBLE);

				// drag the circle; dropping it on the target removes the contact
				v.setOnTouchListener(new View.OnTouchListener() {
					// These hold the raw position from the first touch event seen after the long
					// press; -1 means none has been seen yet.
					int initx = -1, inity = -1;

					@Override
					public boolean onTouch(View v, MotionEvent event) {

						if (initx == -1 && inity == -1) {
							initx = (int) event.getRawX();
							inity = (int) event.getRawY();
						}
						if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

							// The position is read before translation is reset. The reset
							// animates, so getX and getY still give the dropped spot.
							int x = (int) v.getX();
							int y = (int) v.getY();

							v.animate().translationX(0).translationY(0);

							interstitial.animate().alpha(1);

							indic.animate().alpha(1);

							for (int i=0;i<rv.getChildCount(); i++) {

								View child = rv.getChildAt(i);
								child.animate().alpha(1);
							}

							int circle_x = (int) target.getX();
							int circle_y = (int) target.getY();

							// The distance is measured between the top-left corners in pixels. For
							// example, a circle at (300,500) and a target at (360,580) give a
							// distance of exactly 100, which does not count as a drop.
							double dist = Math.sqrt((circle_x - x) * (circle_x - x) + (circle_y - y) * (circle_y - y));

							Log.e(TAG, x + "," + y + " : " + circle_x + "," + circle_y);

							// ACTION_CANCEL restores the view but never removes the contact.
							if (event.getAction() == MotionEvent.ACTION_UP) {

								// The "Other Messages" circle can never be removed this way.
								if (dist < 100 && !info.title.equals("Other Messages")) {

									// remove this contact
									mw.totalNameList.remove(info.title);
									// The shortened list is saved under "totalNameList" before the
									// names are redrawn.
									mw.tinyDB.putListString("totalNameList", mw.totalNameList);
									mw.renderNames(mw.totalNameList);

									if (mw.m != null && mw.m.messages != null) {
										// Every message from that sender is flagged so that
										// processMessageDismissals can act on all of them.
										for (Message m : (ArrayList<Message>) mw.m.messages) {
											if (m.sender.equals(info.title))
												m.dismissed = true;
										}
									}

									mw.dataManager.processMessageDismissals();

								}
							}

							// Removing the listener returns later touches to normal handling. The
							// target, icons and paging are restored afterwards.
							v.setOnTouchListener(null);

							target.setImageResource(R.drawable.action_bg);
							settings.setVisibility(View.VISIBLE);
							camera.setVisibility(View.VISIBLE);
							((PagingSwipeDismissTouchListener) mw.sdtl).blocked = false;

							return true;
						} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
							// The translation equals the raw finger movement since the first
							// event, so the circle follows the finger.
							int nx = (int) event.getRawX() - initx;
							int ny = (int) event.getRawY() - inity;
							v.setTranslationX(nx);
							v.setTranslationY(ny);

							return true;
						}

						return true;
					}

				});

				return true;
			}
		});

		if (first) {

			avh.packageView.setScaleX(0);
			avh.packageView.setScaleY(0);

			int animation_pos = mw.names.indexOf(info.title);

			avh.packageView.animate().scaleX(1).scaleY(1).setDuration(200).setStartDelay(0).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);

				}
			});

			final Handler mHandler = new Handler();

			// Each bind during the first pass posts its own clear, and the earliest one to fire
			// ends the pass.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					// done with first pass of animation
					first = false;
				}
			}, 250);
		}

    }

    @Override
    public CircleViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.list_item_view, null);
        CircleViewHolder avh = new CircleViewHolder(itemView);

        return avh;
    }

    /**
     * Loading order is: keep an existing drawable, use ic_messaging for "Other Messages", then the
     * contact photo, then the icons cache, then loadBitmap, and finally the placeholder.
     */
    public void populate_drawable(CircleInfo ai) {

		if (ai.drawable != null) {
			Log.e("CircleViewAdapter", "Already have drawable for " + ai.title);
		} else {

			Log.e("CircleViewAdapter", "Populating drawable for " + ai.title);

			List<ResolveInfo> launchable = new ArrayList<ResolveInfo>();
			List<String> pkgname = new ArrayList<String>();
			pkgname.add(ai.title);

			if (ai.title.equals("Other Messages")) {
				Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_messaging);
				ai.drawable = new BitmapDrawable(activity.getResources(), bitmap);

			} else {

				Log.e("CircleViewAdapter", "Loading contact photo for " + ai.title);

				Bitmap bitmap = mw.loadContactPhoto(ai.title);
				if (bitmap != null) {
					ai.drawable = new BitmapDrawable(activity.getResources(), bitmap);

				} else {

					bitmap = (Bitmap) mw.icons.get(ai.title);

					if (bitmap == null) {
						Log.e(TAG, "Loading bitmap for " + ai.title);
						bitmap = mw.loadBitmap(ai.title);
						// Icons are rejected only when both sides are under 80 px. A 64x64 icon is
						// dropped, but a 64x120 icon is kept and cached.
						if (bitmap != null && bitmap.getHeight() < 80 && bitmap.getWidth() < 80)
							bitmap = null; // don't display small icons
						if (bitmap != null) mw.icons.put(ai.title, bitmap);
					}

					if (bitmap != null) {
						ai.drawable = new BitmapDrawable(activity.getResources(), bitmap);
					} else {
						Drawable drawable = mw.getPlaceholderDrawable(ai.title);
						if (drawable != null)
							ai.drawable = drawable;
					}
				}
			}

		}

    }

    // preloads the drawables of the first ten circles, staggered by 50ms each
    public void populate_drawables() {
		// Loads are spaced 50 ms apart on the main-thread queue, from 0 ms for the first up to 450
		// ms for the tenth, so they do not all run in one frame.
		Handler mHandler = new Handler();

		List<CircleInfo> first_ten_circleinfos = circleInfoList;

		if (circleInfoList.size() > 10) {
			// subList is a view of the list, so these are the same CircleInfo objects that
			// onBindViewHolder later reads.
			first_ten_circleinfos = circleInfoList.subList(0, 10);
		}
		int i = 0;
		for (final CircleInfo ci : first_ten_circleinfos) {
			final CircleInfo ci_ = ci;
			mHandler.postDelayed(new Runnable() {
				public void run() {
					populate_drawable(ci_);
				}
			}, i * 50);
			i++;
		}

	}

}
