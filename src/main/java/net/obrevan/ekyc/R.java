package net.obrevan.ekyc;

public final class R {
    private R() {}

    public static final class anim {
        public static final int custom_check_animation = 2130771992;
        public static final int custom_circle_stroke_end_animation = 2130771993;
        public static final int custom_circle_stroke_path_animation = 2130771994;
        public static final int custom_circle_stroke_width_animation = 2130771995;
        public static final int custom_cross_1_animation = 2130771996;
        public static final int custom_cross_2_animation = 2130771997;
        public static final int retry_custom_animation = 2130772006;

        private anim() {}
    }

    public static final class color {
        public static final int Ghadir_Primary = 2131099648;
        public static final int Ghadir_Primary_dark = 2131099649;
        public static final int Ghadir_Primary_lite = 2131099650;
        public static final int Ghadir_accent = 2131099651;
        public static final int Ghadir_accent_dark = 2131099652;
        public static final int Ghadir_accent_lite = 2131099653;
        public static final int Ghadir_blue = 2131099654;
        public static final int Ghadir_gray = 2131099655;
        public static final int Ghadir_green = 2131099656;
        public static final int QRCodeBlackColor = 2131099657;
        public static final int QRCodeWhiteColor = 2131099658;
        public static final int alert_danger = 2131099686;
        public static final int alert_success = 2131099687;
        public static final int blue = 2131099696;
        public static final int colorAccent = 2131099716;
        public static final int colorPrimary = 2131099717;
        public static final int colorPrimaryDark = 2131099718;
        public static final int ekyc_primary = 2131099772;
        public static final int ekyc_primary_dark = 2131099773;
        public static final int ekyc_secondary = 2131099774;
        public static final int error_details_text_color = 2131099777;
        public static final int error_text_color = 2131099778;
        public static final int ic_launcher_background = 2131099784;
        public static final int information_details_text_color = 2131099785;
        public static final int information_text_color = 2131099786;
        public static final int mellatAlizarin = 2131099815;
        public static final int mellatOrange = 2131099816;
        public static final int mellatSuccessButton = 2131099817;

        private color() {}
    }

    public static final class dimen {
        public static final int buttonHorizontalMargin = 2131165929;
        public static final int buttonTextSize = 2131165930;
        public static final int buttonVerticalMargin = 2131165931;
        public static final int subTitleMargin = 2131166190;
        public static final int subTitleTextSize = 2131166191;
        public static final int titleMargin = 2131166197;
        public static final int titleTextSize = 2131166198;

        private dimen() {}
    }

    public static final class drawable {
        public static final int acceptgif = 2131230805;
        public static final int background = 2131230808;
        public static final int button_barmenu = 2131230817;
        public static final int button_barmenu_secondary = 2131230818;
        public static final int cancel = 2131230819;
        public static final int change_camera = 2131230820;
        public static final int cross = 2131230840;
        public static final int diba = 2131230847;
        public static final int ehraz = 2131230848;
        public static final int ehraz2 = 2131230849;
        public static final int face = 2131230850;
        public static final int fingerprint = 2131230851;
        public static final int grop = 2131230856;
        public static final int hat = 2131230857;
        public static final int imageview_corner = 2131230868;
        public static final int info = 2131230869;
        public static final int loader = 2131230872;
        public static final int logo = 2131230873;
        public static final int main_gradiant_ghadir = 2131230874;
        public static final int man = 2131230875;
        public static final int mask = 2131230876;
        public static final int mellat_back_button = 2131230884;
        public static final int menu_item = 2131230885;
        public static final int mic = 2131230886;
        public static final int n10of10 = 2131230896;
        public static final int n1of10 = 2131230897;
        public static final int n1of5 = 2131230898;
        public static final int n2of10 = 2131230899;
        public static final int n2of5 = 2131230900;
        public static final int n3of10 = 2131230901;
        public static final int n3of5 = 2131230902;
        public static final int n4of10 = 2131230903;
        public static final int n4of5 = 2131230904;
        public static final int n5of10 = 2131230905;
        public static final int n6of10 = 2131230906;
        public static final int n7of10 = 2131230907;
        public static final int n8of10 = 2131230908;
        public static final int n9of10 = 2131230909;
        public static final int no_sign_image = 2131230911;
        public static final int oval = 2131230926;
        public static final int portable_barcode_scanner = 2131230927;
        public static final int powered_by = 2131230928;
        public static final int record = 2131230929;
        public static final int recording = 2131230930;
        public static final int scan_barcode = 2131230931;
        public static final int scanmelicardvector = 2131230932;
        public static final int serial = 2131230933;
        public static final int settings = 2131230934;
        public static final int stop = 2131230935;
        public static final int sunglasses = 2131230936;
        public static final int warning = 2131230941;

        private drawable() {}
    }

