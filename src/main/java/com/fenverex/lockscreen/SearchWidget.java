/*
 * Runs a lock-screen search tile whose onClick opens a ring of up to four app icons and a
 * handwriting overlay; writing a letter replaces the ring with launcher apps whose labels start
 * with it. loadWidgetInfo builds top_apps from usage ranking, per-slot pins stored in TinyDB and
 * the activity's package list, and drawables holds the matching icons. The label tables either
 * come by reference from the first AppWidget on the lock screen or are loaded in timed background
 * batches. Showing the menu saves the ranked lists before filtering, and dismissing it restores
 * them. Long presses open a sorted app picker that pins an app to a slot or clears the pin.
 */
package com.fenverex.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.amplitude.api.Amplitude;
import com.fenverex.hwr.ocr.HwrView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import me.sinu.thulika.entity.LetterBuffer;
import me.sinu.thulika.lang.EnglishProcessor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * As a WidgetDecorator it takes background color and theme calls; as a LockscreenWidget it
 * supplies the ring through getNumberContextMenuOptions and getContextMenuOption.
 */
public class SearchWidget extends LockscreenWidget implements WidgetDecorator{
	
	boolean simple_mode = false;

     LockScreenService lockScreenService;
     TinyDB tinyDB;
     View overlay;
     HwrView hwr;
    
    String TAG = "SearchWidget";
    
	/**
	 * Inflates the tile and the handwriting overlay once. The overlay is attached and detached
	 * around each menu show rather than rebuilt, and its recognizer is given an EnglishProcessor
	 * over the HwrView's own engine, with a LetterBuffer over that processor.
	 */
	public SearchWidget(final LockScreenService lockScreenService, final LayoutEngine layoutEngine) {
		super(lockScreenService, layoutEngine);
		has_interstitial = false;
		this.lockScreenService = lockScreenService;
		
		widget_view = LayoutInflater.from(activity).inflate(
				R.layout.lockscreen_app_widget, null);
		widget_view.setOnTouchListener(new OnWidgetTouchListener(this));
		
		// Load settings
		tinyDB = new TinyDB(lockScreenService);
		
		overlay = ((LayoutInflater) activity.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.lockscreen_handwriting, null);
		
		hwr = (HwrView) overlay.findViewById(R.id.hwr_view);

		final EnglishProcessor lp = new EnglishProcessor(hwr.getEngine());
		final LetterBuffer wp = new LetterBuffer(lp);
		hwr.loadEngine(lp, wp, null);
			
	}
	
	@Override
	public boolean disableInterstitial() {
		return false;
	}
	

    
    /**
     * One app picked at random from the top three ranked apps by loadWidgetInfo, with its icon;
     * icon keeps its previous value when that lookup fails.
     */
    public String pkg = null;
    public Drawable icon = null;
    /**
     * Set by formatWidgetInfo. While it is true, loadWidgetInfo only runs when forcereload is set;
     * onLongClick clears it.
     */
    boolean rendered = false;
    /**
     * Icons for the ring, index-aligned with the first four entries of top_apps; a null entry is
     * an icon that could not be loaded and shows as an empty image.
     */
    ArrayList<Drawable> drawables = new ArrayList<Drawable>();
    /**
     * Label tables, filled by doLoadAppInfo or taken by reference from the first AppWidget.
     * appNames may list a label twice, while infoByName keeps one ApplicationInfo per label.
     */
    HashSet<String> packageNames = new HashSet<String>(0);
    List<ApplicationInfo> appInfos = new ArrayList<ApplicationInfo>(0);
    HashMap<String, ApplicationInfo> infoByName = new HashMap<String, ApplicationInfo>();
    List<String> appNames = new ArrayList<String>();
    /**
     * Package names in ring order: ranked apps, pins in slots 0 to 3, then apps from the
     * activity's package list up to four. During filtering it holds the matching packages instead.
     */
    List<String> top_apps;
    PackageManager packageManager;
    /**
     * Part of every TinyDB pin key, app_override_<instancenum>_<slot>; nothing in this class
     * assigns it a value other than 1.
     */
    int instancenum = 1;
    /**
     * Makes the next loadWidgetInfo run even after rendering; loadWidgetInfo clears it as soon as
     * it starts.
     */
    boolean forcereload = false;
    
