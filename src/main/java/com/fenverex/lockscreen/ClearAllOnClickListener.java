/*
 * Clears the widget's listed notifications in one pass, then dismisses the notification panel
 * through the widget's swipe-dismiss listener.
 */
package com.fenverex.lockscreen;

import android.view.View;

import java.util.ArrayList;

class ClearAllOnClickListener implements View.OnClickListener {
    final NotificationWidget widget;

    ClearAllOnClickListener(NotificationWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onClick(View v) {
        for (NotificationItem n : (ArrayList<NotificationItem>) widget.dataManager.notificationList) {
            if (n.name != null) {
                // An item is skipped if its name is the string "null", or if its package is one
                // the messaging widget listens to while messaging is enabled. Items with a null
                // name are already skipped by the check above.
                if (!(!n.name.equals("null") && (!MessagingWidget.toListen.contains(n.package_name) || ((NotificationWidget)widget).activity.isMessagingDisabled()))) {
                    continue;
                }
                String key = n.key;
                widget.dataManager.clearNotification(key);
            }
        }
            ((MainSwipeDismissTouchListener)widget.sdtl).dismissView(false);
    }
}
