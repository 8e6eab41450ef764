package cz.obrirel.sbazar;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static final int fade_in = 0x7f01001c;
        public static final int fade_out = 0x7f01001d;
        public static final int slide_down = 0x7f010022;
        public static final int slide_in = 0x7f010023;
        public static final int slide_out = 0x7f010025;
        public static final int slide_up = 0x7f010027;
    }

    public static final class attr {
        private attr() {}

        public static final int allowNegativeNumbers = 0x7f040033;
        public static final int tabLayout = 0x7f040359;
        public static final int tabStripEnabled = 0x7f040364;
        public static final int tabStripLeft = 0x7f040365;
        public static final int tabStripRight = 0x7f040366;
    }

    public static final class color {
        private color() {}

        public static final int black = 0x7f06002b;
        public static final int color_accent = 0x7f06003f;
        public static final int color_snackbar_background = 0x7f060040;
        public static final int color_snackbar_text = 0x7f060041;
        public static final int dark_red = 0x7f06004d;
        public static final int green = 0x7f06007f;
        public static final int light_red = 0x7f060082;
        public static final int list_background = 0x7f060083;
        public static final int list_item_active = 0x7f060084;
        public static final int list_item_touch = 0x7f060085;
        public static final int login_bg = 0x7f060086;
        public static final int login_border = 0x7f060087;
        public static final int omg = 0x7f0600ed;
        public static final int pressed_ac_sbazar = 0x7f0600ee;
        public static final int promo_text_color = 0x7f0600f7;
        public static final int transparent = 0x7f06010d;
        public static final int white = 0x7f060114;
    }

    public static final class dimen {
        private dimen() {}

        public static final int TextSizeSmall = 0x7f070000;
        public static final int advert_detail_image_height = 0x7f070053;
        public static final int edit_mode_separator_height = 0x7f070095;
        public static final int footer_height = 0x7f070099;
        public static final int footer_separator = 0x7f07009a;
        public static final int image_height = 0x7f0700a2;
        public static final int promo_app_image_height = 0x7f070189;
        public static final int promo_banner_image_height = 0x7f07018a;
        public static final int small_image_height = 0x7f07018b;
        public static final int tab_host_default_height = 0x7f070190;
        public static final int vertical_offset_dropdown_calc = 0x7f07019b;
        public static final int vertical_offset_dropdown_search = 0x7f07019c;
    }

    public static final class drawable {
        private drawable() {}

        public static final int ab_background_textured_ac_sbazar = 0x7f080007;
        public static final int ab_bottom_solid_ac_sbazar = 0x7f080008;
        public static final int ab_solid_ac_sbazar = 0x7f080009;
        public static final int ab_stacked_solid_ac_sbazar = 0x7f08000a;
        public static final int ab_texture_tile_ac_sbazar = 0x7f08000b;
        public static final int ab_transparent_ac_sbazar = 0x7f08000c;
        public static final int abc_ic_search_api_holo_light = 0x7f08002d;
        public static final int activated_background_holo_light = 0x7f08005d;
        public static final int advert_background = 0x7f08005e;
        public static final int app_background = 0x7f08005f;
        public static final int arrow_enter = 0x7f080060;
        public static final int arrow_right = 0x7f080061;
        public static final int background = 0x7f080064;
        public static final int balon = 0x7f080065;
        public static final int border_box = 0x7f080069;
        public static final int bottom_gradient = 0x7f08006a;
        public static final int btn_cab_done_ac_sbazar = 0x7f08006b;
        public static final int btn_cab_done_default_ac_sbazar = 0x7f08006c;
        public static final int btn_cab_done_focused_ac_sbazar = 0x7f08006d;
        public static final int btn_cab_done_pressed_ac_sbazar = 0x7f08006e;
        public static final int btn_calc_func = 0x7f08006f;
        public static final int btn_check_holo_light = 0x7f080070;
        public static final int btn_check_off_disabled_focused_holo_light = 0x7f080071;
        public static final int btn_check_off_disabled_holo_light = 0x7f080072;
        public static final int btn_check_off_focused_holo_light = 0x7f080073;
        public static final int btn_check_off_holo_light = 0x7f080074;
        public static final int btn_check_off_pressed_holo_light = 0x7f080075;
        public static final int btn_check_on_disabled_focused_holo_light = 0x7f080076;
        public static final int btn_check_on_disabled_holo_light = 0x7f080077;
        public static final int btn_check_on_focused_holo_light = 0x7f080078;
        public static final int btn_check_on_holo_light = 0x7f080079;
        public static final int btn_check_on_pressed_holo_light = 0x7f08007a;
        public static final int btn_clc_insert = 0x7f08007f;
        public static final int btn_clc_insert_pressed = 0x7f080080;
        public static final int btn_clc_number = 0x7f080081;
        public static final int btn_clc_number_pressed = 0x7f080082;
        public static final int btn_default_disabled_focused_holo_light = 0x7f080083;
        public static final int btn_default_disabled_holo_light = 0x7f080084;
        public static final int btn_default_focused_holo_light = 0x7f080085;
        public static final int btn_default_holo_light = 0x7f080086;
        public static final int btn_default_normal_holo_light = 0x7f080087;
        public static final int btn_default_pressed_holo_light = 0x7f080088;
        public static final int btn_radio_holo_light = 0x7f080089;
        public static final int btn_radio_off_disabled_focused_holo_light = 0x7f08008a;
        public static final int btn_radio_off_disabled_holo_light = 0x7f08008b;
        public static final int btn_radio_off_focused_holo_light = 0x7f08008c;
        public static final int btn_radio_off_holo_light = 0x7f08008d;
        public static final int btn_radio_off_pressed_holo_light = 0x7f08008f;
        public static final int btn_radio_on_disabled_focused_holo_light = 0x7f080091;
        public static final int btn_radio_on_disabled_holo_light = 0x7f080092;
        public static final int btn_radio_on_focused_holo_light = 0x7f080093;
        public static final int btn_radio_on_holo_light = 0x7f080094;
        public static final int btn_radio_on_pressed_holo_light = 0x7f080096;
        public static final int btn_rating_star_off_focused_holo_light = 0x7f080098;
        public static final int btn_rating_star_off_normal_holo_light = 0x7f080099;
        public static final int btn_rating_star_off_pressed_holo_light = 0x7f08009a;
        public static final int btn_rating_star_on_focused_holo_light = 0x7f08009b;
        public static final int btn_rating_star_on_normal_holo_light = 0x7f08009c;
        public static final int btn_rating_star_on_pressed_holo_light = 0x7f08009d;
        public static final int btn_toggle_holo_light = 0x7f08009e;
        public static final int btn_toggle_off_disabled_focused_holo_light = 0x7f08009f;
        public static final int btn_toggle_off_disabled_holo_light = 0x7f0800a0;
        public static final int btn_toggle_off_focused_holo_light = 0x7f0800a1;
        public static final int btn_toggle_off_normal_holo_light = 0x7f0800a2;
        public static final int btn_toggle_off_pressed_holo_light = 0x7f0800a3;
        public static final int btn_toggle_on_disabled_focused_holo_light = 0x7f0800a4;
        public static final int btn_toggle_on_disabled_holo_light = 0x7f0800a5;
        public static final int btn_toggle_on_focused_holo_light = 0x7f0800a6;
        public static final int btn_toggle_on_normal_holo_light = 0x7f0800a7;
        public static final int btn_toggle_on_pressed_holo_light = 0x7f0800a8;
        public static final int btn_transparent_normal = 0x7f0800a9;
        public static final int btn_transparent_pressed = 0x7f0800aa;
        public static final int button = 0x7f0800ab;
        public static final int button_grey = 0x7f0800ac;
        public static final int button_grey_pressed = 0x7f0800ad;
        public static final int button_pressed = 0x7f0800ae;
        public static final int cab_background_bottom_ac_sbazar = 0x7f0800af;
        public static final int cab_background_top_ac_sbazar = 0x7f0800b0;
        public static final int camera_crop_height = 0x7f0800b1;
        public static final int camera_crop_width = 0x7f0800b2;
        public static final int cara = 0x7f0800b3;
        public static final int cenovka = 0x7f0800b4;
        public static final int close2 = 0x7f0800b5;
        public static final int content_save = 0x7f0800c9;
        public static final int edit_text_holo_light = 0x7f0800d0;
        public static final int fajfka = 0x7f0800d1;
        public static final int fastscroll_thumb_default_holo = 0x7f0800d2;
        public static final int fastscroll_thumb_holo = 0x7f0800d3;
        public static final int fastscroll_thumb_pressed_holo = 0x7f0800d4;
        public static final int gradient_background = 0x7f0800d7;
        public static final int hambac = 0x7f0800d8;
        public static final int ic_action_action_search = 0x7f0800d9;
        public static final int ic_action_content_new = 0x7f0800da;
        public static final int ic_action_content_new_event = 0x7f0800db;
        public static final int ic_action_content_new_picture = 0x7f0800dc;
        public static final int ic_action_content_remove = 0x7f0800dd;
        public static final int ic_action_device_access_camera = 0x7f0800de;
        public static final int ic_action_device_access_mic = 0x7f0800df;
        public static final int ic_action_images_rotate_left = 0x7f0800e0;
        public static final int ic_action_images_rotate_right = 0x7f0800e1;
        public static final int ic_action_rating_important = 0x7f0800e2;
        public static final int ic_action_rating_not_important = 0x7f0800e3;
        public static final int ic_action_social_share = 0x7f0800e4;
        public static final int ic_cat_0901_personal = 0x7f0800ee;
        public static final int ic_cat_1204_tools = 0x7f0800ef;
        public static final int ic_cat_1502_cleaning = 0x7f0800f0;
        public static final int ic_launcher_sbazar = 0x7f0800f5;
        public static final int ic_navigation_drawer = 0x7f0800fc;
        public static final int ic_oth_camera = 0x7f0800fd;
        public static final int ic_oth_delete = 0x7f0800fe;
        public static final int ic_oth_delete_dark = 0x7f0800ff;
        public static final int ic_oth_gallery = 0x7f080100;
        public static final int ic_oth_rotate_left = 0x7f080101;
        public static final int ic_oth_rotate_right = 0x7f080102;
        public static final int ic_remove = 0x7f080105;
        public static final int ico_plus = 0x7f080109;
        public static final int img = 0x7f08010a;
        public static final int indicator_autocrop = 0x7f08010b;
        public static final int item_background_holo_light = 0x7f08010c;
        public static final int list_activated_holo = 0x7f08010d;
        public static final int list_focused_ac_sbazar = 0x7f08010e;
        public static final int list_focused_holo = 0x7f08010f;
        public static final int list_longpressed_holo = 0x7f080110;
        public static final int list_pressed_holo_light = 0x7f080111;
        public static final int list_selector_background = 0x7f080112;
        public static final int list_selector_background_transition_holo_light = 0x7f080113;
        public static final int list_selector_disabled_holo_light = 0x7f080114;
        public static final int list_selector_holo_light = 0x7f080115;
        public static final int loginclose = 0x7f080117;
        public static final int logo = 0x7f080118;
        public static final int main_list_divider = 0x7f080119;
        public static final int menu_dropdown_panel_ac_sbazar = 0x7f080124;
        public static final int navigation_next_item = 0x7f08012f;
        public static final int no_adverts_box = 0x7f080130;
        public static final int numberpicker_selection_divider = 0x7f08013e;
        public static final int pes_bez_internetu_a_zakazany_uzivatel = 0x7f08013f;
        public static final int pes_neco_se_rozbilo = 0x7f080140;
        public static final int pes_ulozeno = 0x7f080141;
        public static final int pin_validation_background = 0x7f080142;
        public static final int pressed_background_ac_sbazar = 0x7f080143;
        public static final int progress_bg_ac_sbazar = 0x7f080144;
        public static final int progress_bg_holo_light = 0x7f080145;
        public static final int progress_horizontal_ac_sbazar = 0x7f080146;
        public static final int progress_horizontal_holo_light = 0x7f080147;
        public static final int progress_indeterminate_horizontal_holo_light = 0x7f080148;
        public static final int progress_primary_ac_sbazar = 0x7f080149;
        public static final int progress_primary_holo_light = 0x7f08014a;
        public static final int progress_secondary_ac_sbazar = 0x7f08014b;
        public static final int progress_secondary_holo_light = 0x7f08014c;
        public static final int progressbar_indeterminate_holo1 = 0x7f08014d;
        public static final int progressbar_indeterminate_holo2 = 0x7f08014e;
        public static final int progressbar_indeterminate_holo3 = 0x7f08014f;
        public static final int progressbar_indeterminate_holo4 = 0x7f080150;
        public static final int progressbar_indeterminate_holo5 = 0x7f080151;
        public static final int progressbar_indeterminate_holo6 = 0x7f080152;
        public static final int progressbar_indeterminate_holo7 = 0x7f080153;
        public static final int progressbar_indeterminate_holo8 = 0x7f080154;
        public static final int rate_star_big_half_holo_light = 0x7f080155;
        public static final int rate_star_big_off_holo_light = 0x7f080156;
        public static final int rate_star_big_on_holo_light = 0x7f080157;
        public static final int rate_star_small_half_holo_light = 0x7f080158;
        public static final int rate_star_small_off_holo_light = 0x7f080159;
        public static final int rate_star_small_on_holo_light = 0x7f08015a;
        public static final int ratingbar_full_empty_holo_light = 0x7f08015b;
        public static final int ratingbar_full_filled_holo_light = 0x7f08015c;
        public static final int ratingbar_full_holo_light = 0x7f08015d;
        public static final int ratingbar_holo_light = 0x7f08015e;
        public static final int ratingbar_small_holo_light = 0x7f08015f;
        public static final int remove_photo = 0x7f080160;
        public static final int reply_form_background = 0x7f080161;
        public static final int scrubber_control_disabled_holo = 0x7f080162;
        public static final int scrubber_control_focused_holo = 0x7f080163;
        public static final int scrubber_control_normal_holo = 0x7f080164;
        public static final int scrubber_control_pressed_holo = 0x7f080165;
        public static final int scrubber_control_selector_holo_light = 0x7f080166;
        public static final int scrubber_primary_holo = 0x7f080167;
        public static final int scrubber_progress_horizontal_holo_light = 0x7f080168;
        public static final int scrubber_secondary_holo = 0x7f080169;
        public static final int scrubber_track_holo_light = 0x7f08016a;
        public static final int selectable_background_ac_sbazar = 0x7f08016b;
        public static final int selector_grey_button = 0x7f08016c;
        public static final int selector_transparent_button = 0x7f08016d;
        public static final int sliding_menu_divider = 0x7f08016e;
        public static final int sliding_menu_list_separator = 0x7f08016f;
        public static final int spinner_ab_default_ac_sbazar = 0x7f080170;
        public static final int spinner_ab_disabled_ac_sbazar = 0x7f080171;
        public static final int spinner_ab_focused_ac_sbazar = 0x7f080172;
        public static final int spinner_ab_pressed_ac_sbazar = 0x7f080173;
        public static final int spinner_background_ab_ac_sbazar = 0x7f080174;
        public static final int spinner_background_holo_light = 0x7f080175;
        public static final int spinner_default_holo_light = 0x7f080176;
        public static final int spinner_disabled_holo_light = 0x7f080177;
        public static final int spinner_focused_holo_light = 0x7f080178;
        public static final int spinner_pressed_holo_light = 0x7f080179;
        public static final int switch_bg_disabled_holo_light = 0x7f08017a;
        public static final int switch_bg_focused_holo_light = 0x7f08017b;
        public static final int switch_bg_holo_light = 0x7f08017c;
        public static final int switch_thumb_activated_holo_light = 0x7f08017d;
        public static final int switch_thumb_disabled_holo_light = 0x7f08017e;
        public static final int switch_thumb_holo_light = 0x7f08017f;
        public static final int switch_thumb_pressed_holo_light = 0x7f080180;
        public static final int switch_track_holo_light = 0x7f080181;
        public static final int tab_indicator_ab_ac_sbazar = 0x7f080182;
        public static final int tab_indicator_holo = 0x7f080183;
        public static final int tab_selected_ac_sbazar = 0x7f080184;
        public static final int tab_selected_focused_ac_sbazar = 0x7f080185;
        public static final int tab_selected_focused_holo = 0x7f080186;
        public static final int tab_selected_holo = 0x7f080187;
        public static final int tab_selected_pressed_ac_sbazar = 0x7f080188;
        public static final int tab_selected_pressed_holo = 0x7f080189;
        public static final int tab_unselected_ac_sbazar = 0x7f08018a;
        public static final int tab_unselected_focused_ac_sbazar = 0x7f08018b;
        public static final int tab_unselected_focused_holo = 0x7f08018c;
        public static final int tab_unselected_holo = 0x7f08018d;
        public static final int tab_unselected_pressed_ac_sbazar = 0x7f08018e;
        public static final int tab_unselected_pressed_holo = 0x7f08018f;
        public static final int textfield_activated_holo_light = 0x7f080192;
        public static final int textfield_default_holo_light = 0x7f080193;
        public static final int textfield_disabled_focused_holo_light = 0x7f080194;
        public static final int textfield_disabled_holo_light = 0x7f080195;
        public static final int textfield_focused_holo_light = 0x7f080196;
        public static final int tlapka = 0x7f080197;
        public static final int user_form_background = 0x7f08019a;
    }

    public static final class id {
        private id() {}

        public static final int accountAvatar = 0x7f090030;
        public static final int accountName = 0x7f090033;
        public static final int acquire_location = 0x7f090035;
        public static final int action_share = 0x7f09004e;
        public static final int activeAccount = 0x7f090051;
        public static final int arrow = 0x7f090067;
        public static final int back = 0x7f09006e;
        public static final int background = 0x7f09006f;
        public static final int bazarek = 0x7f090072;
        public static final int breadcrumb = 0x7f09007c;
        public static final int button = 0x7f090082;
        public static final int button_refresh = 0x7f090084;
        public static final int button_select_region = 0x7f090085;
        public static final int buttons = 0x7f090086;
        public static final int calc = 0x7f090088;
        public static final int call = 0x7f090089;
        public static final int camera = 0x7f09008b;
        public static final int cancel = 0x7f09008c;
        public static final int category = 0x7f090090;
        public static final int cheapest = 0x7f090097;
        public static final int close = 0x7f0900a5;
        public static final int contact_name = 0x7f0900ae;
        public static final int date = 0x7f0900be;
        public static final int date_text = 0x7f0900c0;
        public static final int delete = 0x7f0900c5;
        public static final int discard = 0x7f0900d6;
        public static final int drawer_layout = 0x7f0900e0;
        public static final int edit = 0x7f0900e6;
        public static final int edit_mode_layout = 0x7f0900e7;
        public static final int emailSend = 0x7f0900eb;
        public static final int fajfka = 0x7f0900f7;
        public static final int filtering = 0x7f0900fc;
        public static final int gallery = 0x7f090104;
        public static final int gallery_linear = 0x7f090105;
        public static final int gallery_pager = 0x7f090106;
        public static final int gradient = 0x7f09010a;
        public static final int gridlayout = 0x7f09010d;
        public static final int icon = 0x7f09011b;
        public static final int image = 0x7f090121;
        public static final int image_envelope = 0x7f090123;
        public static final int image_layout = 0x7f090124;
        public static final int image_next_text = 0x7f090125;
        public static final int imagedetail = 0x7f090126;
        public static final int images = 0x7f090127;
        public static final int imageview = 0x7f090128;
        public static final int img_envelope = 0x7f090129;
        public static final int info_stripe = 0x7f09012d;
        public static final int info_text = 0x7f09012e;
        public static final int layout = 0x7f09013a;
        public static final int left_drawer = 0x7f09013d;
        public static final int list = 0x7f090143;
        public static final int ll_edit_form = 0x7f090146;
        public static final int load_next = 0x7f090147;
        public static final int loader = 0x7f090148;
        public static final int location = 0x7f09014a;
        public static final int magic_selected_category = 0x7f09014f;
        public static final int main = 0x7f090150;
        public static final int main_container = 0x7f090152;
        public static final int main_list = 0x7f090153;
        public static final int menu_save = 0x7f09016b;
        public static final int menu_search = 0x7f09016c;
        public static final int mobil = 0x7f090170;
        public static final int mostexpensive = 0x7f090177;
        public static final int newest = 0x7f090195;
        public static final int next = 0x7f090196;
        public static final int next_adverts = 0x7f090197;
        public static final int no_internet_snackbar = 0x7f09019a;
        public static final int no_other_adverts = 0x7f09019b;
        public static final int nootheritem = 0x7f09019d;
        public static final int phone_label = 0x7f0901b8;
        public static final int photo_delete = 0x7f0901b9;
        public static final int photo_overlay = 0x7f0901ba;
        public static final int pincode = 0x7f0901bc;
        public static final int position = 0x7f0901be;
        public static final int price = 0x7f0901c1;
        public static final int price_sign = 0x7f0901c2;
        public static final int price_value = 0x7f0901c3;
        public static final int progress = 0x7f0901c4;
        public static final int promo_placeholder = 0x7f0901c8;
        public static final int publish = 0x7f0901c9;
        public static final int recipient = 0x7f0901cc;
        public static final int region = 0x7f0901ce;
        public static final int region_selected = 0x7f0901cf;
        public static final int responsebutton = 0x7f0901d2;
        public static final int responsebuttonCancel = 0x7f0901d3;
        public static final int responseemail = 0x7f0901d4;
        public static final int responsetext = 0x7f0901d5;
        public static final int root_view = 0x7f0901dc;
        public static final int rotateLeft = 0x7f0901dd;
        public static final int rotateRight = 0x7f0901de;
        public static final int save = 0x7f0901e1;
        public static final int saveBazarek = 0x7f0901e2;
        public static final int saveUrl = 0x7f0901e3;
        public static final int secondaryProgress = 0x7f0901f8;
        public static final int send = 0x7f0901fc;
        public static final int share = 0x7f0901fd;
        public static final int showMobile = 0x7f090203;
        public static final int small_image_container = 0x7f09020a;
        public static final int snackbarButton = 0x7f09020b;
        public static final int snackbarMessage = 0x7f09020c;
        public static final int sorting = 0x7f090211;
        public static final int suggest_town = 0x7f09022b;
        public static final int text = 0x7f09023f;
        public static final int text_email = 0x7f090247;
        public static final int text_layout = 0x7f09024b;
        public static final int text_sell_for = 0x7f09024c;
        public static final int title = 0x7f090254;
        public static final int top = 0x7f09025a;
        public static final int toppedImg = 0x7f09025c;
        public static final int town = 0x7f09025e;
        public static final int unfinished = 0x7f09026a;
        public static final int unfinished_text_2 = 0x7f09026b;
        public static final int url = 0x7f09026f;
        public static final int userName = 0x7f090272;
        public static final int user_search_text = 0x7f090273;
        public static final int view_animator = 0x7f090276;
        public static final int viewpager = 0x7f09027d;
        public static final int viewpager_edit_form = 0x7f09027e;
    }

    public static final class integer {
        private integer() {}

        public static final int public_card_text_lines_count = 0x7f0a0014;
        public static final int public_cards_per_page = 0x7f0a0015;
        public static final int resolution = 0x7f0a0016;
    }

    public static final class layout {
        private layout() {}

        public static final int actionbar_spinner = 0x7f0c001d;
        public static final int actionbar_spinner_dropdown = 0x7f0c001e;
        public static final int advert_detail = 0x7f0c0020;
        public static final int advert_detail_next_photo = 0x7f0c0021;
        public static final int advert_detail_photo = 0x7f0c0022;
        public static final int calculator_dropdown = 0x7f0c0025;
        public static final int calculator_view = 0x7f0c0026;
        public static final int category_header = 0x7f0c0027;
        public static final int categorylist = 0x7f0c0028;
        public static final int categorylistview = 0x7f0c0029;
        public static final int create_advert_fragment = 0x7f0c002a;
        public static final int create_advert_fragment_page = 0x7f0c002b;
        public static final int create_advert_fragment_page_scroll = 0x7f0c002c;
        public static final int cropimage = 0x7f0c002d;
        public static final int drawer_list_item = 0x7f0c0042;
        public static final int edit_advert_fragment = 0x7f0c0043;
        public static final int edit_form_advert = 0x7f0c0044;
        public static final int edit_form_category = 0x7f0c0045;
        public static final int edit_form_profile = 0x7f0c0046;
        public static final int filtering = 0x7f0c0047;
        public static final int footer = 0x7f0c0048;
        public static final int gallery_activity = 0x7f0c004a;
        public static final int gallery_grid_activity = 0x7f0c004b;
        public static final int gallery_grid_item_view = 0x7f0c004c;
        public static final int gallery_item_view = 0x7f0c004d;
        public static final int header_acquire_location = 0x7f0c004e;
        public static final int header_select_region = 0x7f0c004f;
        public static final int image_with_loader = 0x7f0c0050;
        public static final int layout_advert_snackbar = 0x7f0c0053;
        public static final int list_fragment = 0x7f0c0058;
        public static final int main = 0x7f0c0059;
        public static final int message_fragment = 0x7f0c0068;
        public static final int no_adverts_info = 0x7f0c0085;
        public static final int no_public_adverts_info = 0x7f0c0086;
        public static final int photolistview = 0x7f0c0096;
        public static final int pin_validation_activity = 0x7f0c0097;
        public static final int private_advert_card = 0x7f0c0098;
        public static final int promo_card = 0x7f0c0099;
        public static final int public_advert_card = 0x7f0c009a;
        public static final int public_list_fragment = 0x7f0c009b;
        public static final int regionslistview = 0x7f0c009c;
        public static final int reply_form = 0x7f0c009d;
        public static final int select_category = 0x7f0c009e;
        public static final int select_region = 0x7f0c00a2;
        public static final int sorting = 0x7f0c00a3;
        public static final int suggestion_dropdown_layout = 0x7f0c00a4;
        public static final int suggestion_town = 0x7f0c00a5;
        public static final int tab_indicator_holo = 0x7f0c00a7;
        public static final int user_form = 0x7f0c00b6;
        public static final int user_fragment = 0x7f0c00b7;
        public static final int widget_user_avatar = 0x7f0c00b8;
    }

    public static final class menu {
        private menu() {}

        public static final int advert_detail = 0x7f0d0000;
        public static final int edit_menu = 0x7f0d0001;
        public static final int public_list_menu = 0x7f0d0002;
        public static final int save_menu = 0x7f0d0003;
    }

    public static final class mipmap {
        private mipmap() {}

        public static final int ic_launcher_background = 0x7f0e0000;
        public static final int ic_launcher_foreground = 0x7f0e0001;
        public static final int ic_launcher_sbazar = 0x7f0e0002;
        public static final int ic_launcher_sbazar_round = 0x7f0e0003;
    }

    public static final class plurals {
        private plurals() {}

        public static final int next_photos = 0x7f0f0001;
        public static final int private_advert_status_msg_suffix = 0x7f0f0002;
    }

    public static final class string {
        private string() {}

        public static final int account_type = 0x7f11001b;
        public static final int ad_edit = 0x7f11001c;
        public static final int ad_inserted = 0x7f11001d;
        public static final int advert_hard_disable = 0x7f11001f;
        public static final int advert_not_yet_finished = 0x7f110020;
        public static final int advert_soft_disable = 0x7f110021;
        public static final int all = 0x7f110022;
        public static final int all_categories = 0x7f110023;
        public static final int all_cr = 0x7f110024;
        public static final int app_name = 0x7f110026;
        public static final int attempts_depleted = 0x7f110028;
        public static final int back = 0x7f110029;
        public static final int back_to_ads = 0x7f11002a;
        public static final int back_to_detail = 0x7f11002b;
        public static final int back_to_edit = 0x7f11002c;
        public static final int back_to_list = 0x7f11002d;
        public static final int bad_email_format = 0x7f11002e;
        public static final int bad_phone_format = 0x7f11002f;
        public static final int bazaar_name = 0x7f110030;
        public static final int bazar_url = 0x7f110031;
        public static final int call = 0x7f110034;
        public static final int call2 = 0x7f110035;
        public static final int call_not_available = 0x7f110036;
        public static final int cancel = 0x7f11003e;
        public static final int cannot_share_unpublished = 0x7f11003f;
        public static final int cell_phone = 0x7f110040;
        public static final int change = 0x7f110041;
        public static final int change_ads_url = 0x7f110042;
        public static final int change_name = 0x7f110043;
        public static final int change_url = 0x7f110044;
        public static final int cheapest_first = 0x7f110048;
        public static final int check_char_count = 0x7f110049;
        public static final int check_pin = 0x7f11004a;
        public static final int check_title_char_count_3 = 0x7f11004b;
        public static final int check_title_char_count_50 = 0x7f11004c;
        public static final int choose_category = 0x7f11004e;
        public static final int close = 0x7f110050;
        public static final int com_google_firebase_crashlytics_mapping_file_id = 0x7f110053;
        public static final int communicating_with_server = 0x7f110066;
        public static final int confused = 0x7f110067;
        public static final int continue_ = 0x7f110068;
        public static final int could_not_delete_picture = 0x7f11006b;
        public static final int create_adv = 0x7f11006c;
        public static final int create_adv_choose_catgory = 0x7f11006d;
        public static final int create_adv_contact = 0x7f11006e;
        public static final int create_adv_no_internet = 0x7f11006f;
        public static final int create_adv_no_internet_save_unfinished = 0x7f110070;
        public static final int deal = 0x7f110071;
        public static final int default_web_client_id = 0x7f110074;
        public static final int delete = 0x7f110075;
        public static final int deleting_ad = 0x7f110076;
        public static final int deleting_picture = 0x7f110077;
        public static final int dialog_cancel = 0x7f110078;
        public static final int dialog_delete = 0x7f110079;
        public static final int dialog_warning = 0x7f11007e;
        public static final int dialog_warning_photo_delete = 0x7f11007f;
        public static final int downloading_ad_detail = 0x7f110080;
        public static final int draft = 0x7f110081;
        public static final int edit_adv_description_hint = 0x7f110083;
        public static final int edit_no_connection = 0x7f110084;
        public static final int email_already_verified = 0x7f110085;
        public static final int email_for_replies = 0x7f110086;
        public static final int email_pin_not_validated_yet = 0x7f110087;
        public static final int email_verified = 0x7f110088;
        public static final int empty_number = 0x7f110089;
        public static final int enter_ad_text = 0x7f11008a;
        public static final int enter_ad_title = 0x7f11008b;
        public static final int enter_correct_email = 0x7f11008c;
        public static final int enter_email_pin = 0x7f11008d;
        public static final int enter_price = 0x7f11008e;
        public static final int enter_sms_pin = 0x7f11008f;
        public static final int enter_text = 0x7f110090;
        public static final int error_deleting_ad = 0x7f110091;
        public static final int error_saving = 0x7f110093;
        public static final int error_sending = 0x7f110094;
        public static final int error_verifying_email = 0x7f110095;
        public static final int error_verifying_phone = 0x7f110096;
        public static final int expensive_first = 0x7f110097;
        public static final int favorites_first = 0x7f11009e;
        public static final int finding_out = 0x7f11009f;
        public static final int finish = 0x7f1100a0;
        public static final int firebase_database_url = 0x7f1100a1;
        public static final int free = 0x7f1100a2;
        public static final int from = 0x7f1100a3;
        public static final int gcm_defaultSenderId = 0x7f1100a4;
        public static final int get_code = 0x7f1100a5;
        public static final int get_profile_error = 0x7f1100a6;
        public static final int give_away = 0x7f1100a7;
        public static final int google_api_key = 0x7f1100a8;
        public static final int google_app_id = 0x7f1100a9;
        public static final int google_crash_reporting_api_key = 0x7f1100aa;
        public static final int google_storage_bucket = 0x7f1100ab;
        public static final int kc = 0x7f1100b1;
        public static final int load_next = 0x7f1100b3;
        public static final int loading = 0x7f1100b4;
        public static final int location_not_found = 0x7f1100b5;
        public static final int log_in = 0x7f1100b6;
        public static final int looking_for_location = 0x7f1100be;
        public static final int menu = 0x7f110106;
        public static final int message = 0x7f110107;
        public static final int message_sent = 0x7f110108;
        public static final int my_mail = 0x7f11012c;
        public static final int new_adv = 0x7f11012f;
        public static final int newest_first = 0x7f110130;
        public static final int next = 0x7f110131;
        public static final int next_adv = 0x7f110132;
        public static final int next_adv_no = 0x7f110133;
        public static final int no_ads_found = 0x7f110134;
        public static final int no_category_chosen = 0x7f110135;
        public static final int no_connectivity = 0x7f110136;
        public static final int no_email_entered = 0x7f110137;
        public static final int no_location_permission = 0x7f110138;
        public static final int no_more_ads = 0x7f110139;
        public static final int no_phone_entered = 0x7f11013a;
        public static final int no_town_entered = 0x7f11013b;
        public static final int not_found = 0x7f11013c;
        public static final int not_yet_chosen = 0x7f11013e;
        public static final int off = 0x7f11013f;
        public static final int on = 0x7f110140;
        public static final int open = 0x7f110141;
        public static final int phone_already_verified = 0x7f110147;
        public static final int phone_verified = 0x7f110148;
        public static final int photo_missing = 0x7f110149;
        public static final int photo_processing_info = 0x7f11014a;
        public static final int photo_upload_fail = 0x7f11014b;
        public static final int photo_upload_info = 0x7f11014c;
        public static final int pin_not_validated_yet = 0x7f11014d;
        public static final int pin_sent = 0x7f11014e;
        public static final int pin_sent_short = 0x7f11014f;
        public static final int pin_wrong = 0x7f110150;
        public static final int place_where_i_am = 0x7f110151;
        public static final int private_adv = 0x7f110152;
        public static final int private_advert_status_msg_show = 0x7f110153;
        public static final int profile = 0x7f110154;
        public static final int project_id = 0x7f110155;
        public static final int public_adv = 0x7f110156;
        public static final int publish = 0x7f110157;
        public static final int publish_problem_short = 0x7f110158;
        public static final int published = 0x7f110159;
        public static final int published_fail = 0x7f11015a;
        public static final int publishing_ad = 0x7f11015b;
        public static final int publishing_problem = 0x7f11015c;
        public static final int really_delete_ad = 0x7f11015f;
        public static final int really_delete_photo = 0x7f110160;
        public static final int recommended_first = 0x7f110161;
        public static final int reply_to_ads = 0x7f110164;
        public static final int respond = 0x7f110165;
        public static final int save = 0x7f110166;
        public static final int saving = 0x7f110167;
        public static final int search = 0x7f110168;
        public static final int see_ad = 0x7f11016a;
        public static final int select_region = 0x7f11016b;
        public static final int sell_for = 0x7f11016d;
        public static final int send = 0x7f11016e;
        public static final int send_message_to_vendor = 0x7f11016f;
        public static final int send_sms = 0x7f110170;
        public static final int sending_message = 0x7f110171;
        public static final int share = 0x7f110172;
        public static final int show_phone_number = 0x7f110173;
        public static final int something_went_wrong = 0x7f110174;
        public static final int specify_category = 0x7f110175;
        public static final int sznauth_redirect_protocol = 0x7f11017d;
        public static final int to = 0x7f110182;
        public static final int to_take = 0x7f110183;
        public static final int town = 0x7f110186;
        public static final int try_again = 0x7f110187;
        public static final int unpublish = 0x7f11018a;
        public static final int unpublished = 0x7f11018b;
        public static final int unpublished_fail = 0x7f11018c;
        public static final int uploading_photos = 0x7f11018d;
        public static final int url = 0x7f11018e;
        public static final int url_hint = 0x7f11018f;
        public static final int use_this_category = 0x7f110190;
        public static final int waiting_for_email_confirmation = 0x7f110191;
        public static final int warning = 0x7f110192;
        public static final int was_changed = 0x7f110193;
        public static final int watched_first = 0x7f110194;
        public static final int what_are_you_looking_for = 0x7f110195;
        public static final int word_recognize = 0x7f110196;
        public static final int working = 0x7f110197;
        public static final int working_dots = 0x7f110198;
        public static final int wrong_mail_format = 0x7f110199;
        public static final int wrong_phone_format = 0x7f11019a;
        public static final int you_have_no_ads = 0x7f11019b;
        public static final int account_unauthorized_sbazar = 0x7f11019c;
    }

    public static final class style {
        private style() {}

        public static final int ActionBarTabStyle_Ac_sbazar = 0x7f120002;
        public static final int ActionBar_Solid_Ac_sbazar = 0x7f120000;
        public static final int ActionBar_Transparent_Ac_sbazar = 0x7f120001;
        public static final int ActionButton_CloseMode_Ac_sbazar = 0x7f120003;
        public static final int AdvertDetailButton = 0x7f120004;
        public static final int AutoCompleteTextViewsbazar = 0x7f12000d;
        public static final int Buttonsbazar = 0x7f1200e8;
        public static final int CardButton = 0x7f1200e9;
        public static final int CheckBoxsbazar = 0x7f1200ed;
        public static final int DropDownListView_Ac_sbazar = 0x7f1200ef;
        public static final int DropDownNav_Ac_sbazar = 0x7f1200f0;
        public static final int EditTextsbazar = 0x7f1200f1;
        public static final int ImageButtonsbazar = 0x7f1200f6;
        public static final int ListViewsbazar = 0x7f1200f8;
        public static final int ListViewsbazar_White = 0x7f1200f9;
        public static final int PopupMenu_Ac_sbazar = 0x7f120112;
        public static final int ProgressBar_Ac_sbazar = 0x7f120113;
        public static final int ProgressBarsbazar = 0x7f120114;
        public static final int RadioButtonsbazar = 0x7f120115;
        public static final int SeekBarsbazar = 0x7f120129;
        public static final int SnackBar = 0x7f12013f;
        public static final int SnackBarButton = 0x7f120140;
        public static final int SnackBarMessage = 0x7f120141;
        public static final int SpinnerDropDownItemsbazar = 0x7f120142;
        public static final int SpinnerItemsbazar = 0x7f120143;
        public static final int Spinnersbazar = 0x7f120144;
        public static final int Spinnersbazar_DropDown = 0x7f120145;
        public static final int TabTextsbazar = 0x7f12014e;
        public static final int TabWidgetsbazar = 0x7f12014f;
        public static final int Tabsbazar = 0x7f120150;
        public static final int TextSnackbar = 0x7f1201b5;
        public static final int Theme_Ac_sbazar = 0x7f1201b6;
        public static final int Theme_Ac_sbazar_Widget = 0x7f1201b7;
        public static final int TransparentActivity = 0x7f120237;
        public static final int TransparentButton = 0x7f120238;
        public static final int TransparentButton_Location = 0x7f120239;
        public static final int sbazar = 0x7f120304;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] EditTextWithCalculator = { 0x7f040033 };
        public static final int EditTextWithCalculator_allowNegativeNumbers = 0;
        public static final int[] TabWidget = { 0x7f040359, 0x7f040364, 0x7f040365, 0x7f040366 };
        public static final int TabWidget_tabLayout = 0;
        public static final int TabWidget_tabStripEnabled = 1;
        public static final int TabWidget_tabStripLeft = 2;
        public static final int TabWidget_tabStripRight = 3;
    }

    public static final class xml {
        private xml() {}

        public static final int provider_paths = 0x7f140004;
        public static final int search = 0x7f140005;
        public static final int szn_authenticator = 0x7f14000b;
    }
}
