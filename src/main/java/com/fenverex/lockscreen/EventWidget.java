package com.fenverex.lockscreen;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenverex.delvvapp.RowItem;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * "Event Suggestions" card for one event RowItem from activity.mEventRows: the picture, the
 * title and when it starts. Expanded, it shows the venue, the description and a link to the
 * event's page; the context option moves the card to the next event.
 */
public class EventWidget extends LockscreenWidget implements WidgetDecorator {

    public RowItem row;

    public EventWidget(LockScreenService activity, LayoutEngine layoutEngine) {
        super(activity, layoutEngine);
        TAG = "EventWidget";
        widget_view = LayoutInflater.from(activity).inflate(R.layout.event_layout, null);
        widget_view.setOnTouchListener(new OnWidgetTouchListener(this));
    }

    /**
     * Only stores the event; formatWidgetInfo draws it.
     */
    public void loadWidgetInfo(RowItem row) {
        this.row = row;
    }

    @Override
    public void formatWidgetInfo() {
        setColors();
        TextView title = (TextView) widget_view.findViewById(R.id.eventwidget_title);
        TextView when = (TextView) widget_view.findViewById(R.id.eventwidget_time);
        final ImageView image = (ImageView) widget_view.findViewById(R.id.eventwidget_image);
        if (row == null) {
            title.setText(R.string.eventwidget_none);
            when.setVisibility(View.GONE);
            Picasso.with(activity).cancelRequest(image);
            image.setImageDrawable(null);
            return;
        }
        title.setText(row.name);
        if (row.start_time != null) {
            when.setText(row.start_time);
            when.setVisibility(View.VISIBLE);
        } else {
            when.setVisibility(View.GONE);
        }
        if (size > 0 && row.image_url != null && row.image_url.length() > 0) {
            image.setAlpha(0f);
            Picasso.with(activity).load(row.image_url).resize(size, size).centerCrop()
                    .into(image, new Callback() {
                        @Override
                        public void onSuccess() {
                            image.animate().alpha(1.0f).start();
                        }

                        @Override
                        public void onError() {
                        }
                    });
        } else {
            Picasso.with(activity).cancelRequest(image);
            image.setImageDrawable(null);
        }
    }

    @Override
    public LayoutSize getPreferredSize() {
        return LayoutSize.LAYOUT_BIG;
    }

    @Override
    public void onExpandInterstitial() {
        if (row == null)
            return;
        ViewGroup storyParent = (ViewGroup) activity.tempView.findViewById(R.id.story_parent);
        View card = LayoutInflater.from(activity).inflate(R.layout.event_interstitial, null);
        storyParent.addView(card, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        ImageView image = (ImageView) card.findViewById(R.id.event_card_image);
        if (row.image_url != null && row.image_url.length() > 0)
            Picasso.with(activity).load(row.image_url).fit().centerCrop()
                    .transform(new RoundedTransformation(20, 0)).into(image);
        ((TextView) card.findViewById(R.id.event_card_title)).setText(row.name);
        TextView when = (TextView) card.findViewById(R.id.event_card_time);
        when.setText(row.start_time != null ? row.start_time : "");
        // addr holds the venue and the address as HTML lines.
        TextView venue = (TextView) card.findViewById(R.id.event_card_venue);
        venue.setText(row.addr != null ? ContentWidget.trim(Html.fromHtml(row.addr)) : "");
        TextView description = (TextView) card.findViewById(R.id.event_card_description);
        description.setText(row.description != null ? ContentWidget.trim(Html.fromHtml(row.description)) : "");
        card.findViewById(R.id.event_card_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (row.item_url == null)
                    return;
                createIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(row.item_url)), false);
            }
        });
    }

    @Override
    public int getNumberContextMenuOptions() {
        return 1;
    }

    @Override
    public View getContextMenuOption(int option) {
        if (option != 0)
            return null;
        ImageView button = new ImageView(activity);
        Drawable bg = activity.getResources().getDrawable(R.drawable.circle_white);
        bg.setColorFilter(Color.parseColor("#449def"), PorterDuff.Mode.SRC_ATOP);
        button.setBackground(bg);
        int padding = (int) Util.convertDpToPixel(3, activity);
        button.setPadding(padding, padding, padding, padding);
        button.setLayoutParams(new RelativeLayout.LayoutParams((int) Util.convertDpToPixel(44, activity),
                (int) Util.convertDpToPixel(45, activity)));
        button.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_arrowback_white));
        return button;
    }

    /** The option shows the next event of activity.mEventRows, wrapping at the end. */
    @Override
    public void onContextItemSelected(int option) {
        if (activity.mEventRows.isEmpty())
            return;
        int next = (activity.mEventRows.indexOf(row) + 1) % activity.mEventRows.size();
        loadWidgetInfo(activity.mEventRows.get(next));
        formatWidgetInfo();
    }

    @Override
    public void onLongClick() {
        layoutEngine.renderHideDismissButtons(this);
    }

    @Override
    public void changeAppTheme(int theme) {
        Drawable d = widget_view.findViewById(R.id.eventwidget_background).getBackground();
        d.setAlpha(theme == 0 ? 96 : 255);
    }

    @Override
    public void setDefaultAppTheme() {
        widget_view.findViewById(R.id.eventwidget_background).getBackground().setAlpha(96);
    }

    @Override
    public void changeWidgetBackgroundColor(int color) {
        widget_view.findViewById(R.id.eventwidget_background).getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void setDefaultBackgroundColor() {
        widget_view.findViewById(R.id.eventwidget_background).getBackground().clearColorFilter();
    }
}
