package com.fenverex.lockscreen;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.graphics.Palette;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Base class of every round widget on the lock screen. A subclass inflates widget_view in its
 * constructor, sets an OnWidgetTouchListener on it, and overrides the hooks it needs.
 */
public class LockscreenWidget {

    public enum LayoutSize { LAYOUT_BIG, LAYOUT_MEDIUM, LAYOUT_SMALL }

    public static final String LARGE_FLAT_COLOR = "#303F9F";
    public static final String MEDIUM_FLAT_COLOR = "#00796B";
    public static final String SMALL_FLAT_COLOR = "#5D4037";
    // Multi-colour theme: one colour per widget class.
    private static final String[] MULTI_COLORS = {"#C62828", "#AD1457", "#6A1B9A", "#283593", "#0277BD",
            "#00838F", "#2E7D32", "#9E9D24", "#EF6C00", "#4E342E"};

    public String TAG = "LockscreenWidget";

    public View widget_view;
    public LockScreenService activity;
    public LayoutEngine layoutEngine;
    public Handler handler = new Handler(Looper.getMainLooper());

    public int pos = -1;
    public int size;
    public float sf = 1f;
    public float cur_sf = 1f;
    public int mColor = Color.BLACK;
    public boolean needsRender;
    public boolean needsFormat;
    public boolean disabled;
    public ValueAnimator va;
    public View.OnTouchListener sdtl;
    public int preshifted_x = -1;
    public int preshifted_y = -1;
    public boolean skip_touch_up;
    public boolean held;
    public boolean has_interstitial = true;
    public LayoutEngine.ArcShapeDrawControlView contextMenuDrawing;

    // Tile sizes at or below which a widget lays itself out as small or medium, matching
    // LayoutEngine.getWidgetSize for small and regular slots.
    public int MEDIUM_SIZE;
    public int SMALL_SIZE;

    private boolean collapsing;

    public LockscreenWidget(LockScreenService activity, LayoutEngine layoutEngine) {
        this.activity = activity;
        this.layoutEngine = layoutEngine;
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        SMALL_SIZE = Math.round((0.28984374f - .07f) * width);
        MEDIUM_SIZE = Math.round((0.28984374f - .01f) * width);
    }

    public void setVisibility(int visibility) {
        if (widget_view != null)
            widget_view.setVisibility(visibility);
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
        sf = (float) size / LayoutEngine.base_story_size;
    }

    public void setCurrentScaleFactor(float sf) {
        cur_sf = sf;
    }

    /**
     * The centre colour the theme in SettingsPreferences asks for: 3 default (by size), 2 one colour
     * per widget type, 1 or -1 adaptive (from the lock screen's background), any other value a
     * custom colour. -1 when there is none.
     */
    public int getColor() {
        SharedPreferences sp = activity.getSharedPreferences("SettingsPreferences", 0);
        int theme = sp.getInt("theme", -1);
        if (theme == 3)
            return Color.parseColor(size <= SMALL_SIZE ? SMALL_FLAT_COLOR : size <= MEDIUM_SIZE ? MEDIUM_FLAT_COLOR : LARGE_FLAT_COLOR);
        if (theme == 2)
            return Color.parseColor(MULTI_COLORS[Math.abs(getClass().getName().hashCode()) % MULTI_COLORS.length]);
        if (theme == 1 || theme == -1) {
            Drawable bg = activity.tempView == null ? null : activity.tempView.getBackground();
            if (bg instanceof BitmapDrawable && ((BitmapDrawable) bg).getBitmap() != null)
                return Palette.from(((BitmapDrawable) bg).getBitmap()).generate().getDarkVibrantColor(-1);
            return -1;
        }
        return theme | 0xFF000000;
    }

