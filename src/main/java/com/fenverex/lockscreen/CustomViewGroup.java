/*
 * Turns this group into one catch-all touch surface for the lock screen's bottom bar. Each press
 * is assigned to a single icon when it goes down, and every later event of that gesture is sent to
 * that icon's listener. Outside widget configuration mode the choice is the target, action or
 * settings icon, whichever has its horizontal centre near the touch. In configuration mode the
 * choice is done or cancel, based on which side of the bar was pressed. viewTouched carries the
 * choice from ACTION_DOWN to ACTION_UP, so events must arrive in gesture order.
 */
package com.fenverex.lockscreen;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * Routes every touch in this group to one bottom-bar icon through layoutEngine.ttl, the inner
 * LayoutEngine.TargetTouchListener. The context passed in must be the LockScreenService, or the
 * cast in the constructor throws.
 */
public class CustomViewGroup extends ViewGroup {
    LockScreenService activity;
    /**
     * While false, onTouchEvent consumes touches but forwards none of them.
     */
    boolean isBottom = true;
    /**
     * Codes the icon chosen on ACTION_DOWN: 0 action, 1 target, 2 settings, 3 done, 4 cancel, -1
     * none. It persists across events so that MOVE and UP go to the same icon as DOWN.
     */
    int viewTouched = -1;

    public CustomViewGroup(Context context) {
        super(context);
        this.activity = (LockScreenService) context;
    }

    /**
     * Returning true claims every touch for this group's onTouchEvent, including touches that land
     * over a child view.
     */
    public boolean onInterceptTouchEvent(MotionEvent event) {
        Log.e("customViewGroup", "**********Intercepted: " + event.toString());
        return true;
    }

    public boolean onTouchEvent(MotionEvent event) {
        Log.e("customViewGroup", "**********Processed: " + event.toString());

        //Prevents the bottom control keypad from working unless it is in an appropriate state
        if (!activity.unlock_keypad_displayed && (isBottom)) {
            // These are horizontal centres: an icon at x=100 with width 60 gives 130. doneX is
            // instead done's right edge, and cancelX is cancel's left edge.
            int mTargetX = (int) activity.layoutEngine.target.getX() + (activity.layoutEngine.target.getWidth() / 2);
            int mActionX = (int) activity.layoutEngine.action_icon.getX() + (activity.layoutEngine.action_icon.getWidth() / 2);
            int mSettingsX = (int) activity.layoutEngine.settings_icon.getX() + (activity.layoutEngine.settings_icon.getWidth() / 2);
            int doneX = activity.layoutEngine.done_icon.getLeft() + activity.layoutEngine.done_icon.getWidth();
            int cancelX = activity.layoutEngine.cancel_icon.getLeft();

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // The mode is read once per press, so changing mode mid-gesture does not reassign
                // it.
                boolean widget_config_mode = Util.isWidgetConfigurationModeEnabled();

                // Order decides overlaps: if 50 dp converts to 150 px, a touch at 500 is 40 px
                // from a target centred at 540 and goes to the target even when the action centre
                // is also in range.
                if (Math.abs(event.getX() - mTargetX) < Util.convertDpToPixel(50, activity) && !widget_config_mode) {
                    viewTouched = 1;
                } else if (Math.abs(event.getX() - mActionX) < Util.convertDpToPixel(50, activity) && !widget_config_mode) {
                    viewTouched = 0;
                } else if (Math.abs(event.getX() - mSettingsX) < Util.convertDpToPixel(50, activity) && !widget_config_mode) {
                    viewTouched = 2;
                } else if (widget_config_mode && Math.abs(event.getX()) <= doneX) {
                    viewTouched = 3;
                } else if (widget_config_mode && Math.abs(event.getX()) >= cancelX) {
                    viewTouched = 4;
                } else {
                    viewTouched = -1;
                }
            }

            // ACTION_DOWN itself is forwarded too, so the listener sees the complete gesture.
            if (viewTouched != -1) {
                if (viewTouched == 0) {
                    if (activity != null && activity.layoutEngine != null &&
                            activity.layoutEngine.ttl != null && activity.layoutEngine.action_icon != null)
                        activity.layoutEngine.ttl.onTouch(activity.layoutEngine.action_icon, event);
                } else if (viewTouched == 1) {
                    if (activity != null && activity.layoutEngine != null &&
                            activity.layoutEngine.ttl != null && activity.layoutEngine.target != null)
                        activity.layoutEngine.ttl.onTouch(activity.layoutEngine.target, event);
                } else if (viewTouched == 2) {
                    if (activity != null && activity.layoutEngine != null &&
                            activity.layoutEngine.ttl != null && activity.layoutEngine.settings_icon != null)
                        activity.layoutEngine.ttl.onTouch(activity.layoutEngine.settings_icon, event);
                } else if (viewTouched == 3) {
                    if (activity != null && activity.layoutEngine != null &&
                            activity.layoutEngine.ttl != null && activity.layoutEngine.done_icon != null)
                        activity.layoutEngine.ttl.onTouch(activity.layoutEngine.done_icon, event);
                } else if (viewTouched == 4) {
                    if (activity != null && activity.layoutEngine != null &&
                            activity.layoutEngine.ttl != null && activity.layoutEngine.cancel_icon != null)
                        activity.layoutEngine.ttl.onTouch(activity.layoutEngine.cancel_icon, event);
                }
            }

            // The reset happens only after forwarding, so ACTION_UP still reaches the chosen icon.
            if (event.getAction() == MotionEvent.ACTION_UP)
                viewTouched = -1;
        }
        // The touch is consumed even when the keypad is shown and nothing is forwarded.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }
}
