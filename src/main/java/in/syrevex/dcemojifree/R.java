package in.syrevex.dcemojifree;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int about_us = 2131165304;
        public static int app_icon = 2131165307;
        public static int bg_shadow_grey = 2131165310;
        public static int bg_shadow_white = 2131165311;
        public static int crown = 2131165339;
        public static int dc_emoji_icon_white = 2131165340;
        public static int default_image = 2131165341;
        public static int discord_white_60 = 2131165347;
        public static int dotted_border = 2131165348;
        public static int emoji_preview = 2131165349;
        public static int ic_add_outline_white = 2131165352;
        public static int ic_brightness_1_white = 2131165354;
        public static int ic_category_chip = 2131165361;
        public static int ic_chevron_right_white = 2131165362;
        public static int ic_dot_online = 2131165365;
        public static int ic_email = 2131165366;
        public static int ic_group_white = 2131165367;
        public static int ic_info_outline_80 = 2131165368;
        public static int ic_launcher_background = 2131165370;
        public static int ic_launcher_foreground = 2131165371;
        public static int ic_pack_preview = 2131165379;
        public static int ic_refresh_white = 2131165380;
        public static int ic_search = 2131165381;
        public static int icon = 2131165383;
        public static int img_dot = 2131165384;
        public static int menu = 2131165406;
        public static int moon = 2131165407;
        public static int no_internet = 2131165446;
        public static int progress_icon = 2131165460;
        public static int rate_us = 2131165461;
        public static int sample_banner = 2131165462;
        public static int sample_logo = 2131165463;
        public static int server_banner_stroke = 2131165464;
        public static int splash_2 = 2131165465;
        public static int splash_screen = 2131165466;
        public static int sun = 2131165467;
        public static int tutorial = 2131165471;

        private drawable() {
        }
    }

    public static final class color {
        public static int bg_category_chip_dark = 2131034145;
        public static int bg_category_chip_light = 2131034146;
        public static int bg_primary_chip_dark = 2131034147;
        public static int bg_primary_chip_light = 2131034148;
        public static int colorAccent = 2131034167;
        public static int colorControlHighlight = 2131034168;
        public static int colorControlNormal = 2131034169;
        public static int colorPrimary = 2131034170;
        public static int colorPrimaryDark = 2131034171;
        public static int stroke_category_chip_dark = 2131034898;
        public static int stroke_category_chip_light = 2131034899;
        public static int stroke_primary_chip_dark = 2131034900;
        public static int stroke_primary_chip_light = 2131034901;
        public static int txt_category_chip_dark = 2131034910;
        public static int txt_category_chip_light = 2131034911;
        public static int txt_primary_chip_dark = 2131034912;
        public static int txt_primary_chip_light = 2131034913;

        private color() {
        }
    }

    public static final class string {
        public static int app_name = 2131689500;
        public static int drawer_close = 2131689579;
        public static int drawer_open = 2131689580;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131755019;
        public static int AppTheme_AppBarOverlay = 2131755020;
        public static int AppTheme_FullScreen = 2131755021;
        public static int AppTheme_PopupOverlay = 2131755022;
        public static int Theme_DCEmoji = 2131755560;
        public static int txt_category_chip_dark = 2131756133;
        public static int txt_category_chip_light = 2131756134;
        public static int txt_primary_chip_dark = 2131756135;
        public static int txt_primary_chip_light = 2131756136;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;

        private xml() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;

        private mipmap() {
        }
    }

    public static final class integer {
        public static int google_play_services_version = 2131296264;

        private integer() {
        }
    }

    public static final class layout {
        public static int _drawer_home = 2131427328;
        public static int about_us = 2131427357;
        public static int debug = 2131427362;
        public static int discord_server = 2131427378;
        public static int emoji = 2131427379;
        public static int emoji_download = 2131427380;
        public static int emojis_in_pack = 2131427381;
        public static int home = 2131427382;
        public static int item_chip_category = 2131427385;
        public static int main = 2131427391;
        public static int no_internet = 2131427438;
        public static int pack_list = 2131427445;
        public static int packs = 2131427446;
        public static int primary_chip_category = 2131427447;
        public static int remove_ads = 2131427448;

        private layout() {
        }
    }

    public static final class id {
        public static int _app_bar = 2131230734;
        public static int _coordinator = 2131230735;
        public static int _drawer = 2131230736;
        public static int _nav_view = 2131230737;
        public static int _toolbar = 2131230738;
        public static int btn_join = 2131230822;
        public static int button_download = 2131230824;
        public static int button_share = 2131230825;
        public static int button_ta = 2131230826;
        public static int cardview1 = 2131230828;
        public static int cardview_bg = 2131230829;
        public static int cardview_category = 2131230830;
        public static int cardview_logo = 2131230831;
        public static int chipgroup_categories = 2131230841;
        public static int collapsingtoolbar = 2131230849;
        public static int download_zip = 2131230885;
        public static int drawer = 2131230892;
        public static int edittext_search = 2131230900;
        public static int header_title = 2131230936;
        public static int hscroll_categories = 2131230943;
        public static int imageview = 2131230951;
        public static int imageview1 = 2131230952;
        public static int imageview2 = 2131230953;
        public static int imageview_au = 2131230954;
        public static int imageview_crown = 2131230955;
        public static int imageview_emoji = 2131230956;
        public static int imageview_ra = 2131230957;
        public static int imageview_re = 2131230958;
        public static int imageview_ru = 2131230959;
        public static int imageview_se = 2131230960;
        public static int imageview_tu = 2131230961;
        public static int img_banner = 2131230962;
        public static int img_dot = 2131230963;
        public static int img_e1 = 2131230964;
        public static int img_e10 = 2131230965;
        public static int img_e2 = 2131230966;
        public static int img_e3 = 2131230967;
        public static int img_e4 = 2131230968;
        public static int img_e5 = 2131230969;
        public static int img_e6 = 2131230970;
        public static int img_e7 = 2131230971;
        public static int img_e8 = 2131230972;
        public static int img_e9 = 2131230973;
        public static int img_grad = 2131230974;
        public static int img_info = 2131230975;
        public static int img_logo = 2131230976;
        public static int img_online_dot = 2131230977;
        public static int img_search = 2131230978;
        public static int linear1 = 2131230998;
        public static int linear2 = 2131230999;
        public static int linear3 = 2131231000;
        public static int linear4 = 2131231001;
        public static int linear_about = 2131231002;
        public static int linear_ad = 2131231003;
        public static int linear_background = 2131231004;
        public static int linear_bg = 2131231005;
        public static int linear_categories = 2131231006;
        public static int linear_emoji = 2131231007;
        public static int linear_emojis = 2131231008;
        public static int linear_footer = 2131231009;
        public static int linear_handle = 2131231010;
        public static int linear_header = 2131231011;
        public static int linear_logo_border = 2131231012;
        public static int linear_main = 2131231013;
        public static int linear_members = 2131231014;
        public static int linear_rateus = 2131231015;
        public static int linear_refresh_emoji = 2131231016;
        public static int linear_remove_ads = 2131231017;
        public static int linear_row1 = 2131231018;
        public static int linear_row_2 = 2131231019;
        public static int linear_search = 2131231020;
        public static int linear_submit_emoji = 2131231021;
        public static int linear_toolbar = 2131231022;
        public static int linear_tutorial = 2131231023;
        public static int lottie1 = 2131231026;
        public static int mode_toggle = 2131231056;
        public static int recyclerview_cpreview = 2131231141;
        public static int recyclerview_emojis = 2131231142;
        public static int recyclerview_packs = 2131231143;
        public static int recyclerview_preview = 2131231144;
        public static int recyclerview_servers = 2131231145;
        public static int relative_bg = 2131231146;
        public static int textview1 = 2131231243;
        public static int textview_au = 2131231244;
        public static int textview_count = 2131231245;
        public static int textview_description = 2131231246;
        public static int textview_ra = 2131231247;
        public static int textview_re = 2131231248;
        public static int textview_ru = 2131231249;
        public static int textview_se = 2131231250;
        public static int textview_ta = 2131231251;
        public static int textview_title = 2131231252;
        public static int textview_tu = 2131231253;
        public static int textview_username = 2131231254;
        public static int txt_ad = 2131231271;
        public static int txt_app_description = 2131231272;
        public static int txt_app_name = 2131231273;
        public static int txt_app_publisher = 2131231274;
        public static int txt_contact_us = 2131231275;
        public static int txt_description = 2131231276;
        public static int txt_divider = 2131231277;
        public static int txt_online = 2131231278;
        public static int txt_privacy_policy = 2131231279;
        public static int txt_title = 2131231280;
        public static int txt_total = 2131231281;
        public static int vscroll = 2131231294;

        private id() {
        }
    }
}
