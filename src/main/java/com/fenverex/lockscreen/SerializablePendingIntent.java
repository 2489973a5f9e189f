/*
 * Wraps a PendingIntent so it can travel in a Parcel or be written with Java serialization,
 * keeping the intent's action, data, component, categories, MIME type, extras and flags as strings
 * and an int. The Parcelable path carries the PendingIntent itself along with those fields. The
 * Serializable path drops it, and writeObject first tries to copy its intent into the fields
 * through a hidden getIntent method reached by reflection. Extras are stored as Base64 text of a
 * gzipped, marshalled Parcel. send fires the PendingIntent when one is held, and otherwise
 * rebuilds a plain Intent from the fields and starts it as an activity.
 */
package com.fenverex.lockscreen;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class SerializablePendingIntent implements Parcelable, Serializable
{
    /**
     * Checked when a stored instance is read back; changing it makes previously serialized objects
     * unreadable.
     */
    private static final long serialVersionUID = -7345623554280127902L;

    /**
     * Transient, so only the string and int fields survive Java serialization; it is null after
     * readObject, which sends send down the rebuild path.
     */
    transient PendingIntent pi;
    /**
     * Each string stays null when the intent lacked that part, and setFieldsInIntent then leaves
     * that part unset. category holds all categories joined with semicolons, and serialized_extras
     * is the Base64 text made by serializeBundle.
     */
    String action, data, component, category, type, serialized_extras;
    int flags;

    public SerializablePendingIntent(PendingIntent pi)
    {
        this.pi = pi;
    }

    /**
     * Reads values in exactly the order writeToParcel writes them, so any change to one must be
     * mirrored in the other.
     */
    protected SerializablePendingIntent(Parcel in)
    {
        pi = (PendingIntent) in.readValue(PendingIntent.class.getClassLoader());
        action = in.readString();
        data = in.readString();
        component = in.readString();
        category = in.readString();
        type = in.readString();
        serialized_extras = in.readString();
        flags = in.readInt();
    }

    /**
     * Lets the platform rebuild instances from a Parcel through the protected constructor.
     */
    public static final Creator CREATOR = new Creator()
    {
        @Override
        public SerializablePendingIntent createFromParcel(Parcel in)
        {
            return new SerializablePendingIntent(in);
        }

        @Override
        public SerializablePendingIntent[] newArray(int size)
        {
            return new SerializablePendingIntent[size];
        }
    };

    /**
     * Reverses serializeBundle: it decodes the Base64, gunzips in 1 KB chunks into memory,
     * unmarshalls the bytes into a fresh Parcel and reads a Bundle from it. Returns null if the
     * gzip stream cannot be read, and the Parcel is recycled in every case.
     */
    private Bundle deserializeBundle(String raw)
    {
        Bundle bundle = null;

        Parcel bundleParcel = Parcel.obtain();
        try
        {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            GZIPInputStream gstream = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(raw, 0)));
            int len;
            while ((len = gstream.read(buffer)) != -1)
                byteArrayOutputStream.write(buffer, 0, len);

            gstream.close();

            byte[] dataBytes = byteArrayOutputStream.toByteArray();

            bundleParcel.unmarshall(dataBytes, 0, byteArrayOutputStream.size());
            // unmarshall leaves the read position at the end of the data, so it must be rewound
            // before readBundle or nothing would be read.
            bundleParcel.setDataPosition(0);

            bundle = bundleParcel.readBundle();

        } catch (IOException e)
        {
            e.printStackTrace();
            return null;
        } finally
        {
            bundleParcel.recycle();
        }

        return bundle;
    }

    /**
     * Joins the elements with the separator in the set's iteration order, so {"a","b"} with ";"
     * gives "a;b". An empty set gives an empty string and a null set gives null.
     */
    public static String join(Set<String> strings, String separator)
    {
        String returnString = null;

        if (strings != null)
        {
            StringBuilder builder = new StringBuilder();

            Iterator<String> it = strings.iterator();
            if (it.hasNext())
                builder.append(it.next());

            while (it.hasNext())
            {
                builder.append(separator).append(it.next());
            }
            returnString = builder.toString();
        }


        return returnString;
    }

    /**
     * Restores only the serialized fields; pi stays null.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException
    {
        stream.defaultReadObject();
    }

    /**
     * Writes the bundle into a Parcel, marshalls it to bytes, gzips them and returns Base64 text
     * with default flags, or null on an IOException.
     */
    private String serializeBundle(Bundle bundle)
    {
        Parcel bundleParcel = Parcel.obtain();
        try
        {
            bundleParcel.writeBundle(bundle);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            GZIPOutputStream gzipOutputStream = new GZIPOutputStream(
                    new BufferedOutputStream(byteArrayOutputStream));

            byte[] dataBytes = bundleParcel.marshall();

            gzipOutputStream.write(dataBytes);

            // Closing writes the gzip trailer and flushes the buffered stream, so the byte array
            // is complete only after this call.
            gzipOutputStream.close();

            return android.util.Base64.encodeToString(byteArrayOutputStream.toByteArray(), 0);
        } catch (IOException e)
        {
            e.printStackTrace();

        } finally
        {
            bundleParcel.recycle();
        }

        return null;
    }

    /**
     * Copies the held intent's fields before writing, so they are stored in place of the transient
     * PendingIntent; if reading fails, whatever the fields already held is written.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException
    {
        if (pi != null)
            try
            {
                readFieldsFromIntent((getIntent(pi)));
            } catch (RuntimeException e)
            {
                // Since API 24 the platform gives no app another app's intent: the fields stay unset
            }

        stream.defaultWriteObject();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Calls PendingIntent's hidden getIntent method by reflection. Null input gives null, and any
     * failure is rethrown as an IllegalStateException, which writeObject and send catch.
     */
    public Intent getIntent(PendingIntent pi)
    {
        try
        {
            if (pi == null)
            {
                return null;
            } else
            {
                return (Intent) PendingIntent.class.getDeclaredMethod("getIntent").invoke(pi);
            }
        } catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    public Intent getNewIntent()
    {
        Intent i = new Intent();
        setFieldsInIntent(i);
        return i;
    }

    /**
     * Overwrites a field only when the intent has that part, so values from an earlier read
     * survive when the new intent lacks them. Each value is also logged.
     */
    public void readFieldsFromIntent(Intent i)
    {
        android.util.Log.e("SPI", "action: " + i.getAction());
        if (i.getAction() != null)
            action = i.getAction();

        if (i.getComponent() != null)
            android.util.Log.e("SPI", "component: " + i.getComponent().toString());
        if (i.getComponent() != null)
            component = i.getComponent().flattenToString();

        if (i.getData() != null)
            android.util.Log.e("SPI", "data: " + i.getData().toString());
        if (i.getData() != null)
            data = i.getData().toString();

        if (i.getExtras() != null)
            serialized_extras = serializeBundle(i.getExtras());

        android.util.Log.e("SPI", "type: " + i.getType());

        if (i.getType() != null)
            type = i.getType();

        android.util.Log.e("SPI", "categories: " + i.getCategories());

        if (i.getCategories() != null)
            category = join(i.getCategories(), ";");

        // A zero flag set is replaced by FLAG_ACTIVITY_NEW_TASK, which is also added to the given
        // intent, so a rebuilt intent can be started from a non-activity context.
        flags = i.getFlags();
        if (flags == 0)
        {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            flags = i.getFlags();
        }


        android.util.Log.e("SPI", "Constructed with values: " + action + "," + component + "," + data + "," + type + "," + category + "," + flags);
    }

    /**
     * When pi is null the context must be a LockScreenService, because the rebuild path casts it
     * to close the lock screen after starting the activity.
     */
    public void send(Context c)
    {
        if (pi != null)
        {
            try
            {
                android.util.Log.e("SPI", "Running existing PI");
                pi.send();
                // Read after the send: the hidden getIntent may fail (it needs a system
                // permission), and that must not stop the intent.
                readFieldsFromIntent(getIntent(pi));
                // Cleared only after a successful send and read. Later calls then take the
                // rebuild path, using the fields read just above.
                pi = null;
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        } else
        {
            android.util.Log.e("SPI", "Reconstructing intent and launching");
            Intent newIntent = getNewIntent();
            // Added again because stored flags that were nonzero when read need not include it.
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(newIntent);
            ((LockScreenService) c).layoutEngine.closeLockScreen();
        }
    }

    /**
     * setDataAndType is used when both are present because Intent.setData clears the type and
     * setType clears the data. Extras replace any existing ones, categories are split back on
     * semicolons, and setFlags overwrites every flag the intent already had.
     */
    public void setFieldsInIntent(Intent i)
    {
        if (data != null && type != null)
            i.setDataAndType(Uri.parse(data), type);
        else if (type != null)
            i.setType(type);
        else if (data != null)
            i.setData(Uri.parse(data));

        if (action != null)
            i.setAction(action);
        if (component != null)
            i.setComponent(ComponentName.unflattenFromString(component));

        if (serialized_extras != null)
            i.replaceExtras(deserializeBundle(serialized_extras));

        if (category != null)
        {
            String[] cats = category.split(";");
            for (String cat : cats)
                i.addCategory(cat);
        }

        i.setFlags(flags);
        android.util.Log.e("SPI", "Reconstructed with values: " + i.getAction() + "," + i.getComponent() + "," + i.getData() + "," + i.getType() + "," + i.getCategories() + "," + i.getFlags());
    }

    /**
     * The PendingIntent goes in with writeValue, so it crosses the Parcel intact; the Parcel
     * constructor reads in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeValue(pi);
        dest.writeString(action);
        dest.writeString(data);
        dest.writeString(component);
        dest.writeString(category);
        dest.writeString(type);
        dest.writeString(serialized_extras);
        dest.writeInt(this.flags);
    }
}
