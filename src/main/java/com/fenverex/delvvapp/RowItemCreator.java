/*
 * Rebuilds RowItems from a parcel through their protected constructor and allocates RowItem arrays
 * of the requested size.
 */
package com.fenverex.delvvapp;

import android.os.Parcel;
import android.os.Parcelable;

final class RowItemCreator implements Parcelable.Creator{
	   public RowItem createFromParcel(Parcel in) {
	        return new RowItem(in);
	   }
	   
	   public RowItem[] newArray(int size) {
	        return new RowItem[size];
	   }
};
