/*
 * Collects message and mail notifications from the data manager and shows them on the lock screen
 * as a compact tile and as an expanded panel that pages through senders. Notification callbacks
 * set needs_load and call loadWidgetInfo. That call gathers names and icons from the current
 * MessageStack and merges new messages into per-sender recent lists (recentsMap, one serialized
 * file per sender, order kept in totalNameList via TinyDB) through syncWithRecents. It then
 * recomputes the priority list, up to three avatars and the preferred size. formatWidgetInfo posts
 * the tile redraw (FormatFaceRunnable) to the UI thread. Expanding calls onExpandInterstitial,
 * then renderNames and displayMessages, and scrolling the name strip picks pages through
 * displayMessagesFromScrollPos. startList and endList bracket batches through the listing flag,
 * and getInstance keeps a single shared instance.
 */
package com.fenverex.lockscreen;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.Telephony;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amplitude.api.Amplitude;
import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Widget that displays text messages
 *
 */
public class MessagingWidget extends LockscreenWidget implements NotificationListener, PageChangeListener, WidgetDecorator {

    public static String TAG = "MessagingWidget";

    /**
     * Current message stack from the data manager. loadWidgetInfo(MessageStack) replaces it, and
     * it is null when there is none; most methods return early or skip their loops in that case.
     */
    public MessageStack m;
    MessagingListAdapter messagingListAdapter;
    /**
     * Adapter for the list built by displayPriorityMessages. When it exists, loadWidgetInfo swaps
     * priority_messages on the UI thread and notifies it instead of changing the list directly.
     */
    MessagingListAdapter priorityMessagingListAdapter;
    /**
     * Rebuilt on each load by getNamesAndIconsFromMessages with one entry per undismissed message
     * in stack order, so a name can appear several times and names.get(i) belongs to msgs.get(i).
     */
    ArrayList<String> names;
    ArrayList<Message> msgs;
    /**
     * Parallel lists of at most three avatars and their sender names, chosen by loadWidgetInfo.
     * FormatFaceRunnable draws them and then copies the references into the *_rendered fields.
     */
    ArrayList<Bitmap> bitmaps_to_render;
    ArrayList<String> names_to_render;
    /**
     * The lists last drawn on the tile. They are compared by contents with the *_to_render lists
     * so the avatar composite is only rebuilt when the set of names changes.
     */
    ArrayList bitmaps_rendered;
    ArrayList names_rendered;
    /**
     * Letter placeholder per sender name, so each placeholder is rasterised from a TextDrawable
     * once and reused by loadWidgetInfo and displayMessages.
     */
    HashMap<String, Bitmap> placeholder_bitmaps = new HashMap<String, Bitmap>();
    List lastFormattedList = null;
    /**
     * Set when messages are dismissed from this widget's own menu or by clearUnreadMessages, and
     * cleared by loadWidgetInfo(). Below KitKat, dismissWidget uses it to hide the priority
     * window.
     */
    public boolean isDismissFromApp = false;
    /**
     * The same list object lives for the widget's lifetime because the priority adapter is built
     * over it; loads change its contents in place instead of replacing it.
     */
    ArrayList<Message> priority_messages = new ArrayList<Message>();
    /**
     * Undismissed priority messages whose seen flag is false, recounted from zero on each load.
     */
    public int unseen_priority_count = 0;
    boolean animating = true;
    boolean isLaunching = false;
    public String other_messages_str = "Other Messages";
    /**
     * Sender name to bitmap, rebuilt per load. Chat-app senders get an image taken from the
     * notification view or the saved file, other senders get the notification's large icon, and
     * any value may be null.
     */
    HashMap contact_infos;
    HashMap<String, Bitmap> icons;
    /**
     * Text of the first undismissed message. When it is non-empty, FormatFaceRunnable keeps the
     * sender line pulsing.
     */
    public String outText = "";
    /**
     * Count of undismissed messages in m. Zero switches the tile to its empty look, lowers
     * getWidgetPriority to 5 and removes the context menu view.
     */
    int total = 0;
    /**
     * Photo and cleaned name of the first undismissed message. When the photo exists, outText
     * drops the sender and keeps only the subject.
     */
    Bitmap _bitmap = null;
    String name = null;
    /**
     * loadWidgetInfo(MessageStack) returns at once while this is false. Every caller that wants
     * fresh data sets it first, and a completed load clears it.
     */
    boolean needs_load = true;
    LayoutSize preferred = LayoutSize.LAYOUT_SMALL;
    /**
     * Cache of contactExists answers keyed by the name exactly as passed: the contact _id, or "-1"
     * for no match. loadContactPhoto reads the "-1" entries to skip a query.
     */
    public HashMap<String, String> contact_ids = new HashMap<String, String>();
    /**
     * Last colour applied to the expanded header and arrow. -1 means none yet, so the first
     * display sets the colour directly instead of animating from a previous one.
     */
    int curcolor = -1;
    boolean intent_sent = false;
    boolean first_display = true;
    /**
     * Sender whose page is on screen. The map and trash actions and the scroll-position logic read
     * it when they run, not when they were set up.
     */
    public String displayed_name = null;
    /**
     * Read from the service's static context when the instance is created; used for the TinyDB
     * store and for inflating message lists.
     */
    Context context = LockScreenService.mContext;
    private WidgetFactory mWidgetFactory;


    //Recent messages per sender
    public HashMap<String, ArrayList<Message>> recentsMap = new HashMap<String, ArrayList<Message>>();
    /**
     * While false, the next load calls syncWithRecents and sets it. The notification callbacks,
     * endList and clearCachedImages reset it so new messages get merged.
     */
    public boolean recents_sync=false;
    public boolean notification_from_contact = false;

    //List layout parameters
    boolean expanded = false;
    /**
     * Sender names for the expanded strip, most recently active first. The list is saved in TinyDB
     * under "totalNameList" and seeded with "Other Messages" when it is null or empty at load
     * time.
     */
    ArrayList<String> totalNameList;
    /**
     * Values saved by onExpandInterstitial (top margin of the message area, height of the header
     * background) and put back by onCollapseInterstitial.
     */
    int old_margin;
    int old_height;
    public View tempView; //holds the inflated priority message list

    DataManager dataManager;

    // Hashsets of packages that are sms packages or mail packages
    public static Set<String> smsPackages = newHashSet("com.google.android.talk",
            "com.fenverex.defumblr.welcome",
            "com.android.mms",
            "org.telegram.messenger",
            "com.whatsapp",
            "com.skype.raider",
            "com.facebook.orca",
            "com.google.android.gsf",
            "com.viber.voip",
            "com.imo.android.imoim",
            "com.tencent.mm", //WeChat
            "com.kakao.talk", // Kakao Talk
            "jp.naver.line.android",
            "kik.android",
            "com.bsb.hike",
            "com.bbm",
            "com.groupme.android",
            "com.snapchat.android",
            "com.Slack",
            "com.android.mms",
            "com.verizon.messaging.vzmsgs");

    /**
     * Mail apps. They only take part through toListen; unlike smsPackages, a mail sender counts as
     * priority only as a contact or through the allMessagesPriority setting.
     */
    public static Set<String> mailPackages = newHashSet("com.google.android.gm",
            "com.htc.android.mail",
            "com.sec.android.email",
            "com.google.android.email",
            "com.yahoo.mobile.client.android.mail",
            "com.fsck.k9",
            "com.fenverex.defumblr.welcome",
            "org.kman.AquaMail",
            "com.microsoft.office.outlook",
            "com.google.android.apps.inbox",
            "com.mailboxapp");

    /**
     * Union of both sets. It filters every notification callback and getMessagePackages, and it is
     * the package set passed to dataManager.registerListener.
     */
    public static Set<String> toListen = new HashSet<>();
    static
    {
        toListen.addAll(smsPackages);
        toListen.addAll(mailPackages);
    }
    //Singleton instance
    public static MessagingWidget instance = null;

    //Tinydb provides persistent storage of ordered lists
    TinyDB tinyDB;
    /**
     * Cleared by dismissWidget and read by displayEmpty (an empty list switches the text to the
     * access prompt) and by renderPackages.
     */
    List package_list;