    public static final class font {
        public static final int iransans = 2131296256;
        public static final int iransansfanum = 2131296257;
        public static final int vazir_fd_wol = 2131296258;

        private font() {}
    }

    public static final class id {
        public static final int Scroll = 2131361800;
        public static final int afterLoading = 2131361860;
        public static final int appLogo = 2131361867;
        public static final int birthDay = 2131361872;
        public static final int birthDayErr = 2131361873;
        public static final int button = 2131361882;
        public static final int button13 = 2131361883;
        public static final int buttons = 2131361885;
        public static final int callerCode = 2131361886;
        public static final int callerCodeErr = 2131361887;
        public static final int cancel = 2131361888;
        public static final int capture = 2131361891;
        public static final int captureControl = 2131361892;
        public static final int changeCameraButton = 2131361898;
        public static final int change_camera = 2131361899;
        public static final int clear = 2131361908;
        public static final int counter = 2131361918;
        public static final int data = 2131361923;
        public static final int err = 2131361943;
        public static final int firstButton = 2131361957;
        public static final int forSay = 2131361963;
        public static final int frameForFragment = 2131361966;
        public static final int fromCamera = 2131361967;
        public static final int fromSignPad = 2131361968;
        public static final int imageView3 = 2131361988;
        public static final int imageView5 = 2131361989;
        public static final int imageView6 = 2131361990;
        public static final int imageView7 = 2131361991;
        public static final int imageView8 = 2131361992;
        public static final int listSteps = 2131362004;
        public static final int loading = 2131362006;
        public static final int logo = 2131362008;
        public static final int mic = 2131362013;
        public static final int mymymy = 2131362044;
        public static final int nationalId = 2131362045;
        public static final int nationalIdErr = 2131362046;
        public static final int next = 2131362049;
        public static final int okey = 2131362057;
        public static final int okeyButton = 2131362058;
        public static final int oval = 2131362061;
        public static final int parent = 2131362064;
        public static final int phone = 2131362070;
        public static final int phoneErr = 2131362071;
        public static final int posht = 2131362073;
        public static final int powered_by = 2131362074;
        public static final int process = 2131362075;
        public static final int processSign = 2131362076;
        public static final int progressBar = 2131362077;
        public static final int recording = 2131362081;
        public static final int ro = 2131362086;
        public static final int sabt = 2131362090;
        public static final int scrool = 2131362100;
        public static final int serial = 2131362113;
        public static final int serialErr = 2131362114;
        public static final int serverAddress = 2131362115;
        public static final int serverAddressErr = 2131362116;
        public static final int sign = 2131362121;
        public static final int silence = 2131362122;
        public static final int start = 2131362139;
        public static final int steps = 2131362141;
        public static final int subtitle = 2131362145;
        public static final int textView = 2131362170;
        public static final int textView10 = 2131362171;
        public static final int textView16 = 2131362172;
        public static final int textView3 = 2131362173;
        public static final int textView4 = 2131362174;
        public static final int textView5 = 2131362175;
        public static final int textView7 = 2131362176;
        public static final int timer = 2131362186;
        public static final int title = 2131362187;
        public static final int titleText = 2131362189;
        public static final int video_view = 2131362205;
        public static final int view = 2131362206;
        public static final int words = 2131362217;
        public static final int wrap_view = 2131362220;
        public static final int wrap_view2 = 2131362221;

        private id() {}
    }

    public static final class layout {
        public static final int activity_first_starter = 2131558428;
        public static final int activity_live_ness_do_sign = 2131558429;
        public static final int activity_live_ness_ehraz = 2131558430;
        public static final int activity_live_ness_scan_image = 2131558431;
        public static final int activity_live_ness_scan_meli_card = 2131558432;
        public static final int activity_live_ness_sign = 2131558433;
        public static final int activity_main = 2131558434;
        public static final int activity_sign = 2131558435;
        public static final int activity_speech_verify = 2131558436;
        public static final int activity_start_en_ekyc = 2131558437;
        public static final int activity_start_fa_ekyc = 2131558438;
        public static final int activity_video_capture = 2131558439;
        public static final int images_dialog = 2131558461;

        private layout() {}
    }

    public static final class mipmap {
        public static final int ic_launcher_round = 2131623937;

        private mipmap() {}
    }

