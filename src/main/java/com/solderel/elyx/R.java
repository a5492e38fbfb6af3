package com.solderel.elyx;

/**
 * 资源常量
 */
public final class R {
	public static final class xml {
		public static final int apkfile_paths = 0x7f050000;

		public static final int network_security_config = 0x7f050001;
	}

	/**
	 * Theme 资源
	 */
	public static final class style {
		public static final int BaseUnityTheme = 0x7f0a0001;

		public static final int Theme_PlayCore_Transparent = 0x7f0a0002;

		/** 主题选择器 */
		public static final int UnityThemeSelector = 0x7f0a0003;

		/** 半透明主题选择器 */
		public static final int UnityThemeSelector_Translucent = 0x7f0a0004;

		public static final int Widget = 0x7f0a0005;

		public static final int custom_dialog = 0x7f0a0006;

		/** 白天模式 */
		public static final int authsdk_app_theme_day = 0x7f0a0007;

		public static final int authsdk_app_theme_light = 0x7f0a0008;

		public static final int qk_game_style_loading = 0x7f0a0000;
	}

	/**
	 * 字符串资源
	 */
	public static final class string {

		// Freeform字符串
		public static final int FreeformWindowOrientation_landscape = 0x7f0b0000;

		public static final int FreeformWindowOrientation_portrait = 0x7f0b0001;
		public static final int FreeformWindowSize_maximize = 0x7f0b0002;
		public static final int FreeformWindowSize_phone = 0x7f0b0003;
		public static final int FreeformWindowSize_tablet = 0x7f0b0004;

		public static final int app_name = 0x7f0b0005;

		// Open Loading
		public static final int aweme_loading = 0x7f0b0006;

		// Auth
		public static final int aweme_open_auth_title = 0x7f0b0007;

		public static final int aweme_open_dialog_cancel = 0x7f0b0008;

		public static final int aweme_open_dialog_confirm = 0x7f0b0009;

		public static final int aweme_open_error_tips_cancel = 0x7f0b000a;

		// NetworkError
		public static final int aweme_open_network_error_confirm = 0x7f0b000b;

		public static final int aweme_open_network_error_tips = 0x7f0b000c;

		public static final int aweme_open_network_error_title = 0x7f0b000d;

		public static final int aweme_open_request_click_to_retry = 0x7f0b000e;

		public static final int aweme_open_request_error = 0x7f0b000f;

		// SSL Error
		public static final int aweme_open_ssl_cancel = 0x7f0b0010;

		public static final int aweme_open_ssl_continue = 0x7f0b0011;

		public static final int aweme_open_ssl_error = 0x7f0b0012;

		public static final int aweme_open_ssl_expired = 0x7f0b0013;

		public static final int aweme_open_ssl_mismatched = 0x7f0b0014;

		public static final int aweme_open_ssl_notyetvalid = 0x7f0b0015;

		public static final int aweme_open_ssl_ok = 0x7f0b0016;

		public static final int aweme_open_ssl_untrusted = 0x7f0b0017;

		public static final int aweme_open_ssl_warning = 0x7f0b0018;

		public static final int aweme_open_web_auth_cancel = 0x7f0b0019;

		public static final int game_view_content_description = 0x7f0b001a;
	}

	/**
	 * raw音频文件
	 */
	public static final class raw {
		public static final int sound = 0x7f060000;
	}

	/**
	 * mipmap图标
	 */
	public static final class mipmap {
		public static final int app_icon = 0x7f030000;
		public static final int app_icon_round = 0x7f030001;
	}

