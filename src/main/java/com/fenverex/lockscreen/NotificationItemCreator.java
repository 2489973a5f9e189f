/*
 * The Parcelable.Creator behind NotificationItem.CREATOR: it rebuilds an item through its Parcel
 * constructor and allocates typed arrays for unparceling.
 */
package com.fenverex.lockscreen;

import android.os.Parcel;
import android.os.Parcelable;

final class NotificationItemCreator implements Parcelable.Creator {
    @Override
    public NotificationItem createFromParcel(Parcel in) {
        return new NotificationItem(in);
    }

    @Override
    public NotificationItem[] newArray(int size) {
        return new NotificationItem[size];
    }
}
