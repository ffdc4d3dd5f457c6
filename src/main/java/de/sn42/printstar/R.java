package de.sn42.printstar;

public final class R {
    private R() {}

    public static final class string {
        private string() {}
        public static int app_name = 2131689500;
        public static int app_title = 2131689501;
        public static int icon_text = 2131689563;
        public static int icon_qr = 2131689560;
        public static int icon_label = 2131689558;
        public static int icon_image = 2131689557;
        public static int icon_settings = 2131689562;
        public static int home_modules_title = 2131689552;
        public static int module_text_title = 2131689684;
        public static int module_text_desc = 2131689683;
        public static int module_qr_title = 2131689682;
        public static int module_qr_desc = 2131689681;
        public static int module_labels_title = 2131689680;
        public static int module_labels_desc = 2131689679;
        public static int module_image_title = 2131689678;
        public static int module_image_desc = 2131689677;
        public static int module_tools_title = 2131689685;
        public static int printer_model_hint = 2131689758;
        public static int label_setup_hint = 2131689610;
        public static int label_setup_summary = 2131689611;
        public static int label_setup_summary_value = 2131689612;
        public static int tools_hint = 2131689782;
        public static int print_text = 2131689756;
        public static int text_size_default = 2131689780;
        public static int text_size_value = 2131689781;
        public static int qr_size_default = 2131689763;
        public static int qr_size_value = 2131689764;
        public static int label_rotation_default = 2131689598;
        public static int label_rotation_value = 2131689599;
        public static int label_qr_content = 2131689595;
        public static int print_pattern = 2131689755;
        public static int print_gallery = 2131689754;
        public static int print_camera = 2131689753;
        public static int image_density_default = 2131689564;
        public static int image_density_value = 2131689565;
        public static int image_zoom_default = 2131689572;
        public static int image_zoom_value = 2131689573;
        public static int image_dither = 2131689566;
        public static int icon_delete = 2131689555;
        public static int icon_rectangle = 2131689561;
        public static int icon_line = 2131689559;
        public static int icon_circle = 2131689553;
        public static int protocol_title = 2131689760;
        public static int label_length_hint = 2131689588;
        public static int label_width_hint = 2131689638;
        public static int label_gap_hint = 2131689587;
        public static int label_name_hint = 2131689590;
        public static int label_saved = 2131689601;
        public static int label_deleted = 2131689582;
        public static int label_loaded = 2131689589;
        public static int label_new = 2131689591;
        public static int label_new_created = 2131689592;
        public static int label_remove = 2131689596;
        public static int label_duplicate = 2131689583;
        public static int label_replace_image = 2131689597;
        public static int label_add_text = 2131689580;
        public static int label_add_image = 2131689576;
        public static int label_add_qr = 2131689578;
        public static int label_add_rectangle = 2131689579;
        public static int label_add_line = 2131689577;
        public static int label_add_circle = 2131689575;
        public static int label_save = 2131689600;
        public static int label_delete = 2131689581;
        public static int label_text_brightness_default = 2131689633;
        public static int label_text_size_default = 2131689636;
        public static int label_shape_fill = 2131689613;
        public static int label_shape_fill_none = 2131689616;
        public static int label_shape_fill_brightness_default = 2131689614;
        public static int label_shape_stroke_brightness_default = 2131689620;
        public static int label_shape_stroke_width_default = 2131689627;
        public static int label_shape_stroke_style = 2131689626;
        public static int label_shape_stroke_solid = 2131689625;
        public static int label_shape_stroke_dashed = 2131689623;
        public static int label_shape_stroke_dotted = 2131689624;
        public static int label_shape_stroke_dash_dot = 2131689622;
        public static int label_select_hint = 2131689602;
        public static int label_shape_type = 2131689629;
        public static int label_shape_kind_rectangle = 2131689619;
        public static int label_shape_kind_line = 2131689618;
        public static int label_shape_kind_circle = 2131689617;
        public static int label_text_content = 2131689635;
        public static int label_series_csv_title = 2131689607;
        public static int csv_delimiter = 2131689525;
        public static int csv_delimiter_semicolon = 2131689528;
        public static int csv_delimiter_comma = 2131689526;
        public static int csv_delimiter_tab = 2131689529;
        public static int csv_delimiter_pipe = 2131689527;
        public static int csv_headers_first_row = 2131689530;
        public static int csv_quotes_enabled = 2131689537;
        public static int csv_preview_button = 2131689534;
        public static int csv_preview_title = 2131689535;
        public static int csv_rows_title = 2131689539;
        public static int csv_columns_hint = 2131689524;
        public static int csv_no_rows_selected = 2131689533;
        public static int csv_print_selected = 2131689536;
        public static int csv_no_rows_loaded = 2131689532;
        public static int csv_row_label = 2131689538;
        public static int label_series_title = 2131689608;
        public static int label_series_count_hint = 2131689606;
        public static int label_series_count_helper = 2131689605;
        public static int label_print_single = 2131689594;
        public static int label_print_series = 2131689593;
        public static int serial_dialog_hint = 2131689770;
        public static int serial_print_started_count = 2131689772;
        public static int serial_print_started_csv = 2131689773;
        public static int serial_print_failed = 2131689771;
        public static int label_gallery_title = 2131689586;
        public static int label_gallery_empty = 2131689584;
        public static int label_gallery_meta = 2131689585;
        public static int image_editor_empty = 2131689567;
        public static int image_length_value = 2131689569;
        public static int image_length_default = 2131689568;
        public static int image_print_button = 2131689570;
        public static int image_reset_frame = 2131689571;
        public static int label_shape_stroke_brightness_value = 2131689621;
        public static int label_shape_stroke_width_value = 2131689628;
        public static int label_shape_fill_brightness_value = 2131689615;
        public static int label_text_size_value = 2131689637;
        public static int label_text_brightness_value = 2131689634;
        public static int label_tab_editor = 2131689630;
        public static int label_tab_series = 2131689632;
        public static int label_tab_gallery = 2131689631;
        public static int icon_duplicate = 2131689556;
        public static int printer_model_title = 2131689759;
        public static int status_connected = 2131689777;
        public static int status_disconnected = 2131689778;
        public static int connect = 2131689522;
        public static int disconnect = 2131689544;
        public static int clear_protocol = 2131689520;
        public static int device_profile_hint_none = 2131689542;
        public static int device_profile_hint_value = 2131689543;
        public static int back = 2131689503;
        public static int csv_all_rows = 2131689523;
        public static int csv_load = 2131689531;
        public static int csv_status_empty = 2131689540;
        public static int csv_status_loaded = 2131689541;
        public static int font_family = 2131689550;
        public static int label_selected_none = 2131689603;
        public static int label_series_copy_title = 2131689604;
        public static int label_setup_button = 2131689609;
        public static int print_text_hint = 2131689757;
        public static int qr_hint = 2131689761;
        public static int qr_print_button = 2131689762;
        public static int scan = 2131689765;
        public static int text_print_title = 2131689779;
        public static int tools_title = 2131689783;
    }