	/**
	 * xml布局资源
	 */
	public static final class layout {
		public static final int activity_temp = 0x7f040000;
		public static final int aweme_open_loading_layout = 0x7f040001;
		public static final int kkk_fuse_dialog = 0x7f040002;
		public static final int kkk_fuse_dialog_tips = 0x7f040003;
		public static final int kkk_fuse_down_seekbar = 0x7f040004;
		public static final int kkk_fuse_layout_verification_code = 0x7f040005;
		public static final int kkk_fuse_looper_pager = 0x7f040006;
		public static final int kkk_fuse_notice_ad = 0x7f040007;
		public static final int kkk_fuse_notice_ad_land = 0x7f040008;
		public static final int kkk_fuse_notice_dialog = 0x7f040009;
		public static final int kkk_fuse_parent_mode_dialog = 0x7f04000a;
		public static final int kkk_fuse_parent_mode_open_dialog = 0x7f04000b;
		public static final int kkk_fuse_parent_mode_pw_dialog = 0x7f04000c;
		public static final int kkk_fuse_pop_window_web_layout = 0x7f04000d;
		public static final int kkk_fuse_real_name = 0x7f04000e;
		public static final int kkk_fuse_right_event_edit_text = 0x7f04000f;
		public static final int kkk_fuse_webview = 0x7f040010;
		public static final int kkk_fuse_yinsi_dialog = 0x7f040011;
		public static final int kkk_fuse_yinsi_disagree_dialog = 0x7f040012;
		public static final int kkk_network_check = 0x7f040013;
		public static final int layout_aweme_open_common_error = 0x7f040014;
		public static final int layout_open_loading_view = 0x7f040015;
		public static final int layout_open_network_error_dialog = 0x7f040016;
		public static final int layout_open_web_authorize = 0x7f040017;
		public static final int openplatform_open_custom_dialog = 0x7f040018;
		public static final int qk_game_view_loading = 0x7f040019;
	}

	/**
	 * id资源
	 */
	public static final class id {
		public static final int auth_title_tv = 0x7f090000;

