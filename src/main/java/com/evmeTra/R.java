package com.evmeTra;

/**
 * Auto-generated.
 *
 */
public final class R {
	public static final class anim {
		/** <code>
		2130968576
		</code> */
		public static final int push_down_in=0x7f040000;
		/** <code>
		2130968577
		</code> */
		public static final int push_down_out=0x7f040001;
		/** <code>
		2130968578
		</code> */
		public static final int push_up_in=0x7f040002;
		/** <code>
		2130968579
		</code> */
		public static final int push_up_out=0x7f040003;
		/** <code>
		2130968580
		</code> */
		public static final int translate_in=0x7f040004;
		/** <code>
		2130968581
		</code> */
		public static final int translate_out=0x7f040005;
	}

	public static final class array {
		/** <code>
		2131230722
		</code> */
		public static final int commPicStrings=0x7f080002;
		/** <code>
		2131230721
		</code> */
		public static final int commRangeStrings=0x7f080001;
		/** <code>
		2131230720
		</code> */
		public static final int commTypeStrings=0x7f080000;
	}

	public static final class attr {
		/** <code>
		2130771971
		</code> */
		public static final int checked = 0x7f010003;
		/** <code>
		2130771970
		</code> */
		public static final int frameWidth=0x7f010002;
		/** <code>
		2130771968
		</code> */
		public static final int radiusX=0x7f010000;
		/** <code>
		2130771969
		</code> */
		public static final int radiusY=0x7f010001;
	}

	public static final class color {
		/** <code>
		2131034112
		</code> */
		public static final int Global_sprite=0x7f050000;
		/** <code>
		2131034113
		</code> */
		public static final int hui=0x7f050001;
		/** <code>
		2131034114
		</code> */
		public static final int red=0x7f050002;
		/** <code>
		2131034119
		</code> */
		public static final int black=0x7f050007;
		/** <code>
		2131034116
		</code> */
		public static final int blue=0x7f050004;
		/** <code>
		2131034117
		</code> */
		public static final int darkBlue=0x7f050005;
		/** <code>
		2131034118
		</code> */
		public static final int bule_func=0x7f050006;
		/** <code>
		2131034115
		</code> */
		public static final int darkBlack=0x7f050003;
		/** <code>
		2131034120
		</code> */
		public static final int blue2=0x7f050008;
		/** <code>
		2131034121
		</code> */
		public static final int blueSpinner=0x7f050009;
		/** <code>
		2131034122
		</code> */
		public static final int transparent=0x7f05000a;
		/** <code>
		2131034123
		</code> */
		public static final int huiText=0x7f05000b;
		/** <code>
		2131034124
		</code> */
		public static final int huiText2=0x7f05000c;
		/** <code>
		2131034125
		</code> */
		public static final int textTitle=0x7f05000d;
		/** <code>
		2131034126
		</code> */
		public static final int bgWaterfallList=0x7f05000e;
		/** <code>
		2131034127
		</code> */
		public static final int basic=0x7f05000f;
		/** <code>
		2131034128
		</code> */
		public static final int white=0x7f050010;
		/** <code>
		2131034129
		</code> */
		public static final int orange=0x7f050011;
		/** <code>
		2131034130
		</code> */
		public static final int background=0x7f050012;
		/** <code>
		2131034131
		</code> */
		public static final int darkorange=0x7f050013;
		/** <code>
		2131034132
		</code> */
		public static final int darkgreen=0x7f050014;
		/** <code>
		2131034133
		</code> */
		public static final int lightgreen=0x7f050015;
		/** <code>
		2131034134
		</code> */
		public static final int lightred=0x7f050016;
		/** <code>
		2131034135
		</code> */
		public static final int morelightred=0x7f050017;
		/** <code>
		2131034136
		</code> */
		public static final int morelightgreen=0x7f050018;
		/** <code>
		2131034137
		</code> */
		public static final int lightblue=0x7f050019;
		/** <code>
		2131034138
		</code> */
		public static final int morelightblue=0x7f05001a;
		/** <code>
		2131034139
		</code> */
		public static final int darklightblue=0x7f05001b;
		/** <code>
		2131034140
		</code> */
		public static final int darkblue=0x7f05001c;
		/** <code>
		2131034141
		</code> */
		public static final int orange_jz=0x7f05001d;
		/** <code>
		2131034142
		</code> */
		public static final int orange_dark_jz=0x7f05001e;
		/** <code>
		2131034143
		</code> */
		public static final int lightgray=0x7f05001f;
		/** <code>
		2131034144
		</code> */
		public static final int multple_bg=0x7f050020;
		/** <code>
		2131034145
		</code> */
		public static final int item_press=0x7f050021;
		/** <code>
		2131034146
		</code> */
		public static final int gray=0x7f050022;
		/** <code>
		2131034147
		</code> */
		public static final int menu_background=0x7f050023;
		/** <code>
		2131034148
		</code> */
		public static final int default_text=0x7f050024;
		/** <code>
		2131034149
		</code> */
		public static final int item_p=0x7f050025;
		/** <code>
		2131034150
		</code> */
		public static final int darkgray=0x7f050026;
		/** <code>
		2131034151
		</code> */
		public static final int textBlue=0x7f050027;
		/** <code>
		2131034152
		</code> */
		public static final int textPrice=0x7f050028;
		/** <code>
		2131034153
		</code> */
		public static final int textButton=0x7f050029;
		/** <code>
		2131034154
		</code> */
		public static final int textSystem=0x7f05002a;
		/** <code>
		2131034155
		</code> */
		public static final int trendunit=0x7f05002b;
		/** <code>
		2131034156
		</code> */
		public static final int trendfont=0x7f05002c;
		/** <code>
		2131034157
		</code> */
		public static final int trendline=0x7f05002d;
		/** <code>
		2131034158
		</code> */
		public static final int trendlinenew=0x7f05002e;
		/** <code>
		2131034159
		</code> */
		public static final int trend_support=0x7f05002f;
		/** <code>
		2131034160
		</code> */
		public static final int trend_lable=0x7f050030;
		/** <code>
		2131034161
		</code> */
		public static final int trend_lables=0x7f050031;
		/** <code>
		2131034162
		</code> */
		public static final int colorzero=0x7f050032;
		/** <code>
		2131034163
		</code> */
		public static final int colorone=0x7f050033;
		/** <code>
		2131034164
		</code> */
		public static final int colortwo=0x7f050034;
		/** <code>
		2131034165
		</code> */
		public static final int colorthree=0x7f050035;
		/** <code>
		2131034166
		</code> */
		public static final int colorfour=0x7f050036;
		/** <code>
		2131034167
		</code> */
		public static final int colorfive=0x7f050037;
		/** <code>
		2131034168
		</code> */
		public static final int colorzero_new=0x7f050038;
		/** <code>
		2131034169
		</code> */
		public static final int colorone_new=0x7f050039;
		/** <code>
		2131034170
		</code> */
		public static final int colortwo_new=0x7f05003a;
		/** <code>
		2131034171
		</code> */
		public static final int colorthree_new=0x7f05003b;
		/** <code>
		2131034172
		</code> */
		public static final int colorfour_new=0x7f05003c;
		/** <code>
		2131034173
		</code> */
		public static final int colorfive_new=0x7f05003d;
		/** <code>
		2131034174
		</code> */
		public static final int color_buy_price_old=0x7f05003e;
		/** <code>
		2131034175
		</code> */
		public static final int rank_down=0x7f05003f;
		/** <code>
		2131034176
		</code> */
		public static final int rank_up=0x7f050040;
		/** <code>
		2131034177
		</code> */
		public static final int rank_two=0x7f050041;
		/** <code>
		2131034178
		</code> */
		public static final int rank_newtwo=0x7f050042;
		/** <code>
		2131034179
		</code> */
		public static final int location_press=0x7f050043;
		/** <code>
		2131034180
		</code> */
		public static final int city_jz=0x7f050044;
		/** <code>
		2131034181
		</code> */
		public static final int city_fjgj=0x7f050045;
		/** <code>
		2131034182
		</code> */
		public static final int city_ld=0x7f050046;
		/** <code>
		2131034183
		</code> */
		public static final int btn_unable=0x7f050047;
		/** <code>
		2131034184
		</code> */
		public static final int menu_txt=0x7f050048;
		/** <code>
		2131034185
		</code> */
		public static final int menu_txt_p=0x7f050049;
	}

	public static final class dimen {
		/** <code>
		2131099648
		</code> */
		public static final int activity_horizontal_margin=0x7f060000;
		/** <code>
		2131099649
		</code> */
		public static final int activity_vertical_margin=0x7f060001;
	}

