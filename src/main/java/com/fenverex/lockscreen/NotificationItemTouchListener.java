/*
 * Adds analytics, pressed-state feedback and parent interception control to the swipe-dismiss
 * handling of one notification row. Each event is logged to Amplitude with the package name, and
 * the ripple hotspot and pressed state are updated. The base listener then handles the event, and
 * finally the panel's ancestor is told not to intercept the gesture.
 */
package com.fenverex.lockscreen;

import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.amplitude.api.Amplitude;

import org.json.JSONException;
import org.json.JSONObject;

class NotificationItemTouchListener extends MainSwipeDismissTouchListener {
    final NotificationWidget.NotificationListItem adapter;
    final NotificationItem notificationItem;

    NotificationItemTouchListener(NotificationWidget.NotificationListItem adapter, View view, Object token, MainSwipeDismissTouchListener.DismissCallbacks callbacks, NotificationItem notificationItem) {
        super(view, token, callbacks);
        this.adapter = adapter;
        this.notificationItem = notificationItem;
    }



    @Override
    public boolean onTouch(View with, MotionEvent e) {

        Log.e("NotificationWidget","Received touch event at notification item");

        // This is built and sent for every event, moves included, so a single tap logs at least a
        // down and an up.
        JSONObject properties = new JSONObject();
        try {
            properties.put("tapOnNotification", notificationItem.package_name);
        } catch (JSONException jsonEx) {

        }

        // The event is logged even if put failed, in which case properties stays empty.
        Amplitude.getInstance().logEvent("NotificationWidgetOptions", properties);

        // Touch position in the view's own coordinates, as the hotspot expects.
        float x = e.getX();
        float y = e.getY();
        // drawableHotspotChanged exists only from API 21, so older devices get no hotspot update.
        if (Build.VERSION.SDK_INT >= 21) {         // For ripple effect
            with.drawableHotspotChanged(x, y);
        }

        // Pressed state is set on down and cleared on up or cancel before the base listener sees
        // the event; moves leave it unchanged.
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                with.setPressed(true);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                with.setPressed(false);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                break;
            }
        }
        boolean rv = super.onTouch(with, e);

        // Keep the ancestors from intercepting this touch stream; a tap that closed the lock
        // screen has taken the panel away.
        ViewParent parent = adapter.widget.bottom_layout.getParent();
        ViewParent ancestor = parent != null ? parent.getParent() : null;
        if (ancestor != null)
            ancestor.requestDisallowInterceptTouchEvent(true);

        return rv;

    }


}
