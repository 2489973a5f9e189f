package com.fenverex.lockscreen;

import java.util.List;

/**
 * Widget for one app's notification, or for a whole notification group. A group's tile carries
 * the notification_tag "*summary*" and keeps the group's other notifications in otherNotifs.
 * Nothing builds it yet: no WidgetType or WidgetPlacer entry names it, so MessagingWidget only
 * looks for it among the placed widgets.
 */
public class AppNotificationWidget extends LockscreenWidget {

    public String notification_tag;
    List<NotificationItem> otherNotifs;

    public AppNotificationWidget(LockScreenService activity, LayoutEngine layoutEngine) {
        super(activity, layoutEngine);
    }

    // The other notifications of the group, or null when the tile shows a single one
    public List getOtherNotifs() {
        return otherNotifs;
    }
}
