/*
 * Lock-screen widget that shows whether a quiet mode is on and lets the user switch it through a
 * two-option context menu. On API levels above 19 the state is the integer curfilter, filled from
 * layoutEngine.dataManager by the callback that loadWidgetInfo installs and written back through
 * setInterruptFilter. On older levels it is the AudioManager ringer mode, read and set directly.
 * formatWidgetInfo turns that state into the icon, the pulsing zzz image, the header texts and
 * size-dependent margins. onContextItemSelected changes the state and then calls formatWidgetInfo
 * again.
 */
package com.fenverex.lockscreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amplitude.api.Amplitude;
import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;

public class QuietWidget extends LockscreenWidget implements WidgetDecorator {
	String TAG = "QuietWidget";
	LockScreenService lockScreenService;
	AudioManager audioManager;
	/**
	 * On API levels above 19, formatWidgetInfo treats 1 as the off state: quiet icon, zzz hidden.
	 * Any other value, including 2 and the initial 0, gets the sound icon with the animated zzz.
	 */
	int curfilter;
	
	public QuietWidget(LockScreenService lockScreenService, LayoutEngine layoutEngine) {
		super(lockScreenService, layoutEngine);
		this.lockScreenService = lockScreenService;
		has_interstitial = false;
		// Inflated with no parent. widget_view must be assigned before loadWidgetInfo runs,
		// because its callback formats only when widget_view is non-null.
		widget_view = LayoutInflater.from(activity).inflate(R.layout.quiet_widget, null);
		widget_view.setOnTouchListener(new OnWidgetTouchListener(this));
		audioManager = (AudioManager) lockScreenService.getSystemService(Context.AUDIO_SERVICE);
		loadWidgetInfo();
	}

	@Override
	public void changeAppTheme(int theme) {
		View bgview = widget_view.findViewById(R.id.bg);
		Drawable bg = bgview.getBackground();
		if (theme == 0) bg.setAlpha(96);
		else bg.setAlpha(255);
	}

	@Override
	public void changeWidgetBackgroundColor(int color) {
		View bgview = widget_view.findViewById(R.id.bg);
		Drawable bg = bgview.getBackground();
		bg.setColorFilter(color, Mode.SRC_ATOP);
	}

