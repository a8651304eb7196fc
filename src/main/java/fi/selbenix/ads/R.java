package fi.selbenix.ads;

@SuppressWarnings("ALL")
public final class R {

    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int default_dot = 2131230969;
        public static int selected_dot = 2131231266;
        public static int tab_pager_selector = 2131231274;

    }

}