	public static final class drawable {
		/** <code>
		2130837504
		</code> */
		public static final int arrow_gray=0x7f020000;
		/** <code>
		2130837505
		</code> */
		public static final int bg=0x7f020001;
		/** <code>
		2130837506
		</code> */
		public static final int bg_blackroundrect=0x7f020002;
		/** <code>
		2130837507
		</code> */
		public static final int bg_block_left=0x7f020003;
		/** <code>
		2130837508
		</code> */
		public static final int bg_block_left_click=0x7f020004;
		/** <code>
		2130837509
		</code> */
		public static final int bg_block_mid=0x7f020005;
		/** <code>
		2130837510
		</code> */
		public static final int bg_block_mid_click=0x7f020006;
		/** <code>
		2130837511
		</code> */
		public static final int bg_block_right=0x7f020007;
		/** <code>
		2130837512
		</code> */
		public static final int bg_block_right_click=0x7f020008;
		/** <code>
		2130837513
		</code> */
		public static final int bg_blue_subtitle=0x7f020009;
		/** <code>
		2130837514
		</code> */
		public static final int bg_camara=0x7f02000a;
		/** <code>
		2130837515
		</code> */
		public static final int bg_check_codetext=0x7f02000b;
		/** <code>
		2130837516
		</code> */
		public static final int bg_ctitle=0x7f02000c;
		/** <code>
		2130837517
		</code> */
		public static final int bg_direction_distance=0x7f02000d;
		/** <code>
		2130837518
		</code> */
		public static final int bg_extern_text=0x7f02000e;
		/** <code>
		2130837519
		</code> */
		public static final int bg_gradient_title=0x7f02000f;
		/** <code>
		2130837520
		</code> */
		public static final int bg_gradient_title_bottom=0x7f020010;
		/** <code>
		2130837521
		</code> */
		public static final int bg_grayrect=0x7f020011;
		/** <code>
		2130837522
		</code> */
		public static final int bg_greenrect=0x7f020012;
		/** <code>
		2130837523
		</code> */
		public static final int bg_huiroundrect=0x7f020013;
		/** <code>
		2130837524
		</code> */
		public static final int bg_imgbtn_left=0x7f020014;
		/** <code>
		2130837525
		</code> */
		public static final int bg_imgbtn_right=0x7f020015;
		/** <code>
		2130837526
		</code> */
		public static final int bg_login=0x7f020016;
		/** <code>
		2130837527
		</code> */
		public static final int bg_noticetitle=0x7f020017;
		/** <code>
		2130837528
		</code> */
		public static final int bg_redrect=0x7f020018;
		/** <code>
		2130837529
		</code> */
		public static final int bg_select_left_normal=0x7f020019;
		/** <code>
		2130837530
		</code> */
		public static final int bg_select_mid_normal=0x7f02001a;
		/** <code>
		2130837531
		</code> */
		public static final int bg_select_right_normal=0x7f02001b;
		/** <code>
		2130837532
		</code> */
		public static final int bg_subtitle=0x7f02001c;
		/** <code>
		2130837533
		</code> */
		public static final int bg_subtitle2=0x7f02001d;
		/** <code>
		2130837534
		</code> */
		public static final int bg_switchbtn=0x7f02001e;
		/** <code>
		2130837535
		</code> */
		public static final int bg_switchbtn_click=0x7f02001f;
		/** <code>
		2130837536
		</code> */
		public static final int bg_tab_capture_histroy=0x7f020020;
		/** <code>
		2130837537
		</code> */
		public static final int bg_tab_coin_compute=0x7f020021;
		/** <code>
		2130837538
		</code> */
		public static final int bg_tab_select_mark=0x7f020022;
		/** <code>
		2130837539
		</code> */
		public static final int bg_tab_send=0x7f020023;
		/** <code>
		2130837540
		</code> */
		public static final int bg_tab_system=0x7f020024;
		/** <code>
		2130837541
		</code> */
		public static final int bg_waterfall_comm=0x7f020025;
		/** <code>
		2130837542
		</code> */
		public static final int bg_whiteroundrect=0x7f020026;
		/** <code>
		2130837543
		</code> */
		public static final int bg_whiteroundrect_bottom_left=0x7f020027;
		/** <code>
		2130837544
		</code> */
		public static final int bg_whiteroundrect_bottom_right=0x7f020028;
		/** <code>
		2130837545
		</code> */
		public static final int bg_whiteroundrect_btm=0x7f020029;
		/** <code>
		2130837546
		</code> */
		public static final int bg_whiteroundrect_mid=0x7f02002a;
		/** <code>
		2130837547
		</code> */
		public static final int bg_whiteroundrect_noframe=0x7f02002b;
		/** <code>
		2130837548
		</code> */
		public static final int bg_whiteroundrect_top=0x7f02002c;
		/** <code>
		2130837549
		</code> */
		public static final int bg_whiteroundrect_top_left=0x7f02002d;
		/** <code>
		2130837550
		</code> */
		public static final int bg_whiteroundrect_top_right=0x7f02002e;
		/** <code>
		2130837551
		</code> */
		public static final int btn_cancel=0x7f02002f;
		/** <code>
		2130837552
		</code> */
		public static final int btn_jtr=0x7f020030;
		/** <code>
		2130837553
		</code> */
		public static final int btn_location=0x7f020031;
		/** <code>
		2130837554
		</code> */
		public static final int btn_refresh=0x7f020032;
		/** <code>
		2130837555
		</code> */
		public static final int btn_refresh_white=0x7f020033;
		/** <code>
		2130837556
		</code> */
		public static final int btn_search=0x7f020034;
		/** <code>
		2130837557
		</code> */
		public static final int btn_send=0x7f020035;
		/** <code>
		2130837558
		</code> */
		public static final int btn_title=0x7f020036;
		/** <code>
		2130837559
		</code> */
		public static final int btn_title_back_bg=0x7f020037;
		/** <code>
		2130837560
		</code> */
		public static final int btn_title_back_onclick=0x7f020038;
		/** <code>
		2130837561
		</code> */
		public static final int btn_title_back_stillness=0x7f020039;
		/** <code>
		2130837562
		</code> */
		public static final int btnlogin=0x7f02003a;
		/** <code>
		2130837563
		</code> */
		public static final int btnloginpressed=0x7f02003b;
		/** <code>
		2130837564
		</code> */
		public static final int camara_clicked=0x7f02003c;
		/** <code>
		2130837565
		</code> */
		public static final int camera=0x7f02003d;
		/** <code>
		2130837566
		</code> */
		public static final int cancel=0x7f02003e;
		/** <code>
		2130837567
		</code> */
		public static final int cancel_clicked=0x7f02003f;
		/** <code>
		2130837568
		</code> */
		public static final int capturecommcurrent=0x7f020040;
		/** <code>
		2130837569
		</code> */
		public static final int checkright=0x7f020041;
		/** <code>
		2130837570
		</code> */
		public static final int comm_logo=0x7f020042;
		/** <code>
		2130837571
		</code> */
		public static final int csfc_download=0x7f020043;
		/** <code>
		2130837572
		</code> */
		public static final int down_jt=0x7f020044;
		/** <code>
		2130837573
		</code> */
		public static final int down_jt_pressed=0x7f020045;
		/** <code>
		2130837574
		</code> */
		public static final int edittextbg=0x7f020046;
		/** <code>
		2130837575
		</code> */
		public static final int fjgj_download=0x7f020047;
		/** <code>
		2130837576
		</code> */
		public static final int fythqb_download=0x7f020048;
		/** <code>
		2130837577
		</code> */
		public static final int fytzjb_download=0x7f020049;
		/** <code>
		2130837578
		</code> */
		public static final int galleryitem1=0x7f02004a;
		/** <code>
		2130837579
		</code> */
		public static final int ic_pulltorefresh_arrow=0x7f02004b;
		/** <code>
		2130837580
		</code> */
		public static final int icon=0x7f02004c;
		/** <code>
		2130837581
		</code> */
		public static final int icon_camera=0x7f02004d;
		/** <code>
		2130837582
		</code> */
		public static final int icon_dir_north=0x7f02004e;
		/** <code>
		2130837583
		</code> */
		public static final int icon_notice=0x7f02004f;
		/** <code>
		2130837584
		</code> */
		public static final int icon_noticebar=0x7f020050;
		/** <code>
		2130837585
		</code> */
		public static final int img_loadding=0x7f020051;
		/** <code>
		2130837586
		</code> */
		public static final int imge_preview=0x7f020052;
		/** <code>
		2130837587
		</code> */
		public static final int imge_preview2=0x7f020053;
		/** <code>
		2130837588
		</code> */
		public static final int initbg=0x7f020054;
		/** <code>
		2130837589
		</code> */
		public static final int item_bg=0x7f020055;
		/** <code>
		2130837590
		</code> */
		public static final int item_bg_selected=0x7f020056;
		/** <code>
		2130837591
		</code> */
		public static final int item_bg_selected_transperant=0x7f020057;
		/** <code>
		2130837592
		</code> */
		public static final int item_bg_selected_white=0x7f020058;
		/** <code>
		2130837593
		</code> */
		public static final int jtd=0x7f020059;
		/** <code>
		2130837594
		</code> */
		public static final int jtr2=0x7f02005a;
		/** <code>
		2130837595
		</code> */
		public static final int jtrpress=0x7f02005b;
		/** <code>
		2130837596
		</code> */
		public static final int jtrunpress=0x7f02005c;
		/** <code>
		2130837597
		</code> */
		public static final int jtu=0x7f02005d;
		/** <code>
		2130837598
		</code> */
		public static final int location=0x7f02005e;
		/** <code>
		2130837599
		</code> */
		public static final int location_clicked=0x7f02005f;
		/** <code>
		2130837600
		</code> */
		public static final int log_edit_bg=0x7f020060;
		/** <code>
		2130837601
		</code> */
		public static final int nav_bg=0x7f020061;
		/** <code>
		2130837602
		</code> */
		public static final int phead=0x7f020062;
		/** <code>
		2130837603
		</code> */
		public static final int refresh=0x7f020063;
		/** <code>
		2130837604
		</code> */
		public static final int refresh1=0x7f020064;
		/** <code>
		2130837605
		</code> */
		public static final int refresh2=0x7f020065;
		/** <code>
		2130837606
		</code> */
		public static final int refresh_white=0x7f020066;
		/** <code>
		2130837607
		</code> */
		public static final int regist_btn=0x7f020067;
		/** <code>
		2130837608
		</code> */
		public static final int regist_btn_clicked=0x7f020068;
		/** <code>
		2130837609
		</code> */
		public static final int search=0x7f020069;
		/** <code>
		2130837610
		</code> */
		public static final int search_click=0x7f02006a;
		/** <code>
		2130837611
		</code> */
		public static final int selector_rebtn_bg=0x7f02006b;
		/** <code>
		2130837612
		</code> */
		public static final int send=0x7f02006c;
		/** <code>
		2130837613
		</code> */
		public static final int send_clicked=0x7f02006d;
		/** <code>
		2130837614
		</code> */
		public static final int send_send_clicked=0x7f02006e;
		/** <code>
		2130837615
		</code> */
		public static final int sjlp_download=0x7f02006f;
		/** <code>
		2130837616
		</code> */
		public static final int style_btnlogin=0x7f020070;
		/** <code>
		2130837617
		</code> */
		public static final int style_btnregist=0x7f020071;
		/** <code>
		2130837618
		</code> */
		public static final int subtitle_bg=0x7f020072;
		/** <code>
		2130837619
		</code> */
		public static final int tab_capture=0x7f020073;
		/** <code>
		2130837620
		</code> */
		public static final int tab_capture_selected=0x7f020074;
		/** <code>
		2130837621
		</code> */
		public static final int tab_coin_compute=0x7f020075;
		/** <code>
		2130837622
		</code> */
		public static final int tab_coin_compute_selected=0x7f020076;
		/** <code>
		2130837623
		</code> */
		public static final int tab_send=0x7f020077;
		/** <code>
		2130837624
		</code> */
		public static final int tab_system=0x7f020078;
		/** <code>
		2130837625
		</code> */
		public static final int tab_system_select=0x7f020079;
		/** <code>
		2130837626
		</code> */
		public static final int titlebg=0x7f02007a;
		/** <code>
		2130837627
		</code> */
		public static final int titlebg2=0x7f02007b;
		/** <code>
		2130837628
		</code> */
		public static final int zgfj_download=0x7f02007c;
	}

