/*
 * Shows notifications from an untyped list as cards in a RecyclerView. onCreateViewHolder inflates
 * notification_item, and ViewHolder looks up its image view and card container once.
 * onBindViewHolder sets the item's image and inflates one of its RemoteViews into the container.
 * It uses brv for the first two positions when present and rv otherwise. It then recolors
 * backgrounds, image tints and text, and tags the card with the item. setTextColorRecursive
 * carries the text color into nested groups. The list and context come from the constructor and
 * are kept by reference.
 */
package com.fenverex.lockscreen;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.ArrayList;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.ViewHolder> {

	/**
	 * Elements are expected to be NotificationItem; the raw type means any other element fails
	 * only at the cast in onBindViewHolder.
	 */
	private ArrayList mDataset;
    private Context mContext;
	
	// Provide a suitable constructor (depends on the kind of dataset)
	public NotificationsAdapter(ArrayList arraylist, Context context) {
		// Kept by reference, so the adapter sees later changes to the caller's list; item counts
		// are read from it on each call.
		mDataset = arraylist;
        // Context used to inflate the notification RemoteViews.
        mContext = context;
	}
	
	// Return the size of your dataset (invoked by the layout manager)
	@Override
	public int getItemCount() {
		return mDataset.size();
	}

	// Replace the contents of a view (invoked by the layout manager)
	@Override
	public void onBindViewHolder(ViewHolder holder,
			int position) {

		NotificationItem item = (NotificationItem) mDataset.get(position);

            // Recycled holders are reset to fully opaque whatever alpha they were left with.
            holder.itemView.setAlpha((float) 1);

            // With no bitmap, the image view is cleared so a previous binding of this holder is not shown.
            if (item.bm != null) {
                holder.mImageView.setImageBitmap(item.bm.getImage());
            } else {
                holder.mImageView.setImageDrawable(null);
            }

            // brv is used only at positions 0 and 1. For example, an item at position 2 that has
            // both brv and rv goes to the rv branch. If neither is set, the container is left as
            // it is.
            if ((item.brv != null) && (position < 2)) {
                final int rvColor = 0x77FFFFFF;
                RemoteViews brv = item.brv;
                // apply inflates a new hierarchy, using the container only as the parent for
                // layout params; it is attached further down.
                View v = brv.apply(mContext, holder.mCardContents);
                v.setBackgroundColor(rvColor);
                // Assumes the inflated root is a ViewGroup. Only its direct children get
                // background, tint and text changes here; deeper levels get text color only.
                int count = ((ViewGroup) v).getChildCount();
                for (int n = 0; n < count; ++n) {
                    View child = ((ViewGroup) v).getChildAt(n);
                    child.setBackgroundColor(rvColor);
                    if (child instanceof ImageView) {
                        Log.d("NotificationsAdapter", "Found image view");
                        ImageView img = (ImageView) child;
                        Drawable drawable = img.getDrawable();
                        if (drawable != null) {
                            // Only drawables that are not fully opaque are tinted, so opaque
                            // images keep their own colors. The filter multiplies each RGB channel
                            // by the first color and adds the second.
                            if (drawable.getOpacity() != PixelFormat.OPAQUE) {
                                drawable.setColorFilter(new LightingColorFilter(0xFF0000FF, 0xFF000000));
                                img.setImageDrawable(drawable);
                            }
                        }
                    }
                    else if (child instanceof TextView) {
                        TextView textChild = (TextView) child;
                        Log.d("NotificationsAdapter", "Found text view: " + textChild.getText());
                        textChild.setTextColor(0xFF333333);
                    }
                    else if (child instanceof ViewGroup) {
                        // Below the first level only TextViews are changed; nested backgrounds and
                        // images are untouched.
                        setTextColorRecursive((ViewGroup) child, 0);
                    }
                }
                // The old content is cleared first so the card shows only this binding's view.
                holder.mCardContents.removeAllViews();
                holder.mCardContents.addView(v);
            }
            else if (item.rv != null) {
                final int rvColor = 0x77FFFFFF;
                RemoteViews rv = item.rv;
                View v = rv.apply(mContext, holder.mCardContents);
                v.setBackgroundColor(rvColor);
                int count = ((ViewGroup) v).getChildCount();
                for (int n = 0; n < count; ++n) {
                    View child = ((ViewGroup) v).getChildAt(n);
                    child.setBackgroundColor(rvColor);
                    if (child instanceof ImageView) {
                        Log.d("NotificationsAdapter", "Found image view");
                        ImageView img = (ImageView) child;
                        Drawable drawable = img.getDrawable();
                        if (drawable != null) {
                            // Here every non-null drawable is tinted regardless of opacity, with
                            // the same color as both multiplier and additive term.
                            drawable.setColorFilter(new LightingColorFilter(0xFF0000FF, 0xFF0000FF));
                            img.setImageDrawable(drawable);
                        }
                    }
                    else if (child instanceof TextView) {
                        TextView textChild = (TextView) child;
                        Log.d("NotificationsAdapter", "Found text view: " + textChild.getText());
                        textChild.setTextColor(0xFF333333);
                    }
                    else if (child instanceof ViewGroup) {
                        setTextColorRecursive((ViewGroup) child, 0);
                    }
                }
                holder.mCardContents.removeAllViews();
                holder.mCardContents.addView(v);
            }

		// Lets code that holds only the card view get back to the bound item.
		holder.itemView.setTag(item);

	}

    /**
     * Walks the whole subtree depth first and sets every TextView to one color. count is the
     * nesting depth and is used only in the log; onBindViewHolder starts it at 0 for a first-level
     * group.
     */
    public void setTextColorRecursive(ViewGroup parent, int count) {
        int viewCount = parent.getChildCount();
        for (int n = 0; n < viewCount; ++n) {
            View child = parent.getChildAt(n);
            if (child instanceof TextView) {
                TextView textChild = (TextView) child;
                Log.d("NotificationsAdapter", "Found text view at depth " + count + ": " + textChild.getText());
                textChild.setTextColor(0xFF333333);
            }
            else if (child instanceof ViewGroup) {
                setTextColorRecursive((ViewGroup) child, count + 1);
            }
        }
    }

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		// attachToRoot is false because RecyclerView attaches the view itself; parent only
		// supplies layout params.
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.notification_item, parent, false);

		return new ViewHolder(view);
	}

	/*
	 * Holds references to the item's views
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {

	    public TextView mTextView;
	    public ImageView mImageView;
		public LinearLayout mCardContents;

		/**
		 * Views are found once per holder so binding avoids repeated lookups.
		 */
		public ViewHolder(View itemView) {
	        super(itemView);

	        mTextView = (TextView) itemView
	                .findViewById(R.id.text);
	        mImageView = (ImageView) itemView
	                .findViewById(R.id.image);
	        // card_contents in notification_item must be a LinearLayout or this cast throws.
	        mCardContents = (LinearLayout) itemView
	                .findViewById(R.id.card_contents);
		}
	}
}
