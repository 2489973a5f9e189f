package com.fenverex.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * "Nearby Places" widget: the tile tells how many places Yelp lists around the device and names
 * the nearest; expanded, it lists them all and pages through their details (one page a place,
 * swiped with the panel's page indicator).
 */
public class NearBy extends LockscreenWidget implements WidgetDecorator, PageChangeListener {

    public ArrayList<NearByItem> places = new ArrayList<NearByItem>();
    private final List<Integer> page_positions = new ArrayList<Integer>();
    private boolean loading;

    public NearBy(LockScreenService activity, LayoutEngine layoutEngine) {
        super(activity, layoutEngine);
        TAG = "NearBy";
        widget_view = LayoutInflater.from(activity).inflate(R.layout.nearby, null);
        widget_view.setOnTouchListener(new OnWidgetTouchListener(this));
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Searches Yelp around the device's last known location off the main thread; the tile is
     * drawn again when the places arrive.
     */
    @Override
    public void loadWidgetInfo() {
        final Location location = activity.getLastKnownLocation();
        if (location == null || loading)
            return;
        loading = true;
        new AsyncTask<Void, Void, ArrayList<NearByItem>>() {
            @Override
            protected ArrayList<NearByItem> doInBackground(Void... params) {
                try {
                    Yelp yelp = new Yelp(Yelp.CONSUMER_KEY, Yelp.CONSUMER_SECRET, Yelp.TOKEN, Yelp.TOKEN_SECRET);
                    return parsePlaces(yelp.search("", location.getLatitude(), location.getLongitude()));
                } catch (Exception e) {
                    Log.e(TAG, "nearby search failed: " + e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ArrayList<NearByItem> result) {
                loading = false;
                if (result == null)
                    return;
                places.clear();
                places.addAll(result);
                formatWidgetInfo();
            }
        }.execute();
    }

    /** Reads the businesses of a Yelp v2 search answer, nearest first as Yelp sends them. */
    static ArrayList<NearByItem> parsePlaces(String body) throws Exception {
        ArrayList<NearByItem> result = new ArrayList<NearByItem>();
        JSONArray businesses = new JSONObject(body).optJSONArray("businesses");
        if (businesses == null)
            return result;
        for (int i = 0; i < businesses.length(); i++) {
            JSONObject b = businesses.getJSONObject(i);
            NearByItem item = new NearByItem();
            item.title = b.optString("name", null);
            item.mobileURL = b.optString("mobile_url", null);
            item.imageURL = b.optString("image_url", null);
            item.smallDescription = b.optString("snippet_text", null);
            JSONObject loc = b.optJSONObject("location");
            if (loc != null) {
                JSONArray address = loc.optJSONArray("address");
                if (address != null && address.length() > 0) {
                    StringBuilder lines = new StringBuilder();
                    for (int k = 0; k < address.length(); k++)
                        lines.append(k > 0 ? ", " : "").append(address.optString(k));
                    item.address = lines.toString();
                }
                item.city = loc.optString("city", null);
                item.state = loc.optString("state_code", null);
                item.postalCode = loc.optString("postal_code", null);
                item.CountryCode = loc.optString("country_code", null);
            }
            result.add(item);
        }
        return result;
    }

    @Override
    public void formatWidgetInfo() {
        setColors();
        TextView count = (TextView) widget_view.findViewById(R.id.nearby_count);
        TextView nearest = (TextView) widget_view.findViewById(R.id.nearby_nearest);
        if (places.isEmpty()) {
            count.setText(R.string.nearby_title);
            nearest.setText(R.string.nearby_none);
        } else {
            count.setText(activity.getResources().getQuantityString(R.plurals.nearby_count, places.size(), places.size()));
            nearest.setText(places.get(0).title);
        }
    }

    @Override
    public LayoutSize getPreferredSize() {
        return LayoutSize.LAYOUT_MEDIUM;
    }

    @Override
    public void onExpandInterstitial() {
        ViewGroup storyParent = (ViewGroup) activity.tempView.findViewById(R.id.story_parent);
        View panel = LayoutInflater.from(activity).inflate(R.layout.nearby_interstitial, null);
        storyParent.addView(panel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        ViewGroup list = (ViewGroup) panel.findViewById(R.id.nearby_list);
        for (int i = 0; i < places.size(); i++) {
            TextView line = (TextView) LayoutInflater.from(activity).inflate(R.layout.nearby_list_item, list, false);
            line.setText((i + 1) + ". " + places.get(i).title);
            list.addView(line);
        }
        panel.findViewById(R.id.nearby_empty).setVisibility(places.isEmpty() ? View.VISIBLE : View.GONE);
        panel.findViewById(R.id.nearby_detail).setVisibility(places.isEmpty() ? View.GONE : View.VISIBLE);

        // One page per place; the indicator moves one step per page.
        if (sdtl instanceof PagingSwipeDismissTouchListener) {
            PagingSwipeDismissTouchListener pager = (PagingSwipeDismissTouchListener) sdtl;
            pager.pageChangeListener = this;
            page_positions.clear();
            int step = (int) Util.convertDpToPixel(32, activity);
            for (int i = 0; i < places.size(); i++)
                page_positions.add(i * step);
            if (page_positions.isEmpty())
                page_positions.add(0);
            pager.page_positions = page_positions;
            pager.num_pages = places.size();
            pager.cur_page = 0;
            pager.cur_indicator_pos = 0;
            pager.do_paging = places.size() > 0;
            pager.init();
        }
        if (!places.isEmpty())
            onPageSelected(0);
    }

    /** Shows the details of place n and marks it in the list. */
    @Override
    public void onPageSelected(int n) {
        if (n < 0 || n >= places.size())
            return;
        final NearByItem place = places.get(n);
        View panel = activity.tempView.findViewById(R.id.nearby_detail);
        if (panel == null)
            return;
        ViewGroup list = (ViewGroup) activity.tempView.findViewById(R.id.nearby_list);
        for (int i = 0; i < list.getChildCount(); i++)
            list.getChildAt(i).setSelected(i == n);
        ((TextView) panel.findViewById(R.id.nearby_place_title)).setText(place.title);
        StringBuilder address = new StringBuilder();
        for (String part : new String[]{place.address, place.city, place.state, place.postalCode}) {
            if (part != null && part.length() > 0)
                address.append(address.length() > 0 ? ", " : "").append(part);
        }
        ((TextView) panel.findViewById(R.id.nearby_place_address)).setText(address);
        ((TextView) panel.findViewById(R.id.nearby_place_description)).setText(place.smallDescription);
        ImageView image = (ImageView) panel.findViewById(R.id.nearby_place_image);
        if (place.imageURL != null && place.imageURL.length() > 0)
            Picasso.with(activity).load(place.imageURL).fit().centerCrop()
                    .transform(new RoundedTransformation(20, 0)).into(image);
        else
            image.setImageDrawable(null);
        panel.findViewById(R.id.nearby_place_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (place.mobileURL != null)
                    createIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(place.mobileURL)), false);
            }
        });
    }

    @Override
    public void onCollapseInterstitial() {
        if (sdtl instanceof PagingSwipeDismissTouchListener)
            ((PagingSwipeDismissTouchListener) sdtl).pageChangeListener = null;
    }

    @Override
    public void onLongClick() {
        layoutEngine.renderHideDismissButtons(this);
    }

    private Drawable background() {
        return widget_view.findViewById(R.id.nearby_background).getBackground();
    }

    @Override
    public void changeAppTheme(int theme) {
        background().setAlpha(theme == 0 ? 96 : 255);
    }

    @Override
    public void setDefaultAppTheme() {
        background().setAlpha(96);
    }

    @Override
    public void changeWidgetBackgroundColor(int color) {
        background().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void setDefaultBackgroundColor() {
        background().clearColorFilter();
    }
}
