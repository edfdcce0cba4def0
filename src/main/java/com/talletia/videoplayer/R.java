package com.talletia.videoplayer;

public final class R {

    public static final class anim {
        public static final int player_out = 2130968576;
    }

    public static final class array {
        public static final int audio_output_device_array = 2131165186;
        public static final int dolby_video_mode_array = 2131165185;
        public static final int dolby_video_mode_value = 2131165184;
        public static final int video_orientation_array = 2131165187;
    }

    public static final class attr {
    }

    public static final class color {
        public static final int darker_transparent = 2131296260;
        public static final int list_item_focus = 2131296256;
        public static final int list_item_light_focus = 2131296258;
        public static final int list_item_light_unselect = 2131296259;
        public static final int list_item_text = 2131296261;
        public static final int list_item_unselect = 2131296257;
    }

    public static final class dimen {
        public static final int contact_filter_header_min_height = 2131230724;
        public static final int expanded_height = 2131230721;
        public static final int normal_height = 2131230720;
        public static final int photo_action_popup_width = 2131230722;
        public static final int search_view_width = 2131230723;
    }

    public static final class drawable {
        public static final int account_spinner_icon = 2130837504;
        public static final int account_spinner_icon_selected = 2130837505;
        public static final int actionbar_translucent = 2130837506;
        public static final int bg = 2130837507;
        public static final int bg_00 = 2130837508;
        public static final int bg_title = 2130837509;
        public static final int bg_vidcontrol = 2130837510;
        public static final int bkcolor = 2130837597;
        public static final int btn_check_off = 2130837511;
        public static final int btn_check_on = 2130837512;
        public static final int btn_mark = 2130837513;
        public static final int btn_mark_on = 2130837514;
        public static final int button_bar_item_divider_hori = 2130837515;
        public static final int button_bar_item_divider_vert = 2130837516;
        public static final int buttonbar_bg_three_normal = 2130837517;
        public static final int buttonbar_bg_three_pressed = 2130837518;
        public static final int buttonbarbackground = 2130837519;
        public static final int camera = 2130837520;
        public static final int divider_vertical_dark = 2130837521;
        public static final int green = 2130837598;
        public static final int ic_brightness = 2130837522;
        public static final int ic_cancel_normal = 2130837523;
        public static final int ic_cancel_pressed = 2130837524;
        public static final int ic_control = 2130837525;
        public static final int ic_drm = 2130837526;
        public static final int ic_edit_normal = 2130837527;
        public static final int ic_edit_pressed = 2130837528;
        public static final int ic_launcher = 2130837529;
        public static final int ic_list_video = 2130837530;
        public static final int ic_mark_all = 2130837531;
        public static final int ic_mark_all_selected = 2130837532;
        public static final int ic_menu = 2130837533;
        public static final int ic_menu_delete_disabled = 2130837534;
        public static final int ic_menu_delete_normal = 2130837535;
        public static final int ic_menu_deselectall = 2130837536;
        public static final int ic_menu_dolby_off = 2130837537;
        public static final int ic_menu_dolby_on = 2130837538;
        public static final int ic_menu_dolby_sound = 2130837539;
        public static final int ic_menu_search_holo_dark = 2130837540;
        public static final int ic_menu_selectall = 2130837541;
        public static final int ic_menu_share_disabled = 2130837542;
        public static final int ic_menu_share_holo_light = 2130837543;
        public static final int ic_menu_zoom = 2130837544;
        public static final int ic_next_normal = 2130837545;
        public static final int ic_next_pressed = 2130837546;
        public static final int ic_ok_normal = 2130837547;
        public static final int ic_ok_pressed = 2130837548;
        public static final int ic_paly = 2130837549;
        public static final int ic_pause_normal = 2130837550;
        public static final int ic_pause_normal_00 = 2130837551;
        public static final int ic_pause_normal_01 = 2130837552;
        public static final int ic_pause_pressed = 2130837553;
        public static final int ic_pause_pressed_00 = 2130837554;
        public static final int ic_pause_pressed_01 = 2130837555;
        public static final int ic_play_normal = 2130837556;
        public static final int ic_play_normal_00 = 2130837557;
        public static final int ic_play_normal_01 = 2130837558;
        public static final int ic_play_pressed = 2130837559;
        public static final int ic_play_pressed_00 = 2130837560;
        public static final int ic_play_pressed_01 = 2130837561;
        public static final int ic_playback_progressbar_control = 2130837562;
        public static final int ic_prev_normal = 2130837563;
        public static final int ic_prev_pressed = 2130837564;
        public static final int ic_rotation_normal = 2130837565;
        public static final int ic_rotation_pressed = 2130837566;
        public static final int ic_sort = 2130837567;
        public static final int ic_stop_normal = 2130837568;
        public static final int ic_stop_pressed = 2130837569;
        public static final int ic_vidcontrol_pause = 2130837570;
        public static final int ic_vidcontrol_play = 2130837571;
        public static final int ic_vidcontrol_reload = 2130837572;
        public static final int ic_video_01 = 2130837573;
        public static final int ic_video_02 = 2130837574;
        public static final int ic_voice = 2130837575;
        public static final int ic_voice_silent = 2130837576;
        public static final int landscape_progressbar_00 = 2130837577;
        public static final int landscape_progressbar_01 = 2130837578;
        public static final int landscape_progressbar_02 = 2130837579;
        public static final int list_selector = 2130837580;
        public static final int lock_on_normal = 2130837581;
        public static final int lock_on_pressed = 2130837582;
        public static final int menu_normal = 2130837583;
        public static final int menu_pressed = 2130837584;
        public static final int movie = 2130837585;
        public static final int playlist_tile_drag = 2130837586;
        public static final int point = 2130837587;
        public static final int portrait_progressbar = 2130837588;
        public static final int progressbar = 2130837589;
        public static final int roateview = 2130837590;
        public static final int scrubber_knob = 2130837591;
        public static final int unlock_normal = 2130837592;
        public static final int unlock_pressed = 2130837593;
        public static final int video_edit_controller_left = 2130837594;
        public static final int video_edit_controller_right = 2130837595;
        public static final int video_play_bubble = 2130837596;
    }