    public static final class id {
        private id() {}

        // Geteilte Modul-Icons
        public static int homeImageIcon = 2131296469;
        public static int homeTextIcon = 2131296474;
        public static int homeQrIcon = 2131296471;
        public static int homeLabelsIcon = 2131296470;
        public static int backFromTextButton = 2131296347;
        public static int printTextButton = 2131296680;
        public static int labelTextControlsGroup = 2131296533;
        public static int textFontSpinner = 2131296785;
        public static int textScreen = 2131296787;
        public static int backFromSetupButton = 2131296346;
        public static int backFromQrButton = 2131296345;
        public static int backFromLabelsButton = 2131296344;
        public static int printQrButton = 2131296677;
        public static int qrSizeSeekBar = 2131296688;
        public static int qrInput = 2131296685;
        public static int backFromImageButton = 2131296343;
        public static int printImageButton = 2131296675;
        public static int printCameraButton = 2131296672;
        public static int printGalleryButton = 2131296674;
        public static int printPatternButton = 2131296676;
        public static int imageDensitySeekBar = 2131296482;
        public static int labelGalleryContainer = 2131296499;
        public static int labelNameInput = 2131296511;
        public static int labelLengthInput = 2131296510;

        // Home
        public static int openTextModuleButton = 2131296640;
        public static int openQrModuleButton = 2131296639;
        public static int openLabelsModuleButton = 2131296638;
        public static int printCurrentLabelButton = 2131296673;
        public static int openHeaderSetupButton = 2131296635;
        public static int connectButton = 2131296376;
        public static int scanButton = 2131296709;
        public static int disconnectButton = 2131296416;
        public static int clearLogButton = 2131296368;
        public static int homeStatusText = 2131296473;
        public static int printerModelSpinner = 2131296682;
        public static int printerModelHintText = 2131296681;
        public static int openImageModuleButton = 2131296636;

