/*
 * Drives a lockscreen tile that launches apps, either as one icon (simple_mode) or as a ring of
 * quick-app icons that opens a context menu with handwriting filtering. The first AppWidget in the
 * activity's widget list loads usage-ranked packages and launcher labels in doLoadAppInfo. Later
 * instances copy that master's collections by reference in loadWidgetInfo, so changes to a shared
 * list reach every tile. formatWidgetInfo picks each tile's package from a TinyDB override, then a
 * stored auto-assignment, then the head of the static ref_apps pool. It removes the picked package
 * from the pool so the next tile gets another one. refreshTopApps rebuilds the ranking at most
 * once a minute and wipes every auto-assignment, and loadWidgetInfo is expected to run before
 * formatWidgetInfo.
 */
package com.fenverex.lockscreen;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.LineHeightSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.amplitude.api.Amplitude;
import com.fenverex.hwr.ocr.HwrView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppWidget extends LockscreenWidget implements WidgetDecorator
{
	/**
	 * Shared by all instances and starts at 4; updateAppWidget adds one each time a position is
	 * set to "Auto Assigned".
	 */
	private static int totalUnAssignedPos = 4;
	String TAG = "AppWidget";
	LockScreenService lockScreenService;
	View overlay;
	HwrView hwr;
	/**
	 * Package whose icon the tile shows in simple mode; refreshTopApps resets it to null on every
	 * AppWidget.
	 */
	String currentPackage;

	/**
	 * Ordered package names, cut to at most 13 by doLoadAppInfo and refreshTopApps; after either
	 * load path it may be the same list object in several instances.
	 */
	List top_apps;
	/**
	 * Starts true and selects the single-icon tile; false selects the ring of quick apps and the
	 * context menu.
	 */
	boolean simple_mode = true;

	/**
	 * Package and icon picked at random in loadWidgetInfo; pkg is set to null when there are fewer
	 * top apps than this instance's number.
	 */
	public String pkg = null;
	public Drawable icon = null;
	/**
	 * Set on the first full format; with needsFormat and forcereload both false, formatWidgetInfo
	 * and loadWidgetInfo return early.
	 */
	boolean rendered = false;

	/**
	 * Excluded package names from the TinyDB key "app_exclusions"; non-master instances share the
	 * master's list, and manageExclusions rewrites it in place.
	 */
	ArrayList app_exclusions = new ArrayList();
	TinyDB tinyDB;
	ArrayList drawables = new ArrayList();
	/**
	 * Launcher package names; once filled, doLoadAppInfo returns before reloading labels, so
	 * labels load once per set.
	 */
	HashSet packageNames = new HashSet(0);
	List appInfos = new ArrayList(0);
	/**
	 * Label to ApplicationInfo; because labels are the keys, two apps with the same label keep
	 * only the last one loaded, while both labels stay in appNames.
	 */
	HashMap infoByName = new HashMap();
	/**
	 * Package name to label, used by manageExclusions to turn excluded packages back into dialog
	 * rows.
	 */
	HashMap nameByPkg = new HashMap();
	List appNames = new ArrayList();

	/**
	 * Static pool of packages not yet handed to a tile: rebuilt from top_apps by refreshTopApps,
	 * taken from by formatWidgetInfo, and added to by loadWidgetInfo and pushDataBackToList.
	 */
	private static List ref_apps;

	//retry flag for doLoadAppInfo()
	boolean try_once_more = true;
	PackageManager packageManager;

	/**
	 * 1-based order of this tile among the AppWidgets in activity.widgets, set in loadWidgetInfo;
	 * 1 marks the master, and the value also caps how many icons are loaded.
	 */
	int instancenum = 1;

	//time of the last top apps refresh
	static long refreshedTime = 0;
	/**
	 * Hold the unfiltered icon and package lists while a handwritten filter is shown;
	 * onContextMenuDismissed puts them back and nulls them.
	 */
	public ArrayList orig_drawables = null;
	public List orig_topapps = null;

	/**
	 * The superclass constructor runs first, so activity is already usable when the layout is
	 * inflated here.
	 */
	public AppWidget(final LockScreenService lockScreenService, final LayoutEngine layoutEngine)
	{
		super(lockScreenService, layoutEngine);
		this.has_interstitial = false;
		this.lockScreenService = lockScreenService;

		// simple_mode is true at this point, so has_interstitial ends up true even though the line
		// before cleared it.
		if (simple_mode)
			has_interstitial = true;

		widget_view = LayoutInflater.from(activity).inflate(R.layout.ui_app_widget, null);
		widget_view.setOnTouchListener(new OnWidgetTouchListener()); //enables click and longclick detection on whole widget

		//initialize preference storage
		tinyDB = new TinyDB(lockScreenService);
	}

	/**
	 * Splits list into consecutive runs of L items, each copied into its own ArrayList, with a
	 * shorter final run. For example, 23 items with L = 10 give runs of 10, 10 and 3, and an empty
	 * list gives no runs. L must be positive, since with 0 the index never advances.
	 */
	static List chopped(List list, final int L)
	{
		List parts = new ArrayList();
		final int N = list.size();
		for (int i = 0; i < N; i += L)
		{
			parts.add(new ArrayList(
					list.subList(i, Math.min(N, i + L)))
			);
		}
		return parts;
	}


	@Override
	public void changeAppTheme(int arg) {
		// 0 selects the dim theme at alpha 96 of 255, about 38 percent opacity; any other value
		// makes the silhouette fully opaque.
		Drawable mDrawable = widget_view.findViewById(R.id.appsilhouette).getBackground();
		if  (arg == 0)
			mDrawable.setAlpha(96);
		else
			mDrawable.setAlpha(255);
	}


	// Change the Background Color
	@Override
	public void changeWidgetBackgroundColor(int color) {

		Log.d(TAG, "changeWidgetBackgroundColor");
		Drawable drawable = widget_view.findViewById(R.id.appsilhouette).getBackground();
		// SRC_ATOP paints the color only where the background already has pixels, so the
		// silhouette's shape and transparency are kept.
		drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
	}


	//This is to disable interstitial feature
	@Override
	public boolean disableInterstitial() {
		// Returns false whatever the mode.
		return false;
	}

	/**
	 * Loads the usage ranking, the exclusions and the labels of every launcher app. The master
	 * instance calls it from loadWidgetInfo, and other instances then reuse what it filled.
	 */
	public void doLoadAppInfo()
	{

		long time= System.currentTimeMillis();
		Log.e(TAG, "doLoadAppInfo start time: " + time);

		// The returned helper is discarded; the ranking is read right after through the static uct
		// field.
		UsageStatsHelper.getInstance(lockScreenService);
		top_apps = UsageStatsHelper.uct.getMostPopular();

		Log.e(TAG, "doLoadAppInfo mark1 time: " + (System.currentTimeMillis() - time));
		// limit_len = min(size, 13); 20 ranked apps give 13 and 5 give 5.
		int limit_len = 0;
		if (top_apps.size() < 13)
			limit_len = top_apps.size();
		else
			limit_len = 13;

		// subList returns a view backed by the ranked list, so later adds and removals on top_apps
		// go through to that list.
		List nondup = top_apps.subList(0, limit_len);

		Log.e(TAG, "Iterating over " + nondup.size() + " apps");
		//keep at most 13 top apps
		top_apps = nondup;

		Log.e(TAG, "doLoadAppInfo mark2 time: " + (System.currentTimeMillis() - time));

		//here we load the app title/icon data
		try
		{
			packageManager = activity.getPackageManager();
			app_exclusions.clear();
			app_exclusions.addAll(tinyDB.getListString("app_exclusions"));
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			List resolveInfoList = packageManager.queryIntentActivities(mainIntent, 0);

			// Exclusions and packageManager are refreshed on every call, but labels are loaded
			// only while packageNames is empty.
			if (packageNames.size() > 0)
				return;

			for (Object aResolveInfoList : resolveInfoList)
			{
				ResolveInfo resolveInfo = (ResolveInfo) aResolveInfoList;
				packageNames.add(resolveInfo.activityInfo.packageName);
			}

			// Going through the HashSet drops packages that have several launcher activities, and
			// the order follows the set, not the query result.
			final List Lsers = new ArrayList(packageNames);
			final List pktz = chopped(Lsers, 10);

			// The two loops visit every package of every 10-item run in turn, so each launcher
			// package is looked up once.
			for (Iterator iterator = pktz.iterator(); iterator.hasNext(); ) {
				List list = (List) iterator.next();
				for (Iterator iterator2 = list.iterator(); iterator2.hasNext(); ) {
					String pkgname = (String) iterator2.next();
					try
					{
						// A package that is not found is skipped on its own and leaves no entry in
						// any of the four collections.
						ApplicationInfo info = packageManager.getApplicationInfo(pkgname, 0);
						appInfos.add(info);
						String appName = packageManager.getApplicationLabel(info).toString();
						appNames.add(appName);
						infoByName.put(appName, info);
						nameByPkg.put(info.packageName, appName);
					}
					catch (PackageManager.NameNotFoundException e)
					{
						continue;
					}
				}
			}
		}
		catch (Exception e)
		{
			// try_once_more is only ever cleared, so a failing load is retried at most once for
			// the life of the instance.
			if (try_once_more)
			{
				try_once_more = false;
				doLoadAppInfo();
			}
		}
		Log.e(TAG, "doLoadAppInfo finish time: " + (System.currentTimeMillis() - time));
	}

	/*Formats all app widgets*/
	public void formatAllAppWidgets()
	{
		//formats all of the app widgets
		for (LockscreenWidget lsw : (ArrayList<LockscreenWidget>) activity.widgets)
		{
			// Every AppWidget runs its own formatWidgetInfo, but the one-minute throttle in
			// refreshTopApps lets at most the first one rebuild the ranking.
			if (lsw instanceof AppWidget)
			{
				final AppWidget app_widget = (AppWidget) lsw;
				app_widget.formatWidgetInfo();
			}
		}
	}

	/**
	 * Chooses and shows this tile's app in simple mode, or lays out the ring of quick-app icons
	 * otherwise. An explicit override wins, then the stored auto-assignment, then the head of
	 * ref_apps, which is then stored as the auto-assignment.
	 */
	@Override
	public void formatWidgetInfo()
	{
		Log.d("AppWidget", "formatWidgetInfo called");
		
		// Runs first so that a rebuild, which deletes the auto-assignment keys, happens before
		// those keys are read below.
		refreshTopApps();
		Drawable bitmap = null;
		
		// The key repeats the position, so position 3 reads "app_override_3_3"; the value "Auto
		// Assigned" means no override, and the local pkg shadows the field.
		String pkg = tinyDB.getString("app_override_" + pos+ "_" + pos);
		if (pkg.equalsIgnoreCase("Auto Assigned"))
		{
			pkg = null;
		}

		// currentPackage keeps its old value when there is no override.
		if (pkg != null)
			currentPackage = pkg;
		
		// An empty override skips the icon lookup, so bitmap stays null and the auto-assignment
		// path runs.
		if (pkg != null && pkg.length() > 0) {
			try
			{
				bitmap = lockScreenService.getPackageManager().getApplicationIcon(pkg);
			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
		}

		setColors();

		//skip this entire method if the widget already has it's info formatted
		if (rendered && !needsFormat)
		{
			// Reached after the refresh and setColors have run, so those happen even when nothing
			// is redrawn.
			Log.e("AppWidget", "formatWidgetInfo returning - already rendered, doesn't need format");
			return;
		}
		else
			rendered = true;

		//update views
		if (simple_mode)
		{
			//if the app has a override for that position, we use the bitmap

			ImageView v = (ImageView) widget_view.findViewById(R.id.appicon);
			v.setVisibility(View.VISIBLE);
			// The override icon is used as is; otherwise the stored auto-assignment, such as
			// "app_override_auto_assign3_3", is tried, and only when that is empty is a package
			// taken from ref_apps.
			if (bitmap != null)
			{
				v.setImageDrawable(bitmap);
			}
			else
			{
				// A stored auto-assignment whose icon cannot be loaded leaves the view and
				// currentPackage as they were.
				pkg = tinyDB.getString("app_override_auto_assign" +pos + "_" +pos);
				if (pkg != null && pkg.length() > 0)
				{
					try
					{
						bitmap = lockScreenService.getPackageManager().getApplicationIcon(pkg);
					}
					catch (PackageManager.NameNotFoundException e)
					{
						e.printStackTrace();
					}

					if (bitmap != null)
					{
						v.setImageDrawable(bitmap);
						currentPackage = pkg;
					}
				}
				else
				{
					// The pool's first package is taken, and it is stored as this position's
					// auto-assignment even if its icon failed to load.
					if (ref_apps != null && ref_apps.size() > 0)
					{
						pkg = (String) ref_apps.get(0);
						
						try
						{
							bitmap = lockScreenService.getPackageManager().getApplicationIcon(pkg);
						}
						catch (PackageManager.NameNotFoundException e)
						{
							e.printStackTrace();
						}
						if (bitmap != null)
						{
							currentPackage = pkg;
							v.setImageDrawable(bitmap);
						}

						Log.e("AppWidget", "app_override_auto_assign"+ pos + "_" +pos + " set to " + pkg);
						// Once stored, later formats and onClick reuse this package until
						// refreshTopApps deletes the key.
						tinyDB.putString("app_override_auto_assign" + pos + "_" +pos, pkg);
					}
				}
			}

			//make the simple mode app only visible
			RelativeLayout rl = (RelativeLayout)widget_view.findViewById(R.id.quickapps);
			// Hides the ring; then the tile's package, even one from an override, is removed from
			// ref_apps so the next tile formatted starts from a different head.
			rl.setVisibility(View.GONE);

			//remove the currently assigned package from the referenced app list so we don't have duplicates
			if (currentPackage != null && ref_apps != null)
				ref_apps.remove(currentPackage);

		}
		else
		{
			// Ring mode hides the single icon and lays out up to instancenum drawables on a
			// circle.
			ImageView iv = (ImageView) widget_view.findViewById(R.id.appicon);
			iv.setVisibility(View.GONE);
			iv.setImageDrawable(lockScreenService.getResources().getDrawable(R.drawable.ic_keyboard_arrow_right_white_24dp));

			//show the circle of quick apps instead
			RelativeLayout rl = (RelativeLayout)widget_view.findViewById(R.id.quickapps);
			rl.removeAllViews();
			rl.invalidate();
			// boundaries = min(instancenum, drawables.size()); instance 3 with 5 loaded drawables
			// draws 3.
			int boundaries = Math.min(instancenum, drawables.size());

			Log.d(TAG, "Rendering " + boundaries + " drawables");

			//animate the quick apps

			rl.setAlpha(0);
			rl.setScaleX(0);
			rl.setScaleY(0);
			rl.setRotation(90);

			int i  = 0;
			for (Object rid : drawables)
			{
				if (i >= boundaries)
					break;

				// dx, dy and radius are all half the size minus 20dp, which is half of the 40dp
				// icon, so each icon's centre lands at radius from the tile centre.
				int dx = getSize()/2 - (int) Util.convertDpToPixel(20,activity);
				int dy = getSize()/2 - (int) Util.convertDpToPixel(20,activity);

				int radius = getSize()/2 - (int) Util.convertDpToPixel(20,activity);

				ImageView image = new ImageView(activity);
				int p = (int) Util.convertDpToPixel(6,activity);

				image.setPadding(p, p, p, p);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)Util.convertDpToPixel(40,activity), (int)Util.convertDpToPixel(40, activity));
				image.setLayoutParams(lp);

				image.setImageDrawable((Drawable) rid);

				//place the icons on a circle
				image.setTranslationX((int)(radius * Math.cos(i * Math.PI / (boundaries / 2f))) + dx);
				// The angle i·π/(boundaries/2) equals 2πi/boundaries, so 4 icons sit at 0, 90, 180
				// and 270 degrees, and a single icon sits at 0.
				image.setTranslationY((int)(radius * Math.sin(i * Math.PI / (boundaries / 2f))) + dy);

				rl.addView(image);

				i++;
			}
			rl.setVisibility(View.VISIBLE);

			//visual appear animation
			rl.animate().setDuration  (800).rotation(0).alpha(1).scaleX(1).scaleY(1);
		}
	}

	/**
	 * Returns null in simple mode. Otherwise it returns an ImageView with the drawable for menu
	 * slot pos, or null when pos is past the loaded drawables.
	 */
	@Override
	public View getContextMenuOption(int pos)
	{
		if (simple_mode)
			return null; //unused
		else
		{
			// Loads the package's icon once and ignores the result, so a later icon load for it is
			// faster.
			if (top_apps != null)
			{
				String pkg = (String) top_apps.get(pos);
				Log.d(TAG, "Found top package: " + pkg);
				//for performance reasons, force the app resources to be loaded first
				try
				{
					Log.d(TAG, "Calling getApplicationIcon for " + pkg);
					lockScreenService.getPackageManager().getApplicationIcon(pkg);
				}
				catch (Exception e) {}
			}

			ImageView iv = new ImageView(activity);
			// A null result is skipped by rerenderContextMenu, so the slot stays empty.
			if (pos >= drawables.size())
				return null;

			Drawable b = (Drawable) drawables.get(pos);

			if (b != null)
			{
				iv.setImageDrawable(b);
			}

			return iv;
		}
	}

	/**
	 * Builds the title and subtitle text for the context menu. The title alone gets 10dp of extra
	 * line height, centring and 1.5x size, because those spans are set before the subtitle is
	 * appended. The light typeface span then covers both parts.
	 */
	@Override
	public CharSequence getContextMenuText()
	{

		SpannableStringBuilder finaltext = new SpannableStringBuilder();
		//create composed spannable string displaying the widget's name and it's properties
		Typeface HelveticaNeue_Light = Typeface.createFromAsset(activity.getAssets(), "HelveticaNeue-Light.otf");

		finaltext.append(activity.getResources().getString(R.string.appwidget_contextmenu_title));
		finaltext.setSpan(new LHSpan((int) Util.convertDpToPixel(10, activity)) , 0, finaltext.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		finaltext.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, finaltext.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		finaltext.setSpan(new RelativeSizeSpan(1.5f), 0, finaltext.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		finaltext.append(activity.getResources().getString(R.string.appwidget_contextmenu_subtitle));
		// EXCLUSIVE_INCLUSIVE lets text appended later at the end inherit the typeface.
		finaltext.setSpan (new CustomTypefaceSpan(HelveticaNeue_Light) , 0, finaltext.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

		return finaltext;
	}
	/**
	 * One option in simple mode; otherwise min(4, drawables.size()), so 6 drawables give 4 and 2
	 * give 2.
	 */
	@Override
	public int getNumberContextMenuOptions()
	{
		int n_options = 0;
		if (simple_mode)
			n_options = 1;
		else
			n_options = Math.min(4, drawables.size());

		return n_options;
	}

	/**
	 * The two long-click flags are opposites: simple mode long-clicks the tile, and ring mode
	 * long-clicks the menu items.
	 */
	@Override
	public boolean isContextLongClickable()
	{
		if (simple_mode)
			return false;
		else
			//long touch for the app items
			return true;
	}

	@Override
	public boolean isLongClickable()
	{
		if (simple_mode)
			return true;
		else
			return false;
	}

	/**
	 * True when the package manager knows the package; only NameNotFoundException is turned into
	 * false.
	 */
	public boolean isPackageExisted(String targetPackage)
	{
		PackageManager pm = activity.getPackageManager();
		try
		{
			pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
		return true;
	}

	/**
	 * Clearing rendered and setting both flags keeps each loadWidgetInfo and the following
	 * formatWidgetInfo from returning early. Walking the list in order loads the master before the
	 * instances that copy from it.
	 */
	public void loadAllAppWidgets()
	{
		for (LockscreenWidget lsw : (ArrayList<LockscreenWidget>) activity.widgets)
		{
			if (lsw instanceof AppWidget)
			{
				final AppWidget app_widget = (AppWidget) lsw;
				app_widget.rendered = false;
				app_widget.forcereload = true;
				app_widget.needsFormat = true;
				app_widget.loadWidgetInfo();
			}
		}
	}

	/**
	 * One-shot bypass of the rendered check in loadWidgetInfo; it is cleared as soon as that check
	 * is passed.
	 */
	boolean forcereload = false;
	/**
	 * Finds this tile's instance number, then loads or borrows app data, picks a package, pads
	 * top_apps to 13, removes exclusions and loads icons for the first instancenum apps.
	 */
	@Override
	public void loadWidgetInfo()
	{
		long time= System.currentTimeMillis();
		Log.e(TAG, "AppWidget loadWidgetInfo start time: " + time);
		Log.d(TAG, "Load Widget Info");
		//skip this entire method if the widget already has it's info loaded
		if (rendered && !forcereload)
		{
			return;
		}
		forcereload = false;

		Log.d(TAG, "Already rendered");
		//here we load the top app data

		AppWidget lsw_master = null;
		int instance = 1;

		// instancenum becomes the 1-based position of this tile among the AppWidgets, and
		// lsw_master is the first one. With widgets [clock, A, weather, B], tile B gets 2. If this
		// tile is not in the list, the count plus one is left.
		for (LockscreenWidget lsw : (ArrayList<LockscreenWidget>) activity.widgets)
		{
			if (lsw instanceof AppWidget)
			{
				if (lsw_master == null)
					lsw_master = (AppWidget) lsw;
				Log.d(TAG, "Found instance " + instance);
				if (lsw == this)
				{
					Log.d(TAG, "Instance " + instance + " == this");
					instancenum = instance;
					break;
				}
				else
				{
					Log.d(TAG, "Instance " + instance + " != this");
					instancenum = instance + 1;
					instance++;
				}
			}
		}

		Log.e("AppWidget", "AppWidget loadWidgetInfo mark1: " + (System.currentTimeMillis() - time));

		// Non-master tiles take the master's objects themselves, not copies, so they rely on the
		// master having loaded first, as loadAllAppWidgets ensures.
		if (instancenum == 1) //if we're the master instance, do a complete doLoadAppInfo() operation
			doLoadAppInfo();
		else
		{
			//otherwise, we've already loaded a previous app widget's app info, and we can just use that data
			appNames = lsw_master.appNames;
			appInfos = lsw_master.appInfos;
			infoByName = lsw_master.infoByName;
			packageNames = lsw_master.packageNames;
			packageManager = lsw_master.packageManager;
			app_exclusions = lsw_master.app_exclusions;
			nameByPkg = lsw_master.nameByPkg;

			top_apps = lsw_master.top_apps;

			if (packageManager == null)
				packageManager = activity.getPackageManager();
		}

		Log.e("AppWidget", "AppWidget loadWidgetInfo mark2: " + (System.currentTimeMillis() - time));

		// The random index falls in [0, min(size, instancenum)), so instance 1 always takes the
		// top app, and instance 3 with 10 apps takes index 0, 1 or 2.
		try
		{
			//load/initialize top apps
			if (top_apps.size() > 0)
			{
				//randomly select package
				pkg= (String)top_apps.get((int)(Math.random() *(Math.min(top_apps.size(), instancenum)) ));

				Log.d(TAG, "Found top package: " + pkg);

				Log.d(TAG, "calling getApplicationIcon for " + pkg);
				try
				{
					icon = lockScreenService.getPackageManager().getApplicationIcon(pkg);
				}
				catch (PackageManager.NameNotFoundException e)
				{
					Log.e("AppWidget", "Could not get icon for " + pkg);
				}
				// Pads top_apps to 13 from the activity's package list in order, skipping packages
				// already present, and also feeds new packages into ref_apps.
				if (top_apps.size() < 13)
				{
					final List<String> packageList = activity.getPackageList();
					if (packageList != null && packageList.size() > 0)
					for (String pkgname : packageList)
					{
						if (top_apps.size() < 13) {
							if (!top_apps.contains(pkgname)) {
								top_apps.add(pkgname);
								if (ref_apps != null && !ref_apps.contains(pkgname))
									ref_apps.add(pkgname);
							}
						}
						else
							break;

					}
				}
				Log.e("AppWidget", "AppWidget loadWidgetInfo mark4: " + (System.currentTimeMillis() - time));
			} //needs new predictions
			else if (activity.getPackageList() !=null &&  activity.getPackageList().size() > 0)
			{
				// With no ranking, the whole package list is copied without the 13-item cap.
				final List<String> packageList = activity.getPackageList();
				top_apps = new ArrayList(packageList);
				pkg= (String)top_apps.get((int)(Math.random() *(Math.min(top_apps.size(), instancenum)) ));
				Log.d(TAG, "Found top package: "+ pkg);
				Log.d(TAG, "calling getApplicationIcon for " + pkg);
				// This lookup is not caught on its own; a missing package jumps to the outer catch
				// and skips the exclusions, the icon loading and needsFormat.
				icon = lockScreenService.getPackageManager().getApplicationIcon(pkg);
			}

			Log.e("AppWidget", "AppWidget loadWidgetInfo mark5: " + (System.currentTimeMillis() - time));

			// Acts on a list that other instances may share, so exclusions disappear from every
			// tile at once.
			top_apps.removeAll(app_exclusions);
			// With fewer apps than app tiles, a tile past the last app has no app of its own, and
			// WidgetFactory places it only in configuration mode.
			if (top_apps.size() < instancenum)
				pkg = null;
			Log.d(TAG, "Loading app widget info: " + top_apps);

			int i = instancenum;

			Log.e("AppWidget", "AppWidget loadWidgetInfo mark6: " + (System.currentTimeMillis() - time));

			//load the icons of the first instancenum top apps
			drawables.clear();
			Log.d(TAG, "Top apps length " + top_apps.size());
			int instcounter = 0;
			// Only the first instancenum apps get icons. A missing package gets an empty slot, so
			// drawables stays aligned with top_apps.
			for (Object topapp : top_apps)
			{
				// For example, instancenum 3 leaves three entries in drawables, some possibly
				// null.
				if (instcounter >= instancenum)
					break;

				Log.d(TAG, "calling getApplicationIcon for " + topapp);
				Drawable d = null;
				try
				{
					d = lockScreenService.getPackageManager().getApplicationIcon((String) topapp);
				}
				catch (PackageManager.NameNotFoundException e)
				{
					Log.e("AppWidget", "Could not get icon for " + topapp);
				}
				drawables.add(d);
				instcounter++;
			}

			// Makes the next formatWidgetInfo redraw instead of returning early.
			needsFormat = true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			Log.e("AppWidget", "Could not get icon for app");
		}
		Log.e("AppWidget", "AppWidget loadWidgetInfo complete: " + (System.currentTimeMillis() - time));
	}

	/**
	 * Opens a multi-choice dialog of app labels sorted alphabetically, with the excluded apps
	 * pre-checked. Checked labels are turned back into package names, saved, and every AppWidget
	 * is reloaded and reformatted.
	 */
	public void manageExclusions()
	{

		final ArrayList names = new ArrayList(appNames);
		Log.d("AppWidget", "appNames: " + names);
		Collections.sort(names); // sort the list
		CharSequence[] cnames = new CharSequence[names.size()];
		names.toArray(cnames);

		List selecteds = new ArrayList();
		Log.d("AppWidget", "app_exclusions: " + app_exclusions);
		for (String s : (ArrayList<String>)app_exclusions)
		{
			// An excluded package with no label in nameByPkg maps to index -1.
			selecteds.add(names.indexOf((String)nameByPkg.get(s)));
		}
		Log.d("AppWidget", "selecteds: " + selecteds);

		Integer[] resxs = new Integer[selecteds.size()];
		int index = 0;
		for (Object o : selecteds)
		{
			// Each boxed index is unboxed into the array that marks the pre-checked rows.
			resxs[index] = (int) o;
			index++;
		}

		new MaterialDialog.Builder(activity)
				.title(R.string.exclude_apps_title)
				.items(cnames)
				.itemsCallbackMultiChoice(
						resxs,
						new MaterialDialog.ListCallbackMultiChoice() {
							@Override
							public boolean onSelection(
									MaterialDialog dialog,
									Integer[] which,
									CharSequence[] text) {
								// The shared list is cleared in place rather than replaced, so
								// every instance that shares it sees the new set.
								app_exclusions.clear();
								/**
								 * Collect the package names of the checked apps
								 */
								for (int i : which) {
									// Indices of -1 are skipped; each other index is a row in the
									// sorted names list.
									if (i != -1) {
										String app_name = (String) names
												.get(i);
										ApplicationInfo info = (ApplicationInfo) infoByName
												.get(app_name);
										String pkg = info.packageName;
										Log.d(TAG, "Selected package: " + pkg);
										app_exclusions.add(pkg);
									}
								}
								// Saved before the reload so that doLoadAppInfo on the master
								// reads the new exclusions back from TinyDB.
								tinyDB.putListString("app_exclusions",
										   app_exclusions);
								forcereload = true;
								needsFormat = true;

								dialog.dismiss();
								loadAllAppWidgets();
								formatAllAppWidgets();
								return true;
							}
						})
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						// The Done button also reloads and reformats every tile, then resets the
						// layout decoration; cancelling or dismissing only resets the decoration.
						forcereload = true;
						needsFormat = true;

						dialog.dismiss();
						loadAllAppWidgets();
						formatAllAppWidgets();
						layoutEngine.decorReset();

					}
				})
				.cancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						layoutEngine.decorReset();

					}
				})
				.dismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						layoutEngine.decorReset();

					}
				})
				.positiveText(R.string.done).show();
	}

	/**
	 * Picks the app to launch: the override unless it is "Auto Assigned", then the stored
	 * auto-assignment, then this tile's slot in top_apps. In configuration mode it instead expands
	 * the first OnDemandWidget and returns. In ring mode it opens the context menu.
	 */
	@Override
	public void onClick()
	{
		if (Util.isWidgetConfigurationModeEnabled())
			openOnDemandInterstitial();

		layoutEngine.selectedpos = pos;
		String pkg;
		String override = tinyDB.getString("app_override_" +pos + "_" + pos);
		if (override.equalsIgnoreCase("Auto Assigned"))
			pkg = null;
		else
			pkg = override;

		String autopkg = tinyDB.getString("app_override_auto_assign" + pos + "_" + pos);

		String launchpkg = null;
		// Empty strings count as missing, so an empty override falls through to the
		// auto-assignment.
		if (pkg != null && pkg.length() > 0)
			launchpkg = pkg;
		else if (autopkg != null && autopkg.length() > 0)
			launchpkg = autopkg;

		if (Util.isWidgetConfigurationModeEnabled()) {
			// Only the first OnDemandWidget found is expanded, and the method returns even after
			// that.
			for (LockscreenWidget lsw : (ArrayList<LockscreenWidget>) layoutEngine.widgets) {
				if (lsw instanceof OnDemandWidget)
				{
					final OnDemandWidget eviw = (OnDemandWidget) lsw;
					eviw.onExpandInterstitial();
					return;
				}
			}
		}

		if (simple_mode)
		{
			final JSONObject params = new JSONObject();

			// Launching needs this tile's slot to exist in top_apps, even when an override would
			// be used; instance 4 with 3 top apps launches nothing.
			if ((instancenum - 1) < top_apps.size()) {
				try {
					if (launchpkg != null && launchpkg.length() > 0) {
						lockScreenService.startActivity(lockScreenService.getPackageManager()
								.getLaunchIntentForPackage(launchpkg));
					} else {
						lockScreenService.startActivity(lockScreenService.getPackageManager()
								.getLaunchIntentForPackage((String) top_apps.get(instancenum - 1)));
					}
					// Pausing, closing the lockscreen and counting the click sit inside the try,
					// so a failed launch shows the toast and leaves the lockscreen open.
					layoutEngine.onPause();
					layoutEngine.closeLockScreen();
					activity.getDatabaseHandle().updateClicksSaved("clicks");

				} catch (Exception e) {
					Toast.makeText(lockScreenService, "Can't launch that app", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}

				try {
					// The logged package always comes from this tile's top_apps slot, even when an
					// override or auto-assignment was launched.
					params.put("quickAppName\u201c,  \u201cquickAppName ", top_apps.get(instancenum - 1));
				} catch (JSONException e) {

				}
				Amplitude.getInstance().logEvent("tapOnQuickApp", params);
			}
		}
		else
		{
			skip_touch_up = true;
			held = true; //passes ownership of this judgement to the context menu
			layoutEngine.showContextMenu(this, (int)widget_view.getX(), (int)widget_view.getY());
		}
	}

	@Override
	public void onCollapseInterstitial()
	{

	}

	/**
	 * Opens a chooser for context slot i: row 0 is "Auto-Predict" and the rows after it are every
	 * app label sorted, each with its icon where one loads. Picking a row changes this tile's
	 * override and top_apps slot i, then redraws the menu.
	 */
	@Override
	public void onContextItemLongClick(final int i)
	{
		Amplitude.getInstance().logEvent("longTapOnQuickApp" + i);

		// Sorted the same way as in manageExclusions, so row n + 1 shows names[n].
		final ArrayList<String> names = new ArrayList<String>(appNames);
		Collections.sort(names); // sort the list
		final AppListAdapter adapter = new AppListAdapter(activity);
		// An app whose icon fails to load still gets a row, only without an icon.
		adapter.add(new MaterialSimpleListItem.Builder(activity)
				.content("Auto-Predict")
				.build());

		final PackageManager packageManager = activity.getPackageManager();

		//add the options for all of the apps
		for (String name : names)
		{
			try {
				ApplicationInfo info = (ApplicationInfo) infoByName.get(name);
				String pkg = info.packageName;
				Drawable icon;
				icon = packageManager.getApplicationIcon(pkg);
				adapter.add(new MaterialSimpleListItem.Builder(activity)
						.content(name)
						.icon(icon)
						.build());
			} catch (Exception e) {
				e.printStackTrace();
				adapter.add(new MaterialSimpleListItem.Builder(activity)
						.content(name)
						.build());
			}
		}

		// Inside the callback pos is the dialog row, and AppWidget.this.pos is the tile position.
		new MaterialDialog.Builder(activity)
				.title(R.string.choose_app_title)
				.adapter(adapter, new MaterialDialog.ListCallback() {

					@Override
					public void onSelection(MaterialDialog dialog, View view, int pos, CharSequence s) {
						MaterialSimpleListItem item = (MaterialSimpleListItem) adapter.getItem(pos);
						if (pos == 0) {
							// The override key repeats this widget's position, as formatWidgetInfo
							// and onClick read it (pos here is the dialog row).
							tinyDB.remove("app_override_" + AppWidget.this.pos + "_" + AppWidget.this.pos);
							UsageStatsHelper.getInstance(lockScreenService);
							// Slot i goes back to the i-th ranked app when the ranking is long
							// enough; otherwise top_apps is left as it is.
							if (i < UsageStatsHelper.uct.getMostPopular().size()) {
								// When top_apps is shorter than i + 1, the app is appended, not
								// put at i; with i = 3 and two entries it lands at index 2.
								if (top_apps.size() > i)
								{
									UsageStatsHelper.getInstance(lockScreenService);
									top_apps.set(i, UsageStatsHelper.uct.getMostPopular().get(i));
								}
								else
								{
									UsageStatsHelper.getInstance(lockScreenService);
									if (top_apps.indexOf(UsageStatsHelper.uct.getMostPopular().get(i)) == -1)
									{
										UsageStatsHelper.getInstance(lockScreenService);
										top_apps.add (UsageStatsHelper.uct.getMostPopular().get(i));
									}
								}
							}
							rerenderContextMenu();
							dialog.dismiss();
						}
						else
						{
							// Rows after the first are looked up by their label in infoByName.
							CharSequence appName = item.getContent();
							ApplicationInfo info = (ApplicationInfo) infoByName.get(appName);
							String pkg = info.packageName;

							Log.d(TAG, "Selected package: " + pkg);
							// Saved under the same doubled-position key that formatWidgetInfo and
							// onClick read.
							tinyDB.putString("app_override_" + AppWidget.this.pos + "_" + AppWidget.this.pos, pkg);
							// Slot i is replaced when it exists; otherwise the package is appended
							// only if it is not already present.
							if ( top_apps.size() > i)
								top_apps.set(i, pkg);
							else if (top_apps.indexOf(pkg) == -1)
								top_apps.add(pkg);

							rerenderContextMenu();
							dialog.dismiss();
						}
					}
				})
				.show();
	} //end onContextItemLongClick

	/**
	 * In simple mode it behaves like a tap on the tile. In ring mode it launches the package in
	 * top_apps slot pos and logs it.
	 */
	@Override
	public void onContextItemSelected(int pos)
	{
		if (simple_mode)
		{
			onClick();
		}
		else
		{
			Log.d(TAG, "onContextItemSelected: " + pos);
			// An index past the end of top_apps does nothing.
			if (pos <= (top_apps.size() - 1)) {
				final JSONObject params = new JSONObject();
				try {
					params.put("quickAppName\u201c,  \u201cquickAppName ", top_apps.get(pos));
				} catch (JSONException e) {
				}
				Amplitude.getInstance().logEvent("tapOnQuickApp", params);

				try {
					// The click is counted before the launch, so a launch that fails and shows the
					// toast is still counted.
					activity.getDatabaseHandle().updateClicksSaved("clicks");
					lockScreenService.startActivity(lockScreenService.getPackageManager()
							.getLaunchIntentForPackage((String) top_apps.get(pos)));
				} catch (Exception e) {
					Toast.makeText(lockScreenService, "Can't launch that app", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Undoes onContextMenuShown in ring mode: the ring comes back, the handwriting overlay is
	 * removed, the unfiltered lists are restored, and the tile is redrawn if flagged.
	 */
	@Override
	public void onContextMenuDismissed()
	{
		if (!simple_mode)
		{
			((ImageView)widget_view.findViewById(R.id.appicon)).setVisibility(View.GONE);
			((RelativeLayout)widget_view.findViewById(R.id.quickapps)).setVisibility(View.VISIBLE);

			ViewGroup temp = (ViewGroup) activity.tempView.findViewById(R.id.interstitial);

			//remove the handwriting overlay
			Log.d("AppWidget", "onContextMenuDismissed, removing overlay");
			temp.removeView(overlay);

			Log.d(TAG, "Replacing orig_drawables/orig_topapps");
			// Restores the lists saved at the first handwritten character; without a filter both
			// are null and the current lists stay.
			if (orig_drawables != null)
				drawables = orig_drawables;
			if (orig_topapps != null)
				top_apps = orig_topapps;

			// Nulling them lets the next filter session save the lists fresh.
			orig_drawables = null;
			orig_topapps = null;
			if (needsFormat)
				formatWidgetInfo();

		}
	}

	/**
	 * In ring mode it shows the single icon, hides the ring and adds the handwriting overlay. Each
	 * recognised character filters app labels and refills the menu.
	 */
	@Override
	public void onContextMenuShown()
	{
		if (!simple_mode)
		{
			((ImageView)widget_view.findViewById(R.id.appicon)).setVisibility(View.VISIBLE);
			((RelativeLayout)widget_view.findViewById(R.id.quickapps)).setVisibility(View.GONE);

			ViewGroup temp = (ViewGroup) activity.tempView.findViewById(R.id.interstitial);

			// The parent check adds the overlay and sets its callback only when it is not already
			// attached.
			if (overlay.getParent()==null) {
				//add the handwriting overlay and filter the apps by the drawn character
				Log.d("AppWidget", "onContextMenuShown, adding overlay");
				temp.addView(overlay);

				hwr.setCallback(new HwrView.CharGestureListener() {

					@Override
					public void onCharSelected(final char kc) {
						Log.e(TAG, "onCharSelected: " + kc);
						// Keeps labels that start with the drawn character, with case counted, so
						// 'c' does not match "Camera"; null labels are dropped.
						Util.IPredicate<String> startsWithChar = new Util.IPredicate<String>() {

							@Override
							public boolean apply(String type) {
								if (type == null)
									return false;
								return type.startsWith(kc + "");
							}
						};
						Log.e(TAG, "Filtering " + appNames.size() + " app infos");
						Collection filteredinfos = Util.filter(appNames, startsWithChar);

						// Only the first character of a session saves the originals, so later
						// characters still restore the unfiltered lists.
						if (orig_drawables == null)
							orig_drawables = drawables;
						if (orig_topapps == null)
							orig_topapps = top_apps;

						// New lists are used instead of clearing the old ones, which are still
						// held as the saved originals.
						drawables = new ArrayList();
						top_apps = new ArrayList();
						// false tells rerenderContextMenu that the collection holds labels, so
						// icons and packages are appended to the new lists.
						rerenderContextMenu(filteredinfos, false);
					}
				});
			}
		}
	}

	@Override
	public void onExpandInterstitial()
	{
		onClick();
	}

	@Override
	public void onLongClick()
	{
		layoutEngine.renderHideDismissButtons(this);
	}

	/**
	 * Returns the auto-assigned package of the AppWidget at empPosition to ref_apps and deletes
	 * that assignment. Only the first tile at that position is used.
	 */
	public void pushDataBackToList(int empPosition)
	{
		String unassignedPkgName=null;

		//find the auto assigned package of the app widget at that position
		for (LockscreenWidget lsw : (ArrayList<LockscreenWidget>) activity.widgets)
		{
			if (lsw instanceof AppWidget)
			{
				if (lsw.pos == empPosition) {
					unassignedPkgName = tinyDB.getString("app_override_auto_assign" + lsw.pos + "_" + lsw.pos);
					break;
				}
			}
		}

		//give the package back to the referenced app list and drop the auto assignment
		if (unassignedPkgName != null) {
			// Adds back to the shared static pool, so the next tile that has no assignment can
			// take this package.
			ref_apps.add(unassignedPkgName);
			tinyDB.remove("app_override_auto_assign" + empPosition + "_" + empPosition);
		}

	}
	/**
	 * Rebuilds the shared ranking at most once per 60,000 ms across all instances, because
	 * refreshedTime is static and starts at 0. It pads the ranking to 13 from the package list,
	 * cuts it to 13, refills ref_apps and clears every tile's auto-assignment.
	 */
	public void refreshTopApps()
	{
		if (System.currentTimeMillis() > (refreshedTime  + 1 * 60 * 1000))
		{
			UsageStatsHelper.getInstance(lockScreenService);
			top_apps = UsageStatsHelper.uct.getMostPopular();

			// Pads before cutting, unlike doLoadAppInfo, so a short ranking is filled from the
			// activity's package list.
			if (top_apps.size() < 13)
			{
				final List<String> packageList = activity.getPackageList();
				if (packageList != null && packageList.size() > 0)
					for (String pkgname : packageList) {
						if (top_apps.size() < 13 ) {
							if (!top_apps.contains(pkgname))
								top_apps.add(pkgname);
						}
						else
							break;
					}
			}

			// limit_len = min(size, 13), as in doLoadAppInfo.
			int limit_len = 0;
			if (top_apps.size() < 13)
				limit_len = top_apps.size();
			else
				limit_len = 13;

			List nondup = top_apps.subList(0, limit_len);

			Log.e(TAG, "Iterating over " + nondup.size() + " apps");
			//keep at most 13 top apps
			top_apps = nondup;


			// The pool is a separate copy, so formatWidgetInfo's removals from ref_apps leave
			// top_apps whole.
			ref_apps = new ArrayList(top_apps);

			for (LockscreenWidget lsw : (ArrayList<LockscreenWidget>) activity.widgets)
			{
				if (lsw instanceof AppWidget)
				{
					AppWidget appwidget = (AppWidget) lsw;
					// Clearing currentPackage and setting needsFormat makes each tile pick its app
					// again on its next format.
					appwidget.currentPackage = null;
					appwidget.needsFormat=true;
					// Every AppWidget now holds this same list object.
					appwidget.top_apps = top_apps;
					// Deleting the key makes formatWidgetInfo take a new app from ref_apps.
					tinyDB.remove("app_override_auto_assign" +appwidget.pos + "_" +appwidget.pos);
				}
			}
			// Stamped after the rebuild, so the next minute's calls skip it.
			refreshedTime = System.currentTimeMillis();
		}
	}

	/**
	 * Redraws the menu from top_apps as package names, replacing drawables in place.
	 */
	public void rerenderContextMenu()
	{
		rerenderContextMenu(top_apps, true);

	}

	/**
	 * Resolves up to 4 icons from the collection and rebuilds the context-menu icon layer. With
	 * isPackageNameIncluded true, items are package names and their icons replace drawables slots
	 * 0 to 3. With false, items are labels looked up in infoByName, whose icons and packages are
	 * appended.
	 */
	public void rerenderContextMenu(Collection collection, boolean isPackageNameIncluded) {
		final PackageManager pm = activity.getPackageManager();
		int added = 0;
		// Any failure, including a slot past the end of drawables when replacing, skips the item
		// without counting it toward the 4.
		for (Object pkgname : collection) {
			if (added >= 4)
				break;
			try {
				String pkg;
				if (isPackageNameIncluded)
					pkg = (String) pkgname;
				else
					pkg = ((ApplicationInfo) infoByName.get(pkgname)).packageName;

				Log.d("AppWidget", "found app: " + pkg);
				Drawable app_icon_resid;
				app_icon_resid = pm.getApplicationIcon(pkg);
				if (!isPackageNameIncluded) {
					drawables.add(app_icon_resid);
					if (top_apps.indexOf(pkg) == -1)
						top_apps.add(pkg);
				} else
					drawables.set(added, app_icon_resid);

				added++;

			} catch (Exception e) {

			}
		}

		// Set so the tile redraws when onContextMenuDismissed runs.
		needsFormat = true;

		ViewGroup vg = ((ViewGroup) activity.tempView.findViewById(R.id.layoutEngineContainer));
		if (vg != null) {
			ViewGroup o = (ViewGroup) vg.findViewById(R.id.contextMenuContainer);
			// The container's child at index 1 is dropped and a new full-size FrameLayout with
			// unclipped children is appended to hold the icons.
			if (o != null) {
				//remove the circle, so we can add more
				o.removeViewAt(1);

				//add framelayout
				FrameLayout kp = new FrameLayout(activity);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				kp.setLayoutParams(lp);
				kp.setClipChildren(false);
				o.addView(kp);

				//rerender and rearrange the context menu icons  - we've replaced them now
				for (int i = 0; i < 4; i++) {
					// Copied into a final local so the listeners below can capture it.
					final int findex = i;
					View ctx_item = null;
					if (i < getNumberContextMenuOptions()) {
						//load dynamically allocated views for the correct positions on the widget's context menu
						ctx_item = getContextMenuOption(i);
					}

					//get the system default metrics
					int w = widget_view.getWidth() / 2;
					// r is a 50dp margin, or 20dp for tiles larger than MEDIUM_SIZE, and r2 is the
					// 40dp icon size.
					int r = (int) Util.convertDpToPixel(50, activity);
					if (getSize() > MEDIUM_SIZE)
						r = (int) Util.convertDpToPixel(20, activity);

					//size of the app icon
					int r2 = (int) Util.convertDpToPixel(40, activity);

					//remaining calculations for positioning
					int k = (2 * w + (2 * r));
					int h = (int) Math.round(k - r2);
					// x = w + r - r2/2 is the ring radius; with w = 100, r = 50 and r2 = 40 px it
					// is 130.
					int x = w + r - (r2 / 2);

					if (ctx_item != null) {
						// Long-click to change an app is offered only for package-name menus, not
						// for filtered results.
						if (isPackageNameIncluded) {
							ctx_item.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									onContextItemLongClick(findex);
									return true;
								}
							});
						}

						ctx_item.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								onContextItemSelected(findex);
								//dismiss context menu after click (does it for all icons)
								layoutEngine.dismissContextMenu();
							}
						});
						Log.d(TAG, "adding contextoption" + i);
						kp.addView(ctx_item);
						FrameLayout.LayoutParams lay = new FrameLayout.LayoutParams(r2, r2);
						// getContextMenuPosition gives a fraction of a full turn. With x = 130 and
						// r = 50, slot 0.25 gives dx = 0 and dy = 130, so the margins are left 230
						// and top 360.
						double pos = getContextMenuPosition(i);
						final int dx = (int) (x * (Math.cos(2 * Math.PI * pos)));
						final int dy = (int) (x * (Math.sin(2 * Math.PI * pos)));
						Log.d(TAG, "contextItemPos Local:  " + dx + ", " + dy);
						Log.d(TAG, "translated by :  " + x);

						lay.leftMargin = dx + (r * 2 + x);
						lay.topMargin = (r * 2 + x) + dy;
						lay.rightMargin = -lay.leftMargin;
						lay.bottomMargin = -lay.topMargin;

						ctx_item.setLayoutParams(lay);
					}
					o.invalidate();
				}
			}
		}
	}

	/**
	 * Same dim alpha as changeAppTheme(0).
	 */
	@Override
	public void setDefaultAppTheme() {
		Drawable mDrawable = widget_view.findViewById(R.id.appsilhouette).getBackground();
		mDrawable.setAlpha(96);
	}

	/**
	 * Resets the silhouette to a black tint at alpha 96.
	 */
	@Override
	public void setDefaultBackgroundColor() {

		Log.d(TAG, "setDefaultBackgroundColor");
		Drawable drawable = widget_view.findViewById(R.id.appsilhouette).getBackground();
		drawable.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_ATOP);
		drawable.setAlpha(96);
	}

	/**
	 * Stores pkg, including the "Auto Assigned" value, as the override for position. A real
	 * package is appended to top_apps and its icon is shown on this tile's view, whatever position
	 * was passed.
	 */
	public void updateAppWidget(String pkg, int position)
	{
		//update app widget at particular position
		String assigned = pkg;
		// The sentinel bumps the shared counter and skips the icon update.
		if (pkg.equalsIgnoreCase("Auto Assigned")) {
			totalUnAssignedPos++;
			assigned = null;
		}
		tinyDB.putString("app_override_" + position + "_" + position, pkg);

		if (assigned != null)
			top_apps.add(pkg);
		else
			pkg = assigned;

		if (pkg != null) {
			ImageView v = (ImageView) widget_view.findViewById(R.id.appicon);
			v.setVisibility(View.VISIBLE);
			try {
				v.setImageDrawable((activity.getApplicationContext().getPackageManager().getApplicationIcon(pkg)));
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(TAG, "Exception works " + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * Puts each AppWidget's stored override into top_apps at that tile's order among the
	 * AppWidgets. It then reloads icons for the first instancenum packages.
	 */
	public void updateAppsList()
	{
		int idx = 0;
		for (LockscreenWidget lsw : (ArrayList<LockscreenWidget>) layoutEngine.widgets)
		{
			if (lsw instanceof AppWidget)
			{

				final String pkg = tinyDB.getString("app_override_" +lsw.pos + "_" +lsw.pos);
				if (pkg != null)
				{
					try {
						// The icon lookup is on the package already in slot idx; if that package
						// is not found, the slot keeps it.
						lockScreenService.getPackageManager().getApplicationIcon((String) top_apps.get(idx));
						top_apps.set(idx, pkg);
					}
					catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}

				}


				idx++;
			}
		}

		// Unlike loadWidgetInfo, a missing package is skipped and not counted, so drawables holds
		// no nulls and can fall out of line with top_apps.
		drawables.clear();
		int instcounter =0;
		for (Object topapp : top_apps)
		{
			if (instcounter >= instancenum)
				break;

			Log.d("AppWidget", "calling getApplicationIcon for " + topapp);
			try {
				Drawable d = lockScreenService.getPackageManager().getApplicationIcon((String) topapp);
				drawables.add(d);
			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
				continue;
			}
			instcounter++;
		}

	}

	/**
	 * Line-height span that adds a fixed number of pixels below each line it covers.
	 */
	static class LHSpan  implements LineHeightSpan {

		private final int height; // in px

		LHSpan(int height) {
			this.height = height;
		}

		@Override
		public void chooseHeight(CharSequence text, int start, int end,
								 int spanstartv, int v,
								 Paint.FontMetricsInt fm) {
			// Raising both bottom and descent by height adds that many pixels of space under the
			// line, such as 10dp converted to pixels for the menu title.
			fm.bottom += height;
			fm.descent += height;
		}
	}

}
