package com.fenverex.lockscreen;

import static com.fenverex.lockscreen.TodoListActivityTest.addItems;
import static com.fenverex.lockscreen.TodoListActivityTest.createList;
import static com.fenverex.lockscreen.TodoListActivityTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/** The to-do tile: the open items of the first list, and the editor it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class TodoWidgetTest {
    final LockScreenHost host = new LockScreenHost();

    @After
    public void end() {
        LockScreenHost.endAll();
    }

    @Before
    public void lockScreen() {
        AppWidgetTest.newProcess();
        // Few tiles: the to-do tile, with nothing to do, takes a medium slot.
        host.onlyEnabled(WidgetFactory.WidgetType.CALENDAR_WIDGET, WidgetFactory.WidgetType.MESSAGING_WIDGET,
                WidgetFactory.WidgetType.TODO_WIDGET).boot().screenOff();
    }

    /** The to-do tile on the screen. */
    TodoWidget tile() {
        for (LockscreenWidget w : host.service.widgets)
            if (w instanceof TodoWidget)
                return (TodoWidget) w;
        return null;
    }

    TextView tileText() {
        return (TextView) tile().widget_view.findViewById(R.id.description);
    }

    /** A tap on the tile: the editor it starts. */
    ActivityController<TodoListActivity> openEditor() {
        host.tap(tile().widget_view);
        Intent started = shadowOf(host.app).getNextStartedActivity();
        assertEquals(TodoListActivity.class.getName(), started.getComponent().getClassName());
        return TodoListActivityTest.open(started);
    }

    @Test
    public void tileShowsTheFirstOpenItemsOnceTheEditorIsLeft() {
        assertEquals("Nothing to do", tileText().getText().toString());
        ActivityController<TodoListActivity> editor = openEditor();
        createList(editor.get(), "Home");
        addItems(editor.get(), "milk", "bread", "eggs", "tea");
        tapRow(editor.get(), "milk");
        editor.pause().stop();
        TodoListActivityTest.settle();
        assertEquals("• bread\n• eggs\n1 more", tileText().getText().toString());
        // Two open items and more: the tile is placed again at the big size, which shows three lines.
        host.screenOff();
        assertEquals(3, tileText().getMaxLines());
    }

    @Test
    public void theListDraggedFirstIsTheOneOnTheTile() {
        ActivityController<TodoListActivity> editor = openEditor();
        createList(editor.get(), "Home");
        addItems(editor.get(), "milk");
        createList(editor.get(), "Work");
        addItems(editor.get(), "report");
        TodoListActivityTest.dragListUp(editor.get(), 1);
        editor.pause().stop();
        TodoListActivityTest.settle();
        assertEquals("• report", tileText().getText().toString());
        // Every list deleted, the tile is as at a start with no lists.
        host.screenOff();
        editor = openEditor();
        for (int i = 0; i < 2; i++) {
            TodoListActivityTest.page(editor.get()).findViewById(R.id.menu_item4).performClick();
            TodoListActivityTest.settle();
        }
        editor.pause().stop();
        TodoListActivityTest.settle();
        host.screenOff();
        assertEquals("Nothing to do", tileText().getText().toString());
    }

    @Test
    public void addToTodoOnAMessageOpensTheEditorWithItsText() {
        // A message row whose text DataManager took for a to-do shows "add to to-do".
        MessagingWidget messages = null;
        for (LockscreenWidget w : host.service.widgets)
            if (w instanceof MessagingWidget)
                messages = (MessagingWidget) w;
        Message sms = new Message();
        sms.sender = "Ann";
        sms.subject = "don't forget the milk";
        sms.timestamp = new Date();
        sms.source_ni = new NotificationItem();
        sms.todoDesc = host.service.dataManager.extractTodo(sms);
        MessagingListAdapter rows = new MessagingListAdapter(host.service, new ArrayList(Arrays.asList(sms)), "Ann",
                messages, host.service.dataManager);
        View row = rows.getView(0, null, new FrameLayout(host.service));
        row.findViewById(R.id.todoButton).performClick();
        TodoListActivityTest.settle();

        Intent started = shadowOf(host.app).getNextStartedActivity();
        ActivityController<TodoListActivity> editor = TodoListActivityTest.open(started);
        createList(editor.get(), "Home");
        assertEquals("don't forget the milk", TodoListActivityTest.shownRows(editor.get()).get(0));
    }
}
