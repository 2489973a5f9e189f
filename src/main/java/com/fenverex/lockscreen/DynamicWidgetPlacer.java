/*
 * Decides which lockscreen widget fills each numbered slot and keeps the service's shared widgets
 * list and the LayoutEngine in step. widget_positions marks each slot as pinned to a type,
 * ON_DEMAND (filled by score) or EMPTY_WIDGET, and is saved under "widget_poses" and reloaded by
 * resetState. place_all_widgets builds a fresh set: pinned slots first, then on-demand slots from
 * candidates sorted by a score that mixes a fixed rank with each widget's getWidgetPriority,
 * taking slot numbers from big, medium and small pools copied from layoutEngine.coordinateLayout.
 * do_repositioning reruns that scoring on the current list, moves widgets within the pools,
 * backfills with content widgets, sorts by pos and loads or saves per-widget positions through
 * TinyDB. Drag moves and many other operations branch on Util.isWidgetConfigurationModeEnabled().
 */
package com.fenverex.lockscreen;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.fenverex.delvvapp.RowItem;
import com.fenverex.lockscreen.LockscreenWidget.LayoutSize;
import com.fenverex.lockscreen.WidgetFactory.WidgetType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * MAX_NUM_WIDGETS, widget_priorities_by_type, widget_priorities_by_class, widget_display_names and
 * widget_names_by_type come from WidgetPlacer; the first two are read as parallel lists, so one
 * index names both a type and its class, and a lower index means a higher rank.
 */
public class DynamicWidgetPlacer extends WidgetPlacer {

    private static final String TAG = "DynamicWidgetPlacer";
    
    /**
     * Pairs a widget with its computed score; the ordering is descending, so Collections.sort puts
     * the highest score first.
     */
    public static class WidgetPriority implements Comparable {
        float priority;
        LockscreenWidget w;
        
        public int compareTo(WidgetPriority ltype) {
            // Example: this.priority 0.8 and ltype.priority 1.2 give 0.4 > 0, so 1 is returned and
            // this sorts after ltype; equal scores return 0 and the stable sort keeps their
            // insertion order.
            return ltype.priority - this.priority > 0 ? 1 : (ltype.priority - this.priority < 0 ? -1 : 0);
        }

		@Override
		public int compareTo(Object o) {
			// Raw Comparable entry point used by Collections.sort on the untyped lists; the cast
			// throws ClassCastException for any other element type.
			return this.compareTo((WidgetPriority)o);
		}
    }
    
    /**
     * Persistent store for the keys used here: "enabled_widgets", "removed_widgets",
     * "widget_poses", "num_widgets", "widget_type_<i>", "widget_pos_<i>" and the app override
     * keys.
     */
    TinyDB tinyDB;
    
    /**
     * True until loadWidgetPositions first runs; do_repositioning uses it to choose between
     * loading saved per-widget positions and saving the current ones.
     */
    boolean first = true;
    
    /**
     * One entry per slot, indexed by the same numbers as LockscreenWidget.pos (0 to 11 here);
     * resetState overwrites it from saved data when more than three names were stored.
     */
    public WidgetType[] widget_positions = new WidgetType[]{
    		WidgetType.ON_DEMAND, WidgetType.ON_DEMAND,
    		WidgetType.APP_WIDGET, WidgetType.APP_WIDGET, WidgetType.APP_WIDGET, WidgetType.APP_WIDGET,
    		WidgetType.ON_DEMAND, WidgetType.ON_DEMAND, WidgetType.ON_DEMAND,
    		WidgetType.EMPTY_WIDGET, WidgetType.EMPTY_WIDGET, WidgetType.EMPTY_WIDGET};

    
    /**
     * Replaced in resetState by every type in widget_priorities_by_type whose saved enabled flag
     * is true.
     */
    public WidgetType[] enabled_widgets = new WidgetType[] {
        WidgetType.MESSAGING_WIDGET, WidgetType.QUIET_WIDGET, WidgetType.NOTIFICATION_WIDGET,
        WidgetType.CALENDAR_WIDGET, WidgetType.TODO_WIDGET, WidgetType.MAP_WIDGET, WidgetType.WEATHER_WIDGET,
        WidgetType.MEDIA_PLAYER, WidgetType.ALARM_WIDGET, WidgetType.DINING_WIDGET, WidgetType.PHONE_WIDGET, 
        WidgetType.STATS_WIDGET, WidgetType.CONTENT_WIDGET, WidgetType.EVENTS_WIDGET, WidgetType.APP_WIDGET, 
        WidgetType.ONDEMAND_WIDGET,  WidgetType.EMPTY_WIDGET, WidgetType.GESTURE_WIDGET       
    };
    
    /**
     * Candidate types for on-demand slots; place_all_widgets trims it to types not pinned
     * elsewhere and resetState restores this full list.
     */
    public WidgetType[] on_demand_widgets = new WidgetType[] {
        WidgetType.MESSAGING_WIDGET, WidgetType.NEAR_BY, WidgetType.BATTERY_WIDGET,
        WidgetType.QUIET_WIDGET, WidgetType.NOTIFICATION_WIDGET, WidgetType.CALENDAR_WIDGET, WidgetType.TODO_WIDGET,
        WidgetType.WEATHER_WIDGET, WidgetType.MEDIA_PLAYER,  
        WidgetType.ALARM_WIDGET, WidgetType.APP_WIDGET, WidgetType.MAP_WIDGET, WidgetType.DINING_WIDGET, 
        WidgetType.PHONE_WIDGET, WidgetType.STATS_WIDGET, WidgetType.CONTENT_WIDGET,  WidgetType.ONDEMAND_WIDGET, 
        WidgetType.EVENTS_WIDGET, WidgetType.EMPTY_WIDGET
    };
    
    LockScreenService lockScreenService;
    /**
     * Slot numbers still free, split by size; find_next_avail_position takes them from the front
     * and mark_position_assigned removes a given one, so each slot is handed out at most once per
     * pass.
     */
    List available_big_positions;
    List available_medium_positions;
    List available_small_positions;
    ArrayList widgets;
    LayoutEngine layoutEngine;
    WidgetFactory mWidgetFactory;
    
    /**
     * Types of the widgets present after place_all_widgets, in list order;
     * replace_widget_in_position picks from it a type that is not currently shown.
     */
    ArrayList assigned_types_for_positions = new ArrayList();
    
    /**
     * The service fields must be copied before resetState, which reads tinyDB and layoutEngine;
     * the pools are then rebuilt from the same coordinate layout that resetState used.
     */
    DynamicWidgetPlacer(LockScreenService lockScreenService) {
    	super(lockScreenService);
        this.lockScreenService = lockScreenService;
        this.tinyDB = new TinyDB(lockScreenService);
        widgets = lockScreenService.widgets;
        layoutEngine = lockScreenService.layoutEngine;
        mWidgetFactory = lockScreenService.mWidgetFactory;
        resetState();
        available_big_positions = new ArrayList(layoutEngine.coordinateLayout.big_indices);
        available_medium_positions = new ArrayList(layoutEngine.coordinateLayout.medium_indices);
        available_small_positions = new ArrayList(layoutEngine.coordinateLayout.small_indices);
    }
    
    /**
     * Every AppWidget is taken out of the list, each slot pinned to APP_WIDGET becomes ON_DEMAND,
     * the removed widget's type is disabled in "enabled_widgets", and the slot table is saved.
     */
    private void handleAppWidgetRemoval(LockscreenWidget widget) {
    	ArrayList arr = widgets;
    	// Removing through the iterator avoids ConcurrentModificationException while walking the
    	// shared list.
    	Iterator it = widgets.iterator();
    	while(it.hasNext()) {
    		Object n = it.next();
    		if(n instanceof AppWidget) {
    			it.remove();
    		}
    	}
    	for(int i = 0; i < widget_positions.length; i++) {
    		if(widget_positions[i] == WidgetType.APP_WIDGET) {
    			widget_positions[i] = WidgetType.ON_DEMAND;
    		}
    	}
    	
    	ArrayList enabled_widget_types = tinyDB.getListBoolean("enabled_widgets");
    	// The class index of the widget doubles as the index of its enabled flag; a class missing
    	// from widget_priorities_by_class gives -1 and set throws IndexOutOfBoundsException.
    	enabled_widget_types.set(get_priority_for_widget(widget), false);
    	tinyDB.putListBoolean("enabled_widgets", enabled_widget_types);
    	// The layout is refreshed only outside an interstitial and while the view is not fully
    	// transparent.
    	if(!layoutEngine.interstitial && widget.widget_view.getAlpha() != 0) {
        	widget.widget_view.setVisibility(View.VISIBLE);
    		layoutEngine.layout_circle();
    		layoutEngine.invalidate();
    	}
    	
    	saveWidgetLayout();
    }
    
    /**
     * Adds a widget at slot pos in both the list and the layout engine; a null widget or an empty
     * list leaves everything unchanged.
     */
    private void insert_widget(int pos, LockscreenWidget widget) {

        if(widget == null) {   
            return;
        }

        if(widgets.size() > 0) {

            widget.pos = pos;
            
            // The list index is clamped by appending: with 5 entries and pos 8 the widget goes to
            // index 5 while its pos stays 8. pos equal to the size also appends, through add(pos,
            // ...).
            if(pos > widgets.size()) {
                widgets.add(widget);
            } else {
                widgets.add(pos, widget);
            }
            
            // The engine gets the widget only after the list holds it, then the view is shown, its
            // content formatted and the ring laid out again.
            layoutEngine.insert_widget(widget, pos);

            widget.widget_view.setVisibility(View.VISIBLE);
            widget.formatWidgetInfo();
            layoutEngine.layout_circle();
            layoutEngine.invalidate();
        }
    }
    
    /**
     * Returns true if the widget of this type has already been removed by the user and should not be displayed anymore
     */
    private boolean isWidgetRemoved(WidgetType type) {
    	boolean retValRemoved = false;
    	// A type missing from widget_priorities_by_type gives -1 and counts as not removed.
    	int priority = get_priority_for_widget(type);
    	if(priority != -1) {
    		
    		String widget_type_name = widget_display_names.get(priority);
    		// "removed_widgets" holds display names, so the priority index is turned into a name
    		// with widget_display_names before the lookup; a missing list also counts as not
    		// removed.
    		ArrayList<String> hidden_types = tinyDB.getListString("removed_widgets");
    		
    		int index = hidden_types != null ? hidden_types.indexOf(widget_type_name) : -1;
    		if(index != -1) {
    			retValRemoved = true;
    		} 
    		
    	}
		return retValRemoved;
    }
    
