package com.fenverex.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * The calendar tile and its expanded month and day list, over events the test inserts into the
 * device's calendar provider (DeviceCalendarProvider). Unless a test says otherwise the zone is
 * one where it is noon now: "in two hours" is still today, an all-day event of today has begun
 * and one of tomorrow has not.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class CalendarWidgetTest {
    static final long HOUR = 3600000L, DAY = 86400000L;
    final TimeZone zone = TimeZone.getDefault();
    final LockScreenHost host = new LockScreenHost();
    long now = System.currentTimeMillis();
    CalendarWidget tile;

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
        LockScreenHost.endAll();
    }

    void setZone(String id) {
        if (id == null) {
            int h = (int) ((12 - now / HOUR % 24 + 24) % 24);
            id = String.format("GMT%+03d:00", h > 12 ? h - 24 : h);
        }
        TimeZone.setDefault(TimeZone.getTimeZone(id));
        DeviceCalendarProvider.register();
    }

    void insert(String title, long start, boolean allDay) {
        ContentValues v = new ContentValues();
        v.put(Events.TITLE, title);
        v.put(Events.DTSTART, start);
        v.put(Events.DTEND, start + (allDay ? DAY : HOUR));
        v.put(Events.ALL_DAY, allDay ? 1 : 0);
        host.app.getContentResolver().insert(Events.CONTENT_URI, v);
    }

    /** Local midnight of the day `days` from today. */
    long midnight(int days) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now + days * DAY);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** An all-day event's start: UTC midnight of that local day's date. */
    long allDay(int days) {
        return midnight(days) + TimeZone.getDefault().getOffset(midnight(days));
    }

    /** The three events of a new user: today in two hours, all day tomorrow, next week. */
    void insertThree() {
        insert("Dentist", now + 2 * HOUR, false);
        insert("Holiday", allDay(1), true);
        insert("Review", now + 7 * DAY, false);
    }

    /** Boots, turns the screen off and waits for the tile's events to load. */
    void start() throws InterruptedException {
        host.boot().screenOff();
        for (LockscreenWidget w : host.service.widgets)
            if (w instanceof CalendarWidget) tile = (CalendarWidget) w;
        for (int i = 0; i < 200 && tile.topString == null; i++) {
            Thread.sleep(20);
            host.idle();
        }
    }

    String text(int id) {
        return ((TextView) host.service.tempView.findViewById(id)).getText().toString();
    }

    boolean shown(int id) {
        return host.service.tempView.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Back to the month (the day list's button): its day views, by day. */
    Map<CalendarDay, TextView> month() throws Exception {
        host.service.tempView.findViewById(R.id.open_calendar).performClick();
        host.idle();
        return days(tile.cal, new HashMap<CalendarDay, TextView>());
    }

    /** The day views under v, by day. */
    Map<CalendarDay, TextView> days(View v, Map<CalendarDay, TextView> out) throws Exception {
        if (v.getClass().getSimpleName().equals("DayView")) {
            java.lang.reflect.Method date = v.getClass().getMethod("getDate");
            date.setAccessible(true);
            out.put((CalendarDay) date.invoke(v), (TextView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                days(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    int dots(TextView day) {
        CharSequence t = day.getText();
        return t instanceof Spanned ? ((Spanned) t).getSpans(0, t.length(), DotSpan.class).length : 0;
    }

    @Test
    public void tileShowsTheNextEventBigAndFirstWhenItIsHoursAway() throws Exception {
        setZone(null);
        insertThree();
        start();
        assertEquals("Dentist", text(R.id.eventDescriptionMedium));
        assertEquals("@" + new SimpleDateFormat("h:mm a").format(new Date(now + 2 * HOUR)), text(R.id.eventTimingMedium));
        assertEquals(new SimpleDateFormat("d").format(new Date(now)), text(R.id.dayNumberTopMedium));
        assertEquals(6, tile.getWidgetPriority());
        assertEquals(LockscreenWidget.LayoutSize.LAYOUT_BIG, tile.getPreferredSize());
    }

    @Test
    public void monthShowsDotsOnEventDaysAndMarksToday() throws Exception {
        setZone(null);
        insertThree();
        start();
        host.tap(tile.widget_view);
        assertFalse(shown(R.id.expanded_single_widget));
        Map<CalendarDay, TextView> days = month();
        assertTrue(shown(R.id.expanded_single_widget));
        CalendarDay today = CalendarDay.today();
        Map<CalendarDay, Integer> expected = new HashMap<CalendarDay, Integer>();
        expected.put(today, 2);   // red for the event, blue for today
        expected.put(CalendarDay.from(new Date(now + DAY)), 1);
        expected.put(CalendarDay.from(new Date(now + 7 * DAY)), 1);
        assertTrue(days.containsKey(today));
        for (Map.Entry<CalendarDay, TextView> day : days.entrySet())
            assertEquals(day.getKey().toString(), expected.containsKey(day.getKey()) ? expected.get(day.getKey()) : 0, dots(day.getValue()));
        host.screenshot("calendar-month");
    }

    @Test
    public void tapOnADayListsItsEvents() throws Exception {
        setZone(null);
        insertThree();
        start();
        host.tap(tile.widget_view);
        assertEquals(new SimpleDateFormat("h:mm a").format(new Date(now + 2 * HOUR)) + " - Dentist", text(R.id.eventOne));
        assertFalse(shown(R.id.eventTwo));
        month().get(CalendarDay.from(new Date(now + DAY))).performClick();
        host.idle();
        assertEquals("Holiday", text(R.id.eventOne));
        assertFalse(shown(R.id.eventTwo));
    }

    @Test
    public void tapOnAnEventOpensItInTheCalendarApp() throws Exception {
        setZone(null);
        insertThree();
        start();
        host.tap(tile.widget_view);
        host.service.tempView.findViewById(R.id.eventOne).performClick();
        host.idle();
        Intent open = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("content://com.android.calendar/events/1", open.getDataString());
        assertEquals(now + 2 * HOUR, open.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertFalse(LockScreenService.isLocked);
    }

    @Test
    public void moreListsTheWholeDayBeyondTheSevenShown() throws Exception {
        setZone(null);
        for (int i = 0; i < 9; i++)
            insert("Meeting " + i, now + HOUR + i * 20 * 60000L, false);
        start();
        host.tap(tile.widget_view);
        assertTrue(shown(R.id.eventSeven));
        assertTrue(shown(R.id.eventMore));
        host.service.tempView.findViewById(R.id.eventMore).performClick();
        host.idle();
        Intent more = shadowOf(host.app).getNextStartedActivity();
        assertEquals(MoreEventActivity.class.getName(), more.getComponent().getClassName());
        MoreEventActivity list = Robolectric.buildActivity(MoreEventActivity.class, more).setup().get();
        ListView rows = list.findViewById(R.id.more_events_list);
        assertEquals(9, rows.getAdapter().getCount());
        assertTrue(rows.getAdapter().getItem(8).toString().endsWith("Meeting 8"));
    }

    @Test
    public void buttonsGoBackToTheMonthOrCloseTheList() throws Exception {
        setZone(null);
        insertThree();
        start();
        host.tap(tile.widget_view);
        host.service.tempView.findViewById(R.id.open_calendar).performClick();
        assertTrue(shown(R.id.expanded_single_widget));
        host.service.tempView.findViewById(R.id.calendar_return).performClick();
        host.idle();
        assertFalse(host.service.layoutEngine.interstitial);
        assertTrue(tile.widget_view.isShown());
        assertTrue(LockScreenService.isLocked);
    }

    @Test
    public void aScreenOffAfterThePanelWasClosedShowsTheTileAndThePanelOpensAgain() throws Exception {
        setZone(null);
        insertThree();
        start();
        host.tap(tile.widget_view);
        month();
        host.service.tempView.findViewById(R.id.calendar_return).performClick();
        host.idle();
        host.service.layoutEngine.closeLockScreen();
        tile.topString = null;
        start();
        assertTrue(LockScreenService.isLocked);
        assertEquals("Dentist", text(R.id.eventDescriptionMedium));
        host.tap(tile.widget_view);
        month();
        assertTrue(shown(R.id.expanded_single_widget));
    }

    @Test
    public void nextEventSkipsStartedOnesAndAFarOneMakesASmallTile() throws Exception {
        setZone(null);
        insert("Running", now - HOUR, false);
        insert("Today", allDay(0), true);
        insert("Far", now + 6 * DAY, false);
        insert("Near", now + 5 * DAY, false);
        start();
        assertEquals("Near", tile.topString);
        assertEquals(1, tile.getWidgetPriority());
        assertEquals(LockscreenWidget.LayoutSize.LAYOUT_SMALL, tile.getPreferredSize());
        Date near = new Date(now + 5 * DAY);
        assertEquals(new SimpleDateFormat("EEEE MMMM dd").format(near), text(R.id.header_label));
        assertEquals(new SimpleDateFormat("d").format(near), text(R.id.dayNumberTop));
    }

    @Test
    public void allDayEventStartsAtLocalMidnightOnce() throws Exception {
        setZone("Asia/Tokyo");
        insert("Holiday", allDay(1), true);
        start();
        assertEquals(midnight(1), tile.eventStartTime);
        assertEquals("all day", tile.bottomString);
        assertEquals(LockscreenWidget.LayoutSize.LAYOUT_BIG, tile.getPreferredSize());
    }

    @Test
    public void dayListMatchesTheTappedDayInUtc() throws Exception {
        setZone("UTC");
        insert("Lunch", midnight(1) + 12 * HOUR, false);
        start();
        host.tap(tile.widget_view);
        month().get(CalendarDay.from(new Date(now + DAY))).performClick();
        host.idle();
        assertEquals("12:00 PM - Lunch", text(R.id.eventOne));
    }
}