    /**
     * Private so getInstance controls creation. The default SMS app is added to the shared static
     * sets before registerListener, so notifications from it reach this widget. totalPackageList
     * starts from the "messagePackages" list saved in TinyDB.
     */
    private MessagingWidget(LockScreenService mContext, LayoutEngine engine) {
        super(mContext, engine);
        dataManager = engine.dataManager;

        // Telephony.Sms.getDefaultSmsPackage exists from API 19 only. The sets are static, so the
        // addition is seen by every later package check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String defaultPackage = Telephony.Sms.getDefaultSmsPackage(mContext);
            smsPackages.add(defaultPackage);
            toListen.add(defaultPackage);
        }
        SharedPreferences prefs = mContext.getSharedPreferences("tutorial_prefs", Context.MODE_PRIVATE);
        prefs.getInt("launch_number", -1);
        isLaunching = false; //handle this in onresume
        mWidgetFactory = new WidgetFactory();
        // The tile's own view, separate from the expanded panel in activity.tempView.
        // changeAppTheme, hideText and FormatFaceRunnable all work on it.
        widget_view = LayoutInflater.from(activity).inflate(R.layout.item_full_image_caption, null);
        widget_view.setOnTouchListener(new OnWidgetTouchListener(this));
        dataManager.registerListener(this, toListen);
        tinyDB = new TinyDB(context);
        List<String> messagePackages = tinyDB.getListString("messagePackages");
        totalPackageList = new ArrayList<String>(messagePackages);
        other_messages_str = activity.getResources().getString(R.string.other_messages_str);
    }

    /**
     * Reverses a Base64, then GZIP, then Parcel encoding. It decodes with default Base64 flags,
     * inflates the whole stream in 1 KB reads, unmarshalls the bytes into a Parcel and reads one
     * Bundle from the start. The result is null if inflation throws an IOException, and the Parcel
     * is recycled either way.
     */
    private Bundle deserializeBundle(String bundleString) {
        Bundle bundle = null;
        Parcel parcel = Parcel.obtain();
        try {
            int p = 0;
            byte[] buf = new byte[1024];
            ByteArrayOutputStream ret = new ByteArrayOutputStream();
            GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(bundleString, 0)));
            while (true) {
                int len = in.read(buf);
                if (len == -1) {
                    break;
                }
                ret.write(buf, 0, len);
            }
            in.close();
            // now we have original byte array
            byte[] byteArray = ret.toByteArray();
            // create parcel and fill with data
            p = byteArray.length;
            parcel.unmarshall(byteArray, 0, p);
            // unmarshall leaves the read position at the end of the data, so without rewinding,
            // readBundle would find nothing to read.
            parcel.setDataPosition(0);
            // now we can extract Bundle from parcel
            bundle = parcel.readBundle();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // anyway recycle parcel
            parcel.recycle();
        }
        return bundle;
    }

    /**
     * A BitmapDrawable that holds a bitmap returns that same bitmap, shared with the drawable. Any
     * other drawable is drawn at its intrinsic size onto a new ARGB_8888 bitmap, or onto a 1x1 one
     * when it reports no size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }
        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        } else {
            // Drawables without an intrinsic size get a 1x1 bitmap
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        // A drawable paints inside its bounds, so they must match the canvas; otherwise it would
        // draw at whatever bounds it carried from earlier use.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    // Inflates the notification's remote views and returns the first image found in them
    private Drawable extractImage(RemoteViews views) {
        Drawable d = null;
        // The remote views are inflated into a throwaway container with the application context;
        // any exception from inflation or the search yields null.
        try {
            LinearLayout container = new LinearLayout(activity.getApplicationContext());
            d = searchForBitmap(views.apply(activity.getApplicationContext(), container));
        } catch (Exception e) {
        }
        return d;
    }


    /**
     * Binary search that returns the index of the element nearest x, assuming k is in ascending
     * order; ties go to the later index. Example: k = {10, 50, 90}, x = 60. mid 1 compares |90-60|
     * = 30 with |50-60| = 10, so r = 1. mid 0 then compares 10 with |10-60| = 50, so l = 1, and
     * index 1 is returned.
     */
    public static int getClosestK(int k[], int x)
    {
        int l = 0, r = k.length - 1;
        if (r < 0)
            throw new IllegalArgumentException("The array cannot be empty");

        // Binary search for the value closest to x.
        // The search ends when l == r.
        while (l < r)
        {
            // Find the middle index rounded down.
            int mid = (l + r) / 2;

            assert mid < r;

            if (Math.abs(k[mid + 1] - x) <= Math.abs(k[mid] - x)) {
                // When the array elements at mid and mid+1 are equally
                // far from x, the later one wins.
                l = mid + 1;
            } else {
                r = mid;
            }
        }

        return r;
    }


    /**
     * Builds the shared widget on the first call. Later calls ignore their arguments and return
     * the same object, so it stays tied to the first service and layout engine. Synchronized so
     * that two threads cannot both construct one.
     */
    public synchronized static MessagingWidget getInstance(LockScreenService mContext, LayoutEngine engine) {
        if (instance == null) {
            Log.e(TAG,"constructing new messaging widget");
            instance = new MessagingWidget(mContext, engine);
        } else {
            Log.e(TAG,"returning existing messaging widget");
        }
        return instance;
    }

    /**
     * Joins each element's toString with delim between them. Example: ["Ann", "Lee"] with " "
     * gives "Ann Lee"; an empty collection gives "" and one element gives just that element.
     */
    public static String join(Collection<?> col, String delim) {
        StringBuilder sb = new StringBuilder();
        Iterator<?> iter = col.iterator();
        if (iter.hasNext())
            sb.append(iter.next().toString());
        while (iter.hasNext()) {
            sb.append(delim);
            sb.append(iter.next().toString());
        }
        return sb.toString();
    }

    /**
     * Opens the photo read-only through the content resolver and decodes it at full size. From API
     * 11 the argument is a complete URI string; below that it is taken as a contact id and placed
     * under Contacts with the photo directory. A missing file gives null, and the descriptor is
     * closed in every case.
     */
    private Bitmap loadContactPhotoBitmap(String photo_uri) {
        Log.e(TAG, "loadContactPhotoBitmap called on: " + photo_uri);
        AssetFileDescriptor afd = null;
        Bitmap photo = null;
        try {
            Uri uri;
            if(Build.VERSION.SDK_INT >= 11) {
                uri = Uri.parse(photo_uri);
            } else {
                uri = Uri.withAppendedPath(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, photo_uri), Contacts.Photo.CONTENT_DIRECTORY);
            }
            afd = this.activity.getContentResolver().openAssetFileDescriptor(uri, "r");
            FileDescriptor fd = afd.getFileDescriptor();
            if (fd != null) {
                photo = BitmapFactory.decodeFileDescriptor(fd, null, null);
            }
        } catch (FileNotFoundException e) {
        } finally {
            if (afd != null)
                try {
                    afd.close();
                } catch (IOException e) { }
        }
        return photo;
    }

    /**
     * Returns a mutable raw HashSet, so the static package sets can still take the default SMS app
     * later.
     */
    public static Set newHashSet(String...items) {
        Set set = new HashSet();
        for (String i : items) set.add(i);
        return set;
    }

    /**
     * Depth-first in child order. The first ImageView reached returns its drawable even when that
     * is null; a null result only makes the parent's loop go on to the next sibling, so a later
     * ImageView can still supply the image.
     */
    private Drawable searchForBitmap(View v) {
        Drawable bm;
        if (v instanceof ImageView) {
            bm = ((ImageView) v).getDrawable();
        } else {
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    if ((bm = searchForBitmap(((ViewGroup) v).getChildAt(i))) != null) {
                        return bm;
                    }
                }
            }
            bm = null;
        }
        return bm;
    }


    /**
     * True as soon as one message in the stack is not dismissed; false with no stack or an empty
     * one.
     */
    public boolean areUnreadMessagesAvailable() {
        if(m==null) return false;
        for(int i=0;i<m.messages.size();i++) {
            if(!m.messages.get(i).dismissed) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * SRC_ATOP tints the background with the colour while keeping its shape, and alpha 96 of 255
     * leaves it about 38% opaque.
     */
    @Override
    public void changeAppTheme(int color) {
        View v = widget_view.findViewById(R.id.background);
        v.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        v.getBackground().setAlpha(96);
    }

    /**
     * Same tint as changeAppTheme but without touching the background's alpha.
     */
    @Override
    public void changeWidgetBackgroundColor(int color) {
        View v = widget_view.findViewById(R.id.background);
        v.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Reset recentsMap
     */
    public void clearCachedImages() {
        // Only the in-memory map is cleared. The recentsFor files stay, so later syncWithRecents
        // and displayMessages calls reload each sender's history from disk.
        if(recentsMap!=null) {
            recentsMap.clear();
            recents_sync=false;
        }
    }

    /**
     * Marks all messages as dismissed and dismisses this widget
     */
    public void clearUnreadMessages() {
        // The messages are marked dismissed in place on the shared stack objects before
        // dismissWidget clears them from the data manager and reformats the tile.
        if(m!=null) {
            for(Message mess : m.messages) {
                mess.dismissed=true;
                String action = mess.source_ni.package_name+";"+mess.source_ni.tag+";"+mess.source_ni.id;
            }
            isDismissFromApp = true;
            dismissWidget();
        }
    }

    /**
     * Draws c at the left and s to its right, separated by a 4-pixel white vertical line centred
     * at x = c.width + 2, with s starting at x = c.width + 4. The height comes from c. Example:
     * two 100x200 inputs give a 204x200 bitmap.
     */
    public Bitmap combineImagesSBS(Bitmap c, Bitmap s) {
        Bitmap cs = null;

        int width, height = 0;

        if(c.getWidth() > s.getWidth()) {
            width = c.getWidth() + s.getWidth()+4;
            height = c.getHeight();
        } else {
            width = s.getWidth() + s.getWidth()+4;
            height = c.getHeight();
        }

        cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas comboImage = new Canvas(cs);

        comboImage.drawBitmap(c, 0f, 0f, null);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        comboImage.drawLine(c.getWidth()+2,0,c.getWidth()+2,c.getHeight(),paint);
        comboImage.drawBitmap(s, c.getWidth()+4, 0f, null);

        return cs;
    }

    /**
     * Draws c on top and s below it, separated by a 4-pixel white horizontal line centred at y =
     * c.height + 2, with s starting at y = c.height + 4. The local named width ends up as the
     * bitmap's height and height as its width. Example: two 200x100 inputs give a 200x204 bitmap.
     */
    public Bitmap combineImagesTB(Bitmap c, Bitmap s) {
        Bitmap cs = null;

        int width, height = 0;

        if(c.getHeight() > s.getHeight()) {
            width = c.getHeight() + s.getHeight()+4;
            height = c.getHeight();
        } else {
            width = s.getHeight() + s.getHeight()+4;
            height = c.getWidth();
        }

        cs = Bitmap.createBitmap(height, width, Bitmap.Config.ARGB_8888);

        Canvas comboImage = new Canvas(cs);

        comboImage.drawBitmap(c, 0f, 0f, null);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        comboImage.drawLine(0,c.getHeight()+2,c.getWidth(),c.getHeight()+2,paint);
        comboImage.drawBitmap(s, 0f, c.getHeight()+4, null);

        return cs;
    }

    /**
     * Matches the name against contact display names with LIKE, so ASCII case is ignored, and
     * caches the answer in contact_ids. A multi-word name matches its first and last word with
     * anything between: "Ann Marie Lee" becomes LIKE 'Ann%Lee'. A single word must match the whole
     * display name. Any exception returns false without caching.
     */
    public boolean contactExists(String number) {
        if(number==null||activity==null) return false;
        // The shared bucket name is never looked up as a contact.
        if(number.equals("Other Messages")) return false;
        try {
            // A cached answer avoids a provider query; "-1" records an earlier miss.
            if(contact_ids.containsKey(number)) {
                boolean rval = !contact_ids.get(number).equals("-1");
                Log.e(TAG,"looking for contact "+number+": already found value "+rval);
                return rval;
            }
            ContentResolver cr = activity.getContentResolver();
            String[] PROJECTION = new String[] { Contacts._ID, Contacts.PHOTO_ID, Contacts.PHOTO_URI, Contacts.PHOTO_THUMBNAIL_URI,

            };
           String like;
            String[] arr = number.split(" ");
            if(arr.length>1) {
                String match = arr[0]+"%"+arr[arr.length-1];
                // sqlEscapeString wraps the pattern in single quotes and doubles any quote inside
                // it, so the name becomes one SQL literal.
                like = DatabaseUtils.sqlEscapeString(match);
            } else {
                like = DatabaseUtils.sqlEscapeString(number);
            }

            Log.e(TAG,"looking for contacts LIKE "+like);

            if(cr==null) {
                Log.e(TAG,"looking for contact "+number+": query resolver null");
                return false;
            }
            Cursor cursor = cr.query(Contacts.CONTENT_URI, PROJECTION,
                    Contacts.DISPLAY_NAME+" LIKE " + like, null, null);
            if(cursor==null) {
                Log.e(TAG,"looking for contact "+number+": cursor null");
                return false;
            }
            try {
            if (cursor.moveToFirst()) {
                if (cursor.getCount() == 0) {
                    //No contact
                    Log.e(TAG,"looking for contact "+number+": not found");
                    contact_ids.put(number,"-1");
                    return false;
                }
                Log.e(TAG,"looking for contact "+number+": FOUND");
                // Only the first matching row's id is kept, so when several contacts match, the
                // row the provider returns first decides which contact is used.
                String _id = cursor.getString(
                        cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                contact_ids.put(number,_id);
                return true;
            }
            Log.e(TAG,"looking for contact "+number+": not found");
            contact_ids.put(number,"-1");
            } finally {
                cursor.close();
            }
        } catch(Exception e) {

        }
        return false;
    }

    /**
     * Scales and centre-crops to a half-width tile new_dim/2 wide and new_dim tall, so two tiles
     * side by side plus the divider are close to square. Example: new_dim 200 gives a 100x200
     * tile.
     */
    public Bitmap cropFromCenter(Bitmap source, int new_dim) {
        return ThumbnailUtils.extractThumbnail(
                source, new_dim/2, new_dim);
    }

    /**
     * Counterpart for stacking: a tile new_dim wide and new_dim/2 tall. Example: new_dim 200 gives
     * 200x100.
     */
    public Bitmap cropFromCenterTB(Bitmap source, int new_dim) {
        return ThumbnailUtils.extractThumbnail(
                source, new_dim, new_dim/2);
    }


    /**
     * Dismisses welcome message widget
     */
    public void dismissWelcomeMessage() {
        // Acts only when exactly one undismissed message exists and the stack's sender equals the
        // fixed welcome sender string.
        if (total==1 && m!=null && m.sender.equals("Fenverex Inc")) {
            dismissWidget();
        }
    }

    /**
     * Clears this widget's messages in the data manager, records its index among the activity's
     * widgets in pos, reformats, empties the package lists and switches to the big layout, asking
     * for a reposition only if the size changed. Any exception is swallowed, so a failure part way
     * skips the remaining steps.
     */
    public void dismissWidget() {
        try {
            if(dataManager!=null) {
                dataManager.clearMessagesForWidget(this);
            }
            needsFormat = true;
            if(package_list!=null) package_list.clear();
            int pos = 0;
            for(LockscreenWidget w : activity.widgets) {
                if(w==this) {
                    this.pos = pos;
                }
                pos++;
            }

            // Computed before the lists are cleared below: true when the strip holds exactly two
            // names and one of them is the welcome message source.
            boolean widgetOnlyHasWelcome = (totalNameList!=null&&totalNameList.size()==2 && totalNameList.contains(activity.getString(R.string.welcome_message_source)));
            formatWidgetInfo();
            if(totalNameList!=null) totalNameList.clear();
            totalPackageList.clear();
            LayoutSize old_size = preferred;
            preferred = LayoutSize.LAYOUT_BIG;
            if(old_size!=preferred) {
                layoutEngine.reposition_when_possible();
            }

            if(widgetOnlyHasWelcome) {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        //Find newly added next notification
                        for (LockscreenWidget w : activity.widgets) {
                            if (w instanceof AppNotificationWidget) {
                                AppNotificationWidget awd = (AppNotificationWidget) w;
                                if (awd.pos != 0 && awd.notification_tag != null && awd.notification_tag.equals("*summary*")) {
                                    List notifs = awd.getOtherNotifs();
                                    if (notifs != null && notifs.size() > 0 && notifs.get(0) != null) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                },500);

            }

            // Below KitKat the widget reloads at once. listing is forced off and needs_load and
            // recents_sync are reset so loadWidgetInfo runs in full, and needsFormat is set again
            // because the formatWidgetInfo call above already cleared it.
            if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                if (isDismissFromApp) {
                    layoutEngine.show_priority = false;
                    layoutEngine.priority_sdtl.dismissView(true);
                }
                listing = false;
                needs_load = true;
                recents_sync = false;
                loadWidgetInfo();
                needsFormat = true;
                formatWidgetInfo();
            }
        } catch(Exception e) {

        }
    }

    /**
     * Fills layout with the no-messages state. Every other view is looked up in activity.tempView,
     * so the messaging panel must already be inflated there. With an empty package_list the body
     * text becomes the access prompt instead.
     */
    public void displayEmpty(ViewGroup layout) {


        TextView title = (TextView) activity.tempView.findViewById(R.id.name_label);
        ImageView av = (ImageView)activity.tempView.findViewById(R.id.intent_img);
        av.setVisibility(View.GONE);


        if(title!=null) {
            title.setText(activity.getString(R.string.no_new_msgs_title));

            ImageView arrow_view = (ImageView) activity.tempView.findViewById(R.id.expand);
            arrow_view.setVisibility(View.INVISIBLE);
            // The arrow is both made invisible and set to alpha 0; displayMessages and
            // displayNotifications later restore both.
            arrow_view.setAlpha(0);

            ViewGroup message_background = (ViewGroup)activity.tempView.findViewById(R.id.message_background);
            Drawable d = message_background.getBackground();
            if(d!=null)
                d.setColorFilter(Color.parseColor(LockscreenWidget.LARGE_FLAT_COLOR),PorterDuff.Mode.SRC_ATOP);


            TextView message_tv = new TextView(activity);
            message_tv.setText(activity.getString(R.string.no_msgs_message));
            if(package_list.size()==0) {
                message_tv.setText(activity.getString(R.string.allow_dashboard_access_message));
            }
            message_tv.setTextSize(20);

            int padding = (int)Util.convertDpToPixel(10,activity);
            message_tv.setPadding(padding,padding,padding,padding);


            layout.addView(message_tv);
        }
    }

    ArrayList totalPackageList;

    /**
     * Shows one sender's page in the expanded panel: title, header colour, contact actions, the
     * recent-message list and a floating action menu. Returns without change when activity or
     * sendername is null. Any later exception is swallowed, so the panel can be left partly
     * updated. It also sets displayed_name, which the click actions and the scroll logic read.
     */
    public void displayMessages(final ViewGroup layout, final String sendername) {
        if(activity==null) return;
        if (sendername==null) return;

        try {
            Log.e(TAG, "displayMessages called for " + sendername);

            displayed_name = sendername;

            ViewGroup message_background = (ViewGroup) activity.tempView.findViewById(R.id.message_background);

            ViewGroup.LayoutParams params = message_background.getLayoutParams();
            View animatedBackground = message_background.findViewById(R.id.animated_background);

            // Named senders show the animated background on top; the Other Messages page hides it.
            if(sendername!=null&&!sendername.equals("Other Messages")) {
                animatedBackground.setVisibility(View.VISIBLE);
                animatedBackground.bringToFront();
            } else {
                animatedBackground.setVisibility(View.INVISIBLE);
            }

            RecyclerView names_rv = (RecyclerView)activity.tempView.findViewById(R.id.names_list);
            final ContactInfo contactInfo;
            // contactExists fills contact_ids on success, so the get right after it returns a real
            // contact id.
            if(contactExists(sendername)) {
                contactInfo = loadExtraContactInfo(contact_ids.get(sendername));
            } else {
                contactInfo = null;
            }
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);

            TextView title = (TextView) activity.tempView.findViewById(R.id.name_label);
            ImageView av = (ImageView)activity.tempView.findViewById(R.id.intent_img);
            av.setVisibility(View.GONE);
            if(title!=null&&sendername!=null) {
                if(!first_display){

                }
                // First use for this sender loads the list from its file. If that fails, an empty
                // list is stored and saved so the file exists for later loads.
                if(!recentsMap.containsKey(sendername)) {
                    try {
                        Log.e(TAG, "Loading recents for " + sendername);
                        ArrayList<Message> rec = loadRecentsForUser(sendername);
                        recentsMap.put(sendername, rec);
                    } catch(Exception e) {
                        if (e!=null) {
                            Log.e(TAG,"Error loading recents for "+sendername+": "+e.getMessage());
                            e.printStackTrace();
                        }
                        recentsMap.put(sendername, new ArrayList<Message>());
                        try {
                            saveRecentsForUser(sendername, recentsMap.get(sendername));
                        } catch(Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                }
                ArrayList<Message> to_display = recentsMap.get(sendername);

                Log.e(TAG,"Loaded to_display list");
                // Once the first recent message's app icon (or the cached welcome icon) decodes
                // into a palette, the colour stored for the sender is MEDIUM_FLAT_COLOR. Any
                // failure leaves package_colors as it was, and the colour code below then falls
                // back to LARGE_FLAT_COLOR.
                if(to_display!=null&&to_display.size()>0) {
                    try {
                        String package_name = to_display.get(0).source_ni.package_name;
                        Drawable d = null;
                        Bitmap bp;
                        if (!package_name.equalsIgnoreCase("com.fenverex.defumblr.welcome")) {
                            d = activity.getPackageManager().getApplicationIcon(package_name);
                            bp = drawableToBitmap(d);
                        } else {
                            bp = activity.getBitmapFromMemCache("welcomemsgicon");
                        }
                        Palette.from(bp).generate();
                        int color = Color.parseColor(LockscreenWidget.MEDIUM_FLAT_COLOR);
                        package_colors.put(sendername, color);
                    } catch(Exception e) {
                        Log.e(TAG, "Error generating package color  "+e.getMessage());
                    }
                } else {
                    Log.e(TAG, "No data to set package color from");
                }
                for(Message m : to_display) {
                    if(m!=null) Log.e(TAG,m.sender+","+m.subject+","+m.timestamp);
                }
                // A list of 15 stays as it is, while one of 16 or more is cut to its first 14
                // entries, and the shorter copy replaces the map entry.
                if(to_display.size()>15) {
                    ArrayList<Message> newlist = new ArrayList<Message>(to_display.subList(0, 14));
                    recentsMap.put(sendername, newlist);
                    to_display=newlist;
                }
                Bitmap bitmap = loadContactPhoto(sendername);
                if (bitmap == null && icons.get(sendername) == null) {
                    Bitmap bmap = null;
                    if (placeholder_bitmaps.containsKey(sendername)) {
                        bmap = placeholder_bitmaps.get(sendername);
                    } else {
                        bmap = drawableToBitmap(getPlaceholderDrawable(sendername));
                        placeholder_bitmaps.put(sendername, bmap);
                    }
                    bitmap = bmap;
                }
                String package_name = "";
                if(to_display.size()>0) package_name = to_display.get(0).source_ni.package_name;
                // Names of three or more words show only the first and third word, e.g. "Ann Marie
                // Lee" shows "Ann Lee". Other Messages shows the localised string.
                String[] ar = sendername.split(" ");
                if(sendername.equals("Other Messages")) {
                    title.setText(activity.getResources().getString(R.string.other_messages_str));
                } else {
                    if(ar.length>2) {
                        title.setText(ar[0]+" "+ar[2]);
                    } else {
                        title.setText(sendername);
                    }
                }
                ImageView mailView = (ImageView) activity.tempView.findViewById(R.id.email_option);
                ImageView phoneView = (ImageView) activity.tempView.findViewById(R.id.call_option);
                ImageView smsView = (ImageView) activity.tempView.findViewById(R.id.messages_option);
                ImageView mapView = (ImageView) activity.tempView.findViewById(R.id.maps_option);
                ImageView trashView = (ImageView) activity.tempView.findViewById(R.id.trash_option);

                // With contact info, the email, call and SMS icons appear only when the matching
                // field was found. Each launches its intent through createIntent, and any failure
                // is ignored.
                if (contactInfo != null) {
                    if (contactInfo.email != null) {
                        mailView.setVisibility(View.VISIBLE);
                        mailView.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + contactInfo.email));
                                    createIntent(intent, false);

                                } catch (Exception e) {

                                }
                            }
                        });

                    } else {
                        mailView.setVisibility(View.GONE);
                    }
                    if (contactInfo.phone != null) {
                        phoneView.setVisibility(View.VISIBLE);
                        phoneView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contactInfo.phone));
                                    createIntent(intent, false);

                                } catch (Exception e) {
                                }
                            }
                        });
                    } else {
                        phoneView.setVisibility(View.GONE);
                    }
                    if (contactInfo.phone != null) {
                        smsView.setVisibility(View.VISIBLE);
                        smsView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {

                                    // From KitKat an SMS is opened with ACTION_SENDTO on an sms:
                                    // URI built by fromParts; older devices use ACTION_VIEW on an
                                    // sms: URI string.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("sms", contactInfo.phone, null));
                                        createIntent(intent, false);
                                    } else {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + contactInfo.phone));
                                        createIntent(intent, false);
                                    }
                                } catch(Exception e) {

                                }
                            }
                        });

                    } else {
                        smsView.setVisibility(View.GONE);
                    }
                    // The map query reads displayed_name when tapped, so it searches for whichever
                    // sender is on screen at that moment.
                    mapView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(displayed_name)));
                                createIntent(intent, false);

                            } catch (Exception e) {
                            }
                        }
                    });
                    trashView.setVisibility(View.VISIBLE);
                } else {
                    // Without contact info only the trash icon stays; the map icon keeps whatever
                    // visibility and listener an earlier page gave it.
                    message_background.findViewById(R.id.animated_background).setVisibility(View.VISIBLE);
                    mailView.setVisibility(View.GONE);
                    phoneView.setVisibility(View.GONE);
                    smsView.setVisibility(View.GONE);
                    trashView.setVisibility(View.VISIBLE);
                }

                // The trash action clears the app group named by displayed_name at click time.
                if(trashView!=null&&trashView.getVisibility()==View.VISIBLE) {
                    trashView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dataManager.clearMessagesForAppGroup(displayed_name);
                        }
                    });

                }

                //Arrow pointer
                final ImageView av1 = (ImageView) activity.tempView.findViewById(R.id.expand);
                av1.setVisibility(View.VISIBLE);
                av1.setAlpha(1);
                av1.bringToFront();

                //From notification icon tint
                ViewGroup mb1 = message_background;
                final Drawable d1 = mb1.getBackground();
                // With a colour already shown, the header background and arrow animate from
                // curcolor to the sender's colour, defaulting it to LARGE_FLAT_COLOR first so the
                // animator has an end value. On first display the colour is applied directly.
                if(curcolor!=-1) {
                    if(package_colors.get(sendername)==null) {
                        package_colors.put(sendername,Color.parseColor(LockscreenWidget.LARGE_FLAT_COLOR));
                    }
                    ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(),curcolor,package_colors.get(sendername));
                    colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            int newcolor = (Integer)animator.getAnimatedValue();
                            if(d1!=null)
                                d1.setColorFilter(newcolor,PorterDuff.Mode.SRC_ATOP);
                            av1.setColorFilter(newcolor,PorterDuff.Mode.SRC_ATOP);

                        }

                    });
                    colorAnimation.start();
                }
                else {
                    if(package_colors==null||package_colors.get(sendername)==null) {
                        if(d1!=null)
                            d1.setColorFilter(Color.parseColor(LockscreenWidget.LARGE_FLAT_COLOR),PorterDuff.Mode.SRC_ATOP);
                        if(av1!=null)
                            av1.setColorFilter(Color.parseColor(LockscreenWidget.LARGE_FLAT_COLOR),PorterDuff.Mode.SRC_ATOP);
                        package_colors.put(sendername,Color.parseColor(LockscreenWidget.LARGE_FLAT_COLOR));
                        curcolor = Color.parseColor(LockscreenWidget.LARGE_FLAT_COLOR);
                    } else {
                        if(d1!=null)
                            d1.setColorFilter(package_colors.get(sendername),PorterDuff.Mode.SRC_ATOP);
                        if(av1!=null)
                            av1.setColorFilter(package_colors.get(sendername),PorterDuff.Mode.SRC_ATOP);
                    }
                }
                // Remembers the colour just applied so the next page animates from it.
                if(package_colors==null||package_colors.get(sendername)==null) {
                    curcolor = Color.parseColor(LockscreenWidget.LARGE_FLAT_COLOR);
                } else {
                    curcolor = package_colors.get(sendername);
                }
                int pos = totalNameList.indexOf(sendername);
                android.os.Handler handler = new android.os.Handler();
                final RecyclerView list = names_rv;
                final String name = sendername;
                final ImageView w = av1;
                // After 150 ms the strip scrolls to this sender and the arrow is raised again. The
                // index is looked up when the runnable runs because totalNameList may change in
                // between.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int index = totalNameList.indexOf(name);
                        if (index >= 0) {
                            list.smoothScrollToPosition(index);
                        }
                        w.bringToFront();
                    }

                }, 150);

                // The message area is rebuilt on every call, with a new adapter over the sender's
                // list from recentsMap.
                layout.removeAllViews();

                Log.e(TAG, "Displaying "+to_display.size()+" messages for "+sendername);
                ArrayList<Message> msgs_reversed = new ArrayList<Message>();
                View listWidget;


                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                listWidget = inflater.inflate(R.layout.item_messaging_list, null);

                ListView lv = (ListView)listWidget.findViewById(R.id.Messaging);
                messagingListAdapter = new MessagingListAdapter(activity, to_display, sendername, this, dataManager);
                // The adapter is set only when there are messages, so an empty page shows a list
                // view without one.
                if(to_display.size()>0) lv.setAdapter(messagingListAdapter);
                layout.addView(listWidget);

                // Each call puts a new menu into fab_background in place of the previous one.
                FloatingActionMenu floatingActionMenu = (FloatingActionMenu) LayoutInflater.from(activity).inflate(R.layout.item_floating_menu, null);
                ViewGroup fab_bg = (ViewGroup) activity.tempView.findViewById(R.id.fab_background);
                fab_bg.setVisibility(View.VISIBLE);
                fab_bg.bringToFront();
                fab_bg.removeAllViews();
                fab_bg.addView(floatingActionMenu);

                // On the Other Messages page there is one silence button per distinct unsilenced
                // sender whose message comes from the same app as the newest recent message. With
                // no recents, package_name is "" and no per-sender buttons are made. A final
                // button silences and clears the whole bucket.
                if(sendername.equals("Other Messages")) {
                    //For each unique sender of this app in the other messages stack, create a floating action button to silence them
                    ArrayList<String> senders = new ArrayList<String>();
                    if(m!=null) {
                        for (final Message mess : m.messages) {
                            NotificationItem ni = mess.source_ni;
                            if (!senders.contains(mess.sender) && !dataManager.silencedList.contains(mess.sender)
                                    && ni.package_name.equals(package_name)) {
                                final FloatingActionButton button1 = (FloatingActionButton) LayoutInflater.from(activity).inflate(R.layout.item_fab, floatingActionMenu, false);
                                senders.add(mess.sender);
                                button1.setLabelText(String.format(activity.getResources().getString(R.string.silence_format_str), mess.sender));
                                button1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dataManager.silenceSender(mess.sender);
                                        button1.setVisibility(View.GONE);
                                    }
                                });
                                floatingActionMenu.addMenuButton(button1);
                            }
                        }
                    }
                    FloatingActionButton button1 = (FloatingActionButton) LayoutInflater.from(activity).inflate(R.layout.item_fab, floatingActionMenu, false);
                    button1.setLabelText(activity.getString(R.string.fab_silence));
                    button1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dataManager.silenceSender(sendername);
                            //Dismiss all messages from that person
                            dataManager.clearMessagesForAppGroup(sendername);
                            layout.removeAllViews();
                        }
                    });
                    floatingActionMenu.addMenuButton(button1);

                } else {
                    // Opens the newest recent message's content intent through activity.runSecure
                    // and then closes the lock screen; nothing happens when no intent was
                    // recorded.
                    FloatingActionButton open_sms = (FloatingActionButton) LayoutInflater.from(activity).inflate(R.layout.item_fab, floatingActionMenu, false);
                    open_sms.setLabelText(activity.getString(R.string.fab_open_sms));
                    open_sms.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                ArrayList<Message> recents = recentsMap.get(sendername);
                                if (recents != null && recents.size() > 0 && recents.get(0).source_ni.ci != null) {
                                    final SerializablePendingIntent ci = recents.get(0).source_ni.ci;
                                    activity.runSecure(new Runnable() {
                                        public void run() {
                                            ci.send(activity);
                                            layoutEngine.closeLockScreen();
                                        }
                                    });
                                }
                            } catch (Exception e) {

                            }
                        }
                    });
                    floatingActionMenu.addMenuButton(open_sms);
                    //Generate a floating action button to silence this person
                    FloatingActionButton button1 = (FloatingActionButton) LayoutInflater.from(activity).inflate(R.layout.item_fab, floatingActionMenu, false);
                    String str = activity.getString(R.string.fab_silence);
                    button1.setLabelText(str);
                    button1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dataManager.silenceSender(sendername);
                            //Dismiss all messages from that person
                            dataManager.clearMessagesForAppGroup(sendername);
                            layout.removeAllViews();
                        }
                    });
                    floatingActionMenu.addMenuButton(button1);
                }
                // The dismiss-all button is added only while the stack has messages and some are
                // undismissed.
                if(m!=null&&m.messages.size()>0&&total>0) {
                    FloatingActionButton dismiss = (FloatingActionButton) LayoutInflater.from(activity).inflate(R.layout.item_fab_clear, floatingActionMenu, false);
                    dismiss.setLabelText(activity.getString(R.string.fab_dismiss_alluncapmessages));
                    dismiss.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismissWidget();
                        }
                    });
                    floatingActionMenu.addMenuButton(dismiss);

                }
            }
        } catch(Exception e) {

        }
    }

    /**
     * Runs when the name strip settles. It finds the visible circle nearest the arrow's x
     * translation and, if that is not displayed_name, shows its sender and moves the arrow. It is
     * ignored while animating_indicator is set, so the strip's own scrolling during an arrow move
     * does not start another switch.
     */
    public void displayMessagesFromScrollPos() {
        if(!animating_indicator) {
            try {
                RecyclerView rv_names = (RecyclerView) activity.tempView.findViewById(R.id.names_list);
                int height = rv_names.getScrollY();
                LinearLayoutManager llm = ((LinearLayoutManager) rv_names.getLayoutManager());
                int firstpos = llm.findFirstVisibleItemPosition();
                int[] heights = new int[rv_names.getChildCount()];
                for (int i = 0; i < rv_names.getChildCount(); i++) {
                    View c = rv_names.getChildAt(i);
                    int child_h = (int) c.getX();
                    int pos = rv_names.getChildAdapterPosition(c);
                    if(firstpos>pos) {
                        firstpos = llm.findFirstVisibleItemPosition();
                    }
                    // Slot i holds the x of the child at adapter position firstpos + i, plus 40
                    // dp. Example: firstpos 3, a child at position 4 with x 90 px and 40 dp = 120
                    // px on a 3x screen gives heights[1] = 210.
                    heights[pos-firstpos] = child_h+(int)Util.convertDpToPixel(40, activity);

                }
                final View indicator = activity.tempView.findViewById(R.id.expand);
                int cur_indicator = (int)indicator.getTranslationX();
                // getClosestK returns an index into the visible slots; adding firstpos turns it
                // back into an adapter position in totalNameList.
                int close = getClosestK(heights,cur_indicator)+firstpos;

                Log.e(TAG,"Indicator pos: "+cur_indicator+", closest item: "+close+", view poses: "+Arrays.toString(heights));
                ViewGroup layout = (ViewGroup) activity.tempView.findViewById(R.id.message_content);

                String sender = (String)totalNameList.get(close);

                JSONObject eventProperties = new JSONObject();
                try {
                    eventProperties.put("tapContactView","tapContactView "+sender);
                } catch (JSONException e) {
                }
                // An analytics event with the chosen sender is logged on every settle, even when
                // the page does not change.
                Amplitude.getInstance().logEvent("MessageWidgetOptions",eventProperties);
                if(!displayed_name.equals(sender)) {
                    Log.e(TAG, "Indicator pos - shifting to " + sender);
                    displayMessages(layout, sender);
                    int pos = totalNameList.indexOf(sender);
                    // tweak_margin is half of a 68 dp circle, the arrow offset that points at the
                    // first slot; num_total_shared is how many 90 dp slots fit across the display,
                    // capped at the list size.
                    int tweak_margin = (int) Util.convertDpToPixel(68,activity) / 2;
                    int num_total_shared = Util.getDisplayWidth(LockScreenService.mContext)/(int)Util.convertDpToPixel(90,activity);
                    if(num_total_shared>totalNameList.size()) num_total_shared=totalNameList.size();
                    android.os.Handler handler = new android.os.Handler();

                    // When the sender is not among the last num_total_shared names, the strip can
                    // bring it to the first slot, so the arrow goes back there. Otherwise the
                    // arrow moves to the sender's slot. Example: 8 names, 4 slots, pos 6: offset =
                    // 4 - (8 - 6) = 2, so the arrow moves 180 dp plus 34 dp.
                    if (totalNameList.size() > num_total_shared && pos < (totalNameList.size() - num_total_shared)) {
                        Log.e(TAG, "Animating indicator to position " + 0);
                        // Cleared after 1000 ms by the posted runnable, or earlier by the
                        // animation listener when the move ends.
                        animating_indicator = true;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                animating_indicator = false;
                            }
                        }, 1000);
                        // On end, the check runs again in case the strip moved during the
                        // animation, and the listener is removed because a ViewPropertyAnimator
                        // keeps its listener for later animate() calls.
                        indicator.animate().translationX(tweak_margin).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(final Animator animator) {
                                animating_indicator = false;
                                displayMessagesFromScrollPos();
                                indicator.animate().setListener((Animator.AnimatorListener)null);
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });
                    } else {
                        int offset = num_total_shared-(totalNameList.size()-pos);
                        int new_margin = offset * (int) Util.convertDpToPixel(90, activity);
                        Log.e(TAG, "Animating indicator to position " + new_margin);
                        animating_indicator = true;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                animating_indicator = false;
                            }
                        }, 1000);
                        indicator.animate().translationX(new_margin + tweak_margin).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(final Animator animator) {
                                animating_indicator = false;
                                displayMessagesFromScrollPos();
                                indicator.animate().setListener((Animator.AnimatorListener)null);
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });
                    }
                    // Scrolls the strip to the chosen position; because animating_indicator is
                    // set, this scroll does not re-enter the method.
                    rv_names.smoothScrollToPosition(close);
                }
            } catch(Exception e) {
                Log.e(TAG,"Error displaying messages at scroll position");
            }

        }
    }

    /**
     * Per-app page: titles the panel with the app's label (or the package name when it is not
     * installed), tints the header with package_colors for that package, and lists each distinct
     * notification of that package from the stack as an inflated remote view. A colour must
     * already be stored for package_name, as renderPackages does, because the value is unboxed to
     * int.
     */
    public void displayNotifications(ViewGroup layout, final String package_name) {
        TextView title = (TextView) activity.tempView.findViewById(R.id.name_label);
        ImageView av = (ImageView) activity.tempView.findViewById(R.id.intent_img);
        av.setVisibility(View.GONE);
        if (title != null) {
            PackageManager manager = activity.getApplicationContext().getPackageManager();
            ApplicationInfo info = null;
            try {
                info = manager.getApplicationInfo(package_name, 0);
            } catch (PackageManager.NameNotFoundException ex) {
            }
            title.setText((String) (info != null ? manager.getApplicationLabel(info) : package_name));

            final ImageView arrow_view = (ImageView) activity.tempView.findViewById(R.id.expand);
            arrow_view.setVisibility(View.VISIBLE);
            arrow_view.setAlpha(1);
            arrow_view.bringToFront();

            ViewGroup mb1 = (ViewGroup) activity.tempView.findViewById(R.id.message_background);
            final Drawable d = mb1.getBackground();
            if (curcolor != -1) {
                ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), curcolor, package_colors.get(package_name));
                colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        int newcolor = (Integer) animator.getAnimatedValue();
                        if (d != null)
                            d.setColorFilter(newcolor, PorterDuff.Mode.SRC_ATOP);
                        arrow_view.setColorFilter(newcolor, PorterDuff.Mode.SRC_ATOP);
                    }

                });
                colorAnimation.start();
            } else {
                if (d != null)
                    d.setColorFilter(package_colors.get(package_name), PorterDuff.Mode.SRC_ATOP);
                if (arrow_view != null)
                    arrow_view.setColorFilter(package_colors.get(package_name), PorterDuff.Mode.SRC_ATOP);
            }
            curcolor = package_colors.get(package_name);
            // The arrow is raised again after 500 ms, once the new views have been added over it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    arrow_view.bringToFront();
                }
            }, 500);

            layout.removeAllViews();
            // Several messages can share one notification item; shown.contains keeps each item to
            // a single view.
            ArrayList<NotificationItem> shown = new ArrayList<NotificationItem>();
            if (m != null) {
                for (Message message : m.messages) {
                    final NotificationItem ni = message.source_ni;
                    if (ni.name != null && !ni.name.equals("null") && ni.package_name.equals(package_name)
                            && !shown.contains(ni)) {
                        Log.d("MessagingWidget", "Notification: " + ni.name);
                        shown.add(ni);
                        View v;
                        // The big remote views are preferred over the normal ones; an item with
                        // neither adds nothing.
                        if (ni.brv != null)
                            v = ni.brv.apply(activity, null);
                        else if (ni.rv != null)
                            v = ni.rv.apply(activity, null);
                        else
                            v = null;
                        if (v != null) {
                            // 0x77FFFFFF is white at an alpha of 0x77, about 47% opaque, laid over
                            // each notification view.
                            v.setBackgroundColor(0x77FFFFFF);
                            layout.addView(v);
                            // A tap lays out the engine's circle, sets isLaunching, logs the
                            // package and sends the notification's content intent using the
                            // service context as an Activity; failures are only printed.
                            v.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(final View view) {
                                    try {
                                        Log.d("MessagingWidget", "Launching intent");
                                        android.util.Log.e(MessagingWidget.TAG,"layout_circle called from MW");
                                        layoutEngine.layout_circle();
                                        isLaunching = true;
                                        final JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject.put("tapOnMessage","Package Name "+ni.package_name);
                                        }
                                        catch (JSONException ex) {}
                                        Amplitude.getInstance().logEvent("MessageWidgetOptions", jsonObject);
                                        ni.ci.send((Activity)LockScreenService.mContext);
                                    }
                                    catch (Exception ex2) {
                                        ex2.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                }
            }

            // Same per-sender silence buttons as the Other Messages page, limited to this
            // package's unsilenced senders.
            FloatingActionMenu floatingActionMenu = (FloatingActionMenu) LayoutInflater.from(activity).inflate(R.layout.item_floating_menu, null);
            ViewGroup fab_bg = (ViewGroup) activity.tempView.findViewById(R.id.fab_background);
            fab_bg.setVisibility(View.VISIBLE);
            fab_bg.bringToFront();
            fab_bg.removeAllViews();
            fab_bg.addView(floatingActionMenu);
            ArrayList<String> senders = new ArrayList<String>();
            if (m != null) {
                for (final Message mess : m.messages) {
                    NotificationItem ni = mess.source_ni;
                    if (!senders.contains(mess.sender) && !dataManager.silencedList.contains(mess.sender)
                            && ni.package_name.equals(package_name)) {
                        final FloatingActionButton button1 = (FloatingActionButton) LayoutInflater.from(activity).inflate(R.layout.item_fab, floatingActionMenu, false);
                        senders.add(mess.sender);
                        button1.setLabelText(String.format(activity.getResources().getString(R.string.silence_format_str), mess.sender));
                        button1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dataManager.silenceSender(mess.sender);
                                button1.setVisibility(View.GONE);
                            }
                        });
                        floatingActionMenu.addMenuButton(button1);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the priority list in layout. The adapter is reset to null first, so each call
     * inflates a fresh list into the widget's own tempView field (not activity.tempView), replaces
     * layout's children and binds a new header-less adapter over priority_messages. An app colour
     * is generated only when package_colors is empty and priority messages exist.
     */
    public void displayPriorityMessages(ViewGroup layout, boolean reset) {
        Log.e(TAG,"displayPriorityMessages called");
        if(m==null) {
            return;
        }
        if(priority_messages==null||priority_messages.size()<=0||package_colors==null||package_colors.size()!=0) {
            Log.e(TAG, "No data to set package color from");
        } else {

            try {
                String package_name = priority_messages.get(0).source_ni.package_name;
                Drawable d = activity.getPackageManager().getApplicationIcon(package_name);
                Bitmap bp = drawableToBitmap(d);
                Palette palette = Palette.from(bp).generate();
                int color = palette.getVibrantColor(-1);
                // The vibrant icon colour, or -1 when the palette has none, is stored under the
                // name field (the sender chosen by the last load).
                package_colors.put(name, color);
                Log.e(TAG, "Package color set to: " + color);
            } catch (Exception e) {
                Log.e(TAG, "Error generating package color");
                e.printStackTrace();
            }
        }

        priorityMessagingListAdapter = null;
        if(priorityMessagingListAdapter==null||tempView==null) {
            layout.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            tempView = inflater.inflate(R.layout.item_messaging_list, null);
            layout.addView(tempView);
        }
        for(Message message : priority_messages) {
            Log.e("MessagingWidget","Displaying priority messages: "+message.sender+","+message.subject+","+message.timestamp);
        }
        ListView lv = (ListView)tempView.findViewById(R.id.Messaging);
        if(priorityMessagingListAdapter==null) {
            Log.e(TAG,"Setting up new priority messaging list adapter");
            priorityMessagingListAdapter = new MessagingListAdapter(activity, priority_messages, "New Messages", this, dataManager);
            priorityMessagingListAdapter.use_headers = false;
            lv.setAdapter(priorityMessagingListAdapter);
        } else {
            Log.e(TAG,"notifyDataSetChanged on priority messaging list adapter");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    priorityMessagingListAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Ends a batch started by startList. listing is cleared and needs_load and recents_sync are
     * reset, so the load runs in full, merges new messages and is followed by a reformat, a
     * priority-window render and a reposition.
     */
    @Override
    public void endList() {
        needsFormat = true;
        listing = false;
        needs_load = true;
        recents_sync = false;
        loadWidgetInfo();
        formatWidgetInfo();
        layoutEngine.renderPriorityWindow();
        layoutEngine.reposition_when_possible();
    }

    /**
     * Equality follows the message stacks; another widget without a stack never compares equal.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj==this) return true;
        if(obj instanceof MessagingWidget) {
            if(obj==null) return false;
            if(((MessagingWidget) obj).m==null) return false;
            return ((MessagingWidget)obj).m.equals(this.m);
        }
        return false;
    }

    /**
     * Scans the files dir for recentsFor files modified within the last 86,400,000 ms (24 h).
     * After dropping the 10-character prefix, it adds a name to totalNameList when it is at
     * Levenshtein distance 5 or more from every listed name and matches a contact once re-spaced.
     */
    public void findOtherRecents() {
        File folder = activity.getFilesDir();
        File[] listOfFiles = folder.listFiles(new Filter(this,"recentsFor"));
        for (File file : listOfFiles) {
            String fname = file.getName();
            Log.e(TAG, "Found file for " + fname);
            if(System.currentTimeMillis()-file.lastModified()<1000*60*60*24) {
                fname = fname.substring(10);
                Log.e(TAG, "Found file for " + fname);
                boolean message_exists = false;
                for(String name : totalNameList) {
                    int dist = LevenshteinDistance.computeLevenshteinDistance(fname,name);
                    if(dist<5) {
                        message_exists=true;
                    }
                }
                if(!message_exists) {
                    // File names have lost their spaces, so the name is split before capitals:
                    // "AnnLee" becomes ["Ann", "Lee"] and is joined back as "Ann Lee" for the
                    // contact lookup.
                    String[] name_arr = fname.split("(?<!(^|[A-Z]))(?=[A-Z])|(?<!^)(?=[A-Z][a-z])");
                    String str = join(Arrays.asList(name_arr)," ");
                    //A new message was found, try looking up a contact for this name
                    if(contactExists(str)) {
                        totalNameList.add(str);
                    }
                }
            }

        }
    }

    /**
     * Does nothing while listing. needsFormat is cleared before the UI work is posted, so repeated
     * calls queue that work once. The tile's face is formatted by FormatFaceRunnable, the
     * expanded title by the runnable after it.
     */
    @Override
    public void formatWidgetInfo()
    {
        if(listing) return;
        setColors();
        if(needsFormat) {
            needsFormat = false;
            activity.runOnUiThread(new FormatFaceRunnable(this));
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "formatWidgetInfo called for " + MessagingWidget.this.toString());

                    TextView title = (TextView) activity.tempView.findViewById(R.id.name_label);
                    android.os.Handler handler = new android.os.Handler();
                    if(totalNameList!=null&&totalNameList.size()>0) {
                        ImageView intentImg = (ImageView) activity.tempView.findViewById(R.id.intent_img);

                        if (intentImg != null) {
                            intentImg.setVisibility(View.GONE);
                        }
                        // With undismissed messages the expanded title is blanked, because each
                        // page sets its own title; otherwise it shows the no-new-messages title.
                        if (m != null && total > 0) {
                            if (title != null) {
                                title.setText("");
                            }
                        } else if (title != null) {
                            title.setText(activity.getString(R.string.no_new_msgs_title));
                        }

                        // When the panel is open, the first name's page is redrawn 500 ms later so
                        // it reflects the new data.
                        if (expanded) {
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    Log.e(TAG,"displayMessages called from formatWidgetInfo::RUNNABLE");
                                    if (totalNameList.size() > 0) {
                                        ViewGroup layout = (ViewGroup) activity.tempView.findViewById(R.id.message_content);
                                        displayMessages(layout, totalNameList.get(0));
                                    }
                                }
                            },500);
                        }
                    } else if (title != null) {
                        title.setText(activity.getString(R.string.no_msgs_message));
                    }
                }
            });
        }
    }

    /**
     * LayoutEngine refuses swipe-dismiss while this is above 0. The expanded view has no flipped
     * face: its sender pages are handled by PagingSwipeDismissTouchListener, which must keep
     * tracking swipes on every page, so this is always the first item.
     */
    public int getFlipCurrentItem() {
        return 0;
    }

    /**
     * Only position 0 has a view: a round button tinted with a fixed colour, 44x45 dp with 3 dp
     * padding, built fresh on each call. The result is null when total is 0 or for any other
     * position. onContextItemSelected handles the same position 0.
     */
    @Override
    public View getContextMenuOption(int position) {
        if(total>0) {
            ImageView dfab = new ImageView(activity);
            Drawable iDrawable = activity.getResources().getDrawable(R.drawable.round_button_bk);
            if (iDrawable != null) {
                iDrawable.setColorFilter(Color.parseColor("#449def"), PorterDuff.Mode.SRC_ATOP);
            }
            dfab.setBackground(iDrawable);
            int pad = (int) Util.convertDpToPixel(3, activity);


            dfab.setPadding(pad, pad, pad, pad);
            dfab.setLayoutParams(new RelativeLayout.LayoutParams((int) Util.convertDpToPixel(44, activity), (int) Util.convertDpToPixel(45, activity)));

            Drawable i1Drawable = activity.getResources().getDrawable(R.drawable.ic_menu_allfree);
            dfab.setImageDrawable(i1Drawable);

            switch(position) {
                case 0:
                    return dfab;
            }
        }
        return null;
    }

    /**
     * Calls PendingIntent's getIntent by reflection because it is not part of the public SDK. Any
     * failure, including the method being absent, is rethrown as IllegalStateException.
     */
    public Intent getIntent(PendingIntent pi) {
        try {

            return (Intent) PendingIntent.class.getDeclaredMethod("getIntent").invoke(pi);

        } catch (Exception e) {

            throw new IllegalStateException(e);

        }
    }

    /**
     * Distinct packages, in stack order, of undismissed messages whose notification is still in
     * the data manager's list and whose package is listened to. FormatFaceRunnable shows a source
     * icon when exactly one package remains.
     */
    public List getMessagePackages() {
        ArrayList<String> packages = new ArrayList<String>();
        if(m!=null&&m.messages!=null) {
            for(Message message : m.messages) {
                NotificationItem ni = message.source_ni;
                if(!message.dismissed && dataManager.notificationList.contains(ni)
                        && !packages.contains(ni.package_name) && toListen.contains(ni.package_name)) {
                    packages.add(ni.package_name);
                }
            }
        }
        return packages;
    }

    /**
     * Appends one entry per undismissed message, in stack order, to the three caller lists,
     * skipping the chat-head status entry. Names lose a "(1)" and are trimmed, so "Ann (1)"
     * becomes "Ann". Chat-app senders get an image from the notification view (saved to a file) or
     * from the saved file; other senders get the notification's large icon, replacing any earlier
     * value.
     */
    public void getNamesAndIconsFromMessages(ArrayList nameList, HashMap iconMap, ArrayList messageList) {
        if(m==null) return;
        for(Message message : m.messages) {
            if(message.dismissed) continue;
            String sender = message.sender.replaceAll("\\(1\\)","").trim();
            if(sender.equals("Chat heads active")) continue;
            nameList.add(sender);
            if(smsPackages.contains(message.source_ni.package_name)) {
                if(!iconMap.containsKey(sender) || iconMap.get(sender)==null) {
                    Drawable d = null;
                    Bitmap bitmap = null;
                    // Only keep images that are large enough to be contact photos
                    if(message.source_ni.rv!=null && (d = extractImage(message.source_ni.rv))!=null
                            && d.getIntrinsicHeight()>=80 && d.getIntrinsicWidth()>=80) {
                        bitmap = drawableToBitmap(d);
                        Log.e(TAG,"Saving bitmap for "+sender);
                        saveBitmap(sender, bitmap);
                    }
                    if(bitmap==null) {
                        Log.e(TAG,"Loading bitmap for "+sender);
                        bitmap = loadBitmap(sender);
                        // A saved bitmap is dropped only when both sides are under 80 px; a 100x60
                        // file is kept.
                        if(bitmap!=null && bitmap.getHeight()<80 && bitmap.getWidth()<80) {
                            bitmap = null;
                        }
                    }
                    iconMap.put(sender, bitmap);
                }
            } else {
                iconMap.put(sender, message.source_ni.large_icon);
            }
            messageList.add(message);
        }
    }

    /**
     * One option whatever the count; when total is 0, getContextMenuOption returns null for that
     * slot.
     */
    @Override
    public int getNumberContextMenuOptions() {
        if(total>0) return 1;
        return 1;
    }

    /**
     * Reflective call to PendingIntent's getOptions, with the same IllegalStateException wrapping
     * as getIntent.
     */
    public Bundle getOptions(PendingIntent pi) {
        try {

            return (Bundle) PendingIntent.class.getDeclaredMethod("getOptions").invoke(pi);

        } catch (Exception e) {

            throw new IllegalStateException(e);

        }
    }

    /**
     * A 300x300 rectangle showing the name's first character on a ColorGenerator.MATERIAL colour
     * chosen from that character, so names with the same first character share a colour. An empty
     * name gets a blank tile coloured as for "A".
     */
    public Drawable getPlaceholderDrawable(String sendername) {
        ColorGenerator generator = ColorGenerator.MATERIAL;
        if(sendername.length()>0) {
            int color1 = generator.getColor(sendername.substring(0, 1));
            TextDrawable drawable = TextDrawable.builder()
                    .beginConfig()
                    .width(300)
                    .height(300)
                    .endConfig()
                    .buildRect(sendername.substring(0, 1), color1);

            return drawable;
        } else {
            int color1 = generator.getColor("A");
            TextDrawable drawable = TextDrawable.builder()
                    .beginConfig()
                    .width(300)
                    .height(300)
                    .endConfig()
                    .buildRect(" ", color1);

            return drawable;
        }
    }

    @Override
    public LayoutSize getPreferredSize() {
        return preferred;
    }

    /**
     * Matches raw contacts against first%last of the name, passed as a bound argument, so "Ann"
     * alone becomes "Ann%Ann". For each match it reads data rows whose DATA4 equals "10" and keeps
     * the _id of the last such row seen. Returns -1 when nothing matches or on any exception.
     */
    public int getRawContactIDFromName(String name) {
        int c_id = -1;
        try {
            ContentResolver cr = activity.getContentResolver();
            String[] FILTER = new String[]{ContactsContract.RawContacts._ID,};
            String[] arr = name.split(" ");


            // Query ContactsContract.RawContacts.CONTENT_URI to get all raw_contact_id
            Cursor mCursor = cr.query(
                    ContactsContract.RawContacts.CONTENT_URI,
                    FILTER,
                    ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?",
                    new String[]{arr[0] + "%" + arr[arr.length - 1]},
                    null);

            if (mCursor != null) {
                if (mCursor.getCount() > 0) {

                    // Loop through all raw_contact_id bound to user
                    while (mCursor.moveToNext()) {
                        int raw_id = Integer.parseInt(
                                mCursor.getString(
                                        mCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName._ID)
                                )
                        );
                        Log.e(TAG,"Raw Contact ID: "+raw_id);
                        // Get the data rows of the raw contact
                        String[] FILTER1 = new String[]{
                                ContactsContract.Data._ID
                        };

                        String phoneNumberWhere =
                                ContactsContract.Data.RAW_CONTACT_ID
                                        +" = "
                                        +raw_id
                                        +" AND "
                                        +ContactsContract.Data.DATA4
                                        +"=\"10\"";

                        Cursor phoneCursor = cr.query(
                                ContactsContract.Data.CONTENT_URI,
                                FILTER1,
                                phoneNumberWhere,
                                null, null);

                        if (phoneCursor.getCount() > 0) {
                            while (phoneCursor.moveToNext()) {
                                int id = Integer.parseInt(
                                        phoneCursor.getString(
                                                phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName._ID)));
                                c_id = id;
                                Log.e(TAG,"Final Contact ID: "+id);
                            }
                        }
                        phoneCursor.close();
                    }
                }
                mCursor.close();
            }
        } catch(Exception e) {
            c_id = -1;
        }
        return c_id;
    }


    /**
     * Returns the list of recent message packages
     * @return
     */
    public List getRecentMessagePackages() {
        // Returns the live list, not a copy; dismissWidget clears it in place, so a caller holding
        // it sees it empty afterwards.
        return totalPackageList;
    }

    /**
     * Priority 5 with no undismissed messages, 10 otherwise.
     */
    @Override
    public int getWidgetPriority()
    {
        if(total==0) return 5;
        return 10;
    }

    @Override
    public void hideText() {
        View tv = widget_view.findViewById(R.id.picture_subscript);
        if(tv!=null) {
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * The welcome source uses the in-memory icon; anyone else reads bitmapFor plus the name
     * without non-word characters plus .png, so "Ann Lee" reads bitmapForAnnLee.png. Returns null
     * when the file is missing or cannot be decoded.
     */
    public Bitmap loadBitmap(String user_name) {
        if(user_name.equalsIgnoreCase(activity.getString(R.string.welcome_message_source))) {
            return activity.getBitmapFromMemCache("welcomemsgicon");
        }
        Bitmap bmp = null;
        String fname = "bitmapFor" + user_name.replaceAll("\\W+","") + ".png";
        try {
            File file = new File(activity.getFilesDir(), fname);
            FileInputStream fis = new FileInputStream(file);
            try {
                bmp = BitmapFactory.decodeStream(fis);
            } finally {
                fis.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "NULLL .... " + e.getMessage());
        }
        return bmp;
    }

    /**
     * Order of lookups: Other Messages gives null, the welcome source gives the cached icon, then
     * a cached photo, and a cached "-1" contact answer gives null. After that it queries contacts
     * with the same first%last pattern as contactExists. The result is cached even when null, but
     * only a non-null entry skips the query next time.
     */
    public Bitmap loadContactPhoto(String sendername) {
        if(sendername.equals("Other Messages")) {
            return null;
        }
        try {
            if(sendername.equalsIgnoreCase(activity.getString(R.string.welcome_message_source))) {
                return activity.getBitmapFromMemCache("welcomemsgicon");
            }
        } catch(Exception e) {
            Log.e(TAG,"Ex is "+e.getMessage());
        }
        Bitmap user_bitmap;
        if(contact_bitmaps.get(sendername)!=null) {
            user_bitmap = contact_bitmaps.get(sendername);
            return user_bitmap;
        }
        if(contact_ids.containsKey(sendername)&&contact_ids.get(sendername).equals("-1")) return null;
        Bitmap photo = null;
        try {
            Log.e(TAG, "loadContactPhoto called for " + sendername);
            ContentResolver cr = activity.getContentResolver();
            String[] PROJECTION = new String[]{Contacts._ID, Contacts.PHOTO_ID, Contacts.PHOTO_URI, Contacts.PHOTO_THUMBNAIL_URI,

            };
            String like;
            String[] arr = sendername.split(" ");
            if(arr.length>1) {
                String match = arr[0]+"%"+arr[arr.length-1];
                like = DatabaseUtils.sqlEscapeString(match);
            } else {
                like = DatabaseUtils.sqlEscapeString(sendername);
            }

            Log.e(TAG,"looking for contact photo LIKE "+like);

            Cursor cursor = cr.query(Contacts.CONTENT_URI, PROJECTION,
                    Contacts.DISPLAY_NAME + " LIKE " + like, null, null);
            if (cursor == null) {
                return null;
            }

            DatabaseUtils.dumpCursor(cursor);
            try {
            if (cursor.moveToFirst()) {
                boolean more = true;
                // Walk the matching contacts until one with a photo is found
                while (more && photo == null) {
                    String uri = cursor.getString(cursor.getColumnIndex(Contacts.PHOTO_URI));
                    if(uri!=null) photo = loadContactPhotoBitmap(uri);
                    else {
                        uri = cursor.getString(cursor.getColumnIndex(Contacts.PHOTO_THUMBNAIL_URI));
                        if(uri!=null) photo = loadContactPhotoBitmap(uri);
                        else {
                            uri = cursor.getString(cursor.getColumnIndex(Contacts.PHOTO_ID));
                            if(uri!=null) {
                                // PHOTO_ID is the id of a data row, so its URI is built under
                                // Data.CONTENT_URI rather than under Contacts.
                                Long id = Long.parseLong(uri);
                                Uri uri2 = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id);
                                photo = loadContactPhotoBitmap(uri2.toString());
                            }
                        }
                    }
                    more = cursor.moveToNext();
                }
            }
            } finally {
                cursor.close();
            }

        } catch(Exception e) {
            Log.e(TAG, "Error loading user image: " + e.getMessage());
            e.printStackTrace();
        }
        contact_bitmaps.put(sendername, photo);
        return photo;
    }

    /**
     * Fills a ContactInfo with the first phone number and first email stored for the contact id;
     * either field stays null when the contact has none, which hides the matching action icon.
     */
    public ContactInfo loadExtraContactInfo(String contact_id) {
        ContactInfo ci = new ContactInfo(this);

        ContentResolver cr = activity.getContentResolver();

        Cursor names = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contact_id }, null);
        Cursor emails = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[] { contact_id }, null);

        if (names.moveToFirst()) {
            ci.phone = names.getString(names.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
        }
        if (emails.moveToFirst()) {
            ci.email = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
        }
        names.close();
        emails.close();
        return ci;
    }

    /**
     * Replaces recentsMap with the single map stored in the file "recentsMap". A missing file or
     * bad data propagates as an exception, leaving the field unchanged.
     */
    public void loadRecents() throws IOException, ClassNotFoundException{
        File f = new File(activity.getFilesDir(), "recentsMap");
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(f));
        try {
            recentsMap = (HashMap<String,ArrayList<Message>>) in.readObject();
        } finally {
            in.close();
        }
        return;
    }

    /**
     * Reads one sender's list from recentsFor plus the name without non-word characters. A missing
     * file throws, and callers treat that as an empty history. For Other Messages it also moves
     * each message whose sender now matches a contact into that sender's own list and saves both,
     * so adding a contact later pulls their messages out of the bucket.
     */
    public ArrayList<Message> loadRecentsForUser(String sender) throws IOException, ClassNotFoundException{
        long start = System.currentTimeMillis();
        String fsender = sender.replaceAll("\\W+","");
        Log.e(TAG,"loadRecents for "+fsender);
        File f = new File(activity.getFilesDir(), "recentsFor"+fsender);
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(f));
        ArrayList<Message> rval;
        try {
            rval = (ArrayList<Message>) in.readObject();
        } finally {
            in.close();
        }

        ArrayList<Message> resave = new ArrayList<Message>();
        if(sender.equals("Other Messages")) {
            for (Message message : rval) {
                if (contactExists(message.sender)) {
                    resave.add(message);
                }
            }
            for(Message m : resave) {
                rval.remove(m);
            }
            if(resave.size()>0) {
                saveRecentsForUser(sender, rval);
                for(Message r : resave) {
                    // contactExists is false for "Other Messages", so this recursive load never
                    // enters the moving branch again.
                    ArrayList<Message> list = recentsMap.get(r.sender);
                    if(list==null) {
                        try {
                            list = loadRecentsForUser(r.sender);
                        } catch(Exception e) {
                            list = new ArrayList<Message>();
                        }
                        recentsMap.put(r.sender, list);
                    }
                    if(!list.contains(r)) list.add(r);
                    saveRecentsForUser(r.sender, list);
                }
            }

        }

        Log.e(TAG,"loadRecents for user "+sender+" loaded "+rval.size()+" messages - should only happen once: "+(System.currentTimeMillis()-start));
        return rval;
    }

    /**
     * Clears isDismissFromApp and loads the stack the data manager currently holds for this
     * widget.
     */
    @Override
    public void loadWidgetInfo() {
        if(m!=null) {
            Log.d(TAG, "loadWidgetInfo called on widget: " + m.sender + "," + m.subject);
        } else {
            Log.d(TAG, "loadWidgetInfo called on new widget");
        }
        isDismissFromApp=false;
        loadWidgetInfo(dataManager.getMessageStackForWidget(this));
    }

    //Synchronized to avoid multiple threads attempting to read the message list in parallel
    public synchronized void loadWidgetInfo(MessageStack newm) {

        // Before KitKat a new message stack always forces a reload
        if(Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.KITKAT)
            if(newm!=null) {
                listing=false;
                needs_load=true;
            }

        // Returns while a batch is being listed or when no reload was asked for. Everything below
        // rebuilds the widget's derived state from newm.
        if(listing) return;
        if(!needs_load) return;

        // The strip order comes from TinyDB only when the in-memory list is null or empty, and
        // Other Messages is the fallback entry.
        if(totalNameList==null||totalNameList.size()==0) {
            totalNameList = new ArrayList<String>(tinyDB.getListString("totalNameList"));
            if (totalNameList.size() == 0) {
                totalNameList.add("Other Messages");
            }

        }
        names = new ArrayList<String>();
        icons = new HashMap<String,Bitmap>();
        msgs = new ArrayList<Message>();
        // getNamesAndIconsFromMessages and syncWithRecents read this.m, which still holds the
        // previous stack until the assignment below.
        if(newm!=null) getNamesAndIconsFromMessages(names, icons, msgs);
        if(!recents_sync) {
            recents_sync = true;
            syncWithRecents();
        }
        this.m = newm;

        total = 0;
        outText = "";
        if (this.m != null) {
            Log.e(TAG, "loadWidgetInfo(" + newm.sender + ") called on widget: " + this.m.sender + "," + this.m.subject);
        } else {
            Log.e(TAG, "loadWidgetInfo() called on new widget");
        }
        Message om = null;
        // Starts from getFirst() and then tries index 1, 2 and so on while the current message is
        // dismissed, stopping at the last one. If every message is dismissed, om ends on the last
        // message and outText stays empty below.
        if (newm != null && this.m.messages.size() > 0) {
            om = this.m.getFirst();
            Log.e(TAG, "Found " + this.m.messages.size() + " messages in message stack");
            // Skip to the first message that is not dismissed
            for (int i = 0; (this.m == null || om == null || om.dismissed) && i < this.m.messages.size() - 1; i++, om = this.m.messages.get(i)) {
            }
            name = om.sender;
            name = name.replaceAll("\\(1\\)", "");
            name = name.trim();
            _bitmap = loadContactPhoto(name);
        }

        bitmaps_to_render = new ArrayList<Bitmap>();
        names_to_render = new ArrayList<String>();
        notification_from_contact = false;
        //Add all names that are in contacts
        // Collects at most 3 avatars, taking senders found in contacts first and then the rest in
        // message order. Each avatar falls back to the extracted SMS icon, then to a cached letter
        // placeholder.
        for (String name : names) {
            // Names can repeat, so names_to_render.contains keeps one avatar per sender, and
            // names.indexOf finds the sender's first message to check whether it came from a chat
            // app.
            if(!names_to_render.contains(name)&&contactExists(name)&&bitmaps_to_render.size()<3) {
                notification_from_contact=true;
                Bitmap bitmap = loadContactPhoto(name);
                if (bitmap != null) {
                    names_to_render.add(name);
                    bitmaps_to_render.add(bitmap);
                } else {
                    bitmap = icons.get(name);
                    if (bitmap != null&&smsPackages.contains(msgs.get(names.indexOf(name)).source_ni.package_name)) { //Include sms bitmaps if they exist
                        names_to_render.add(name);
                        bitmaps_to_render.add(bitmap);
                    } else { //create placeholder drawable
                        Bitmap bmap = null;
                        if (placeholder_bitmaps.containsKey(name))
                            bmap = placeholder_bitmaps.get(name);
                        if (bmap == null) {
                            bmap = drawableToBitmap(getPlaceholderDrawable(name));
                            placeholder_bitmaps.put(name, bmap);
                        }
                        names_to_render.add(name);
                        bitmaps_to_render.add(bmap);
                    }
                }
            }
        }
        //Add the remaining names
        for (String name : names) {
            // Same fallbacks as above for the remaining senders, filling whatever is left of the
            // three slots in message order.
            if(!names_to_render.contains(name)&&bitmaps_to_render.size()<3) {
                Bitmap bitmap = loadContactPhoto(name);
                if (bitmap != null) {
                    names_to_render.add(name);
                    bitmaps_to_render.add(bitmap);
                } else {
                    bitmap = icons.get(name);
                    if (bitmap != null&&smsPackages.contains(msgs.get(names.indexOf(name)).source_ni.package_name)) {
                        names_to_render.add(name);
                        bitmaps_to_render.add(bitmap);
                    } else { //create placeholder drawable
                        Bitmap bmap = null;
                        if (placeholder_bitmaps.containsKey(name))
                            bmap = placeholder_bitmaps.get(name);
                        if (bmap == null) {
                            bmap = drawableToBitmap(getPlaceholderDrawable(name));
                            placeholder_bitmaps.put(name, bmap);
                        }
                        names_to_render.add(name);
                        bitmaps_to_render.add(bmap);
                    }
                }
            }
        }

        // With a contact photo the tile shows only the subject; otherwise sender and subject on
        // two lines. Example: sender "Ann", subject "Hi", no photo gives "Ann\nHi"; a null subject
        // gives just "Ann".
        if (this.m != null&&om!=null && !om.dismissed) {
            if (om.subject != null) {
                Log.e("MessagingWidget", "Setting outText to: " + om.sender + "\n" + om.subject);
                if (_bitmap != null) {
                    outText = om.subject;
                } else {
                    outText = om.sender + "\n" + om.subject;
                }
            } else {
                Log.e("MessagingWidget", "Setting outText to: " + om.sender);
                outText = om.sender;
            }
            Log.e("MessagingWidget", "Looking up name: " + name);

        } else {
            Log.d(TAG,"Got null message");

        }


        unseen_priority_count=0;

        List<Message> priority_messages_new = new ArrayList<Message>();

        //Add messages - unread, in a workflow apps, or from contacts
        if(this.m!=null&&this.m.messages!=null) {
            total=0;
            for (Message m : this.m.messages) {
                if(!m.dismissed) {
                    total++;
                    // Chat-app messages and messages from contacts are priority, except the
                    // chat-head status entry. Others are priority only while the
                    // allMessagesPriority setting, default true, is on. Each unseen priority
                    // message adds one to unseen_priority_count.
                    if(smsPackages.contains(m.source_ni.package_name)||contactExists(m.sender)) {
                        if(!m.sender.equals("Chat heads active")) {
                            priority_messages_new.add(m);
                            if (!m.seen)
                                unseen_priority_count++;
                        }
                    } else if(tinyDB.getBoolean("allMessagesPriority",true)) {
                        priority_messages_new.add(m);
                        if (!m.seen)
                            unseen_priority_count++;
                    }
                }
            }
        } else {
            total=0;
        }

        // The list is replaced only when its members differ, ignoring order. With an adapter in
        // place the swap runs on the UI thread together with notifyDataSetChanged, so the list
        // view never sees the contents change without a notify.
        if(priority_messages_new.size()!=priority_messages.size()||!priority_messages.containsAll(priority_messages_new) || !priority_messages_new.containsAll(priority_messages)) {
            if(priorityMessagingListAdapter!=null) {
                final List<Message> final_pm = priority_messages_new;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        priority_messages.clear();
                        priority_messages.addAll(final_pm);
                        priorityMessagingListAdapter.notifyDataSetChanged();
                    }
                });
            } else {

                priority_messages.clear();
                priority_messages.addAll(priority_messages_new);
            }
        }

        // No avatars means the small layout; any avatar means the big one. The engine repositions
        // only when the size actually changed.
        LayoutSize old_size = preferred;
        if(names_to_render.size()==0) {
            preferred = LayoutSize.LAYOUT_SMALL;
        } else if(names_to_render.size()>2) {
            preferred = LayoutSize.LAYOUT_BIG;
        } else {
            preferred = LayoutSize.LAYOUT_BIG;
        }
        if(old_size!=preferred) {
            layoutEngine.reposition_when_possible();
        }

        // Tells formatWidgetInfo there is new state to draw and blocks further loads until
        // something sets needs_load again.
        needsFormat=true;
        needs_load = false;

    }


    /**
     * Undoes onExpandInterstitial: hides the menu, clears the colour filters, puts back the saved
     * top margin and background height, and empties the message area and background. isLaunching
     * is cleared at once when expanded and again after 500 ms in every case.
     */
    @Override
    public void onCollapseInterstitial(boolean touch_which_launched_intent) {
        activity.tempView.findViewById(R.id.fab_background).setVisibility(View.GONE);

        android.os.Handler h = new android.os.Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                isLaunching = false;
            }
        },500);
        if(expanded) {
            expanded=false;
            isLaunching = false;
            ViewGroup mb = (ViewGroup) activity.tempView.findViewById(R.id.message_background);
            mb.getBackground().clearColorFilter();
            ImageView arrow_view = (ImageView) activity.tempView.findViewById(R.id.expand);
            arrow_view.clearColorFilter();
            arrow_view.setVisibility(View.INVISIBLE);
            ViewGroup layout = (ViewGroup) activity.tempView.findViewById(R.id.message_main);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
            params.topMargin = old_margin;
            ViewGroup content = (ViewGroup) activity.tempView.findViewById(R.id.message_content);
            content.setVisibility(View.GONE);
            ScrollView sv = (ScrollView) activity.tempView.findViewById(R.id.messaging_widget_scroll_view);
            sv.setVisibility(View.VISIBLE);
            mb.getLayoutParams().height = old_height;
            content.removeAllViews();
            mb.removeAllViews();
        }
    }

    /**
     * Position 0 marks every message dismissed and seen on the shared stack objects before
     * dismissWidget clears them from the data manager.
     */
    @Override
    public void onContextItemSelected(int position) {
        Log.d(TAG,"expandContextInterstitial - "+position);
        switch(position) {
            case 0: //Dismiss
                if(m!=null) {
                    for(Message message : m.messages) {
                        message.dismissed=true;
                        message.seen=true;
                        String action = message.source_ni.package_name+";"+message.source_ni.tag+";"+message.source_ni.id;
                    }
                    isDismissFromApp=true;
                    dismissWidget();
                }
                break;
        }
    }

    @Override
    public void onLongClick() {
        // The layout engine shows the hide and dismiss buttons for this widget.
        layoutEngine.renderHideDismissButtons(this);
    }


    /**
     * Stops the sender-line pulse started by FormatFaceRunnable, which would otherwise repeat
     * without end.
     */
    @Override
    public void onDestroy() {
        if (va != null) {
            try {
                va.cancel();
                va = null;
            } catch (Exception e) {

            }
        }
    }

    /**
     * Marks the panel expanded and inflates the messaging views into the story area. It saves the
     * message area's top margin and the header background's height so onCollapseInterstitial can
     * restore them, then renders the name strip after 200 ms; package_selected is reset so the
     * first name's page is shown.
     */
    @Override
    public void onExpandInterstitial() {
        Log.e("LSAA","disableBlockerWindows called from MW");
        Amplitude.getInstance().logEvent("expandMessagingWidget");
        expanded=true;
        // The panel's views (name strip, pointer, header, message area, menu holder) go into the
        // interstitial's story area; resetInterstitial empties it again.
        ViewGroup story_parent = (ViewGroup) activity.tempView.findViewById(R.id.story_parent);
        story_parent.addView(LayoutInflater.from(activity).inflate(R.layout.messaging_interstitial, story_parent, false));

        //Arrow pointer
        ImageView av = (ImageView) activity.tempView.findViewById(R.id.expand);
        av.setVisibility(View.VISIBLE);
        av.bringToFront();
        av.setAlpha(1);


        RelativeLayout.LayoutParams new_params = (RelativeLayout.LayoutParams) av.getLayoutParams();
        new_params.leftMargin = 0;
        new_params.topMargin = (int)Util.convertDpToPixel(-13,activity);
        av.setLayoutParams(new_params);


        ViewGroup layout = (ViewGroup)activity.tempView.findViewById(R.id.message_main);
        ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
        old_margin = params1.topMargin;
        params1.topMargin = (int)Util.convertDpToPixel(125,activity);

        ViewGroup mb = (ViewGroup) activity.tempView.findViewById(R.id.message_background);
        mb.addView(LayoutInflater.from(activity).inflate(R.layout.item_bottom_dots, null));
        ViewGroup.LayoutParams params = mb.getLayoutParams();
        old_height = params.height;
        params.height = (int)Util.convertDpToPixel(60,activity);

        ViewGroup hidden = (ViewGroup) activity.tempView.findViewById(R.id.message_content);
        hidden.setVisibility(View.GONE);

        ScrollView sv = (ScrollView) activity.tempView.findViewById(R.id.messaging_widget_scroll_view);
        sv.setVisibility(View.VISIBLE);

        package_selected=0;
        Log.e(TAG,"Calling renderNames with totalNameList: "+totalNameList);
        if(totalNameList.size()>0) {
            android.os.Handler handler = new android.os.Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    renderNames(totalNameList);
                }
            }, 200);
        }
    }

    /**
     * For listened packages and outside a batch: reload with a fresh merge, reformat and re-render
     * the priority window. When expanded, the strip is rebuilt too, showing the package_selected
     * page and scrolling back to the start.
     */
    @Override
    public void onNotificationChanged(NotificationItem arg0) {
        if (toListen.contains(arg0.package_name)) {
            Log.e(TAG, "onNotificationChanged:" + arg0.name+","+arg0.title+","+arg0.text+","+arg0.subtext);
            if (!listing) {

                needs_load=true;
                recents_sync=false;
                loadWidgetInfo();
                formatWidgetInfo();
                layoutEngine.renderPriorityWindow();

                if(expanded) {
                    renderNames(totalNameList);
                }
            }
        }
    }

    @Override
    public void onNotificationPosted(NotificationItem arg0) {
        if (toListen.contains(arg0.package_name)) {
            Log.e(TAG, "onNotificationPosted:" + arg0.name+","+arg0.title+","+arg0.text+","+arg0.subtext);
            if (!listing) {

                needs_load=true;
                recents_sync=false;
                loadWidgetInfo();
                formatWidgetInfo();
                layoutEngine.renderPriorityWindow();
                if(expanded) {
                    renderNames(totalNameList);
                }
            }
        }
    }

    /**
     * Removal reloads and reformats but, unlike the other two callbacks, does not re-render the
     * priority window or the open name strip.
     */
    @Override
    public void onNotificationRemoved(NotificationItem arg0) {
        if (toListen.contains(arg0.package_name)) {
            Log.d(TAG, "onNotificationRemoved:" + arg0.name);
            if (!listing) {

                needs_load=true;
                recents_sync=false;

                loadWidgetInfo();
                needsFormat = true;
                formatWidgetInfo();
            }
        }
    }

    /**
     * Called by the paging touch listener. It swaps the scroll view for the message area and shows
     * the sender at pos; an index outside totalNameList leaves the area empty. After 200 ms every
     * entry in package_positions is reset to 0.
     */
    @Override
    public void onPageSelected(final int pos) {
        ViewGroup layout = (ViewGroup) activity.tempView.findViewById(R.id.message_content);

        layout.setVisibility(View.VISIBLE);
        ScrollView sv = (ScrollView) activity.tempView.findViewById(R.id.messaging_widget_scroll_view);
        sv.setVisibility(View.GONE);
        layout.removeAllViews();

        if(pos>=0&&pos<totalNameList.size()) {
            PagingSwipeDismissTouchListener sdtl = (PagingSwipeDismissTouchListener)this.sdtl;


            String name = totalNameList.get(pos);
            displayMessages(layout,name);

            android.os.Handler handler = new android.os.Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //Animate numbers to original positions
                    for(int i=0;i<package_positions.size();i++) {
                        package_positions.set(i, Integer.valueOf(0));
                    }
                }
            },200);
        }
    }

    /**
     * listing is cleared only after 500 ms, so notification callbacks arriving in that window are
     * still ignored.
     */
    public void onResume() {

        //Reset animation
        isLaunching = false;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //reset listing flag
                listing = false;
            }
        },500);
    }

    /**
     * Builds the horizontal name strip. It binds the paging touch listener to this widget, points
     * the arrow at the centre of the first 68 dp circle, adds a listener that picks the page once
     * scrolling goes idle, and sets a fresh CircleViewAdapter with a snapping layout manager.
     */
    public void renderNames(List names) {
        Log.e(TAG,"renderNames called with list: "+names.toString());
        PagingSwipeDismissTouchListener sdtl = (PagingSwipeDismissTouchListener)this.sdtl;
        sdtl.pageChangeListener = this;
        sdtl.mw = this;
        int xpos = (int)Util.convertDpToPixel(68,activity)/2;
        activity.tempView.findViewById(R.id.expand).setTranslationX(xpos);
        activity.tempView.findViewById(R.id.names_layout).setVisibility(View.VISIBLE);
        RecyclerView rv = (RecyclerView)activity.tempView.findViewById(R.id.names_list);
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if(!animating_indicator && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    displayMessagesFromScrollPos();
                }
            }
        });

        rv.setAdapter(null);

        rv.setClipChildren(false);
            ArrayList<CircleInfo> items = new ArrayList();
            for (Object o : names) {
                String name = (String) o;
                CircleInfo ci = new CircleInfo();
                ci.title = name;
                items.add(ci);
            }
            adapter = new CircleViewAdapter(activity, items, this);

            RecyclerView.LayoutManager llm1 = new SnappingLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            rv.setLayoutManager(llm1);
            rv.setAdapter(adapter);
            sdtl.cur_page = 0;
            // One page per name. With no names, paging is turned off and a single 0 is kept so
            // page_positions is never empty.
            sdtl.num_pages = names.size();
            package_positions.clear();
            sdtl.page_positions = package_positions;
            if (names.size() == 0) {
                sdtl.do_paging = false;
                package_positions.add(Integer.valueOf(0));
                Log.e(TAG, "Adding placeholder 0 to package_positions for names.size()==0");
            } else {
                sdtl.do_paging = true;
            }
            sdtl.init();
            int i = 0;
            // One 0 position per name, matching num_pages.
            for (Object name_obj : names) {
                Log.e(TAG, "Adding placeholder 0 to package_positions in renderNames loop");
                package_positions.add(Integer.valueOf(0));
                String name = (String) name_obj;
                Log.e("MessagingWidget", "Rendering circle for name " + name);
                i++;

            }
            if (names.size() > 0) {
                ViewGroup layout = (ViewGroup) activity.tempView.findViewById(R.id.message_content);
                layout.setVisibility(View.VISIBLE);
                ScrollView sv = (ScrollView) activity.tempView.findViewById(R.id.messaging_widget_scroll_view);
                sv.setVisibility(View.GONE);
                // With names present, the message area replaces the scroll view and the page at
                // package_selected is shown at once.
                displayMessages(layout, (String) names.get(package_selected));
            }

                rv.smoothScrollToPosition(0);
    }

    /**
     * Builds one circle per package, each scaling in over 200 ms with a 50 ms stagger. Each
     * package's vibrant icon colour (white fallback) is stored in package_colors, which
     * displayNotifications relies on. In restore mode the icon moves to the small messages view
     * and the senders' avatars fill the circle. It ends with the empty state when total is 0, or
     * with the selected package's notifications.
     */
    public void renderPackages(List next, boolean restore) {

        PagingSwipeDismissTouchListener sdtl = (PagingSwipeDismissTouchListener)this.sdtl;
        sdtl.pageChangeListener = this;

        activity.tempView.findViewById(R.id.names_layout).setVisibility(View.VISIBLE);
        final ViewGroup swipecontainer = (ViewGroup)activity.tempView.findViewById(R.id.names_list);
        swipecontainer.removeAllViews();

        sdtl.cur_page = 0;
        sdtl.num_pages = next.size();
        package_positions.clear();
        sdtl.page_positions = package_positions;
        if (!restore) {
            sdtl.do_paging = false;
            if(next.size()==0) {
                package_positions.add(Integer.valueOf(0));
            }
        }

        sdtl.init();
        int i = 0;
        for(Object name_obj : next) {
            package_positions.add(Integer.valueOf(0));

            String name = (String)name_obj;
            Log.e("MessagingWidget", "Rendering circle for package " + name);
            final View view = LayoutInflater.from(activity).inflate(R.layout.item_circle, null);
            CircularImageView iv = (CircularImageView) view.findViewById(R.id.picture);
            iv.darken=false;
            final TextView tv = (TextView) view.findViewById(R.id.alt);
            final ImageView messages_tv = (ImageView) view.findViewById(R.id.messages);
            if(!restore) {
                messages_tv.setVisibility(View.INVISIBLE);
            } else {
                messages_tv.setVisibility(View.VISIBLE);
            }
            PackageManager manager = activity.getPackageManager();
            Drawable dr = null;
            try {
                dr = manager.getApplicationIcon(name);
                {
                    Bitmap dbmp = drawableToBitmap(dr);
                    Palette palette = Palette.from(dbmp).generate();
                    int color = palette.getVibrantColor(Color.WHITE);
                    package_colors.put(name,color);
                    Log.e("MessagingWidget", "Setting icon for package " + name);
                    if(!restore) {
                        iv.setImageDrawable(dr);
                    } else {
                        messages_tv.setImageDrawable(dr);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("MessagingWidget", "No icon found for " + name);
                if(!restore) {
                    iv.setImageDrawable(null);
                }
                messages_tv.setImageDrawable(null);
            }
            ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
            ArrayList<String> names = new ArrayList<String>();
            List<Message> to_display = new ArrayList<Message>();
            int cur=0;
            if(this.m!=null) {
                for(Message message : this.m.messages) {
                    if(message.source_ni.package_name.equals(name)) {
                        cur++;
                        to_display.add(message);
                        names.add(message.sender);
                        String sendername = message.sender;
                        sendername = sendername.replaceAll("\\(1\\)","");
                        sendername = sendername.trim();
                        Log.e("MessagingWidget", "Loading contact photo for: " + sendername);
                        Bitmap bitmap = loadContactPhoto(sendername);
                        if(bitmap!=null) {
                            bitmaps.add(bitmap);
                        } else { //create placeholder drawable
                            Bitmap bmap = null;
                            Drawable d = getPlaceholderDrawable(message.sender);
                            bmap = drawableToBitmap(d);
                            bitmaps.add(bmap);
                        }
                    }
                }
            }
            // The count text is the number of stack messages from this package, dismissed ones
            // included.
            tv.setText(""+cur);

            if(restore) {
                render_from_bitmap_list(bitmaps.size(), bitmaps, names, view);
            }
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!animating) {
                        animating = true;
                    }
                }
            });
            package_views.put(name,view);
            swipecontainer.addView(view);
            view.setScaleX(0);
            view.setScaleY(0);
            int pack_pos = package_list.indexOf(name);
            view.animate().scaleX(1f).scaleY(1f).setDuration(200).setStartDelay(i*50).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Each circle has a one-in-ten chance of playing the shake animation as it
                    // starts to scale in.
                    if(new Random().nextDouble()<.1) {
                        Animation shake = AnimationUtils.loadAnimation(activity,R.anim.shake);
                        view.startAnimation(shake);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            i++;
        }
        if(total==0) {
            ViewGroup layout = (ViewGroup) activity.tempView.findViewById(R.id.message_content);
            layout.setVisibility(View.VISIBLE);
            ScrollView sv = (ScrollView) activity.tempView.findViewById(R.id.messaging_widget_scroll_view);
            sv.setVisibility(View.GONE);
            displayEmpty(layout);
        } else if(next.size()>0) {
            ViewGroup layout = (ViewGroup) activity.tempView.findViewById(R.id.message_content);
            layout.setVisibility(View.VISIBLE);
            ScrollView sv = (ScrollView) activity.tempView.findViewById(R.id.messaging_widget_scroll_view);
            sv.setVisibility(View.GONE);
            displayNotifications(layout, (String)next.get(package_selected));
        }
    }

    /**
     * Draws the avatars into current_view's circle: one bitmap as is (a placeholder drawable when
     * it is null), two side by side, three or more using the first three in a random arrangement.
     * number is only written to the count text, and the picture is hidden when number or either
     * list is empty.
     */
    public void render_from_bitmap_list(int number, List bitmaps, List names, View current_view) {
        if(current_view!=null) {
            Log.e(TAG, "render_from_bitmap_list " + number+","+names.size()+","+bitmaps.size());
            TextView tv = (TextView) current_view.findViewById(R.id.alt);
            TextView subscript_tv = (TextView) current_view.findViewById(R.id.picture_subscript);
            CircularImageView user_image = (CircularImageView) current_view.findViewById(R.id.picture);
            ImageView mv = (ImageView) current_view.findViewById(R.id.messages_icon);
            user_image.darken=false;
            if (number == 0||names.size()==0||bitmaps.size()==0) {
                Log.e(TAG, "render_from_bitmap_list - no bitmaps to render, clearing user_image");
                user_image.setImageResource(0);
                user_image.setVisibility(View.INVISIBLE);
                user_image.invalidate();
            } else {
                user_image.setVisibility(View.VISIBLE);
            }
            if(bitmaps!=null&&bitmaps.size()!=0) {
                if (bitmaps.size() == 1) {
                    Bitmap bitmap1 = (Bitmap) bitmaps.get(0);
                    String name = (String) names.get(0);

                    if (bitmap1 != null) {
                        Log.e("MessagingWidget", "Setting image for contact name: " + name);
                        SharedPreferences prefs = activity.getSharedPreferences("tutorial_prefs", Context.MODE_PRIVATE);
                        prefs.getInt("launch_number", -1);
                        user_image.setImageBitmap(bitmap1);
                    } else {
                        Log.e("MessagingWidget", "Setting placeholder image for contact name: " + name);
                        Drawable d = null;
                        if(name!=null&&name.length()>0) {
                            d = getPlaceholderDrawable(name);
                            user_image.setImageDrawable(d);
                        } else {
                            user_image.setImageResource(0);
                        }
                    }
                    tv.setText("" + number);

                } else if (bitmaps.size() == 2) {
                    Log.e("MessagingWidget", "render_from_bitmap_list: rendering 2 images");
                    Bitmap combinedBitmap = scaleAndCombineSBS((Bitmap) bitmaps.get(0), (Bitmap) bitmaps.get(1));
                    Log.e("MessagingWidget", "render_from_bitmap_list: setting image bitmap");

                    user_image.setImageBitmap(combinedBitmap);

                    user_image.invalidate();

                    tv.setText("" + number);
                    subscript_tv.setText("");
                } else if (bitmaps.size() > 2) {
                    Log.e("MessagingWidget", "render_from_bitmap_list: rendering 3 images");
                    // Half the time the second and third avatars sit side by side and are stacked
                    // with the first; otherwise they are stacked and placed beside it. Each inner
                    // order is also random, so the composite can differ on every redraw.
                    if (Math.random() < .5) {
                        Bitmap combo;
                        Bitmap combinedBitmap;
                        if (Math.random() < .5) {
                            combo = scaleAndCombineSBS((Bitmap) bitmaps.get(1), (Bitmap) bitmaps.get(2));
                        } else {
                            combo = scaleAndCombineSBS((Bitmap) bitmaps.get(2), (Bitmap) bitmaps.get(1));
                        }
                        if (Math.random() < .5) {
                            combinedBitmap = scaleAndCombineTB(combo, (Bitmap) bitmaps.get(0));
                        } else {
                            combinedBitmap = scaleAndCombineTB((Bitmap) bitmaps.get(0), combo);
                        }
                        Log.e("MessagingWidget", "render_from_bitmap_list: setting image bitmap");

                        user_image.setImageBitmap(combinedBitmap);

                        user_image.invalidate();
                    } else {
                        Bitmap combo;
                        Bitmap combinedBitmap;
                        if (Math.random() < .5) {
                            combo = scaleAndCombineTB((Bitmap) bitmaps.get(1), (Bitmap) bitmaps.get(2));
                        } else {
                            combo = scaleAndCombineTB((Bitmap) bitmaps.get(2), (Bitmap) bitmaps.get(1));
                        }
                        if (Math.random() < .5) {
                            combinedBitmap = scaleAndCombineSBS(combo, (Bitmap) bitmaps.get(0));
                        } else {
                            combinedBitmap = scaleAndCombineSBS((Bitmap) bitmaps.get(0), combo);
                        }
                        Log.e("MessagingWidget", "render_from_bitmap_list: setting image bitmap");

                        user_image.setImageBitmap(combinedBitmap);

                        user_image.invalidate();
                    }
                    tv.setText("" + number);

                    subscript_tv.setText("");
                }
            }
        }
    }

    /**
     * Writes a PNG (the quality value does not affect PNG) to bitmapFor plus the name without
     * non-word characters, replacing any earlier file. Errors are only printed.
     */
    public void saveBitmap(String user_name, Bitmap image_bitmap) {
        FileOutputStream out = null;
        File f;
        String fname = "bitmapFor"+user_name.replaceAll("\\W+","")+".png";
        f = new File(activity.getFilesDir(), fname);
        try {
            out = new FileOutputStream(f);
            image_bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            try{
                if(out!=null){
                    out.close();
                }

            } catch(IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Saves the recent messages for a user, keeping only the first 14 when more than 15 are given
     */
    public void saveRecentsForUser(String sender, ArrayList<Message> messages) throws IOException {
        // Non-word characters are removed for the file name, so "Ann Lee" and "Ann-Lee" share
        // recentsForAnnLee.
        sender = sender.replaceAll("\\W+","");
        Log.e(TAG,"saveRecents for "+sender+" called with "+messages.size()+" messages");
        File f = new File(activity.getFilesDir(), "recentsFor"+sender);

        // FileOutputStream truncates the file on open, so a failure while writing can leave it
        // empty or partial.
        ObjectOutputStream om = new ObjectOutputStream(new FileOutputStream(f));
        // The cut applies only to what is written; the caller's list keeps all its entries.
        if(messages.size()>15) {
            messages = new ArrayList<Message>(messages.subList(0,14));
        }
        try {
            om.writeObject(messages);
            om.flush();
        } finally {
            om.close();
        }
        Log.e(TAG,"saveRecents for "+sender+" finished");
        return;
    }

    /**
     * Crops both images to half-width tiles of the same size and joins them side by side. new_dim
     * is the larger dimension of whichever argument is narrower (larger on a tie), at least 200.
     * Example: 300x300 and 120x120 give new_dim = max(120, 200) = 200, two 100x200 tiles, and a
     * 204x200 result.
     */
    public Bitmap scaleAndCombineSBS(Bitmap larger, Bitmap smaller) {
        Bitmap combinedBitmap = null;
        Bitmap combo = null;
        int smallest_dim = 200;
        if(smaller.getWidth()<larger.getWidth()) {
            int new_dim = Math.max(smaller.getWidth(),smaller.getHeight());
            new_dim = Math.max(new_dim,smallest_dim);
            smaller = cropFromCenter(smaller, new_dim);
            combo = cropFromCenter(larger, new_dim);
            combinedBitmap = combineImagesSBS(combo, smaller);
        } else {
            int new_dim = Math.max(larger.getWidth(),larger.getHeight());
            new_dim = Math.max(new_dim,smallest_dim);
            smaller = cropFromCenter(smaller, new_dim);
            combo = cropFromCenter(larger, new_dim);
            combinedBitmap = combineImagesSBS(combo, smaller);
        }
        return combinedBitmap;
    }

    /**
     * Stacked counterpart with tiles new_dim wide and new_dim/2 tall. Example: 300x300 and 120x120
     * give new_dim 200, two 200x100 tiles, and a 200x204 result.
     */
    public Bitmap scaleAndCombineTB(Bitmap larger, Bitmap smaller) {
        Bitmap combinedBitmap = null;
        Bitmap combo = null;
        int smallest_dim = 200;
        if(smaller.getWidth()<larger.getWidth()) {
            int new_dim = Math.max(smaller.getWidth(),smaller.getHeight());
            new_dim = Math.max(new_dim,smallest_dim);
            smaller = cropFromCenterTB(smaller, new_dim);
            combo = cropFromCenterTB(larger, new_dim);
            combinedBitmap = combineImagesTB(combo, smaller);
        } else {
            int new_dim = Math.max(larger.getWidth(),larger.getHeight());
            new_dim = Math.max(new_dim,smallest_dim);
            smaller = cropFromCenterTB(smaller, new_dim);
            combo = cropFromCenterTB(larger, new_dim);
            combinedBitmap = combineImagesTB(combo, smaller);
        }
        return combinedBitmap;
    }

    /**
     * A fully transparent SRC_ATOP filter leaves the background's pixels as they are, replacing
     * any earlier tint; alpha stays 96 as in changeAppTheme.
     */
    @Override
    public void setDefaultAppTheme() {
        View v = widget_view.findViewById(R.id.background);
        Drawable d = v.getBackground();
        d.setColorFilter(Color.TRANSPARENT,PorterDuff.Mode.SRC_ATOP);
        v.getBackground().setAlpha(96);
    }

    @Override
    public void setDefaultBackgroundColor() {
        View v = widget_view.findViewById(R.id.background);
        Drawable d = v.getBackground();
        // Replaces any theme tint with one fixed opaque colour, keeping the background's alpha.
        d.setColorFilter(Color.parseColor("#FF777777"),PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void showText() {
        View tv = widget_view.findViewById(R.id.picture_subscript);
        if(tv!=null) {
            tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True between startList and endList, or until the delayed reset in onResume; while set,
     * loads, formats and notification callbacks do nothing.
     */
    boolean listing = false;

    @Override
    public void startList() {
        listing = true;
    }

    /**
     * Merges each new message of the current stack into its sender's list in recentsMap, newest
     * first, loading lists from disk when needed and saving each changed one. It also moves the
     * affected senders to the front of totalNameList. Senders that are neither contacts nor from
     * chat apps go into Other Messages. Runs on a load only while recents_sync is false.
     */
    public synchronized void syncWithRecents() {
        boolean changed = false;
        long start = System.currentTimeMillis();
        Log.e(TAG, "syncWithRecents started - this should only happen once");
        MessageStack stack = this.m;
        if(stack==null) return;
        ArrayList<String> added = new ArrayList<String>();
        for(Message message : stack.messages) {
            // Strip duplicate counters such as "(2)" from sender names
            if(message.sender.matches(".+\\(\\d\\)")) {
                message.sender = message.sender.replaceAll("\\(\\d\\)","");
                message.sender = message.sender.trim();
                changed = true;
            }
            // The counter is stripped before this check, so messages that were already merged also
            // get the cleaned name. Each message is merged only once, and setProcessed passes the
            // flag on to the data manager. A merged message that arrives again (re-listed) only
            // hands its notification on to the stored copy.
            if(message.processed) {
                for(ArrayList<Message> recents : recentsMap.values())
                    if(recents.contains(message)) recents.get(recents.indexOf(message)).source_ni = message.source_ni;
                continue;
            }
            Log.e(TAG, "Processing message: " + message.sender + "," + message.subject);
            message.processed = true;
            dataManager.setProcessed(message);
            // A sender already in memory has three cases. A new message goes to the front and the
            // sender is queued for the front of the strip. A known message in a multi-message
            // stack only takes the new notification and re-queues the sender if it left the strip.
            // A known message that is the stack's only one moves to the front.
            if(recentsMap.containsKey(message.sender)) {
                ArrayList<Message> recents = recentsMap.get(message.sender);
                if(!recents.contains(message)) {
                    Log.e(TAG, "Adding message to existing list for sender: " + message.sender);
                    recents.add(0, message);
                    // Every copy of the name is removed so that re-adding it below leaves exactly
                    // one entry, at the front.
                    while(totalNameList.contains(message.sender)) {
                        totalNameList.remove(message.sender);
                    }
                    if(!added.contains(message.sender)) {
                        added.add(message.sender);
                    }
                    changed = true;
                } else if(this.m.messages.size()!=1) {
                    Log.e(TAG, "Message already in recentsMap: " + message.sender);
                    int index = recents.indexOf(message);
                    recents.get(index).source_ni = message.source_ni;
                    if(!totalNameList.contains(message.sender)) {
                        added.add(message.sender);
                    }
                } else {
                    Log.e(TAG, "Replacing message in existing list for sender: " + message.sender);
                    recents.remove(message);
                    recents.add(0, message);
                    while(totalNameList.contains(message.sender)) {
                        totalNameList.remove(message.sender);
                    }
                    if(!added.contains(message.sender)) {
                        added.add(message.sender);
                    }
                    changed = true;
                }
                if(changed) {
                    try {
                        // changed is never reset inside the loop, so once any message changes
                        // something, every later sender's list is saved too.
                        saveRecentsForUser(message.sender, recentsMap.get(message.sender));
                    } catch(Exception e) {
                        Log.e(TAG, "Error saving recents for user: " + message.sender);
                        e.printStackTrace();
                    }
                }
            } else {
                Log.e(TAG, "Looking for contact info for " + message.sender);
                // A sender goes to Other Messages only when it matches no contact and its app is
                // not a chat app.
                if(!contactExists(message.sender)&&!smsPackages.contains(message.source_ni.package_name)) {
                    Log.e(TAG, "No contact found for " + message.sender + ", adding to Other Messages");
                    if(!recentsMap.containsKey("Other Messages")) {
                        ArrayList<Message> other;
                        try {
                            other = loadRecentsForUser("Other Messages");
                        } catch(Exception e) {
                            other = new ArrayList<Message>();
                            e.printStackTrace();
                            try {
                                saveRecentsForUser("Other Messages", other);
                            } catch(Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                        recentsMap.put("Other Messages", other);
                    }
                    while(totalNameList.contains("Other Messages")) {
                        totalNameList.remove("Other Messages");
                    }
                    ArrayList<Message> other = recentsMap.get("Other Messages");
                    if(!other.contains(message)) {
                        other.add(0, message);
                        changed = true;
                    } else if(this.m.messages.size()==1) {
                        Log.e(TAG, "Replacing message in existing list for sender: " + message.sender);
                        other.remove(message);
                        other.add(0, message);
                        changed = true;
                    } else {
                        int index = other.indexOf(message);
                        other.get(index).source_ni = message.source_ni;
                    }
                    // The bucket was just removed from the strip above, so it is queued for the
                    // front on every message routed here.
                    if(!totalNameList.contains("Other Messages")&&!added.contains("Other Messages")) {
                        added.add("Other Messages");
                    }
                    if(changed) {
                        try {
                            saveRecentsForUser("Other Messages", recentsMap.get("Other Messages"));
                        } catch(Exception e) {
                            Log.e(TAG, "Error saving recents for user: " + message.sender);
                            e.printStackTrace();
                        }
                    }
                } else {
                    Log.e(TAG, "Found contact for " + message.sender + ", need to load data and add to recents");
                    ArrayList<Message> recents;
                    try {
                        Log.e(TAG, "LoadRecentsForUser called");
                        recents = loadRecentsForUser(message.sender);
                    } catch(Exception e) {
                        Log.e(TAG, "Error loading recents for user: " + message.sender);
                        recents = new ArrayList<Message>();
                        e.printStackTrace();
                        try {
                            saveRecentsForUser(message.sender, recents);
                        } catch(Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                    recentsMap.put(message.sender, recents);
                    if(!recents.contains(message)) {
                        Log.e(TAG, "messages.contains(m) false");
                        recentsMap.get(message.sender).add(0, message);
                        if(totalNameList.contains(message.sender)) {
                            totalNameList.remove(message.sender);
                        }
                        if(!added.contains(message.sender)) {
                            added.add(message.sender);
                        }
                        changed = true;
                    } else if(this.m.messages.size()!=1) {
                        Log.e(TAG, "messages.contains(m) true, size!=1");
                        int index = recentsMap.get(message.sender).indexOf(message);
                        recentsMap.get(message.sender).get(index).source_ni = message.source_ni;
                        if(!totalNameList.contains(message.sender)) {
                            added.add(message.sender);
                        }
                    } else {
                        Log.e(TAG, "messages.contains(m) true, size==1");
                        recentsMap.get(message.sender).remove(message);
                        recentsMap.get(message.sender).add(0, message);
                        if(totalNameList.contains(message.sender)) {
                            totalNameList.remove(message.sender);
                        }
                        if(!added.contains(message.sender)) {
                            added.add(message.sender);
                        }
                        changed = true;
                    }
                    if(changed) {
                        try {
                            saveRecentsForUser(message.sender, recentsMap.get(message.sender));
                        } catch(Exception e) {
                            Log.e(TAG, "Error saving recents for user: " + message.sender);
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        Log.e(TAG, "totalNameList: " + totalNameList);
        // Walking added backwards while inserting at index 0 keeps the order in which senders were
        // met. Example: added [Ann, Bob] puts Bob at 0 and then Ann at 0, giving [Ann, Bob,
        // ...older names].
        for(int k = added.size()-1; k>=0; k--) {
            if(!totalNameList.contains(added.get(k))) {
                Log.e(TAG, "Adding to totalNameList " + added.get(k));
                totalNameList.add(0, added.get(k));
                changed = true;
            }
        }
        boolean save;
        // The chat-head status name is removed from the strip and forces a save even when nothing
        // else changed.
        if(totalNameList.contains("Chat heads active")) {
            totalNameList.remove("Chat heads active");
            save = true;
        } else {
            save = changed;
        }
        if(save) {
            tinyDB.putListString("totalNameList", totalNameList);
        }
        long end = System.currentTimeMillis();
        Log.e(TAG, "syncWithRecents finished - should only happen once: " + (end - start));
    }

    CircleViewAdapter adapter;

    /**
     * Index of the page shown first by renderNames and renderPackages; onExpandInterstitial resets
     * it to 0.
     */
    int package_selected = 0;

    /**
     * Contact photos per sender as given to loadContactPhoto, including null results, which do not
     * stop a later query.
     */
    public HashMap<String, Bitmap> contact_bitmaps = new HashMap<String, Bitmap>();

    HashMap<String, View> package_views = new HashMap<String, View>();

    /**
     * Header colour keyed by sender name or by package name, shared by displayMessages,
     * displayNotifications and renderPackages.
     */
    HashMap<String,Integer> package_colors = new HashMap<String,Integer>();

    /**
     * One 0 per page, handed to the paging touch listener as page_positions; onPageSelected resets
     * every entry after 200 ms.
     */
    List package_positions = new ArrayList();

    /**
     * Set while the arrow is animating to a new page; cleared by the animation's end or by a 1000
     * ms timer, whichever comes first.
     */
    boolean animating_indicator = false;

    /**
     * Redraws the collapsed tile on the UI thread from the fields loadWidgetInfo prepared: source
     * icon, count, avatars and the pulsing sender line. It is a static nested class that holds its
     * widget in a field, so nothing ties it to an enclosing instance.
     */
    static class FormatFaceRunnable implements Runnable {
        final MessagingWidget widget;

        FormatFaceRunnable(final MessagingWidget widget) {
            this.widget = widget;
        }

        @Override
        public void run() {
            Log.e("MessagingWidget","Formatting messaging widget info: total== "+this.widget.total);
            final long currentTimeMillis = System.currentTimeMillis();
            Log.e("MessagingWidget","Start time: "+currentTimeMillis);
            final TextView countText = (TextView)this.widget.widget_view.findViewById(R.id.m_text);
            final TextView senderText = (TextView)this.widget.widget_view.findViewById(R.id.m_sender);
            // The source icon is shown when one package or one message remains. With several
            // undismissed messages from one app, each sets the icon in turn and the last one's is
            // left.
            if (this.widget.m != null && this.widget.m.messages != null && (this.widget.getMessagePackages().size() == 1 || this.widget.total == 1)) {
                for (final Message message : this.widget.m.messages) {
                    if (!message.dismissed) {
                        try {
                            final Drawable applicationIcon = this.widget.activity.getPackageManager().getApplicationIcon(message.source_ni.package_name);
                            ((ImageView)this.widget.widget_view.findViewById(R.id.source_icon)).setImageDrawable(applicationIcon);
                        }
                        catch (Exception ex) {}
                    }
                }
            }
            else {
                ((ImageView)this.widget.widget_view.findViewById(R.id.source_icon)).setImageResource(0);
            }
            // An empty stack forces the count to 0, whatever the last load computed.
            if (this.widget.m != null && this.widget.m.messages.isEmpty()) {
                this.widget.total = 0;
            }
            // With a zero count, the avatar and count text are hidden and the placeholder is shown;
            // otherwise it is the reverse. INVISIBLE views keep their layout space.
            if (this.widget.total == 0) {
                final CircularImageView backImage = (CircularImageView)this.widget.widget_view.findViewById(R.id.circ_back_image);
                backImage.setImageResource(0);
                backImage.setVisibility(View.INVISIBLE);
                backImage.setAlpha(0.0f);
                backImage.invalidate();
                countText.setVisibility(View.INVISIBLE);
                ((ImageView)this.widget.widget_view.findViewById(R.id.circ_back_null)).setVisibility(View.VISIBLE);
            }
            else {
                final CircularImageView backImage = (CircularImageView)this.widget.widget_view.findViewById(R.id.circ_back_image);
                backImage.setVisibility(View.VISIBLE);
                backImage.setAlpha(1.0f);
                backImage.invalidate();
                countText.setVisibility(View.VISIBLE);
                ((ImageView)this.widget.widget_view.findViewById(R.id.circ_back_null)).setVisibility(View.INVISIBLE);
            }
            countText.setText(this.widget.total+"");
            if (this.widget.total == 0) {
                countText.setVisibility(View.INVISIBLE);
            }
            // The avatar composite is rebuilt only when the set of names changes; a new photo for
            // the same names is not redrawn here.
            if (this.widget.names_rendered == null || this.widget.names_to_render.size() != this.widget.names_rendered.size() || !this.widget.names_to_render.containsAll(this.widget.names_rendered) || !this.widget.names_rendered.containsAll(this.widget.names_to_render)) {
    	    Log.e(MessagingWidget.TAG, "render_from_bitmap_list called");
                this.widget.render_from_bitmap_list(this.widget.total, this.widget.bitmaps_to_render, this.widget.names_to_render, this.widget.widget_view);
                this.widget.bitmaps_rendered = this.widget.bitmaps_to_render;
                this.widget.names_rendered = this.widget.names_to_render;
            }
            final long currentTimeMillis2 = System.currentTimeMillis();
            Log.e("MessagingWidget","End time: "+currentTimeMillis2);
            Log.e("MessagingWidget","Total: "+(currentTimeMillis2-currentTimeMillis));
            // A non-empty outText makes the sender line pulse 0.5→1→0.5 every 2 s, forever. The old
            // animator is cancelled first, so two never run at once.
            if (!this.widget.outText.equals("")) {
                // The old animator is cancelled before a new one is made, so two pulses never run
                // on the sender line at once.
                if (this.widget.va != null) {
                    this.widget.va.cancel();
                }
                (this.widget.va = ValueAnimator.ofFloat(new float[] { 0.5f, 1.0f, 0.5f })).setRepeatCount(ValueAnimator.INFINITE);
                this.widget.va.setRepeatMode(ValueAnimator.RESTART);
                this.widget.va.setDuration(2000L);
                this.widget.va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                        senderText.setAlpha((float)valueAnimator.getAnimatedValue());
                    }
                });
                this.widget.va.start();
            }
            else if (this.widget.va != null) {
                this.widget.va.cancel();
            }
        }
    }

    /**
     * Filled by loadExtraContactInfo. A null email or phone hides the matching action icon in
     * displayMessages.
     */
    public static class ContactInfo {
        String chatid;
        String chatpackage;
        String email;
        String phone;
        final MessagingWidget widget;

        public ContactInfo(final MessagingWidget widget) {
            this.widget = widget;
        }
    }

    /**
     * Accepts a file when its name contains the given text in any letter case, so with
     * "recentsFor" both "recentsForAnn" and "RECENTSFORann" match.
     */
    public static class Filter implements FilenameFilter {
        String name;
        final MessagingWidget widget;

        public Filter(final MessagingWidget widget, final String name) {
            this.widget = widget;
            this.name = name;
        }

        @Override
        public boolean accept(final File file, final String s) {
            return s.toLowerCase().contains(this.name.toLowerCase());
        }
    }
}