    /**
     * Settles a clash where several widgets claim slot pos: of each pair, the one with the larger
     * class index (lower rank) leaves the list and the layout. Example: indices 3 and 7 keep the
     * 3. With equal indices the argument widget leaves. Exceptions are swallowed.
     */
    private void removeLowestPriorityWidget(int pos, LockscreenWidget widget) {
        try {
            
            // Iterates over a copy because entries are removed from widgets inside the loop.
            for(LockscreenWidget w : new ArrayList<LockscreenWidget>((ArrayList<LockscreenWidget>) widgets)) {
                if(w.pos == pos) {
                    if(w != widget) {
                        if(get_priority_for_widget(w) > get_priority_for_widget(widget)) {
                            widgets.remove(w);
                            layoutEngine.removeWidget(w);
                        } else {
                            widgets.remove(widget);
                            layoutEngine.removeWidget(widget);
                        }
                    }
                }
            }
        
        } catch(Exception e) {
            
        }
    }
    
    /** The widget placed in slot pos, or null. */
    private LockscreenWidget widget_in_slot(int pos) {
        // Matches on the slot number held in pos, not on the list index.
        for(LockscreenWidget w : (ArrayList<LockscreenWidget>) widgets) {
            if(w.pos == pos) {
                return w;
            }
        }
        return null;
    }

    /**
     * old_x and old_y of -1 tell the full overload to leave the view's coordinates alone.
     */
    private void remove_and_replace_widget(int pos, LockscreenWidget widget) {
    	remove_and_replace_widget(pos, widget, -1, -1);
    }
    
    /**
     * The widget in slot pos is removed and the new one takes that slot. Exceptions
     * from the removal, such as an empty slot, are swallowed and the insertion still runs.
     * With a null widget, the entry is removed and the layout refreshed. Outside configuration
     * mode, the new widget is added only while the list holds fewer than MAX_NUM_WIDGETS entries.
     * old_x and old_y of -1 mean the view's coordinates are left alone.
     */
    private void remove_and_replace_widget(int pos, LockscreenWidget widget, int old_x, int old_y) {
        
            // Set when the slot's occupant really left the list, so a new widget can still be
            // inserted after that removal emptied the list.
            boolean removed = false;
            if(widgets.size() > 0) {
                    
                try {
                    LockscreenWidget w0 = widget_in_slot(pos);
                    removed = widgets.remove(w0);
                    layoutEngine.removeWidget(w0);

                    if(widget == null) {   
                        layoutEngine.layout_circle();
                        layoutEngine.invalidate();
                        return;
                    }

                }
                catch(Exception e) {
                    
                }
            }
        
            if(Util.isWidgetConfigurationModeEnabled()) {
        	
	            if(widget != null) {
	
	                // No MAX_NUM_WIDGETS cap applies on this configuration-mode path.
	                if(widgets.size() > 0 || removed) {
	
	                    widget.pos = pos;
	                    
	                    // pos is used as the list index only while it is inside the list;
	                    // otherwise the widget is appended, which keeps add from throwing.
	                    if(pos < widgets.size()) {
	                        widgets.add(pos, widget);
	                        
	                    } else {
	                        widgets.add(widget);
	                    }
	                    
	                    layoutEngine.insert_widget(widget, pos);
	                    
	                    
	                    if(old_x != -1 && old_y != -1) {
	                    	
		                    widget.widget_view.setX(old_x);
		                    widget.widget_view.setY(old_y);
		                    widget.widget_view.setTranslationX(0);
		                    widget.widget_view.setTranslationY(0);
		                    
		                    Log.e("LayoutEngine", "old coords: " + widget.widget_view.getX() + "," + widget.widget_view.getY());
		                    
	                    }

	                    widget.formatWidgetInfo();
	
	
	                    // As elsewhere, the ring is redrawn only outside an interstitial and while
	                    // the view is not fully transparent.
	                    if(!layoutEngine.interstitial && widget.widget_view.getAlpha() != 0) {
	                       	widget.widget_view.setVisibility(View.VISIBLE);
	                        layoutEngine.layout_circle();
	                        layoutEngine.invalidate();
	        		
	                    }
	                }
	    		}
        
        } else {
        	
        	if(widget != null) {
        		
        			// Example: with MAX_NUM_WIDGETS 9 and 9 entries left, the new widget is not
        			// added and the slot stays empty until a later fill.
        			if((widgets.size() > 0 || removed) && widgets.size() < MAX_NUM_WIDGETS) {
	
	                    widget.pos = pos;
	                    
	                    if(pos < widgets.size()) {
	                        widgets.add(pos, widget);
	                        
	                    } else {
	                        widgets.add(widget);
	                    }
	                    
	                    layoutEngine.insert_widget(widget, pos);
	                    
	                    
	                    if(old_x != -1 && old_y != -1) {
	                    	
		                    widget.widget_view.setX(old_x);
		                    widget.widget_view.setY(old_y);
		                    widget.widget_view.setTranslationX(0);
		                    widget.widget_view.setTranslationY(0);
		                    
		                    Log.e("LayoutEngine", "old coords: " + widget.widget_view.getX() + "," + widget.widget_view.getY());
		                    
	                    }

	                    widget.formatWidgetInfo();
	
	
	                    if(!layoutEngine.interstitial && widget.widget_view.getAlpha() != 0) {
	                       	widget.widget_view.setVisibility(View.VISIBLE);
	                        layoutEngine.layout_circle();
	                        layoutEngine.invalidate();
	        		
	                    }
        			}
            	}
                
        }
    }
    
    //remove the widget in a certain position and add a different one
    private void replace_widget(int pos, LockscreenWidget widget) {
        
    	// Replaces the widget in slot pos; -1 means no slot and nothing happens.
    	if(pos == -1) {
    		return;
    	}
    		
        // Work goes ahead outside configuration mode, for an ON_DEMAND slot, or when pos lies
        // beyond widget_positions; in configuration mode a pinned slot inside the table is left
        // untouched.
        if(pos != -1 && (widget == null || widget_positions == null || widget_positions.length <= pos || pos == -1 || !Util.isWidgetConfigurationModeEnabled() || widget_positions[pos] == WidgetType.ON_DEMAND )) {
            // A null widget or an empty list returns here, so this method never just empties a
            // slot.
            if(widget == null || widgets.size() == 0) {
                return;
            }
            
            // The widget in slot pos is replaced.
            LockscreenWidget w0 = widget_in_slot(pos);
            if(w0 != null) {
                widgets.remove(w0);
                layoutEngine.removeWidget(w0);
                
            }
            
            widget.pos = pos;

            // Math.min keeps the list index valid: with 4 entries and pos 7 the widget lands at
            // index 4 while its pos stays 7.
            widgets.add(Math.min(pos, widgets.size()), widget);
            layoutEngine.insert_widget(widget, pos);

            
            widget.formatWidgetInfo();

            if(!layoutEngine.interstitial && widget.widget_view.getAlpha() != 0) {
        	   widget.widget_view.setVisibility(View.VISIBLE);
                layoutEngine.layout_circle();
                layoutEngine.invalidate();
			
            }
        }     
        
        
    }
    
    /**
     * Populates empty on demand spots with content widgets
     */
    public void backfill_empty_spots() {
        // Starts from every slot number 0 to 11 and crosses off the ones widgets already hold.
        List myList = new ArrayList<Integer>(Arrays.asList(
                0, 1, 2, 3, 4, 5, 6, 
                7, 8, 9, 10, 11));
        for (LockscreenWidget el : (ArrayList<LockscreenWidget>) widgets) {
             // Boxing pos makes this List.remove(Object), dropping the value; remove(int) would
             // drop by index instead.
             myList.remove(new Integer(el.pos));
         }
        Iterator iterator = myList.iterator();
         // Free slots are visited in ascending order; free slots that are not ON_DEMAND are
         // skipped. Slots at or beyond MAX_NUM_WIDGETS are not filled.
         while (iterator.hasNext()) {
        	 int i = (Integer) iterator.next();
        	 // Only free ON_DEMAND slots are backfilled; pinned or EMPTY_WIDGET slots stay empty.
        	 if(widget_positions[i] != WidgetType.ON_DEMAND) {
        		 continue;
        	 }
        	 if (i < MAX_NUM_WIDGETS) {
        		 // null when CONTENT_WIDGET is not enabled, in which case the slot is skipped.
        		 LockscreenWidget widget = populate_content_widget();
        		 if (widget != null) {
        			 insert_widget(i, widget);
        		 }
        		 
        	 } 
         }
    }
    
    /**
     * Drops the widget from the list and the layout without touching widget_positions or any saved
     * setting, so a later fill can reuse the slot.
     */
    public void clear_widget(int pos, LockscreenWidget widget) {
        if(pos == -1) {
            return;
        }
        
        int priority = get_priority_for_widget(widget);
        WidgetType t = widget_priorities_by_type.get(priority);

        if(widget != null && widgets.size() > 0) {
            
            // indexOf uses equals, then removal is by index so just that one entry goes.
            int index = widgets.indexOf(widget);
            if(index != -1) {
                widgets.remove(index);
            }
            
            
            layoutEngine.removeWidget(widget);
            
            
        }
        
    }
    
