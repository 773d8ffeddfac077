package com.app.llavedigital;

public final class R {

    public static final class array {
        public static int operation_modes = 2130903040;

        private array() {
        }
    }

    public static final class color {
        public static int alert_arduino = 2131099675;
        public static int alert_bluetooth = 2131099676;
        public static int alert_error = 2131099677;
        public static int alert_info = 2131099678;
        public static int alert_server = 2131099679;
        public static int alert_success = 2131099680;
        public static int alert_warning = 2131099681;
        public static int black = 2131099688;
        public static int bottom_nav_icon_color = 2131099689;
        public static int bottom_nav_text_color = 2131099690;
        public static int primary_color = 2131100591;
        public static int purple_200 = 2131100600;
        public static int purple_500 = 2131100601;
        public static int purple_700 = 2131100602;
        public static int secondary_color = 2131100605;
        public static int spinner_selected_color = 2131100610;
        public static int spinner_text_color = 2131100611;
        public static int status_blue = 2131100612;
        public static int status_gray = 2131100613;
        public static int status_green = 2131100614;
        public static int status_red = 2131100615;
        public static int teal_200 = 2131100622;
        public static int teal_700 = 2131100623;
        public static int white = 2131100628;

        private color() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131165265;
        public static int activity_vertical_margin = 2131165266;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int circle_blue = 2131230850;
        public static int circle_gray = 2131230851;
        public static int circle_green = 2131230852;
        public static int gradient_background = 2131230879;
        public static int ic_bluetooth = 2131230881;
        public static int ic_bluetooth_search = 2131230882;
        public static int ic_close_white = 2131230891;
        public static int ic_dashboard_black_24dp = 2131230892;
        public static int ic_home_black_24dp = 2131230895;
        public static int ic_launcher_background = 2131230897;
        public static int ic_launcher_foreground = 2131230898;
        public static int ic_lock_closed = 2131230899;
        public static int ic_lock_open = 2131230900;
        public static int ic_logout = 2131230901;
        public static int ic_notifications_black_24dp = 2131230910;
        public static int ic_oi2_background = 2131230911;
        public static int ic_oi_background = 2131230912;
        public static int ic_play = 2131230913;
        public static int ic_reboot = 2131230914;
        public static int ic_save = 2131230915;
        public static int llavedigitallogo = 2131230917;
        public static int logo_background = 2131230918;
        public static int logo_rounded = 2131230919;
        public static int logoio4 = 2131230920;
        public static int logooi = 2131230921;
        public static int logooii = 2131230922;
        public static int spinner_background = 2131230996;
        public static int spinner_item_selector = 2131230997;

        private drawable() {
        }
    }

    public static final class id {
        public static int alertCard = 2131296331;
        public static int bottom_navigation = 2131296362;
        public static int btnCloseAlert = 2131296367;
        public static int btnCloseLock = 2131296368;
        public static int btnComenzar = 2131296369;
        public static int btnConnectBluetooth = 2131296370;
        public static int btnLogin = 2131296371;
        public static int btnOpenLock = 2131296372;
        public static int btnRestartLock = 2131296373;
        public static int btnSaveConfig = 2131296374;
        public static int btnScan = 2131296375;
        public static int cardDeviceInfo = 2131296380;
        public static int cardMap = 2131296381;
        public static int cardOpenLock = 2131296382;
        public static int cbRememberMe = 2131296384;
        public static int chkGPS = 2131296395;
        public static int container_interfaces = 2131296410;
        public static int drawer_layout = 2131296452;
        public static int estadoChapaContainer = 2131296469;
        public static int estadoOutGpsContainer = 2131296470;
        public static int etDeviceName = 2131296471;
        public static int etEmail = 2131296472;
        public static int etPassword = 2131296473;
        public static int gpsConfirmacionContainer = 2131296497;
        public static int ignContainer = 2131296519;
        public static int imageViewLogo = 2131296523;
        public static int inputLayoutDeviceName = 2131296528;
        public static int layoutAbrirChapa = 2131296539;
        public static int layoutConfiguracion = 2131296540;
        public static int layoutEstatus = 2131296541;
        public static int linearLayoutSpinnerContainer = 2131296549;
        public static int listViewDevices = 2131296551;
        public static int logoImageView = 2131296554;
        public static int macContainer = 2131296557;
        public static int main = 2131296558;
        public static int map = 2131296559;
        public static int mobile_navigation = 2131296588;
        public static int nameContainer = 2131296619;
        public static int navigation_dashboard = 2131296630;
        public static int navigation_home = 2131296632;
        public static int navigation_logout = 2131296633;
        public static int navigation_notifications = 2131296635;
        public static int openLockContainer = 2131296650;
        public static int paroMGpsContainer = 2131296677;
        public static int progressBar = 2131296688;
        public static int radioGroupVersion = 2131296692;
        public static int radioV3 = 2131296693;
        public static int radioV4 = 2131296694;
        public static int radioV4Mini = 2131296695;
        public static int radioV4Sensor = 2131296696;
        public static int sensorChapaContainer = 2131296733;
        public static int spinnerOperationMode = 2131296753;
        public static int statusContainer = 2131296771;
        public static int text_dashboard = 2131296801;
        public static int text_home = 2131296802;
        public static int text_notifications = 2131296806;
        public static int tilEmail = 2131296813;
        public static int tilPassword = 2131296814;
        public static int toolbar = 2131296820;
        public static int tvAlertMessage = 2131296836;
        public static int tvAlertTitle = 2131296837;
        public static int tvAlertType = 2131296838;
        public static int tvBluetoothStatus = 2131296839;
        public static int tvDebugCounter = 2131296840;
        public static int tvDeviceAddress = 2131296841;
        public static int tvDeviceName = 2131296842;
        public static int tvEstadoChapa = 2131296843;
        public static int tvEstadoOutGps = 2131296844;
        public static int tvFieldTitle = 2131296845;
        public static int tvGeofenceWarning = 2131296846;
        public static int tvGpsConfirmacion = 2131296847;
        public static int tvGpsSpoofingWarning = 2131296848;
        public static int tvIgn = 2131296849;
        public static int tvLockStatus = 2131296850;
        public static int tvOpenLockStatus = 2131296851;
        public static int tvParoMGps = 2131296852;
        public static int tvScanning = 2131296853;
        public static int tvSensorChapa = 2131296854;
        public static int tvSystemDataTitle = 2131296855;
        public static int tvTitle = 2131296856;
        public static int tvUserEmail = 2131296857;
        public static int tvUserName = 2131296858;
        public static int tvVersion = 2131296859;
        public static int tvVersionTitle = 2131296860;
        public static int tvWarning = 2131296861;
        public static int viewBluetoothStatus = 2131296869;

