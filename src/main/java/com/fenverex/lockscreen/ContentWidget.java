/*
 * Shows one feed item on the lock screen as a compact card, and can expand it into a full story
 * view with image, title, description, source and action buttons. loadWidgetInfo stores a RowItem
 * in row, and formatWidgetInfo then fills the card from it. The card image is fetched with Picasso
 * and cached on the item as a bitmap, so later formatting of that item skips the fetch.
 * onExpandInterstitial builds the expanded panels inside the service's tempView, refreshStory
 * steps through activity.mRows and repaints those same panels, and onCollapseInterstitial empties
 * them again. The row field is the shared state: the expanded buttons read it when clicked, so
 * they act on whichever story is current.
 */
package com.fenverex.lockscreen;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LevelListDrawable;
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
import com.fenverex.delvvapp.RowItem;
import com.fenverex.delvvapp.SerializableImage;
import com.github.clans.fab.FloatingActionMenu;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity, widget_view, layoutEngine, size and pos fields used here are not declared in this
 * class, so they come from LockscreenWidget.
 */
public class ContentWidget extends LockscreenWidget implements WidgetDecorator {

	/**
	 * The item currently shown. Null means there is nothing to show, and formatWidgetInfo then
	 * hides both texts. Set by loadWidgetInfo and moved along by refreshStory.
	 */
	public RowItem row;
	Drawable mDrawable;

	/**
	 * Applies colors, then fills the compact card from row. When the item already has a cached
	 * bitmap, any pending Picasso load into the same ImageView is cancelled first, so its callback
	 * cannot replace the cached image.
	 */
	public void formatWidgetInfo() {
		setColors();
		/*
		 * At this point, we have been passed a feed item through
		 * loadWidgetInfo()
		 */
		if (row == null) {
			// no item: hide the texts
			TextView contentTitle = (TextView) widget_view
					.findViewById(R.id.content_name);
			TextView contentSite = (TextView) widget_view
					.findViewById(R.id.content_site);
			// If either view is absent from the layout, findViewById returns null, and the
			// exception is swallowed, leaving the card unchanged.
			try {
				contentTitle.setVisibility(View.INVISIBLE);
				contentSite.setVisibility(View.INVISIBLE);
			} catch (Exception e) {
				// do nothing
			}
		} else {
			// add contentImage and text

			ImageView contentImage = (ImageView) widget_view
					.findViewById(R.id.content_image);
			if (row.bm != null) {
				Picasso.with(activity).cancelRequest(contentImage);
				contentImage.setAlpha(1.0f);
				contentImage.setImageBitmap(row.bm.getImage());
			} else {

				// Hide the image until it has loaded, then cache and fade it in
				contentImage.setAlpha(0.0f);
				final ImageView imageView = contentImage;
				// Scales to a size×size square and crops the overflow. With size 200, a 400×300
				// image is scaled by max(200/400, 200/300) ≈ 0.667 to about 267×200, then cropped
				// to 200×200.
				Picasso.with(activity).load(row.image_url)
						.resize(this.size, this.size).centerCrop()
						.into(contentImage, new Callback() {

							// On failure the image stays at alpha 0, so the slot stays blank.
							@Override
							public void onError() {

							}

							@Override
							public void onSuccess() {
								// Copies the loaded drawable into row.bm, so the next
								// formatWidgetInfo call for this item takes the cached branch
								// above.
								Bitmap bm = drawableToBitmap(imageView
										.getDrawable());
								row.bm = new SerializableImage();
								row.bm.setImage(bm);
								imageView.animate().alpha(1.0f).start();

							}
						});
			}

			// add domain type text
			TextView contentSite = (TextView) widget_view
					.findViewById(R.id.content_site);
			// getDomainName throws URISyntaxException for a malformed URL and NullPointerException
			// when there is no host; either way the site label is removed with GONE.
			try {
				contentSite.setVisibility(View.VISIBLE);
				contentSite.setText(getDomainName(row.item_url)
						.toUpperCase());
			} catch (Exception e) {
				contentSite.setVisibility(View.GONE);
			}

			// add main text
			TextView contentTitle = (TextView) widget_view
					.findViewById(R.id.content_name);
			contentTitle.setVisibility(View.VISIBLE);
			contentTitle.setText(row.name);
			// The size is in scaled pixels, the unit setTextSize(float) uses.
			contentTitle.setTextSize(11.0f);

		}

	}