		public static final int auth_top_divider = 0x7f090001;
		public static final int aweme_web_auth_content_webview = 0x7f090002;
		public static final int btnCancel = 0x7f090003;
		public static final int btnSubmit = 0x7f090004;
		public static final int cancel = 0x7f090005;
		public static final int click_ll = 0x7f090006;
		public static final int confirm = 0x7f090007;
		public static final int content_container = 0x7f090008;
		public static final int content_fl = 0x7f090009;
		public static final int content_tv = 0x7f09000a;
		public static final int custom_dialog_fl = 0x7f09000b;
		public static final int day = 0x7f09000c;
		public static final int double_loading_view = 0x7f09000d;
		public static final int error_retry_click = 0x7f09000e;
		public static final int error_tips = 0x7f09000f;
		public static final int horizontal_divide = 0x7f090010;
		public static final int hour = 0x7f090011;
		public static final int kkk_fuse_account_center_rl_title = 0x7f090057;
		public static final int kkk_fuse_bill_action = 0x7f090052;
		public static final int kkk_fuse_bill_close = 0x7f09004e;
		public static final int kkk_fuse_bill_content = 0x7f09004f;
		public static final int kkk_fuse_bill_content_bottom = 0x7f090050;
		public static final int kkk_fuse_bill_points_container = 0x7f090051;
		public static final int kkk_fuse_btn_confirm = 0x7f090075;
		public static final int kkk_fuse_btn_i_know = 0x7f090081;
		public static final int kkk_fuse_btn_no = 0x7f090086;
		public static final int kkk_fuse_btn_yes = 0x7f090087;
		public static final int kkk_fuse_close = 0x7f090055;
		public static final int kkk_fuse_close_right = 0x7f090069;
		public static final int kkk_fuse_dialog_btn_close = 0x7f090066;
		public static final int kkk_fuse_dialog_btn_left = 0x7f090041;
		public static final int kkk_fuse_dialog_btn_let = 0x7f090083;
		public static final int kkk_fuse_dialog_btn_right = 0x7f090043;
		public static final int kkk_fuse_dialog_bttom_ll = 0x7f090040;
		public static final int kkk_fuse_dialog_close = 0x7f090067;
		public static final int kkk_fuse_dialog_content = 0x7f090037;
		public static final int kkk_fuse_dialog_forget_pw = 0x7f09006d;
		public static final int kkk_fuse_dialog_line = 0x7f090042;
		public static final int kkk_fuse_dialog_parent_mode = 0x7f09006e;
		public static final int kkk_fuse_dialog_right = 0x7f090038;
		public static final int kkk_fuse_dialog_sv = 0x7f090056;
		public static final int kkk_fuse_dialog_title = 0x7f090036;
		public static final int kkk_fuse_dialog_txt_mode = 0x7f090065;
		public static final int kkk_fuse_et_code = 0x7f090044;
		public static final int kkk_fuse_event_rl = 0x7f090079;
		public static final int kkk_fuse_fragment_container = 0x7f090071;
		public static final int kkk_fuse_iv_close = 0x7f09002d;
		public static final int kkk_fuse_iv_header_close = 0x7f090059;
		public static final int kkk_fuse_iv_return = 0x7f090058;
		public static final int kkk_fuse_line = 0x7f090031;
		public static final int kkk_fuse_line_1 = 0x7f090049;
		public static final int kkk_fuse_line_2 = 0x7f09004a;
		public static final int kkk_fuse_line_3 = 0x7f09004b;
		public static final int kkk_fuse_line_4 = 0x7f09004c;
		public static final int kkk_fuse_ll_action = 0x7f090033;
		public static final int kkk_fuse_ll_confirm = 0x7f090082;
		public static final int kkk_fuse_ll_do_to_web = 0x7f09003d;
		public static final int kkk_fuse_ll_looper_pager = 0x7f09004d;
		public static final int kkk_fuse_my_code = 0x7f09006b;
		public static final int kkk_fuse_notice_ad_close = 0x7f090053;
		public static final int kkk_fuse_notice_ad_img = 0x7f090054;
		public static final int kkk_fuse_parent_exit = 0x7f090068;
		public static final int kkk_fuse_parent_wv = 0x7f09005f;
		public static final int kkk_fuse_pop_window_close = 0x7f090070;
		public static final int kkk_fuse_pop_window_webview = 0x7f09006f;
		public static final int kkk_fuse_reet_focus_view = 0x7f090078;
		public static final int kkk_fuse_reet_id_name = 0x7f090073;
		public static final int kkk_fuse_reet_id_number = 0x7f090074;
		public static final int kkk_fuse_reet_input_view = 0x7f09007b;
		public static final int kkk_fuse_reet_left_img = 0x7f09007a;
		public static final int kkk_fuse_reet_right_img = 0x7f09007c;
		public static final int kkk_fuse_rl_down = 0x7f09003a;
		public static final int kkk_fuse_rl_real_name = 0x7f090077;
		public static final int kkk_fuse_seekbar = 0x7f09003b;
		public static final int kkk_fuse_sv = 0x7f09002f;
		public static final int kkk_fuse_sv_content = 0x7f090039;
		public static final int kkk_fuse_title_tab = 0x7f09005a;
		public static final int kkk_fuse_title_tab_line = 0x7f09005c;
		public static final int kkk_fuse_tv_action = 0x7f090032;
		public static final int kkk_fuse_tv_code_1 = 0x7f090045;
		public static final int kkk_fuse_tv_code_2 = 0x7f090046;
		public static final int kkk_fuse_tv_code_3 = 0x7f090047;
		public static final int kkk_fuse_tv_code_4 = 0x7f090048;
		public static final int kkk_fuse_tv_content = 0x7f090030;
		public static final int kkk_fuse_tv_do_to_web = 0x7f09003f;
		public static final int kkk_fuse_tv_downspeed = 0x7f09003c;
		public static final int kkk_fuse_tv_left = 0x7f090034;
		public static final int kkk_fuse_tv_ps = 0x7f09003e;
		public static final int kkk_fuse_tv_right = 0x7f090035;
		public static final int kkk_fuse_tv_tips_bottom = 0x7f090076;
		public static final int kkk_fuse_tv_tips_top = 0x7f090072;
		public static final int kkk_fuse_tv_title = 0x7f09002e;
		public static final int kkk_fuse_tv_title_left = 0x7f09005b;
		public static final int kkk_fuse_tv_title_right = 0x7f09005d;
		public static final int kkk_fuse_webview = 0x7f09007f;
		public static final int kkk_fuse_webview_back = 0x7f09007d;
		public static final int kkk_fuse_webview_title = 0x7f09007e;
		public static final int kkk_fuse_yinsi_container = 0x7f09005e;
		public static final int kkk_fuse_yinsi_disagree_container = 0x7f090084;
		public static final int kkk_fuse_yinsi_disagree_tips = 0x7f090085;
		public static final int kkk_fuse_yinsi_wv = 0x7f090080;
		public static final int kkk_iv_check = 0x7f090062;
		public static final int kkk_ll_login = 0x7f090061;
		public static final int kkk_ll_xieyi = 0x7f090060;
		public static final int kkk_net_check_back = 0x7f090088;
		public static final int kkk_net_check_close = 0x7f09008a;
		public static final int kkk_net_check_sv = 0x7f09008b;
		public static final int kkk_net_check_title = 0x7f090089;
		public static final int kkk_net_check_tv_3k_average_delay = 0x7f09009f;
		public static final int kkk_net_check_tv_3k_domain = 0x7f09009b;
		public static final int kkk_net_check_tv_3k_ipv4 = 0x7f09009c;
		public static final int kkk_net_check_tv_3k_loss_pack = 0x7f0900a0;
		public static final int kkk_net_check_tv_3k_max_delay = 0x7f09009d;
		public static final int kkk_net_check_tv_3k_min_delay = 0x7f09009e;
		public static final int kkk_net_check_tv_3k_trace_list = 0x7f0900a1;
		public static final int kkk_net_check_tv_account_name = 0x7f09008d;
		public static final int kkk_net_check_tv_baidu_average_delay = 0x7f090098;
		public static final int kkk_net_check_tv_baidu_domain = 0x7f090094;
		public static final int kkk_net_check_tv_baidu_ipv4 = 0x7f090095;
		public static final int kkk_net_check_tv_baidu_loss_pack = 0x7f090099;
		public static final int kkk_net_check_tv_baidu_max_delay = 0x7f090096;
		public static final int kkk_net_check_tv_baidu_min_delay = 0x7f090097;
		public static final int kkk_net_check_tv_baidu_trace_list = 0x7f09009a;
		public static final int kkk_net_check_tv_check_interface = 0x7f090093;
		public static final int kkk_net_check_tv_game_name = 0x7f09008c;
		public static final int kkk_net_check_tv_guid = 0x7f09008e;
		public static final int kkk_net_check_tv_net_type = 0x7f090091;
		public static final int kkk_net_check_tv_operator = 0x7f090092;
		public static final int kkk_net_check_tv_os_version = 0x7f09008f;
		public static final int kkk_net_check_tv_phone_model = 0x7f090090;
		public static final int kkk_parent_password_input = 0x7f09006a;
		public static final int kkk_parent_password_tips = 0x7f09006c;
		public static final int kkk_tv_parent_xie_yi = 0x7f090064;
		public static final int kkk_tv_read_tips = 0x7f090063;
		public static final int ll_tv_login_hint = 0x7f090012;
		public static final int min = 0x7f090013;
		public static final int month = 0x7f090014;
		public static final int open_header_view = 0x7f090015;
		public static final int open_loading_group = 0x7f090016;
		public static final int open_rl_container = 0x7f090017;
		public static final int options1 = 0x7f090018;
		public static final int options2 = 0x7f090019;
		public static final int options3 = 0x7f09001a;
		public static final int optionspicker = 0x7f09001b;
		public static final int outmost_container = 0x7f09001c;
		public static final int progressBarLayout = 0x7f09001d;
		public static final int qk_img_loading = 0x7f0900a2;
		public static final int round = 0x7f09002c;
		public static final int statusbar_image_view_offset = 0x7f09001e;
		public static final int statusbar_status_bar_view = 0x7f09001f;
		public static final int timepicker = 0x7f090020;
		public static final int tvTitle = 0x7f090021;
		public static final int tv_confirm = 0x7f090022;
		public static final int tv_content = 0x7f090023;
		public static final int tv_go_login_history = 0x7f090024;
		public static final int tv_go_switch_user = 0x7f090025;
		public static final int tv_oversea_user = 0x7f090026;
		public static final int tv_title = 0x7f090027;
		public static final int unitySurfaceView = 0x7f090028;
		public static final int vertical_divide = 0x7f090029;
		public static final int year = 0x7f09002a;
		public static final int circle = 0x7f09002b;
	}

