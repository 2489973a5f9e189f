/*
 * Maps each layout resource name to the int ID that Android resource APIs expect, such as
 * Activity.setContentView or LayoutInflater.inflate, so code can name a layout without a string
 * lookup. Every value shares the high bits 0x7f03, and the low 16 bits count up from zero in the
 * alphabetical order of the names. That makes every constant here distinct. Because the fields are
 * static final ints with constant initializers, Java inlines their values into any class that
 * reads them, so such a class holds a copy of the number rather than a live reference.
 */
package com.fenverex.lockscreen;

/**
 * Holds nothing but constants and declares no methods, so it is only read through qualified names
 * such as R$layout.activity_home. Final prevents subclassing, but with no constructor written the
 * default public one still exists, so nothing here stops an instance being created.
 */
public final class R$layout {
	
    /**
     * First entry in name order, so its low 16 bits are 0x0000 and its value equals the shared
     * base 0x7f030000. Each later value is that base plus the entry's position in the sorted list.
     */
    public static final int abc_action_bar_title_item = 0x7f030000;
    public static final int abc_action_bar_up_container = 0x7f030001;
    public static final int abc_action_bar_view_list_nav_layout = 0x7f030002;
    public static final int abc_action_menu_item_layout = 0x7f030003;
    public static final int abc_action_menu_layout = 0x7f030004;
    public static final int abc_action_mode_bar = 0x7f030005;
    public static final int abc_action_mode_close_item_material = 0x7f030006;
    public static final int abc_activity_chooser_view = 0x7f030007;
    public static final int abc_activity_chooser_view_list_item = 0x7f030008;
    public static final int abc_alert_dialog_button_bar_material = 0x7f030009;
    public static final int abc_alert_dialog_material = 0x7f03000a;
    public static final int abc_dialog_title_material = 0x7f03000b;
    public static final int abc_expanded_menu_layout = 0x7f03000c;
    public static final int abc_list_menu_item_checkbox = 0x7f03000d;
    public static final int abc_list_menu_item_icon = 0x7f03000e;
    public static final int abc_list_menu_item_layout = 0x7f03000f;
    public static final int abc_list_menu_item_radio = 0x7f030010;
    public static final int abc_popup_menu_item_layout = 0x7f030011;
    public static final int abc_screen_content_include = 0x7f030012;
    public static final int abc_screen_simple = 0x7f030013;
    public static final int abc_screen_simple_overlay_action_mode = 0x7f030014;
    public static final int abc_screen_toolbar = 0x7f030015;
    public static final int abc_search_dropdown_item_icons_2line = 0x7f030016;
    public static final int abc_search_view = 0x7f030017;
    public static final int abc_select_dialog_material = 0x7f030018;
    /**
     * Worked example of the numbering: action_item is the 26th name, at index 25, which is 0x19,
     * and 0x7f030000 + 0x19 = 0x7f030019. The abc_ names sort ahead of it because 'b' comes before
     * 'c'.
     */
    public static final int action_item = 0x7f030019;
    public static final int activity_apps_list = 0x7f03001a;
    public static final int activity_barchart = 0x7f03001b;
    public static final int activity_home = 0x7f03001c;
    public static final int activity_lock = 0x7f03001d;
    public static final int activity_lock_screen = 0x7f03001e;
    public static final int alarm_interstitial_layout = 0x7f03001f;
    public static final int alarmtop_interstitial_layout = 0x7f030020;
    public static final int autocomplete_textview = 0x7f030021;
    public static final int automation_interstitial_layout = 0x7f030022;
    public static final int automation_list_item = 0x7f030023;
    public static final int calendar_interstitial_layout = 0x7f030024;
    public static final int calendartop_interstitial_layout = 0x7f030025;
    /**
     * Names with no shared prefix fit into the same single sequence, so no gap marks where one
     * naming family ends and the next begins. Here clearer follows calendartop_interstitial_layout
     * with the next index, 0x26.
     */
    public static final int clearer = 0x7f030026;
    public static final int color_picker_dialog = 0x7f030027;
    public static final int content_interstitial_layout = 0x7f030028;
    public static final int content_menu = 0x7f030029;
    public static final int contenttop_interstitial_layout = 0x7f03002a;
    public static final int custom_lock_screen = 0x7f03002b;
    public static final int custom_marker_view = 0x7f03002c;
    public static final int design_layout_snackbar = 0x7f03002d;
    public static final int design_layout_snackbar_include = 0x7f03002e;
    public static final int design_layout_tab_icon = 0x7f03002f;
    public static final int design_layout_tab_text = 0x7f030030;
    public static final int design_menu_item_action_area = 0x7f030031;
    public static final int design_navigation_item = 0x7f030032;
    public static final int design_navigation_item_header = 0x7f030033;
    public static final int design_navigation_item_separator = 0x7f030034;
    public static final int design_navigation_item_subheader = 0x7f030035;
    public static final int design_navigation_menu = 0x7f030036;
    public static final int design_navigation_menu_item = 0x7f030037;
    public static final int dialog_settings = 0x7f030038;
    public static final int dialog_settings_new = 0x7f030039;
    public static final int dining_interstitial_layout = 0x7f03003a;
    public static final int horizontal_divider = 0x7f03003b;
    public static final int hwr_overlay = 0x7f03003c;
    public static final int layout_app_themechooser = 0x7f03003d;
    public static final int layout_interstatial_mediaplayer = 0x7f03003e;
    /**
     * Position check: list_item is 63 entries after the first, and 63 is 0x3f, which gives
     * 0x7f03003f. Any value in this class can be checked against its place in the list in the same
     * way.
     */
    public static final int list_item = 0x7f03003f;
    public static final int lockscreen_alarm_layout = 0x7f030040;
    public static final int lockscreen_app_layout = 0x7f030041;
    public static final int lockscreen_battery_layout = 0x7f030042;
    public static final int lockscreen_calendar_layout = 0x7f030043;
    public static final int lockscreen_dummy = 0x7f030044;
    public static final int lockscreen_empty_widget_layout = 0x7f030045;
    public static final int lockscreen_interstitial_layout = 0x7f030046;
    public static final int lockscreen_main = 0x7f030047;
    public static final int lockscreen_map_layout = 0x7f030048;
    public static final int lockscreen_media_player = 0x7f030049;
    public static final int lockscreen_messaging_layout = 0x7f03004a;
    public static final int lockscreen_nearby_layout = 0x7f03004b;
    /**
     * A name that is a prefix of another sorts first. So lockscreen_notification_layout takes 0x4c
     * and lockscreen_notification_layout_new takes the next index, 0x4d. The md_dialog_progress
     * family below follows the same rule.
     */
    public static final int lockscreen_notification_layout = 0x7f03004c;
    public static final int lockscreen_notification_layout_new = 0x7f03004d;
    public static final int lockscreen_notification_widget_interstitial = 0x7f03004e;
    public static final int lockscreen_nowidget_widget_layout = 0x7f03004f;
    public static final int lockscreen_quiet_layout = 0x7f030050;
    public static final int lockscreen_stats_layout = 0x7f030051;
    public static final int lockscreen_story_layout = 0x7f030052;
    public static final int lockscreen_todo_layout = 0x7f030053;
    public static final int lockscreen_weather_layout = 0x7f030054;
    public static final int md_dialog_basic = 0x7f030055;
    public static final int md_dialog_colorchooser = 0x7f030056;
    public static final int md_dialog_custom = 0x7f030057;
    public static final int md_dialog_input = 0x7f030058;
    public static final int md_dialog_list = 0x7f030059;
    public static final int md_dialog_progress = 0x7f03005a;
    public static final int md_dialog_progress_indeterminate = 0x7f03005b;
    public static final int md_dialog_progress_indeterminate_horizontal = 0x7f03005c;
    public static final int md_listitem = 0x7f03005d;
    public static final int md_listitem_multichoice = 0x7f03005e;
    public static final int md_listitem_singlechoice = 0x7f03005f;
    public static final int md_preference_custom = 0x7f030060;
    public static final int md_simplelist_item = 0x7f030061;
    public static final int md_stub_actionbuttons = 0x7f030062;
    public static final int md_stub_colorchooser_custom = 0x7f030063;
    public static final int md_stub_colorchooser_grid = 0x7f030064;
    public static final int md_stub_inputpref = 0x7f030065;
    public static final int md_stub_progress = 0x7f030066;
    public static final int md_stub_progress_indeterminate = 0x7f030067;
    public static final int md_stub_progress_indeterminate_horizontal = 0x7f030068;
    public static final int md_stub_titleframe = 0x7f030069;
    public static final int md_stub_titleframe_lesspadding = 0x7f03006a;
    public static final int menu_left = 0x7f03006b;
    public static final int message = 0x7f03006c;
    public static final int messaging_listview = 0x7f03006d;
    public static final int messaging_menu = 0x7f03006e;
    public static final int messagingtop_interstitial_layout = 0x7f03006f;
    public static final int msg_divider = 0x7f030070;
    public static final int nearby_listview = 0x7f030071;
    /**
     * The four numbered onboarding layouts hold consecutive values from 0x7f030072 to 0x7f030075.
     * Their digits sort in order, so a loop could step through them by adding one to the first.
     * That holds only while no other name sorts between them.
     */
    public static final int new_onboard1 = 0x7f030072;
    public static final int new_onboard2 = 0x7f030073;
    public static final int new_onboard3 = 0x7f030074;
    public static final int new_onboard4 = 0x7f030075;
    public static final int new_widgetconfig_tutorial = 0x7f030076;
    public static final int notification_list_item = 0x7f030077;
    public static final int notification_media_action = 0x7f030078;
    public static final int notification_media_cancel_action = 0x7f030079;
    public static final int notification_menu = 0x7f03007a;
    public static final int notification_template_big_media = 0x7f03007b;
    public static final int notification_template_big_media_narrow = 0x7f03007c;
    public static final int notification_template_lines = 0x7f03007d;
    public static final int notification_template_media = 0x7f03007e;
    public static final int notification_template_part_chronometer = 0x7f03007f;
    public static final int notification_template_part_time = 0x7f030080;
    public static final int notification_topinterstitial_layout = 0x7f030081;
    public static final int onboard_circle_layout = 0x7f030082;
    public static final int password_layout = 0x7f030083;
    public static final int pattern_layout = 0x7f030084;
    public static final int phone_call = 0x7f030085;
    public static final int pinlock_layout = 0x7f030086;
    /**
     * Because the numbering follows name order, a new layout whose name sorts before an existing
     * one shifts every later value up by one. Any raw integer kept outside this class, such as a
     * number written to storage, would then point to a different layout.
     */
    public static final int pl_base_pattern_activity = 0x7f030087;
    public static final int remover = 0x7f030088;
    public static final int select_dialog_item_material = 0x7f030089;
    public static final int select_dialog_multichoice_material = 0x7f03008a;
    public static final int select_dialog_singlechoice_material = 0x7f03008b;
    public static final int settings_activity = 0x7f03008c;
    public static final int settingstop_interstitial_layout = 0x7f03008d;
    public static final int showcase_content = 0x7f03008e;
    public static final int small_messaging_layout = 0x7f03008f;
    /**
     * Entries here keep the same +1 step as the rest of the list. For example,
     * support_simple_spinner_dropdown_item is at index 0x90, which is 144 entries after the first.
     */
    public static final int support_simple_spinner_dropdown_item = 0x7f030090;
    public static final int templayout = 0x7f030091;
    public static final int temporarylayout = 0x7f030092;
    public static final int todo_activity = 0x7f030093;
    public static final int todo_interstitial_layout = 0x7f030094;
    public static final int todo_list_fragment = 0x7f030095;
    public static final int todo_list_item = 0x7f030096;
    public static final int todotop_interstitial_layout = 0x7f030097;
    public static final int tooltip = 0x7f030098;
    public static final int tooltip_textview = 0x7f030099;
    public static final int trigger_item = 0x7f03009a;
    public static final int view_holder = 0x7f03009b;
    public static final int weather_interstitial_layout = 0x7f03009c;
    public static final int weather_topinterstitial_layout = 0x7f03009d;
    public static final int widget_app_store_custom_grid = 0x7f03009e;
    public static final int widget_enabler_item = 0x7f03009f;
    public static final int widget_store = 0x7f0300a0;
    public static final int widget_store_custom_grid = 0x7f0300a1;
    public static final int widget_store_for_apps = 0x7f0300a2;
    /**
     * Last entry, at index 0xa3, which is 163. The index counts from zero, so the class defines
     * 164 layout IDs in total. None of these values has a low half above 0xa3.
     */
    public static final int widget_store_for_widgets = 0x7f0300a3;
}