    /**
     * Recomputes slot assignments for the current list: scores every widget, reserves pinned
     * slots, lets ON_DEMAND widgets keep or pick slots in score order, backfills free slots with
     * content, sorts the list by pos and then loads or saves positions.
     */
    public void do_repositioning() {
    	
        Log.e(TAG, "Resetting available positions for reposition_all_widgets call");
        // Pools are rebuilt from the layout on each call, so every slot starts free before the
        // marking passes below.
        available_big_positions = new ArrayList(layoutEngine.coordinateLayout.big_indices);
        available_medium_positions = new ArrayList(layoutEngine.coordinateLayout.medium_indices);
        available_small_positions = new ArrayList(layoutEngine.coordinateLayout.small_indices);
    	
        int num_displayed_widgets = MAX_NUM_WIDGETS;
        ArrayList reposition_widgets = new ArrayList();
        
        int i = 0;
        
        for(LockscreenWidget w : (ArrayList<LockscreenWidget>) widgets) {
        	//higher values for base priorities mean higher priorities
            float base_priority = (2f*(float)widget_priorities_by_type.size() - (float)get_priority_for_widget(w))/(float)widget_priorities_by_type.size() - 0.5f; 
            Log.d(TAG, "base_priority: " + base_priority + " for widget type " + w.getClass().getName());
            float dynamic_priority = w.getWidgetPriority();
            // Maps the widget's own priority onto a factor: 0 gives 0.5, 5 gives 1.0, 10 gives
            // 1.5. Example: base 1.5 with dynamic 5 scores 1.5.
            float multiplier = dynamic_priority/10f + 0.5f;
            WidgetPriority wp = new WidgetPriority();
            wp.w = w;
            wp.priority = base_priority * multiplier;
            
            Log.d(TAG, "final priority: " + wp.priority + " for widget type " + w.getClass().getName());
            
            reposition_widgets.add(wp);
            i++;
        }
        
        // Highest score first, so stronger widgets choose their slots before weaker ones.
        Collections.sort(reposition_widgets);
        
        //Mark previous position as taken
        for(int idx = 0; idx < reposition_widgets.size(); idx++) {
        	LockscreenWidget w = ((WidgetPriority) reposition_widgets.get(idx)).w;
        	if(w.pos != -1 && widget_positions[w.pos] != WidgetType.ON_DEMAND) {
        		mark_position_assigned(w.pos);
        	}
        }
        
        // Every slot not marked ON_DEMAND is reserved whether or not a widget holds it, so
        // on-demand widgets never move into pinned or EMPTY_WIDGET slots.
        for(int p = 0; p < widget_positions.length ;p++) {
        	WidgetType type = widget_positions[p];
        	if(type != WidgetType.ON_DEMAND) {
        		mark_position_assigned(p);
        	}
        }
        
        // Each ON_DEMAND widget, in score order, stays put when its current slot is still free in
        // the pool for its preferred size, and otherwise takes the next free slot; widgets with
        // pos -1 are skipped.
        for(int idx = 0; idx < reposition_widgets.size(); idx++) {
        	LockscreenWidget w = ((WidgetPriority) reposition_widgets.get(idx)).w;
        	if(w.pos != -1) {
				final WidgetType widgetType = widget_positions[w.pos];
				// The configuration-mode branch below repeats these steps.
				if(!Util.isWidgetConfigurationModeEnabled()) {
            		if(widgetType == WidgetType.ON_DEMAND && w != null) {

    					final LayoutSize layoutPosition = w.getPreferredSize();
    					Log.d(TAG, "Got preferred layout position for " + w.getClass().getName() + ": " +
    							layoutPosition);

    					// Example: a widget at slot 3 preferring MEDIUM stays if 3 is still in the
    					// medium pool; if 3 is a big slot it moves to the first free medium slot,
    					// or falls back to small and then big.
    					boolean keepPreviousPosition =
    							(layoutPosition == LayoutSize.LAYOUT_BIG && available_big_positions.contains(w.pos)) ||
    							(layoutPosition == LayoutSize.LAYOUT_MEDIUM && available_medium_positions.contains(w.pos)) ||
    							(layoutPosition == LayoutSize.LAYOUT_SMALL && available_small_positions.contains(w.pos));

    					if (keepPreviousPosition) {
    						int position = w.pos;
    						mark_position_assigned(position);
    					} else {    						
    						int position = find_next_avail_position(layoutPosition, w);
        					// With no slot left, a clash on the widget's old slot is settled by
        					// class rank before the widget is dropped below.
        					if(position == -1) {
        						if(w.pos != -1) {
        							removeLowestPriorityWidget(w.pos, w);
        						}
        					}
    						if (position != -1) {
    							if (position != w.pos) {
    								// A slot change flags the widget so its view is rendered again
    								// at the new place.
    								w.needsRender = true;
    							}
    							w.pos = position;
    						} else {

    							// Any widget left without a slot (pos -1) is dropped from the
    							// list; a copy is walked so removal is allowed.
    							for (LockscreenWidget other : new ArrayList<LockscreenWidget>((ArrayList<LockscreenWidget>) widgets)) {
    								if(other.pos == -1) {
    									widgets.remove(other);                                    
    								}
    							}

    						}
    					}
    					
    				}
    			} else {
    				
		    		if(widgetType == WidgetType.ON_DEMAND && w != null) {
		
						final LayoutSize layoutPosition = w.getPreferredSize();
						Log.d(TAG, "Got preferred layout position for " + w.getClass().getName() + ": " +
								layoutPosition);
		
						boolean keepPreviousPosition =
								(layoutPosition == LayoutSize.LAYOUT_BIG && available_big_positions.contains(w.pos)) ||
								(layoutPosition == LayoutSize.LAYOUT_MEDIUM && available_medium_positions.contains(w.pos)) ||
								(layoutPosition == LayoutSize.LAYOUT_SMALL && available_small_positions.contains(w.pos));
		
						if (keepPreviousPosition) {
							int i1 = w.pos;
							mark_position_assigned(i1);
						} else {    						
							
							
							int pos = find_next_avail_position(layoutPosition, w);
							if(pos == -1) {
								if(w.pos != -1) {
									removeLowestPriorityWidget(w.pos, w);
								}
							}
							
							if (pos != -1) {
								
								if (pos != w.pos) {
									w.needsRender = true;
								}
								w.pos = pos;
								
								
							} else {
		
								for (LockscreenWidget other_widget : new ArrayList<LockscreenWidget>((ArrayList<LockscreenWidget>) widgets)) {
									if(other_widget.pos == -1) {
										widgets.remove(other_widget);                                    
									}
								}
		
							}
						}
		
					}
		    	}
            }
        }
        
        // Leftover free slots are visited big first, then medium, then small.
        ArrayList<Integer> all_available_positions = new ArrayList(available_big_positions);
        all_available_positions.addAll(available_medium_positions);
        all_available_positions.addAll(available_small_positions);
        
        for(int k : all_available_positions) {
        	if(!Util.isWidgetConfigurationModeEnabled()) {
	            // Outside configuration mode each leftover slot below MAX_NUM_WIDGETS gets a
	            // content widget when CONTENT_WIDGET is enabled; insert_widget does nothing while
	            // the list is empty.
	            if(k < MAX_NUM_WIDGETS && Arrays.asList(enabled_widgets).contains(WidgetType.CONTENT_WIDGET)) {
	                LockscreenWidget content_widget = populate_content_widget();
	                if(content_widget != null) {
	                    insert_widget(k, content_widget);
	                    mark_position_assigned(k);
	                }
	            }
            } else {
            	if(Arrays.asList(enabled_widgets).contains(WidgetType.CONTENT_WIDGET)) {
                	mWidgetFactory.populateOnDemandWidget(lockScreenService, layoutEngine);
                }
            }
        }

        if(!Util.isWidgetConfigurationModeEnabled()) {
        	// If big slot 0 is still free and slot 6 is not in the big pool, the widget at slot 6
        	// moves to 0; outside configuration mode this applies only when slot 6 is ON_DEMAND.
        	if(available_big_positions.contains(Integer.valueOf(0)) && !available_big_positions.contains(Integer.valueOf(6))) {
            	if(widget_positions[6] == WidgetType.ON_DEMAND) {
	            	for (LockscreenWidget other : (ArrayList<LockscreenWidget>) widgets) {
	            		if(other.pos == 6) {
	            			other.pos = 0;
	            			other.needsRender = true;
	            			break;
	            		}
	            	}
	            	
            	}
        	                    
        	}        
        } else {
        	if(available_big_positions.contains(Integer.valueOf(0)) && !available_big_positions.contains(Integer.valueOf(6))) {
            	
	            	for (LockscreenWidget other : (ArrayList<LockscreenWidget>) widgets) {
	            		if(other.pos == 6) {
	            			other.pos = 0;
	            			other.needsRender = true;
	            			break;
	            		}
	            	}
	            }
        	                    
        	        
        }
        
        // Sorting by pos makes list order follow slot order, which getDisplayedIndex and the
        // widgets.get(pos) calls in override_widget and the move methods rely on.
        Collections.sort(widgets, new Comparator<LockscreenWidget>() {
        	
	        public int compare(LockscreenWidget w0, LockscreenWidget w1)
	        {
	            return (w0.pos < w1.pos ? -1 :
	                (w0.pos == w1.pos ? 0 : 1));
	        }
		
	        });
        
	        
	        
	        // The first pass restores saved positions and clears first; later passes save the
	        // positions just computed.
	        if(first) {
	            loadWidgetPositions();
	        } else {
	            saveWidgetPositions();
	        }
	        
	        // The ring is laid out only when the engine is not waiting on its own repositioning
	        // and no interstitial is showing.
	        if(!layoutEngine.needs_repositioning && !layoutEngine.interstitial) {
			    Log.d(TAG, "Calling layout_circle from reposition_all_widgets");
	            layoutEngine.layout_circle();
	            
	        }
        
    }

