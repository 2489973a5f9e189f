package com.fenverex.lockscreen;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

// Adapter for the notifications list
class NotificationWidget$NotificationListItem extends RecyclerView.Adapter<NotificationWidget$ViewHolder> {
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

    public NotificationWidget$NotificationListItem(NotificationWidget widget, Context context, ArrayList item, ArrayList notificationItem) {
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
            // Added before the view is built. If apply throws, the item stays listed without a
            // view and no insert is notified.
            mNotificationItem.add(item);

            // brv is preferred over rv. If both are null, the exception is caught.
            if (item.brv != null) {
                iView = item.brv.apply(((NotificationWidget)widget).activity, null);
                mItem.add(iView);
            } else {
                iView = item.rv.apply(((NotificationWidget)widget).activity, null);
                mItem.add(iView);
            }

            // New items are always appended at the end.
            widget.mAdapter.notifyItemInserted(mNotificationItem.size() - 1);
            widget.notificationList.invalidate();
        } catch (Exception e) {
            ; // Null view for item. Continue
        }
    }

    @Override
    public void onBindViewHolder(NotificationWidget$ViewHolder holder, int position) {
        try {
            int bgColor = 0;
            // Compares view ids, not instances: a different view with the same id counts as
            // already bound and is not rebound.
            if (!(holder.tv.getChildCount() > 0 && holder.tv.getChildAt(0).getId() == ((View) mItem.get(position)).getId())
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
                if (view != null) {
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
    public NotificationWidget$ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.item_nw, parent, false);
        // The ripple background is used only above API 19.
        if (Build.VERSION.SDK_INT > 19)
            view.setBackgroundResource(R.drawable.bg_ripple);

        NotificationWidget$ViewHolder vh = new NotificationWidget$ViewHolder(view);
        return vh;
    }


    public void remove(NotificationItem item) {
        try {
            int index = -1;
            int c = 0;
            // Matches by key. A null key throws, and the exception is caught and logged.
            for (NotificationItem ni : (ArrayList<NotificationItem>) mNotificationItem) {
                if (ni.key.equals(item.key)) {
                    index = c;
                    break;
                }
                c++;
            }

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
        int index = -1;
        int c = 0;
        // Only keys already listed are updated; new keys are not inserted. If apply throws,
        // neither list changes.
        try {
            for (NotificationItem ni : (ArrayList<NotificationItem>) mNotificationItem) {
                if (ni.key.equals(item.key)) {
                    index = c;
                    break;
                }
                c++;
            }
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