    // Splits the list into consecutive sublists of at most L elements
    static List chopped(List list, final int L) {
        List parts = new ArrayList();
        final int N = list.size();
        for (int i = 0; i < N; i += L) {
            parts.add(new ArrayList(
                list.subList(i, Math.min(N, i + L)))
            );
        }
        return parts;
    }
	/**
	 * Builds the label tables without blocking the caller. After 50 ms it lists launcher packages,
	 * then loads labels ten packages per batch, the first batch at 2 s and each next one 200 ms
	 * later; 35 packages run at 2.0, 2.2, 2.4 and 2.6 s. The Handler binds to the calling thread's
	 * Looper, so the caller needs one and every step runs on that thread.
	 */
	public void doLoadAppInfo() {
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
	        @Override
	        public void run() 
	        {
	        	 packageManager = activity.getPackageManager();
	             Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
	             mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	             List<ResolveInfo> pkgAppsList = packageManager.queryIntentActivities(mainIntent, 0);
	             
	             // Loading only happens while packageNames is empty. It is filled synchronously in
	             // this step, so a repeat call does nothing even while batches are still pending.
	             if(packageNames.size() <= 0) {
	            	 
	            	 for(ResolveInfo ri : pkgAppsList) {
		            	 packageNames.add(ri.activityInfo.packageName);
		            }
		             
		             // Going through the HashSet merges packages that have several launcher
		             // activities, and gives the batches no fixed order.
		             ArrayList<String> al = new ArrayList<String>(packageNames);
		             List choppedApps = chopped(al, 10);
		             
		             // Load app labels in batches, spaced out over time
		             int counter = 0;
		             for(Object o : choppedApps) {
		            	 final List<String> list1 = (List<String>)o;
		            	 handler.postDelayed(new Runnable() {
		         	        @Override
		         	        public void run() 
		         	        {
		        	             for(String p : list1) {
		        	            	 // A package removed since the query throws
		        	            	 // NameNotFoundException and is skipped, leaving the other
		        	            	 // tables untouched for it.
		        	            	 try {
		          	            		ApplicationInfo ai;
		  									ai = packageManager.getApplicationInfo(p, 0);
		  									appInfos.add(ai);
			  		            		 
			  		            		 String na = packageManager.getApplicationLabel(ai).toString();
			  		            		 appNames.add(na);
			  		            		 // For a repeated label the later package overwrites the
			  		            		 // earlier one here, so picking that label in a picker
			  		            		 // resolves to the later package.
			  		            		 infoByName.put(na, ai);
		  								
		          	            	} catch (PackageManager.NameNotFoundException e) {
		          	            	}
		        	             }
		        	             
		        	        }
		         		}, 2000 + (counter*200));
		            	 counter++;
		             }
	             }
	        }
		}, 50);
	}
	
	@Override
	public void setDefaultBackgroundColor() {
		Log.e(TAG, "setDefaultBackgroundColor");
		View backgroundView = widget_view.findViewById(R.id.appwidget_background);
		Drawable backgroundColor  = backgroundView.getBackground();
		// SRC_ATOP tints only the drawable's painted pixels black; alpha 96 of 255 is about 38
		// percent opaque, the same alpha setDefaultAppTheme and theme 0 use.
		backgroundColor.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_ATOP);
		backgroundColor.setAlpha(96);
	}
	
	@Override
	public void setDefaultAppTheme() {
		Drawable backgroundAlpha = widget_view.findViewById(R.id.appwidget_background).getBackground();
		backgroundAlpha.setAlpha(96);
	}
	
	@Override
	public void changeWidgetBackgroundColor(int color) {
		
		Log.e(TAG, "changeWidgetBackgroundColor");
		View backgroundView = widget_view.findViewById(R.id.appwidget_background);
		Drawable backgroundColor  = backgroundView.getBackground();
		// Only the tint changes; whatever alpha the theme methods set stays in place.
		backgroundColor.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
	}
	
	@Override
	public void changeAppTheme(int theme) {
		Drawable backgroundAlpha = widget_view.findViewById(R.id.appwidget_background).getBackground();
		
		// Theme 0 is the translucent look at alpha 96; every other value makes the background
		// fully opaque.
		if(theme == 0) {
			backgroundAlpha.setAlpha(96);
		} else {
			backgroundAlpha.setAlpha(255);
		}
	}
	
	@Override
	public void formatWidgetInfo() {
		Log.e("AppWidget", "formatWidgetInfo called");
		// Colors are applied on every call; the tile only switches to its search state, magnifier
		// shown and app layout hidden, on the first call or while needsFormat is set.
		setColors();
		if(!rendered || needsFormat) {
			// Setting rendered here is what stops later loadWidgetInfo calls unless forcereload is
			// set.
			rendered = true;
		
			ImageView loadingView = (ImageView) widget_view.findViewById(R.id.loading);
			
			loadingView.setVisibility(View.VISIBLE);
			loadingView.setImageResource(R.drawable.ic_zoom_magnify);
			
			RelativeLayout appWidgetLayout = (RelativeLayout) widget_view.findViewById(R.id.appwidgetLayout);
	        
	        appWidgetLayout.setVisibility(View.GONE);
		} else {
			Log.e("AppWidget", "formatWidgetInfo returning - already rendered, doesn't need format");
		}
	}
	
	/**
	 * Ring lists from before the first handwritten letter, held while the menu shows filtered
	 * results and put back by onContextMenuDismissed; null means no filtering is in progress.
	 */
	public ArrayList orig_drawables = null;
	public List orig_topapps = null;
	
	@Override
	public void loadWidgetInfo() {
		Log.e(TAG, "Load Widget Info");
		if(!rendered || forcereload) {
			forcereload = false;
			Log.e(TAG, "Already rendered");
			// Load data for the search bar
			
			AppWidget firstInstance = null;
			
			int instance_counter = 1;
			// Only the first AppWidget counts, and its tables are shared by reference, so its
			// background load also fills this widget's lists; the rest of the loop only counts
			// instances for the log.
			for(LockscreenWidget w : activity.widgets) {
				if(w instanceof AppWidget) {
					if(firstInstance == null) firstInstance = (AppWidget)w;
					Log.e(TAG, "Found instance " + instance_counter);
					instance_counter++;
				}
			}
			
			if(firstInstance != null) {
				appNames = firstInstance.appNames;
				appInfos = firstInstance.appInfos;
				infoByName = firstInstance.infoByName;
				packageNames = firstInstance.packageNames;
				packageManager = firstInstance.packageManager;
				
			} else {
				// With no AppWidget present the tables load asynchronously, so they are still
				// empty when this method returns and the pickers list nothing yet.
				doLoadAppInfo();
			}
			
			
			try {
				
				// addAll copies the ranking into a fresh list, so the set calls below only change
				// this widget's list.
				top_apps = new ArrayList<String>();
				UsageStatsHelper.getInstance(lockScreenService);
				List<String> historical = UsageStatsHelper.uct.getMostPopular();
				top_apps.addAll(historical);
				
				Log.e(TAG, "Loading search widget app infos: " +top_apps);
				// Check for any package name overrides
				for(int i=0; i<4;i++) {
					String pname = tinyDB.getString("app_override_" + instancenum + "_" + i);
					if(pname != null && !pname.equals("") && pname.length() > 1) {
						Log.e("AppWidget", "Loading widget - override on top_apps " + instancenum + " index " + i + ": " + pname);
						if(top_apps.size() > i) {
							Log.e("AppWidget", "Setting override on top_apps index " + i + " to " + pname);
							top_apps.set(i, pname);
						} else {
							Log.e("AppWidget", "Adding override to top_apps " + pname);
							if(top_apps.indexOf(pname) == -1)
								top_apps.add(pname);
						}
					}
				}
				
				if(top_apps.size() > 0) {
					
					// Math.random times min(size, 3) truncates to 0, 1 or 2: with five apps any of
					// the first three can be picked, with one app always index 0.
					pkg = top_apps.get((int)(Math.random() * (Math.min(top_apps.size(), 3))));
					Log.e(TAG, "Found top package: " + pkg);
					Log.e("AppWidget", "calling getApplicationIcon for " + pkg);
					try {
						icon = lockScreenService.getPackageManager().getApplicationIcon(pkg);
					} catch (PackageManager.NameNotFoundException e) {
						Log.e("AppWidget", "Could not get icon for " + pkg);
					}
					
					// Tops the ring up to four entries from the activity's package list, skipping
					// packages already present.
					if(top_apps.size() < 4 && activity.getPackageList() != null && activity.getPackageList().size() > 0) {
					
						for(String p : activity.getPackageList()) {
							if(top_apps.size() < 4 && !top_apps.contains(p) && top_apps.indexOf(p) == -1) {
								top_apps.add(p);
							}
						}
					}
				} else if (activity.getPackageList() != null && activity.getPackageList().size() > 0){
					
					// choose from the package lists
					top_apps = activity.getPackageList();
					// Here top_apps is the activity's own list, not a copy, so later set or add
					// calls on it, as in the long-click pickers, change that list too.
					pkg = top_apps.get((int)(Math.random() * (Math.min(top_apps.size(), 3))));
					Log.e(TAG, "Found top package: " + pkg);
					Log.e("AppWidget", "calling getApplicationIcon for " + pkg);
					// Unlike the branch above, a missing package here throws to the outer catch,
					// which skips the icon loop, so drawables keeps its old content and
					// needsFormat is left as it was.
					icon = lockScreenService.getPackageManager().getApplicationIcon(pkg);
				} 
				
				drawables.clear();
				Log.e(TAG, "Top apps length " + top_apps.size());
				int counter = 0;
				// Only the first four icons are fetched. A missing package gets an empty slot, so
				// drawables stays aligned with top_apps.
				for(String pa : top_apps) {
					if(counter < 4) {
						Log.e("AppWidget", "calling getApplicationIcon for " + pa);
						Drawable btnDrawable = null;
						try {
							btnDrawable = lockScreenService.getPackageManager().getApplicationIcon(pa);
						} catch (PackageManager.NameNotFoundException e) {
							Log.e("AppWidget", "Could not get icon for " + pa);
						}
						drawables.add(btnDrawable);
						counter++;
					}
				}
				
				needsFormat = true;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				
				Log.e("AppWidget", "Could not get icon for app");
			}
			
		}
	}
	
	@Override
	public CharSequence getContextMenuText() {
		SpannableStringBuilder header = new SpannableStringBuilder();
		int hh = 10;
		final int lineHeight = (int) Util.convertDpToPixel(hh, activity);
		Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "HelveticaNeue-Light.otf");
		header.append(activity.getResources().getString(R.string.app_name));
		header.setSpan(new LHSpan(lineHeight), 0, header.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        header.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0 , header.length(), 
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        header.setSpan(new RelativeSizeSpan(1.5f), 0, header.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        header.append(activity.getResources().getString(R.string.search_your_apps));
        header.setSpan(new CustomTypefaceSpan(typeface), 0, header.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return header;
	}
	
	@Override
	public int getNumberContextMenuOptions() {
		// The ring has at most four slots; drawables may be shorter, as two filtered matches give
		// two options.
		return Math.min(4, drawables.size());
	}
	
	@Override
	public View getContextMenuOption(int position){
		final ImageView option = new ImageView(activity);
		if(top_apps != null && position < top_apps.size()) {
			String pa = top_apps.get(position);
			Log.d(TAG, "Found top package: " + pa);
			try {
				Log.e("AppWidget", "Calling getApplicationIcon for " + pa);
				Drawable btnDrawable = lockScreenService.getPackageManager().getApplicationIcon(pa);
			} catch (Exception e) {
				
			}
		}
		// Past the end of drawables there is no option; a null drawable still yields a placed but
		// blank image view.
		if(position >= drawables.size()) return null;
		Drawable btnDrawable = drawables.get(position);
		if(btnDrawable != null) {
			option.setImageDrawable(btnDrawable);
		}
		return option;
	}
	
	@Override
	public boolean isContextLongClickable() {
		// A long press on an app of the ring pins an app to that slot (onContextItemLongClick).
		return true;
	}
	
	@Override
	public boolean isLongClickable() {
		return false;
	}
	
	@Override
	public void onClick() {
		skip_touch_up = true;
		held = true;
		// Opens the ring anchored at the tile's current x and y; onExpandInterstitial also leads
		// here.
		layoutEngine.showContextMenu(this, (int)widget_view.getX(), (int)widget_view.getY());
	}

	@Override
	public void onContextItemLongClick(final int idx) {
		Amplitude.getInstance().logEvent("longTapOnQuickApp" + idx);
		 
		ArrayList<String> copy = new ArrayList<String>(appNames);
		Collections.sort(copy);
		final AppListAdapter adapter = new AppListAdapter(activity);

		adapter.add(new MaterialSimpleListItem.Builder(activity).content("Auto-Predict").build());
		PackageManager packageManager = activity.getPackageManager();
		for(String name : copy) {
			try {
				// A label with no entry in infoByName, or a package gone since loading, throws
				// here and is listed without an icon.
				Drawable icon = packageManager.getApplicationIcon(infoByName.get(name).packageName);
				adapter.add(new MaterialSimpleListItem.Builder(activity).content(name).icon(icon).build());
			} catch (Exception e) {
				e.printStackTrace();
				adapter.add(new MaterialSimpleListItem.Builder(activity).content(name).build());
			}
		}
		
		 new MaterialDialog.Builder(activity)
	        .title(R.string.write_down_the_letter)
	        .adapter(adapter,
	                new MaterialDialog.ListCallback() {
	                    @Override
	                    public void onSelection(MaterialDialog dialog, View view, int position, CharSequence charSequence) {
	                    	MaterialSimpleListItem ms = ((MaterialSimpleListItem)adapter.getItem(position));
	                    	// Row 0 is the Auto-Predict entry, so app rows start at position 1;
	                    	// the row's label, not its position, selects the package.
	                    	if(position == 0) {
		                    	// reset this
		                    	tinyDB.remove("app_override_" + instancenum + "_" + idx);
		                    	
		                    	// The ring is predicted again, as loadWidgetInfo fills it: the slot
		                    	// gets its ranked app, or the app the ring is topped up with when
		                    	// fewer apps are ranked than it has slots.
		                    	forcereload = true;
		                    	loadWidgetInfo();
		                    	
		                    	// Redraws the open ring slot by slot from the rebuilt top_apps.
		                    	rerenderContextMenu();
		                    	dialog.dismiss();
	                    	} else {
	                    		String pname = infoByName.get(ms.getContent()).packageName;
		                    	Log.e(TAG, "Selected package: " + pname);
		                    	// The pin is stored before top_apps changes, so the next
		                    	// loadWidgetInfo puts the same app in this slot. When top_apps is
		                    	// too short the package is appended instead: with [A, B] and idx 3
		                    	// the result is [A, B, X], with X in slot 2.
		                    	tinyDB.putString("app_override_" + instancenum + "_" + idx, pname);
		                    	if(top_apps.size() > idx) 
		                    		top_apps.set(idx, pname);
		                    	else {
		                    		if(top_apps.indexOf(pname) == -1)
		                    			top_apps.add(pname);
		                    	}
	                    	
		                    	rerenderContextMenu();
		                    	dialog.dismiss();
	                    	}
	                    }
	                }).show();
		
	}
	
	/**
	 * With replace true, appNames holds package names and each of the first four overwrites its
	 * slot in drawables, so drawables must already hold that many entries. With replace false it
	 * holds labels, turned into packages through infoByName and appended to drawables and
	 * top_apps, at most four of them. The open menu's ring is then rebuilt from these lists.
	 */
	public void rerenderContextMenu(Collection<String> appNames, boolean replace) {
		int counter = 0;
		for(String l : appNames) {
			if(counter < 4) {
				try {
					String pname = replace ? l : infoByName.get(l).packageName;
					Log.e("AppWidget", "found app: " + pname);
					Drawable btnDrawable = activity.getPackageManager().getApplicationIcon(pname);
					if(!replace) {				
						// collect the filtered apps without duplicating entries
						if(top_apps.indexOf(pname) == -1) {
							drawables.add(btnDrawable);
							top_apps.add(pname);
						}
					} else {
						drawables.set(counter, btnDrawable);
					}
					// For filtered entries the counter only advances on success, so a failed icon
					// leaves no gap; slot entries always advance it to stay on their slot.
					counter++;
				} catch (Exception e) {
					if(replace) {
						if(counter < drawables.size())
							drawables.set(counter, null);
						counter++;
					}
					
				}
			}
		}
		
		
		
		// needsFormat makes onContextMenuDismissed call formatWidgetInfo when the menu closes.
		needsFormat = true;

		ViewGroup container = (ViewGroup)
				activity.tempView.findViewById(R.id.contextMenuLayout);
		if(container != null) {
			ViewGroup view_layout = (ViewGroup) container
					.findViewById(R.id.inner_wrap);
			
			if(view_layout != null) {
				// Expects inner_wrap to have a child at index 1, which is dropped; the new ring
				// layout is appended after the remaining children.
				view_layout.removeViewAt(1);
								
				final FrameLayout layout = new FrameLayout(activity);
				layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
				layout.setClipChildren(false);
				view_layout.addView(layout);
				
				
				// All four positions are walked; those past getNumberContextMenuOptions get no
				// view.
				for(int i=0; i<4; i++) {
					final int index = i;
					View option = null;
					
					if(i < getNumberContextMenuOptions()) {
						option = getContextMenuOption(i);
					}
	
					int contextCircleRadius = widget_view.getWidth() / 2;
					int arcMargin = (int)Util.convertDpToPixel(50, activity);
					
					// Tiles above MEDIUM_SIZE use a 20 dp gap instead of 50 dp.
					if(getSize() > MEDIUM_SIZE) {
						arcMargin = (int)Util.convertDpToPixel(20, activity); 
					}
					                                                                 
					int contextCircleSize 		= (int)Util.convertDpToPixel(40, activity);
					int contextCircleLength     = (int)  Math.round((contextCircleRadius*2 + arcMargin*2) - contextCircleSize);
					
					// With a 200 px wide tile at one pixel per dp: radius 100, gap 50 and icon 40
					// put the icons on a circle of 100 + 50 - 20 = 130 px.
					int contextCircleLocalRadius 	= (int) (contextCircleRadius + arcMargin - contextCircleSize / 2);
	
					if (option != null) {
						
						
						// Long-press pinning is only wired when slots are replaced, so filtered
						// letter results can be tapped but not pinned.
						if(replace) {
							option.setOnLongClickListener(new View.OnLongClickListener() {	
								@Override
								public boolean onLongClick(View arg0) {
									onContextItemLongClick(index);
									return true;
								}
							}
							);
						}
						
						option.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								onContextItemSelected(index);
								layoutEngine.dismissContextMenu();
							}
						});
						Log.e(TAG, "adding contextoption" + i);
						layout.addView(option);
						FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(contextCircleSize, contextCircleSize);
	
						// getContextMenuPosition is used as a fraction of a full turn: with radius
						// 130 and position 0.25, localx is 0 and localy is 130, with y growing
						// downward.
						int localx = (int)(contextCircleLocalRadius * Math.cos(2 * Math.PI * getContextMenuPosition(i)));
						int localy = (int)(contextCircleLocalRadius * Math.sin(2 * Math.PI * getContextMenuPosition(i)));
	
						Log.d(TAG, "contextItemPos Local:  " + localx + ", " + (localy));
						Log.d(TAG, "translated by :  " + contextCircleLocalRadius);
	
						// Margins place the icon's top-left corner: for position 0 with radius 130
						// and gap 50, leftMargin is 130 + 100 + 130 = 360 and topMargin is 100 +
						// 130 + 0 = 230.
						lp.leftMargin = localx + (arcMargin*2) + contextCircleLocalRadius;
						lp.topMargin  = (arcMargin*2) + contextCircleLocalRadius + localy;
	
						lp.rightMargin = -lp.leftMargin;
						lp.bottomMargin =  -lp.topMargin;
	
	
						option.setLayoutParams(lp);
					}
	
					view_layout.invalidate();
				}
			}
		}
	}
	
	@Override
	public void onContextMenuDismissed() {
		// show the app widget elements
		ImageView search_icon = (ImageView) widget_view.findViewById(R.id.loading);
        search_icon.setVisibility(View.GONE);
        
        RelativeLayout layout = (RelativeLayout) widget_view.findViewById(R.id.appwidgetLayout);
        layout.setVisibility(View.VISIBLE);
        
        ViewGroup container = (ViewGroup) activity.tempView.findViewById(R.id.searchOverlayLayout);
        Log.e("AppWidget", "onContextMenuDismissed, removing overlay");
        // Detaching here lets the next onContextMenuShown attach the overlay again and set a new
        // handwriting callback.
        container.removeView(overlay);
        
        // restore the apps shown before filtering
		Log.e(TAG, "Replacing orig_drawables/orig_topapps");
        if(orig_drawables != null)
        	drawables = orig_drawables;
        
        if(orig_topapps != null)
        	top_apps  = orig_topapps;
        
        orig_drawables = null;
        orig_topapps = null;
        
        if(needsFormat)
    		formatWidgetInfo();
	}
	
	@Override
	public void onContextMenuShown() {
		// hide the app widget elements
		ImageView search_icon = (ImageView) widget_view.findViewById(R.id.loading);
        search_icon.setVisibility(View.VISIBLE);
        
        RelativeLayout layout = (RelativeLayout) widget_view.findViewById(R.id.appwidgetLayout);
        layout.setVisibility(View.GONE);
        ViewGroup container = (ViewGroup) activity.tempView.findViewById(R.id.searchOverlayLayout);
        
        if(overlay.getParent() == null) {
	        Log.e("AppWidget", "onContextMenuShown, adding overlay");
	        container.addView(overlay);
	        
	        hwr.setCallback(new HwrView.CharGestureListener() {
				
				@Override
				public void onCharSelected(final char selectedChar) {
					
					Log.e(TAG, "onCharSelected: " + selectedChar);
					
					// Matching is a case-sensitive prefix test on the label: a written C finds
					// Calendar but not calculator.
					Util.IPredicate<String> pred = new Util.IPredicate<String>() {
						@Override
						public boolean apply(String name) {
							if (name==null) return false;
							return name.startsWith(selectedChar + "");
						}
					};
					
					Log.e(TAG, "Filtering " + appNames.size() + " app infos");
					Collection<String> filtered = Util.filter(appNames, pred);
					
					// Only the first letter saves the ranked lists. Each later letter filters the
					// full appNames again and replaces the results, so writing C then M shows only
					// apps starting with M.
					if(orig_drawables == null)
						orig_drawables = drawables;
					
					if(orig_topapps == null)
						orig_topapps = top_apps;
					
					// Fresh lists, so filling them leaves the saved originals untouched.
					drawables = new ArrayList<Drawable>();
					top_apps  = new ArrayList<String>();
					
					rerenderContextMenu(filtered, false);
				}
			});
        }
	}
	
	@Override
	public void onContextItemSelected(int i) {
		Log.e(TAG, "onContextItemSelected: " + i);
		// Only indexes within top_apps launch anything, and a launch closes the lock screen as the
		// app tile's does. A package with no launch intent, or a failed start, ends in the toast
		// instead of propagating.
		if (i <= top_apps.size() - 1) {
            JSONObject jo = new JSONObject();
            try {
                jo.put("quickAppName\u201c,  \u201cquickAppName ", this.top_apps.get(i));
            }
            catch (JSONException e) { }
            // The event is sent before the launch attempt, so it is logged even when the launch
            // fails.
            Amplitude.getInstance().logEvent("tapOnQuickApp", jo);
            try {
                this.activity.getDatabaseHandle().updateClicksSaved("clicks");
                this.lockScreenService.startActivity(this.lockScreenService.getPackageManager().getLaunchIntentForPackage(this.top_apps.get(i)));
                this.layoutEngine.onPause();
                this.layoutEngine.closeLockScreen();
            }
            catch (Exception e) {
                Toast.makeText(this.lockScreenService, "Can\'t launch that app", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
	}

	

	@Override
	public void onCollapseInterstitial() {
	}

	@Override
	public void onExpandInterstitial() {
		// Expanding the interstitial opens the same ring as a click.
		onClick();
	}

	@Override
	public void onLongClick() {
		final int selected = instancenum;
		Amplitude.getInstance().logEvent("longTapOnQuickApp" + selected);
		
		ArrayList<String> copy = new ArrayList<String>(appNames);
		Collections.sort(copy);
		final AppListAdapter adapter = new AppListAdapter(activity);
	
		adapter.add(new MaterialSimpleListItem.Builder(activity).content("Auto-Predict (Default)").build());
		PackageManager packageManager = activity.getPackageManager();
		for(String name : copy) {
			try {
				Drawable icon = packageManager.getApplicationIcon(infoByName.get(name).packageName);
				adapter.add(new MaterialSimpleListItem.Builder(activity).content(name).icon(icon).build());
			} catch (Exception e) {
				e.printStackTrace();
				adapter.add(new MaterialSimpleListItem.Builder(activity).content(name).build());
			}
		}
		
		
		 new MaterialDialog.Builder(activity)
	        .title(R.string.write_down_the_letter)
	        .adapter(adapter,
	                new MaterialDialog.ListCallback() {
	                    @Override
	                    public void onSelection(MaterialDialog dialog, View view, int position, CharSequence charSequence) {
	                    	MaterialSimpleListItem ms = ((MaterialSimpleListItem)adapter.getItem(position));
	                    	if(position == 0) {
	                    		// reset this widget
	                    		Log.e("AppWidget", "Resetting appwidget " +  instancenum + " index " + selected + " to default");
	                    		
		                    	tinyDB.remove("app_override_" + instancenum + "_" + selected);
		                    	
		                    	if(top_apps.size() > selected) {
		                    		UsageStatsHelper.getInstance(lockScreenService);
		                    		// Restores the ranked app for that slot; getMostPopular must
		                    		// have an entry at index selected.
		                    		top_apps.set(selected, (String) UsageStatsHelper.uct.getMostPopular().get(selected));
		                    	} else {
		                    		UsageStatsHelper.getInstance(lockScreenService);
		                    		if(top_apps.indexOf(UsageStatsHelper.uct.getMostPopular().get(selected)) == -1) {
		                    			UsageStatsHelper.getInstance(lockScreenService);
		                    			top_apps.add((String) UsageStatsHelper.uct.getMostPopular().get(selected));
		                    		}
		                    	}
		                    	
		                    	forcereload = true;
		                    	needsFormat = true;
		                    	dialog.dismiss();
		                    	loadWidgetInfo();
		                    	formatWidgetInfo();
	                    	} else {

		                    	String pname = infoByName.get(ms.getContent()).packageName;
		                    	Log.e(TAG, "Selected package: " + pname);
		                    	tinyDB.putString("app_override_" + instancenum + "_" + selected, pname);
		                    	Log.e("AppWidget", "Saving override on " +  instancenum + " index " + selected + ": " + pname);
		                    	if(top_apps.size() > selected) 
		                    		top_apps.set(selected, pname);
		                    	else {
		                    		if(top_apps.indexOf(pname) == -1)
		                    			top_apps.add(pname);
		                    	}
		                    	// Clearing rendered as well sends both loadWidgetInfo and
		                    	// formatWidgetInfo down their full paths.
		                    	rendered = false;
		                    	
		                    	forcereload = true;
		                    	needsFormat = true;
		                    	dialog.dismiss();
		                    	loadWidgetInfo();
		                    	formatWidgetInfo();
	                    	}
	                    }
	                }).show();
	}
	
	/**
	 * Adds height pixels below each line it covers by lowering bottom and descent; 10 dp on a
	 * screen with two pixels per dp adds 20 px.
	 */
	static class LHSpan implements LineHeightSpan {
        private final int height;

        LHSpan(int height) {
            this.height = height;
        }

        @Override
        public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int v,
            Paint.FontMetricsInt fm) {
            fm.bottom += height;
            fm.descent += height;
        }
    }
	
	/**
	 * Redraws the ring from the current top_apps slot by slot, with long-press pinning wired.
	 */
	public void rerenderContextMenu() {
		rerenderContextMenu(top_apps, true);
	}
}
