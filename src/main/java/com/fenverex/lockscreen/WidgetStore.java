/*
 * Shows a two-tab picker for the lock screen. One tab is a widget list whose rows can be toggled
 * on or off and tapped to choose a widget; the other is a grid of launchable installed apps that
 * can be tapped to choose an app. Enabled flags live in TinyDB under "enabled_widgets", indexed by
 * a widget's position in WidgetPlacer.widget_display_names, and each toggle writes straight back
 * to that list. onCreate loads the stored state, the intent's name list and the app list, and
 * attaches the pager adapter that creates the fragments 100 ms later. A tap sends the chosen
 * position, plus the package for apps, to LockScreenService and closes the activity.
 */
package com.fenverex.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WidgetStore extends AppCompatActivity {

	private RadioGroup radioGroup1;
	public ArrayList enabled_state;

	public ViewPager mViewPager;

	/**
	 * Reads the whole "enabled_widgets" list on every call and returns the flag at the widget's
	 * index. The stored list must be longer than that index, or get throws
	 * IndexOutOfBoundsException.
	 */
	final boolean getWidgetState(String widgetName)
	{
		TinyDB tinydb = new TinyDB(this);

		ArrayList<Boolean> boolList = tinydb.getListBoolean("enabled_widgets");

		// The index comes from WidgetPlacer.widget_display_names, not from the row order shown in
		// the store.
		int i = WidgetPlacer.widget_display_names.indexOf(widgetName);

		// Widgets without a stored state count as enabled
		if(i==-1)
			return true;

		return boolList.get(i);
	}

	/**
	 * True when the name appears anywhere in the stored "widget_poses" list; the index found is
	 * only compared with -1.
	 */
	final boolean isItfixedPosition(String widgetName)
	{
		TinyDB tinydb = new TinyDB(this);

		ArrayList<String> fixedPosList = tinydb.getListString("widget_poses");

		int i = fixedPosList.indexOf(widgetName);

		if(i==-1)
			return false;
		return true;
	}


	/**
	 * Changes one flag by reading, editing and re-storing the whole list. A name missing from
	 * widget_display_names returns false and stores nothing. For example, the third display name
	 * set to false writes false at index 2 and saves the list.
	 */
	final boolean setWidgetState(String widgetName, boolean newState)
	{
		TinyDB tinydb = new TinyDB(this);

		ArrayList<Boolean> boolList = tinydb.getListBoolean("enabled_widgets");

		int i = WidgetPlacer.widget_display_names.indexOf(widgetName);

		if(i==-1)
			return false;

		boolList.set(i, newState);
		tinydb.putListBoolean("enabled_widgets", boolList);
		return true;
	}

	/**
	 * Title string ids, read by row position in CustomStoreAdapter, so the order must match the
	 * rows: Auto Assigned first, then WidgetPlacer.widget_available in order.
	 */
	public static ArrayList<Integer> widget_names_display = new ArrayList<Integer>(Arrays.asList(R.string.auto_assigned_widget, R.string.empty_widget, R.string.calc,
			R.string.clipboard, R.string.drop_box, R.string.nova_launcher, R.string.one_time_pad,
			R.string.agenda_widget, R.string.database, R.string.lights, R.string.cm_lockscreen_widget,
			R.string.superuser, R.string.root_viewer, R.string.lockdown_pro, R.string.capptions,
			R.string.logo, R.string.gesture_search));

	/**
	 * Launchable apps from getInstalledApps, filled in onCreate and read by AppStoreFragment
	 * through the activity.
	 */
	public ArrayList apps_list;

	/**
	 * Description string ids, indexed by the same row position as widget_names_display, so both
	 * lists and CustomStoreAdapter.drawables must keep the same order and length.
	 */
	public static ArrayList<Integer> widget_descs_display = new ArrayList<Integer>(Arrays.asList(R.string.auto_widget_desc,
			R.string.empty_widget_desc, R.string.calc_desc, R.string.clipboard_desc,
			R.string.drop_box_desc, R.string.nova_launcher_desc, R.string.one_time_pad_desc,
			R.string.agenda_widget_desc, R.string.database_desc, R.string.lights_desc,
			R.string.cm_lockscreen_desc, R.string.superuser_desc, R.string.root_viewer_desc,
			R.string.lockdown_pro_desc, R.string.capptions_desc, R.string.logo_desc,
			R.string.gesture_search_desc));

	/**
	 * Taken from the "name_list" string-array extra of the launching intent; null when the extra
	 * is absent.
	 */
	public ArrayList enabledwidgets;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_store);

		ActionBar actionBar = getSupportActionBar();

		// Without a support action bar the screen still loads; only an error is logged.
		if (actionBar == null) {
			Log.e("KKT", "Still null");
		}
		else {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setElevation(0);
			actionBar.setTitle(R.string.store);
		}


		TinyDB tinydb = new TinyDB(WidgetStore.this);

		enabled_state = tinydb.getListBoolean("enabled_widgets");

		// An int argument removes by position, so the element at index 2 is dropped from this
		// in-memory copy only, and the stored list is unchanged. The list needs at least three
		// entries or this throws.
		enabled_state.remove(2);

		enabledwidgets = getIntent().getStringArrayListExtra("name_list");

		// Built here, before the pager exists, so AppStoreFragment finds it ready.
		apps_list = getInstalledApps();

		mViewPager = (ViewPager) findViewById(R.id.viewpager);

		// The tab strip is looked up inside the ViewPager, so the layout must nest pager_header
		// there; its text is set to 18sp.
		PagerTabStrip p = (PagerTabStrip) mViewPager.findViewById(R.id.pager_header);
		p.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);


		// The adapter is attached 100 ms later through a main-thread Handler. The fields the
		// fragments read are already set by then, because they are assigned above in onCreate.
		Handler h = new Handler();
		h.postDelayed(
				new Runnable() {
					@Override
					public void run() {
						// List order fixes tab order: index 0 is widgets and index 1 is apps,
						// matching getPageTitle.
						List tempFragment = new ArrayList();
						tempFragment.add(new WidgetsStoreFragment());
						tempFragment.add(new AppStoreFragment());

						ScreenSlidePagerAdapter mPagerAdapter = new ScreenSlidePagerAdapter(WidgetStore.this, getSupportFragmentManager(), tempFragment);
						mViewPager.setAdapter(mPagerAdapter);
					}
				}, 100);


	}

	/**
	 * Asks the package manager for every installed application with no flags. It keeps only
	 * packages that have a launch intent and drops this app's own package. The result holds
	 * ApplicationInfo objects in the order the package manager returned them.
	 */
	public ArrayList getInstalledApps() {

		List packages = getApplicationContext().getPackageManager().getInstalledApplications(0); //Get all the installed applications
		ArrayList installed_apps = new ArrayList(); //Launchable apps other than this one

		for (int i = 0; i < packages.size(); i++) {

			// A null launch intent means the package has no launcher entry; both empty branches
			// skip the package.
			if(getApplicationContext().getPackageManager().getLaunchIntentForPackage(((ApplicationInfo) packages.get(i)).packageName)==null){ //Filter only launchable apps

			}

			else if(((ApplicationInfo) packages.get(i)).packageName.equalsIgnoreCase("com.fenverex.lockscreen")) {

			}

			else{
				installed_apps.add(packages.get(i));
			}
		}
		return installed_apps;
	}


	/**
	 * Only the up arrow is handled, by closing the activity; true is returned for every item, so
	 * each one counts as consumed.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId())
		{
			case android.R.id.home:
				finish();
				break;
		}
		return true;
	}

	/**
	 * Serves a fixed list of fragment instances. The page count is taken once from the list size
	 * in the constructor, so later changes to the list are not counted.
	 */
	static class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		private int NUM_PAGES = 0;
		private List tempFragment;
		private FragmentManager mFragmentManager;

		final WidgetStore activity;
		public ScreenSlidePagerAdapter(WidgetStore activity, FragmentManager fm, List tempFragment) {

			super(fm);
			this.activity = activity;
			this.mFragmentManager = fm;
			this.tempFragment = tempFragment;
			NUM_PAGES = this.tempFragment.size();
		}

		@Override
		public int getCount() {
			return NUM_PAGES;
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the same pre-built instance for a position rather than creating a new one.
			return (Fragment) tempFragment.get(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Any position other than 0 or 1 gets an empty title.
			CharSequence tabTitle = "";
			switch (position) {
				case 0:
					tabTitle = activity.getResources().getText(R.string.action_widget);
					break;
				case 1:
					tabTitle = activity.getResources().getText(R.string.action_apps);
					break;
			}
			return tabTitle;
		}
	}

	/**
	 * Grid of apps built from the activity's apps_list; the host activity must be a WidgetStore or
	 * the cast fails.
	 */
	public static class AppStoreFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {

			View V = null;

			V = inflater.inflate(R.layout.fragment_list_app,container,false);

			GridView grid = (GridView) V.findViewById(R.id.store_list);

			CustomAppsAdapter gridAdapter = new CustomAppsAdapter(this, getActivity(), ((WidgetStore)getActivity()).apps_list);

			grid.setAdapter(gridAdapter);



			return V;

		}

		public static class ViewHolder {
			ImageView mWidgetImage;
			TextView mWidgetName;

			SwitchCompat mToggle;

			final AppStoreFragment fragment;

			public ViewHolder(AppStoreFragment frag){
				this.fragment = frag;
			}
		}

		/**
		 * Puts an "Auto Assigned" pseudo-entry in front of the given apps, so row 0 is the
		 * placeholder and row n is apps_list entry n-1.
		 */
		public static class CustomAppsAdapter extends BaseAdapter {

			private Context mContext;
			private LayoutInflater inflater;
			private ViewHolder vh;

			ArrayList mAppsList;

			final AppStoreFragment fragment;

			public CustomAppsAdapter(AppStoreFragment frag,
					Context mContext,ArrayList mAppsList) {

				this.fragment = frag;
				this.mContext = mContext;
				// The caller's list is copied into a new list, so adding the placeholder leaves
				// the activity's apps_list unchanged.
				this.mAppsList = new ArrayList();

				// Placeholder entry that lets the lock screen pick the app itself
				ApplicationInfo blank_app = new ApplicationInfo();
				blank_app.icon = 2130837585;

				// getView compares this package name, ignoring case, to give the placeholder its
				// fixed icon and label.
				blank_app.packageName = "Auto Assigned";

				inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				this.mAppsList.add(blank_app);

				this.mAppsList.addAll(mAppsList);
			}

			@Override
			public int getCount() {
				// The count includes the placeholder, so it is one more than the size of
				// apps_list.
				return mAppsList.size();
			}

			/**
			 * getItem and getItemId return null and 0 for every row; getView reads mAppsList
			 * directly.
			 */
			@Override
			public Object getItem(int arg0) {
				return null;
			}

			@Override
			public long getItemId(int arg0) {
				return 0;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {

				View vi = convertView;

				if (vi == null) {

					vi = inflater.inflate(R.layout.list_store_app_item, parent, false);
					vh = new ViewHolder(fragment);
				}

				// Views are looked up by id on every bind, whether the row was just inflated or
				// recycled.
				vh.mWidgetImage = (ImageView) vi.findViewById(R.id.widget_image);
				vh.mToggle = (SwitchCompat) vi.findViewById(R.id.store_switch);
				vh.mWidgetName = (TextView) vi.findViewById(R.id.widget_name_display);

				try {
					// The placeholder gets a fixed drawable; other entries get their icon from the
					// package manager. If the package can no longer be found, the trace is printed
					// and the view keeps whatever image it had.
					if(((ApplicationInfo)mAppsList.get(position)).packageName.equalsIgnoreCase("Auto Assigned")) {

						vh.mWidgetImage.setImageDrawable(fragment.getResources().getDrawable(2130837585));
					}
					else
						vh.mWidgetImage.setImageDrawable(fragment.getActivity().getPackageManager().getApplicationIcon(((ApplicationInfo) mAppsList.get(position)).packageName));
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				if(((ApplicationInfo)mAppsList.get(position)).packageName.equalsIgnoreCase("Auto Assigned")){
					vh.mWidgetName.setText(fragment.getActivity().getResources().getText(2131099721));
				}

				else {
					vh.mWidgetName.setText(fragment.getActivity().getPackageManager().getApplicationLabel((ApplicationInfo) mAppsList.get(position)));
				}
				vh.mWidgetName.setVisibility(View.VISIBLE);

				if(vh.mToggle!=null)
				{
					// The app row layout includes a switch that this grid does not use; GONE hides
					// it without reserving space.
					vh.mToggle.setVisibility(View.GONE);
				}

				// Only a tap on the icon acts. position counts the placeholder, so the first real
				// app is sent as 1, and the placeholder sends 0 with the package "Auto Assigned".
				vh.mWidgetImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						String pkgName = ((ApplicationInfo) mAppsList.get(position)).packageName;

						Intent mServiceIntent = new Intent(fragment.getActivity(), LockScreenService.class);
						mServiceIntent.putExtra("position_val", position);
						mServiceIntent.putExtra("app_info", pkgName);
						fragment.getActivity().startService(mServiceIntent);
						fragment.getActivity().finish();
					}
				});
				return vi;
			}
		}
	}

	/**
	 * Widget list whose rows come from WidgetPlacer data through CustomStoreAdapter; the host
	 * activity must be a WidgetStore.
	 */
	public static class WidgetsStoreFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {


			View V = null;

			V = inflater.inflate(R.layout.fragment_list_widget, container, false);

			ListView list = (ListView) V.findViewById(R.id.store_list);

			CustomStoreAdapter listAdapter = new CustomStoreAdapter(this, getActivity(), ((WidgetStore) getActivity()).enabledwidgets, ((WidgetStore) getActivity()).enabled_state);

			list.setAdapter(listAdapter);


			return V;

		}

		public static class ViewHolder {
			ImageView mWidgetImage;
			TextView mWidgetName;
			TextView mWidgetDesc;

			SwitchCompat mToggle;

			final WidgetsStoreFragment fragment;

			public ViewHolder(WidgetsStoreFragment frag){
				this.fragment = frag;
			}
		}

		/**
		 * Rows are "Auto Assigned" followed by WidgetPlacer.widget_available. The row position
		 * indexes drawables, widget_names_display and widget_descs_display alike, so all four must
		 * line up. For example, row 2 shows drawables[2] with the third title and description.
		 */
		public static class CustomStoreAdapter extends BaseAdapter {

			Context mContext;
			private LayoutInflater inflater;
			private ViewHolder vh;
			private ArrayList mEnabledStateList;

			final WidgetsStoreFragment fragment;

			public CustomStoreAdapter(WidgetsStoreFragment frag,Context mContext,ArrayList mWidgetNameList,ArrayList mEnabledStateList) {
				this.fragment = frag;
				this.mContext = mContext;
				this.mWidgetNameList = new ArrayList<String>();
				this.mWidgetNameList.add("Auto Assigned");
				this.mWidgetNameList.addAll(WidgetPlacer.widget_available);
				inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}

			ArrayList<String> mWidgetNameList;
			/**
			 * Preview image per row position, in the same order as widget_names_display.
			 */
			int[] drawables = {R.drawable.auto, R.drawable.blank, R.drawable.calc_preview,
					R.drawable.clip, R.drawable.dropbox_preview, R.drawable.nova,
					R.drawable.otp_preview,R.drawable.calendar_preview,
					R.drawable.database_preview, R.drawable.lightning_preview,R.drawable.cm,
					2130837807, R.drawable.lightning_preview, R.drawable.calc_preview,
					2130837832, R.drawable.logo, 2130837793};


			@Override
			public int getCount() {
				return mWidgetNameList.size();
			}

			@Override
			public Object getItem(int arg0) {
				return null;
			}

			@Override
			public long getItemId(int arg0) {
				return 0;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {

				// Rows are always inflated fresh rather than recycled
				View vi = null;

				if (vi == null) {

					vi = inflater.inflate(R.layout.list_store_item, parent, false);
					vh = new ViewHolder(fragment);

					vh.mWidgetImage = (ImageView) vi.findViewById(R.id.widget_image);
					vh.mWidgetName = (TextView) vi
							.findViewById(R.id.widget_name_display);
					vh.mWidgetDesc = (TextView) vi
							.findViewById(R.id.widget_desc_display);
					vh.mToggle = (SwitchCompat) vi
							.findViewById(R.id.store_switch);
					vi.setTag(vh);
				}
				else{
					vh = (ViewHolder) vi.getTag();
				}

				vh.mWidgetImage.setImageResource(drawables[position]);

				// The first two names use their own string resources; every other row takes its
				// title from widget_names_display by position.
				if(mWidgetNameList.get(position).equals("Auto Assigned")){
					vh.mWidgetName.setText(fragment.getActivity().getResources().getText(R.string.auto_assigned_widget));
				}
				else if(mWidgetNameList.get(position).equals("Empty Widget")){
					vh.mWidgetName.setText(fragment.getActivity().getResources().getText(R.string.empty_widget));
				}
				else
					vh.mWidgetName.setText(WidgetStore.widget_names_display.get(position));

				vh.mWidgetDesc.setText(WidgetStore.widget_descs_display.get(position));

				// Auto Assigned, Empty Widget and any name in the stored fixed-position list get
				// an INVISIBLE switch, which keeps its space, so those rows cannot be toggled
				// here.
				if(mWidgetNameList.get(position).equalsIgnoreCase("Auto Assigned") || mWidgetNameList.get(position).equalsIgnoreCase("Empty Widget") || ((WidgetStore)fragment.getActivity()).isItfixedPosition(mWidgetNameList.get(position)) ){

					if(vh.mToggle!=null)
					{
						vh.mToggle.setVisibility(View.INVISIBLE);
					}
				}

				else if(vh.mToggle!=null)
				{
					 vh.mToggle.setVisibility(View.VISIBLE);
				}

				vh.mWidgetName.setVisibility(View.VISIBLE);

				if(vh.mToggle!=null) {
					// Names not found in widget_display_names, such as Auto Assigned, read as
					// enabled. The state is set before the change listener is attached below, so
					// restoring it does not call setWidgetState.
					vh.mToggle.setChecked(((WidgetStore)mContext).getWidgetState(mWidgetNameList.get(position)));
				}

				// A tap acts only when the widget is currently enabled; disabled rows ignore
				// clicks.
				vi.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if(((WidgetStore)mContext).getWidgetState(mWidgetNameList.get(position))) {
							// Skip the "Auto Assigned" row prepended to the widget list
							int i = position;

							if (i >= 1)
								i = i - 1;

							// Auto Assigned is sent as -1; any other row is sent as its index in
							// widget_available, so row 3 sends 2.
							Intent mServiceIntent = new Intent(fragment.getActivity(), LockScreenService.class);

							if (mWidgetNameList.get(position).equalsIgnoreCase("Auto Assigned"))
								mServiceIntent.putExtra("position_val", -1);
							else
								mServiceIntent.putExtra("position_val", i);
							fragment.getActivity().startService(mServiceIntent);
							fragment.getActivity().finish();
						}
					}
				});

				// Each change writes the new flag to TinyDB at once. The listener is set without a
				// null check, so the layout must provide store_switch.
				vh.mToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						((WidgetStore)mContext).setWidgetState(mWidgetNameList.get(position), isChecked);
					}
				});

				return vi;
			}
		}
	}
}
