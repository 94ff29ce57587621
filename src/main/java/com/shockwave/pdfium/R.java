package com.shockwave.pdfium;

public final class R {
    public static final class attr {
        public static final int font = 2130772027;
        public static final int fontProviderAuthority = 2130772020;
        public static final int fontProviderCerts = 2130772023;
        public static final int fontProviderFetchStrategy = 2130772024;
        public static final int fontProviderFetchTimeout = 2130772025;
        public static final int fontProviderPackage = 2130772021;
        public static final int fontProviderQuery = 2130772022;
        public static final int fontStyle = 2130772026;
        public static final int fontWeight = 2130772028;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131361795;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131492864;
        public static final int notification_icon_bg_color = 2131493294;
        public static final int notification_material_background_media_default_color = 2131493295;
        public static final int primary_text_default_material_dark = 2131493300;
        public static final int ripple_material_light = 2131493305;
        public static final int secondary_text_default_material_dark = 2131493306;
        public static final int secondary_text_default_material_light = 2131493307;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131230831;
        public static final int compat_button_inset_vertical_material = 2131230832;
        public static final int compat_button_padding_horizontal_material = 2131230833;
        public static final int compat_button_padding_vertical_material = 2131230834;
        public static final int compat_control_corner_material = 2131230835;
        public static final int notification_action_icon_size = 2131230838;
        public static final int notification_action_text_size = 2131230839;
        public static final int notification_big_circle_margin = 2131230840;
        public static final int notification_content_margin_start = 2131230780;
        public static final int notification_large_icon_height = 2131230841;
        public static final int notification_large_icon_width = 2131230842;
        public static final int notification_main_column_padding_top = 2131230781;
        public static final int notification_media_narrow_margin = 2131230782;
        public static final int notification_right_icon_size = 2131230843;
        public static final int notification_right_side_padding_top = 2131230778;
        public static final int notification_small_icon_background_padding = 2131230844;
        public static final int notification_small_icon_size_as_large = 2131230845;
        public static final int notification_subtext_size = 2131230846;
        public static final int notification_top_pad = 2131230847;
        public static final int notification_top_pad_large_text = 2131230848;
    }

    public static final class drawable {
        public static final int notification_action_background = 2130837799;
        public static final int notification_bg = 2130837800;
        public static final int notification_bg_low = 2130837801;
        public static final int notification_bg_low_normal = 2130837802;
        public static final int notification_bg_low_pressed = 2130837803;
        public static final int notification_bg_normal = 2130837804;
        public static final int notification_bg_normal_pressed = 2130837805;
        public static final int notification_icon_background = 2130837806;
        public static final int notification_template_icon_bg = 2130837823;
        public static final int notification_template_icon_low_bg = 2130837824;
        public static final int notification_tile_bg = 2130837807;
        public static final int notify_panel_notification_icon_bg = 2130837808;
    }

    public static final class id {
        public static final int action0 = 2131558576;
        public static final int action_container = 2131558573;
        public static final int action_divider = 2131558580;
        public static final int action_image = 2131558574;
        public static final int action_text = 2131558575;
        public static final int actions = 2131558589;
        public static final int async = 2131558425;
        public static final int blocking = 2131558426;
        public static final int cancel_action = 2131558577;
        public static final int chronometer = 2131558585;
        public static final int end_padder = 2131558591;
        public static final int forever = 2131558427;
        public static final int icon = 2131558457;
        public static final int icon_group = 2131558590;
        public static final int info = 2131558586;
        public static final int italic = 2131558428;
        public static final int line1 = 2131558405;
        public static final int line3 = 2131558406;
        public static final int media_actions = 2131558579;
        public static final int normal = 2131558416;
        public static final int notification_background = 2131558587;
        public static final int notification_main_column = 2131558582;
        public static final int notification_main_column_container = 2131558581;
        public static final int right_icon = 2131558588;
        public static final int right_side = 2131558583;
        public static final int status_bar_latest_event_content = 2131558578;
        public static final int text = 2131558411;
        public static final int text2 = 2131558412;
        public static final int time = 2131558584;
        public static final int title = 2131558413;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131427332;
        public static final int status_bar_notification_info_maxnum = 2131427333;
    }

    public static final class layout {
        public static final int notification_action = 2130968622;
        public static final int notification_action_tombstone = 2130968623;
        public static final int notification_media_action = 2130968624;
        public static final int notification_media_cancel_action = 2130968625;
        public static final int notification_template_big_media = 2130968626;
        public static final int notification_template_big_media_custom = 2130968627;
        public static final int notification_template_big_media_narrow = 2130968628;
        public static final int notification_template_big_media_narrow_custom = 2130968629;
        public static final int notification_template_custom_big = 2130968630;
        public static final int notification_template_icon_group = 2130968631;
        public static final int notification_template_lines_media = 2130968632;
        public static final int notification_template_media = 2130968633;
        public static final int notification_template_media_custom = 2130968634;
        public static final int notification_template_part_chronometer = 2130968635;
        public static final int notification_template_part_time = 2130968636;
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131165197;
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131296363;
        public static final int TextAppearance_Compat_Notification_Info = 2131296364;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131296365;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131296482;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131296483;
        public static final int TextAppearance_Compat_Notification_Media = 2131296366;
        public static final int TextAppearance_Compat_Notification_Time = 2131296367;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131296368;
        public static final int TextAppearance_Compat_Notification_Title = 2131296369;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131296370;
        public static final int Widget_Compat_NotificationActionContainer = 2131296371;
        public static final int Widget_Compat_NotificationActionText = 2131296372;
    }

    public static final class styleable {
        public static final int[] FontFamily = new int[]{2130772020, 2130772021, 2130772022, 2130772023, 2130772024, 2130772025};
        public static final int[] FontFamilyFont = new int[]{2130772026, 2130772027, 2130772028};
        public static final int FontFamilyFont_font = 1;
        public static final int FontFamilyFont_fontStyle = 0;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 3;
        public static final int FontFamily_fontProviderFetchStrategy = 4;
        public static final int FontFamily_fontProviderFetchTimeout = 5;
        public static final int FontFamily_fontProviderPackage = 1;
        public static final int FontFamily_fontProviderQuery = 2;
    }
}
