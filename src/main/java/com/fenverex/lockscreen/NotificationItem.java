/*
 * Carries one notification's text, identifiers, flags, icons and intents, and can travel as an
 * Android Parcel or through Java externalization. Each format has a writer and a reader that must
 * list the fields in the same order, because both streams are positional. The two formats differ:
 * the parcel keeps the RemoteViews but writes an empty slot for bm, while the external form drops
 * the RemoteViews and wraps large_icon in a SerializableImage.
 */
package com.fenverex.lockscreen;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.RemoteViews;

import com.fenverex.delvvapp.SerializableImage;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class NotificationItem implements Parcelable, Externalizable {
    /**
     * Reads fields back in the order writeToParcel writes them. The bm slot holds the null written
     * there, and bm is then set to large_icon at the end, so after a round trip bm and large_icon
     * show the same bitmap.
     */
    protected NotificationItem(Parcel in) {
        title = in.readString();
        text = in.readString();
        name = in.readString();
        subtext = in.readString();
        package_name = in.readString();
        key = in.readString();
        tag = in.readString();
        id = in.readString();
        type = in.readString();
        description = in.readString();
        bm = new SerializableImage();
        bm.setImage((Bitmap)in.readValue(Bitmap.class.getClassLoader()));
        nid = in.readInt();
        // Booleans travel as an int, 1 for true and 0 for false; any positive value reads back as
        // true.
        dismissable = (in.readInt() > 0);
        postTime = in.readLong();
        rv = (RemoteViews)in.readValue(RemoteViews.class.getClassLoader());
        brv = (RemoteViews)in.readValue(RemoteViews.class.getClassLoader());
        ci = (SerializablePendingIntent) in.readValue(SerializablePendingIntent.class.getClassLoader());
        pi = (SerializablePendingIntent) in.readValue(SerializablePendingIntent.class.getClassLoader());
        small_icon = in.readInt();
        large_icon = (Bitmap)in.readValue(Bitmap.class.getClassLoader());
        bm.setImage(large_icon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Mirrors writeExternal field for field. rv and brv are transient and never written, so they
     * stay null on an item read this way.
     */
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        title =  (String) in.readObject();
        text = (String) in.readObject();
        name = (String) in.readObject();
        subtext = (String) in.readObject();
        package_name = (String) in.readObject();
        key = (String) in.readObject();
        tag = (String) in.readObject();
        id = (String) in.readObject();
        type = (String) in.readObject();
        description = (String) in.readObject();
        bm = (SerializableImage) in.readObject();
        nid = in.readInt();
        dismissable = (in.readInt() > 0);
        postTime = in.readLong();
        small_icon = in.readInt();
        // large_icon is taken back out of the SerializableImage wrapper that writeExternal built
        // around it.
        large_icon = ((SerializableImage)in.readObject()).getImage();
        ci = (SerializablePendingIntent) in.readObject();
        pi = (SerializablePendingIntent) in.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(title);
        out.writeObject(text);
        out.writeObject(name);
        out.writeObject(subtext);
        out.writeObject(package_name);
        out.writeObject(key);
        out.writeObject(tag);
        out.writeObject(id);
        out.writeObject(type);
        out.writeObject(description);
        out.writeObject(bm);
        out.writeInt(nid);
        if (dismissable)
            out.writeInt(1);
        else
            out.writeInt(0);
        out.writeLong(postTime);
        out.writeInt(small_icon);
        // Bitmap is not Serializable, so the icon is wrapped in a fresh SerializableImage before
        // it is written.
        SerializableImage lcon = new SerializableImage();
        lcon.setImage(large_icon);
        out.writeObject(lcon);
        out.writeObject(ci);
        out.writeObject(pi);
    }

    String title;
    String text;
    String name;
    String subtext;
    String package_name;
    String key;
    String tag;
    String id;
    String type;
    int nid;
    /**
     * Defaults to true for items built with the no-argument constructor; both readers overwrite
     * it.
     */
    boolean dismissable = true;
    long postTime;
    String description;
    SerializableImage bm;
    transient RemoteViews rv;
    transient RemoteViews brv;
    SerializablePendingIntent ci;
    SerializablePendingIntent pi;
    int small_icon;
    Bitmap large_icon;

    /**
     * Externalizable needs a public no-argument constructor to create the instance before
     * readExternal fills it.
     */
    public NotificationItem() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(name);
        dest.writeString(subtext);
        dest.writeString(package_name);
        dest.writeString(key);
        dest.writeString(tag);
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(description);
        // This is a placeholder slot for bm that keeps the reader's positions aligned; the reader
        // replaces it with large_icon.
        dest.writeValue(null);
        dest.writeInt(nid);
        if (dismissable)
            dest.writeInt(1);
        else
            dest.writeInt(0);
        dest.writeLong(postTime);
        dest.writeValue(rv);
        dest.writeValue(brv);
        dest.writeValue(ci);
        dest.writeValue(pi);
        dest.writeInt(small_icon);
        dest.writeValue(large_icon);
    }

    /**
     * Android looks up this public static field to rebuild items from a Parcel.
     */
    public static final Creator CREATOR = new NotificationItemCreator();
    /**
     * Fixed so that serialized streams keep matching this class across edits that leave the format
     * intact.
     */
    private static final long serialVersionUID = -733343454280121525L;
}
