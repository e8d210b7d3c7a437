package com.norbetia;

public final class R {

    public static final class attr {
        public static int splashBg = 2130904055;
        public static int splashImage = 2130904056;

        private attr() {
        }
    }

    public static final class bool {
        public static int branch_test_mode = 2130968578;

        private bool() {
        }
    }

    public static final class color {
        public static int drc_2TR = 2131034282;
        public static int drc_FAM = 2131034283;
        public static int drc_NEW = 2131034284;
        public static int drc_SRN = 2131034285;
        public static int drc_TST = 2131034286;
        public static int drc_TSU = 2131034287;
        public static int drc_YNG = 2131034288;
        public static int splashScreen_dark = 2131034877;
        public static int splashScreen_light = 2131034878;

        private color() {
        }
    }

    public static final class drawable {
        public static int buy_with_googlepay_button_content_dark = 2131165280;
        public static int buy_with_googlepay_button_content_light = 2131165281;
        public static int googlepay_button_background_dark = 2131165335;
        public static int googlepay_button_background_image_dark = 2131165336;
        public static int googlepay_button_background_image_focused_light = 2131165337;
        public static int googlepay_button_background_image_light = 2131165338;
        public static int googlepay_button_background_image_pressed_light = 2131165339;
        public static int googlepay_button_background_light = 2131165340;
        public static int googlepay_button_content_dark = 2131165341;
        public static int googlepay_button_content_light = 2131165342;
        public static int googlepay_button_no_shadow_background_dark = 2131165343;
        public static int googlepay_button_no_shadow_background_image_dark = 2131165344;
        public static int googlepay_button_no_shadow_background_image_focused_light = 2131165345;
        public static int googlepay_button_no_shadow_background_image_light = 2131165346;
        public static int googlepay_button_no_shadow_background_image_pressed_light = 2131165347;
        public static int googlepay_button_no_shadow_background_light = 2131165348;
        public static int googlepay_button_overlay_dark = 2131165349;
        public static int googlepay_button_overlay_light = 2131165350;
        public static int node_modules_reactnavigation_elements_src_assets_backicon = 2131165408;
        public static int node_modules_reactnavigation_elements_src_assets_backiconmask = 2131165409;
        public static int src_shared_components_images_dynamicassets_dark_bad_internet = 2131165433;
        public static int src_shared_components_images_dynamicassets_dark_keysmartcard = 2131165434;
        public static int src_shared_components_images_dynamicassets_dark_keysmartcardgatetap = 2131165435;
        public static int src_shared_components_images_dynamicassets_dark_logo_apple_pay = 2131165436;
        public static int src_shared_components_images_dynamicassets_dark_logo_google_pay = 2131165437;
        public static int src_shared_components_images_dynamicassets_dark_no_internet = 2131165438;
        public static int src_shared_components_images_dynamicassets_dark_scanningloadingphoneandroid = 2131165439;
        public static int src_shared_components_images_dynamicassets_dark_scanningloadingphoneios = 2131165440;
        public static int src_shared_components_images_dynamicassets_dark_scanningviewingphoneandroid = 2131165441;
        public static int src_shared_components_images_dynamicassets_dark_scooterdimensionsfront = 2131165442;
        public static int src_shared_components_images_dynamicassets_dark_scooterdimensionsside = 2131165443;
        public static int src_shared_components_images_dynamicassets_dark_ticket_paper_daily_example = 2131165444;
        public static int src_shared_components_images_dynamicassets_dark_welcomeclaim = 2131165445;
        public static int src_shared_components_images_dynamicassets_dark_welcomedashboard = 2131165446;
        public static int src_shared_components_images_dynamicassets_dark_welcomedigitalrailcard = 2131165447;
        public static int src_shared_components_images_dynamicassets_dark_welcometickets = 2131165448;
        public static int src_shared_components_images_dynamicassets_dark_wheelchairdimensionsfront = 2131165449;
        public static int src_shared_components_images_dynamicassets_dark_wheelchairdimensionsside = 2131165450;
        public static int src_shared_components_images_dynamicassets_light_applewallet = 2131165451;
        public static int src_shared_components_images_dynamicassets_light_bad_internet = 2131165452;
        public static int src_shared_components_images_dynamicassets_light_cardamex = 2131165453;
        public static int src_shared_components_images_dynamicassets_light_carddefault = 2131165454;
        public static int src_shared_components_images_dynamicassets_light_cardmccredit = 2131165455;
        public static int src_shared_components_images_dynamicassets_light_cardvisacredit = 2131165456;
        public static int src_shared_components_images_dynamicassets_light_coachnumberinside = 2131165457;
        public static int src_shared_components_images_dynamicassets_light_coachnumberinsidealt = 2131165458;
        public static int src_shared_components_images_dynamicassets_light_coachnumberoutside = 2131165459;
        public static int src_shared_components_images_dynamicassets_light_coachnumberoutsidealt = 2131165460;
        public static int src_shared_components_images_dynamicassets_light_cvv = 2131165461;
        public static int src_shared_components_images_dynamicassets_light_drc_widget_bg = 2131165462;
        public static int src_shared_components_images_dynamicassets_light_drivingcard = 2131165463;
        public static int src_shared_components_images_dynamicassets_light_e_ticket = 2131165464;
        public static int src_shared_components_images_dynamicassets_light_eticket_example = 2131165465;
        public static int src_shared_components_images_dynamicassets_light_googlewallet = 2131165466;
        public static int src_shared_components_images_dynamicassets_light_idcard = 2131165467;
        public static int src_shared_components_images_dynamicassets_light_jamschemelogo = 2131165468;
        public static int src_shared_components_images_dynamicassets_light_keygraphicregister = 2131165469;
        public static int src_shared_components_images_dynamicassets_light_keysmartcard = 2131165470;
        public static int src_shared_components_images_dynamicassets_light_keysmartcardgatetap = 2131165471;
        public static int src_shared_components_images_dynamicassets_light_keysmartcardphone = 2131165472;
        public static int src_shared_components_images_dynamicassets_light_logo = 2131165473;
        public static int src_shared_components_images_dynamicassets_light_logo_amex = 2131165474;
        public static int src_shared_components_images_dynamicassets_light_logo_apple_pay = 2131165475;
        public static int src_shared_components_images_dynamicassets_light_logo_google_pay = 2131165476;
        public static int src_shared_components_images_dynamicassets_light_logo_maestro = 2131165477;
        public static int src_shared_components_images_dynamicassets_light_logo_master = 2131165478;
        public static int src_shared_components_images_dynamicassets_light_logo_paypal = 2131165479;
        public static int src_shared_components_images_dynamicassets_light_logo_visa = 2131165480;
        public static int src_shared_components_images_dynamicassets_light_no_internet = 2131165481;
        public static int src_shared_components_images_dynamicassets_light_no_sticket_coupons = 2131165482;
        public static int src_shared_components_images_dynamicassets_light_other_smartcard = 2131165483;
        public static int src_shared_components_images_dynamicassets_light_oyster_card_season = 2131165484;
        public static int src_shared_components_images_dynamicassets_light_oyster_contactless = 2131165485;
        public static int src_shared_components_images_dynamicassets_light_oystercard = 2131165486;
        public static int src_shared_components_images_dynamicassets_light_paper_ticket = 2131165487;
        public static int src_shared_components_images_dynamicassets_light_paper_ticket_number_example = 2131165488;
        public static int src_shared_components_images_dynamicassets_light_passportcard = 2131165489;
        public static int src_shared_components_images_dynamicassets_light_paymentcards = 2131165490;
        public static int src_shared_components_images_dynamicassets_light_paypal = 2131165491;
        public static int src_shared_components_images_dynamicassets_light_photo_mask = 2131165492;
        public static int src_shared_components_images_dynamicassets_light_photocard_example = 2131165493;
        public static int src_shared_components_images_dynamicassets_light_prioritycard = 2131165494;
        public static int src_shared_components_images_dynamicassets_light_prioritycardlogo = 2131165495;
        public static int src_shared_components_images_dynamicassets_light_railcard_16_17_bg = 2131165496;
        public static int src_shared_components_images_dynamicassets_light_s_ticket = 2131165497;
        public static int src_shared_components_images_dynamicassets_light_sand_timer_1 = 2131165498;
        public static int src_shared_components_images_dynamicassets_light_sand_timer_2 = 2131165499;
        public static int src_shared_components_images_dynamicassets_light_sand_timer_3 = 2131165500;
        public static int src_shared_components_images_dynamicassets_light_sand_timer_4 = 2131165501;
        public static int src_shared_components_images_dynamicassets_light_scanningcardandroid = 2131165502;
        public static int src_shared_components_images_dynamicassets_light_scanningcardios = 2131165503;
        public static int src_shared_components_images_dynamicassets_light_scanningloadingphoneandroid = 2131165504;
        public static int src_shared_components_images_dynamicassets_light_scanningloadingphoneios = 2131165505;
        public static int src_shared_components_images_dynamicassets_light_scanningviewingphoneandroid = 2131165506;
        public static int src_shared_components_images_dynamicassets_light_scooterdimensionsfront = 2131165507;
        public static int src_shared_components_images_dynamicassets_light_scooterdimensionsside = 2131165508;
        public static int src_shared_components_images_dynamicassets_light_sticket_example = 2131165509;
        public static int src_shared_components_images_dynamicassets_light_sunflowerschemelogo = 2131165510;
        public static int src_shared_components_images_dynamicassets_light_ticket_paper_daily_example = 2131165511;
        public static int src_shared_components_images_dynamicassets_light_transportpolice = 2131165512;
        public static int src_shared_components_images_dynamicassets_light_welcomeclaim = 2131165513;
        public static int src_shared_components_images_dynamicassets_light_welcomedashboard = 2131165514;
        public static int src_shared_components_images_dynamicassets_light_welcomedigitalrailcard = 2131165515;
        public static int src_shared_components_images_dynamicassets_light_welcometickets = 2131165516;
        public static int src_shared_components_images_dynamicassets_light_wheelchairdimensionsfront = 2131165517;
        public static int src_shared_components_images_dynamicassets_light_wheelchairdimensionsside = 2131165518;
        public static int src_shared_components_images_dynamicassets_light_x_logo = 2131165519;

