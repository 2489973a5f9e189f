/*
 * Connects the lock-screen service with its widgets by exchanging broadcasts with a notification
 * listener service. Commands go out as intents carrying a "command" extra, and events come back
 * through NotificationReceiver, which updates the public lists and maps held here. Posted
 * notifications are kept newest-first in notificationList and notificationQueue. Mail and SMS
 * notifications are parsed into Message objects, grouped into MessageStacks by group key, queued
 * in messageQueue and handed to MessagingWidgets through getMessageStackForWidget. Listeners
 * register per package name, with "*" as the fallback. onCreate must run before events arrive, and
 * onResume opens a listing round that the receiver closes when the end-of-list marker arrives.
 */
package com.fenverex.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.service.notification.NotificationListenerService;
import android.util.Log;

import com.fenverex.delvvapp.SerializableImage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

// Class responsible for app logic between LockScreenService and all widgets
public class DataManager {

    /**
     * Created and registered in onCreate and unregistered in onDestroy. It stays null until
     * onCreate runs, which is why onDestroy checks it.
     */
    private NotificationReceiver nReceiver;
    /**
     * Written by the receiver on each "interruption" event. If that event has no filter extra, it
     * falls back to NotificationListenerService.INTERRUPTION_FILTER_ALL.
     */
    public int curfilter;
    /**
     * Static, so every instance shares it. It is overwritten with the broadcast's package_name
     * extra on every received event, and that extra may be null.
     */
    public static String packagename = null;

    public static Bitmap mBitmap = null;

    private Bitmap changeBitmapColor(Bitmap sourceBitmap, int color)
    {
        Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,
                sourceBitmap.getWidth() - 1, sourceBitmap.getHeight() - 1);

        Paint paint = new Paint();
        // LightingColorFilter multiplies each RGB channel by the matching channel of color taken
        // as a fraction of 255, then adds the bytes of 1, which touches only blue. For example,
        // color 0xFF8000 keeps red, roughly halves green and sets blue to 1.
        ColorFilter filter = new LightingColorFilter(color, 1);

