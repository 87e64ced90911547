package com.evrebex.myou;

public final class R
{
  private R()
  {
  }

  public static final class xml
  {
    public static final int myou_provider_paths = 2131886081;

    private xml()
    {
    }
  }
  public static final class styleable
  {
    public static final int[] FontFamily = { 2130968891, 2130968892, 2130968893, 2130968894, 2130968895, 2130968896 };

    public static final int FontFamilyFont_android_font = 0;
    public static final int FontFamilyFont_android_fontVariationSettings = 4;
    public static final int FontFamilyFont_android_fontWeight = 1;
    public static final int FontFamilyFont_android_ttcIndex = 3;
    public static final int FontFamilyFont_font = 5;
    public static final int FontFamilyFont_fontStyle = 6;
    public static final int FontFamilyFont_fontVariationSettings = 7;
    public static final int FontFamilyFont_fontWeight = 8;
    public static final int FontFamilyFont_ttcIndex = 9;

    public static final int FontFamily_fontProviderAuthority = 0;
    public static final int FontFamily_fontProviderCerts = 1;
    public static final int FontFamily_fontProviderFetchStrategy = 2;
    public static final int FontFamily_fontProviderFetchTimeout = 3;
    public static final int FontFamily_fontProviderPackage = 4;
    public static final int FontFamily_fontProviderQuery = 5;
    public static final int FontFamilyFont_android_fontStyle = 2;
    public static final int[] FontFamilyFont = { 16844082, 16844083, 16844095, 16844143, 16844144, 2130968888, 2130968898, 2130968899, 2130968900, 2130969437 };

    private styleable()
    {
    }
  }

  public static final class string
  {
    public static final int click_to_install = 2131689660;
    public static final int download_failure = 2131689756;
    public static final int download_success = 2131689757;
    public static final int downloaded = 2131689758;
    public static final int ignore_version = 2131689905;
    public static final int status_bar_notification_info_overflow = 2131690338;
    public static final int update_available = 2131690480;
    public static final int update_later = 2131690483;
    public static final int update_message_template = 2131690484;
    public static final int update_now = 2131690487;

    private string()
    {
    }
  }

  public static final class style
  {
    public static final int TextAppearance_Compat_Notification = 2131755327;
    public static final int TextAppearance_Compat_Notification_Info = 2131755328;
    public static final int TextAppearance_Compat_Notification_Info_Media = 2131755329;
    public static final int TextAppearance_Compat_Notification_Line2 = 2131755330;
    public static final int TextAppearance_Compat_Notification_Line2_Media = 2131755331;
    public static final int TextAppearance_Compat_Notification_Media = 2131755332;
    public static final int TextAppearance_Compat_Notification_Time = 2131755333;
    public static final int TextAppearance_Compat_Notification_Time_Media = 2131755334;
    public static final int TextAppearance_Compat_Notification_Title = 2131755335;
    public static final int TextAppearance_Compat_Notification_Title_Media = 2131755336;
    public static final int Widget_Compat_NotificationActionContainer = 2131755506;
    public static final int Widget_Compat_NotificationActionText = 2131755507;

    private style()
    {
    }
  }

  public static final class attr
  {
    public static final int font = 2130968888;
    public static final int fontProviderAuthority = 2130968891;
    public static final int fontProviderCerts = 2130968892;
    public static final int fontProviderFetchStrategy = 2130968893;
    public static final int fontProviderFetchTimeout = 2130968894;
    public static final int fontProviderPackage = 2130968895;
    public static final int fontProviderQuery = 2130968896;
    public static final int fontStyle = 2130968898;
    public static final int fontWeight = 2130968900;

    private attr()
    {
    }
  }

  public static final class bool
  {
    public static final int abc_action_bar_embed_tabs = 2131034112;

    private bool()
    {
    }
  }

  public static final class color
  {
    public static final int notification_action_color_filter = 2131099875;
    public static final int notification_icon_bg_color = 2131099876;
    public static final int notification_material_background_media_default_color = 2131099877;
    public static final int primary_text_default_material_dark = 2131099912;
    public static final int ripple_material_light = 2131099941;
    public static final int secondary_text_default_material_dark = 2131099948;
    public static final int secondary_text_default_material_light = 2131099949;

    private color()
    {
    }
  }

  public static final class dimen
  {
    public static final int compat_button_inset_horizontal_material = 2131165315;
    public static final int compat_button_inset_vertical_material = 2131165316;
    public static final int compat_button_padding_horizontal_material = 2131165317;
    public static final int compat_button_padding_vertical_material = 2131165318;
    public static final int compat_control_corner_material = 2131165319;
    public static final int notification_action_icon_size = 2131165665;
    public static final int notification_action_text_size = 2131165666;
    public static final int notification_big_circle_margin = 2131165667;
    public static final int notification_content_margin_start = 2131165668;
    public static final int notification_large_icon_height = 2131165672;
    public static final int notification_large_icon_width = 2131165673;
    public static final int notification_main_column_padding_top = 2131165674;
    public static final int notification_media_narrow_margin = 2131165675;
    public static final int notification_right_icon_size = 2131165677;
    public static final int notification_right_side_padding_top = 2131165678;
    public static final int notification_small_icon_background_padding = 2131165679;
    public static final int notification_small_icon_size_as_large = 2131165680;
    public static final int notification_subtext_size = 2131165681;
    public static final int notification_top_pad = 2131165682;
    public static final int notification_top_pad_large_text = 2131165683;