	/**
	 * Only stores the item. Nothing is drawn until formatWidgetInfo runs.
	 */
	public void loadWidgetInfo(RowItem row) {
		this.row = row;

	}

	/**
	 * Inflates content_layout without a parent, so the caller must attach widget_view. Touches on
	 * the card go to an OnWidgetTouchListener bound to this widget.
	 */
	public ContentWidget(LockScreenService activity,
			LayoutEngine layoutEngine) {
		super(activity, layoutEngine);
		LayoutInflater inflater = LayoutInflater.from(activity);
		widget_view = inflater.inflate(R.layout.content_layout, null);

		widget_view.setOnTouchListener(new OnWidgetTouchListener(this));
		// This view, looked up by a fixed id, is the same one whose background changeAppTheme and
		// setDefaultAppTheme adjust.
		final View i = widget_view.findViewById(2131558748);

		mDrawable = i.getBackground();

	}

	@Override
	public LayoutSize getPreferredSize() {
		return LayoutSize.LAYOUT_BIG;
	}

	@Override
	public boolean isSecure() {
		return false;
	}

	/**
	 * Returns the existing bitmap of a BitmapDrawable. Otherwise it draws the drawable onto a new
	 * ARGB_8888 bitmap of its intrinsic size. A drawable with no intrinsic size, such as a plain
	 * color reporting -1, gets a 1×1 bitmap holding its single color. The argument must not be
	 * null, because getIntrinsicWidth is called on it.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
			if (bmpDrawable.getBitmap() != null) {
				return bmpDrawable.getBitmap();
			}
		}
		Bitmap bitmap;
		if (drawable.getIntrinsicWidth() <= 0
				|| drawable.getIntrinsicHeight() <= 0) {
			bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single
																			// color
		} else {
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		}

		Canvas canvas = new Canvas(bitmap);
		// A drawable's bounds start empty, so without this call nothing would be painted into the
		// bitmap.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * One option, matching the single case in getContextMenuOption.
	 */
	@Override
	public int getNumberContextMenuOptions() {
		return 1;
	}

	/**
	 * Builds the view for a context option. Any option other than 0 returns null. Option 0 is a
	 * 44×45 dp tinted circle with 3 dp padding and a photo icon.
	 */
	@Override
	public View getContextMenuOption(int option) {
		View bg = null;
		ImageView contextItemBg = null;
		switch (option) {
		case 0:
			contextItemBg = new ImageView(activity);
			Drawable dr = (Drawable) activity.getResources().getDrawable(
					R.drawable.circle_white);
			// SRC_ATOP keeps the circle's alpha and replaces only its color, so the shape stays
			// round in the new color.
			dr.setColorFilter(Color.parseColor("#449def"),
					PorterDuff.Mode.SRC_ATOP);
			contextItemBg.setBackground(dr);
			int padding = (int) Util.convertDpToPixel(
					3, activity);
			contextItemBg.setPadding(padding, padding, padding, padding);
			contextItemBg.setLayoutParams(new RelativeLayout.LayoutParams(
					(int) Util.convertDpToPixel(44,
							activity), (int) Util
							.convertDpToPixel(45, activity)));
			contextItemBg.setImageDrawable(activity.getResources()
					.getDrawable(R.drawable.ic_photo_black_24dp));
			bg = contextItemBg;
			break;
		}
		return bg;
	}

	@Override
	public void onContextItemSelected(int option) {
		Log.d("ContentWidget", "expandContextInterstitial - " + option);
		dismissWidget();
	}

	/**
	 * Adds the current row to activity.rows_used, then calls
	 * activity.wp.replace_widget_in_position for this widget's pos with true.
	 */
	public void dismissWidget() {
		activity.rows_used.add(row);
		activity.wp.replace_widget_in_position(pos, true);
	}

	/**
	 * Theme 0 makes the card background translucent, with alpha 96 of 255 (about 38%). Any other
	 * value makes it opaque.
	 */
	@Override
	public void changeAppTheme(int theme) {

		View contentBackground = widget_view.findViewById(2131558748);
		Drawable mDrawable = contentBackground.getBackground();
		if (theme == 0)
			mDrawable.setAlpha(96);
		else
			mDrawable.setAlpha(255);
	}

