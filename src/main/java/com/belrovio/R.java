package com.belrovio;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 2130837506;
        public static int ic_launcher_background = 2130837509;
        public static int purple_200 = 2130837512;
        public static int purple_500 = 2130837513;
        public static int purple_700 = 2130837514;
        public static int teal_200 = 2130837515;
        public static int teal_700 = 2130837516;
        public static int white = 2130837519;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2130968583;
        public static int ic_launcher_foreground = 2130968584;
        public static int ic_record = 2130968585;
        public static int ic_stop = 2130968586;
        public static int logo_1 = 2130968587;
        public static int marker_background = 2130968588;
        public static int matrix = 2130968589;
        public static int settings = 2130968603;

        private drawable() {
        }
    }

    public static final class id {
        public static int tvContent = 2131034198;

        private id() {
        }
    }

    public static final class layout {
        public static int marker_view = 2131165187;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131230720;
        public static int ic_launcher_foreground = 2131230721;
        public static int ic_launcher_round = 2131230722;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131296257;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_BelroVio = 2131361801;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131492864;
        public static int data_extraction_rules = 2131492865;

        private xml() {
        }
    }
}