    /**
     * Takes and returns the first free slot for the requested size, falling back by size: BIG
     * tries big, medium, small; MEDIUM tries medium, small, big; SMALL or anything else tries
     * small, medium, big. Returns -1 when all pools are empty.
     */
    public int find_next_avail_position(LayoutSize layoutPosition, LockscreenWidget widget) {
        if(layoutPosition == LayoutSize.LAYOUT_BIG) {
            if(available_big_positions.size() > 0) {

                int pos;

                // A MessagingWidget takes the second free big slot when there are at least two:
                // with pool [0, 6] it gets 6 and leaves 0. The match is on the exact class name,
                // so subclasses fall to the first slot.
                if(available_big_positions.size() > 1 && widget.getClass().getName().equals("com.fenverex.lockscreen.MessagingWidget")) {
                    pos = (Integer) available_big_positions.get(1);
                    available_big_positions.remove(1);

                } else {
                    pos = (Integer) available_big_positions.get(0);
                    available_big_positions.remove(0);
                }
                return pos;    
            } else if(available_medium_positions.size() > 0) {
                int pos = (Integer) available_medium_positions.get(0);
                available_medium_positions.remove(0);
                return pos;
            } else if(available_small_positions.size() > 0) {
                int pos = (Integer) available_small_positions.get(0);
                available_small_positions.remove(0);
                return pos;
            }

        } 

        if(layoutPosition == LayoutSize.LAYOUT_MEDIUM) {

            if(available_medium_positions.size() > 0) {
                int pos = (Integer) available_medium_positions.get(0);
                available_medium_positions.remove(0);
                return pos;
            } else if(available_small_positions.size() > 0) {
                int pos = (Integer) available_small_positions.get(0);
                available_small_positions.remove(0);
                return pos;
            } else if(available_big_positions.size() > 0) {

                int pos;
                pos = (Integer) available_big_positions.get(0);
                available_big_positions.remove(0);

                return pos;    
            } 

        } else {
            if(available_small_positions.size() > 0) {
                int pos = (Integer) available_small_positions.get(0);
                available_small_positions.remove(0);
                return pos;
            } else if(available_medium_positions.size() > 0) {
                int pos = (Integer) available_medium_positions.get(0);
                available_medium_positions.remove(0);
                return pos;
            } else if(available_big_positions.size() > 0) {

                int pos;
                pos = (Integer) available_big_positions.get(0);
                available_big_positions.remove(0);

                return pos;    
            } 
        }    
        return -1;
    }
    
    /**
     * Returns the list index, not the slot number, of the first widget that is an instance of t's
     * class; a type missing from the priority list makes get(-1) throw.
     */
    @Override
    public int getDisplayedIndex(WidgetType t) {
        
        int priority = get_priority_for_widget(t);
        Class c = widget_priorities_by_class.get(priority);
        
        if(widgets != null) {
            for(int i = 0; i < widgets.size(); i++) {
                Object o = widgets.get(i);
                if(c.isInstance(o)) {
                    return i;
                }
            }
        }
        
        return -1;
        
    }
    
    @Override
    public int getPosition(WidgetType t) {
        
        for(int i = 0; i < widgets.size(); i++) {
            Object o = widgets.get(i);
            if(o instanceof ContentWidget) {
                return i;
            }
        }
        
        return -1;
        
    }
    
    @Override
    public int get_priority_for_widget(LockscreenWidget widget) {
    	// Exact class lookup, so a subclass not listed itself gives -1.
    	return widget_priorities_by_class.indexOf(widget.getClass());
    }
    
    @Override
    public int get_priority_for_widget(WidgetType t) {
        return widget_priorities_by_type.indexOf(t);
    }
    
    public WidgetType get_type_of_widget(LockscreenWidget widget) {
    	int priority = get_priority_for_widget(widget);
    	// Relies on the class and type lists sharing indices; an unknown class gives -1 and get
    	// throws.
    	WidgetType t = widget_priorities_by_type.get(priority);
    	return t;
    }
    
    /*
     * Just remove the pointer to the widget from the activity, but do not remove it from our widgets array
     */
    public void hide_widget(int pos, LockscreenWidget widget) {
        // The widget keeps its entry and pos in the list, so repositioning still counts it, while
        // its view leaves the layout and is set GONE when visible outside an interstitial.
        if(pos == -1) {
            return;
        }

        if(widget != null && widgets.size() > 0) {
                        
            layoutEngine.removeWidget(widget);
            
            if(!layoutEngine.interstitial && widget.widget_view.getAlpha() != 0) {
                widget.widget_view.setVisibility(View.GONE);
                layoutEngine.layout_circle();
                layoutEngine.invalidate();
			
            }                                          
            
        }
        
    }
    
    @Override
	public boolean isAlreadyDisplayed(WidgetType t) {
        boolean retval = false;
        
        int priority = get_priority_for_widget(t);
        Class c = widget_priorities_by_class.get(priority);
        
        
        for(int i = 0; i < widgets.size(); i++) {
            Object o = widgets.get(i);
            if(c.isInstance(o)) {
                retval = true;
                break;
            }
        }
        
        
        return retval;
        
    }
    
    public WidgetType[] loadWidgetLayout() {
        List<String> widget_poses = tinyDB.getListString("widget_poses");
        
        // Fewer than four saved names leaves the table as it is; otherwise one saved name is read
        // per slot, so a shorter saved list throws IndexOutOfBoundsException.
        if(widget_poses.size() > 3) {
            int j = 0;
            for(WidgetType t : widget_positions) {
                String s = widget_poses.get(j);
                // "Auto Assigned" stands for ON_DEMAND; any other name is looked up in
                // widget_display_names, and an unknown name gives -1 and makes get throw.
                if(s.equals("Auto Assigned")) {
                    widget_positions[j] = WidgetType.ON_DEMAND;   
                } else {
                    widget_positions[j] = widget_priorities_by_type.get(widget_display_names.indexOf(s));
                    
                }
                j++;
            }
        }
        
        return widget_positions;
    }
    
    /**
     * Returns true if the saved positions were applied to all widgets
     */
    public boolean loadWidgetPositions() {
    	try {
	    	
	    	// Cleared before any return, so do_repositioning saves rather than loads from now on
	    	// even when nothing was restored.
	    	first = false;
	    	int num_widgets = tinyDB.getInt("num_widgets", 0);
	        boolean widget_load_error = false;
	        // No saved count means positions were never saved; current positions stay untouched
	        // and false is returned.
	        if(num_widgets == 0) {
	        	return false;
	        }
	        
	        List<String> widget_types = new ArrayList();
	        List<Integer> widget_indices = new ArrayList();
	        
	        ArrayList curr_widget_pos = new ArrayList();
	        
	        // Current slots are remembered and every widget is marked unplaced, so the matching
	        // below can tell which widgets already have a saved slot.
	        for(LockscreenWidget w : (ArrayList<LockscreenWidget>)widgets) {
	        	curr_widget_pos.add(w.pos);
	        	w.pos = -1;
	        }
	        
	        for(int i = 0; i < num_widgets; i++) {
	            String widget_type = tinyDB.getString("widget_type_"+i);
	            // A missing position key defaults to slot 0.
	            int widget_index = tinyDB.getInt("widget_pos_"+i, 0);
	            widget_types.add(widget_type);
	            widget_indices.add(widget_index);
	        }
	        
	        
	        for(int i = 0; i < widget_types.size(); i++) {
	            String widget_type = widget_types.get(i);
	            int widget_index = widget_indices.get(i);
	            boolean found_widget = false;
	            //try to find a widget of this type
	            
	            for(LockscreenWidget w: (ArrayList<LockscreenWidget>)widgets) {
	            	Log.d(TAG, "Load widgets - " + w.pos + "," + w.getClass().getName() + "," + widget_type);
	            	// Each saved entry claims the first still-unplaced widget of that exact class,
	            	// so two saved entries of one class go to two different widgets.
	            	if(w.pos == -1 && w.getClass().getName().equals(widget_type)) {
	            		found_widget = true;
	            		w.pos = widget_index;
	            		break;
	            	}
	            }
	            
	            if(!found_widget) {
	            	Log.d(TAG, "Load widgets - Could not find widget of type " + widget_type);
	            }
	        }
	        
	        for(LockscreenWidget w: (ArrayList<LockscreenWidget>)widgets) {
	            if(w.pos == -1) {
	            	//not all widgets have been assigned positions
	                Log.d(TAG, "Load widgets - missing widget position in saved data");
	            	widget_load_error = true;
	            	break;
	            }
	        }
	        
	        // Restore is all or nothing. Example: saved Weather@2 and Calendar@5 with widgets
	        // Calendar, Weather and Clock leaves Clock at -1, so all three get their old slots
	        // back.
	        if(widget_load_error) {
	        	
	        	Log.d(TAG, "Restoring positions");
	        	int j = 0;

	            for(LockscreenWidget w : (ArrayList<LockscreenWidget>) widgets) {
	            	w.pos = (Integer) curr_widget_pos.get(j);
	                j++;
	            }
	            
	        }
	        
	        return !widget_load_error;
    	
    	} catch(Exception e) {
            Log.e(TAG, "Error: " + e.getMessage());
            e.printStackTrace();
        }
        
        return false;
    }    
    
    /**
     * Removes the slot from whichever pool holds it; a slot in no pool is ignored.
     */
    public void mark_position_assigned(int pos) {
        if(available_big_positions.contains(pos)) {
            // Boxing forces remove(Object); contains(pos) above autoboxes to the same value.
            available_big_positions.remove(new Integer(pos));
        } else if(available_medium_positions.contains(pos)) {
            available_medium_positions.remove(new Integer(pos));
        } else if(available_small_positions.contains(pos)) {
            available_small_positions.remove(new Integer(pos));
        }
    }
    
