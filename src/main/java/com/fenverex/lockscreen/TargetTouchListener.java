package com.fenverex.lockscreen;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Drags the lock target to dismiss the lock screen and handles taps on the settings, camera, done
 * and cancel icons.
 */
public class TargetTouchListener implements View.OnTouchListener
{

	final LayoutEngine layoutEngine;
	/**
	 * Whether the target is currently being held
	 */
	boolean target_held;

	/**
	 * Whether the current target has been dismissed
	 */
	boolean dismissed;

	/**
	 * The following variables tell which icon the current touch started on.
	 */
	boolean is_target_settingsIcon;

	boolean is_target_cameraIcon;

	boolean is_target_doneIcon;

	boolean is_target_cancelIcon;

	/**
	 * The (absolute) x/y values of the position of the swipe initially. Notice that these are
	 * <b>absolute</b> values, and not the relative x/y values of the ImageView target
	 * <i>relative to</i> the target container view!
	 */
	private int init_x;

	private int init_y;

	/**
	 * The time (in ms) that the user initially touched their finger to drag.
	 */
	long touch_down_time;

	ImageView obj;

	/**
	 * The origin and touch time start at -1, meaning unset.
	 */
	public TargetTouchListener(LayoutEngine ln, final ImageView obj)
	{
		/* Keep a reference to the owning layout engine. */
		this.layoutEngine = ln;
		/* Set initial values of target-grab. */
		this.target_held = false;
		this.dismissed = false;
		this.is_target_settingsIcon = false;
		this.is_target_cameraIcon = false;
		this.is_target_doneIcon = false;
		this.is_target_cancelIcon = false;
		this.init_x = -1;
		this.init_y = -1;
		this.touch_down_time = -1;
		this.obj = obj;
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event)
	{
		// Only the main target feeds the gesture detector.
		if (obj == layoutEngine.target)
		{
			layoutEngine.targetGestureDetector.onTouchEvent(event);
		}
		final int x = (int) event.getRawX();
		final int y = (int) event.getRawY();
		/**
		 * Euclidean distance of the finger from where the touch started.
		 */
		final double calced_distance = Math.sqrt((x - init_x)
			* (x - init_x) + (y - init_y) * (y - init_y));
		// Masking strips the pointer index, so ACTION_POINTER_DOWN matches for any extra finger.
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
			{

				dismissed = false;
				touch_down_time = System.currentTimeMillis();
				// -1 is the "no origin yet" sentinel. The origin is recorded only when none is
				// set, so a new press before UP or a release keeps the earlier start point.
				if (init_x == -1 || init_y == -1)
				{
					init_x = x;
					init_y = y;
				}

				is_target_cancelIcon = false;
				is_target_doneIcon = false;
				is_target_settingsIcon = false;
				is_target_cameraIcon = false;
				if (v.equals(layoutEngine.settings_icon))
				{
					/* -- Settings Icon */
					is_target_settingsIcon = true;
					is_target_cameraIcon = false;
					is_target_doneIcon = false;
					is_target_cancelIcon = false;
					// This break leaves the switch early, so a press on the settings or camera
					// icon never sets target_held, starts the crossfade or records the deltas.
					break;
				}
				else if (v.equals(layoutEngine.action_icon))
				{
					/* -- Camera Icon */
					is_target_settingsIcon = false;
					is_target_cameraIcon = true;
					break;
				}
				else if (v.equals(layoutEngine.done_icon))
				{
					is_target_cameraIcon = false;
					is_target_settingsIcon = false;
					is_target_doneIcon = true;
					is_target_cancelIcon = false;
					layoutEngine.done_icon.setSelected(true);
				}

				if (v.equals(layoutEngine.cancel_icon))
				{
					is_target_cameraIcon = false;
					is_target_settingsIcon = false;
					is_target_doneIcon = false;
					is_target_cancelIcon = true;
					layoutEngine.cancel_icon.setSelected(true);
				}

				target_held = true;

				// The crossfade runs from layer 0 to layer 1 over 200 ms. In debug mode both
				// layers are the same image.
				final Drawable[] layers = new Drawable[2];
				final Resources resources = layoutEngine.activity.getResources();

				if (BuildConfiguration.DEBUG_MODE)
				{
					layers[0] = resources.getDrawable(R.drawable.ic_lock_idle_lock_highway);
					layers[1] = resources.getDrawable(R.drawable.ic_lock_idle_lock_highway);
				}
				else
				{
					layers[0] = resources.getDrawable(R.drawable.ic_lock_idle_lock_highway);
					layers[1] = resources.getDrawable(R.drawable.ic_lock_idle_lock);
				}

				if (layoutEngine.usecrossfader)
				{
					final TransitionDrawable crossfader = new TransitionDrawable(layers);
					crossfader.setCrossFadeEnabled(true);
					obj.setImageDrawable(crossfader);

					/* And finally, run the transition on the crossfader! */
					crossfader.startTransition(200);
				}

				// This undoes the 0.80 alpha set by releaseTarget.
				v.setAlpha(1.0f);

				final RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) v
					.getLayoutParams();
				_xDelta = x - lParams.leftMargin;
				_yDelta = y - lParams.topMargin;
				break;
			}

