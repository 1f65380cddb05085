package com.socdm.d.adgeneration.plugin;

public final class R {
    public static final class string {
        public static final int app_name = 2131230750;
        public static final int status_bar_notification_info_overflow = 2131230745;
    }

    public static final class layout {
        public static final int adg_native_ad_template_rect_view = 2130968577;
        public static final int notification_media_action = 2130968580;
        public static final int notification_media_cancel_action = 2130968581;
        public static final int notification_template_big_media = 2130968582;
        public static final int notification_template_big_media_narrow = 2130968584;
        public static final int notification_template_media = 2130968589;
        public static final int notification_template_part_chronometer = 2130968591;
        public static final int notification_template_part_time = 2130968592;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131165185;
        public static final int status_bar_notification_info_maxnum = 2131165187;
    }

    public static final class id {
        public static final int action0 = 2131492941;
        public static final int action_divider = 2131492945;
        public static final int adg_native_ad_template_rect_view = 2131492932;
        public static final int adg_native_ad_template_rect_view_ad_mark = 2131492936;
        public static final int adg_native_ad_template_rect_view_cta_text = 2131492937;
        public static final int adg_native_ad_template_rect_view_media_container = 2131492933;
        public static final int adg_native_ad_template_rect_view_sponsored = 2131492935;
        public static final int adg_native_ad_template_rect_view_title = 2131492934;
        public static final int bottom = 2131492879;
        public static final int cancel_action = 2131492942;
        public static final int chronometer = 2131492950;
        public static final int end = 2131492880;
        public static final int end_padder = 2131492957;
        public static final int icon = 2131492952;
        public static final int info = 2131492951;
        public static final int line1 = 2131492865;
        public static final int line3 = 2131492866;
        public static final int media_actions = 2131492944;
        public static final int none = 2131492897;
        public static final int normal = 2131492912;
        public static final int status_bar_latest_event_content = 2131492943;
        public static final int text = 2131492876;
        public static final int text2 = 2131492877;
        public static final int time = 2131492949;
        public static final int title = 2131492878;
        public static final int top = 2131492884;
    }

    public static final class drawable {
        public static final int adg_native_ad_template_rect_cta = 2130837504;
        public static final int notification_template_icon_bg = 2130837557;
    }

    public static final class dimen {
        public static final int notification_large_icon_height = 2131099690;
        public static final int notification_large_icon_width = 2131099691;
        public static final int notification_subtext_size = 2131099695;
    }

    public static final class color {
        public static final int primary_text_default_material_dark = 2131296276;
        public static final int ripple_material_light = 2131296277;
        public static final int secondary_text_default_material_dark = 2131296278;
        public static final int secondary_text_default_material_light = 2131296279;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131427328;
    }
}
