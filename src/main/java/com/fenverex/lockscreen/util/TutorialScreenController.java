/*
 * Decides when the lock screen shows widget tutorials and records which ones have already been
 * shown, in the "tutorial_prefs" shared preferences. The constructor stores the context, which
 * must be a LockScreenService, and maps each tutorial key to the first matching widget in the
 * service's widget list. A launch counter kept by updateAppLaunchCount drives the schedule. On
 * launch 0, showSequence hands all unshown widgets to the service at once. On certain later
 * launches, decideWhichAppTutorial shows one dialog for the highest-priority unshown widget and
 * marks it shown.
 */
package com.fenverex.lockscreen.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.fenverex.lockscreen.AlarmWidget;
import com.fenverex.lockscreen.AppWidget;
import com.fenverex.lockscreen.CalendarWidget;
import com.fenverex.lockscreen.LockScreenService;
import com.fenverex.lockscreen.LockscreenWidget;
import com.fenverex.lockscreen.MessagingWidget;
import com.fenverex.lockscreen.NotificationWidget;
import com.fenverex.lockscreen.QuietWidget;
import com.fenverex.lockscreen.R;
import com.fenverex.lockscreen.StatisticsWidget;
import com.fenverex.lockscreen.TodoWidget;

import java.util.ArrayList;
import java.util.HashMap;

public class TutorialScreenController {

	/**
	 * ORDER_PRIORITY.getText reads its tutorial text through this field, so a controller must be
	 * constructed before a text is asked for.
	 */
	static Context mContext;
	/**
	 * Every method reloads this from mContext before use, so it carries no state from one call to
	 * the next.
	 */
	private static SharedPreferences mPrefs;
	/**
	 * Keys are the ORDER_PRIORITY key strings; values are LockscreenWidget objects from the
	 * service, filled by fillUpParentMap.
	 */
	private HashMap parentMap = new HashMap();
	ArrayList tempView = new ArrayList();
	public static final String LAUNCH_NUMBER = "launch_number";
	public static final String TUTORIAL_PREFS = "tutorial_prefs";
	
	/**
	 * Each key names a boolean in tutorial_prefs that becomes true once that widget's tutorial has
	 * been shown; a missing key reads as false, meaning not shown yet.
	 */
	public static final String MESSAGING_WIDGET_LAUNCH = "messaging_widget_tutorial_launch";
	public static final String NOTIFICATION_WIDGET_LAUNCH = "notification_widget_tutorial_launch";
	public static final String APP_WIDGET_LAUNCH = "app_widget_tutorial_launch";
	public static final String TODO_WIDGET_LAUNCH = "todo_widget_tutorial_launch";
	public static final String DND_WIDGET_LAUNCH = "dnd_widget_tutorial_launch";
	public static final String STATS_WIDGET_LAUNCH = "stats_widget_tutorial_launch";
	public static final String CALENDAR_WIDGET_LAUNCH = "calendar_widget_tutorial_launch";
	public static final String ALARM_WIDGET_LAUNCH = "alarm_widget_tutorial_launch";
	
	//keep the constants in the decreasing order of significance
	//enforce strict order with this
	public enum ORDER_PRIORITY {

		/**
		 * toString returns the matching preference key, so one string serves as both the parentMap
		 * key and the prefs key; values() yields the constants in the order they are declared
		 * here.
		 */
		MESSAGING_WIDGET_LAUNCH(R.string.imsg_welcome_tutorial_text){
			public String toString() {
				return TutorialScreenController.MESSAGING_WIDGET_LAUNCH;
			}
		},
		NOTIFICATION_WIDGET_LAUNCH(R.string.notification_welcome_tutorial_text){
			public String toString() {
				return TutorialScreenController.NOTIFICATION_WIDGET_LAUNCH;
			}
		},
		
		APP_WIDGET_LAUNCH(R.string.app_tutorial_text){
			public String toString() {
				return TutorialScreenController.APP_WIDGET_LAUNCH;
			}
		},
		TODO_WIDGET_LAUNCH(R.string.todo_tutorial_text){
			public String toString() {
				return TutorialScreenController.TODO_WIDGET_LAUNCH;
			}
		},
		DND_WIDGET_LAUNCH(R.string.dnd_tutorial_text){
			public String toString() {
				return TutorialScreenController.DND_WIDGET_LAUNCH;
			}
		},
		STATS_WIDGET_LAUNCH(R.string.stats_tutorial_text){
			public String toString() {
				return TutorialScreenController.STATS_WIDGET_LAUNCH;
			}
		},
		CALENDAR_WIDGET_LAUNCH(R.string.calendar_tutorial_text){
			public String toString() {
				return TutorialScreenController.CALENDAR_WIDGET_LAUNCH;
			}
		},
		ALARM_WIDGET_LAUNCH(R.string.alarm_tutorial_text){
			public String toString() {
				return TutorialScreenController.ALARM_WIDGET_LAUNCH;
			}
		};
		
