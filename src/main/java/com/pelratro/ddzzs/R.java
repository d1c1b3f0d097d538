package com.pelratro.ddzzs;

public final class R {
    private R() {}

    public static final class array {
        private array() {}

        public static int game = 2130903040;
        public static int game_list = 2130903041;
        public static int game_modes = 2130903042;
    }

    public static final class color {
        private color() {}

        public static int background_color = 2131099677;
        public static int black = 2131099682;
        public static int foreground_color = 2131099739;
        public static int golden_color = 2131099742;
        public static int gray = 2131099743;
        public static int half_main_color = 2131099744;
        public static int highlight_color = 2131099745;
        public static int light_gray = 2131099748;
        public static int link_color = 2131099749;
        public static int main_color = 2131100163;
        public static int purple_200 = 2131100385;
        public static int purple_500 = 2131100386;
        public static int purple_700 = 2131100387;
        public static int red = 2131100388;
        public static int teal_200 = 2131100401;
        public static int teal_700 = 2131100402;
        public static int trans = 2131100405;
        public static int white = 2131100406;
        public static int yellow = 2131100407;
    }

    public static final class dimen {
        private dimen() {}

        public static int activity_horizontal_margin = 2131165265;
        public static int activity_vertical_margin = 2131165266;
        public static int fragment_horizontal_margin = 2131165333;
        public static int fragment_vertical_margin = 2131165334;
    }

    public static final class drawable {
        private drawable() {}

        public static int account_golden = 2131230840;
        public static int arrow = 2131230841;
        public static int baseline_account_box_24 = 2131230844;
        public static int baseline_refresh_24 = 2131230845;
        public static int baseline_settings_24 = 2131230846;
        public static int border_background = 2131230847;
        public static int compact_button_bg = 2131230856;
        public static int default_game_logo = 2131230857;
        public static int divider_vertical = 2131230863;
        public static int float_text_underline = 2131230864;
        public static int goods_background_normal = 2131230865;
        public static int goods_background_selected = 2131230866;
        public static int hlddz_app_sample = 2131230867;
        public static int hlddz_logo = 2131230868;
        public static int hlddz_mini_sample = 2131230869;
        public static int ic_dashboard_black_24dp = 2131230873;
        public static int ic_home_black_24dp = 2131230874;
        public static int ic_launcher_background = 2131230876;
        public static int ic_launcher_foreground = 2131230877;
        public static int ic_notifications_black_24dp = 2131230885;
        public static int jjddz_app_sample = 2131230887;
        public static int jjddz_mini_logo = 2131230888;
        public static int jjddz_mini_sample = 2131230889;
        public static int red_dot = 2131230962;
        public static int ripple_effect = 2131230963;
        public static int round_button = 2131230964;
        public static int rounded_bg = 2131230965;
        public static int sample_selector = 2131230966;
        public static int setting_btn = 2131230967;
        public static int standard_logo = 2131230968;
        public static int step = 2131230969;
        public static int text_underline = 2131230971;
        public static int time_golden = 2131230972;
        public static int try_golden = 2131230975;
        public static int vip_fill = 2131230976;
        public static int vip_fill_golden = 2131230977;
        public static int wlddz_app_logo = 2131230978;
        public static int wlddz_app_sample = 2131230979;
        public static int wlddz_mini_logo = 2131230980;
        public static int wlddz_mini_sample = 2131230981;
        public static int wlddz_mini_test = 2131230982;
    }

    public static final class id {
        private id() {}