        // Text-Modul
        public static int textInput = 2131296786;
        public static int textSizeSeekBar = 2131296788;
        public static int textSizeValueText = 2131296789;

        // QR-Modul
        public static int qrSizeValueText = 2131296689;
        public static int qrPreviewImage = 2131296686;

        // Bild-Modul
        public static int imageDensityValueText = 2131296483;
        public static int imageEditorView = 2131296485;
        public static int imageStatusText = 2131296489;
        public static int resetImageFrameButton = 2131296696;

        // Labels-Gemeinsam (Tabs)
        public static int labelsTabLayout = 2131296545;
        public static int labelsEditorTabView = 2131296541;
        public static int labelsSeriesTabView = 2131296544;
        public static int labelsGalleryTabView = 2131296542;

        // Labels-Editor-Tab
        public static int newLabelButton = 2131296625;
        public static int saveLabelButton = 2131296704;
        public static int deleteLabelButton = 2131296402;
        public static int labelImageZoomSeekBar = 2131296508;
        public static int labelImageZoomValueText = 2131296509;
        public static int labelImageNameText = 2131296505;
        public static int replaceLabelImageButton = 2131296694;
        public static int labelEditorView = 2131296498;
        public static int addLabelTextButton = 2131296329;
        public static int addLabelImageButton = 2131296325;
        public static int addLabelQrButton = 2131296327;
        public static int addLabelRectangleButton = 2131296328;
        public static int addLabelLineButton = 2131296326;
        public static int addLabelCircleButton = 2131296324;
        public static int labelTextContentInput = 2131296532;
        public static int labelTextRotationSeekBar = 2131296535;
        public static int labelTextRotationValueText = 2131296536;
        public static int labelTextFontSpinner = 2131296534;
        public static int labelTextSizeSeekBar = 2131296537;
        public static int labelTextSizeValueText = 2131296538;
        public static int labelTextBrightnessSeekBar = 2131296530;
        public static int labelTextBrightnessValueText = 2131296531;
        public static int labelQrContentInput = 2131296512;
        public static int labelQrControlsGroup = 2131296513;
        public static int labelQrRotationSeekBar = 2131296514;
        public static int labelQrRotationValueText = 2131296515;
        public static int labelShapeControlsGroup = 2131296518;
        public static int labelShapeFillSwitch = 2131296521;
        public static int labelShapeFillBrightnessSeekBar = 2131296519;
        public static int labelShapeFillBrightnessValueText = 2131296520;
        public static int labelShapeRotationSeekBar = 2131296522;
        public static int labelShapeRotationValueText = 2131296523;
        public static int labelShapeStrokeBrightnessSeekBar = 2131296524;
        public static int labelShapeStrokeBrightnessValueText = 2131296525;
        public static int labelShapeStrokeWidthSeekBar = 2131296527;
        public static int labelShapeStrokeWidthValueText = 2131296528;
        public static int labelShapeStrokeStyleSpinner = 2131296526;
        public static int labelShapeTypeSpinner = 2131296529;
        public static int selectedElementTitleText = 2131296730;
        public static int selectedDeviceDetailsText = 2131296729;
        public static int noSelectionHintText = 2131296627;
        public static int duplicateElementButton = 2131296425;
        public static int removeElementButton = 2131296693;
        public static int openLabelSetupButton = 2131296637;

