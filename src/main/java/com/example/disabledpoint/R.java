package com.example.disabledpoint;

public final class R {

    private R() {
    }

    public static final class color {
        private color() {}

        public static int black = 2131034145;
        public static int colorPrimary = 2131034160;

        public static int colorPrimaryDark = 2131034161;
        public static int gray = 2131034219;
        public static int ic_launcher_background = 2131034222;
        public static int orange = 2131034876;
        public static int purple_200 = 2131034885;
        public static int purple_500 = 2131034886;
        public static int purple_700 = 2131034887;
        public static int teal_200 = 2131034900;
        public static int teal_500 = 2131034901;
        public static int teal_700 = 2131034902;
        public static int teal_800 = 2131034903;
        public static int white = 2131034908;
    }

    public static final class drawable {
        private drawable() {}

        public static int baseline_person_add_24 = 2131165306;
        public static int baseline_sos_24 = 2131165307;
        public static int circle_white = 2131165316;
        public static int fondo1 = 2131165341;
        public static int ic_accesos = 2131165344;
        public static int ic_accessibility = 2131165345;
        public static int ic_agreements = 2131165346;
        public static int ic_arrow_down = 2131165348;
        public static int ic_benefits = 2131165349;
        public static int ic_changepass = 2131165356;
        public static int ic_clear = 2131165357;
        public static int ic_close_sesion = 2131165360;
        public static int ic_gender = 2131165361;
        public static int ic_home = 2131165362;
        public static int ic_info = 2131165363;
        public static int ic_launcher_background = 2131165365;
        public static int ic_launcher_foreground = 2131165366;
        public static int ic_login = 2131165367;
        public static int ic_lugares = 2131165368;
        public static int ic_mail = 2131165372;
        public static int ic_menu = 2131165373;
        public static int ic_menu_camera = 2131165374;
        public static int ic_menu_gallery = 2131165375;
        public static int ic_menu_slideshow = 2131165376;
        public static int ic_mic = 2131165377;
        public static int ic_news = 2131165382;
        public static int ic_person = 2131165383;
        public static int ic_person_id = 2131165384;
        public static int ic_phone_emergency = 2131165385;
        public static int ic_reconocimiento = 2131165386;
        public static int ic_search = 2131165387;
        public static int ic_settings = 2131165389;
        public static int ic_share_place = 2131165390;
        public static int ic_sos_modern = 2131165391;
        public static int ic_speaker_24 = 2131165392;
        public static int ic_text_decrease = 2131165393;
        public static int ic_text_increase = 2131165394;
        public static int ic_update = 2131165395;
        public static int icono = 2131165396;
        public static int icono1 = 2131165397;
        public static int icono2 = 2131165398;
        public static int icono3 = 2131165399;
        public static int menu_icon_square = 2131165421;
        public static int rectangle_white = 2131165473;
        public static int rounded_button = 2131165474;
        public static int side_nav_bar = 2131165475;
        public static int spinner_background = 2131165476;
        public static int toolbar_gradient = 2131165478;
    }

    public static final class id {
        private id() {}

