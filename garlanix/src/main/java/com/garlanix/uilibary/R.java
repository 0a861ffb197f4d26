package com.garlanix.uilibary;

public final class R {
    public static final class anim {
        /** 	循环动画 
         */
        public static int loading=0x7f040000;
        public static int waitting=0x7f040001;
    }
    public static final class attr {
        public static int border_color=0x7f010009;
        public static int border_width=0x7f010008;
        public static int max=0x7f010005;
        /**	绘制背景圆弧的颜色
         */
        public static int roundColor=0x7f010000;
        /**	绘制进度的圆弧的颜色
         */
        public static int roundProgressColor=0x7f010001;
        /**	绘制圆形进度条的宽度
         */
        public static int roundWidth=0x7f010002;
        /**	绘制文字的颜色
         */
        public static int textColor=0x7f010003;
        /**	绘制文字进度的大小
         */
        public static int textSize=0x7f010004;
        /**	该类型的进度条的风格  1、实心园 2、空心圆
         */
        public static int style=0x7f010007;
        /**	文字是否显示实时进度
         */
        public static int textIsDisplayable=0x7f010006;
    }
    public static final class bool {
        public static int api11=0x7f060000;
    }
    public static final class color {
        public static int black=0x7f070002;
        /**  断网弹出框的背景色         */
        public static int connectionfail_background=0x7f070001;
        public static int blue=0x7f070010;
        public static int dark_grey=0x7f070016;
        public static int focus_color=0x7f07001b;
        public static int full_transparent=0x7f07001f;
        public static int green=0x7f07000c;
        public static int green2=0x7f07000d;
        public static int grey=0x7f070015;
        /** 	  分割线和播放条的灰色色值         */
        public static int item=0x7f07000a;
        public static int item1=0x7f070005;
        public static int item2=0x7f070006;
        public static int item3=0x7f070007;
        public static int item4=0x7f070008;
        public static int item5=0x7f070009;
        public static int item_background=0x7f07001c;
        public static int item_subtitle_font=0x7f07001e;
        public static int item_title_font=0x7f07001d;
        public static int light_blue=0x7f070011;
        public static int light_green=0x7f07000e;
        public static int light_grey=0x7f070012;
        public static int light_grey2=0x7f070013;
        public static int list_divider=0x7f07001a;
        public static int list_item_title_color=0x7f070020;
        /**  主界面的背景色         */
        public static int mainbackground=0x7f070000;
        public static int red=0x7f070003;
        public static int text_def=0x7f070017;
        /**  透明度20%的颜色         */
        public static int text_grey=0x7f070014;
        public static int trans2=0x7f070018;
        public static int transparent=0x7f070019;
        public static int tran_green=0x7f07000f;
        /**  透明色         */
        public static int trans=0x7f070004;
        public static int white=0x7f07000b;
    }
    public static final class dimen {
        public static int activity_horizontal_margin=0x7f080000;
        public static int activity_vertical_margin=0x7f080001;
    }
    public static final class drawable {
        public static int click=0x7f020015;
        public static int dialog1=0x7f020000;
        public static int dialog10=0x7f020001;
        public static int dialog11=0x7f020002;
        public static int dialog12=0x7f020003;
        public static int dialog2=0x7f020004;
        public static int dialog3=0x7f020005;
        public static int dialog4=0x7f020006;
        public static int dialog5=0x7f020007;
        public static int dialog6=0x7f020008;
        public static int dialog7=0x7f020009;
        public static int dialog8=0x7f02000a;
        public static int dialog9=0x7f02000b;
        public static int ic_pulltorefresh_arrow=0x7f02000c;
        public static int loading_0=0x7f02000d;
        public static int loading_1=0x7f02000e;
        public static int loading_2=0x7f02000f;
        public static int loading_3=0x7f020010;
        public static int loading_4=0x7f020011;
        public static int loading_5=0x7f020012;
        public static int loading_6=0x7f020013;
        public static int loading_7=0x7f020014;
        public static int logo_bg=0x7f020017;
        public static int music_duration=0x7f020019;
        public static int music_mini_bar_title=0x7f020018;
        public static int music_playingtitle=0x7f02001a;
        public static int normal=0x7f020016;
    }
    public static final class id {
        public static int FILL=0x7f050001;
        public static int STROKE=0x7f050000;
        public static int action_settings=0x7f05000b;
        public static int file_info_layout=0x7f050002;
        public static int file_progress=0x7f050005;
        public static int head_arrowImageView=0x7f050007;
        public static int head_contentLayout=0x7f050006;
        public static int head_lastUpdatedTextView=0x7f05000a;
        public static int head_progressBar=0x7f050008;
        public static int head_tipsTextView=0x7f050009;
        public static int waitting_image=0x7f050003;
        public static int waitting_text=0x7f050004;
    }
    public static final class layout {
        public static int progress_dialog_layout=0x7f030000;
        public static int pull_to_refresh_head=0x7f030001;
    }
    public static final class menu {
        public static int main=0x7f0b0000;
    }
    public static final class string {
        public static int action_settings=0x7f090001;
        public static int app_name=0x7f090000;
        public static int cancel=0x7f090004;
        public static int download=0x7f090003;
        public static int hello_world=0x7f090002;
        public static int invalid_area=0x7f09000c;
        public static int not_found_media_source=0x7f09000d;
        public static int ok=0x7f090005;
        public static int pull_to_refresh_pull_label=0x7f090006;
        public static int pull_to_refresh_refreshing_label=0x7f090008;
        public static int pull_to_refresh_release_label=0x7f090007;
        public static int request_download=0x7f09000b;
        public static int request_tip=0x7f090009;
        public static int request_upload=0x7f09000a;
    }
    public static final class style {
        public static int AppBaseTheme=0x7f0a0000;
        public static int AppTheme=0x7f0a0001;
        public static int CustomProgressDialog=0x7f0a0002;
        public static int loading_small=0x7f0a0003;
    }
    public static final class styleable {
        public static final int[] CircleImageView={ 0x7f010008, 0x7f010009 };
        public static final int CircleImageView_border_color=1;
        public static final int CircleImageView_border_width = 0;
        public static final int[] RoundProgressBar={
        		0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
        		0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007 };
        	public static final int RoundProgressBar_max = 0x00000005;
        	public static final int RoundProgressBar_roundColor = 0x00000000;
        	public static final int RoundProgressBar_roundProgressColor = 0x00000001;
        	public static final int RoundProgressBar_roundWidth = 0x00000002;
        	public static final int RoundProgressBar_style = 0x00000007;
        	public static final int RoundProgressBar_textColor = 0x00000003;
        	public static final int RoundProgressBar_textIsDisplayable = 0x00000006;
        	public static final int RoundProgressBar_textSize = 0x00000004;
    }
}
