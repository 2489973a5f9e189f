/*
 * Shows and stores automation entries on the lock screen, each pairing a trigger (boolean,
 * notification, time, location or context) with an action (widget click or context item, app,
 * config, system setting, email or SMS). The constructor maps each type enum constant to a
 * concrete subclass, and Gson uses that map to read stored JSON back into the right subclass.
 * Entries persist through TinyDB as four parallel string lists: type names and JSON at matching
 * indexes. Expanding the widget loads both lists into a list view whose row n pairs trigger n with
 * action n, and adds a dialog for creating a trigger. Collapsing restores the layout that
 * expansion changed.
 */
package com.fenverex.lockscreen;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.MaterialDialog;
import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.github.clans.fab.FloatingActionButton;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Implements both the notification-listener and decorator interfaces; its notification callbacks
 * do nothing, and the decorator methods only recolour one background view of the widget.
 */
public class AutomationWidget extends LockscreenWidget implements NotificationListener, WidgetDecorator {

    String TAG = "AutomationWidget";

    private FrameLayout bottomLayoutManager;
    private ViewGroup bottom_layout;

    Drawable icon = null;
    private ListView automationList;

    /**
     * Order must match TriggerType.values(), since the constructor pairs the i-th constant with
     * the i-th class. Five constants and five classes; adding or reordering a trigger type needs
     * the same change here.
     */
    Class[] triggerClasses = new Class[] {
        BooleanTrigger.class,
        NotificationTrigger.class,
        TimeTrigger.class,
        LocationTrigger.class,
        ContextTrigger.class
    };

    /**
     * Order must match ActionType.values() in the same way: seven constants and seven classes,
     * paired by position.
     */
    Class[] actionClasses = new Class[] {
        WidgetClickAction.class,
        WidgetContextAction.class,
        AppAction.class,
        ConfigAction.class,
        SystemSettingAction.class,
        SendEmailAction.class,
        SendSMSAction.class
    };

    /**
     * Filled once in the constructor, then read by the type adapters, the two parse methods and
     * the add dialog. The maps are raw, so every lookup is cast to Class<Trigger> or
     * Class<Action>.
     */
    HashMap triggerTypeClassMap = new HashMap();
    HashMap actionTypeClassMap = new HashMap();

    private ScrollView scrollview;
    DataManager dataManager;

    public AutomationWidget(LockScreenService ctx, LayoutEngine le) {
        super(ctx, le);

        // Pairs by index, e.g. ordinal 2 TIME_TRIGGER gets triggerClasses[2], TimeTrigger.class.
        // An enum with more constants than the array would throw ArrayIndexOutOfBoundsException
        // here.
        int i = 0;
        for (TriggerType triggerType : TriggerType.values()) {
            triggerTypeClassMap.put(triggerType, triggerClasses[i]);
            i++;
        }

        i = 0;
        for (ActionType actionType : ActionType.values()) {
            actionTypeClassMap.put(actionType, actionClasses[i]);
            i++;
        }

        dataManager = le.dataManager;

        LayoutInflater li = LayoutInflater.from(activity);
        widget_view = li.inflate(2130903117, null);
        widget_view.setOnTouchListener(new OnWidgetTouchListener(this));
        dataManager.registerListener(this, "*");
    }

    /**
     * Adapter showing one row per trigger type: the enum name as text, plus a letter icon from a
     * throwaway instance of the mapped class, because the icon depends only on the instance's type
     * field.
     */
    public static class TriggerTypeAdapter extends ArrayAdapter<TriggerType> {
        final AutomationWidget widget;

        public TriggerTypeAdapter(AutomationWidget theWidget, Context context, ArrayList<TriggerType> triggerTypes) {
            super(context, 0, triggerTypes);
            widget = theWidget;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            TriggerType triggerType = getItem(position);
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(2130903194, parent, false);
            }
            // Lookup view for data population
            TextView tvTrigger = (TextView) convertView.findViewById(2131558996);
            // Populate the data into the template view using the data object
            tvTrigger.setText(triggerType.toString());
            // Use a new instance of the mapped class for the icon
            try {
                // newInstance runs the public no-arg constructor, which sets type. Any exception
                // is swallowed, so a failing class leaves its row with text and no icon.
                Trigger trigger = ((Class<Trigger>) widget.triggerTypeClassMap.get(triggerType)).newInstance();
                tvTrigger.setCompoundDrawables(trigger.getDrawable(), null, null, null);

            } catch (Exception e) {
            }

