package com.garlanix.uilibary;

public final class R {
    public static final class anim {
        public static final int loading=0x7f040000;
        public static final int waitting=0x7f040001;
    }
    public static final class attr {
        public static final int max=0x7f010005;
        public static final int roundColor=0x7f010000;
        public static final int roundProgressColor=0x7f010001;
        public static final int roundWidth=0x7f010002;
        public static final int style=0x7f010007;
        public static final int textColor=0x7f010003;
        public static final int textIsDisplayable=0x7f010006;
        public static final int textSize=0x7f010004;
    }
    public static final class bool {
        public static final int api11=0x7f060000;
    }
    public static final class color {
        public static final int black=0x7f070002;
        public static final int blue=0x7f070010;
        public static final int connectionfail_background=0x7f070001;
        public static final int dark_grey=0x7f070016;
        public static final int focus_color=0x7f07001b;
        public static final int full_transparent=0x7f07001f;
        public static final int green=0x7f07000c;
        public static final int green2=0x7f07000d;
        public static final int grey=0x7f070015;
        public static final int item=0x7f07000a;
        public static final int item1=0x7f070005;
        public static final int item2=0x7f070006;
        public static final int item3=0x7f070007;
        public static final int item4=0x7f070008;
        public static final int item5=0x7f070009;
        public static final int item_background=0x7f07001c;
        public static final int item_subtitle_font=0x7f07001e;
        public static final int item_title_font=0x7f07001d;
        public static final int light_blue=0x7f070011;
        public static final int light_green=0x7f07000e;
        public static final int light_grey=0x7f070012;
        public static final int light_grey2=0x7f070013;
        public static final int list_divider=0x7f07001a;
        public static final int list_item_title_color=0x7f070020;
        public static final int mainbackground=0x7f070000;
        public static final int red=0x7f070003;
        public static final int text_def=0x7f070017;
        public static final int text_grey=0x7f070014;
        public static final int tran_green=0x7f07000f;
        public static final int trans=0x7f070004;
        public static final int trans2=0x7f070018;
        public static final int transparent=0x7f070019;
        public static final int white=0x7f07000b;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f080000;
        public static final int activity_vertical_margin=0x7f080001;
    }
    public static final class drawable {
        public static final int click=0x7f020016;
        public static final int dialog1=0x7f020000;
        public static final int dialog10=0x7f020001;
        public static final int dialog11=0x7f020002;
        public static final int dialog12=0x7f020003;
        public static final int dialog2=0x7f020004;
        public static final int dialog3=0x7f020005;
        public static final int dialog4=0x7f020006;
        public static final int dialog5=0x7f020007;
        public static final int dialog6=0x7f020008;
        public static final int dialog7=0x7f020009;
        public static final int dialog8=0x7f02000a;
        public static final int dialog9=0x7f02000b;
        public static final int ic_launcher=0x7f02000c;
        public static final int ic_pulltorefresh_arrow=0x7f02000d;
        public static final int loading_0=0x7f02000e;
        public static final int loading_1=0x7f02000f;
        public static final int loading_2=0x7f020010;
        public static final int loading_3=0x7f020011;
        public static final int loading_4=0x7f020012;
        public static final int loading_5=0x7f020013;
        public static final int loading_6=0x7f020014;
        public static final int loading_7=0x7f020015;
        public static final int logo_bg=0x7f020018;
        public static final int music_duration=0x7f02001a;
        public static final int music_mini_bar_title=0x7f020019;
        public static final int music_playingtitle=0x7f02001b;
        public static final int normal=0x7f020017;
    }
    public static final class id {
        public static final int FILL=0x7f050001;
        public static final int STROKE=0x7f050000;
        public static final int action_settings=0x7f05000b;
        public static final int file_info_layout=0x7f050002;
        public static final int file_progress=0x7f050005;
        public static final int head_arrowImageView=0x7f050007;
        public static final int head_contentLayout=0x7f050006;
        public static final int head_lastUpdatedTextView=0x7f05000a;
        public static final int head_progressBar=0x7f050008;
        public static final int head_tipsTextView=0x7f050009;
        public static final int waitting_image=0x7f050003;
        public static final int waitting_text=0x7f050004;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int progress_dialog_layout=0x7f030001;
        public static final int pull_to_refresh_head=0x7f030002;
    }
    public static final class menu {
        public static final int main=0x7f0b0000;
    }
    public static final class string {
        public static final int action_settings=0x7f090001;
        public static final int app_name=0x7f090000;
        public static final int cancel=0x7f090004;
        public static final int download=0x7f090003;
        public static final int hello_world=0x7f090002;
        public static final int invalid_area=0x7f09000c;
        public static final int not_found_media_source=0x7f09000d;
        public static final int ok=0x7f090005;
        public static final int pull_to_refresh_pull_label=0x7f090006;
        public static final int pull_to_refresh_refreshing_label=0x7f090008;
        public static final int pull_to_refresh_release_label=0x7f090007;
        public static final int request_download=0x7f09000b;
        public static final int request_tip=0x7f090009;
        public static final int request_upload=0x7f09000a;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0000;
        public static final int AppTheme=0x7f0a0001;
        public static final int CustomProgressDialog=0x7f0a0002;
        public static final int loading_small=0x7f0a0003;
    }
    public static final class styleable {
        public static final int RoundProgressBar_max=5;
        public static final int RoundProgressBar_roundColor=0;
        public static final int RoundProgressBar_roundProgressColor=1;
        public static final int RoundProgressBar_roundWidth=2;
        public static final int RoundProgressBar_style=7;
        public static final int RoundProgressBar_textColor=3;
        public static final int RoundProgressBar_textIsDisplayable=6;
        public static final int RoundProgressBar_textSize=4;
        public static final int[] RoundProgressBar = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007
        };
    }
}
