package com.yunos.tv.ui.xoneui;

/**
* Resource id fields, each forwarding to the matching field of the AsrSDK
* resource class.
*/
public final class R {
public static final class drawable {
	public static int transparent = com.ailabs.tv.AsrSDK.R.drawable.transparent;

	public static int lamp_icon = com.ailabs.tv.AsrSDK.R.drawable.lamp_icon;
	
	public static int icon_default = com.ailabs.tv.AsrSDK.R.drawable.icon_default;
	
	public static int music_default = com.ailabs.tv.AsrSDK.R.drawable.music_default;
	public static int music_more = com.ailabs.tv.AsrSDK.R.drawable.music_more;
	public static int takeout = com.ailabs.tv.AsrSDK.R.drawable.takeout;
	public static int takeout_address = com.ailabs.tv.AsrSDK.R.drawable.takeout_address;
	public static int takeout_mask = com.ailabs.tv.AsrSDK.R.drawable.takeout_mask;
	public static int takeout_minus = com.ailabs.tv.AsrSDK.R.drawable.takeout_minus;
	public static int takeout_name = com.ailabs.tv.AsrSDK.R.drawable.takeout_name;
	public static int takeout_phone = com.ailabs.tv.AsrSDK.R.drawable.takeout_phone;
	public static int text_bg = com.ailabs.tv.AsrSDK.R.drawable.text_bg;
	public static int text_bg_2 = com.ailabs.tv.AsrSDK.R.drawable.text_bg_2;
	public static int item_text_bg = com.ailabs.tv.AsrSDK.R.drawable.item_text_bg;
	public static int titlebar_bg = com.ailabs.tv.AsrSDK.R.drawable.titlebar_bg;
	
	public static int tips_icon = com.ailabs.tv.AsrSDK.R.drawable.tips_icon;
	
	public static int x1_tip_bg = com.ailabs.tv.AsrSDK.R.drawable.x1_tip_bg;
	
