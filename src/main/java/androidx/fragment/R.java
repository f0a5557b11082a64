package androidx.fragment;

public final class R {
  private R() {}

  public static final class anim {
    /**
     * <p><code class="h">
     *   Constant Value: 2130771996
     * </code>
     */
    public static int fragment_fast_out_extra_slow_in = 0x7f01001c;

    private anim() {}
  }

  public static final class animator {
    /**
     * Animations for Fragment enter/exit transitions.
     * 
     * <p><code class="h">
     *   Constant Value: 2130837507
     * </code>
     */
    public static int fragment_close_enter = 0x7f020003;

    /**
     * Animations for Fragment enter/exit transitions.
     * 
     * <p><code class="h">
     *   Constant Value: 2130837508
     * </code>
     */
    public static int fragment_close_exit = 0x7f020004;

    /**
     * Animations for Fragment enter/exit transitions.
     * 
     * <p><code class="h">
     *   Constant Value: 2130837509
     * </code>
     */
    public static int fragment_fade_enter = 0x7f020005;

    /**
     * Animations for Fragment enter/exit transitions.
     * 
     * <p><code class="h">
     *   Constant Value: 2130837510
     * </code>
     */
    public static int fragment_fade_exit = 0x7f020006;

    /**
     * Animations for Fragment enter/exit transitions.
     * 
     * <p><code class="h">
     *   Constant Value: 2130837511
     * </code>
     */
    public static int fragment_open_enter = 0x7f020007;

    /**
     * Animations for Fragment enter/exit transitions.
     * 
     * <p><code class="h">
     *   Constant Value: 2130837512
     * </code>
     */
    public static int fragment_open_exit = 0x7f020008;

    private animator() {}
  }

  public static final class attr {
    /**
     * Override the automatically generated alpha value with the explicit alpha value.
     * 
     * <p>This attribute represents a floating point value between (inclusive) 0.0 and 1.0.
     * 
     * <p><code class="h">
     *   May be a float, with values between 0.0 and 1.0<br/>
     *   Constant Value: 2130903084
     * </code>
     */
    public static int alpha = 0x7f03002c;

    /**
     * Reference to a Font
     * 
     * <p><code class="h">
     *   May be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>/<i>name</i></code>" or a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>/]<i>name</i></code>"<br/>
     *   Constant Value: 2130903521
     * </code>
     */
    public static int font = 0x7f0301e1;

    /**
     * The authority of the Font Provider to be used for the request.
     * 
     * <p><code class="h">
     *   May be a string value, such as "<code><i>string literal</i></code>"<br/>
     *   Constant Value: 2130903523
     * </code>
     */
    public static int fontProviderAuthority = 0x7f0301e3;

    /**
     * The sets of hashes for the certificates to be used for the Font Provider request.
     * 
     * <p><code class="h">
     *   May be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>/<i>name</i></code>" or a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>/]<i>name</i></code>"<br/>
     *   Constant Value: 2130903524
     * </code>
     */
    public static int fontProviderCerts = 0x7f0301e4;

    /**
     * The strategy to be used for fetching the initial font or updating the font if it is out of
     * date.
     * 
     * <p><code class="h">
     *   Constant Value: 2130903525
     * </code>
     */
    public static int fontProviderFetchStrategy = 0x7f0301e5;

    /**
     * <p><code class="h">
     *   Constant Value: 2130903526
     * </code>
     */
    public static int fontProviderFetchTimeout = 0x7f0301e6;

    /**
     * The package for the Font Provider to be used for the request. This is used to verify the
     * identity of the provider.
     * 
     * <p><code class="h">
     *   May be a string value, such as "<code><i>string literal</i></code>"<br/>
     *   Constant Value: 2130903527
     * </code>
     */
    public static int fontProviderPackage = 0x7f0301e7;

    /**
     * The query to be passed to the Font Provider to be used for the request.
     * 
     * <p><code class="h">
     *   May be a string value, such as "<code><i>string literal</i></code>"<br/>
     *   Constant Value: 2130903528
     * </code>
     */
    public static int fontProviderQuery = 0x7f0301e8;

    /**
     * The desired italic setting or null if not provided.
     * 
     * <p><code class="h">
     *   May be an integer value, such as "<code><i>integer</i></code>"<br/>
     *   Constant Value: 2130903530
     * </code>
     */
    public static int fontStyle = 0x7f0301ea;

    /**
     * Reference to an array resource that will populate a list of Variations.
     * 
     * <p><code class="h">
     *   May be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>/<i>name</i></code>" or a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>/]<i>name</i></code>"<br/>
     *   Constant Value: 2130903531
     * </code>
     */
    public static int fontVariationSettings = 0x7f0301eb;

    /**
     * The desired weight of the given family or null if not provided.
     * 
     * <p><code class="h">
     *   May be an integer value, such as "<code><i>integer</i></code>"<br/>
     *   Constant Value: 2130903532
     * </code>
     */
    public static int fontWeight = 0x7f0301ec;

    /**
     * The index of the font to use if a particular font family references a font collection.
     * 
     * <p><code class="h">
     *   May be an integer value, such as "<code><i>integer</i></code>"<br/>
     *   Constant Value: 2130904165
     * </code>
     */
    public static int ttcIndex = 0x7f030465;

    private attr() {}
  }

  public static final class color {
    /**
     * <p><code class="h">
     *   Constant Value: 2131034859
     * </code>
     */
    public static int notification_action_color_filter = 0x7f0502eb;

    /**
     * <p><code class="h">
     *   Constant Value: 2131034860
     * </code>
     */
    public static int notification_icon_bg_color = 0x7f0502ec;

    /**
     * <p><code class="h">
     *   Constant Value: 2131034870
     * </code>
     */
    public static int ripple_material_light = 0x7f0502f5;

    /**
     * <p><code class="h">
     *   Constant Value: 2131034872
     * </code>
     */
    public static int secondary_text_default_material_light = 0x7f0502f7;