			case MotionEvent.ACTION_POINTER_DOWN:
			{
				// A second finger ends the drag at the current distance.
				if (target_held == true)
				{
					releaseTarget(calced_distance);
				}
				target_held = false;
				break;
			}

			case MotionEvent.ACTION_UP:
			{
				init_x = -1;
				init_y = -1;

				if (!dismissed)
				{

					final long motionDuration = (System.currentTimeMillis() - touch_down_time);
					touch_down_time = -1;

					if (is_target_cameraIcon)
					{
						/* -- Launch the camera on a short tap. */

						Log.e(layoutEngine.TAG, "Calced distance is: " + calced_distance);
						// A tap counts only if the finger moved under 5 dp and was held under 500
						// ms.
						if ((calced_distance < Util.convertDpToPixel(5.0f, layoutEngine.activity))
							&& (motionDuration < 500))
						{
							layoutEngine.activity.runSecure(new SecureRunnable()
							{
								@Override
								public void run()
								{
									layoutEngine.launchCamera();
								}
							});
						}
						is_target_cameraIcon = false;
						// Leaving here skips releaseTarget for icon taps.
						break;
					}
					else if (is_target_settingsIcon)
					{
						Log.e(layoutEngine.TAG, "Calced distance is: " + calced_distance);
						if ((calced_distance < Util.convertDpToPixel(5.0f, layoutEngine.activity))
							&& (motionDuration < 500))
						{
							layoutEngine.activity.runSecure(new SecureRunnable()
							{
								@Override
								public void run()
								{
									layoutEngine.launchSettings();
								}
							});
						}
						is_target_settingsIcon = false;
						break;
					}
					else if (is_target_doneIcon)
					{
						layoutEngine.resetBack();
						layoutEngine.selectWidgetConfigurationDone();
						is_target_doneIcon = false;
					}
					else if (is_target_cancelIcon)
					{
						layoutEngine.resetBack();
						layoutEngine.selectCancelButton();
						is_target_cancelIcon = false;
					}

					// Done and cancel still reach this point, so a held target is released after
					// their action.
					if (target_held == true)
					{
						Log.e(layoutEngine.TAG, "releaseTarget(" + calced_distance + ") called");
						releaseTarget(calced_distance);
					}
				}
				else
				{
					// A dismissed gesture is not consumed. The origin was already reset above.
					return false;
				}
				break;
			}

