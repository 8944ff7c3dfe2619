/*
 * Holds one int constant for each id name, and the class has no methods and no mutable state. Each
 * value follows Android's resource id layout: the top byte 0x7f is the package, the middle byte
 * 0x08 is shared by every field here, and the low 16 bits are an entry index. The index runs from
 * 0x0000 for ALT up to 0x02f2 for zero_corner_chip, one step per field, which gives 755 distinct
 * values. The fields are sorted by the character codes of their names, so uppercase names come
 * first, then the underscore name, then lowercase names. Each field is a compile-time constant, so
 * callers simply read it and no setup or call order is involved.
 */
package com.pridatra.download;

/**
 * The class is final and its only constructor is private, so it can be neither subclassed nor
 * instantiated and serves only as a namespace for the constants. Because every field is a static
 * final int with a literal initializer, Java treats it as a constant variable and copies its value
 * into any class that uses it. As a result, a changed value here reaches callers only when they
 * are recompiled, and any field can be used directly as a switch case label.
 */
public final class R$id {

    /**
     * ALT has the smallest value in the class, 0x7f080000, which is entry index 0. As a decimal
     * int this is 2130706432 + 524288 = 2131230720. The three parts can be read back with shifts
     * and masks: (id >>> 24) gives 0x7f, (id >>> 16) & 0xff gives 0x08, and id & 0xffff gives 0,
     * the entry index.
     */
    public static final int ALT = 0x7f080000;

    public static final int BLOCK = 0x7f080001;

    public static final int BOTH = 0x7f080002;

    /**
     * BOTTOM (0x7f080003) and the lowercase bottom (0x7f08008d) are separate fields, because Java
     * names are case-sensitive and the two sort to different places. An uppercase letter (codes
     * 0x41 to 0x5a) always sorts before any lowercase letter, so BOTTOM gets entry 3 while bottom
     * gets entry 141.
     */
    public static final int BOTTOM = 0x7f080003;

    public static final int BOTTOM_END = 0x7f080004;

    public static final int BOTTOM_START = 0x7f080005;

    /**
     * BaseQuickAdapter_databinding_support is entry 6, so it follows BOTTOM_START at entry 5. It
     * sorts after BOTTOM_START and the other all-caps B names because its second character, a
     * lowercase 'a' (0x61), has a higher code than the uppercase 'L' and 'O' in BLOCK, BOTH and
     * BOTTOM.
     */
    public static final int BaseQuickAdapter_databinding_support = 0x7f080006;

    public static final int BaseQuickAdapter_dragging_support = 0x7f080007;

    public static final int BaseQuickAdapter_swiping_support = 0x7f080008;

    /**
     * BaseQuickAdapter_viewholder_support is entry 9 (0x7f080009), and the four BaseQuickAdapter_
     * names take entries 6 to 9 in alphabetical order of their suffixes. The next field, CTRL,
     * starts the C names at entry 10.
     */
    public static final int BaseQuickAdapter_viewholder_support = 0x7f080009;

    /**
     * CTRL is entry 10 (0x0a), and ChasingDots follows it at entry 11. The second character
     * decides the order: uppercase 'T' (0x54) has a lower code than lowercase 'h' (0x68), so the
     * all-caps name comes first even though the mixed-case name would come first in a dictionary.
     */
    public static final int CTRL = 0x7f08000a;

    public static final int ChasingDots = 0x7f08000b;

    public static final int Circle = 0x7f08000c;

    public static final int CubeGrid = 0x7f08000d;

    public static final int DoubleBounce = 0x7f08000e;

    public static final int FUNCTION = 0x7f08000f;

    public static final int FadingCircle = 0x7f080010;

    public static final int FixedBehind = 0x7f080011;

    public static final int FixedFront = 0x7f080012;

    public static final int FoldingCube = 0x7f080013;

    /**
     * LEFT is entry 20 (0x14). The lowercase left is a separate field at 0x7f080169, which is
     * entry 361, so the two must not be swapped. Passing one where the other is expected still
     * compiles, because both are plain ints, but it refers to a different id.
     */
    public static final int LEFT = 0x7f080014;

    public static final int META = 0x7f080015;

    public static final int MatchLayout = 0x7f080016;

    public static final int MultiplePulse = 0x7f080017;

    public static final int MultiplePulseRing = 0x7f080018;

    /**
     * NONE is entry 25 (0x7f080019), and lowercase none is entry 454 (0x7f0801c6). The pair is
     * another case where two names that differ only in letter case hold unrelated values, and the
     * compiler cannot catch a mix-up between them since both are plain ints.
     */
    public static final int NONE = 0x7f080019;

    /**
     * NORMAL is entry 26 (0x1a), while lowercase normal sits at 0x7f0801c7, entry 455, right after
     * none at 454. The match is only an alphabetical one: none and normal are neighbours in the
     * lowercase block just as NONE and NORMAL are neighbours in the uppercase block.
     */
    public static final int NORMAL = 0x7f08001a;

    public static final int NO_DEBUG = 0x7f08001b;

    public static final int Pulse = 0x7f08001c;

    public static final int PulseRing = 0x7f08001d;

    /**
     * RIGHT is entry 30 (0x7f08001e), and lowercase right is 0x7f0801fd, entry 509. Code that
     * selects an id by side has to use the constant of the matching case, because the two values
     * share nothing except the 0x7f08 prefix.
     */
    public static final int RIGHT = 0x7f08001e;

    public static final int RotatingCircle = 0x7f08001f;

    public static final int RotatingPlane = 0x7f080020;

    /**
     * SELECT is entry 33 (0x21), and lowercase select is 0x7f080226, entry 550. They are distinct
     * keys, so a switch over an id value may contain both case labels without a duplicate-label
     * error.
     */
    public static final int SELECT = 0x7f080021;

    public static final int SHIFT = 0x7f080022;

    public static final int SHOW_ALL = 0x7f080023;

    public static final int SHOW_PATH = 0x7f080024;

    public static final int SHOW_PROGRESS = 0x7f080025;

    public static final int SYM = 0x7f080026;

    /**
     * Scale is entry 39 (0x27), and lowercase scale is 0x7f080209, entry 521. Scale falls after
     * SYM (entry 38) because its lowercase 'c' sorts above the uppercase 'Y' in SYM.
     */
    public static final int Scale = 0x7f080027;

    /**
     * TOP is entry 40 (0x7f080028). Lowercase top is 0x7f0802ab, which is 2 × 256 + 171 = 683 as
     * an entry index. TOP_END and TOP_START follow at entries 41 and 42, because in ASCII the
     * underscore (0x5f) sorts after the end of a shorter name.
     */
    public static final int TOP = 0x7f080028;