        private drawable() {
        }
    }

    public static final class id {
        public static int railcard_rail_holo = 2131231192;

        private id() {
        }
    }

    public static final class integer {
        public static int react_native_dev_server_port = 2131296308;

        private integer() {
        }
    }

    public static final class layout {
        public static int buy_with_googlepay_button_dark = 2131427360;
        public static int buy_with_googlepay_button_light = 2131427361;
        public static int launch_screen = 2131427389;
        public static int railcard_rail_holo = 2131427462;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;
        public static int se_icon = 2131558402;

        private mipmap() {
        }
    }

    public static final class string {
        public static int ACCESSIBLE_DOCUMENT_FALLBACK_URL = 2131755008;
        public static int AMEND_FULFILMENT_METHODS_AVAILABLE = 2131755009;
        public static int AMEND_URL = 2131755010;
        public static int API_ACCESS_TOKEN = 2131755011;
        public static int API_URL = 2131755012;
        public static int APPLE_APP_ID = 2131755013;
        public static int APP_DEEPLINK_URL = 2131755014;
        public static int APP_DISPLAY_NAME = 2131755015;
        public static int APP_LOCALE = 2131755016;
        public static int APP_NAME = 2131755017;
        public static int APP_TENANT = 2131755018;
        public static int AUTO_DR_DOMAIN = 2131755019;
        public static int BANNERS_REFRESH_INTERVAL = 2131755020;
        public static int BOOKING_ENGINE_DOMAIN = 2131755021;
        public static int BOOKING_ENGINE_URL = 2131755022;
        public static int BRANCH_ALTERNATE_LINK = 2131755023;
        public static int BRANCH_KEY = 2131755024;
        public static int BRANCH_LINK = 2131755025;
        public static int BRANCH_TEST_ALTERNATE_LINK = 2131755026;
        public static int BRANCH_TEST_KEY = 2131755027;
        public static int BRANCH_TEST_LINK = 2131755028;
        public static int BRANCH_URL = 2131755029;
        public static int BUNDLE_IDENTIFIER = 2131755030;
        public static int CAR_PARKING_APCOA_OPERATOR_LOCATIONS_URL = 2131755031;
        public static int CAR_PARKING_FAQ_URL = 2131755032;
        public static int CHANGEOVERS_CONTACT_US_LINK = 2131755033;
        public static int CHANNEL_NAME = 2131755034;
        public static int CLAIMS_PUSH_REDIRECT_URL = 2131755035;
        public static int CONTACT_US_FORM_URL = 2131755036;
        public static int COOKIES_POLICY_URL = 2131755037;
        public static int CUSTOMER_SERVICE_PHONE_NUMBER = 2131755038;
        public static int CUSTOMER_SERVICE_TEXT_RELAY_NUMBER = 2131755039;
        public static int CUSTOM_MERCHANT_APP_NAME_VALUE = 2131755040;
        public static int DELAY_REPAY_API = 2131755041;
        public static int DELAY_REPAY_DOMAIN = 2131755042;
        public static int DELAY_REPAY_TOC_SERVICE = 2131755043;
        public static int DELAY_REPAY_URL = 2131755044;
        public static int DRC_INFO_LINK = 2131755045;
        public static int DRC_RAILCARDS_LINK = 2131755046;
        public static int DR_LEGS_LIMIT = 2131755047;
        public static int EAS_UPDATE_CHANNEL = 2131755048;
        public static int ENABLE_SMARTCARD_ENFORCEMENT = 2131755049;
        public static int ENV_TYPE = 2131755050;
        public static int E_TICKET_REFUNDS_URL = 2131755051;
        public static int FAVOURITE_TICKETS_FEATURE_ENABLED = 2131755052;
        public static int FB_APP_ID = 2131755053;
        public static int FB_APP_SCHEME = 2131755054;
        public static int FB_CLIENT_TOKEN = 2131755055;
        public static int FIND_TRAIN_TICKETS_URL = 2131755056;
        public static int GENIUS_MOBILE_PASSWORD = 2131755057;
        public static int GENIUS_MOBILE_URL = 2131755058;
        public static int GENIUS_MOBILE_USERNAME = 2131755059;
        public static int GOOGLE_MERCHANT_ID = 2131755060;
        public static int GOOGLE_MERCHANT_NAME = 2131755061;
        public static int GROUP_SAVE_CALENDAR_URL = 2131755062;
        public static int ICO_LINK = 2131755063;
        public static int JOURNEY_PLANNER_DOMAIN = 2131755064;
        public static int JOURNEY_PLANNER_URL = 2131755065;
        public static int LIVE_DEPARTURES_ARRIVALS_REFRESH_INTERVAL = 2131755066;
        public static int LIVE_DEPARTURES_ARRIVALS_URL = 2131755067;
        public static int LIVE_DEPARTURE_DOMAIN = 2131755068;
        public static int LIVE_DEPARTURE_URL = 2131755069;
        public static int MAGAZINE_REFRESH_INTERVAL = 2131755070;
        public static int MAGAZINE_URL = 2131755071;
        public static int MERCHANT_IDENTIFIER = 2131755072;
        public static int MIXPANEL_TOKEN = 2131755073;
        public static int MY_ACCOUNT_DOMAIN = 2131755074;
        public static int MY_ACCOUNT_QUERY_PARAMS = 2131755075;
        public static int MY_ACCOUNT_URL = 2131755076;
        public static int NATIVE_DR_ENABLED = 2131755077;
        public static int NATIVE_OCDR_FEATURE_ENABLED = 2131755078;
        public static int NLC = 2131755079;
        public static int NOTIFICATIONS_ENABLED = 2131755080;
        public static int NRC_LINK = 2131755081;
        public static int OCDR_CLAIM_URL = 2131755082;
        public static int OCDR_FAVORITE_JOURNEYS_LIMIT = 2131755083;
        public static int OCDR_HISTORY_URL = 2131755084;
        public static int OCDR_URL = 2131755085;
        public static int ORDERS_URL = 2131755086;
        public static int PAPER_TICKET_REFUNDS_URL = 2131755087;
        public static int PART11_LOGGING_ENABLED = 2131755088;
        public static int PASSENGER_ASSIST_APP_ANDROID_URL = 2131755089;
        public static int PASSENGER_ASSIST_APP_IOS_URL = 2131755090;
        public static int PASSENGER_ASSIST_HELPLINE_NUMBER = 2131755091;
        public static int PASSENGER_ASSIST_HELPLINE_TEXT_RELAY = 2131755092;
        public static int PASSENGER_ASSIST_NATIONAL_RAIL_URL = 2131755093;
        public static int PASSENGER_ASSIST_URL = 2131755094;
        public static int PAY360_INSTALLATION_ID = 2131755095;
        public static int PLAY_MARKET_URL = 2131755096;
        public static int POLICE_PHONE_NUMBER = 2131755097;
        public static int POLICE_TEXT_RELAY_NUMBER = 2131755098;
        public static int POLICY_URL = 2131755099;
        public static int PRIVACY_POLICY_URL = 2131755100;
        public static int RECAPTCHA_BASE_URL = 2131755101;
        public static int RECAPTCHA_KEY = 2131755102;
        public static int REFUND_SURRENDER_DATE_MIDDAY_CUTOFF = 2131755103;
        public static int REFUND_URL = 2131755104;
        public static int RESTRICTIONS_URL = 2131755105;
        public static int ROUTES_REFRESH_INTERVAL = 2131755106;
        public static int RTD_API_BRAND_ID = 2131755107;
        public static int RTD_API_URL = 2131755108;
        public static int RTD_SECRET_HMAC = 2131755109;
        public static int SEAT_FINDER_URL = 2131755110;
        public static int SIGNAL_BOX_API_KEY = 2131755111;
        public static int SIGNAL_BOX_API_URL = 2131755112;
        public static int SMARTCARD_FAQ_URL = 2131755113;
        public static int SMARTCARD_MORE_INFO_URL = 2131755114;
        public static int SMARTCARD_REFUND_CONTACT_URL = 2131755115;
        public static int SMARTCARD_REFUND_FORM_URL = 2131755116;
        public static int SMARTCARD_REFUND_INFORMATION_URL = 2131755117;
        public static int SMARTCARD_REFUND_URL = 2131755118;
        public static int STATIONS_REFRESH_INTERVAL = 2131755119;
        public static int STATION_REQUEST_TIMEOUT = 2131755120;
        public static int STEP_FREE_URL = 2131755121;
        public static int STICKET_COUPON_GENERATE_TIMEOUT = 2131755122;
        public static int STICKET_MORE_INFO_URL = 2131755123;
        public static int S_TICKET_REFUND_URL = 2131755124;
        public static int TERMS_OF_USE_URL = 2131755125;
        public static int TFL_REFRESH_INTERVAL = 2131755126;
        public static int TICKET_COMPENSATION_LINK = 2131755127;
        public static int TICKET_HELP_LINK = 2131755128;
        public static int TICKET_LINK_NRE = 2131755129;
        public static int TICKET_TERMS_LINK = 2131755130;
        public static int TMJ_SHARE_URL = 2131755131;
        public static int TRAIN_INFO_URL = 2131755132;
        public static int TRANSPORT_POLICE_PHONE_NUMBER = 2131755133;
        public static int TRANSPORT_POLICE_TEXT_NUMBER = 2131755134;
        public static int TRANSPORT_POLICE_TEXT_RELAY_NUMBER = 2131755135;
        public static int TRAVEL_POLICY_URL = 2131755136;
        public static int TWITTER_HANDLE = 2131755137;
        public static int TWITTER_URL = 2131755138;
        public static int USER_CENTRICS_SETTINGS_ID = 2131755139;
        public static int WHATSAPP_NUMBER = 2131755140;
        public static int WIDGETS_SOURCE_URL = 2131755141;
        public static int X_BRAND_ID = 2131755142;
        public static int app_name = 2131755173;
        public static int app_version = 2131755174;
        public static int branch_alternate_link = 2131755178;
        public static int branch_key = 2131755179;
        public static int branch_link = 2131755180;
        public static int branch_test_alternate_link = 2131755181;
        public static int branch_test_key = 2131755182;
        public static int branch_test_link = 2131755183;
        public static int build_config_package = 2131755184;
        public static int buy_with_googlepay_button_content_description = 2131755185;
        public static int default_web_client_id = 2131755273;
        public static int eas_update_headers = 2131755275;
        public static int expo_eas_update_headers = 2131755281;
        public static int expo_runtime_version = 2131755282;
        public static int facebook_app_id = 2131755286;
        public static int facebook_client_token = 2131755287;
        public static int fb_login_protocol_scheme = 2131755291;
        public static int gcm_defaultSenderId = 2131755293;
        public static int google_api_key = 2131755294;
        public static int google_app_id = 2131755295;
        public static int google_crash_reporting_api_key = 2131755296;
        public static int google_storage_bucket = 2131755297;
        public static int project_id = 2131755398;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131820554;
        public static int DarkSplashTheme = 2131820822;
        public static int Dialog_Theme = 2131820825;
        public static int LightSplashTheme = 2131820833;
        public static int SplashStatusBarTheme = 2131820956;
        public static int SplashTheme = 2131820957;

        private style() {
        }
    }

    private R() {
    }
}
