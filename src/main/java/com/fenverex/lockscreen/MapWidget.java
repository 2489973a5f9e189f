/*
 * Shows a lockscreen widget whose face is a still, rounded-corner snapshot of a map centred on the
 * device's location rather than a live map. setUpMapIfNeeded finds the map fragment, asks for the
 * map asynchronously and calls itself again once the map arrives. The pass that configures the map
 * hides the fragment's own view, turns off gestures and adds a location listener that moves the
 * camera and refreshes the snapshot. Later passes with both loaded and mapready set only take a
 * new snapshot. The last known location is kept so a click can open it in the maps app, and the
 * theme and colour methods tint the background drawable of default_background.
 */
package com.fenverex.lockscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

public class MapWidget extends LockscreenWidget implements
		com.fenverex.lockscreen.WidgetDecorator {

	LockScreenService service;
	String TAG = "AppWidget";
	boolean activated = false;
	boolean mapready = false;
	Location location = null;
	boolean loaded = false;
	/**
	 * Static, so every instance shares it; the constructor reloads it from TinyDB, with -1 when no
	 * value is stored.
	 */
	static long last_location_update = -1;
	GoogleMap mMap;

	public MapWidget(LockScreenService service, LayoutEngine layout_engine) {
		super(service, layout_engine);
		this.service = service;
		last_location_update = new TinyDB(service).getLong("last_location_update", -1);
		Log.e("MapWidget","Creating MapWidget object");

		// The view is inflated only when the widget reports itself active and no view exists yet,
		// and its touches are routed back to this widget.
		if(isActive() && widget_view==null){
			Log.e("MapWidget","Creating MapWidget view");
			widget_view = LayoutInflater.from(activity).inflate(
					R.layout.map_widget_layout, null);

			widget_view.setOnTouchListener(new LockscreenWidget.OnWidgetTouchListener(
					this));
		}
	}

	@Override
	public boolean isActive() {
		return false;
	}

	@Override
	public void loadWidgetInfo() {
		Log.d(TAG, "Loading map widget info");
	}

	public void changeAppTheme(int theme) {
		View v = widget_view.findViewById(R.id.default_background);
		Drawable bg = v.getBackground();
		// Theme 0 gives a translucent background (alpha 96 of 255); any other value makes it fully
		// opaque.
		if (theme == 0)
			bg.setAlpha(96);
		else
			bg.setAlpha(255);
	}

	public void setDefaultAppTheme() {
		View v = widget_view.findViewById(R.id.default_background);
		Drawable bg = v.getBackground();
		bg.setAlpha(96);
	}

	public void changeWidgetBackgroundColor(int color) {
		Log.e(TAG, "changeWidgetBackgroundColor");
		View v = widget_view.findViewById(R.id.default_background);
		Drawable bg = v.getBackground();
		// SRC_ATOP keeps the drawable's shape and transparency but paints its visible pixels in
		// the given colour.
		bg.setColorFilter(color, Mode.SRC_ATOP);
	}

	public void setDefaultBackgroundColor() {
		Log.e(TAG, "setDefaultBackgroundColor");
		View v = widget_view.findViewById(R.id.default_background);
		Drawable bg = v.getBackground();
		bg.setColorFilter(Color.parseColor("#000000"), Mode.SRC_ATOP);
	}

	public void dismissWidget() {

		activity.wp.replace_widget_in_position(pos);
	}

	@Override
	public void onClick() {
		// A click does nothing until a location is known, either from the last known fix or from
		// the map's location listener.
		if (location == null) {
			return;
		}
		// For a fix at 48.1, 11.5 this builds q=loc:48.1,11.5 (Current Location). Because
		// setClassName names one activity, startActivity throws ActivityNotFoundException when
		// that activity is not installed.
		String uri = "http://maps.google.com/maps?q=loc:"+location.getLatitude()+","+location.getLongitude()+" (" + "Current Location" + ")";
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri
				.parse(uri));
		intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
		activity.startActivity(intent);
	}

	@Override
	public void formatWidgetInfo() {
		if (isActive()) {
			setColors();
			setUpMapIfNeeded();
		}

		// The view is made visible even when the map setup above was skipped.
		if (widget_view != null) {
			widget_view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public int getNumberContextMenuOptions() {
		return 1;
	}

	@Override
	public View getContextMenuOption(int pos) {
		// A new 44 by 45 dp settings button with 3 dp padding and a blue-tinted background is
		// built on every call.
		ImageView fb_view = new ImageView(activity);
		Drawable background = activity.getResources().getDrawable(
				R.drawable.blue_widget_bg_button);
		background.setColorFilter(Color.parseColor("#449def"),
				Mode.SRC_ATOP);
		fb_view.setBackground(background);
		int pixel_padding = (int) Util.convertDpToPixel(3f, activity);
		fb_view.setPadding(pixel_padding, pixel_padding, pixel_padding,
				pixel_padding);
		RelativeLayout.LayoutParams fb_view_child_params_1 = new RelativeLayout.LayoutParams(
				(int) Util.convertDpToPixel(44f, activity),
				(int) Util.convertDpToPixel(45f, activity));
		fb_view.setLayoutParams(fb_view_child_params_1);
		fb_view.setImageDrawable(activity.getResources().getDrawable(
				R.drawable.ic_settings_white_24dp));
		// Only position 0 yields a view, matching the single option reported by
		// getNumberContextMenuOptions; any other position returns null.
		if (pos == 0) {
			return fb_view;
		}
		return null;
	}

	public void onContextItemSelected(int pos) {
		Log.d("DiningWidget", "expandContextInterstitial - " + pos);
		// The only option replaces this widget in its slot.
		dismissWidget();
	}

	public void onExpandInterstitial() {
	}

	public void onCollapseInterstitial() {
	}

	public void onContextMenuDismissed() {
		if (widget_view != null) {
			ImageView cancel = (ImageView) widget_view
					.findViewById(R.id.map_image_view);
		}
	}

	public void onContextMenuShown() {
		if (widget_view != null) {
			ImageView cancel = (ImageView) widget_view
					.findViewById(R.id.map_image_view);
			if(cancel!=null){
				cancel.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * An opaque rounded rectangle is drawn first, then SRC_IN keeps the bitmap's pixels only where
	 * that shape was painted, leaving transparent corners. On a square 200 px bitmap a radius of
	 * 100 turns the result into a circle.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int colorrr = 0xFF424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = pixels;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(colorrr);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the map.
		MapFragment frag = (MapFragment) ((Activity)LockScreenService.mContext).getFragmentManager().findFragmentById(R.id.map);
		// The map is requested only once, while none is held. Both flags are reset so the pass
		// after the map arrives runs the configuration branch below.
		if (frag != null && mMap == null) {
			loaded = false;
			mapready = false;
			// The served maps library hands the map over through a callback (it has no getMap());
			// once it is there the setup runs again.
			frag.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap map) {
					mMap = map;
					// Check if we were successful in obtaining the map.
					if (mMap != null) {
						mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
							@Override
							public void onMapLoaded() {
								GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
									Bitmap bitmap;

									@Override
									public void onSnapshotReady(Bitmap snapshot) {
										// Callback is called from the main thread, so we can modify the ImageView safely.
										mapready = true;
										bitmap = snapshot;
										Bitmap b = getRoundedCornerBitmap(bitmap, getSize()/2);
										ImageView iv = (ImageView)widget_view.findViewById(R.id.map_image_view);
										iv.setImageBitmap(b);
									}
								};
								mMap.snapshot(callback);}
						});
						// The Map is verified. It is now safe to manipulate the map.
					}
					// mMap is now set, so this call skips the request above and goes straight to
					// configuring the map.
					setUpMapIfNeeded();
				}
			});
		}
		// On the first call the map has not arrived yet, so control reaches the log in the else
		// branch.
		if (mMap != null) {
			if (frag == null || frag.getView() == null) {
				Log.e("MapWidget", "Map Fragment or Map Fragment View is null");
			} else {
				// loaded becomes true after one configuring pass, but mapready waits for the first
				// load snapshot. Until then each call configures again and re-registers the
				// location listener.
				if (loaded && mapready) {
					Log.e("MapWidget","loaded and mapready - trying to re-render");
					GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
						Bitmap bitmap;

						@Override
						public void onSnapshotReady(Bitmap snapshot) {
							// Callback is called from the main thread, so we can modify the ImageView safely.
							bitmap = snapshot;
							Bitmap b = getRoundedCornerBitmap(bitmap,getSize()/2);
							ImageView iv = (ImageView) widget_view.findViewById(R.id.map_image_view);
							widget_view.setVisibility(View.VISIBLE);
							iv.setVisibility(View.VISIBLE);
							iv.setImageBitmap(b);
						}
					};
					mMap.snapshot(callback);
				} else {
						// The live fragment stays hidden and unclickable; the widget shows the
						// bitmap placed in map_image_view instead.
						frag.getView().setVisibility(View.INVISIBLE);
						frag.getView().setClickable(false);
						mMap.setMyLocationEnabled(true);
						mMap.getUiSettings().setAllGesturesEnabled(false);
						mMap.getUiSettings().setMapToolbarEnabled(false);
						mMap.setOnMapClickListener(null);
						LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
						Criteria criteria = new Criteria();
						mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
							@Override
							public void onMyLocationChange(Location loc) {
								location = loc;
								// Each new fix recentres the camera at zoom level 11 and is stored
								// for onClick.
								mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(loc.getLatitude(), loc.getLongitude()), 11));
								if(mapready)
									mMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
										Bitmap bitmap;

										@Override
										public void onSnapshotReady(Bitmap snapshot) {
											bitmap = getRoundedCornerBitmap(snapshot, getSize()/2);
											ImageView iv = (ImageView) widget_view.findViewById(R.id.map_image_view);
											iv.setImageBitmap(bitmap);

										}
									});
							}
						});
						// Passing false lets getBestProvider choose among disabled providers too.
						// getLastKnownLocation may return null, so the camera moves only when a
						// fix exists.
						location = locationManager.getLastKnownLocation(locationManager
								.getBestProvider(criteria, false));
						if (location!=null){
							mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 11));
						}
					loaded = true;
				}
			}
		} else {
			Log.e("MapWidget", "mMap==null - this should not happen");
		}
	}

}