	public static int ic_weather_cloudy = com.ailabs.tv.AsrSDK.R.drawable.ic_weather_cloudy;
	public static int ic_weather_defort = com.ailabs.tv.AsrSDK.R.drawable.ic_weather_defort;
	public static int ic_weather_fogs = com.ailabs.tv.AsrSDK.R.drawable.ic_weather_fogs;
	public static int ic_weather_haze = com.ailabs.tv.AsrSDK.R.drawable.ic_weather_haze;
	public static int ic_weather_heavyrain = com.ailabs.tv.AsrSDK.R.drawable.ic_weather_heavyrain;
	public static int ic_weather_heavysnow = com.ailabs.tv.AsrSDK.R.drawable.ic_weather_heavysnow;
	public static int ic_weather_lightrain = com.ailabs.tv.AsrSDK.R.drawable.ic_weather_lightrain;
	public static int ic_weather_lightsnow = com.ailabs.tv.AsrSDK.R.drawable.ic_weather_lightsnow;
	public static int ic_weather_moderaterain = com.ailabs.tv.AsrSDK.R.drawable.ic_weather_moderaterain;
	public static int ic_weather_moderatesnow = com.ailabs.tv.AsrSDK.R.drawable.ic_weather_moderatesnow;
	public static int ic_weather_overcast = com.ailabs.tv.AsrSDK.R.drawable.ic_weather_overcast;
	public static int ic_weather_shower = com.ailabs.tv.AsrSDK.R.drawable.ic_weather_shower;
	public static int ic_weather_sleet = com.ailabs.tv.AsrSDK.R.drawable.ic_weather_sleet;
	public static int ic_weather_snowflurry = com.ailabs.tv.AsrSDK.R.drawable.ic_weather_snowflurry;
	public static int ic_weather_sunny = com.ailabs.tv.AsrSDK.R.drawable.ic_weather_sunny;
	public static int ic_weather_thundershower = com.ailabs.tv.AsrSDK.R.drawable.ic_weather_thundershower;
	public static int ic_weather_thunderstorm = com.ailabs.tv.AsrSDK.R.drawable.ic_weather_thunderstorm;
	public static int time_cycle_gray = com.ailabs.tv.AsrSDK.R.drawable.time_cycle_gray;
	public static int time_cycle_red = com.ailabs.tv.AsrSDK.R.drawable.time_cycle_red;
	public static int time_cycle_white = com.ailabs.tv.AsrSDK.R.drawable.time_cycle_white;
	public static int x1_default_item = com.ailabs.tv.AsrSDK.R.drawable.x1_default_item;
	public static int x1_icon = com.ailabs.tv.AsrSDK.R.drawable.x1_icon;
	public static int vip_icon = com.ailabs.tv.AsrSDK.R.drawable.vip_icon;
	public static int progress_horizontal = com.ailabs.tv.AsrSDK.R.drawable.progress_horizontal;
	public static int yunos_icon = com.ailabs.tv.AsrSDK.R.drawable.yunos_icon;
	public static int rating_bar_star_highlight = com.ailabs.tv.AsrSDK.R.drawable.rating_bar_star_highlight;
	public static int rating_bar_star_normal = com.ailabs.tv.AsrSDK.R.drawable.rating_bar_star_normal;
	public static int seekbar_progress = com.ailabs.tv.AsrSDK.R.drawable.seekbar_progress;
	public static int speaker_app_info_card_rating_bar = com.ailabs.tv.AsrSDK.R.drawable.speaker_app_info_card_rating_bar;
	public static int video_default = com.ailabs.tv.AsrSDK.R.drawable.video_default;
	public static int launch_11 = com.ailabs.tv.AsrSDK.R.drawable.launch_11;
	public static int yw_1222 = com.ailabs.tv.AsrSDK.R.drawable.yw_1222;
	public static int shop_more = com.ailabs.tv.AsrSDK.R.drawable.shop_more;
	public static int shop_default = com.ailabs.tv.AsrSDK.R.drawable.shop_default;
	public static int shopping_price_tip = com.ailabs.tv.AsrSDK.R.drawable.shopping_price_tip;
    public static int order_success = com.ailabs.tv.AsrSDK.R.drawable.order_success;
	public static int order_failed = com.ailabs.tv.AsrSDK.R.drawable.order_failed;
	