	public static final class id {
		/** <code>
		2131361830
		</code> */
		public static final int acceptCopyRight=0x7f0a0026;
		/** <code>
		2131361982
		</code> */
		public static final int addToWaitBtn=0x7f0a00be;
		/** <code>
		2131361983
		</code> */
		public static final int addToWaitCheck=0x7f0a00bf;
		/** <code>
		2131361981
		</code> */
		public static final int addToWaitLayout=0x7f0a00bd;
		/** <code>
		2131361973
		</code> */
		public static final int additionText=0x7f0a00b5;
		/** <code>
		2131361908
		</code> */
		public static final int address=0x7f0a0074;
		/** <code>
		2131362044
		</code> */
		public static final int addressText=0x7f0a00fc;
		/** <code>
		2131361811
		</code> */
		public static final int backbtn=0x7f0a0013;
		/** <code>
		2131361874
		</code> */
		public static final int ballUnit=0x7f0a0052;
		/** <code>
		2131361832
		</code> */
		public static final int bindBtn=0x7f0a0028;
		/** <code>
		2131361846
		</code> */
		public static final int bottomPart=0x7f0a0036;
		/** <code>
		2131361970
		</code> */
		public static final int btn1=0x7f0a00b2;
		/** <code>
		2131361971
		</code> */
		public static final int btn2=0x7f0a00b3;
		/** <code>
		2131361876
		</code> */
		public static final int btnCharged=0x7f0a0054;
		/** <code>
		2131361969
		</code> */
		public static final int btnLayout=0x7f0a00b1;
		/** <code>
		2131361868
		</code> */
		public static final int btnNumber=0x7f0a004c;
		/** <code>
		2131361835
		</code> */
		public static final int btnScroll=0x7f0a002b;
		/** <code>
		2131361823
		</code> */
		public static final int btn_add=0x7f0a001f;
		/** <code>
		2131361951
		</code> */
		public static final int btn_add_comm=0x7f0a009f;
		/** <code>
		2131361967
		</code> */
		public static final int btn_cancel=0x7f0a00af;
		/** <code>
		2131361819
		</code> */
		public static final int btn_capture=0x7f0a001b;
		/** <code>
		2131361943
		</code> */
		public static final int btn_detail=0x7f0a0097;
		/** <code>
		2131361929
		</code> */
		public static final int btn_homepage_login=0x7f0a0089;
		/** <code>
		2131361966
		</code> */
		public static final int btn_install=0x7f0a00ae;
		/** <code>
		2131361942
		</code> */
		public static final int btn_known=0x7f0a0096;
		/** <code>
		2131361940
		</code> */
		public static final int btn_modify=0x7f0a0094;
		/** <code>
		2131362030
		</code> */
		public static final int btn_sb_passed=0x7f0a00ee;
		/** <code>
		2131362032
		</code> */
		public static final int btn_sb_refused=0x7f0a00f0;
		/** <code>
		2131362031
		</code> */
		public static final int btn_sb_unpass=0x7f0a00ef;
		/** <code>
		2131362013
		</code> */
		public static final int btn_tj=0x7f0a00dd;
		/** <code>
		2131361848
		</code> */
		public static final int btn_uploadedComm=0x7f0a0038;
		/** <code>
		2131361840
		</code> */
		public static final int cancelBtn=0x7f0a0030;
		/** <code>
		2131361822
		</code> */
		public static final int captureBtn=0x7f0a001e;
		/** <code>
		2131361938
		</code> */
		public static final int captureFlowTitle=0x7f0a0092;
		/** <code>
		2131362043
		</code> */
		public static final int captureImage=0x7f0a00fb;
		/** <code>
		2131361820
		</code> */
		public static final int captureViewLayout=0x7f0a001c;
		/** <code>
		2131361939
		</code> */
		public static final int chargeFlowTitle=0x7f0a0093;
		/** <code>
		2131361890
		</code> */
		public static final int chargeNotice=0x7f0a0062;
		/** <code>
		2131361893
		</code> */
		public static final int chargedPhone=0x7f0a0065;
		/** <code>
		2131361878
		</code> */
		public static final int chargedUnit=0x7f0a0056;
		/** <code>
		2131361996
		</code> */
		public static final int checkItem=0x7f0a00cc;
		/** <code>
		2131361872
		</code> */
		public static final int checkLayout=0x7f0a0050;
		/** <code>
		2131361879
		</code> */
		public static final int checkText=0x7f0a0057;
		/** <code>
		2131362010
		</code> */
		public static final int cityList=0x7f0a00da;
		/** <code>
		2131362008
		</code> */
		public static final int cityRefreshBtn=0x7f0a00d8;
		/** <code>
		2131362009
		</code> */
		public static final int cityViewBtn=0x7f0a00d9;
		/** <code>
		2131361861
		</code> */
		public static final int codeDisplay=0x7f0a0045;
		/** <code>
		2131361886
		</code> */
		public static final int commHisBtn=0x7f0a005e;
		/** <code>
		2131362028
		</code> */
		public static final int commList=0x7f0a00ec;
		/** <code>
		2131361887
		</code> */
		public static final int commcjt=0x7f0a005f;
		/** <code>
		2131361914
		</code> */
		public static final int commitBtn=0x7f0a007a;
		/** <code>
		2131361888
		</code> */
		public static final int communit=0x7f0a0060;
		/** <code>
		2131361968
		</code> */
		public static final int content=0x7f0a00b0;
		/** <code>
		2131361812
		</code> */
		public static final int contentLayout=0x7f0a0014;
		/** <code>
		2131361899
		</code> */
		public static final int contentScroll=0x7f0a006b;
		/** <code>
		2131361931
		</code> */
		public static final int contentView=0x7f0a008b;
		/** <code>
		2131361831
		</code> */
		public static final int copyRightBtn=0x7f0a0027;
		/** <code>
		2131361829
		</code> */
		public static final int copyRightLayout=0x7f0a0025;
		/** <code>
		2131361909
		</code> */
		public static final int count=0x7f0a0075;
		/** <code>
		2131362038
		</code> */
		public static final int countText=0x7f0a00f6;
		/** <code>
		2131362042
		</code> */
		public static final int dateText=0x7f0a00fa;
		/** <code>
		2131361894
		</code> */
		public static final int dateTime=0x7f0a0066;
		/** <code>
		2131361854
		</code> */
		public static final int deleteBtn=0x7f0a003e;
		/** <code>
		2131361926
		</code> */
		public static final int dispMoreBtn=0x7f0a0086;
		/** <code>
		2131361816
		</code> */
		public static final int edit_addr=0x7f0a0018;
		/** <code>
		2131361813
		</code> */
		public static final int edit_city=0x7f0a0015;
		/** <code>
		2131361817
		</code> */
		public static final int edit_commDescription=0x7f0a0019;
		/** <code>
		2131361814
		</code> */
		public static final int edit_district=0x7f0a0016;
		/** <code>
		2131361815
		</code> */
		public static final int edit_name=0x7f0a0017;
		/** <code>
		2131361995
		</code> */
		public static final int emailEdit=0x7f0a00cb;
		/** <code>
		2131361911
		</code> */
		public static final int feedbackBtn=0x7f0a0077;
		/** <code>
		2131361836
		</code> */
		public static final int functionLayout=0x7f0a002c;
		/** <code>
		2131361901
		</code> */
		public static final int galleryDate=0x7f0a006d;
		/** <code>
		2131361902
		</code> */
		public static final int galleryImage=0x7f0a006e;
		/** <code>
		2131361898
		</code> */
		public static final int helpBtn=0x7f0a006a;
		/** <code>
		2131362011
		</code> */
		public static final int helpLayout=0x7f0a00db;
		/** <code>
		2131362012
		</code> */
		public static final int helpLayout2=0x7f0a00dc;
		/** <code>
		2131361881
		</code> */
		public static final int histroyLayout=0x7f0a0059;
		/** <code>
		2131361880
		</code> */
		public static final int histroyText=0x7f0a0058;
		/** <code>
		2131361794
		</code> */
		public static final int id_map_view_title=0x7f0a0002;
		/** <code>
		2131361796
		</code> */
		public static final int id_title_return_button=0x7f0a0004;
		/** <code>
		2131361916
		</code> */
		public static final int image=0x7f0a007c;
		/** <code>
		2131361922
		</code> */
		public static final int imageCamera=0x7f0a0082;
		/** <code>
		2131361900
		</code> */
		public static final int imageLayout=0x7f0a006c;
		/** <code>
		2131361906
		</code> */
		public static final int imageNoticeText=0x7f0a0072;
		/** <code>
		2131361905
		</code> */
		public static final int imageProgress=0x7f0a0071;
		/** <code>
		2131361869
		</code> */
		public static final int imageR1=0x7f0a004d;
		/** <code>
		2131361877
		</code> */
		public static final int imageR3=0x7f0a0055;
		/** <code>
		2131361946
		</code> */
		public static final int imageView=0x7f0a009a;
		/** <code>
		2131361833
		</code> */
		public static final int img=0x7f0a0029;
		/** <code>
		2131361903
		</code> */
		public static final int imgBtnLeft=0x7f0a006f;
		/** <code>
		2131361904
		</code> */
		public static final int imgBtnRight=0x7f0a0070;
		/** <code>
		2131361920
		</code> */
		public static final int imgDirection=0x7f0a0080;
		/** <code>
		2131361873
		</code> */
		public static final int imgR2=0x7f0a0051;
		/** <code>
		2131361924
		</code> */
		public static final int infoLayout=0x7f0a0084;
		/** <code>
		2131361925
		</code> */
		public static final int infoText=0x7f0a0085;
		/** <code>
		2131362014
		</code> */
		public static final int informationText=0x7f0a00de;
		/** <code>
		2131361860
		</code> */
		public static final int inputEdit=0x7f0a0044;
		/** <code>
		2131361915
		</code> */
		public static final int inputText=0x7f0a007b;
		/** <code>
		2131361801
		</code> */
		public static final int iv_csfc=0x7f0a0009;
		/** <code>
		2131361799
		</code> */
		public static final int iv_fjgj=0x7f0a0007;
		/** <code>
		2131361803
		</code> */
		public static final int iv_fythqb=0x7f0a000b;
		/** <code>
		2131361805
		</code> */
		public static final int iv_fytzjb=0x7f0a000d;
		/** <code>
		2131361809
		</code> */
		public static final int iv_sjlp=0x7f0a0011;
		/** <code>
		2131361797
		</code> */
		public static final int iv_zgfj=0x7f0a0005;
		/** <code>
		2131362039
		</code> */
		public static final int jt=0x7f0a00f7;
		/** <code>
		2131361963
		</code> */
		public static final int jtImage=0x7f0a00ab;
		/** <code>
		2131361919
		</code> */
		public static final int layoutDirection=0x7f0a007f;
		/** <code>
		2131361858
		</code> */
		public static final int list=0x7f0a0042;
		/** <code>
		2131362027
		</code> */
		public static final int listContent=0x7f0a00eb;
		/** <code>
		2131362033
		</code> */
		public static final int listPassed=0x7f0a00f1;
		/** <code>
		2131362035
		</code> */
		public static final int listUnPassed=0x7f0a00f3;
		/** <code>
		2131362034
		</code> */
		public static final int listWaitCheck=0x7f0a00f2;
		/** <code>
		2131361864
		</code> */
		public static final int logOutBtn=0x7f0a0048;
		/** <code>
		2131361852
		</code> */
		public static final int mainLayout=0x7f0a003c;
		/** <code>
		2131362045
		</code> */
		public static final int moreBtn=0x7f0a00fd;
		/** <code>
		2131361907
		</code> */
		public static final int name=0x7f0a0073;
		/** <code>
		2131361994
		</code> */
		public static final int nameEdit=0x7f0a00ca;
		/** <code>
		2131362040
		</code> */
		public static final int nameText=0x7f0a00f8;
		/** <code>
		2131361859
		</code> */
		public static final int notice=0x7f0a0043;
		/** <code>
		2131361917
		</code> */
		public static final int noticeLayout=0x7f0a007d;
		/** <code>
		2131361912
		</code> */
		public static final int noticeText=0x7f0a0078;
		/** <code>
		2131362036
		</code> */
		public static final int noticeView=0x7f0a00f4;
		/** <code>
		2131361945
		</code> */
		public static final int notice_progress=0x7f0a0099;
		/** <code>
		2131361944
		</code> */
		public static final int notice_text=0x7f0a0098;
		/** <code>
		2131361867
		</code> */
		public static final int numberLayout=0x7f0a004b;
		/** <code>
		2131361870
		</code> */
		public static final int numberText=0x7f0a004e;
		/** <code>
		2131361792
		</code> */
		public static final int page_view_systempage_about=0x7f0a0000;
		/** <code>
		2131361826
		</code> */
		public static final int passEdit=0x7f0a0022;
		/** <code>
		2131361993
		</code> */
		public static final int passEdit2=0x7f0a00c9;
		/** <code>
		2131361897
		</code> */
		public static final int passText=0x7f0a0069;
		/** <code>
		2131361851
		</code> */
		public static final int passedCommText=0x7f0a003b;
		/** <code>
		2131361844
		</code> */
		public static final int passedPicLayout=0x7f0a0034;
		/** <code>
		2131361845
		</code> */
		public static final int passedPicText=0x7f0a0035;
		/** <code>
		2131361850
		</code> */
		public static final int passedcommLayout=0x7f0a003a;
		/** <code>
		2131361992
		</code> */
		public static final int phoneConfirmText=0x7f0a00c8;
		/** <code>
		2131361827
		</code> */
		public static final int phoneEdit=0x7f0a0023;
		/** <code>
		2131361828
		</code> */
		public static final int phoneEditConfirm=0x7f0a0024;
		/** <code>
		2131361991
		</code> */
		public static final int phoneText=0x7f0a00c7;
		/** <code>
		2131361882
		</code> */
		public static final int picHisBtn=0x7f0a005a;
		/** <code>
		2131362029
		</code> */
		public static final int picList=0x7f0a00ed;
		/** <code>
		2131362007
		</code> */
		public static final int picSizeCheck=0x7f0a00d7;
		/** <code>
		2131361883
		</code> */
		public static final int piccjt=0x7f0a005b;
		/** <code>
		2131361821
		</code> */
		public static final int pictureView=0x7f0a001d;
		/** <code>
		2131361884
		</code> */
		public static final int picunit=0x7f0a005c;
		/** <code>
		2131361855
		</code> */
		public static final int progress=0x7f0a003f;
		/** <code>
		2131361948
		</code> */
		public static final int progressBar=0x7f0a009c;
		/** <code>
		2131361913
		</code> */
		public static final int progressBar1=0x7f0a0079;
		/** <code>
		2131361950
		</code> */
		public static final int progressText=0x7f0a009e;
		/** <code>
		2131361949
		</code> */
		public static final int progresslayout=0x7f0a009d;
		/** <code>
		2131361984
		</code> */
		public static final int pull_to_refresh_header=0x7f0a00c0;
		/** <code>
		2131361986
		</code> */
		public static final int pull_to_refresh_image=0x7f0a00c2;
		/** <code>
		2131361985
		</code> */
		public static final int pull_to_refresh_progress=0x7f0a00c1;
		/** <code>
		2131361987
		</code> */
		public static final int pull_to_refresh_text=0x7f0a00c3;
		/** <code>
		2131361988
		</code> */
		public static final int pull_to_refresh_updated_at=0x7f0a00c4;
		/** <code>
		2131361934
		</code> */
		public static final int radiobtn_capture=0x7f0a008e;
		/** <code>
		2131361936
		</code> */
		public static final int radiobtn_charge=0x7f0a0090;
		/** <code>
		2131361937
		</code> */
		public static final int radiobtn_system=0x7f0a0091;
		/** <code>
		2131361935
		</code> */
		public static final int radiobtn_waitsend=0x7f0a008f;
		/** <code>
		2131361932
		</code> */
		public static final int radiobtns=0x7f0a008c;
		/** <code>
		2131361839
		</code> */
		public static final int reCaptureBtn=0x7f0a002f;
		/** <code>
		2131362041
		</code> */
		public static final int reasonText=0x7f0a00f9;
		/** <code>
		2131361862
		</code> */
		public static final int refreshBtn=0x7f0a0046;
		/** <code>
		2131361930
		</code> */
		public static final int registBtn=0x7f0a008a;
		/** <code>
		2131361793
		</code> */
		public static final int relativeLayout1=0x7f0a0001;
		/** <code>
		2131361808
		</code> */
		public static final int rl_download_sjlp=0x7f0a0010;
		/** <code>
		2131361866
		</code> */
		public static final int scrollContent=0x7f0a004a;
		/** <code>
		2131361955
		</code> */
		public static final int searchBtn=0x7f0a00a3;
		/** <code>
		2131361954
		</code> */
		public static final int searchText=0x7f0a00a2;
		/** <code>
		2131361853
		</code> */
		public static final int sendBtn=0x7f0a003d;
		/** <code>
		2131361979
		</code> */
		public static final int sendNowBtn=0x7f0a00bb;
		/** <code>
		2131361980
		</code> */
		public static final int sendNowCheck=0x7f0a00bc;
		/** <code>
		2131361978
		</code> */
		public static final int sendNowLayout=0x7f0a00ba;
		/** <code>
		2131361999
		</code> */
		public static final int sendOptionBtn=0x7f0a00cf;
		/** <code>
		2131361998
		</code> */
		public static final int sendOptionLayout=0x7f0a00ce;
		/** <code>
		2131362006
		</code> */
		public static final int sendSrcLayout=0x7f0a00d6;
		/** <code>
		2131362000
		</code> */
		public static final int sendTypeImage=0x7f0a00d0;
		/** <code>
		2131362001
		</code> */
		public static final int sendTypeText=0x7f0a00d1;
		/** <code>
		2131361990
		</code> */
		public static final int sourcePhone=0x7f0a00c6;
		/** <code>
		2131361989
		</code> */
		public static final int sourceText=0x7f0a00c5;
		/** <code>
		2131361957
		</code> */
		public static final int sp1=0x7f0a00a5;
		/** <code>
		2131361958
		</code> */
		public static final int sp2=0x7f0a00a6;
		/** <code>
		2131361960
		</code> */
		public static final int sp3=0x7f0a00a8;
		/** <code>
		2131361961
		</code> */
		public static final int sp4=0x7f0a00a9;
		/** <code>
		2131361962
		</code> */
		public static final int spinerPic=0x7f0a00aa;
		/** <code>
		2131361959
		</code> */
		public static final int spinerRange=0x7f0a00a7;
		/** <code>
		2131361818
		</code> */
		public static final int spinerType=0x7f0a001a;
		/** <code>
		2131361927
		</code> */
		public static final int spinnerLayout=0x7f0a0087;
		/** <code>
		2131361956
		</code> */
		public static final int spinnerBtn=0x7f0a00a4;
		/** <code>
		2131361895
		</code> */
		public static final int spriter=0x7f0a0067;
		/** <code>
		2131361871
		</code> */
		public static final int sprite1=0x7f0a004f;
		/** <code>
		2131361875
		</code> */
		public static final int sprite2=0x7f0a0053;
		/** <code>
		2131361997
		</code> */
		public static final int sprite=0x7f0a00cd;
		/** <code>
		2131362002
		</code> */
		public static final int sprite01=0x7f0a00d2;
		/** <code>
		2131362005
		</code> */
		public static final int sprite02=0x7f0a00d5;
		/** <code>
		2131361933
		</code> */
		public static final int states=0x7f0a008d;
		/** <code>
		2131362037
		</code> */
		public static final int subText1=0x7f0a00f5;
		/** <code>
		2131361865
		</code> */
		public static final int subTitleLayout=0x7f0a0049;
		/** <code>
		2131361856
		</code> */
		public static final int subtitle=0x7f0a0040;
		/** <code>
		2131361837
		</code> */
		public static final int sureBtn=0x7f0a002d;
		/** <code>
		2131361838
		</code> */
		public static final int sureAndNotAskAgain=0x7f0a002e;
		/** <code>
		2131362003
		</code> */
		public static final int updateLayout=0x7f0a00d3;
		/** <code>
		2131362004
		</code> */
		public static final int updateBtn=0x7f0a00d4;
		/** <code>
		2131362046
		</code> */
		public static final int webView1=0x7f0a00fe;
		/** <code>
		2131361841
		</code> */
		public static final int topPart=0x7f0a0031;
		/** <code>
		2131361802
		</code> */
		public static final int tv_download_csfc=0x7f0a000a;
		/** <code>
		2131361800
		</code> */
		public static final int tv_download_fjgj=0x7f0a0008;
		/** <code>
		2131361804
		</code> */
		public static final int tv_download_fythqb=0x7f0a000c;
		/** <code>
		2131361806
		</code> */
		public static final int tv_download_fytzjb=0x7f0a000e;
		/** <code>
		2131361810
		</code> */
		public static final int tv_download_sjlp=0x7f0a0012;
		/** <code>
		2131361798
		</code> */
		public static final int tv_download_zgfj=0x7f0a0006;
		/** <code>
		2131361795
		</code> */
		public static final int tv_version=0x7f0a0003;
		/** <code>
		2131362019
		</code> */
		public static final int title_text=0x7f0a00e3;
		/** <code>
		2131361834
		</code> */
		public static final int title=0x7f0a002a;
		/** <code>
		2131361863
		</code> */
		public static final int titleLayout=0x7f0a0047;
		/** <code>
		2131361923
		</code> */
		public static final int titleText=0x7f0a0083;
		/** <code>
		2131361972
		</code> */
		public static final int titlePicText=0x7f0a00b4;
		/** <code>
		2131361953
		</code> */
		public static final int titleSwitcher=0x7f0a00a1;
		/** <code>
		2131361952
		</code> */
		public static final int titlebtn=0x7f0a00a0;
		/** <code>
		2131361947
		</code> */
		public static final int txt_info=0x7f0a009b;
		/** <code>
		2131361928
		</code> */
		public static final int uerEdit=0x7f0a0088;
		/** <code>
		2131362020
		</code> */
		public static final int umeng_analyse_app=0x7f0a00e4;
		/** <code>
		2131362021
		</code> */
		public static final int umeng_analyse_appIcon=0x7f0a00e5;
		/** <code>
		2131362025
		</code> */
		public static final int umeng_analyse_description=0x7f0a00e9;
		/** <code>
		2131362023
		</code> */
		public static final int umeng_analyse_notification=0x7f0a00e7;
		/** <code>
		2131362026
		</code> */
		public static final int umeng_analyse_progress_bar=0x7f0a00ea;
		/** <code>
		2131362022
		</code> */
		public static final int umeng_analyse_progress_text=0x7f0a00e6;
		/** <code>
		2131362024
		</code> */
		public static final int umeng_analyse_title=0x7f0a00e8;
		/** <code>
		2131361910
		</code> */
		public static final int unconfirmedText=0x7f0a0076;
		/** <code>
		2131361824
		</code> */
		public static final int uploadText=0x7f0a0020;
		/** <code>
		2131361847
		</code> */
		public static final int uploadedCommLayout=0x7f0a0037;
		/** <code>
		2131361849
		</code> */
		public static final int uploadedCommText=0x7f0a0039;
		/** <code>
		2131361842
		</code> */
		public static final int uploadedPicLayout=0x7f0a0032;
		/** <code>
		2131361843
		</code> */
		public static final int uploadedPicText=0x7f0a0033;
		/** <code>
		2131361825
		</code> */
		public static final int userEdit=0x7f0a0021;
		/** <code>
		2131361896
		</code> */
		public static final int userText=0x7f0a0068;
		/** <code>
		2131361975
		</code> */
		public static final int userSelectLayout=0x7f0a00b7;
		/** <code>
		2131361976
		</code> */
		public static final int userSelectBtn=0x7f0a00b8;
		/** <code>
		2131361977
		</code> */
		public static final int userSelectCheck=0x7f0a00b9;
		/** <code>
		2131361807
		</code> */
		public static final int v_download_sjlp=0x7f0a000f;
		/** <code>
		2131361885
		</code> */
		public static final int valuePic=0x7f0a005d;
		/** <code>
		2131361889
		</code> */
		public static final int valueComm=0x7f0a0061;
		/** <code>
		2131361892
		</code> */
		public static final int valueText=0x7f0a0064;
		/** <code>
		2131361857
		</code> */
		public static final int valueTitle=0x7f0a0041;
		/** <code>
		2131361964
		</code> */
		public static final int switchButton=0x7f0a00ac;
		/** <code>
		2131361965
		</code> */
		public static final int waterFallList=0x7f0a00ad;
		/** <code>
		2131362015
		</code> */
		public static final int tel1Btn=0x7f0a00df;
		/** <code>
		2131362016
		</code> */
		public static final int tel2Btn=0x7f0a00e0;
		/** <code>
		2131362017
		</code> */
		public static final int tel3Btn=0x7f0a00e1;
		/** <code>
		2131362018
		</code> */
		public static final int webBtn=0x7f0a00e2;
		/** <code>
		2131361918
		</code> */
		public static final int text=0x7f0a007e;
		/** <code>
		2131361941
		</code> */
		public static final int text1=0x7f0a0095;
		/** <code>
		2131361921
		</code> */
		public static final int textDistance=0x7f0a0081;
		/** <code>
		2131361891
		</code> */
		public static final int textLayout=0x7f0a0063;
		/** <code>
		2131361974
		</code> */
		public static final int text_extern=0x7f0a00b6;
	}