    public static final int TOP_END = 0x7f080029;

    public static final int TOP_START = 0x7f08002a;

    /**
     * TRIANGLE is entry 43 (0x2b), and lowercase triangle is 0x7f0802b8, entry 696. ThreeBounce
     * and Translate follow TRIANGLE at entries 44 and 45, because their lowercase second letters
     * sort above the uppercase 'R'.
     */
    public static final int TRIANGLE = 0x7f08002b;

    public static final int ThreeBounce = 0x7f08002c;

    public static final int Translate = 0x7f08002d;

    public static final int WanderingCubes = 0x7f08002e;

    /**
     * Wave is entry 47 (0x2f) and is the last field whose name starts with an uppercase letter.
     * Every field after it starts with the underscore or with a lowercase letter, so it has a
     * higher index.
     */
    public static final int Wave = 0x7f08002f;

    /**
     * _ll_temp is entry 48 (0x30). It falls between the uppercase names and the lowercase names
     * because the underscore's code, 0x5f, is above 'Z' (0x5a) and below 'a' (0x61).
     */
    public static final int _ll_temp = 0x7f080030;

    /**
     * accelerate is entry 49 (0x31) and is the first field that starts with a lowercase letter.
     * From here to zero_corner_chip at entry 754, the values keep rising by one per field.
     */
    public static final int accelerate = 0x7f080031;

    public static final int accessibility_action_clickable_span = 0x7f080032;

    /**
     * The accessibility_custom_action_ fields run from 0 to 31, that is 32 names, and take entries
     * 0x33 to 0x52. The suffixes are compared as text, not as numbers, so the order goes 0, 1, 10
     * to 19, 2, 20 to 29, 3, 30, 31, and then 4 to 9.
     */
    public static final int accessibility_custom_action_0 = 0x7f080033;

    public static final int accessibility_custom_action_1 = 0x7f080034;

    /**
     * accessibility_custom_action_10 is 0x7f080035, entry 53, which is lower than the value for
     * _2. Under text comparison "10" sorts before "2" because the character '1' sorts before '2'.
     * Code that builds these ids from a number therefore cannot compute them as a base plus an
     * offset.
     */
    public static final int accessibility_custom_action_10 = 0x7f080035;

    public static final int accessibility_custom_action_11 = 0x7f080036;

    public static final int accessibility_custom_action_12 = 0x7f080037;

    public static final int accessibility_custom_action_13 = 0x7f080038;

    public static final int accessibility_custom_action_14 = 0x7f080039;

    public static final int accessibility_custom_action_15 = 0x7f08003a;

    public static final int accessibility_custom_action_16 = 0x7f08003b;

    public static final int accessibility_custom_action_17 = 0x7f08003c;

    public static final int accessibility_custom_action_18 = 0x7f08003d;

    public static final int accessibility_custom_action_19 = 0x7f08003e;

    /**
     * accessibility_custom_action_2 is 0x7f08003f, entry 63. It comes only after _0, _1 and the
     * ten names _10 to _19 (entries 51 to 64 apart from itself). So the id for action n is not _0
     * + n: for n = 2 that sum gives 0x35, which is the value of _10.
     */
    public static final int accessibility_custom_action_2 = 0x7f08003f;

    public static final int accessibility_custom_action_20 = 0x7f080040;

    public static final int accessibility_custom_action_21 = 0x7f080041;

    public static final int accessibility_custom_action_22 = 0x7f080042;

    public static final int accessibility_custom_action_23 = 0x7f080043;

    public static final int accessibility_custom_action_24 = 0x7f080044;

    public static final int accessibility_custom_action_25 = 0x7f080045;

    public static final int accessibility_custom_action_26 = 0x7f080046;

    public static final int accessibility_custom_action_27 = 0x7f080047;

    public static final int accessibility_custom_action_28 = 0x7f080048;

    public static final int accessibility_custom_action_29 = 0x7f080049;

    public static final int accessibility_custom_action_3 = 0x7f08004a;

    public static final int accessibility_custom_action_30 = 0x7f08004b;

    public static final int accessibility_custom_action_31 = 0x7f08004c;

    public static final int accessibility_custom_action_4 = 0x7f08004d;

    public static final int accessibility_custom_action_5 = 0x7f08004e;

    public static final int accessibility_custom_action_6 = 0x7f08004f;

    public static final int accessibility_custom_action_7 = 0x7f080050;

    public static final int accessibility_custom_action_8 = 0x7f080051;

    /**
     * accessibility_custom_action_9 is 0x7f080052, entry 82, and is the last of the 32 names. It
     * is not _31 that ends the run, because '9' sorts after every other leading digit.
     */
    public static final int accessibility_custom_action_9 = 0x7f080052;

    /**
     * action is entry 83 (0x53). It comes before action0 (0x54), then the action_ names starting
     * with action_bar (0x55), and then actions (0x66). The order holds because '0' (0x30) sorts
     * below '_' (0x5f), which sorts below 's' (0x73), and a name that is a prefix of another
     * always sorts first.
     */
    public static final int action = 0x7f080053;

    public static final int action0 = 0x7f080054;

    public static final int action_bar = 0x7f080055;

    public static final int action_bar_activity_content = 0x7f080056;

    public static final int action_bar_container = 0x7f080057;

    public static final int action_bar_root = 0x7f080058;

    public static final int action_bar_spinner = 0x7f080059;

    public static final int action_bar_subtitle = 0x7f08005a;

    public static final int action_bar_title = 0x7f08005b;

    public static final int action_container = 0x7f08005c;

    public static final int action_context_bar = 0x7f08005d;

    public static final int action_divider = 0x7f08005e;

    public static final int action_image = 0x7f08005f;

    public static final int action_menu_divider = 0x7f080060;

    public static final int action_menu_presenter = 0x7f080061;

    public static final int action_mode_bar = 0x7f080062;

    public static final int action_mode_bar_stub = 0x7f080063;

    public static final int action_mode_close_button = 0x7f080064;

    public static final int action_text = 0x7f080065;

    /**
     * actions is 0x7f080066, entry 102. It follows every action_ name, since the 's' after
     * "action" has a higher code than the underscore.
     */
    public static final int actions = 0x7f080066;

    public static final int activity_chooser_view_content = 0x7f080067;

    public static final int add = 0x7f080068;

    public static final int add_count = 0x7f080069;

    public static final int add_search_url = 0x7f08006a;

