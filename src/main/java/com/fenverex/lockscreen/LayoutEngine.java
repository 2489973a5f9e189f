/*
 * Drives the lock screen's visible layout: it places the widget circles in one of three
 * arrangements, keeps a clock label refreshed from a background thread, shows and hides the
 * messaging priority window, opens a widget either as a full panel or inside a ring-shaped context
 * menu, and turns a drag on the bottom target into closing the lock screen. initialize must run
 * first, because it finds the controls and starts the clock thread. doRender then measures the
 * window, sizes the three tiers and finds the root layouts. After that, layout_circle positions
 * widgets once the target has been measured, retrying until it has. The first, interstitial,
 * context, selected and show_priority fields decide which branch each render, dismiss and layout
 * call takes, and nfvisibility carries the priority window's visibility across hide and show
 * calls. The clock thread reaches views only by posting through runOnUiThread.
 */
package com.fenverex.lockscreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amplitude.api.Amplitude;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

/**
 * Holds one lock screen's view references and shared layout flags. CountDownRunner,
 * CoordinateLayout, TargetTouchListener and ArcShapeDrawControlView each keep an engine field
 * pointing back here and read or change this state directly, so a flag set by one of them changes
 * what the others do on their next call.
 */
public class LayoutEngine {
    ImageView target;
    TextView clock;
    int clockwidth;
    int clockheight;
    /**
     * Set by doRender to the shorter and longer display side, so layout math always treats the
     * screen as portrait whatever its orientation. Both stay 0 until doRender sees a non-zero
     * display; until then getWidgetSize returns 0, and scaleWidget therefore changes nothing.
     */
    int windowwidth;
    int windowheight;
    /**
     * Measured size of the unlock target, read again by layout_circle and renderScreenBottom;
     * while either value is 0, layout_circle keeps retrying instead of running a pass.
     */
    int targetwidth;
    int targetheight;
    ImageView settings_icon;
    ImageView action_icon;
    Button done_icon;
    Button cancel_icon;

    /**
     * Found by renderHideDismissButtons on each call, so they stay null until it first runs;
     * renderClock and dismissContextMenu check for null before hiding them.
     */
    View hide_button;
    View remove_button;
    View dismiss_message;

    /**
     * Set by getPriorityArea to the nf_ll container of the phone priority window, and returned
     * from it; closing empties its children.
     */
    public View phone_priority_area = null;

    /**
     * Found in activity.tempView by doRender. insert_widget also looks up the circles root itself
     * when it is still null.
     */
    ViewGroup mRootLayout;
    private ViewGroup mRealRootLayout;
    ViewGroup mCirclesRootLayout;
    LockscreenController controller;
    Mascot mascot;
    GestureDetector targetGestureDetector;
    private GestureDetector.OnGestureListener targetGL;
    Thread myThread;

    public RelativeLayoutIntercept nf;
    public MainSwipeDismissTouchListener phone_sdtl;
    public MainSwipeDismissTouchListener priority_sdtl;

    /**
     * The same list object passed to initialize, not a copy, so the in-place sort in wrappedMethod
     * also reorders the caller's list by pos.
     */
    public ArrayList widgets;
    /**
     * Circle scale while the priority window is showing. regular_base_scale is rewritten by
     * base_scale_circles from the display's aspect ratio, and current_base_scale holds whichever
     * one is in force, so a target drag, a context menu or closeLockScreen can return the circles
     * to it.
     */
    float priority_base_scale = 0.65f;
    float regular_base_scale = 1.0f;
    public boolean show_priority = false;
    float current_base_scale = 1.0f;

    /**
     * While false, touching the target keeps its image as it is, and releaseTarget skips the
     * TransitionDrawable reversal that would otherwise restore it.
     */
    boolean usecrossfader = false;

    DataManager dataManager;

    /**
     * Picks the clock format and refresh period: with seconds the clock thread wakes every second,
     * without them every five seconds, and initialize also tightens the line spacing.
     */
    boolean useSeconds = false;
    /**
     * When set, closing a panel rebuilds the widgets through replace_all_widgets and a first-pass
     * layout instead of a plain relayout; the configuration exits set it and clear it again
     * themselves.
     */
    public boolean needs_rerender = false;

    boolean isOpen = false;

    LockScreenService activity;
    public int selectedpos;
    /**
     * Widget whose panel or context menu is open; null when neither is showing. wrappedMethod
     * brings all widgets back only while it is null, and resetInterstitial and dismissContextMenu
     * clear it.
     */
    public LockscreenWidget selected = null;
    /**
     * Option views of the open context menu, added by animateIn in slot order and cleared when the
     * ring is removed, so animateOut can fade them by index.
     */
    ArrayList context_options = new ArrayList();

    /**
     * True while a widget's full panel is open. Layout passes, priority rendering,
     * show_all_widgets and reposition_when_possible skip their work while it is set.
     */
    public boolean interstitial = false;
    /**
     * When true, the next layout pass places every widget at once, without animation;
     * wrappedMethod clears it at the end of a pass, and callers set it again before a full
     * rebuild.
     */
    boolean first = true;
    String TAG = "LayoutEngine";

    /**
     * Set by renderScreenBottom to half of big_size.
     */
    int center_offset = 300;

    /**
     * Vertical shift applied to the circles in the short-aspect branch of base_scale_circles; it
     * is recomputed from 0 on each call.
     */
    int hdiff = 0;

    /**
     * Keeps layout_circle from rebuilding the bottom controls on every pass; onResume clears it,
     * so they are rebuilt once after each resume.
     */
    public boolean bottom_rendered = false;
    /**
     * True from the start of layout_circle until 500 ms after a pass finishes, and it stays set
     * across the retries while the target is unmeasured; reposition_when_possible defers its work
     * while it is set.
     */
    public boolean pending_layout = false;

    TinyDB tinyDB;

    SharedPreferences mPrefs;

    CoordinateLayout coordinateLayout = new CoordinateLayout();
    /**
     * Bound to the main looper, so anything posted through runOnUiThread runs on the thread that
     * owns the views, whichever thread posts it.
     */
    Handler ui_handler;

    /**
     * Stores the collaborators, starts the clock thread and finds the target, icons, buttons and
     * clock in activity.tempView, so tempView must already be inflated. The root and circle
     * layouts are not looked up here; doRender does that, and renderClock depends on it having
     * done so.
     */
    public void initialize(LockScreenService activity, LockscreenController controller, ArrayList widgets) {
        this.activity = activity;

        this.controller = controller;
        this.widgets = widgets;
        ui_handler = new Handler((Looper.getMainLooper()));
        tinyDB = new TinyDB(activity);
        // Mode 0 opens the settings preferences privately; onResume and renderPriorityWindow
        // reopen the same file by name.
        mPrefs = activity.getSharedPreferences("SettingsPreferences", 0);

        // The thread refreshes the clock text right away and keeps asking for renderClock until it
        // has run once; onPause stops it, and doRender and onResume start a new one when the field
        // is null.
        myThread = new Thread(new CountDownRunner());
        myThread.start();

        target = (ImageView) this.activity.tempView.findViewById(R.id.target);
        settings_icon = (ImageView) this.activity.tempView.findViewById(R.id.settings_icon);
        action_icon = (ImageView) this.activity.tempView.findViewById(R.id.action_icon);
        done_icon = (Button) this.activity.tempView.findViewById(R.id.done_icon);
        cancel_icon = (Button) this.activity.tempView.findViewById(R.id.cancel_icon);
        // Before KitKat, on devices without a hardware menu key, the cancel and done buttons get
        // fresh layout params that pin them 40 dp in from the bottom corners, cancel on the right
        // and done on the left.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && !ViewConfiguration.get(this.activity).hasPermanentMenuKey()) {
            RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            cancelParams.bottomMargin = (int) Util.convertDpToPixel(40, this.activity);
            cancelParams.rightMargin = (int) Util.convertDpToPixel(40, this.activity);
            cancelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            cancelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            cancel_icon.setLayoutParams(cancelParams);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && !ViewConfiguration.get(this.activity).hasPermanentMenuKey()) {
            RelativeLayout.LayoutParams doneParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            doneParams.bottomMargin = (int) Util.convertDpToPixel(40, this.activity);
            doneParams.leftMargin = (int) Util.convertDpToPixel(40, this.activity);
            doneParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            doneParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            done_icon.setLayoutParams(doneParams);
        }
        clock = (TextView) this.activity.tempView.findViewById(R.id.clock);
        // setTextSize with a bare float takes scaled pixels, so the 60 follows the user's font
        // size setting.
        clock.setTextSize(clockTextSize);
        clock.setTextColor(Color.WHITE);
        clock.setBackgroundColor(Color.TRANSPARENT);
        // A starting offset only: renderClock replaces both translations once the clock has been
        // measured.
        clock.setTranslationY(Util.convertDpToPixel(10, this.activity));
        // Without seconds the clock shows fewer characters per line, and both line spacing values
        // are reduced to 90 % of what the view had.
        if (!useSeconds) {
            float extra = clock.getLineSpacingExtra();
            float mult = clock.getLineSpacingMultiplier();
            clock.setLineSpacing(extra * .9f, mult * .9f);
        }

        // The base listener reacts to nothing itself; only the double-tap listener set below does,
        // and TargetTouchListener feeds the target's touch events into this detector.
        targetGL = new GestureDetector.SimpleOnGestureListener();

        targetGestureDetector = new GestureDetector(this.activity, targetGL);

        targetGestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Returning true reports double taps and their events as handled; no other action
                // is taken on them.
                return true;
            }


            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return true;
            }
        });
    }

    public void hideClock(){
        clock.setVisibility(View.GONE);
    }

    /**
     * Set by renderClock outside configuration mode; while it is false the clock thread keeps
     * posting renderClock on every refresh.
     */
    boolean clockrendered = false;

    /**
     * Refreshes the priority window first, then, outside widget configuration mode, shows the
     * clock, hides the widget action buttons and fades the clock wrapper back from half to full
     * alpha. Needs mRootLayout, which doRender sets.
     */
    public void renderClock() {

        renderPriorityWindow();
        if (!Util.isWidgetConfigurationModeEnabled()) {
            clockrendered = true;

            clock.setVisibility(View.VISIBLE);
            if (hide_button != null)
                hide_button.setVisibility(View.GONE);
            if (remove_button != null)
                remove_button.setVisibility(View.GONE);

            if (dismiss_message != null)
                dismiss_message.setVisibility(View.GONE);

            // Reverses the 1 to .5 dimming in renderHideDismissButtons; fillAfter keeps the final
            // alpha once the 150 ms animation has ended.
            AlphaAnimation anim = new AlphaAnimation(.5f, 1f);
            anim.setDuration(150);
            anim.setFillAfter(true);
            mRootLayout.findViewById(R.id.clockwrapper).startAnimation(anim);


            // Posted because the clock has no size until layout; the runnable runs after the
            // current layout has been done.
            clock.post(new Runnable() {
                @Override
                public void run() {

                    // Skipped while unmeasured. Example: a clock 200 px high and 600 px wide gets
                    // translationY -100 + -50 = -150 and translationX -300, so it moves up by
                    // three quarters of its height and left by half its width.
                    if (clock.getHeight() != 0 && clock.getWidth() != 0){
                        clock.setTranslationY((-clock.getHeight() / 2) + (-clock.getHeight() / 4));
                        clock.setTranslationX(-clock.getWidth() / 2);
                    }

                }
            });
        }

    }

    /**
     * Swaps the clock for the Hide and Remove controls that belong to a pressed widget, dimming
     * the clock wrapper to half alpha. The button views are looked up on each call, which is what
     * makes the three button fields non-null for the other methods.
     */
    public void renderHideDismissButtons(LockscreenWidget w) {
        if (!Util.isWidgetConfigurationModeEnabled())
        {
            // The priority window would sit over the buttons; hidePriorityWindow saves its
            // visibility in nfvisibility so it can be restored later.
            if (show_priority) {
                hidePriorityWindow();
            }
            // Throws if tempView lacks these ids, since the lookups below are not checked for
            // null.
            hide_button = activity.tempView.findViewById(R.id.hide_button);
            remove_button = activity.tempView.findViewById(R.id.remove_button);
            dismiss_message = activity.tempView.findViewById(R.id.dismiss_message);

            if (clock != null)
                clock.setVisibility(View.GONE);

            hide_button.setVisibility(View.VISIBLE);
            remove_button.setVisibility(View.VISIBLE);

            AlphaAnimation anim = new AlphaAnimation(1f, .5f);
            anim.setDuration(150);
            anim.setFillAfter(true);
            mRootLayout.findViewById(R.id.clockwrapper).startAnimation(anim);

            RelativeLayout.LayoutParams remove_button_params = (RelativeLayout.LayoutParams) remove_button.getLayoutParams();
            RelativeLayout.LayoutParams hide_button_params = (RelativeLayout.LayoutParams) hide_button.getLayoutParams();

            // Messaging, content and phone widgets get a centred Remove with a label: NEXT for
            // content widgets and CLEAR for the other two.
            if ((w instanceof MessagingWidget) || (w instanceof ContentWidget) || (w instanceof PhoneWidget)) {

                if (w instanceof ContentWidget) {
                    ((TextView) dismiss_message).setText("NEXT");
                } else {
                    ((TextView) dismiss_message).setText("CLEAR");
                }

                // Dropping the right-align rule leaves centring as the only horizontal rule on the
                // button.
                remove_button_params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                remove_button_params.addRule(RelativeLayout.CENTER_HORIZONTAL);

                remove_button.setLayoutParams(remove_button_params);

                // Only the top margin of Hide is changed here; its params object is edited in
                // place rather than set again.
                hide_button_params.setMargins(0, (int) Util.convertDpToPixel(40, activity), 0, 0);

                remove_button.setVisibility(View.VISIBLE);
                dismiss_message.setVisibility(View.VISIBLE);

            } else {

                // Every other widget gets Remove on the right, 30 dp in and 40 dp down, matching
                // Hide's 30 dp left margin, and no label.
                remove_button_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                remove_button_params.setMargins(0, (int) Util.convertDpToPixel(40, activity),
                        (int)Util.convertDpToPixel(30, activity), 0);
                hide_button_params.setMargins( (int)Util.convertDpToPixel(30, activity),(int)Util.convertDpToPixel(40, activity), 0, 0);

                remove_button.setLayoutParams(remove_button_params);
                remove_button.setVisibility(View.VISIBLE);
                dismiss_message.setVisibility(View.GONE);
            }
        }
        else {
            // In configuration mode only Remove shows, centred. The label is set INVISIBLE rather
            // than GONE, so it still takes up its place in the layout.
            hide_button = activity.tempView.findViewById(R.id.hide_button);
            remove_button = activity.tempView.findViewById(R.id.remove_button);
            dismiss_message = activity.tempView.findViewById(R.id.dismiss_message);

            if (clock != null)
                clock.setVisibility(View.GONE);
            hide_button.setVisibility(View.GONE);
            remove_button.setVisibility(View.VISIBLE);

            AlphaAnimation anim = new AlphaAnimation(1f, .5f);
            anim.setDuration(150);
            anim.setFillAfter(true);
            mRootLayout.findViewById(R.id.clockwrapper).startAnimation(anim);

            RelativeLayout.LayoutParams remove_button_params = (RelativeLayout.LayoutParams) remove_button.getLayoutParams();
            RelativeLayout.LayoutParams hide_button_params = (RelativeLayout.LayoutParams) hide_button.getLayoutParams();

            remove_button_params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            remove_button_params.addRule(RelativeLayout.CENTER_HORIZONTAL);

            remove_button.setLayoutParams(remove_button_params);

            hide_button_params.setMargins(0, (int) Util.convertDpToPixel(40, activity), 0, 0);

            remove_button.setVisibility(View.VISIBLE);
            dismiss_message.setVisibility(View.INVISIBLE);

            hideConfigModeTitle();
        }
    }

    /**
     * With close false, shows the phone priority window and attaches a swipe listener that hides
     * it, then returns the nf_ll area, which is the last area found if the window lookup fails
     * now. With close true, hides the window, empties the area, restores the clock and returns
     * phoneView. nf is cleared on every call, so renderPriorityWindow looks the window up again.
     */
    public View getPriorityArea(boolean close){
        nf=null;
        if(!close) {
            if (nfvisibility == View.VISIBLE)
                nfvisibility = View.INVISIBLE;

            phoneView = (RelativeLayoutIntercept) activity.tempView.findViewById(R.id.priority_window);
            if (phoneView != null) {
                ImageView app_icon = (ImageView) activity.tempView.findViewById(R.id.nf_mess_icon);
                // The same white tint, 103 dp left shift and bring-to-front that
                // renderPriorityWindow applies on the messaging path.
                app_icon.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
                app_icon.setTranslationX((int) -Util.convertDpToPixel(103, activity));
                app_icon.bringToFront();
                phoneView.setIntercept(true);
                nfvisibility = View.VISIBLE;

                phoneView.setVisibility(nfvisibility);

                phone_priority_area = (ViewGroup) activity.tempView.findViewById(R.id.nf_ll);
                final View finalPhoneView = phoneView;
                // Swiping the phone window away hides both the area and the window; canDismiss
                // allows every swipe, and cancel and click do nothing.
                phone_sdtl = new MainSwipeDismissTouchListener(phoneView, null, new MainSwipeDismissTouchListener.DismissCallbacks() {
                    public boolean canDismiss(Object token) {
                        return true;
                    }

                    public void onDismiss(View view, Object token) {
                        phone_priority_area.setVisibility(View.GONE);
                        finalPhoneView.setVisibility(View.INVISIBLE);
                    }

                    public void onCancel(View view, Object token) {

                    }

                    public void onClick(Object token) {
                    }
                });

                phoneView.setOnTouchListener(phone_sdtl);


                // The phone path leaves show_priority false, so base_scale_circles still applies
                // the regular scale, and the next messaging render treats its messages as not yet
                // shown.
                show_priority = false;

                phone_priority_area.setVisibility(View.VISIBLE);
                phoneView.setVisibility(View.VISIBLE);

            }
            // Shows the area and the window again, including an area found on an earlier call.
            if (phone_priority_area != null) {
                nfvisibility = View.VISIBLE;

                phoneView.setVisibility(nfvisibility);
                phone_priority_area.setVisibility(View.VISIBLE);
            }
            return phone_priority_area;
        }
        else{
            // Nothing changes when no phone window was found by an earlier open call; phoneView is
            // returned either way.
            if (phoneView != null) {
                show_priority = false;
                mTransformedMatrix = null;
                nfvisibility = View.INVISIBLE;
                phoneView.setVisibility(nfvisibility);
                if (phone_priority_area != null)
                {
                    ((ViewGroup)phone_priority_area).removeAllViews();
                }
                // Sends the clock back to full size and alpha and to its 10 dp resting offset, the
                // same target every priority-close path uses.
                clock.animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f).translationY(Util.convertDpToPixel(10, activity));
                // base_scale_circles touches the circles root directly, so it only runs once
                // doRender has found it.
                if (mCirclesRootLayout != null){
                    base_scale_circles();
                }
            }
            return phoneView;
        }

    }

    /**
     * Decides whether the messaging priority window shows and changes the clock and circles to
     * match. Every exception is caught and dropped, so a missing view leaves the screen as it was
     * instead of failing the caller, which includes renderClock and every layout pass.
     */
    public void renderPriorityWindow() {
        try {
            // Configuration mode: the window is hidden and the circles go at once to the regular
            // scale with no shift.
            if (Util.isWidgetConfigurationModeEnabled()) {
                hidePriorityWindow();
                mCirclesRootLayout.setScaleX(regular_base_scale);
                mCirclesRootLayout.setScaleY(regular_base_scale);
                mCirclesRootLayout.setTranslationY(0);
            }
            else
            {
                // Skipped while a panel or context menu is open, because those set their own clock
                // and circle state; then the circles only get their base scale.
                if (mCirclesRootLayout != null && !interstitial && !context) {
                    mPrefs = activity.getSharedPreferences("SettingsPreferences", 0);
                    // With the navKey preference on, which is the default, the clock fades out
                    // behind the window; with it off the clock shrinks to 55 % and moves 8 dp up.
                    final boolean dAnim = mPrefs.getBoolean("navKey", true);

                    // If several messaging widgets are in the list, the last one in list order is
                    // used.
                    MessagingWidget m = null;
                    for (Object w : widgets) {
                        if (w instanceof MessagingWidget) {
                            m = (MessagingWidget) w;
                        }
                    }

                    // Outside a call the phone window references are dropped, so getPriorityArea
                    // builds a fresh window reference and listener the next time.
                    if (!activity.phoneStateListener.isRinging){
                        phoneView=null;
                        phone_sdtl=null;
                    }
                    // With no messaging widget and no call, the window closes and the clock and
                    // circles return to their regular state.
                    if (m == null && !activity.phoneStateListener.isRinging) {
                        show_priority = false;
                        mTransformedMatrix = null;
                        // nf may have been cleared by getPriorityArea, so it is looked up again
                        // before it is hidden.
                        if (nf==null)
                        {
                            nf = (RelativeLayoutIntercept) activity.tempView.findViewById(R.id.priority_window);
                        }
                        nfvisibility = View.INVISIBLE;
                        nf.setVisibility(nfvisibility);
                        clock.animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f).translationY(Util.convertDpToPixel(10, activity));
                        base_scale_circles();
                    } else if (!activity.phoneStateListener.isRinging) {


                        // Records whether the window was already showing before this call; below,
                        // that chooses between the first, animated display and a quiet refresh.
                        final boolean animated_priority = show_priority;

                        // show_priority only becomes true here; with no unseen messages it keeps
                        // the value it already had.
                        if (m.unseen_priority_count > 0) {
                            show_priority = true;
                        }
                        nf = (RelativeLayoutIntercept) activity.tempView.findViewById(R.id.priority_window);
                        if (nf != null) {
                            ImageView app_icon = (ImageView) activity.tempView.findViewById(R.id.nf_mess_icon);
                            app_icon.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP);
                            app_icon.setTranslationX((int) -Util.convertDpToPixel(103, activity));
                            app_icon.bringToFront();

                            // The window needs both stored priority messages and the flag; either
                            // one missing closes it instead.
                            if (m.priority_messages.size() > 0 && show_priority) {
                                nf.setIntercept(true);
                                nfvisibility = View.VISIBLE;
                                nf.setVisibility(nfvisibility);
                                final ViewGroup nf_ll = (ViewGroup) activity.tempView.findViewById((R.id.nf_ll));

                                // Swiping the window away hides it and returns the clock and
                                // circles to their regular state, undoing the steps below.
                                priority_sdtl = new MainSwipeDismissTouchListener(nf, null, new MainSwipeDismissTouchListener.DismissCallbacks() {
                                    public boolean canDismiss(Object token) {
                                        return true;
                                    }

                                    public void onDismiss(View view, Object token) {
                                        show_priority = false;
                                        nfvisibility = View.INVISIBLE;
                                        nf.setVisibility(nfvisibility);
                                        if (dAnim) {
                                            clock.animate().alpha(1.0f);
                                        } else {
                                            clock.animate().scaleX(1.0f).scaleY(1.0f).translationY(Util.convertDpToPixel(10, activity));
                                        }
                                        base_scale_circles();
                                    }

                                    public void onCancel(View view, Object token) {

                                    }

                                    public void onClick(Object token) {
                                    }
                                });

                                nf.setOnTouchListener(priority_sdtl);


                                // The same navKey choice as the dismiss callback above, run in the
                                // opposite direction.
                                if (dAnim) {
                                    clock.animate().alpha(0.0f);
                                } else {
                                    clock.animate().scaleX(.55f).scaleY(.55f).translationY(Util.convertDpToPixel(-8, activity));

                                }

                                // First showing: the messages appear with animation, and the
                                // circles shrink to the 0.65 priority scale and move 90 dp down to
                                // make room. The listener set here has empty callbacks, but it
                                // replaces any earlier listener on the circles' animator.
                                if (!animated_priority) {

                                    m.displayPriorityMessages(nf_ll, true);
                                    current_base_scale = priority_base_scale;
                                    mCirclesRootLayout.animate().scaleX(current_base_scale).scaleY(current_base_scale).translationY(Util.convertDpToPixel(90, activity)).setListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animator) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animator) {

                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animator) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animator) {

                                        }
                                    });
                                } else {
                                    // Already showing: the messages are redrawn without animation
                                    // and the circles stay where they are.
                                    m.displayPriorityMessages(nf_ll, false);
                                }

                                nf_ll.setVisibility(View.VISIBLE);
                            } else if (!activity.phoneStateListener.isRinging) {
                                show_priority = false;
                                mTransformedMatrix = null;
                                nfvisibility = View.INVISIBLE;
                                nf.setVisibility(nfvisibility);
                                clock.animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f).translationY(Util.convertDpToPixel(10, activity));
                                base_scale_circles();
                            }
                        }
                    }

                }
                else if (mCirclesRootLayout != null){
                    // A panel or context menu is open, or the circles root was not found;
                    // base_scale_circles here only acts on a circles root that exists.
                    base_scale_circles();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Saves the window's current visibility in nfvisibility before hiding it, so show_all_widgets
     * and dismissContextMenu can bring back exactly what was showing. Two calls in a row save
     * INVISIBLE the second time.
     */
    public void hidePriorityWindow(){
        View priority_window = activity.tempView.findViewById(R.id.priority_window);
        nfvisibility = priority_window.getVisibility();
        priority_window.setVisibility(View.INVISIBLE);
    }
    /**
     * Same save-and-hide, then at once puts the circles back at the regular scale with no vertical
     * shift, since the phone window no longer takes space.
     */
    public void hidePhonePriorityWindow(){
        View priority_window = activity.tempView.findViewById(R.id.priority_window);
        nfvisibility = priority_window.getVisibility();
        priority_window.setVisibility(View.INVISIBLE);
        if (mCirclesRootLayout != null) {
            mCirclesRootLayout.setScaleX(regular_base_scale);
            mCirclesRootLayout.setScaleY(regular_base_scale);
            mCirclesRootLayout.setTranslationY(0);

        }
    }



    /**
     * Clears the pressed look that a touch-down on done or cancel gave them.
     */
    final void resetBack(){

        done_icon.setSelected(false);
        cancel_icon.setSelected(false);
    }

    /**
     * Closes the tutorial dialog and hides both configuration title views.
     */
    public void hideConfigModeTitle(){
        activity.closeTutorialDialog();
        ((TextView)activity.tempView.findViewById(R.id.title_info)).setVisibility(View.GONE);
        ((TextView)activity.tempView.findViewById(R.id.title_edit)).setVisibility(View.GONE);
    }

    /**
     * Shows both configuration titles again.
     */
    public void showConfigModeTitle(){
        ((TextView) activity.tempView.findViewById(R.id.title_info)).setVisibility(View.VISIBLE);
        TextView t3=(TextView)activity.tempView.findViewById(R.id.title_edit);
        t3.setVisibility(View.VISIBLE);

        // An empty click listener still makes the title clickable, so taps on it stop there
        // instead of reaching the views behind it.
        t3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // If Remove is still up from renderHideDismissButtons, it is hidden and the clock wrapper
        // fades back to full alpha, undoing that method's dimming.
        if (remove_button!=null && remove_button.getVisibility()==View.VISIBLE){
            remove_button.setVisibility(View.GONE);
            AlphaAnimation anim = new AlphaAnimation(.5f, 1f);
            anim.setDuration(150);
            anim.setFillAfter(true);
            mRootLayout.findViewById(R.id.clockwrapper).startAnimation(anim);
        }
    }

    /**
     * Copies the removed and enabled widget lists to _temp keys, giving selectCancelButton a
     * snapshot it can restore through retrieveData(false).
     */
    public void storeDataTemporarily(){
        TinyDB tinyDB=new TinyDB(activity);
        ArrayList<String> remove_widgets=tinyDB.getListString("removed_widgets");
        ArrayList<Boolean> enable_widgets=tinyDB.getListBoolean("enabled_widgets");

        tinyDB.putListString("removed_widgets_temp",remove_widgets);
        tinyDB.putListBoolean("enabled_widgets_temp",enable_widgets);


    }

    /**
     * With isDone false, copies the _temp snapshot back over the live lists, dropping
     * configuration changes; with true, keeps the live lists and empties the snapshot.
     */
    public void retrieveData(boolean isDone){

        TinyDB tinyDB=new TinyDB(activity);
        if(!isDone){
            ArrayList<String> remove_widgets=tinyDB.getListString("removed_widgets_temp");
            ArrayList<Boolean> enable_widgets=tinyDB.getListBoolean("enabled_widgets_temp");

            tinyDB.putListString("removed_widgets",remove_widgets);
            tinyDB.putListBoolean("enabled_widgets",enable_widgets);
        }
        else{

            tinyDB.putListString("removed_widgets_temp",new ArrayList<String>());
            tinyDB.putListBoolean("enabled_widgets_temp",new ArrayList<Boolean>());

        }

    }

    /**
     * Leaves configuration mode keeping the changes: the snapshot is dropped, the flags force a
     * decor reset and a rebuild, and the widgets are replaced and laid out as a first pass before
     * the normal bottom controls come back.
     */
    final void selectWidgetConfigurationDone(){

        activity.showWallPaper();
        hideConfigModeTitle();
        retrieveData(true);

        // layout_circle runs decorReset while needs_decor_reset is set; setting
        // needs_repositioning false drops any repositioning that was waiting.
        needs_decor_reset=true;
        needs_rerender=true;
        needs_repositioning=false;
        // Switched off before renderClock and renderScreenBottom, because both branch on
        // configuration mode and would otherwise draw the configuration controls again.
        Util.setWidgetConfigurationMode(false);

        renderClock();
        renderScreenBottom();

        // Cleared because the rebuild is done right here, so a later panel dismissal doesn't
        // repeat it.
        needs_rerender=false;
        activity.wp.replace_all_widgets();
        // With first set, the new widgets are placed at their slots at once rather than animated
        // there.
        first=true;
        layout_circle();

        // The circles animate to the priority scale with its 90 dp shift, or to the regular scale
        // with none, depending on whether the priority window is up.
        if (show_priority){
            current_base_scale=priority_base_scale;
            mCirclesRootLayout.animate().scaleX(priority_base_scale).scaleY(priority_base_scale).translationY(Util.convertDpToPixel(90, activity));
        }
        else{
            current_base_scale=regular_base_scale;
            mCirclesRootLayout.animate().scaleX(current_base_scale).scaleY(current_base_scale).translationY(0);
        }

        // Swaps the done and cancel buttons for the normal target and icons.
        done_icon.setVisibility(View.GONE);
        cancel_icon.setVisibility(View.GONE);

        action_icon.setVisibility(View.VISIBLE);
        target.setVisibility(View.VISIBLE);
        settings_icon.setVisibility(View.VISIBLE);

    }

    /**
     * Leaves configuration mode discarding the changes: the removed and enabled lists come back
     * from the snapshot, widget_poses is rewritten from the service's latest widget order mapped
     * to names, and the widgets are rebuilt as in the done path. When that order is null,
     * widget_poses is left as it is.
     */
    public void selectCancelButton(){
        hideConfigModeTitle();
        retrieveData(false);
        activity.showWallPaper();
        TinyDB tinyDB = new TinyDB(activity);

        // Each widget type is turned into its name through DynamicWidgetPlacer, keeping the order
        // of getLatestWidgetList.
        ArrayList<String> coll = new ArrayList<String>();
        WidgetFactory.WidgetType wts[] = activity.getLatestWidgetList();
        if (wts != null) {
            for (WidgetFactory.WidgetType wt : wts) {
                String name = DynamicWidgetPlacer.widget_names_by_type.get(wt);
                coll.add(name);
            }
            tinyDB.putListString("widget_poses", coll);
        }
        needs_decor_reset=true;
        needs_rerender=true;
        needs_repositioning=false;
        Util.setWidgetConfigurationMode(false);

        renderScreenBottom();
        renderClock();
        needs_rerender=false;
        activity.wp.replace_all_widgets();
        first=true;
        layout_circle();

        if (show_priority){
            current_base_scale=priority_base_scale;
            mCirclesRootLayout.animate().scaleX(priority_base_scale).scaleY(priority_base_scale).translationY(Util.convertDpToPixel(90, activity));
        }
        else{
            current_base_scale=regular_base_scale;
            mCirclesRootLayout.animate().scaleX(regular_base_scale).scaleY(regular_base_scale).translationY(0);
        }

        done_icon.setVisibility(View.GONE);
        cancel_icon.setVisibility(View.GONE);

        action_icon.setVisibility(View.VISIBLE);
        target.setVisibility(View.VISIBLE);
        settings_icon.setVisibility(View.VISIBLE);
    }

    /**
     * Finds the three root layouts, measures the display, derives the big, medium and small tier
     * sizes and renders the clock. While the display reports a zero side it tries again every 200
     * ms; with no activity or tempView it returns without trying again.
     */
    public void doRender() {

        if (activity != null && activity.tempView != null) {

            mRootLayout = (ViewGroup) activity.tempView.findViewById(R.id.root);
            mCirclesRootLayout = (ViewGroup) activity.tempView.findViewById(R.id.real_circle);
            mRealRootLayout = (ViewGroup) activity.tempView.findViewById(R.id.real_root);

            mRootLayout.setOnClickListener(new View.OnClickListener() {
                /**
                 * Clicks close the context menu only while context is true.
                 */
                @Override
                public void onClick(View view) {
                    if (context) {
                        dismissContextMenu();
                    }
                }
            });

            // The shorter side becomes windowwidth and the longer windowheight. A square display
            // matches neither test and keeps the previous values.
            int orientation = Util.getDisplayWidth(activity);
            int height = Util.getDisplayHeight(activity);

            if (orientation > 0 && height > 0 && height > orientation) {
                windowwidth = orientation;
                windowheight = height;
            }

            if (orientation > 0 && height > 0 && orientation > height) {
                windowwidth = height;
                windowheight = orientation;
            }

            float aspectRatio = (((float) windowwidth) / windowheight) * 1;

            big_size = (int) (big_scale * windowwidth * aspectRatio);
            medium_size = (int) (medium_scale * windowwidth * aspectRatio);
            small_size = (int) (small_scale * windowwidth * aspectRatio);


            // With both sides known, each tier is a fraction of the width alone. Example at 1080
            // px: big 0.44984376 * 1080 = 485.8, truncated to 485; medium 237; small 226.
            if (windowwidth != 0 && windowheight != 0) {
                big_size = (int) (big_scale * windowwidth * 1.0f);
                medium_size = (int) (medium_scale * windowwidth * 1.0f);
                small_size = (int) (small_scale * windowwidth * 1.0f);


                renderClock();

                // onPause clears myThread, so rendering after a pause starts a new clock thread.
                if (myThread == null) {
                    myThread = new Thread(new CountDownRunner());
                    myThread.start();
                }

                for (Object w : widgets) {
                    if (w instanceof MessagingWidget) {
                        MessagingWidget m = (MessagingWidget) w;
                    }
                }
            } else {
                // The Handler is bound to the calling thread's looper, so the retry runs on the
                // thread that called doRender.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doRender();
                    }
                }, 200);
            }

        }
    }

    /**
     * Reads the platform's navigation_bar_height dimension by name and returns its pixel size;
     * returns 0 when no such resource exists.
     */
    public int getNavBarHeight() {
        Resources resources = activity.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Set to null whenever a priority-close path runs.
     */
    Matrix mTransformedMatrix;

    /**
     * The priority window as found by the phone path; renderPriorityWindow sets it to null
     * whenever no call is ringing.
     */
    public RelativeLayoutIntercept phoneView;

    /**
     * In scaled pixels, as initialize passes it to setTextSize.
     */
    final int clockTextSize = 60;

    /**
     * Builds the clock text off the main thread and posts only the setText call to it. The time
     * gets smaller colons and a small raised am/pm, then a newline and the date at a smaller size,
     * all in the light typeface loaded from assets on each call. On any exception the stack trace
     * is printed and the label keeps its old text.
     */
    public void doClockLayout() {
        try {
            SpannableString ss;
            // Spans use fixed offsets into h:mm:ssaa, moved one place for a two-digit hour. For
            // 9:05:07AM, length 9, the colons are at 1 and 4 and AM at 7 to 9; for 10:05:07AM,
            // length 10, each of those moves right by one.
            if (useSeconds) {
                Calendar cal = Calendar.getInstance();
                String dateFormat = getCurrentDateInSpecificFormat(cal);

                String time = new SimpleDateFormat("h:mm:ssaa").format(new Date());
                boolean is_double_digit = false;
                if (time.length() == 10)
                    is_double_digit = true;
                ss = new SpannableString(time + "\n" + dateFormat);
                Typeface typefaceLight = Typeface.createFromAsset(activity.getAssets(), "HelveticaNeue-Light.otf");

                ss.setSpan(new RelativeSizeSpan(.6f), 1 + (is_double_digit ? 1 : 0), 2 + (is_double_digit ? 1 : 0), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new RelativeSizeSpan(.6f), 4 + (is_double_digit ? 1 : 0), 5 + (is_double_digit ? 1 : 0), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new SuperscriptSpan(), 7 + (is_double_digit ? 1 : 0), 9 + (is_double_digit ? 1 : 0), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new RelativeSizeSpan(.3f), 7 + (is_double_digit ? 1 : 0), 9 + (is_double_digit ? 1 : 0), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Starts at the newline and covers the newline plus the date, hence the date
                // length plus 1.
                ss.setSpan(new RelativeSizeSpan(.3f), 9 + (is_double_digit ? 1 : 0), 9 + (is_double_digit ? 1 : 0) + dateFormat.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                // EXCLUSIVE_INCLUSIVE means text added at the end would also take the typeface.
                ss.setSpan(new CustomTypefaceSpan( typefaceLight), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            } else {
                Calendar cal = Calendar.getInstance();
                String dateFormat = getCurrentDateInSpecificFormat(cal);

                // Locale.ENGLISH keeps the digits and the am/pm marker in English whatever the
                // device locale.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                        "h:mm", Locale.ENGLISH);
                DateFormat df = new DateFormat();
                // Follows the device's 24-hour setting on every refresh, so changing that setting
                // shows up at the next tick.
                use24hr = df.is24HourFormat(activity);

                if (use24hr) {
                    simpleDateFormat = new SimpleDateFormat(
                            "HH:mm", Locale.ENGLISH);
                }

                Date d = new Date();

                String time = simpleDateFormat.format(d);
                String ampm = "";
                if (!use24hr) {
                    SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat(
                            "aa", Locale.ENGLISH);
                    ampm = simpleDateFormat2.format(d);
                }
                SpannableStringBuilder ssb = new SpannableStringBuilder(time);
                Typeface typefaceLight = Typeface.createFromAsset(activity.getAssets(), "HelveticaNeue-Light.otf");

                // The colon goes to 60 % size; it is at index 1 in 9:05 and index 2 in 21:05,
                // which is why its place is looked up instead of fixed.
                int colon = time.indexOf(':');
                ssb.setSpan(new RelativeSizeSpan(.6f), colon, colon + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                int start = ssb.length();

                // In 12-hour mode the marker goes right after the time: 9:05 plus AM puts the
                // raised, 30 % span over indexes 4 to 6.
                if (ampm.length() > 0) {
                    ssb.append(ampm);
                    ssb.setSpan(new SuperscriptSpan(), start, start + ampm.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ssb.setSpan(new RelativeSizeSpan(.3f), start, start + ampm.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                }

                int start_datelen = ssb.length();

                // In 24-hour mode the date gets a leading space; the span length below is measured
                // after this, so the space is covered too.
                if (use24hr) {
                    dateFormat = " " + dateFormat;
                }

                ssb.append("\n" + dateFormat);

                // Covers the newline and the date at 20 % size, from the end of the time to the
                // end of the text.
                ssb.setSpan(new RelativeSizeSpan(.2f), start_datelen, start_datelen + dateFormat.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                ssb.setSpan(new CustomTypefaceSpan(typefaceLight), 0, ssb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                // Converted so that both branches hand the same type to the posted runnable.
                ss = SpannableString.valueOf(ssb);
            }


            // A final copy is needed for the anonymous runnable to capture it.
            final SpannableString text = ss;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    clock.setText(text);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set by doClockLayout in the minutes branch; the seconds branch does not read it.
     */
    boolean use24hr = true;

    /**
     * Formats the day as weekday, full month name and day number, with the ordinal suffix put in
     * quotes so SimpleDateFormat prints it as literal text. This format uses the default locale,
     * unlike the time formats above.
     */
    private String getCurrentDateInSpecificFormat(Calendar currentCal) {
        String day = getDayNumberSuffix(currentCal.get(Calendar.DAY_OF_MONTH));
        String currentDate = new SimpleDateFormat("EEEE, MMMM d'" + day + "'")
                .format(currentCal.getTime());
        return currentDate;
    }

    /**
     * 11, 12 and 13 return th before the last digit is checked, so 12 gives th while 22 gives nd,
     * 31 gives st and 23 gives rd.
     */
    private String getDayNumberSuffix(int day) {
        if (day >= 11 && day <= 13) {
            return "th";
        }
        switch (day % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    public void setDataManager(DataManager dataManager) {
        this.dataManager = dataManager;
    }

    /**
     * Posts to the main looper, so calls from the clock thread reach the views on the main thread;
     * even a call made on the main thread runs later, not right away.
     */
    public void runOnUiThread(Runnable r) {
        ui_handler.post(r);
    }

    /**
     * Pixel size from the widget's pos and the current mode's tier sets. Example at windowwidth
     * 1080: big 0.44984374 * 1080 = 485.8, rounded to 486; small 0.21984374 * 1080 = 237.4, giving
     * 237; any other pos, medium included, 0.27984374 * 1080 = 302.2, giving 302. Returns 0 until
     * doRender sets windowwidth.
     */
    public int getWidgetSize(LockscreenWidget w) {
        float factor;

        // Size factors relative to the window width for big, small and regular positions
        if (coordinateLayout.big_indices.contains(w.pos)) {
            factor = 0.28984374f + .16f;
        } else if (coordinateLayout.small_indices.contains(w.pos)) {
            factor = 0.28984374f - .07f;
        } else {
            factor = 0.28984374f - .01f;
        }


        return Math.round(factor * windowwidth * 1.0f);
    }

    /**
     * Makes the widget visible and attaches its view to the circles root unless it is already a
     * child there; scaling and placing it is left to the layout pass.
     */
    public void addWidget(LockscreenWidget w) {

        Log.e("LayoutEngine", "addWidget - Setting visibility to VISIBLE for widget " + w.getClass().getName());

        w.setVisibility(View.VISIBLE);
        w.widget_view.invalidate();
        // Checking the index first avoids adding the same view twice, which would throw.
        if (mCirclesRootLayout.indexOfChild(w.widget_view) == -1) {
            mCirclesRootLayout.addView(w.widget_view);
        }

    }

    /**
     * Moves a view from its current margins to (x, y) over 200 ms and, when sf and new_sf differ,
     * grows its story_view from base_story_size * sf to base_story_size * new_sf at the same pace.
     * When position and scale already match, nothing happens and onDone is never run.
     */
    public void animateTo(final View view, final int x, final int y, final float sf, final float new_sf, final Runnable onDone) {
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        final int start_x = params.leftMargin;
        final int start_y = params.topMargin;
        if (x != start_x || y != start_y || sf != new_sf) {
            int old_width = (int) (base_story_size * sf);
            int old_height = (int) (base_story_size * sf);
            int new_width = (int) (base_story_size * new_sf);
            int new_height = (int) (base_story_size * new_sf);
            if (new_sf != sf) {
                Log.e(TAG, "Animating from " + old_width + "," + old_height + " to " + new_width + "," + new_height);
            }
            // Passing 0 removes horizontal centring, so only the margins position the view.
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);

            final View inner = view.findViewById(R.id.story_view);
            // With no scale change, story_view is sized once up front rather than on every frame.
            if (inner != null && new_sf == sf) {
                RelativeLayout.LayoutParams _params = (RelativeLayout.LayoutParams) inner.getLayoutParams();
                _params.width = (int) (base_story_size * sf);
                _params.height = (int) (base_story_size * sf);
                inner.setLayoutParams(_params);
            }

            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // Margins step with the interpolated time; right and bottom stay the negatives
                    // of left and top, the same pairing moveTo uses.
                    params.leftMargin = (int) (start_x + (x - start_x) * interpolatedTime);
                    params.topMargin = (int) (start_y + (y - start_y) * interpolatedTime);
                    params.rightMargin = -params.leftMargin;
                    params.bottomMargin = -params.topMargin;
                    if (inner != null && new_sf != sf) {
                        RelativeLayout.LayoutParams _params = (RelativeLayout.LayoutParams) inner.getLayoutParams();
                        // Example: from sf 1 to 1.5 with a base of 240, story_view is 240 px at
                        // the start, 300 at halfway and 360 at the end; the interpolator briefly
                        // carries it past both ends.
                        float current_sf = sf + (new_sf - sf) * interpolatedTime;
                        _params.width = (int) (base_story_size * current_sf);
                        _params.height = (int) (base_story_size * current_sf);
                        inner.setLayoutParams(_params);
                    }
                    view.setLayoutParams(params);
                }
            };
            // Tension 1 gives a small backward pull before the move and a small overshoot past the
            // target at the end.
            a.setInterpolator(new AnticipateOvershootInterpolator(1));
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (onDone != null) {
                        onDone.run();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // onDone runs from onAnimationEnd, after the last frame has set the final margins.
            a.setDuration(200);
            view.startAnimation(a);
        }
    }

    public void invalidate() {
        mRootLayout.invalidate();
    }

    /**
     * Starts a layout pass: runs a pending decor reset, then waits for the target to be measured,
     * trying again every second until it is, because the bottom controls use its size.
     * pending_layout is set at once and stays set through the retries.
     */
    public void layout_circle() {
        pending_layout = true;
        Log.e(TAG, "layout_circle called");
        if (needs_decor_reset) {
            decorReset();
        }

        targetwidth = target.getWidth();
        targetheight = target.getHeight();

        // The retry Handler is bound to the calling thread's looper.
        if (targetwidth == 0 || targetheight == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    layout_circle();
                }
            }, 1000);
        } else {
            // The bottom controls are rebuilt on the first pass after each resume only.
            if (!bottom_rendered) {
                bottom_rendered = true;
                renderScreenBottom();
            }
            wrappedMethod();
        }
    }

    /**
     * Derives regular_base_scale from the display's height-to-width ratio and, unless the priority
     * window owns the scale, applies it and a vertical shift to the circles at once. Example: 1280
     * x 800 gives 1.6, below 1.75, so the scale is 1.6 / 1.78 = 0.899; 1920 x 1080 gives 1.778, so
     * the scale becomes 1, or .91 on displays under 1000 px tall.
     */
    public void base_scale_circles() {

        float aspectRatio = (((float) Util.getDisplayHeight(LockScreenService.mContext)) / Util.getDisplayWidth(LockScreenService.mContext));
        int minustranslate = 0;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && !ViewConfiguration.get(activity).hasPermanentMenuKey()) {
        }
        regular_base_scale = aspectRatio / 1.78f;
        if (aspectRatio < 1.75f) {

            // Before KitKat, without a menu key, hdiff moves the circles up by half the height the
            // scale removes plus 15 dp; displays under 1000 px tall move up a further 10 dp.
            hdiff = 0;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && !ViewConfiguration.get(activity).hasPermanentMenuKey()) {
                hdiff = (int) -(Util.getDisplayHeight(LockScreenService.mContext) - (regular_base_scale * Util.getDisplayHeight(LockScreenService.mContext))) / 2;
                hdiff += Util.convertDpToPixel(-15, activity);


            }
            if (Util.getDisplayHeight(LockScreenService.mContext) < 1000) {
                hdiff += Util.convertDpToPixel(-10, activity);
            }
            // While the priority window shows, only regular_base_scale is updated; the circles
            // keep the priority scale renderPriorityWindow gave them.
            if (!show_priority) {
                current_base_scale = regular_base_scale;
                mCirclesRootLayout.setScaleX(regular_base_scale);
                mCirclesRootLayout.setScaleY(regular_base_scale);
                mCirclesRootLayout.setTranslationY(hdiff);
            }
        } else {
            // Tall displays ignore the ratio and use full scale, moved 30 dp up before KitKat
            // without a menu key.
            regular_base_scale = 1f;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && !ViewConfiguration.get(activity).hasPermanentMenuKey()) {
                minustranslate = (int) (minustranslate + Util.convertDpToPixel(-30, activity));
            }
            if (Util.getDisplayHeight(LockScreenService.mContext) < 1000) {
                regular_base_scale = .91f;

            }

            if (!show_priority) {
                current_base_scale = regular_base_scale;
                mCirclesRootLayout.setScaleX(regular_base_scale);
                mCirclesRootLayout.setScaleY(regular_base_scale);
                mCirclesRootLayout.setTranslationY(minustranslate);
            }
        }
    }

    /**
     * Restores state when the lock screen comes back: reads the layout mode, clears the paused,
     * bottom and panel flags, restarts the clock thread and brings widgets back if a layout
     * already ran. It then removes app widget overlays, may place a messaging widget, hides the
     * tutorial panels, resets any open panel, lays out again and turns clipping off.
     */
    public void onResume() {

        mPrefs = activity.getSharedPreferences("SettingsPreferences", 0);

        // The saved mode picks one of CoordinateLayout's three arrangements and its tier sets; 0,
        // the default, is the circular one.
        int mode = mPrefs.getInt("layoutMode", 0);
        coordinateLayout.setMode(mode);


        paused = false;
        bottom_rendered = false;
        interstitial = false;
        // onPause set the thread to null, so a new one is started here.
        if (myThread == null) {
            myThread = new Thread(new CountDownRunner());
            myThread.start();
        }

        // Skipped before the first layout pass, which shows each widget itself.
        if (!first) {
            Log.e(TAG, "show all widgets called from onResume - previous layout_circle pass called");
            show_all_widgets();

        }
        boolean messaging_shown = false;
        for (Object w : widgets) {
            if (w instanceof MessagingWidget) {
                MessagingWidget m = (MessagingWidget) w;
                m.onResume();
                messaging_shown = true;
            }
            // App widget overlays left from a context menu are taken off the real root.
            if (w instanceof AppWidget) {
                final ViewGroup rootView = (ViewGroup) activity.tempView.findViewById(R.id.real_root);

                Log.e("LayoutEngine", "contextMenuDismissed, removing overlay");
                View overlay = ((AppWidget) w).overlay;

                if (overlay != null && overlay.getParent() != null) {
                    rootView.removeView(overlay);
                }
            }
        }
        // With no messaging widget present but a current notification from a package
        // MessagingWidget listens to, a messaging widget is put in place through override_widget.
        if (!messaging_shown) {
            boolean can_get_messages = false;
            for (Object o : dataManager.notificationList) {
                NotificationItem _ni = (NotificationItem) o;

                if (MessagingWidget.toListen.contains(_ni.package_name)) {
                    can_get_messages = true;
                }
            }

            if (can_get_messages) {

                activity.wp.override_widget(WidgetFactory.WidgetType.MESSAGING_WIDGET);
            }
        }


        View overlayContainer = activity.tempView.findViewById(R.id.tut_top_panel);

        if (overlayContainer != null) {

            (overlayContainer).setVisibility(View.GONE);
        }


        View hintView = activity.tempView.findViewById(R.id.tut_top_chat_panel);
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
        }

        // Failures are ignored so the rest of the resume still runs.
        try {
            resetInterstitial();
        } catch (Exception ex) {
        }

        if (widgets.size() > 0 && LockScreenService.rendered) {
            Log.e(TAG, "Calling layout_circle from onResume()");
            layout_circle();
        }
        // Clipping off lets scaled and moved circles draw outside their parents' bounds;
        // showContextMenu turns it on and dismissContextMenu turns it off again.
        if (mRootLayout != null)
            mRootLayout.setClipChildren(false);
        if (mRealRootLayout != null)
            mRealRootLayout.setClipChildren(false);
        if (mCirclesRootLayout != null)
            mCirclesRootLayout.setClipChildren(false);

        cleanupDanglingViews();
    }

    /**
     * Hides the widget and detaches its view from the circles root; the widget list itself is not
     * changed.
     */
    public void removeWidget(LockscreenWidget w) {

        Log.e("LayoutEngine", "removeWidget - Setting visibility to GONE for widget " + w.getClass().getName());

        w.setVisibility(View.GONE);
        w.widget_view.invalidate();
        mCirclesRootLayout.removeView(w.widget_view);
    }

    /**
     * Sets paused so show_interstitial skips its circular reveal, stops the clock thread and
     * closes any context menu. An interrupted thread's loop ends, so onResume has to start a new
     * one.
     */
    public void onPause() {
        paused = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        }, 1000);
        // interrupt wakes the thread from its sleep, and its catch then ends the loop.
        if (myThread != null) {
            myThread.interrupt();
            myThread = null;
        }

        dismissContextMenu();

    }

    /**
     * Unregisters the data listeners and sets the widget classes' static fields to null, so they
     * no longer point at this screen's instances.
     */
    public void onDestroy() {
        if (dataManager != null) {
            dataManager.unregisterListeners();
        }

        MessagingWidget.instance = null;
        NotificationWidget.instance = null;
        SettingsWidget.settings = null;
        SettingsWidget.activity = null;
    }

    /**
     * Closes the lock screen first, then asks the system for the still-image camera.
     */
    public void launchCamera() {

        closeLockScreen();
        Intent _intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        // NEW_TASK is needed when startActivity is called from a context that is not an Activity.
        _intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(_intent);
    }

    public void launchSettings() {
        closeLockScreen();
        Intent i = new Intent(activity, LockScreenSettingsActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(i);

    }

    /**
     * Inserts at child index 1.
     */
    public void insert_widget(LockscreenWidget w) {
        insert_widget(w, 1);
    }

    /**
     * Sizes the widget for its pos, detaches its view from any old parent and adds it to the
     * circles root at index, or at the end when index is past the child count. On Lollipop and
     * later its story_view gets an elevation of 16.
     */
    public void insert_widget(LockscreenWidget w, int index) {

        Log.e(TAG, "LockScreenService - Inserting widget " + w.getClass().getName() + " at position "+index);

        scaleWidget(w);


        // A view can have only one parent; adding it while it is still attached elsewhere would
        // throw.
        if (w.widget_view.getParent() != null) {
            ((ViewGroup) w.widget_view.getParent()).removeView(w.widget_view);
        }

        // The circles root may still be null when widgets are inserted before doRender has run.
        if (mCirclesRootLayout == null) {
            mCirclesRootLayout = (ViewGroup) activity.tempView.findViewById(R.id.real_circle);
        }

        // An index past the child count would throw in addView, so such a widget is added at the
        // end.
        if (index > mCirclesRootLayout.getChildCount()) {
            mCirclesRootLayout.addView(w.widget_view);
        } else {
            mCirclesRootLayout.addView(w.widget_view, (int) index);

        }
        // Elevation needs API 21; story_view must exist in every widget view, as it is not checked
        // for null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            w.widget_view.findViewById(R.id.story_view).setElevation(16);
        }
    }

    /**
     * Places a view at (x, y) through its margins, with right and bottom set to their negatives,
     * removes horizontal centring and sizes story_view to base_story_size * sf, e.g. 120 px for sf
     * 0.5.
     */
    public void moveTo(final View view, int x, int y, float sf) {

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.leftMargin = (int) x;
        params.topMargin = (int) y;
        params.rightMargin = -((int) x);
        params.bottomMargin = -((int) y);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);

        view.setLayoutParams(params);

        View v = view.findViewById(R.id.story_view);
        if (v != null) {
            RelativeLayout.LayoutParams _params = (RelativeLayout.LayoutParams) v.getLayoutParams();
            _params.width = (int) (base_story_size * sf);
            _params.height = (int) (base_story_size * sf);
            v.setLayoutParams(_params);
        }

    }

    /**
     * Position-only form; it does nothing while the view has no layout params yet.
     */
    public void moveTo(final View view, int x, int y) {

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        if (params != null) {
            Log.e("LockScreenService", "Setting margin to " + x + "," + y );
            params.leftMargin = (int) x;
            params.topMargin = (int) y;
            params.rightMargin = -((int) x);
            params.bottomMargin = -((int) y);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
            view.setLayoutParams(params);

        }
    }

    /**
     * Pixel side that the sf scale factors multiply in moveTo, scaleTo and animateTo.
     */
    public static int base_story_size = 240;

    public void scaleTo(final View view, float sf) {
        View v = view.findViewById(R.id.story_view);
        if (v != null) {
            RelativeLayout.LayoutParams _params = (RelativeLayout.LayoutParams) v.getLayoutParams();
            _params.width = (int) (base_story_size * sf);
            _params.height = (int) (base_story_size * sf);
            v.setLayoutParams(_params);
        }

    }

    /**
     * Changes the widget's size to getWidgetSize's value only when the two differ and the new one
     * is non-zero, so nothing changes before the window is measured. When the widget view has
     * layout params their width and height are edited in place; when it has none, story_view gets
     * new square params instead.
     */
    public void scaleWidget(LockscreenWidget w) {
        final FrameLayout inner = (FrameLayout) w.widget_view.findViewById(R.id.story_view);
        int targetsize = getWidgetSize(w);

        if (targetsize != w.getSize()) {
            if (targetsize != 0) {
                w.setSize(targetsize);
                Log.e(TAG, "WidgetSize - windowWidth: " + windowwidth);
                Log.e(TAG, "WidgetSize - windowHeight: " + windowheight);
                Log.e(TAG, "WidgetSize - set scale factor for widget: " + w.sf);
                Log.e(TAG, "WidgetSize - resultant: " + targetsize);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) w.widget_view.getLayoutParams();
                if (params != null) {
                    params.height = targetsize;
                    params.width = targetsize;
                } else {
                    inner.setLayoutParams(new RelativeLayout.LayoutParams(targetsize, targetsize));
                }
            }
        }
    }


    boolean needs_decor_reset = false;

    /**
     * Turns on the blocker windows and hides the system bars on tempView, then clears the flag so
     * layout_circle runs it once per request.
     */
    public void decorReset() {

        activity.enableBlockerWindows();

        needs_decor_reset = false;

        // The immersive flag needs API 19, so older releases get the low-profile fullscreen flags
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.tempView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE);


        } else {
            activity.tempView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * The layout pass itself: refreshes the priority window, sorts widgets by pos, computes each
     * widget's coordinates for the current mode and moves it there, all at once on a first pass
     * and animated otherwise. It ends by rescaling the circles, clearing first and scheduling the
     * end of pending_layout and any deferred repositioning.
     */
    final void wrappedMethod() {
        renderPriorityWindow();
        // On later passes with no panel and no selection, hidden widgets come back, panel
        // leftovers are reset and the tutorial panels are hidden.
        if (!first && !interstitial && selected == null) {
            Log.e(TAG, "Show all widgets called from layout_circle");
            show_all_widgets();
            resetInterstitial();

            View wb = activity.tempView.findViewById(R.id.tut_top_panel);

            if (wb != null) {
                wb.setVisibility(View.GONE);
            }

            wb = activity.tempView.findViewById(R.id.tut_top_chat_panel);

            if (wb != null) {
                wb.setVisibility(View.GONE);
            }
        }

        // The clock fades back in over 150 ms unless the priority window holds it hidden or
        // shrunk.
        if (!show_priority) {
            if (interstitial || clock.getAlpha() != 1.0f) {
                clock.animate().setDuration(150).alpha(1.0f);
            }
        }

        // After sorting, list order is slot order; Collections.sort is stable, so widgets with
        // equal pos keep their relative order.
        Collections.sort(widgets, new Comparator() {
            public int compare(Object o1, Object o2) {

                int op1 = ((LockscreenWidget) o1).pos;
                int op2 = ((LockscreenWidget) o2).pos;
                if (op1 > op2) {
                    return 1;
                } else if (op1 < op2) {
                    return -1;
                }
                return 0;
            }
        });

        // The ring radius leaves room for half a big tile plus 5 dp; a big_size of 485 gives 242
        // px, from integer division, plus the 5 dp in pixels.
        float radius = (big_size / 2) + Util.convertDpToPixel(5, activity);

        Log.e(TAG, "LockScreenService - Calculated circle radius: " + radius);

        final Handler _h = new Handler();

        for (int indx = 0; indx < widgets.size(); indx++) {
            final LockscreenWidget w = (LockscreenWidget) widgets.get(indx);
            final View v = w.widget_view;
            Log.e(TAG, "At position " + w.pos + " rendering " + w.getClass().getName());
            Coords c = coordinateLayout.get_coords(w, radius);

            final int x = c.x;
            final int y = c.y;

            final int size_scale = getWidgetSize(w);

            if (w.cur_sf != w.sf) {
                Log.e(TAG, "Returning scale of widget to " + w.sf + " from " + w.cur_sf);
            }

            // First pass: every widget jumps to its slot, fully visible, and is sized and
            // formatted straight away.
            if (first) {

                moveTo(v, x, y);
                w.showText();
                v.setVisibility(View.VISIBLE);
                v.setAlpha(1.0f);

                scaleWidget(w);
                Log.e(TAG, "Showing widget on first layout pass " + w.getClass().getName() + " at position " + w.pos + " coords " + (x + (w.getSize() / 2)) + "," + (y + (w.getSize() / 2)));
                Log.e(TAG, "Widget radius: " + w.getSize() / 2);

                // needsFormat is cleared after formatting so later passes don't format again.
                if (w.needsFormat) {
                    w.formatWidgetInfo();
                    w.needsFormat = false;
                }
                cleanupDanglingViews();
            } else {
                // The widget whose panel was open plays a closing circular reveal on the panel,
                // from the screen width down to 0 around the widget's centre, and the panel is
                // hidden at the end; any failure is ignored.
                if (w == selected) {
                    interstitial = false;
                    final View root = mRootLayout.findViewById(R.id.linear_layout);
                    if (root != null && root.getParent() != null && w.widget_view != null && w.widget_view.getParent() != null) {
                        try {

                            SupportAnimator animator =
                                    ViewAnimationUtils.createCircularReveal(root, ((int) w.widget_view.getX()) + (w.getSize() / 2), ((int) w.widget_view.getY()) + (w.getSize() / 2), windowwidth, 0f);
                            animator.addListener(new SupportAnimator.AnimatorListener() {
                                @Override
                                public void onAnimationStart() {
                                    root.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd() {
                                    root.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationCancel() {

                                }

                                @Override
                                public void onAnimationRepeat() {

                                }
                            });

                            animator.start();
                        } catch (Exception ex) {

                        }
                    }

                }

                if (v.getVisibility() != View.VISIBLE) {
                    v.setVisibility(View.VISIBLE);
                }

                // A widget flagged for re-render that already has a position animates from where
                // it is drawn. A widget at x or y exactly 0 counts as unplaced and takes the plain
                // path.
                if (w.needsRender && w.widget_view.getX() != 0 && w.widget_view.getY() != 0) {

                    Log.e(TAG, w.getClass().getName() + " - taking path needsRender && getX()!=0 && getY()!=0");

                    Log.e(TAG, "Cancelling prior animation on widget");
                    v.animate().cancel();
                    v.setScaleX(1);
                    v.setScaleY(1);

                    // Offset from where the widget is drawn to its slot, plus half the size
                    // change, because scaling happens around the view's centre. Example: shrinking
                    // from 300 to 240 px gives scaleTo 0.8 and adds (240 - 300) / 2 = -30 px on
                    // each axis.
                    int x_change = (int) (x - (w.widget_view.getX() + w.widget_view.getTranslationX()) +
                            (size_scale - w.size) / 2);
                    int y_change = (int) (y - (w.widget_view.getY() + w.widget_view.getTranslationY()) +
                            (size_scale - w.size) / 2);
                    Log.e(TAG, "Moving widget " + w.pos + " - " + w.getClass().getName() + " to position " + w.pos + " at " + x + "," + y + " from old coords " +
                            (w.widget_view.getX() + w.widget_view.getTranslationX()) + "," + (w.widget_view.getY() + w.widget_view.getTranslationY()) + " - poschange " + x_change + "," + y_change);

                    Log.e(TAG, "Scaling widget " + w.pos + " - " + w.getClass().getName() + " from " + w.size + " to " + size_scale);

                    float scaleTo = (float) size_scale / w.size;

                    // Cleared before the animation, so a pass run during it takes the plain path.
                    w.needsRender = false;

                    final int old_color = w.mColor;
                    final int new_color = w.getColor();

                    final ArgbEvaluator argb = new ArgbEvaluator();

                    ViewPropertyAnimator va = v.animate().scaleX(scaleTo).scaleY(scaleTo).translationX(x_change).translationY(y_change).setInterpolator(new AnticipateOvershootInterpolator(1)).setDuration(600).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        // At the end the transform is dropped and the same spot is set as margins,
                        // then the size is applied to the layout, so the view looks the same while
                        // its layout catches up.
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            v.setScaleX(1);
                            v.setScaleY(1);
                            v.setTranslationX(0);
                            v.setTranslationY(0);
                            moveTo(v, x, y);
                            if (size_scale != w.size) {
                                scaleWidget(w);
                            }
                            w.cur_sf = w.sf;
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    // ViewPropertyAnimator's update listener needs API 19. On each frame the
                    // centre image is tinted with the colour between the old and the new one.
                    if (Build.VERSION.SDK_INT >= 19) {
                        va.setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {

                                int color = (Integer) argb.evaluate(animation.getAnimatedFraction(),
                                        old_color,
                                        new_color

                                );
                                ImageView center = (ImageView) w.widget_view.findViewById(R.id.center_color);
                                if (center != null) {
                                    center.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                                }
                            }
                        });
                    }
                } else {

                    // Plain path: no re-render flag, or the widget has not been placed yet.
                    Log.e(TAG, w.getClass().getName() + " - taking path !needsRender || getX()==0 || getY()==0");

                    int x_change = (int) (x - (w.widget_view.getX()));
                    int y_change = (int) (y - (w.widget_view.getY()));

                    // A widget already at its slot is left alone. Otherwise running animations
                    // stop, except on the selected widget, the transform animates back to identity
                    // and moveTo sets the new margins at once.
                    if (x_change!=0 || y_change!=0) {

                        if (w != selected){
                            Log.e(TAG, "Cancelling current animation");
                            v.animate().cancel();
                        }
                        v.animate().scaleX(1).scaleY(1).translationX(0).translationY(0).setInterpolator(new AnticipateOvershootInterpolator(1)).setDuration(600);

                        moveTo(w.widget_view, x, y);
                        w.setCurrentScaleFactor(w.sf);
                    }
                    // The size is checked separately, so a widget that did not move still gets
                    // resized.
                    if (size_scale != w.size) {
                        scaleWidget(w);
                    }

                    if (w.needsFormat) {
                        w.formatWidgetInfo();
                        w.needsFormat = false;
                    }
                }
            }
        }

        // Run after the moves so the circles' scale matches the current priority state.
        base_scale_circles();
        first = false;

        Log.e("LayoutEngine", "Finished layout_circle pass");

        // pending_layout stays set for 500 ms after the pass, so reposition_when_possible keeps
        // deferring until the animations have settled.
        _h.postDelayed(new Runnable() {
            @Override
            public void run() {
                pending_layout = false;
            }
        }, 500);

        // A repositioning requested during the pass runs a second after it.
        _h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (needs_repositioning) {
                    needs_repositioning = false;
                    reposition_when_possible();
                }
            }
        }, 1000);

    }

    /**
     * Set by reposition_when_possible when it has to wait; the end of the next layout pass checks
     * and clears it.
     */
    boolean needs_repositioning = false;

    /**
     * Repositions all widgets at once when no layout pass, panel or context menu is in progress;
     * otherwise it sets a flag that a layout pass checks a second after it ends, so the request
     * waits until some layout pass runs.
     */
    public void reposition_when_possible() {
        if (!pending_layout && !interstitial && !context) {
            activity.wp.reposition_all_widgets();
        } else {
            needs_repositioning = true;

        }
    }

    /**
     * True for 500 ms after a context menu opens; during that time resetInterstitial does nothing
     * and a second showContextMenu call is ignored.
     */
    boolean block_context=false;
    /**
     * Closes an open context menu if there is one; otherwise takes down the open panel: cover and
     * hint windows go when the screen is unlocked, the settings icon gets its normal image back,
     * the temp circles are emptied and the story panel is cleared back to its default look. An
     * exception stops the rest without being reported.
     */
    public void resetInterstitial() {

        if (!block_context) {
            if (context) {
                dismissContextMenu();
            } else {
                try {
                    // Cover and hint windows are only removed once the screen is unlocked.
                    if (!LockScreenService.isLocked) {
                        ViewGroup cover_window = (ViewGroup) activity.tempView.findViewById(R.id.cover_window);
                        if (cover_window != null){
                            cover_window.setVisibility(View.GONE);
                            cover_window.removeAllViews();
                        }
                        View hintView = activity.tempView.findViewById(R.id.overlay_window);
                        if (hintView != null) {
                            hintView.setVisibility(View.GONE);
                        }
                        hintView = activity.tempView.findViewById(R.id.hint_panel);
                        if (hintView != null) {
                            hintView.setVisibility(View.GONE);
                        }
                    }
                    ((ImageView) settings_icon).setImageResource(R.drawable.settings);

                    ViewGroup cirlces_temp_view = (ViewGroup) activity.tempView.findViewById(R.id.temp_circles);

                    cirlces_temp_view.setVisibility(View.GONE);
                    cirlces_temp_view.removeAllViews();

                    // selected is cleared only when the story panel exists; without it the widget
                    // stays selected.
                    ViewGroup nlinearParent = ((ViewGroup) activity.tempView.findViewById(R.id.story_parent));
                    if (nlinearParent != null) {
                        nlinearParent.setBackgroundResource(R.drawable.border);
                        Drawable d = nlinearParent.getBackground();
                        nlinearParent.setVisibility(View.VISIBLE);

                        if (d != null) {
                            d.clearColorFilter();
                        }
                        ImageView mess = ((ImageView) activity.tempView.findViewById(R.id.bottom_indicators));
                        if (mess != null) {
                            mess.clearColorFilter();
                            mess.setVisibility(View.INVISIBLE);
                        }
                        ViewGroup ll = ((ViewGroup) activity.tempView.findViewById(R.id.linear_layout));
                        if (ll != null) {
                            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) ll.getLayoutParams();
                            if (params != null) {
                                params.topMargin = (int) Util.convertDpToPixel(25, activity);
                            }

                        }
                        ViewGroup.LayoutParams params = nlinearParent.getLayoutParams();
                        if (params != null) {
                            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                        }
                        ViewGroup content_parent = (ViewGroup) activity.tempView.findViewById(R.id.reply_layout);
                        if (content_parent != null) {
                            content_parent.setVisibility(View.VISIBLE);
                            content_parent.removeAllViews();

                        }
                        ViewGroup controls = (ViewGroup) activity.tempView.findViewById(R.id.controls);
                        if (controls != null) {
                            controls.setVisibility(View.VISIBLE);
                        }

                        nlinearParent.removeAllViews();
                        nlinearParent.invalidate();
                        RelativeLayoutIntercept interrecept_layout = (RelativeLayoutIntercept) activity.tempView.findViewById(R.id.linear_layout);
                        if (interrecept_layout != null) {
                            // Removing the touch listener detaches the swipe handler that
                            // show_interstitial attached.
                            interrecept_layout.setOnTouchListener(null);
                            interrecept_layout.setVisibility(View.INVISIBLE);
                        }

                        selected = null;
                    }


                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Waits 500 ms, then, unless some circle child still shows a visible channel_row, hides every
     * story row in each child and clears both images and their backgrounds; while one is visible
     * the whole cleanup is skipped.
     */
    public void cleanupDanglingViews() {

        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The child count is read when the runnable runs, after the delay, not when it was
                // posted.
                int count = mCirclesRootLayout.getChildCount();
                for (int i = 0; i < count; ++i) {
                    final View child = mCirclesRootLayout.getChildAt(i);

                    final View messageBox = child.findViewById(R.id.channel_row);
                    if (messageBox != null && messageBox.getVisibility() == View.VISIBLE) {
                        Log.i(TAG, "Still showing story"+messageBox);
                        return;
                    }
                }

                int[] rows = new int[]{R.id.channel_row, R.id.primary_read_receipt, R.id.message_row,
                        R.id.action_row, R.id.dm_row, R.id.duration_row};
                int[] images = new int[]{R.id.image1, R.id.image2};

                for (int i = 0; i < count; ++i) {
                    final View child = mCirclesRootLayout.getChildAt(i);

                    for (int rowId : rows) {
                        View row = child.findViewById(rowId);
                        if (row != null)
                            row.setVisibility(View.GONE);
                    }

                    for (int imageId : images) {
                        View imgView = child.findViewById(imageId);
                        if (imgView instanceof ImageView) {
                            imgView.setBackgroundColor(Color.TRANSPARENT);
                            ((ImageView) imgView).setImageBitmap(null);
                        }
                    }
                }

            }
        }, 500);

    }

    /**
     * Tier sizes in pixels, set by doRender and used by the coordinate code.
     */
    int small_size;
    int medium_size;
    int big_size;
    /**
     * Fractions of the window width for each tier; 0.44984376 of 1080 px is 485 after truncation.
     */
    private float big_scale=.44984376f;
    private float medium_scale=.21984375f;
    private float small_scale=.20984375f;

    /**
     * Opens a widget's full panel: takes down any previous panel, swaps the settings icon for the
     * cancel image, hides the other widgets and the clock, marks the widget selected, attaches a
     * swipe listener that closes the panel, reveals the panel from the widget and lets the widget
     * fill it.
     */
    public void show_interstitial(final LockscreenWidget w) {
        selectedpos = w.pos;
        activity.closeTutorialDialog();

        resetInterstitial();
        // In configuration mode the first OnDemandWidget in the list is expanded instead,
        // whichever widget was passed, and the method returns.
        if (Util.isWidgetConfigurationModeEnabled()){
            for (Object _w:widgets){
                LockscreenWidget widget=(LockscreenWidget)_w;
                if (widget instanceof OnDemandWidget){
                    widget.onExpandInterstitial();
                    break;
                }
            }
            return;
        }
        ((ImageView) settings_icon).setImageResource(R.drawable.cancel);

        Log.e(TAG, "hide_all_widgets called in show_interstitial");
        hide_all_widgets();

        Log.e(TAG, "show_interstitial called on " + w.getClass().getName());

        // The clock fades out over 150 ms; resetInterstitial and wrappedMethod bring it back.
        clock.animate().setDuration(150).alpha(0.0f);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 200);

        // Set before the listeners below are built, because their canDismiss checks read both
        // fields.
        interstitial = true;
        selected = w;

        final RelativeLayoutIntercept s_layout = (RelativeLayoutIntercept) mRealRootLayout.findViewById(R.id.linear_layout);
        s_layout.bringToFront();
        final View reply = s_layout.findViewById(R.id.mess_icon);
        // The reply icon inside the panel calls the selected widget's onReply.
        reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                w.onReply();
            }
        });
        // These checks compare fully qualified names as strings, so a subclass or a renamed class
        // takes the default branch, unlike an instanceof test.
        if (w.getClass().getName().equals("com.fenverex.lockscreen.CalendarWidget")) {

            s_layout.setIntercept(false);

        } else if (w.getClass().getName().equals("com.fenverex.lockscreen.WeatherWidget")) {
            Log.i(TAG, "finding Weather Widget Display");
        }

        // Messaging, NearBy and phone panels get a paging listener; messaging pages use
        // bottom_indicators, the other two use indicator.
        if (w.getClass().getName().equals("com.fenverex.lockscreen.MessagingWidget") || w.getClass().getName().equals("com.fenverex.lockscreen.NearBy") || w.getClass().getName().equals("com.fenverex.lockscreen.PhoneWidget")) {

            int indicatorResId;
            if (w.getClass().getName().equals("com.fenverex.lockscreen.MessagingWidget")) {
                indicatorResId = R.id.bottom_indicators;
            } else {
                indicatorResId = R.id.indicator;
            }
            w.sdtl = new PagingSwipeDismissTouchListener(s_layout, indicatorResId, activity.tempView, null, new PagingSwipeDismissTouchListener.DismissCallbacks() {
                public boolean canDismiss(Object token) {

                    // A messaging panel paged past its first item can't be swiped away, so the
                    // swipe goes to paging instead.
                    if (interstitial && selected!=null && selected instanceof MessagingWidget && ((MessagingWidget)selected).getFlipCurrentItem()>0){
                        return false;
                    }
                    return true;
                }

                public void onDismiss(View view, Object token) {
                    Log.e(TAG, "onDismiss called");
                    Amplitude.getInstance().logEvent("dismissWidget");
                    // A Boolean token is passed on to onCollapseInterstitial; other tokens use the
                    // no-argument form.
                    if ((token instanceof Boolean)) {
                        boolean value = ((Boolean) token).booleanValue();
                        w.onCollapseInterstitial(value);
                    } else {
                        w.onCollapseInterstitial();
                    }
                    try {
                        resetInterstitial();
                    } catch (Exception ex) {

                    }
                    Log.e(TAG, "Calling layout_circle from onDismiss");
                    interstitial = false;
                    selected = null;
                    // Without a pending rebuild the circles are laid out and shown again; with
                    // one, the widgets are replaced and laid out as a first pass.
                    if (!needs_rerender) {
                        layout_circle();
                        show_all_widgets();
                    }
                    if (needs_rerender) {
                        needs_rerender = false;
                        activity.wp.replace_all_widgets();
                        first = true;
                        layout_circle();
                    }
                }


                public void onCancel(View view, Object token) {

                }

                public void onClick(Object token) {

                    if (interstitial) {

                        // Weather panels ignore a tap; the others reply.
                        if (!w.getClass().getName().equals("com.fenverex.lockscreen.WeatherWidget")) {
                            w.onReply();
                        }
                    }
                }
            });
        } else {
            w.sdtl = new MainSwipeDismissTouchListener(s_layout, null, new MainSwipeDismissTouchListener.DismissCallbacks() {
                public boolean canDismiss(Object token) {
                    if (interstitial && selected!=null && selected instanceof MessagingWidget && ((MessagingWidget)selected).getFlipCurrentItem()>0){
                        return false;
                    }
                    return true;

                }

                public void onDismiss(View view, Object token) {
                    Log.e(TAG, "onDismiss called");
                    Amplitude.getInstance().logEvent("dismissWidget");
                    Log.e(TAG, "Calling layout_circle() from MSDTL onDismiss");
                    w.onCollapseInterstitial();
                    try {
                        resetInterstitial();
                    } catch (Exception ex) {

                    }
                    interstitial = false;
                    selected = null;
                    // Unlike the paging listener, this one always shows all widgets and runs a
                    // pending rebuild after 200 ms.
                    if (!needs_rerender) {
                        layout_circle();
                    }
                    show_all_widgets();
                    if (needs_rerender) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                needs_rerender = false;
                                activity.wp.replace_all_widgets();
                                first = true;
                                layout_circle();
                            }
                        }, 200L);
                    }
                }


                public void onCancel(View view, Object token) {

                }

                public void onClick(Object token) {

                    if (interstitial) {
                        w.onReply();
                    }
                }
            });
        }
        // The same listener object stays on the widget as sdtl.
        s_layout.setOnTouchListener(w.sdtl);

        // The reveal grows from radius 0 to the screen width. Notification panels centre it
        // vertically on the window instead of on the widget, and no reveal is made while paused.
        SupportAnimator animx = null;
        if (w instanceof NotificationWidget) {
            if (!paused)
                animx = ViewAnimationUtils.createCircularReveal(s_layout, ((int) w.widget_view.getX()) + w.getSize() / 2,
                        (windowheight / 2),
                         0f, windowwidth);
        } else {
            if (!paused)
                animx = ViewAnimationUtils.createCircularReveal(s_layout, ((int) w.widget_view.getX()) + w.getSize() / 2,
                        (int) w.widget_view.getY() + w.getSize() / 2,
                        0f, windowwidth);
        }

        s_layout.setVisibility(View.VISIBLE);
        // Elevation 32 puts the panel above the widgets' 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            s_layout.setElevation(32);
        }

        if (animx != null) {
            animx.start();

        }

        // The panel containers the news, restaurant and statistics panels fill.
        ViewGroup story = (ViewGroup) activity.tempView.findViewById(R.id.story_parent);
        story.addView(LayoutInflater.from(activity).inflate(R.layout.interstitial_panels, story, false));
        // onExpandInterstitial runs in both modes, after the panel container has been filled.
        if (Util.isWidgetConfigurationModeEnabled()){
            w.onExpandInterstitial();
        }
        else{
            w.onExpandInterstitial();
        }
        s_layout.bringToFront();

    }

    /**
     * Set by onPause and cleared by onResume; show_interstitial reads it.
     */
    boolean paused = false;

    /**
     * Undoes hide_all_widgets: puts the priority window back to the visibility saved in
     * nfvisibility, enables each widget and fades it in over 100 ms, or makes it opaque at once
     * when the dAnim preference is off, and restarts value animators after 300 ms. Does nothing
     * while a panel is open.
     */
    public void show_all_widgets() {
        if (!interstitial) {
            Log.e(TAG, "show_all_widgets called");
            // The dAnim preference defaults to true here.
            boolean dAnim = mPrefs.getBoolean("dAnim", true);
            View priority_window = activity.tempView.findViewById(R.id.priority_window);
            if (priority_window != null) {

                priority_window.setVisibility(nfvisibility);

            }

            for (Object w : widgets) {
                LockscreenWidget temp = (LockscreenWidget) w;
                temp.disabled = false;
                if (dAnim) {
                    temp.widget_view.setVisibility(View.VISIBLE);
                    if (temp.widget_view.getAlpha() != 1.0f) {
                        temp.widget_view.animate().setDuration(100).alpha(1.0f);
                    }
                } else {
                    if (temp != null && temp.widget_view != null) {
                        temp.widget_view.setVisibility(View.VISIBLE);
                        temp.widget_view.setAlpha(1.0f);
                    }
                }
                // Each widget's value animator starts again after a 300 ms delay.
                if (temp.va != null) {
                    temp.va.setStartDelay(300);
                    temp.va.start();
                }

            }
            // In configuration mode the tutorial is shown once, for the first OnDemandWidget; the
            // local first here is the saved flag, not the field.
            SharedPreferences prefs3 = activity.getSharedPreferences("first_launch_wconfig", Context.MODE_MULTI_PROCESS);
            boolean first = prefs3.getBoolean("first_launch_wconfig", false);
            if (!first && Util.isWidgetConfigurationModeEnabled()){
                for (Object _w:widgets){
                    LockscreenWidget widget=(LockscreenWidget)_w;
                    if (widget instanceof OnDemandWidget){
                        activity.showTutorialDialog(widget.widget_view,widget);
                        prefs3.edit().putBoolean("first_launch_wconfig", true).apply();
                        break;
                    }
                }

            }
        }

    }

    /**
     * Priority window visibility saved by the hide paths and restored by show_all_widgets and
     * dismissContextMenu; starts as INVISIBLE.
     */
    int nfvisibility = View.INVISIBLE;

    /**
     * Saves and hides the priority window, disables every widget and fades it out over 100 ms, or
     * sets alpha 0 at once when dAnim is off, and stops value animators, clearing the centre glow.
     */
    public void hide_all_widgets() {
        Log.e(TAG, "hide_all_widgets called");

        View priority_window = activity.tempView.findViewById(R.id.priority_window);
        // Throws when tempView has no priority_window, as the result is not checked for null.
        nfvisibility = priority_window.getVisibility();
        priority_window.setVisibility(View.INVISIBLE);
        boolean dAnim = mPrefs.getBoolean("dAnim", true);
        for (Object w : widgets) {

            final LockscreenWidget temp = (LockscreenWidget) w;
            temp.disabled = true;
            if (dAnim) {
                temp.widget_view.animate().setDuration(100).alpha(0f).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Hidden only if still transparent at the end, so a fade-in started in the
                        // meantime doesn't end with the view gone.
                        if (temp != null && temp.widget_view != null && temp.widget_view.getAlpha() == 0f) {
                            temp.widget_view.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
            } else {
                if (temp != null && temp.widget_view != null) {

                    temp.widget_view.setAlpha(0f);

                }
            }
            // The glow is cleared by hand because stopping the animator leaves the image as it
            // last drew.
            if (temp.va != null) {
                temp.va.cancel();
                CircularImageView iv = (CircularImageView) temp.widget_view.findViewById(R.id.center_color);


                if (iv!=null){
                    iv.glowalpha = 0;
                    iv.invalidate();
                }
            }

        }
    }

    /**
     * The plain call; in configuration mode it shows the done and cancel buttons.
     */
    public void renderScreenBottom() {
        renderScreenBottom(false);
    }

    /**
     * The listener used by the target or by the done and cancel buttons; kept so configuration
     * mode can reuse it.
     */
    TargetTouchListener ttl;

    /**
     * In configuration mode, unless called with fromConfig, hides the target and icons and shows
     * the done and cancel buttons, both driven by one TargetTouchListener. Otherwise centres the
     * target at the bottom, puts settings 30 dp from the left and the action icon 30 dp from the
     * right, sets their handlers and hides done and cancel. Sizes come from current measurements,
     * so running before layout gives zero widths.
     */
    public void renderScreenBottom(boolean fromConfig) {

        if (!fromConfig && Util.isWidgetConfigurationModeEnabled()){
            // An existing listener is reused, so its drag state carries over.
            if (ttl == null) {
                ttl = new TargetTouchListener(target);

            }
            if (action_icon != null) {
                action_icon.setVisibility(View.GONE);

            }
            if (settings_icon != null) {
                settings_icon.setVisibility(View.GONE);
            }
            if (target != null) {
                target.setVisibility(View.GONE);
            }
            if (done_icon != null) {
                done_icon.setVisibility(View.VISIBLE);
            }
            if (cancel_icon != null) {
                cancel_icon.setVisibility(View.VISIBLE);
            }
            done_icon.setOnTouchListener(ttl);
            cancel_icon.setOnTouchListener(ttl);
        }
        else {
            // Read again because the target may have been measured since layout_circle read it.
            targetwidth = target.getWidth();
            targetheight = target.getHeight();

            if (Util.getDisplayHeight(LockScreenService.mContext) < 2000) {
                center_offset = (int) (big_size * .5f);
            } else {
                center_offset = (int) (big_size * .5f);
            }

            targetwidth = target.getWidth();
            targetheight = target.getHeight();

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            Log.e(TAG, "LockScreenService - Target size: " + target.getWidth() + "," + target.getHeight());
            // Centred: a 1080 px window and a 200 px target give leftMargin 440, with the right
            // margin its negative.
            params.leftMargin = (int) (windowwidth / 2) - (targetwidth / 2);
            params.rightMargin = -params.leftMargin;

            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // A negative bottom margin sinks the target 10 dp below the bottom edge.
            params.bottomMargin = (int) Util.convertDpToPixel(-10, activity);
            target.setLayoutParams(params);
            // A new listener each time starts with clean drag state.
            ttl = new TargetTouchListener(target);
            target.setOnTouchListener(ttl);

            target.setVisibility(View.VISIBLE);
            // Target and icons rest at 80 % alpha; releaseTarget puts the target back to .8 after
            // each drag.
            target.setAlpha(.8f);
            settingswidth = settings_icon.getWidth();
            settingsheight = settings_icon.getHeight();

            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            Log.e(TAG, "LockScreenService - settings icon size: " + settings_icon.getWidth() + "," + settings_icon.getHeight());

            // 30 dp from the left edge, 5 dp below the bottom edge.
            params2.leftMargin = (int) Util.convertDpToPixel(30, activity);
            this.activity.getResources().getDisplayMetrics();

            params2.rightMargin = -params.leftMargin;
            params2.topMargin = 0;
            params2.bottomMargin = -(int) Util.convertDpToPixel(5, activity);

            params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            settings_icon.setLayoutParams(params2);
            // Backs out of the unlock keypad first if it is up; otherwise the panel and
            // context-menu cases below apply.
            settings_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (activity.unlock_keypad_displayed) {
                        activity.restoreView();
                        controller.update();
                    } else {


                        if (interstitial) {
                            if (selected != null && (selected instanceof ITextNotificationWidget) && ((ITextNotificationWidget) selected).canReply())
                                selected.onReply();
                            dismissContextMenu();
                            // Closes the panel and shows the clock and widgets again, as a swipe does.
                            activity.toggleCloseSingle();

                        } else {
                            if (context) {
                                dismissContextMenu();
                            } else
                                // Settings close the lock screen, so they open after the
                                // security check, as TargetTouchListener's settings tap does.
                                activity.runSecure(new SecureRunnable() {
                                    @Override
                                    public void run() {
                                        launchSettings();
                                    }
                                });
                        }
                    }

                }

            });

            settings_icon.setVisibility(View.VISIBLE);
            settings_icon.setAlpha(.8f);

            actionwidth = action_icon.getWidth();
            actionheight = action_icon.getHeight();
            RelativeLayout.LayoutParams _params3 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            Log.e(TAG, "LockScreenService - action icon size: " + action_icon.getWidth() + "," + action_icon.getHeight());

            // Subtracting the icon's own width and 30 dp puts its right edge 30 dp from the screen
            // edge.
            _params3.leftMargin = (int) (windowwidth) - (actionwidth) - (int) Util.convertDpToPixel(30, activity);

            _params3.rightMargin = -params.leftMargin;
            _params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            action_icon.setLayoutParams(_params3);
            action_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // While locked the action goes through NowPlayingWidget.fireIntent; once
                    // unlocked it opens the current activity.
                    if (LockScreenService.isLocked) {
                        NowPlayingWidget.fireIntent(activity);
                    } else {
                        NowPlayingWidget.launchCurrentActivity(activity);

                    }
                }

            });
            action_icon.setVisibility(View.VISIBLE);
            action_icon.setAlpha(.8f);

            final RelativeLayout.LayoutParams paramsCircle = (RelativeLayout.LayoutParams) mCirclesRootLayout.getLayoutParams();
            cancel_icon.setVisibility(View.GONE);
            done_icon.setVisibility(View.GONE);

            mCirclesRootLayout.setLayoutParams(paramsCircle);

        }
    }

    int settingsheight, settingswidth, actionheight, actionwidth;

    /**
     * Unlocks and removes the lock screen window: closes any open panel, logs the unlock, marks
     * the service unlocked, resets panels and the keypad, finishes the window activity, pauses the
     * engine, restores the views the drag faded and removes tempView from the WindowManager. A
     * failing removal is ignored, and attached then keeps its old value.
     */
    public void closeLockScreen() {

        // The panel is told to close before resetInterstitial clears selected.
        if (selected != null) {
            selected.onCollapseInterstitial();

        }
        // Logs the unlock and ends the analytics session.
        Amplitude.getInstance().logEvent("UnlockScreen");
        Amplitude.getInstance().endSession();
        if (show_priority)
            hidePriorityWindow();

        // Cleared before resetInterstitial, whose cover and hint cleanup only runs when the screen
        // is unlocked.
        LockScreenService.isLocked = false;
        resetInterstitial();
        interstitial = false;
        activity.closeTutorialDialog();

        // The keypad is taken to be the last child of the real root and is removed by that
        // position.
        if (activity.unlock_keypad_displayed) {
            mRealRootLayout.removeViewAt(mRealRootLayout.getChildCount() - 1);
            activity.unlock_keypad_displayed = false;
        }


        // The companion window activity is finished and its static reference cleared.
        if (WindowActivity.theinstance!=null)
        {
            WindowActivity.theinstance.finish();
            WindowActivity.theinstance=null;
            activity.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            },50);
        }
        // onPause stops the clock thread and closes any context menu.
        onPause();
        renderClock();
        activity.disableBlockerWindows();
        if (!Util.isWidgetConfigurationModeEnabled())
        {
            // The wallpaper is reset except in configuration mode.
            activity.resetWallpaper(true);
        }
        if (myThread != null) {
            myThread.interrupt();
            myThread = null;
        }

        // The circles are made visible again for the next showing.
        mCirclesRootLayout.setVisibility(View.VISIBLE);
        // The unlock drag faded and shrank the circles, the clock and the target: they come back
        // for the next showing.
        mCirclesRootLayout.setAlpha(1.0f);
        mCirclesRootLayout.setScaleX(current_base_scale);
        mCirclesRootLayout.setScaleY(current_base_scale);
        clock.setAlpha(1.0f);
        clock.setScaleX(1.0f);
        clock.setScaleY(1.0f);
        target.setScaleX(1.0f);
        target.setScaleY(1.0f);

        // removeView throws when tempView is not attached; the catch keeps that from ending the
        // unlock.
        WindowManager wm = (WindowManager) LockScreenService.mContext
                .getSystemService(Context.WINDOW_SERVICE);
        try {
            activity.tempView.setSystemUiVisibility(0);
            activity.tempView.setVisibility(View.GONE);

            wm.removeView(activity.tempView);
            activity.attached = false;
        } catch (Exception e) {

        }


        long currentTime = System.currentTimeMillis();
        // Three hours is 3 * 3600 * 1000 = 10,800,000 ms; once the service has run that long since
        // onCreateTime, a permission check is posted.
        if (currentTime >= activity.onCreateTime + (3 * 3600 * 1000L)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.checkPermission("1");

                }
            }, 0);

        }

    }
    /**
     * The animated form: the clock and other widgets come back.
     */
    public void dismissContextMenu() {
        dismissContextMenu(false);
    }

    /**
     * True while a ring menu is open, from showContextMenu until dismissContextMenu; it also keeps
     * the arrow pulses going and the root click closing the menu.
     */
    boolean context = false;

    /**
     * Closes the context menu: restores the priority window and circle scale, brings back the
     * clock and other widgets unless immediate, returns the selected widget to its place and
     * scale, plays the ring out and clears selected. With immediate true the widgets and clock
     * stay hidden and the widget's panel opens through show_interstitial. Does nothing while
     * context is false.
     */
    public void dismissContextMenu(final boolean immediate) {


        // Here the dAnim preference, default false, only picks where the clock's fade starts: .2
        // when set, 0 otherwise.
        boolean navKey = mPrefs.getBoolean("dAnim", false);

        Log.e(TAG, "Dismiss ContextMenu");

        if (context) {

            TextView t = ((TextView) mRootLayout.findViewById(R.id.context_text));
            if (t != null) {
                t.setAlpha(0);
                t.setVisibility(View.INVISIBLE);
            }
            Log.e(TAG, "Dismiss context");


            activity.tempView.findViewById(R.id.priority_window).setVisibility(nfvisibility);


            // The circles return to the scale in force before the menu, which may be the priority
            // scale.
            mCirclesRootLayout.animate().scaleX(current_base_scale).scaleY(current_base_scale);


            AlphaAnimation anim;
            anim = new AlphaAnimation(.2f, 1f);
            if (!navKey) {
                anim = new AlphaAnimation(0.f, 1f);
            }

            // The clock, Hide and Remove are left as they are when the widget's panel opens right
            // after.
            if (!immediate) {
                clock.setVisibility(View.VISIBLE);
                // The ring's Hide and Remove go with it, as when renderClock shows the clock.
                if (hide_button != null)
                    hide_button.setVisibility(View.GONE);
                if (remove_button != null)
                    remove_button.setVisibility(View.GONE);
                // When the menu opened without animation the clock just becomes opaque; otherwise
                // it fades in after a 150 ms delay.
                if (!context_animated) {
                    clock.setAlpha(1.0f);
                } else {
                    anim.setDuration(150);
                    anim.setStartOffset(150);

                    anim.setFillAfter(true);
                    clock.startAnimation(anim);
                }
            }


            // Moves the widget back to where showContextMenu found it; -1 in both coordinates
            // means no saved place.
            if (selected !=null && (selected.preshifted_x != -1 || selected.preshifted_y != -1)) {
                moveTo(selected.widget_view, selected.preshifted_x, selected.preshifted_y);
                selected.preshifted_x = -1;
                selected.preshifted_y = -1;

            }

            // selected was already cleared elsewhere, so only the flag is reset.
            if (selected == null) {
                context=false;
                Log.i(TAG,"******Somebody else has already set selected to null - skipping dismiss!");
            }
            else {

                Log.e(TAG, "Dimissing context menus ");
                selected.skip_touch_up = false;

                selected.onContextMenuDismissed();

                for (Object w : widgets) {
                    if (w instanceof AppWidget) {
                        final ViewGroup rootView = (ViewGroup) activity.tempView.findViewById(R.id.real_root);

                        Log.e("LayoutEngine", "contextMenuDismissed, removing overlay");
                        View overlay = ((AppWidget) w).overlay;

                        if (overlay != null && overlay.getParent() != null) {
                            rootView.removeView(overlay);
                        }
                    }
                }

                // The ring only exists for widgets with options, so only then is it played out.
                if (selected.getNumberContextMenuOptions() > 0) {
                    Log.e(TAG, "numItems>0");
                    if (selected.contextMenuDrawing != null) {
                        Log.e(TAG, "animating out context menu");

                        selected.contextMenuDrawing.animateOut(selected);
                    }


                    context = false;
                    Log.e(TAG, "context set to false");

                }

                mRootLayout.setClipChildren(false);
                mCirclesRootLayout.setClipChildren(false);
                mRealRootLayout.setClipChildren(false);

                // Other widgets are enabled and faded back in; the selected one is restored
                // separately below.
                if (!immediate && !interstitial) {
                    Log.e(TAG, "redisplaying all widgets from dismissContextMenu(false)");

                    for (Object o : widgets) {
                        LockscreenWidget widget = (LockscreenWidget) o;
                        if (widget != null) {
                            if (!widget.equals(selected)) {

                                widget.disabled = false;
                                if (!context_animated) {
                                    widget.widget_view.setAlpha(1.0f);
                                }
                                widget.widget_view.setVisibility(View.VISIBLE);
                                widget.widget_view.animate().alpha(1.0f);
                            }
                        }
                        // Messaging widgets with a value animator get animating set again and
                        // restart after 300 ms.
                        if (widget.va != null && widget instanceof MessagingWidget) {
                            ((MessagingWidget) widget).animating = true;
                            widget.va.setStartDelay(300);
                            widget.va.start();
                        }
                    }

                }
                // tmp keeps the widget for show_interstitial once selected has been cleared.
                final LockscreenWidget tmp = (selected != null) ? selected : null;

                if (selected != null) {
                    // The half scale showContextMenu set is undone before the view's transform is
                    // reset.
                    selected.setCurrentScaleFactor(selected.sf);
                    if (!immediate) {
                        Log.e(TAG, "rescaling widget animated");

                        final View widget_view = selected.widget_view;
                        selected.widget_view.animate().scaleX(1f).scaleY(1f).translationX(0).translationY(0).setInterpolator(new AnticipateOvershootInterpolator(1)).setDuration(200).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });
                    } else {
                        // The immediate form resets the transform at once, since the panel opens
                        // over it.
                        Log.e(TAG, "rescaling widget static");
                        selected.widget_view.setScaleX(1f);
                        selected.widget_view.setScaleY(1f);
                        selected.widget_view.setTranslationX(0);
                        selected.widget_view.setTranslationY(0);
                        selected.widget_view.invalidate();
                    }
                }
                selected = null;
                AlphaAnimation _anim = new AlphaAnimation(.5f, 1.0f);

                _anim.setDuration(150);
                _anim.setFillAfter(true);

                _anim.setStartOffset(300);

                context = false;

                // The immediate close hands the widget on to its full panel.
                if (immediate && tmp != null) {
                    Log.e(TAG, "show_interstitial called from dismissContextMenu(true)");
                    show_interstitial(tmp);
                }
            }
        }
        else{

            Log.i(TAG,"******Somebody else has already set context to false - skipping dismiss!");

        }

    }
    /**
     * Whether the open menu was shown with animation; dismissContextMenu and animateOut follow it,
     * so closing matches opening.
     */
    boolean context_animated=true;

    /**
     * The non-animated form: the clock and other widgets disappear at once and the ring appears
     * with no sweep.
     */
    public void showContextMenu(final LockscreenWidget selected, int preshifted_x, int preshifted_y) {
        showContextMenu(selected, preshifted_x, preshifted_y, false);
    }

    /**
     * Opens a ring menu around a widget. Calls within 500 ms of a successful one are ignored. It
     * hides the priority window and, when the widget offers options, hides the other widgets and
     * the clock, centres the widget at half scale and draws the ring. The preshifted coordinates
     * are stored so dismissContextMenu can put the widget back.
     */
    public void showContextMenu(final LockscreenWidget selected, int preshifted_x, final int preshifted_y, boolean animated) {
        Log.e(TAG, "Show Context Menu");

        // The 500 ms block also keeps resetInterstitial from taking the menu down while it opens.
        if (!block_context){
            block_context=true;
            Handler context_resetter=new Handler();
            context_resetter.postDelayed(new Runnable() {
                @Override
                public void run() {
                    block_context=false;
                }
            },500);
            Log.e(TAG,"Successful");

            Log.e(TAG, "showContextMenu called");

            context_animated=animated;

            boolean navKey = mPrefs.getBoolean("dAnim", false);
            // Clipping goes on while the menu is open; dismissContextMenu turns it off again.
            mRootLayout.setClipChildren(true);
            mCirclesRootLayout.setClipChildren(true);
            mRealRootLayout.setClipChildren(true);

            // The priority window's visibility is saved before hiding it, so dismissContextMenu
            // can restore it.
            View priority_window = activity.tempView.findViewById(R.id.priority_window);
            if (priority_window != null) {
                nfvisibility = priority_window.getVisibility();
                priority_window.setVisibility(View.INVISIBLE);
            }


            // The circles go to the regular scale even when the priority scale was in force.
            mCirclesRootLayout.animate().scaleX(regular_base_scale).scaleY(regular_base_scale);

            // A messaging widget's animating flag is cleared while its menu is open;
            // dismissContextMenu sets it again.
            if (selected.va != null && selected instanceof MessagingWidget) {
                Log.e(TAG, "found value animator for widget, cancelling");
                ((MessagingWidget) selected).animating = false;
            }

            // onContextMenuShown runs even with zero options; then nothing past the priority
            // window and scale changes.
            int numItems = selected.getNumberContextMenuOptions();
            selected.onContextMenuShown();
            if (numItems > 0) {
                context = true;
                Log.e(TAG, "context set to true");

                AlphaAnimation anim2 = new AlphaAnimation(1f, 0f);
                if (!navKey) {
                    anim2 = new AlphaAnimation(1f, 0f);
                }

                // The clock fades out over 150 ms and fillAfter holds it hidden, or its alpha goes
                // straight to 0.
                if (context_animated) {
                    anim2.setDuration(150);

                    anim2.setFillAfter(true);
                    clock.startAnimation(anim2);
                } else {
                    clock.setAlpha(0);
                }

                Log.e(TAG, "hiding all widgets from showContext()");
                for (Object o : widgets) {
                    final LockscreenWidget w = (LockscreenWidget) o;
                    // Widgets are matched to the chosen one by pos. The selected field is taken
                    // from the list entry with the same pos, so if no entry matches it keeps its
                    // old value.
                    if (w.pos != selected.pos) {
                        w.disabled = true;
                        if (context_animated) {
                            w.widget_view.animate().cancel();
                            w.widget_view.animate().alpha(0f).setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    // Hidden only if the menu is still open when the fade ends.
                                    if (context) {
                                        w.widget_view.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            });
                        } else {
                            if (w != null && w.widget_view != null) {
                                w.widget_view.animate().cancel();
                                w.widget_view.setAlpha(0f);
                            }
                        }
                    } else {
                        this.selected = selected;
                    }

                    // Value animators stop on every widget, the chosen one included, and their
                    // glow is cleared.
                    if (w.va != null) {
                        w.va.cancel();
                        CircularImageView iv = (CircularImageView) w.widget_view.findViewById(R.id.center_color);


                        if (iv!=null){
                            iv.glowalpha = 0;
                            iv.invalidate();
                        }

                    }

                }


                // Brought to the front so the ring and options can be placed around it.
                selected.widget_view.bringToFront();
                AlphaAnimation anim = new AlphaAnimation(1f, .5f);

                anim.setDuration(150);
                anim.setFillAfter(true);

                // Degrees per option. The sweep ends at 90 + numItems * anglesep, which is 450
                // whenever numItems divides 360 (4 options give 90 each) and 447 for 7 options
                // after integer division. numItems is at least 1 here, so there is no division by
                // zero.
                int anglesep = 360 / numItems;
                final ArcShapeDrawControlView test = new ArcShapeDrawControlView(activity.getBaseContext());
                selected.contextMenuDrawing = test;

                selected.contextMenuDrawing.bringToFront();

                // The widget's scale factor halves to match the half-size view below.
                selected.setCurrentScaleFactor(selected.sf * .5f);

                selected.preshifted_x = (int) preshifted_x;
                selected.preshifted_y = (int) preshifted_y;

                // Centres the widget: a 300 px widget on a 1080 x 1920 window gets its top-left at
                // (540 - 150, 960 - 150) = (390, 810).
                moveTo(selected.widget_view, (windowwidth / 2) - (selected.size / 2), (windowheight / 2) - (selected.size / 2));

                // A zero duration draws the full ring at once; otherwise the sweep takes 200 ms.
                if (!context_animated) {
                    test.animateIn((windowwidth / 2) - (selected.size / 2), (windowheight / 2) - (selected.size / 2), selected, 90, 90 + (numItems * anglesep), 0);
                } else {
                    test.animateIn((windowwidth / 2) - (selected.size / 2), (windowheight / 2) - (selected.size / 2), selected, 90, 90 + (numItems * anglesep), 200);
                }

                selected.widget_view.setScaleX(.5f);
                selected.widget_view.setScaleY(.5f);

                selected.widget_view.setDrawingCacheEnabled(true);

                final CharSequence cs = selected.getContextMenuText();

                // The menu's caption appears 100 ms later, 45 dp up, fading in after a further 400
                // ms.
                if (cs != null) {
                    context_resetter.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            TextView t = ((TextView) mRootLayout.findViewById(R.id.context_text));

                            t.setText(cs);

                            t.setTranslationY(-(float) Util.convertDpToPixel(45, activity));

                            t.setVisibility(View.VISIBLE);

                            AlphaAnimation _anim2 = new AlphaAnimation(0f, 1f);

                            _anim2.setDuration(150);
                            _anim2.setFillAfter(true);
                            _anim2.setStartOffset(400);
                            t.startAnimation(_anim2);
                        }
                    }, 100);
                }
            }

        }

    }

    /** Refreshes the clock layout periodically */
    class CountDownRunner implements Runnable{
        /**
         * The engine whose clock this thread refreshes.
         */
        final LayoutEngine engine;

        CountDownRunner(){
            this.engine = LayoutEngine.this;
        }

        /**
         * Loops until interrupted, rebuilding the clock text on each pass and sleeping 1 or 5
         * seconds. An interrupt during sleep throws and clears the flag, so the catch sets it
         * again to make the loop condition stop; any other exception is logged and the loop
         * carries on.
         */
        @Override
        public void run() {
            while(!Thread.currentThread().isInterrupted()){
                try{
                    engine.doClockLayout();
                    // renderClock runs again on every pass until clockrendered becomes true,
                    // on the main thread, which alone may touch the views.
                    if(!engine.clockrendered)
                        engine.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Until the first doRender there is no clock to render.
                                if (engine.mRootLayout != null)
                                    engine.renderClock();
                            }
                        });

                    // useSeconds is read on each pass, so changing it takes effect after the
                    // current sleep.
                    if(engine.useSeconds)
                        Thread.sleep(1000);
                    else
                        Thread.sleep(5000);
                }catch(InterruptedException e){
                    Thread.currentThread().interrupt();
                }
                catch(Exception e){
                    Log.e(engine.TAG, "Exception caught in CountDownRunner: "+e.getMessage());
                }
            }
        }
    }

    /**
     * Pixel margins for a widget's top-left corner in the circles root.
     */
    class Coords {
        public int x;
        public int y;
        public Coords(int x, int y){
            this.x = x;
            this.y = y;
        }
    }

    /** The coordinate layout */
    public class CoordinateLayout{
        final LayoutEngine engine;
        /**
         * 0, 1 or 2 from setMode; the constructor leaves it 0, together with the mode-0 tier sets.
         */
        int mode;
        public Set big_indices;
        public Set medium_indices;
        public Set small_indices;
        public CoordinateLayout(){
            this.engine = LayoutEngine.this;
            big_indices = new HashSet(Arrays.asList(0,6)); //outer tiles
            medium_indices = new HashSet(Arrays.asList(2,3,4,5)); //medium tiles
            small_indices = new HashSet(Arrays.asList(1,7,8,9,10,11)); //small tiles
        }
        /**
         * radius is the ring distance from wrappedMethod; only the circular and simple
         * arrangements use it.
         */
        public Coords get_coords(LockscreenWidget widget, float radius){
            // 2 = linear, 1 = simple, anything else = circular
            if(mode == 2)
                return get_coords_linear(widget, radius);
            else if(mode == 1)
                return get_coords_simple(widget, radius);
            else
                //default
                return get_coords_default(widget, radius);
        }

        /**
         * Circular arrangement: positions 1 to 5 and 7 sit on a ring centred 44 dp from the left
         * edge (twice base_x) at base_y, each pushed out by half its own size; 0 and 6 are pinned
         * near the left and right edges; 8 to 11 sit one medium tile further out at fixed angles.
         * Each small tile then gets its own small nudge.
         */
        public Coords get_coords_default(LockscreenWidget widget, float radius){
            //circular layout
            // Center offset position
            int centre_offset = engine.center_offset;

            // Base x,y offset:
            // how it works: e.g. say a tile is within the 'top notches of a clock'.
            // base x and base y is then the center of the clock
            int base_y = (int)(this.engine.windowheight * 0.5f) + (int)Util.convertDpToPixel(30, this.engine.activity) - (int)(engine.small_size * 0.3f);
            int base_x = (int)Util.convertDpToPixel(22, this.engine.activity);
            Log.e(this.engine.TAG, "LockScreenService - Centered on : "+base_x+","+base_y );

            int pos = widget.pos;
            // position 7 shares the angle of position 6
            if(widget.pos == 7)
                pos = 6;
            // One eighth of a turn per slot, offset by 3.5 slots; y grows downward, so negative
            // angles point up. pos 3 gives -22.5 degrees, pos 0 -157.5, pos 5 67.5, and pos 7,
            // counted as 6, 112.5.
            double angle = Math.PI * 2 * (pos-3.5) / 8.0;

            //constant blank center space.
            int widget_size = engine.getWidgetSize(widget);
            // Adding half the widget's size keeps its nearest edge at the ring rather than its
            // centre.
            int add_center_distance = widget_size/2;
            int x = (int) ((add_center_distance + radius) * Math.cos(angle));
            int y = (int) ((add_center_distance + radius) * Math.sin(angle));

            // positions 8-11 sit on an outer ring, one medium tile further out
            if(widget.pos == 8){
                // The outer slots are fixed angles: 8 straight up, 9 to the right, 10 at 45
                // degrees down-right, 11 at 67.5 degrees up-right.
                angle = Math.PI * (-0.5);
                x = (int) ((add_center_distance + radius + engine.medium_size) * Math.cos(angle));
                y = (int) ((add_center_distance + radius + engine.medium_size) * Math.sin(angle));
            }
            else if(widget.pos == 9){
                angle = Math.PI * (0);
                x = (int) ((add_center_distance + radius + engine.medium_size) * Math.cos(angle));
                y = (int) ((add_center_distance + radius + engine.medium_size) * Math.sin(angle));
            }
            else if(widget.pos == 10){
                angle = Math.PI * (0.25);
                x = (int) ((add_center_distance + radius + engine.medium_size) * Math.cos(angle));
                y = (int) ((add_center_distance + radius + engine.medium_size) * Math.sin(angle));
            }
            else if(widget.pos == 11){
                angle = Math.PI * (-0.375);
                x = (int) ((add_center_distance + radius + engine.medium_size) * Math.cos(angle));
                y = (int) ((add_center_distance + radius + engine.medium_size) * Math.sin(angle));
            }

            int true_x = 0;
            int true_y = 0;
            if(widget.pos == 0){
                //far left
                true_x = (int)Util.convertDpToPixel(8, this.engine.activity);
                true_y =(int)(base_y - Util.convertDpToPixel(30, this.engine.activity));
            }
            else if(widget.pos == 6){
                // pos 6 is pinned 8 dp from the right edge and 1.28 big tiles above base_y; with a
                // big_size of 485 and a base_y of 1000, 1000 - 620.8 truncates to 379.
                true_x = this.engine.windowwidth - widget_size - (int)Util.convertDpToPixel(8, this.engine.activity);
                true_y = (int)(base_y - 1.28*engine.big_size);
            }
            else{
                // Ring offsets are relative to the ring's centre, so the centre point is added
                // here.
                true_x = x + base_x*2;
                true_y = y + base_y;
            }

            //per-position adjustments for the small tiles
            if(small_indices.contains(widget.pos)  && (widget.pos == 1))
            {
                true_x += Util.convertDpToPixel(12, this.engine.activity);
                true_y += Util.convertDpToPixel(9, this.engine.activity);
            }

            if(small_indices.contains(widget.pos)  && (widget.pos == 7))
            {
                true_x += Util.convertDpToPixel(12, this.engine.activity);
                true_y += Util.convertDpToPixel(14, this.engine.activity);
            }

            if(small_indices.contains(widget.pos)  && (widget.pos == 8))
            {
                true_x -= Util.convertDpToPixel(5, this.engine.activity);
                true_y += Util.convertDpToPixel(20, this.engine.activity);
            }

            if(small_indices.contains(widget.pos)  && (widget.pos == 9))
            {
                true_x += Util.convertDpToPixel(12, this.engine.activity);
                true_y += Util.convertDpToPixel(11, this.engine.activity);
            }

            if(small_indices.contains(widget.pos)  && (widget.pos == 10))
            {
                true_x += Util.convertDpToPixel(11, this.engine.activity);
                true_y += Util.convertDpToPixel(13, this.engine.activity);
            }

            if(small_indices.contains(widget.pos)  && (widget.pos == 11))
            {
                true_x -= Util.convertDpToPixel(4, this.engine.activity);
                true_y -= Util.convertDpToPixel(22, this.engine.activity);
            }
            return new Coords(true_x, true_y);
        }

        /**
         * Row arrangement from the top: 0 and 1 share a big row at the left and right edges, 2 to
         * 4 a medium row, 5 to 8 a small row and 9 to 11 a last row. Each row's top is the
         * previous row's top plus that row's tile size and a gap of 9, 31 or 12 dp. Any other pos
         * lands at (0, 0), and radius is unused.
         */
        public Coords get_coords_linear(LockscreenWidget widget, float radius){
            // The first row starts one big tile, 17 dp and 30 % of a small tile above the window's
            // middle.
            int base_x = this.engine.windowwidth/2 - engine.big_size/2;
            int base_y = (int)(this.engine.windowheight * 0.5f) - (int)Util.convertDpToPixel(17, this.engine.activity) - (int)(engine.small_size * 0.3f) - engine.big_size;
            int true_x = 0;
            int true_y = 0;
            if(widget.pos == 0){
                //far left
                true_x = (int)Util.convertDpToPixel(10, this.engine.activity);
                true_y = base_y;
            }
            else if(widget.pos == 1){
                true_x = this.engine.windowwidth - engine.big_size - (int)Util.convertDpToPixel(10, this.engine.activity);
                true_y = base_y;
            }
            else{

                base_x = this.engine.windowwidth/2;
                Log.e(this.engine.TAG, "LockScreenService - Centered on : "+base_x+","+base_y );
                // The medium row starts one big tile plus 9 dp below the big row.
                base_y = base_y + engine.big_size + (int)Util.convertDpToPixel(9, this.engine.activity); //spacing


                //linear
                if(widget.pos > 1 && widget.pos < 5){
                    if(widget.pos == 2)
                        base_x = (int)Util.convertDpToPixel(12, this.engine.activity);
                    if(widget.pos == 4)
                        base_x = this.engine.windowwidth - engine.medium_size - (int)Util.convertDpToPixel(30, this.engine.activity);
                    if(widget.pos == 3)
                        base_x = this.engine.windowwidth/2 - engine.medium_size/2 - (int)Util.convertDpToPixel(9, this.engine.activity);
                    true_x = base_x;
                    true_y = base_y;
                }
                else{
                    // The small row starts one medium tile plus 31 dp below the medium row.
                    base_y = base_y + engine.medium_size + (int)Util.convertDpToPixel(31, this.engine.activity); //spacing
                    if(widget.pos > 4 && widget.pos < 9){
                        base_x = this.engine.windowwidth + engine.small_size*4;
                        if(widget.pos == 5)
                            base_x = (int)Util.convertDpToPixel(10, this.engine.activity);
                        if(widget.pos == 6)
                            base_x = this.engine.windowwidth/2 - engine.small_size - (int)Util.convertDpToPixel(6, this.engine.activity);
                        if(widget.pos == 7)
                            base_x = this.engine.windowwidth/2 + (int)Util.convertDpToPixel(6, this.engine.activity);
                        if(widget.pos == 8)
                            base_x = this.engine.windowwidth - engine.small_size - (int)Util.convertDpToPixel(10, this.engine.activity);
                        true_x = base_x;
                        true_y = base_y;
                    }
                    else{
                        // The last row starts one small tile plus 12 dp below the small row.
                        base_y = base_y + engine.small_size + (int)Util.convertDpToPixel(12, this.engine.activity); //spacing
                        if(widget.pos > 8){
                            base_x = this.engine.windowwidth + engine.small_size*4;

                            if(widget.pos == 9)
                                base_x = (int)Util.convertDpToPixel(32, this.engine.activity);
                            if(widget.pos == 10)
                                base_x = this.engine.windowwidth/2 - engine.small_size/2;
                            if(widget.pos == 11)
                                base_x = this.engine.windowwidth - engine.small_size - (int)Util.convertDpToPixel(32, this.engine.activity);

                            true_x = base_x;
                            true_y = base_y;
                        }
                        else{
                            true_x = 0;
                            true_y = 0;
                        }
                    }
                }
            }

            return new Coords(true_x, true_y);
        }

        /**
         * Simple arrangement: pos 0 is the centre tile; 9 to 11 sit in a row above it, at the
         * left, the right and the centre; 1 to 8 form a ring around the centre tile's middle,
         * using the circular layout's slot angles.
         */
        public Coords get_coords_simple(LockscreenWidget widget, float radius){
            //absolute positioning
            int base_x = this.engine.windowwidth/2 - engine.big_size/2;
            int base_y = (int)(this.engine.windowheight * 0.5f) + (int)Util.convertDpToPixel(0, this.engine.activity) - (int)(engine.small_size * 0.3f);
            int true_x = 0;
            int true_y = 0;
            if(widget.pos == 0){
                //center
                true_x = base_x;
                true_y = base_y;
            }
            else{

                base_x = this.engine.windowwidth/2;
                Log.e(this.engine.TAG, "LockScreenService - Centered on : "+base_x+","+base_y );

                if(widget.pos > 8){
                    //linear row for the last 3 icons
                    true_x = 0;
                    true_y = 0;
                    // The top row sits half a big, half a medium and half a small tile plus 10 dp
                    // above the centre tile.
                    base_y -= (engine.big_size/2 + engine.medium_size/2 + engine.small_size/2 + (int)Util.convertDpToPixel(10, this.engine.activity));
                    if(widget.pos == 9)
                        true_x = (int)Util.convertDpToPixel(20, this.engine.activity);
                    if(widget.pos == 10)
                        true_x = this.engine.windowwidth - engine.small_size - (int)Util.convertDpToPixel(20, this.engine.activity);
                    if(widget.pos == 11)
                        true_x = this.engine.windowwidth/2 - engine.small_size/2;
                    return new Coords(true_x, base_y);
                }
                else{
                    int pos = widget.pos;
                    int widget_size = engine.getWidgetSize(widget);
                    // Same slot angle as the circular layout; pos 4 gives 22.5 degrees, just below
                    // horizontal to the right.
                    double angle = Math.PI * 2 * (pos-3.5) / 8.0;
                    int x = (int) ((widget_size/2 + radius) * Math.cos(angle));
                    int y = (int) ((widget_size/2 + radius) * Math.sin(angle));

                    // The ring is centred on the centre tile's middle, and the offset moves each
                    // tile so its own middle lands on the ring point.
                    true_x = x + (base_x-widget_size/2);
                    true_y = y + (base_y+engine.big_size/2-widget_size/2);
                    return new Coords(true_x, true_y);
                }

            }

            return new Coords(true_x, true_y);

        }
        /**
         * Stores the mode and puts in that mode's tier sets, which getWidgetSize reads. Any other
         * value keeps the previous sets, while get_coords falls back to the circular arrangement.
         */
        public void setMode(int mode){
            this.mode = mode;
            if(mode == 0){
                big_indices = new HashSet(Arrays.asList(0,6)); //outer tiles
                medium_indices = new HashSet(Arrays.asList(2,3,4,5)); //medium tiles
                small_indices = new HashSet(Arrays.asList(1,7,8,9,10,11)); //small tiles
            }
            else if(mode == 1){

                //center is big always
                big_indices = new HashSet(Arrays.asList(0)); //center only
                medium_indices = new HashSet(Arrays.asList(1,2,3,4,5,6,7,8)); //medium tiles
                small_indices = new HashSet(Arrays.asList(9,10,11)); //small tiles
            }
            else if(mode == 2){

                big_indices = new HashSet(Arrays.asList(0,1)); //top row
                medium_indices = new HashSet(Arrays.asList(2,3,4)); //medium tiles
                small_indices = new HashSet(Arrays.asList(5,6,7,8,9,10,11)); //small tiles
            }
        }
    }

    /**
     * Turns touches into unlock gestures: dragging the target fades and shrinks the circles and
     * clock and closes the lock screen once the finger has moved 100 dp; when attached to the
     * action or settings icon, a short tap opens the camera or settings through runSecure; and
     * releasing done or cancel ends configuration mode.
     */
    public class TargetTouchListener implements View.OnTouchListener
    {

        /**
         * The engine whose views the drag changes.
         */
        final LayoutEngine engine;
        /**
         * Whether the target is currently being held
         */
        boolean target_held;

        /**
         * Whether the current target has been dismissed
         */
        boolean dismissed;

        /**
         * The following variables tell which icon the current touch started on.
         */
        boolean is_target_settingsIcon;

        boolean is_target_cameraIcon;

        boolean is_target_doneIcon;

        boolean is_target_cancelIcon;

        /**
         * The (absolute) x/y values of the position of the swipe initially. Notice that these are
         * <b>absolute</b> values, and not the relative x/y values of the ImageView target
         * <i>relative to</i> the target container view!
         */
        private int init_x;

        private int init_y;

        /**
         * The time (in ms) that the user initially touched their finger to drag.
         */
        long touch_down_time;

        /**
         * The image view given to the constructor, which renderScreenBottom passes as the target
         * in both its branches; its scale and image follow the drag.
         */
        ImageView obj;

        public TargetTouchListener(final ImageView obj)
        {
            /* Keep a reference to the owning layout engine. */
            this.engine = LayoutEngine.this;
            /* Set initial values of target-grab. */
            this.target_held = false;
            this.dismissed = false;
            this.is_target_settingsIcon = false;
            this.is_target_cameraIcon = false;
            this.is_target_doneIcon = false;
            this.is_target_cancelIcon = false;
            this.init_x = -1;
            this.init_y = -1;
            this.touch_down_time = -1;
            this.obj = obj;
        }

        @Override
        public boolean onTouch(final View v, final MotionEvent event)
        {
            // Only an instance built for the target feeds the double-tap detector.
            if (obj == engine.target)
            {
                engine.targetGestureDetector.onTouchEvent(event);
            }
            // Raw screen coordinates don't change when the view itself is scaled or moved, so the
            // distance stays true during the drag.
            final int x = (int) event.getRawX();
            final int y = (int) event.getRawY();
            /**
             * Euclidean distance of the finger from where the touch started.
             */
            final double calced_distance = Math.sqrt((x - init_x)
                * (x - init_x) + (y - init_y) * (y - init_y));
            switch (event.getAction() & MotionEvent.ACTION_MASK)
            {
                case MotionEvent.ACTION_DOWN:
                {

                    dismissed = false;
                    touch_down_time = System.currentTimeMillis();
                    // Only the first down after a release records the start point; ACTION_UP and
                    // releaseTarget set it back to -1.
                    if (init_x == -1 || init_y == -1)
                    {
                        init_x = x;
                        init_y = y;
                    }

                    // All four flags are cleared so an earlier touch can't leave one set.
                    is_target_cancelIcon = false;
                    is_target_doneIcon = false;
                    is_target_settingsIcon = false;
                    is_target_cameraIcon = false;
                    // Touches on settings or the action icon stop here: they are never held, so
                    // moves don't drag them and the up event only checks for a tap.
                    if (v.equals(engine.settings_icon))
                    {
                        /* -- Settings Icon */
                        is_target_settingsIcon = true;
                        is_target_cameraIcon = false;
                        is_target_doneIcon = false;
                        is_target_cancelIcon = false;
                        break;
                    }
                    else if (v.equals(engine.action_icon))
                    {
                        /* -- Camera Icon */
                        is_target_settingsIcon = false;
                        is_target_cameraIcon = true;
                        break;
                    }
                    else if (v.equals(engine.done_icon))
                    {
                        // Done and cancel get their pressed look and are marked held, but the move
                        // handler ignores them.
                        is_target_cameraIcon = false;
                        is_target_settingsIcon = false;
                        is_target_doneIcon = true;
                        is_target_cancelIcon = false;
                        engine.done_icon.setSelected(true);
                    }

                    if (v.equals(engine.cancel_icon))
                    {
                        is_target_cameraIcon = false;
                        is_target_settingsIcon = false;
                        is_target_doneIcon = false;
                        is_target_cancelIcon = true;
                        engine.cancel_icon.setSelected(true);
                    }

                    target_held = true;

                    // Two layers for the cross-fade; it is only built when usecrossfader is on.
                    final Drawable[] layers = new Drawable[2];
                    final Resources resources = engine.activity.getResources();

                    if (BuildConfiguration.DEBUG_MODE)
                    {
                        layers[0] = resources.getDrawable(R.drawable.ic_lock_idle_lock_highway);
                        layers[1] = resources.getDrawable(R.drawable.ic_lock_idle_lock_highway);
                    }
                    else
                    {
                        layers[0] = resources.getDrawable(R.drawable.ic_lock_idle_lock_highway);
                        layers[1] = resources.getDrawable(R.drawable.ic_lock_idle_lock);
                    }

                    if (engine.usecrossfader)
                    {
                        final TransitionDrawable crossfader = new TransitionDrawable(layers);
                        crossfader.setCrossFadeEnabled(true);
                        obj.setImageDrawable(crossfader);

                        /* And finally, run the transition on the crossfader! */
                        crossfader.startTransition(200);
                    }

                    // Full alpha while touched; releaseTarget puts it back to .8.
                    v.setAlpha(1.0f);

                    final RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) v
                        .getLayoutParams();
                    // Offsets from the finger to the view's margins, read by releaseTarget.
                    _xDelta = x - lParams.leftMargin;
                    _yDelta = y - lParams.topMargin;
                    break;
                }

                case MotionEvent.ACTION_POINTER_DOWN:
                {
                    // A second finger ends the drag as if the first had been lifted.
                    if (target_held == true)
                    {
                        releaseTarget(calced_distance);
                    }
                    target_held = false;
                    break;
                }

                case MotionEvent.ACTION_UP:
                {
                    // Reset first, so the next down records a new start point.
                    init_x = -1;
                    init_y = -1;

                    // After this gesture has dismissed the lock screen, the up event is returned
                    // unhandled.
                    if (!dismissed)
                    {

                        // Used for the tap test below.
                        final long motionDuration = (System.currentTimeMillis() - touch_down_time);
                        touch_down_time = -1;

                        if (is_target_cameraIcon)
                        {
                            /* -- Launch the camera on a short tap. */

                            Log.e(engine.TAG, "Calced distance is: " + calced_distance);
                            // A tap moves under 5 dp and lasts under 500 ms.
                            if ((calced_distance < Util.convertDpToPixel(5.0f, engine.activity))
                                && (motionDuration < 500))
                            {
                                engine.activity.runSecure(new SecureRunnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        engine.launchCamera();
                                    }
                                });
                            }
                            is_target_cameraIcon = false;
                            break;
                        }
                        else if (is_target_settingsIcon)
                        {
                            Log.e(engine.TAG, "Calced distance is: " + calced_distance);
                            if ((calced_distance < Util.convertDpToPixel(5.0f, engine.activity))
                                && (motionDuration < 500))
                            {
                                engine.activity.runSecure(new SecureRunnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        engine.launchSettings();
                                    }
                                });
                            }
                            is_target_settingsIcon = false;
                            break;
                        }
                        else if (is_target_doneIcon)
                        {
                            // Done keeps the configuration changes; both buttons were marked held
                            // on down, so releaseTarget then runs for them too.
                            engine.resetBack();
                            engine.selectWidgetConfigurationDone();
                            is_target_doneIcon = false;
                        }
                        else if (is_target_cancelIcon)
                        {
                            // Cancel discards the configuration changes.
                            engine.resetBack();
                            engine.selectCancelButton();
                            is_target_cancelIcon = false;
                        }

                        if (target_held == true)
                        {
                            Log.e(engine.TAG, "releaseTarget(" + calced_distance + ") called");
                            releaseTarget(calced_distance);
                        }
                    }
                    else
                    {
                        // Returning false leaves the event unhandled.
                        return false;
                    }
                    break;
                }

                case MotionEvent.ACTION_MOVE:
                {
                    /* Fade and shrink the circles and clock as the finger moves away. */
                    if (target_held && !is_target_doneIcon && !is_target_cancelIcon)
                    {
                        /* Check if we're dismissing. */
                        final float DISMISS_DISTANCE = Util.convertDpToPixel(100, engine.activity);

                        {
                            // Progress toward dismissal, kept between 0 and 1. Example: a 50 dp
                            // drag gives 0.5, so the circles go to alpha 0.5 and 87.5 % of their
                            // base scale, the clock to alpha 0.5 and scale 0.875, and the target
                            // to scale 1.5.
                            float alpha_progression = 1.0f * ((float) calced_distance / DISMISS_DISTANCE);
                            alpha_progression = Math.max(0, Math.min(alpha_progression, 1.0f));

                            /* Apply this progression. */
                            engine.mCirclesRootLayout.setAlpha(1.0f - (alpha_progression * 1.0f));
                            // Scaled from current_base_scale, so a drag started under the priority
                            // scale shrinks from that scale.
                            engine.mCirclesRootLayout.setScaleX(engine.current_base_scale
                                - (engine.current_base_scale * 0.25f * alpha_progression));
                            engine.mCirclesRootLayout.setScaleY(engine.current_base_scale
                                - (engine.current_base_scale * 0.25f * alpha_progression));

                            engine.clock.setAlpha(1.0f - (alpha_progression * 1.0f));
                            engine.clock.setScaleX(1.0f - (alpha_progression * 0.25f));
                            engine.clock.setScaleY(1.0f - (alpha_progression * 0.25f));

                            /* Grow the target with the distance. */
                            obj.setScaleX((float) calced_distance / DISMISS_DISTANCE + 1.0f);
                            obj.setScaleY((float) calced_distance / DISMISS_DISTANCE + 1.0f);

                            /* If you've dragged beyond reasonable reach... */
                            if (calced_distance > DISMISS_DISTANCE)
                            {
                                /* Run a warning vibration; releaseTarget below runs the one security check. */
                                Vibrator vibrator = (Vibrator) engine.activity.getSystemService(Context.VIBRATOR_SERVICE);
                                // A 70 ms vibration marks the crossing; the null check covers a
                                // missing vibrator service.
                                if (vibrator != null)
                                    vibrator.vibrate(70);

                                // The drag is already past DISMISS_DISTANCE, so the measured distance is
                                // passed on. releaseTarget compares it with the same 100 dp in pixels,
                                // so it closes the lock screen at any screen density.
                                releaseTarget(calced_distance);
                                break;
                            }
                        }

                    }
                    break;
                }

                default:
                {
                    break;
                }
            }

            // All other events are reported as handled.
            return true;
        }

        /**
         * Releases the current target and either closes the lock screen or animates the views back.
         *
         * @param calcedDistance
         *            The calculated distance in pixels.
         */
        public void releaseTarget(final double calcedDistance)
        {
            // Cleared first so later move and up events don't release again.
            this.target_held = false;
            this.obj.setAlpha(0.80f);
            /* Close the lockscreen, if we /really/ tried to dismiss it. */
            {
                // The same 100 dp threshold as the move handler, converted to pixels for this
                // screen.
                if (calcedDistance > Util.convertDpToPixel(100.0f, engine.activity))
                {
                    /* Dismisses the lock screen after a target touch. */
                    engine.activity.runSecure(new SecureRunnable()
                    {
                        @Override
                        public void run()
                        {
                            Log.e(engine.TAG, "runSecure called");
                            // The unlock is counted only while dismissed is false; it stays true
                            // until the next touch-down, so repeat calls in one gesture don't
                            // count twice.
                            if(!dismissed){
                                try {
                                    engine.activity.getDatabaseHandle().updateUnlockEventCount();
                                } catch (Exception e) {
                                }
                            }

                            dismissed = true;
                            // In configuration mode the pending changes are dropped before
                            // closing.
                            if (Util.isWidgetConfigurationModeEnabled())
                            {
                                engine.selectCancelButton();
                                Util.setWidgetConfigurationMode(false);
                            }

                            /* And finally, close the lockscreen. */
                            engine.closeLockScreen();

                            // Counted after the lock screen has closed.
                            engine.activity.mController.updateAppLaunchCount();

                            System.currentTimeMillis();
                        }
                    });
                }
                else
                {
                    final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.obj
                        .getLayoutParams();
                    final int init_xDelta = this.init_x - this._xDelta;
                    final int init_yDelta = this.init_y - this._yDelta;
                    final int translationX = (int) this.obj.getTranslationX();
                    final int translationY = (int) this.obj.getTranslationY();
                    this.init_x = -1;
                    this.init_y = -1;

                    /* Ensure we're really not dismissed, before animating back.*/
                    if (dismissed)
                    {
                        return;
                    }

                    // Circles and clock return over 400 ms to current_base_scale and full alpha.
                    engine.mCirclesRootLayout
                        .animate()
                        .setDuration(400)
                        .scaleX(engine.current_base_scale)
                        .scaleY(engine.current_base_scale).alpha(1.0f);

                    engine.clock.animate().setDuration(400).scaleX(1.0f).scaleY(1.0f).alpha(1.0f);

                    // The target shrinks back to scale 1.
                    obj.animate().scaleX(1.0f).scaleY(1.0f).setListener(new AnimatorListenerAdapter()
                    {

                        public void onAnimationStart(Animator animation)
                        {
                        }

                        public void onAnimationEnd(Animator animation)
                        {
                            super.onAnimationEnd(animation);
                            // The listener is removed at once, so later animations on the target
                            // don't run this callback again.
                            obj.animate().setListener(null);
                            // ignore dismissed
                            if (dismissed)
                            {
                                return;
                            }

                            /* Now, revert the target image. */
                            engine.activity.handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // startTransition(0) jumps to the second layer, then
                                    // reverseTransition fades back to the first over 200 ms.
                                    if(engine.usecrossfader){
                                        TransitionDrawable d = (TransitionDrawable) obj.getDrawable();
                                        d.startTransition(0);
                                        d.reverseTransition(200);
                                    }
                                }
                            });
                        }

                        public void onAnimationCancel(Animator animation)
                        {
                        }

                        public void onAnimationRepeat(Animator animation)
                        {
                        }
                    });
                }
            }
        }

        /**
         * Finger-to-margin offsets saved on touch-down.
         */
        private int _xDelta;

        private int _yDelta;

    }

    /**
     * Draws the context menu ring: a white stroked arc whose sweep DrawArcShape animates, inside a
     * holder inflated from circles_widget_ring that also holds the option views and pulsing arrow
     * hints. animateIn builds the holder and adds it to the circles root; animateOut removes it,
     * after the reverse sweep when the menu was animated.
     */
    public class ArcShapeDrawControlView extends View {
        /**
         * Just under a full turn. Path.arcTo takes the sweep mod 360, so a full 360 would draw
         * nothing, which is why sweeps are kept below it.
         */
        private static final float CIRCLE_LIMIT = 359.9999F;
        public boolean animatingIn = true;
        public boolean animatingOut = false;
        Animation anim;
        /**
         * Ring diameter, set in animateIn from the widget's width.
         */
        int diameter;
        /**
         * Gap between the widget's edge and the ring: 50 dp, or 20 dp for widgets larger than
         * MEDIUM_SIZE.
         */
        int distanceFromWidgetWall;
        final LayoutEngine engine;
        RelativeLayout.LayoutParams lp;
        /**
         * Sweep that onDraw uses, negative so the arc runs counter-clockwise from mInitAngle on a
         * y-down canvas.
         */
        float mCurrAngle;
        float mInitAngle;
        RelativeLayout.LayoutParams new_lp;
        Paint p = new Paint(1);
        /**
         * The inflated holder added to the circles root; animateOut removes it.
         */
        ViewGroup view_holder;
        /**
         * Half the widget's width when the ring was built.
         */
        private float widgetRadius;

        public ArcShapeDrawControlView(Context context) {
            super(context);
            this.engine = LayoutEngine.this;
        }

        public ArcShapeDrawControlView(Context context, AttributeSet attrs) {
            super(context, attrs);
            this.engine = LayoutEngine.this;
        }

        public ArcShapeDrawControlView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            this.engine = LayoutEngine.this;
        }

        /**
         * Builds the ring around a widget whose view has been moved to (x, y). The holder sits 3 *
         * distanceFromWidgetWall up and left of that point, and up to four options go on a circle
         * of radius itemRadius, at the fractions of a turn the widget reports. Does nothing while
         * animatingOut is true. With duration 0 the options appear at once; otherwise they turn in
         * from 90 degrees at a quarter size over 150 ms.
         */
        public void animateIn(int x, int y, LockscreenWidget widget,
                int startAngle, int sweepAngle, long duration) {
            if (!this.animatingOut) {
                this.distanceFromWidgetWall = ((int) Util.convertDpToPixel(50.0F, this.engine.activity));
                // Larger widgets leave a smaller gap, so the ring stays on screen.
                if (widget.getSize() > widget.MEDIUM_SIZE) {
                    this.distanceFromWidgetWall = ((int) Util.convertDpToPixel(20.0F, this.engine.activity));
                }
                // Each option is a 40 dp square.
                int itemSize = (int) Util.convertDpToPixel(40.0F, this.engine.activity);
                // The view stays hidden until the holder's layout params are set.
                setVisibility(View.GONE);
                this.animatingIn = true;
                // A new holder is inflated on each call, and this view is added to its inner_wrap.
                this.view_holder = ((ViewGroup) LayoutInflater.from(this.engine.activity).inflate(R.layout.circles_widget_ring, null));
                this.view_holder.setClipChildren(false);
                ViewParent parent = getParent();
                Log.e(this.engine.TAG, "parent object - " + parent);
                Log.e(this.engine.TAG, "arcDraw view - " + this);
                ((ViewGroup) this.view_holder.findViewById(R.id.inner_wrap)).addView(this);
                // Index 1 puts the holder just above the first circle child; bringToFront then
                // lifts it above them all.
                this.engine.mCirclesRootLayout.addView(this.view_holder, 1);
                this.view_holder.bringToFront();
                this.lp = ((RelativeLayout.LayoutParams) widget.widget_view.getLayoutParams());
                this.new_lp = ((RelativeLayout.LayoutParams) this.view_holder.getLayoutParams());
                // The holder's top-left is three gaps up and left of the widget's top-left,
                // leaving room for the ring and arrows.
                this.new_lp.leftMargin = (x - this.distanceFromWidgetWall * 3);
                this.new_lp.topMargin = (y - this.distanceFromWidgetWall * 3);
                this.new_lp.rightMargin = (-this.new_lp.leftMargin);
                this.new_lp.bottomMargin = (-this.new_lp.topMargin);
                Log.e(this.engine.TAG, "animating IN");
                Log.e(this.engine.TAG, "CAL LAYOUT PARAMS: " + this.lp.leftMargin + " " + this.lp.topMargin);
                Log.e(this.engine.TAG, "NEW LAYOUT PARAMS: " + this.new_lp.leftMargin + " " + this.new_lp.topMargin);
                Log.e(this.engine.TAG, "WIDGET SIZE: " + widget.getSize());
                Log.e(this.engine.TAG, "widget center: " + widget.widget_view.getX() + " x " + widget.widget_view.getY());
                this.view_holder.setLayoutParams(this.new_lp);
                setVisibility(View.VISIBLE);
                // Taken from the view's current width, so a widget not yet laid out gives a radius
                // of 0.
                this.widgetRadius = (widget.widget_view.getWidth() / 2);
                // Example: a 150 px radius, a 60 px gap and a 120 px item give 2 * 150 + 2 * 60 -
                // 120 = 300.
                this.diameter = Math.round(2.0F * this.widgetRadius + 2 * this.distanceFromWidgetWall - itemSize);
                // The sweep animation is stored on the widget's drawing, so animateOut can replay
                // it backwards.
                widget.contextMenuDrawing.anim = new DrawArcShape(startAngle, sweepAngle, duration);
                startAnimation(widget.contextMenuDrawing.anim);
                int optionCount = widget.getNumberContextMenuOptions();
                final ViewGroup innerWrap = (ViewGroup) this.view_holder.findViewById(R.id.inner_wrap);
                innerWrap.setClipChildren(false);
                FrameLayout optionsLayout = new FrameLayout(this.engine.activity);
                optionsLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                optionsLayout.setClipChildren(false);
                innerWrap.addView(optionsLayout);
                // Arrows are collected here so their pulses can start together after 500 ms.
                final ArrayList arrows = new ArrayList();
                // Up to four slots around the widget, each with an optional item and a pulsing arrow hint
                for (int index = 0; index < 4; index++) {
                    View option = null;
                    // Slots past the widget's option count stay empty.
                    if (index < optionCount) {
                        option = widget.getContextMenuOption(index);
                    }
                    // Example: 150 + 60 - 60 = 150 px for a 120 px item; every slot uses the same
                    // radius.
                    int itemRadius = (int) (this.widgetRadius + this.distanceFromWidgetWall - itemSize / 2);
                    if (option != null) {
                        final int optionIndex = index;
                        // Long clicks are only wired when the widget allows them.
                        if (widget.isContextLongClickable()) {
                            Log.e(this.engine.TAG, "Setting onLongClickListener for widget " + widget.getClass().getName());
                            option.setOnLongClickListener(new View.OnLongClickListener() {
                                public boolean onLongClick(View view) {
                                    Log.e(engine.TAG, "onLongClick received for item " + optionIndex);
                                    widget.onContextItemLongClick(optionIndex);
                                    return true;
                                }
                            });
                        }
                        // A click passes the option's index to the widget and closes the menu,
                        // except for media player widgets, whose menus stay open.
                        option.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                Log.e(engine.TAG, "onClick received for item " + optionIndex);
                                widget.onContextItemSelected(optionIndex);
                                if (!(widget instanceof MediaPlayerWidget)) {
                                    engine.dismissContextMenu();
                                }
                            }
                        });
                        optionsLayout.addView(option);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(itemSize, itemSize);
                        // getContextMenuPosition returns a fraction of a turn, so 0.25 puts the
                        // option straight below the centre, since y grows downward.
                        int itemX = (int) (itemRadius * Math.cos(6.283185307179586 * widget.getContextMenuPosition(index)));
                        int itemY = (int) (itemRadius * Math.sin(6.283185307179586 * widget.getContextMenuPosition(index)));
                        Log.e(this.engine.TAG, "contextItemPos Local:  " + itemX + ", " + itemY);
                        Log.e(this.engine.TAG, "translated by :  " + itemRadius);
                        // Shifting by 2 * distanceFromWidgetWall + itemRadius turns ring-centred
                        // offsets into positions inside the options layout.
                        int left = itemX + (2 * this.distanceFromWidgetWall + itemRadius);
                        int top = itemY + (2 * this.distanceFromWidgetWall + itemRadius);
                        params.leftMargin = left;
                        params.topMargin = top;
                        params.rightMargin = (-params.leftMargin);
                        params.bottomMargin = (-params.topMargin);
                        option.setLayoutParams(params);
                    }
                    // Arrow hints appear unless the widget set skip_touch_up: one for each slot
                    // with an option, or for every slot when the widget has a panel.
                    if (!widget.skip_touch_up) {
                        int arrowIndex = index;
                        // With exactly two options and no panel, the second arrow goes to slot 2
                        // instead of slot 1; each slot index has its own image resource.
                        if ((optionCount == 2) && (index == 1) && (!widget.has_interstitial)) {
                            arrowIndex = 2;
                        }
                        if ((widget.has_interstitial) || (option != null)) {
                            ImageView arrow = new ImageView(this.engine.activity);
                            if (arrowIndex == 2) {
                                arrow.setImageResource(2130837704);
                                innerWrap.addView(arrow);
                            } else if (arrowIndex == 3) {
                                arrow.setImageResource(2130837706);
                                innerWrap.addView(arrow);
                            } else if (arrowIndex == 1) {
                                arrow.setImageResource(2130837703);
                                innerWrap.addView(arrow);
                            } else if (arrowIndex == 0) {
                                arrow.setImageResource(2130837705);
                                innerWrap.addView(arrow);
                            }
                            FrameLayout.LayoutParams arrowParams = new FrameLayout.LayoutParams((int) Util.convertDpToPixel(40.0F, this.engine.activity), (int) Util.convertDpToPixel(40.0F, this.engine.activity));
                            // Arrows sit 40 dp further out than the options, at the widget's
                            // standard slot positions rather than at the options' own positions.
                            int arrowX = (int) ((itemRadius + Util.convertDpToPixel(40.0F, this.engine.activity)) * Math.cos(6.283185307179586 * widget.getStandardContextMenuPosition(arrowIndex)));
                            int arrowY = (int) ((itemRadius + Util.convertDpToPixel(40.0F, this.engine.activity)) * Math.sin(6.283185307179586 * widget.getStandardContextMenuPosition(arrowIndex)));
                            int arrowLeft = arrowX + (2 * this.distanceFromWidgetWall + itemRadius);
                            int arrowTop = arrowY + (itemRadius + 2 * this.distanceFromWidgetWall);
                            arrowParams.leftMargin = arrowLeft;
                            arrowParams.topMargin = arrowTop;
                            arrowParams.rightMargin = (-arrowParams.leftMargin);
                            arrowParams.bottomMargin = (-arrowParams.topMargin);
                            arrow.setLayoutParams(arrowParams);
                            arrows.add(arrow);
                        }
                    }
                    // Options go into context_options in slot order, which animateOut relies on
                    // when fading them by index.
                    if (option != null) {
                        this.engine.context_options.add(option);
                    }
                }
                // The pulses start 500 ms later, after the ring has had time to draw.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Iterator iterator = arrows.iterator();
                        while (iterator.hasNext()) {
                            ImageView arrow = (ImageView) iterator.next();
                            dopulse(arrow);
                        }
                    }
                }, 500L);
                if (duration == 0L) {
                    optionsLayout.setAlpha(1.0F);
                } else {
                    // Starts invisible, at a quarter size and turned 90 degrees; the animation
                    // below brings it to normal over 150 ms.
                    optionsLayout.setAlpha(0.0F);
                    optionsLayout.setScaleX(0.25F);
                    optionsLayout.setScaleY(0.25F);
                    optionsLayout.setRotation(90.0F);
                    // The pivot is the ring's centre, so the options turn around the widget.
                    optionsLayout.setPivotX(this.widgetRadius + 3 * this.distanceFromWidgetWall);
                    optionsLayout.setPivotY(this.widgetRadius + 3 * this.distanceFromWidgetWall);
                    optionsLayout.animate().setDuration(150L).rotation(0.0F).alpha(1.0F).scaleX(1.0F).scaleY(1.0F).start();
                }
            }
        }

        /**
         * Cancels the arc sweep. When context_animated is false, the ring is removed at once;
         * otherwise the stored sweep replays backwards over 200 ms while options fade out, and
         * the animation listener set there removes the ring at the end.
         */
        public void animateOut(LockscreenWidget widget) {
            // Clearing animatingIn has no effect on the colour, since onDraw paints white either
            // way.
            this.animatingIn = false;
            if (widget.contextMenuDrawing.anim != null) {
                // The running sweep is cancelled before it is set up again to play in reverse.
                widget.contextMenuDrawing.anim.cancel();
            }
            Log.e(this.engine.TAG, "animating OUT");
            getParent();
            this.animatingOut = false;
            if (!this.animatingOut) {
                Log.e(this.engine.TAG, "Attempting to animate out");
                if (!this.engine.context_animated) {
                    this.engine.mCirclesRootLayout.removeView(this.view_holder);
                    this.engine.context_options.clear();
                    this.animatingOut = false;
                } else {
                    // The stored sweep replays in 200 ms through ReverseInterpolator, so the arc
                    // shrinks back toward its start.
                    widget.contextMenuDrawing.anim.setDuration(200L);
                    widget.contextMenuDrawing.anim.setInterpolator(new ReverseInterpolator());
                    // Each option's fade starts i * 50 ms late, so option 0 fades at once and
                    // option 3 at 150 ms, whatever the loop order.
                    for (int i = widget.getNumberContextMenuOptions() - 1; i >= 0; i--) {
                        if (this.engine.context_options.size() > i) {
                            View option = (View) this.engine.context_options.get(i);
                            if (!this.engine.context_animated) {
                                option.setVisibility(View.INVISIBLE);
                            } else {
                                AlphaAnimation fadeOut = new AlphaAnimation(1.0F, 0.0F);
                                fadeOut.setDuration(100L);
                                fadeOut.setFillAfter(true);
                                fadeOut.setStartOffset(i * 50);
                                option.startAnimation(fadeOut);
                            }
                        }
                    }
                    // Set before the animation starts so its end removes the holder and clears the
                    // options.
                    widget.contextMenuDrawing.anim.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationEnd(Animation animation) {
                            Log.e(engine.TAG, "onAnimationEnd called");
                            engine.mCirclesRootLayout.removeView(view_holder);
                            engine.context_options.clear();
                            animatingOut = false;
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }

                        public void onAnimationStart(Animation animation) {
                        }
                    });
                    startAnimation(widget.contextMenuDrawing.anim);
                }
            }
        }

        /**
         * Alternates each arrow between full and zero alpha and between scale 1 and 0.5 once a
         * second, calling itself again from the end callback; it stops once the arrow is detached
         * or the menu has closed. From alpha 1 and scale 1 the first step goes to 0 and 0.5, the
         * next back to 1 and 1.
         */
        public void dopulse(ImageView arrow) {
            if ((arrow.getParent() != null) && (this.engine.context)) {
                float targetAlpha = 0.0F;
                if (arrow.getAlpha() == 0.0F) {
                    targetAlpha = 1.0F;
                }
                float targetScale = 1.0F;
                if (arrow.getScaleX() != 0.5F) {
                    targetScale = 0.5F;
                }
                arrow.animate().scaleX(targetScale).scaleY(targetScale).alpha(targetAlpha).setDuration(1000L).setListener(new AnimatorListenerAdapter() {
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                        // The listener is removed before calling itself again, so end callbacks
                        // don't pile up on the arrow.
                        arrow.animate().setListener(null);
                        dopulse(arrow);
                    }
                });
            }
        }

        /**
         * Builds a closed ring segment between two radii: out along the start angle, along the
         * outer arc, back in along the end angle and back along the inner arc. Sweeps are clamped
         * to just under plus or minus 360 because of arcTo's mod-360 sweep. Draws with each paint
         * that is non-null.
         */
        public void drawArcSegment(Canvas canvas, float cx, float cy, float innerRadius, float outerRadius, float startAngle, float arcAngle, Paint p, Paint p_dash) {
            if (arcAngle > 359.9999F) {
                arcAngle = 359.9999F;
            }
            if (arcAngle < -359.9999F) {
                arcAngle = -359.9999F;
            }
            // Bounding squares of the outer and inner circles, as arcTo needs them.
            RectF outerRect = new RectF(cx - outerRadius, cy - outerRadius, cx + outerRadius, cy + outerRadius);
            RectF innerRect = new RectF(cx - innerRadius, cy - innerRadius, cx + innerRadius, cy + innerRadius);
            Path path = new Path();
            double startRadians = Math.toRadians(startAngle);
            path.moveTo((float) (cx + innerRadius * Math.cos(startRadians)), (float) (cy + innerRadius * Math.sin(startRadians)));
            path.lineTo((float) (cx + outerRadius * Math.cos(startRadians)), (float) (cy + outerRadius * Math.sin(startRadians)));
            path.arcTo(outerRect, startAngle, arcAngle);
            double endRadians = Math.toRadians(startAngle + arcAngle);
            path.lineTo((float) (cx + innerRadius * Math.cos(endRadians)), (float) (cy + innerRadius * Math.sin(endRadians)));
            // The inner arc runs backwards so the outline closes where it started.
            path.arcTo(innerRect, startAngle + arcAngle, -arcAngle);
            if (p != null) {
                canvas.drawPath(path, p);
            }
            if (p_dash != null) {
                canvas.drawPath(path, p_dash);
            }
        }

        /**
         * Strokes a white 3 dp ring, with inner and outer radii equal so the segment becomes one
         * arc, from just past mInitAngle through mCurrAngle. The centre sits at half the diameter
         * plus two gaps plus 20 dp. p is passed as the second paint, so only its stroke is drawn.
         */
        protected void onDraw(Canvas canvas) {
            if (this.animatingIn) {
                this.p.setColor(Color.WHITE);
            } else {
                this.p.setColor(Color.WHITE);
            }
            this.p.setStrokeWidth(Util.convertDpToPixel(3.0F, this.engine.activity));
            this.p.setAntiAlias(true);
            this.p.setStrokeCap(Paint.Cap.BUTT);
            this.p.setStyle(Paint.Style.STROKE);
            // Only sweeps above the limit are clamped here; negative sweeps, which the animation
            // produces, are clamped inside drawArcSegment.
            if (this.mCurrAngle > 359.9999F) {
                this.mCurrAngle = 359.9999F;
            }
            drawArcSegment(canvas,
                    this.diameter / 2 + 2 * this.distanceFromWidgetWall + Util.convertDpToPixel(20.0F, this.engine.activity),
                    this.diameter / 2 + 2 * this.distanceFromWidgetWall + Util.convertDpToPixel(20.0F, this.engine.activity),
                    this.diameter / 2 + Util.convertDpToPixel(3.0F, this.engine.activity),
                    this.diameter / 2 + Util.convertDpToPixel(3.0F, this.engine.activity), this.mInitAngle + 0.0010F, this.mCurrAngle, null, this.p);
        }

        /**
         * Animation that drives the ring's sweep: each frame sets mCurrAngle to minus the angle
         * interpolated from mStartAngle to mSweepAngle, then redraws. For a start of 90 and an end
         * of 450, halfway gives -270, and the clamp turns the final -450 into just under a full
         * turn.
         */
        public class DrawArcShape extends Animation {
            final ArcShapeDrawControlView arcView;
            float mStartAngle;
            float mSweepAngle;

            public DrawArcShape(int startAngle, int sweepAngle, long duration) {
                this.arcView = ArcShapeDrawControlView.this;
                this.mStartAngle = startAngle;
                // The ring's start angle is set here as well, so onDraw starts from the same angle
                // as the animation.
                arcView.mInitAngle = startAngle;
                this.mSweepAngle = sweepAngle;
                setDuration(duration);
                setInterpolator(new LinearInterpolator());
            }

            protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                float angle = this.mStartAngle + (this.mSweepAngle - this.mStartAngle) * interpolatedTime;
                this.arcView.mCurrAngle = (-angle);
                this.arcView.invalidate();
            }

            /**
             * Changes the angles and duration so the same animation object can be played again.
             */
            public void removeArcShape(int startAngle, int sweepAngle, long duration) {
                this.mStartAngle = startAngle;
                this.mSweepAngle = sweepAngle;
                setDuration(duration);
                setInterpolator(new LinearInterpolator());
            }
        }

        /**
         * Runs an animation backwards: |t - 1| maps 0 to 1 and 1 to 0, so the ring's sweep shrinks
         * back toward its start.
         */
        public class ReverseInterpolator implements Interpolator {
            final ArcShapeDrawControlView arcView;

            public ReverseInterpolator() {
                this.arcView = ArcShapeDrawControlView.this;
            }

            public float getInterpolation(float input) {
                return Math.abs(input - 1.0F);
            }
        }
    }
}
