package com.fenverex.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** News cards from the feed on the stand-in server: they fill free slots; opened, they walk the stories. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ContentWidgetTest {
    final LockScreenHost host = new LockScreenHost();

    @After
    public void stop() {
        LockScreenHost.endAll();
    }

    @Test
    public void freeSlotsShowNewsCardsThatWalkTheStories() throws Exception {
        // The user keeps only the calendar and the news: the other slots are free.
        host.onlyEnabled(WidgetFactory.WidgetType.CONTENT_WIDGET, WidgetFactory.WidgetType.CALENDAR_WIDGET);
        host.startServer().boot();
        host.screenOff();
        host.idleUntil(() -> host.service.mRows.size() == 5);

        List<ContentWidget> cards = new ArrayList<ContentWidget>();
        for (LockscreenWidget w : host.service.widgets)
            if (w instanceof ContentWidget)
                cards.add((ContentWidget) w);
        // Four free ON_DEMAND slots (1, 6, 7, 8) each take a story.
        assertEquals(4, cards.size());
        ContentWidget card = cards.get(0);
        assertEquals(card.row.name, ((TextView) card.widget_view.findViewById(R.id.content_name)).getText().toString());
        assertEquals("EXAMPLE.ORG", ((TextView) card.widget_view.findViewById(R.id.content_site)).getText().toString());

        host.tap(card.widget_view);
        int at = host.service.mRows.indexOf(card.row);
        TextView title = host.service.tempView.findViewById(R.id.Content_StoryTitle);
        assertEquals(card.row.name, title.getText().toString());
        host.tap(host.service.tempView.findViewById(R.id.nextButtonContent));
        assertEquals(host.service.mRows.get((at + 1) % 5).name, title.getText().toString());
        host.tap(host.service.tempView.findViewById(R.id.previousButtonContent));
        host.tap(host.service.tempView.findViewById(R.id.previousButtonContent));
        assertEquals(host.service.mRows.get((at + 4) % 5).name, title.getText().toString());
        host.screenshot("news-card");

        // "Read more" opens the story shown and closes the lock screen; the next lock offers "share".
        host.service.tempView.findViewById(R.id.Content_StoryCard_TapToReadMore).performClick();
        String shown = host.service.mRows.get((at + 4) % 5).item_url;
        assertEquals(shown, shadowOf(host.app).getNextStartedActivity().getDataString());
        host.screenOff();
        host.tap(card.widget_view);
        host.service.tempView.findViewById(R.id.fab1).performClick();
        Intent share = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(card.row.item_url, share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
    }
}