	public static int newfocus=com.ailabs.tv.AsrSDK.R.drawable.newfocus;
	public static int main_dialog_full_screen_layer_bg=com.ailabs.tv.AsrSDK.R.drawable.main_dialog_full_screen_layer_bg;	
	public static int selected_bg=com.ailabs.tv.AsrSDK.R.drawable.selected_bg;
	public static int white=com.ailabs.tv.AsrSDK.R.drawable.white;
	public static int textfocus_bg=com.ailabs.tv.AsrSDK.R.drawable.textfocus_bg;
	public static int ui3_icon_checked=com.ailabs.tv.AsrSDK.R.drawable.ui3_icon_checked;
	public static int mkey_bg=com.ailabs.tv.AsrSDK.R.drawable.mkey_bg;
	public static int mkey_button=com.ailabs.tv.AsrSDK.R.drawable.mkey_button;
	public static int instruction_bg=com.ailabs.tv.AsrSDK.R.drawable.instruction_bg;
	public static int line=com.ailabs.tv.AsrSDK.R.drawable.line;
	public static int label_gold=com.ailabs.tv.AsrSDK.R.drawable.label_gold;
	public static int label_red=com.ailabs.tv.AsrSDK.R.drawable.label_red;
	public static int label_blue=com.ailabs.tv.AsrSDK.R.drawable.label_blue;
	public static int label_green=com.ailabs.tv.AsrSDK.R.drawable.label_green;
	public static int label_name_bg_video=com.ailabs.tv.AsrSDK.R.drawable.label_name_bg_video;
	public static int no1=com.ailabs.tv.AsrSDK.R.drawable.no1;
	public static int no2=com.ailabs.tv.AsrSDK.R.drawable.no2;
	public static int no3=com.ailabs.tv.AsrSDK.R.drawable.no3;
	public static int no4=com.ailabs.tv.AsrSDK.R.drawable.no4;
	public static int no5=com.ailabs.tv.AsrSDK.R.drawable.no5;
	public static int no6=com.ailabs.tv.AsrSDK.R.drawable.no6;
	public static int no7=com.ailabs.tv.AsrSDK.R.drawable.no7;
	public static int no8=com.ailabs.tv.AsrSDK.R.drawable.no8;
	public static int no9=com.ailabs.tv.AsrSDK.R.drawable.no9;
	public static int no10=com.ailabs.tv.AsrSDK.R.drawable.no10;
	public static int no11=com.ailabs.tv.AsrSDK.R.drawable.no11;
	public static int no12=com.ailabs.tv.AsrSDK.R.drawable.no12;
	public static int ratio=com.ailabs.tv.AsrSDK.R.drawable.ratio;
	public static int label_blue_near=com.ailabs.tv.AsrSDK.R.drawable.label_blue_near;
	public static int label_green_near=com.ailabs.tv.AsrSDK.R.drawable.label_green_near;
	public static int label_gold_near=com.ailabs.tv.AsrSDK.R.drawable.label_gold_near;
	public static int label_red_near=com.ailabs.tv.AsrSDK.R.drawable.label_red_near;
	public static int label_period_near=com.ailabs.tv.AsrSDK.R.drawable.label_period_near;
	public static int triangleopen=com.ailabs.tv.AsrSDK.R.drawable.triangleopen;
	public static int triangleclose=com.ailabs.tv.AsrSDK.R.drawable.triangleclose;
	
	//notification
    public static int notification_tile_bg=com.ailabs.tv.AsrSDK.R.drawable.notification_tile_bg;
    public static int notify_panel_notification_icon_bg=com.ailabs.tv.AsrSDK.R.drawable.notify_panel_notification_icon_bg;
    public static int notification_action_background=com.ailabs.tv.AsrSDK.R.drawable.notification_action_background;
    public static int notification_bg=com.ailabs.tv.AsrSDK.R.drawable.notification_bg;
    public static int notification_icon_background=com.ailabs.tv.AsrSDK.R.drawable.notification_icon_background;
    
    public static int notification_bg_normal_pressed=com.ailabs.tv.AsrSDK.R.drawable.notification_bg_normal_pressed;
    public static int notification_bg_low_pressed=com.ailabs.tv.AsrSDK.R.drawable.notification_bg_low_pressed;
    public static int notification_bg_low=com.ailabs.tv.AsrSDK.R.drawable.notification_bg_low;
    public static int notification_template_icon_low_bg=com.ailabs.tv.AsrSDK.R.drawable.notification_template_icon_low_bg;
    
    public static int notification_bg_low_normal=com.ailabs.tv.AsrSDK.R.drawable.notification_bg_low_normal;
    public static int notification_bg_normal=com.ailabs.tv.AsrSDK.R.drawable.notification_bg_normal;
    public static int notification_template_icon_bg=com.ailabs.tv.AsrSDK.R.drawable.notification_template_icon_bg;
    
    public static int line1=com.ailabs.tv.AsrSDK.R.drawable.line1;
    public static int line2=com.ailabs.tv.AsrSDK.R.drawable.line2;
    
    public static int tips_bg=com.ailabs.tv.AsrSDK.R.drawable.tips_bg;
    public static int tip_1 =com.ailabs.tv.AsrSDK.R.drawable.tip_1;
    public static int tip_2 =com.ailabs.tv.AsrSDK.R.drawable.tip_2;
    public static int tip_3 =com.ailabs.tv.AsrSDK.R.drawable.tip_3;
    public static int tip_4 =com.ailabs.tv.AsrSDK.R.drawable.tip_4;
    public static int tip_5 =com.ailabs.tv.AsrSDK.R.drawable.tip_5;
    