    private color() {}
  }

  public static final class dimen {
    /**
     * <p><code class="h">
     *   Constant Value: 2131099734
     * </code>
     */
    public static int compat_button_inset_horizontal_material = 0x7f060056;

    /**
     * <p><code class="h">
     *   Constant Value: 2131099735
     * </code>
     */
    public static int compat_button_inset_vertical_material = 0x7f060057;

    /**
     * <p><code class="h">
     *   Constant Value: 2131099736
     * </code>
     */
    public static int compat_button_padding_horizontal_material = 0x7f060058;

    /**
     * <p><code class="h">
     *   Constant Value: 2131099737
     * </code>
     */
    public static int compat_button_padding_vertical_material = 0x7f060059;

    /**
     * <p><code class="h">
     *   Constant Value: 2131099738
     * </code>
     */
    public static int compat_control_corner_material = 0x7f06005a;

    /**
     * <p><code class="h">
     *   Constant Value: 2131099739
     * </code>
     */
    public static int compat_notification_large_icon_max_height = 0x7f06005b;

    /**
     * <p><code class="h">
     *   Constant Value: 2131099740
     * </code>
     */
    public static int compat_notification_large_icon_max_width = 0x7f06005c;

    /**
     * <p><code class="h">
     *   Constant Value: 2131100421
     * </code>
     */
    public static int notification_action_icon_size = 0x7f060305;

    /**
     * <p><code class="h">
     *   Constant Value: 2131100422
     * </code>
     */
    public static int notification_action_text_size = 0x7f060306;

    /**
     * <p><code class="h">
     *   Constant Value: 2131100423
     * </code>
     */
    public static int notification_big_circle_margin = 0x7f060307;

    /**
     * <p><code class="h">
     *   Constant Value: 2131100424
     * </code>
     */
    public static int notification_content_margin_start = 0x7f060308;

    /**
     * <p><code class="h">
     *   Constant Value: 2131100425
     * </code>
     */
    public static int notification_large_icon_height = 0x7f060309;

    /**
     * <p><code class="h">
     *   Constant Value: 2131100426
     * </code>
     */
    public static int notification_large_icon_width = 0x7f06030a;

    /**
     * <p><code class="h">
     *   Constant Value: 2131100427
     * </code>
     */
    public static int notification_main_column_padding_top = 0x7f06030b;

    /**
     * <p><code class="h">
     *   Constant Value: 2131100428
     * </code>
     */
    public static int notification_media_narrow_margin = 0x7f06030c;

    /**
     * <p><code class="h">
     *   Constant Value: 2131100429
     * </code>
     */
    public static int notification_right_icon_size = 0x7f06030d;

    /**
     * <p><code class="h">
     *   Constant Value: 2131100430
     * </code>
     */
    public static int notification_right_side_padding_top = 0x7f06030e;

    /**
     * <p><code class="h">
     *   Constant Value: 2131100431
     * </code>
     */
    public static int notification_small_icon_background_padding = 0x7f06030f;

    /**
     * <p><code class="h">
     *   Constant Value: 2131100432
     * </code>
     */
    public static int notification_small_icon_size_as_large = 0x7f060310;

    /**
     * <p><code class="h">
     *   Constant Value: 2131100433
     * </code>
     */
    public static int notification_subtext_size = 0x7f060311;

    /**
     * <p><code class="h">
     *   Constant Value: 2131100434
     * </code>
     */
    public static int notification_top_pad = 0x7f060312;

    /**
     * <p><code class="h">
     *   Constant Value: 2131100435
     * </code>
     */
    public static int notification_top_pad_large_text = 0x7f060313;

    private dimen() {}
  }

  public static final class drawable {
    /**
     * <p><code class="h">
     *   Constant Value: 2131165410
     * </code>
     */
    public static int notification_action_background = 0x7f0700e2;

    /**
     * <p><code class="h">
     *   Constant Value: 2131165411
     * </code>
     */
    public static int notification_bg = 0x7f0700e3;

    /**
     * <p><code class="h">
     *   Constant Value: 2131165412
     * </code>
     */
    public static int notification_bg_low = 0x7f0700e4;

    /**
     * <p><code class="h">
     *   Constant Value: 2131165413
     * </code>
     */
    public static int notification_bg_low_normal = 0x7f0700e5;

    /**
     * <p><code class="h">
     *   Constant Value: 2131165414
     * </code>
     */
    public static int notification_bg_low_pressed = 0x7f0700e6;

    /**
     * <p><code class="h">
     *   Constant Value: 2131165415
     * </code>
     */
    public static int notification_bg_normal = 0x7f0700e7;

    /**
     * <p><code class="h">
     *   Constant Value: 2131165416
     * </code>
     */
    public static int notification_bg_normal_pressed = 0x7f0700e8;

    /**
     * <p><code class="h">
     *   Constant Value: 2131165417
     * </code>
     */
    public static int notification_icon_background = 0x7f0700e9;

    /**
     * <p><code class="h">
     *   Constant Value: 2131165419
     * </code>
     */
    public static int notification_template_icon_bg = 0x7f0700eb;

    /**
     * <p><code class="h">
     *   Constant Value: 2131165420
     * </code>
     */
    public static int notification_template_icon_low_bg = 0x7f0700ec;

    /**
     * <p><code class="h">
     *   Constant Value: 2131165421
     * </code>
     */
    public static int notification_tile_bg = 0x7f0700ed;

    /**
     * <p><code class="h">
     *   Constant Value: 2131165422
     * </code>
     */
    public static int notify_panel_notification_icon_bg = 0x7f0700ee;

    private drawable() {}
  }

  public static final class id {
    /**
     * <p><code class="h">
     *   Constant Value: 2131230735
     * </code>
     */
    public static int accessibility_action_clickable_span = 0x7f08000f;

    /**
     * <p><code class="h">
     *   Constant Value: 2131230736
     * </code>
     */
    public static int accessibility_custom_action_0 = 0x7f080010;

