package com.draralio.sdk.player;

public final class R {
    public static final class anim {
        public static final int bottom_in=0x7f050018;
        public static final int bottom_out=0x7f050019;
    }
    public static final class attr {
        public static final int black_style=0x7f0101ec;
    }
    public static final class color {
        public static final int black_transparent=0x7f0e0025;
        public static final int transparent=0x7f0e0166;
        public static final int white=0x7f0e019f;
        public static final int yl_3B98FC=0x7f0e01a2;
        public static final int yl_9F9F9F=0x7f0e01a3;
        public static final int yl_FF5698F5=0x7f0e01a4;
        public static final int yl_black=0x7f0e01a5;
        public static final int yl_color_3=0x7f0e01a6;
        public static final int yl_color_6=0x7f0e01a7;
        public static final int yl_color_9=0x7f0e01a8;
        public static final int yl_color_d=0x7f0e01a9;
        public static final int yl_text_gray=0x7f0e01aa;
        public static final int yl_transparent_40=0x7f0e01ab;
        public static final int yl_transparent_60=0x7f0e01ac;
        public static final int yl_whilte_60=0x7f0e01ad;
        public static final int yl_white=0x7f0e01ae;
    }
    public static final class drawable {
        public static final int background_black_transparent_round9=0x7f02005c;
        public static final int icon_ad_close=0x7f020122;
        public static final int icon_double_click_like=0x7f020123;
        public static final int yl_bg_white_stroke=0x7f020373;
        public static final int yl_drawable_ges_progess=0x7f020376;
        public static final int yl_icon_frequently=0x7f02038d;
        public static final int yl_mp_bg_loading=0x7f02039d;
        public static final int yl_mp_bg_topbar=0x7f02039e;
        public static final int yl_mp_bt_backgound=0x7f02039f;
        public static final int yl_mp_footbar_background=0x7f0203a0;
        public static final int yl_mp_ic_back_left=0x7f0203a1;
        public static final int yl_mp_ic_center_pause=0x7f0203a2;
        public static final int yl_mp_ic_center_play=0x7f0203a3;
        public static final int yl_mp_ic_expand=0x7f0203a4;
        public static final int yl_mp_ic_progress_thumb=0x7f0203a5;
        public static final int yl_mp_ic_replay=0x7f0203a6;
        public static final int yl_mp_ic_shrink=0x7f0203a7;
        public static final int yl_mp_ic_watermark=0x7f0203a8;
        public static final int yl_mp_ic_watermark_large=0x7f0203a9;
        public static final int yl_mp_live_buffering=0x7f0203aa;
        public static final int yl_mp_progress_seekbar_bg=0x7f0203ab;
        public static final int yl_player_replay=0x7f0203ac;
        public static final int yl_player_share=0x7f0203ad;
        public static final int yl_ub_ic_back_black=0x7f0203ae;
        public static final int yl_ub_ic_back_left=0x7f0203af;
        public static final int yl_ub_ic_black_style_no_net=0x7f0203b0;
        public static final int yl_ub_ic_cp_header_round=0x7f0203b1;
        public static final int yl_ub_ic_loading_error=0x7f0203b2;
        public static final int yl_ub_shape_12_white=0x7f0203b3;
    }
    public static final class id {
        public static final int ad_container=0x7f1004ac;
        public static final int ad_parent=0x7f1004df;
        public static final int btn_cancel=0x7f100500;
        public static final int btn_divider=0x7f100501;
        public static final int btn_expand=0x7f1004e7;
        public static final int btn_ok=0x7f100502;
        public static final int content=0x7f100430;
        public static final int continue_play=0x7f1004fa;
        public static final int ges_progress=0x7f1004eb;
        public static final int hint=0x7f1004be;
        public static final int icon=0x7f100084;
        public static final int icon_layout=0x7f1004fc;
        public static final int image_empty=0x7f10050a;
        public static final int img_close=0x7f100150;
        public static final int layout_empty=0x7f100509;
        public static final int layout_no_video=0x7f100503;
        public static final int layout_title=0x7f100472;
        public static final int layout_video=0x7f100505;
        public static final int line_title=0x7f1004fe;
        public static final int ll_load_more=0x7f100506;
        public static final int loading=0x7f100235;
        public static final int loading_layout=0x7f100508;
        public static final int loading_text=0x7f10034f;
        public static final int loading_view=0x7f100471;
        public static final int media_title=0x7f1004f1;
        public static final int option=0x7f1004fd;
        public static final int per_player_goback=0x7f1004ef;
        public static final int play_done_ctrl_layout=0x7f1004f2;
        public static final int play_done_re_layout=0x7f1004f3;
        public static final int play_done_relate=0x7f1004f5;
        public static final int play_done_share=0x7f1004f4;
        public static final int play_error_ct_layout=0x7f1004f6;
        public static final int play_time=0x7f1004e6;
        public static final int player_buffering_ctrl_layout=0x7f1004e3;
        public static final int player_center_ctrl_layout=0x7f1004e4;
        public static final int player_err_retry_text=0x7f1004f7;
        public static final int player_gesture_ctrl_layout=0x7f1004e8;
        public static final int player_loading_ctrl_layout=0x7f1004ec;
        public static final int player_mobile_ctrl_layout=0x7f1004f8;
        public static final int player_per_ctrl_layout=0x7f1004ee;
        public static final int player_play_btn=0x7f1004e5;
        public static final int playing_tip=0x7f1004ed;
        public static final int progress=0x7f100507;
        public static final int progress_bar=0x7f1002f8;
        public static final int slide_seek_tv=0x7f1004ea;
        public static final int tip=0x7f1004f9;
        public static final int title=0x7f10001c;
        public static final int top_player_goback=0x7f1004f0;
        public static final int total_time=0x7f10020c;
        public static final int tv_empty=0x7f10050b;
        public static final int tv_message=0x7f1004ff;
        public static final int tv_title=0x7f1000f4;
        public static final int watermark=0x7f1004e9;
        public static final int webView=0x7f100504;
        public static final int yl_player_container=0x7f1004dd;
        public static final int yl_player_relate_still=0x7f1004e2;
        public static final int yl_player_relate_title=0x7f1004e1;
        public static final int yl_view_controller=0x7f1004de;
        public static final int ylglide_custom_view_target_tag=0x7f100025;
    }
    public static final class layout {
        public static final int layout_loading=0x7f04008a;
        public static final int refresh_head_layout=0x7f0400f5;
        public static final int yl_layout_player=0x7f040181;
        public static final int yl_mp_item_relate=0x7f040183;
        public static final int yl_mp_layout_control_view_buffering=0x7f040184;
        public static final int yl_mp_layout_control_view_center=0x7f040185;
        public static final int yl_mp_layout_control_view_foot=0x7f040186;
        public static final int yl_mp_layout_control_view_gesture=0x7f040187;
        public static final int yl_mp_layout_control_view_loading=0x7f040188;
        public static final int yl_mp_layout_control_view_per=0x7f040189;
        public static final int yl_mp_layout_control_view_top=0x7f04018a;
        public static final int yl_mp_layout_play_done_share_view=0x7f04018b;
        public static final int yl_mp_layout_play_done_view=0x7f04018c;
        public static final int yl_mp_layout_play_error_view=0x7f04018d;
        public static final int yl_mp_llayout_control_view_mobile=0x7f04018e;
        public static final int yl_ub_actionbar_normal=0x7f040191;
        public static final int yl_ub_activity_web=0x7f040192;
        public static final int yl_ub_activity_web_ad=0x7f040193;
        public static final int yl_ub_common_dialog=0x7f040194;
        public static final int yl_ub_fragment_web=0x7f040195;
        public static final int yl_ub_layout_load_more=0x7f040196;
        public static final int yl_ub_layout_loading=0x7f040197;
    }
    public static final class string {
        public static final int app_name=0x7f090065;
        public static final int yl_mp_continue_to_play=0x7f090259;
        public static final int yl_mp_error_tip=0x7f09025a;
        public static final int yl_mp_lightness=0x7f09025b;
        public static final int yl_mp_loading=0x7f09025c;
        public static final int yl_mp_play_again=0x7f09025d;
        public static final int yl_mp_retry_text=0x7f09025e;
        public static final int yl_mp_tip=0x7f09025f;
        public static final int yl_mp_use_mobile_play=0x7f090260;
        public static final int yl_mp_use_mobile_play_tip=0x7f090261;
        public static final int yl_mp_volume=0x7f090262;
        public static final int yl_mp_wrong_url=0x7f090263;
        public static final int yl_ub_fail_data=0x7f09026b;
        public static final int yl_ub_loading=0x7f09026c;
        public static final int yl_ub_net_data=0x7f09026d;
        public static final int yl_ub_net_error=0x7f09026e;
        public static final int yl_ub_net_frequently=0x7f09026f;
        public static final int yl_ub_no_more_data=0x7f090270;
        public static final int yl_ub_tip=0x7f090271;
    }
    public static final class style {
        public static final int AlertDialogTransparent=0x7f0b00af;
        public static final int WhiteTheme=0x7f0b016e;
    }
    public static final class styleable {
        public static final int[] yl_loading_view = {
            0x7f0101ec
        };
        public static final int yl_loading_view_black_style = 0;
    }
}