        paint.setColorFilter(filter);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(resultBitmap, 0, 0, paint);
        return resultBitmap;
    }
    
    // True if the input is an optional '-' followed by at least one digit
    public static boolean isInteger(String input)  
    {  
       // A null or empty string has no digit, so it is rejected before charAt(0) is read.
       if (input == null || input.length() == 0)
       {
          return false;
       }

       int start = 0;
       if (input.charAt(0) == '-')
       {
          // A lone "-" has a sign but no digit, so it is not an integer.
          if (input.length() == 1)
          {
             return false;
          }
          start = 1;
       }

       // Each remaining char must be 0 to 9. For example, "-12" starts at index 1 and passes,
       // while "3a" fails at 'a'. There is no length limit, so a digit string beyond int range
       // still returns true.
       for (int i = start; i < input.length(); i++)
       {
          char c = input.charAt(i);
          if (c < '0' || c > '9')
          {
             return false;
          }
       }
       return true;
    }

    /**
     * Reads the user's 12 or 24 hour clock setting through the service context. parseTime uses it
     * to pick its pattern.
     */
    private boolean isTwentyFourHourFormat() {
        return android.text.format.DateFormat.is24HourFormat(activity);
    }

    /**
     * Raw list of silenced sender strings. The constructor loads it from TinyDB key "silenced",
     * and every add, remove or reset writes the whole list back under that key.
     */
    ArrayList silencedList = new ArrayList();

    /**
     * Run by the receiver right after curfilter is updated from an "interruption" event. It is
     * skipped while null.
     */
    public Runnable filter_callback = null;

    /**
     * The owning service. It serves as the Context for broadcasts, preferences, strings and
     * resources, and exposes the widget switcher wp.
     */
    public LockScreenService activity;
    /**
     * Replaced by a fresh list in the constructor. After every received event that reaches the end
     * of onReceive, it is re-sorted so the newest postTime comes first.
     */
    public ArrayList<NotificationItem> notificationList = null;
    /**
     * Kept alongside notificationList. Both lists gain and lose the same items in the receiver and
     * are sorted the same way.
     */
    public ArrayList<NotificationItem> notificationQueue = new ArrayList<NotificationItem>();

    /**
     * Maps a Message.getGroupByKey() value to the stack that collects all messages of that group.
     * A stack is created the first time its key is seen.
     */
    public HashMap<String, MessageStack> messageStackMap = new HashMap<String, MessageStack>();
    /**
     * Stacks not yet shown, in order. dequeueMessage takes from the head, and the receiver appends
     * new stacks at the tail.
     */
    public ArrayList<MessageStack> messageQueue = new ArrayList<MessageStack>();
    /**
     * Stacks already handed out. The receiver does not requeue these when their contents change.
     */
    public ArrayList<MessageStack> displayedMessages = new ArrayList<MessageStack>();

    /**
     * Per-notification message lists used only when the package has no listener and messaging is
     * disabled.
     */
    public HashMap<NotificationItem, ArrayList<Message>> notificationMessageMap = new HashMap<NotificationItem, ArrayList<Message>>();
    /**
     * Per-notification message lists used in every other case. processMessageDismissals clears a
     * notification once all of its messages here are dismissed.
     */
    public HashMap<NotificationItem, ArrayList<Message>> MessagingNotificationMap = new HashMap<NotificationItem, ArrayList<Message>>();

    /**
     * Records which stack each messaging widget is showing. getMessageStackForWidget reuses an
     * entry here before it searches the queue.
     */
    public HashMap<MessagingWidget, MessageStack> widgetMessageMap = new HashMap<MessagingWidget, MessageStack>();

    public HashMap<String, String> packageMappings = new HashMap<String, String>(); // Package name mappings
    /**
     * Maps a notification key to the most recently posted item. Entries are added on each post and
     * dropped on removal.
     */
    public HashMap<String, NotificationItem> ni_hash = new HashMap<String, NotificationItem>();

    /**
     * Maps a package name to the one listener that owns it. The "*" key receives events that no
     * package listener took.
     */
    public HashMap<String, NotificationListener> listeners = new HashMap<String, NotificationListener>();
    /**
     * Holds each registered listener once. onResume waits until this set is non-empty, and listing
     * rounds call startList/endList on every member.
     */
    public HashSet<NotificationListener> unique_listeners = new HashSet<NotificationListener>();

    /**
     * The subject of each message from a newly posted notification is appended here.
     */
    ArrayList refList = new ArrayList();
    /**
     * True from the moment onResume sends the list command until the receiver sees the end-of-list
     * marker. needs_relist records any onResume call that arrives in between.
     */
    boolean listing = false;
    boolean needs_relist = false;

    /**
     * Keyed by "sender,subject" so a freshly parsed copy of a message can pick up the flag. For
     * example, sender "Ann" and subject "Hi" give "Ann,Hi".
     */
    public HashMap<String, Boolean> messagesProcessed = new HashMap<String, Boolean>();
    public HashMap<String, Boolean> messagesSeen = new HashMap<String, Boolean>();

    /**
     * Filled by "bundle_info" events, which answer getBundle, under the notification key that was
     * requested.
     */
    public HashMap<String, Bundle> bundle_hash = new HashMap<String, Bundle>();

    /**
     * Once setUpWelcomeMessage has produced a message, this turns true so the welcome message is
     * added at most once per DataManager.
     */
    boolean isadded = false;


    /**
     * Does not register the receiver. onCreate must be called before any notification events are
     * delivered.
     */
    public DataManager(LockScreenService activity) {
        this.activity = activity;
        android.util.Log.e("DataManager", "constructor called");
        this.notificationList = new ArrayList<NotificationItem>();
        // Replaces the empty list from the field initializer with the persisted senders.
        silencedList = new TinyDB(activity).getListString("silenced");

    }

    final Message setUpWelcomeMessage() {

        // Only shown on the first launch
        SharedPreferences sp = activity.getSharedPreferences("tutorial_prefs", Context.MODE_PRIVATE);
        // A missing value reads as -1, so a launch number of 0 or no stored value yields the
        // welcome message. Any other number returns null.
        int launch_number = sp.getInt("launch_number", -1);
        if (launch_number == 0 || launch_number == -1) {
        // Construct a welcome notification item
        NotificationItem welcome_ni = new NotificationItem();
        // The receiver recognises a welcome message by this exact package name and routes it to a
        // message stack even though no listener owns it.
        welcome_ni.package_name="com.fenverex.defumblr.welcome"; // prevent NPE
        welcome_ni.text = activity.getString(R.string.listening_msg1);
        welcome_ni.subtext = activity.getString(R.string.swipe_up_msg);
        welcome_ni.name = activity.getString(R.string.listening_msg1);
        welcome_ni.bm = new SerializableImage();
        welcome_ni.bm.setImage(BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher));

        // Add welcome message to notification list (but not to the messaging widget part)
        if (notificationList.indexOf(welcome_ni) == -1) {
            notificationList.add(0, welcome_ni);
            notificationQueue.add(0, welcome_ni);
        }

        // Generate message corresponding to welcome ni, showing tutorial data
        Message welcome_message = new Message();
        welcome_message.sender = activity.getString(R.string.listening_msg1);
        welcome_message.subject = activity.getString(R.string.swipe_up_msg);
        welcome_message.source_ni = welcome_ni;
        // Stamped with the current time and left neither seen nor dismissed, so it shows as a new
        // message.
        welcome_message.timestamp = new Date();
        welcome_message.seen = false;
        welcome_message.dismissed = false;

        return welcome_message;

        }

        return null;
    }

    /**
     * Duplicates are ignored. Each real change is written to TinyDB at once.
     */
    public void addToSilencedList(String sender) {
        if (!silencedList.contains(sender)) {
        	silencedList.add(sender);
        	new TinyDB(activity).putListString("silenced", silencedList);
    	}
    }

    // Same job as addToSilencedList: later messages from this sender arrive already dismissed
    public void silenceSender(String sender) {
        addToSilencedList(sender);
    }

    // Dismisses every message of one sender, or of every sender the messaging widget files under a
    // bucket name such as "Other Messages", clears the notifications left with only dismissed
    // messages, and reloads the messaging widget
    public void clearMessagesForAppGroup(String sender) {
        if (sender == null) return;

        // Only registered listeners that are MessagingWidgets are considered, because their
        // recentsMap is what maps a group name to messages.
        ArrayList<MessagingWidget> widgets = new ArrayList<MessagingWidget>();
        for (NotificationListener n : unique_listeners) {
            if (n instanceof MessagingWidget) widgets.add((MessagingWidget) n);
        }

        for (MessageStack ms : messageStackMap.values()) {
            for (Message m : ms.messages) {
                boolean inGroup = sender.equals(m.sender);

                for (MessagingWidget w : widgets) {
                    // A message joins the group when any widget lists it under the given name,
                    // even if its sender differs. This is how bucketed senders are all dismissed
                    // together.
                    ArrayList<Message> recents = w.recentsMap.get(sender);
                    if (recents != null && recents.contains(m)) {
                        inGroup = true;
                    }
                }

                if (inGroup) {
                    m.dismissed = true;
                }
            }
        }

        // Runs after the dismissed flags are set, because it reads those flags to decide which
        // notifications to clear.
        processMessageDismissals();

        // For each widget, the load flags are reset first so loadWidgetInfo really reloads.
        // Formatting and rendering then follow in that order.
        for (MessagingWidget w : widgets) {
            w.needs_load = true;
            w.recents_sync = false;
            w.loadWidgetInfo();
            w.needsFormat = true;
            w.formatWidgetInfo();
            w.layoutEngine.renderPriorityWindow();
        }
    }

    /**
     * Does nothing unless the widget has a stack with a message list.
     */
    public void clearMessagesForWidget(MessagingWidget w) {
        if (w != null && w.m != null && w.m.messages != null) {
            for (Message M : w.m.messages) 
                M.dismissed = true;
            // The widget loses its stack assignment before the dismissals are processed and the
            // list is emptied.
            widgetMessageMap.remove(w);
	    processMessageDismissals();
	    w.m.messages.clear();
	    // Clears the processed and seen records for every sender, not just this widget's, so later
	    // copies of any message start unflagged.
	    messagesProcessed.clear();
	    messagesSeen.clear();
        }
    }

    /**
     * The key is split on ';' as package, tag and id. For example, "pkg;null;7" sends the package
     * and id 7 with no tag.
     */
    public void clearNotification(String key) {
        Log.e("DataManager", "clearNotification for " + key);
        String[] parts = key.split(";");

        Intent intent = new Intent("com.fenverex.lockscreen.NOTIFICATION_LISTENER_SERVICE");
        intent.putExtra("command","clear");
        intent.putExtra("pkg",parts[0]); // Always the package is the first part of the key passed to us from listener service
        // A key with only a package part returns here, and nothing is broadcast.
        if (parts.length == 1) return;

        if (!parts[1].equals("null")) {
            intent.putExtra("tag", parts[1]);
        }

        // With no third part, or with a non-numeric id, the exception is logged and the broadcast
        // still goes out without an id.
        try {
            if (!parts[2].equals("null")) {
                intent.putExtra("id", Integer.parseInt(parts[2]));
            }
        } catch (Exception e) {
            Log.e("DataManager", e.getMessage());
        }

        activity.sendBroadcast(intent);
    }

    /**
     * Takes from the head of the queue, so the oldest queued stack is shown first, and records it
     * as displayed. Returns null when the queue is empty.
     */
    public MessageStack dequeueMessage() {
        MessageStack thisMessage = null;
        android.util.Log.d("DataManager", "Attempting to dequeue messagestack");
	if (messageQueue.size() > 0) {
        	thisMessage = messageQueue.remove(0);
		displayedMessages.add(thisMessage);
	}

        return thisMessage;
    }

    public Date extractDate(Message m) {
        return null;

    }

    /**
     * Matching is a case-sensitive substring test against fixed phrases. The whole subject is
     * returned on the first hit, otherwise null. For example, "Please pick up milk" is returned,
     * while "Pick Up milk" gives null.
     */
    public String extractTodo(Message m) {
        String raw_msg = m.subject;

        String[] todopatterns = new String[]{"don't forget", "dont forget", "please stop","stop off", "pick up"};

        for (String todopattern : todopatterns) {
            if (raw_msg.contains(todopattern)) {
                android.util.Log.e("DataManager", "Found TODO pattern");
                return raw_msg; // This might be a todo
            }
        }

        android.util.Log.e("DataManager", "Could not find TODO pattern");

        return null;
    }

    /**
     * Asynchronous. The bundle arrives later as a "bundle_info" event and is stored in bundle_hash
     * under the same key.
     */
    public void getBundle(String key) {
        Log.e("DataManager", "getBundle for " + key);

        Intent intent = new Intent("com.fenverex.lockscreen.NOTIFICATION_LISTENER_SERVICE");
        intent.putExtra("command","getbundle");
        intent.putExtra("key",key);

        activity.sendBroadcast(intent);
    }

    /**
     * The reply arrives as an "interruption" event, which sets curfilter and runs filter_callback.
     */
    public void getInterruptFilter() {
        Intent intent = new Intent("com.fenverex.lockscreen.NOTIFICATION_LISTENER_SERVICE");
        intent.putExtra("command", "getinterruptfilter");
        activity.sendBroadcast(intent);
    }

    /**
     * Returns the widget's existing stack if it has one. Otherwise it takes the first queued stack
     * whose owner is this widget. Returns null when neither exists.
     */
    public MessageStack getMessageStackForWidget(MessagingWidget lw) {
        MessageStack messageStack = null;

        if (lw.m != null) {
	}
	
	for (MessagingWidget w : widgetMessageMap.keySet()) {
        }

        // An existing assignment wins even if the queue holds newer stacks for this widget.
        if (widgetMessageMap.containsKey(lw)) {
            messageStack = widgetMessageMap.get(lw);
        } else {

            if (messageQueue.size() > 0) {

		MessageStack first = messageQueue.get(0);

                // Iterate through the message queue until a stack is found whose package is handled by this widget
                for (int i = 0; i < messageQueue.size(); i++) {
                    MessageStack ms = messageQueue.get(i);
                    // Empty stacks are skipped, and a stack belongs to the listener registered for
                    // the package of its first message.
                    if (ms.messages.size() > 0 && listeners.containsKey(ms.getFirst().source_ni.package_name)) {
                        // There is a registered listener for this package
                        NotificationListener n = listeners.get(ms.getFirst().source_ni.package_name);

                        // This is an identity test, so only the exact widget instance that owns
                        // the package can claim the stack. The stack stays in messageQueue and is
                        // also recorded as displayed and assigned.
                        if (n == lw) {
                            lw.m = ms;
                            displayedMessages.add(ms);
                            widgetMessageMap.put(lw, ms);
                            messageStack = ms;
                            break;
                        }
                    }
                }
            }
            // if no messageStack is allocated to the widget, messageStack stays null
        }

        return messageStack;
    }

    public void handleClear() {

    }

    /**
     * Registers the receiver for the listener service's event action. Until this runs, no events
     * reach DataManager.
     */
    public void onCreate() {
        android.util.Log.e("DataManager","onCreate called");
        nReceiver = new NotificationReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fenverex.lockscreen.NOTIFICATION_LISTENER");
        Util.registerReceiver(activity, nReceiver, filter);
    }

    /**
     * Skipped when onCreate was never called, since nReceiver is still null then.
     */
    public void onDestroy() {
        if (nReceiver != null) activity.unregisterReceiver(nReceiver);
    }

    // Method that starts and manages all data manager refresh processes
    public synchronized void onResume() {
        // Another round is already running, so the request is only recorded. The receiver re-runs
        // onResume 100 ms after the current round's end marker.
        if (listing) {
            needs_relist = true;
            return;
        }

        // With no listener registered yet, nobody could take the listed notifications. This polls
        // every 500 ms on the caller's looper until a widget registers.
        if (unique_listeners.size() == 0) {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onResume();
                }
            }, 500);
        } else {

            android.util.Log.e("DataManager", "onResume called");

            // Set before the broadcast so any overlapping call is deferred. It is cleared by the
            // receiver when the list ends.
            listing = true;
           
            // Send NotificationListenerService an intent so that it can broadcast out existing notifications (if any)
            android.util.Log.e("DataManager", "Refreshing - sending list command");
            // Every listener is told a list is starting before the command is sent, so the
            // replayed notifications arrive inside its list window.
            for (NotificationListener n : unique_listeners) {
                n.startList();
                android.util.Log.e("DataManager", "startList called on " + n.getClass().getName());
            }

            // Asks the listener service to replay the current notifications. Each one arrives as
            // an event, followed by an end-of-list marker.
            Intent intent = new Intent("com.fenverex.lockscreen.NOTIFICATION_LISTENER_SERVICE");
            intent.putExtra("command", "list");

            activity.sendBroadcast(intent);
        }
    }

    // Worker method. Takes an NI and returns parsed Messages - non repeatedly from the list of already parsed messages
    public ArrayList<Message> parseNotification(NotificationItem ni) {

        // Any exception anywhere below is swallowed, so this returns whatever was collected so
        // far, possibly an empty list.
        ArrayList<Message> list = new ArrayList<Message>();

        try {
            // Only packages in the mail or SMS sets are parsed. Any other package yields an empty
            // list.
            if (MessagingWidget.mailPackages.contains(ni.package_name) ||
                    MessagingWidget.smsPackages.contains(ni.package_name)) {

                // The item's name, not its text, holds the parts, separated by ",,". For example,
                // "Ann,,12:30,,Hello" splits into "Ann", "12:30" and "Hello".
                String ni_text = ni.name;

                String[] parts = ni_text.split(",,");

                Message m = new Message();
                m.source_ni = ni;

                // A single part below API 19 is read as "sender:subject". For example, "Ann:Hi"
                // gives sender "Ann" and subject "Hi", but "Ann:Re: x" gives subject "Re", since
                // only the text up to the next colon is kept.
                if (parts.length == 1) {
                    if (parts[0].contains(":") && Build.VERSION.SDK_INT < 19) {
                        m.sender = parts[0].split(":")[0];
                        m.subject = parts[0].split(":", -1)[1];
                    } else {
                        m.sender = parts[0];
                        m.subject = "";
                    }

                    // A single-part message has no time in it, so it is stamped with the current
                    // time.
                    m.timestamp = new Date();

                    list.add(m);
                } else {
                    // Once we are here, it implies that we have a notification with multiple parts

                    int cur = -1;
                    // foundMultipleMessages switches to a mode where every later "sender::subject"
                    // part becomes its own message. timestamp keeps the last time parsed so each
                    // new message can inherit it.
                    boolean foundTime = false;
                    int foundMultipleMessages = 0;
                    Date timestamp = null;

                    for (String part : parts) {
                        // Process this part
                        cur++;
                        boolean processed = false;


                        // For this package only, the part keeps just the text after its first '@',
                        // up to any second '@'.
                        if (ni.package_name.toString().equalsIgnoreCase("com.whatsapp") && part.contains("@"))
                        // Keep the text after the '@'
                        {
                            part = part.split("@", -1)[1];
                        }

                        // Look for "x New Messages" type text
                        if (foundMultipleMessages == 0 && cur == 0) {
                            // Only the first part is checked. A leading integer word, such as in
                            // "3 new messages", switches to multi-message mode.
                            String[] substrs = part.split(" ");

                            if (substrs.length > 0 && isInteger(substrs[0])) {
                                try {
                                    // isInteger accepts any length of digits, so a number beyond
                                    // int range throws here. The mode then stays off, and the part
                                    // is treated as a time or a sender.
                                    Integer.parseInt(substrs[0]);
                                    foundMultipleMessages = 1;
                                    processed = true;
                                } // format: <N> Messages where <N> is a number
                                catch (Exception e) // <N> is not a number
                                {
                                }
                            }

                        }

                        // Check if the part is a time
                        if (!processed && !foundTime) {
                            // parseTime reads only a leading time. For example, "12:30 see you"
                            // still counts as the 12:30 time part. Only the first time found is
                            // used.
                            if (foundTime == false) {
                                try {
                                    Date foundDate = parseTime(part);
                                    // Assigned before the null check, so a failed attempt leaves
                                    // null here until a later part parses as a time.
                                    timestamp = foundDate;
                                    if (foundDate != null) {
                                        processed = true;
                                        foundTime = true;
                                        // We don't process any further on this part.
                                        m.timestamp = foundDate;
                                    }
                                } catch (Exception e) {

                                }
                            }
                        }

                        // Single-message mode: part 0 is the sender, and the first later part
                        // becomes the subject.
                        if (!processed && foundMultipleMessages == 0) {
                            // Search for sender
                            if (cur == 0) {
                                // We expect the sender to be in this part.
                                // Sometimes the sender is returned as a pair in the subtext, we look at both the segments
                                if (part.contains("::")) {
                                    // split("::") drops trailing empty strings. For example,
                                    // "Ann::" gives one element, so the sender is "Ann", while
                                    // "::" alone gives none, so the sender becomes the raw part.
                                    String[] pair = part.split("::");
                                    if (pair.length >= 2) {
                                        m.sender = pair[0];
                                        m.subject = pair[1];
                                    } else {
                                        if (pair.length == 1) {
                                            m.sender = pair[0];
                                        } else {
                                            m.sender = part;
                                        }
                                    }
                                } else {
                                    m.sender = part;
                                }
                            } else {
                                // Search for subject - we assume the subject is located after cur > 0 (i.e., after the first part)
                                if (m.subject == null) {

                                    // Reached only while no subject is set, so later parts are
                                    // ignored once one part has filled the subject.
                                    String title = null;

                                    // For this package, a title with '@' puts the text before the
                                    // first '@' in front of the subject. For example, title
                                    // "Team@Chat" and part "hi" give "Team: hi".
                                    if (ni != null && ni.title != null) {
                                        if (ni.title.contains("@") && ni.package_name.toString().equalsIgnoreCase("com.whatsapp")) {
                                            title = ni.title.split("@")[0];
                                        }
                                    }

                                    if (title != null) {
                                        m.subject = title + ": " + part;
                                    } else {
                                        m.subject = part;
                                    }


                                    // A "::" in the subject part overrides the title prefix. The
                                    // left side becomes the subject and the right side becomes
                                    // msgtext.
                                    if (part.contains("::")) {
                                        String[] pair = part.split("::");
                                        m.subject = pair[0];

                                        if (pair.length > 1) {
                                            m.msgtext = pair[1];
                                        }
                                    }


                                    // The message is kept only if a time part came before this
                                    // part and a sender was found. list.contains relies on Message
                                    // equality to avoid duplicates.
                                    if (m.timestamp != null) {
                                        if (m.sender != null) {
                                            if (!list.contains(m)) // We do not want to add pre-processed (i.e., identical) messages to the new list

                                            {
                                                list.add(m);
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (!processed && foundMultipleMessages != 0) {
                            // In multi-message mode, parts without "::" are ignored. For example,
                            // with a 24-hour clock, "2 msgs,,10:05,,Ann::Hi,,Bob::Yo" yields
                            // Ann/Hi and Bob/Yo, both timed 10:05.
                            if (part.contains("::")) {

                                String[] pair = part.split("::");
                                m.sender = pair[0];
                                if (pair.length > 1) {
                                    m.subject = pair[1];
                                } else {
                                    if (m.subject == null) {
                                        m.subject = "";
                                    }
                                }


                                // A message is kept only after a time part was seen, so entries
                                // listed before any time are dropped.
                                if (m.timestamp != null) {
                                    if (!list.contains(m)) {
                                        list.add(m);
                                    }
                                }

                                // A fresh message is started for the next "sender::subject" part,
                                // carrying the last parsed time and the same source item.
                                m = new Message();
                                m.timestamp = timestamp;
                                m.source_ni = ni;
                            }
                        }
                    }

                    // Fallback: when nothing parsed, the package is one the messaging widget
                    // listens to, and messaging is on, the partly filled message is kept with
                    // defaults. The sender falls back to the whole name.
                    if (list.size() == 0 && MessagingWidget.toListen.contains(ni.package_name) && activity.isMessagingDisabled() == false) {
                        // We have a notificationitem from the toListen list from which we could not process a Message
                        // We just send the ni.text, without the parsing
                        // Make sure all our bases are covered:

                        if (m.timestamp == null) {
                            m.timestamp = new Date();
                        }

                        if (m.sender == null) {
                            m.sender = ni_text;
                        }

                        if (m.subject == null) {
                            m.subject = "";
                        }

                        if (!list.contains(m)) {
                            list.add(m);
                        }
                    }
                }
            }
        } // Big try catch block
        catch (Exception e) {
        }

        return list;
    }

    /**
     * Tries a single pattern chosen by the clock setting and returns null if the leading text does
     * not match. For example, "9:15 PM" in 12-hour mode parses to 21:15 on 1 January 1970 in the
     * default time zone.
     */
    public Date parseTime(String time) {
        SimpleDateFormat sdf;
        Date thisTime = null;

        if (isTwentyFourHourFormat()) {
            sdf = new SimpleDateFormat("HH:mm");

            try {
                // Only the start of the string has to match, and the same Date is returned either
                // way.
                thisTime = sdf.parse(time);
                return thisTime;
            } catch (ParseException e) {
            }

        } else {
            // The AM/PM marker is read in the default locale, so "hh:mm a" fails on a time without
            // it.
            sdf = new SimpleDateFormat("hh:mm a");

            try {
                thisTime = sdf.parse(time);
            } catch (ParseException e) {
            }
        }

        return thisTime;
    }

    /**
     * Looks only at MessagingNotificationMap. notificationMessageMap entries are never cleared
     * here.
     */
    public void processMessageDismissals() {
        ArrayList<NotificationItem> itemsClear = new ArrayList<NotificationItem>();

        for (NotificationItem ni : MessagingNotificationMap.keySet()) {
            ArrayList<Message> messages = MessagingNotificationMap.get(ni);
            boolean clear = true;

            // clear stays true only if every message is dismissed. A notification with an empty
            // list also counts as fully dismissed and is cleared.
            for (Message m : messages) {
                if (m.dismissed == true)
                    clear = clear && true;
                else
                    clear = clear && false;
            }

            if (clear) {
                itemsClear.add(ni);
            }
        }

        // Removal happens in a second loop so the map's key set is not modified while it is being
        // iterated.
        for (NotificationItem ni : itemsClear) {
            Log.e("DataManager", "Clearing notification: " + ni.key);
            MessagingNotificationMap.remove(ni);
            clearNotification(ni.key);
        }
    }

    // Register a listener with DataManager to receive notifications from the passed in package names

    public void registerListener(NotificationListener n, String pkg_name) {

        android.util.Log.e("DataManager", "registerListener called for " + n.getClass().getName());
        // The previous owner of the package loses it. It leaves unique_listeners only if it owns
        // no other package. For example, if A owns "x" and "y", registering B for "x" keeps A in
        // the set.
        NotificationListener prev = listeners.get(pkg_name);
        if (prev != null) {
        	listeners.remove(pkg_name);
                if (!listeners.containsValue(prev)) unique_listeners.remove(prev);
        }
        listeners.put(pkg_name, n);
        if (!unique_listeners.contains(n))
        	unique_listeners.add(n);
    }

    /**
     * Each element is cast to String, so a non-String element throws ClassCastException. The same
     * ownership rules apply per package, and n is added to unique_listeners once after the loop.
     */
    public void registerListener(NotificationListener n, Set pkg_names) {
        android.util.Log.e("DataManager", "registerListener called for " + n.getClass().getName());
        for (Object s : pkg_names) {
            // The cast assumes the set holds only package-name strings.
            String pkg_name = (String) s;
            NotificationListener prev = listeners.get(pkg_name);
            if (prev != null) {
                listeners.remove(pkg_name);
		if (!listeners.containsValue(prev)) unique_listeners.remove(prev);
	    }
            listeners.put(pkg_name, n);
        }
	if (!unique_listeners.contains(n))
		unique_listeners.add(n);
    }

    /**
     * Only writes to TinyDB when the sender was actually listed.
     */
    public void removeFromSilencedList(String sender) {
        if (silencedList.contains(sender)) {
        	silencedList.remove(sender);
            	new TinyDB(activity).putListString("silenced", silencedList);
    	}
    }

    /**
     * Persists the empty list, so silencing is lifted for every sender.
     */
    public void resetSilencedList() {
        silencedList.clear();
        new TinyDB(activity).putListString("silenced", silencedList);
    }

    /**
     * Sent for each notification the receiver gets on API 19 and above, identified by the
     * notification key.
     */
    public void sendAck(String key) {
        Log.e("DataManager", "sendAck for " + key);

        Intent intent = new Intent("com.fenverex.lockscreen.NOTIFICATION_LISTENER_SERVICE");
        intent.putExtra("command","ack");
        intent.putExtra("key",key);

        activity.sendBroadcast(intent);
    }

    /**
     * The listener service reports the resulting filter back as an "interruption" event.
     */
    public void setInterruptFilter(int filter) {

        Intent intent = new Intent("com.fenverex.lockscreen.NOTIFICATION_LISTENER_SERVICE");
        intent.putExtra("command", "setinterruptfilter");
        intent.putExtra("filter", filter);

        activity.sendBroadcast(intent);
    }

    /**
     * Flags this instance and records its sender and subject. Later parsed copies with the same
     * text are marked processed too. A null sender gives the key "null,subject".
     */
    public void setProcessed(Message m) {
        m.processed = true;
        messagesProcessed.put(m.sender + "," + m.subject, true);
    }

    /**
     * Works like setProcessed, but for the seen flag and the messagesSeen map.
     */
    public void setSeen(Message m) {
        m.seen = true;
        messagesSeen.put(m.sender + "," + m.subject, true);
    }

    /**
     * Empties both collections. onResume will then poll every 500 ms until a listener registers
     * again.
     */
    public void unregisterListeners() {
        listeners.clear();
        unique_listeners.clear();
    }

    /**
     * Static, so it holds the DataManager through an explicit field and updates its public state
     * directly.
     */
    static class NotificationReceiver extends BroadcastReceiver {

        final DataManager dataManager;

        NotificationReceiver(DataManager dataManager) {
            super();
            this.dataManager = dataManager;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only OutOfMemoryError is caught. Other exceptions escape onReceive.
            try {
                android.util.Log.e("DataManager", "Hit onReceive in NotificationReceiver");

                String text = intent.getStringExtra("notification_event");
                String event_type = intent.getStringExtra("event_type");

                // A static field written through the instance, overwritten on every event
                // including those that carry no package name.
                dataManager.packagename = intent.getStringExtra("package_name");

                String key = intent.getStringExtra("key");


                // An event without a type is handled as "info".
                if (event_type == null)
                    event_type = "info";

                // Bundles are only stored. No branch below matches "bundle_info", so the event
                // goes straight to the re-sort.
                if (event_type.equals("bundle_info")) {
                    Bundle b = intent.getParcelableExtra("bundle");
                    Log.e("DataManager", "Storing bundle for " + key);

                    dataManager.bundle_hash.put(key, b);
                }

                if (event_type.equals("info")) {
                    // The end-of-list marker closes the round started by onResume: every listener
                    // gets endList, listing is cleared, and any deferred onResume runs 100 ms
                    // later.
                    if (text.equals("===== Notification List ====")) {
                        for (NotificationListener n : dataManager.unique_listeners) {
                            n.endList();
                        }

                        dataManager.listing = false;

                        if (dataManager.needs_relist == true) {
                            dataManager.needs_relist = false;
                            Handler h = new Handler();
                            h.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dataManager.onResume();
                                }
                            }, 100);
                        }
                    } else if (android.os.Build.VERSION.SDK_INT == 21 && text.equals("=====================")) {
                        for (NotificationListener n : dataManager.unique_listeners) {
                            n.endList();
                        }

                        dataManager.listing = false;

                        if (dataManager.needs_relist == true) {
                            dataManager.needs_relist = false;
                            Handler h = new Handler();
                            h.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dataManager.onResume();
                                }
                            }, 100);
                        }

                    }
                } else if (event_type.equals("interruption")) {
                    // The user has changed the interruption filter
                    dataManager.curfilter = intent.getIntExtra("interruption_filter", NotificationListenerService.INTERRUPTION_FILTER_ALL);

                    // The callback runs after curfilter is updated, so it sees the new value.
                    if (dataManager.filter_callback != null) {
                        dataManager.filter_callback.run();
                    }

                } else if (event_type.equals("onNotificationPosted")) {

                    android.util.Log.e("DataManager", "onNotificationPosted event received in NR");

		    // In widget configuration mode the post is ignored. Returning here also skips the
		    // re-sort at the end.
		    if (Util.isWidgetConfigurationModeEnabled()) {
		    	return;
	    	    }

                    boolean deliveredToWidget = false;

                    final NotificationItem ni = intent.getParcelableExtra("NI");

		    if (ni == null) {
			return;
                    } else if (ni.package_name.equalsIgnoreCase("com.android.dialer") || ni.package_name.equalsIgnoreCase("com.pandora.android") || ni.package_name.equalsIgnoreCase("com.android.incallui")) {
                        return;
                    } else {
                        int replacement_pos = -1;
                        int replacement_pos_q = -1;

                        android.util.Log.e("DataManager", "onNotificationPosted : " + ni.key);
                        // The latest item is stored by key before any other processing.
                        dataManager.ni_hash.put(ni.key, ni);

                        // Each post is acknowledged by key on API 19 and above.
                        if (Build.VERSION.SDK_INT >= 19)
                            dataManager.sendAck(ni.key);

                        // Finds the item's index in each list by key, or -1 if absent. A match in
                        // notificationList decides between the update branch and the new-post
                        // branch.
                        int count = 0;
                        for (NotificationItem item : dataManager.notificationList) {
                            if (ni.key.equals(item.key)) {
                                replacement_pos = count;
		                break;
		            } else {
		                count = count + 1;
		            }
		        }
                        count = 0;
                        for (NotificationItem item : dataManager.notificationQueue) {
                            if (ni.key.equals(item.key)) {
                                replacement_pos_q = count;
                                break;
                            } else {
                                count = count + 1;
                            }
                        }
	
                        // Inefficient but works:
	                if (replacement_pos != -1) {
                            android.util.Log.e("DataManager", "Updating notification for " + ni.key + " at pos " + replacement_pos);
		            dataManager.notificationList.remove(replacement_pos);
                            if (!dataManager.activity.getMissedCallInfo() || !ni.package_name.equalsIgnoreCase("com.android.dialer")) {
                                dataManager.notificationList.add(replacement_pos, ni);
                            }
                            
                            if (replacement_pos_q != -1) {
                                dataManager.notificationQueue.remove(replacement_pos_q);
                            }

                            if (!dataManager.activity.getMissedCallInfo() || !ni.package_name.equalsIgnoreCase("com.android.dialer")) {
                                dataManager.notificationQueue.add(replacement_pos, ni);
                            }

                            // The updated notification is parsed again. Only messages with a
                            // non-empty subject go through date and to-do extraction.
                            ArrayList<Message> updatedm = dataManager.parseNotification(ni);

                            for (Message m2 : updatedm) {
                                if (m2.subject != null && m2.subject.length() > 0) {
                                    m2.eventDate = dataManager.extractDate(m2);
                                    m2.todoDesc = dataManager.extractTodo(m2);
                                }
                                if (m2.eventDate != null) {
                                    android.util.Log.e("DataManager", "Extracted date from message " + m2.subject + " " + m2.eventDate.toString());
                                } else {
                                    android.util.Log.e("DataManager", "Unable to extract date from message " + m2.subject);
                                }
                                if (m2.eventDate != null) {
                                    m2.eventDesc = "";
                                }
                            }


                            // This notification's message list is emptied so that only the freshly
                            // parsed messages end up in it.
                            if (dataManager.MessagingNotificationMap.containsKey(ni)) {
                                dataManager.MessagingNotificationMap.get(ni).clear();
                            }

                           // Iterate through all messageStacks, and remove all messages corresponding to this notification

                            for (MessageStack ms : dataManager.messageStackMap.values()) {
                                // Any message whose source key equals this notification's key is
                                // removed, so its stack holds only the fresh copies added below.
                                ArrayList<Message> removeList = new ArrayList<Message>();
                                for (Message candidateMsg : ms.messages) {
                                   if (candidateMsg.source_ni.key != null) {
                                        if (candidateMsg.source_ni.key.equals(ni.key)) { 
                                            removeList.add(candidateMsg);
                                        }
                                    }
                                }

                                for (Message removeMsg : removeList) ms.messages.remove(removeMsg);
                            }

                            // The welcome message can join the first updated notification's
                            // messages. isadded keeps it from being added again.
                            if (dataManager.isadded == false) {
                                Message Ms = dataManager.setUpWelcomeMessage();
                                if (Ms != null) {
                                    updatedm.add(Ms);
                                    dataManager.isadded = true;
                                }
                            }

                            boolean isown = false;

                            for (Message m2 : updatedm) {
                               
                                if (m2.subject.contains(m2.subject)) {
                                    isown = true;
                                }

                                // Parsed copies are new objects, so the processed and seen flags
                                // are restored from the "sender,subject" records.
                                if (dataManager.messagesProcessed.containsKey(m2.sender + "," + m2.subject)) {
                                    m2.processed = true;
                                }

                                if (dataManager.messagesSeen.containsKey(m2.sender + "," + m2.subject)) {
                                    m2.seen = true;
                                }

                               // Updated logic:
                               //  If m is a welcome message:
                               //    If the welcome message is not marked dismissd, then add this m to either the messageStackHashMaps current messageStack or a new message stack

                                boolean addToMStack = false;
                                boolean replaceMessage = false;

                                // A message goes into a stack if its package has a listener, or if
                                // it is the welcome message and has not been dismissed.
                                if (dataManager.listeners.containsKey(ni.package_name) || (m2.source_ni != null && m2.source_ni.package_name.equals("com.fenverex.defumblr.welcome") && m2.dismissed != true)) {
                                    if (dataManager.messageStackMap.containsKey(m2.getGroupByKey()) == false) {
                                        dataManager.messageStackMap.put(m2.getGroupByKey(), new MessageStack());
                                    }
                                    MessageStack ms = dataManager.messageStackMap.get(m2.getGroupByKey());
                                    // A message not yet in the stack is added. An equal one is
                                    // updated when the new timestamp is later or when either
                                    // timestamp is missing. Otherwise the old one is kept.
                                    if (ms.messages.contains(m2) == false) {
                                        ms.add(m2);
                                        addToMStack = true;
                                    } else {
                                        addToMStack = true;
                                        replaceMessage = true;

                                       // Only update this existing message if the timestamp of the message is actually later
                                        Message curmsg = ms.messages.get(ms.messages.indexOf(m2));
                                        // For example, an existing 10:00 message updated to 10:05
                                        // is replaced, while an equal timestamp keeps the old one
                                        // because after() is false.
                                        if (m2 != null && curmsg != null && m2.timestamp != null && curmsg.timestamp != null) {
                                            if (m2.timestamp.after(curmsg.timestamp)) {
                                                ms.update(m2);
                                                addToMStack = true;
                                                replaceMessage = true;
                                                isown = true;
                                            } else {
                                                addToMStack = false;
                                                isown = true;
                                            }
                                        } else {
                                            if (m2 != null) {
                                                ms.update(m2);
                                                addToMStack = true;
                                                replaceMessage = true;
                                                isown = true;
                                            } else {
                                                addToMStack = false;
                                                isown = true;
                                            }
                                        }
                                    }
                                }

                                // On a replacement, the older equal message is removed from the
                                // notification's list before the new one is added, so the list
                                // holds it once.
                                if (addToMStack) {
                                    if (replaceMessage) {
                                        // Now we have a message that will have to replace the old one on the listener side. We do that by removing the old message from the widget side

                                        if (!dataManager.listeners.containsKey(ni.package_name) && dataManager.activity.isMessagingDisabled()) {
                                            if (dataManager.notificationMessageMap.containsKey(ni)) {
                                                dataManager.notificationMessageMap.get(ni).remove(m2);
                                            }
                                        } else {
                                            if (dataManager.MessagingNotificationMap.containsKey(ni)) {
                                                dataManager.MessagingNotificationMap.get(ni).remove(m2);
                                            }
                                        }
                                    }

                                    // notificationMessageMap is used only when the package has no
                                    // listener and messaging is disabled. Every other case uses
                                    // MessagingNotificationMap.
                                    if (!dataManager.listeners.containsKey(ni.package_name) && dataManager.activity.isMessagingDisabled()) {
                                        if (dataManager.notificationMessageMap.containsKey(ni) == false) {
                                            dataManager.notificationMessageMap.put(ni, new ArrayList<Message>());
                                        }
                                        dataManager.notificationMessageMap.get(ni).add(m2);
                                    } else {
                                        if (dataManager.MessagingNotificationMap.containsKey(ni) == false) {
                                            dataManager.MessagingNotificationMap.put(ni, new ArrayList<Message>());
                                        }
                                        dataManager.MessagingNotificationMap.get(ni).add(m2);
                                    }
                                }
                            }

                            // Stacks already displayed are left alone. The others keep their queue
                            // position, or join the tail of the queue if they are not queued yet.
                            for (MessageStack ms2 : dataManager.messageStackMap.values()) {
                                if (dataManager.displayedMessages.contains(ms2)) {
                                    for (LockscreenWidget w : dataManager.widgetMessageMap.keySet()) {
                                        MessagingWidget mw = (MessagingWidget) w;
                                        if (ms2 != null && ms2.equals(mw.m)) {
                                        }
                                    }
                                } else {
                                    // Removing and re-inserting at the same index keeps the
                                    // stack's position in the queue.
                                    int pos = dataManager.messageQueue.indexOf(ms2);
                                    if (pos != -1) {
                                        dataManager.messageQueue.remove(pos);
                                        dataManager.messageQueue.add(pos, ms2);
                                    } else {
                                        dataManager.messageQueue.add(ms2);
                                    }
                                }
                            }


                                                        
                            android.util.Log.e("DataManager", "Calling onNotificationChanged for package " + ni.package_name + "," + ni.key);
                            // The package's own listener is told only while messaging is enabled,
                            // and the messaging widget is brought to the front.
                            if (dataManager.listeners.containsKey(ni.package_name) && dataManager.activity.isMessagingDisabled() == false) { // update to new notification
                                android.util.Log.e("DataManager", "Sending onNotificationChanged to MessagingWidget");

                                if (isown == false) {
                                    dataManager.activity.wp.override_widget(WidgetFactory.WidgetType.MESSAGING_WIDGET);
                                }else {
                                    dataManager.activity.wp.override_widget(WidgetFactory.WidgetType.MESSAGING_WIDGET);
                                }

                                dataManager.listeners.get(ni.package_name).onNotificationChanged(ni);

                                deliveredToWidget = true;
                            }

                            // The "*" listener gets the change only when no package listener took
                            // it.
                            if (deliveredToWidget == false && dataManager.listeners.containsKey("*")) {
                                android.util.Log.e("DataManager", "Sending onNotificationChanged to NotificationWidget");
                                dataManager.activity.wp.override_widget(WidgetFactory.WidgetType.NOTIFICATION_WIDGET);
                                dataManager.listeners.get("*").onNotificationChanged(ni);
                            }
	                } else {
                            // New-post branch: the item goes to the front of both lists. The
                            // re-sort at the end then orders them by post time.
                            if (!dataManager.activity.getMissedCallInfo() || !ni.package_name.equalsIgnoreCase("com.android.dialer")) {
                                dataManager.notificationList.add(0, ni);
                                dataManager.notificationQueue.add(0, ni);
                            }
                            
                            ArrayList<Message> updatedm = dataManager.parseNotification(ni);

                            for (Message m2 : updatedm) {
                                m2.eventDate = dataManager.extractDate(m2);
                                m2.todoDesc = dataManager.extractTodo(m2);

                                if (m2.eventDate != null) {
                                    android.util.Log.e("DataManager", "Extracted date from message " + m2.subject + " " + m2.eventDate.toString());
                                } else {
                                    android.util.Log.e("DataManager", "Unable to extract date from message " + m2.subject);
                                }

                                if (m2.eventDate != null) {
                                    m2.eventDesc = "";
                                }
                            }
                            
                            //4.4.2 and below requires updating on this notificationListener

                            if (android.os.Build.VERSION.SDK_INT <= 19) {
                                if (dataManager.isadded == false) {
                                    Message Ms = dataManager.setUpWelcomeMessage();
		                    if (Ms != null) {
                                        updatedm.add(Ms);
                                        dataManager.isadded = true;
                                    }
                                }
                            }

                            // A listened-to package that parsed to nothing still produces one
                            // message. Its sender is the whole name, its subject is empty, it is
                            // timed now, and the processed and seen flags are restored.
                            if (updatedm.size() == 0 && MessagingWidget.toListen.contains(ni.package_name) && dataManager.activity.isMessagingDisabled() == false) {
                                android.util.Log.e("DataManager", "Failure parsing notification from " + ni.package_name + " - backup message parsing enabled");
		                Message m = new Message();
		                m.sender = ni.name;
		                m.subject = "";
		                m.source_ni = ni;
                                m.timestamp = new Date();
                               
                                if (dataManager.messagesProcessed.containsKey(m.sender + "," + m.subject)) { 
                                    m.processed = true;
                                }

                                if (dataManager.messagesSeen.containsKey(m.sender + "," + m.subject)) {
                                    m.seen = true;
                                }

		                updatedm.add(m);
		            }

                            // On API 19 and below, each new post also ends the listing round.
                            // Every listener gets endList, and a deferred onResume runs 100 ms
                            // later.
                            if (android.os.Build.VERSION.SDK_INT <= 19) {
                                for (NotificationListener N : dataManager.unique_listeners) {
                                    android.util.Log.e("DataManager", "endList called on " + N.getClass().getName());
                                    N.endList();
                                }

                                dataManager.listing = false;

                                if (dataManager.needs_relist == true) {
                                    dataManager.needs_relist = false;
                                    Handler h = new Handler();
                                    h.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            dataManager.onResume();
                                        }
                                    }, 100);
                                }
                            }

                            // show turns true if any message is not dismissed. An empty result
                            // leaves it false, so for a package with a listener the notification
                            // is cleared below.
                            boolean show = false;
                            boolean isown = false;

                            // Silence messages from senders on the silenced list
                            for (Message m2 : updatedm) {
                                // The subject of every message from the new post is recorded here.
                                dataManager.refList.add(m2.subject);
		                // Only senders longer than two characters that exactly match a silenced
		                // entry are dismissed. For example, "Al" is never silenced even if it is
		                // listed.
		                if (m2.sender != null && m2.sender.length() > 2 && dataManager.silencedList.contains(m2.sender)) {
                                    m2.dismissed = true;
		                }

                                if (dataManager.messagesProcessed.containsKey(m2.sender + "," + m2.subject)) {
                                    m2.processed = true;
                                }

                                if (dataManager.messagesSeen.containsKey(m2.sender + "," + m2.subject)) {
                                    m2.seen = true;
                                }

                                show = show || (m2.dismissed == false);

                                boolean addToMStack = false;
                                boolean replaceMessage = false;

                                // Unlike the update branch, stacks are filled only for packages
                                // with a listener while messaging is enabled. The welcome message
                                // has no special route here.
                                if (dataManager.listeners.containsKey(ni.package_name) && dataManager.activity.isMessagingDisabled() == false) {
                                    if (dataManager.messageStackMap.containsKey(m2.getGroupByKey()) == false) {
                                        dataManager.messageStackMap.put(m2.getGroupByKey(), new MessageStack());
                                    }
                                    MessageStack ms = dataManager.messageStackMap.get(m2.getGroupByKey());
                                    // An unseen message is added. An equal existing one is
                                    // replaced only when strictly newer. Otherwise the stack is
                                    // left unchanged and the per-notification maps are not
                                    // touched.
                                    if (ms.messages.contains(m2) == false) {
                                        ms.add(m2);
                                        addToMStack = true;
                                    } else {
                                        // Only update this existing message if the timestamp of the message is actually later
                                        Message curmsg = ms.messages.get(ms.messages.indexOf(m2));
		                        // With either timestamp missing, the existing message is kept and
		                        // isown is set.
		                        if (curmsg != null && m2.timestamp != null && curmsg.timestamp != null) {
                                            if (m2.timestamp.after(curmsg.timestamp)) {
                                                ms.update(m2);
                                                addToMStack = true;
                                                replaceMessage = true;
                                                isown = true;
                                            } else {
                                                addToMStack = false; // Keep the existing message
                                                replaceMessage = true;
                                                isown = true;
                                            }
			                } else {
                                            addToMStack = false;
                                            replaceMessage = true;
                                            isown = true;
                                        }
                                    }
                                }

                                // Same routing as the update branch: notificationMessageMap only
                                // when there is no listener and messaging is disabled,
                                // MessagingNotificationMap otherwise.
                                if (addToMStack) {
                                    if (replaceMessage) {
                                        // Now we have a message that will have to replace the old one on the listener side. We do that by removing the old message from the widget side

                                        if (!dataManager.listeners.containsKey(ni.package_name) && dataManager.activity.isMessagingDisabled()) {
                                            if (dataManager.notificationMessageMap.containsKey(ni)) {
                                                dataManager.notificationMessageMap.get(ni).remove(m2);
                                            }
                                        } else {
                                            if (dataManager.MessagingNotificationMap.containsKey(ni)) {
                                                dataManager.MessagingNotificationMap.get(ni).remove(m2);
                                            }
                                        }
                                    }

                                    if (!dataManager.listeners.containsKey(ni.package_name) && dataManager.activity.isMessagingDisabled()) {
                                        if (dataManager.notificationMessageMap.containsKey(ni) == false) {
                                            dataManager.notificationMessageMap.put(ni, new ArrayList<Message>());
                                        }
                                        dataManager.notificationMessageMap.get(ni).add(m2);
                                    } else {
                                        if (dataManager.MessagingNotificationMap.containsKey(ni) == false) {
                                            dataManager.MessagingNotificationMap.put(ni, new ArrayList<Message>());
                                        }
                                        dataManager.MessagingNotificationMap.get(ni).add(m2);
                                    }
                                }
                            }

                            // Refresh queued message stacks in place, or queue new ones
                            for (MessageStack ms2 : dataManager.messageStackMap.values()) {
                                if (dataManager.displayedMessages.contains(ms2)) {
                                    for (LockscreenWidget w : dataManager.widgetMessageMap.keySet()) {
                                        MessagingWidget mw = (MessagingWidget) w;
                                        if (ms2 != null && ms2.equals(mw.m)) {
                                        }
                                    }
                                } else {
                                    int pos = dataManager.messageQueue.indexOf(ms2);

                                    for (int i = 0; i < dataManager.messageQueue.size(); i++) {
                                    }

                                    // A stack already queued keeps its index, while an unqueued
                                    // one is appended to the tail.
                                    if (pos != -1) {
                                        // Not reordering
                                        if (dataManager.listeners.containsKey(ni.package_name) && dataManager.activity.isMessagingDisabled() == false) {
                                            dataManager.messageQueue.remove(pos);
                                            dataManager.messageQueue.add(pos, ms2);
                                        }

                                        for (int i = 0; i < dataManager.messageQueue.size(); i++) {
                                        }


                                    } else {
                                        if (dataManager.listeners.containsKey(ni.package_name) && dataManager.activity.isMessagingDisabled() == false) {
                                            dataManager.messageQueue.add(ms2);
                                        }
                                    }
                                }
                            }

                            // The messaging widget is brought forward only when no existing
                            // message was matched, which means the post brought something new.
                            if (dataManager.listeners.containsKey(ni.package_name) && dataManager.activity.isMessagingDisabled() == false && isown == false) {
                                dataManager.activity.wp.override_widget(WidgetFactory.WidgetType.MESSAGING_WIDGET);
                            }

                            android.util.Log.e("DataManager", "Calling onNotificationPosted for package " + ni.package_name + "," + ni.key);
                            // A post with at least one undismissed message is delivered to its
                            // listener. If all of its messages are silenced, the notification is
                            // cleared in the system instead.
                            if (show == true) {
                                if (dataManager.listeners.containsKey(ni.package_name) && dataManager.activity.isMessagingDisabled() == false) { // update to new notification
                                    dataManager.listeners.get(ni.package_name).onNotificationPosted(ni);

                                    deliveredToWidget = true;
                                }
                            } else {
                                // All messages are silenced: clear the notification
                                if (dataManager.listeners.containsKey(ni.package_name) && dataManager.activity.isMessagingDisabled() == false) {
                                    // Counts as delivered, so the "*" fallback does not also
                                    // receive this silenced post.
                                    dataManager.clearNotification(ni.key);
                                    deliveredToWidget = true;
                                }
                            }

                            // The "*" listener receives the post when no package listener took it.
                            if (deliveredToWidget == false && dataManager.listeners.containsKey("*")) {
                                dataManager.listeners.get("*").onNotificationPosted(ni);
                            }
                        }
                    }
		} else if (event_type.equals("onNotificationRemoved")) {
                    android.util.Log.d("DataManager", "onNotificationRemoved : " + key);
                    NotificationItem thisni = null;

		    boolean deliveredToWidget = false;

                    int pos = -1;
		    int posq = -1;
                    // The key is removed from ni_hash even when the item is not found in the
                    // lists.
                    dataManager.ni_hash.remove(key);
                    int count = 0;
		    for (NotificationItem ni : dataManager.notificationList) {
                        // A null key never matches, so pos stays -1 and only an error is logged.
                        if (key != null) {
                            if (key.equals(ni.key)) {
                                pos = count;
                                break;
                            }
                        }
                        count = count + 1;
                    }

                    count = 0;
		    for (NotificationItem ni : dataManager.notificationQueue) {
                        if (key != null) {
                            if (key.equals(ni.key)) {
                                posq = count;
                                break;
                            }
                        }
                        count = count + 1;
                    }

                    // The queue entry is removed only if the item is also in notificationList.
                    if (pos != -1) {
                        android.util.Log.d("DataManager", "notification found : " + pos + "," + posq);
                        thisni = dataManager.notificationList.remove(pos);
			if (posq != -1) {
			    dataManager.notificationQueue.remove(posq);
			}

                        if (thisni != null) {
                            ArrayList<MessagingWidget> clearList = new ArrayList<MessagingWidget>();
                            // Mark this notification's messages dismissed and collect widgets left with only such messages
                            for (MessagingWidget w : dataManager.widgetMessageMap.keySet()) {
                                // clear stays true only if every message in the widget's stack
                                // came from this notification. An empty stack also counts, and
                                // that widget is dismissed.
                                boolean clear = true;

                                MessageStack ms = w.m;

                                for (Message m : ms.messages) {
                                    if (m.source_ni != null) {
                                        if (m.source_ni.key != null) {
                                            if (m.source_ni.key.equals(thisni.key)) {
                                                m.dismissed = true;
                                            } else {
                                                clear = clear && false;
                                            }
                                        } else {
                                            clear = clear && false;
                                        }
                                    } else {
                                        clear = clear && false;
                                    }
                                }

                                if (clear == true) { //dismissWidget rather than nuking all messagestacks from the widgetMessageMap at once
                                    clearList.add(w);
                                }
                            }

                            // Widgets are collected during the scan and dismissed only afterwards.
                            for (MessagingWidget w : clearList) {
                                w.dismissWidget();
                            }


                            // The package's listener is told while messaging is enabled. Otherwise
                            // "*" is told, if it is registered.
                            if (dataManager.listeners.containsKey(thisni.package_name) && dataManager.activity.isMessagingDisabled() == false) {
                                dataManager.listeners.get(thisni.package_name).onNotificationRemoved(thisni);
                                deliveredToWidget = true;
			    }

                            if (deliveredToWidget == false && dataManager.listeners.containsKey("*")) {
                                dataManager.listeners.get("*").onNotificationRemoved(thisni);
                            }
                        } else {
                            android.util.Log.d("DataManager", "thisni is null");
                        } // End if thisni is null
                    } else {
                        android.util.Log.d("LockScreenAppActivity", "Error: could not find notification " + key);
                    }// End if pos != -1
                } else if (event_type.equals("mediaplayer_running")) {
                    // The media player widget is brought forward only when the service has at
                    // least one widget.
                    if (dataManager.activity.widgets != null && dataManager.activity.widgets.size() > 0) {
                        dataManager.activity.wp.override_widget(WidgetFactory.WidgetType.MEDIA_PLAYER);
                    }
                } else if (event_type.equals("location_update")) {
		    // Records the current time in milliseconds under "last_location_update" before
		    // switching to the map widget.
		    new TinyDB(dataManager.activity).putLong("last_location_update", System.currentTimeMillis()); // So that we know the last time locations were updated

                    if (dataManager.activity.widgets != null && dataManager.activity.widgets.size() > 0) {
                        dataManager.activity.wp.override_widget(WidgetFactory.WidgetType.MAP_WIDGET);
                    }
                }

                // Sort the notificationList again, based on timestamp
                Collections.sort(dataManager.notificationList, new Comparator<NotificationItem>() {
                    @Override
                    public int compare(NotificationItem ni1, NotificationItem ni2) {
                        // Comparing ni2 to ni1 reverses the order so the newest item comes first.
                        // For example, postTime 200 sorts ahead of 100. The sort is stable, so
                        // equal times keep their order.
                        return new Long(ni2.postTime).compareTo(new Long(ni1.postTime));
                    }
                });

                // sort the notification queue again, based on timestamp
                Collections.sort(dataManager.notificationQueue, new Comparator<NotificationItem>() {
                    @Override
                    public int compare(NotificationItem ni1, NotificationItem ni2) {
                        return new Long(ni2.postTime).compareTo(new Long(ni1.postTime));
                    }
                });
            } catch (OutOfMemoryError e) {
                // An item too large to unparcel is logged and dropped. The lists are then not
                // re-sorted for this event.
                android.util.Log.e("DataManager", "Out of memory - could not deserialize NotificationItem: " + e.getMessage());
            }
        }
    }

}
