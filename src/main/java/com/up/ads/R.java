package com.up.ads;

public final class R {
	public static final class style{
		public static final int UpDialogStyle = 0x7f0a012c;
		public static final int UpAlertDialogStyle = 0x7f0a012b;
		public static final int Theme_NendAd_Interstitial = 0x7f0a0122;
		public static final int PlayableAdTranslucentStyle = 0x7f0a00de;
		public static final int mobpowerVideoDialogActivityTheme = 0x7f0a0184;
	}
	
	public static final class color{
		public static final int mobpower_videoad_transparent = 0x7f0c005b;
		public static final int ad_bg_color_green = 0x7f0c000f;
		public static final int playable_ad_translucent = 0x7f0c006d;
		public static final int ad_inner_color_gray_dark = 0x7f0c0010;
		public static final int ad_inner_color_line = 0x7f0c0012;
		public static final int ad_inner_color_gray_light = 0x7f0c0011;
	}
	
	public static final class raw{
		public static final int local_upltv_adextra = 0x7f070001;
	}
	
	public static final class layout{
		public static final int ad_activity_inner = 0x7f04002d;
		public static final int ad_sdk_fragment_debug_item = 0x7f040031;
		public static final int ad_play_fragment_debug = 0x7f04002e;
		public static final int ad_activity_debug = 0x7f040027;
		public static final int ad_activity_exit_list_item = 0x7f04002a;
		public static final int ad_activity_exit_single = 0x7f04002b;
		public static final int ad_activity_apps_ads = 0x7f040026;
		public static final int ad_activity_dialog = 0x7f040028;
		public static final int ad_sdk_fragment_debug = 0x7f040030;
		public static final int ad_play_fragment_debug_item = 0x7f04002f;
		public static final int ad_activity_fbn = 0x7f04002c;
		public static final int ad_activity_exit_list = 0x7f040029;
	}
	
	public static final class drawable{
		
		public static final int ad_fbn_land_bg = 0x7f020057;
		public static final int ad_fbn_ad_icon = 0x7f020054;
		public static final int ad_fbn_btn_bg = 0x7f020055;
		public static final int ad_fbn_close = 0x7f020056;
		
		public static final int ad_inner_btn_bg_gray = 0x7f020058;
		public static final int ad_inner_btn_bg_green_large = 0x7f020059;
		public static final int ad_inner_btn_bg_green_long = 0x7f02005a;
		public static final int ad_inner_btn_bg_green_middle = 0x7f02005b;
		public static final int ad_inner_btn_cancel = 0x7f02005c;
		public static final int ad_inner_btn_close_ads = 0x7f02005d;
		public static final int ad_inner_btn_close_exit = 0x7f02005e;
		public static final int ad_inner_btn_close_inner = 0x7f02005f;
		public static final int ad_inner_circle = 0x7f020060;
		
		public static final int ad_push_icon = 0x7f020061;
		
		public static final int ad_dialog_bg = 0x7f020053;
	}
	
	public static final class id{
		public static final int ad_fbn_container = 0x7f0d00b3;
		public static final int ad_fbn_image = 0x7f0d00b4;
		public static final int ad_fbn_bottom = 0x7f0d00b5;
		public static final int ad_fbn_yes = 0x7f0d00b6;
		public static final int ad_fbn_center = 0x7f0d00b7;
		public static final int ad_fbn_ad_icon = 0x7f0d00b8;
		public static final int ad_fbn_title = 0x7f0d00b9;
		public static final int ad_fbn_desc = 0x7f0d00ba;
		public static final int ad_fbn_choice = 0x7f0d00bb;
		public static final int ad_fbn_close = 0x7f0d00bc;
		
		public static final int ad_inner_close = 0x7f0d00bf;
		public static final int ad_inner_close_text = 0x7f0d00c0;
		public static final int ad_inner_exit_confirm_text = 0x7f0d00a8;
		public static final int ad_dialog_ok = 0x7f0d00a2;
		public static final int ad_dialog_msg = 0x7f0d00a1;	
		public static final int ad_debug_layout = 0x7f0d00c3;
		public static final int ad_inner_exit_list_button_cancel = 0x7f0d00a7;
		public static final int ad_apps_ads_title = 0x7f0d009c;	
		public static final int ad_inner_play = 0x7f0d00be;
		public static final int ad_inner_exit_single_button_more = 0x7f0d00af;
		public static final int ad_inner_exit_single_bottom_layout = 0x7f0d00ae;
		public static final int ad_debug_placement = 0x7f0d00c1;
		public static final int ad_inner_exit_list_item_free = 0x7f0d00ab;
		public static final int ad_apps_ads_webview = 0x7f0d009d;
		public static final int ad_inner_exit_list_item_title = 0x7f0d00ac;
		public static final int ad_inner_exit_list_list = 0x7f0d00a9;
		public static final int ad_debug_sdk = 0x7f0d00c7;
		public static final int ad_debug_status = 0x7f0d009f;
		public static final int ad_inner_exit_list_button_yes = 0x7f0d00a6;
		public static final int ad_debug_listView = 0x7f0d00c2;
		public static final int ad_inner_exit_list_bottom_layout = 0x7f0d00a4;
		public static final int ad_inner_exit_single_image = 0x7f0d00b2;
		public static final int ad_inner_exit_list_close = 0x7f0d00a3;
		public static final int ad_inner_exit_list_item_desc = 0x7f0d00ad;
		public static final int ad_inner_exit_list_item_icon = 0x7f0d00aa;
		public static final int ad_apps_ads_close = 0x7f0d009b;
		public static final int ad_inner_exit_single_button_yes = 0x7f0d00b0;
		public static final int ad_debug_union = 0x7f0d00c6;
		public static final int ad_inner_exit_single_button_cancel = 0x7f0d00b1;
		public static final int ad_debug_server = 0x7f0d00c8;
		public static final int ad_debug_viewpager = 0x7f0d00a0;
		public static final int ad_debug_ready = 0x7f0d00c5;
		public static final int ad_inner_exit_list_button_more = 0x7f0d00a5;
		public static final int ad_inner_image = 0x7f0d00bd;
		public static final int ad_debug_title = 0x7f0d009e;
		public static final int ad_debug_token = 0x7f0d00c4;
		
	}
	
	public static final class string{
		public static final int ad_close_tip = 0x7f090057;
		public static final int ad_exit_yes = 0x7f09006b;
		public static final int ad_exit_no = 0x7f09006a;
		public static final int ad_gdpr_define = 0x7f09006d;
		public static final int ad_gdpr_accept = 0x7f09006c;
		public static final int ad_gdpr_message = 0x7f09006e;
		public static final int ad_exit_game = 0x7f090068;
		public static final int ad_exit_more = 0x7f090069;
		public static final int ad_exit_free = 0x7f090067;
		public static final int ad_app_key = 0x7f090065;
		public static final int ad_apps_title = 0x7f090066;
		public static final int ad_inner_close = 0x7f09006f;
		public static final int ad_inner_play = 0x7f090070;
	}
	
}