    public static final int agentweb_webview_id = 0x7f08006b;

    public static final int agreement_layout = 0x7f08006c;

    public static final int albumIv = 0x7f08006d;

    public static final int albumLayout = 0x7f08006e;

    public static final int alertTitle = 0x7f08006f;

    public static final int aligned = 0x7f080070;

    /**
     * all (0x71) comes before all_clear, all_pause, all_radio and all_start (0x72 to 0x75), and
     * then always (0x76). The shorter prefix sorts first, and the underscore sorts below the 'w'
     * of always.
     */
    public static final int all = 0x7f080071;

    public static final int all_clear = 0x7f080072;

    public static final int all_pause = 0x7f080073;

    public static final int all_radio = 0x7f080074;

    public static final int all_start = 0x7f080075;

    public static final int always = 0x7f080076;

    public static final int animateToEnd = 0x7f080077;

    public static final int animateToStart = 0x7f080078;

    public static final int arrows = 0x7f080079;

    public static final int asConfigured = 0x7f08007a;

    public static final int async = 0x7f08007b;

    public static final int attachPopupContainer = 0x7f08007c;

    public static final int auto = 0x7f08007d;

    public static final int autoComplete = 0x7f08007e;

    public static final int autoCompleteToEnd = 0x7f08007f;

    public static final int autoCompleteToStart = 0x7f080080;

    public static final int back = 0x7f080081;

    public static final int backIv = 0x7f080082;

    public static final int barrier = 0x7f080083;

    /**
     * base_foler is entry 132 (0x84). The name is kept exactly as spelled, since callers refer to
     * this field name and to no other.
     */
    public static final int base_foler = 0x7f080084;

    public static final int baseline = 0x7f080085;

    public static final int beginOnFirstDraw = 0x7f080086;

    public static final int beginning = 0x7f080087;

    public static final int bg = 0x7f080088;

    public static final int bidirectional = 0x7f080089;

    public static final int bkg = 0x7f08008a;

    public static final int blocking = 0x7f08008b;

    public static final int blurView = 0x7f08008c;

    /**
     * bottom is 0x7f08008d, entry 141. Next come bottomLayout (0x8e), bottomPopupContainer (0x8f)
     * and then bottom_container (0x90). The ASCII order is uppercase 'L' (0x4c), then 'P' (0x50),
     * then '_' (0x5f).
     */
    public static final int bottom = 0x7f08008d;

    public static final int bottomLayout = 0x7f08008e;

    public static final int bottomPopupContainer = 0x7f08008f;

    public static final int bottom_container = 0x7f080090;

    public static final int bottom_progress = 0x7f080091;

    public static final int bottom_tab = 0x7f080092;

    public static final int bounce = 0x7f080093;

    public static final int box_bkg = 0x7f080094;

    public static final int box_body = 0x7f080095;

    public static final int box_button = 0x7f080096;

    public static final int box_content = 0x7f080097;

    public static final int box_custom = 0x7f080098;

    public static final int box_customView = 0x7f080099;

    public static final int box_list = 0x7f08009a;

    public static final int box_progress = 0x7f08009b;

    public static final int box_root = 0x7f08009c;

    public static final int btn_selectNegative = 0x7f08009d;

    public static final int btn_selectOther = 0x7f08009e;

    public static final int btn_selectPositive = 0x7f08009f;

    public static final int buttonPanel = 0x7f0800a0;

    public static final int cache_measures = 0x7f0800a1;

    public static final int caching = 0x7f0800a2;

    public static final int cancel = 0x7f0800a3;

    public static final int cancel_action = 0x7f0800a4;

    public static final int cancel_button = 0x7f0800a5;

    public static final int card = 0x7f0800a6;

    public static final int center = 0x7f0800a7;

    public static final int centerPopupContainer = 0x7f0800a8;

    public static final int center_container = 0x7f0800a9;

    public static final int center_horizontal = 0x7f0800aa;

    public static final int center_vertical = 0x7f0800ab;

    public static final int chain = 0x7f0800ac;

    public static final int chains = 0x7f0800ad;

    public static final int check = 0x7f0800ae;

    public static final int check_icon = 0x7f0800af;

    public static final int check_view = 0x7f0800b0;

    public static final int checkbox = 0x7f0800b1;

    public static final int checked = 0x7f0800b2;

    /**
     * chip (0xb3) is followed by chip1, chip2 and chip3 (0xb4 to 0xb6), and then chip_group
     * (0xb7). The digits, 0x31 to 0x33, all sort below the underscore, so the numbered names come
     * between the bare name and the underscored one.
     */
    public static final int chip = 0x7f0800b3;

    public static final int chip1 = 0x7f0800b4;

    public static final int chip2 = 0x7f0800b5;

    public static final int chip3 = 0x7f0800b6;

    public static final int chip_group = 0x7f0800b7;

    public static final int chronometer = 0x7f0800b8;

    public static final int circle_center = 0x7f0800b9;

    public static final int circular = 0x7f0800ba;

    public static final int clear_text = 0x7f0800bb;

    public static final int clip_horizontal = 0x7f0800bc;

    public static final int clip_vertical = 0x7f0800bd;

    public static final int close = 0x7f0800be;

    public static final int collapseActionView = 0x7f0800bf;

    public static final int complete_container = 0x7f0800c0;

    public static final int completed_layout = 0x7f0800c1;

    public static final int completed_time = 0x7f0800c2;

    public static final int confirm_button = 0x7f0800c3;

    public static final int container = 0x7f0800c4;

    public static final int content = 0x7f0800c5;

    public static final int contentPanel = 0x7f0800c6;

    public static final int coordinator = 0x7f0800c7;

    public static final int copy = 0x7f0800c8;

    public static final int cos = 0x7f0800c9;

    public static final int ctrl_bar = 0x7f0800ca;

    public static final int curr_time = 0x7f0800cb;

    public static final int current_download_count = 0x7f0800cc;

    public static final int current_media = 0x7f0800cd;

    public static final int current_storage = 0x7f0800ce;

    public static final int custom = 0x7f0800cf;

    public static final int customPanel = 0x7f0800d0;

    public static final int cut = 0x7f0800d1;

    public static final int danger = 0x7f0800d2;

    public static final int date_picker_actions = 0x7f0800d3;

    public static final int decelerate = 0x7f0800d4;

    public static final int decelerateAndComplete = 0x7f0800d5;

    public static final int decor_content_parent = 0x7f0800d6;

    public static final int default_activity_button = 0x7f0800d7;

    public static final int default_browser = 0x7f0800d8;