        public static int account_fragment = 2131296304;
        public static int account_tv = 2131296305;
        public static int allow_move_switch = 2131296333;
        public static int backTv = 2131296349;
        public static int beianTv = 2131296354;
        public static int bottom_cards_tv = 2131296358;
        public static int btn_10 = 2131296363;
        public static int btn_2 = 2131296364;
        public static int btn_3 = 2131296365;
        public static int btn_4 = 2131296366;
        public static int btn_5 = 2131296367;
        public static int btn_6 = 2131296368;
        public static int btn_7 = 2131296369;
        public static int btn_8 = 2131296370;
        public static int btn_9 = 2131296371;
        public static int btn_a = 2131296372;
        public static int btn_agree = 2131296373;
        public static int btn_d = 2131296374;
        public static int btn_disagree = 2131296375;
        public static int btn_j = 2131296376;
        public static int btn_k = 2131296377;
        public static int btn_landlord_is_down = 2131296378;
        public static int btn_landlord_is_self = 2131296379;
        public static int btn_landlord_is_up = 2131296380;
        public static int btn_q = 2131296381;
        public static int btn_x = 2131296382;
        public static int buy_btn = 2131296384;
        public static int card2CountTv = 2131296388;
        public static int card2LabelTv = 2131296389;
        public static int card3CountTv = 2131296390;
        public static int card3LabelTv = 2131296391;
        public static int card4CountTv = 2131296392;
        public static int card4LabelTv = 2131296393;
        public static int card5CountTv = 2131296394;
        public static int card5LabelTv = 2131296395;
        public static int card6CountTv = 2131296396;
        public static int card6LabelTv = 2131296397;
        public static int card7CountTv = 2131296398;
        public static int card7LabelTv = 2131296399;
        public static int card8CountTv = 2131296400;
        public static int card8LabelTv = 2131296401;
        public static int card9CountTv = 2131296402;
        public static int card9LabelTv = 2131296403;
        public static int cardACountTv = 2131296404;
        public static int cardALabelTv = 2131296405;
        public static int cardBCountTv = 2131296406;
        public static int cardBLabelTv = 2131296407;
        public static int cardJCountTv = 2131296408;
        public static int cardJLabelTv = 2131296409;
        public static int cardKCountTv = 2131296410;
        public static int cardKLabelTv = 2131296411;
        public static int cardQCountTv = 2131296412;
        public static int cardQLabelTv = 2131296413;
        public static int cardSCountTv = 2131296414;
        public static int cardSLabelTv = 2131296415;
        public static int cardTCountTv = 2131296416;
        public static int cardTLabelTv = 2131296417;
        public static int card_order_group = 2131296418;
        public static int cards_input = 2131296419;
        public static int checkUpdateBtn = 2131296429;
        public static int clear_tv = 2131296435;
        public static int closeAccountTv = 2131296439;
        public static int contactTv = 2131296445;
        public static int container = 2131296446;
        public static int copyrightTv = 2131296452;
        public static int customServiceBtn = 2131296459;
        public static int debug_log_switch = 2131296463;
        public static int diagnoseTv = 2131296475;
        public static int diagnosticStatusTv = 2131296476;
        public static int download_progress = 2131296485;
        public static int due_time_layout = 2131296495;
        public static int due_time_tv = 2131296496;
        public static int expire_tv = 2131296512;
        public static int feedbackEt = 2131296514;
        public static int forgetPswTv = 2131296528;
        public static int game_gridview = 2131296533;
        public static int game_name_tv = 2131296534;
        public static int game_spinner = 2131296535;
        public static int get_verify_code_btn = 2131296536;
        public static int goods_gv = 2131296540;
        public static int helpBtn = 2131296547;
        public static int hideImageView = 2131296548;
        public static int hideTv = 2131296549;
        public static int historyBackTv = 2131296551;
        public static int historyDownTv = 2131296552;
        public static int historyMeTv = 2131296553;
        public static int historyTv = 2131296554;
        public static int historyUpTv = 2131296555;
        public static int history_layout = 2131296556;
        public static int home_fragment = 2131296559;
        public static int icon = 2131296562;
        public static int landscape_layout = 2131296579;
        public static int learnBtn = 2131296581;
        public static int learn_btn = 2131296582;
        public static int leftCardsLayout = 2131296584;
        public static int left_count_layout = 2131296586;
        public static int left_count_tv = 2131296587;
        public static int licenseTv = 2131296589;
        public static int loading = 2131296595;
        public static int login = 2131296597;
        public static int login_fragment = 2131296598;
        public static int login_navigation = 2131296599;
        public static int login_to_register = 2131296600;
        public static int login_to_reset = 2131296601;
        public static int logoutButton = 2131296602;
        public static int main_layout = 2131296605;
        public static int manual_layout = 2131296606;
        public static int mobile_navigation = 2131296635;
        public static int moreSettingBtn = 2131296642;
        public static int name = 2131296668;
        public static int name_tv = 2131296669;
        public static int nav_host_fragment_activity_login = 2131296671;
        public static int nav_host_fragment_activity_main = 2131296672;
        public static int nav_view = 2131296674;
        public static int password = 2131296721;
        public static int percent_tv = 2131296727;
        public static int phoneEditText = 2131296728;
        public static int portraitLayout = 2131296730;
        public static int price_layout = 2131296734;
        public static int price_tv = 2131296735;
        public static int privacyCheckBox = 2131296736;
        public static int privacyLayout = 2131296737;
        public static int privacyPolicyTv = 2131296738;
        public static int pswAgainEditText = 2131296741;
        public static int pswEditText = 2131296742;
        public static int radio_order_asc = 2131296744;
        public static int radio_order_desc = 2131296745;
        public static int referenceLayout = 2131296748;
        public static int referenceTv = 2131296749;
        public static int registerButton = 2131296750;
        public static int registerTv = 2131296751;
        public static int register_fragment = 2131296752;
        public static int remark_tv = 2131296753;
        public static int resetButton = 2131296755;
        public static int resetTv = 2131296756;
        public static int reset_fragment = 2131296757;
        public static int role_selection_layout = 2131296763;
        public static int role_selection_title_tv = 2131296764;
        public static int sample_image = 2131296768;
        public static int screenshot_view = 2131296774;
        public static int see_sample = 2131296790;
        public static int settings_fragment = 2131296794;
        public static int size_tv = 2131296802;
        public static int startButton = 2131296826;
        public static int suggestCards = 2131296836;
        public static int suggestLabel = 2131296837;
        public static int sv_agreement = 2131296839;
        public static int tipsTv = 2131296872;
        public static int titleTv = 2131296875;
        public static int training_history = 2131296881;
        public static int tv_content = 2131296890;
        public static int updateBadge = 2131296895;
        public static int upload_btn = 2131296896;
        public static int userLicenseTv = 2131296898;
        public static int username = 2131296899;
        public static int verifyCodeEditText = 2131296900;
        public static int version_tv = 2131296901;
        public static int vipNoticeTv = 2131296909;
        public static int vip_tv = 2131296910;
        public static int webView = 2131296913;
    }

