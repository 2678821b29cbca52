package com.lib.custom;

public final class R {
    public static final class attr {
        public static final int barColor=0x7f010006;
        public static final int barLength=0x7f01000d;
        public static final int barWidth=0x7f01000c;
        public static final int circleColor=0x7f01000b;
        public static final int delayMillis=0x7f01000a;
        public static final int rimColor=0x7f010007;
        public static final int rimWidth=0x7f010008;
        public static final int spinSpeed=0x7f010009;
        public static final int text=0x7f010003;
        public static final int textColor=0x7f010004;
        public static final int textSize=0x7f010005;
    }
    public static final class color {
        public static final int lib_color_background=0x7f070057;
        public static final int lib_color_black=0x7f070058;
        public static final int lib_color_blue=0x7f070059;
        public static final int lib_color_broswer_progress=0x7f07005a;
        public static final int lib_color_broswer_progress_bg=0x7f07005b;
        public static final int lib_color_btn_cancel_ok_default=0x7f07005c;
        public static final int lib_color_btn_cancel_ok_selected=0x7f07005d;
        public static final int lib_color_buffer_bg=0x7f07005e;
        public static final int lib_color_half_transparent=0x7f07005f;
        public static final int lib_color_list_item=0x7f070060;
        public static final int lib_color_list_item_selected=0x7f070061;
        public static final int lib_color_listview_divider=0x7f070062;
        public static final int lib_color_progress=0x7f070063;
        public static final int lib_color_progress_bg=0x7f070064;
        public static final int lib_color_textview_black=0x7f070068;
        public static final int lib_color_textview_gray=0x7f070069;
        public static final int lib_color_toast_bg=0x7f07006a;
        public static final int lib_color_transparent=0x7f07006b;
        public static final int lib_color_white=0x7f07006c;
    }
    public static final class dimen {
        public static final int lib_corner_big=0x7f08000b;
        public static final int lib_corner_middle=0x7f08000c;
        public static final int lib_corner_small=0x7f08000d;
        public static final int lib_layout_height=0x7f08000e;
        public static final int lib_margin_big=0x7f08000f;
        public static final int lib_margin_medium=0x7f080010;
        public static final int lib_margin_small=0x7f080011;
        public static final int lib_progressbar_load_size=0x7f080012;
        public static final int lib_text_10=0x7f080016;
        public static final int lib_text_11=0x7f080017;
        public static final int lib_text_12=0x7f080018;
        public static final int lib_text_13=0x7f080019;
        public static final int lib_text_14=0x7f08001a;
        public static final int lib_text_big=0x7f08001b;
        public static final int lib_text_medium=0x7f08001c;
        public static final int lib_text_small=0x7f08001d;
    }
    public static final class drawable {
        public static final int arrow_down=0x7f020012;
        public static final int arrow_up=0x7f02001a;
        public static final int broswer_progress_bg=0x7f02005d;
        public static final int btn_cancel_ok_selector=0x7f020062;
        public static final int btn_checkboxdefault=0x7f020063;
        public static final int btn_singleboxseleted=0x7f020064;
        public static final int btn_singleboxseleted_hl=0x7f020065;
        public static final int ic_pulltorefresh_arrow=0x7f0200ab;
        public static final int ic_pulltorefresh_arrow_up=0x7f0200ac;
        public static final int list_item_selector=0x7f0200b7;
        public static final int loading=0x7f0200b9;
        public static final int loading2=0x7f0200ba;
        public static final int loading_small=0x7f0200bb;
        public static final int progress_buffer_bg=0x7f0200f6;
        public static final int progress_upgrade_bg=0x7f0200f7;
        public static final int progressbar_load=0x7f0200f8;
        public static final int shadow_left=0x7f020104;
        public static final int shape_buffer_bg=0x7f020105;
        public static final int shape_circle=0x7f020106;
        public static final int shape_outer_corner_white=0x7f020107;
        public static final int shape_outer_edittext=0x7f020108;
        public static final int shape_toast_bg=0x7f020109;
        public static final int singlecheckbox=0x7f02012a;
        public static final int top=0x7f02012d;
        public static final int wheel_bg=0x7f020134;
        public static final int wheel_middle=0x7f020135;
    }
    public static final class id {
        public static final int DialogButton=0x7f09018e;
        public static final int DialogButton1=0x7f090190;
        public static final int DialogButton2=0x7f090191;
        public static final int DialogContent=0x7f090178;
        public static final int DialogContentEditText=0x7f09017c;
        public static final int DialogContentEditText2=0x7f09017d;
        public static final int DialogContentGrid=0x7f09017b;
        public static final int DialogContentHtml=0x7f09017e;
        public static final int DialogContentList=0x7f09017a;
        public static final int DialogContentText=0x7f090179;
        public static final int DialogDateTimePicker=0x7f09017f;
        public static final int DialogDivider=0x7f090174;
        public static final int DialogDoubleSelectPicker=0x7f090186;
        public static final int DialogProgressBar=0x7f09018a;
        public static final int DialogProgressBarTextView=0x7f09018b;
        public static final int DialogProgressLayout=0x7f090189;
        public static final int DialogSimpleSelectPicker=0x7f090184;
        public static final int DialogTimePicker=0x7f090181;
        public static final int DialogTitle=0x7f090171;
        public static final int DialogTitleIcon=0x7f090172;
        public static final int DialogTitleLayout=0x7f090170;
        public static final int DialogTitleText=0x7f090173;
        public static final int day=0x7f090056;
        public static final int hour=0x7f090182;
        public static final int imgview_line1=0x7f090176;
        public static final int imgview_line2=0x7f090177;
        public static final int leftSelectPicker=0x7f090187;
        public static final int left_title=0x7f09002b;
        public static final int lineer_DialogTitleLayout=0x7f090175;
        public static final int linerlayout_biserial_wheel=0x7f09018d;
        public static final int linerlayout_btn=0x7f09018f;
        public static final int linerlayout_optimize_wheel=0x7f09018c;
        public static final int loadTitleTextView=0x7f090090;
        public static final int minute=0x7f090183;
        public static final int month=0x7f090054;
        public static final int pullHeaderLeftLayout=0x7f09020b;
        public static final int pullLeftLayout=0x7f090207;
        public static final int pull_to_load_image=0x7f090209;
        public static final int pull_to_load_progress=0x7f090208;
        public static final int pull_to_load_text=0x7f09020a;
        public static final int pull_to_refresh_header=0x7f090206;
        public static final int pull_to_refresh_image=0x7f09020d;
        public static final int pull_to_refresh_load_progress=0x7f090135;
        public static final int pull_to_refresh_loadmore_text=0x7f090136;
        public static final int pull_to_refresh_progress=0x7f09020c;
        public static final int pull_to_refresh_text=0x7f09020e;
        public static final int pull_to_refresh_updated_at=0x7f09020f;
        public static final int rightSelectPicker=0x7f090188;
        public static final int simpleSelectPicker=0x7f090185;
        public static final int textView1=0x7f090156;
        public static final int textview_sporttips=0x7f09002d;
        public static final int textview_sporttitle=0x7f09002c;
        public static final int toast_text=0x7f09024a;
        public static final int topProgressBar=0x7f09008e;
        public static final int webView=0x7f09008f;
        public static final int wheelview_content_left=0x7f090028;
        public static final int wheelview_content_right=0x7f090029;
        public static final int wheelview_content_title=0x7f09002a;
        public static final int wheelview_content_unit=0x7f09002f;
        public static final int wheelview_content_value=0x7f09002e;
        public static final int year=0x7f090180;
    }
    public static final class integer {
        public static final int default_anim_duration=0x7f0a0000;
    }
    public static final class layout {
        public static final int activity_healthlog_biserial_wheel=0x7f030003;
        public static final int activity_healthlog_optimized_wheel=0x7f030004;
        public static final int base=0x7f03001b;
        public static final int broswer_view=0x7f03001d;
        public static final int buffer_dialog=0x7f03001e;
        public static final int google_listview_footer=0x7f03003b;
        public static final int list_simple=0x7f030044;
        public static final int list_single_choice=0x7f030045;
        public static final int my_dialog=0x7f030051;
        public static final int pull_refresh_footer=0x7f030065;
        public static final int pull_refresh_header=0x7f030066;
        public static final int toast_bg=0x7f030072;
    }
    public static final class string {
        public static final int lib_buffer_loading=0x7f0b0069;
        public static final int lib_check_network=0x7f0b006a;
        public static final int lib_google_listview_loadmore=0x7f0b006b;
        public static final int lib_test=0x7f0b006c;
        public static final int pull_to_refresh_footer_pull_label=0x7f0b00d9;
        public static final int pull_to_refresh_footer_refreshing_label=0x7f0b00da;
        public static final int pull_to_refresh_footer_release_label=0x7f0b00db;
        public static final int pull_to_refresh_pull_label=0x7f0b00dc;
        public static final int pull_to_refresh_refreshing_label=0x7f0b00dd;
        public static final int pull_to_refresh_release_label=0x7f0b00de;
    }
    public static final class style {
        public static final int Theme_Lib_Animation_No=0x7f0c0008;
        public static final int Theme_Lib_Base=0x7f0c0009;
        public static final int Theme_Lib_BufferDialog=0x7f0c000a;
        public static final int Theme_Lib_MyDialog=0x7f0c000b;
        public static final int Theme_Lib_Push_Down_Up_Dialog=0x7f0c000c;
        public static final int Theme_Lib_Push_Left_Right_Dialog=0x7f0c000d;
        public static final int lib_textview_single_style=0x7f0c0012;
    }
    public static final class anim {
		public static final int lib_broswer_progress=0x7f040000;
        public static final int lib_push_down_up_in=0x7f040001;
        public static final int lib_push_down_up_in_back=0x7f040002;
        public static final int lib_push_down_up_out=0x7f040003;
        public static final int lib_push_down_up_out_back=0x7f040004;
        public static final int lib_push_left_right_in=0x7f040005;
        public static final int lib_push_left_right_in_back=0x7f040006;
        public static final int lib_push_left_right_out=0x7f040007;
        public static final int lib_push_left_right_out_back=0x7f040008;
        public static final int lib_roate_loading=0x7f040009;
        public static final int lib_scale_alpha_in=0x7f04000a;
        public static final int lib_scale_alpha_out=0x7f04000b;
        public static final int lib_stay_orig=0x7f04000e;
    }
    public static final class styleable {
        public static final int[] ProgressWheel={
            0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 
            0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 
            0x7f01000b, 0x7f01000c, 0x7f01000d
        };
        public static final int ProgressWheel_barColor=3;
        public static final int ProgressWheel_barLength=10;
        public static final int ProgressWheel_barWidth=9;
        public static final int ProgressWheel_circleColor=8;
        public static final int ProgressWheel_delayMillis=7;
        public static final int ProgressWheel_rimColor=4;
        public static final int ProgressWheel_rimWidth=5;
        public static final int ProgressWheel_spinSpeed=6;
        public static final int ProgressWheel_text=0;
        public static final int ProgressWheel_textColor=1;
        public static final int ProgressWheel_textSize=2;
    }
}
