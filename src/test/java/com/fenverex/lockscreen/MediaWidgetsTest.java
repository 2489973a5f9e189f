package com.fenverex.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.provider.AlarmClock;
import android.service.notification.NotificationListenerService;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The media player, do-not-disturb, battery and alarm tiles, from the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class MediaWidgetsTest {
    final LockScreenHost host = new LockScreenHost();

    <T> T find(Class<T> c) {
        for (LockscreenWidget w : host.service.widgets)
            if (c.isInstance(w)) return c.cast(w);
        return null;
    }

    /** The widget store's answer for a slot the user tapped in configuration mode. */
    <T> T pin(int slot, String name, Class<T> c) {
        // A new layout may hold the quiet tile, whose "zzz" pulses for ever: frames then wait for
        // the clock instead of running at once.
        ShadowChoreographer.setPaused(true);
        host.service.layoutEngine.selectedpos = slot;
        host.app.startService(new Intent(host.app, LockScreenService.class)
                .putExtra("position_val", WidgetPlacer.widget_available.indexOf(name)));
        host.deliverStartedServices();
        return find(c);
    }

    /** Lets the broadcasts and the posted layout work of a second run. */
    void settle() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** The option ring the tap on the tile opened: its option views, in index order. */
    ViewGroup options(LockscreenWidget w) {
        host.tap(w.widget_view);
        ViewGroup ring = (ViewGroup) w.contextMenuDrawing.getParent();
        return (ViewGroup) ring.getChildAt(ring.getChildCount() - 1);
    }

    final AudioManager audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
    final Bitmap art = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);

    /** Music plays; NLService's now-playing broadcast for a track brings the media tile. */
    MediaPlayerWidget play() {
        shadowOf(audio).setIsMusicActive(true);
        host.boot().screenOff();
        art.eraseColor(Color.MAGENTA);
        host.app.sendStickyBroadcast(new Intent("com.fenverex.lockscreen.MEDIAPLAYER_LISTENER")
                .setPackage(host.app.getPackageName()).putExtra("trackName", "Blue Train")
                .putExtra("artistName", "John Coltrane").putExtra("albumName", "Blue Train")
                .putExtra("bitmap", art).putExtra("duration", 180000L));
        settle();
        return find(MediaPlayerWidget.class);
    }

    /** NLService's report of the playing position, every two seconds. */
    void position(long position) {
        host.app.sendBroadcast(new Intent("com.fenverex.lockscreen.MEDIAPLAYER_POSITION")
                .setPackage(host.app.getPackageName()).putExtra("position", position).putExtra("duration", 180000L));
        settle();
    }

    @After
    public void end() {
        LockScreenHost.endAll();
    }

    @Test
    public void mediaTileShowsTheTrackAndItsOptionsSendMediaKeys() throws Exception {
        MediaPlayerWidget media = play();
        assertNotNull(media);
        position(60000L);
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) media.widget_view.findViewById(R.id.imageView)).getDrawable();
        assertTrue(shown.getBitmap().sameAs(art));
        assertEquals(60000, media.pBar.getProgress());
        assertEquals(180000, media.pBar.getMax());

        ViewGroup options = options(media);
        settle();
        host.screenshot("media-options");
        String panel = ((TextView) host.service.tempView.findViewById(R.id.context_text)).getText().toString();
        assertTrue(panel, panel.contains("Artist: John Coltrane") && panel.contains("Song: Blue Train") && panel.contains("Album: Blue Train"));
        for (int i = 0; i < 4; i++)
            options.getChildAt(i).performClick();
        List<Integer> keys = new ArrayList<Integer>();
        for (KeyEvent k : shadowOf(audio).getDispatchedMediaKeyEvents())
            if (k.getAction() == KeyEvent.ACTION_UP) keys.add(k.getKeyCode());
        assertEquals(java.util.Arrays.asList(KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_STOP,
                KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_PAUSE), keys);
    }

    @Test
    public void theTileCanBeDrawnWhenThePlayerStopsAndPlaysAgain() throws Exception {
        MediaPlayerWidget media = play();
        shadowOf(audio).setIsMusicActive(false);
        host.screenOff();
        shadowOf(audio).setIsMusicActive(true);
        host.screenOff();
        assertTrue(host.service.widgets.contains(media));
        host.screenshot("media-again");
    }

    @Test
    public void aMediaTileTakenOffTheScreenStopsListening() throws Exception {
        MediaPlayerWidget media = play();
        position(30000L);
        assertTrue(media.isRegistered);
        shadowOf(audio).setIsMusicActive(false);
        pin(media.pos, "Calendar", CalendarWidget.class);
        assertFalse(host.service.widgets.contains(media));
        position(32000L);
        assertFalse(media.isRegistered);
        assertEquals(30000, media.pBar.getProgress());
    }

    @Test
    public void quietTileSwitchesTheInterruptionFilterThroughTheListener() throws Exception {
        NLService listener = Robolectric.buildService(NLService.class).create().get();
        host.boot().screenOff();
        listener.requestInterruptionFilter(NotificationListenerService.INTERRUPTION_FILTER_ALL);
        QuietWidget quiet = pin(2, "Do Not Disturb", QuietWidget.class);
        settle();
        TextView header = quiet.widget_view.findViewById(R.id.header);
        host.idleUntil(() -> header.getText().toString().equals("Quiet off"));
        assertEquals("Quiet off", header.getText().toString());   // as the listener reports

        options(quiet).getChildAt(1).performClick();   // confirm: priority only
        settle();
        assertEquals(2, listener.getCurrentInterruptionFilter());
        assertEquals("Quiet on", header.getText().toString());

        options(quiet).getChildAt(0).performClick();   // cancel: all interruptions
        settle();
        assertEquals(1, listener.getCurrentInterruptionFilter());
        assertEquals("Quiet off", header.getText().toString());
    }

    @Test
    public void batteryTileShowsTheLevelAndOpensBatteryUsage() throws Exception {
        host.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 100));
        host.boot().screenOff();
        BatteryWidget battery = pin(3, "Battery Notifications", BatteryWidget.class);
        assertEquals("42%", ((TextView) battery.widget_view.findViewById(R.id.tv)).getText().toString());
        host.tap(battery.widget_view);
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadowOf(host.app).getNextStartedActivity().getAction());
        assertFalse(LockScreenService.isLocked);
    }

    @Test
    public void aLaterLockScreenShowsTheBatteryLevelOfThatTime() throws Exception {
        host.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 86).putExtra(BatteryManager.EXTRA_SCALE, 100));
        host.onlyEnabled(WidgetFactory.WidgetType.BATTERY_WIDGET).boot().screenOff();
        BatteryWidget battery = find(BatteryWidget.class);
        host.service.layoutEngine.closeLockScreen();
        host.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 9).putExtra(BatteryManager.EXTRA_SCALE, 100));
        host.screenOff();
        assertEquals("9%", ((TextView) battery.widget_view.findViewById(R.id.tv)).getText().toString());
    }

    @Test
    public void alarmTileShowsTheNextAlarmAndOpensIt() throws Exception {
        Calendar seven = Calendar.getInstance();
        seven.add(Calendar.DAY_OF_MONTH, 1);
        seven.set(Calendar.HOUR_OF_DAY, 7);
        seven.set(Calendar.MINUTE, 0);
        PendingIntent show = PendingIntent.getActivity(host.app, 0,
                new Intent(AlarmClock.ACTION_SHOW_ALARMS), PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE))
                .setAlarmClock(new AlarmManager.AlarmClockInfo(seven.getTimeInMillis(), show), show);
        host.boot().screenOff();
        AlarmWidget alarm = pin(4, "Alarm Clock", AlarmWidget.class);
        assertEquals("7:00 AM", ((TextView) alarm.widget_view.findViewById(R.id.alarm_time)).getText().toString());
        assertEquals(new SimpleDateFormat("EEE d MMM").format(seven.getTime()),
                ((TextView) alarm.widget_view.findViewById(R.id.alarm_day)).getText().toString());
        host.tap(alarm.widget_view);
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(host.app).getNextStartedActivity().getAction());
        assertFalse(LockScreenService.isLocked);
    }
}