	@Override
	public void changeWidgetBackgroundColor(int color) {
		
	}

	@Override
	public void setDefaultBackgroundColor() {
		
	}

	@Override
	public void setDefaultAppTheme() {
		// Applies the same translucent alpha as theme 0 in changeAppTheme.
		View contentBackground = widget_view.findViewById(2131558748);
		Drawable mDrawable = contentBackground.getBackground();
		mDrawable.setAlpha(96);
		
	}

	@Override
	 public void onLongClick() {
		// Hands the long press to layoutEngine, which renders the hide and dismiss buttons for
		// this widget.
		layoutEngine.renderHideDismissButtons(this);
	}
	
	/**
	 * Undoes onExpandInterstitial by emptying the top, middle and FAB containers and hiding the
	 * FAB container. Expanding uses addView, so without this step a second expand would stack
	 * another header, panel and menu.
	 */
	@Override
	public void onCollapseInterstitial() {
		// remove interstitial content and then switch out the views
		ViewGroup top_view = (ViewGroup) activity.tempView
				.findViewById(R.id.top_panels);
		ViewGroup middle_view = (ViewGroup) activity.tempView
				.findViewById(R.id.middle_panels);
		top_view.removeAllViews();
		middle_view.removeAllViews();
		ViewGroup fab_container = (ViewGroup) activity.tempView
				.findViewById(R.id.fab_menu);
		fab_container.removeAllViews();
		fab_container.setVisibility(View.GONE);

	}


	public static CharSequence trim(CharSequence s) {
		int start = 0;
		int end = s.length();

		while (start < end && isWhitespace(s.charAt(start)))
			start++;

		while (end > start && isWhitespace(s.charAt(end - 1)))
			end--;

		return s.subSequence(start, end);
	}