	/**
	 * 图像资源
	 */
	public static final class drawable {
		public static final int app_icon = 0x7f020000;
		public static final int aweme_open_common_retry_bg = 0x7f020001;
		public static final int icon_web_authorize_titlebar_back = 0x7f020002;
		public static final int kkk_fuse_age_level_12 = 0x7f020003;
		public static final int kkk_fuse_age_level_16 = 0x7f020004;
		public static final int kkk_fuse_age_level_8 = 0x7f020005;
		public static final int kkk_fuse_btn_bg_orange = 0x7f020006;
		public static final int kkk_fuse_btn_bule_bg = 0x7f020007;
		public static final int kkk_fuse_btn_cancel_bg = 0x7f020008;
		public static final int kkk_fuse_btn_install_bg = 0x7f020009;
		public static final int kkk_fuse_clear_img = 0x7f02000a;
		public static final int kkk_fuse_clear_img_majia = 0x7f02000b;
		public static final int kkk_fuse_close_img = 0x7f02000c;
		public static final int kkk_fuse_common_header_close = 0x7f02000d;
		public static final int kkk_fuse_common_icon_back = 0x7f02000e;
		public static final int kkk_fuse_commonsdk_dialog_bg = 0x7f02000f;
		public static final int kkk_fuse_commonsdk_dialog_close = 0x7f020010;
		public static final int kkk_fuse_dialog_bg = 0x7f020011;
		public static final int kkk_fuse_dialog_bg_bottom_white = 0x7f020012;
		public static final int kkk_fuse_dialog_title_bg = 0x7f020013;
		public static final int kkk_fuse_edit_bg = 0x7f020014;
		public static final int kkk_fuse_edit_bg_majia = 0x7f020015;
		public static final int kkk_fuse_edit_password_bg = 0x7f020016;
		public static final int kkk_fuse_fragment_transparent = 0x7f020017;
		public static final int kkk_fuse_game_progressbar_0 = 0x7f020018;
		public static final int kkk_fuse_game_progressbar_30 = 0x7f020019;
		public static final int kkk_fuse_header_close = 0x7f02001a;
		public static final int kkk_fuse_icon_check = 0x7f02001b;
		public static final int kkk_fuse_icon_checked = 0x7f02001c;
		public static final int kkk_fuse_login_account_act_bg_gray = 0x7f02001d;
		public static final int kkk_fuse_login_account_title_bg_black = 0x7f02001e;
		public static final int kkk_fuse_lp_point_normal = 0x7f02001f;
		public static final int kkk_fuse_lp_point_selected = 0x7f020020;
		public static final int kkk_fuse_real_name_img = 0x7f020021;
		public static final int kkk_fuse_real_name_img_majia = 0x7f020022;
		public static final int kkk_fuse_real_number_img = 0x7f020023;
		public static final int kkk_fuse_real_number_img_majia = 0x7f020024;
		public static final int kkk_fuse_seekbar_horizontal = 0x7f020025;
		public static final int kkk_net_check_header_close = 0x7f020026;
		public static final int kkk_net_check_icon_back = 0x7f020027;
		public static final int openplatform_auth_backpress_icon = 0x7f020028;
		public static final int openplatform_open_custom_dialog_bg = 0x7f020029;
		public static final int qk_game_load01 = 0x7f02002a;
		public static final int qk_game_load02 = 0x7f02002b;
		public static final int qk_game_load03 = 0x7f02002c;
		public static final int qk_game_load04 = 0x7f02002d;
		public static final int qk_game_load05 = 0x7f02002e;
		public static final int qk_game_load06 = 0x7f02002f;
		public static final int qk_game_load07 = 0x7f020030;
		public static final int qk_game_load08 = 0x7f020031;
		public static final int qk_game_loadbg = 0x7f020032;
		public static final int qk_game_loading = 0x7f020033;
		public static final int selector_web_authorize_titlebar_back = 0x7f020034;

	}