    public static final class id {
        public static final int action_menu = 2131558431;
        public static final int action_menu_search = 2131558430;
        public static final int action_share = 2131558435;
        public static final int action_share_copy = 2131558438;
        public static final int action_sort_name = 2131558429;
        public static final int action_sort_time = 2131558428;
        public static final int actiontab = 2131558406;
        public static final int btn_checkbox = 2131558420;
        public static final int btn_option = 2131558423;
        public static final int context_menu_delete = 2131558439;
        public static final int context_menu_details = 2131558442;
        public static final int context_menu_rename = 2131558441;
        public static final int context_menu_share = 2131558440;
        public static final int edittext = 2131558427;
        public static final int group_browse = 2131558400;
        public static final int history_action_cancel_delete = 2131558434;
        public static final int history_action_confirm_delete = 2131558433;
        public static final int history_options_menu_delete = 2131558432;
        public static final int history_url = 2131558409;
        public static final int icon = 2131558418;
        public static final int menu_image_view = 2131558425;
        public static final int menu_list_textImage = 2131558424;
        public static final int menu_text_view = 2131558426;
        public static final int navigation_bar = 2131558401;
        public static final int options_menu_delete = 2131558436;
        public static final int options_menu_delete_copy = 2131558437;
        public static final int play_menu_clip = 2131558447;
        public static final int play_menu_delete = 2131558444;
        public static final int play_menu_dolby = 2131558445;
        public static final int play_menu_goto = 2131558449;
        public static final int play_menu_share = 2131558443;
        public static final int play_menu_srs = 2131558446;
        public static final int play_menu_zoom = 2131558448;
        public static final int root = 2131558410;
        public static final int row_account = 2131558422;
        public static final int row_right = 2131558421;
        public static final int search_view = 2131558408;
        public static final int select_all_layout = 2131558402;
        public static final int selection_all = 2131558403;
        public static final int selection_all_text = 2131558404;
        public static final int selection_menu = 2131558405;
        public static final int surface_view = 2131558411;
        public static final int title = 2131558407;
        public static final int totalVideosText = 2131558412;
        public static final int video_datetaken = 2131558414;
        public static final int video_duration = 2131558415;
        public static final int video_icon = 2131558419;
        public static final int video_path = 2131558417;
        public static final int video_size = 2131558416;
        public static final int video_title = 2131558413;
    }

    public static final class layout {
        public static final int action_icon_text_button = 2130903040;
        public static final int action_mode = 2130903041;
        public static final int actionbar = 2130903042;
        public static final int button_bar_item_layout = 2130903043;
        public static final int custom_action_bar = 2130903044;
        public static final int history_item = 2130903045;
        public static final int history_view = 2130903046;
        public static final int main = 2130903047;
        public static final int movie_view = 2130903048;
        public static final int search_header = 2130903049;
        public static final int setting_main = 2130903050;
        public static final int video_info = 2130903051;
        public static final int video_list_item = 2130903052;
        public static final int video_menu_list_item = 2130903053;
        public static final int video_rename = 2130903054;
    }