	public void refreshStory(boolean forward) {
		// Cycle to the next or previous row, wrapping around at either end
		int rowIndex = 0;
		if (forward) {
			rowIndex = activity.mRows.indexOf(row);
			if (rowIndex + 1 == activity.mRows.size()) {
				rowIndex = 0;
			} else {
				rowIndex++;
			}
		} else {

			rowIndex = activity.mRows.indexOf(row);
			if (rowIndex <= 0) {
				rowIndex = activity.mRows.size() - 1;
			} else {
				rowIndex--;
			}

		}

		// rowIndex can be -1 here only when going backward over an empty mRows, where size() - 1
		// is -1; in that case nothing is redrawn.
		if (rowIndex != -1) {
			//render common layout
			row = (RowItem) activity.mRows.get(rowIndex);
			ImageView storyImage = (ImageView) activity.tempView
					.findViewById(R.id.Content_StoryCard_Image);

			Picasso.with(activity).load(row.image_url).fit().centerCrop()
					.transform(new RoundedTransformation(20, 0)).into(storyImage);
			// Find TextView in layout view
			TextView storyTitle = (TextView) activity.tempView
					.findViewById(R.id.Content_StoryTitle);
			storyTitle.setText(row.name);
			TextView seeMore = (TextView) activity.tempView
					.findViewById(R.id.Content_StoryCard_TapToReadMore);
			// Re-write click action
			seeMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Amplitude.getInstance().logEvent("tapToReadMoreCW");
					activity.runSecure(new Runnable() {
						@Override
						public void run() {
							Intent browserIntent = new Intent(
									Intent.ACTION_VIEW);
							browserIntent.setData(Uri.parse(row.item_url));
							browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							activity.startActivity(browserIntent);
							layoutEngine.closeLockScreen();
						}
					});
				}
			});
			// Find TextView for description, load description, fix the spacing
			// issue
			TextView storyDescription = (TextView) activity.tempView
					.findViewById(R.id.Content_StoryDescription);
			try {

				// The ImageGetter turns each img tag into an empty drawable, and trim then strips
				// surrounding whitespace and the U+FFFC placeholders. If this throws, the trace is
				// printed and the previous description stays.
				storyDescription.setText(trim(Html.fromHtml(
						row.description, new ContentWidget.ImageGetter(this),
						null)));

				// Re-write the description click handler so that users can click
				// on links
				storyDescription
						.setOnTouchListener(new ContentWidget.LinkMovementMethodOverride(this));

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Find TextView for source
			TextView storySource = (TextView) activity.tempView
					.findViewById(R.id.Content_StorySourceTypeLabel);
			try {
				storySource.setText(getDomainName(row.item_url));

			} catch (Exception e) {
				storySource.setText(row.item_url);
			}

			// Build the topic list; the topic label stays hidden
			TextView StoryItemTopic = (TextView) activity.tempView
					.findViewById(R.id.Content_StoryTopic);
			// Topics are joined only for the log: ["a","b","c"] becomes "a,b,c". The label is
			// hidden in both branches.
			if (row.topics != null) {
				String topicStr = "";
				boolean firstRan = true;
				for (String ca : (List<String>) row.topics) {
					if (!firstRan)
						topicStr += ",";
					topicStr += ca;
					firstRan = false;
				}
				Log.d("ContentWidget", "Topicstr: " + topicStr);
				StoryItemTopic.setVisibility(View.GONE);
			} else {
				Log.d("ContentWidget", "No topics in item");
				StoryItemTopic.setVisibility(View.GONE);
			}

			// Repaints the compact card so it also shows the new row.
			formatWidgetInfo();
			}
	}

	/**
	 * Builds the expanded story inside tempView. It counts the story in the database by name, adds
	 * the common header to top_panels, sizes middle_panels and fills it with feed_widget_common,
	 * wires the navigation and read-more handlers, and adds the FAB menu. Everything is in one
	 * try, so an exception is logged and stops the build partway.
	 */
	public void onExpandInterstitial() {
		
		try {
			Amplitude.getInstance().logEvent("expandContentWidget");
			activity.getDatabaseHandle().updateStoriesTableCount(row.name);
			ViewGroup top_view = (ViewGroup) activity.tempView
					.findViewById(R.id.top_panels);
			LayoutInflater inflater = LayoutInflater.from(activity);
			View common_top_view = inflater.inflate(
					R.layout.feed_widget_common_header, null);
			top_view.addView(common_top_view);


			// Add the middle view
			ViewGroup middle_view = (ViewGroup) activity.tempView
					.findViewById(R.id.middle_panels);
			ViewGroup.LayoutParams lp = middle_view.getLayoutParams();
			Log.d("WeatherWidget", "previous height: " + lp.height + ", width: "
					+ lp.width);

			int previous_height = Util
					.getDisplayHeight(((activity)));
			ViewGroup middle_panels = (ViewGroup) activity.tempView
					.findViewById(R.id.device_width);
			Log.i("WeatherWidget", "post round: "
					+ Math.round(previous_height * 0.60));
			// The middle panel becomes 30% of the display height. For example, a display 1920 px
			// high gives 576 px.
			lp.height = (int) Math.round(previous_height * 0.30);
			Log.d("WeatherWidget", "now height: " + lp.height);
			middle_view.setLayoutParams(lp);
			LayoutInflater inflater2 = LayoutInflater.from(activity);
			View v = inflater2.inflate(R.layout.feed_widget_common, null);
			middle_view.addView(v);
			// v now points at the panel itself, so the tint goes on middle_panels' own background.
			// That background must be a GradientDrawable, or the cast throws.
			v = middle_view;
			GradientDrawable gradientDrawable = (GradientDrawable) v
					.getBackground();
			gradientDrawable.setColor(Color.parseColor("#449def")); 

			ImageView storyImage = (ImageView) activity.tempView
					.findViewById(R.id.Content_StoryCard_Image);
			final ImageButton nextBtn = (ImageButton) activity.tempView
					.findViewById(R.id.nextButtonContent);
			final ImageButton prevBtn = (ImageButton) activity.tempView
					.findViewById(R.id.previousButtonContent);
			nextBtn.setVisibility(View.VISIBLE);
			prevBtn.setVisibility(View.VISIBLE);
			// Both buttons call refreshStory, which repaints these same views in place rather than
			// adding new ones.
			nextBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					refreshStory(true);
				}
			});

			prevBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					refreshStory(false);
				}
			});
			Picasso.with(activity).load(row.image_url).fit().centerCrop()
					.transform(new RoundedTransformation(20, 0)).into(storyImage);
			// Find TextView in layout view
			TextView storyTitle = (TextView) activity.tempView
					.findViewById(R.id.Content_StoryTitle);
			storyTitle.setText(row.name);
			TextView seeMore = (TextView) activity.tempView
					.findViewById(R.id.Content_StoryCard_TapToReadMore);
			// Set click handler on seeMore
			seeMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Amplitude.getInstance().logEvent("tapToReadMoreCW");
					activity.runSecure(new Runnable() {
						@Override
						public void run() {
							Intent browserIntent = new Intent(
									Intent.ACTION_VIEW);
							
							browserIntent.setData(Uri.parse(row.item_url));
							browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							activity.startActivity(browserIntent);
							layoutEngine.closeLockScreen();
						}
					});
				}
			});

			// Find TextView for description, load description, fix the spacing
			// issue
			TextView storyDescription = (TextView) activity.tempView
					.findViewById(R.id.Content_StoryDescription);
			try {
				storyDescription.setText(trim(Html.fromHtml(
						row.description, new ContentWidget.ImageGetter(this),
						null)));
				// Re-write the description click handler so that users can click
				// on links
				storyDescription
						.setOnTouchListener(new ContentWidget.LinkMovementMethodOverride(this));


			} catch (Exception e) {
				e.printStackTrace();
			}

			// Find TextView for source
			TextView storySource = (TextView) activity.tempView
					.findViewById(R.id.Content_StorySourceTypeLabel);
			try {
				storySource.setText(getDomainName(row.item_url));

			} catch (Exception e) {
				storySource.setText(row.item_url);
			}

			// Build the topic list; the topic label stays hidden
			TextView StoryItemTopic = (TextView) activity.tempView
					.findViewById(R.id.Content_StoryTopic);
			if (row.topics != null) {
				String topicStr = "";
				boolean firstRan = true;
				for (String ca : (List<String>) row.topics) {
					if (!firstRan)
						topicStr += ",";
					topicStr += ca;
					firstRan = false;
				}
				Log.d("ContentWidget", "Topicstr: " + topicStr);
				StoryItemTopic.setVisibility(View.GONE);
			} else {
				Log.d("ContentWidget", "No topics in item");
				StoryItemTopic.setVisibility(View.GONE);
				
			}

			// Add bottom FAB menu
			// Render it
			ViewGroup fab_container = (ViewGroup) activity.tempView
					.findViewById(R.id.fab_menu);
			fab_container.setVisibility(View.VISIBLE);
			fab_container.bringToFront();
			LayoutInflater inflater3 = LayoutInflater.from(activity);
			View menuView = inflater3.inflate(R.layout.content_fab, null);
			fab_container.addView(menuView);

			FloatingActionMenu fam = (FloatingActionMenu) menuView
					.findViewById(R.id.menu_labels_right);
			fam.getMenuIconView().setColorFilter(
					new PorterDuffColorFilter(Color.BLUE, PorterDuff.Mode.SRC_ATOP));

			// Add the 2 buttons, share and openinbrowser
			final com.github.clans.fab.FloatingActionButton shareFeedItemFAB = (com.github.clans.fab.FloatingActionButton) menuView
					.findViewById(R.id.fab1);
			final com.github.clans.fab.FloatingActionButton openInBrowserFAB = (com.github.clans.fab.FloatingActionButton) menuView
					.findViewById(R.id.fab2);
			// Both FAB handlers put their key into this one object before logging it.
			final JSONObject eventProperties = new JSONObject();

			openInBrowserFAB.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.runSecure(new Runnable() {
						@Override
						public void run() {
							Intent browserIntent = new Intent(
									Intent.ACTION_VIEW);
							// The context is a LockScreenService, and starting an activity from
							// outside an activity requires FLAG_ACTIVITY_NEW_TASK.
							browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							browserIntent.setData(Uri.parse(row.item_url));
							activity.startActivity(browserIntent);
							layoutEngine.closeLockScreen();
						}
					});
					try {
						eventProperties.put("openInBrowser", "openInBrowser");
					} catch (JSONException e) {
					}
					Amplitude.getInstance().logEvent("ContentWidgetFabOptions",
							eventProperties);

				}
			});

			shareFeedItemFAB.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						eventProperties.put("share", "share");
					} catch (JSONException e) {
					}
					Amplitude.getInstance().logEvent("ContentWidgetFabOptions",
							eventProperties);

					activity.runSecure(new Runnable() {
						@Override
						public void run() {
							// Sends the item URL as plain text through a chooser. The chooser
							// intent is the one started, so it also needs FLAG_ACTIVITY_NEW_TASK.
							Intent shareIntent = new Intent(
									android.content.Intent.ACTION_SEND);
							shareIntent.putExtra(Intent.EXTRA_TEXT,
									row.item_url);
							shareIntent.setType("text/plain");
							shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							Intent i = Intent.createChooser(shareIntent,
									"Share using...");
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							activity.startActivity(i);
							layoutEngine.closeLockScreen();
						}
					});

				}
			});
		} catch (Exception e) {
			// Every failure inside the expand build ends here, with only the message logged.
			Log.e("KTK", "exception swallowed " + e.getMessage());
		}

	}
	/**
	 * Counts U+FFFC, the object replacement character that Html.fromHtml inserts for images, as
	 * whitespace alongside Character.isWhitespace, so trim removes image placeholders at the ends.
	 */
	public static boolean isWhitespace(char c) {
		return c == 0xFFFC || Character.isWhitespace(c);
	}

	public static String getDomainName(String url)
			throws URISyntaxException {
		URI uri = new URI(url);
		String domain = uri.getHost();
		if (domain.startsWith("www."))
			domain = domain.substring(4);
		if (domain.endsWith(".com"))
			domain = domain.substring(0, domain.length() - 4);
		return (domain.indexOf(".") == -1 ? domain : domain.substring(domain
				.indexOf(".") + 1));
	}

	// Replaces inline images in the description with an empty placeholder
	static class ImageGetter implements Html.ImageGetter {
	  final ContentWidget widget;

	  ImageGetter(ContentWidget widget)
	  {
	    this.widget = widget;
	  }

	  public Drawable getDrawable(String source)
	  {
	    LevelListDrawable drawable = new LevelListDrawable();
	    Drawable empty = this.widget.activity.getResources().getDrawable(android.R.color.transparent);
	    drawable.addLevel(0, 0, empty);
	    TextView description = (TextView)this.widget.activity.tempView.findViewById(R.id.Content_StoryDescription);
	    description.getWidth();
	    description.getHeight();
	    // Zero bounds make the image span take no room in the laid-out text.
	    drawable.setBounds(0, 0, 0, 0);
	    return drawable;
	  }
	}

	// Lets links inside the description be tapped
	public static class LinkMovementMethodOverride
	  implements View.OnTouchListener
	{
	  final ContentWidget holder;

	  public LinkMovementMethodOverride(ContentWidget holder)
	  {
	    this.holder = holder;
	  }

	  public boolean onTouch(View view, MotionEvent event)
	  {
	    TextView textView = (TextView)view;
	    CharSequence text = textView.getText();
	    if ((text instanceof Spanned))
	    {
	      Spanned spanned = (Spanned)text;
	      int action = event.getAction();
	      if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_DOWN))
	      {
	        int x = (int)event.getX();
	        int y = (int)event.getY();
	        // Converts view coordinates to text layout coordinates by removing padding and adding
	        // scroll. A touch at x=50 with 16 px left padding and no scroll lands at layout x 34.
	        x -= textView.getTotalPaddingLeft();
	        y -= textView.getTotalPaddingTop();
	        x += textView.getScrollX();
	        y += textView.getScrollY();
	        Layout layout = textView.getLayout();
	        int line = layout.getLineForVertical(y);
	        int offset = layout.getOffsetForHorizontal(line, x);
	        ClickableSpan[] links = (ClickableSpan[])spanned.getSpans(offset, offset, ClickableSpan.class);
	        if (links.length != 0)
	        {
	          // Returning true on ACTION_DOWN over a link claims the gesture, so the matching
	          // ACTION_UP reaches this listener. Only the UP fires onClick.
	          if (action == MotionEvent.ACTION_UP)
	            links[0].onClick(textView);
	          return true;
	        }
	      }
	    }
	    return false;
	  }
	}

}
