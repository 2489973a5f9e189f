package com.fenverex.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;

/** Messages posted as notifications, from NLService through DataManager to the messaging widget. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class MessagingWidgetTest {
    LockScreenHost host;
    NLService listener;
    MessagingWidget mw;

    @After
    public void end() {
        LockScreenHost.endAll();
    }

    @Before
    public void lockScreenWithListener() {
        host = new LockScreenHost().boot();
        // A user past the first launch: no welcome message among the messages.
        host.app.getSharedPreferences("tutorial_prefs", 0).edit().putInt("launch_number", 1).commit();
        host.screenOff();
        listener = host.bindListener();
        mw = MessagingWidget.instance;
    }

    void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens the widget's panel with a tap (after locking again if the panel closed it) and picks a sender's circle. */
    void openSender(String sender) {
        if (!LockScreenService.isLocked)
            host.screenOff();
        if (host.service.tempView.findViewById(R.id.names_list) == null) {
            host.tap(mw.widget_view);
            settle();
        }
        RecyclerView names = (RecyclerView) host.service.tempView.findViewById(R.id.names_list);
        names.findViewHolderForAdapterPosition(mw.totalNameList.indexOf(sender)).itemView.performClick();
        settle();
    }

    /** The row views of the shown sender's messages. */
    View row(int i) {
        ListView list = (ListView) host.service.tempView.findViewById(R.id.message_content).findViewById(R.id.Messaging);
        return list.getAdapter().getView(i, null, list);
    }

    void fab(int label) {
        ViewGroup menu = (ViewGroup) ((ViewGroup) host.service.tempView.findViewById(R.id.fab_background)).getChildAt(0);
        for (int i = 0; i < menu.getChildCount(); i++)
            if (menu.getChildAt(i) instanceof FloatingActionButton
                    && host.app.getString(label).equals(((FloatingActionButton) menu.getChildAt(i)).getLabelText()))
                menu.getChildAt(i).performClick();
        settle();
    }

    @Test
    public void messagesFromTwoSendersAndAMailReachTheTileAndThePanel() throws Exception {
        host.post("com.android.mms", 1, "Alice Smith", "Are you coming tonight?");
        host.post("com.android.mms", 2, "Bob", "Call me back");
        host.post("com.google.android.gm", 3, "Carol", "Quarterly report");

        assertEquals("3", text(mw.widget_view, R.id.m_text));
        assertEquals(View.VISIBLE, host.service.tempView.findViewById(R.id.priority_window).getVisibility());
        assertEquals(3, mw.priority_messages.size());
        host.screenshot("messaging-tile");

        openSender("Bob");
        // One circle per sender; the mail from a stranger goes into "Other Messages".
        assertEquals(Arrays.asList("Other Messages", "Bob", "Alice Smith"), mw.totalNameList);
        assertEquals("Bob", text(host.service.tempView, R.id.name_label));
        assertEquals("Call me back", text(row(0), R.id.message));
        host.screenshot("messaging-panel");
        fab(R.string.fab_open_sms);
        assertEquals("content://com.android.mms/2", shadowOf(host.app).getNextStartedActivity().getDataString());

        openSender("Bob");
        fab(R.string.fab_silence);
        assertEquals("2", text(mw.widget_view, R.id.m_text));
        host.post("com.android.mms", 4, "Bob", "Still there?");
        assertEquals("2", text(mw.widget_view, R.id.m_text));

        fab(R.string.fab_dismiss_alluncapmessages);
        assertEquals(View.INVISIBLE, mw.widget_view.findViewById(R.id.m_text).getVisibility());
        // The status bar reports the dismissed notifications removed: no avatar, no priority window,
        // and none comes back at the next screen-off.
        host.service.layoutEngine.closeLockScreen();
        host.screenOff();
        host.screenshot("messaging-dismissed");
        assertEquals(View.INVISIBLE, mw.widget_view.findViewById(R.id.picture).getVisibility());
        assertEquals(0, mw.priority_messages.size());
    }

    @Test
    public void openInAppAsksThePinThenClosesTheLockScreen() {
        host.post("com.android.mms", 1, "Bob", "Call me back");
        new TinyDB(host.app).putString("KEY_LOCK_PATTERN", "1234");
        openSender("Bob");
        while (shadowOf(host.app).getNextStartedActivity() != null) ;
        fab(R.string.fab_open_sms);
        assertNull(shadowOf(host.app).getNextStartedActivity());

        for (String digit : new String[]{"1", "2", "3", "4"})
            host.service.tempView.findViewWithTag(digit).performClick();
        settle();
        assertEquals("content://com.android.mms/1", shadowOf(host.app).getNextStartedActivity().getDataString());
        assertFalse(LockScreenService.isLocked);
    }

    @Test
    public void aRemovedNotificationGreysItsMessage() {
        StatusBarNotification sbn = host.post("com.android.mms", 1, "Alice Smith", "Are you coming tonight?");
        listener.cancelNotification(sbn.getKey());
        settle();

        assertEquals(View.INVISIBLE, mw.widget_view.findViewById(R.id.m_text).getVisibility());
        openSender("Alice Smith");
        View row = row(0);
        assertEquals(host.app.getString(R.string.recent_notifications), text(row, R.id.textSeparator));
        assertEquals("Are you coming tonight?", text(row, R.id.message));
        assertNotNull(((ImageView) row.findViewById(R.id.userPic)).getColorFilter());
    }

    @Test
    public void aStillPostedMessageStaysActiveAtTheNextLockScreen() throws Exception {
        host.post("org.telegram.messenger", 1, "Dmitri Volkov", "The train leaves at nine");
        openSender("Dmitri Volkov");
        assertEquals(host.app.getString(R.string.active_notifications), text(row(0), R.id.textSeparator));

        host.service.layoutEngine.closeLockScreen();
        openSender("Dmitri Volkov");
        host.screenshot("messaging-relisted");
        View row = row(0);
        assertEquals(host.app.getString(R.string.active_notifications), text(row, R.id.textSeparator));
        assertNull(((ImageView) row.findViewById(R.id.userPic)).getColorFilter());
    }

    @Test
    public void replySendsTheNotificationsReplyAction() {
        PendingIntent reply = PendingIntent.getBroadcast(host.app, 0, new Intent("test.REPLY"), PendingIntent.FLAG_IMMUTABLE);
        host.post("com.android.mms", 1, "Bob", "Call me back", new Notification.Action.Builder(null, "Reply", reply).build());
        openSender("Bob");

        View row = row(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.replyLayout).getVisibility());
        row.findViewById(R.id.replyButton).performClick();
        assertEquals("test.REPLY", shadowOf(host.app).getBroadcastIntents().get(shadowOf(host.app).getBroadcastIntents().size() - 1).getAction());
    }

    /** The contacts provider, with one contact: Alice Smith, 555-0100, alice@example.com. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.getPath().startsWith("/contacts")) {
                MatrixCursor c = new MatrixCursor(new String[] {"_id", "photo_id", "photo_uri", "photo_thumb_uri"});
                if (selection.contains("'Alice%Smith'"))
                    c.addRow(new Object[] {7, null, null, null});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[] {"data1"});
            c.addRow(new Object[] {uri.getPath().endsWith("phones") ? "555-0100" : "alice@example.com"});
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void aContactsButtonsMailCallTextFindAndClear() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        host.post("com.google.android.gm", 1, "Alice Smith", "Lunch on Friday");
        // A mail from a contact gets the contact's own circle rather than "Other Messages".
        assertEquals("Alice Smith", mw.totalNameList.get(0));
        String[] expected = {"mailto:alice@example.com", "tel:555-0100", "sms:555-0100", "geo:0,0?q=Alice%20Smith"};
        int[] buttons = {R.id.email_option, R.id.call_option, R.id.messages_option, R.id.maps_option};
        for (int i = 0; i < buttons.length; i++) {
            openSender("Alice Smith");
            host.service.tempView.findViewById(buttons[i]).performClick();
            assertEquals(expected[i], shadowOf(host.app).getNextStartedActivity().getDataString());
        }
        openSender("Alice Smith");
        host.service.tempView.findViewById(R.id.trash_option).performClick();
        settle();
        assertEquals(View.INVISIBLE, mw.widget_view.findViewById(R.id.m_text).getVisibility());
    }

    @Test
    public void aContactWithTwoMessagesHasOneAvatarOnTheTile() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        host.post("com.android.mms", 1, "Alice Smith", "Are you coming tonight?");
        host.post("com.android.mms", 2, "Alice Smith", "We start at eight");
        host.post("com.android.mms", 3, "Bob", "Call me back");
        host.screenshot("messaging-tile-avatars");
        assertEquals(Arrays.asList("Alice Smith", "Bob"), mw.names_to_render);
    }

    @Test
    public void aMessageGoesToTheToDoListAndAStrangerIntoTheContacts() {
        host.post("com.android.mms", 1, "Bob", "don't forget the milk");
        host.post("com.google.android.gm", 2, "Carol", "Quarterly report");

        openSender("Other Messages");
        row(0).findViewById(R.id.userPic).performClick();
        Intent insert = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("Carol", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));

        openSender("Bob");
        row(0).findViewById(R.id.todoButton).performClick();
        settle();
        Intent todo = shadowOf(host.app).getNextStartedActivity();
        assertEquals(TodoListActivity.class.getName(), todo.getComponent().getClassName());
        assertEquals("don't forget the milk", todo.getStringExtra(TodoListActivity.EXTRA_AUTO_ADD));
    }

    @Test
    public void aSendersMessagesAreKeptAcrossARestart() {
        StatusBarNotification sbn = host.post("com.android.mms", 1, "Bob", "Call me back");
        listener.cancelNotification(sbn.getKey());
        host.stopService();

        startAgainInANewProcess();
        openSender("Bob");
        assertEquals("Call me back", text(row(0), R.id.message));
    }

    @Test
    public void aStrangersMailsStayWhenTheyBecomeAContact() {
        StatusBarNotification sbn = host.post("com.google.android.gm", 1, "Alice Smith", "Lunch on Friday");
        listener.cancelNotification(sbn.getKey());
        LockScreenHost first = host;
        first.stopService();

        // Alice is saved as a contact; the lock screen service starts again.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        startAgainInANewProcess();
        openSender("Other Messages");
        first.post("com.google.android.gm", 2, "Alice Smith", "See you at one");
        openSender("Alice Smith");
        assertEquals("Lunch on Friday", text(row(1), R.id.message));
    }

    /** The next start of the lock screen service, in a new process. */
    private void startAgainInANewProcess() {
        host = new LockScreenHost();
        MessagingWidget.instance = null;
        host.controller = Robolectric.buildService(LockScreenService.class).create();
        host.service = host.controller.get();
        host.screenOff();
        mw = MessagingWidget.instance;
    }
}