    public static final class menu {
        public static final int action_bar_time = 2131492864;
        public static final int historyoperation = 2131492865;
        public static final int movie = 2131492866;
        public static final int operation = 2131492867;
        public static final int video_list_popupmenu = 2131492868;
        public static final int video_play_popupmenu = 2131492869;
    }

    public static final class raw {
        public static final int videofeature = 2131099648;
    }

    public static final class string {
        public static final int Camera_videos = 2131361799;
        public static final int VideoView_error_rtsp403 = 2131361954;
        public static final int actual_zoom = 2131361939;
        public static final int all_videos = 2131361797;
        public static final int app_name = 2131361792;
        public static final int array_movie = 2131361911;
        public static final int array_mtv = 2131361910;
        public static final int audio_output_default = 2131361844;
        public static final int audio_output_headset = 2131361846;
        public static final int audio_output_label = 2131361847;
        public static final int audio_output_speaker = 2131361845;
        public static final int auto_zoom = 2131361938;
        public static final int back = 2131361915;
        public static final int bookmark_item = 2131361834;
        public static final int cancel = 2131361815;
        public static final int cd_locked = 2131361858;
        public static final int clear_history_title = 2131361857;
        public static final int clip = 2131361927;
        public static final int close = 2131361831;
        public static final int create_playlist_create_text = 2131361814;
        public static final int delete_item = 2131361801;
        public static final int delete_no = 2131361806;
        public static final int delete_yes = 2131361805;
        public static final int details = 2131361825;
        public static final int details_hms = 2131361795;
        public static final int details_ms = 2131361794;
        public static final int details_ok = 2131361842;
        public static final int dolby = 2131361926;
        public static final int dolby_off_notif = 2131361913;
        public static final int dolby_on_notif = 2131361912;
        public static final int dolby_sound_effect_reset = 2131361914;
        public static final int drmInfoName = 2131361862;
        public static final int info_counts = 2131361869;
        public static final int info_datetime = 2131361871;
        public static final int info_display = 2131361865;
        public static final int info_execute = 2131361866;
        public static final int info_interval = 2131361870;
        public static final int info_play = 2131361864;
        public static final int info_print = 2131361867;
        public static final int info_unlimited = 2131361868;
        public static final int interval = 2131361861;
        public static final int license_cd_locked = 2131361876;
        public static final int license_display_count_title = 2131361883;
        public static final int license_display_interval_start_title = 2131361884;
        public static final int license_display_interval_title = 2131361885;
        public static final int license_display_timerange_start_title = 2131361886;
        public static final int license_display_timerange_title = 2131361887;
        public static final int license_drmDownloadName = 2131361881;
        public static final int license_drmInfoName = 2131361880;
        public static final int license_drm_display_title = 2131361904;
        public static final int license_drm_execute_title = 2131361905;
        public static final int license_drm_play_title = 2131361903;
        public static final int license_drm_print_title = 2131361906;
        public static final int license_execute_count_title = 2131361893;
        public static final int license_execute_interval_start_title = 2131361894;
        public static final int license_execute_interval_title = 2131361895;
        public static final int license_execute_timerange_start_title = 2131361896;
        public static final int license_execute_timerange_title = 2131361897;
        public static final int license_interval = 2131361879;
        public static final int license_no_licenses = 2131361882;
        public static final int license_play_count_title = 2131361888;
        public static final int license_play_interval_start_title = 2131361889;
        public static final int license_play_interval_title = 2131361890;
        public static final int license_play_timerange_start_title = 2131361891;
        public static final int license_play_timerange_title = 2131361892;
        public static final int license_print_count_title = 2131361898;
        public static final int license_print_interval_start_title = 2131361899;
        public static final int license_print_interval_title = 2131361900;
        public static final int license_print_timerange_start_title = 2131361901;
        public static final int license_print_timerange_title = 2131361902;
        public static final int license_sd_locked = 2131361878;
        public static final int license_use_times = 2131361877;
        public static final int loading_video = 2131361928;
        public static final int loop_off = 2131361851;
        public static final int loop_on = 2131361850;
        public static final int loop_title = 2131361849;
        public static final int menu = 2131361923;
        public static final int menu_name = 2131361919;
        public static final int menu_time = 2131361918;
        public static final int movie_view_label = 2131361793;
        public static final int no_history_item = 2131361840;
        public static final int no_licenses = 2131361863;
        public static final int no_zte_drm = 2131361907;
        public static final int ok = 2131361816;
        public static final int orientation_label = 2131361852;
        public static final int orientation_title = 2131361853;
        public static final int param_settings = 2131361848;
        public static final int recently_add = 2131361798;
        public static final int rename = 2131361802;
        public static final int rename_file = 2131361803;
        public static final int rename_file_message = 2131361804;
        public static final int rename_playlist_diff_prompt = 2131361818;
        public static final int rename_playlist_same_prompt = 2131361817;
        public static final int resume_playing_message = 2131361828;
        public static final int resume_playing_restart = 2131361830;
        public static final int resume_playing_resume = 2131361829;
        public static final int resume_playing_title = 2131361827;
        public static final int save_complete = 2131361841;
        public static final int save_failed = 2131361937;
        public static final int saved = 2131361936;
        public static final int saving = 2131361935;
        public static final int sd_locked = 2131361860;
        public static final int sd_scanning = 2131361933;
        public static final int search_empty = 2131361932;
        public static final int search_memu = 2131361929;
        public static final int search_results_title = 2131361931;
        public static final int search_video = 2131361930;
        public static final int select_all = 2131361823;
        public static final int select_count = 2131361824;
        public static final int select_item = 2131361833;
        public static final int select_type_of_the_film = 2131361909;
        public static final int selectcount = 2131361796;
        public static final int setting_connection_label = 2131361941;
        public static final int setting_data_connection_dialogtitle = 2131361942;
        public static final int setting_http_label = 2131361944;
        public static final int setting_http_proxy = 2131361945;
        public static final int setting_invalid_host = 2131361950;
        public static final int setting_invalid_port = 2131361953;
        public static final int setting_label = 2131361843;
        public static final int setting_mode = 2131361908;
        public static final int setting_network_label = 2131361940;
        public static final int setting_null_port = 2131361952;
        public static final int setting_proxy_dialogtitle = 2131361948;
        public static final int setting_proxy_host = 2131361949;
        public static final int setting_proxy_label = 2131361943;
        public static final int setting_proxy_port = 2131361951;
        public static final int setting_rtsp_label = 2131361946;
        public static final int setting_rtsp_proxy = 2131361947;
        public static final int settings_item = 2131361835;
        public static final int share = 2131361800;
        public static final int sort = 2131361920;
        public static final int sort_name = 2131361922;
        public static final int sort_time = 2131361921;
        public static final int unit_days = 2131361872;
        public static final int unit_hours = 2131361873;
        public static final int unit_minutes = 2131361874;
        public static final int unit_seconds = 2131361875;
        public static final int use_times = 2131361859;
        public static final int video_addbookmark_item = 2131361838;
        public static final int video_datetaken = 2131361811;
        public static final int video_deleted = 2131361807;
        public static final int video_deleted_message = 2131361808;
        public static final int video_duration = 2131361810;
        public static final int video_go_item = 2131361837;
        public static final int video_history_item = 2131361839;
        public static final int video_item_deleted = 2131361924;
        public static final int video_items_deleted = 2131361925;
        public static final int video_orientation_default = 2131361854;
        public static final int video_orientation_land = 2131361855;
        public static final int video_orientation_port = 2131361856;
        public static final int video_path = 2131361809;
        public static final int video_rename_exist = 2131361916;
        public static final int video_rename_failed = 2131361820;
        public static final int video_rename_invalid = 2131361917;
        public static final int video_rename_not_null = 2131361821;
        public static final int video_rename_success = 2131361819;
        public static final int video_size = 2131361812;
        public static final int video_title = 2131361813;
        public static final int video_zoom = 2131361822;
        public static final int video_zoom_item = 2131361836;
        public static final int videos_no_available = 2131361832;
        public static final int videos_no_selected = 2131361826;
        public static final int videosrssetting = 2131361934;
    }

    public static final class style {
        public static final int Holo_ActionBar = 2131427330;
        public static final int Theme_Gallery = 2131427328;
        public static final int Theme_MovieActivity = 2131427329;
        public static final int VideoBrowser = 2131427331;
        public static final int VideoBrowser_Light = 2131427332;
    }

    public static final class xml {
        public static final int searchable = 2131034112;
    }
}