		private int tutorialText;

		/**
		 * Resolves the string id against whichever context the most recently built controller
		 * stored, because mContext is static.
		 */
		public String getText(){
			return TutorialScreenController.mContext.getString(tutorialText);
		}
		
		 /**
		  * Only the string id is kept; the text is read when asked for, in the context's locale
		  * then.
		  */
		 ORDER_PRIORITY(int str) {
			tutorialText = str;
		}
	}
	
	/**
	 * The context is cast to LockScreenService here and elsewhere, so any other Context type fails
	 * with a ClassCastException.
	 */
	public TutorialScreenController(Context context){
		mContext=context;
		fillUpParentMap();
	}
	
	public void fillUpParentMap() {
		
		if(!parentMap.isEmpty())
			parentMap.clear();
		for(LockscreenWidget widget : ((LockScreenService)mContext).widgets) {
			if(widget instanceof MessagingWidget){
				if(parentMap.get(ORDER_PRIORITY.MESSAGING_WIDGET_LAUNCH.toString())==null)
					parentMap.put(ORDER_PRIORITY.MESSAGING_WIDGET_LAUNCH.toString(), widget);
			}
			if(widget instanceof NotificationWidget){
				if(parentMap.get(ORDER_PRIORITY.NOTIFICATION_WIDGET_LAUNCH.toString())==null)
					parentMap.put(ORDER_PRIORITY.NOTIFICATION_WIDGET_LAUNCH.toString(), widget);
			}
			if(widget instanceof AppWidget) {
				if(parentMap.get(ORDER_PRIORITY.APP_WIDGET_LAUNCH.toString())==null)
					parentMap.put(ORDER_PRIORITY.APP_WIDGET_LAUNCH.toString(), widget);
			}
			if(widget instanceof TodoWidget) {
				if(parentMap.get(ORDER_PRIORITY.TODO_WIDGET_LAUNCH.toString())==null)
					parentMap.put(ORDER_PRIORITY.TODO_WIDGET_LAUNCH.toString(), widget);
			}
			if(widget instanceof QuietWidget) {
				if(parentMap.get(ORDER_PRIORITY.DND_WIDGET_LAUNCH.toString())==null)
					parentMap.put(ORDER_PRIORITY.DND_WIDGET_LAUNCH.toString(), widget);
			}
			if(widget instanceof StatisticsWidget) {
				if(parentMap.get(ORDER_PRIORITY.STATS_WIDGET_LAUNCH.toString())==null)
					parentMap.put(ORDER_PRIORITY.STATS_WIDGET_LAUNCH.toString(), widget);
			}
			if(widget instanceof CalendarWidget) {
				if(parentMap.get(ORDER_PRIORITY.CALENDAR_WIDGET_LAUNCH.toString())==null)
					parentMap.put(ORDER_PRIORITY.CALENDAR_WIDGET_LAUNCH.toString(), widget);
			}
			if(widget instanceof AlarmWidget) {
				if(parentMap.get(ORDER_PRIORITY.ALARM_WIDGET_LAUNCH.toString())==null)
					parentMap.put(ORDER_PRIORITY.ALARM_WIDGET_LAUNCH.toString(), widget);
			}
		}
	}
	public void updateWidgetTutorialLaunchStatus(String key){
		// Mode 0 is Context.MODE_PRIVATE. commit writes synchronously, so a following read sees
		// the flag.
		mPrefs = mContext.getSharedPreferences(TUTORIAL_PREFS, 0);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putBoolean(key, true);
		editor.commit();
	}
	
	public void updateAppLaunchCount(){
		mPrefs = mContext.getSharedPreferences(TUTORIAL_PREFS, 0);
		// A missing count reads as -1, so the first call stores 0, then 1, 2, and so on.
		int count=mPrefs.getInt(LAUNCH_NUMBER, -1);
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putInt(LAUNCH_NUMBER, count+1);
		editor.commit();
	}
	
	public int getLaunchCount(){
		mPrefs = mContext.getSharedPreferences(TUTORIAL_PREFS, 0);
		return mPrefs.getInt(LAUNCH_NUMBER, -1);
	}
	