    /**
     * Moves the widget in slot pos0 to slot pos1, pins pos1 to type, leaves an empty placeholder
     * at pos0 and carries any app override along with it.
     */
    public void moveAppWidget(int pos0, int pos1, WidgetType type, boolean is_mapwidget, boolean is_phonewidget, LockscreenWidget widget) {
		//clear any translation offsets on the dragged view
		float x0 = widget.widget_view.getX();
		float y0 = widget.widget_view.getY();
		widget.widget_view.setX(x0);
        widget.widget_view.setY(y0);
        widget.widget_view.setTranslationX(0);
        widget.widget_view.setTranslationY(0);
        
        if(pos1 != -1) {
        	// pos1 is used as a list index here, which names slot pos1 only while the list is
        	// sorted by pos with one widget for each lower slot.
        	LockscreenWidget w0 = (LockscreenWidget) widgets.get(pos1);
        	widgets.remove(pos1);
        	layoutEngine.removeWidget(w0);

        }
		
        for(LockscreenWidget w : (ArrayList<LockscreenWidget>)widgets) {
			if(w.pos == pos0) {
				w.needsRender = true;
			    w.pos = pos1;
			}
		}
        
        //move the app override if any
        String app_override0 = tinyDB.getString("app_override_"+pos0 + "_" + pos0);
        if(app_override0 != null && app_override0.length() > 0) {
                    	
            tinyDB.putString("app_override_"+pos1 + "_" + pos1, app_override0);    
                    	
        }
        
        //move the auto assigned app override if any
        String app_override_auto_assign = tinyDB.getString("app_override_auto_assign"+pos0 + "_" + pos0);
        if(app_override_auto_assign != null && app_override_auto_assign.length() > 0) {
                    	
            tinyDB.putString("app_override_auto_assign"+pos1 + "_" + pos1, app_override_auto_assign);    
                    	
        }
       
		// A pinned source slot becomes EMPTY_WIDGET and an on-demand one stays ON_DEMAND; either
		// way an empty placeholder is inserted there.
		if(widget_positions[pos0] != WidgetType.ON_DEMAND) {
			widget_positions[pos0] = WidgetType.EMPTY_WIDGET;
		} else {
			widget_positions[pos0] = WidgetType.ON_DEMAND;
		}
		insert_widget(pos0, mWidgetFactory.populateEmptyWidget(lockScreenService, layoutEngine));

		
        // The target slot is pinned to the moved type and the slot table is saved before the list
        // is re-sorted.
        widget_positions[pos1] = type;
        
        saveWidgetLayout();

        Collections.sort(widgets, new Comparator<LockscreenWidget>() {
            
        	public int compare(LockscreenWidget w0, LockscreenWidget w1)
            {

                return (w0.pos < w1.pos ? -1 :
                    (w0.pos == w1.pos ? 0 : 1));
            }

        });


        if(!layoutEngine.needs_repositioning && !layoutEngine.interstitial) {
		    Log.d(TAG, "Calling layout_circle from moveGeneralWidget");
            layoutEngine.layout_circle();

        }
        
        // Only one source key is cleared: the manual override if it was set, otherwise the
        // auto-assigned one.
        if(app_override0 != null && app_override0.length() > 0) {
            tinyDB.putString("app_override_"+pos0 + "_" + pos0, "");
        } else if(app_override_auto_assign != null && app_override_auto_assign.length() > 0) {
            tinyDB.putString("app_override_auto_assign"+pos0 + "_" + pos0, "");
        }
	}
	