	public static final class layout {
		/** <code>
		2130903040
		</code> */
		public static final int acticity_recommend=0x7f030000;
		/** <code>
		2130903041
		</code> */
		public static final int add_comm=0x7f030001;
		/** <code>
		2130903042
		</code> */
		public static final int bind=0x7f030002;
		/** <code>
		2130903043
		</code> */
		public static final int camera_layout=0x7f030003;
		/** <code>
		2130903044
		</code> */
		public static final int capture_histroy=0x7f030004;
		/** <code>
		2130903045
		</code> */
		public static final int capture_view_layout=0x7f030005;
		/** <code>
		2130903046
		</code> */
		public static final int charge_info_list=0x7f030006;
		/** <code>
		2130903047
		</code> */
		public static final int check_code=0x7f030007;
		/** <code>
		2130903048
		</code> */
		public static final int checkout=0x7f030008;
		/** <code>
		2130903049
		</code> */
		public static final int checkout_item=0x7f030009;
		/** <code>
		2130903050
		</code> */
		public static final int confirm_user=0x7f03000a;
		/** <code>
		2130903051
		</code> */
		public static final int detail=0x7f03000b;
		/** <code>
		2130903052
		</code> */
		public static final int entry=0x7f03000c;
		/** <code>
		2130903053
		</code> */
		public static final int feedback=0x7f03000d;
		/** <code>
		2130903054
		</code> */
		public static final int gallery_image=0x7f03000e;
		/** <code>
		2130903055
		</code> */
		public static final int layout_comm_gallery_item=0x7f03000f;
		/** <code>
		2130903056
		</code> */
		public static final int layout_gallery_date_item=0x7f030010;
		/** <code>
		2130903057
		</code> */
		public static final int layout_waterfall_comm=0x7f030011;
		/** <code>
		2130903058
		</code> */
		public static final int list_foot_more=0x7f030012;
		/** <code>
		2130903059
		</code> */
		public static final int login=0x7f030013;
		/** <code>
		2130903060
		</code> */
		public static final int main=0x7f030014;
		/** <code>
		2130903061
		</code> */
		public static final int modi_comm=0x7f030015;
		/** <code>
		2130903062
		</code> */
		public static final int notice_dialog=0x7f030016;
		/** <code>
		2130903063
		</code> */
		public static final int notice_layout=0x7f030017;
		/** <code>
		2130903064
		</code> */
		public static final int notice_send=0x7f030018;
		/** <code>
		2130903065
		</code> */
		public static final int notify_page=0x7f030019;
		/** <code>
		2130903066
		</code> */
		public static final int page_main=0x7f03001a;
		/** <code>
		2130903067
		</code> */
		public static final int page_update=0x7f03001b;
		/** <code>
		2130903068
		</code> */
		public static final int photolist_item_complex=0x7f03001c;
		/** <code>
		2130903069
		</code> */
		public static final int photolist_item_sample=0x7f03001d;
		/** <code>
		2130903070
		</code> */
		public static final int picsendtype=0x7f03001e;
		/** <code>
		2130903071
		</code> */
		public static final int pull_to_refresh_header=0x7f03001f;
		/** <code>
		2130903072
		</code> */
		public static final int pull_to_refresh_header_v2=0x7f030020;
		/** <code>
		2130903073
		</code> */
		public static final int rebind=0x7f030021;
		/** <code>
		2130903074
		</code> */
		public static final int regist=0x7f030022;
		/** <code>
		2130903075
		</code> */
		public static final int simpletextlist_item=0x7f030023;
		/** <code>
		2130903076
		</code> */
		public static final int spinner_blue_text=0x7f030024;
		/** <code>
		2130903077
		</code> */
		public static final int spinner_gray_text=0x7f030025;
		/** <code>
		2130903078
		</code> */
		public static final int style_spinertextblue=0x7f030026;
		/** <code>
		2130903079
		</code> */
		public static final int subtitle=0x7f030027;
		/** <code>
		2130903080
		</code> */
		public static final int system=0x7f030028;
		/** <code>
		2130903081
		</code> */
		public static final int title_no_button=0x7f030029;
		/** <code>
		2130903082
		</code> */
		public static final int umeng_analyse_download_notification=0x7f03002a;
		/** <code>
		2130903083
		</code> */
		public static final int unupload_list=0x7f03002b;
		/** <code>
		2130903084
		</code> */
		public static final int uploadinfo=0x7f03002c;
		/** <code>
		2130903085
		</code> */
		public static final int uploadinfo_detail=0x7f03002d;
		/** <code>
		2130903086
		</code> */
		public static final int uploadinfogroup=0x7f03002e;
		/** <code>
		2130903087
		</code> */
		public static final int uploadinfoitem=0x7f03002f;
		/** <code>
		2130903088
		</code> */
		public static final int uploadinfoitem_comm=0x7f030030;
		/** <code>
		2130903089
		</code> */
		public static final int web_notice=0x7f030031;
	}