    /**
     * Applies the colour theme and the flat or transparent tiles chosen in settings.
     */
    public void setColors() {
        if (!(this instanceof WidgetDecorator))
            return;
        WidgetDecorator decorator = (WidgetDecorator) this;
        String choice = activity.getSharedPreferences("SettingsPreferences", 0).getString("color_theme", null);
        decorator.changeAppTheme(choice != null && !choice.equalsIgnoreCase("flat") ? Color.TRANSPARENT : Color.BLUE);
        int color = getColor();
        if (color == -1) {
            decorator.setDefaultBackgroundColor();
        } else {
            mColor = color;
            decorator.changeWidgetBackgroundColor(color);
        }
    }

    public void showText() {}

    public void hideText() {}

    public void loadWidgetInfo() {}

    public void formatWidgetInfo() {}

    public void formatWidgetInfo(Bitmap bm) {
        formatWidgetInfo();
    }

    /** 0 to 10; the placer multiplies the type's score by 0.5 + priority / 10. */
    public int getWidgetPriority() {
        return 5;
    }

    public LayoutSize getPreferredSize() {
        return LayoutSize.LAYOUT_MEDIUM;
    }

    public boolean isActive() {
        return true;
    }

    public int getNumberContextMenuOptions() {
        return 0;
    }

    public View getContextMenuOption(int index) {
        return null;
    }

    public CharSequence getContextMenuText() {
        return null;
    }

    /** The four option slots, as fractions of a turn: below, left, above and right of the widget. */
    public double getStandardContextMenuPosition(int index) {
        return (0.25 + 0.25 * index) % 1.0;
    }

    public double getContextMenuPosition(int index) {
        return getStandardContextMenuPosition(index);
    }

    public boolean isContextLongClickable() {
        return false;
    }

    public void onContextItemSelected(int index) {}

    public void onContextItemLongClick(int index) {}

    public void onContextMenuShown() {}

    public void onContextMenuDismissed() {}

    public void onExpandInterstitial() {}

    /** Opens the expanded panel. */
    public void onExpand() {
        layoutEngine.show_interstitial(this);
    }

    // Each form reaches a subclass that overrides only the other one.
    public void onCollapseInterstitial() {
        if (collapsing)
            return;
        collapsing = true;
        try {
            onCollapseInterstitial(false);
        } finally {
            collapsing = false;
        }
    }

    public void onCollapseInterstitial(boolean smooth) {
        if (collapsing)
            return;
        collapsing = true;
        try {
            onCollapseInterstitial();
        } finally {
            collapsing = false;
        }
    }

    public boolean disableInterstitial() {
        return false;
    }

    /**
     * In configuration mode: opens the picker for this widget's slot.
     */
    public void openOnDemandInterstitial() {
        layoutEngine.selectedpos = pos;
        new OnDemandWidget(activity, layoutEngine).onExpandInterstitial();
    }

    public void onReply() {}

    /** A tap: opens the expanded panel, after the security check where the widget asks for it. */
    public void onClick() {
        if (!has_interstitial || disableInterstitial())
            return;
        Runnable show = new Runnable() {
            @Override
            public void run() {
                layoutEngine.show_interstitial(LockscreenWidget.this);
            }
        };
        if (isSecure())
            activity.runSecure(show);
        else
            show.run();
    }

    public void onLongClick() {}

    public boolean isLongClickable() {
        return true;
    }

    public boolean isSecure() {
        return false;
    }

    /** Starts an intent from the lock screen once the security check passes. */
    public void createIntent(final Intent intent, final boolean keepLockScreen) {
        activity.runSecure(new Runnable() {
            @Override
            public void run() {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                if (!keepLockScreen)
                    layoutEngine.closeLockScreen();
            }
        });
    }

    public void onDestroy() {}