    public static final int default_clean = 0x7f0800d9;

    public static final int delete = 0x7f0800da;

    public static final int deleteDown = 0x7f0800db;

    public static final int deltaRelative = 0x7f0800dc;

    public static final int dependency_ordering = 0x7f0800dd;

    public static final int description = 0x7f0800de;

    public static final int design_bottom_sheet = 0x7f0800df;

    public static final int design_menu_item_action_area = 0x7f0800e0;

    public static final int design_menu_item_action_area_stub = 0x7f0800e1;

    public static final int design_menu_item_text = 0x7f0800e2;

    public static final int design_navigation_view = 0x7f0800e3;

    public static final int device = 0x7f0800e4;

    public static final int devices = 0x7f0800e5;

    public static final int dialog_button = 0x7f0800e6;

    public static final int dimensions = 0x7f0800e7;

    public static final int direct = 0x7f0800e8;

    public static final int disableHome = 0x7f0800e9;

    public static final int disablePostScroll = 0x7f0800ea;

    public static final int disableScroll = 0x7f0800eb;

    public static final int down_btn = 0x7f0800ec;

    public static final int down_recycler = 0x7f0800ed;

    public static final int download = 0x7f0800ee;

    public static final int download_btn = 0x7f0800ef;

    public static final int download_complete_status_bar_notify = 0x7f0800f0;

    public static final int download_complete_tinkle_notify = 0x7f0800f1;

    public static final int download_folder = 0x7f0800f2;

    public static final int dragDown = 0x7f0800f3;

    public static final int dragEnd = 0x7f0800f4;

    public static final int dragLeft = 0x7f0800f5;

    public static final int dragRight = 0x7f0800f6;

    public static final int dragStart = 0x7f0800f7;

    public static final int dragUp = 0x7f0800f8;

    public static final int drawerContentContainer = 0x7f0800f9;

    public static final int drawerLayout = 0x7f0800fa;

    public static final int dropdown_menu = 0x7f0800fb;

    public static final int easeIn = 0x7f0800fc;

    public static final int easeInOut = 0x7f0800fd;

    public static final int easeOut = 0x7f0800fe;

    public static final int edit = 0x7f0800ff;

    public static final int edit_name = 0x7f080100;

    public static final int edit_query = 0x7f080101;

    public static final int edit_url = 0x7f080102;

    public static final int empty = 0x7f080103;

    public static final int end = 0x7f080104;

    public static final int end_padder = 0x7f080105;

    public static final int enterAlways = 0x7f080106;

    public static final int enterAlwaysCollapsed = 0x7f080107;

    public static final int error_website = 0x7f080108;

    public static final int et_input = 0x7f080109;

    public static final int exitUntilCollapsed = 0x7f08010a;

    public static final int expand_activities_button = 0x7f08010b;

    public static final int expanded_menu = 0x7f08010c;

    public static final int fade = 0x7f08010d;

    public static final int fast_forward = 0x7f08010e;

    public static final int file_create_time = 0x7f08010f;

    public static final int file_icon = 0x7f080110;

    public static final int file_name = 0x7f080111;

    public static final int file_size = 0x7f080112;

    public static final int fill = 0x7f080113;

    public static final int fill_horizontal = 0x7f080114;

    public static final int fill_vertical = 0x7f080115;

    public static final int filled = 0x7f080116;

    public static final int fitToContents = 0x7f080117;

    public static final int fixed = 0x7f080118;

    public static final int flash = 0x7f080119;

    public static final int flashLightIv = 0x7f08011a;

    public static final int flashLightLayout = 0x7f08011b;

    public static final int flashLightTv = 0x7f08011c;

    public static final int flip = 0x7f08011d;

    public static final int floating = 0x7f08011e;

    public static final int flowlayout = 0x7f08011f;

    public static final int folder_file_count = 0x7f080120;

    public static final int folder_file_count_text = 0x7f080121;

    public static final int folder_size = 0x7f080122;

    public static final int folder_size_text = 0x7f080123;

    public static final int folder_title = 0x7f080124;

    public static final int foler_icon = 0x7f080125;

    public static final int forever = 0x7f080126;

    public static final int fp2 = 0x7f080127;

    public static final int fullPopupContainer = 0x7f080128;

    public static final int fullscreen = 0x7f080129;

    public static final int ghost_view = 0x7f08012a;

    public static final int ghost_view_holder = 0x7f08012b;

    /**
     * glide_custom_view_target_tag has the value 0x7f08012c. View.setTag(int, Object) rejects any
     * key whose top byte is below 2. Every field here has the top byte 0x7f, so each one passes
     * that check if it is used as a tag key.
     */
    public static final int glide_custom_view_target_tag = 0x7f08012c;

    public static final int go = 0x7f08012d;

    public static final int gone = 0x7f08012e;

    public static final int graph = 0x7f08012f;

    public static final int graph_wrap = 0x7f080130;

    public static final int group_divider = 0x7f080131;

    public static final int grouping = 0x7f080132;

    public static final int groups = 0x7f080133;

    public static final int guideline = 0x7f080134;

    public static final int headerLayout = 0x7f080135;

    public static final int header_bar = 0x7f080136;

    public static final int header_title = 0x7f080137;

    public static final int health = 0x7f080138;

    public static final int health_icon = 0x7f080139;

    public static final int health_layout = 0x7f08013a;

    public static final int hideable = 0x7f08013b;

    public static final int holderView = 0x7f08013c;

    public static final int home = 0x7f08013d;

    public static final int homeAsUp = 0x7f08013e;

    public static final int honorRequest = 0x7f08013f;

    public static final int hot_search = 0x7f080140;

    public static final int icon = 0x7f080141;

    public static final int icon_group = 0x7f080142;

    public static final int ifRoom = 0x7f080143;

    public static final int ignore = 0x7f080144;

    public static final int ignoreRequest = 0x7f080145;

    public static final int ignore_battery_optimization = 0x7f080146;

    public static final int image = 0x7f080147;

    public static final int image_name_cancel = 0x7f080148;

    public static final int image_url_cancel = 0x7f080149;

    public static final int img_dialogx_menu_icon = 0x7f08014a;

    public static final int img_dialogx_menu_selection = 0x7f08014b;

    public static final int img_dialogx_pop_icon = 0x7f08014c;

    public static final int img_tab = 0x7f08014d;

    public static final int img_zoom_activity = 0x7f08014e;

    public static final int incoming = 0x7f08014f;

    public static final int indicator_container = 0x7f080150;

    public static final int info = 0x7f080151;

