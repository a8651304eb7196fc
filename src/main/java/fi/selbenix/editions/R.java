package fi.selbenix.editions;

public final class R {
    public static final class bool {
        public static int fullWidthTocView=0x7f050025;

        private bool() {
        }
    }

    public static final class color {
        public static int m_window_reader_bg_color=0x7f0603b8;
        public static int maggioTocDefaultBackgroundColor=0x7f0603b9;
        public static int maggio_default_spread_selection_color=0x7f0603ba;

        private color() {
        }
    }

    public static final class dimen {
        public static int maggio_reader_navigation_bar_thickness=0x7f07045c;
        public static int maggio_selected_spread_frame_width=0x7f07045d;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int grid_button=0x7f08015a;
        public static int ic_bookmark_border_white_24dp=0x7f080161;
        public static int ic_bookmark_border_white_36dp=0x7f080162;
        public static int ic_editions_reader_grid=0x7f080166;
        public static int ic_menu_white_24dp=0x7f080173;
        public static int ic_share_white_24dp=0x7f08017c;
        public static int ic_share_white_36dp=0x7f08017d;
        public static int maggio_toc_item_background=0x7f0801b5;
        public static int maggio_toc_item_text=0x7f0801b6;
        public static int spread_buttons_background=0x7f080229;

        private drawable() {
        }
    }

    public static final class string {
        public static int fragment_pages_grid_toc=0x7f130159;
        public static int reader_article_untitled=0x7f130200;
        public static int reader_articles_empty=0x7f130201;
        public static int reader_back=0x7f130202;
        public static int reader_overview_pages=0x7f130203;
        public static int reader_overview_articles=0x7f130204;
        public static int ui_bookmark_description_template=0x7f13025e;
        public static int ui_error_adding_bookmark=0x7f13027c;
        public static int ui_error_generic_issue_open_error=0x7f13027f;
        public static int ui_error_removing_bookmark=0x7f130282;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_Maggio_Reader=0x7f140338;

        private style() {
        }
    }

    private R() {
    }
}
