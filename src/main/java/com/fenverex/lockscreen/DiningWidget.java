/*
 * Shows one dining listing from activity.mYelpItem on a lock-screen tile: its picture, title and a
 * "today at" caption. When the tile is expanded, it fills shared interstitial containers with the
 * listing's details, a website link and a map link, and collapsing clears those containers again.
 * row and index are the shared state: loadWidgetInfo sets them, or formatWidgetInfo fills them
 * lazily with a random listing. dismissWidget relies on index being row's position in the list.
 * When no listings remain, the widget asks the layout to free its slot.
 */
package com.fenverex.lockscreen;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amplitude.api.Amplitude;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class DiningWidget extends LockscreenWidget implements WidgetDecorator {
    /**
     * The listing shown now; it stays null until loadWidgetInfo or formatWidgetInfo sets it.
     */
    public YelpItem row;
    /**
     * Position of row in activity.mYelpItem, or -1 when there is no listing.
     */
    private int index = -1;
    Drawable mDrawable;

    /**
     * The view is inflated without a parent, so it takes no layout params until the layout engine
     * adds it.
     */
    public DiningWidget(LockScreenService activity, LayoutEngine layoutEngine) {
        super(activity, layoutEngine);
        LayoutInflater inflater = LayoutInflater.from(activity);
        widget_view = inflater.inflate(R.layout.dining_widget, null);
        widget_view.setOnTouchListener(new OnWidgetTouchListener(this));
        View colourBackgroundView = widget_view.findViewById(R.id.colour_background);
        mDrawable = colourBackgroundView.getBackground();

    }

    public static String getDomainName(String url) throws URISyntaxException {
        URI uri = new URI(url);
        String domain = uri.getHost();
        if (domain.startsWith("www.")) domain = domain.substring(4);

        if (domain.endsWith(".com")) domain = domain.substring(0, domain.length() - 4);
        return domain.indexOf(".") != -1 ? domain.substring(domain.indexOf(".") + 1) : domain;
    }

    /**
     * Picks a random position in mYelpItem, or -1 when the list is null or empty. With 4 listings
     * and Math.random() at 0.6, x = (int)(0.6 * 4) = 2, and 2 is returned.
     */
    private int getRowIndex() {
        int topCandidate = 0;
        // The fallback of 10 matters only when the list is null, and that case returns -1 below
        // anyway.
        int totalListings = activity.mYelpItem != null ? activity.mYelpItem.size() : 10;
        int x = (int) (Math.random() * totalListings);

        if (activity.mYelpItem == null || activity.mYelpItem.size() == 0) {
            topCandidate = -1;
        } else {
            YelpItem item = null;
            // x is below totalListings, which equals the size here, so this branch always takes x.
            if (activity.mYelpItem.size() > x) {
                topCandidate = x;
            }

            while (item == null && topCandidate < activity.mYelpItem.size()) {
                item = (YelpItem) activity.mYelpItem.get(topCandidate);
            }
        }

        return topCandidate;

    }

    /**
     * U+FFFC is the object replacement character that Html.fromHtml inserts for each img tag.
     * Counting it as whitespace lets trim drop image placeholders at either end.
     */
    public static boolean isWhitespace(char ch) {
        return (ch == '\ufffc') || Character.isWhitespace(ch);
    }

    public static CharSequence trim(CharSequence text) {
        final int len = text.length();

        int st = 0;
        while (st < len && isWhitespace(text.charAt(st))) {
            st++;
        }

        int en = len;
        while (en > st && isWhitespace(text.charAt(en - 1))) {
            en--;
        }

        return text.subSequence(st, en);
    }


    @Override
    public void changeAppTheme(int type) {
        // Type 0 gives alpha 96 (partly see-through). Any other type makes the background opaque
        // at 255.
        View colourBackgroundView = widget_view.findViewById(R.id.colour_background);
        Drawable mAppThemeDrawable = colourBackgroundView.getBackground();
        if (type == 0) mAppThemeDrawable.setAlpha(96);
        else mAppThemeDrawable.setAlpha(255);
    }

    @Override
    public void changeWidgetBackgroundColor(int colorBackground) {
    }

    /**
     * With no listing left to show after this one, the slot is handed back with force_remove true.
     * Otherwise the current listing is dropped and a random remaining one is loaded.
     */
    public void dismissWidget() {
        if (activity.mYelpItem == null) {
            Log.e(TAG, "Calling replace_widget_in_position with force_remove true");
            activity.wp.replace_widget_in_position(pos, true);
        }

        if (activity.mYelpItem != null && activity.mYelpItem.size() <= 1) {
            activity.mYelpItem.clear();
            Log.e(TAG, "Calling replace_widget_in_position with force_remove true");
            activity.wp.replace_widget_in_position(pos, true);
        } else if (activity.mYelpItem != null) {
            activity.mYelpItem.remove(index);
            int itemIndex = getRowIndex();
            // getRowIndex cannot return -1 here, because at least one listing remains after the
            // removal.
            YelpItem item = (YelpItem) activity.mYelpItem.get(itemIndex);
            this.loadWidgetInfo(item, itemIndex);
            formatWidgetInfo();
        }
    }

    /**
     * setColors runs before the null-listing check, so the tile is styled even when it shows "No
     * data available".
     */
    @Override
    public void formatWidgetInfo() {
        setColors();
        // index is chosen only if it is unset. A row already given by loadWidgetInfo is kept, and
        // the list is consulted only when row is missing.
        if (index == -1) {
            index = getRowIndex();
        }
        if (row == null && index != -1) {
            row = (YelpItem) activity.mYelpItem.get(index);
        }

        if (index == -1) {
            TextView lockScreenDescription = (TextView) widget_view.findViewById(R.id.lockscreenDescription);
            lockScreenDescription.setText("No data available");
        } else {

            final ImageView imageView = (ImageView) widget_view.findViewById(R.id.widget_image);

            // The image starts hidden and fades in. onSuccess repeats the fade once the download
            // lands.
            imageView.setAlpha(0f);
            if (row != null) {

                imageView.animate().alpha(1.0f);
                // Without a URL or a positive size, any pending request for this view is cancelled
                // and the view is cleared, so a late load or an old picture from a previous
                // listing cannot appear.
                if (size > 0 && row.imageURL != null && row.imageURL.length() > 0) {
                    Picasso.with(activity)
                            .load(row.imageURL).resize(size, size).centerCrop()
                            .into(imageView, new Callback() {
                                @Override
                                public void onSuccess() {
                                    imageView.animate().alpha(1.0f).start();
                                }

                                @Override
                                public void onError() {
                                }
                            });
                } else {
                    Picasso.with(activity).cancelRequest(imageView);
                    imageView.setImageDrawable(null);
                }
                TextView lockScreenDescription = (TextView) widget_view.findViewById(R.id.lockscreenDescription);
                lockScreenDescription.setText(R.string.today_at);
                try {
                    lockScreenDescription.setVisibility(View.VISIBLE);
                }catch (Exception e) {
                    lockScreenDescription.setVisibility(View.GONE);
                }

                TextView lockScreenTitle = (TextView) widget_view.findViewById(R.id.widget_title);
                if (row != null && row.title != null) {
                    lockScreenTitle.setText(row.title);
                }
                lockScreenTitle.setVisibility(View.VISIBLE);
                // The title is shown even when row.title is null, keeping whatever text it had
                // before.
                lockScreenTitle.setTextSize(11.f);

            }
        }

    }

    @Override
    public View getContextMenuOption(int index) {

        // Builds a tinted stroked circle, 44 by 45 dp with 3 dp padding. Only index 0 gets an
        // icon, a back arrow; any other index returns null, matching the count of 1 below.
        ImageView button = new ImageView(activity);
        Drawable imageButtonBg = activity.getResources().getDrawable(R.drawable.stroked_circle_vector);
        imageButtonBg.setColorFilter(Color.parseColor("#449def"), PorterDuff.Mode.SRC_ATOP);
        button.setBackground(imageButtonBg);
        int padson = (int) Util.convertDpToPixel(3, activity);
        button.setPadding(padson, padson, padson, padson);
        int iwh = (int) Util.convertDpToPixel(44, activity);
        int ihh = (int) Util.convertDpToPixel(45, activity);
        RelativeLayout.LayoutParams iparams = new RelativeLayout.LayoutParams(iwh, ihh);
        button.setLayoutParams(iparams);
        switch (index) {
            case 0:
                button.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_arrowback_white));
                return button;
            default:
                return null;
        }
    }

    /**
     * Geocodes the text to at most one address and opens it in a map app. For latitude 40.5,
     * longitude -73.9 and title Cafe, the URI is geo:40.5,-73.9?q=40.5%2C-73.9(Cafe)&z=16.
     */
    public void getLatLong(String Location) {
        try {
            // Without a geocoder backend, nothing happens at all.
            if (Geocoder.isPresent()) {
                Geocoder geocoder = new Geocoder(activity);
/**
 * Returns a list of Address objects that have descriptions that match locationName.
 * This returns a list of possible Address matches that we filter from to get the latlng of the location clicked
 */
                List<Address> addresses = geocoder.getFromLocationName(Location, 1);

                // Addresses lacking coordinates are skipped. If none remain, get(0) throws and the
                // catch logs it, so no map opens.
                List<LatLng> latlngs = new ArrayList<LatLng>(addresses.size());

                for (Address a : addresses) {
                    if (a.hasLatitude() && a.hasLongitude()) {
                        latlngs.add(new LatLng(a.getLatitude(), a.getLongitude()));
                    }
                }
                double Latitude = ((LatLng) latlngs.get(0)).latitude;
                double Longitude = ((LatLng) latlngs.get(0)).longitude;
                String label = row.title;
                String uriBegin = "geo:" + Latitude + "," + Longitude;
                String query = Latitude + "," + Longitude + "(" + label + ")";
                String encodedQuery = Uri.encode(query);
                String uriString = uriBegin + "?q=" + encodedQuery + "&z=16";
                Uri uri = Uri.parse(uriString);
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
                // NEW_TASK is needed because activity is a service context, not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                layoutEngine.closeLockScreen();
            }
        } catch (Exception ex) {
            Log.e("DiningRecos", "Exception ex is " + ex.getMessage());
        }
    }

    @Override
    public int getNumberContextMenuOptions() {
        return 1;
    }

    public void loadWidgetInfo(YelpItem row, int index) {
        this.row = row;
        this.index = index;
    }


    @Override
    public void onCollapseInterstitial() {
        // Empties the containers that onExpandInterstitial filled; without this, the next expand
        // would stack a second copy of each view.
        ViewGroup contextGroup = (ViewGroup) activity.tempView.findViewById(R.id.ll_top_container);
        ViewGroup largePreview = (ViewGroup) activity.tempView.findViewById(R.id.fl_interstitial_view_container);
        contextGroup.removeAllViews();
        largePreview.removeAllViews();
    }

    @Override
    public void onContextItemSelected(int index) {
        Log.d("DiningWidget", "expandContextInterstitial - " + index);

        dismissWidget();

    }

    @Override
    public void onExpandInterstitial() {


        // Any exception stops the remaining setup silently, leaving the interstitial partly
        // filled.
        try {
            Amplitude.getInstance().logEvent("expandDiningWidget");
            ViewGroup contextGroup = (ViewGroup) activity.tempView.findViewById(R.id.ll_top_container);
            View contextView = LayoutInflater.from(activity).inflate(
                    R.layout.dining_context_layout, null);
            contextGroup.addView(contextView);
            ViewGroup largePreview = (ViewGroup) activity.tempView.findViewById(R.id.fl_interstitial_view_container);
            ViewGroup.LayoutParams layoutParams = largePreview.getLayoutParams();
            int screenHeight = Util.getDisplayHeight(LockScreenService.mContext);
            ViewGroup wContextButtons = (ViewGroup) activity.tempView.findViewById(R.id.ll_widget_options_container);
            // The preview takes 30% of the display height; a 1920 px display gives 576 px.
            layoutParams.height = (int) Math.round(screenHeight * 0.3);
            largePreview.setLayoutParams(layoutParams);
            View view = LayoutInflater.from(activity).inflate(
                    R.layout.dining_interstitial, null);
            largePreview.addView(view);


            // The background is assumed to be a GradientDrawable; any other type throws a
            // ClassCastException and ends the setup through the catch.
            GradientDrawable drawable = (GradientDrawable) largePreview.getBackground();
            drawable.setColor(Color.parseColor("#449def"));
            ImageView useCaseImage = (ImageView) activity.tempView.findViewById(R.id.iv_use_case_image);
            ImageButton imageButtonOne = (ImageButton) activity.tempView.findViewById(R.id.iv_btn_widget_icon);
            ImageButton imageButtonTwo = (ImageButton) activity.tempView.findViewById(R.id.iv_btn_widget_icon_2);
            // Both widget icon buttons are hidden while the dining interstitial is shown.
            imageButtonOne.setVisibility(View.INVISIBLE);
            imageButtonTwo.setVisibility(View.INVISIBLE);

            // Picasso throws on an empty path, so a listing without a picture requests none.
            if (index != -1 && row != null && row.imageURL != null && row.imageURL.length() > 0) {
                Picasso.with(activity)
                        .load(row.imageURL).fit().centerCrop().
                        transform(new RoundedTransformation(20, 0)).
                        into(useCaseImage);
            }

            final TextView title = (TextView) activity.tempView.findViewById(R.id.tv_use_case_title);
            ImageView locationImage = (ImageView) activity.tempView.findViewById(R.id.iv_location);
            // With index -1, row is never read in the branches below, so a missing listing only
            // hides the detail views.
            if (index == -1) {
                title.setText("No data available");
                locationImage.setVisibility(View.GONE);
            } else {
                title.setText(row.title);
                locationImage.setVisibility(View.VISIBLE);
            }

            TextView timingLink = (TextView) activity.tempView.findViewById(R.id.timings_view);

            ImageView mapLink = (ImageView) activity.tempView.findViewById(R.id.directions_view);

            TextView description = (TextView) activity.tempView.findViewById(R.id.item_description);
            TextView location = (TextView) activity.tempView.findViewById(R.id.item_location);
            location.setTextColor(Color.BLACK);
            TextView description_title = (TextView) activity.tempView.findViewById(R.id.item_description_title);

            Log.e("III", "indexis " + index);
            if (index == -1) {

                if (mapLink != null)
                    mapLink.setVisibility(View.GONE);
                if (timingLink != null)
                    timingLink.setVisibility(View.GONE);
                if (description != null)
                    description.setVisibility(View.GONE);
                if (location != null)
                    location.setVisibility(View.GONE);
                if (description_title != null)
                    description_title.setVisibility(View.GONE);

            } else {

                if (timingLink != null)
                    timingLink.setVisibility(View.VISIBLE);
                if (mapLink != null)
                    mapLink.setVisibility(View.VISIBLE);
                if (description != null)
                    description.setVisibility(View.VISIBLE);
                if (location != null)
                    location.setVisibility(View.VISIBLE);
                if (description_title != null)
                    description_title.setVisibility(View.VISIBLE);
            }
            // yelp reco website button
            timingLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(row.mobileURL));
                    browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(browserIntent);
                    layoutEngine.closeLockScreen();
                }
            });
            //get latlong and open in GMap for yelp reco when user clicks icon_location
            mapLink.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // "address,city" is the text sent to the geocoder.
                    getLatLong(row.address + "," + row.city);

                }
            });


            //show images from api and populate description
            try {
                // ImageGetter turns each image into an empty placeholder, and trim then removes
                // placeholders at either end. The touch listener makes links in the text
                // clickable.
                description.setText(trim(Html.fromHtml(row.smallDescription, new DiningWidget.ImageGetter(this), null)));
                description.setOnTouchListener(new DiningWidget.LinkMovementMethodOverride(this));

            } catch (Exception e) {
                e.printStackTrace();
            }
            //if some error in getting exact address pull whatever is available in row.address
            try {
                location.setText(activity.getString(R.string.yelp_featured_item_location_title)
                        + ": \n" + row.address + "\n" + row.city
                        + "\n" + row.state + "\n" + row.CountryCode);
            } catch (Exception e) {

                // If the location text throws, the raw address is shown in the description view
                // instead.
                description.setText(row.address);
            }
            description_title.setText(activity.getString(R.string.yelp_featured_item_snippet_title) + " :");
        } catch (Exception e) {
        }
    }

    @Override
    public void onLongClick() {
        // A long press hands the widget to the layout engine, which shows or hides its dismiss
        // controls.
        layoutEngine.renderHideDismissButtons(this);
    }

    @Override
    public void setDefaultAppTheme() {
        View colourBackgroundView = widget_view.findViewById(R.id.colour_background);
        Drawable colourBackgroundDrawable = colourBackgroundView.getBackground();

        // Same as changeAppTheme(0): alpha 96.
        colourBackgroundDrawable.setAlpha(96);
    }

    @Override
    public void setDefaultBackgroundColor() {
    }

    /**
     * Gives every img tag in the description an empty transparent drawable with zero bounds, so
     * images take no space in the text.
     */
    static class ImageGetter implements Html.ImageGetter {
        final DiningWidget widget;

        ImageGetter(DiningWidget w) {
            widget = w;
        }

        @SuppressWarnings("deprecation")
        public Drawable getDrawable(String source) {
            LevelListDrawable holder = new LevelListDrawable();

            Drawable empty;

            empty = widget.activity.getResources().getDrawable(android.R.color.transparent);
            holder.addLevel(0, 0, empty);

            final TextView description = (TextView) widget.activity.tempView.findViewById(R.id.item_description);
            int textWidth = description.getWidth();
            int textHeight = description.getHeight();
            holder.setBounds(0, 0, 0, 0);



            return holder;
        }
    }


    /**
     * Finds the clickable span under a touch and fires it on ACTION_UP. Any other touch returns
     * false, so the TextView handles it as usual.
     */
    public static class LinkMovementMethodOverride implements View.OnTouchListener {
        final DiningWidget parent;

        public LinkMovementMethodOverride(DiningWidget parent) {
            this.parent = parent;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            TextView widget = (TextView) v;
            CharSequence text = widget.getText();

            if (text instanceof Spanned) {
                Spanned buffer = (Spanned) text;
                int action = event.getAction();

                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    // View coordinates are shifted into text coordinates: a touch at (50, 30) with
                    // padding 10 and 8 and no scroll maps to (40, 22).
                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();
                    x += widget.getScrollX();
                    y += widget.getScrollY();

                    Layout layout = widget.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);

                    // A zero-width range returns the spans that cover that character offset.
                    ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                    if (link.length != 0) {
                        if (action == MotionEvent.ACTION_UP) {
                            link[0].onClick(widget);
                        }
                        // True is returned on ACTION_DOWN over a link as well, so the TextView's
                        // own handling does not act on that press.
                        return true;
                    }
                }
            }


            return false;
        }
    }


}
