package com.fenverex.lockscreen;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lock-screen widget listing the other apps' notifications (those that are not messages). Each
 * row shows the notification's own view on a black or white backing chosen from its text colour;
 * a swipe dismisses it, a tap opens it once the lock screen's security passes, and "clear all"
 * clears every listed one. One instance serves every lock screen; it listens to DataManager for
 * "*" (every notification no other widget takes).
 */
public class NotificationWidget extends LockscreenWidget implements NotificationListener, WidgetDecorator {

    public static final String TAG = "NotificationWidget";

    static NotificationWidget instance;

    DataManager dataManager;
    NotificationListItem mAdapter;
    RecyclerView notificationList;
    View bottom_layout;

    // The expanded panel, built once and put into the interstitial each time it opens.
    private View panel;
    // Parallel lists handed to mAdapter: the items and their applied views.
    private ArrayList<NotificationItem> items = new ArrayList<NotificationItem>();
    private ArrayList<View> views = new ArrayList<View>();

    public NotificationWidget(LockScreenService ctx, LayoutEngine le) {
        super(ctx, le);
        dataManager = le.dataManager;

        LayoutInflater li = LayoutInflater.from(activity);
        widget_view = li.inflate(R.layout.lockscreen_notification_layout_new, null);
        widget_view.setOnTouchListener(new OnWidgetTouchListener(this));

        panel = li.inflate(R.layout.notification_widget_interstitial, null);
        notificationList = (RecyclerView) panel.findViewById(R.id.notification_list);
        notificationList.setLayoutManager(new LinearLayoutManager(activity));
        bottom_layout = panel.findViewById(R.id.bottom_layout);
        panel.findViewById(R.id.clear_all).setOnClickListener(new ClearAllOnClickListener(this));

        mAdapter = new NotificationListItem(this, activity, views, items);
        notificationList.setAdapter(mAdapter);

        dataManager.registerListener(this, "*");
        loadWidgetInfo();
    }

    /**
     * The one widget, built on first use. Null when it cannot be built.
     */
    public synchronized static NotificationWidget getInstance(LockScreenService mContext, LayoutEngine engine) {
        if (instance == null) {
            try {
                instance = new NotificationWidget(mContext, engine);
            } catch (Exception e) {
                Log.e(TAG, "Unable to build the notification widget", e);
                return null;
            }
        }
        return instance;
    }

    /**
     * Whether the widget lists this item: it has a name other than "null", and it is not a
     * message while the messaging widget takes messages (the filter ClearAllOnClickListener uses).
     */
    boolean isListed(NotificationItem n) {
        return n != null && n.name != null && !n.name.equals("null")
                && (!MessagingWidget.toListen.contains(n.package_name) || activity.isMessagingDisabled());
    }

    /**
     * Rebuilds the list from dataManager.notificationList. An item whose view cannot be built is
     * left out, so the two lists stay in step.
     */
    @Override
    public void loadWidgetInfo() {
        items.clear();
        views.clear();
        for (NotificationItem n : new ArrayList<NotificationItem>(dataManager.notificationList)) {
            if (!isListed(n))
                continue;
            try {
                View v = n.brv != null ? n.brv.apply(activity, null) : n.rv.apply(activity, null);
                views.add(v);
                items.add(n);
            } catch (Exception e) {
                Log.e(TAG, "No view for " + n.key);
            }
        }
        mAdapter.notifyDataSetChanged();
        needsFormat = true;
    }

    /**
     * The tile: the number of listed notifications and the icon of the newest one's app.
     */
    @Override
    public void formatWidgetInfo() {
        setColors();
        TextView countTextView = (TextView) widget_view.findViewById(R.id.notification_count);
        ImageView iconView = (ImageView) widget_view.findViewById(R.id.notification_app_icon);
        countTextView.setText(String.valueOf(items.size()));
        Drawable icon = null;
        if (items.size() > 0) {
            // Inserts are appended while a reload lists newest first: the newest is found by time.
            NotificationItem newest = items.get(0);
            for (NotificationItem n : items)
                if (n.postTime > newest.postTime)
                    newest = n;
            try {
                icon = activity.getPackageManager().getApplicationIcon(newest.package_name);
            } catch (Exception e) {
                icon = null;
            }
        }
        if (icon != null)
            iconView.setImageDrawable(icon);
        else
            iconView.setImageResource(R.drawable.notification_widget_icon);
    }

    /**
     * Mean red, green and blue (0-255) of the text colours in the group, three levels deep at
     * most; 0 when it holds no text.
     */
    public int extractTextRecursive(ViewGroup vr, int depth) {
        int[] acc = new int[2];
        collectTextColors(vr, depth, acc);
        return acc[1] == 0 ? 0 : acc[0] / acc[1];
    }