			case MotionEvent.ACTION_MOVE:
			{
				/* Fade and shrink the circles and clock as the finger moves away. */
				if (target_held && !is_target_doneIcon && !is_target_cancelIcon)
				{
					/* Check if we're dismissing. */
					final float DISMISS_DISTANCE = Util.convertDpToPixel(100, layoutEngine.activity);

					{
						// The drag progress is the share of the dismiss distance. For example, 50
						// dp of a 100 dp distance gives 0.5, which sets circles and clock to alpha
						// 0.5 and 87.5% of their base scale. It is clamped to 0..1.
						float alpha_progression = 1.0f * ((float) calced_distance / DISMISS_DISTANCE);
						alpha_progression = Math.max(0, Math.min(alpha_progression, 1.0f));

						/* Apply this progression. */
						layoutEngine.mCirclesRootLayout.setAlpha(1.0f - (alpha_progression * 1.0f));
						layoutEngine.mCirclesRootLayout.setScaleX(layoutEngine.current_base_scale
							- (layoutEngine.current_base_scale * 0.25f * alpha_progression));
						layoutEngine.mCirclesRootLayout.setScaleY(layoutEngine.current_base_scale
							- (layoutEngine.current_base_scale * 0.25f * alpha_progression));

						layoutEngine.clock.setAlpha(1.0f - (alpha_progression * 1.0f));
						layoutEngine.clock.setScaleX(1.0f - (alpha_progression * 0.25f));
						layoutEngine.clock.setScaleY(1.0f - (alpha_progression * 0.25f));

						/* Grow the target with the distance. */
						obj.setScaleX((float) calced_distance / DISMISS_DISTANCE + 1.0f);
						obj.setScaleY((float) calced_distance / DISMISS_DISTANCE + 1.0f);

						/* If you've dragged beyond reasonable reach... */
						if (calced_distance > DISMISS_DISTANCE)
						{
							/* Run a warning vibration. */
							layoutEngine.activity.runSecure(new SecureRunnable()
							{
								@Override
								public void run()
								{
									layoutEngine.v.vibrate(70);
								}
							});

							// The fixed 199 is compared in releaseTarget against 100 dp converted
							// to pixels. Whether this closes the lock screen or animates back
							// therefore depends on screen density.
							releaseTarget(199.0);
							// target_held is now false, so later moves in this gesture change
							// nothing.
							break;
						}
					}

				}
				break;
			}

			default:
			{
				break;
			}
		}

		// Returning true for ACTION_DOWN is what keeps the later events of the gesture coming to
		// this listener.
		return true;
	}

	/**
	 * Releases the current target and either closes the lock screen or animates the views back.
	 *
	 * @param calcedDistance
	 *            The calculated distance in pixels.
	 */
	public void releaseTarget(final double calcedDistance)
	{
		this.target_held = false;
		this.obj.setAlpha(0.80f);
		/* Close the lockscreen, if we /really/ tried to dismiss it. */
		{
			// This uses the same 100 dp threshold as DISMISS_DISTANCE in onTouch.
			if (calcedDistance > Util.convertDpToPixel(100.0f, layoutEngine.activity))
			{
				/* Leave widget configuration mode if it is active. */
				if (Util.isWidgetConfigurationModeEnabled())
				{
					layoutEngine.selectCancelButton();
					Util.setWidgetConfigurationMode(false);
				}

				/* And finally, close the lockscreen. */
				layoutEngine.closeLockScreen();
			}
			else
			{
				final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.obj
					.getLayoutParams();
				final int init_xDelta = this.init_x - this._xDelta;
				final int init_yDelta = this.init_y - this._yDelta;
				final int translationX = (int) this.obj.getTranslationX();
				final int translationY = (int) this.obj.getTranslationY();
				// The origin is cleared so the next ACTION_DOWN records a fresh start point.
				this.init_x = -1;
				this.init_y = -1;

				/* Ensure we're really not dismissed, before animating back.*/
				if (dismissed)
				{
					return;
				}

				layoutEngine.mCirclesRootLayout
					.animate()
					.setDuration(400)
					.scaleX(layoutEngine.current_base_scale)
					.scaleY(layoutEngine.current_base_scale).alpha(1.0f);

				layoutEngine.clock.animate().setDuration(400).scaleX(1.0f).scaleY(1.0f).alpha(1.0f);

				obj.animate().scaleX(1.0f).scaleY(1.0f).setListener(new AnimatorListener()
				{

					public void onAnimationStart(Animator animation)
					{
					}

					public void onAnimationEnd(Animator animation)
					{
						// ignore dismissed
						if (dismissed)
						{
							return;
						}

						/* Now, revert to very small intents. */
						layoutEngine.activity.handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								/* Get back to really tiny drawables. */
								final Drawable d = LayoutEngine.getResizedDrawable(layoutEngine.gb,
									layoutEngine.activity.getResources(), R.drawable.icon_computer,
									48, 48);
								obj.setImageDrawable(d);
								layoutEngine.mCirclesLayout.stopSnapping();
								layoutEngine.spring_back(layoutEngine.target);
							}
						});
					}

					public void onAnimationCancel(Animator animation)
					{
					}

					public void onAnimationRepeat(Animator animation)
					{
					}
				});
			}
		}
	}

	private int _xDelta;

	private int _yDelta;

}