    public static final class string {
        public static final int Attention = 2131820544;
        public static final int ErrorInGenerate2FactorAuthentication = 2131820545;
        public static final int FaceTec_accessibility_cancel_button = 2131820546;
        public static final int FaceTec_accessibility_torch_button = 2131820547;
        public static final int FaceTec_action_accept_photo = 2131820548;
        public static final int FaceTec_action_confirm = 2131820549;
        public static final int FaceTec_action_continue = 2131820550;
        public static final int FaceTec_action_im_ready = 2131820551;
        public static final int FaceTec_action_ok = 2131820552;
        public static final int FaceTec_action_retake_photo = 2131820553;
        public static final int FaceTec_action_take_photo = 2131820554;
        public static final int FaceTec_action_try_again = 2131820555;
        public static final int FaceTec_camera_permission_enable_camera = 2131820556;
        public static final int FaceTec_camera_permission_header = 2131820557;
        public static final int FaceTec_camera_permission_launch_settings = 2131820558;
        public static final int FaceTec_camera_permission_message_auth = 2131820559;
        public static final int FaceTec_camera_permission_message_enroll = 2131820560;
        public static final int FaceTec_feedback_center_face = 2131820561;
        public static final int FaceTec_feedback_face_not_found = 2131820562;
        public static final int FaceTec_feedback_face_not_looking_straight_ahead = 2131820563;
        public static final int FaceTec_feedback_face_not_upright = 2131820564;
        public static final int FaceTec_feedback_hold_steady = 2131820565;
        public static final int FaceTec_feedback_move_phone_away = 2131820566;
        public static final int FaceTec_feedback_move_phone_closer = 2131820567;
        public static final int FaceTec_feedback_move_phone_even_closer = 2131820568;
        public static final int FaceTec_feedback_move_phone_to_eye_level = 2131820569;
        public static final int FaceTec_feedback_use_even_lighting = 2131820570;
        public static final int FaceTec_idscan_capture_hold_steady_message = 2131820571;
        public static final int FaceTec_idscan_capture_id_back_instruction_message = 2131820572;
        public static final int FaceTec_idscan_capture_id_front_instruction_message = 2131820573;
        public static final int FaceTec_idscan_capture_tap_to_focus_message = 2131820574;
        public static final int FaceTec_idscan_ocr_confirmation_main_header = 2131820575;
        public static final int FaceTec_idscan_review_id_back_instruction_message = 2131820576;
        public static final int FaceTec_idscan_review_id_front_instruction_message = 2131820577;
        public static final int FaceTec_idscan_type_selection_header = 2131820578;
        public static final int FaceTec_instructions_header_ready_1 = 2131820579;
        public static final int FaceTec_instructions_header_ready_2 = 2131820580;
        public static final int FaceTec_instructions_message_ready_1 = 2131820581;
        public static final int FaceTec_instructions_message_ready_2 = 2131820582;
        public static final int FaceTec_internal_dev_mode_tag = 2131820583;
        public static final int FaceTec_presession_brighten_your_environment = 2131820584;
        public static final int FaceTec_presession_conditions_too_bright = 2131820585;
        public static final int FaceTec_presession_eyes_straight_ahead = 2131820586;
        public static final int FaceTec_presession_frame_your_face = 2131820587;
        public static final int FaceTec_presession_hold_steady_1 = 2131820588;
        public static final int FaceTec_presession_hold_steady_2 = 2131820589;
        public static final int FaceTec_presession_hold_steady_3 = 2131820590;
        public static final int FaceTec_presession_neutral_expression = 2131820591;
        public static final int FaceTec_presession_position_face_straight_in_oval = 2131820592;
        public static final int FaceTec_presession_remove_dark_glasses = 2131820593;
        public static final int FaceTec_result_facescan_upload_message = 2131820594;
        public static final int FaceTec_result_idscan_retry_face_did_not_match_message = 2131820595;
        public static final int FaceTec_result_idscan_retry_id_not_fully_visible_message = 2131820596;
        public static final int FaceTec_result_idscan_retry_ocr_results_not_good_enough_message = 2131820597;
        public static final int FaceTec_result_idscan_success_back_side_message = 2131820598;
        public static final int FaceTec_result_idscan_success_front_side_back_next_message = 2131820599;
        public static final int FaceTec_result_idscan_success_front_side_message = 2131820600;
        public static final int FaceTec_result_idscan_success_user_confirmation_message = 2131820601;
        public static final int FaceTec_result_idscan_unsuccess_message = 2131820602;
        public static final int FaceTec_result_idscan_upload_message = 2131820603;
        public static final int FaceTec_result_success_message = 2131820604;
        public static final int FaceTec_retry_header = 2131820605;
        public static final int FaceTec_retry_ideal_image_label = 2131820606;
        public static final int FaceTec_retry_instruction_message_1 = 2131820607;
        public static final int FaceTec_retry_instruction_message_2 = 2131820608;
        public static final int FaceTec_retry_instruction_message_3 = 2131820609;
        public static final int FaceTec_retry_subheader_message = 2131820610;
        public static final int FaceTec_retry_your_image_label = 2131820611;
        public static final int RootDeviceDetected = 2131820612;
        public static final int address = 2131820640;
        public static final int admittext = 2131820641;
        public static final int alive = 2131820642;
        public static final int app_name = 2131820644;
        public static final int authentication = 2131820647;
        public static final int birthday = 2131820648;
        public static final int callerCode = 2131820657;
        public static final int callerCodeLable = 2131820658;
        public static final int callercode = 2131820659;
        public static final int cancel = 2131820660;
        public static final int checkCodeValidaty = 2131820664;
        public static final int checkNationalIdValidaty = 2131820665;
        public static final int checkPhoneValidaty = 2131820666;
        public static final int checkPoshtValidaty = 2131820667;
        public static final int checkRoValidaty = 2131820668;
        public static final int checkSignPhoto = 2131820669;
        public static final int checkingInformation_pleaseWait = 2131820670;
        public static final int city = 2131820672;
        public static final int continueIfOk = 2131820693;
        public static final int controllThisWhileTakingPhoto = 2131820694;
        public static final int detectFace = 2131820698;
        public static final int didentGetCode = 2131820699;
        public static final int doSign = 2131820700;
        public static final int done = 2131820701;
        public static final int editPhone = 2131820702;
        public static final int editSign = 2131820703;
        public static final int ekyc = 2131820704;
        public static final int ekycSteps = 2131820705;
        public static final int error = 2131820706;
        public static final int errorInServerAddress = 2131820707;
        public static final int error_in_recive_data = 2131820709;
        public static final int fatherName = 2131820716;
        public static final int getSign = 2131820728;
        public static final int inQuiringRegistration = 2131820731;
        public static final int language = 2131820733;
        public static final int lastName = 2131820734;
        public static final int liveness = 2131820744;
        public static final int livenessAndVerification = 2131820745;
        public static final int livenessFacetec = 2131820746;
        public static final int livenessStatus = 2131820747;
        public static final int livenessUs = 2131820748;
        public static final int login = 2131820749;
        public static final int name = 2131820787;
        public static final int nationalCode = 2131820788;
        public static final int nationalId = 2131820789;
        public static final int networkError = 2131820790;
        public static final int ok = 2131820791;
        public static final int phone = 2131820797;
        public static final int pleaseWait = 2131820798;
        public static final int postalCode = 2131820799;
        public static final int readWords = 2131820800;
        public static final int recordVideo = 2131820801;
        public static final int redirect = 2131820802;
        public static final int reinterPin = 2131820803;
        public static final int repeatThis = 2131820804;
        public static final int resendCode = 2131820805;
        public static final int retry = 2131820806;
        public static final int sayThisWileRecording = 2131820807;
        public static final int scanBackCard = 2131820808;
        public static final int scanFace = 2131820809;
        public static final int scanFrontCard = 2131820810;
        public static final int selectSignMode = 2131820812;
        public static final int sendCode = 2131820813;
        public static final int sendPicture = 2131820814;
        public static final int serialCard = 2131820815;
        public static final int serialNationalCard = 2131820816;
        public static final int serverAddress = 2131820817;
        public static final int serverAddressLable = 2131820818;
        public static final int serverApiAddress = 2131820819;
        public static final int setSignature = 2131820820;
        public static final int signPad = 2131820821;
        public static final int signPhoto = 2131820822;
        public static final int signaturePad = 2131820823;
        public static final int signingPin = 2131820824;
        public static final int simulate = 2131820825;
        public static final int start = 2131820826;
        public static final int startEkyc = 2131820827;
        public static final int state = 2131820828;
        public static final int succesfulcertificate = 2131820830;
        public static final int successful = 2131820831;
        public static final int takePhoto = 2131820832;
        public static final int takePhotoFromFront = 2131820833;
        public static final int takePicFace = 2131820834;
        public static final int theInformationIsChecked = 2131820835;
        public static final int toContinueNeedAccessGranted = 2131820836;
        public static final int toStartFillThisFields = 2131820837;
        public static final int toTakePhotoClickOnButton = 2131820838;
        public static final int toTakePhotoafterYpuReady = 2131820839;
        public static final int tokenCantBeNull = 2131820840;
        public static final int undrestand = 2131820841;
        public static final int uploadSignature = 2131820842;
        public static final int verifyCode = 2131820843;
        public static final int videoIsNotValid = 2131820844;

        private string() {}
    }

    public static final class style {
        public static final int Theme_EKYC = 2131886500;
        public static final int Theme_EKYC2 = 2131886501;
        public static final int backButton = 2131886782;
        public static final int dropdownparent = 2131886783;
        public static final int edittext = 2131886784;
        public static final int edittextparent = 2131886785;
        public static final int firstButton = 2131886786;
        public static final int gradiant = 2131886787;
        public static final int imageview = 2131886788;
        public static final int linearLayoutCenter = 2131886789;
        public static final int secondButton = 2131886790;
        public static final int textview = 2131886791;
        public static final int textviewTitle = 2131886792;

        private style() {}
    }
}
