package com.fenverex.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The to-do lists editor, used through its tabs, rows, buttons and dialogs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class TodoListActivityTest {
    final TinyDB db = new TinyDB(RuntimeEnvironment.getApplication());

    static void settle() {
        // Not idle(): the editor's heading cycles its words endlessly.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    static ActivityController<TodoListActivity> open(Intent intent) {
        ActivityController<TodoListActivity> editor = Robolectric.buildActivity(TodoListActivity.class, intent).setup();
        settle();
        return editor;
    }

    static ActivityController<TodoListActivity> open() {
        return open(new Intent(RuntimeEnvironment.getApplication(), TodoListActivity.class));
    }

    /** Types the text into the open dialog and presses its positive button. */
    static void type(String text) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(text);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
    }

    static void createList(TodoListActivity editor, String name) {
        editor.findViewById(R.id.add_new_list).performClick();
        type(name);
    }

    /** The page of the tab shown. */
    static View page(TodoListActivity editor) {
        Fragment f = editor.getFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.pager + ":" + TodoListActivity.mViewPager.getCurrentItem());
        return f.getView();
    }

    static ListView rows(TodoListActivity editor) {
        return (ListView) page(editor).findViewById(R.id.listview);
    }

    static void tapRow(TodoListActivity editor, String text) {
        ListView rows = rows(editor);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (text.contentEquals(((TextView) rows.getChildAt(i).findViewById(R.id.title)).getText())) {
                rows.performItemClick(rows.getChildAt(i), i, rows.getItemIdAtPosition(i));
                settle();
                return;
            }
        throw new AssertionError("no row " + text);
    }

    static void addItems(TodoListActivity editor, String... texts) {
        for (String text : texts) {
            tapRow(editor, editor.getString(R.string.add_new));
            type(text);
        }
    }

    static List<String> shownRows(TodoListActivity editor) {
        List<String> shown = new ArrayList<String>();
        ListView rows = rows(editor);
        for (int i = 0; i < rows.getChildCount(); i++)
            shown.add(((TextView) rows.getChildAt(i).findViewById(R.id.title)).getText().toString());
        return shown;
    }

    @Test
    public void eachNewListGetsItsTab() {
        TodoListActivity editor = open().get();
        createList(editor, "Home");
        createList(editor, "Work");
        LinearLayout tabs = (LinearLayout) editor.tabs.getChildAt(0);
        assertEquals(2, tabs.getChildCount());
        assertEquals("Work", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals(Arrays.asList("Home", "Work"), db.getListString("todolists"));
        assertEquals(Arrays.asList(editor.getString(R.string.add_new)), shownRows(editor));
    }

    @Test
    public void addedItemsAreStoredInTheirList() {
        TodoListActivity editor = open().get();
        createList(editor, "Home");
        addItems(editor, "milk", "bread");
        assertEquals(Arrays.asList("milk", "bread", "Add new item"), shownRows(editor));
        assertEquals(Arrays.asList("milk", "bread", "Add new item"), db.getListString("todo_Home"));
    }

    @Test
    public void aTapChecksAnItemWhichSinksStruckThroughAndASecondTapUnchecksIt() {
        TodoListActivity editor = open().get();
        createList(editor, "Home");
        addItems(editor, "milk", "bread");
        tapRow(editor, "milk");
        assertEquals(Arrays.asList("bread", "milk", "Add new item"), shownRows(editor));
        TextView milk = (TextView) rows(editor).getChildAt(1).findViewById(R.id.title);
        assertTrue((milk.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(Arrays.asList(false, true, false), db.getListBoolean("todo_checked_Home"));

        tapRow(editor, "milk");
        assertEquals(Arrays.asList("milk", "bread", "Add new item"), shownRows(editor));
        assertEquals(Arrays.asList(false, false, false), db.getListBoolean("todo_checked_Home"));
    }

    @Test
    public void removeCompletedDropsTheCheckedItems() {
        TodoListActivity editor = open().get();
        createList(editor, "Home");
        addItems(editor, "milk", "bread");
        tapRow(editor, "milk");
        page(editor).findViewById(R.id.menu_item2).performClick();
        settle();
        assertEquals(Arrays.asList("bread", "Add new item"), shownRows(editor));
        assertEquals(Arrays.asList("bread", "Add new item"), db.getListString("todo_Home"));
    }

    @Test
    public void deleteListDropsTheListShown() {
        ActivityController<TodoListActivity> controller = open();
        TodoListActivity editor = controller.get();
        createList(editor, "Home");
        createList(editor, "Work");
        createList(editor, "Holiday");
        page(editor).findViewById(R.id.menu_item4).performClick();
        settle();
        assertEquals(Arrays.asList("Home", "Work"), db.getListString("todolists"));
        assertEquals(2, ((LinearLayout) editor.tabs.getChildAt(0)).getChildCount());
        // The lists left can be reordered (the editor is made again) and added to.
        dragListUp(editor, 1);
        editor = controller.get();
        createList(editor, "Garden");
        assertEquals(Arrays.asList("Work", "Home", "Garden"), db.getListString("todolists"));
        assertEquals(Arrays.asList(editor.getString(R.string.add_new)), shownRows(editor));
    }

    @Test
    public void aListMadeAfterEveryListWasDeletedGetsItsTab() {
        TodoListActivity editor = open().get();
        createList(editor, "Home");
        page(editor).findViewById(R.id.menu_item4).performClick();
        settle();
        createList(editor, "Work");
        assertEquals(Arrays.asList("Work"), db.getListString("todolists"));
        assertEquals(1, ((LinearLayout) editor.tabs.getChildAt(0)).getChildCount());
        assertEquals(Arrays.asList(editor.getString(R.string.add_new)), shownRows(editor));
    }

    @Test
    public void afterAListNotTheLastIsDeletedEachTabShowsAndAddsToItsOwnList() {
        TodoListActivity editor = open().get();
        createList(editor, "Errands");
        addItems(editor, "buy stamps");
        createList(editor, "Garden");
        createList(editor, "Books");
        addItems(editor, "atlas");
        TodoListActivity.mViewPager.setCurrentItem(1);
        settle();
        page(editor).findViewById(R.id.menu_item4).performClick();
        settle();
        TodoListActivity.mViewPager.setCurrentItem(1);
        settle();
        assertEquals(Arrays.asList("atlas", "Add new item"), shownRows(editor));
        addItems(editor, "bookmark");
        assertEquals(Arrays.asList("atlas", "bookmark", "Add new item"), shownRows(editor));
        assertEquals(Arrays.asList("atlas", "bookmark", "Add new item"), db.getListString("todo_Books"));
        assertEquals(Arrays.asList(), db.getListString("todo_Garden"));
    }

    /** In the "select option" dialog, long-presses the list in the given row and drags it up one row. */
    static void dragListUp(TodoListActivity editor, int row) {
        page(editor).findViewById(R.id.menu_item5).performClick();
        settle();
        dragUp((DynamicListView) editor.dialog.getCustomView().findViewById(R.id.listview), row);
        editor.dialog.dismiss();
        settle();
    }

    /** Long-presses the row of the list and drags it up one row. */
    static void dragUp(DynamicListView lists, int row) {
        View second = lists.getChildAt(row);
        float y = second.getTop() + second.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        lists.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        for (int k = 1; k <= 10; k++)
            lists.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 20, MotionEvent.ACTION_MOVE, 50, y - k * second.getHeight() / 8f, 0));
        lists.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 50, y - second.getHeight() * 1.25f, 0));
    }

    @Test
    public void dragAfterTheEditorOpensReordersTheItemsShown() {
        db.putListString("todolists", new ArrayList<String>(Arrays.asList("Home")));
        db.putListString("todo_Home", new ArrayList<String>(Arrays.asList("milk", "bread", "Add new item")));
        TodoListActivity editor = open().get();
        dragUp((DynamicListView) rows(editor), 1);
        settle();
        assertEquals(Arrays.asList("bread", "milk", "Add new item"), shownRows(editor));
    }

    @Test
    public void dragInTheSelectOptionDialogReordersTheLists() {
        TodoListActivity editor = open().get();
        createList(editor, "Home");
        createList(editor, "Work");
        dragListUp(editor, 1);
        assertEquals(Arrays.asList("Work", "Home"), db.getListString("todolists"));
    }
}