    public static final class layout {
        private layout() {}

        public static int activity_login = 2131492892;
        public static int activity_main = 2131492893;
        public static int activity_more_setting = 2131492894;
        public static int activity_web = 2131492895;
        public static int dialog_agreement = 2131492912;
        public static int dialog_loading = 2131492913;
        public static int dialog_sample = 2131492914;
        public static int fragment_account = 2131492915;
        public static int fragment_home = 2131492916;
        public static int fragment_login = 2131492917;
        public static int fragment_register = 2131492918;
        public static int fragment_reset = 2131492919;
        public static int fragment_settings = 2131492920;
        public static int goods_item = 2131492921;
        public static int layout_download = 2131492922;
        public static int layout_feedback = 2131492923;
        public static int layout_float = 2131492924;
        public static int layout_game = 2131492925;
        public static int layout_pay_dialog_title = 2131492926;
        public static int spinner_game = 2131492987;
        public static int train_activity = 2131492989;
        public static int train_record = 2131492990;
    }

    public static final class menu {
        private menu() {}

        public static int bottom_nav_menu = 2131623936;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131689472;
        public static int ic_launcher_round = 2131689473;
        public static int logo = 2131689474;
        public static int logo_round = 2131689475;
    }

    public static final class navigation {
        private navigation() {}

        public static int login_navigation = 2131755008;
        public static int main_navigation = 2131755009;
    }

    public static final class string {
        private string() {}

