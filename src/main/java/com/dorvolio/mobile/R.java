package com.dorvolio.mobile;

public final class R {
    public static final class anim {
        public static final int faderscroll=0x7f040000;
    }
    public static final class array {
        public static final int btn_position=0x7f090000;
        public static final int FaderDelay=0x7f090001;
        public static final int FaderScrollSnap=0x7f090003;
        public static final int KnobControlMode=0x7f090002;
        public static final int eq1Type=0x7f090004;
        public static final int eq1TypeMix=0x7f090005;
        public static final int eq4Type=0x7f090006;
        public static final int dyn0Type01V96V2=0x7f090007;
        public static final int dyn0Type=0x7f090008;
        public static final int dyn1Type01V96V2=0x7f090009;
        public static final int dyn1TypeInput=0x7f09000a;
        public static final int dyn1Type=0x7f09000b;
    }
    public static final class attr {
        public static final int channelParam=0x7f010000;
        public static final int faderType=0x7f010001;
        public static final int MaxScale=0x7f010002;
        public static final int snapMode=0x7f010003;
        public static final int labelTop=0x7f010004;
        public static final int labelBottom=0x7f010005;
        public static final int labelLeft=0x7f010006;
        public static final int labelRight=0x7f010007;
        public static final int paramIndex=0x7f010008;
        public static final int knobTop=0x7f010009;
        public static final int knobBottom=0x7f01000a;
        public static final int knobType=0x7f01000b;
        public static final int font=0x7f01000c;
    }
    public static final class dimen {
        public static final int button_width=0x7f070000;
        public static final int button_height=0x7f070001;
        public static final int button_height2x=0x7f070002;
        public static final int button_textsize=0x7f070003;
        public static final int headline_textsize=0x7f070004;
        public static final int label_textsize=0x7f070005;
        public static final int fader_width=0x7f070006;
        public static final int knob_width=0x7f070007;
        public static final int channellabel_width=0x7f070008;
        public static final int labelTextSize=0x7f070009;
        public static final int stripWidth=0x7f07000a;
        public static final int group_space=0x7f07000b;
    }
    public static final class drawable {
        public static final int a_border=0x7f020000;
        public static final int af_icon=0x7f020001;
        public static final int barmeter=0x7f020002;
        public static final int bg_section=0x7f020003;
        public static final int bg_section_top=0x7f020004;
        public static final int btn_blue=0x7f020005;
        public static final int btn_close=0x7f020006;
        public static final int btn_dark=0x7f020007;
        public static final int btn_fine_off=0x7f020008;
        public static final int btn_fine_on=0x7f020009;
        public static final int btn_gray=0x7f02000a;
        public static final int btn_green=0x7f02000b;
        public static final int btn_list=0x7f02000c;
        public static final int btn_next=0x7f02000d;
        public static final int btn_orange=0x7f02000e;
        public static final int btn_prev=0x7f02000f;
        public static final int btn_red=0x7f020010;
        public static final int fader_bed_horiz=0x7f020011;
        public static final int fader_hi=0x7f020012;
        public static final int fader_lo=0x7f020013;
        public static final int grmeter=0x7f020014;
        public static final int horizfader=0x7f020015;
        public static final int ic_action_search=0x7f020016;
        public static final int ic_launcher=0x7f020017;
        public static final int knob_bed=0x7f020018;
        public static final int knob_bed_green=0x7f020019;
        public static final int knob_bed_red=0x7f02001a;
        public static final int knob_dot=0x7f02001b;
        public static final int knob_ring=0x7f02001c;
        public static final int knob_ring_green=0x7f02001d;
        public static final int knob_ring_red=0x7f02001e;
        public static final int knob_shadow=0x7f02001f;
        public static final int meter_arrow=0x7f020020;
        public static final int meter_bed=0x7f020021;
        public static final int meter_bed_gr=0x7f020022;
        public static final int meter_on=0x7f020023;
        public static final int meter_on_dyngr=0x7f020024;
        public static final int meter_on_dynsig=0x7f020025;
        public static final int panel_gray=0x7f020026;
        public static final int scroll_track=0x7f020027;
        public static final int statusbox=0x7f020028;
        public static final int tab_active=0x7f020029;
        public static final int tab_active_vert=0x7f02002a;
        public static final int tab_area=0x7f02002b;
        public static final int tab_inactive=0x7f02002c;
        public static final int tab_inactive_vert=0x7f02002d;
        public static final int thumb_blue=0x7f02002e;
        public static final int thumb_blue_horiz=0x7f02002f;
        public static final int thumb_green=0x7f020030;
        public static final int thumb_green_horiz=0x7f020031;
        public static final int thumb_purple=0x7f020032;
        public static final int thumb_red=0x7f020033;
        public static final int thumb_trans=0x7f020034;
        public static final int thumb_white_horiz=0x7f020035;
        public static final int thumb_yellow=0x7f020036;
    }
    public static final class id {
        public static final int CH_NONE=0x7f060000;
        public static final int CH_HA=0x7f060001;
        public static final int CH_PHANTOM=0x7f060002;
        public static final int CH_PHASE=0x7f060003;
        public static final int CH_FADER=0x7f060004;
        public static final int CH_RELATIVEHA=0x7f060005;
        public static final int CH_RELATIVEFADER=0x7f060006;
        public static final int CH_ON=0x7f060007;
        public static final int CH_CUE=0x7f060008;
        public static final int CH_NAME=0x7f060009;
        public static final int CH_PAN=0x7f06000a;
        public static final int CH_BALANCE=0x7f06000b;
        public static final int CH_GROUP=0x7f06000c;
        public static final int CH_PAIR=0x7f06000d;
        public static final int CH_BUSTYPE=0x7f06000e;
        public static final int CH_PANLINK=0x7f06000f;
        public static final int CH_MUTEGROUP=0x7f060010;
        public static final int CH_DCAGROUP=0x7f060011;
        public static final int CH_INSERTON=0x7f060012;
        public static final int CH_DIRECTOUTON=0x7f060013;
        public static final int CH_TOSTEREOON=0x7f060014;
        public static final int CH_TOMONOON=0x7f060015;
        public static final int CH_PATCHIN=0x7f060016;
        public static final int CH_EQHPFON=0x7f060017;
        public static final int CH_EQHPFFREQ=0x7f060018;
        public static final int CH_EQATT=0x7f060019;
        public static final int CH_EQTYPE=0x7f06001a;
        public static final int CH_EQON=0x7f06001b;
        public static final int CH_EQ1TYPE=0x7f06001c;
        public static final int CH_EQ4TYPE=0x7f06001d;
        public static final int CH_EQ1HPFON=0x7f06001e;
        public static final int CH_EQ4LPFON=0x7f06001f;
        public static final int CH_EQ1Q=0x7f060020;
        public static final int CH_EQ1F=0x7f060021;
        public static final int CH_EQ1G=0x7f060022;
        public static final int CH_EQ2Q=0x7f060023;
        public static final int CH_EQ2F=0x7f060024;
        public static final int CH_EQ2G=0x7f060025;
        public static final int CH_EQ3Q=0x7f060026;
        public static final int CH_EQ3F=0x7f060027;
        public static final int CH_EQ3G=0x7f060028;
        public static final int CH_EQ4Q=0x7f060029;
        public static final int CH_EQ4F=0x7f06002a;
        public static final int CH_EQ4G=0x7f06002b;
        public static final int CH_SENDTOMIX=0x7f06002c;
        public static final int CH_SENDTOMIXON=0x7f06002d;
        public static final int CH_SENDTOMIXPRE=0x7f06002e;
        public static final int CH_SENDTOMIXPAN=0x7f06002f;
        public static final int CH_SENDTOMATRIX=0x7f060030;
        public static final int CH_SENDTOMATRIXON=0x7f060031;
        public static final int CH_SENDTOMATRIXPRE=0x7f060032;
        public static final int CH_SENDTOMATRIXPAN=0x7f060033;
        public static final int CH_DYN0ON=0x7f060034;
        public static final int CH_DYN0TYPE=0x7f060035;
        public static final int CH_DYN0ATTACK=0x7f060036;
        public static final int CH_DYN0RANGE=0x7f060037;
        public static final int CH_DYN0HOLD=0x7f060038;
        public static final int CH_DYN0DECAY=0x7f060039;
        public static final int CH_DYN0RATIO=0x7f06003a;
        public static final int CH_DYN0GAIN=0x7f06003b;
        public static final int CH_DYN0KNEE=0x7f06003c;
        public static final int CH_DYN0THRESHOLD=0x7f06003d;
        public static final int CH_DYN1ON=0x7f06003e;
        public static final int CH_DYN1TYPE=0x7f06003f;
        public static final int CH_DYN1ATTACK=0x7f060040;
        public static final int CH_DYN1RANGE=0x7f060041;
        public static final int CH_DYN1HOLD=0x7f060042;
        public static final int CH_DYN1RELEASE=0x7f060043;
        public static final int CH_DYN1RATIO=0x7f060044;
        public static final int CH_DYN1GAIN=0x7f060045;
        public static final int CH_DYN1KNEE=0x7f060046;
        public static final int CH_DYN1THRESHOLD=0x7f060047;
        public static final int CH_EQFLATTEN=0x7f060048;
        public static final int CH_METER=0x7f060049;
        public static final int CH_TYPE=0x7f06004a;
        public static final int Linear=0x7f06004b;
        public static final int Fader=0x7f06004c;
        public static final int OnOff=0x7f06004d;
        public static final int HA=0x7f06004e;
        public static final int Pan=0x7f06004f;
        public static final int Q=0x7f060050;
        public static final int HoldTime44=0x7f060051;
        public static final int HoldTime48=0x7f060052;
        public static final int Decay44=0x7f060053;
        public static final int Decay48=0x7f060054;
        public static final int Ratio=0x7f060055;
        public static final int ExpanderGain=0x7f060056;
        public static final int CompanderGain=0x7f060057;
        public static final int Knee=0x7f060058;
        public static final int KneeWidth=0x7f060059;
        public static final int Range=0x7f06005a;
        public static final int MS=0x7f06005b;
        public static final int Freq=0x7f06005c;
        public static final int GEQ=0x7f06005d;
        public static final int Div10=0x7f06005e;
        public static final int Div100=0x7f06005f;
        public static final int HoldTime88=0x7f060060;
        public static final int HoldTime96=0x7f060061;
        public static final int Decay88=0x7f060062;
        public static final int Decay96=0x7f060063;
        public static final int Lock=0x7f060064;
        public static final int Never=0x7f060065;
        public static final int Maybe=0x7f060066;
        public static final int Always=0x7f060067;
        public static final int scaledFrameParent=0x7f060068;
        public static final int scaledFrame=0x7f060069;
        public static final int faderHParam=0x7f06006a;
        public static final int btnChanOn=0x7f06006b;
        public static final int faderChan=0x7f06006c;
        public static final int barChan=0x7f06006d;
        public static final int panelDyn0=0x7f06006e;
        public static final int barDyn0GR=0x7f06006f;
        public static final int btnDyn0Type=0x7f060070;
        public static final int btnDyn0On=0x7f060071;
        public static final int knobDyn00=0x7f060072;
        public static final int knobDyn01=0x7f060073;
        public static final int knobDyn02=0x7f060074;
        public static final int knobDyn03=0x7f060075;
        public static final int knobDyn04=0x7f060076;
        public static final int knobDyn05=0x7f060077;
        public static final int panelDyn1=0x7f060078;
        public static final int barDyn1GR=0x7f060079;
        public static final int btnDyn1Type=0x7f06007a;
        public static final int btnDyn1On=0x7f06007b;
        public static final int knobDyn10=0x7f06007c;
        public static final int knobDyn11=0x7f06007d;
        public static final int knobDyn12=0x7f06007e;
        public static final int knobDyn13=0x7f06007f;
        public static final int knobDyn14=0x7f060080;
        public static final int knobDyn15=0x7f060081;
        public static final int Button07=0x7f060082;
        public static final int faderPEQG=0x7f060083;
        public static final int panelPEQ=0x7f060084;
        public static final int btnPEQ4Type=0x7f060085;
        public static final int tvPEQ4Name=0x7f060086;
        public static final int tvPEQ4G=0x7f060087;
        public static final int tvPEQ4F=0x7f060088;
        public static final int tvPEQ4Q=0x7f060089;
        public static final int tvPEQ3Name=0x7f06008a;
        public static final int tvPEQ3G=0x7f06008b;
        public static final int tvPEQ3F=0x7f06008c;
        public static final int tvPEQ3Q=0x7f06008d;
        public static final int tvPEQ2Name=0x7f06008e;
        public static final int tvPEQ2G=0x7f06008f;
        public static final int tvPEQ2F=0x7f060090;
        public static final int tvPEQ2Q=0x7f060091;
        public static final int tvPEQ1Name=0x7f060092;
        public static final int tvPEQ1G=0x7f060093;
        public static final int tvPEQ1F=0x7f060094;
        public static final int tvPEQ1Q=0x7f060095;
        public static final int btnPEQ1Type=0x7f060096;
        public static final int panelPEQL=0x7f060097;
        public static final int btnPEQOn=0x7f060098;
        public static final int knobPEQAtt=0x7f060099;
        public static final int btnTools=0x7f06009a;
        public static final int btnPEQHPF=0x7f06009b;
        public static final int knobPEQHPF=0x7f06009c;
        public static final int faderPEQQ=0x7f06009d;
        public static final int faderPEQF=0x7f06009e;
        public static final int viewPEQ=0x7f06009f;
        public static final int btnZoom=0x7f0600a0;
        public static final int panelHA=0x7f0600a1;
        public static final int knobHA=0x7f0600a2;
        public static final int btnPhantom=0x7f0600a3;
        public static final int btnPhase=0x7f0600a4;
        public static final int panelPan=0x7f0600a5;
        public static final int knobPan=0x7f0600a6;
        public static final int btnToStereo=0x7f0600a7;
        public static final int btnToMono=0x7f0600a8;
        public static final int panelMG=0x7f0600a9;
        public static final int txtMGLabel=0x7f0600aa;
        public static final int btnMGA00=0x7f0600ab;
        public static final int btnMGA01=0x7f0600ac;
        public static final int btnMGA02=0x7f0600ad;
        public static final int btnMGA03=0x7f0600ae;
        public static final int btnMGA04=0x7f0600af;
        public static final int btnMGA05=0x7f0600b0;
        public static final int btnMGA06=0x7f0600b1;
        public static final int btnMGA07=0x7f0600b2;
        public static final int my_recycler_view=0x7f0600b3;
        public static final int faderScrollBed=0x7f0600b4;
        public static final int layoutFaderBed=0x7f0600b5;
        public static final int centerBar=0x7f0600b6;
        public static final int btnSideFine=0x7f0600b7;
        public static final int btnSideButtons=0x7f0600b8;
        public static final int layoutStatusLabels=0x7f0600b9;
        public static final int tvStatus=0x7f0600ba;
        public static final int tvMode=0x7f0600bb;
        public static final int imageView1=0x7f0600bc;
        public static final int btnChPrev=0x7f0600bd;
        public static final int btnChNext=0x7f0600be;
        public static final int scrollView1=0x7f0600bf;
        public static final int layoutLayerButtons=0x7f0600c0;
        public static final int btnLayer0=0x7f0600c1;
        public static final int btnLayer1=0x7f0600c2;
        public static final int btnLayerSTIN=0x7f0600c3;
        public static final int btnLayerMaster=0x7f0600c4;
        public static final int btnLayerCustom=0x7f0600c5;
        public static final int btnLayerST=0x7f0600c6;
        public static final int btnSideHome=0x7f0600c7;
        public static final int btnSideSends=0x7f0600c8;
        public static final int btnSideMuteGrp=0x7f0600c9;
        public static final int btnSideTools=0x7f0600ca;
        public static final int btnGEQClose=0x7f0600cb;
        public static final int btnGEQFine=0x7f0600cc;
        public static final int btnGEQOn=0x7f0600cd;
        public static final int btnGEQFlat=0x7f0600ce;
        public static final int btnGEQLink=0x7f0600cf;
        public static final int btnGEQRack=0x7f0600d0;
        public static final int tvGEQLabel=0x7f0600d1;
        public static final int faderSnapView=0x7f0600d2;
        public static final int tvGEQCount=0x7f0600d3;
        public static final int horizontalScrollView1=0x7f0600d4;
        public static final int FaderControl00=0x7f0600d5;
        public static final int FaderControl01=0x7f0600d6;
        public static final int FaderControl02=0x7f0600d7;
        public static final int FaderControl03=0x7f0600d8;
        public static final int FaderControl04=0x7f0600d9;
        public static final int FaderControl05=0x7f0600da;
        public static final int FaderControl06=0x7f0600db;
        public static final int FaderControl07=0x7f0600dc;
        public static final int FaderControl08=0x7f0600dd;
        public static final int FaderControl09=0x7f0600de;
        public static final int FaderControl10=0x7f0600df;
        public static final int FaderControl11=0x7f0600e0;
        public static final int FaderControl12=0x7f0600e1;
        public static final int FaderControl13=0x7f0600e2;
        public static final int FaderControl14=0x7f0600e3;
        public static final int FaderControl15=0x7f0600e4;
        public static final int FaderControl16=0x7f0600e5;
        public static final int FaderControl17=0x7f0600e6;
        public static final int FaderControl18=0x7f0600e7;
        public static final int FaderControl19=0x7f0600e8;
        public static final int FaderControl20=0x7f0600e9;
        public static final int FaderControl21=0x7f0600ea;
        public static final int FaderControl22=0x7f0600eb;
        public static final int FaderControl23=0x7f0600ec;
        public static final int FaderControl24=0x7f0600ed;
        public static final int FaderControl25=0x7f0600ee;
        public static final int FaderControl26=0x7f0600ef;
        public static final int FaderControl27=0x7f0600f0;
        public static final int FaderControl28=0x7f0600f1;
        public static final int FaderControl29=0x7f0600f2;
        public static final int FaderControl30=0x7f0600f3;
        public static final int relativeLayout1=0x7f0600f4;
        public static final int txtPageName=0x7f0600f5;
        public static final int btnCancel=0x7f0600f6;
        public static final int btnOk=0x7f0600f7;
        public static final int scrollPEQL=0x7f0600f8;
        public static final int TextView02=0x7f0600f9;
        public static final int lblServerIP=0x7f0600fa;
        public static final int lblServerPort=0x7f0600fb;
        public static final int txtServerIP=0x7f0600fc;
        public static final int txtServerPort=0x7f0600fd;
        public static final int txtUserName=0x7f0600fe;
        public static final int TextView03=0x7f0600ff;
        public static final int txtPassword=0x7f060100;
        public static final int tblSetup=0x7f060101;
        public static final int tableRow1=0x7f060102;
        public static final int togKeepScreenOn=0x7f060103;
        public static final int tvKeepScreenOn=0x7f060104;
        public static final int togCueButtons=0x7f060105;
        public static final int tvCueButtons=0x7f060106;
        public static final int tableRow2=0x7f060107;
        public static final int togUseMeters=0x7f060108;
        public static final int tvUseMeters=0x7f060109;
        public static final int togFollowCh=0x7f06010a;
        public static final int tvFollowCh=0x7f06010b;
        public static final int TextView06=0x7f06010c;
        public static final int TableRow01=0x7f06010d;
        public static final int spinFaderDelay=0x7f06010e;
        public static final int TextView07=0x7f06010f;
        public static final int tableRow4=0x7f060110;
        public static final int spinFaderSnap=0x7f060111;
        public static final int TextView04=0x7f060112;
        public static final int tableRow5=0x7f060113;
        public static final int spinTwirlMode=0x7f060114;
        public static final int TextView05=0x7f060115;
        public static final int txtLastError=0x7f060116;
        public static final int btnCopyError=0x7f060117;
        public static final int btnSideMain=0x7f060118;
        public static final int btnSideDyn=0x7f060119;
        public static final int btnSideEQ=0x7f06011a;
        public static final int btnTabSends=0x7f06011b;
        public static final int lblChNum=0x7f06011c;
        public static final int lblChName=0x7f06011d;
        public static final int btnChList=0x7f06011e;
        public static final int btnChClose=0x7f06011f;
        public static final int btnChFine=0x7f060120;
        public static final int channelStrip=0x7f060121;
        public static final int stripSelect=0x7f060122;
        public static final int stripCue=0x7f060123;
        public static final int stripPan=0x7f060124;
        public static final int stripUp=0x7f060125;
        public static final int stripLevel=0x7f060126;
        public static final int stripDown=0x7f060127;
        public static final int stripFader=0x7f060128;
        public static final int stripOn=0x7f060129;
        public static final int scaledFaderFrame=0x7f06012a;
        public static final int btnMMCancel=0x7f06012b;
        public static final int imgLogo=0x7f06012c;
        public static final int menuRow1=0x7f06012d;
        public static final int btnMMGEQ=0x7f06012e;
        public static final int btnMMOutput=0x7f06012f;
        public static final int menuRow15=0x7f060130;
        public static final int btnMMCustom=0x7f060131;
        public static final int btnMMSetup=0x7f060132;
        public static final int menuRow2=0x7f060133;
        public static final int btnMMConnect=0x7f060134;
        public static final int txtTitle=0x7f060135;
        public static final int txtVersion=0x7f060136;
        public static final int txtConsole=0x7f060137;
        public static final int pickmix=0x7f060138;
        public static final int txtPickTitle=0x7f060139;
        public static final int layoutPickTop2=0x7f06013a;
        public static final int centerLine=0x7f06013b;
        public static final int btnPickCancel=0x7f06013c;
        public static final int btnPickMixes=0x7f06013d;
        public static final int layoutPickList=0x7f06013e;
        public static final int mixRow1=0x7f06013f;
        public static final int btnMix01=0x7f060140;
        public static final int btnMix02=0x7f060141;
        public static final int btnMix03=0x7f060142;
        public static final int btnMix04=0x7f060143;
        public static final int mixRow2=0x7f060144;
        public static final int btnMix05=0x7f060145;
        public static final int btnMix06=0x7f060146;
        public static final int btnMix07=0x7f060147;
        public static final int btnMix08=0x7f060148;
        public static final int mixRow3=0x7f060149;
        public static final int btnMix09=0x7f06014a;
        public static final int btnMix10=0x7f06014b;
        public static final int btnMix11=0x7f06014c;
        public static final int btnMix12=0x7f06014d;
        public static final int mixRow4=0x7f06014e;
        public static final int btnMix13=0x7f06014f;
        public static final int btnMix14=0x7f060150;
        public static final int btnMix15=0x7f060151;
        public static final int btnMix16=0x7f060152;
        public static final int mixRow5=0x7f060153;
        public static final int btnMatrix01=0x7f060154;
        public static final int btnMatrix02=0x7f060155;
        public static final int btnMatrix03=0x7f060156;
        public static final int btnMatrix04=0x7f060157;
        public static final int mixRow6=0x7f060158;
        public static final int btnMatrix05=0x7f060159;
        public static final int btnMatrix06=0x7f06015a;
        public static final int btnMatrix07=0x7f06015b;
        public static final int btnMatrix08=0x7f06015c;
        public static final int onlevel=0x7f06015d;
        public static final int grlevel=0x7f06015e;
        public static final int siglevel=0x7f06015f;
        public static final int menu_settings=0x7f060160;
        public static final int btnPEQFlat=0x7f060161;
        public static final int btnPEQCopy=0x7f060162;
        public static final int btnPEQPaste=0x7f060163;
    }
    public static final class layout {
        public static final int activity_channel_dyn=0x7f030000;
        public static final int activity_channel_eq=0x7f030001;
        public static final int activity_channel_main=0x7f030002;
        public static final int activity_channel_sends=0x7f030003;
        public static final int activity_faders=0x7f030004;
        public static final int activity_geq=0x7f030005;
        public static final int activity_geq_backup=0x7f030006;
        public static final int activity_setup=0x7f030007;
        public static final int channel_header=0x7f030008;
        public static final int channelstrip=0x7f030009;
        public static final int geqstrip=0x7f03000a;
        public static final int main_menu=0x7f03000b;
        public static final int pickchannel=0x7f03000c;
        public static final int pickcustom=0x7f03000d;
        public static final int pickmix=0x7f03000e;
        public static final int pickmutemaster=0x7f03000f;
        public static final int pickrow=0x7f030010;
        public static final int scaledchannelstrip=0x7f030011;
    }
    public static final class menu {
        public static final int activity_main=0x7f0b0000;
        public static final int peq_tools=0x7f0b0001;
    }
    public static final class raw {
        public static final int meterdata=0x7f050000;
    }
    public static final class string {
        public static final int app_name=0x7f080000;
        public static final int hello_world=0x7f080001;
        public static final int menu_settings=0x7f080002;
        public static final int title_activity_main=0x7f080003;
        public static final int dyn0TypeTitle=0x7f080004;
        public static final int dyn1TypeTitle=0x7f080005;
        public static final int fine=0x7f080006;
        public static final int button_x=0x7f080007;
        public static final int display=0x7f080008;
        public static final int layer=0x7f080009;
        public static final int mode=0x7f08000a;
        public static final int mute_grp=0x7f08000b;
        public static final int tools=0x7f08000c;
        public static final int threshold=0x7f08000d;
        public static final int thresh=0x7f08000e;
        public static final int ratio=0x7f08000f;
        public static final int range=0x7f080010;
        public static final int release=0x7f080011;
        public static final int outgain=0x7f080012;
        public static final int knee=0x7f080013;
        public static final int attack=0x7f080014;
        public static final int hold=0x7f080015;
        public static final int decay=0x7f080016;
        public static final int freq=0x7f080018;
        public static final int width=0x7f080017;
        public static final int duck=0x7f08001a;
        public static final int gate=0x7f080019;
        public static final int comp=0x7f08001b;
        public static final int expand=0x7f08001c;
        public static final int cmpdrh=0x7f08001d;
        public static final int cmpdrs=0x7f08001e;
        public static final int deess=0x7f08001f;
    }
    public static final class style {
        public static final int AppTheme=0x7f0a0000;
        public static final int GEQFaderLo=0x7f0a0001;
        public static final int GEQFaderHi=0x7f0a0002;
        public static final int ChanFader=0x7f0a0003;
        public static final int SelectButton=0x7f0a0004;
        public static final int CueButton=0x7f0a0005;
        public static final int OnButton=0x7f0a0006;
        public static final int TopBarButton=0x7f0a0007;
        public static final int MenuButton=0x7f0a0008;
        public static final int LayerButton=0x7f0a0009;
        public static final int HighFaders=0x7f0a000a;
    }
    public static final class styleable {
        /** 
         Attributes that can be used with a CustomFont.
         <p>Includes the following attributes:</p>
         <table>
          <colgroup align="left" />
          <colgroup align="left" />
          <tr><th>Attribute</th><th>Description</th></tr>
          <tr><td><code>{@link #CustomFont_font com.dorvolio.mobile:font}</code></td><td></td></tr>
         </table>
         @see #CustomFont_font
        
         **/
        public static final int[] CustomFont = {
            0x7f01000c
        };
        /**
          <p>This symbol is the offset where the {@link com.dorvolio.mobile.R.attr#font}
          attribute's value can be found in the {@link #CustomFont} array.
        
        
        @attr name com.dorvolio.mobile:font
        */
        public static final int CustomFont_font = 0;
        /** 
         Attributes that can be used with a FaderControl.
         <p>Includes the following attributes:</p>
         <table>
          <colgroup align="left" />
          <colgroup align="left" />
          <tr><th>Attribute</th><th>Description</th></tr>
          <tr><td><code>{@link #FaderControl_faderType com.dorvolio.mobile:faderType}</code></td><td></td></tr>
          <tr><td><code>{@link #FaderControl_labelTop com.dorvolio.mobile:labelTop}</code></td><td></td></tr>
          <tr><td><code>{@link #FaderControl_labelBottom com.dorvolio.mobile:labelBottom}</code></td><td></td></tr>
         </table>
         @see #FaderControl_faderType
         @see #FaderControl_labelTop
         @see #FaderControl_labelBottom
        
         **/
        public static final int[] FaderControl = {
            0x7f010001, 0x7f010004, 0x7f010005
        };
        /**
          <p>This symbol is the offset where the {@link com.dorvolio.mobile.R.attr#faderType}
          attribute's value can be found in the {@link #FaderControl} array.
        
        
        @attr name com.dorvolio.mobile:faderType
        */
        public static final int FaderControl_faderType = 0;
        /**
          <p>This symbol is the offset where the {@link com.dorvolio.mobile.R.attr#labelTop}
          attribute's value can be found in the {@link #FaderControl} array.
        
        
        @attr name com.dorvolio.mobile:labelTop
        */
        public static final int FaderControl_labelTop = 1;
        /**
          <p>This symbol is the offset where the {@link com.dorvolio.mobile.R.attr#labelBottom}
          attribute's value can be found in the {@link #FaderControl} array.
        
        
        @attr name com.dorvolio.mobile:labelBottom
        */
        public static final int FaderControl_labelBottom = 2;
        /** 
         Attributes that can be used with a FaderControlH.
         <p>Includes the following attributes:</p>
         <table>
          <colgroup align="left" />
          <colgroup align="left" />
          <tr><th>Attribute</th><th>Description</th></tr>
          <tr><td><code>{@link #FaderControlH_faderType com.dorvolio.mobile:faderType}</code></td><td></td></tr>
          <tr><td><code>{@link #FaderControlH_labelLeft com.dorvolio.mobile:labelLeft}</code></td><td></td></tr>
          <tr><td><code>{@link #FaderControlH_labelRight com.dorvolio.mobile:labelRight}</code></td><td></td></tr>
         </table>
         @see #FaderControlH_faderType
         @see #FaderControlH_labelLeft
         @see #FaderControlH_labelRight
        
         **/
        public static final int[] FaderControlH = {
            0x7f010001, 0x7f010006, 0x7f010007
        };
        /**
          <p>This symbol is the offset where the {@link com.dorvolio.mobile.R.attr#faderType}
          attribute's value can be found in the {@link #FaderControlH} array.
        
        
        @attr name com.dorvolio.mobile:faderType
        */
        public static final int FaderControlH_faderType = 0;
        /**
          <p>This symbol is the offset where the {@link com.dorvolio.mobile.R.attr#labelLeft}
          attribute's value can be found in the {@link #FaderControlH} array.
        
        
        @attr name com.dorvolio.mobile:labelLeft
        */
        public static final int FaderControlH_labelLeft = 1;
        /**
          <p>This symbol is the offset where the {@link com.dorvolio.mobile.R.attr#labelRight}
          attribute's value can be found in the {@link #FaderControlH} array.
        
        
        @attr name com.dorvolio.mobile:labelRight
        */
        public static final int FaderControlH_labelRight = 2;
        /** 
         Attributes that can be used with a FaderScrollView.
         <p>Includes the following attributes:</p>
         <table>
          <colgroup align="left" />
          <colgroup align="left" />
          <tr><th>Attribute</th><th>Description</th></tr>
          <tr><td><code>{@link #FaderScrollView_snapMode com.dorvolio.mobile:snapMode}</code></td><td></td></tr>
         </table>
         @see #FaderScrollView_snapMode
        
         **/
        public static final int[] FaderScrollView = {
            0x7f010003
        };
        /**
          <p>This symbol is the offset where the {@link com.dorvolio.mobile.R.attr#snapMode}
          attribute's value can be found in the {@link #FaderScrollView} array.
        
        
        @attr name com.dorvolio.mobile:snapMode
        */
        public static final int FaderScrollView_snapMode = 0;
        /** 
         Attributes that can be used with a KnobControl.
         <p>Includes the following attributes:</p>
         <table>
          <colgroup align="left" />
          <colgroup align="left" />
          <tr><th>Attribute</th><th>Description</th></tr>
          <tr><td><code>{@link #KnobControl_channelParam com.dorvolio.mobile:channelParam}</code></td><td></td></tr>
          <tr><td><code>{@link #KnobControl_knobTop com.dorvolio.mobile:knobTop}</code></td><td></td></tr>
          <tr><td><code>{@link #KnobControl_knobBottom com.dorvolio.mobile:knobBottom}</code></td><td></td></tr>
          <tr><td><code>{@link #KnobControl_knobType com.dorvolio.mobile:knobType}</code></td><td></td></tr>
         </table>
         @see #KnobControl_channelParam
         @see #KnobControl_knobTop
         @see #KnobControl_knobBottom
         @see #KnobControl_knobType
        
         **/
        public static final int[] KnobControl = {
            0x7f010000, 0x7f010009, 0x7f01000a, 0x7f01000b
        };
        /**
          <p>This symbol is the offset where the {@link com.dorvolio.mobile.R.attr#channelParam}
          attribute's value can be found in the {@link #KnobControl} array.
        
        
        @attr name com.dorvolio.mobile:channelParam
        */
        public static final int KnobControl_channelParam = 0;
        /**
          <p>This symbol is the offset where the {@link com.dorvolio.mobile.R.attr#knobTop}
          attribute's value can be found in the {@link #KnobControl} array.
        
        
        @attr name com.dorvolio.mobile:knobTop
        */
        public static final int KnobControl_knobTop = 1;
        /**
          <p>This symbol is the offset where the {@link com.dorvolio.mobile.R.attr#knobBottom}
          attribute's value can be found in the {@link #KnobControl} array.
        
        
        @attr name com.dorvolio.mobile:knobBottom
        */
        public static final int KnobControl_knobBottom = 2;
        /**
          <p>This symbol is the offset where the {@link com.dorvolio.mobile.R.attr#knobType}
          attribute's value can be found in the {@link #KnobControl} array.
        
        
        @attr name com.dorvolio.mobile:knobType
        */
        public static final int KnobControl_knobType = 3;
        /** 
         Attributes that can be used with a KnobControlv2.
         <p>Includes the following attributes:</p>
         <table>
          <colgroup align="left" />
          <colgroup align="left" />
          <tr><th>Attribute</th><th>Description</th></tr>
          <tr><td><code>{@link #KnobControlv2_channelParam com.dorvolio.mobile:channelParam}</code></td><td></td></tr>
          <tr><td><code>{@link #KnobControlv2_knobTop com.dorvolio.mobile:knobTop}</code></td><td></td></tr>
          <tr><td><code>{@link #KnobControlv2_knobBottom com.dorvolio.mobile:knobBottom}</code></td><td></td></tr>
          <tr><td><code>{@link #KnobControlv2_knobType com.dorvolio.mobile:knobType}</code></td><td></td></tr>
         </table>
         @see #KnobControlv2_channelParam
         @see #KnobControlv2_knobTop
         @see #KnobControlv2_knobBottom
         @see #KnobControlv2_knobType
        
         **/
        public static final int[] KnobControlv2 = {
            0x7f010000, 0x7f010009, 0x7f01000a, 0x7f01000b
        };
        /**
          <p>This symbol is the offset where the {@link com.dorvolio.mobile.R.attr#channelParam}
          attribute's value can be found in the {@link #KnobControlv2} array.
        
        
        @attr name com.dorvolio.mobile:channelParam
        */
        public static final int KnobControlv2_channelParam = 0;
        /**
          <p>This symbol is the offset where the {@link com.dorvolio.mobile.R.attr#knobTop}
          attribute's value can be found in the {@link #KnobControlv2} array.
        
        
        @attr name com.dorvolio.mobile:knobTop
        */
        public static final int KnobControlv2_knobTop = 1;
        /**
          <p>This symbol is the offset where the {@link com.dorvolio.mobile.R.attr#knobBottom}
          attribute's value can be found in the {@link #KnobControlv2} array.
        
        
        @attr name com.dorvolio.mobile:knobBottom
        */
        public static final int KnobControlv2_knobBottom = 2;
        /**
          <p>This symbol is the offset where the {@link com.dorvolio.mobile.R.attr#knobType}
          attribute's value can be found in the {@link #KnobControlv2} array.
        
        
        @attr name com.dorvolio.mobile:knobType
        */
        public static final int KnobControlv2_knobType = 3;
        /** 
         Attributes that can be used with a MagicButton.
         <p>Includes the following attributes:</p>
         <table>
          <colgroup align="left" />
          <colgroup align="left" />
          <tr><th>Attribute</th><th>Description</th></tr>
          <tr><td><code>{@link #MagicButton_channelParam com.dorvolio.mobile:channelParam}</code></td><td></td></tr>
          <tr><td><code>{@link #MagicButton_paramIndex com.dorvolio.mobile:paramIndex}</code></td><td></td></tr>
         </table>
         @see #MagicButton_channelParam
         @see #MagicButton_paramIndex
        
         **/
        public static final int[] MagicButton = {
            0x7f010000, 0x7f010008
        };
        /**
          <p>This symbol is the offset where the {@link com.dorvolio.mobile.R.attr#channelParam}
          attribute's value can be found in the {@link #MagicButton} array.
        
        
        @attr name com.dorvolio.mobile:channelParam
        */
        public static final int MagicButton_channelParam = 0;
        /**
          <p>This symbol is the offset where the {@link com.dorvolio.mobile.R.attr#paramIndex}
          attribute's value can be found in the {@link #MagicButton} array.
        
        
        @attr name com.dorvolio.mobile:paramIndex
        */
        public static final int MagicButton_paramIndex = 1;
        /** 
         Attributes that can be used with a ScaleLayout.
         <p>Includes the following attributes:</p>
         <table>
          <colgroup align="left" />
          <colgroup align="left" />
          <tr><th>Attribute</th><th>Description</th></tr>
          <tr><td><code>{@link #ScaleLayout_MaxScale com.dorvolio.mobile:MaxScale}</code></td><td></td></tr>
         </table>
         @see #ScaleLayout_MaxScale
        
         **/
        public static final int[] ScaleLayout = {
            0x7f010002
        };
        /**
          <p>This symbol is the offset where the {@link com.dorvolio.mobile.R.attr#MaxScale}
          attribute's value can be found in the {@link #ScaleLayout} array.
        
        
        @attr name com.dorvolio.mobile:MaxScale
        */
        public static final int ScaleLayout_MaxScale = 0;
    }
}