	/**
	 * Same move as moveAppWidget without the override keys; the target occupant is removed only
	 * when pos1 is a valid list index, and moved widgets are flagged for both rendering and
	 * formatting.
	 */
	public void moveGeneralWidget(int pos0, int pos1, WidgetType type, boolean is_mapwidget, boolean is_phonewidget, LockscreenWidget widget) {
        
        if (pos1 != -1 && (pos1 < widgets.size())) {
            LockscreenWidget w0 = (LockscreenWidget) widgets.get(pos1);
            widgets.remove(pos1);
            layoutEngine.removeWidget(w0);
        }

		
        for (LockscreenWidget w : (ArrayList<LockscreenWidget>) widgets) {
			if (w.pos == pos0) {

                w.needsRender = true;
			    w.needsFormat = true;
				w.pos = pos1;

                float x0 = w.widget_view.getX();
                float y0 = w.widget_view.getY();
                w.widget_view.setX(x0);
                w.widget_view.setY(y0);
                // Clearing translation drops any drag offset left on the view.
                w.widget_view.setTranslationX(0);
                w.widget_view.setTranslationY(0);
			}
		}
        if (widget_positions[pos0] != WidgetType.ON_DEMAND) {
            widget_positions[pos0] = WidgetType.EMPTY_WIDGET;
        } else {
            widget_positions[pos0] = WidgetType.ON_DEMAND;
        }
		insert_widget(pos0,
                mWidgetFactory.populateEmptyWidget(lockScreenService, layoutEngine));
		
        widget_positions[pos1] = type;
        saveWidgetLayout();

        Collections.sort(widgets, new Comparator<LockscreenWidget>() {
            
            public int compare(LockscreenWidget w0, LockscreenWidget w1)
            {

                return (w0.pos < w1.pos ? -1 : 
                    (w0.pos == w1.pos ? 0 : 1));
            }

        });


        if(!layoutEngine.needs_repositioning && !layoutEngine.interstitial) {
		    Log.d(TAG, "Calling layout_circle from moveGeneralWidget");
            layoutEngine.layout_circle();
        
        }
        
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one; the dragged widget is reformatted one second later, after the layout pass.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                widget.formatWidgetInfo();
            }
        }, 1000);
        
	}
    
	/**
	 * A move is allowed only into a slot that is ON_DEMAND or EMPTY_WIDGET and only for a concrete
	 * type; returns true when a move ran.
	 */
	public boolean move_widget_in_position_widgetconfigmode(int pos0, int pos1, WidgetType type, boolean is_mapwidget, boolean is_phonewidget, LockscreenWidget widget) {
		
		boolean returnVal = false;
	   if(widget_positions[pos1] != WidgetType.ON_DEMAND && widget_positions[pos1] != WidgetType.EMPTY_WIDGET) {
		   return returnVal;
	   } 
	   
	   // ON_DEMAND and ONDEMAND_WIDGET name no concrete widget, so they cannot be pinned by
	   // dragging.
	   if((type == WidgetType.ON_DEMAND) || (type == WidgetType.ONDEMAND_WIDGET)) {
		   return returnVal;
	   } 
	   else if(type == WidgetType.APP_WIDGET) {
		   moveAppWidget(pos0, pos1, type, is_mapwidget, is_phonewidget, widget);
		   returnVal = true;
	   }
	   else {
		   moveGeneralWidget(pos0, pos1, type, is_mapwidget, is_phonewidget, widget);
		   returnVal = true;
	   }
	   
	   return returnVal;
	}
	
	/**
	 * Shows a widget of type t and returns the slot used, or -1. An already shown widget is
	 * refreshed in place; otherwise the first free slot is filled, and failing that the
	 * lowest-ranked on-demand widget is replaced. Any exception also gives -1.
	 */
	@Override
	public int override_widget(WidgetType t) {
	    
	    //first find an unused widget from around the spots
	    //if we find one, place the widget directly
	    //if not just place the lowest priority widget currently defined
	    
	    int pos = -1;
	    
	    try {
	    
	    	Log.d("WidgetPlacer", "override_widget called for type " + t);
	    	
	    	if(!Arrays.asList(enabled_widgets).contains(t)) {
	        	return pos;
	        }
	    	
	    	if(isWidgetRemoved(t)) {
	    		return pos;
	    	}
	    	
		    if(widgets == null) {
		        return pos;
		    }
		    
		    // A list index; it is used as the slot number because the list is kept sorted by pos.
		    pos = getDisplayedIndex(t);
		    Log.e("FeedFetcher", "Displayed index is " + pos);
			    
			if(pos != -1) {
			
				((LockscreenWidget) widgets.get(pos)).loadWidgetInfo();
			    ((LockscreenWidget) widgets.get(pos)).formatWidgetInfo();
				
			    Log.d("WidgetPlacer", "existing widget of type " + t + " found in position " + pos);

			    return pos;
			} else {
			    
			    int i = 0;
	
			    // Free slots are ordered with 6 second, so slot 6 is preferred over slots 1 to 5
			    // once 0 is taken.
			    List myList = new ArrayList<Integer>(Arrays.asList(
                        0, 6, 1, 2, 3, 4, 5, 
                        7, 8, 9, 10, 11));
	            for (LockscreenWidget el : (ArrayList<LockscreenWidget>) widgets) {
	                 myList.remove(new Integer(el.pos));
	             }
	            
	            // Only the first free slot is checked; if it fails the test below, the code falls
	            // through to replacement.
	            if(myList.size() > 0) {
		            Integer a1 = (Integer) myList.get(0);
		            // && binds tighter than ||, so this reads: a1 below MAX_NUM_WIDGETS, and
		            // either the slot is ON_DEMAND or configuration mode is on.
		            if(a1 < MAX_NUM_WIDGETS && widget_positions[a1] == WidgetType.ON_DEMAND
		            		|| 
		            		a1 < MAX_NUM_WIDGETS && Util.isWidgetConfigurationModeEnabled()) {
		            	
		            	override_widget_in_position(a1, t, true);
		                return a1;
		            } 
	            }
	            
			    // Walks the list by index, treating index i as slot i, and keeps the ON_DEMAND
			    // entry with the largest class index. Example: indices [2, 9, 4] on ON_DEMAND
			    // slots give pos 1. A widget with index -1 is never picked.
			    int lowest_priority = -1;
			    for(LockscreenWidget w : (ArrayList<LockscreenWidget>)widgets) {
			    	int priority = get_priority_for_widget(w);
			    	if(priority > lowest_priority) {
			    		if(i < widget_positions.length) {
			    			if(widget_positions[i] == WidgetType.ON_DEMAND) {
				    			lowest_priority = priority;
				    			pos = i;
			    			}
			    		}
			    	}
			    	i++;
			    }
			    
			    Log.d("WidgetPlacer", "overriding old widget found in position " + pos);
			}
			    
		    // When nothing was found pos is still -1, and replace_widget ignores that slot.
		    override_widget_in_position(pos, t);
	    } catch(Exception e) {
	        pos = -1;
	    }
	    
	    return pos;
	}
	
	@Override
	public void override_widget_in_position(int pos, WidgetType t) {
	    override_widget_in_position(pos, t, false, false);
	}
	
	@Override
	public void override_widget_in_position(int pos, WidgetType t, boolean forceInsert) {
		override_widget_in_position(pos, t, forceInsert, false);
	}
	
	/**
	 * forceInsert wins over forceRemoveAndReplace; with neither, replace_widget is used. The
	 * type's saved enabled flag gates everything, and a type missing from the priority list makes
	 * get(-1) throw.
	 */
	public void override_widget_in_position(int pos, WidgetType t, boolean forceInsert, boolean forceRemoveAndReplace) {
		if(Util.isWidgetConfigurationModeEnabled()) {
			return;
		}
		ArrayList enabled_widget_types = tinyDB.getListBoolean("enabled_widgets");
        boolean enabled = (Boolean) enabled_widget_types.get(widget_priorities_by_type.indexOf(t));
        if(!enabled) {
            return; 
        }
        
            if(t == WidgetType.EVENTS_WIDGET) {

                LockscreenWidget w0 = populate_event_widget();
                if(forceInsert) {
                    insert_widget(pos, w0);
                } else if(forceRemoveAndReplace) {
                	remove_and_replace_widget(pos, w0);
                } else {
                    replace_widget(pos, w0);
                }

            }
            else if(t == WidgetType.DINING_WIDGET && LockScreenService.isItLunchTime()) {
                
                LockscreenWidget w0 = populate_dining_widget();
                if(forceInsert) {
                    insert_widget(pos, w0);
                } else if(forceRemoveAndReplace) {
                	remove_and_replace_widget(pos, w0);
                } else {
                    replace_widget(pos, w0);
                }
            } else if(!(t == WidgetType.MEDIA_PLAYER && isAlreadyDisplayed(WidgetType.MEDIA_PLAYER))) {
            	
            	LockscreenWidget w0;
            	
            	if(!Util.isWidgetConfigurationModeEnabled()) {
            		w0 = mWidgetFactory.populateWidget(lockScreenService, layoutEngine, t, false);	
            	} else {
            		w0 = mWidgetFactory.populateOnDemandWidget(lockScreenService, layoutEngine);
            	}
                   
                if(w0 == null) {
                	Log.d("WidgetPlacer", "Calling replace_widget at position " + pos + " with null widget - force remove set to " + forceRemoveAndReplace);
                } else {
                	Log.d("WidgetPlacer", "Calling replace_widget at position " + pos + " with widget " + w0.getClass().getName());
                }
                
                if(forceInsert) {
                    insert_widget(pos, w0);
                } else if(forceRemoveAndReplace) {
                	remove_and_replace_widget(pos, w0);
                } else {
                    replace_widget(pos, w0);
                }
            }
	}
	
	/**
	 * Builds a widget for type w with configuration-mode builders and places it by the same flag
	 * rules; a null w leaves w0 null, so insert and replace do nothing while remove-and-replace
	 * just empties the slot.
	 */
	public void override_widget_in_position_widgetconfigmode(int pos, WidgetType w, boolean forceInsert, boolean forceRemoveAndReplace) {
        
        LockscreenWidget w0 = null;
        
        if(w == WidgetType.CONTENT_WIDGET) {
            w0 = populate_content_widget();
        }
        else if(w == WidgetType.EVENTS_WIDGET) {
            w0 = populate_event_widget();
        } else if(w == WidgetType.DINING_WIDGET) {
            w0 = populate_dining_widget();
        } else if((w == WidgetType.ON_DEMAND)) {
        	w0 = mWidgetFactory.populateOnDemandWidget(lockScreenService, layoutEngine);
        } else if((w == WidgetType.EMPTY_WIDGET)) {
        	w0 = mWidgetFactory.populateEmptyWidget(lockScreenService, layoutEngine);
        } else if(w == WidgetType.ON_DEMAND && Util.isWidgetConfigurationModeEnabled()) {
        	w0 = mWidgetFactory.populateOnDemandWidget(lockScreenService, layoutEngine);
        } else if (w != null) {
        	w0 = mWidgetFactory.populateWidget(lockScreenService, layoutEngine, w, true);
        }
        
        if (forceInsert) {
            insert_widget(pos, w0);
        } else if(forceRemoveAndReplace){
        	remove_and_replace_widget(pos, w0);
        } else {
            replace_widget(pos, w0);
        }
	}
	
	public void override_widget_withother(int pos, LockscreenWidget w) {
		
	}
	
	/**
	 * Adds a full set to widgets in three phases: candidate widgets are built and scored, pinned
	 * slots are filled from widget_positions, then ON_DEMAND slots take candidates in score order
	 * with content widgets as backfill. The pools must be fresh, as resetState leaves them.
	 */
	@Override
	public void place_all_widgets() {
        
		Log.e("KTK", "Place all widgets" );
		long nstime=System.currentTimeMillis();
		Log.e("DWP", "start time: " + nstime);
		
        //Get the widget types
		ArrayList created_widgets = new ArrayList();
	    List enabled_types = Arrays.asList(enabled_widgets);
        int num_displayed_widgets = MAX_NUM_WIDGETS;
        
        List onDemandWidgets = new ArrayList(Arrays.asList(on_demand_widgets));
        //Get rid of stuff that user is already using
        List<String> hidden_types = tinyDB.getListString("removed_widgets");
        // Types pinned in any slot are dropped from the candidates so they are not built twice;
        // CONTENT_WIDGET stays because it may repeat. In configuration mode a pinned type the user
        // removed stays a candidate.
        for(WidgetType w : widget_positions) {
        	if((w != WidgetType.ON_DEMAND) && (w != WidgetType.CONTENT_WIDGET)) {
        	    if(!Util.isWidgetConfigurationModeEnabled() || !isWidgetRemoved(w)) onDemandWidgets.remove(w);   
        	} 
        }
    
        Log.e("DWP", "mark 2 time: " + (System.currentTimeMillis() - nstime));
        // The trimmed list replaces the field, so replace_widget_in_position later sees only these
        // candidates until resetState restores the full list.
        on_demand_widgets = new WidgetType[onDemandWidgets.size()];
        onDemandWidgets.toArray(on_demand_widgets);
                
		if(!Util.isWidgetConfigurationModeEnabled()) {
            for(int i = 0; i < on_demand_widgets.length; i++) {
                if(enabled_types.contains(on_demand_widgets[i]) && !isWidgetRemoved(on_demand_widgets[i])) {
                    if(on_demand_widgets[i] == WidgetType.CONTENT_WIDGET) {    
                        LockscreenWidget w0 = populate_content_widget();
                        if(w0 != null) {
                            created_widgets.add(w0);
                        }

                    } else if(
                            (on_demand_widgets[i] == WidgetType.EVENTS_WIDGET) && isItWeekend() && (Math.random() < 0.1)) {

                        LockscreenWidget w0 = populate_event_widget();
                        if(w0 != null) {
                            created_widgets.add(w0);
                        }
                    }
                    else if((on_demand_widgets[i] == WidgetType.DINING_WIDGET) && LockScreenService.isItLunchTime() && (Math.random() < 0.1)) {
                            // As for a pinned dining slot: the card takes a listing when the search answers.
                            if(lockScreenService.mYelpItem == null || lockScreenService.mYelpItem.size() == 0) {
                                lockScreenService.requestYelp();
                            }

                            LockscreenWidget w0 = populate_dining_widget();
                            if(w0 != null) {
                                created_widgets.add(w0);
                            }


                    } else {                

                        LockscreenWidget widget = mWidgetFactory.populateWidget(lockScreenService, layoutEngine, on_demand_widgets[i], false);

                        if(widget != null) {
                            created_widgets.add(widget);
                        }

                    }

                }
            }
        } else {
            // In configuration mode each candidate entry yields one on-demand placeholder,
            // whatever its type.
            for(int i = 0; i < on_demand_widgets.length; i++) {
            	LockscreenWidget widget = mWidgetFactory.populateOnDemandWidget(lockScreenService, layoutEngine);
                if(widget != null) {
                    created_widgets.add(widget);
                }
            }
        }
		Log.e("DWP", "mark 2 time: " + (System.currentTimeMillis() - nstime));
        ArrayList wp_arr = new ArrayList();
        
        int i = 0;
        
        for(LockscreenWidget w : (ArrayList<LockscreenWidget>) created_widgets) {
			// Same score as in do_repositioning: fixed rank times a factor from the widget's own
			// priority.
			float base_priority =
					(2f * (float) widget_priorities_by_type.size() - (float) get_priority_for_widget(w))
							/ (float) widget_priorities_by_type.size() - 0.5f;
			Log.d(TAG, "base_priority: " + base_priority + " for widget type " +
					w.getClass().getName());

			float dynamic_priority = w.getWidgetPriority();
			float multiplier = 0.5f + dynamic_priority/10f;

			WidgetPriority wp = new WidgetPriority();
			wp.w = w;
			wp.priority = base_priority * multiplier;

			wp_arr.add(wp);
			i++;
        }

        //sort them
        Collections.sort(wp_arr);
        Log.e("DWP", "mark 3 time: " + (System.currentTimeMillis() - nstime));
        
        //use the above sorting mechanism to select widgets in the order of priority
        
        int k = 0;
        ArrayList population_classes = new ArrayList();


		// Pinned slots below MAX_NUM_WIDGETS are filled first; a built widget takes slot i
		// directly and leaves the pools.
		for(i = 0; i < num_displayed_widgets; i++) {
            WidgetType t = widget_positions[i];
            // A skipped pinned slot (disabled or removed type) is not marked, so it stays free in
            // the pools and an on-demand widget may take it below.
            if((t == WidgetType.ON_DEMAND) || (!enabled_types.contains(t)) || isWidgetRemoved(t)) continue; //don't fill in the widget if specified ondemand or not enabled by the user
        
	            LockscreenWidget w0 = null;

	            if(t == WidgetType.EVENTS_WIDGET) {
	                w0 = populate_event_widget();

	            } else if(t == WidgetType.CONTENT_WIDGET) {
	            	w0 = populate_content_widget();

	            } else if(t == WidgetType.DINING_WIDGET) {
	                if(lockScreenService.mYelpItem == null || lockScreenService.mYelpItem.size() == 0) {
	                    lockScreenService.requestYelp();
	                }

	               w0 = populate_dining_widget();
	               Log.e("Dining Widget", "Tr Dining from here " + w0);
	            } else if(t == WidgetType.EMPTY_WIDGET && Util.isWidgetConfigurationModeEnabled()) {
	            	w0 = mWidgetFactory.populateEmptyWidget(lockScreenService, layoutEngine);
	            } else {
					Log.e("DWP", "inner widget populate loop time: " + (System.currentTimeMillis() - nstime));
					w0 = mWidgetFactory.populateWidget(lockScreenService, layoutEngine, t, true);
					Log.e("DWP", "inner widget populate done loop time: " + (System.currentTimeMillis() - nstime));
	            }

	            if(w0 != null) {

	                w0.pos = i;
	                mark_position_assigned(i);
	                widgets.add(w0);
	                
	                Log.e("DWP", "inner widget mark time: " + (System.currentTimeMillis() - nstime));
	                
	                // Classes of pinned widgets are recorded so candidates of the same class are
	                // skipped; ContentWidget is exempt because several may be shown.
	                if(w0.getClass() != ContentWidget.class) {
	                    population_classes.add(w0.getClass());
	                }
	                
	                Log.e("DWP", "inner widget add time: " + (System.currentTimeMillis() - nstime));
	                
	                Log.d("WidgetPlacer", "adding widget of type " + t + " to position " + i);

	            } else {
	            	// The slot is reserved even when the widget could not be built, so on-demand
	            	// widgets do not move into it.
	            	mark_position_assigned(i);
	            }
	        
        }
        
        ArrayList probable_content_widgets = new ArrayList();

		Log.e("DWP", "mark 4 time: " + (System.currentTimeMillis() - nstime));
        
		Iterator it = wp_arr.iterator();
        while(it.hasNext()) {
            WidgetPriority wp = (WidgetPriority) it.next();
            // Kept in score order, so probable_content_widgets.get(j) is the j-th best remaining
            // candidate.
            if(!population_classes.contains(wp.w.getClass())) {
                probable_content_widgets.add(wp.w);
            }
        }

		//Now fill in other widgets
		int j = 0;
		if(!Util.isWidgetConfigurationModeEnabled()) {
            // One draw per ON_DEMAND slot index below MAX_NUM_WIDGETS, but the slot comes from the
            // pools by preferred size, not from i. Example: MAX 9 with ON_DEMAND at 0, 1, 6, 7 and
            // 8 gives five draws.
            for(i = 0; i < num_displayed_widgets; i++) {
                WidgetType t = widget_positions[i];
                if(t != WidgetType.ON_DEMAND) continue; //already assigned

                int n = probable_content_widgets.size();
                LockscreenWidget w = null;

                if(j < n) {
                    w = (LockscreenWidget) probable_content_widgets.get(j);
                    j++;
                    if (w != null) {

                        LayoutSize layout_position = w.getPreferredSize();
                        Log.d(TAG, "Got preferred layout position for " + w.getClass().getName() + ": " + layout_position);
                        int pos = find_next_avail_position(layout_position, w);

                        // A widget that finds no free slot is not added.
                        if(pos != -1) {
                            w.pos = pos;
                            widgets.add(w);
                        }

                    }
                } else if(enabled_types.contains(WidgetType.CONTENT_WIDGET)) {
                	LockscreenWidget content_widget = populate_content_widget();
                	if(content_widget != null) {

                        LayoutSize layout_position = content_widget.getPreferredSize();
                        Log.d(TAG, "Got preferred layout position for " + content_widget.getClass().getName() + ": " + layout_position);
                        int pos = find_next_avail_position(layout_position, content_widget);
                                                
                		if(pos != -1) {
	                		content_widget.pos = pos;
	                		widgets.add(content_widget);
                		}
		               
		            }
                }


            }
        } 
        else {
            for(i = 0; i < num_displayed_widgets; i++) {
                WidgetType t = widget_positions[i];
                if(t != WidgetType.ON_DEMAND) continue; //already assigned

                int n = probable_content_widgets.size();
                LockscreenWidget w = null;

                if(j < n) {
                    w = (LockscreenWidget) probable_content_widgets.get(j);
                    j++;
                    if (w != null) {

                        LayoutSize layout_position = w.getPreferredSize();
                        Log.d(TAG, "Got preferred layout position for " + w.getClass().getName() + ": " + layout_position);
                        int pos = find_next_avail_position(layout_position, w);

                        if(pos != -1) {
                            w.pos = pos;
                            widgets.add(w);
                        }

                    }
                } else if(enabled_types.contains(WidgetType.ONDEMAND_WIDGET)) {
                	LockscreenWidget content_widget = mWidgetFactory.populateOnDemandWidget(lockScreenService, layoutEngine);
                	if(content_widget != null) {
                		
                        LayoutSize layout_position = content_widget.getPreferredSize();
                        Log.d(TAG, "Got preferred layout position for " + content_widget.getClass().getName() + ": " + layout_position);
                        int pos = find_next_avail_position(layout_position, content_widget);
                                                
                		if(pos != -1) {
	                		content_widget.pos = pos;
	                		widgets.add(content_widget);
                		}
		               
		            }
                }


            }
        }

		Log.e("DWP", "mark 5 time: " + (System.currentTimeMillis() - nstime));

        // Sorted by slot so list order matches slot order before positions are loaded.
        Collections.sort(widgets, new Comparator<LockscreenWidget>() {
            
            public int compare(LockscreenWidget w0, LockscreenWidget w1)
            {

                return (w0.pos < w1.pos ? -1 : 
                    (w0.pos == w1.pos ? 0 : 1));
            }

        });
        
        // On the first build, saved positions replace the computed ones only if they cover every
        // widget.
        if(first) {
        	Log.d(TAG, "Load widget positions called.");
            loadWidgetPositions();
        }
        
        it = widgets.iterator();
        while(it.hasNext()) {
            LockscreenWidget otherw = (LockscreenWidget) it.next();
            // Appends, so the list keeps growing across builds unless resetState has cleared it.
            assigned_types_for_positions.add(get_type_for_widget(otherw));
            Log.d(TAG, "Widget in pos " + otherw.pos + " " + otherw.getClass().getName());
        }


		Log.e("DWP", "end time: " + (System.currentTimeMillis() - nstime));
    }

    /**
     * Builds a content widget from a row not yet used by this service, or returns null when
     * CONTENT_WIDGET is disabled.
     */
    @Override
	public LockscreenWidget populate_content_widget() {
        LockscreenWidget w0 = null;
        if(Arrays.asList(enabled_widgets).contains(WidgetType.CONTENT_WIDGET)) {
            RowItem rowItem = null;
            //choose an item of content at random
            int k = (int) (Math.random() * (lockScreenService.mRows.size()/2));
            while(rowItem == null && (k < lockScreenService.mRows.size())) {
                rowItem = (RowItem) lockScreenService.mRows.get(k);
                // A row is taken only if no other widget used it and it has a description; the
                // taken row is recorded in rows_used so later calls skip it.
                if(!lockScreenService.rows_used.contains(rowItem) && rowItem.description != null) {
                    lockScreenService.rows_used.add(rowItem);
                } else {
                    rowItem = null;
                }
                k++;
            }
            w0 = mWidgetFactory.populateWidget(lockScreenService, layoutEngine, WidgetType.CONTENT_WIDGET, rowItem, null);

        }
        return w0;
    }
	
	/**
	 * Removes a widget the user dismissed and records it so it is not shown again: on-demand slots
	 * disable the type, pinned slots turn EMPTY_WIDGET and the type's display name joins
	 * "removed_widgets". The slot table is then saved and reloaded.
	 */
	public void remove_widget(int pos, LockscreenWidget widget) {

        if(pos == -1) {
            return;
        }
        
        int priority = get_priority_for_widget(widget);
        WidgetType t = widget_priorities_by_type.get(priority);
        List enabled_types = Arrays.asList(enabled_widgets);
        List en_types = new ArrayList(enabled_types.size());

		en_types.addAll(enabled_types);
        
        ArrayList<String> hidden_types = tinyDB.getListString("removed_widgets");
        if(hidden_types == null) {
            hidden_types = new ArrayList();
        }
        
        if(en_types != null) {
            en_types.remove(t);
        }
            

        if(widget != null && widgets.size() > 0) {
            
        	// If the exact object is not in the list, any shown MessagingWidget is removed in its
        	// place when the argument is itself a MessagingWidget.
        	int index = widgets.indexOf(widget);
        	if(index == -1) {
	        	//search for messagingwidget
	        	for(int k = 0; k < widgets.size(); k++) {
	        		LockscreenWidget w0 = (LockscreenWidget) widgets.get(k);
	        		if(widget instanceof MessagingWidget && w0 instanceof MessagingWidget) {
	        			index = k;
	        			break;
	        		}
	        	}
        	}
        	
        	if(index != -1) {
        		widgets.remove(index);
        	}
        	layoutEngine.removeWidget(widget);
        
        // This block, up to the layout reload, still sits inside the widget-and-list check above,
        // so nothing is recorded for a null widget or an empty list.
        if(widget_positions[pos] == WidgetType.ON_DEMAND) {
            
            	ArrayList enabled_widget_types = tinyDB.getListBoolean("enabled_widgets");
            	
            	tinyDB.putListBoolean("enabled_widgets", enabled_widget_types);
            	//mark the type as hidden
                if(widget_positions[pos] != WidgetType.ON_DEMAND) {
                	enabled_widget_types.set(priority, false);

                	widget_positions[pos] = WidgetType.EMPTY_WIDGET;
                } else {
                	// For an on-demand slot the slot stays ON_DEMAND and only the type's enabled
                	// flag is cleared.
                	widget_positions[pos] = WidgetType.ON_DEMAND;
                	enabled_widget_types.set(priority, false);
                }
                tinyDB.putListBoolean("enabled_widgets", enabled_widget_types);
                
                
        } else {
            widget_positions[pos] = WidgetType.EMPTY_WIDGET;
        	// App widgets are not added to "removed_widgets"; only the pinned slot is emptied.
        	if(!(widget instanceof AppWidget)) {
        		hidden_types.add(widget_display_names.get(priority));
        	}
            tinyDB.putListString("removed_widgets", hidden_types);
        }
        if(!layoutEngine.interstitial && widget.widget_view.getAlpha() != 0) {
        	widget.widget_view.setVisibility(View.VISIBLE);
            layoutEngine.layout_circle();
            layoutEngine.invalidate();

        }
            
        saveWidgetLayout();
        // Reloading reads the table back from the names just saved.
        loadWidgetLayout();

        }
    }
	
	/**
	 * Same recording as remove_widget, plus an empty placeholder is inserted at pos so the slot
	 * stays visible in configuration mode.
	 */
	public void remove_widget_inconfigmode(int pos, LockscreenWidget widget) {

        if(pos == -1) {
            return;
        }
        
        int priority = get_priority_for_widget(widget);
        WidgetType t = widget_priorities_by_type.get(priority);
        List enabled_types = Arrays.asList(enabled_widgets);
        List en_types = new ArrayList(enabled_types.size());

		en_types.addAll(enabled_types);
        
        ArrayList<String> hidden_types = tinyDB.getListString("removed_widgets");
        if(hidden_types == null) {
            hidden_types = new ArrayList();
        }
        
        if(en_types != null) {
            en_types.remove(t);
        }
            

        if(widget != null && widgets.size() > 0) {
            
        	int index = widgets.indexOf(widget);
        	if(index == -1) {
	        	//search for messagingwidget
	        	for(int k = 0; k < widgets.size(); k++) {
	        		LockscreenWidget w0 = (LockscreenWidget) widgets.get(k);
	        		if(widget instanceof MessagingWidget && w0 instanceof MessagingWidget) {
	        			index = k;
	        			break;
	        		}
	        	}
        	}
        	
        	if(index != -1) {
        		widgets.remove(index);
        	}
        	layoutEngine.removeWidget(widget);
            
        if(widget_positions[pos] == WidgetType.ON_DEMAND) {
            
            	ArrayList enabled_widget_types = tinyDB.getListBoolean("enabled_widgets");
            	
            	tinyDB.putListBoolean("enabled_widgets", enabled_widget_types);
            	//mark the type as hidden
                if(widget_positions[pos] != WidgetType.ON_DEMAND) {
                	enabled_widget_types.set(priority, false);

                	widget_positions[pos] = WidgetType.EMPTY_WIDGET;
                } else {
                	widget_positions[pos] = WidgetType.ON_DEMAND;
                	enabled_widget_types.set(priority, false);
                }
                tinyDB.putListBoolean("enabled_widgets", enabled_widget_types);
                
                
        } else {
            widget_positions[pos] = WidgetType.EMPTY_WIDGET;
        	if(!(widget instanceof AppWidget)) {
        		hidden_types.add(widget_display_names.get(priority));
        	}
            tinyDB.putListString("removed_widgets", hidden_types);
        }
        
        insert_widget(pos,  mWidgetFactory.populateEmptyWidget(lockScreenService, layoutEngine));
        
        if(!layoutEngine.interstitial && widget.widget_view.getAlpha() != 0) {
        	widget.widget_view.setVisibility(View.VISIBLE);
            layoutEngine.layout_circle();
            layoutEngine.invalidate();

        }
            
        saveWidgetLayout();
        loadWidgetLayout();

        }
    }
	
	/**
	 * A copy is walked because entries are removed from widgets in the loop; clearing rows_used
	 * lets content widgets reuse rows in the rebuild that the service then runs.
	 */
	public void replace_all_widgets() {
        
        ArrayList copy = new ArrayList();
        
        for(LockscreenWidget w : (ArrayList<LockscreenWidget>) widgets) {
            copy.add(w);
        }
        
        for(LockscreenWidget w : (ArrayList<LockscreenWidget>) copy) {
            widgets.remove(w);
            layoutEngine.removeWidget(w);
        }
        
        resetState();
        lockScreenService.rows_used.clear();        
        lockScreenService.populate_all_widgets();
    }
    
    @Override
	public void replace_widget_in_position(int pos) {
        this.replace_widget_in_position(pos, false);
    }
    
    /**
     * For an ON_DEMAND slot, or a pinned slot whose type is already shown, a different widget is
     * chosen and the whole ring repositioned; a pinned slot whose type is missing is rebuilt with
     * that type.
     */
    @Override
	public void replace_widget_in_position(int pos, boolean forceRemoveAndReplace) {
        if(pos == -1) { 
            return;
        }
        List enabled_types = Arrays.asList(enabled_widgets);
        int max_num_widgets = MAX_NUM_WIDGETS;
        WidgetType new_widget_type = null;
        if(pos != -1) {
            
            // A pos beyond the slot table is ignored.
            if(pos < widget_positions.length) {
            WidgetType current_widget_type = widget_positions[pos];
            if(current_widget_type == WidgetType.ON_DEMAND || isAlreadyDisplayed(current_widget_type)) {

                // While there is room, the first recorded type that is not ON_DEMAND and not shown
                // is restored through override_widget_in_position.
                if(widgets.size() < max_num_widgets) {
	                for(WidgetType w : (ArrayList<WidgetType>) assigned_types_for_positions) {
	                    if(w != WidgetType.ON_DEMAND && !isAlreadyDisplayed(w)) {
	                        new_widget_type = w;
	                        Log.d(TAG, "override_widget_in_position called -2 with type " + new_widget_type);
	                        override_widget_in_position(pos, new_widget_type, false, forceRemoveAndReplace);
	                        return;
	                    }
	                }
                }
                
                LockscreenWidget w0 = null;
                
                // Otherwise the first enabled, non-removed candidate that yields a widget is used;
                // CONTENT_WIDGET and types already shown become a fresh content widget.
                for(int k = 0; k < on_demand_widgets.length; k++) {
                    if((enabled_types.contains(on_demand_widgets[k]) && !isWidgetRemoved(on_demand_widgets[k]))) {
                        if(on_demand_widgets[k] == WidgetType.CONTENT_WIDGET || isAlreadyDisplayed(on_demand_widgets[k])) {

                            w0 = (LockscreenWidget) populate_content_widget();
                            if(w0 != null) {
                                break;
                            }
                        } else {
                            w0 = (LockscreenWidget) mWidgetFactory.populateWidget(lockScreenService, layoutEngine, on_demand_widgets[k], false);
                            if(w0 != null) {
                                break;
                            }   
                        }
                    }
                }
                
                if(forceRemoveAndReplace) {
                	if(w0 != null) Log.d(TAG, "calling remove_and_replace widget at position " + pos+ " with argument " + w0.getClass().getName());
                	else Log.d(TAG, "calling remove_and_replace widget at position " + pos + " with argument null");
                	remove_and_replace_widget(pos, w0);	
                } else {
                	if(w0 != null) Log.d(TAG, "calling replace_widget at position " + pos + " with argument " + w0.getClass().getName());
                	else Log.d(TAG, "calling replace_widget at position " + pos + " with argument null");
                	replace_widget(pos, w0);
                }
                
                // Placing one new widget can change which slots others should hold, so the full
                // pass runs again.
                reposition_all_widgets();
                
            } else {
                //replace with the same
                
                Log.d(TAG, "override_widget_in_position called -1");
                override_widget_in_position(pos, current_widget_type, false, forceRemoveAndReplace);
                 
            }
            
            }
            
        }
        
        
    }
    
	public void reposition_all_widgets() {

		// Any exception from the pass is swallowed, so callers such as replace_widget_in_position
		// go on regardless.
		try {

			/* Do not reposition widgets if configure widgets mode enabled */
			if (!Util.isWidgetConfigurationModeEnabled()) {
				do_repositioning();
			}
			

		} catch (Exception e) {
			
		}
	}
    
	/**
	 * Brings settings back in line with storage: reloads the slot table, restores the full
	 * candidate list, clears recorded types, refills the pools, rebuilds enabled_widgets from
	 * saved flags and reads the slot count from the service.
	 */
	public void resetState() {
        
        loadWidgetLayout();
        on_demand_widgets = new WidgetType[] {
            WidgetType.MESSAGING_WIDGET, WidgetType.NEAR_BY, WidgetType.BATTERY_WIDGET,
            WidgetType.QUIET_WIDGET, WidgetType.NOTIFICATION_WIDGET, WidgetType.CALENDAR_WIDGET, WidgetType.TODO_WIDGET,
            WidgetType.WEATHER_WIDGET, WidgetType.MEDIA_PLAYER,  
            WidgetType.ALARM_WIDGET, WidgetType.APP_WIDGET, WidgetType.MAP_WIDGET, WidgetType.DINING_WIDGET, 
            WidgetType.PHONE_WIDGET, WidgetType.STATS_WIDGET, WidgetType.CONTENT_WIDGET,  WidgetType.ONDEMAND_WIDGET, 
            WidgetType.EVENTS_WIDGET, WidgetType.EMPTY_WIDGET
        };
        
        assigned_types_for_positions = new ArrayList();
        
        Log.e(TAG, "Resetting available positions for reposition_all_widgets call");
        available_big_positions = new ArrayList(layoutEngine.coordinateLayout.big_indices);
        available_medium_positions = new ArrayList(layoutEngine.coordinateLayout.medium_indices);
        available_small_positions = new ArrayList(layoutEngine.coordinateLayout.small_indices);

        ArrayList enabled_widgets_bitarr = tinyDB.getListBoolean("enabled_widgets");
        int cur_len = enabled_widgets_bitarr.size();
        int req_len = widget_priorities_by_type.size();
        // Pads saved flags with true up to one per type, so index lookups by type do not run past
        // the list. Example: 15 saved flags and 18 types add three true flags and save them.
        if(cur_len < req_len) {
        	while(cur_len < req_len) {
        		enabled_widgets_bitarr.add(true);
        		cur_len++;
        	}
        	
        	tinyDB.putListBoolean("enabled_widgets", enabled_widgets_bitarr);
        }
        //set only enabled widgets
        
        if(enabled_widgets_bitarr.size() > 0) {
        	
            ArrayList w_arr = new ArrayList();

            int i = 0;
            // Flags and types share indices, so the i-th flag enables the i-th type.
            for(WidgetType w : widget_priorities_by_type) {
                boolean enabled = (Boolean) enabled_widgets_bitarr.get(i);
                if(enabled) {
                    w_arr.add(w);
                } 
                i++;
            }

            enabled_widgets = new WidgetType[w_arr.size()];
            w_arr.toArray(enabled_widgets);    
            
        }
        
        MAX_NUM_WIDGETS = LockScreenService.getWidgetCount();
	}
    
	/**
	 * One name per slot; loadWidgetLayout reads these back through widget_display_names and treats
	 * "Auto Assigned" as ON_DEMAND, so both tables must use matching strings for a round trip.
	 */
	public void saveWidgetLayout() {
        List<String> widget_poses = new ArrayList();
        
        for(WidgetType t : widget_positions) {
            widget_poses.add(widget_names_by_type.get(t));
        }
        
        tinyDB.putListString("widget_poses", widget_poses);
    }
    
    /**
     * Saves one class name and slot per list entry plus the count; entries beyond a smaller new
     * count stay stored but are never read, because loading stops at "num_widgets".
     */
    public void saveWidgetPositions() {
        
        int i = 0;
        
        for(LockscreenWidget w : (ArrayList<LockscreenWidget>)widgets) {
            tinyDB.putString("widget_type_"+i, w.getClass().getName());
            tinyDB.putInt("widget_pos_"+i, w.pos);
            i++;
            Log.d(TAG, "Save widgets - " + w.pos + "," + w.getClass().getName()); 
        }
        
        tinyDB.putInt("num_widgets", i);
        
    }
}
