/*
 * Shows missed calls on the lockscreen: the collapsed card shows a count or icon and an avatar
 * collage, and expanding it shows a strip of caller circles, a moving pointer and a detail card
 * that calls back on tap. mMissedCallInfo is read by loadAllBitmaps, which fills the photo cache
 * and bitmaps_to_render from the contacts provider, and by loadCallers, which merges numbers into
 * one entry per name. render_from_bitmap_list, renderNames and displayMessages then draw those
 * results. totalNameList, totalNumberList and bitmaps_to_render are paired by index.
 * loadWidgetInfo must run before formatWidgetInfo, and onExpandInterstitial before
 * onCollapseInterstitial, because each earlier call creates or saves state the later one reads.
 */
package com.fenverex.lockscreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.support.v7.graphics.Palette;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.github.clans.fab.FloatingActionMenu;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lockscreen widget for missed calls. mMissedCallInfo maps a phone number to a list of date millis
 * (index 0), display name (1) and call-log _ID (2), then its older missed calls' _IDs. Per-name
 * state (circle view, bitmap, colour) is keyed by display name.
 */
public class PhoneWidget extends LockscreenWidget implements
		PageChangeListener, WidgetDecorator {
	public static final String TAG = "PhoneWidget";
	LockScreenService mActivity;
	private DataManager dataManager;
	private LayoutEngine mLayoutEngine;

	/**
	 * Inflates the collapsed card without a parent, so the layout engine can attach it later, and
	 * routes its touches through OnWidgetTouchListener.
	 */
	public PhoneWidget(LockScreenService act, LayoutEngine layoutEngine) {
		super(act, layoutEngine);
		this.mActivity = act;
		this.mLayoutEngine = layoutEngine;
		this.dataManager = layoutEngine.dataManager;
		this.widget_view = LayoutInflater.from(activity).inflate(
				R.layout.misscallwidget, null);
		this.widget_view
				.setOnTouchListener(new OnWidgetTouchListener(this));
	}

	/**
	 * Returns a BitmapDrawable's own bitmap when it has one; otherwise it draws the drawable onto
	 * a new ARGB bitmap of its intrinsic size. For example, a 300x300 TextDrawable yields a
	 * 300x300 bitmap.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			if (bitmapDrawable.getBitmap() != null) {
				return bitmapDrawable.getBitmap();
			}
		}

		int width = 1;
		int height = 1;
		if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
			width = drawable.getIntrinsicWidth();
			height = drawable.getIntrinsicHeight();
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); // 1x1 pixel when the drawable has no intrinsic size
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * On API 11 and later the argument is parsed as a full URI; on older builds it is treated as a
	 * contact path segment, and the photo directory is appended under Contacts.CONTENT_URI.
	 * Returns null when the file is missing or cannot be decoded. The descriptor is closed in
	 * finally on every path.
	 */
	private Bitmap loadContactPhotoBitmap(String uriString) {
		Bitmap bm = null;
		Log.e(TAG, "loadContactPhotoBitmap called on: " + uriString);
		Uri u;
		
		AssetFileDescriptor fd = null;
		try {
			if (android.os.Build.VERSION.SDK_INT >= 11){
				//3.0+
				u = Uri.parse(uriString);
			} else {
				// 2.3.3
				Uri rawContactPhotoUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, uriString);
				u = Uri.withAppendedPath(rawContactPhotoUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
			}

			fd = activity.getContentResolver().openAssetFileDescriptor(u, "r");
			FileDescriptor fileDescriptor = fd.getFileDescriptor();
			if (fileDescriptor != null) {
				bm = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, null);
			}
		} catch (FileNotFoundException e) {
		} finally {
			if (fd != null) {
				try {
					fd.close();
				} catch (IOException e) {
				}
			}
		}
		return bm;
	}

	/**
	 * Tints the card background with the app colour and sets its alpha to 96 of 255, so the card
	 * stays partly see-through.
	 */
	@Override
	public void changeAppTheme(int appColor) {
		View rl = widget_view
				.findViewById(R.id.background_frame);
		Drawable backgroundDrawable = rl.getBackground();
		backgroundDrawable.setColorFilter(appColor, PorterDuff.Mode.SRC_ATOP);
		backgroundDrawable.setAlpha(96);
	}

	@Override
	public void changeWidgetBackgroundColor(int color) {
		View rl = widget_view
				.findViewById(R.id.background_frame);
		Drawable backgroundDrawable = rl.getBackground();
		backgroundDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
	}

	/**
	 * Empties the per-name photo cache and the render list, so the next loadContactPhoto queries
	 * the contacts provider again.
	 */
	public void clearBitmaps() {
		contact_bitmaps.clear();
		bitmaps_to_render.clear();
	}

	/**
	 * Places c and s side by side with a 4-pixel white divider centred at x = c.width + 2, and
	 * uses c's height for the result. For example, two 50x100 inputs give a 104x100 bitmap with s
	 * drawn from x = 54.
	 */
	public Bitmap combineImagesSBS(Bitmap c, Bitmap s) {
		Bitmap cs = null;
		int width = 0;
		int height = 0;

		if (c.getWidth() > s.getWidth()) {
			width = c.getWidth() + s.getWidth() + 4;
			height = c.getHeight();
		} else {
			width = s.getWidth() + s.getWidth() + 4;
			height = c.getHeight();
		}

		cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas comboImage = new Canvas(cs);
		comboImage.drawBitmap(c, 0f, 0f, null);
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		p.setStyle(Style.STROKE);
		p.setStrokeWidth(4);
		comboImage.drawLine(c.getWidth() + 2, 0f, c.getWidth() + 2,
				c.getHeight(), p);
		comboImage.drawBitmap(s, c.getWidth() + 4, 0f, null);

		return cs;
	}

	/**
	 * Stacks c above s with a 4-pixel white divider at y = c.height + 2; the local named width
	 * holds the total height. For example, two 100x50 inputs give createBitmap(100, 104), and s is
	 * drawn from y = 54.
	 */
	public Bitmap combineImagesTB(Bitmap c, Bitmap s) {
		Bitmap cs = null;
		int width = 0;
		int height = 0;

		if (c.getHeight() > s.getHeight()) {
			width = c.getHeight() + s.getHeight() + 4;
			height = c.getHeight();
		} else {
			width = s.getHeight() + s.getHeight() + 4;
			height = c.getWidth();
		}

		cs = Bitmap.createBitmap(height, width, Bitmap.Config.ARGB_8888);
		Canvas comboImage = new Canvas(cs);
		comboImage.drawBitmap(c, 0f, 0f, null);
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		p.setStyle(Style.STROKE);
		p.setStrokeWidth(4);
		comboImage.drawLine(0f, c.getHeight() + 2, c.getWidth(),
				c.getHeight() + 2, p);
		comboImage.drawBitmap(s, 0f, c.getHeight() + 4, null);

		return cs;
	}

	/**
	 * Centre-crops and scales to a half-width strip of size/2 by size, so two strips joined side
	 * by side form roughly a square.
	 */
	public Bitmap cropFromCenter(Bitmap input, int size) {
		Bitmap thumbImage = ThumbnailUtils.extractThumbnail(input, size / 2,
				size);

		return thumbImage;
	}

	/**
	 * Centre-crops and scales to a half-height strip of size by size/2, for stacking top and
	 * bottom.
	 */
	public Bitmap cropFromCenterTB(Bitmap input, int size) {
		Bitmap thumbImage = ThumbnailUtils.extractThumbnail(input, size,
				size / 2);

		return thumbImage;
	}

	/**
	 * Asks for this widget's slot to be refilled.
	 */
	public void dismissWidget() {
		needsFormat = true;

		Log.e(TAG, "replace_widget_in_position: " + pos);
		activity.wp.replace_widget_in_position(pos, true);
	}

	/**
	 * Fills the detail area with one card for curName and moves the select bar's pointer and tint
	 * to that caller. The card shows the name, a formatted line, a relative time built from
	 * dateString and a greyscale avatar. Tapping the card places a call.
	 */
	public void displayMessages(ViewGroup messages, String curName,
			Bitmap bitmap, String dateString) {
		// A saturation of 0 turns the avatar grey.
		ColorMatrix cm = new ColorMatrix();

		cm.setSaturation(0);

		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);

		TextView messageTitleTV = (TextView) activity.tempView
				.findViewById(R.id.callTitle);

		if (messageTitleTV != null && curName != null) {
			if (!first_display) {

			}

			if (curName != null) {
				try {

					// Takes the vibrant swatch of another installed application's icon, falling
					// back to white, as this caller's colour. If the lookup throws, the colour
					// stored earlier in renderNames stays in place.
					Drawable dr = activity.getPackageManager()
							.getApplicationIcon("com.google.android.gm");
					int vibrantColor = Palette.from(drawableToBitmap(dr))
							.generate().getVibrantColor(Color.WHITE);

					package_colors.put(curName, vibrantColor);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (bitmap == null) {
				Drawable dr = getPlaceholderDrawable(curName);
				drawableToBitmap(dr);
			}

			messageTitleTV.setText(curName);

			final ImageView iv = (ImageView) activity.tempView
					.findViewById(R.id.selected_pointer);
			iv.setVisibility(View.VISIBLE);
			iv.setAlpha(1.0f);
			iv.bringToFront();

			final ViewGroup vg = (ViewGroup) activity.tempView
					.findViewById(R.id.select_bar);

			final Drawable bg = vg.getBackground();

			// curcolor starts at red, so the first call animates from red. Color.WHITE equals -1
			// as an int, so after a white fallback the next call sets the filters directly without
			// animating.
			if (curcolor != -1) {
				ValueAnimator colorAnim = ValueAnimator.ofObject(
						new ArgbEvaluator(), curcolor,
						package_colors.get(curName));
				colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animator) {
						if (iv != null) {
							iv.setColorFilter((Integer) animator
									.getAnimatedValue(),
									PorterDuff.Mode.SRC_ATOP);
						}

						if (bg != null) {
							bg.setColorFilter(
											(Integer) animator
													.getAnimatedValue(),
											PorterDuff.Mode.SRC_ATOP);
						}
					}
				});
				colorAnim.start();
			} else {
				if (bg != null)
					bg.setColorFilter((Integer) package_colors.get(curName),
									PorterDuff.Mode.SRC_ATOP);
				if (iv != null) {
					iv.setColorFilter((Integer) package_colors.get(curName),
							PorterDuff.Mode.SRC_ATOP);
				}
			}

			curcolor = (Integer) package_colors.get(curName);
			// Delayed by 50 ms, which gives the pointer and name views time to be laid out with
			// real widths.
			Handler h = new Handler();
			// move the pointer under the selected name
			h.postDelayed(new Runnable() {
				public void run() {

					int[] pos = new int[2];
					final View v = (View) package_views.get(curName);
					if (v != null) {
						v.getLocationOnScreen(pos);
						iv.bringToFront();

						int cx = (int) v.getX();

						// Centres the pointer under the name circle. For example, x = 120, width
						// 80 and pointer width 20 give 120 + 40 - 10 = 150.
						int newLeft = cx + v.getWidth() / 2 - iv.getWidth()
								/ 2;

						final PagingSwipeDismissTouchListener sdtl = (PagingSwipeDismissTouchListener) PhoneWidget.this.sdtl;

						// The paging listener is told the new page and pointer position. Its
						// blocked flag is cleared when the slide ends or is cancelled, so paging
						// resumes either way.
						if (totalNameList.indexOf(curName) != -1) {

							sdtl.cur_indicator_pos = newLeft;
							sdtl.cur_page = totalNameList.indexOf(curName);

							iv.animate()
									.translationX(newLeft)
									.setListener(new AnimatorListenerAdapter() {

										@Override
										public void onAnimationCancel(
												Animator animation) {
											super.onAnimationCancel(animation);

											sdtl.blocked = false;
										}

										@Override
										public void onAnimationEnd(
												Animator animation) {
											super.onAnimationEnd(animation);
											sdtl.blocked = false;
										}

									});
						}
					}
				}
			}, 50);

			messages.removeAllViews();
			View rl = LayoutInflater.from(activity)
					.inflate(R.layout.misscall_item, null);
			CircleImageView av = (CircleImageView) rl
					.findViewById(R.id.item_icon);
			TextView senderTV = (TextView) rl.findViewById(R.id.tv_item_sender);
			final TextView l2 = (TextView) rl.findViewById(R.id.tv_item_line2);
			TextView timeTV = (TextView) rl.findViewById(R.id.tv_item_time);

			senderTV.setText(curName);
			l2.setText(String.format(activity.getString(R.string.incoming_call), curName));
			// dateString holds epoch millis, rendered relative to now at minute resolution, for
			// example "5 min. ago".
			timeTV.setText(DateUtils.getRelativeTimeSpanString(
					Long.parseLong(dateString), System.currentTimeMillis(),
					DateUtils.MINUTE_IN_MILLIS,
					DateUtils.FORMAT_ABBREV_ALL).toString());
			timeTV.setVisibility(View.VISIBLE);
			av.setImageBitmap(bitmap);
			av.setColorFilter(filter);

			messages.addView(rl);

			rl.setOnClickListener(new View.OnClickListener() {

				@Override
			         public void onClick(View v) {

					// The tapped name's index in totalNameList picks the number of the caller's
					// newest call from totalNumberList.
					// FLAG_ACTIVITY_NEW_TASK is required because the call starts from a service
					// context rather than an activity.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri
							.parse("tel:"
									+ totalNumberList.get(totalNameList
											.indexOf(curName))));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					try {
						mActivity.startActivity(intent);
					} catch (SecurityException e) {
						Log.e(TAG, "no permission to call back");
					}

				}
			});

			FloatingActionMenu fam = (FloatingActionMenu) LayoutInflater.from(
					activity).inflate(R.layout.fabmenu_new, null);
			// The extra-actions bar is shown and emptied, so no buttons left from a previous
			// caller remain.
			ViewGroup extraActions = (ViewGroup) activity.tempView
					.findViewById(R.id.extra_buttons);
			extraActions.setVisibility(View.VISIBLE);
			extraActions.bringToFront();
			extraActions.removeAllViews();

		}

	}

	@Override
	public void formatWidgetInfo() {
		setColors();
		Log.e(TAG, "Start time: " + System.currentTimeMillis());

		loadAllBitmaps();
		totalNameList = new ArrayList();
		totalNumberList = new ArrayList();
		TextView summaryTV = (TextView) widget_view
				.findViewById(R.id.summary_mc);
		TextView summaryCaptionTV = (TextView) widget_view
				.findViewById(R.id.tv_summary_caption);
		ImageView summaryIV = (ImageView) widget_view
				.findViewById(R.id.summary_icon);
		summaryTV.setVisibility(View.GONE);
		summaryIV.setVisibility(View.VISIBLE);

		if (activity.mMissedCallInfo.size() == 0) {
			summaryTV.setVisibility(View.INVISIBLE);
			ImageView iv = (ImageView) widget_view
					.findViewById(R.id.summary_icon);
			iv.setVisibility(View.VISIBLE);
		} else {
			summaryTV.setVisibility(View.VISIBLE);
			ImageView iv = (ImageView) widget_view
					.findViewById(R.id.summary_icon);
			iv.setVisibility(View.INVISIBLE);
		}

		loadCallers(new ArrayList());

		// bellnum is the number of distinct caller names, not the number of missed calls.
		render_from_bitmap_list(totalNameList.size(),
				bitmaps_to_render, totalNameList, widget_view);
	}

	/**
	 * Fills totalNameList with one entry per caller and, at the same index, totalNumberList and
	 * dates with the number and date millis of that caller's newest missed call.
	 */
	private void loadCallers(ArrayList dates) {
		totalNameList.clear();
		totalNumberList.clear();
		for (String number : mActivity.mMissedCallInfo.keySet()) {
			ArrayList<String> info = mActivity.mMissedCallInfo.get(number);
			int i = totalNameList.indexOf(info.get(1));
			if (i == -1) {
				totalNameList.add(info.get(1));
				totalNumberList.add(number);
				dates.add(info.get(0));
			} else if (Long.parseLong(info.get(0)) > Long.parseLong((String) dates.get(i))) {
				totalNumberList.set(i, number);
				dates.set(i, info.get(0));
			}
		}
	}

	@Override
	public View getContextMenuOption(int i) {
		View icon = null;
		ImageView iv = new ImageView(activity);
		Drawable clear = activity.getResources().getDrawable(
				R.drawable.roundshapebackground);
		if (clear != null) {
			clear.setColorFilter(Color.parseColor("#449def"),
					PorterDuff.Mode.SRC_ATOP);
		}

		iv.setBackground(clear);
		int paddingPX = (int) Util.convertDpToPixel(3, activity);

		iv.setPadding(paddingPX, paddingPX, paddingPX, paddingPX);
		iv.setLayoutParams(new RelativeLayout.LayoutParams(
				(int) Util.convertDpToPixel(44, activity),
				(int) Util.convertDpToPixel(45, activity)));

		switch (i) {
		case 0:
			iv.setImageDrawable(activity.getResources().getDrawable(
					R.drawable.ic_check_white_24dp));
			icon = iv;
			break;
		default:
			icon = null;
			break;
		}

		return icon;
	}

	@Override
	public int getNumberContextMenuOptions() {
		return 1;
	}

	/**
	 * Builds a 300x300 letter tile from the first character and a colour generated from that
	 * character. For example, "Ann Lee" gives "A"; an empty name gives a blank tile coloured as
	 * for "A".
	 */
	public Drawable getPlaceholderDrawable(String curName) {
		TextDrawable tempDrawable = null;
		ColorGenerator generator = ColorGenerator.MATERIAL;

		if (curName.length() > 0) {
			int ucl = generator.getColor(curName.substring(0, 1));
			tempDrawable = TextDrawable.builder().beginConfig().width(300)
					.height(300).endConfig()
					.buildRect(curName.substring(0, 1), ucl);
		} else {
			int ucl = generator.getColor("A");
			tempDrawable = TextDrawable.builder().beginConfig().width(300)
					.height(300).endConfig().buildRect(" ", ucl);
		}

		return tempDrawable;
	}

	/**
	 * Walks the key set of mMissedCallInfo and loads each entry's display name. Its bitmaps line
	 * up with totalNameList only while loadCallers walks the same key order and no name is skipped
	 * as a duplicate.
	 */
	public void loadAllBitmaps() {
		final Object[] nmc = mActivity.mMissedCallInfo.keySet().toArray();

		if (nmc.length > 0) {
			for (int i = 0; i < nmc.length; i++) {
				loadContactPhoto((String) ((ArrayList) mActivity.mMissedCallInfo.get(nmc[i])).get(1));
			}
		}

		Log.e(TAG, "Size of Bitmap to render " + bitmaps_to_render.size());
	}

	/**
	 * Returns the cached bitmap for curName and adds it to bitmaps_to_render if it is not already
	 * there. Otherwise it queries contacts and caches either the photo or a placeholder, so later
	 * calls hit the cache. On a first miss it returns null even though the placeholder was cached.
	 */
	public Bitmap loadContactPhoto(String curName) {
		Bitmap bm = null;
		if (curName != null) {
			if (contact_bitmaps.get(curName) != null) {
				if (!bitmaps_to_render.contains(contact_bitmaps.get(curName)))
					bitmaps_to_render.add(contact_bitmaps.get(curName));

				bm = (Bitmap) contact_bitmaps.get(curName);
			} else {
				try {
					Log.e(TAG, "loadContactPhoto called for " + curName);
					ContentResolver cr = activity.getContentResolver();
					String projection[] = new String[] { Phone._ID,
							Phone.PHOTO_ID, Data.PHOTO_URI,
							Data.PHOTO_THUMBNAIL_URI };
					String sqlCurName;
					// match on first and last name parts
					String[] splitStr = curName.split(" ");
					if (splitStr.length > 1) {
						sqlCurName = DatabaseUtils.sqlEscapeString(splitStr[0]
								+ "%" + splitStr[splitStr.length - 1]);
					} else {
						sqlCurName = DatabaseUtils.sqlEscapeString(curName);
					}

					Log.e(TAG, "looking for contacts LIKE " + sqlCurName);

					Cursor cursor;

					String selection = Contacts.DISPLAY_NAME + " LIKE "
							+ sqlCurName;

					cursor = cr.query(Contacts.CONTENT_URI, projection,
							selection, null, null);

					if (cursor == null) {
						Bitmap placeholder = BitmapFactory.decodeResource(
								activity.getResources(),
								R.drawable.contact_pic_placeholder);
						bitmaps_to_render.add(placeholder);
						contact_bitmaps.put(curName, placeholder);
						return bm;
					} else {
						try {
						DatabaseUtils.dumpCursor(cursor);

						// Tries each matching row in turn: the full photo URI, then the thumbnail
						// URI, then a Data row built from PHOTO_ID. It stops at the first row that
						// decodes.
						if (cursor.moveToFirst()) {
							boolean done = true;
							while (done && bm == null) {
								String photoUri = cursor
										.getString(cursor
												.getColumnIndex(Data.PHOTO_URI));
								if (photoUri != null) {
									bm = loadContactPhotoBitmap(photoUri);
								} else {
									String photoThumbUri = cursor
											.getString(cursor
													.getColumnIndex(Data.PHOTO_THUMBNAIL_URI));
									if (photoThumbUri != null) {
										bm = loadContactPhotoBitmap(photoThumbUri);
									} else {
										String photo_id = cursor
												.getString(cursor
														.getColumnIndex(Data.PHOTO_ID));
										if (photo_id != null) {
											Uri contactPhotoUri = ContentUris
													.withAppendedId(
															Data.CONTENT_URI,
															Long.parseLong(photo_id));
											bm = loadContactPhotoBitmap(contactPhotoUri
													.toString());
										}
									}
								}
								if (bm != null)
									break;
								done = cursor.moveToNext();
							}
						}
						} finally {
							cursor.close();
						}
					}
				} catch (Exception e) {
					Log.e(TAG, "Error loading user image: " + e.getMessage());
					e.printStackTrace();
				}

				if (bm == null) {
					Bitmap placeholder = BitmapFactory.decodeResource(
							activity.getResources(),
							R.drawable.contact_pic_placeholder);
					bitmaps_to_render.add(placeholder);
					contact_bitmaps.put(curName, placeholder);
				} else {
					bitmaps_to_render.add(bm);
					contact_bitmaps.put(curName, bm);
				}
			}
		}
		return bm;

	}

	@Override
	public LayoutSize getPreferredSize() {
		return preferred;
	}

	@Override
	public void loadWidgetInfo() {
		bitmaps_to_render = new ArrayList();
		LayoutSize old = this.preferred;
		if (activity.mMissedCallInfo.size() > 2) {
			this.preferred = LayoutSize.LAYOUT_BIG;
		} else {
			this.preferred = LayoutSize.LAYOUT_MEDIUM;
		}

		if (old != this.preferred)
			layoutEngine.reposition_when_possible();

		needsFormat = true;
		formatWidgetInfo();
	}

	/**
	 * Keys are collected before any notification is cleared, so the loop over notificationList is
	 * not disturbed if clearing changes that list.
	 */
	public void markCallLogRead() {
		ArrayList al = new ArrayList();

		for (int i = 0; i < dataManager.notificationList.size(); i++) {
			if (((NotificationItem) dataManager.notificationList.get(i)).package_name.toString()
					.equalsIgnoreCase("com.android.server.telecom"))
				al.add(((NotificationItem) dataManager.notificationList.get(i)).key);
		}

		for (int i = 0; i < al.size(); i++) {
			dataManager.clearNotification((String) al.get(i));
		}
	}

	@Override
	public void onCollapseInterstitial(boolean smoothAnimation) {

		activity.enableBlockerWindows();
		activity.tempView.findViewById(R.id.extra_buttons).setVisibility(
				View.GONE);

		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				View v = activity.tempView.findViewById(R.id.scroll_view);

				if (v != null && !expanded) {
					v.setVisibility(View.GONE);
				}
			}
		}, 100);

		if (expanded) {
			expanded = false;

			ViewGroup root = (ViewGroup) activity.tempView
					.findViewById(R.id.select_bar);
			root.getBackground().clearColorFilter();
			ImageView pointer = (ImageView) activity.tempView
					.findViewById(R.id.selected_pointer);
			pointer.clearColorFilter();
			pointer.setVisibility(View.INVISIBLE);
			((ViewGroup.MarginLayoutParams) ((ViewGroup) activity.tempView
					.findViewById(R.id.span34container)).getLayoutParams()).topMargin = old_margin;
			ViewGroup messages = (ViewGroup) activity.tempView
					.findViewById(R.id.messages_area_layout);
			root.getLayoutParams().height = old_height;
			messages.removeAllViews();
			root.removeAllViews();

		}

	}

	@Override
	public void onContextItemSelected(int position) {
		Log.d(TAG, "onContextItemSelected - " + position);
		switch (position) {
		case 0:
			final Object[] nmc = mActivity.mMissedCallInfo.keySet().toArray();

			for (int i = 0; i < nmc.length; i++) {

				// Index 2 of each entry is the _ID of the newest missed call for that number.
				String id = (String) ((ArrayList) mActivity.mMissedCallInfo.get(nmc[i])).get(2);
				Log.e("PW", "calling updateDbAsRead: " + id);
				updateDbAsRead(id);
				// The number's older missed calls follow its newest one's _ID.
				for (int j = 3; j < ((ArrayList) mActivity.mMissedCallInfo.get(nmc[i])).size(); j++)
					updateDbAsRead((String) ((ArrayList) mActivity.mMissedCallInfo.get(nmc[i])).get(j));
			}
			Log.e("PW", "calling markCallLogRead()");
			markCallLogRead();
			dismissWidget();
			break;
		}
	}

	@Override
	public void onExpandInterstitial() {
		expanded = true;
		// The panel's views (name strip, pointer, message area) go into the interstitial's story
		// area; resetInterstitial empties it again.
		ViewGroup story_parent = (ViewGroup) activity.tempView.findViewById(R.id.story_parent);
		story_parent.addView(LayoutInflater.from(activity).inflate(R.layout.misscall_interstitial, story_parent, false));
		final ImageView iv = (ImageView) activity.tempView
				.findViewById(R.id.selected_pointer);
		iv.setVisibility(View.VISIBLE);
		iv.bringToFront();
		iv.setAlpha(1.0f);

		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) iv.getLayoutParams();
		rl.leftMargin = 0;
		rl.topMargin = (int) Util.convertDpToPixel(-8, activity);
		iv.setLayoutParams(rl);

		MarginLayoutParams mlp = ((MarginLayoutParams) ((ViewGroup) activity.tempView.findViewById(R.id.span34container)).getLayoutParams());
		this.old_margin = mlp.topMargin;
		mlp.topMargin = (int) Util.convertDpToPixel(110, activity);

		ViewGroup root = (LinearLayout) activity.tempView.findViewById(R.id.select_bar);

		View names = LayoutInflater.from(activity).inflate(R.layout.namerow, null);

		root.addView(names);

		ViewGroup.LayoutParams vgp = root.getLayoutParams();
		old_height = vgp.height;
		vgp.height = (int) Util.convertDpToPixel(60, activity);

		final ViewGroup messages = (ViewGroup) activity.tempView.findViewById(R.id.messages_area_layout);

		package_selected = 0;

		loadAllBitmaps();
		
		ArrayList<String> dates = new ArrayList();
		loadCallers(dates);

		if (totalNameList.size() > 0)
			renderNames(totalNameList, bitmaps_to_render, dates);

	}

	@Override
	public void onLongClick() {
		layoutEngine.renderHideDismissButtons(this);
	}

	@Override
	public void onPageSelected(int pageSelected) {
		ViewGroup messages = (ViewGroup) activity.tempView
				.findViewById(R.id.messages_area_layout);
		messages.removeAllViews();

		ArrayList dates = new ArrayList();

		// clear first, then rebuild from the missed call info
		loadCallers(dates);

		if (pageSelected >= 0 && pageSelected < totalNameList.size()) {
			final PagingSwipeDismissTouchListener sdtl = (PagingSwipeDismissTouchListener) PhoneWidget.this.sdtl;

			final String name = (String) totalNameList.get(pageSelected);
			displayMessages(messages, (String) totalNameList.get(pageSelected),
					(Bitmap) bitmaps_to_render.get(pageSelected),
					(String) dates.get(pageSelected));

			Handler h = new Handler();
			// The strip scrolls to the chosen circle after 200 ms, after the pointer animation has
			// begun.
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					View selected_view = (View) package_views.get(name);
					int x = selected_view.getLeft();

					HorizontalScrollView av = (HorizontalScrollView) activity.tempView
							.findViewById(R.id.scroll_view);

					av.smoothScrollTo(x, 0);
				}
			}, 200);
		}

	}

	/**
	 * Walks the call log newest first and logs the number of each missed call still flagged as
	 * new. Any exception is logged, and the cursor is always closed.
	 */
	public void queryMissedCallInfo() {
		Cursor csr = null;
		try {
			String strOrder = android.provider.CallLog.Calls.DATE + " DESC";
			String strUriCalls = "content://call_log/calls";
			Uri llCalls = Uri.parse(strUriCalls);
			csr = mActivity.getContentResolver().query(llCalls, null, null,
					null, strOrder);
			int idxXid = csr.getColumnIndex(android.provider.CallLog.Calls._ID);
			int idxXnum = csr
					.getColumnIndex(android.provider.CallLog.Calls.NUMBER);
			int idxXdate = csr
					.getColumnIndex(android.provider.CallLog.Calls.DATE);
			int idxXtype = csr
					.getColumnIndex(android.provider.CallLog.Calls.TYPE);
			int idxXread = csr
					.getColumnIndex(android.provider.CallLog.Calls.NEW);
			while (csr.moveToNext()) {
				String strXid = csr.getString(idxXid);
				String strXnum = csr.getString(idxXnum);
				String strXdate = csr.getString(idxXdate);
				String strXtype = csr.getString(idxXtype);
				String strXread = csr.getString(idxXread);

				if ((Integer.parseInt(strXtype) == android.provider.CallLog.Calls.MISSED_TYPE)
						&& (Integer.parseInt(strXread) > 0)) {

					Log.e(TAG, "Missed Call number is " + strXnum);
				}

			}
		} catch (Exception ex) {

			Log.e(TAG, "Exception ex " + ex.getMessage());
		} finally {
			if (csr != null)
				csr.close();
		}

	}

	/**
	 * Fills the name strip with one animated circle per caller and sets up this widget as the
	 * paging listener. package_positions is the same list the pager reads as page_positions. It
	 * holds a 0 per page until each circle's scale-in ends and stores the pointer's x for that
	 * page.
	 */
	public void renderNames(final List names, final List bitmaps, final List dates) {
		final PagingSwipeDismissTouchListener sdtl = (PagingSwipeDismissTouchListener) PhoneWidget.this.sdtl;
		sdtl.pageChangeListener = this;

		HorizontalScrollView root = (HorizontalScrollView) activity.tempView
				.findViewById(R.id.scroll_view);
		root.setVisibility(View.VISIBLE);
		root.setHorizontalScrollBarEnabled(false);
		ViewGroup names_layout = (ViewGroup) activity.tempView
				.findViewById(R.id.namelistlayout);
		names_layout.removeAllViews();
		sdtl.cur_page = 0;

		sdtl.num_pages = names.size();
		package_positions.clear();
		sdtl.page_positions = package_positions;

		// With no names, paging is turned off and a single 0 is stored, so the pager still has one
		// position.
		if (names.size() == 0) {
			sdtl.do_paging = false;
			package_positions.add(0);
			Log.e(TAG,
					"Adding placeholder 0 to package_positions for names.size()==0");
		} else
			sdtl.do_paging = true;

		sdtl.init();

		// i and p advance together, so both index the current name.
		for (int i = 0, p = 0; p < names.size(); p++) {

			package_positions.add(0);

			Log.e("MessagingWidget", "Rendering circle for name " + (String) names.get(i));
			View v = LayoutInflater.from(activity).inflate(R.layout.circle_layout, null);
			final View temp = v;

			View vv = v.findViewById(R.id.background_frame);
			Drawable d2 = vv.getBackground();

			d2.setColorFilter(new PorterDuffColorFilter(
					Color.parseColor("#AAAAAA"), PorterDuff.Mode.SRC_ATOP));

			CircularImageView bmiv = (CircularImageView) v.findViewById(R.id.avatarIV);
			bmiv.darken = false;
			bmiv.glowalpha = 0.0f;
			bmiv.invalidate();

			final TextView nmcs = (TextView) v.findViewById(R.id.summary_mc);
			final ImageView bell = (ImageView) v.findViewById(R.id.bell_iv);
			bell.setVisibility(View.INVISIBLE);
			int bell_color = Color.parseColor("#000000");
			// Each caller is seeded with black, the colour displayMessages keeps if it cannot
			// compute one.
			package_colors.put(names.get(i), bell_color);
			bell.setImageDrawable(null);

			final ArrayList blist = new ArrayList();

			nmcs.setText("" + 0);
			nmcs.setVisibility(View.INVISIBLE);

			ArrayList list1 = new ArrayList();

			ArrayList n1 = new ArrayList();
			n1.add(names.get(i));

			list1.add(bitmaps.get(i));

			render_from_bitmap_list(list1.size(), list1, names, v);

			final int tempP = i;
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						ViewGroup messages = (ViewGroup) activity.tempView
								.findViewById(R.id.messages_area_layout);
						
						messages.removeAllViews();
						displayMessages(messages, (String) names.get(tempP),
								(Bitmap) bitmaps.get(tempP), (String) dates.get(tempP));
						
						int x = temp.getLeft();

						HorizontalScrollView av = (HorizontalScrollView) activity.tempView
								.findViewById(R.id.scroll_view);
						av.smoothScrollTo(x, 0);
					} catch (Exception ex) {
					}

				}
			});

			package_views.put(names.get(i), temp);
			names_layout.addView(v);

			CircularImageView ciView = (CircularImageView) v.findViewById(R.id.avatarIV);
			ciView.darken = false;
			ciView.glowalpha = 0.0f;
			ciView.invalidate();

			v.setScaleX(0.0f);
			v.setScaleY(0.0f);

			final int indexOf = names.indexOf(names.get(i));

			// once scaled in, remember where the pointer has to go for this page
			v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200)
					.setStartDelay(p * 50)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);

							int[] pos = new int[2];
							temp.getLocationOnScreen(pos);

							int cx = (int) temp.getX();

							ImageView iv = (ImageView) activity.tempView
									.findViewById(R.id.selected_pointer);
							int newLeft = cx + temp.getWidth() / 2
									- iv.getWidth() / 2;

							package_positions.set(indexOf, newLeft);

						}
					});
			i++;
		}

		if (names.size() > 0) {
			ViewGroup messages = (ViewGroup) activity.tempView
					.findViewById(R.id.messages_area_layout);
			displayMessages(messages, (String) names.get(package_selected),
					(Bitmap) bitmaps.get(package_selected),
					(String) dates.get(package_selected));
			messages.setVisibility(View.VISIBLE);
		}
		root.smoothScrollTo(0, 0);
	}

	/**
	 * Draws the avatar collage into vv. One bitmap, or a letter tile when it is null, is shown
	 * alone. With more than two, the first three are combined: 1 and 2 are joined one way, then
	 * the result is joined with 0 the other way, in random order and orientation. bellnum goes
	 * into the count label.
	 */
	public void render_from_bitmap_list(int bellnum, List bitmaps,
			List str_names, View vv) {
		final View v = vv;
		if (v == null)
			return;
		TextView nmcs = (TextView) v.findViewById(R.id.summary_mc);
		TextView body = (TextView) v.findViewById(R.id.tv_summary_caption);

		CircularImageView ciView = (CircularImageView) v.findViewById(R.id.avatarIV);
		ciView.darken = false;

		if (bellnum == 0 || str_names.size() == 0)
			ciView.setVisibility(View.INVISIBLE);
		else
			ciView.setVisibility(View.VISIBLE);

		if (bitmaps != null && bitmaps.size() != 0 && str_names.size() != 0) {
			if (bitmaps.size() == 1) {
				Bitmap bm = (Bitmap) bitmaps.get(0);
				String name = (String) str_names.get(0);
				if (bm != null) {
					Log.e(TAG, "Setting image for contact name: " + name);
					ciView.setImageBitmap(bm);
				} else {
					Log.e(TAG, "Setting placeholder image for contact name: "
							+ name);
					if (name != null && name.length() > 0) {
						ciView.setImageDrawable(getPlaceholderDrawable(name));
					} else {
						ciView.setImageResource(0);
					}
				}

				nmcs.setText("" + bellnum);
				
			} else if (bitmaps.size() == 2) {
				if (Math.random() < 0.5) {
					Bitmap combo = null;

					if (Math.random() < 0.5)
						combo = scaleAndCombineSBS(
								(Bitmap) bitmaps.get(0),
								(Bitmap) bitmaps
										.get(1));
					else
						combo = scaleAndCombineSBS(
								(Bitmap) bitmaps.get(1),
								(Bitmap) bitmaps
										.get(0));

					ciView.setImageBitmap(combo);
				} else {
					Bitmap combo = null;

					if (Math.random() < 0.5)
						combo = scaleAndCombineTB(
								(Bitmap) bitmaps.get(0),
								(Bitmap) bitmaps
										.get(1));
					else
						combo = scaleAndCombineTB(
								(Bitmap) bitmaps.get(1),
								(Bitmap) bitmaps
										.get(0));

					ciView.setImageBitmap(combo);
				}

				ciView.setImageBitmap(scaleAndCombineSBS(
						(Bitmap) bitmaps.get(0), (Bitmap) bitmaps.get(1)));
				
				nmcs.setText("" + bellnum);
				body.setText("");
			} else if (bitmaps.size() > 2) {
				if (Math.random() < 0.5) {
					Bitmap combo1 = null;
					if (Math.random() < 0.5)
						combo1 = scaleAndCombineSBS((Bitmap) bitmaps.get(1),
								(Bitmap) bitmaps.get(2));
					else
						combo1 = scaleAndCombineSBS((Bitmap) bitmaps.get(2),
								(Bitmap) bitmaps.get(1));

					Bitmap combo2 = null;
					if (Math.random() < 0.5)
						combo2 = scaleAndCombineTB(combo1, (Bitmap) bitmaps.get(0));
					else
						combo2 = scaleAndCombineTB((Bitmap) bitmaps.get(0), combo1);

					ciView.setImageBitmap(combo2);
				} else {
					Bitmap combo1 = null;
					if (Math.random() < 0.5)
						combo1 = scaleAndCombineTB((Bitmap) bitmaps.get(1),
								(Bitmap) bitmaps.get(2));
					else
						combo1 = scaleAndCombineTB((Bitmap) bitmaps.get(2),
								(Bitmap) bitmaps.get(1));

					Bitmap combo2 = null;
					if (Math.random() < 0.5)
						combo2 = scaleAndCombineSBS(combo1, (Bitmap) bitmaps.get(0));
					else
						combo2 = scaleAndCombineSBS((Bitmap) bitmaps.get(0), combo1);

					ciView.setImageBitmap(combo2);
				}

				nmcs.setText("" + bellnum);
				body.setText("");
			}
		}
	}

	/**
	 * Crops both images to half-width strips sized from the narrower input, then joins them side
	 * by side. For example, c at 200x100 and s at 100x100 give size 100, two 50x100 strips and a
	 * 104x100 result.
	 */
	public Bitmap scaleAndCombineSBS(Bitmap c, Bitmap s) {
		Bitmap cs;
		if (s.getWidth() < c.getWidth()) {
			int size = Math.max(s.getWidth(), s.getHeight());

			s = cropFromCenter(s, size);
			cs = combineImagesSBS(cropFromCenter(c, size), s);
		} else {
			int size = Math.max(c.getWidth(), c.getHeight());

			s = cropFromCenter(s, size);

			cs = combineImagesSBS(cropFromCenter(c, size), s);
		}

		return cs;
	}

	/**
	 * Same as scaleAndCombineSBS, but with half-height strips stacked top and bottom. For example,
	 * two 100x100 inputs give two 100x50 strips and a 100x104 result.
	 */
	public Bitmap scaleAndCombineTB(Bitmap c, Bitmap s) {
		Bitmap cs;
		if (s.getWidth() < c.getWidth()) {
			int size = Math.max(s.getWidth(), s.getHeight());

			s = cropFromCenterTB(s, size);
			cs = combineImagesTB(cropFromCenterTB(c, size), s);
		} else {
			int size = Math.max(c.getWidth(), c.getHeight());

			s = cropFromCenterTB(s, size);

			cs = combineImagesTB(cropFromCenterTB(c, size), s);
		}

		return cs;
	}

	@Override
	public void setDefaultAppTheme() {
		View rl = widget_view
				.findViewById(R.id.background_frame);
		Drawable backgroundDrawable = rl.getBackground();
		backgroundDrawable.setColorFilter(0x00000000, PorterDuff.Mode.SRC_ATOP);
		backgroundDrawable.setAlpha(96);
	}

	@Override
	public void setDefaultBackgroundColor() {
		View rl = widget_view
				.findViewById(R.id.background_frame);
		Drawable backgroundDrawable = rl.getBackground();

		backgroundDrawable.setColorFilter(Color.parseColor("#FF777777"),
				PorterDuff.Mode.SRC_ATOP);
	}

	/**
	 * Sets IS_READ on the single call-log row whose _ID equals id, passed as a selection argument.
	 * Any exception is logged and swallowed.
	 */
	public void updateDbAsRead(String id) {
		Uri thread = android.provider.CallLog.Calls.CONTENT_URI;
		ContentValues values = new ContentValues();
		values.put(android.provider.CallLog.Calls.IS_READ, true);
		try {
			activity.getContentResolver().update(thread, values,
					android.provider.CallLog.Calls._ID + "=?",
					new String[] { id });
		} catch (Exception ex) {
			Log.e("PTP", "Exception is " + ex.getMessage() + "ID is " + id);

			ex.printStackTrace();
		}
	}

	/**
	 * Maps each display name to its circle view in the name strip, used to place the pointer and
	 * scroll the strip.
	 */
	HashMap package_views = new HashMap();
	/**
	 * Caller photos in loading order; created anew by loadWidgetInfo and read by index alongside
	 * totalNameList.
	 */
	private ArrayList bitmaps_to_render;
	/**
	 * Per-name photo cache; a placeholder is stored on a miss so the contacts provider is queried
	 * once per name.
	 */
	public HashMap contact_bitmaps = new HashMap();

	/**
	 * True between onExpandInterstitial and onCollapseInterstitial.
	 */
	boolean expanded = false;
	/**
	 * One entry per distinct caller name; totalNumberList holds, at the same index, the number
	 * from that caller's newest missed call.
	 */
	ArrayList totalNameList;
	ArrayList totalNumberList;
	/**
	 * Select-bar height and span34container top margin saved on expand and restored on collapse.
	 */
	int old_height;

	int old_margin;
	LayoutSize preferred = LayoutSize.LAYOUT_SMALL;
	/**
	 * Index of the caller shown first after the names are rendered.
	 */
	int package_selected = 0;
	List package_positions = new ArrayList();
	/**
	 * Maps each display name to its tint colour as an Integer.
	 */
	HashMap package_colors = new HashMap();

	/**
	 * Colour the pointer and bar last animated to; the next selection animates from it.
	 */
	int curcolor = Color.RED;

	boolean first_display = true;

}