    public static final int invisible = 0x7f080152;

    public static final int is_coerce_complete = 0x7f080153;

    public static final int italic = 0x7f080154;

    public static final int item_touch_helper_previous_elevation = 0x7f080155;

    public static final int iv_back = 0x7f080156;

    public static final int iv_battery = 0x7f080157;

    public static final int iv_cast = 0x7f080158;

    public static final int iv_finish = 0x7f080159;

    public static final int iv_icon = 0x7f08015a;

    public static final int iv_image = 0x7f08015b;

    public static final int iv_more = 0x7f08015c;

    public static final int iv_play = 0x7f08015d;

    public static final int iv_refresh = 0x7f08015e;

    public static final int iv_replay = 0x7f08015f;

    public static final int iv_tab_icon = 0x7f080160;

    public static final int jumpToEnd = 0x7f080161;

    public static final int jumpToStart = 0x7f080162;

    public static final int keyword_edt = 0x7f080163;

    public static final int label = 0x7f080164;

    public static final int labelGroup = 0x7f080165;

    public static final int labeled = 0x7f080166;

    public static final int largeLabel = 0x7f080167;

    public static final int layout = 0x7f080168;

    public static final int left = 0x7f080169;

    /**
     * line1 is entry 362 (0x16a), and line3 is entry 363 (0x16b). The two are adjacent because no
     * other field name sorts between them.
     */
    public static final int line1 = 0x7f08016a;

    public static final int line3 = 0x7f08016b;

    public static final int linear = 0x7f08016c;

    public static final int linearLayout = 0x7f08016d;

    public static final int link = 0x7f08016e;

    public static final int link_edt = 0x7f08016f;

    public static final int listMode = 0x7f080170;

    public static final int list_item = 0x7f080171;

    public static final int ll_tap = 0x7f080172;

    public static final int load_more_load_complete_view = 0x7f080173;

    public static final int load_more_load_end_view = 0x7f080174;

    public static final int load_more_load_fail_view = 0x7f080175;

    public static final int load_more_loading_view = 0x7f080176;

    public static final int loading = 0x7f080177;

    public static final int loading_progress = 0x7f080178;

    public static final int loading_text = 0x7f080179;

    public static final int loadview = 0x7f08017a;

    public static final int lock = 0x7f08017b;

    public static final int logo = 0x7f08017c;

    public static final int low_battery_download = 0x7f08017d;

    public static final int magic_indicator_area = 0x7f08017e;

    public static final int magic_indicator_list = 0x7f08017f;

    public static final int magic_indicator_sort = 0x7f080180;

    public static final int magic_indicator_star = 0x7f080181;

    public static final int magic_indicator_type = 0x7f080182;

    public static final int magic_indicator_year = 0x7f080183;

    public static final int mainframe_error_container_id = 0x7f080184;

    public static final int mainframe_error_viewsub_id = 0x7f080185;

    public static final int masked = 0x7f080186;

    public static final int material_clock_display = 0x7f080187;

    public static final int material_clock_face = 0x7f080188;

    public static final int material_clock_hand = 0x7f080189;

    public static final int material_clock_period_am_button = 0x7f08018a;

    public static final int material_clock_period_pm_button = 0x7f08018b;

    public static final int material_clock_period_toggle = 0x7f08018c;

    public static final int material_hour_text_input = 0x7f08018d;

    public static final int material_hour_tv = 0x7f08018e;

    public static final int material_label = 0x7f08018f;

    public static final int material_minute_text_input = 0x7f080190;

    public static final int material_minute_tv = 0x7f080191;

    public static final int material_textinput_timepicker = 0x7f080192;

    public static final int material_timepicker_cancel_button = 0x7f080193;

    public static final int material_timepicker_container = 0x7f080194;

    public static final int material_timepicker_edit_text = 0x7f080195;

    public static final int material_timepicker_mode_button = 0x7f080196;

    public static final int material_timepicker_ok_button = 0x7f080197;

    public static final int material_timepicker_view = 0x7f080198;

    public static final int material_value_index = 0x7f080199;

    public static final int media_actions = 0x7f08019a;

    public static final int message = 0x7f08019b;

    public static final int messages = 0x7f08019c;

    public static final int middle = 0x7f08019d;

    public static final int mini = 0x7f08019e;

    public static final int moblie_network_download = 0x7f08019f;

    public static final int month_grid = 0x7f0801a0;

    public static final int month_navigation_bar = 0x7f0801a1;

    public static final int month_navigation_fragment_toggle = 0x7f0801a2;

    public static final int month_navigation_next = 0x7f0801a3;

    public static final int month_navigation_previous = 0x7f0801a4;

    public static final int month_title = 0x7f0801a5;

    public static final int more = 0x7f0801a6;

    public static final int motion_base = 0x7f0801a7;

    public static final int msg = 0x7f0801a8;

    public static final int mtrl_calendar_day_selector_frame = 0x7f0801a9;

    public static final int mtrl_calendar_days_of_week = 0x7f0801aa;

    public static final int mtrl_calendar_frame = 0x7f0801ab;

    public static final int mtrl_calendar_main_pane = 0x7f0801ac;

    public static final int mtrl_calendar_months = 0x7f0801ad;

    public static final int mtrl_calendar_selection_frame = 0x7f0801ae;

    public static final int mtrl_calendar_text_input_frame = 0x7f0801af;

    public static final int mtrl_calendar_year_selector_frame = 0x7f0801b0;

    public static final int mtrl_card_checked_layer_id = 0x7f0801b1;

    public static final int mtrl_child_content_container = 0x7f0801b2;

    public static final int mtrl_internal_children_alpha_tag = 0x7f0801b3;

    public static final int mtrl_motion_snapshot_view = 0x7f0801b4;

    public static final int mtrl_picker_fullscreen = 0x7f0801b5;

    public static final int mtrl_picker_header = 0x7f0801b6;

    public static final int mtrl_picker_header_selection_text = 0x7f0801b7;

    public static final int mtrl_picker_header_title_and_selection = 0x7f0801b8;

    public static final int mtrl_picker_header_toggle = 0x7f0801b9;

    public static final int mtrl_picker_text_input_date = 0x7f0801ba;

    public static final int mtrl_picker_text_input_range_end = 0x7f0801bb;

    public static final int mtrl_picker_text_input_range_start = 0x7f0801bc;

    public static final int mtrl_picker_title_text = 0x7f0801bd;

    public static final int mtrl_view_tag_bottom_padding = 0x7f0801be;

    public static final int multiply = 0x7f0801bf;

