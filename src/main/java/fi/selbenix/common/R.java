package fi.selbenix.common;

@SuppressWarnings("WeakerAccess")
public final class R {
    private R() {
    }

    public final static class bool {
        private bool() {
        }

        public static int richie_allow_dark_mode = 2131034158;
    }

    public final static class color {
        private color() {
        }

        public static int richieCommonAppUpdateButtonColor = 2131100840;
        public static int richieCommonCustomTabSecondaryToolbarColor = 2131100841;
        public static int richieCommonCustomTabToolbarColor = 2131100842;
    }

    public final static class dimen {
        private dimen() {
        }

        public static int richie_alert_padding = 2131166565;
        public static int richie_alert_font_size = 2131166564;
    }

    public final static class layout {
        private layout() {
        }

        public static int richie_tab_fragment = 2131558650;
    }

    public final static class string {
        private string() {
        }

        public static int ui_richie_no_internet_connection = 2131952300;
        public static int ui_app_update_snackbar_title = 2131952216;
        public static int ui_app_update_snackbar_button = 2131952215;

        public static int richie_http_event_device_type = 2131952183;
        public static int richiecommon_device_type = 2131952186;
    }

    public final static class id {
        private id() {
        }

        public static int tab_fragment_container = 2131362782;
    }
}
