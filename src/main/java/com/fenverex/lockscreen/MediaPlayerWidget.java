/*
 * Shows a lock-screen tile for media playback, with a cover image, a donut progress ring and a
 * play button. Its context menu offers four actions: next, stop, play/pause and previous. Below
 * API 21 each action goes out as a broadcast that carries a media key code. From API 21 it goes
 * out as a down/up pair of media key events sent through AudioManager. Each action is logged to
 * Amplitude. formatWidgetInfo redraws the tile on the UI thread and, from API 19, calls
 * registerForMediaUpdates. That registers a PositionReceiver, which sets the ring's progress and
 * max from the position and duration extras, and starts a 5-second refresh of the menu text.
 * unregisterReceiver undoes both. The tile's tint and alpha come from the wallpaper color and the
 * "color_theme" setting, and the WidgetDecorator methods can change them later.
 */
package com.fenverex.lockscreen;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.amplitude.api.Amplitude;
import com.github.lzyzsd.circleprogress.DonutProgress;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaPlayerWidget extends LockscreenWidget implements WidgetDecorator {
	String TAG = "MediaPlayerWidget";
	PendingIntent nextAlarmIntent;
	long triggerTime = -1;
	/**
	 * Also serves as a stop flag: the menu-text refresh reposts only while this is non-null, and
	 * unregisterReceiver nulls it.
	 */
	Handler handler;

	public PositionReceiver mReceiver;
	/**
	 * Null until the first formatWidgetInfo run; PositionReceiver checks for null before each use.
	 */
	DonutProgress pBar;
	LockScreenService service;
	DataManager datamanager = null;
	/**
	 * Shared by all actions and never cleared, so each logged event carries every key put so far;
	 * after next and then stop, the stop event holds both playNextMedia and stopMedia.
	 */
	JSONObject eventProperties = new JSONObject();
	/**
	 * Keeps the receiver from being registered twice or unregistered when it was never registered.
	 */
	public boolean isRegistered = false;

	public MediaPlayerWidget(LockScreenService a, LayoutEngine layout) {
		super(a, layout);

		has_interstitial = false;
		service = a;
		widget_view = LayoutInflater.from(activity).inflate(R.layout.lockscreen_media_player_widget_layout, null);
		datamanager = layout.dataManager;
		widget_view.setOnTouchListener(new OnWidgetTouchListener(this));

		View backgroundLayout = widget_view.findViewById(R.id.includeTile);
		Drawable background = backgroundLayout.getBackground();
 
		SharedPreferences sp = a.getSharedPreferences("SettingsPreferences", Context.MODE_PRIVATE);
		int theme = sp.getInt("theme", -1);

		// widget background color
		int wallpaperColor = getColor();
		String color_theme = sp.getString("color_theme", null);
		// A result of -1 means no wallpaper color, and the tile falls back to a black tint;
		// SRC_ATOP recolors only the drawable's opaque pixels.
		if (wallpaperColor != -1) {
			background.setColorFilter(wallpaperColor, PorterDuff.Mode.SRC_ATOP);
		} else {
			background.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_ATOP);
		}

		// widget background
		if (color_theme != null && !color_theme.equalsIgnoreCase("transparent")) {
			background.setAlpha(255);
		} else {
			background.setAlpha(96); // transparent
		}
	}

	/**
	 * Inflates the RemoteViews into a throwaway LinearLayout with the application context, then
	 * returns the first image drawable found in the result.
	 */
	private Drawable extractImage(RemoteViews r) {
		LinearLayout parent = new LinearLayout(activity.getApplicationContext());
		View localView = r.apply(activity.getApplicationContext(), parent);
		return searchForBitmap(localView);
	}

	/**
	 * Searches depth first with children in index order and stops at the first non-null drawable.
	 * An ImageView without a drawable yields null, so the search goes on to its siblings. Returns
	 * null when no ImageView has one.
	 */
	private Drawable searchForBitmap(View v) {
		Drawable bitmap = null;
		if (v instanceof ImageView) {
			ImageView imageView = (ImageView) v;
			bitmap = imageView.getDrawable();

		} else if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			for (int i = 0; i < vg.getChildCount(); i++) {
				View child = vg.getChildAt(i);
				bitmap = searchForBitmap(child);
				if (bitmap != null)
					return bitmap;
			}
		}
		return bitmap;
	}

	/**
	 * Fires the PendingIntent with keyEvent as its fill-in intent; a canceled PendingIntent is
	 * silently ignored.
	 */
	private static void sendKeyEvent(PendingIntent p, final Context c, final Intent keyEvent) {
		try {
			p.send(c, 0, keyEvent);
		} catch (PendingIntent.CanceledException e) {
		}
	}

	@Override
	public void changeAppTheme(int theme) {
		View backgroundLayout = widget_view.findViewById(R.id.includeTile);
		Drawable background = backgroundLayout.getBackground();
		// Theme 0 gives the translucent alpha 96; every other value gives full opacity.
		if (theme == 0) {

			background.setAlpha(96); // transparent
		} else {

			background.setAlpha(255);
		}
	}

	@Override
	public void changeWidgetBackgroundColor(int color) {
		View backgroundLayout = widget_view.findViewById(R.id.includeTile);
		Drawable background = backgroundLayout.getBackground();
		background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
	}

	/**
	 * Path for actions below API 21. The key code travels as a long extra named "key", so a
	 * receiver must read it with getLongExtra; for example KEYCODE_MEDIA_NEXT (87) arrives as 87L.
	 */
	public void controlMusic(int evnt) {

		Log.e("Robin", "Send Control 0 " + evnt);

		Intent intent = new Intent("com.fenverex.lockscreen.mediacontrol");
		intent.putExtra("key", (long)evnt);
		activity.sendBroadcast(intent);
	}

	@Override
	public void formatWidgetInfo() {
		// Redraws with the bitmap the service currently holds. From API 19 it then registers for
		// position updates, which posts another refresh runnable on every call.
		formatWidgetInfo(activity.mBitmap);
		if (Build.VERSION.SDK_INT >= 19) {
			registerForMediaUpdates();
		}
	}

	@Override
	public void formatWidgetInfo(final Bitmap bm) {
		// View changes must happen on the UI thread, and callers may be on another thread.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				FrameLayout backgroundLayout = (FrameLayout) widget_view.findViewById(R.id.includeTile);
				Drawable background;

				CircularImageView messageOrPersonChosenThumbnail = (CircularImageView) widget_view.findViewById(R.id.imageView);
				ImageView play = (ImageView) widget_view.findViewById(R.id.playbutton);
				// Each redraw resets the button to 80% opacity and the play icon, whatever the
				// playback state.
				play.setAlpha((float) 0.8);
				play.setBackground(service.getResources().getDrawable(R.drawable.play));
				AudioManager mAudioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);

				background = backgroundLayout.getBackground();
				SharedPreferences sp = service.getSharedPreferences("SettingsPreferences", Context.MODE_PRIVATE);
				int theme = sp.getInt("theme", -1);

				pBar = (DonutProgress) widget_view.findViewById(R.id.progress_bar_dialog);
				// The ring shows only from API 19, the same level from which position updates are
				// registered.
				if (Build.VERSION.SDK_INT < 19) {

					pBar.setVisibility(View.GONE);
				} else {

					pBar.setVisibility(View.VISIBLE);
				}

					int wallpaperColor = getColor();
					if (wallpaperColor != -1) {
						background.setColorFilter(wallpaperColor, PorterDuff.Mode.SRC_ATOP);
					} else {
						// Unlike the constructor and setDefaultBackgroundColor, the fallback here
						// is white.
						background.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP);
					}
				

				// image pictures

				if (!mAudioManager.isMusicActive()) {
					// With no music active, the shared bitmap is released, the thumbnail is
					// cleared, and bm is ignored.
					if (activity.mBitmap != null) {
						activity.mBitmap.recycle();
						// A recycled bitmap can't be drawn: the next refresh must not get it.
						activity.mBitmap = null;
					}
					if (messageOrPersonChosenThumbnail != null) {
						messageOrPersonChosenThumbnail.setImageBitmap(null);
					}
					if (messageOrPersonChosenThumbnail != null) {
						messageOrPersonChosenThumbnail.destroyDrawingCache();
					}
				} else {
					if (messageOrPersonChosenThumbnail != null) {
						// While music plays, bm is shown as given; a null bm clears the image.
						messageOrPersonChosenThumbnail.setImageBitmap(bm);
					}
				}
			}

		});

	}

	@Override
	public View getContextMenuOption(int position) {
		ImageView rl = new ImageView(activity);
		Drawable original = activity.getResources().getDrawable(R.drawable.circle_gray);
		original.setColorFilter(Color.parseColor("#449def"), PorterDuff.Mode.SRC_ATOP);

		rl.setBackground(original);

		int padding = (int) Util.convertDpToPixel(5, activity);
		rl.setPadding(padding, padding, padding, padding);

		// Icon positions match onContextItemSelected: 0 next, 1 stop, 3 play/pause, and 2 or any
		// other value previous.
		if (position == 0) {
			rl.setImageDrawable(activity.getResources().getDrawable((R.drawable.forward)));
		} else if (position == 1) {
			rl.setImageDrawable(activity.getResources().getDrawable((R.drawable.stop)));
		} else if (position == 3) {
			AudioManager mAudioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
			// Shows the icon of the action a tap would take: pause while music plays, play
			// otherwise.
			if (mAudioManager.isMusicActive()) {
				rl.setImageDrawable(service.getResources().getDrawable(R.drawable.pause));
			} else {
				rl.setImageDrawable(service.getResources().getDrawable(R.drawable.play));
			}
		} else {
			rl.setImageDrawable(activity.getResources().getDrawable((R.drawable.rewind)));
		}

		return rl;
	}

	@Override
	public CharSequence getContextMenuText() {
		SpannableStringBuilder builder = null;
		Typeface font = null;
		builder = new SpannableStringBuilder();
		// The font asset is loaded again on every call, which during the refresh happens every 5
		// seconds.
		font = Typeface.createFromAsset(activity.getAssets(), "HelveticaNeue-Light.otf");
		String MediaPlayerWidgetTitle = activity.getResources().getString(R.string.mediaplayerwidget_title);
		builder.append(MediaPlayerWidgetTitle);
		// These three spans are set before the other lines are appended and are
		// EXCLUSIVE_EXCLUSIVE, so they cover only the title.
		builder.setSpan(new ExtraLineSpacingSpan((int) Util.convertDpToPixel(10, activity)), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new RelativeSizeSpan(1.5f), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		String artist = String.format(activity.getResources().getString(R.string.mediaplayerwidget_mediapanel_artist), activity.artistName);
		builder.append(artist);
		String song = String.format(activity.getResources().getString(R.string.mediaplayerwidget_mediapanel_song), activity.trackName);
		builder.append(song);
		String album = String.format(activity.getResources().getString(R.string.mediaplayerwidget_mediapanel_album), activity.albumName);
		builder.append(album);
		// EXCLUSIVE_INCLUSIVE lets the font span grow over any text later appended at its end.
		builder.setSpan(new CustomTypefaceSpan(font), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		return builder;
	}

	@Override
	public int getNumberContextMenuOptions() {
		// Must match the positions handled above, 0 to 3.
		return 4;
	}

	@Override
	public boolean isSecure() {
		return false;
	}

	@Override
	public void loadWidgetInfo() {
		formatWidgetInfo();
	}

	@Override
	public void onClick() {
		// Records the selection before either branch, so the layout engine knows which widget the
		// menu or interstitial belongs to.
		layoutEngine.selectedpos = pos;
		if (Util.isWidgetConfigurationModeEnabled()) {
			openOnDemandInterstitial();

		} else {
			skip_touch_up = true;
			held = true;
			// Anchors the menu at the tile's current position within its parent.
			layoutEngine.showContextMenu(this, (int) widget_view.getX(), (int) widget_view.getY());
		}

	}

	@SuppressLint("NewApi")
	@Override
	public void onContextItemSelected(int position) {

		if (position == 0) {
			playnext();
		} else if (position == 1) {
			stopPlayer();
		} else if (position == 3) {

			AudioManager mAudioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
			ImageView b = (ImageView) widget_view.findViewById(R.id.playbutton);
			long eventtime;
			// Below API 21 the toggle sets the button icon to the command just sent, logs an
			// options event, and returns early, so tapMediaPlayerWidget is not logged.
			if (Build.VERSION.SDK_INT < 21) {
				if (mAudioManager.isMusicActive()) {
					 controlMusic(KeyEvent.KEYCODE_MEDIA_PAUSE);
					b.setBackground(service.getResources().getDrawable(R.drawable.pause));
					
					try {
						eventProperties.put("pauseMedia", "pauseMedia");
					} catch (JSONException e) {
					}
					Amplitude.getInstance().logEvent("MediaPlayerWidgetOptions", eventProperties);
					return;
					
				} else {
					 controlMusic(KeyEvent.KEYCODE_MEDIA_PLAY);
					b.setBackground(service.getResources().getDrawable(R.drawable.play));
					
					try {
						eventProperties.put("playMedia", "playMedia");
					} catch (JSONException e) {
					}
					Amplitude.getInstance().logEvent("MediaPlayerWidgetOptions", eventProperties);
					return;
					
				}
			} else {

				if (mAudioManager.isMusicActive()) {
					// A down followed by an up makes one full key press with increasing times: at
					// uptime 10000 the down is stamped 9999 and the up 10000.
					eventtime = SystemClock.uptimeMillis() - 1;
					KeyEvent downEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE, 0);
					mAudioManager.dispatchMediaKeyEvent(downEvent);
					eventtime++;
					KeyEvent upEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PAUSE, 0);
					mAudioManager.dispatchMediaKeyEvent(upEvent);
					b.setBackground(service.getResources().getDrawable(R.drawable.pause));
				} else {

					eventtime = SystemClock.uptimeMillis() - 1;
					KeyEvent downEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY, 0);
					mAudioManager.dispatchMediaKeyEvent(downEvent);
					eventtime++;
					KeyEvent upEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY, 0);
					mAudioManager.dispatchMediaKeyEvent(upEvent);
					b.setBackground(service.getResources().getDrawable(R.drawable.play));
				}
			}
		} else {
			// Position 2, and any value not matched above, sends previous.
			playPrev();
		}
		// Reached by every action except the toggle below API 21; from API 21 the toggle logs only
		// this event and no options event.
		Amplitude.getInstance().logEvent("tapMediaPlayerWidget");
	}

	@Override
	public void onLongClick() {
		layoutEngine.renderHideDismissButtons(this);
	}

	/**
	 * Logs before sending, then picks the broadcast or the dispatched key pair by API level;
	 * playnext and stopPlayer follow the same order.
	 */
	public void playPrev() {
		try {
			eventProperties.put("playPrevMedia", "playPrevMedia");
		} catch (JSONException e) {
		}
		Amplitude.getInstance().logEvent("MediaPlayerWidgetOptions", eventProperties);
		
		if (Build.VERSION.SDK_INT < 21) {
			// Send Media CMD to player .
			 controlMusic(KeyEvent.KEYCODE_MEDIA_PREVIOUS);

		} else {
			AudioManager mAudioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
			long eventtime = SystemClock.uptimeMillis() - 1;
			KeyEvent downEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0);
			mAudioManager.dispatchMediaKeyEvent(downEvent);
			eventtime++;
			KeyEvent upEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0);
			mAudioManager.dispatchMediaKeyEvent(upEvent);
		}

	}

	public void playnext() {
	
		try {
			eventProperties.put("playNextMedia", "playNextMedia");
		} catch (JSONException e) {
		}
		Amplitude.getInstance().logEvent("MediaPlayerWidgetOptions", eventProperties);
		
		if (Build.VERSION.SDK_INT < 21) {
			// Send Media CMD to player .
			 controlMusic(KeyEvent.KEYCODE_MEDIA_NEXT);
		} else {
			AudioManager mAudioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
			long eventtime = SystemClock.uptimeMillis() - 1;
			KeyEvent downEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT, 0);
			mAudioManager.dispatchMediaKeyEvent(downEvent);
			eventtime++;
			KeyEvent upEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT, 0);
			mAudioManager.dispatchMediaKeyEvent(upEvent);
		}

	}

	public void registerForMediaUpdates() {
		// Register for updates
		
		if (!isRegistered){
			
		mReceiver = new PositionReceiver(this);

		IntentFilter iF = new IntentFilter();
		iF.addAction("com.fenverex.lockscreen.MEDIAPLAYER_POSITION");
		// Set before registering, so a second call skips registration even though the refresh
		// below is posted again.
		isRegistered  = true;
		Util.registerReceiver(service, mReceiver, iF);
		}

		// Refreshes the context menu text every 5 seconds while this widget is selected
		handler = new Handler();
		// The chain ends once handler is null, this widget is no longer selected, or the context
		// menu is closed. Only another registerForMediaUpdates call restarts it. The text is built
		// before the check, even when it is then thrown away.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				CharSequence menuText = getContextMenuText();

				if (handler != null && MediaPlayerWidget.this == layoutEngine.selected && layoutEngine.context) {
					// tempView must hold the open context menu's view with context_text.
					TextView textView = (TextView) activity.tempView.findViewById(R.id.context_text);
					textView.setText(menuText);
					handler.postDelayed(this, 5000);
				}

			}
		}, 5000);
	}
	@Override
	public void setDefaultAppTheme() {
		View backgroundLayout = widget_view.findViewById(R.id.includeTile);
		Drawable background = backgroundLayout.getBackground();

			// The default theme is the translucent alpha 96, the same as theme 0 in
			// changeAppTheme.
			background.setAlpha(96); // transparent
	}
	@Override
	public void setDefaultBackgroundColor() {
		View backgroundLayout = widget_view.findViewById(R.id.includeTile);
		Drawable background = backgroundLayout.getBackground();
		// The default tint is black, the same as the constructor's fallback when there is no
		// wallpaper color.
		background.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_ATOP);
	}

	public void stopPlayer() {
		try {
			eventProperties.put("stopMedia", "stopMedia");
		} catch (JSONException e) {
		}
		Amplitude.getInstance().logEvent("MediaPlayerWidgetOptions", eventProperties);
		// Play Stop CMD
		if (Build.VERSION.SDK_INT < 21) {
			// Send Media CMD to player .
			controlMusic(KeyEvent.KEYCODE_MEDIA_STOP);
		} else {
			AudioManager mAudioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
			long eventtime = SystemClock.uptimeMillis() - 1;
			KeyEvent downEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP, 0);

			mAudioManager.dispatchMediaKeyEvent(downEvent);
			eventtime++;
			KeyEvent upEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_STOP, 0);

			mAudioManager.dispatchMediaKeyEvent(upEvent);

		}

	}
	
	public void unregisterReceiver(){
		if (isRegistered) {
			// An already posted refresh still runs once, sees the null handler and stops
			// reposting.
			handler  = null;
		activity.unregisterReceiver(mReceiver);
		isRegistered = false;
		}
	}

	/**
	 * The widget goes with the service: its position receiver goes too. A widget the placer took
	 * off the screen unregisters at its receiver's next broadcast (PositionReceiver).
	 */
	@Override
	public void onDestroy() {
		unregisterReceiver();
	}
}
