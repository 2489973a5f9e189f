/*
 * Implements a lockscreen widget whose only action is opening the widget store when expanded. The
 * constructor inflates widget_ondemand, installs the touch listener and keeps the content
 * background. loadWidgetInfo creates a TinyDB, and formatWidgetInfo makes the background
 * translucent. The theme, color and long-click hooks do nothing.
 */
package com.fenverex.lockscreen;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;

import java.util.ArrayList;

public class OnDemandWidget extends LockscreenWidget implements WidgetDecorator{

    /**
     * Null until loadWidgetInfo runs.
     */
    private TinyDB tinydb;
    Drawable mDrawable;

    public OnDemandWidget(LockScreenService lockScreenActivity, LayoutEngine layoutEngine) {
        super(lockScreenActivity, layoutEngine);

        // Inflated without a parent, so root layout params apply only once a caller adds the view
        // to a container.
        widget_view = LayoutInflater.from(lockScreenActivity).inflate(R.layout.widget_ondemand, null);

        widget_view.setOnTouchListener(new OnWidgetTouchListener());
        // setColors looks the background up again rather than using this field.
        mDrawable = widget_view.findViewById(R.id.widget_content).getBackground();

        return;
    }

    @Override
    public void setDefaultAppTheme() {
        return;
    }

    @Override
    public void loadWidgetInfo() {
        tinydb = new TinyDB(activity);

        return;
    }

    @Override
    public void formatWidgetInfo() {
        setColors();

        return;
    }

    /**
     * Opens the widget store to pick what goes in the slot layoutEngine.selectedpos. The pick
     * comes back to LockScreenService as position_val (and app_info).
     */
    @Override
    public void onExpandInterstitial() {
        Intent store = new Intent(activity, WidgetStore.class);
        // The store receives its own list holding the names available at this moment.
        store.putStringArrayListExtra("name_list", new ArrayList<String>(WidgetPlacer.widget_available));
        // Required because the widget starts the activity from a service context, which has no
        // task of its own.
        store.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(store);
    }

    @Override
    public void setColors(){
        try {
            // A background that is not a LayerDrawable, or is null, throws here and is handled by
            // the catch below.
            LayerDrawable layerDrawable = (LayerDrawable)widget_view.findViewById(R.id.widget_content).getBackground();
            // Mutating first keeps the alpha change from reaching other drawables loaded from the
            // same resource.
            layerDrawable.mutate();
            // Alpha runs from 0 to 255, so 0x60 leaves the background mostly transparent.
            layerDrawable.setAlpha(0x60);
        } catch (Exception e) {
        // leave the background unchanged if it can't be made translucent

            return;
        }
    }

    @Override
    public void changeAppTheme(int themeId) {

        return;
    }

    @Override
    public void setDefaultBackgroundColor() {
        return;

    }

    @Override
    public void changeWidgetBackgroundColor(int newColor) {
        return;

    }

    @Override
    public void onLongClick() {
        return;
    }
}
