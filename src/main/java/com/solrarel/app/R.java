package com.solrarel.app;

public final class R {
    private R() {
    }

    public static final class array {
        public static int com_google_android_gms_fonts_certs = 2130903040;
        public static int com_google_android_gms_fonts_certs_dev = 2130903041;
        public static int com_google_android_gms_fonts_certs_prod = 2130903042;
        public static int preloaded_fonts = 2130903043;

        private array() {
        }
    }

    public static final class attr {
        public static int exampleColor = 2130968903;
        public static int exampleDimension = 2130968904;
        public static int exampleDrawable = 2130968905;
        public static int exampleString = 2130968906;

        private attr() {
        }
    }

    public static final class color {
        public static int black = 2131099681;
        public static int gray_400 = 2131099754;
        public static int gray_600 = 2131099755;
        public static int light_blue_400 = 2131099758;
        public static int light_blue_600 = 2131099759;
        public static int purple_200 = 2131099855;
        public static int purple_500 = 2131099856;
        public static int purple_700 = 2131099857;
        public static int teal_200 = 2131099871;
        public static int teal_700 = 2131099872;
        public static int white = 2131099879;

        private color() {
        }
    }

    public static final class drawable {
        public static int add_link = 2131230813;
        public static int content_copy = 2131230843;
        public static int group_1 = 2131230851;
        public static int ic_launcher_background = 2131230860;
        public static int ic_launcher_foreground = 2131230861;
        public static int qr_code_scanner = 2131230900;

        private drawable() {
        }
    }

    public static final class font {
        public static int inter = 2131296256;
        public static int inter_bold = 2131296257;
        public static int inter_extrabold = 2131296258;
        public static int inter_light = 2131296259;
        public static int inter_medium = 2131296260;
        public static int inter_semibold = 2131296261;
        public static int inter_thin = 2131296262;

        private font() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131820572;
        public static int title_activity_create_link = 2131820755;
        public static int title_activity_payment = 2131820756;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_Sinpepay = 2131886550;
        public static int Widget_Theme_Sinpepay_MyView = 2131886806;

        private style() {
        }
    }

    public static final class styleable {
        public static int PermissionDialog_exampleColor;
        public static int PermissionDialog_exampleDimension = 1;
        public static int PermissionDialog_exampleDrawable = 2;
        public static int PermissionDialog_exampleString = 3;
        public static int[] PermissionDialog = {2130968903, 2130968904, 2130968905, 2130968906};

        private styleable() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;

        private xml() {
        }
    }
}