    /**
     * Enables click and long-click detection on the whole widget: a tap calls onClick(), a long
     * press opens the option ring (when there are options) and calls onLongClick().
     */
    public class OnWidgetTouchListener implements View.OnTouchListener {
        private final LockscreenWidget widget;
        private float downX, downY;
        private boolean moved;
        private final Runnable longPress = new Runnable() {
            @Override
            public void run() {
                if (!widget.isLongClickable())
                    return;
                widget.held = true;
                if (widget.getNumberContextMenuOptions() > 0)
                    layoutEngine.showContextMenu(widget, (int) widget.widget_view.getX(), (int) widget.widget_view.getY());
                widget.onLongClick();
            }
        };

        public OnWidgetTouchListener() {
            this(LockscreenWidget.this);
        }

        public OnWidgetTouchListener(LockscreenWidget widget) {
            this.widget = widget;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (widget.disabled)
                return true;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    moved = false;
                    widget.held = false;
                    widget.skip_touch_up = false;
                    handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                    return true;
                case MotionEvent.ACTION_MOVE:
                    int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                    if (Math.abs(event.getRawX() - downX) > slop || Math.abs(event.getRawY() - downY) > slop) {
                        moved = true;
                        handler.removeCallbacks(longPress);
                    }
                    // After a long press the widget follows the finger to a drop target.
                    if (widget.held) {
                        v.setTranslationX(event.getRawX() - downX);
                        v.setTranslationY(event.getRawY() - downY);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    handler.removeCallbacks(longPress);
                    // A long press or an option ring opened by the tap owns this touch; a long press
                    // lifted in place with no ring open ends as a drop away from the targets.
                    if (widget.held && (moved || !layoutEngine.context))
                        drop(event.getRawX(), event.getRawY());
                    if (widget.held || widget.skip_touch_up || moved)
                        return true;
                    widget.onClick();
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    handler.removeCallbacks(longPress);
                    return true;
            }
            return false;
        }

        /**
         * A long-pressed widget let go over the remove button is removed, over the hide button
         * hidden, and in configuration mode over another slot moved there; otherwise it goes back.
         */
        private void drop(float x, float y) {
            DynamicWidgetPlacer wp = activity.wp;
            // Read before the ring's dismissal takes Hide and Remove away.
            boolean overRemove = isOver(layoutEngine.remove_button, x, y);
            boolean overHide = isOver(layoutEngine.hide_button, x, y);
            // The animated form: it enables the other widgets again and opens no panel.
            layoutEngine.dismissContextMenu();
            widget.widget_view.setTranslationX(0);
            widget.widget_view.setTranslationY(0);
            LockscreenWidget target = null;
            for (LockscreenWidget w : new java.util.ArrayList<LockscreenWidget>(activity.widgets))
                if (w != widget && isOver(w.widget_view, x, y))
                    target = w;
            if (overRemove) {
                if (Util.isWidgetConfigurationModeEnabled())
                    wp.remove_widget_inconfigmode(widget.pos, widget);
                else
                    wp.remove_widget(widget.pos, widget);
            } else if (overHide) {
                wp.hide_widget(widget.pos, widget);
            } else if (target != null && Util.isWidgetConfigurationModeEnabled()) {
                wp.move_widget_in_position_widgetconfigmode(widget.pos, target.pos, wp.get_type_of_widget(widget),
                        widget instanceof MapWidget, widget instanceof PhoneWidget, widget);
            }
            if (layoutEngine.remove_button != null)
                layoutEngine.remove_button.setVisibility(View.GONE);
            if (Util.isWidgetConfigurationModeEnabled())
                layoutEngine.showConfigModeTitle();
            else
                layoutEngine.renderClock();
            layoutEngine.layout_circle();
        }

        private boolean isOver(View v, float x, float y) {
            if (v == null || v.getVisibility() != View.VISIBLE || !v.isAttachedToWindow())
                return false;
            int[] at = new int[2];
            v.getLocationOnScreen(at);
            return x >= at[0] && x < at[0] + v.getWidth() * v.getScaleX() && y >= at[1] && y < at[1] + v.getHeight() * v.getScaleY();
        }
    }
}
