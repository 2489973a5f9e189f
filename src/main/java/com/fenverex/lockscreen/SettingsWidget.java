/*
 * Drives the settings widget on the lock screen. Expanding it tints and resizes the interstitial
 * container and adds a SettingsDialog fragment to the fragment container, and collapsing removes
 * that fragment and restores the views. The widget and its LockScreenService are held in static
 * fields, which getInstance and onCollapseInterstitial set and clear. Views are looked up both in
 * the service's tempView and through LockScreenService.mContext, which must be an Activity for the
 * casts to succeed.
 */
package com.fenverex.lockscreen;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;

import com.amplitude.api.Amplitude;
import com.fenverex.lockscreen.util.SettingsDialog;

public class SettingsWidget extends LockscreenWidget {

    /**
     * Set by getInstance and reset to null on collapse.
     */
    public static SettingsWidget settings=null;
    String TAG="SettingsWidget";
    public Fragment mFragment = null;
    /**
     * Static, so each new widget replaces the service seen by every instance.
     */
    public static LockScreenService activity;

    /**
     * Both branches build a fresh widget, so each call returns a new instance and replaces the
     * previous one in the static field.
     */
    public static SettingsWidget getInstance(LockScreenService activity, LayoutEngine engine) {
        if (settings == null) {
            settings = new SettingsWidget(activity, engine);
        } else {
            settings = new SettingsWidget(activity, engine);
        }
        return settings;
    }

    public SettingsWidget(LockScreenService activity, LayoutEngine engine) {
        super(activity, engine);
        this.activity = activity;

        // The floating button in the service's tempView serves as this widget's view.
        this.widget_view = activity.tempView.findViewById(R.id.settings_floating_button);

    }

    @Override
    public void loadWidgetInfo() {

    }

    @Override
    public void formatWidgetInfo() {

    }

    /**
     * Logs the event, then tints and clears the interstitial container and sets its size before
     * adding the dialog.
     */
    @Override
    public void onExpandInterstitial() {
        Amplitude.getInstance().logEvent("expandSettings");

        Log.e("LSAA", "disableBlockerWindows called from SW onExpandInterstitial");
        final ViewGroup settings_container = (ViewGroup) ((Activity) LockScreenService.mContext).findViewById(R.id.LockWidgetInterstitial);
        settings_container.getBackground().setColorFilter(Color.parseColor("#449def"), PorterDuff.Mode.SRC_ATOP);
        settings_container.removeAllViews();

        ViewGroup.LayoutParams params = settings_container.getLayoutParams();
        Log.d("WeatherWidget", "previous height: " + params.height + ", width: " + params.width);

        //set container height to a tenth of the display height
        int displayHeight = Util.getDisplayHeight(LockScreenSettingsActivity.mContext);
        Log.i("WeatherWidget", "post round: " + Math.round((double) displayHeight * 0.1));
        // A rounded tenth of the display height: a 1920 px display gives 192 px.
        params.height = (int) Math.round((double) displayHeight * 0.1);
        settings_container.setLayoutParams(params);
        Log.d("WeatherWidget", "now height: " + params.height);

        //show the settings dialog
        if (mFragment == null) {
            ((ViewGroup) activity.tempView.findViewById(R.id.fragment_container)).removeAllViews();
            // The fragment is added in a Runnable posted to this thread's Handler, so the
            // transaction runs after this method returns and mFragment stays null until then; any
            // exception in it is ignored.
            final Handler mHandler = new Handler();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mFragment = new SettingsDialog();
                        ((Activity) LockScreenService.mContext).getFragmentManager()
                                .beginTransaction()
                                .add(R.id.fragment_container, mFragment, "settingsdialog")
                                .commit();
                    } catch (Exception e) {
                    }
                }
            });
            activity.tempView.findViewById(R.id.fragment_container).setBackground(null);
            activity.tempView.findViewById(R.id.lockscreen_widget_container).setBackground(null);

            // Gives the view with this numeric id a bottom padding of 10 dp in pixels;
            // onCollapseInterstitial sets it back to zero.
            activity.tempView.findViewById(2131558789).setPadding(0,0,0,(int) Util.convertDpToPixel(10,activity));
        }
    }

    /**
     * commitAllowingStateLoss lets the removal go through even after the activity has saved its
     * state. Failures are ignored, and the views are still cleared and the decor flagged for
     * reset.
     */
    @Override
    public void onCollapseInterstitial() {
        try {
            if (mFragment != null)
                ((Activity) LockScreenService.mContext).getFragmentManager().beginTransaction()
                        .remove(mFragment).commitAllowingStateLoss();

            mFragment = null;
        } catch (Exception e) {

        }

        layoutEngine.needs_decor_reset = true;

        activity.tempView.findViewById(2131558789).setPadding(0,0,0,0);

        ViewGroup fragment_container = (ViewGroup) activity.tempView.findViewById(R.id.fragment_container);
        ViewGroup container = (ViewGroup) activity.tempView.findViewById(R.id.LockWidgetInterstitial);
        fragment_container.removeAllViews();
        container.removeAllViews();
        container.getBackground().setColorFilter(null);

        // Clears the static instance; the next getInstance call builds a new one.
        this.settings = null;
    }

    /**
     * This widget offers no context menu entries.
     */
    @Override
    public int getNumberContextMenuOptions() {
        return 0;
    }
}