    // acc[0] sums each TextView's mean colour, acc[1] counts them.
    private void collectTextColors(ViewGroup vr, int depth, int[] acc) {
        for (int i = 0; i < vr.getChildCount(); i++) {
            View child = vr.getChildAt(i);
            if (child instanceof TextView) {
                int c = ((TextView) child).getTextColors().getDefaultColor();
                acc[0] += (Color.red(c) + Color.green(c) + Color.blue(c)) / 3;
                acc[1]++;
            } else if (child instanceof ViewGroup && depth < 3) {
                collectTextColors((ViewGroup) child, depth + 1, acc);
            }
        }
    }

    /**
     * Opens the list in the interstitial's story area.
     */
    @Override
    public void onExpandInterstitial() {
        ViewGroup story_parent = (ViewGroup) activity.tempView.findViewById(R.id.story_parent);
        if (panel.getParent() != null)
            ((ViewGroup) panel.getParent()).removeView(panel);
        story_parent.addView(panel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCollapseInterstitial() {
        if (panel.getParent() != null)
            ((ViewGroup) panel.getParent()).removeView(panel);
    }

    @Override
    public void onLongClick() {
        layoutEngine.renderHideDismissButtons(this);
    }

    @Override
    public void onNotificationPosted(NotificationItem n) {
        if (!isListed(n))
            return;
        mAdapter.insert(n);
        formatWidgetInfo();
    }

    @Override
    public void onNotificationRemoved(NotificationItem n) {
        mAdapter.remove(n);
        formatWidgetInfo();
    }

    @Override
    public void onNotificationChanged(NotificationItem n) {
        if (!isListed(n))
            return;
        mAdapter.update(n);
        formatWidgetInfo();
    }

    @Override
    public void startList() {
    }

    /**
     * A full listing has been delivered to DataManager: the list is read again.
     */
    @Override
    public void endList() {
        loadWidgetInfo();
        formatWidgetInfo();
    }

    @Override
    public void changeAppTheme(int i) {
        Drawable drawable = widget_view.findViewById(R.id.background_frame).getBackground();
        drawable.setColorFilter(i, PorterDuff.Mode.SRC_ATOP);
        drawable.setAlpha(96);
    }

    @Override
    public void setDefaultAppTheme() {
        widget_view.findViewById(R.id.background_frame).getBackground().setAlpha(96);
    }

    @Override
    public void changeWidgetBackgroundColor(int i) {
        widget_view.findViewById(R.id.background_frame).getBackground().setColorFilter(i, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void setDefaultBackgroundColor() {
        widget_view.findViewById(R.id.background_frame).getBackground().setColorFilter(Color.parseColor("#FF455A64"), PorterDuff.Mode.SRC_ATOP);
    }

    // Adapter for the notifications list
    static class NotificationListItem extends RecyclerView.Adapter<ViewHolder> {
        final NotificationWidget widget;
        /**
         * Parallel lists: index i holds the item in mNotificationItem and its inflated view in mItem.
         * Every change must touch both at the same index.
         */
        ArrayList mNotificationItem;
        ArrayList mItem;
        private Context mContext;
        private ImageView mIcon;
        private ImageView mDeleteNotification;
        private LinearLayout mNotificationDetail;
        private LayoutInflater inflater = null;

        public NotificationListItem(NotificationWidget widget, Context context, ArrayList item, ArrayList notificationItem) {
            super();
            this.widget = widget;
            mItem = item;
            mNotificationItem = notificationItem;
            mContext = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getItemCount() {
            return mNotificationItem.size();
        }


        @Override
        public long getItemId(int position) {
            // The id equals the position, so an item's id changes when rows above it are removed.
            return position;
        }

        public void insert(NotificationItem item) {
            View iView = null;

            try {
                // Added once the view is built. If apply throws, neither list changes and no insert
                // is notified.

                // brv is preferred over rv. If both are null, the exception is caught.
                if (item.brv != null) {
                    iView = item.brv.apply(((NotificationWidget)widget).activity, null);
                    mItem.add(iView);
                } else {
                    iView = item.rv.apply(((NotificationWidget)widget).activity, null);
                    mItem.add(iView);
                }
                mNotificationItem.add(item);

                // New items are always appended at the end.
                widget.mAdapter.notifyItemInserted(mNotificationItem.size() - 1);
                widget.notificationList.invalidate();
            } catch (Exception e) {
                ; // Null view for item. Continue
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            try {
                int bgColor = 0;
                // Compares view instances: every notification view drawn by the system has the same
                // id, so only the very view counts as already bound.
                if (!(holder.tv.getChildCount() > 0 && holder.tv.getChildAt(0) == mItem.get(position))
                        && position < mNotificationItem.size()) // Check to see if already added. If added, don't add and skip this loop.
                {

                    if (position < mNotificationItem.size()) {
                        Log.e(widget.TAG, "Binding view for " + ((NotificationItem) mNotificationItem.get(position)).package_name + " at position " + position);
                    }

                    // A view can have only one parent, so it is detached from its old holder before
                    // addView, which would otherwise throw.
                    if (position < mItem.size() && ((View) mItem.get(position)).getParent() != null) {
                        ((ViewGroup) ((View) mItem.get(position)).getParent()).removeView((View) mItem.get(position));
                    }

                    // The container holds at most one notification view.
                    if (holder.tv.getChildCount() > 0)
                        holder.tv.removeViewAt(0);

                    holder.tv.addView((View) mItem.get(position));

                    View view = (View) mItem.get(position);
                    // A view of plain text holds no children to read; the cast below would throw
                    // and leave the row with the previous item's swipe listener.
                    if (view instanceof ViewGroup) {
                        TextView c;
                        ViewGroup group = ((ViewGroup) view);
                        Log.e("NotificationWidget", "Child count is " + group.getChildCount());
                        // bgColor keeps the result for the last child. A TextView gives the average of
                        // its text colour's RGB, e.g. (200, 200, 200) gives 200.
                        for (int i = 0; i < group.getChildCount(); i++) {
                            View view2 = group.getChildAt(i);
                            if (view2 instanceof TextView) {
                                // textview
                                try {
                                    c = (TextView) view2;
                                    bgColor = (Color.red(c.getTextColors().getDefaultColor()) + Color.green(c.getTextColors().getDefaultColor()) + Color.blue(c.getTextColors().getDefaultColor())) / 3;
                                } catch (Exception ex) {
                                    bgColor = 0;
                                }
                            } else {
                                // any other child
                                try {
                                    bgColor = widget.extractTextRecursive((ViewGroup) view, 0);
                                } catch (Exception ex) {
                                    bgColor = 0;
                                }
                            }
                        }
                    }
                    // Light text (average above 128) gets black, anything else white. Errors leave 0,
                    // which gives white.
                    if (bgColor > 128)
                        holder.tv.setBackgroundColor(Color.BLACK);
                    else
                        holder.tv.setBackgroundColor(Color.WHITE);

                    // A new listener on each bind ties the row to the item now at this position.
                    final NotificationItem item = (NotificationItem) mNotificationItem.get(position);
                    MainSwipeDismissTouchListener touchListener;
                    // Set swipe listener
                    touchListener = new NotificationItemTouchListener(
                            this, holder.tv, /* pass over the element to effect */
                            null, /* Untyped token object to pass to the callbacks above */
                            new NotificationItemDismissCallbacks(this, item), item);
                    touchListener.setDismissOnClick(true);
                    holder.tv.setOnTouchListener(touchListener);

                }
            } catch (Exception e) {
                // Any failure leaves the holder as it was.
                ;
                // Unable to access mItem if this exception is thrown
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // attachToRoot is false because RecyclerView attaches the row itself.
            View view = inflater.inflate(R.layout.item_nw, parent, false);
            // The ripple background is used only above API 19.
            if (Build.VERSION.SDK_INT > 19)
                view.setBackgroundResource(R.drawable.bg_ripple);

            ViewHolder vh = new ViewHolder(view);
            return vh;
        }


        /** The position of the listed item with the same key, or -1. */
        private int indexOf(NotificationItem item) {
            int c = 0;
            for (NotificationItem ni : (ArrayList<NotificationItem>) mNotificationItem) {
                if (ni.key.equals(item.key))
                    return c;
                c++;
            }
            return -1;
        }

        public void remove(NotificationItem item) {
            try {
                // Matches by key. A null key throws, and the exception is caught and logged.
                int index = indexOf(item);

                // An unknown key leaves both lists unchanged.
                if (index != -1) {
                    mItem.remove(index);
                    mNotificationItem.remove(index);
                    widget.mAdapter.notifyItemRemoved(index);
                    widget.notificationList.invalidate();
                }
            } catch (Exception e) {
                Log.e("NotificationWidget", "Likely indexoutofbounds on adapter remove");
            }
        }

        public void update(NotificationItem item) {
            View iview = null;
            // Only keys already listed are updated; new keys are not inserted. If apply throws,
            // neither list changes.
            try {
                int index = indexOf(item);
                if (index != -1) {
                    // As in insert, brv is preferred over rv.
                    if (item.brv != null) {
                        iview = item.brv.apply(((NotificationWidget) widget).activity, null);
                        mItem.set(index, iview);
                    } else {
                        iview = item.rv.apply(((NotificationWidget) widget).activity, null);
                        mItem.set(index, iview);
                    }
                    mNotificationItem.set(index, item);
                    widget.mAdapter.notifyItemChanged(index);
                    widget.notificationList.invalidate();
                }
            } catch (Exception e) {

            }
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout tv;
        public ViewHolder(View view) {
            super(view);

            // Container that onBindViewHolder fills with at most one notification view.
            tv = (LinearLayout)view.findViewById(R.id.notification_container);
        }
    }
}