    private dimen()
    {
    }
  }

  public static final class drawable
  {
    public static final int mengyou_bg_btn_style1_normal = 2131231751;
    public static final int mengyou_bg_btn_style1_pressed = 2131231752;
    public static final int mengyou_bg_btn_style2_normal = 2131231753;
    public static final int mengyou_bg_btn_style2_pressed = 2131231754;
    public static final int mengyou_btn_style1_selector = 2131231755;
    public static final int mengyou_btn_style2_selector = 2131231756;
    public static final int mengyou_scrollbar_thumb_vertical = 2131231757;
    public static final int mengyou_txt_style1_selector = 2131231758;
    public static final int notification_action_background = 2131231769;
    public static final int notification_bg = 2131231770;
    public static final int notification_bg_low = 2131231771;
    public static final int notification_bg_low_normal = 2131231772;
    public static final int notification_bg_low_pressed = 2131231773;
    public static final int notification_bg_normal = 2131231774;
    public static final int notification_bg_normal_pressed = 2131231775;
    public static final int notification_icon_background = 2131231779;
    public static final int notification_template_icon_bg = 2131231783;
    public static final int notification_template_icon_low_bg = 2131231784;
    public static final int notification_tile_bg = 2131231785;
    public static final int notify_panel_notification_icon_bg = 2131231786;

    private drawable()
    {
    }
  }

  public static final class id
  {
    public static final int action0 = 2131296281;
    public static final int action_container = 2131296290;
    public static final int action_divider = 2131296292;
    public static final int action_image = 2131296293;
    public static final int action_text = 2131296299;
    public static final int actions = 2131296300;
    public static final int alertTitle = 2131296309;
    public static final int async = 2131296326;
    public static final int blocking = 2131296360;
    public static final int buttonPanel = 2131296398;
    public static final int cancel_action = 2131296410;
    public static final int chronometer = 2131296445;
    public static final int end_padder = 2131296647;
    public static final int forever = 2131296736;
    public static final int icon = 2131296810;
    public static final int icon_group = 2131296811;
    public static final int info = 2131296925;
    public static final int italic = 2131296939;
    public static final int line1 = 2131297105;
    public static final int line3 = 2131297106;
    public static final int media_actions = 2131297218;
    public static final int mengyou_notification_icon = 2131297219;
    public static final int mengyou_notification_title = 2131297220;
    public static final int mengyou_progress_bar = 2131297221;
    public static final int mengyou_update_desc_txt = 2131297222;
    public static final int mengyou_update_ignore_btn = 2131297223;
    public static final int mengyou_update_later_btn = 2131297224;
    public static final int mengyou_update_now_btn = 2131297225;
    public static final int normal = 2131297262;
    public static final int notification_background = 2131297267;
    public static final int notification_main_column = 2131297271;
    public static final int notification_main_column_container = 2131297272;
    public static final int parentPanel = 2131297318;
    public static final int right_icon = 2131297506;
    public static final int right_side = 2131297507;
    public static final int status_bar_latest_event_content = 2131297649;
    public static final int text = 2131297718;
    public static final int text2 = 2131297719;
    public static final int time = 2131297828;
    public static final int title = 2131297834;
    public static final int topPanel = 2131297849;

    private id()
    {
    }
  }
  public static final class integer
  {
    public static final int cancel_button_image_alpha = 2131361797;
    public static final int status_bar_notification_info_maxnum = 2131361809;

    private integer()
    {
    }
  }
  public static final class layout
  {
    public static final int mengyou_download_notification = 2131493155;
    public static final int mengyou_update_dialog = 2131493156;
    public static final int notification_action = 2131493159;
    public static final int notification_action_tombstone = 2131493160;
    public static final int notification_media_action = 2131493162;
    public static final int notification_media_cancel_action = 2131493163;
    public static final int notification_template_big_media = 2131493164;
    public static final int notification_template_big_media_custom = 2131493165;
    public static final int notification_template_big_media_narrow = 2131493166;
    public static final int notification_template_big_media_narrow_custom = 2131493167;
    public static final int notification_template_custom_big = 2131493168;
    public static final int notification_template_icon_group = 2131493169;
    public static final int notification_template_lines_media = 2131493170;
    public static final int notification_template_media = 2131493171;
    public static final int notification_template_media_custom = 2131493172;
    public static final int notification_template_part_chronometer = 2131493173;
    public static final int notification_template_part_time = 2131493174;

    private layout()
    {
    }
  }
}
