package com.fenverex.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.TextView;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Event suggestions near the device, from the stand-in feed, at weekends. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class EventWidgetTest {
    final LockScreenHost host = new LockScreenHost();

    @After
    public void stop() {
        TimeZone.setDefault(null);
        LockScreenHost.endAll();
    }

    @Test
    public void aSaturdayShowsAnEventNearTheDevice() throws Exception {
        LockScreenHost.localTimeIs(Calendar.SATURDAY, 16, 0);
        host.onlyEnabled(WidgetFactory.WidgetType.EVENTS_WIDGET);
        host.deviceAt(40.7128, -74.0060);
        host.startServer().boot();
        host.screenOff();
        // The two events within 50 km of the device, not the one in Paris.
        host.idleUntil(() -> host.service.mEventRows.size() == 2);
        assertEquals(2, host.service.mEventRows.size());

        // Each time the user arranges the widgets and taps Done, the screen is laid out anew:
        // at weekends an event suggestion comes now and then.
        EventWidget card = null;
        for (int i = 0; i < 200 && card == null; i++) {
            host.controller.withIntent(new Intent().putExtra("request", "configure")).startCommand(0, 0);
            host.idle();
            host.tap(host.service.tempView.findViewById(R.id.done_icon));
            host.idle();
            for (LockscreenWidget w : host.service.widgets)
                if (w instanceof EventWidget)
                    card = (EventWidget) w;
        }
        assertNotNull(card);
        assertEquals(card.row.name, ((TextView) card.widget_view.findViewById(R.id.eventwidget_title)).getText().toString());
        host.tap(card.widget_view);
        assertEquals(card.row.name, ((TextView) host.service.tempView.findViewById(R.id.event_card_title)).getText().toString());
        host.screenshot("event-card");
    }
}
