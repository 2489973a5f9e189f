package com.fenverex.lockscreen;

import android.view.LayoutInflater;

/**
 * A blank tile that keeps a slot free.
 */
public class EmptyWidget extends LockscreenWidget {

    public EmptyWidget(LockScreenService lockScreenService, LayoutEngine layoutEngine) {
        super(lockScreenService, layoutEngine);
        widget_view = LayoutInflater.from(lockScreenService).inflate(R.layout.widget_empty, null);
        widget_view.setOnTouchListener(new OnWidgetTouchListener());
        has_interstitial = false;
    }

    @Override
    public void loadWidgetInfo() {
        formatWidgetInfo();
    }

    @Override
    public void onClick() {
        if (Util.isWidgetConfigurationModeEnabled())
            openOnDemandInterstitial();
    }
}