    /**
     * <p><code class="h">
     *   Constant Value: 2131230737
     * </code>
     */
    public static int accessibility_custom_action_1 = 0x7f080011;

    /**
     * <p><code class="h">
     *   Constant Value: 2131230738
     * </code>
     */
    public static int accessibility_custom_action_10 = 0x7f080012;

    /**
     * <p><code class="h">
     *   Constant Value: 2131230739
     * </code>
     */
    public static int accessibility_custom_action_11 = 0x7f080013;

    /**
     * <p><code class="h">
     *   Constant Value: 2131230740
     * </code>
     */
    public static int accessibility_custom_action_12 = 0x7f080014;

    /**
     * <p><code class="h">
     *   Constant Value: 2131230741
     * </code>
     */
    public static int accessibility_custom_action_13 = 0x7f080015;

    /**
     * <p><code class="h">
     *   Constant Value: 2131230742
     * </code>
     */
    public static int accessibility_custom_action_14 = 0x7f080016;

    /**
     * <p><code class="h">
     *   Constant Value: 2131230743
     * </code>
     */
    public static int accessibility_custom_action_15 = 0x7f080017;

    /**
     * <p><code class="h">
     *   Constant Value: 2131230744
     * </code>
     */
    public static int accessibility_custom_action_16 = 0x7f080018;

    /**
     * <p><code class="h">
     *   Constant Value: 2131230745
     * </code>
     */
    public static int accessibility_custom_action_17 = 0x7f080019;

    /**
     * <p><code class="h">
     *   Constant Value: 2131230746
     * </code>
     */
    public static int accessibility_custom_action_18 = 0x7f08001a;

    /**
     * <p><code class="h">
     *   Constant Value: 2131230747
     * </code>
     */
    public static int accessibility_custom_action_19 = 0x7f08001b;

    /**
     * <p><code class="h">
     *   Constant Value: 2131230748
     * </code>
     */
    public static int accessibility_custom_action_2 = 0x7f08001c;

    /**
     * <p><code class="h">
     *   Constant Value: 2131230749
     * </code>
     */
    public static int accessibility_custom_action_20 = 0x7f08001d;

    /**
     * <p><code class="h">
     *   Constant Value: 2131230750
     * </code>
     */
    public static int accessibility_custom_action_21 = 0x7f08001e;

    /**
     * <p><code class="h">
     *   Constant Value: 2131230751
     * </code>
     */
    public static int accessibility_custom_action_22 = 0x7f08001f;

    /**
     * <p><code class="h">
     *   Constant Value: 2131230752
     * </code>
     */
    public static int accessibility_custom_action_23 = 0x7f080020;

    /**
     * <p><code class="h">
     *   Constant Value: 2131230753
     * </code>
     */
    public static int accessibility_custom_action_24 = 0x7f080021;

    /**
     * <p><code class="h">
     *   Constant Value: 2131230754
     * </code>
     */
    public static int accessibility_custom_action_25 = 0x7f080022;

    /**
     * <p><code class="h">
     *   Constant Value: 2131230755
     * </code>
     */
    public static int accessibility_custom_action_26 = 0x7f080023;

    /**
     * <p><code class="h">
     *   Constant Value: 2131230756
     * </code>
     */
    public static int accessibility_custom_action_27 = 0x7f080024;

    /**
     * <p><code class="h">
     *   Constant Value: 2131230757
     * </code>
     */
    public static int accessibility_custom_action_28 = 0x7f080025;

    /**
     * <p><code class="h">
     *   Constant Value: 2131230758
     * </code>
     */
    public static int accessibility_custom_action_29 = 0x7f080026;

    /**
     * <p><code class="h">
     *   Constant Value: 2131230759
     * </code>
     */
    public static int accessibility_custom_action_3 = 0x7f080027;

    /**
     * <p><code class="h">
     *   Constant Value: 2131230760
     * </code>
     */
    public static int accessibility_custom_action_30 = 0x7f080028;

    /**
     * <p><code class="h">
     *   Constant Value: 2131230761
     * </code>
     */
    public static int accessibility_custom_action_31 = 0x7f080029;

    /**
     * <p><code class="h">
     *   Constant Value: 2131230762
     * </code>
     */
    public static int accessibility_custom_action_4 = 0x7f08002a;

    /**
     * <p><code class="h">
     *   Constant Value: 2131230763
     * </code>
     */
    public static int accessibility_custom_action_5 = 0x7f08002b;

    /**
     * <p><code class="h">
     *   Constant Value: 2131230764
     * </code>
     */
    public static int accessibility_custom_action_6 = 0x7f08002c;

    /**
     * <p><code class="h">
     *   Constant Value: 2131230765
     * </code>
     */
    public static int accessibility_custom_action_7 = 0x7f08002d;

    /**
     * <p><code class="h">
     *   Constant Value: 2131230766
     * </code>
     */
    public static int accessibility_custom_action_8 = 0x7f08002e;

    /**
     * <p><code class="h">
     *   Constant Value: 2131230767
     * </code>
     */
    public static int accessibility_custom_action_9 = 0x7f08002f;

    /**
     * <p><code class="h">
     *   Constant Value: 2131230775
     * </code>
     */
    public static int action_container = 0x7f080037;

    /**
     * <p><code class="h">
     *   Constant Value: 2131230777
     * </code>
     */
    public static int action_divider = 0x7f080039;

    /**
     * <p><code class="h">
     *   Constant Value: 2131230778
     * </code>
     */
    public static int action_image = 0x7f08003a;

    /**
     * <p><code class="h">
     *   Constant Value: 2131230784
     * </code>
     */
    public static int action_text = 0x7f080040;

    /**
     * <p><code class="h">
     *   Constant Value: 2131230785
     * </code>
     */
    public static int actions = 0x7f080041;

    /**
     * <p><code class="h">
     *   Constant Value: 2131230796
     * </code>
     */
    public static int async = 0x7f08004c;