	public static final class string {
		/** <code>
		2131165463
		</code> */
		public static final int Notice=0x7f070117;
		/** <code>
		2131165275
		</code> */
		public static final int OpenGps=0x7f07005b;
		/** <code>
		2131165231
		</code> */
		public static final int accept=0x7f07002f;
		/** <code>
		2131165230
		</code> */
		public static final int acceptCopyRight=0x7f07002e;
		/** <code>
		2131165196
		</code> */
		public static final int account=0x7f07000c;
		/** <code>
		2131165419
		</code> */
		public static final int addCommunity=0x7f0700eb;
		/** <code>
		2131165321
		</code> */
		public static final int addToWait=0x7f070089;
		/** <code>
		2131165438
		</code> */
		public static final int address=0x7f0700fe;
		/** <code>
		2131165184
		</code> */
		public static final int app_name=0x7f070000;
		/** <code>
		2131165349
		</code> */
		public static final int areYouWantToCancelCommPic=0x7f0700a5;
		/** <code>
		2131165350
		</code> */
		public static final int areYouWantToDeleteCommPic=0x7f0700a6;
		/** <code>
		2131165213
		</code> */
		public static final int askForExit=0x7f07001d;
		/** <code>
		2131165214
		</code> */
		public static final int askForLogout=0x7f07001e;
		/** <code>
		2131165194
		</code> */
		public static final int askForPicSendSize=0x7f07000a;
		/** <code>
		2131165371
		</code> */
		public static final int askForRebindPhone=0x7f0700bb;
		/** <code>
		2131165467
		</code> */
		public static final int askForSaveCapturedPic=0x7f07011b;
		/** <code>
		2131165288
		</code> */
		public static final int askForSendCapturedPic=0x7f070068;
		/** <code>
		2131165341
		</code> */
		public static final int autoLogin=0x7f07009d;
		/** <code>
		2131165397
		</code> */
		public static final int autoupdate=0x7f0700d5;
		/** <code>
		2131165219
		</code> */
		public static final int back=0x7f070023;
		/** <code>
		2131165326
		</code> */
		public static final int beginToUploadCommPic=0x7f07008e;
		/** <code>
		2131165208
		</code> */
		public static final int bind=0x7f070018;
		/** <code>
		2131165206
		</code> */
		public static final int bind2=0x7f070016;
		/** <code>
		2131165207
		</code> */
		public static final int bindFailed=0x7f070017;
		/** <code>
		2131165273
		</code> */
		public static final int bindPhone=0x7f070059;
		/** <code>
		2131165272
		</code> */
		public static final int bindPhoneNow=0x7f070058;
		/** <code>
		2131165203
		</code> */
		public static final int bindSuccess=0x7f070013;
		/** <code>
		2131165205
		</code> */
		public static final int binddingPleaseWait=0x7f070015;
		/** <code>
		2131165309
		</code> */
		public static final int bindedNumber=0x7f07007d;
		/** <code>
		2131165211
		</code> */
		public static final int cancel=0x7f07001b;
		/** <code>
		2131165212
		</code> */
		public static final int cancel2=0x7f07001c;
		/** <code>
		2131165352
		</code> */
		public static final int cancelAllTrans=0x7f0700a8;
		/** <code>
		2131165363
		</code> */
		public static final int cancelCaptureSend=0x7f0700b3;
		/** <code>
		2131165396
		</code> */
		public static final int cancelInstall=0x7f0700d4;
		/** <code>
		2131165357
		</code> */
		public static final int cancellingCommunityPart1=0x7f0700ad;
		/** <code>
		2131165358
		</code> */
		public static final int cancellingCommunityPart2=0x7f0700ae;
		/** <code>
		2131165449
		</code> */
		public static final int cannotDownloadUpdateFile=0x7f070109;
		/** <code>
		2131165403
		</code> */
		public static final int cannotFoundFile=0x7f0700db;
		/** <code>
		2131165287
		</code> */
		public static final int capture=0x7f070067;
		/** <code>
		2131165440
		</code> */
		public static final int captureCurrentCommunity=0x7f070100;
		/** <code>
		2131165254
		</code> */
		public static final int captureHistory=0x7f070046;
		/** <code>
		2131165435
		</code> */
		public static final int capturePicture=0x7f0700fb;
		/** <code>
		2131165392
		</code> */
		public static final int captureUnpassedCommNotice=0x7f0700d0;
		/** <code>
		2131165303
		</code> */
		public static final int captureable=0x7f070077;
		/** <code>
		2131165311
		</code> */
		public static final int captureted=0x7f07007f;
		/** <code>
		2131165365
		</code> */
		public static final int capturingNo=0x7f0700b5;
		/** <code>
		2131165279
		</code> */
		public static final int capturyHistroy=0x7f07005f;
		/** <code>
		2131165307
		</code> */
		public static final int chageValue=0x7f07007b;
		/** <code>
		2131165310
		</code> */
		public static final int charedMoney=0x7f07007e;
		/** <code>
		2131165373
		</code> */
		public static final int chargeHistory=0x7f0700bd;
		/** <code>
		2131165204
		</code> */
		public static final int chargePhone=0x7f070014;
		/** <code>
		2131165372
		</code> */
		public static final int chargeRecords=0x7f0700bc;
		/** <code>
		2131165306
		</code> */
		public static final int chargeSuccess=0x7f07007a;
		/** <code>
		2131165268
		</code> */
		public static final int charged=0x7f070054;
		/** <code>
		2131165234
		</code> */
		public static final int checkCodeError=0x7f070032;
		/** <code>
		2131165411
		</code> */
		public static final int checkUpdate=0x7f0700e3;
		/** <code>
		2131165285
		</code> */
		public static final int checking=0x7f070065;
		/** <code>
		2131165412
		</code> */
		public static final int checkingUpdate=0x7f0700e4;
		/** <code>
		2131165305
		</code> */
		public static final int checkout=0x7f070079;
		/** <code>
		2131165450
		</code> */
		public static final int city=0x7f07010a;
		/** <code>
		2131165383
		</code> */
		public static final int cityListUpdateFalied=0x7f0700c7;
		/** <code>
		2131165382
		</code> */
		public static final int cityListUpdated=0x7f0700c6;
		/** <code>
		2131165332
		</code> */
		public static final int clearCache=0x7f070094;
		/** <code>
		2131165333
		</code> */
		public static final int clearCacheInfo=0x7f070095;
		/** <code>
		2131165468
		</code> */
		public static final int clickDisplayMore=0x7f07011c;
		/** <code>
		2131165402
		</code> */
		public static final int clickToInstall=0x7f0700da;
		/** <code>
		2131165480
		</code> */
		public static final int clickToRetry=0x7f070128;
		/** <code>
		2131165379
		</code> */
		public static final int clickToUpdate=0x7f0700c3;
		/** <code>
		2131165255
		</code> */
		public static final int coinCompute=0x7f070047;
		/** <code>
		2131165388
		</code> */
		public static final int comm2=0x7f0700cc;
		/** <code>
		2131165338
		</code> */
		public static final int commDescription=0x7f07009a;
		/** <code>
		2131165385
		</code> */
		public static final int commHistory=0x7f0700c9;
		/** <code>
		2131165476
		</code> */
		public static final int commImageGetFailed=0x7f070124;
		/** <code>
		2131165460
		</code> */
		public static final int commModiFailed=0x7f070114;
		/** <code>
		2131165461
		</code> */
		public static final int commModiSuccess=0x7f070115;
		/** <code>
		2131165222
		</code> */
		public static final int commPhoneNum=0x7f070026;
		/** <code>
		2131165361
		</code> */
		public static final int commPicCancelDidnotFinish=0x7f0700b1;
		/** <code>
		2131165360
		</code> */
		public static final int commPicDeleteDidnotFinish=0x7f0700b0;
		/** <code>
		2131165353
		</code> */
		public static final int commPictureSend=0x7f0700a9;
		/** <code>
		2131165185
		</code> */
		public static final int commit=0x7f070001;
		/** <code>
		2131165423
		</code> */
		public static final int communicateAddrExp=0x7f0700ef;
		/** <code>
		2131165422
		</code> */
		public static final int communicateAddress=0x7f0700ee;
		/** <code>
		2131165420
		</code> */
		public static final int communicateName=0x7f0700ec;
		/** <code>
		2131165437
		</code> */
		public static final int communityDetail=0x7f0700fd;
		/** <code>
		2131165441
		</code> */
		public static final int communityType=0x7f070101;
		/** <code>
		2131165432
		</code> */
		public static final int communityUploadFailedPart1=0x7f0700f8;
		/** <code>
		2131165433
		</code> */
		public static final int communityUploadFailedPart2=0x7f0700f9;
		/** <code>
		2131165430
		</code> */
		public static final int communityUploadSuccessPart1=0x7f0700f6;
		/** <code>
		2131165431
		</code> */
		public static final int communityUploadSuccessPart2=0x7f0700f7;
		/** <code>
		2131165482
		</code> */
		public static final int companyName=0x7f07012a;
		/** <code>
		2131165262
		</code> */
		public static final int confirmBindPhone=0x7f07004e;
		/** <code>
		2131165375
		</code> */
		public static final int confirmmingNumber=0x7f0700bf;
		/** <code>
		2131165466
		</code> */
		public static final int continueCapture=0x7f07011a;
		/** <code>
		2131165232
		</code> */
		public static final int copyright=0x7f070030;
		/** <code>
		2131165266
		</code> */
		public static final int countUnit=0x7f070052;
		/** <code>
		2131165462
		</code> */
		public static final int createScalePicture=0x7f070116;
		/** <code>
		2131165308
		</code> */
		public static final int currentBallance=0x7f07007c;
		/** <code>
		2131165439
		</code> */
		public static final int currentPicCount=0x7f0700ff;
		/** <code>
		2131165348
		</code> */
		public static final int currentPos=0x7f0700a4;
		/** <code>
		2131165364
		</code> */
		public static final int delectCapture=0x7f0700b4;
		/** <code>
		2131165299
		</code> */
		public static final int deletOrCancel=0x7f070073;
		/** <code>
		2131165295
		</code> */
		public static final int delete=0x7f07006f;
		/** <code>
		2131165351
		</code> */
		public static final int deleteAll=0x7f0700a7;
		/** <code>
		2131165293
		</code> */
		public static final int deleteCaptureInfo1=0x7f07006d;
		/** <code>
		2131165294
		</code> */
		public static final int deleteCaptureInfo2=0x7f07006e;
		/** <code>
		2131165355
		</code> */
		public static final int delettingCommunityPart1=0x7f0700ab;
		/** <code>
		2131165356
		</code> */
		public static final int delettingCommunityPart2=0x7f0700ac;
		/** <code>
		2131165464
		</code> */
		public static final int descard=0x7f070118;
		/** <code>
		2131165339
		</code> */
		public static final int descriptionText=0x7f07009b;
		/** <code>
		2131165259
		</code> */
		public static final int differentPhoneInput=0x7f07004b;
		/** <code>
		2131165451
		</code> */
		public static final int district=0x7f07010b;
		/** <code>
		2131165399
		</code> */
		public static final int downloaddingUpdate=0x7f0700d7;
		/** <code>
		2131165225
		</code> */
		public static final int e_mail=0x7f070029;
		/** <code>
		2131165448
		</code> */
		public static final int emailNotAllowSpace=0x7f070108;
		/** <code>
		2131165421
		</code> */
		public static final int enterCorrectCommName=0x7f0700ed;
		/** <code>
		2131165209
		</code> */
		public static final int exit=0x7f070019;
		/** <code>
		2131165393
		</code> */
		public static final int feedback=0x7f0700d1;
		/** <code>
		2131165191
		</code> */
		public static final int feedbackcommfailed=0x7f070007;
		/** <code>
		2131165189
		</code> */
		public static final int feedbackcommitting=0x7f070005;
		/** <code>
		2131165190
		</code> */
		public static final int feedbackcommsucc=0x7f070006;
		/** <code>
		2131165472
		</code> */
		public static final int file=0x7f070120;
		/** <code>
		2131165394
		</code> */
		public static final int findcommerr=0x7f0700d2;
		/** <code>
		2131165304
		</code> */
		public static final int full=0x7f070078;
		/** <code>
		2131165228
		</code> */
		public static final int getFailed=0x7f07002c;
		/** <code>
		2131165229
		</code> */
		public static final int getFailedPleaseRefreshManual=0x7f07002d;
		/** <code>
		2131165405
		</code> */
		public static final int getPackageInfoFailed=0x7f0700dd;
		/** <code>
		2131165406
		</code> */
		public static final int getUpdateInfoFailed=0x7f0700de;
		/** <code>
		2131165227
		</code> */
		public static final int getting=0x7f07002b;
		/** <code>
		2131165276
		</code> */
		public static final int gettingCommData=0x7f07005c;
		/** <code>
		2131165377
		</code> */
		public static final int gonggao=0x7f0700c1;
		/** <code>
		2131165270
		</code> */
		public static final int gpsOpenErr=0x7f070056;
		/** <code>
		2131165376
		</code> */
		public static final int had=0x7f0700c0;
		/** <code>
		2131165407
		</code> */
		public static final int hasNewVersion=0x7f0700df;
		/** <code>
		2131165342
		</code> */
		public static final int haveNotUnuploadCapture=0x7f07009e;
		/** <code>
		2131165316
		</code> */
		public static final int help=0x7f070084;
		/** <code>
		2131165340
		</code> */
		public static final int help2=0x7f07009c;
		/** <code>
		2131165454
		</code> */
		public static final int ikonwn=0x7f07010e;
		/** <code>
		2131165395
		</code> */
		public static final int install=0x7f0700d3;
		/** <code>
		2131165415
		</code> */
		public static final int loadFailedBecauseNetErr=0x7f0700e7;
		/** <code>
		2131165477
		</code> */
		public static final int loaddingFailed=0x7f070125;
		/** <code>
		2131165413
		</code> */
		public static final int loaddingPleaseWait=0x7f0700e5;
		/** <code>
		2131165264
		</code> */
		public static final int loggingin=0x7f070050;
		/** <code>
		2131165215
		</code> */
		public static final int login=0x7f07001f;
		/** <code>
		2131165216
		</code> */
		public static final int login2=0x7f070020;
		/** <code>
		2131165274
		</code> */
		public static final int loginSuccessOpenGps=0x7f07005a;
		/** <code>
		2131165344
		</code> */
		public static final int logout=0x7f0700a0;
		/** <code>
		2131165217
		</code> */
		public static final int logoutPleaseWait=0x7f070021;
		/** <code>
		2131165269
		</code> */
		public static final int longinFailed=0x7f070055;
		/** <code>
		2131165277
		</code> */
		public static final int mapbaiducode=0x7f07005d;
		/** <code>
		2131165459
		</code> */
		public static final int modiComm=0x7f070113;
		/** <code>
		2131165458
		</code> */
		public static final int modify=0x7f070112;
		/** <code>
		2131165267
		</code> */
		public static final int moneyUnit=0x7f070053;
		/** <code>
		2131165235
		</code> */
		public static final int mustAcceptCopyRight=0x7f070033;
		/** <code>
		2131165336
		</code> */
		public static final int mustToDownloadLastestVersion=0x7f070098;
		/** <code>
		2131165347
		</code> */
		public static final int myAccount=0x7f0700a3;
		/** <code>
		2131165224
		</code> */
		public static final int nameInfoFormatIntro=0x7f070028;
		/** <code>
		2131165261
		</code> */
		public static final int newBindPhone=0x7f07004d;
		/** <code>
		2131165401
		</code> */
		public static final int newVersionDownloaded=0x7f0700d9;
		/** <code>
		2131165408
		</code> */
		public static final int newVersionInfo=0x7f0700e0;
		/** <code>
		2131165475
		</code> */
		public static final int no=0x7f070123;
		/** <code>
		2131165302
		</code> */
		public static final int noCaptureData=0x7f070076;
		/** <code>
		2131165418
		</code> */
		public static final int noChargeHistroy=0x7f0700ea;
		/** <code>
		2131165313
		</code> */
		public static final int noChargeInfo=0x7f070081;
		/** <code>
		2131165444
		</code> */
		public static final int noCitySupportpart1=0x7f070104;
		/** <code>
		2131165445
		</code> */
		public static final int noCitySupportpart2=0x7f070105;
		/** <code>
		2131165278
		</code> */
		public static final int noData=0x7f07005e;
		/** <code>
		2131165452
		</code> */
		public static final int noPicture=0x7f07010c;
		/** <code>
		2131165187
		</code> */
		public static final int no_active_network=0x7f070003;
		/** <code>
		2131165256
		</code> */
		public static final int notBindPhone=0x7f070048;
		/** <code>
		2131165317
		</code> */
		public static final int optionsAndFunction=0x7f070085;
		/** <code>
		2131165283
		</code> */
		public static final int passed=0x7f070063;
		/** <code>
		2131165370
		</code> */
		public static final int passedCommunity=0x7f0700ba;
		/** <code>
		2131165368
		</code> */
		public static final int passedPicture=0x7f0700b8;
		/** <code>
		2131165197
		</code> */
		public static final int password=0x7f07000d;
		/** <code>
		2131165447
		</code> */
		public static final int passwordNotAllowSpace=0x7f070107;
		/** <code>
		2131165389
		</code> */
		public static final int pic2=0x7f0700cd;
		/** <code>
		2131165386
		</code> */
		public static final int picHistory=0x7f0700ca;
		/** <code>
		2131165416
		</code> */
		public static final int picMayBeDelByServer=0x7f0700e8;
		/** <code>
		2131165481
		</code> */
		public static final int picNotExist=0x7f070129;
		/** <code>
		2131165296
		</code> */
		public static final int picPreview=0x7f070070;
		/** <code>
		2131165318
		</code> */
		public static final int picSendType=0x7f070086;
		/** <code>
		2131165265
		</code> */
		public static final int picUnit=0x7f070051;
		/** <code>
		2131165359
		</code> */
		public static final int picture=0x7f0700af;
		/** <code>
		2131165429
		</code> */
		public static final int pleaseCaptureBeforeAddComm=0x7f0700f5;
		/** <code>
		2131165478
		</code> */
		public static final int pleaseCheckNetwork=0x7f070126;
		/** <code>
		2131165479
		</code> */
		public static final int pleaseCheckNetworkAndClickAgain=0x7f070127;
		/** <code>
		2131165198
		</code> */
		public static final int pleaseEnterAccount=0x7f07000e;
		/** <code>
		2131165257
		</code> */
		public static final int pleaseEnterBindPhoneNum=0x7f070049;
		/** <code>
		2131165258
		</code> */
		public static final int pleaseEnterBindPhoneNumAgain=0x7f07004a;
		/** <code>
		2131165343
		</code> */
		public static final int pleaseEnterBuildingName=0x7f07009f;
		/** <code>
		2131165244
		</code> */
		public static final int pleaseEnterCheckCode=0x7f07003c;
		/** <code>
		2131165428
		</code> */
		public static final int pleaseEnterCommAddress=0x7f0700f4;
		/** <code>
		2131165427
		</code> */
		public static final int pleaseEnterCommName=0x7f0700f3;
		/** <code>
		2131165188
		</code> */
		public static final int pleaseEnterCommitText=0x7f070004;
		/** <code>
		2131165243
		</code> */
		public static final int pleaseEnterEmail=0x7f07003b;
		/** <code>
		2131165199
		</code> */
		public static final int pleaseEnterLandPassword=0x7f07000f;
		/** <code>
		2131165240
		</code> */
		public static final int pleaseEnterName=0x7f070038;
		/** <code>
		2131165237
		</code> */
		public static final int pleaseEnterPassword=0x7f070035;
		/** <code>
		2131165238
		</code> */
		public static final int pleaseEnterPasswordAgain=0x7f070036;
		/** <code>
		2131165242
		</code> */
		public static final int pleaseEnterPhoneNumber=0x7f07003a;
		/** <code>
		2131165241
		</code> */
		public static final int pleaseEnterRealName=0x7f070039;
		/** <code>
		2131165331
		</code> */
		public static final int pleaseEnterRemark=0x7f070093;
		/** <code>
		2131165223
		</code> */
		public static final int pleaseEnterRightPhoneNumber=0x7f070027;
		/** <code>
		2131165192
		</code> */
		public static final int pleaseEnterUserInfo=0x7f070008;
		/** <code>
		2131165236
		</code> */
		public static final int pleaseEnterUserName=0x7f070034;
		/** <code>
		2131165233
		</code> */
		public static final int pleaseGetCheckCode=0x7f070031;
		/** <code>
		2131165469
		</code> */
		public static final int pleasePressButton=0x7f07011d;
		/** <code>
		2131165442
		</code> */
		public static final int pleaseSelectCommType=0x7f070102;
		/** <code>
		2131165457
		</code> */
		public static final int pleaseSelectPic=0x7f070111;
		/** <code>
		2131165456
		</code> */
		public static final int pleaseSelectRange=0x7f070110;
		/** <code>
		2131165455
		</code> */
		public static final int pleaseSelectType=0x7f07010f;
		/** <code>
		2131165362
		</code> */
		public static final int pleaseWaitForAMoment=0x7f0700b2;
		/** <code>
		2131165443
		</code> */
		public static final int preparingCamera=0x7f070103;
		/** <code>
		2131165471
		</code> */
		public static final int pressBackButtonToReturn=0x7f07011f;
		/** <code>
		2131165414
		</code> */
		public static final int productInformation=0x7f0700e6;
		/** <code>
		2131165337
		</code> */
		public static final int productUrl=0x7f070099;
		/** <code>
		2131165345
		</code> */
		public static final int pullToRefresh=0x7f0700a1;
		/** <code>
		2131165483
		</code> */
		public static final int pull_to_refresh_pull_label=0x7f07012b;
		/** <code>
		2131165485
		</code> */
		public static final int pull_to_refresh_refreshing_label=0x7f07012d;
		/** <code>
		2131165484
		</code> */
		public static final int pull_to_refresh_release_label=0x7f07012c;
		/** <code>
		2131165486
		</code> */
		public static final int pull_to_refresh_tap_label=0x7f07012e;
		/** <code>
		2131165312
		</code> */
		public static final int queringCheckOut=0x7f070080;
		/** <code>
		2131165465
		</code> */
		public static final int reCapture=0x7f070119;
		/** <code>
		2131165335
		</code> */
		public static final int readingCapture=0x7f070097;
		/** <code>
		2131165221
		</code> */
		public static final int realName=0x7f070025;
		/** <code>
		2131165436
		</code> */
		public static final int refillInfo=0x7f0700fc;
		/** <code>
		2131165271
		</code> */
		public static final int refresh=0x7f070057;
		/** <code>
		2131165286
		</code> */
		public static final int refused=0x7f070066;
		/** <code>
		2131165251
		</code> */
		public static final int reg_congritulation=0x7f070043;
		/** <code>
		2131165249
		</code> */
		public static final int reg_failed=0x7f070041;
		/** <code>
		2131165250
		</code> */
		public static final int reg_success=0x7f070042;
		/** <code>
		2131165248
		</code> */
		public static final int reg_wrong_email=0x7f070040;
		/** <code>
		2131165246
		</code> */
		public static final int reg_wrong_password=0x7f07003e;
		/** <code>
		2131165247
		</code> */
		public static final int reg_wrong_phoneNumber=0x7f07003f;
		/** <code>
		2131165245
		</code> */
		public static final int reg_wrong_username=0x7f07003d;
		/** <code>
		2131165201
		</code> */
		public static final int regist=0x7f070011;
		/** <code>
		2131165202
		</code> */
		public static final int regist2=0x7f070012;
		/** <code>
		2131165253
		</code> */
		public static final int registUser=0x7f070045;
		/** <code>
		2131165252
		</code> */
		public static final int registtingPleaseWait=0x7f070044;
		/** <code>
		2131165346
		</code> */
		public static final int releaseToRefresh=0x7f0700a2;
		/** <code>
		2131165330
		</code> */
		public static final int remark=0x7f070092;
		/** <code>
		2131165226
		</code> */
		public static final int right_check_code=0x7f07002a;
		/** <code>
		2131165328
		</code> */
		public static final int save=0x7f070090;
		/** <code>
		2131165325
		</code> */
		public static final int saveAndNotAskAgain=0x7f07008d;
		/** <code>
		2131165473
		</code> */
		public static final int saveFailed=0x7f070121;
		/** <code>
		2131165324
		</code> */
		public static final int saveToWaidUpload=0x7f07008c;
		/** <code>
		2131165417
		</code> */
		public static final int saved=0x7f0700e9;
		/** <code>
		2131165390
		</code> */
		public static final int savingdata=0x7f0700ce;
		/** <code>
		2131165297
		</code> */
		public static final int send=0x7f070071;
		/** <code>
		2131165298
		</code> */
		public static final int send2=0x7f070072;
		/** <code>
		2131165193
		</code> */
		public static final int sendBigSizePic=0x7f070009;
		/** <code>
		2131165320
		</code> */
		public static final int sendNow=0x7f070088;
		/** <code>
		2131165327
		</code> */
		public static final int sendTypeInfo=0x7f07008f;
		/** <code>
		2131165300
		</code> */
		public static final int sendding=0x7f070074;
		/** <code>
		2131165354
		</code> */
		public static final int senddingCommunity=0x7f0700aa;
		/** <code>
		2131165301
		</code> */
		public static final int senddingPic=0x7f070075;
		/** <code>
		2131165260
		</code> */
		public static final int sourceBindPhone=0x7f07004c;
		/** <code>
		2131165470
		</code> */
		public static final int startToCapture=0x7f07011e;
		/** <code>
		2131165378
		</code> */
		public static final int supportedCity=0x7f0700c2;
		/** <code>
		2131165210
		</code> */
		public static final int sure=0x7f07001a;
		/** <code>
		2131165263
		</code> */
		public static final int system=0x7f07004f;
		/** <code>
		2131165314
		</code> */
		public static final int systemConfigure=0x7f070082;
		/** <code>
		2131165200
		</code> */
		public static final int systemHasOhterFeedback=0x7f070010;
		/** <code>
		2131165387
		</code> */
		public static final int total=0x7f0700cb;
		/** <code>
		2131165239
		</code> */
		public static final int twinceInputDifferent=0x7f070037;
		/** <code>
		2131165374
		</code> */
		public static final int unconfirmedNumber=0x7f0700be;
		/** <code>
		2131165384
		</code> */
		public static final int unknown=0x7f0700c8;
		/** <code>
		2131165434
		</code> */
		public static final int unknownDate=0x7f0700fa;
		/** <code>
		2131165329
		</code> */
		public static final int unnamed=0x7f070091;
		/** <code>
		2131165284
		</code> */
		public static final int unpassed=0x7f070064;
		/** <code>
		2131165400
		</code> */
		public static final int updateCanceled=0x7f0700d8;
		/** <code>
		2131165398
		</code> */
		public static final int updateDownloaded=0x7f0700d6;
		/** <code>
		2131165404
		</code> */
		public static final int updateFailed=0x7f0700dc;
		/** <code>
		2131165381
		</code> */
		public static final int updattingCityList=0x7f0700c5;
		/** <code>
		2131165424
		</code> */
		public static final int upload2=0x7f0700f0;
		/** <code>
		2131165323
		</code> */
		public static final int uploadAndNotAskAgain=0x7f07008b;
		/** <code>
		2131165366
		</code> */
		public static final int uploadHistory=0x7f0700b6;
		/** <code>
		2131165322
		</code> */
		public static final int uploadNow=0x7f07008a;
		/** <code>
		2131165391
		</code> */
		public static final int uploadPicDetail=0x7f0700cf;
		/** <code>
		2131165281
		</code> */
		public static final int uploadding=0x7f070061;
		/** <code>
		2131165425
		</code> */
		public static final int uploaddingCommPart1=0x7f0700f1;
		/** <code>
		2131165426
		</code> */
		public static final int uploaddingCommPart2=0x7f0700f2;
		/** <code>
		2131165282
		</code> */
		public static final int uploaded=0x7f070062;
		/** <code>
		2131165369
		</code> */
		public static final int uploadedCommunity=0x7f0700b9;
		/** <code>
		2131165367
		</code> */
		public static final int uploadedPicture=0x7f0700b7;
		/** <code>
		2131165290
		</code> */
		public static final int userInfoErrPleseTryAgain=0x7f07006a;
		/** <code>
		2131165220
		</code> */
		public static final int userInfoFormatIntro=0x7f070024;
		/** <code>
		2131165289
		</code> */
		public static final int userInfoNotCopletely=0x7f070069;
		/** <code>
		2131165218
		</code> */
		public static final int userRegist=0x7f070022;
		/** <code>
		2131165319
		</code> */
		public static final int userSelect=0x7f070087;
		/** <code>
		2131165446
		</code> */
		public static final int usernameNotAllowSpace=0x7f070106;
		/** <code>
		2131165410
		</code> */
		public static final int versionUpdatting=0x7f0700e2;
		/** <code>
		2131165380
		</code> */
		public static final int view=0x7f0700c4;
		/** <code>
		2131165453
		</code> */
		public static final int viewDetail=0x7f07010d;
		/** <code>
		2131165315
		</code> */
		public static final int viewHelp=0x7f070083;
		/** <code>
		2131165292
		</code> */
		public static final int waitForSendComm=0x7f07006c;
		/** <code>
		2131165291
		</code> */
		public static final int waitForSendPicDetail=0x7f07006b;
		/** <code>
		2131165280
		</code> */
		public static final int waitForUpload=0x7f070060;
		/** <code>
		2131165186
		</code> */
		public static final int xinzeng=0x7f070002;
		/** <code>
		2131165474
		</code> */
		public static final int yes=0x7f070122;
		/** <code>
		2131165195
		</code> */
		public static final int yesNoAsk=0x7f07000b;
		/** <code>
		2131165334
		</code> */
		public static final int youGotMustUploadPic=0x7f070096;
		/** <code>
		2131165409
		</code> */
		public static final int yourAppWasLastestVersion=0x7f0700e1;
	}