	@Override
	public void formatWidgetInfo() {
		
		setColors();

		ColorGenerator generator = ColorGenerator.DEFAULT;
		int gravity = Gravity.NO_GRAVITY;
		// The defaults describe the on state; the branches below switch to the off strings where
		// the state calls for it.
		String text = activity.getString(R.string.nofication_status_unknown);
		String header = activity.getString(R.string.notification_on);
		String subheader = activity.getString(R.string.quiet_desc_on);
		
		// Above API 19 the state comes from curfilter; at 19 and below the ringer mode is queried
		// afresh on each call.
		if (Build.VERSION.SDK_INT > 19)  {
			if (curfilter == 1) {
				text = "!*%";
				header = activity.getString(R.string.notification_off);
				subheader = activity.getString(R.string.quiet_desc_off);			
			} else if (curfilter == 2) {
				text = activity.getString(R.string.nofication_status_unknown);
			}
		} else {
			// Silent and vibrate both count as the on state; only normal ringing gives the off
			// strings.
			if ((audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) ||
					(audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)) {				
				text = activity.getString(R.string.nofication_status_unknown);
				header = activity.getString(R.string.notification_on);
				subheader = activity.getString(R.string.quiet_desc_on);
			} else {
				text = "!*%";
				header = activity.getString(R.string.notification_off);
				subheader = activity.getString(R.string.quiet_desc_off);
			}			
		}
		
		int color = generator.getColor(text);
		TextDrawable drawable = TextDrawable.builder()
				.beginConfig()
				.width(240)
				.height(240)
				.textColor(Color.parseColor("#FFFFFF"))
		        .bold()
		        .endConfig()
		        .buildRound(text, gravity);
		
		ImageView icon = (ImageView) widget_view.findViewById(R.id.icon);
		ImageView zzz = (ImageView) widget_view.findViewById(R.id.zzz);
		TextView header_view = (TextView) widget_view.findViewById(R.id.header);
		TextView subheader_view = (TextView) widget_view.findViewById(R.id.subheader);
				
		// Same state split as above, now choosing the icon and whether the zzz image is shown and
		// pulsing.
		if (Build.VERSION.SDK_INT > 19)  {
			if (curfilter == 1) {
				icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.quiet));
				// Stops the shrink or grow step running on the zzz image before it is hidden.
				zzz.animate().cancel();
				
				((ViewGroup.MarginLayoutParams) icon.getLayoutParams()).leftMargin = 0;
				zzz.setVisibility(View.INVISIBLE);
			} else {
				icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.sound));
								
				// Starts the start_zzz shrink-grow loop again each time formatWidgetInfo renders
				// this state.
				start_zzz(zzz);
				
				((ViewGroup.MarginLayoutParams) icon.getLayoutParams()).leftMargin = (int) Util.convertDpToPixel(8, activity);
				zzz.setVisibility(View.VISIBLE);
			}	
		} else {
			if ((audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) ||
					(audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)) {				
				icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.sound));
				zzz.animate().cancel();
				
				((ViewGroup.MarginLayoutParams) icon.getLayoutParams()).leftMargin = 0;
				zzz.setVisibility(View.INVISIBLE);
			} else {
				icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.quiet));
				start_zzz(zzz);
				((ViewGroup.MarginLayoutParams) icon.getLayoutParams()).leftMargin = (int) Util.convertDpToPixel(8, activity);
				zzz.setVisibility(View.VISIBLE);
			}			
		}
		
		// Size tiers use the superclass thresholds: up to SMALL_SIZE, up to MEDIUM_SIZE, and
		// larger. For example, a medium widget gets icon margins of 12 dp above and 24 dp below,
		// and a header 20 dp from the top with 5 dp on each side.
		if (getSize() <= SMALL_SIZE) {
			((ViewGroup.MarginLayoutParams) icon.getLayoutParams()).topMargin = (int) Util.convertDpToPixel(0, activity);
			((ViewGroup.MarginLayoutParams) icon.getLayoutParams()).bottomMargin = (int) Util.convertDpToPixel(5, activity);
			
			((ViewGroup.MarginLayoutParams) header_view.getLayoutParams()).leftMargin = (int) Util.convertDpToPixel(5, activity);
			((ViewGroup.MarginLayoutParams) header_view.getLayoutParams()).rightMargin = (int) Util.convertDpToPixel(5, activity);
			((ViewGroup.MarginLayoutParams) header_view.getLayoutParams()).topMargin = (int) Util.convertDpToPixel(13, activity);
			// setLayoutParams on the header makes the edited margins take effect through a new
			// layout pass.
			header_view.setLayoutParams(((ViewGroup.MarginLayoutParams) header_view.getLayoutParams()));
			
		} else if (getSize() <= MEDIUM_SIZE) {
			
			((ViewGroup.MarginLayoutParams) icon.getLayoutParams()).topMargin = (int) Util.convertDpToPixel(12, activity);
			((ViewGroup.MarginLayoutParams) icon.getLayoutParams()).bottomMargin = (int) Util.convertDpToPixel(24, activity);

			((ViewGroup.MarginLayoutParams) header_view.getLayoutParams()).topMargin = (int) Util.convertDpToPixel(20, activity);
			((ViewGroup.MarginLayoutParams) header_view.getLayoutParams()).leftMargin = (int) Util.convertDpToPixel(5, activity);
			((ViewGroup.MarginLayoutParams) header_view.getLayoutParams()).rightMargin = (int) Util.convertDpToPixel(5, activity);
			header_view.setLayoutParams(((ViewGroup.MarginLayoutParams) header_view.getLayoutParams()));
		} else {
			((ViewGroup.MarginLayoutParams) icon.getLayoutParams()).topMargin = (int) Util.convertDpToPixel(20, activity);
			((ViewGroup.MarginLayoutParams) icon.getLayoutParams()).bottomMargin = (int) Util.convertDpToPixel(32, activity);
			
			((ViewGroup.MarginLayoutParams) header_view.getLayoutParams()).topMargin = (int) Util.convertDpToPixel(20, activity);
			((ViewGroup.MarginLayoutParams) header_view.getLayoutParams()).leftMargin = (int) Util.convertDpToPixel(5, activity);
			((ViewGroup.MarginLayoutParams) header_view.getLayoutParams()).rightMargin = (int) Util.convertDpToPixel(5, activity);
			header_view.setLayoutParams(((ViewGroup.MarginLayoutParams) header_view.getLayoutParams()));	
		}
		
		// This padding is in raw pixels, not dp. For small widgets it is replaced below; medium
		// and large widgets keep the 20 px bottom padding.
		icon.setPadding(0,0,0,20);

		header_view.setText(header);
		subheader_view.setText(subheader);

		// update some view positions based on scale
		if (getSize() <= SMALL_SIZE) {
			// Left, top and right are raw pixels; only the bottom is converted from dp.
			icon.setPadding(25, 25, 25, (int) Util.convertDpToPixel(25, activity));
		} else if (getSize() <= MEDIUM_SIZE) {
			// Medium and large sizes pad the header instead of the icon: medium gets 25 dp above
			// and below, large gets 65 dp above only.
			header_view.setPadding(0, (int) Util.convertDpToPixel(25, activity), 0, (int) Util.convertDpToPixel(25, activity));				
		} else {
			header_view.setPadding(0, (int) Util.convertDpToPixel(65, activity), 0, 0);				
		}
				
	}

	@Override
	public View getContextMenuOption(int index) {
		ImageView imgview = new ImageView(activity);

		Drawable background = activity.getResources().getDrawable(R.drawable.circle);
		background.setColorFilter(Color.parseColor("#449def"), Mode.SRC_ATOP);
		imgview.setBackground(background);
		int padding = (int) Util.convertDpToPixel(7, activity);
		imgview.setPadding(padding, padding, padding, padding);
		if (index == 0) {
			imgview.setImageDrawable(activity.getResources().getDrawable(R.drawable.circle_cancel));
		} else if (index == 1) {
			imgview.setImageDrawable(activity.getResources().getDrawable(R.drawable.circle_confirm));			
		} else {
			imgview = null;
		}
		return imgview;
	}

	@Override
	public CharSequence getContextMenuText() {
		// The app name part gets a 10 dp extra-line-height span, centre alignment and 1.5x size.
		// These spans are exclusive at both ends, so the filter string appended afterwards does
		// not pick them up.
		SpannableStringBuilder builder = new SpannableStringBuilder();
		
		Typeface myTypeface = Typeface.createFromAsset(activity.getAssets(), "HelveticaNeue-Light.otf");
		builder.append(activity.getString(R.string.app_name));
		builder.setSpan(new ExtraLineHeightSpan((int)(Util.convertDpToPixel(10, activity))), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new RelativeSizeSpan(1.5f), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);   		
        builder.append(activity.getString(R.string.filter));
		// This span covers both parts, and EXCLUSIVE_INCLUSIVE lets text appended later at the end
		// take the typeface too.
		builder.setSpan(new CustomTypefaceSpan(myTypeface), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		return builder;
	}

	@Override
	public int getNumberContextMenuOptions() {
		return 2;
	}

	@Override
	public boolean isSecure() {
		return false;
	}

	@Override
	public void loadWidgetInfo() {
		try {
			// Replaces any callback the data manager already holds. When run, it copies the
			// manager's curfilter into this widget and redraws it.
			layoutEngine.dataManager.filter_callback = new Runnable() { 
				public void run() {
					curfilter = layoutEngine.dataManager.curfilter;
					if (widget_view != null)
						formatWidgetInfo();
				}
			};
			// The callback is assigned first, so it is in place when getInterruptFilter runs. Any
			// exception is printed, and the widget keeps its current state.
			layoutEngine.dataManager.getInterruptFilter();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onClick() {
		// Records this widget's position as the selected one before either action.
		layoutEngine.selectedpos = pos;

		if (Util.isWidgetConfigurationModeEnabled()) {
			openOnDemandInterstitial();
		}  else {
			// Sets the superclass touch flags before opening the menu at the widget's current x
			// and y.
			skip_touch_up = true;
			held = true;
			layoutEngine.showContextMenu(this, (int) widget_view.getX(), (int) widget_view.getY());
		}
	}

	@Override
	public void onCollapseInterstitial() {
	}

	@Override
	public void onContextItemSelected(int index) {		
		// Index 1 (confirm) sets curfilter 2 or the silent ringer; index 0 (cancel) sets curfilter
		// 1 or the normal ringer. Traced through formatWidgetInfo above API 19, 2 shows the on
		// strings with the animated zzz, and 1 shows the off strings with zzz hidden.
		if (index == 1) {
			if (Build.VERSION.SDK_INT > 19)  {
				curfilter = 2;
			} else {
				audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);				
			}
            Amplitude.getInstance().logEvent("tapQuietWidgetOn");		

		} else if (index == 0) {
			if (Build.VERSION.SDK_INT > 19)  {
				curfilter = 1;
			} else {
				audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);				
			}
            Amplitude.getInstance().logEvent("tapQuietWidgetOff");		

		}

		// Runs for every index and SDK level, passing curfilter as it now stands. At API 19 and
		// below, this method leaves curfilter unchanged.
		layoutEngine.dataManager.setInterruptFilter(curfilter);
		// Redraws immediately from the updated state.
		formatWidgetInfo();
	}

	@Override
	public void onContextMenuDismissed() {
	}

	@Override
	public void onContextMenuShown() {
		
	}

	@Override
	public void onExpandInterstitial() {
	}

	@Override
	public void onLongClick() {
		layoutEngine.renderHideDismissButtons(this);		
	}

	@Override
	public void setDefaultAppTheme() {
		// Same transparency as changeAppTheme(0).
		View bgview = widget_view.findViewById(R.id.bg);		
		Drawable bg = bgview.getBackground();
		bg.setAlpha(96);
	}

	@Override
	public void setDefaultBackgroundColor() {
		View bgview = widget_view.findViewById(R.id.bg);		
		Drawable bg = bgview.getBackground();		
		// Black tint, in the same SRC_ATOP mode as changeWidgetBackgroundColor.
		bg.setColorFilter(Color.parseColor("#000000"), Mode.SRC_ATOP);		
	}
	
	/**
	 * Loops a pulse on the view: it scales down to 25% over 2 s, then back to full size over 2 s.
	 * The grow step's end calls this method again, so each cycle lasts 4 s and repeats until the
	 * animator is stopped.
	 */
	public void start_zzz(final ImageView view) {
		view.animate()
	    .scaleX(.25f)
	    .scaleY(.25f)
	    .setDuration(2000)
	    .setListener(new AnimatorListenerAdapter() {
	      
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);

			    view.animate()
			    .scaleX(1f)
			    .scaleY(1f)
			    .setDuration(2000)
			    .setListener(new AnimatorListenerAdapter() {
			  
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						start_zzz(view);
					}
			    });

			}
	    });
		
	}
}
