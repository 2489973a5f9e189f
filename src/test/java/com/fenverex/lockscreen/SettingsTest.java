package com.fenverex.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import me.zhanghai.android.patternlock.PatternView;

/** The settings screen (LockScreenSettingsActivity hosting SettingsDialog), as a user works it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class SettingsTest {
    private final LockScreenHost host = new LockScreenHost();

    private Activity openSettings() {
        return Robolectric.buildActivity(LockScreenSettingsActivity.class).setup().get();
    }

    private SharedPreferences prefs() {
        return host.app.getSharedPreferences("SettingsPreferences", 0);
    }

    /** Drags the lock target up by 700 px, past the 100 dp that unlocks. */
    private void dragTargetUp() {
        View target = host.service.layoutEngine.target;
        long t = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 2500, 0));
        for (int i = 1; i <= 5; i++)
            target.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 600, 2500 - i * 140, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 600, 1800, 0));
        host.idle();
    }

    private static MaterialDialog latestMaterialDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** In the settings: the widget count, a type pinned to a slot of the layout preview, a type switched off. */
    private static void chooseLayout(Activity settings, int count, int slot, String type, String off) {
        ((SeekBar) settings.findViewById(R.id.widgetCounterSliderSeekBar)).setProgress(count - 4);
        ((ViewGroup) settings.findViewById(R.id.widget_layout_container)).getChildAt(slot + 1).performClick();
        MaterialDialog pick = latestMaterialDialog();
        int item = WidgetPlacer.widget_display_names.indexOf(type) + 1;
        pick.getListView().performItemClick(pick.getListView().getAdapter().getView(item, null, pick.getListView()), item, 0);
        ViewGroup enabler = settings.findViewById(R.id.enable_widgets_container);
        enabler.performClick();
        for (int i = 1; i < enabler.getChildCount(); i++) {
            View row = enabler.getChildAt(i);
            if (((TextView) row.findViewById(R.id.widget_name)).getText().toString().endsWith(off))
                row.performClick();
        }
    }

    @After
    public void end() {
        LockScreenHost.endAll();
    }

    @Test
    public void newUserSetsPinCelsiusEightWidgetsWeatherInSlotThreeAndNoNews() {
        Activity settings = openSettings();
        // At the first opening the screen asks for the runtime permissions.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(host.app).getNextStartedActivity().getAction());
        settings.findViewById(R.id.SecurityRadioChooserPin).performClick();
        MaterialDialog pin = latestMaterialDialog();
        ((EditText) pin.getCustomView().findViewById(R.id.password)).setText("1234");
        pin.getActionButton(DialogAction.POSITIVE).performClick();
        settings.findViewById(R.id.temperatureLayout).performClick();
        chooseLayout(settings, 8, 2, "Weather", "News and Web Content");
        ViewGroup slots = settings.findViewById(R.id.widget_layout_container);
        assertEquals("one button per widget", 8, slots.getChildCount() - 1);

        host.boot().screenOff();

        assertEquals(8, host.service.wp.MAX_NUM_WIDGETS);
        assertTrue(host.service.widgets.size() <= 8);
        boolean weatherInSlotThree = false;
        for (LockscreenWidget w : host.service.widgets) {
            assertFalse("news is off", w instanceof ContentWidget);
            if (w instanceof WeatherWidget) {
                weatherInSlotThree = w.pos == 2;
                assertTrue("in Celsius", ((WeatherWidget) w).useCelsius);
            }
        }
        assertTrue(weatherInSlotThree);
        host.service.layoutEngine.settings_icon.performClick();
        assertTrue("the settings ask for the PIN", host.service.unlock_keypad_displayed);
        assertNull(shadowOf(host.app).getNextStartedActivity());
        ViewGroup root = host.service.tempView.findViewById(R.id.real_root);
        View keypad = root.getChildAt(root.getChildCount() - 1);
        for (String key : new String[]{"1", "2", "3", "4"})
            keypad.findViewWithTag(key).performClick();
        host.idle();
        assertEquals(LockScreenSettingsActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(LockScreenService.isLocked);
    }

    @Test
    public void patternIsDrawnInSettingsAndAskedForAtUnlock() {
        Activity settings = openSettings();
        settings.findViewById(R.id.SecurityRadioChooserPattern).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(SetPatternActivity.class.getName(), started.getComponent().getClassName());
        List<PatternView.Cell> z = Arrays.asList(PatternView.Cell.of(0, 0), PatternView.Cell.of(0, 1),
                PatternView.Cell.of(0, 2), PatternView.Cell.of(1, 1), PatternView.Cell.of(2, 0));
        SetPatternActivity draw = Robolectric.buildActivity(SetPatternActivity.class, started).setup().get();
        draw.onPatternDetected(z);
        draw.findViewById(me.zhanghai.android.patternlock.R.id.pl_right_button).performClick();
        draw.onPatternDetected(z);
        draw.findViewById(me.zhanghai.android.patternlock.R.id.pl_right_button).performClick();
        // Only the pattern's hash is stored, never the cells it joins.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(host.app).getAll().toString().contains("12357"));

        host.boot().screenOff();
        dragTargetUp();
        Intent confirm = shadowOf(host.app).getNextStartedActivity();
        assertEquals(ConfirmPatternActivity.class.getName(), confirm.getComponent().getClassName());
        assertTrue(LockScreenService.isLocked);
        ConfirmPatternActivity check = Robolectric.buildActivity(ConfirmPatternActivity.class, confirm).setup().get();
        check.onPatternDetected(Arrays.asList(PatternView.Cell.of(0, 0), PatternView.Cell.of(1, 1), PatternView.Cell.of(2, 2)));
        assertTrue("a wrong pattern keeps it locked", LockScreenService.isLocked);
        check.onPatternDetected(z);
        host.idle();
        assertFalse(LockScreenService.isLocked);
    }

    @Test
    public void turningTheLockScreenOffStopsItShowing() {
        host.boot();
        Activity settings = openSettings();
        settings.findViewById(R.id.lockscreenLayout).performClick();
        host.deliverStartedServices();
        host.screenOff();
        assertFalse(host.service.attached);
        host.idle();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue("the settings close", settings.isFinishing());

        openSettings().findViewById(R.id.lockscreenLayout).performClick();
        host.deliverStartedServices();
        host.screenOff();
        assertTrue(host.service.attached);
    }

    @Test
    public void switchesAreStoredAndPeekModeReachesTheLockScreen() {
        host.boot();
        Activity settings = openSettings();
        for (int row : new int[]{R.id.soundsToggleBtn, R.id.appUsageToggleBtn, R.id.dAnimationToggleBtn, R.id.navBarToggle,
                R.id.peekMode, R.id.allMessagesUIToggle})
            settings.findViewById(row).performClick();
        assertFalse(prefs().getBoolean("sounds", true));
        assertFalse(prefs().getBoolean("appUsage", true));
        assertTrue(prefs().getBoolean("dAnim", false));
        assertFalse(prefs().getBoolean("navKey", true));
        assertFalse(prefs().getBoolean("peekMode", true));
        assertFalse(new TinyDB(host.app).getBoolean("allMessagesPriority", true));
        settings.findViewById(R.id.peekMode).performClick();
        assertTrue(host.service.peek_mode);
    }

    @Test
    public void iconStyleFlatOrTransparentAndRestoreDefaultsReachTheLockScreen() {
        host.boot().screenOff();
        Activity settings = openSettings();
        settings.findViewById(R.id.IconchooserContainer).performClick();
        assertEquals("white", prefs().getString("icon_style", null));
        assertTrue(host.service.layoutEngine.needs_rerender);

        settings.findViewById(R.id.TransparentThemeChooser).performClick();
        assertEquals("transparent", prefs().getString("color_theme", null));
        TodoWidget todo = null;
        for (LockscreenWidget w : host.service.widgets)
            if (w instanceof TodoWidget)
                todo = (TodoWidget) w;
        assertEquals("see-through tiles", 96, todo.widget_view.findViewById(R.id.container).getBackground().getAlpha());

        settings.findViewById(R.id.restoreDefaultsChooser).performClick();
        assertEquals("flat", prefs().getString("color_theme", null));
        assertEquals(-1, prefs().getInt("theme", 0));
    }

    @Test
    public void widgetColoursMultiAndCustomReachTheWidgets() {
        host.boot().screenOff();
        Activity settings = openSettings();
        settings.findViewById(R.id.MultiColorchooser).performClick();
        assertEquals(2, prefs().getInt("theme", 0));

        settings.findViewById(R.id.CustomColorChooser).performClick();
        ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        picker.colorPickerView.setColor(0xFFFF0000);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();
        assertEquals(0xFFFF0000, prefs().getInt("theme", 0));
        for (LockscreenWidget w : host.service.widgets)
            if (w instanceof WeatherWidget || w instanceof TodoWidget)
                assertEquals(w.getClass().getSimpleName(), 0xFFFF0000, w.mColor);
    }

    @Test
    public void galleryPhotoBecomesTheBackground() throws Exception {
        host.boot();
        Activity settings = openSettings();
        settings.findViewById(R.id.DefumblrThemeChooser).performClick();
        assertEquals(1, prefs().getInt("bg_type", 0));
        settings.findViewById(R.id.GalleryThemeChooser).performClick();
        assertEquals(2, prefs().getInt("bg_type", 0));
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        java.io.File file = new java.io.File(host.app.getCacheDir(), "photo.png");
        try (java.io.FileOutputStream png = new java.io.FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        }
        Uri photo = Uri.fromFile(file);
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        host.screenOff();
        assertTrue(host.service.tempView.getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void resetSilencedAppsReachesTheMessages() {
        host.boot();
        host.service.dataManager.addToSilencedList("com.example.chat");
        openSettings().findViewById(R.id.restoreSilencedPackagesChooser).performClick();
        assertTrue(host.service.dataManager.silencedList.isEmpty());
        assertTrue(new TinyDB(host.app).getListString("silenced").isEmpty());
    }

    @Test
    public void notificationAccessAndRatingOpenTheirScreens() {
        Activity settings = openSettings();
        settings.findViewById(R.id.notificationAccessSettings).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(settings).getNextStartedActivity().getAction());
        RatingBar stars = settings.findViewById(R.id.ratingBar);
        stars.setRating(4);
        assertEquals("market://details?id=com.fenverex.lockscreen", shadowOf(settings).getNextStartedActivity().getDataString());
        stars.setRating(2);
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Rating: 2.0"));
    }

    @Test
    public void reopenedSettingsShowTheStoredSecurityAndAnEmptyPinIsRefused() {
        TinyDB db = new TinyDB(host.app);
        String[][] cases = {{"", "SecurityRadioChooserNone"}, {"NONE", "SecurityRadioChooserNone"},
                {"1234", "SecurityRadioChooserPin"}, {"8aefb06c426e07a0a671a1e2488b4858d694a730", "SecurityRadioChooserPattern"}};
        for (String[] c : cases) {
            db.putString("KEY_LOCK_PATTERN", c[0]);
            Activity settings = openSettings();
            int id = settings.getResources().getIdentifier(c[1], "id", settings.getPackageName());
            assertTrue(c[0], ((android.widget.RadioButton) settings.findViewById(id)).isChecked());
        }
        Activity settings = openSettings();
        settings.findViewById(R.id.SecurityRadioChooserPin).performClick();
        MaterialDialog pin = latestMaterialDialog();
        pin.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(pin.isShowing());
        assertNotNull(((EditText) pin.getCustomView().findViewById(R.id.password)).getError());
        assertEquals("the stored pattern stays", "8aefb06c426e07a0a671a1e2488b4858d694a730", db.getString("KEY_LOCK_PATTERN"));
    }

    @Test
    public void aPinTheKeypadCannotEnterIsRefusedSoTheUserIsNotLockedOut() {
        Activity settings = openSettings();
        settings.findViewById(R.id.SecurityRadioChooserPin).performClick();
        MaterialDialog pin = latestMaterialDialog();
        ((EditText) pin.getCustomView().findViewById(R.id.password)).setText("73");
        pin.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(pin.isShowing());
        settings = openSettings();
        ((EditText) settings.findViewById(R.id.password)).setText("73");
        settings.findViewById(R.id.passwordSubmit).performClick();
        assertEquals("", new TinyDB(host.app).getString("KEY_LOCK_PATTERN"));
        shadowOf(host.app).clearNextStartedActivities();   // the first opening's permission request

        host.boot().screenOff();
        dragTargetUp();
        assertNull("no pattern is asked", shadowOf(host.app).getNextStartedActivity());
        assertFalse(LockScreenService.isLocked);
    }

    @Test
    public void aPinTypedInTheSettingsAfterTheDialogWasCancelledIsStored() {
        Activity settings = openSettings();
        settings.findViewById(R.id.SecurityRadioChooserPin).performClick();
        latestMaterialDialog().getActionButton(DialogAction.NEGATIVE).performClick();
        ((EditText) settings.findViewById(R.id.password)).setText("2580");
        settings.findViewById(R.id.passwordSubmit).performClick();
        assertEquals("2580", new TinyDB(host.app).getString("KEY_LOCK_PATTERN"));
    }

    @Test
    public void widgetCountPinnedSlotAndSwitchedOffTypeReachTheNextLockScreen() throws Exception {
        host.boot().screenOff();
        host.service.layoutEngine.settings_icon.performClick();
        host.idle();
        Activity settings = Robolectric.buildActivity(LockScreenSettingsActivity.class, shadowOf(host.app).getNextStartedActivity()).setup().get();
        chooseLayout(settings, 6, 1, "To Do List", "Calendar");

        host.screenOff();
        host.screenshot("settings_reach_lockscreen");
        assertTrue(host.service.widgets.size() <= 6);
        java.util.Set<String> places = new java.util.HashSet<String>();
        for (LockscreenWidget w : host.service.widgets) {
            assertFalse("calendar is off", w instanceof CalendarWidget);
            assertEquals(w instanceof TodoWidget, w.pos == 1);
            assertNotNull(w.widget_view.getParent());
            // The messaging tile, whose slot the pin took, moves to its new slot straight down.
            assertTrue("one tile a place", places.add(w.widget_view.getX() + "," + w.widget_view.getY()));
        }
    }

    @Test
    public void widgetEnablerKeepsOneFlagPerTypeAndFoldsOnASecondTap() {
        Activity settings = openSettings();
        ViewGroup enabler = settings.findViewById(R.id.enable_widgets_container);
        int types = WidgetPlacer.widget_priorities_by_type.size();
        enabler.performClick();
        enabler.getChildAt(1).performClick();
        enabler.getChildAt(1).performClick();
        enabler.getChildAt(2).performClick();
        assertEquals(types, new TinyDB(host.app).getListBoolean("enabled_widgets").size());
        assertEquals(Arrays.asList(true, false, true), new TinyDB(host.app).getListBoolean("enabled_widgets").subList(0, 3));
        enabler.performClick();
        assertEquals("folded", 1, enabler.getChildCount());
        enabler.performClick();
        assertEquals(1 + types, enabler.getChildCount());
    }
}