	/**
	 * 尺寸资源
	 */
	public static final class dimen {

		/** 默认loading view side */
		public static final int default_loading_side = 0x7f080000;

		public static final int pns_action_bar_height = 0x7f080001;
	}

	/**
	 * 颜色资源
	 */
	public static final class color {
		public static final int aweme_loading_view_background = 0x7f070000;
		public static final int aweme_loading_view_text_color = 0x7f070001;
		public static final int aweme_network_error_button_color = 0x7f070002;
		public static final int aweme_network_error_content_color = 0x7f070003;
		public static final int aweme_network_error_dialog_bg = 0x7f070004;
		public static final int aweme_network_error_title_color = 0x7f070005;

		public static final int aweme_open_loading_color1 = 0x7f070006;
		public static final int aweme_open_loading_color2 = 0x7f070007;

		public static final int open_platform_common_System_Primary = 0x7f070008;
		public static final int pns_action_bar_background = 0x7f070009;

		// 启动页背景色
		public static final int staticSplashScreenBackgroundColor = 0x7f07000a;

		public static final int kkk_fuse_color_blue_light = 0x7f07000d;

		public static final int kkk_fuse_color_gray = 0x7f07000c;

		public static final int kkk_fuse_color_orange = 0x7f07000b;

		public static final int kkk_fuse_color_red_light = 0x7f07000e;
	}

	public static final class attr {
		public static final int left_bottom_radius = 0x7f010000;
		public static final int left_top_radius = 0x7f010001;
		public static final int radius = 0x7f010002;
		public static final int right_bottom_radius = 0x7f010003;
		public static final int right_top_radius = 0x7f010004;
		public static final int type = 0x7f010005;

		public static final int vpiTabPageIndicatorStyle = 0x7f010006;
	}
}