    public static final int mute = 0x7f0801c0;

    public static final int name = 0x7f0801c1;

    public static final int navigation_header_container = 0x7f0801c2;

    public static final int net_warning_layout = 0x7f0801c3;

    public static final int never = 0x7f0801c4;

    public static final int noScroll = 0x7f0801c5;

    /**
     * none is 0x7f0801c6, entry 454. It is distinct from NONE, which is entry 25. Both values are
     * positive and nonzero, so neither can be confused with 0 or with View.NO_ID, which is -1.
     */
    public static final int none = 0x7f0801c6;

    public static final int normal = 0x7f0801c7;

    public static final int notification_background = 0x7f0801c8;

    public static final int notification_main_column = 0x7f0801c9;

    public static final int notification_main_column_container = 0x7f0801ca;

    public static final int off = 0x7f0801cb;

    public static final int on = 0x7f0801cc;

    public static final int other_recycler = 0x7f0801cd;

    public static final int outgoing = 0x7f0801ce;

    public static final int outline = 0x7f0801cf;

    public static final int oval = 0x7f0801d0;

    public static final int packed = 0x7f0801d1;

    public static final int pager = 0x7f0801d2;

    public static final int parallax = 0x7f0801d3;

    public static final int parent = 0x7f0801d4;

    public static final int parentPanel = 0x7f0801d5;

    public static final int parentRelative = 0x7f0801d6;

    public static final int parent_matrix = 0x7f0801d7;

    public static final int password_toggle = 0x7f0801d8;

    public static final int paste_btn = 0x7f0801d9;

    public static final int paste_layout = 0x7f0801da;

    public static final int paste_text = 0x7f0801db;

    public static final int path = 0x7f0801dc;

    public static final int pathRelative = 0x7f0801dd;

    public static final int pause = 0x7f0801de;

    public static final int pay = 0x7f0801df;

    public static final int peekHeight = 0x7f0801e0;

    public static final int percent = 0x7f0801e1;

    public static final int photoViewContainer = 0x7f0801e2;

    public static final int pin = 0x7f0801e3;

    public static final int placeholderView = 0x7f0801e4;

    public static final int play = 0x7f0801e5;

    public static final int player = 0x7f0801e6;

    public static final int player_info = 0x7f0801e7;

    public static final int player_url = 0x7f0801e8;

    public static final int point = 0x7f0801e9;

    public static final int position = 0x7f0801ea;

    public static final int postLayout = 0x7f0801eb;

    public static final int preview_view = 0x7f0801ec;

    public static final int pro_percent = 0x7f0801ed;

    /**
     * progress (0x1ee) is followed by progressBar (0x1ef), then progress_circular (0x1f0) and
     * progress_horizontal (0x1f1). The uppercase 'B' sorts below the underscore, so the camel-case
     * name comes before the underscored ones.
     */
    public static final int progress = 0x7f0801ee;

    public static final int progressBar = 0x7f0801ef;

    public static final int progress_circular = 0x7f0801f0;

    public static final int progress_horizontal = 0x7f0801f1;

    public static final int qrcode_link = 0x7f0801f2;

    public static final int quick_retreat = 0x7f0801f3;

    public static final int radio = 0x7f0801f4;

    public static final int ratio = 0x7f0801f5;

    public static final int rectangles = 0x7f0801f6;

    /**
     * recycler is entry 503 (0x1f7), and recyclerView is entry 504 (0x1f8). These are two separate
     * ids, so a lookup by one of them does not find a view tagged with the other.
     */
    public static final int recycler = 0x7f0801f7;

    public static final int recyclerView = 0x7f0801f8;

    public static final int refresh = 0x7f0801f9;

    public static final int refreshLayout = 0x7f0801fa;

    public static final int remaining_time = 0x7f0801fb;

    public static final int reverseSawtooth = 0x7f0801fc;

    public static final int right = 0x7f0801fd;

    public static final int right_icon = 0x7f0801fe;

    public static final int right_side = 0x7f0801ff;

    public static final int root = 0x7f080200;

    public static final int rounded = 0x7f080201;

    public static final int row_index_key = 0x7f080202;

    public static final int rtv_msg_tip = 0x7f080203;

    public static final int save = 0x7f080204;

    public static final int save_non_transition_alpha = 0x7f080205;

    public static final int save_overlay_view = 0x7f080206;

    public static final int save_photos = 0x7f080207;

    public static final int sawtooth = 0x7f080208;

    public static final int scale = 0x7f080209;

    public static final int screen = 0x7f08020a;

    /**
     * scroll is 0x20b. After it come scrollIndicatorDown (0x20c), scrollIndicatorUp (0x20d),
     * scrollView (0x20e), scroll_view (0x20f) and scrollable (0x210). The order follows ASCII: 'I'
     * (0x49) < 'V' (0x56) < '_' (0x5f) < 'a' (0x61).
     */
    public static final int scroll = 0x7f08020b;

    public static final int scrollIndicatorDown = 0x7f08020c;

    public static final int scrollIndicatorUp = 0x7f08020d;

    /**
     * scrollView (0x7f08020e) and scroll_view (0x7f08020f) differ only in the underscore and the
     * letter case, yet they are different ids. Choosing the wrong one compiles without error,
     * because both are plain ints.
     */
    public static final int scrollView = 0x7f08020e;

    public static final int scroll_view = 0x7f08020f;

    public static final int scrollable = 0x7f080210;

    public static final int search = 0x7f080211;

    public static final int search_badge = 0x7f080212;

    public static final int search_bar = 0x7f080213;

    public static final int search_button = 0x7f080214;

    public static final int search_close_btn = 0x7f080215;

    public static final int search_edit_frame = 0x7f080216;

    public static final int search_go_btn = 0x7f080217;

    public static final int search_init_engine_error = 0x7f080218;

    public static final int search_init_engine_loading = 0x7f080219;

    public static final int search_layout = 0x7f08021a;

    public static final int search_mag_icon = 0x7f08021b;

    public static final int search_plate = 0x7f08021c;

    public static final int search_result = 0x7f08021d;

    public static final int search_result_list = 0x7f08021e;

    public static final int search_src_text = 0x7f08021f;

    public static final int search_url_name = 0x7f080220;

    public static final int search_voice_btn = 0x7f080221;

    /**
     * seekBar is 0x7f080222 and seekbar is 0x7f080223, the same word with different case. The
     * uppercase 'B' (0x42) puts seekBar one entry ahead, and the two are never interchangeable.
     */
    public static final int seekBar = 0x7f080222;

