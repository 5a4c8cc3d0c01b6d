/*
 * Holds integer resource identifiers, grouped by resource kind in nested classes, so other code
 * such as PackageUtils can name a resource by a constant instead of a raw number. The classes have
 * no methods and share no state. Each field is a compile-time constant, so Java copies its value
 * into every class that reads it, and an edit here reaches those callers only when they are
 * recompiled. StyleableRes ties the groups together: its int arrays repeat AttrRes ids, and its
 * index constants give each attribute's position in those arrays.
 */
package org.peltevia.utils;

public final class AppResources {
    /**
     * Attribute ids. Each value is repeated inside one StyleableRes array, so changing a value
     * here without changing the matching array element makes the two disagree.
     */
    public static final class AttrRes {
        public static final int anim_duration = 2130772313;

        public static final int ts_border_color = 2130772326;
        public static final int ts_border_width = 2130772325;

        /**
         * The arc, ring, inner circle, progress text and textColor entries all appear in the
         * DashSpinner array. The lv_ entries all appear in the LabelView array.
         */
        public static final int arcColor = 2130772209;
        public static final int arcLength = 2130772211;
        public static final int arcStartPosition = 2130772208;
        public static final int arcSweepSpeed = 2130772207;
        public static final int arcWidth = 2130772210;
        public static final int innerCircleFailureColor = 2130772215;
        public static final int innerCircleSuccessColor = 2130772214;
        public static final int innerCircleUnknownColor = 2130772216;
        public static final int lv_background_color = 2130772247;
        public static final int lv_fill_triangle = 2130772251;
        public static final int lv_gravity = 2130772250;
        public static final int lv_min_size = 2130772248;
        public static final int lv_padding = 2130772249;
        public static final int lv_text = 2130772242;
        public static final int lv_text_all_caps = 2130772246;
        public static final int lv_text_bold = 2130772245;
        public static final int lv_text_color = 2130772243;
        public static final int lv_text_size = 2130772244;
        public static final int maxProgressTextSize = 2130772218;
        public static final int outerRingColor = 2130772213;
        public static final int outerRingWidth = 2130772212;
        public static final int showProgressText = 2130772217;
        public static final int textColorFrom = 2130772219;
        public static final int textColorTo = 2130772220;

    }


    /**
     * Drawable ids are written in hexadecimal while the other groups use decimal; the notation
     * does not change the int value.
     */
    public static final class DrawableRes {
        public static final int ic_loading_rotate = 0x7f020063;
        public static final int ic_pulltorefresh_arrow = 0x7f020069;
        /**
         * The twelve loading frames have ids that rise by exactly one from loading_01 to
         * loading_12, with no gaps between them.
         */
        public static final int loading_01 = 0x7f02006c;
        public static final int loading_02 = 0x7f02006d;
        public static final int loading_03 = 0x7f02006e;
        public static final int loading_04 = 0x7f02006f;
        public static final int loading_05 = 0x7f020070;
        public static final int loading_06 = 0x7f020071;
        public static final int loading_07 = 0x7f020072;
        public static final int loading_08 = 0x7f020073;
        public static final int loading_09 = 0x7f020074;
        public static final int loading_10 = 0x7f020075;
        public static final int loading_11 = 0x7f020076;
        public static final int loading_12 = 0x7f020077;
        public static final int progressbar = 0x7f020084;


    }

    /**
     * View ids. Nothing in this class depends on their values or their order.
     */
    public static final class IdRes {
        public static final int BOTTOM_LEFT = 2131689540;
        public static final int BOTTOM_RIGHT = 2131689541;
        public static final int TOP_LEFT = 2131689542;
        public static final int TOP_RIGHT = 2131689543;
        public static final int loading = 2131689643;
        public static final int retry = 2131689742;
        public static final int smContentView = 2131689480;
        public static final int smMenuView = 2131689481;
        public static final int webView = 2131689741;
    }


    public static final class LayoutRes {
        public static final int fragment_webview = 2130968644;
    }

