package com.zalratec.files.all.type.rtf;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 2131034145;
        public static int colorAccent = 2131034164;
        public static int colorPrimary = 2131034165;
        public static int colorPrimaryDark = 2131034166;
        public static int inputBackground = 2131034226;
        public static int pdf_color = 2131034883;
        public static int received = 2131034892;
        public static int sent = 2131034899;
        public static int status_bar_color = 2131034900;
        public static int textBackground = 2131034907;
        public static int text_color = 2131034908;
        public static int white = 2131034911;
        public static int xlsx_color = 2131034912;

        private color() {
        }
    }

    public static final class drawable {
        public static int african = 2131165307;
        public static int arabic = 2131165308;
        public static int bar = 2131165311;
        public static int baseline_language_24 = 2131165312;
        public static int bold = 2131165313;
        public static int box = 2131165314;
        public static int broken_image = 2131165315;
        public static int btnlangoffice = 2131165324;
        public static int bullets = 2131165325;
        public static int center_align = 2131165326;
        public static int chinese = 2131165327;
        public static int circular_button = 2131165328;
        public static int decreaseindent = 2131165348;
        public static int drawer_open_close = 2131165354;
        public static int endalign = 2131165355;
        public static int english = 2131165356;
        public static int exitrtf = 2131165357;
        public static int font = 2131165358;
        public static int format_color = 2131165359;
        public static int format_color_fill = 2131165360;
        public static int format_size = 2131165361;
        public static int french = 2131165362;
        public static int german = 2131165363;
        public static int hindi = 2131165366;
        public static int ic_baseline_privacy_tip_24 = 2131165368;
        public static int ic_dot = 2131165379;
        public static int ic_edit = 2131165380;
        public static int ic_launcher_background = 2131165382;
        public static int ic_launcher_foreground = 2131165383;
        public static int icon = 2131165392;
        public static int increaseindent = 2131165393;
        public static int italic = 2131165395;
        public static int italy = 2131165396;
        public static int mainbtn = 2131165408;
        public static int message_received = 2131165419;
        public static int message_sent = 2131165420;
        public static int mic_ic = 2131165421;
        public static int numberinglist = 2131165473;
        public static int outline_send_white_24dp = 2131165476;
        public static int pdf = 2131165477;
        public static int pdff = 2131165478;
        public static int persian = 2131165479;
        public static int place_holder = 2131165480;
        public static int redo = 2131165481;
        public static int rounded_corner = 2131165482;
        public static int rtf = 2131165483;
        public static int rtfback = 2131165484;
        public static int rtff = 2131165485;
        public static int russia = 2131165486;
        public static int search_bar_border = 2131165487;
        public static int share = 2131165488;
        public static int shareapp = 2131165489;
        public static int sharertf = 2131165490;
        public static int skeleton_shape = 2131165491;
        public static int spanish = 2131165492;
        public static int splashbg = 2131165493;
        public static int splashbtn = 2131165494;
        public static int splashlogo = 2131165495;
        public static int startalign = 2131165496;
        public static int strikethrough = 2131165497;
        public static int subscript = 2131165498;
        public static int superscript = 2131165499;
        public static int table_cell_border = 2131165500;
        public static int table_cell_border_2 = 2131165501;
        public static int table_header_border = 2131165502;
        public static int table_row_number_border = 2131165503;
        public static int turkey = 2131165507;
        public static int txt = 2131165508;
        public static int txtt = 2131165509;
        public static int underline = 2131165510;
        public static int undo = 2131165511;
        public static int usa = 2131165512;
        public static int xls = 2131165514;
        public static int xlss = 2131165515;
        public static int xlsx = 2131165516;
        public static int zoomin = 2131165517;
        public static int zoomout = 2131165518;

        private drawable() {
        }
    }

    public static final class id {
        public static int action_align_center = 2131230775;
        public static int action_align_left = 2131230776;
        public static int action_align_right = 2131230777;
        public static int action_bg_color = 2131230785;
        public static int action_bold = 2131230786;
        public static int action_bullet = 2131230787;
        public static int action_edit = 2131230791;
        public static int action_font_family = 2131230792;
        public static int action_font_size = 2131230793;
        public static int action_indent = 2131230795;
        public static int action_italic = 2131230796;
        public static int action_numbered = 2131230802;
        public static int action_outdent = 2131230803;
        public static int action_redo = 2131230804;
        public static int action_save = 2131230805;
        public static int action_strikethrough = 2131230806;
        public static int action_subscript = 2131230807;
        public static int action_superscript = 2131230808;
        public static int action_text_color = 2131230810;
        public static int action_underline = 2131230811;
        public static int action_undo = 2131230812;
        public static int adView = 2131230815;
        public static int adView1 = 2131230816;
        public static int adView2 = 2131230817;
        public static int adView4 = 2131230818;
        public static int adView5 = 2131230819;
        public static int adView6 = 2131230820;
        public static int adView7 = 2131230821;
        public static int afrikaans = 2131230825;
        public static int allow = 2131230832;
        public static int arabic = 2131230840;
        public static int asda = 2131230843;
        public static int bottomAppBar = 2131230856;
        public static int btnZoomIn = 2131230868;
        public static int btnZoomOut = 2131230869;
        public static int chines = 2131230886;
        public static int custom_toolbar = 2131230912;
        public static int drawer = 2131230943;
        public static int drawer_layout = 2131230944;
        public static int editor = 2131230953;
        public static int editor_container = 2131230954;
        public static int english = 2131230959;
        public static int exit = 2131230963;
        public static int fabEdit = 2131230967;
        public static int franch = 2131230983;
        public static int german = 2131230986;
        public static int hindi = 2131231002;
        public static int imageView = 2131231015;
        public static int imageViewOptions = 2131231016;
        public static int italy = 2131231024;
        public static int l = 2131231028;
        public static int language = 2131231030;
        public static int linearmain = 2131231040;
        public static int load = 2131231043;
        public static int mainLayout = 2131231045;
        public static int nav_view = 2131231105;
        public static int option_delete = 2131231144;
        public static int option_rename = 2131231145;
        public static int option_share = 2131231146;
        public static int pdf = 2131231159;
        public static int popmenu = 2131231163;
        public static int privacypolicy = 2131231167;
        public static int progressBar = 2131231168;
        public static int recyclerViewFiles = 2131231174;
        public static int rtf = 2131231183;
        public static int russia = 2131231184;
        public static int s = 2131231185;
        public static int s1 = 2131231186;
        public static int s2 = 2131231187;
        public static int searchBar = 2131231198;
        public static int share = 2131231212;
        public static int shareapp = 2131231213;
        public static int showAdButton = 2131231217;
        public static int skeleton_loader = 2131231222;
        public static int spanish = 2131231233;
        public static int textView = 2131231277;
        public static int textViewFileDate = 2131231278;
        public static int textViewFileName = 2131231279;
        public static int textViewFileSize = 2131231280;
        public static int timer = 2131231291;
        public static int top = 2131231296;
        public static int toper = 2131231298;
        public static int toperall = 2131231299;
        public static int turkey = 2131231312;
        public static int txt = 2131231313;
        public static int view = 2131231321;
        public static int viewPager = 2131231322;
        public static int xlsx = 2131231341;
        public static int zoomageView = 2131231342;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_all_files = 2131427356;
        public static int activity_excel_reader = 2131427357;
        public static int activity_home_screen = 2131427358;
        public static int activity_pdf_reader = 2131427359;
        public static int activity_permissiion = 2131427360;
        public static int activity_rtf_screen = 2131427361;
        public static int activity_txt_reader = 2131427362;
        public static int all_files_list = 2131427364;
        public static int changelang = 2131427367;
        public static int custom_dialog = 2131427368;
        public static int draw_head = 2131427386;
        public static int draw_internal = 2131427387;
        public static int drawer_with_navigation = 2131427388;
        public static int page_item = 2131427450;
        public static int splash = 2131427455;

        private layout() {
        }
    }

    public static final class menu {
        public static int activity_drawer__my_drawer = 2131558400;
        public static int editor_menu = 2131558401;
        public static int file_options_menu = 2131558402;

        private menu() {
        }
    }

    public static final class string {
        public static int Allow_access_to_manage_all_files_ = 2131689472;
        public static int Change_language = 2131689473;
        public static int Delete = 2131689474;
        public static int Exit = 2131689475;
        public static int Loading_______ = 2131689476;
        public static int Permission_Requried = 2131689477;
        public static int Privacy_Policy = 2131689478;
        public static int Rename = 2131689479;
        public static int Search_files = 2131689480;
        public static int Search_in_files = 2131689481;
        public static int Share = 2131689482;
        public static int To_read_and_edit_documents_on_your_device_please_allow_Text_Viewer_to_access_all_your_files_ = 2131689483;
        public static int app_name = 2131689512;
        public static int change_language = 2131689527;
        public static int doc_viewer = 2131689551;
        public static int navigation_drawer_close = 2131689666;
        public static int navigation_drawer_open = 2131689667;
        public static int pdf_viewer = 2131689684;
        public static int rtf_viewer = 2131689685;
        public static int tell_you_friend = 2131689700;
        public static int text_viewer = 2131689701;
        public static int xlsx_viewer = 2131689703;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131755019;
        public static int Base_Theme_Doc_reader = 2131755098;
        public static int Base_Theme_rtf_reader = 2131755130;
        public static int EditorActionButton = 2131755301;
        public static int NoActionBar = 2131755322;
        public static int Theme_rtf_reader = 2131755642;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131886080;
        public static int data_extraction_rules = 2131886081;
        public static int provider_paths = 2131886084;

        private xml() {
        }
    }
}