    /**
     * seekbar is followed by seekbar_progress (0x224) and seekbar_volume (0x225). The bare name
     * sorts first because it is a prefix of both.
     */
    public static final int seekbar = 0x7f080223;

    public static final int seekbar_progress = 0x7f080224;

    public static final int seekbar_volume = 0x7f080225;

    public static final int select = 0x7f080226;

    public static final int select_all_check = 0x7f080227;

    public static final int select_bottom = 0x7f080228;

    public static final int select_cancel = 0x7f080229;

    public static final int select_check_count = 0x7f08022a;

    public static final int select_dialog_listview = 0x7f08022b;

    public static final int select_file_count = 0x7f08022c;

    public static final int select_media = 0x7f08022d;

    public static final int select_search_url = 0x7f08022e;

    public static final int select_storage = 0x7f08022f;

    public static final int select_top = 0x7f080230;

    public static final int selected = 0x7f080231;

    public static final int selection_type = 0x7f080232;

    public static final int settings = 0x7f080233;

    public static final int share_file = 0x7f080234;

    public static final int share_layout = 0x7f080235;

    public static final int share_qq = 0x7f080236;

    public static final int share_wechat = 0x7f080237;

    public static final int shortcut = 0x7f080238;

    public static final int showCustom = 0x7f080239;

    public static final int showHome = 0x7f08023a;

    public static final int showTitle = 0x7f08023b;

    public static final int sin = 0x7f08023c;

    public static final int size = 0x7f08023d;

    public static final int size_layout = 0x7f08023e;

    public static final int skipCollapsed = 0x7f08023f;

    public static final int slide = 0x7f080240;

    public static final int smallLabel = 0x7f080241;

    public static final int snackbar_action = 0x7f080242;

    public static final int snackbar_text = 0x7f080243;

    public static final int snap = 0x7f080244;

    public static final int snapMargins = 0x7f080245;

    public static final int sniffing_failed = 0x7f080246;

    public static final int sniffing_succeed = 0x7f080247;

    public static final int sniffing_tips = 0x7f080248;

    public static final int space_other_button = 0x7f080249;

    public static final int spacer = 0x7f08024a;

    public static final int speed = 0x7f08024b;

    public static final int spin_kit = 0x7f08024c;

    public static final int spline = 0x7f08024d;

    public static final int split_action_bar = 0x7f08024e;

    public static final int spread = 0x7f08024f;

    public static final int spread_inside = 0x7f080250;

    public static final int square = 0x7f080251;

    public static final int src_atop = 0x7f080252;

    public static final int src_in = 0x7f080253;

    public static final int src_over = 0x7f080254;

    public static final int srl_classics_arrow = 0x7f080255;

    public static final int srl_classics_center = 0x7f080256;

    public static final int srl_classics_progress = 0x7f080257;

    public static final int srl_classics_title = 0x7f080258;

    public static final int srl_classics_update = 0x7f080259;

    public static final int srl_tag = 0x7f08025a;

    public static final int standard = 0x7f08025b;

    public static final int start = 0x7f08025c;

    public static final int startDown = 0x7f08025d;

    public static final int startHorizontal = 0x7f08025e;

    public static final int startVertical = 0x7f08025f;

    public static final int start_browse = 0x7f080260;

    public static final int start_layout = 0x7f080261;

    public static final int start_play = 0x7f080262;

    public static final int start_time = 0x7f080263;

    public static final int staticLayout = 0x7f080264;

    public static final int staticPostLayout = 0x7f080265;

    public static final int status = 0x7f080266;

    public static final int status_bar_latest_event_content = 0x7f080267;

    public static final int status_btn = 0x7f080268;

    public static final int statusbarutil_fake_status_bar_view = 0x7f080269;

    public static final int statusbarutil_translucent_view = 0x7f08026a;

    public static final int stop = 0x7f08026b;

    public static final int stopDown = 0x7f08026c;

    public static final int stop_browse = 0x7f08026d;

    public static final int stop_fullscreen = 0x7f08026e;

    public static final int stop_time = 0x7f08026f;

    public static final int storage = 0x7f080270;

    public static final int storage_layout = 0x7f080271;

    public static final int storage_name = 0x7f080272;

    public static final int storage_path = 0x7f080273;

    public static final int storage_progress = 0x7f080274;

    public static final int storage_size = 0x7f080275;

    public static final int stretch = 0x7f080276;

    public static final int sub_count = 0x7f080277;

    public static final int sub_title = 0x7f080278;

    public static final int submenuarrow = 0x7f080279;

    public static final int submit_area = 0x7f08027a;

    public static final int superior = 0x7f08027b;

    public static final int switch_aplayer = 0x7f08027c;

    public static final int switch_dkplayer = 0x7f08027d;

    public static final int sys_time = 0x7f08027e;

    public static final int tab = 0x7f08027f;

    public static final int tabMode = 0x7f080280;

    public static final int tablayout = 0x7f080281;

    /**
     * The tag_ names take entries 642 to 649 (0x282 to 0x289) in alphabetical order. Like every
     * field here, their top byte is 0x7f, so any of them meets View.setTag's check on key values.
     */
    public static final int tag_accessibility_actions = 0x7f080282;

    public static final int tag_accessibility_clickable_spans = 0x7f080283;

    public static final int tag_accessibility_heading = 0x7f080284;

    public static final int tag_accessibility_pane_title = 0x7f080285;

    public static final int tag_screen_reader_focusable = 0x7f080286;

    public static final int tag_transition_group = 0x7f080287;

    public static final int tag_unhandled_key_event_manager = 0x7f080288;

    public static final int tag_unhandled_key_listeners = 0x7f080289;

    public static final int task_action = 0x7f08028a;

    public static final int test = 0x7f08028b;

    public static final int test_checkbox_android_button_tint = 0x7f08028c;

    public static final int test_checkbox_app_button_tint = 0x7f08028d;

    public static final int test_radiobutton_android_button_tint = 0x7f08028e;

    public static final int test_radiobutton_app_button_tint = 0x7f08028f;

    /**
     * text is entry 656 (0x290). It is followed by text2 (0x291), then the camel-case textEnd to
     * textTop (0x292 to 0x296), then text_input_end_icon (0x297), and later textinput_counter
     * (0x29a). The order is digit < uppercase < '_' < lowercase.
     */
    public static final int text = 0x7f080290;

    public static final int text2 = 0x7f080291;

    public static final int textEnd = 0x7f080292;

    public static final int textSpacerNoButtons = 0x7f080293;