    public static final class RawRes {
        public static final int beep = 2131230720;
    }

    /**
     * String ids. PackageUtils passes app_not_install to Context.getString for the toast it shows
     * when a launch fails.
     */
    public static final class StringRes {
        public static final int app_not_install = 2131296295;
        public static final int cancel = 2131296306;
        public static final int download = 2131296321;
        public static final int download_failed = 2131296322;
        public static final int downloading = 2131296323;
        public static final int info = 2131296342;
        public static final int load_error_retry = 2131296348;
        public static final int no_write_permission = 2131296363;
        public static final int ok = 2131296365;
        public static final int warn_download_manager_disable = 2131296460;
    }

    public static final class StyleRes {
        public static final int Theme_Transparent = 2131427628;
    }

    /**
     * Each int array lists attribute ids in ascending order, and each Name_attr constant is the
     * index of that attribute within the Name array. For example, DashSpinner_arcColor is 2, and
     * DashSpinner[2] is 2130772209, the same value as AttrRes.arcColor. Reordering an array
     * without renumbering its indexes makes a lookup by index read the wrong attribute.
     */
    public static final class StyleableRes {

        public static final int DashSpinner_arcColor = 2;
        public static final int DashSpinner_arcLength = 4;
        public static final int DashSpinner_arcStartPosition = 1;
        public static final int DashSpinner_arcSweepSpeed = 0;
        public static final int DashSpinner_arcWidth = 3;
        public static final int DashSpinner_innerCircleFailureColor = 8;
        public static final int DashSpinner_innerCircleSuccessColor = 7;
        public static final int DashSpinner_innerCircleUnknownColor = 9;
        public static final int DashSpinner_maxProgressTextSize = 11;
        public static final int DashSpinner_outerRingColor = 6;
        public static final int DashSpinner_outerRingWidth = 5;
        public static final int DashSpinner_showProgressText = 10;
        public static final int DashSpinner_textColorFrom = 12;
        public static final int DashSpinner_textColorTo = 13;
        /**
         * Fourteen ids for indexes 0 to 13. Element 0 equals AttrRes.arcSweepSpeed and element 13
         * equals AttrRes.textColorTo.
         */
        public static final int[] DashSpinner = { 2130772207, 2130772208, 2130772209, 2130772210, 2130772211, 2130772212, 2130772213, 2130772214,
                2130772215, 2130772216, 2130772217, 2130772218, 2130772219, 2130772220 };
        public static final int LabelView_lv_background_color = 5;
        public static final int LabelView_lv_fill_triangle = 9;
        public static final int LabelView_lv_gravity = 8;
        public static final int LabelView_lv_min_size = 6;
        public static final int LabelView_lv_padding = 7;
        public static final int LabelView_lv_text = 0;
        public static final int LabelView_lv_text_all_caps = 4;
        public static final int LabelView_lv_text_bold = 3;
        public static final int LabelView_lv_text_color = 1;
        public static final int LabelView_lv_text_size = 2;
        /**
         * Ten ids for indexes 0 to 9. LabelView_lv_text is 0 and matches AttrRes.lv_text, and
         * LabelView_lv_fill_triangle is 9 and matches the last element.
         */
        public static final int[] LabelView = { 2130772242, 2130772243, 2130772244, 2130772245, 2130772246, 2130772247, 2130772248, 2130772249,
                2130772250, 2130772251 };
        public static final int SwipeMenu_anim_duration = 0;
        /**
         * The array has one element, so SwipeMenu_anim_duration can only be 0.
         */
        public static final int[] SwipeMenu = { 2130772313 };
        public static final int TSCircleImageView_ts_border_color = 1;
        public static final int TSCircleImageView_ts_border_width = 0;
        /**
         * Width comes before color because its id is the smaller of the two, which is why
         * TSCircleImageView_ts_border_width is index 0.
         */
        public static final int[] TSCircleImageView = { 2130772325, 2130772326 };



    }

    public static final class XmlRes {
        public static final int provider_paths = 2131165184;
    }
}
