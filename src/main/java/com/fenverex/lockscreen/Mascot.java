/*
 * Animates a clickable character image in an activity by swapping frame animations on the image
 * view's background. initialize finds the view, starts the idle animation with a small shake, and
 * posts a loop that every 1320 ms moves the state field through values 0 to 4. A tap plays a
 * laughing animation, then after 400 ms sets state 5 and runs two shakes in a row, ending at state
 * 1 so the loop takes over again. The click path and the loop share state. Both use Handlers made
 * with the calling thread's looper, so initialize must run on a looper thread such as the UI
 * thread.
 */
package com.fenverex.lockscreen;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.amplitude.api.Amplitude;

import org.json.JSONException;
import org.json.JSONObject;

public class Mascot {
	/**
	 * 0 idle, 1 winked, 2 laughed, 3 and 4 the follow-up animations, 5 busy with the tap shakes;
	 * the loop handles only 0 to 4.
	 */
	int state = 0;
	ImageView img;
	Activity activity;
	public void initialize(Activity a) {
		activity = a;
		img = (ImageView) a.findViewById(R.id.d_holder);
		// Every background set here must be an animation-list, since each start casts
		// getBackground() to AnimationDrawable.
		img.setBackgroundResource(R.drawable.d_animation);
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((AnimationDrawable) img.getBackground()).stop();
				JSONObject eventProperties = new JSONObject();
				try {
					eventProperties.put("action", "D-Clicked");
				} catch (JSONException e1) {
				}
				Amplitude.getInstance().logEvent("D", eventProperties);
				img.setBackgroundResource(R.drawable.d_lol_animation);
				((AnimationDrawable) img.getBackground()).start();

				Handler h = new Handler();
				h.postDelayed(new Runnable() {

					@Override
					public void run() {
						// State 5 matches no branch of the idle loop, so its ticks only repost and
						// don't swap the background during the shakes.
						state = 5;
						Animation shakeRotate = AnimationUtils.loadAnimation(activity, R.anim.shakesmall);
						img.startAnimation(shakeRotate);
						shakeRotate.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationEnd(Animation arg0) {
								img.setBackgroundResource(R.drawable.d_lol_animation);
								((AnimationDrawable) img.getBackground()).start();
								Animation shakeRotate = AnimationUtils.loadAnimation(activity, R.anim.shakesmall);
								img.startAnimation(shakeRotate);
								shakeRotate.setAnimationListener(new Animation.AnimationListener() {

									@Override
									public void onAnimationEnd(Animation arg0) {
										// Hands control back to the loop: the next tick plays the
										// waking animation and sets 3, and the tick after that
										// returns to 0.
										state = 1;
									}

									@Override
									public void onAnimationRepeat(Animation arg0) {
									}

									@Override
									public void onAnimationStart(Animation arg0) {

									}

								});
							}
							@Override
							public void onAnimationRepeat(Animation arg0) {
							}
							@Override
							public void onAnimationStart(Animation arg0) {

							}

						});
					}

				}, 400);

			}
		});

		((AnimationDrawable) img.getBackground()).start();
		Animation shake = AnimationUtils.loadAnimation(a, R.anim.shakesmall);
		img.startAnimation(shake);

		// Steps through the idle animation states every 1320 ms
		final Handler handler = new Handler();
		// The loop reposts itself on every tick, in every state, so it runs until the activity is
		// finishing or destroyed.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// isDestroyed exists only from API 17, so the version test must come first.
				// Returning without reposting is the only way the loop ends.
				if (activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
					return;
				}
				if (state == 0) {
					// Worked odds per idle tick: wink 0.4; otherwise a second roll gives laugh
					// with 0.6 × 0.3 = 0.18; the remaining 0.42 stays in state 0.
					if (Math.random() < .4) {
						img.setBackgroundResource(R.drawable.d_winke_animation);
						((AnimationDrawable) img.getBackground()).start();
						state = 1;
					} else if (Math.random() < .3) {
						img.setBackgroundResource(R.drawable.d_lol_animation);
						((AnimationDrawable) img.getBackground()).start();
						state = 2;
					}
				} else if (state == 1) {
					// Each state-changing tick is one step: 1 goes to 3 and 2 goes to 4, then both
					// 3 and 4 return to 0.
					state = 3;
					img.setBackgroundResource(R.drawable.d_oopwaking_animation);
					((AnimationDrawable) img.getBackground()).start();
				} else if (state == 2) {
					state = 4;
					img.setBackgroundResource(R.drawable.d_loloping_animation);
					((AnimationDrawable) img.getBackground()).start();
				} else if (state == 3 || state == 4) {
					state = 0;
					img.setBackgroundResource(R.drawable.d_animation);
					((AnimationDrawable) img.getBackground()).start();
				}
				handler.postDelayed(this, 1320);
			}

		}, 1320);
	}
}