    public static final int textSpacerNoTitle = 0x7f080294;

    public static final int textStart = 0x7f080295;

    public static final int textTop = 0x7f080296;

    /**
     * The three text_input_ names, 0x297 to 0x299, come before the textinput_ names that start at
     * 0x29a. This is because the underscore (0x5f) sorts below 'i' (0x69), even though the names
     * look almost the same.
     */
    public static final int text_input_end_icon = 0x7f080297;

    public static final int text_input_error_icon = 0x7f080298;

    public static final int text_input_start_icon = 0x7f080299;

    public static final int textinput_counter = 0x7f08029a;

    public static final int textinput_error = 0x7f08029b;

    public static final int textinput_helper_text = 0x7f08029c;

    public static final int textinput_placeholder = 0x7f08029d;

    public static final int textinput_prefix_text = 0x7f08029e;

    public static final int textinput_suffix_text = 0x7f08029f;

    public static final int thumb = 0x7f0802a0;

    public static final int time = 0x7f0802a1;

    public static final int time_layout = 0x7f0802a2;

    public static final int tips = 0x7f0802a3;

    public static final int title = 0x7f0802a4;

    public static final int titleDividerNoCustom = 0x7f0802a5;

    public static final int title_container = 0x7f0802a6;

    public static final int title_template = 0x7f0802a7;

    public static final int toggle = 0x7f0802a8;

    public static final int toolbar = 0x7f0802a9;

    public static final int toolbar_title = 0x7f0802aa;

    public static final int top = 0x7f0802ab;

    public static final int topPanel = 0x7f0802ac;

    public static final int top_action = 0x7f0802ad;

    public static final int top_bar = 0x7f0802ae;

    public static final int total_time = 0x7f0802af;

    public static final int touch_outside = 0x7f0802b0;

    public static final int transitionToEnd = 0x7f0802b1;

    public static final int transitionToStart = 0x7f0802b2;

    public static final int transition_current_scene = 0x7f0802b3;

    public static final int transition_layout_save = 0x7f0802b4;

    public static final int transition_position = 0x7f0802b5;

    public static final int transition_scene_layoutid_cache = 0x7f0802b6;

    public static final int transition_transform = 0x7f0802b7;

    public static final int triangle = 0x7f0802b8;

    public static final int tv_cancel = 0x7f0802b9;

    public static final int tv_confirm = 0x7f0802ba;

    public static final int tv_content = 0x7f0802bb;

    public static final int tv_duration = 0x7f0802bc;

    public static final int tv_info = 0x7f0802bd;

    public static final int tv_pager_indicator = 0x7f0802be;

    public static final int tv_percent = 0x7f0802bf;

    public static final int tv_position = 0x7f0802c0;

    public static final int tv_prompt = 0x7f0802c1;

    public static final int tv_save = 0x7f0802c2;

    public static final int tv_tab_title = 0x7f0802c3;

    public static final int tv_text = 0x7f0802c4;

    public static final int tv_title = 0x7f0802c5;

    public static final int txt_dialog_tip = 0x7f0802c6;

    public static final int txt_dialog_title = 0x7f0802c7;

    public static final int txt_dialogx_button = 0x7f0802c8;

    public static final int txt_dialogx_menu_text = 0x7f0802c9;

    public static final int txt_dialogx_pop_text = 0x7f0802ca;

    public static final int txt_info = 0x7f0802cb;

    public static final int txt_input = 0x7f0802cc;

    /**
     * type_16_9 (0x2cd) comes before type_4_3 (0x2ce), because the text '1' sorts below '4'. The
     * names are then followed alphabetically by type_center_crop and the other lettered type_
     * names.
     */
    public static final int type_16_9 = 0x7f0802cd;

    public static final int type_4_3 = 0x7f0802ce;

    public static final int type_center_crop = 0x7f0802cf;

    public static final int type_default = 0x7f0802d0;

    public static final int type_match_parent = 0x7f0802d1;

    public static final int type_original = 0x7f0802d2;

    public static final int unchecked = 0x7f0802d3;

    public static final int uniform = 0x7f0802d4;

    public static final int unlabeled = 0x7f0802d5;

    public static final int up = 0x7f0802d6;

    public static final int url = 0x7f0802d7;

    public static final int usable_size = 0x7f0802d8;

    public static final int useLogo = 0x7f0802d9;

    public static final int v_back = 0x7f0802da;

    public static final int v_play = 0x7f0802db;

    public static final int v_play_large = 0x7f0802dc;

    public static final int v_play_thumb = 0x7f0802dd;

    public static final int v_player_lock = 0x7f0802de;

    public static final int v_rotate = 0x7f0802df;

    public static final int v_title = 0x7f0802e0;

    public static final int video_control_layout = 0x7f0802e1;

    public static final int video_radio = 0x7f0802e2;

    /**
     * viewPager is 0x7f0802e3, entry 739, and viewpager is 0x7f0802e7, entry 743. Between them sit
     * view_line, view_offset_helper and viewfinder_view, because '_' and 'f' sort above 'P' but
     * below 'p'.
     */
    public static final int viewPager = 0x7f0802e3;

    public static final int view_line = 0x7f0802e4;

    public static final int view_offset_helper = 0x7f0802e5;

    public static final int viewfinder_view = 0x7f0802e6;

    public static final int viewpager = 0x7f0802e7;

    public static final int visible = 0x7f0802e8;

    public static final int web_parent_layout_id = 0x7f0802e9;

    public static final int withText = 0x7f0802ea;

    public static final int withinBounds = 0x7f0802eb;

    public static final int wrap = 0x7f0802ec;

    public static final int wrap_content = 0x7f0802ed;

    /**
     * xpopup_divider (0x2ee) comes before xpopup_divider1 (0x2ef) and xpopup_divider2 (0x2f0). The
     * unsuffixed name is a prefix of the other two, so it sorts first.
     */
    public static final int xpopup_divider = 0x7f0802ee;

    public static final int xpopup_divider1 = 0x7f0802ef;

    public static final int xpopup_divider2 = 0x7f0802f0;

    public static final int year = 0x7f0802f1;

    /**
     * zero_corner_chip is the largest value, 0x7f0802f2, which is entry 754 and means 755 fields
     * in all. In decimal it is 2131231474, well below Integer.MAX_VALUE (2147483647), so every
     * value here is a positive int.
     */
    public static final int zero_corner_chip = 0x7f0802f2;

    /**
     * With this private constructor, code outside the class cannot create an instance. Only the
     * static fields are meant to be used.
     */
    private R$id() {
    }
}
