package com.fenverex.lockscreen;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

public class NotificationWidget$ViewHolder extends RecyclerView.ViewHolder {
    LinearLayout tv;
    public NotificationWidget$ViewHolder(View view) {
        super(view);

        // Container that onBindViewHolder fills with at most one notification view.
        tv = (LinearLayout)view.findViewById(R.id.notification_container);
    }
}
