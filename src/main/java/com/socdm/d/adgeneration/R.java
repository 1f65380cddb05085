package com.socdm.d.adgeneration;

public final class R {
	public static final class string {
		public static final int app_name = 2131230750;
	}

	public static final class layout {
		public static final int adg_native_ad_template_rect_view = 2130968577;
	}

	public static final class id {
		public static final int adg_native_ad_template_rect_view = 2131492932;
		public static final int adg_native_ad_template_rect_view_ad_mark = 2131492936;
		public static final int adg_native_ad_template_rect_view_cta_text = 2131492937;
		public static final int adg_native_ad_template_rect_view_media_container = 2131492933;
		public static final int adg_native_ad_template_rect_view_sponsored = 2131492935;
		public static final int adg_native_ad_template_rect_view_title = 2131492934;
	}

	public static final class drawable {
		public static final int adg_native_ad_template_rect_cta = 0x7F020000;
	}
}
