package glide.com.pdfreader;

public final class R {
    public static final class attr {
        public static final int font = 2130772279;
        public static final int fontProviderAuthority = 2130772272;
        public static final int fontProviderCerts = 2130772275;
        public static final int fontProviderFetchStrategy = 2130772276;
        public static final int fontProviderFetchTimeout = 2130772277;
        public static final int fontProviderPackage = 2130772273;
        public static final int fontProviderQuery = 2130772274;
        public static final int fontStyle = 2130772278;
        public static final int fontWeight = 2130772280;
    }
    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131492864;
    }
    public static final class color {
        public static final int bar = 2131623962;
        public static final int canvas = 2131623989;
        public static final int notification_action_color_filter = 2131623936;
        public static final int notification_icon_bg_color = 2131624210;
        public static final int notification_material_background_media_default_color = 2131624211;
        public static final int page_indicator = 2131624219;
        public static final int primary_text_default_material_dark = 2131624234;
        public static final int ripple_material_light = 2131624241;
        public static final int secondary_text_default_material_dark = 2131624259;
        public static final int secondary_text_default_material_light = 2131624260;
        public static final int toolbar = 2131624289;
    }
    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131361922;
        public static final int compat_button_inset_vertical_material = 2131361923;
        public static final int compat_button_padding_horizontal_material = 2131361924;
        public static final int compat_button_padding_vertical_material = 2131361925;
        public static final int compat_control_corner_material = 2131361926;
        public static final int notification_action_icon_size = 2131362029;
        public static final int notification_action_text_size = 2131362030;
        public static final int notification_big_circle_margin = 2131362031;
        public static final int notification_content_margin_start = 2131361845;
        public static final int notification_large_icon_height = 2131362032;
        public static final int notification_large_icon_width = 2131362033;
        public static final int notification_main_column_padding_top = 2131361846;
        public static final int notification_media_narrow_margin = 2131361847;
        public static final int notification_right_icon_size = 2131362034;
        public static final int notification_right_side_padding_top = 2131361843;
        public static final int notification_small_icon_background_padding = 2131362035;
        public static final int notification_small_icon_size_as_large = 2131362036;
        public static final int notification_subtext_size = 2131362037;
        public static final int notification_top_pad = 2131362038;
        public static final int notification_top_pad_large_text = 2131362039;
    }
    public static final class drawable {
        public static final int busy = 2130837640;
        public static final int button = 2130837641;
        public static final int darkdenim3 = 2130837646;
        public static final int default_scroll_handle_bottom = 2130837647;
        public static final int default_scroll_handle_left = 2130837648;
        public static final int default_scroll_handle_right = 2130837649;
        public static final int default_scroll_handle_top = 2130837650;
        public static final int ic_arrow_left = 2130837766;
        public static final int ic_arrow_right = 2130837767;
        public static final int ic_cancel = 2130837770;
        public static final int ic_chevron_left_white_24dp = 2130837771;
        public static final int ic_chevron_right_white_24dp = 2130837772;
        public static final int ic_close_white_24dp = 2130837773;
        public static final int ic_hl_link = 2130837777;
        public static final int ic_link = 2130837781;
        public static final int ic_link_white_24dp = 2130837782;
        public static final int ic_list = 2130837783;
        public static final int ic_magnifying_glass = 2130837784;
        public static final int ic_nolink = 2130837786;
        public static final int ic_search_white_24dp = 2130837788;
        public static final int ic_toc_white_24dp = 2130837793;
        public static final int mo_cus_refresh_default = 2130837911;
        public static final int mo_scrollpicture_img_switcher_bg = 2130837924;
        public static final int mo_scrollpicture_img_switcher_bg0 = 2130837925;
        public static final int mo_scrollpicture_img_switcher_bg1 = 2130837926;
        public static final int mo_scrollpicture_img_switcher_bg2 = 2130837927;
        public static final int mo_scrollpicture_img_switcher_bg3 = 2130837928;
        public static final int notification_action_background = 2130838116;
        public static final int notification_bg = 2130838117;
        public static final int notification_bg_low = 2130838118;
        public static final int notification_bg_low_normal = 2130838119;
        public static final int notification_bg_low_pressed = 2130838120;
        public static final int notification_bg_normal = 2130838121;
        public static final int notification_bg_normal_pressed = 2130838122;
        public static final int notification_icon_background = 2130838123;
        public static final int notification_template_icon_bg = 2130838479;
        public static final int notification_template_icon_low_bg = 2130838480;
        public static final int notification_tile_bg = 2130838124;
        public static final int notify_panel_notification_icon_bg = 2130838125;
        public static final int page_indicator = 2130838181;
        public static final int page_num = 2130838182;
        public static final int seek_line = 2130838217;
        public static final int seek_thumb = 2130838218;
        public static final int slider = 2130838223;
        public static final int tiled_background = 2130838225;
        public static final int uz_icon = 2130838364;
        public static final int uz_splash_bg = 2130838366;
    }
    public static final class id {
        public static final int action0 = 2131755815;
        public static final int action_container = 2131755812;
        public static final int action_divider = 2131755819;
        public static final int action_image = 2131755813;
        public static final int action_text = 2131755814;
        public static final int actions = 2131755827;
        public static final int async = 2131755102;
        public static final int backBtn = 2131755258;
        public static final int backButton = 2131755283;
        public static final int blocking = 2131755103;
        public static final int btn = 2131755646;
        public static final int cancel = 2131755261;
        public static final int cancel_action = 2131755816;
        public static final int chronometer = 2131755824;
        public static final int docNameText = 2131755259;
        public static final int end_padder = 2131755830;
        public static final int forever = 2131755104;
        public static final int icon = 2131755140;
        public static final int icon_group = 2131755828;
        public static final int info = 2131755825;
        public static final int italic = 2131755105;
        public static final int line1 = 2131755024;
        public static final int line3 = 2131755025;
        public static final int linkButton = 2131755284;
        public static final int lowerButtons = 2131755265;
        public static final int mainBar = 2131755282;
        public static final int media_actions = 2131755818;
        public static final int normal = 2131755068;
        public static final int notification_background = 2131755826;
        public static final int notification_main_column = 2131755821;
        public static final int notification_main_column_container = 2131755820;
        public static final int outlineButton = 2131755257;
        public static final int page = 2131755839;
        public static final int pageNumber = 2131755267;
        public static final int pageSlider = 2131755266;
        public static final int right_icon = 2131755829;
        public static final int right_side = 2131755822;
        public static final int searchBack = 2131755263;
        public static final int searchBar = 2131755285;
        public static final int searchButton = 2131755256;
        public static final int searchClose = 2131755286;
        public static final int searchForward = 2131755264;
        public static final int searchText = 2131755262;
        public static final int status_bar_latest_event_content = 2131755817;
        public static final int switcher = 2131755255;
        public static final int text = 2131755032;
        public static final int text2 = 2131755033;
        public static final int time = 2131755823;
        public static final int title = 2131755036;
        public static final int topBar = 2131755237;
        public static final int topBar2 = 2131755260;
    }
    public static final class integer {
        public static final int cancel_button_image_alpha = 2131558405;
        public static final int status_bar_notification_info_maxnum = 2131558415;
    }
    public static final class layout {
        public static final int buttons = 2130968617;
        public static final int document_activity = 2130968632;
        public static final int main = 2130968728;
        public static final int mo_demo_main_activity = 2130968740;
        public static final int notification_action = 2130968796;
        public static final int notification_action_tombstone = 2130968797;
        public static final int notification_media_action = 2130968798;
        public static final int notification_media_cancel_action = 2130968799;
        public static final int notification_template_big_media = 2130968800;
        public static final int notification_template_big_media_custom = 2130968801;
        public static final int notification_template_big_media_narrow = 2130968802;
        public static final int notification_template_big_media_narrow_custom = 2130968803;
        public static final int notification_template_custom_big = 2130968804;
        public static final int notification_template_icon_group = 2130968805;
        public static final int notification_template_lines_media = 2130968806;
        public static final int notification_template_media = 2130968807;
        public static final int notification_template_media_custom = 2130968808;
        public static final int notification_template_part_chronometer = 2130968809;
        public static final int notification_template_part_time = 2130968810;
        public static final int outline_entry = 2130968815;
        public static final int picker_entry = 2130968818;
    }
    public static final class string {
        public static final int app_name = 2131296357;
        public static final int cancel = 2131296403;
        public static final int cannot_open_document = 2131296404;
        public static final int cannot_open_document_Reason = 2131296405;
        public static final int dismiss = 2131296413;
        public static final int enter_password = 2131296426;
        public static final int link_control = 2131296586;
        public static final int no_further_occurrences_found = 2131296692;
        public static final int no_media_hint = 2131296693;
        public static final int no_media_warning = 2131296694;
        public static final int not_supported = 2131296696;
        public static final int okay = 2131296697;
        public static final int open_failed = 2131296698;
        public static final int outline_title = 2131296700;
        public static final int picker_title = 2131296708;
        public static final int search = 2131296713;
        public static final int search_backwards = 2131296714;
        public static final int search_document = 2131296715;
        public static final int search_forwards = 2131296716;
        public static final int searching = 2131296717;
        public static final int searching_ = 2131296718;
        public static final int status_bar_notification_info_overflow = 2131296276;
        public static final int text_not_found = 2131296782;
    }
    public static final class style {
        public static final int AppTheme = 2131427509;
        public static final int TextAppearance_Compat_Notification = 2131427471;
        public static final int TextAppearance_Compat_Notification_Info = 2131427472;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131427473;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131427651;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131427652;
        public static final int TextAppearance_Compat_Notification_Media = 2131427474;
        public static final int TextAppearance_Compat_Notification_Time = 2131427475;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131427476;
        public static final int TextAppearance_Compat_Notification_Title = 2131427477;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131427478;
        public static final int Theme_NoBackground_NoTitle = 2131427685;
        public static final int Widget_Compat_NotificationActionContainer = 2131427479;
        public static final int Widget_Compat_NotificationActionText = 2131427480;
    }
    public static final class styleable {
        public static final int[] FontFamily = { 2130772272, 2130772273, 2130772274, 2130772275, 2130772276, 2130772277 };
        public static final int[] FontFamilyFont = { 2130772278, 2130772279, 2130772280 };
        public static final int FontFamilyFont_font = 1;
        public static final int FontFamilyFont_fontStyle = 0;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
    }
}
