/*
 * Lock-screen widget that shows the battery percentage read from the service it was built with.
 * The constructor inflates the layout, adds the touch listener and formats at once via
 * loadWidgetInfo. formatWidgetInfo reads the service's battery fields and sizes icon and text for
 * the slot size. A click either selects the slot in configuration mode or opens the power usage
 * screen; the theme and color methods act on the background of the lwidget view.
 */
package com.fenverex.lockscreen;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class BatteryWidget extends LockscreenWidget implements WidgetDecorator {
    String TAG = "TodoWidget";
    private TextView tv;
    private ImageView iv;
    /**
     * Source of batteryLevel and batteryStatus, also used as the context for dp conversions.
     */
    LockScreenService a;
    TinyDB tinydb;
    public ArrayList texts = new ArrayList();
    private int level=-1,scale=-1;
	public BatteryWidget( LockScreenService a, LayoutEngine layoutEngine){
		super(a, layoutEngine);
		this.a = a;
		widget_view = LayoutInflater.from(activity).inflate(R.layout.battery_widget, null);
        widget_view.setOnTouchListener(new OnWidgetTouchListener(this));
        loadWidgetInfo();
	}

	@Override
	public void changeAppTheme(int theme) {
		// Theme 0 makes the background translucent at alpha 96 of 255; any other theme makes it
		// opaque.
		android.view.View tl = widget_view.findViewById(R.id.lwidget);
		Drawable back = tl.getBackground();
		if(theme==0)
			back.setAlpha(96);
		else
			back.setAlpha(255);
		
	}
	
	@Override
    public void changeWidgetBackgroundColor(int color) {
        android.view.View tl = widget_view.findViewById(R.id.lwidget);
        Drawable back = tl.getBackground();
        // SRC_ATOP tints the background drawable while keeping its shape and transparency.
        back.setColorFilter(color,  android.graphics.PorterDuff.Mode.SRC_ATOP);
        
    }

	@Override
	public boolean disableInterstitial() {
		return false;
	}

	/**
	 * Asks for this widget's slot to be replaced.
	 */
	public void dismissWidget() {
		// Hands this widget's position to the layout to swap in another widget there.
		Log.e("MessagingWidget","replace_widget_in_position: " + pos);
		activity.wp.replace_widget_in_position(pos, true);		
	}

	@Override
	public void formatWidgetInfo() {
		
		setColors();
		iv = (ImageView)widget_view.findViewById(R.id.iv);
		if(a.batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING || a.batteryStatus == BatteryManager.BATTERY_STATUS_FULL)
			iv.setImageResource(R.drawable.battery_full);
		else
			iv.setImageResource(R.drawable.battery_full);
		tv = (TextView)widget_view.findViewById(R.id.tv);
	
		// A level of -1 means none has been read yet, so it is fetched once and stored back on the
		// service for later calls.
		if(((int)a.batteryLevel)==-1){
			a.batteryLevel =a.getBatteryLevelOnce();
		}
		// The cast binds before the concatenation, so the level is truncated: 57.8 shows as "57%".
		tv.setText(String.valueOf((int)a.batteryLevel+"%"));

		// Small slots get a 40dp icon and 12sp single-line text, medium slots 60dp and 12sp, and
		// larger slots an 80dp icon with 14sp text up to three lines.
		if(getSize()<=SMALL_SIZE)
		{			
			android.view.ViewGroup.MarginLayoutParams iv_params = (android.view.ViewGroup.MarginLayoutParams)iv.getLayoutParams();
			iv_params.height = (int)Util.convertDpToPixel(40, a);;
			iv_params.width = (int)Util.convertDpToPixel(40, a);;
			iv.setLayoutParams(iv_params);

			android.view.ViewGroup.MarginLayoutParams tv_params = (android.view.ViewGroup.MarginLayoutParams)tv.getLayoutParams();
			tv_params.height = (int)Util.convertDpToPixel(20, a);
			// Margins are converted from dp on each format, so they follow the screen density.
			tv_params.setMargins((int)Util.convertDpToPixel(3, a),0,(int)Util.convertDpToPixel(3, a),(int)Util.convertDpToPixel(10, a));
			tv.setLayoutParams(tv_params);
			tv.setTextSize(12);
			tv.setMaxLines(1);
	     }else if(getSize()<=MEDIUM_SIZE){
			
			android.view.ViewGroup.MarginLayoutParams iv_params = (android.view.ViewGroup.MarginLayoutParams)iv.getLayoutParams();
			iv_params.height = (int)Util.convertDpToPixel(60,a); 
			iv_params.width = (int)Util.convertDpToPixel(60, a);
			iv.setLayoutParams(iv_params);

			android.view.ViewGroup.MarginLayoutParams tv_params = (android.view.ViewGroup.MarginLayoutParams)tv.getLayoutParams();
			tv_params.height = (int)Util.convertDpToPixel(20,a); 
			tv_params.setMargins((int)Util.convertDpToPixel(5,a), 0, (int)Util.convertDpToPixel(5,a),(int)Util.convertDpToPixel(10,a));
			tv.setLayoutParams(tv_params);
			tv.setMaxLines(1);
			tv.setTextSize(12);
	     }else{
	    	 	 android.view.ViewGroup.MarginLayoutParams iv_params = (android.view.ViewGroup.MarginLayoutParams)iv.getLayoutParams();
				 iv_params.height = (int)Util.convertDpToPixel(80,a);; 
				 iv_params.width = (int)Util.convertDpToPixel(80,a);
				 iv.setLayoutParams(iv_params);

     		     android.view.ViewGroup.MarginLayoutParams tv_params = (android.view.ViewGroup.MarginLayoutParams)tv.getLayoutParams();
     		 	 tv_params.height = (int)Util.convertDpToPixel(70,a);
     		 	 tv_params.setMargins((int)Util.convertDpToPixel(10, a), 0,(int)Util.convertDpToPixel(10, a), (int)Util.convertDpToPixel(10, a));
			 	 tv.setMaxLines(3);
				 tv.setTextSize(14);
				 tv.setLayoutParams(tv_params);
		 }
		
		
	}

	@Override
	public View getContextMenuOption(int index) {

		return null;
	}

	@Override
	public int getNumberContextMenuOptions() {
		
		// Reports one context-menu option.
		return 1;
	}

	@Override
	public LayoutSize getPreferredSize() {

		// Asks the layout for a medium slot by default.
		return LayoutSize.LAYOUT_MEDIUM;
	}

	@Override
	public void loadWidgetInfo() {
		// Loading is just formatting; all values are read from the service again each time.
		formatWidgetInfo();

	}

	@Override
	public void onClick() {
    // In configuration mode a tap selects this slot and opens the interstitial instead of
    // launching settings.
    if (Util.isWidgetConfigurationModeEnabled()) {
            layoutEngine.selectedpos = pos;
            openOnDemandInterstitial();
    }else{
	    Intent powerUsageIntent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
		// The new-task flag allows starting an activity from a context that is not an activity,
		// such as a service.
		powerUsageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(powerUsageIntent);
		// The lock screen is closed after the power usage screen is started.
		layoutEngine.closeLockScreen();
	}
	
	}

	@Override
	public void onLongClick() {
		// A long press asks the layout to show or hide this widget's hide and dismiss buttons.
		layoutEngine.renderHideDismissButtons(this);
		
	}

	@Override
	public void onCollapseInterstitial() {}

	@Override
	public void onExpandInterstitial() {}

	@Override
	public void onContextItemSelected(int itemIndex) {}

	@Override
	public void setDefaultAppTheme() {
		android.view.View tl = widget_view.findViewById(R.id.lwidget);
		Drawable back = tl.getBackground();
		// Same alpha as theme 0 in changeAppTheme.
		back.setAlpha(96);
	}

	@Override
	public void setDefaultBackgroundColor() {
		android.view.View tl = widget_view.findViewById(R.id.lwidget);
        Drawable back = tl.getBackground();
        // The default tint is opaque black, applied the same way as changeWidgetBackgroundColor.
        back.setColorFilter(Color.parseColor("#000000"),  android.graphics.PorterDuff.Mode.SRC_ATOP);
       
        
	}

}