        // Label-Setup-Dialog
        public static int setupScreen = 2131296734;
        public static int labelSetupHintText = 2131296516;
        public static int labelSetupSummaryText = 2131296517;

        // Label-Bildelement
        public static int labelImageDensitySeekBar = 2131296502;
        public static int labelImageDensityValueText = 2131296503;
        public static int labelImageDitherSwitch = 2131296504;
        public static int labelImageControlsGroup = 2131296501;
        public static int labelImageRotationSeekBar = 2131296506;
        public static int labelImageRotationValueText = 2131296507;

        // CSV / Seriendruck
        public static int loadCsvButton = 2131296555;
        public static int csvStatusText = 2131296393;
        public static int csvDelimiterSpinner = 2131296386;
        public static int csvHeadersSwitch = 2131296387;
        public static int csvQuotesSwitch = 2131296390;
        public static int csvPreviewTitleText = 2131296389;
        public static int csvPreviewRowSpinner = 2131296388;
        public static int csvRowsTitleText = 2131296392;
        public static int csvColumnsHintText = 2131296385;
        public static int csvRowsContainer = 2131296391;
        public static int selectAllCsvRowsButton = 2131296726;
        public static int printSelectedCsvRowsButton = 2131296678;
        public static int printSerialButton = 2131296679;

        // Sonstige
        public static int labelWidthInput = 2131296539;
        public static int labelGapInput = 2131296500;
        public static int logScrollView = 2131296556;
        public static int deviceList = 2131296409;
        public static int statusText = 2131296763;
        public static int homeScreen = 2131296472;
        public static int imageLengthValueText = 2131296487;
        public static int imageScreen = 2131296488;
        public static int imageLengthSeekBar = 2131296486;
        public static int serialCountInput = 2131296732;
        public static int imageDitherSwitch = 2131296484;
        public static int qrScreen = 2131296687;
        public static int serialPrintStatusText = 2131296733;
        public static int labelsScreen = 2131296543;
        public static int logText = 2131296557;
    }

    public static final class layout {
        private layout() {}
        public static int activity_main = 2131492892;
        public static int dialog_label_setup = 2131492909;
        public static int dialog_serial_print = 2131492910;
    }

    public static final class style {
        private style() {}
        public static int ShapeAppearance_PrintStar_Dialog = 2131755392;
        public static int ThemeOverlay_PrintStar_Dialog = 2131755749;
        public static int Theme_PrintStar = 2131755634;
    }

    public static final class color {
        private color() {}
        public static int paper = 2131034848;
        public static int paper_dark = 2131034849;
        public static int surface = 2131034865;
        public static int surface_alt = 2131034866;
        public static int ink = 2131034213;
        public static int ink_soft = 2131034214;
        public static int accent = 2131034137;
        public static int accent_dark = 2131034138;
        public static int accent_soft = 2131034141;
        public static int module_text = 2131034789;
        public static int module_qr = 2131034788;
        public static int module_labels = 2131034787;
        public static int module_image = 2131034786;
        public static int module_tools = 2131034790;
        public static int success = 2131034864;
        public static int danger = 2131034163;
        public static int gold = 2131034210;
        public static int card_stroke = 2131034158;
        public static int log_background = 2131034215;
        public static int log_text = 2131034216;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_delete = 2131165330;
        public static int ic_duplicate = 2131165331;
        public static int ic_back = 2131165321;
        public static int ic_settings = 2131165347;
        public static int ic_printstar_appicon = 2131165345;
        public static int ic_module_image = 2131165336;
        public static int ic_module_labels = 2131165337;
        public static int ic_module_qr = 2131165338;
        public static int ic_module_text = 2131165339;
        public static int ic_module_tools = 2131165340;
        public static int bg_home_hero = 2131165305;
        public static int bg_subtle_panel = 2131165306;
    }

    public static final class font {
        private font() {}
        public static int material_symbols_outlined = 2131230720;
    }
}