        private id() {
        }
    }

    public static final class layout {
        public static int abrir_chapa = 2131492892;
        public static int activity_device_list = 2131492893;
        public static int activity_home = 2131492894;
        public static int activity_login = 2131492895;
        public static int activity_mock_location = 2131492896;
        public static int activity_portada = 2131492897;
        public static int configuracion = 2131492898;
        public static int estatus = 2131492915;
        public static int fragment_dashboard = 2131492916;
        public static int fragment_home = 2131492917;
        public static int fragment_notifications = 2131492918;
        public static int layout_alert = 2131492921;
        public static int list_item_device = 2131492922;
        public static int spinner_dropdown_item = 2131492985;
        public static int spinner_item = 2131492986;

        private layout() {
        }
    }

    public static final class menu {
        public static int bottom_nav_menu = 2131623936;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_oi = 2131689472;
        public static int ic_oi2 = 2131689473;
        public static int ic_oi2_foreground = 2131689474;
        public static int ic_oi2_round = 2131689475;
        public static int ic_oi4 = 2131689476;
        public static int ic_oi4_foreground = 2131689477;
        public static int ic_oi4_round = 2131689478;
        public static int ic_oi5 = 2131689479;
        public static int ic_oi5_background = 2131689480;
        public static int ic_oi5_foreground = 2131689481;
        public static int ic_oi5_round = 2131689482;
        public static int ic_oi6 = 2131689483;
        public static int ic_oi6_background = 2131689484;
        public static int ic_oi6_foreground = 2131689485;
        public static int ic_oi6_round = 2131689486;
        public static int ic_oi_foreground = 2131689487;
        public static int ic_oi_round = 2131689488;

        private mipmap() {
        }
    }

    public static final class navigation {
        public static int mobile_navigation = 2131755008;

        private navigation() {
        }
    }

    public static final class string {
        public static int app_name = 2131886108;
        public static int base_url = 2131886111;
        public static int title_activity_home = 2131886352;
        public static int title_dashboard = 2131886353;
        public static int title_home = 2131886354;
        public static int title_logout = 2131886355;
        public static int title_notifications = 2131886356;

        private string() {
        }
    }

    public static final class style {
        public static int AlertDialogTheme = 2131951618;
        public static int CustomAlertDialogTheme = 2131951910;
        public static int DialogButtonStyle = 2131951912;
        public static int SpinnerPopupTheme = 2131952065;
        public static int Theme_LlaveDigital = 2131952244;
        public static int Theme_LlaveDigital_NoActionBar = 2131952245;
        public static int Theme_Portada = 2131952323;
        public static int Widget_App_Spinner = 2131952444;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132082688;
        public static int data_extraction_rules = 2132082689;
        public static int network_security_config = 2132082694;

        private xml() {
        }
    }

    private R() {
    }
}