	public boolean isItOKtoLaunchTutorial() {
		boolean shouldLaunch=false;
		// Any in-app tutorial already on screen blocks a new one, whatever the count.
		if(((LockScreenService)mContext).isInappTutorialBeingDisplayed)
			return false;
		mPrefs = mContext.getSharedPreferences(TUTORIAL_PREFS, 0);
		
		int launchNum=mPrefs.getInt(LAUNCH_NUMBER, -1);
		// Launches 2, 4 and 6 qualify, and %3==2 adds 5, 8, 11, 14 and so on. Launches 0, 1, 3 and
		// 7 do not. A missing count of -1 gives -1 % 3 == -1 in Java, so it never qualifies.
		if((launchNum==2)||(launchNum==4)||(launchNum==6)||(launchNum%3 ==2)){
			shouldLaunch=true;
		}
		return shouldLaunch;
	}
	
	public void showSequence() {
		mPrefs = mContext.getSharedPreferences(TUTORIAL_PREFS, 0);
		mPrefs = mContext.getSharedPreferences(TUTORIAL_PREFS, 0);
		
		int launchNum=mPrefs.getInt(LAUNCH_NUMBER, -1);
		// Only the first counted launch (count 0, after one updateAppLaunchCount call) shows the
		// combined sequence.
		if(launchNum ==0){
			ArrayList<View> views = new ArrayList<View>();
			ArrayList<ORDER_PRIORITY> priorities = new ArrayList<ORDER_PRIORITY>();
			ArrayList<LockscreenWidget> lockscreenwidgets = new ArrayList<LockscreenWidget>();
			views.clear();
			for (ORDER_PRIORITY iteratePrefPosition : ORDER_PRIORITY.values()) {
				boolean enabled=mPrefs.getBoolean(iteratePrefPosition.toString(), false);
				Object key=parentMap.get(iteratePrefPosition.toString());
				// A widget is included only if its tutorial flag is still false and the service
				// actually has a widget of that type.
				if(!enabled && key!=null){
					View view= ((LockscreenWidget)parentMap.get(iteratePrefPosition.toString())).widget_view;
					views.add(view);
					lockscreenwidgets.add(((LockscreenWidget)parentMap.get(iteratePrefPosition.toString())));
					priorities.add(iteratePrefPosition);
				}
			}
			((LockScreenService)mContext).showSequence(views,priorities,lockscreenwidgets);
		}
		
	}
	
	
	/**
	 * Shows at most one dialog per call: the first eligible widget in ORDER_PRIORITY order, then
	 * returns.
	 */
	public void decideWhichAppTutorial() {
		mPrefs = mContext.getSharedPreferences(TUTORIAL_PREFS, 0);
		if(isItOKtoLaunchTutorial()) {

			mPrefs = mContext.getSharedPreferences(TUTORIAL_PREFS, 0);
			
			int launchNum=mPrefs.getInt(LAUNCH_NUMBER, -1);
			
			for (ORDER_PRIORITY iteratePrefPosition : ORDER_PRIORITY.values()) {
				boolean enabled=mPrefs.getBoolean(iteratePrefPosition.toString(), false);
				Object key=parentMap.get(iteratePrefPosition.toString());
					if(!enabled && key!=null){
						// Non-messaging widgets always show, anchored to their widget_view. The
						// messaging widget gets a separate branch below.
						if(!iteratePrefPosition.toString().equalsIgnoreCase(MESSAGING_WIDGET_LAUNCH)){
						((LockScreenService)mContext).showTutorialDialog(((LockscreenWidget)parentMap.get(iteratePrefPosition.toString())).widget_view, iteratePrefPosition.getText(), ((LockscreenWidget)parentMap.get(iteratePrefPosition.toString())));
						// Marking the widget as shown right away means the next qualifying launch
						// moves on to the next widget in priority order.
						updateWidgetTutorialLaunchStatus(iteratePrefPosition.toString());
						return;
						}
						else if(((MessagingWidget)parentMap.get(iteratePrefPosition.toString())).areUnreadMessagesAvailable() && ((MessagingWidget)parentMap.get(iteratePrefPosition.toString())).unseen_priority_count>0){
								((LockScreenService)mContext).showTutorialDialog(((MessagingWidget)parentMap.get(iteratePrefPosition.toString())).tempView, iteratePrefPosition.getText(), ((LockscreenWidget)parentMap.get(iteratePrefPosition.toString())));
								// The messaging tutorial needs unread messages and a positive
								// unseen_priority_count, and it anchors to tempView. If these are
								// missing, the loop moves on without setting the flag, so the
								// messaging widget is tried again on a later qualifying launch.
								updateWidgetTutorialLaunchStatus(iteratePrefPosition.toString());
								return;
						}
				}
			}
		}
		
	}
	

}