    /**
     * <p><code class="h">
     *   Constant Value: 2131230805
     * </code>
     */
    public static int blocking = 0x7f080055;

    /**
     * <p><code class="h">
     *   Constant Value: 2131230819
     * </code>
     */
    public static int chronometer = 0x7f080063;

    /**
     * <p><code class="h">
     *   Constant Value: 2131230850
     * </code>
     */
    public static int dialog_button = 0x7f080082;

    /**
     * <p><code class="h">
     *   Constant Value: 2131230892
     * </code>
     */
    public static int forever = 0x7f0800ac;

    /**
     * <p><code class="h">
     *   Constant Value: 2131230893
     * </code>
     */
    public static int fragment_container_view_tag = 0x7f0800ad;

    /**
     * <p><code class="h">
     *   Constant Value: 2131230908
     * </code>
     */
    public static int icon = 0x7f0800bc;

    /**
     * <p><code class="h">
     *   Constant Value: 2131230909
     * </code>
     */
    public static int icon_group = 0x7f0800bd;

    /**
     * <p><code class="h">
     *   Constant Value: 2131230915
     * </code>
     */
    public static int info = 0x7f0800c3;

    /**
     * <p><code class="h">
     *   Constant Value: 2131230918
     * </code>
     */
    public static int italic = 0x7f0800c6;

    /**
     * <p><code class="h">
     *   Constant Value: 2131230927
     * </code>
     */
    public static int line1 = 0x7f0800cf;

    /**
     * <p><code class="h">
     *   Constant Value: 2131230928
     * </code>
     */
    public static int line3 = 0x7f0800d0;

    /**
     * <p><code class="h">
     *   Constant Value: 2131231001
     * </code>
     */
    public static int normal = 0x7f080119;

    /**
     * <p><code class="h">
     *   Constant Value: 2131231002
     * </code>
     */
    public static int notification_background = 0x7f08011a;

    /**
     * <p><code class="h">
     *   Constant Value: 2131231003
     * </code>
     */
    public static int notification_main_column = 0x7f08011b;

    /**
     * <p><code class="h">
     *   Constant Value: 2131231004
     * </code>
     */
    public static int notification_main_column_container = 0x7f08011c;

    /**
     * <p><code class="h">
     *   Constant Value: 2131231047
     * </code>
     */
    public static int right_icon = 0x7f080147;

    /**
     * <p><code class="h">
     *   Constant Value: 2131231048
     * </code>
     */
    public static int right_side = 0x7f080148;

    /**
     * <p><code class="h">
     *   Constant Value: 2131231086
     * </code>
     */
    public static int special_effects_controller_view_tag = 0x7f08016e;

    /**
     * <p><code class="h">
     *   Constant Value: 2131231107
     * </code>
     */
    public static int tag_accessibility_actions = 0x7f080183;

    /**
     * <p><code class="h">
     *   Constant Value: 2131231108
     * </code>
     */
    public static int tag_accessibility_clickable_spans = 0x7f080184;

    /**
     * <p><code class="h">
     *   Constant Value: 2131231109
     * </code>
     */
    public static int tag_accessibility_heading = 0x7f080185;

    /**
     * <p><code class="h">
     *   Constant Value: 2131231110
     * </code>
     */
    public static int tag_accessibility_pane_title = 0x7f080186;

    /**
     * <p><code class="h">
     *   Constant Value: 2131231114
     * </code>
     */
    public static int tag_screen_reader_focusable = 0x7f08018a;

    /**
     * <p><code class="h">
     *   Constant Value: 2131231116
     * </code>
     */
    public static int tag_transition_group = 0x7f08018c;

    /**
     * <p><code class="h">
     *   Constant Value: 2131231117
     * </code>
     */
    public static int tag_unhandled_key_event_manager = 0x7f08018d;

    /**
     * <p><code class="h">
     *   Constant Value: 2131231118
     * </code>
     */
    public static int tag_unhandled_key_listeners = 0x7f08018e;

    /**
     * <p><code class="h">
     *   Constant Value: 2131231120
     * </code>
     */
    public static int text = 0x7f080190;

    /**
     * <p><code class="h">
     *   Constant Value: 2131231121
     * </code>
     */
    public static int text2 = 0x7f080191;

    /**
     * <p><code class="h">
     *   Constant Value: 2131231136
     * </code>
     */
    public static int time = 0x7f0801a0;

    /**
     * <p><code class="h">
     *   Constant Value: 2131231137
     * </code>
     */
    public static int title = 0x7f0801a1;

    /**
     * <p><code class="h">
     *   Constant Value: 2131231158
     * </code>
     */
    public static int view_tree_lifecycle_owner = 0x7f0801b6;

    /**
     * <p><code class="h">
     *   Constant Value: 2131231160
     * </code>
     */
    public static int view_tree_saved_state_registry_owner = 0x7f0801b8;

    /**
     * <p><code class="h">
     *   Constant Value: 2131231161
     * </code>
     */
    public static int view_tree_view_model_store_owner = 0x7f0801b9;

    /**
     * <p><code class="h">
     *   Constant Value: 2131231163
     * </code>
     */
    public static int visible_removing_fragment_view_tag = 0x7f0801bb;

    private id() {}
  }

  public static final class integer {
    /**
     * <p><code class="h">
     *   Constant Value: 2131296323
     * </code>
     */
    public static int status_bar_notification_info_maxnum = 0x7f090043;

    private integer() {}
  }

  public static final class layout {
    /**
     * <p><code class="h">
     *   Constant Value: 2131427356
     * </code>
     */
    public static int custom_dialog = 0x7f0b001c;

    /**
     * <p><code class="h">
     *   Constant Value: 2131427425
     * </code>
     */
    public static int notification_action = 0x7f0b0061;

    /**
     * <p><code class="h">
     *   Constant Value: 2131427426
     * </code>
     */
    public static int notification_action_tombstone = 0x7f0b0062;