        public static int RegisterButton = 2131230727;
        public static int action_convenios = 2131230782;
        public static int action_search = 2131230790;
        public static int btnCapture = 2131230828;
        public static int btnShowNotification = 2131230829;
        public static int btn_aumentar_texto = 2131230830;
        public static int btn_disminuir_texto = 2131230831;
        public static int changePassButton = 2131230845;
        public static int drawer_layout = 2131230904;
        public static int emailEditText = 2131230914;
        public static int emergencyNumberEditText = 2131230916;
        public static int enviarButton = 2131230921;
        public static int fab_lectura = 2131230926;
        public static int home_toolbar = 2131230961;
        public static int icon1 = 2131230966;
        public static int icon1_text = 2131230967;
        public static int icon2 = 2131230968;
        public static int icon2_text = 2131230969;
        public static int icon3 = 2131230970;
        public static int icon3_text = 2131230971;
        public static int icon4 = 2131230972;
        public static int icon4_text = 2131230973;
        public static int icon5 = 2131230974;
        public static int icon5_text = 2131230975;
        public static int icon6 = 2131230976;
        public static int icon6_text = 2131230977;
        public static int icon8 = 2131230978;
        public static int icon8_text = 2131230979;
        public static int icon_grid = 2131230980;
        public static int imageView = 2131230987;
        public static int imageView2 = 2131230988;
        public static int linearbox = 2131231010;
        public static int loginButton = 2131231014;
        public static int mobile_navigation = 2131231045;
        public static int nav_close_sesion = 2131231077;
        public static int nav_gallery = 2131231079;
        public static int nav_header_discapacidad_name = 2131231080;
        public static int nav_header_name = 2131231081;
        public static int nav_header_rut = 2131231082;
        public static int nav_home = 2131231083;
        public static int nav_profile = 2131231085;
        public static int nav_settings = 2131231086;
        public static int nav_slideshow = 2131231087;
        public static int navigation_view = 2131231095;
        public static int nomUserEditText = 2131231101;
        public static int passwordEditText = 2131231134;
        public static int principal_toolbar = 2131231146;
        public static int registerButton = 2131231152;
        public static int repasswordEditText = 2131231153;
        public static int reset_toolbar = 2131231155;
        public static int rutUserEditText = 2131231164;
        public static int scrollView = 2131231173;
        public static int spinnerDiscapacidades = 2131231207;
        public static int spinnerSexo = 2131231208;
        public static int spinnerText = 2131231209;
        public static int texto_accesibilidad = 2131231261;
        public static int texto_acerca = 2131231262;
        public static int texto_convenios = 2131231263;
        public static int texto_tamano = 2131231264;
        public static int titleText = 2131231268;
        public static int topAppBar = 2131231272;
        public static int tvLabel = 2131231283;
        public static int tvLabelSexo = 2131231284;
        public static int viewFinder = 2131231292;
        public static int webView = 2131231301;
    }

    public static final class layout {
        private layout() {}

        public static int accesibilidad = 2131427356;
        public static int activity_home = 2131427357;
        public static int activity_main = 2131427358;
        public static int activity_profile = 2131427359;
        public static int change_pass = 2131427360;
        public static int convenios = 2131427361;
        public static int lugares = 2131427380;
        public static int nav_header = 2131427432;
        public static int principal = 2131427439;
        public static int register = 2131427440;
        public static int reset_pass = 2131427441;
        public static int scri = 2131427442;
        public static int spinner_item = 2131427446;
    }

    public static final class menu {
        private menu() {}

        public static int main_menu = 2131558400;
        public static int menu_main = 2131558401;
        public static int menu_navigation = 2131558402;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;
    }

    public static final class string {
        private string() {}

        public static int action_settings = 2131820571;
        public static int app_name = 2131820573;
        public static int menu_gallery = 2131820719;
        public static int menu_home = 2131820720;
        public static int menu_slideshow = 2131820721;
        public static int nav_header_desc = 2131820784;
        public static int nav_header_subtitle = 2131820785;
        public static int nav_header_title = 2131820786;
        public static int navigation_drawer_close = 2131820787;
        public static int navigation_drawer_open = 2131820788;
    }

    public static final class style {
        private style() {}

        public static int AppTheme = 2131886091;
        public static int CustomMenuIcon = 2131886371;
        public static int CustomSpinner = 2131886372;
        public static int GradientToolbarStyle = 2131886376;
        public static int LargeHintText = 2131886377;
        public static int ModernSubtitleTextAppearance = 2131886398;
        public static int ModernTitleTextAppearance = 2131886399;
        public static int ModernToolbarStyle = 2131886400;
        public static int RoundedModernTitle = 2131886415;
        public static int Theme_DisabledPoint = 2131886643;
    }

    public static final class navigation {
        private navigation() {}

        public static int mobile_navigation = 2131689472;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;
    }
}