    public static int today_air_quality_good = com.ailabs.tv.AsrSDK.R.drawable.today_air_quality_good;
	public static int today_air_quality_excellent = com.ailabs.tv.AsrSDK.R.drawable.today_air_quality_excellent;
	public static int today_air_quality_poor = com.ailabs.tv.AsrSDK.R.drawable.today_air_quality_poor;
	public static int today_air_quality_moderate = com.ailabs.tv.AsrSDK.R.drawable.today_air_quality_moderate;
	
	public static int tooltip_frame_dark = com.ailabs.tv.AsrSDK.R.drawable.tooltip_frame_dark;
	public static int tooltip_frame_light = com.ailabs.tv.AsrSDK.R.drawable.tooltip_frame_light;

    public static int icon_position=com.ailabs.tv.AsrSDK.R.drawable.icon_position;
    
    public static int scrollbar_thumb_vertical_bg=com.ailabs.tv.AsrSDK.R.drawable.scrollbar_thumb_vertical_bg;
    public static int star_full=com.ailabs.tv.AsrSDK.R.drawable.star_full;
    public static int star_half=com.ailabs.tv.AsrSDK.R.drawable.star_half;
    public static int star_empty=com.ailabs.tv.AsrSDK.R.drawable.star_empty;
}

public static final class dimen {
   public static int abc_action_bar_content_inset_material=com.ailabs.tv.AsrSDK.R.dimen.abc_action_bar_content_inset_material;
   public static int abc_action_bar_content_inset_with_nav=com.ailabs.tv.AsrSDK.R.dimen.abc_action_bar_content_inset_with_nav;
   public static int abc_action_bar_default_height_material=com.ailabs.tv.AsrSDK.R.dimen.abc_action_bar_default_height_material;
   public static int abc_action_bar_default_padding_end_material=com.ailabs.tv.AsrSDK.R.dimen.abc_action_bar_default_padding_end_material;
   public static int abc_action_bar_default_padding_start_material=com.ailabs.tv.AsrSDK.R.dimen.abc_action_bar_default_padding_start_material;
   public static int abc_action_bar_elevation_material=com.ailabs.tv.AsrSDK.R.dimen.abc_action_bar_elevation_material;
   public static int abc_action_bar_icon_vertical_padding_material=com.ailabs.tv.AsrSDK.R.dimen.abc_action_bar_icon_vertical_padding_material;
   public static int abc_action_bar_overflow_padding_end_material=com.ailabs.tv.AsrSDK.R.dimen.abc_action_bar_overflow_padding_end_material;
   public static int abc_action_bar_overflow_padding_start_material=com.ailabs.tv.AsrSDK.R.dimen.abc_action_bar_overflow_padding_start_material;
   public static int abc_action_bar_progress_bar_size=com.ailabs.tv.AsrSDK.R.dimen.abc_action_bar_progress_bar_size;
   public static int abc_action_bar_stacked_max_height=com.ailabs.tv.AsrSDK.R.dimen.abc_action_bar_stacked_max_height;
   public static int abc_action_bar_stacked_tab_max_width=com.ailabs.tv.AsrSDK.R.dimen.abc_action_bar_stacked_tab_max_width;
   public static int abc_action_bar_subtitle_bottom_margin_material=com.ailabs.tv.AsrSDK.R.dimen.abc_action_bar_subtitle_bottom_margin_material;
   public static int abc_action_bar_subtitle_top_margin_material=com.ailabs.tv.AsrSDK.R.dimen.abc_action_bar_subtitle_top_margin_material;
   public static int abc_action_button_min_height_material=com.ailabs.tv.AsrSDK.R.dimen.abc_action_button_min_height_material;
   public static int abc_action_button_min_width_material=com.ailabs.tv.AsrSDK.R.dimen.abc_action_button_min_width_material;
   public static int abc_action_button_min_width_overflow_material=com.ailabs.tv.AsrSDK.R.dimen.abc_action_button_min_width_overflow_material;
   public static int abc_alert_dialog_button_bar_height=com.ailabs.tv.AsrSDK.R.dimen.abc_alert_dialog_button_bar_height;
   public static int abc_button_inset_horizontal_material=com.ailabs.tv.AsrSDK.R.dimen.abc_button_inset_horizontal_material;
   public static int abc_button_inset_vertical_material=com.ailabs.tv.AsrSDK.R.dimen.abc_button_inset_vertical_material;
   public static int abc_button_padding_horizontal_material=com.ailabs.tv.AsrSDK.R.dimen.abc_button_padding_horizontal_material;
   public static int abc_button_padding_vertical_material=com.ailabs.tv.AsrSDK.R.dimen.abc_button_padding_vertical_material;
   public static int abc_cascading_menus_min_smallest_width=com.ailabs.tv.AsrSDK.R.dimen.abc_cascading_menus_min_smallest_width;
   public static int abc_config_prefDialogWidth=com.ailabs.tv.AsrSDK.R.dimen.abc_config_prefDialogWidth;
   public static int abc_control_corner_material=com.ailabs.tv.AsrSDK.R.dimen.abc_control_corner_material;
   public static int abc_control_inset_material=com.ailabs.tv.AsrSDK.R.dimen.abc_control_inset_material;
   public static int abc_control_padding_material=com.ailabs.tv.AsrSDK.R.dimen.abc_control_padding_material;
   public static int abc_dialog_fixed_height_major=com.ailabs.tv.AsrSDK.R.dimen.abc_dialog_fixed_height_major;
   public static int abc_dialog_fixed_height_minor=com.ailabs.tv.AsrSDK.R.dimen.abc_dialog_fixed_height_minor;
   public static int abc_dialog_fixed_width_major=com.ailabs.tv.AsrSDK.R.dimen.abc_dialog_fixed_width_major;
   public static int abc_dialog_fixed_width_minor=com.ailabs.tv.AsrSDK.R.dimen.abc_dialog_fixed_width_minor;
   public static int abc_dialog_list_padding_bottom_no_buttons=com.ailabs.tv.AsrSDK.R.dimen.abc_dialog_list_padding_bottom_no_buttons;
   public static int abc_dialog_list_padding_top_no_title=com.ailabs.tv.AsrSDK.R.dimen.abc_dialog_list_padding_top_no_title;
	