        public static int action_cards = 2131886107;
        public static int action_sign_in = 2131886108;
        public static int action_sign_in_short = 2131886109;
        public static int allow_move_setting = 2131886113;
        public static int app_name = 2131886115;
        public static int back = 2131886117;
        public static int back_to_app = 2131886118;
        public static int beiancode = 2131886119;
        public static int capture = 2131886126;
        public static int card_order_asc = 2131886127;
        public static int card_order_desc = 2131886128;
        public static int card_order_setting = 2131886129;
        public static int check_update = 2131886133;
        public static int click_to_get = 2131886135;
        public static int close_account = 2131886136;
        public static int confirm = 2131886137;
        public static int connect_service = 2131886138;
        public static int contact = 2131886139;
        public static int copyright = 2131886140;
        public static int custom_service = 2131886141;
        public static int debug_log_desc = 2131886142;
        public static int debug_log_setting = 2131886143;
        public static int feedback = 2131886150;
        public static int float_tips = 2131886151;
        public static int forget_password = 2131886152;
        public static int game_mode = 2131886153;
        public static int hello_blank_fragment = 2131886154;
        public static int hide = 2131886155;
        public static int history = 2131886157;
        public static int history_title = 2131886158;
        public static int invalid_password = 2131886160;
        public static int invalid_username = 2131886161;
        public static int invalid_verify_code = 2131886162;
        public static int learn = 2131886164;
        public static int left_cards = 2131886165;
        public static int loading = 2131886166;
        public static int login = 2131886167;
        public static int login_failed = 2131886168;
        public static int logout = 2131886169;
        public static int mirror_image = 2131886208;
        public static int more_setting = 2131886209;
        public static int new_password = 2131886274;
        public static int password = 2131886275;
        public static int password_again = 2131886276;
        public static int password_not_equal = 2131886277;
        public static int pay_not_available = 2131886283;
        public static int phone = 2131886284;
        public static int player_down = 2131886285;
        public static int player_me = 2131886286;
        public static int player_up = 2131886287;
        public static int please_select = 2131886288;
        public static int portrait_tips = 2131886289;
        public static int privacy_policy = 2131886290;
        public static int prompt_email = 2131886291;
        public static int prompt_password = 2131886292;
        public static int read_and_agree = 2131886293;
        public static int register = 2131886294;
        public static int reset = 2131886295;
        public static int reset_psw = 2131886296;
        public static int select_pay_type = 2131886301;
        public static int share_app = 2131886302;
        public static int split_char = 2131886305;
        public static int start = 2131886306;
        public static int step1 = 2131886308;
        public static int step2 = 2131886309;
        public static int step3 = 2131886310;
        public static int step4 = 2131886311;
        public static int step5_1 = 2131886312;
        public static int step5_2 = 2131886313;
        public static int suggest_cards = 2131886314;
        public static int takeSample = 2131886315;
        public static int title_account = 2131886316;
        public static int title_home = 2131886317;
        public static int title_login = 2131886318;
        public static int title_register = 2131886319;
        public static int title_settings = 2131886320;
        public static int title_verify = 2131886321;
        public static int token_file_key = 2131886322;
        public static int token_key = 2131886323;
        public static int use_help = 2131886324;
        public static int user_agreement_content = 2131886325;
        public static int user_license = 2131886326;
        public static int verify_code_hint = 2131886327;
        public static int vip_license = 2131886328;
        public static int waiting_start = 2131886329;
        public static int welcome = 2131886330;
    }

    public static final class style {
        private style() {}

        public static int CardCountTextStyle = 2131951903;
        public static int CardTextStyle = 2131951904;
        public static int CompactButtonStyle = 2131951908;
        public static int CompactTextStyle = 2131951909;
        public static int FixedMiddleSizeTextStyle = 2131951910;
        public static int FixedSmallSizeTextStyle = 2131951911;
        public static int Theme_Ddzzs = 2131952167;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 2132082688;
        public static int data_extraction_rules = 2132082689;
        public static int file_paths = 2132082690;
    }
}
