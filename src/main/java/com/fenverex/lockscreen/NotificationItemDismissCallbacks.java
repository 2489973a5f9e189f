/*
 * Handles the swipe-dismiss callbacks for one notification row. A tap sends the item's ci intent
 * through the activity's runSecure and then restores the widget layout. A swipe clears the
 * notification from the data manager and removes its row from the adapter.
 */
package com.fenverex.lockscreen;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;
import android.view.View;

class NotificationItemDismissCallbacks extends MainSwipeDismissTouchListener.DismissCallbacks {
    final NotificationWidget.NotificationListItem adapter;
    final NotificationItem notificationItem;

    NotificationItemDismissCallbacks(NotificationWidget.NotificationListItem adapter, NotificationItem notificationItem) {
        this.adapter = adapter;
        this.notificationItem = notificationItem;
    }

    @Override
    public boolean canDismiss(Object token) {
        // Swiping is allowed only when the item's dismissable flag is set.
        return notificationItem.dismissable;
    }

    @Override
    public void onClick(View view, Object token) {
        Log.e(adapter.widget.TAG, "layout_circle called from onClick in NW");
        // Any failure to send is swallowed, so the layout below is restored either way.
        try {
            ((NotificationWidget) adapter.widget).activity.runSecure(new SendPendingIntentRunnable(this));
        } catch (Exception e) {
            // Ignored
        }
        adapter.widget.layoutEngine.show_all_widgets();
        adapter.widget.layoutEngine.layout_circle();
    }

    @Override
    public void onDismiss(View view, Object token) {
        try {
            NotificationManager manager;
            Log.e("NotificationWidget", "Notification dismissed received!");
            manager = (NotificationManager) ((NotificationWidget) adapter.widget).activity.getSystemService(Context.NOTIFICATION_SERVICE);
            adapter.widget.dataManager.clearNotification(notificationItem.key);
            // mNotificationItem and mItem are both removed at this index, so they must stay
            // aligned. If the item is missing, indexOf gives -1, remove throws, and the catch ends
            // the method after the data manager was already cleared.
            int position = adapter.mNotificationItem.indexOf(notificationItem);
            adapter.mNotificationItem.remove(position);
            adapter.mItem.remove(position);
            adapter.widget.mAdapter.notifyItemRemoved(position);
            adapter.widget.notificationList.invalidate();
        } catch (Exception e) {
            // Ignored
        }
    }
}
