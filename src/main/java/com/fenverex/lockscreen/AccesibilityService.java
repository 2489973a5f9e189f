/*
 * Accessibility service that watches notification-state events and turns them into broadcasts for
 * the lock screen. For each event it either announces once that music is playing, or records the
 * event in the analytics table on a worker thread and then forwards it. A posted Notification is
 * converted by convertToNI, whose text comes from extractText, extractTextRecursive and getBold
 * walking the inflated RemoteViews, and is sent as a sticky broadcast. Events without a
 * Notification are treated as toasts and sent with the Constants action and extras.
 * onServiceConnected narrows the events received, and isAccessibilitySettingsOn lets other code
 * check whether the user has enabled this service.
 */
package com.fenverex.lockscreen;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import com.fenverex.delvvapp.SerializableImage;
import com.fenverex.lockscreen.util.AnalyticsDbHelper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AccesibilityService extends AccessibilityService {
	/**
	 * Action and extra keys for the toast broadcast built in onAccessibilityEvent; a receiver must
	 * register for the same strings to get the package name and message.
	 */
	public static final class Constants {
        public static final String ACTION_CATCH_NOTIFICATION = "com.mytest.accessibility.CATCH_NOTIFICATION";
        public static final String ACTION_CATCH_TOAST = "com.mytest.accessibility.CATCH_TOAST";
        public static final String EXTRA_PACKAGE = "extra_package";
        public static final String EXTRA_MESSAGE = "extra_message";
    }
    private static final String TAG = "MyAccessibilityService";
    private final AccessibilityServiceInfo info = new AccessibilityServiceInfo();
    /**
     * Action-button labels that are dropped from extracted text; the match is on the whole
     * extracted string, so "Reply" is dropped but "Reply all" is kept.
     */
    Set buttons = new HashSet(Arrays.asList(new String[]{"Archive", "Reply","Mark Read"}));
    AnalyticsDbHelper mAnalyticsHelper;
    private AudioManager mAudioManager;
    /**
     * Set once music is seen playing so the media broadcast goes out only once; nothing in this
     * class resets it, so it holds for the life of the service instance.
     */
    private boolean isCalled = false;

    /**
     * Needs both checks: the global accessibility switch must read 1 and this service's component
     * name must be in the enabled-services list.
     */
    public static boolean isAccessibilitySettingsOn(Context mContext) {
        int accessibilityEnabled = 0;
        final String service = mContext.getPackageName() + "/" + AccesibilityService.class.getName();
        try {
            // If the setting is missing, the exception is logged and accessibilityEnabled stays 0,
            // so the method returns false.
            accessibilityEnabled = Settings.Secure.getInt(
                    mContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.v(TAG, "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "Error finding setting, default accessibility to not found: "
                    + e.getMessage());
        }
        // The enabled-services setting is one colon-separated string, so a splitter on ':' yields
        // one component name per entry.
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            Log.v(TAG, "***ACCESSIBILIY IS ENABLED*** -----------------");
            String settingValue = Settings.Secure.getString(
                    mContext.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessabilityService = mStringColonSplitter.next();

                    Log.v(TAG, "-------------- > accessabilityService :: " + accessabilityService);
                    // Case-insensitive match against "package/fully.qualified.ClassName", e.g.
                    // "p/com.fenverex.lockscreen.AccesibilityService" for an app whose package
                    // name is "p".
                    if (accessabilityService.equalsIgnoreCase(service)) {
                        Log.v(TAG, "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
        } else {
            Log.v(TAG, "***ACCESSIBILIY IS DISABLED***");
        }

        return false;
    }
    /**
     * Builds the item from the Notification alone: the id is fixed at 0 and the tag at null, so
     * the key is always "<package>;null;0", and postTime is when this runs, not when the app
     * posted it.
     */
    public NotificationItem convertToNI (Notification n, String package_name){
        NotificationItem nitem = new NotificationItem();
        nitem.postTime = System.currentTimeMillis();
        nitem.key = package_name+";"+null+";"+0;
        nitem.package_name = package_name;
        nitem.nid = 0;
        nitem.tag = null;
        if (n.contentIntent != null) {
            // The content intent is kept only when present; otherwise ci stays unset.
            nitem.ci = new SerializablePendingIntent(n.contentIntent);
        }
        if (n.tickerText != null) {
            // Ticker text, when present, becomes the name and text extraction is skipped; both
            // branches copy the same content views.
            nitem.name = n.tickerText.toString();
            nitem.rv = n.contentView;
            nitem.brv = n.bigContentView;
        } else {
            nitem.rv = n.contentView;
            nitem.brv = n.bigContentView;
        }
        // Since API 24 a notification carries no content view unless the app set one: the
        // platform's own view is built from it.
        if (nitem.rv == null)
            nitem.rv = Notification.Builder.recoverBuilder(this, n).createContentView();

        try {
            if (nitem.name == null) {
                // Runs only when there was no ticker text; any failure while inflating or walking
                // the views leaves the name as "" instead of aborting the conversion.
                nitem.name = extractText(nitem);
            }
        } catch (Exception e) {
            Log.d("NLService", "Error extracting text from notification: " + e.getMessage());
            e.printStackTrace();
            nitem.name = "";
        }


        nitem.bm = (new SerializableImage());
        // The large icon wins; otherwise the small icon id is decoded from the posting app's
        // resources, and any failure there leaves the SerializableImage empty.
        if (n.largeIcon != null) {
            nitem.bm.setImage(n.largeIcon);
        } else if (n.icon!=0) {
            try {
                Bitmap img = BitmapFactory.decodeResource(getPackageManager().getResourcesForApplication(package_name), n.icon);
                nitem.bm.setImage(img);
            } catch (Exception e) {

            }
        }

        nitem.type = "notification";
        nitem.description = "Notification from "+package_name;
        return nitem;
    }
    /**
     * Prefers the expanded view over the normal one and inflates it with no parent, then scans
     * only the root's direct children, handing nested groups to extractTextRecursive.
     */
    public String extractText(NotificationItem ni){
        String text = "";
        Log.d("NLService", "extractText called");
        View v =null;
        if (ni.brv!=null) {
            v = ni.brv.apply(this, null);
        } else if (ni.rv!=null) {
            v = ni.rv.apply(this, null);
        }
        if (v == null) {
            // Neither view is set, so there is nothing to read.
            return "";
        }
        // The inflated root must be a ViewGroup; any other view throws here, which convertToNI
        // catches.
        ViewGroup vr = (ViewGroup) v;
        for (int i=0;i<vr.getChildCount();i++) {
            View tv = vr.getChildAt(i);
            if (tv instanceof TextView) {
            	String t;
            	// For styled text a leading bold part is split off: "Alice Hello there" with
            	// "Alice" in bold gives bold "Alice" and t "Hello there", and since 5 < 11 the
            	// result is "Alice::Hello there".
            	if (((TextView)tv).getText() instanceof SpannedString) {
            		String bold = getBold(((SpannedString)((TextView)tv).getText()));
            		// If the text does not start with the bold run, nothing is split off and the
            		// whole text is kept.
            		if (!((TextView)tv).getText().toString().startsWith(bold)) bold = "";
            		t = ((TextView)tv).getText().toString().substring(bold.length()).trim();
            		// When the bold part is not shorter than the rest it is left out: "Bob Hi"
            		// with "Bob" bold gives "Hi", because 3 < 2 fails.
            		if (bold.length()>0 && bold.length()<t.length()) {
            			t = bold+"::"+t;
            		}
            		
            		Log.d("NLService", "SpannedString - extracted: "+t);
            	} else {
            		t = ((TextView)tv).getText().toString(); 
            		Log.d("NLService", "String - extracted: "+t);
            	}
            	// Pieces are joined with commas; an empty piece adds no comma, and button labels
            	// are skipped.
            	if (!buttons.contains(t)) {
                    if (text.length()>0 && t.length()>0) text+=",";
                    text+=t;
                    Log.d("NLService", "Found text view: "+((TextView)tv).getText());
            	}
            } else if (tv instanceof ViewGroup){
                // Here a comma is added whenever text is already non-empty, even if the nested
                // group then yields nothing.
                if (text.length()>0) text+=",";
                text+=extractTextRecursive((ViewGroup)tv,0);
            }
            
        }
        
        Log.d("NLService", "Returning extracted text: "+text);
        return text;
    }
    
    /**
     * Same per-TextView rules as extractText, but a nested group's text is joined only when both
     * sides are non-empty.
     */
    public String extractTextRecursive(ViewGroup vr, int depth) {
        String text = "";
        for (int i=0;i<vr.getChildCount();i++) {
            View tv = vr.getChildAt(i);
            if (tv instanceof TextView) {
            	Log.d("NLService", "TextView contents class: "+((TextView)tv).getText().getClass().getName());
            	String t;
            	if (((TextView)tv).getText() instanceof SpannedString) {
            		String bold = getBold(((SpannedString)((TextView)tv).getText()));
            		if (!((TextView)tv).getText().toString().startsWith(bold)) bold = "";
            		t = ((TextView)tv).getText().toString().substring(bold.length()).trim();
            		if (bold.length()>0 && bold.length()<t.length()) {
            			t = bold+"::"+t;
            		}
            		
            		Log.d("NLService", "SpannedString - extracted: "+t);
            	} else {
            		t = ((TextView)tv).getText().toString(); 
            		Log.d("NLService", "String - extracted: "+t);
            	}
            	if (!buttons.contains(t)) {
                    if (text.length()>0 && t.length()>0) text+=",";
                    text+=t;
                    Log.d("NLService", "Found text view: "+((TextView)tv).getText());
            	}
            } else if (tv instanceof ViewGroup){
            	// Limit recursion to three nested levels
            	if (depth<3) {
                    // Called with depth 0 from extractText, so groups are scanned at depths 0 to
                    // 3, and groups found at depth 3 are skipped.
                    String t = extractTextRecursive((ViewGroup)tv,depth+1);
                    if (text.length()>0 && t.length()>0) text+=",";

                    text+=t;
            	}
            }
            
        }
        return text;
    }
    /**
     * Returns the text under the first TextAppearanceSpan and stops there. Otherwise it returns
     * all bold StyleSpan ranges joined in span order. Callers cut it off the front of the full
     * text when the text starts with it.
     */
    public String getBold(SpannedString txt) {
        // Object.class returns every span kind; the loop below filters for the two it uses.
        Object[] spans = txt.getSpans(0, txt.length(), Object.class);
        String bold = "";
        
        for (Object s : spans) {
            if (s instanceof TextAppearanceSpan) {
            	TextAppearanceSpan p = (TextAppearanceSpan) s;
                bold+=txt.subSequence(txt.getSpanStart(p),txt.getSpanEnd(p)).toString();
                // Only the first TextAppearanceSpan counts, and any bold spans already collected
                // stay in front of it.
                break;
            } else if (s instanceof StyleSpan) {
                StyleSpan p = (StyleSpan)s;
                // Exact match on BOLD, so a BOLD_ITALIC span is not collected.
                if (p.getStyle()==Typeface.BOLD) {
                    bold+=txt.subSequence(txt.getSpanStart(p),txt.getSpanEnd(p)).toString();
                }
            }
        }

        return bold;
    }
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Only notification-state events are handled; onServiceConnected subscribes to just this
        // type, so anything else is only logged.
        if (event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
            String packageName = (String) event.getPackageName();
            Parcelable parcelable = event.getParcelableData();
            // The audio manager and analytics helper are created again on every event.
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            mAnalyticsHelper = new AnalyticsDbHelper(AccesibilityService.this);
            // While music is active and the flag is still false, only the media broadcast is sent;
            // that event is neither counted nor forwarded.
            if(mAudioManager.isMusicActive() && !isCalled){
        		isCalled = true;
        		Intent mediaIntent = new Intent("com.fenverex.lockscreen.NOTIFICATION_LISTENER");
                mediaIntent.putExtra("event_type","mediaplayer_running");
                sendStickyBroadcast(mediaIntent);

                
            } else{
                // Counting happens before the payload is checked, so toasts and notifications with
                // empty text are counted too.
                updateNotificationCount(packageName,event.getEventTime());
                if (parcelable instanceof Notification){
                    
                    // A notification is forwarded only when the event carries text.
                    if (event.getText().size() > 0) {
                        try {
                            Parcelable p = event.getParcelableData();
                            if (p instanceof Notification) {
                                Notification n = (Notification) p;
                                Intent i  = new Intent("com.fenverex.lockscreen.NOTIFICATION_LISTENER");
                                // Restricting the intent to this app's package keeps the broadcast
                                // within the app; being sticky, the last one is also handed to
                                // receivers that register later.
                                i.setPackage(getPackageName());
                                // The cast requires NotificationItem to be Parcelable; this and
                                // any failure in convertToNI are caught and logged below.
                                i.putExtra("NI", (Parcelable) convertToNI(n,packageName));
                                i.putExtra("event_type","onNotificationPosted");
                                i.putExtra("notification_event", "onNotificationPosted :" + packageName + ","+ n.tickerText );
                                sendStickyBroadcast(i);
                                
                            }
                        } catch (Exception e) {
                            android.util.Log.e(TAG, e.toString());
                        }
                    } else {
                        android.util.Log.e(TAG, "Notification Message is empty. Can not broadcast");
                    }
                    
                    
                } else{
                    //Extract the Message once the Toast is Showned
        
                    List<CharSequence> texts = event.getText();
                    if (texts.size() > 0) {
                        // Only the first text item is sent; a null first item is sent as a null
                        // message.
                        String message = texts.get(0) != null ? texts.get(0).toString() : null;
                        android.util.Log.v(TAG, "Captured message [" + message + "] for source [" + packageName + "]");
                        android.util.Log.v(TAG, "Broadcasting for " + Constants.ACTION_CATCH_TOAST);

                        try {
                            Intent intent = new Intent(Constants.ACTION_CATCH_TOAST);
                            intent.setPackage(getPackageName());
                            intent.putExtra(Constants.EXTRA_PACKAGE, packageName);
                            intent.putExtra(Constants.EXTRA_MESSAGE, message);
                            getApplicationContext().sendBroadcast(intent);
                        } catch (Exception e) {
                            android.util.Log.v(TAG, e.toString());
                        }
                    } else {
                        android.util.Log.e(TAG, "Message is empty. Can not broadcast");
                    }
                }
            }
            
        } else {
            android.util.Log.v(TAG, "Got un-handled Event");

        }

    }

    /**
     * Nothing to release; the service keeps no resources that need closing here.
     */
    @Override
    public void onDestroy() {

    }

    @Override
    public void onInterrupt() {

    }

    /**
     * Replaces the service configuration when the system binds; the local info hides the field of
     * the same name.
     */
    @Override
    public void onServiceConnected() {
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED ;
        // The system delivers events of the same type at most once per 100 ms.
        info.notificationTimeout = 100;
        info.feedbackType = 64;
        info.flags = AccessibilityServiceInfo.DEFAULT;
        setServiceInfo(info);
    }
    /**
     * Each call starts its own thread, so the database write never blocks event handling and
     * successive updates may finish in any order.
     */
    public void updateNotificationCount(final String sourceName, final long notificationEventTime){
    	Thread thread = new Thread(){
            @Override
            public void run() {
            	// Creates a helper from the application context if none exists yet; the event time
            	// is stored as its decimal string.
            	if(mAnalyticsHelper!=null){
            		mAnalyticsHelper.updateNotificationsTable(sourceName, String.valueOf(notificationEventTime));
            	}
            	else
            	{
            		mAnalyticsHelper = new AnalyticsDbHelper(getApplicationContext());
            		mAnalyticsHelper.updateNotificationsTable(sourceName, String.valueOf(notificationEventTime));
            	}
            }
        };
        thread.start();
    }

}