    /**
     * <p><code class="h">
     *   Constant Value: 2131427427
     * </code>
     */
    public static int notification_template_custom_big = 0x7f0b0063;

    /**
     * <p><code class="h">
     *   Constant Value: 2131427428
     * </code>
     */
    public static int notification_template_icon_group = 0x7f0b0064;

    /**
     * <p><code class="h">
     *   Constant Value: 2131427429
     * </code>
     */
    public static int notification_template_part_chronometer = 0x7f0b0065;

    /**
     * <p><code class="h">
     *   Constant Value: 2131427430
     * </code>
     */
    public static int notification_template_part_time = 0x7f0b0066;

    private layout() {}
  }

  public static final class string {
    /**
     * <p><code class="h">
     *   Constant Value: 2131689917
     * </code>
     */
    public static int status_bar_notification_info_overflow = 0x7f0f01bd;

    private string() {}
  }

  public static final class style {
    /**
     * <p><code class="h">
     *   Constant Value: 2131755459
     * </code>
     */
    public static int TextAppearance_Compat_Notification = 0x7f1001c3;

    /**
     * <p><code class="h">
     *   Constant Value: 2131755460
     * </code>
     */
    public static int TextAppearance_Compat_Notification_Info = 0x7f1001c4;

    /**
     * <p><code class="h">
     *   Constant Value: 2131755461
     * </code>
     */
    public static int TextAppearance_Compat_Notification_Line2 = 0x7f1001c5;

    /**
     * <p><code class="h">
     *   Constant Value: 2131755462
     * </code>
     */
    public static int TextAppearance_Compat_Notification_Time = 0x7f1001c6;

    /**
     * <p><code class="h">
     *   Constant Value: 2131755463
     * </code>
     */
    public static int TextAppearance_Compat_Notification_Title = 0x7f1001c7;

    /**
     * <p><code class="h">
     *   Constant Value: 2131755821
     * </code>
     */
    public static int Widget_Compat_NotificationActionContainer = 0x7f10032d;

    /**
     * <p><code class="h">
     *   Constant Value: 2131755822
     * </code>
     */
    public static int Widget_Compat_NotificationActionText = 0x7f10032e;

    private style() {}
  }

