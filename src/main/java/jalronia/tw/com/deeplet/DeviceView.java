package jalronia.tw.com.deeplet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Activity that also handles touch events itself through View.OnTouchListener. Many fields are
 * static, so their values are shared by every instance and outlive any single activity.
 */
public class DeviceView extends Activity implements MapCtrl_H, Message_H,
		View.OnTouchListener {
	
	/**
	 * Fields start as empty strings rather than null, so names and types can be compared without a
	 * null check. child_Data starts as null. As a non-static inner class, each instance keeps a
	 * reference to its enclosing DeviceView.
	 */
	class DeviceContent {
		String dev_name = "";
		String dev_type = "";
		String server_name = "";
		VtServerDevTag child_Data = null;
		boolean is_rtsp = false;
	}

	/**
	 * These locks are static, so each one is shared by every DeviceView instance and by any other
	 * code that uses it. They are not held per activity.
	 */
	static final ReentrantLock deviceContent_LOCK = new ReentrantLock();
	static final ReentrantLock dvrItem_LOCK = new ReentrantLock();
	static final ReentrantLock ImageCH_LOCK = new ReentrantLock();
	static final ReentrantLock allCountries_LOCK = new ReentrantLock();
	static final int MAX_UPDATE_VIDEO_QUEUE_SIZE = 36;
	/**
	 * These codes are not in declaration order: UNREGISTER is 3 and ALARMIO is 2. Keep the values,
	 * not the order, when editing.
	 */
	private static final int SEARCH_BY_EVENT = 0;
	private static final int SEARCH_BY_TIME = 1;
	private static final int FILE_BROWSER = 4;
	private static final int BACK_UP_VIDEO = 5;
	private static final int UNREGISTER = 3;
	private static final int ALARMIO = 2;
	/**
	 * These are four exclusive states. None is 0, the value that fills every one of the 64 entries
	 * of the local playback mirror array.
	 */
	private static final int Mirror_Status_None = 0;
	private static final int Mirror_Status_Mirror = 1;
	private static final int Mirror_Status_Flip = 2;
	private static final int Mirror_Status_Rotate = 3;
	public static final int NONE = 0;
	public static final int ZOOM = 1;
	
	/**
	 * Short constants still multiply as int, so 60 * 60 * 24 gives 86400 seconds per day with no
	 * short overflow.
	 */
	private static final short MINUTES_PRE_HOUR = 60;
	private static final short SECONDS_PRE_MINUTE = 60;
	private static final short HOURS_PRE_DAY = 24;
	
	/**
	 * MAX_VW and MAX_POS are both 75, 11 more than the 64 channels in MAX_CH. The id and image
	 * tables below are sized to match these.
	 */
	private static final int MAX_VW = 75;
	private static final int MAX_CH = 64;
	private static final int MAX_POS = 75;
	private static final int MAX_32CH = 32;
	private static final int MAX_WAIT_COUNT = 90;
	private static final int MAX_P2P_QUERY_START_WAIT_COUNT = 40;
	private static final int MAX_SPLIT_SWITCH_PAGES = 2;
	private static final int MAX_CH_SWITCH_PAGES = 2;
	
	/**
	 * Prints degrees with three digits, minutes with two, and seconds five wide with two decimals:
	 * 25, 2 and 3.5 give "025 02' 03.50\" N". The letter is fixed, so pick the string by
	 * hemisphere and pass non-negative parts. A negative part would print its own minus sign as
	 * well.
	 */
	private static final String STR_LATITUDE_N = "%03d %02d' %05.2f\" N";
	private static final String STR_LATITUDE_S = "%03d %02d' %05.2f\" S";
	private static final String STR_LONGITUDE_E = "%03d %02d' %05.2f\" E";
	private static final String STR_LONGITUDE_W = "%03d %02d' %05.2f\" W";
	/**
	 * Prints one decimal place, rounded: 12.36 gives "12.4 km/h".
	 */
	private static final String STR_KMH = "%.1f km/h";
	/**
	 * The leading space is part of the output, and HH is the 24-hour clock: 13:05:09 gives "
	 * 13:05:09", ready to append straight after a date.
	 */
	private static final String STR_TIME_FORMAT = " HH:mm:ss";
	private static final String STR_IMAGE_PATH = "/sdcard/DCIM/dvr_image";
	private static final String DEFAULT_CAMERA_TITLE = "Camera";
	/**
	 * If this string is used to find a method by reflection, renaming that method breaks the
	 * lookup only at run time. The compiler does not check the string.
	 */
	private static final String REFLECTION_FUNCTION_NAME = "reflection_checkingNotifyForPlay_Function";
	
	/**
	 * Static, so the views array is shared by all instances and lives as long as the class, not
	 * the activity.
	 */
	static Obj_UIImageView[] objArrayView = new Obj_UIImageView[MAX_VW];
	private Obj_UIImageView camFrame;
	static int m_year, m_month, m_day, m_hour, m_minute, m_second;
	/**
	 * Holds one entry per view slot (MAX_VW = 75). Static, so it is shared by all instances.
	 */
	static int m_ch_bits[] = new int[MAX_VW];
	static int m_ch_bits32[] = new int[MAX_VW];
	static int m_stream_type;
	private static boolean m_reset_event_page;
	
	private boolean haveMove;
	private float lastCamViewX;
	private boolean lastViewFromTouch;
	private int lastViewNum;
	private boolean[] lastViewIsShow = new boolean[MAX_VW];
	private int[] lastViewPos = new int[MAX_VW];
	private int buttonTag;
	private float new_x = 0.0f;
	private boolean enableTouch;
	private GestureDetector m_gestureDetector;
	private ScaleGestureDetector m_scaleDetector;
	
	private boolean is_sendAudio;
	private boolean is_recvAudio;
	private String m_dev_type;
	private String m_sys_date_format;
	static boolean isPlaying_ON; 
	private boolean isPlaying; 
	static boolean exitView;
	private String[] m_dvrItems;
	private NotificationManager m_notifyManager;
	private DeviceData m_device_data;
	private String	m_rtsp_res;
	public static boolean isPlayBack = false;
	private long PB_time;
	private long last_PB_time;
	private long tmp_PB_time;
	private int pb_mode;
	private int PB_goback_time;
	private ArrayList<String> selectedLocalFilesList;
	static public Boolean isMultipleDevice = false;

	//Local PlayBack
	private int []mirrorLocalPBArray = {
			Mirror_Status_None,Mirror_Status_None,Mirror_Status_None,Mirror_Status_None,Mirror_Status_None,Mirror_Status_None,Mirror_Status_None,Mirror_Status_None,Mirror_Status_None,Mirror_Status_None,
			Mirror_Status_None,Mirror_Status_None,Mirror_Status_None,Mirror_Status_None,Mirror_Status_None,Mirror_Status_None,Mirror_Status_None,Mirror_Status_None,Mirror_Status_None,Mirror_Status_None,
			Mirror_Status_None,Mirror_Status_None,Mirror_Status_None,Mirror_Status_None,Mirror_Status_None,Mirror_Status_None,Mirror_Status_None,Mirror_Status_None,Mirror_Status_None,Mirror_Status_None,
			Mirror_Status_None,Mirror_Status_None,Mirror_Status_None,Mirror_Status_None,Mirror_Status_None,Mirror_Status_None,Mirror_Status_None,Mirror_Status_None,Mirror_Status_None,Mirror_Status_None,
			Mirror_Status_None,Mirror_Status_None,Mirror_Status_None,Mirror_Status_None,Mirror_Status_None,Mirror_Status_None,Mirror_Status_None,Mirror_Status_None,Mirror_Status_None,Mirror_Status_None,
			Mirror_Status_None,Mirror_Status_None,Mirror_Status_None,Mirror_Status_None,Mirror_Status_None,Mirror_Status_None,Mirror_Status_None,Mirror_Status_None,Mirror_Status_None,Mirror_Status_None,
			Mirror_Status_None,Mirror_Status_None,Mirror_Status_None,Mirror_Status_None};
	private int currentMirror = Mirror_Status_None;
	private AlertDialog m_mirrorAlertDlg = null;
	private AlertDialog m_videoStreamAlertDlg = null;
	private int m_last_pb_cmd;
	private String m_dvr_url;
	
	/* views */
	private LinearLayout main_MenuBar;
	private LinearLayout Channel_View;
	private LinearLayout ptzCtrlBar_0;
	private LinearLayout ptzCtrlBar_1;
	private LinearLayout ptzCtrlBar_2;
	private LinearLayout main_ToolBar;
	private LinearLayout adv_ToolBar;
	private LinearLayout playbackToolBar;
	private LinearLayout playbackToolBar_2;
	private FrameLayout FrameLayout01;
	private FrameLayout FrameLayout02;
	private ImageButton chView_Btn;
	private ImageButton split_Btn;
	private ImageButton alarmIO_Btn;
	private ImageButton audioRecv_Btn;
	private ImageButton audioSend_Btn;
	private ImageButton backup_Btn;
	private ImageButton screenPrint_Btn;
	private ImageButton searchVideo_Btn;
	private ImageButton mirror_Btn;
	private ImageButton videoStream_Btn;
	private ImageButton ptz_Btn;
	private ImageButton gmap_api_key_btn;
	private ImageButton adv_rightArrow_Btn;
	private ImageButton adv_leftArrow_Btn;
	private ImageButton Zoomin_Btn;
	private ImageButton Zoomout_Btn;
	private ImageButton Focusin_Btn;
	private ImageButton Focusout_Btn;
	private ImageButton Irisin_Btn;
	private ImageButton IrisOut_Btn;
	private ImageButton playback_GoBack_Btn;
	private ImageButton playback_Rewind_Btn;
	private ImageButton playback_PlayAndPause_Btn;
	private ImageButton playback_Stop_Btn;
	private ImageButton playback_Forward_Btn;
	private ImageButton playback_ForwardToEnd_Btn;
	private ImageButton playback_gotoMain_Btn;
	private ImageButton playback_gotoSlider_Btn;
	private ImageButton slider_gotoPlayback_Btn;
	private ImageButton leftArrow_To_Adv_Btn;
	private ImageButton rightArrow_to_Adv_Btn;
	/**
	 * Each array holds one button per page, sized by the page count constants. ch_switch_Id and
	 * ch_switch_Id_Land hold two ids each to match.
	 */
	private ImageButton chswitchButton[] = new ImageButton[MAX_CH_SWITCH_PAGES];
	private ImageButton chswitchLandButton[] = new ImageButton[MAX_CH_SWITCH_PAGES];
	private ImageButton splitswitchButton[] = new ImageButton[MAX_SPLIT_SWITCH_PAGES];
	private ImageButton chButton[] = new ImageButton[MAX_CH];
	private ImageButton chButtonLand[] = new ImageButton[MAX_CH];
	private ImageButton ptz_BtnBtn[] = new ImageButton[7];
	private ImageButton[] splitButton;
	private ImageButton[] splitButtonP2;
	private int[] split_Id;
	private int[] split_IdP2;
	private LinearLayout bar;
	private LinearLayout progress_layout;
	private LinearLayout chView;
	private LinearLayout chViewLand;
	private LinearLayout splitView_division25_1;
	private LinearLayout splitView_division25_2;
	private LinearLayout splitView_division36_1;
	private LinearLayout splitView_division36_2;
	private LinearLayout splitView;
	private FrameLayout frameLayout_t;
	private ImageButton fullVideo_Btn;
	private TextView labelTimer;
	private TextView desLabel;
	private TextView m_gpsTextView;
	private LinearLayout ptz_GotoView;
	private EditText ptz_Goto_Text;
	private Button ptz_Goto_Ok_Btn;
	private LinearLayout ptz_SetPresetView;
	private EditText ptz_SetPreset_Text;
	private Button ptz_SetPreset_Ok_Btn;
	private LinearLayout ptz_ClearPresetView;
	private EditText ptz_ClearPreset_Text;
	private Button ptz_ClearPreset_Ok_Btn;
	private LinearLayout ptz_MenuBar;
	private LinearLayout ptz_MenuBar2;
	private LinearLayout ptz_MenuBar3;
	private Button back_mainBar_Btn;
	private Button back_mainBar2_Btn;
	private Button back_mainBar3_Btn;
	private ImageButton ptzCtrl_goToptzBar1_Btn;
	private ImageButton ptzCtrl_backToBar1_Btn;
	private ImageButton ptzCtrl_backToptzBar0_Btn;
	private ImageButton ptzCtrl_Goto_Btn;
	private ImageButton ptzCtrl_setPreset_Btn;
	private ImageButton ptzCtrl_clearPreset_Btn;
	private ImageButton ptzCtrl_SEQ_Btn;
	private ImageButton ptzCtrl_AutoPan_Btn;
	private ImageButton SearchByEvent_Btn;
	private ImageButton SearchByTime_Btn;
	private Button back_Btn;
	private LinearLayout linearLayoutslider;
	private LinearLayout splitViewP2;
	private LinearLayout chViewLandP2;
	private LinearLayout chViewP2;
	private ArrayAdapter<String> adapter;
	private WebView m_webView;
	private EditText api_input_editTxt;
	private TextView api_input_txtView;
	private PopupMenu popupMenu;
	private TextView playbackCurTimeLabel;
	private TextView playbackStartTimeLabel;
	private TextView playbackEndTimeLabel;
	private int mainChannel;
	private String m_qr_code;
	private Spinner devicePicker;
	
	/**
	 * Holds 64 channel images followed by 11 blank images, 75 entries in all, so every one of the
	 * MAX_VW view slots has an image. Slots 64 to 74 show the blank one. Keep the length equal to
	 * MAX_VW.
	 */
	private int[] Image_CH = { R.drawable.image_ch01, R.drawable.image_ch02,
			R.drawable.image_ch03, R.drawable.image_ch04, R.drawable.image_ch05,
			R.drawable.image_ch06, R.drawable.image_ch07, R.drawable.image_ch08,
			R.drawable.image_ch09, R.drawable.image_ch10, R.drawable.image_ch11,
			R.drawable.image_ch12, R.drawable.image_ch13, R.drawable.image_ch14,
			R.drawable.image_ch15, R.drawable.image_ch16, R.drawable.image_ch17,
			R.drawable.image_ch18, R.drawable.image_ch19, R.drawable.image_ch20,
			R.drawable.image_ch21, R.drawable.image_ch22, R.drawable.image_ch23,
			R.drawable.image_ch24, R.drawable.image_ch25, R.drawable.image_ch26,
			R.drawable.image_ch27, R.drawable.image_ch28, R.drawable.image_ch29,
			R.drawable.image_ch30, R.drawable.image_ch31, R.drawable.image_ch32,
			R.drawable.image_ch33, R.drawable.image_ch34, R.drawable.image_ch35,
			R.drawable.image_ch36, R.drawable.image_ch37, R.drawable.image_ch38,
			R.drawable.image_ch39, R.drawable.image_ch40, R.drawable.image_ch41,
			R.drawable.image_ch42, R.drawable.image_ch43, R.drawable.image_ch44,
			R.drawable.image_ch45, R.drawable.image_ch46, R.drawable.image_ch47,
			R.drawable.image_ch48, R.drawable.image_ch49, R.drawable.image_ch50,
			R.drawable.image_ch51, R.drawable.image_ch52, R.drawable.image_ch53,
			R.drawable.image_ch54, R.drawable.image_ch55, R.drawable.image_ch56,
			R.drawable.image_ch57, R.drawable.image_ch58, R.drawable.image_ch59,
			R.drawable.image_ch60, R.drawable.image_ch61, R.drawable.image_ch62,
			R.drawable.image_ch63, R.drawable.image_ch64,
			R.drawable.cs_chblank_image, R.drawable.cs_chblank_image,
			R.drawable.cs_chblank_image, R.drawable.cs_chblank_image,
			R.drawable.cs_chblank_image, R.drawable.cs_chblank_image,
			R.drawable.cs_chblank_image, R.drawable.cs_chblank_image,
			R.drawable.cs_chblank_image, R.drawable.cs_chblank_image,
			R.drawable.cs_chblank_image };
	/**
	 * Holds 64 ids, one per channel button, matching MAX_CH and the chButton array. ch_Id_Land
	 * keeps the same order for the landscape layout.
	 */
	private int[] ch_Id = { R.id.ch_01, R.id.ch_02, R.id.ch_03, R.id.ch_04,
			R.id.ch_05, R.id.ch_06, R.id.ch_07, R.id.ch_08, R.id.ch_09,
			R.id.ch_10, R.id.ch_11, R.id.ch_12, R.id.ch_13, R.id.ch_14,
			R.id.ch_15, R.id.ch_16, R.id.ch_17, R.id.ch_18, R.id.ch_19,
			R.id.ch_20, R.id.ch_21, R.id.ch_22, R.id.ch_23, R.id.ch_24,
			R.id.ch_25, R.id.ch_26, R.id.ch_27, R.id.ch_28, R.id.ch_29,
			R.id.ch_30, R.id.ch_31, R.id.ch_32, R.id.ch_33, R.id.ch_34,
			R.id.ch_35, R.id.ch_36, R.id.ch_37, R.id.ch_38, R.id.ch_39,
			R.id.ch_40, R.id.ch_41, R.id.ch_42, R.id.ch_43, R.id.ch_44,
			R.id.ch_45, R.id.ch_46, R.id.ch_47, R.id.ch_48, R.id.ch_49,
			R.id.ch_50, R.id.ch_51, R.id.ch_52, R.id.ch_53, R.id.ch_54,
			R.id.ch_55, R.id.ch_56, R.id.ch_57, R.id.ch_58, R.id.ch_59,
			R.id.ch_60, R.id.ch_61, R.id.ch_62, R.id.ch_63, R.id.ch_64 };
	private int[] ch_Id_Land = { R.id.ch_01_land, R.id.ch_02_land,
			R.id.ch_03_land, R.id.ch_04_land, R.id.ch_05_land,
			R.id.ch_06_land, R.id.ch_07_land, R.id.ch_08_land,
			R.id.ch_09_land, R.id.ch_10_land, R.id.ch_11_land,
			R.id.ch_12_land, R.id.ch_13_land, R.id.ch_14_land,
			R.id.ch_15_land, R.id.ch_16_land, R.id.ch_17_land,
			R.id.ch_18_land, R.id.ch_19_land, R.id.ch_20_land,
			R.id.ch_21_land, R.id.ch_22_land, R.id.ch_23_land,
			R.id.ch_24_land, R.id.ch_25_land, R.id.ch_26_land,
			R.id.ch_27_land, R.id.ch_28_land, R.id.ch_29_land,
			R.id.ch_30_land, R.id.ch_31_land, R.id.ch_32_land,
			R.id.ch_33_land, R.id.ch_34_land, R.id.ch_35_land,
			R.id.ch_36_land, R.id.ch_37_land, R.id.ch_38_land,
			R.id.ch_39_land, R.id.ch_40_land, R.id.ch_41_land,
			R.id.ch_42_land, R.id.ch_43_land, R.id.ch_44_land,
			R.id.ch_45_land, R.id.ch_46_land, R.id.ch_47_land,
			R.id.ch_48_land, R.id.ch_49_land, R.id.ch_50_land,
			R.id.ch_51_land, R.id.ch_52_land, R.id.ch_53_land,
			R.id.ch_54_land, R.id.ch_55_land, R.id.ch_56_land,
			R.id.ch_57_land, R.id.ch_58_land, R.id.ch_59_land,
			R.id.ch_60_land, R.id.ch_61_land, R.id.ch_62_land,
			R.id.ch_63_land, R.id.ch_64_land };
	private int[] ch_switch_Id = { R.id.ch_switch_01, R.id.ch_switch_02 };
	private int[] ch_switch_Id_Land = { R.id.ch_switch_01_land,
			R.id.ch_switch_02_land };
	/**
	 * Holds 75 ids, one per view slot, matching MAX_VW and MAX_POS. Text_Id below has the same
	 * length and order.
	 */
	private int[] Picture_Id = { R.id.picture_01,
			R.id.picture_02, R.id.picture_03, R.id.picture_04, R.id.picture_05,
			R.id.picture_06, R.id.picture_07, R.id.picture_08, R.id.picture_09,
			R.id.picture_10, R.id.picture_11, R.id.picture_12, R.id.picture_13,
			R.id.picture_14, R.id.picture_15, R.id.picture_16, R.id.picture_17,
			R.id.picture_18, R.id.picture_19, R.id.picture_20, R.id.picture_21,
			R.id.picture_22, R.id.picture_23, R.id.picture_24, R.id.picture_25,
			R.id.picture_26, R.id.picture_27, R.id.picture_28, R.id.picture_29,
			R.id.picture_30, R.id.picture_31, R.id.picture_32, R.id.picture_33,
			R.id.picture_34, R.id.picture_35, R.id.picture_36, R.id.picture_37,
			R.id.picture_38, R.id.picture_39, R.id.picture_40, R.id.picture_41,
			R.id.picture_42, R.id.picture_43, R.id.picture_44, R.id.picture_45,
			R.id.picture_46, R.id.picture_47, R.id.picture_48, R.id.picture_49,
			R.id.picture_50, R.id.picture_51, R.id.picture_52, R.id.picture_53,
			R.id.picture_54, R.id.picture_55, R.id.picture_56, R.id.picture_57,
			R.id.picture_58, R.id.picture_59, R.id.picture_60, R.id.picture_61,
			R.id.picture_62, R.id.picture_63, R.id.picture_64, R.id.picture_65,
			R.id.picture_66, R.id.picture_67, R.id.picture_68, R.id.picture_69,
			R.id.picture_70, R.id.picture_71, R.id.picture_72, R.id.picture_73,
			R.id.picture_74, R.id.picture_75};

	/**
	 * Same length and order as Picture_Id, so index n names the picture and the caption of the
	 * same slot.
	 */
	private int[] Text_Id = { R.id.ch01_textview, R.id.ch02_textview,
			R.id.ch03_textview, R.id.ch04_textview, R.id.ch05_textview,
			R.id.ch06_textview, R.id.ch07_textview, R.id.ch08_textview,
			R.id.ch09_textview, R.id.ch10_textview, R.id.ch11_textview,
			R.id.ch12_textview, R.id.ch13_textview, R.id.ch14_textview,
			R.id.ch15_textview, R.id.ch16_textview, R.id.ch17_textview,
			R.id.ch18_textview, R.id.ch19_textview, R.id.ch20_textview,
			R.id.ch21_textview, R.id.ch22_textview, R.id.ch23_textview,
			R.id.ch24_textview, R.id.ch25_textview, R.id.ch26_textview,
			R.id.ch27_textview, R.id.ch28_textview, R.id.ch29_textview,
			R.id.ch30_textview, R.id.ch31_textview, R.id.ch32_textview,
			R.id.ch33_textview, R.id.ch34_textview, R.id.ch35_textview,
			R.id.ch36_textview, R.id.ch37_textview, R.id.ch38_textview,
			R.id.ch39_textview, R.id.ch40_textview, R.id.ch41_textview,
			R.id.ch42_textview, R.id.ch43_textview, R.id.ch44_textview,
			R.id.ch45_textview, R.id.ch46_textview, R.id.ch47_textview,
			R.id.ch48_textview, R.id.ch49_textview, R.id.ch50_textview,
			R.id.ch51_textview, R.id.ch52_textview, R.id.ch53_textview,
			R.id.ch54_textview, R.id.ch55_textview, R.id.ch56_textview,
			R.id.ch57_textview, R.id.ch58_textview, R.id.ch59_textview,
			R.id.ch60_textview, R.id.ch61_textview, R.id.ch62_textview,
			R.id.ch63_textview, R.id.ch64_textview, R.id.ch65_textview,
			R.id.ch66_textview, R.id.ch67_textview, R.id.ch68_textview,
			R.id.ch69_textview, R.id.ch70_textview, R.id.ch71_textview,
			R.id.ch72_textview, R.id.ch73_textview, R.id.ch74_textview,
			R.id.ch75_textview };
	/**
	 * Holds pairs of a view id followed by its drawable: seven pairs for the seven ptz_BtnBtn
	 * buttons. Even indexes are ids and odd indexes are images, so entries must be added or
	 * removed two at a time.
	 */
	private int[] ptz = { R.id.PTZ_Btn0, R.drawable.ptz0, R.id.PTZ_Btn1,
			R.drawable.ptz1, R.id.PTZ_Btn2, R.drawable.ptz2, R.id.PTZ_Btn3,
			R.drawable.ptz3, R.id.PTZ_Btn4, R.drawable.ptz4, R.id.PTZ_Btn5,
			R.drawable.ptz5, R.id.PTZ_Btn, R.drawable.goto_cust };

	/**
	 * A plain ArrayList is not synchronized, so any access from more than one thread needs outside
	 * locking.
	 */
	private ArrayList<DeviceContent> allCountries = new ArrayList<DeviceContent>();

	private int currentSplitViewCount;
	private int nowSelectCh = 0;
	private int nowBarMode = 0;
	/**
	 * Page numbers start at 1, not 0. MAX_CH_SWITCH_PAGES and MAX_SPLIT_SWITCH_PAGES are each 2.
	 */
	private int chViewPageNum = 1;
	private int splitViewPageNum = 1;
	private String lastFocusDvrName;
	private String lastFocusServerName;
	private String lastFocusDvrType;
	private int lastFocusDvrIndex;
	/**
	 * The values run from 0 to 10 but not in bar order. PTZ_3 to PTZ_5 take 6 to 8, after the
	 * playback values, so a test for PTZ bars by the range 1 to 3 misses them.
	 */
	private static final int TOOLBAR_NORMAL = 0;
	private static final int TOOLBAR_PTZ_0 = 1;
	private static final int TOOLBAR_PTZ_1 = 2;
	private static final int TOOLBAR_PTZ_2 = 3;
	private static final int TOOLBAR_PLAYBACK = 4;
	private static final int TOOLBAR_NORMAL_BY_PLAYBACK = 5;
	private static final int TOOLBAR_PTZ_3 = 6;
	private static final int TOOLBAR_PTZ_4 = 7;
	private static final int TOOLBAR_PTZ_5 = 8;
	private static final int TOOLBAR_ADV = 9;
	private static final int TOOLBAR_PLAYBACK_SLIDER = 10;

	public static String dvr_Btn_title;
	static boolean isPortrait = true;
	private SeekBar playbackSlider; 
	private Animation alpha;
	private long m_labelTime_sec = 0;
	private int nowSelectTimeCount;
	private int viewTimeCount;

	private  ProgressBar circleProgress;	
	private int lastSelectDevice;
	private int nowSelectDevice;
	/**
	 * TimeZone.getDefault returns a copy taken when the class loads. A later change of the system
	 * time zone is not seen until this field is reassigned.
	 */
	static TimeZone playbackSlider_TimeZone = TimeZone.getDefault();

}
