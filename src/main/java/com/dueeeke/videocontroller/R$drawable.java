/*
 * Maps drawable names to fixed int constants that other code reads by name; the class holds no
 * state beyond these constants and has no methods. Each field is a public static final int set
 * from a literal, so by Java's rules it is a compile-time constant, and a class that reads it gets
 * the value copied into its own bytecode. Changing a number here therefore reaches another class
 * only once that class is compiled again. The constants appear in ascending name order, and their
 * values rise strictly in the same order, so no two names share a value.
 */
package com.dueeeke.videocontroller;

/**
 * Declared final with a private constructor, so it cannot be subclassed and code outside it cannot
 * create an instance; the fields are reached only statically, as R$drawable.name.
 */
public final class R$drawable {
    /**
     * The name sorts first because '_' has a lower character code than 'a'. Its value, 2131165191,
     * is the smallest in the class, and the next field's value is exactly one higher.
     */
    public static final int _xpopup_shadow = 2131165191;
    public static final int abc_ab_share_pack_mtrl_alpha = 2131165192;
    public static final int abc_action_bar_item_background_material = 2131165193;
    public static final int abc_btn_borderless_material = 2131165194;
    public static final int abc_btn_check_material = 2131165195;
    public static final int abc_btn_check_material_anim = 2131165196;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131165197;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131165198;
    public static final int abc_btn_colored_material = 2131165199;
    public static final int abc_btn_default_mtrl_shape = 2131165200;
    public static final int abc_btn_radio_material = 2131165201;
    public static final int abc_btn_radio_material_anim = 2131165202;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131165203;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131165204;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165205;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165206;
    public static final int abc_cab_background_internal_bg = 2131165207;
    public static final int abc_cab_background_top_material = 2131165208;
    public static final int abc_cab_background_top_mtrl_alpha = 2131165209;
    public static final int abc_control_background_material = 2131165210;
    public static final int abc_dialog_material_background = 2131165211;
    public static final int abc_edit_text_material = 2131165212;
    public static final int abc_ic_ab_back_material = 2131165213;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131165214;
    public static final int abc_ic_clear_material = 2131165215;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165216;
    public static final int abc_ic_go_search_api_material = 2131165217;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165218;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131165219;
    public static final int abc_ic_menu_overflow_material = 2131165220;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165221;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165222;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131165223;
    public static final int abc_ic_search_api_material = 2131165224;
    public static final int abc_ic_star_black_16dp = 2131165225;
    public static final int abc_ic_star_black_36dp = 2131165226;
    public static final int abc_ic_star_black_48dp = 2131165227;
    public static final int abc_ic_star_half_black_16dp = 2131165228;
    public static final int abc_ic_star_half_black_36dp = 2131165229;
    public static final int abc_ic_star_half_black_48dp = 2131165230;
    public static final int abc_ic_voice_search_api_material = 2131165231;
    public static final int abc_item_background_holo_dark = 2131165232;
    public static final int abc_item_background_holo_light = 2131165233;
    public static final int abc_list_divider_material = 2131165234;
    public static final int abc_list_divider_mtrl_alpha = 2131165235;
    public static final int abc_list_focused_holo = 2131165236;
    public static final int abc_list_longpressed_holo = 2131165237;
    public static final int abc_list_pressed_holo_dark = 2131165238;
    public static final int abc_list_pressed_holo_light = 2131165239;
    public static final int abc_list_selector_background_transition_holo_dark = 2131165240;
    public static final int abc_list_selector_background_transition_holo_light = 2131165241;
    public static final int abc_list_selector_disabled_holo_dark = 2131165242;
    public static final int abc_list_selector_disabled_holo_light = 2131165243;
    public static final int abc_list_selector_holo_dark = 2131165244;
    public static final int abc_list_selector_holo_light = 2131165245;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165246;
    public static final int abc_popup_background_mtrl_mult = 2131165247;
    public static final int abc_ratingbar_indicator_material = 2131165248;
    public static final int abc_ratingbar_material = 2131165249;
    public static final int abc_ratingbar_small_material = 2131165250;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131165251;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165252;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165253;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131165254;
    public static final int abc_scrubber_track_mtrl_alpha = 2131165255;
    public static final int abc_seekbar_thumb_material = 2131165256;
    public static final int abc_seekbar_tick_mark_material = 2131165257;
    public static final int abc_seekbar_track_material = 2131165258;
    public static final int abc_spinner_mtrl_am_alpha = 2131165259;
    public static final int abc_spinner_textfield_background_material = 2131165260;
    public static final int abc_switch_thumb_material = 2131165261;
    public static final int abc_switch_track_mtrl_alpha = 2131165262;
    public static final int abc_tab_indicator_material = 2131165263;
    public static final int abc_tab_indicator_mtrl_alpha = 2131165264;
    public static final int abc_text_cursor_material = 2131165265;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131165266;
    public static final int abc_text_select_handle_left_mtrl_light = 2131165267;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131165268;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131165269;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131165270;
    public static final int abc_text_select_handle_right_mtrl_light = 2131165271;
    public static final int abc_textfield_activated_mtrl_alpha = 2131165272;
    public static final int abc_textfield_default_mtrl_alpha = 2131165273;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131165274;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131165275;
    public static final int abc_textfield_search_material = 2131165276;
    /**
     * The values go up by one per field up to here. After 2131165277 the next value is 2131165279,
     * so 2131165278 belongs to no field in this class, and code that maps a value back to a name
     * must handle a number with no match.
     */
    public static final int abc_vector_test = 2131165277;
    /**
     * Holds 2131165279 and the next field holds 2131165280. Both are consecutive with each other,
     * but they are not consecutive with the field above.
     */
    public static final int avd_hide_password = 2131165279;
    public static final int avd_show_password = 2131165280;
    /**
     * The run that starts here skips 2131165281 through 2131165283 after the previous field. Past
     * this point, code that adds an offset to one value to reach another field can land on a
     * number with no name, so each field should be read by name.
     */
    public static final int btn_checkbox_checked_mtrl = 2131165284;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165285;
    public static final int btn_checkbox_unchecked_mtrl = 2131165286;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165287;
    public static final int btn_radio_off_mtrl = 2131165288;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131165289;
    public static final int btn_radio_on_mtrl = 2131165290;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131165291;
    /**
     * The run of btn_ fields ends at 2131165291, and this field begins a new run at 2131165294,
     * skipping two values.
     */
    public static final int design_bottom_navigation_item_background = 2131165294;
    public static final int design_fab_background = 2131165295;
    public static final int design_ic_visibility = 2131165296;
    public static final int design_ic_visibility_off = 2131165297;
    public static final int design_password_eye = 2131165298;
    public static final int design_snackbar_background = 2131165299;
    /**
     * The dkplayer_ fields run without gaps from 2131165300 to 2131165340, with one value per name
     * in name order.
     */
    public static final int dkplayer_battery_level = 2131165300;
    public static final int dkplayer_cast = 2131165301;
    public static final int dkplayer_ic_action_arrow_back = 2131165302;
    public static final int dkplayer_ic_action_autorenew = 2131165303;
    public static final int dkplayer_ic_action_battery = 2131165304;
    /**
     * The values for battery_10 through battery_90 are 2131165305 to 2131165313, one apart. The
     * step of one follows from where the names sort, not from the numbers in the names.
     */
    public static final int dkplayer_ic_action_battery_10 = 2131165305;
    public static final int dkplayer_ic_action_battery_20 = 2131165306;
    public static final int dkplayer_ic_action_battery_30 = 2131165307;
    public static final int dkplayer_ic_action_battery_40 = 2131165308;
    public static final int dkplayer_ic_action_battery_50 = 2131165309;
    public static final int dkplayer_ic_action_battery_60 = 2131165310;
    public static final int dkplayer_ic_action_battery_70 = 2131165311;
    public static final int dkplayer_ic_action_battery_80 = 2131165312;
    public static final int dkplayer_ic_action_battery_90 = 2131165313;
    public static final int dkplayer_ic_action_brightness = 2131165314;
    public static final int dkplayer_ic_action_close = 2131165315;
    public static final int dkplayer_ic_action_fast_forward = 2131165316;
    public static final int dkplayer_ic_action_fast_rewind = 2131165317;
    public static final int dkplayer_ic_action_fullscreen = 2131165318;
    public static final int dkplayer_ic_action_fullscreen_exit = 2131165319;
    public static final int dkplayer_ic_action_lock_close = 2131165320;
    public static final int dkplayer_ic_action_lock_open = 2131165321;
    public static final int dkplayer_ic_action_pause = 2131165322;
    public static final int dkplayer_ic_action_play_arrow = 2131165323;
    public static final int dkplayer_ic_action_replay = 2131165324;
    public static final int dkplayer_ic_action_volume_off = 2131165325;
    public static final int dkplayer_ic_action_volume_up = 2131165326;
    public static final int dkplayer_layer_progress_bar = 2131165327;
    public static final int dkplayer_progress_loading = 2131165328;
    public static final int dkplayer_seekbar_thumb = 2131165329;
    public static final int dkplayer_seekbar_thumb_normal = 2131165330;
    public static final int dkplayer_seekbar_thumb_pressed = 2131165331;
    public static final int dkplayer_selector_full_screen_button = 2131165332;
    public static final int dkplayer_selector_lock_button = 2131165333;
    public static final int dkplayer_selector_play_button = 2131165334;
    public static final int dkplayer_selector_seconds_play_button = 2131165335;
    public static final int dkplayer_shape_back_bg = 2131165336;
    public static final int dkplayer_shape_play_bg = 2131165337;
    public static final int dkplayer_shape_standard_controller_top_bg = 2131165338;
    public static final int dkplayer_shape_stardard_controller_bottom_bg = 2131165339;
    public static final int dkplayer_shape_status_view_btn = 2131165340;
    /**
     * After 2131165340 this field jumps to 2131165361, and the field after it jumps to 2131165405.
     * The values in between belong to no field here.
     */
    public static final int ic_clock_black_24dp = 2131165361;
    public static final int ic_keyboard_black_24dp = 2131165405;
    public static final int ic_mtrl_checked_circle = 2131165410;
    public static final int ic_mtrl_chip_checked_black = 2131165411;
    public static final int ic_mtrl_chip_checked_circle = 2131165412;
    public static final int ic_mtrl_chip_close_circle = 2131165413;
    /**
     * Jumps from 2131165413 to 2131165457. The material_ fields that follow run consecutively to
     * 2131165466, and the next field skips 2131165467.
     */
    public static final int material_cursor_drawable = 2131165457;
    public static final int material_ic_calendar_black_24dp = 2131165458;
    public static final int material_ic_clear_black_24dp = 2131165459;
    public static final int material_ic_edit_black_24dp = 2131165460;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131165461;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 2131165462;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131165463;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131165464;
    public static final int material_ic_menu_arrow_down_black_24dp = 2131165465;
    public static final int material_ic_menu_arrow_up_black_24dp = 2131165466;
    public static final int mtrl_dialog_background = 2131165468;
    public static final int mtrl_dropdown_arrow = 2131165469;
    public static final int mtrl_ic_arrow_drop_down = 2131165470;
    public static final int mtrl_ic_arrow_drop_up = 2131165471;
    public static final int mtrl_ic_cancel = 2131165472;
    public static final int mtrl_ic_error = 2131165473;
    public static final int mtrl_popupmenu_background = 2131165474;
    public static final int mtrl_popupmenu_background_dark = 2131165475;
    public static final int mtrl_tabs_default_indicator = 2131165476;
    /**
     * From here to notify_panel_notification_icon_bg the values run without gaps, from 2131165477
     * to 2131165489.
     */
    public static final int navigation_empty_icon = 2131165477;
    public static final int notification_action_background = 2131165478;
    public static final int notification_bg = 2131165479;
    public static final int notification_bg_low = 2131165480;
    public static final int notification_bg_low_normal = 2131165481;
    public static final int notification_bg_low_pressed = 2131165482;
    public static final int notification_bg_normal = 2131165483;
    public static final int notification_bg_normal_pressed = 2131165484;
    public static final int notification_icon_background = 2131165485;
    public static final int notification_template_icon_bg = 2131165486;
    public static final int notification_template_icon_low_bg = 2131165487;
    public static final int notification_tile_bg = 2131165488;
    public static final int notify_panel_notification_icon_bg = 2131165489;
    /**
     * Jumps from 2131165489 to 2131165525. With the two tooltip fields after it, this field ends
     * the class, and 2131165527 is the largest value here.
     */
    public static final int test_custom_background = 2131165525;
    public static final int tooltip_frame_dark = 2131165526;
    public static final int tooltip_frame_light = 2131165527;

    /**
     * Empty and private. Because it exists, the compiler adds no public default constructor, so
     * the class cannot be instantiated from outside it.
     */
    private R$drawable() {
    }
}