  public static final class styleable {
    /**
     * <p>Attributes that can be used with a ColorStateListItem.</p>

     * <p>Includes the following attribute(s):</p>
     * <table><colgroup align="left" /><colgroup align="left" />
     * <tr><th>Attribute</th><th>Description</th></tr>
     * <tr><td><code>{@link #ColorStateListItem_alpha androidx.fragment:alpha}</code></td><td>Override the automatically generated alpha value with the explicit alpha value.</td></tr>
     * <tr><td><code>{@link #ColorStateListItem_android_alpha android:alpha}</code></td><td>Alpha multiplier applied to the base color.</td></tr>
     * <tr><td><code>{@link #ColorStateListItem_android_color android:color}</code></td><td>Base color for this state.</td></tr>
     * <tr><td><code>{@link #ColorStateListItem_android_lStar android:lStar}</code></td><td>L* multiplier applied to the base color.</td></tr>
     * <tr><td><code>androidx.core:lStar</code></td><td>Override the automatically generated L* value with an explicit L* value.</td></tr>
     * </table>
     * @see #ColorStateListItem_alpha
     * @see #ColorStateListItem_android_alpha
     * @see #ColorStateListItem_android_color
     * @see #ColorStateListItem_android_lStar
     * @see #ColorStateListItem_lStar
     */
    public static int[] ColorStateListItem = {
      0x010101a5, 0x0101031f, 0x01010647, 0x7f03002c,
      0x7f030242
    };
    /**
     * <p>This symbol is the offset where the {@link android.R.attr#color}
     * attribute's value can be found in the {@link #ColorStateListItem} array.
     * @attr name android:color
     */
    public static int ColorStateListItem_android_color = 0;
    /**
     * <p>This symbol is the offset where the {@link android.R.attr#alpha}
     * attribute's value can be found in the {@link #ColorStateListItem} array.
     * @attr name android:alpha
     */
    public static int ColorStateListItem_android_alpha = 1;
    /**
     * <p>This symbol is the offset where the {@link android.R.attr#lStar}
     * attribute's value can be found in the {@link #ColorStateListItem} array.
     * @attr name android:lStar
     */
    public static int ColorStateListItem_android_lStar = 2;
    /**
     * <p>This symbol is the offset where the {@link androidx.fragment.R.attr#alpha}
     * attribute's value can be found in the {@link #ColorStateListItem} array.
     * @attr name androidx.fragment:alpha
     */
    public static int ColorStateListItem_alpha = 3;
    /**
     * <p>This symbol is the offset where the {@link androidx.core.R.attr#lStar}
     * attribute's value can be found in the {@link #ColorStateListItem} array.
     * @attr name androidx.core:lStar
     */
    public static int ColorStateListItem_lStar = 4;
    /**
     * Attributes that can be used with a FontFamily.
     * 
     * <p>Includes the following attribute(s):</p>
     * <table><colgroup align="left" /><colgroup align="left" />
     * <tr><th>Attribute</th><th>Description</th></tr>
     * <tr><td><code>{@link #FontFamily_fontProviderAuthority androidx.fragment:fontProviderAuthority}</code></td><td>The authority of the Font Provider to be used for the request.</td></tr>
     * <tr><td><code>{@link #FontFamily_fontProviderCerts androidx.fragment:fontProviderCerts}</code></td><td>The sets of hashes for the certificates to be used for the Font Provider request.</td></tr>
     * <tr><td><code>{@link #FontFamily_fontProviderFetchStrategy androidx.fragment:fontProviderFetchStrategy}</code></td><td>The strategy to be used for fetching the initial font or updating the font if it is out of
     * date.</td></tr>
     * <tr><td><code>{@link #FontFamily_fontProviderFetchTimeout androidx.fragment:fontProviderFetchTimeout}</code></td><td></td></tr>
     * <tr><td><code>{@link #FontFamily_fontProviderPackage androidx.fragment:fontProviderPackage}</code></td><td>The package for the Font Provider to be used for the request.</td></tr>
     * <tr><td><code>{@link #FontFamily_fontProviderQuery androidx.fragment:fontProviderQuery}</code></td><td>The query to be passed to the Font Provider to be used for the request.</td></tr>
     * <tr><td><code>{@link #FontFamily_fontProviderSystemFontFamily androidx.fragment:fontProviderSystemFontFamily}</code></td><td></td></tr>
     * </table>
     * @see #FontFamily_fontProviderAuthority
     * @see #FontFamily_fontProviderCerts
     * @see #FontFamily_fontProviderFetchStrategy
     * @see #FontFamily_fontProviderFetchTimeout
     * @see #FontFamily_fontProviderPackage
     * @see #FontFamily_fontProviderQuery
     * @see #FontFamily_fontProviderSystemFontFamily
     */
    public static int[] FontFamily = {
      0x7f0301e3, 0x7f0301e4, 0x7f0301e5, 0x7f0301e6,
      0x7f0301e7, 0x7f0301e8, 0x7f0301e9
    };
    /**
     * <p>This symbol is the offset where the {@link androidx.fragment.R.attr#fontProviderAuthority}
     * attribute's value can be found in the {@link #FontFamily} array.
     * @attr name androidx.fragment:fontProviderAuthority
     */
    public static int FontFamily_fontProviderAuthority = 0;
    /**
     * <p>This symbol is the offset where the {@link androidx.fragment.R.attr#fontProviderCerts}
     * attribute's value can be found in the {@link #FontFamily} array.
     * @attr name androidx.fragment:fontProviderCerts
     */
    public static int FontFamily_fontProviderCerts = 1;
    /**
     * <p>This symbol is the offset where the {@link androidx.fragment.R.attr#fontProviderFetchStrategy}
     * attribute's value can be found in the {@link #FontFamily} array.
     * @attr name androidx.fragment:fontProviderFetchStrategy
     */
    public static int FontFamily_fontProviderFetchStrategy = 2;
    /**
     * <p>This symbol is the offset where the {@link androidx.fragment.R.attr#fontProviderFetchTimeout}
     * attribute's value can be found in the {@link #FontFamily} array.
     * @attr name androidx.fragment:fontProviderFetchTimeout
     */
    public static int FontFamily_fontProviderFetchTimeout = 3;
    /**
     * <p>This symbol is the offset where the {@link androidx.fragment.R.attr#fontProviderPackage}
     * attribute's value can be found in the {@link #FontFamily} array.
     * @attr name androidx.fragment:fontProviderPackage
     */
    public static int FontFamily_fontProviderPackage = 4;
    /**
     * <p>This symbol is the offset where the {@link androidx.fragment.R.attr#fontProviderQuery}
     * attribute's value can be found in the {@link #FontFamily} array.
     * @attr name androidx.fragment:fontProviderQuery
     */
    public static int FontFamily_fontProviderQuery = 5;
    /**
     * <p>This symbol is the offset where the {@link androidx.fragment.R.attr#fontProviderSystemFontFamily}
     * attribute's value can be found in the {@link #FontFamily} array.
     * @attr name androidx.fragment:fontProviderSystemFontFamily
     */
    public static int FontFamily_fontProviderSystemFontFamily = 6;
    /**
     * Attributes that can be used with a FontFamilyFont.
     * 
     * <p>Includes the following attribute(s):</p>
     * <table><colgroup align="left" /><colgroup align="left" />
     * <tr><th>Attribute</th><th>Description</th></tr>
     * <tr><td><code>{@link #FontFamilyFont_android_font android:font}</code></td><td></td></tr>
     * <tr><td><code>{@link #FontFamilyFont_android_fontStyle android:fontStyle}</code></td><td></td></tr>
     * <tr><td><code>{@link #FontFamilyFont_android_fontVariationSettings android:fontVariationSettings}</code></td><td></td></tr>
     * <tr><td><code>{@link #FontFamilyFont_android_fontWeight android:fontWeight}</code></td><td></td></tr>
     * <tr><td><code>{@link #FontFamilyFont_android_ttcIndex android:ttcIndex}</code></td><td></td></tr>
     * <tr><td><code>{@link #FontFamilyFont_font androidx.fragment:font}</code></td><td>Reference to a Font</td></tr>
     * <tr><td><code>{@link #FontFamilyFont_fontStyle androidx.fragment:fontStyle}</code></td><td>The desired italic setting or null if not provided.</td></tr>
     * <tr><td><code>{@link #FontFamilyFont_fontVariationSettings androidx.fragment:fontVariationSettings}</code></td><td>Reference to an array resource that will populate a list of Variations.</td></tr>
     * <tr><td><code>{@link #FontFamilyFont_fontWeight androidx.fragment:fontWeight}</code></td><td>The desired weight of the given family or null if not provided.</td></tr>
     * <tr><td><code>{@link #FontFamilyFont_ttcIndex androidx.fragment:ttcIndex}</code></td><td>The index of the font to use if a particular font family references a font collection.</td></tr>
     * </table>
     * @see #FontFamilyFont_android_font
     * @see #FontFamilyFont_android_fontStyle
     * @see #FontFamilyFont_android_fontVariationSettings
     * @see #FontFamilyFont_android_fontWeight
     * @see #FontFamilyFont_android_ttcIndex
     * @see #FontFamilyFont_font
     * @see #FontFamilyFont_fontStyle
     * @see #FontFamilyFont_fontVariationSettings
     * @see #FontFamilyFont_fontWeight
     * @see #FontFamilyFont_ttcIndex
     */
    public static int[] FontFamilyFont = {
      0x01010532, 0x01010533, 0x0101053f, 0x0101056f,
      0x01010570, 0x7f0301e1, 0x7f0301ea, 0x7f0301eb,
      0x7f0301ec, 0x7f030465
    };
    /**
     * <p>This symbol is the offset where the {@link android.R.attr#font}
     * attribute's value can be found in the {@link #FontFamilyFont} array.
     * @attr name android:font
     */
    public static int FontFamilyFont_android_font = 0;
    /**
     * <p>This symbol is the offset where the {@link android.R.attr#fontStyle}
     * attribute's value can be found in the {@link #FontFamilyFont} array.
     * @attr name android:fontStyle
     */
    public static int FontFamilyFont_android_fontStyle = 2;
    /**
     * <p>This symbol is the offset where the {@link android.R.attr#fontVariationSettings}
     * attribute's value can be found in the {@link #FontFamilyFont} array.
     * @attr name android:fontVariationSettings
     */
    public static int FontFamilyFont_android_fontVariationSettings = 4;
    /**
     * <p>This symbol is the offset where the {@link android.R.attr#fontWeight}
     * attribute's value can be found in the {@link #FontFamilyFont} array.
     * @attr name android:fontWeight
     */
    public static int FontFamilyFont_android_fontWeight = 1;
    /**
     * <p>This symbol is the offset where the {@link android.R.attr#ttcIndex}
     * attribute's value can be found in the {@link #FontFamilyFont} array.
     * @attr name android:ttcIndex
     */
    public static int FontFamilyFont_android_ttcIndex = 3;
    /**
     * <p>This symbol is the offset where the {@link androidx.fragment.R.attr#font}
     * attribute's value can be found in the {@link #FontFamilyFont} array.
     * @attr name androidx.fragment:font
     */
    public static int FontFamilyFont_font = 5;
    /**
     * <p>This symbol is the offset where the {@link androidx.fragment.R.attr#fontStyle}
     * attribute's value can be found in the {@link #FontFamilyFont} array.
     * @attr name androidx.fragment:fontStyle
     */
    public static int FontFamilyFont_fontStyle = 6;
    /**
     * <p>This symbol is the offset where the {@link androidx.fragment.R.attr#fontVariationSettings}
     * attribute's value can be found in the {@link #FontFamilyFont} array.
     * @attr name androidx.fragment:fontVariationSettings
     */
    public static int FontFamilyFont_fontVariationSettings = 7;
    /**
     * <p>This symbol is the offset where the {@link androidx.fragment.R.attr#fontWeight}
     * attribute's value can be found in the {@link #FontFamilyFont} array.
     * @attr name androidx.fragment:fontWeight
     */
    public static int FontFamilyFont_fontWeight = 8;
    /**
     * <p>This symbol is the offset where the {@link androidx.fragment.R.attr#ttcIndex}
     * attribute's value can be found in the {@link #FontFamilyFont} array.
     * @attr name androidx.fragment:ttcIndex
     */
    public static int FontFamilyFont_ttcIndex = 9;
    /**
     * These are the standard attributes that make up a complete Fragment declaration.
     * 
     * <p>Includes the following attribute(s):</p>
     * <table><colgroup align="left" /><colgroup align="left" />
     * <tr><th>Attribute</th><th>Description</th></tr>
     * <tr><td><code>{@link #Fragment_android_id android:id}</code></td><td></td></tr>
     * <tr><td><code>{@link #Fragment_android_name android:name}</code></td><td></td></tr>
     * <tr><td><code>{@link #Fragment_android_tag android:tag}</code></td><td></td></tr>
     * </table>
     * @see #Fragment_android_id
     * @see #Fragment_android_name
     * @see #Fragment_android_tag
     */
    public static int[] Fragment = {
      0x01010003, 0x010100d0, 0x010100d1
    };
    /**
     * <p>This symbol is the offset where the {@link android.R.attr#name}
     * attribute's value can be found in the {@link #Fragment} array.
     * @attr name android:name
     */
    public static int Fragment_android_name = 0;
    /**
     * <p>This symbol is the offset where the {@link android.R.attr#id}
     * attribute's value can be found in the {@link #Fragment} array.
     * @attr name android:id
     */
    public static int Fragment_android_id = 1;
    /**
     * <p>This symbol is the offset where the {@link android.R.attr#tag}
     * attribute's value can be found in the {@link #Fragment} array.
     * @attr name android:tag
     */
    public static int Fragment_android_tag = 2;
    /**
     * These are the standard attributes that make up a complete FragmentContainerView.
     * 
     * <p>Includes the following attribute(s):</p>
     * <table><colgroup align="left" /><colgroup align="left" />
     * <tr><th>Attribute</th><th>Description</th></tr>
     * <tr><td><code>{@link #FragmentContainerView_android_name android:name}</code></td><td>The fully qualified class name of the Fragment to be instantiated.</td></tr>
     * <tr><td><code>{@link #FragmentContainerView_android_tag android:tag}</code></td><td></td></tr>
     * </table>
     * @see #FragmentContainerView_android_name
     * @see #FragmentContainerView_android_tag
     */
    public static int[] FragmentContainerView = {
      0x01010003, 0x010100d1
    };
    /**
     * <p>This symbol is the offset where the {@link android.R.attr#name}
     * attribute's value can be found in the {@link #FragmentContainerView} array.
     * 
     * @attr name android:name
     */
    public static int FragmentContainerView_android_name = 0;
    /**
     * <p>This symbol is the offset where the {@link android.R.attr#tag}
     * attribute's value can be found in the {@link #FragmentContainerView} array.
     * 
     * @attr name android:tag
     */
    public static int FragmentContainerView_android_tag = 1;
    /**
     * Attributes that can be used with a GradientColor.
     * 
     * <p>Includes the following attribute(s):</p>
     * <table><colgroup align="left" /><colgroup align="left" />
     * <tr><th>Attribute</th><th>Description</th></tr>
     * <tr><td><code>{@link #GradientColor_android_centerColor android:centerColor}</code></td><td></td></tr>
     * <tr><td><code>{@link #GradientColor_android_centerX android:centerX}</code></td><td></td></tr>
     * <tr><td><code>{@link #GradientColor_android_centerY android:centerY}</code></td><td></td></tr>
     * <tr><td><code>{@link #GradientColor_android_endColor android:endColor}</code></td><td></td></tr>
     * <tr><td><code>{@link #GradientColor_android_endX android:endX}</code></td><td></td></tr>
     * <tr><td><code>{@link #GradientColor_android_endY android:endY}</code></td><td></td></tr>
     * <tr><td><code>{@link #GradientColor_android_gradientRadius android:gradientRadius}</code></td><td></td></tr>
     * <tr><td><code>{@link #GradientColor_android_startColor android:startColor}</code></td><td></td></tr>
     * <tr><td><code>{@link #GradientColor_android_startX android:startX}</code></td><td></td></tr>
     * <tr><td><code>{@link #GradientColor_android_startY android:startY}</code></td><td></td></tr>
     * <tr><td><code>{@link #GradientColor_android_tileMode android:tileMode}</code></td><td></td></tr>
     * <tr><td><code>{@link #GradientColor_android_type android:type}</code></td><td></td></tr>
     * </table>
     * @see #GradientColor_android_centerColor
     * @see #GradientColor_android_centerX
     * @see #GradientColor_android_centerY
     * @see #GradientColor_android_endColor
     * @see #GradientColor_android_endX
     * @see #GradientColor_android_endY
     * @see #GradientColor_android_gradientRadius
     * @see #GradientColor_android_startColor
     * @see #GradientColor_android_startX
     * @see #GradientColor_android_startY
     * @see #GradientColor_android_tileMode
     * @see #GradientColor_android_type
     */
    public static int[] GradientColor = {
      0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2,
      0x010101a3, 0x010101a4, 0x01010201, 0x0101020b,
      0x01010510, 0x01010511, 0x01010512, 0x01010513
    };
    /**
     * <p>This symbol is the offset where the {@link android.R.attr#startColor}
     * attribute's value can be found in the {@link #GradientColor} array.
     * @attr name android:startColor
     */
    public static int GradientColor_android_startColor = 0;
    /**
     * <p>This symbol is the offset where the {@link android.R.attr#endColor}
     * attribute's value can be found in the {@link #GradientColor} array.
     * @attr name android:endColor
     */
    public static int GradientColor_android_endColor = 1;
    /**
     * <p>This symbol is the offset where the {@link android.R.attr#type}
     * attribute's value can be found in the {@link #GradientColor} array.
     * @attr name android:type
     */
    public static int GradientColor_android_type = 2;
    /**
     * <p>This symbol is the offset where the {@link android.R.attr#centerX}
     * attribute's value can be found in the {@link #GradientColor} array.
     * @attr name android:centerX
     */
    public static int GradientColor_android_centerX = 3;
    /**
     * <p>This symbol is the offset where the {@link android.R.attr#centerY}
     * attribute's value can be found in the {@link #GradientColor} array.
     * @attr name android:centerY
     */
    public static int GradientColor_android_centerY = 4;
    /**
     * <p>This symbol is the offset where the {@link android.R.attr#gradientRadius}
     * attribute's value can be found in the {@link #GradientColor} array.
     * @attr name android:gradientRadius
     */
    public static int GradientColor_android_gradientRadius = 5;
    /**
     * <p>This symbol is the offset where the {@link android.R.attr#tileMode}
     * attribute's value can be found in the {@link #GradientColor} array.
     * @attr name android:tileMode
     */
    public static int GradientColor_android_tileMode = 6;
    /**
     * <p>This symbol is the offset where the {@link android.R.attr#centerColor}
     * attribute's value can be found in the {@link #GradientColor} array.
     * @attr name android:centerColor
     */
    public static int GradientColor_android_centerColor = 7;
    /**
     * <p>This symbol is the offset where the {@link android.R.attr#startX}
     * attribute's value can be found in the {@link #GradientColor} array.
     * @attr name android:startX
     */
    public static int GradientColor_android_startX = 8;
    /**
     * <p>This symbol is the offset where the {@link android.R.attr#startY}
     * attribute's value can be found in the {@link #GradientColor} array.
     * @attr name android:startY
     */
    public static int GradientColor_android_startY = 9;
    /**
     * <p>This symbol is the offset where the {@link android.R.attr#endX}
     * attribute's value can be found in the {@link #GradientColor} array.
     * @attr name android:endX
     */
    public static int GradientColor_android_endX = 10;
    /**
     * <p>This symbol is the offset where the {@link android.R.attr#endY}
     * attribute's value can be found in the {@link #GradientColor} array.
     * @attr name android:endY
     */
    public static int GradientColor_android_endY = 11;
    /**
     * Attributes that can be used with a GradientColorItem.
     * 
     * <p>Includes the following attribute(s):</p>
     * <table><colgroup align="left" /><colgroup align="left" />
     * <tr><th>Attribute</th><th>Description</th></tr>
     * <tr><td><code>{@link #GradientColorItem_android_color android:color}</code></td><td></td></tr>
     * <tr><td><code>{@link #GradientColorItem_android_offset android:offset}</code></td><td></td></tr>
     * </table>
     * @see #GradientColorItem_android_color
     * @see #GradientColorItem_android_offset
     */
    public static int[] GradientColorItem = {
      0x010101a5, 0x01010514
    };
    /**
     * <p>This symbol is the offset where the {@link android.R.attr#color}
     * attribute's value can be found in the {@link #GradientColorItem} array.
     * @attr name android:color
     */
    public static int GradientColorItem_android_color = 0;
    /**
     * <p>This symbol is the offset where the {@link android.R.attr#offset}
     * attribute's value can be found in the {@link #GradientColorItem} array.
     * @attr name android:offset
     */
    public static int GradientColorItem_android_offset = 1;

    private styleable() {}
  }
}