   public static int abc_dialog_min_width_major=com.ailabs.tv.AsrSDK.R.dimen.abc_dialog_min_width_major;
   public static int abc_dialog_min_width_minor=com.ailabs.tv.AsrSDK.R.dimen.abc_dialog_min_width_minor;
   public static int abc_dialog_padding_material=com.ailabs.tv.AsrSDK.R.dimen.abc_dialog_padding_material;
   
   public static int abc_dialog_padding_top_material=com.ailabs.tv.AsrSDK.R.dimen.abc_dialog_padding_top_material;
   public static int abc_dialog_title_divider_material=com.ailabs.tv.AsrSDK.R.dimen.abc_dialog_title_divider_material;
   public static int abc_disabled_alpha_material_dark=com.ailabs.tv.AsrSDK.R.dimen.abc_disabled_alpha_material_dark;
   public static int abc_disabled_alpha_material_light=com.ailabs.tv.AsrSDK.R.dimen.abc_disabled_alpha_material_light;
   public static int abc_dropdownitem_icon_width=com.ailabs.tv.AsrSDK.R.dimen.abc_dropdownitem_icon_width;
   public static int abc_dropdownitem_text_padding_left=com.ailabs.tv.AsrSDK.R.dimen.abc_dropdownitem_text_padding_left;
   public static int abc_dropdownitem_text_padding_right=com.ailabs.tv.AsrSDK.R.dimen.abc_dropdownitem_text_padding_right;
   public static int abc_edit_text_inset_bottom_material=com.ailabs.tv.AsrSDK.R.dimen.abc_edit_text_inset_bottom_material;
   public static int abc_edit_text_inset_horizontal_material=com.ailabs.tv.AsrSDK.R.dimen.abc_edit_text_inset_horizontal_material;
   public static int abc_edit_text_inset_top_material=com.ailabs.tv.AsrSDK.R.dimen.abc_edit_text_inset_top_material;
   public static int abc_floating_window_z=com.ailabs.tv.AsrSDK.R.dimen.abc_floating_window_z;
   public static int abc_list_item_padding_horizontal_material=com.ailabs.tv.AsrSDK.R.dimen.abc_list_item_padding_horizontal_material;
   public static int abc_panel_menu_list_width=com.ailabs.tv.AsrSDK.R.dimen.abc_panel_menu_list_width;
   public static int abc_progress_bar_height_material=com.ailabs.tv.AsrSDK.R.dimen.abc_progress_bar_height_material;
   public static int abc_search_view_preferred_height=com.ailabs.tv.AsrSDK.R.dimen.abc_search_view_preferred_height;
   
