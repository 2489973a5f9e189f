package com.fenverex.lockscreen;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Lock-screen tile of the next alarm: its time and day, read from the system's next alarm clock.
 * A tap opens the alarm (its show intent) once the security check passes, or the slot picker in
 * configuration mode.
 */
public class AlarmWidget extends LockscreenWidget implements WidgetDecorator {
	String TAG = "AlarmWidget";
	PendingIntent nextAlarmIntent;
	/**
	 * When the next alarm rings (millis), -1 when none is set; WidgetFactory shows no tile then.
	 */
	long triggerTime = -1;

	public AlarmWidget(LockScreenService a, LayoutEngine layout) {
		super(a, layout);
		has_interstitial = false;
		widget_view = LayoutInflater.from(activity).inflate(R.layout.lockscreen_alarm_layout, null);
		widget_view.setOnTouchListener(new OnWidgetTouchListener(this));
	}

	/**
	 * Reads the next alarm clock (AlarmManager.getNextAlarmClock): its trigger time and the intent
	 * that shows it.
	 */
	@Override
	public void loadWidgetInfo() {
		AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		AlarmManager.AlarmClockInfo next = alarmManager.getNextAlarmClock();
		if (next == null) {
			triggerTime = -1;
			nextAlarmIntent = null;
		} else {
			triggerTime = next.getTriggerTime();
			nextAlarmIntent = next.getShowIntent();
		}
		needsFormat = true;
	}

	@Override
	public void formatWidgetInfo() {
		setColors();
		TextView time = (TextView) widget_view.findViewById(R.id.alarm_time);
		TextView day = (TextView) widget_view.findViewById(R.id.alarm_day);
		if (triggerTime == -1) {
			time.setText(R.string.alarm_none);
			day.setText("");
		} else {
			Date when = new Date(triggerTime);
			time.setText(android.text.format.DateFormat.getTimeFormat(activity).format(when));
			day.setText(new SimpleDateFormat("EEE d MMM").format(when));
		}
	}

	@Override
	public void onClick() {
		layoutEngine.selectedpos = pos;
		if (Util.isWidgetConfigurationModeEnabled()) {
			openOnDemandInterstitial();
			return;
		}
		activity.runSecure(new Runnable() {
			@Override
			public void run() {
				if (nextAlarmIntent != null) {
					try {
						nextAlarmIntent.send();
						// The lock screen closes so the alarm's screen shows.
						layoutEngine.closeLockScreen();
					} catch (PendingIntent.CanceledException e) {
						Log.e(TAG, "the alarm's show intent was cancelled");
					}
				}
			}
		});
	}

	@Override
	public void onLongClick() {
		layoutEngine.renderHideDismissButtons(this);
	}

	@Override
	public void changeAppTheme(int theme) {
		Drawable background = widget_view.findViewById(R.id.alarm_bg).getBackground();
		// Theme 0 makes the tile about 38% opaque (96/255); any other theme makes it opaque.
		if (theme == 0) {
			background.setAlpha(96);
		} else {
			background.setAlpha(255);
		}
	}

	@Override
	public void setDefaultAppTheme() {
		widget_view.findViewById(R.id.alarm_bg).getBackground().setAlpha(96);
	}

	@Override
	public void changeWidgetBackgroundColor(int color) {
		widget_view.findViewById(R.id.alarm_bg).getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
	}

	@Override
	public void setDefaultBackgroundColor() {
		widget_view.findViewById(R.id.alarm_bg).getBackground().setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_ATOP);
	}
}