	public static final class style {
		/** <code>
		2131296256
		</code> */
		public static final int AppBaseTheme=0x7f090000;
		/** <code>
		2131296257
		</code> */
		public static final int AppTheme=0x7f090001;
		/** <code>
		2131296258
		</code> */
		public static final int all_wrap_content=0x7f090002;
		/** <code>
		2131296278
		</code> */
		public static final int btn_text=0x7f090016;
		/** <code>
		2131296277
		</code> */
		public static final int dialog_noframe=0x7f090015;
		/** <code>
		2131296282
		</code> */
		public static final int imageChangeBtn=0x7f09001a;
		/** <code>
		2131296279
		</code> */
		public static final int shadow_white=0x7f090017;
		/** <code>
		2131296267
		</code> */
		public static final int style_array=0x7f09000b;
		/** <code>
		2131296280
		</code> */
		public static final int style_blue_btn_text=0x7f090018;
		/** <code>
		2131296263
		</code> */
		public static final int style_btn_title=0x7f090007;
		/** <code>
		2131296262
		</code> */
		public static final int style_btn_title_left=0x7f090006;
		/** <code>
		2131296274
		</code> */
		public static final int style_func_cotnent1=0x7f090012;
		/** <code>
		2131296275
		</code> */
		public static final int style_func_cotnent2=0x7f090013;
		/** <code>
		2131296268
		</code> */
		public static final int style_func_text=0x7f09000c;
		/** <code>
		2131296269
		</code> */
		public static final int style_func_text_max_width=0x7f09000d;
		/** <code>
		2131296270
		</code> */
		public static final int style_func_text_sub=0x7f09000e;
		/** <code>
		2131296271
		</code> */
		public static final int style_func_text_sub_big=0x7f09000f;
		/** <code>
		2131296276
		</code> */
		public static final int style_function_bg=0x7f090014;
		/** <code>
		2131296272
		</code> */
		public static final int style_spriter_hori=0x7f090010;
		/** <code>
		2131296266
		</code> */
		public static final int style_text_function_btn=0x7f09000a;
		/** <code>
		2131296273
		</code> */
		public static final int style_text_info=0x7f090011;
		/** <code>
		2131296265
		</code> */
		public static final int style_range_text=0x7f090009;
		/** <code>
		2131296264
		</code> */
		public static final int style_roundRect_bg=0x7f090008;
		/** <code>
		2131296259
		</code> */
		public static final int style_title_bg=0x7f090003;
		/** <code>
		2131296260
		</code> */
		public static final int style_title_text=0x7f090004;
		/** <code>
		2131296261
		</code> */
		public static final int style_login_edittext=0x7f090005;
		/** <code>
		2131296281
		</code> */
		public static final int style_white_btn_text=0x7f090019;
	}

	public static final class styleable {
		/** Attributes of MyCheckBox: radiusX, radiusY, frameWidth, checked. */
		public static final int[] MyCheckBox={
			0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003
		};
		/** Index of {@link R.attr#checked} in {@link #MyCheckBox}. */
		public static final int MyCheckBox_checked=3;
		/** Index of {@link R.attr#frameWidth} in {@link #MyCheckBox}. */
		public static final int MyCheckBox_frameWidth=2;
		/** Index of {@link R.attr#radiusY} in {@link #MyCheckBox}. */
		public static final int MyCheckBox_radiusY=1;
		/** Index of {@link R.attr#radiusX} in {@link #MyCheckBox}. */
		public static final int MyCheckBox_radiusX=0;
	}
}
