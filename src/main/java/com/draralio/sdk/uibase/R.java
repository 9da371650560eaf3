package com.draralio.sdk.uibase;

public final class R {
   public static final class anim {
      public static final int bottom_in = 2131034136;
      public static final int bottom_out = 2131034137;
   }

   public static final class attr {
      public static final int black_style = 2130772460;
   }

   public static final class color {
      public static final int black_transparent = 2131623973;
      public static final int transparent = 2131624294;
      public static final int white = 2131624351;
      public static final int yl_3B98FC = 2131624354;
      public static final int yl_9F9F9F = 2131624355;
      public static final int yl_FF5698F5 = 2131624356;
      public static final int yl_black = 2131624357;
      public static final int yl_color_3 = 2131624358;
      public static final int yl_color_6 = 2131624359;
      public static final int yl_color_9 = 2131624360;
      public static final int yl_color_d = 2131624361;
      public static final int yl_text_gray = 2131624362;
      public static final int yl_transparent_40 = 2131624363;
      public static final int yl_transparent_60 = 2131624364;
      public static final int yl_whilte_60 = 2131624365;
      public static final int yl_white = 2131624366;
   }

   public static final class drawable {
      public static final int background_black_transparent_round9 = 2130837596;
      public static final int icon_double_click_like = 2130837795;
      public static final int yl_icon_frequently = 2130838413;
      public static final int yl_ub_ic_back_black = 2130838446;
      public static final int yl_ub_ic_back_left = 2130838447;
      public static final int yl_ub_ic_black_style_no_net = 2130838448;
      public static final int yl_ub_ic_cp_header_round = 2130838449;
      public static final int yl_ub_ic_loading_error = 2130838450;
      public static final int yl_ub_shape_12_white = 2130838451;
   }

   public static final class id {
      public static final int btn_cancel = 2131756288;
      public static final int btn_divider = 2131756289;
      public static final int btn_ok = 2131756290;
      public static final int content = 2131756080;
      public static final int hint = 2131756222;
      public static final int icon = 2131755140;
      public static final int icon_layout = 2131756284;
      public static final int image_empty = 2131756298;
      public static final int layout_empty = 2131756297;
      public static final int layout_no_video = 2131756291;
      public static final int layout_title = 2131756146;
      public static final int layout_video = 2131756293;
      public static final int line_title = 2131756286;
      public static final int ll_load_more = 2131756294;
      public static final int loading = 2131755573;
      public static final int loading_layout = 2131756296;
      public static final int loading_text = 2131755855;
      public static final int loading_view = 2131756145;
      public static final int option = 2131756285;
      public static final int progress = 2131756295;
      public static final int tip = 2131756281;
      public static final int title = 2131755036;
      public static final int tv_empty = 2131756299;
      public static final int tv_message = 2131756287;
      public static final int tv_title = 2131755252;
      public static final int webView = 2131756292;
      public static final int ylglide_custom_view_target_tag = 2131755045;
   }

   public static final class layout {
      public static final int layout_loading = 2130968714;
      public static final int refresh_head_layout = 2130968821;
      public static final int yl_ub_actionbar_normal = 2130968977;
      public static final int yl_ub_activity_web = 2130968978;
      public static final int yl_ub_activity_web_ad = 2130968979;
      public static final int yl_ub_common_dialog = 2130968980;
      public static final int yl_ub_fragment_web = 2130968981;
      public static final int yl_ub_layout_load_more = 2130968982;
      public static final int yl_ub_layout_loading = 2130968983;
   }

   public static final class string {
      public static final int app_name = 2131296357;
      public static final int yl_ub_fail_data = 2131296875;
      public static final int yl_ub_loading = 2131296876;
      public static final int yl_ub_net_data = 2131296877;
      public static final int yl_ub_net_error = 2131296878;
      public static final int yl_ub_net_frequently = 2131296879;
      public static final int yl_ub_no_more_data = 2131296880;
      public static final int yl_ub_tip = 2131296881;
   }

   public static final class style {
      public static final int AlertDialogTransparent = 2131427503;
      public static final int WhiteTheme = 2131427694;
   }

   public static final class styleable {
      public static final int[] yl_loading_view = new int[]{2130772460};
      public static final int yl_loading_view_black_style = 0;
   }
}