            return convertView;
        }
    }

    /**
     * Same pattern as TriggerTypeAdapter, for action types.
     */
    public static class ActionTypeAdapter extends ArrayAdapter<ActionType> {

        final AutomationWidget widget;

        public ActionTypeAdapter(AutomationWidget theWidget, Context context, ArrayList<ActionType> actionTypes) {
            super(context, 0, actionTypes);
            widget = theWidget;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            ActionType actionType = getItem(position);
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(2130903065, parent, false);
            }
            // Lookup view for data population
            TextView tvAction = (TextView) convertView.findViewById(2131558540);
            // Populate the data into the template view using the data object
            tvAction.setText(actionType.toString());
            // Use a new instance of the mapped class for the icon
            try {
                // Each Action subclass constructor sets the package-private type field, which
                // getDrawable needs.
                Action action = ((Class<Action>) widget.actionTypeClassMap.get(actionType)).newInstance();
                tvAction.setCompoundDrawables(action.getDrawable(), null, null, null);

            } catch (Exception e) {
            }

            return convertView;
        }
    }

    /**
     * Capitalises the first letter of each word and lowercases the rest. Example: "TIME TRIGGER"
     * gives "Time Trigger". prevWasWhiteSp starts true, so 'T' is raised, and the later letters
     * are lowered until the space re-arms it.
     */
    public static String uppercaseFirstLetters(String str)
    {
        boolean prevWasWhiteSp = true;
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (Character.isLetter(chars[i])) {
                if (prevWasWhiteSp) {
                    chars[i] = Character.toUpperCase(chars[i]);
                } else {
                    chars[i] = Character.toLowerCase(chars[i]);
                }
                prevWasWhiteSp = false;
            } else {
                // Only whitespace re-arms capitalisation. A digit or punctuation mark clears it,
                // so "a1b" becomes "A1b" and "x-ray" becomes "X-ray".
                prevWasWhiteSp = Character.isWhitespace(chars[i]);
            }
        }
        return new String(chars);
    }

    /**
     * Constant order must match actionClasses. Names are stored with toString and read back with
     * valueOf, so entries saved under a renamed constant no longer resolve.
     */
    public static enum ActionType {
        WIDGET_CLICK_ACTION,
        WIDGET_CONTEXT_ACTION,
        APP_ACTION,
        CONFIG_ACTION,
        SYSTEM_SETTING_ACTION,
        SEND_EMAIL_ACTION,
        SEND_SMS_ACTION
    }

    /**
     * Order also fixes the indexes of the add dialog's choices and must match triggerClasses.
     */
    public static enum TriggerType {
        BOOLEAN_TRIGGER,
        NOTIFICATION_TRIGGER,
        TIME_TRIGGER,
        LOCATION_TRIGGER,
        CONTEXT_TRIGGER,
    }

    /**
     * The two-argument constructor leaves radiusInMeters at 0.
     */
    public static class LocationTrigger extends Trigger {
        public double latitude;
        public double longitude;
        public long radiusInMeters;

        public LocationTrigger() {
            type = TriggerType.LOCATION_TRIGGER;
        }

        public LocationTrigger(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
            type=TriggerType.LOCATION_TRIGGER;
        }
    }


    /**
     * Gson creates the subclass mapped to triggerType through its no-arg constructor, so type is
     * already set, then overwrites every field present in the JSON, type included.
     */
    public Trigger parseTriggerString(String trigger_string, TriggerType triggerType) {

        Gson gson = new Gson();
        Trigger trigger = gson.fromJson(trigger_string, (Class<Trigger>) triggerTypeClassMap.get(triggerType));
        return trigger;

    }


    /**
     * Same as parseTriggerString, using actionTypeClassMap.
     */
    public Action parseActionString(String action_string, ActionType actionType) {
        Gson gson = new Gson();
        Action action =  gson.fromJson(action_string, (Class<Action>) actionTypeClassMap.get(actionType));
        return action;
    }


    /**
     * Needs automationList to be set, which onExpandInterstitial does first. The lists are not
     * copied, so the adapter reads the same ArrayList objects the caller holds.
     */
    public void addAdapter(ArrayList<Trigger> mTriggers, ArrayList<Action> mActions) {

        // Construct the data source
        ArrayList<Trigger> triggers = mTriggers;
        ArrayList<Action> actions = mActions;

        automationList.setAdapter(null);

        AutomationListAdapter adapter = new AutomationListAdapter(this, activity, triggers, actions);

        automationList.setAdapter(adapter);
    }


    /**
     * Base of the trigger data classes; the public no-arg constructors of the subclasses set type.
     */
    public static class Trigger {
        public TriggerType type;

        /**
         * JSON of all non-static fields of the runtime subclass plus type as its enum name. The
         * same string is what gets stored and what the list rows display.
         */
        @Override
        public String toString() {
            Gson gson = new Gson();
               /* Serialize Java to JSON using gson's builtin method */
            String json = gson.toJson(this);
            return json;
        }

        /**
         * Icon is the first letter of the enum name, e.g. "T" for TIME_TRIGGER, in a 60 by 60
         * rectangle. The colour is chosen from the letter, so types with the same first letter
         * share icon and colour.
         */
        public Drawable getDrawable() {
            // Get the first letter of the type name
            String letter = type.toString().substring(0, 1);

            // Create a rectangle
            // All possible choices can be obtained from ColorGenerator's Material color map
            int color = ColorGenerator.MATERIAL.getColor(letter);
            int width = 60;
            int height = 60;

            TextDrawable drawable = TextDrawable
                    .builder()
                    .beginConfig()
                    .width(width)
                    .height(height)
                    .endConfig()
                    .buildRect(letter, color);

            return drawable;
        }

        /**
         * Does nothing here; TimeTrigger overrides it to open a time picker.
         */
        public void showSelector(Activity activity) {
        }
    }

    /**
     * type is package-private, yet Gson still writes and reads it, so stored action JSON carries
     * it.
     */
    public static class Action {
        ActionType type;

        /**
         * Same letter scheme as Trigger. WIDGET_CLICK_ACTION and WIDGET_CONTEXT_ACTION both get
         * "W", and the three actions starting with S also share one icon.
         */
        public Drawable getDrawable() {
            // Get the first letter of the type name
            String letter = type.toString().substring(0, 1);

            // Create a rectangle
            // All possible choices can be obtained from ColorGenerator's Material color map
            int color = ColorGenerator.MATERIAL.getColor(letter);
            int width = 60;
            int height = 60;

            TextDrawable drawable = TextDrawable
                    .builder()
                    .beginConfig()
                    .width(width)
                    .height(height)
                    .endConfig()
                    .buildRect(letter, color);
            return drawable;
        }

        @Override
        public String toString() {
            Gson gson = new Gson();
               /* Serialize Java to JSON using gson's builtin method */
            String json = gson.toJson(this);
            return json;
        }
    }

    /**
     * Writes two parallel lists whose index i holds the type name and the JSON of triggerList[i];
     * loadTriggers depends on that pairing. An empty triggerList writes two empty lists.
     */
    public void saveTriggers(ArrayList<Trigger> triggerList) {
        TinyDB tinydb = new TinyDB(activity);
        ArrayList<String> triggerTypes = new ArrayList<String>();
        ArrayList<String> triggers = new ArrayList<String>();

        for (Trigger trigger: triggerList) {
            triggerTypes.add(trigger.type.toString());
            triggers.add(trigger.toString());
        }

        tinydb.putListString("trigger_types", triggerTypes);
        tinydb.putListString("triggers", triggers);
    }


    /**
     * Action counterpart of saveTriggers, under its own two keys.
     */
    public void saveActions(ArrayList<Action> actionList) {
        TinyDB tinydb = new TinyDB(activity);
        ArrayList<String> actionTypes = new ArrayList<String>();
        ArrayList<String> actions = new ArrayList<String>();

        for (Action action: actionList) {
            actionTypes.add(action.type.toString());
            actions.add(action.toString());
        }

        tinydb.putListString("action_types", actionTypes);
        tinydb.putListString("actions", actions);
    }
    

    /**
     * One trigger and action pair; AutomationListAdapter.getItem builds a new one on each call.
     */
    public static class TriggeredAction {
        Trigger trigger;
        Action action;
        final AutomationWidget widget;

        public TriggeredAction(AutomationWidget theWidget, Trigger t,
                               Action a) {
            widget = theWidget;
            trigger = t;
            action = a;
        }
    }

    /**
     * use_and defaults to true. triggerList is raw, so Gson reads its elements back as generic
     * JSON values (maps, numbers, strings) rather than Trigger objects.
     */
    public static class BooleanTrigger extends Trigger {
        public boolean use_and = true;
        public ArrayList triggerList;

        public BooleanTrigger() {
            type = TriggerType.BOOLEAN_TRIGGER;
        }
    }

    /**
     * starthour and startminute are set by the picker callback. The day fields default to "*".
     */
    public static class TimeTrigger extends Trigger implements TimePickerDialog.OnTimeSetListener {
        public int starthour;
        public int startminute;
        public String daysOfWeek = "*";
        public String daysOfMonth = "*";

        public TimeTrigger() {
            type = TriggerType.TIME_TRIGGER;
        }

        /**
         * TimePickerDialog reports hourOfDay as 0 to 23 even when shown in 12-hour mode, so 3 PM
         * stores starthour 15.
         */
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            starthour = hourOfDay;
            startminute = minute;
        }


        /**
         * The picker opens at the current time with is24HourView false, so it shows AM/PM. This
         * trigger receives the chosen time.
         */
        @Override
        public void showSelector(Activity activity) {

            Log.e("AutomationWidget","TimeTrigger showSelector called");
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and show it
            TimePickerDialog dialog = new TimePickerDialog(activity, this, hour, minute, false);
            dialog.show();
        }
    }

    public static class ContextTrigger extends Trigger {
        public int context_mode;

        public ContextTrigger() {
            type = TriggerType.CONTEXT_TRIGGER;
        }
    }

    /**
     * Text filter on notifications from one package; the two-argument constructor fills both
     * fields.
     */
    public static class NotificationTrigger extends Trigger {
        public String source_pkg;
        public String contains_text;

        public NotificationTrigger() {
            type = TriggerType.NOTIFICATION_TRIGGER;
        }

        public NotificationTrigger(String pkg,String contained) {
            source_pkg = pkg;
            contains_text = contained;
            type = TriggerType.NOTIFICATION_TRIGGER;
        }


        /**
         * Takes no Activity, so it does not override Trigger.showSelector(Activity). A call
         * through that signature runs the base version.
         */
        public void showSelector() {
            return;
        }
    }

    /**
     * new_value is declared Object, so Gson reads a stored number back as a Double: 5 comes back
     * as 5.0.
     */
    public static class ConfigAction extends Action {
        public String config_parameter;
        public Object new_value;

        public ConfigAction() {
            type = ActionType.CONFIG_ACTION;
        }
    }

    public static class AppAction extends Action {
        public String pkg_name;
        public String intent_name;

        public AppAction() {
            type = ActionType.APP_ACTION;
        }
    }

    /**
     * Same shape as ConfigAction, with the same Object handling for new_value.
     */
    public static class SystemSettingAction extends Action {
        public String config_parameter;
        public Object new_value;

        public SystemSettingAction() {
            type = ActionType.SYSTEM_SETTING_ACTION;
        }
    }

    public static class SendEmailAction extends Action {
        public String to_name;
        public String title;
        public String body;

        public SendEmailAction() {
            type = ActionType.SEND_EMAIL_ACTION;
        }
    }

    public static class SendSMSAction extends Action {
        public String to_name;
        public String message;

        public SendSMSAction() {
            type = ActionType.SEND_SMS_ACTION;
        }
    }

    /**
     * widgetType is an enum, written to JSON by its constant name.
     */
    public static class WidgetClickAction extends Action {
        public WidgetFactory.WidgetType widgetType;

        public WidgetClickAction() {
            type = ActionType.WIDGET_CLICK_ACTION;
        }
    }

    public static class WidgetContextAction extends Action {
        public WidgetFactory.WidgetType widgetType;
        public int contextMenuItem;

        public WidgetContextAction() {
            type = ActionType.WIDGET_CONTEXT_ACTION;
        }
    }

    /**
     * Height of the bottom layout saved on expand and written back on collapse, so collapse relies
     * on an earlier expand.
     */
    int old_height;

    /**
     * Builds the expanded automation view inside activity.tempView and wires the list, the add
     * button and swipe handling. The layout must be inflated into automation_layout before the
     * list and button lookups, or they would find nothing.
     */
    @Override
    public void onExpandInterstitial() {
        LinearLayout bottom_layout = (LinearLayout) activity.tempView.findViewById(2131558783);
        ViewGroup.LayoutParams layoutParams = bottom_layout.getLayoutParams();
        // Saves the old height before replacing it with 200 pixels, so onCollapseInterstitial can
        // restore it.
        old_height = layoutParams.height;
        layoutParams.height = 200;

        // Hide default content
        activity.tempView.findViewById(2131558787).setVisibility(View.GONE);

        ViewGroup automation_layout = (ViewGroup) activity.tempView.findViewById(2131558786);
        automation_layout.setVisibility(View.VISIBLE);
        automation_layout.addView(((Activity) LockScreenService.mContext).getLayoutInflater().inflate(2130903074, null));

        // Setup the ListView
        automationList = (ListView) activity.tempView.findViewById(2131558575);
        // Fills the public triggers and actions fields from storage; the adapter then shows them
        // row by row.
        triggers = loadTriggers();
        actions = loadActions();
        addAdapter(triggers,actions);

        // Setup the Add Button
        final ArrayList<String> triggerTypeNames = new ArrayList<String>();
        for (TriggerType triggerType: TriggerType.values()) {
            triggerTypeNames.add(uppercaseFirstLetters(triggerType.toString().replace('_', ' ')));
        }
        final String[] typeNames = new String[triggerTypeNames.size()];
        triggerTypeNames.toArray(typeNames);


        FloatingActionButton menu_item2 = ((FloatingActionButton) activity.tempView.findViewById(2131558580));

        menu_item2.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  Log.e("AutomationWidget", "onClick called for menu_item2");
                  new MaterialDialog.Builder(activity)
                          .title(2131099723)
                          .content(2131099722)
                          .items(typeNames)
                          .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                              @Override
                              public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {

                                  // A negative index means no item was chosen, so nothing is
                                  // created.
                                  if (which < 0) {
                                      return true;
                                  }
                                  // Valid because typeNames was built from TriggerType.values() in
                                  // the same order.
                                  TriggerType type = TriggerType.values()[which];
                                  Log.e("AutomationWidget", "Creating Trigger of type " + type.toString());
                                  try {
                                      Class<Trigger> triggerClass = (Class<Trigger>) triggerTypeClassMap.get(type);
                                      Log.e("AutomationWidget", "Looked up class " + triggerClass.toString());
                                      // Only the two checked reflection exceptions are caught and
                                      // logged. For a TimeTrigger the next call opens the time
                                      // picker with this new instance as its listener.
                                      Trigger trigger = triggerClass.newInstance();
                                      Log.e("AutomationWidget", "Created Trigger of type " + trigger.getClass().getName());
                                      trigger.showSelector((Activity) LockScreenService.mContext);
                                  } catch (InstantiationException e ) {
                                      Log.e("AutomationWidget", "InstantiationException: " + e.toString());

                                  } catch (IllegalAccessException e) {
                                      Log.e("AutomationWidget", "IllegalAccessException: " + e.toString());
                                  }
                                  return true;
                              }
                          })
                          .positiveText(2131099745)
                          .negativeText(2131099739)
                          .show();
              }
          }
        );

        // Every row may be swiped, since canDismiss always returns true. onDismiss only logs, so
        // the lists and stored data keep the entry.
        MainSwipeDismissTouchListener listener =
                new MainSwipeDismissTouchListener(
                        automationList,
                        null,
                        new MainSwipeDismissTouchListener.DismissCallbacks() {
                            @Override
                            public boolean canDismiss(Object token) {
                                return true;
                            }

                            @Override
                            public void onDismiss(View view, Object token) {
                                Log.d(TAG, "onDismiss called");
                            }
                        });
        automationList.setOnTouchListener(listener);
    }

    /**
     * Reverses onExpandInterstitial: shows the default content again, hides and empties
     * automation_layout and restores old_height. It also removes all views from the top and bottom
     * layouts.
     */
    @Override
    public void onCollapseInterstitial() {
        ViewGroup top_layout = (ViewGroup) activity.tempView.findViewById(2131558790);
        ViewGroup bottom_layout = (ViewGroup) activity.tempView.findViewById(2131558783);
        ViewGroup.LayoutParams layoutParams = bottom_layout.getLayoutParams();
        activity.tempView.findViewById(2131558787).setVisibility(View.VISIBLE);
        ViewGroup automation_layout = (ViewGroup) activity.tempView.findViewById(2131558786);
        automation_layout.setVisibility(View.GONE);
        automation_layout.removeAllViews();
        layoutParams.height = old_height;
        top_layout.removeAllViews();
        bottom_layout.removeAllViews();
    }

    @Override
    public void onContextItemSelected(int i) {
        android.util.Log.d("NotificationWidget", "onContextItemSelected - " + i);
    }

    /**
     * No context menu: the count is 0, and no option view is ever returned.
     */
    @Override
    public View getContextMenuOption(int option_num) {
        return null;
    }

    @Override
    public int getNumberContextMenuOptions() {
        return 0;
    }

    /**
     * Shows only the icon; the name, number and info views are hidden.
     */
    @Override
    public void formatWidgetInfo() {
        setColors();
        ImageView imageView = (ImageView) widget_view.findViewById(2131558753);
        imageView.setImageResource(2130837735);

        TextView nameTextView = (TextView) widget_view.findViewById(2131558827);
        TextView numberTextView = (TextView) widget_view.findViewById(2131558826);

        nameTextView.setVisibility(View.GONE);
        numberTextView.setVisibility(View.GONE);

        RelativeLayout infoLayout = (RelativeLayout) widget_view.findViewById(2131558752);
        infoLayout.setVisibility(View.GONE);
    }

    @Override
    public void loadWidgetInfo() {

    }

    /**
     * Notification callbacks are accepted and ignored, as are startList and endList.
     */
    @Override
    public void onNotificationRemoved(NotificationItem item) {

    }

    @Override
    public void onNotificationChanged(NotificationItem item) {

    }

    @Override
    public void onNotificationPosted(NotificationItem item) {

    }

    @Override
    public void startList() {

    }

    @Override
    public void endList() {

    }

    /**
     * SRC_ATOP tints the background's visible pixels with colour i and keeps its own transparency.
     */
    @Override
    public void changeWidgetBackgroundColor(int i) {
        widget_view.findViewById(2131558748).getBackground().setColorFilter(i, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void setDefaultAppTheme() {
        // Alpha 96 of 255 leaves the background about 38% opaque.
        widget_view.findViewById(2131558748).getBackground().setAlpha(96);
    }

    /**
     * Theme 0 gives the same translucent alpha as the default theme; any other value makes the
     * background fully opaque.
     */
    @Override
    public void changeAppTheme(int i) {
        Drawable drawable = widget_view.findViewById(2131558748).getBackground();
        if (i == 0) {
            drawable.setAlpha(96);
        } else {
            drawable.setAlpha(255);
        }
    }

    @Override
    public void setDefaultBackgroundColor(){
        // Default tint is black, using the same SRC_ATOP filter as changeWidgetBackgroundColor.
        widget_view.findViewById(2131558748).getBackground().setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Caches a row's two text views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    public static class ViewHolder {
        TextView trigger;
        TextView action;

        final AutomationWidget widget;

        public ViewHolder(AutomationWidget theWidget) {
            widget = theWidget;
        }
    }

    /**
     * Reads two parallel lists: row n shows mTriggers[n] and mActions[n]. The count comes from
     * mTriggers alone, so mActions must be at least as long.
     */
    static class AutomationListAdapter extends BaseAdapter {

        private ArrayList mTriggers;
        private ArrayList mActions;



        private Context mContext;
        private LayoutInflater inflater=null;

        final AutomationWidget widget;

        public AutomationListAdapter(AutomationWidget theWidget, Context context, ArrayList<Trigger> triggers, ArrayList<Action> actions) {
            super();
            widget = theWidget;
            mTriggers = triggers;
            mActions = actions;
            mContext = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mTriggers.size();
        }

        @Override
        public Object getItem(int position) {
            // Builds a new pair on each call; the adapter keeps no pairs.
            return new TriggeredAction(widget, (Trigger)mTriggers.get(position),(Action)mActions.get(position));
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id, so ids change when rows shift.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View vi = convertView;
            ViewHolder holder;
            // A new row is inflated and its holder attached only when no view is being recycled;
            // otherwise the stored holder is reused.
            if (convertView == null) {
                vi = inflater.inflate(2130903075, null);
                holder = new ViewHolder(widget);
                holder.trigger  = (TextView) vi.findViewById(2131558581);
                holder.action  = (TextView) vi.findViewById(2131558582);
                vi.setTag(holder);
            }
            else {
                holder = (ViewHolder) vi.getTag();
            }

            // Row text is the raw JSON, e.g. a default TimeTrigger shows its starthour,
            // startminute, day fields and "type":"TIME_TRIGGER".
            holder.trigger.setText(((Trigger)mTriggers.get(position)).toString());
            holder.action.setText(((Action)mActions.get(position)).toString());

            // setCompoundDrawablesWithIntrinsicBounds sizes each icon to its own 60 by 60
            // intrinsic size.
            Drawable triggerImage = ((Trigger)mTriggers.get(position)).getDrawable();
            holder.trigger.setCompoundDrawablesWithIntrinsicBounds(triggerImage, null, null, null);

            Drawable actionImage = ((Action)mActions.get(position)).getDrawable();
            holder.action.setCompoundDrawablesWithIntrinsicBounds(actionImage, null, null, null);



            return vi;
        }
    }


    /**
     * Rebuilds triggers by pairing the JSON at index pos with the type name at the same index. A
     * name matching no constant makes valueOf throw IllegalArgumentException, and a type list
     * shorter than the JSON list throws IndexOutOfBoundsException.
     */
    public ArrayList<Trigger> loadTriggers() {
        TinyDB tinydb = new TinyDB(activity);
        ArrayList<String> triggerTypes = tinydb.getListString("trigger_types");
        ArrayList<String> triggers_str = tinydb.getListString("triggers");

        ArrayList<Trigger> triggers = new ArrayList<Trigger>();

        int pos = 0;
        for (String trigger_string : triggers_str) {
            triggers.add(parseTriggerString(trigger_string,TriggerType.valueOf(triggerTypes.get(pos))));
            pos++;
        }
        return triggers;
    }


    /**
     * Action counterpart of loadTriggers, with the same index pairing and the same failure cases.
     */
    public ArrayList<Action> loadActions() {
        TinyDB tinydb = new TinyDB(activity);
        ArrayList<String> actionTypes = tinydb.getListString("action_types");
        ArrayList<String> actions_str = tinydb.getListString("actions");


        ArrayList<Action> actions = new ArrayList<Action>();

        int pos = 0;
        for (String action_string : actions_str) {
            actions.add(parseActionString(action_string,ActionType.valueOf(actionTypes.get(pos))));
            pos++;
        }
        return actions;
    }


    /**
     * Set from storage by onExpandInterstitial; they stay null until the widget is first expanded.
     */
    public ArrayList<Trigger> triggers;
    public ArrayList<Action> actions;

}