   public static int abc_search_view_preferred_width=com.ailabs.tv.AsrSDK.R.dimen.abc_search_view_preferred_width;
   public static int abc_seekbar_track_background_height_material=com.ailabs.tv.AsrSDK.R.dimen.abc_seekbar_track_background_height_material;
   public static int abc_seekbar_track_progress_height_material=com.ailabs.tv.AsrSDK.R.dimen.abc_seekbar_track_progress_height_material;
   public static int abc_select_dialog_padding_start_material=com.ailabs.tv.AsrSDK.R.dimen.abc_select_dialog_padding_start_material;
   public static int abc_switch_padding=com.ailabs.tv.AsrSDK.R.dimen.abc_switch_padding;
   public static int abc_text_size_body_1_material=com.ailabs.tv.AsrSDK.R.dimen.abc_text_size_body_1_material;
   public static int abc_text_size_body_2_material=com.ailabs.tv.AsrSDK.R.dimen.abc_text_size_body_2_material;
   public static int abc_text_size_button_material=com.ailabs.tv.AsrSDK.R.dimen.abc_text_size_button_material;
   public static int abc_text_size_caption_material=com.ailabs.tv.AsrSDK.R.dimen.abc_text_size_caption_material;
   public static int abc_text_size_display_1_material=com.ailabs.tv.AsrSDK.R.dimen.abc_text_size_display_1_material;
   public static int abc_text_size_display_2_material=com.ailabs.tv.AsrSDK.R.dimen.abc_text_size_display_2_material;
   public static int abc_text_size_display_3_material=com.ailabs.tv.AsrSDK.R.dimen.abc_text_size_display_3_material;
   public static int abc_text_size_display_4_material=com.ailabs.tv.AsrSDK.R.dimen.abc_text_size_display_4_material;
   public static int abc_text_size_headline_material=com.ailabs.tv.AsrSDK.R.dimen.abc_text_size_headline_material;
   public static int abc_text_size_large_material=com.ailabs.tv.AsrSDK.R.dimen.abc_text_size_large_material;
   public static int abc_text_size_medium_material=com.ailabs.tv.AsrSDK.R.dimen.abc_text_size_medium_material;
   public static int abc_text_size_menu_header_material=com.ailabs.tv.AsrSDK.R.dimen.abc_text_size_menu_header_material;
   
   public static int abc_text_size_menu_material=com.ailabs.tv.AsrSDK.R.dimen.abc_text_size_menu_material;
   public static int abc_text_size_small_material=com.ailabs.tv.AsrSDK.R.dimen.abc_text_size_small_material;
   public static int abc_text_size_subhead_material=com.ailabs.tv.AsrSDK.R.dimen.abc_text_size_subhead_material;
   public static int abc_text_size_subtitle_material_toolbar=com.ailabs.tv.AsrSDK.R.dimen.abc_text_size_subtitle_material_toolbar;
}

}
