package jalronia.tw.com.deeplet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Activity that also handles touch events itself through View.OnTouchListener. Many fields are
 * static, so their values are shared by every instance and outlive any single activity.
 * <p>
 * Declared as a view touch listener, so touch events on registered views are routed to this
 * activity.
 * <p>
 * Shows live and playback video in a grid of up to 75 positions, from one device, several devices
 * or local playback ("Playback"), with a timer, GPS text and a map. Almost all behaviour runs
 * through the Handler fields created in the constructor.
 * <p>
 * Activity that shows one device's channels or a mix of devices in a 75-slot grid, and keeps
 * MapCtrl objects in step with the visible slots.
 * <p>
 * Live and playback screen that arranges up to 75 channel views into 1/4/9/16/25/36 splits, for
 * one device or for several devices at once.
 * <p>
 * Activity that shows camera views in single or split grids. Its touch listener handles pinch
 * zoom, paging swipes, tile taps and the PTZ buttons. The per-view arrays hold 75 entries indexed
 * by view number, while channel numbers wrap at 64.
 * <p>
 * Activity for viewing a selected device. It implements the map, message and touch handler
 * interfaces. Its own views are its OnTouchListener, as set on the map WebView in init_Controls.
 */
public class DeviceView extends Activity implements MapCtrl_H, Message_H,
		View.OnTouchListener {
	/**
	 * One entry of allCountries. getAllDeviceName never reads entry 0 of that list, so names shown
	 * in the picker dialog start at entry 1.
	 * <p>
	 * Fields start as empty strings rather than null, so names and types can be compared without a
	 * null check. child_Data starts as null. As a non-static inner class, each instance keeps a
	 * reference to its enclosing DeviceView.
	 * <p>
	 * Strings start empty rather than null, so fields that are never set can still be compared or
	 * concatenated.
	 * <p>
	 * Where a device entry resolves to: its type, name and, for CMS children, server and child
	 * data.
	 * <p>
	 * These fields hold the device data looked up by name for a child device.
	 * <p>
	 * One device picker entry. All strings default to empty and child_Data defaults to null.
	 * <p>
	 * Picker entry. child_Data is null for database rows and set for children of a CMS server.
	 * server_name is the device's own name for a CMS server, empty for other rows, and the parent
	 * server for children.
	 */
	class    DeviceContent {
		String  dev_name;      // devicename;    / drop-down-list /
		String  dev_type;      // devicetype;    /
		String  server_name;   // servername;    /
		VtServerDevTag child_Data;    // childData;     /
		boolean is_rtsp;       // isRTSP;        /

		/**
		 * Every field starts empty, null or false, so a new entry never holds a null name.
		 * child_Data stays null until something assigns it.
		 */
		DeviceContent() {

			this.dev_name     = "";
			this.dev_type     = "";
			this.server_name  = "";
			this.child_Data   = null;
			this.is_rtsp      = false;
		}
	}

	/**
	 * These locks are static, so each one is shared by every DeviceView instance and by any other
	 * code that uses it. They are not held per activity.
	 */
	static final ReentrantLock deviceContent_LOCK = new ReentrantLock();

	// one device data lock
	static final ReentrantLock dvrItem_LOCK = new ReentrantLock();

	/**
	 * Static, so all instances share one lock around ImgCH_Bitmap reads.
	 */
	static final ReentrantLock ImageCH_LOCK = new ReentrantLock();

	// all device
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
	 * <p>
	 * Static, so shared by every instance. The index is the grid position 0..74, matching the 75
	 * queues and the 75 bitmaps per orientation. frameUpdateHandler reads is_Show while holding
	 * this array's lock.
	 * <p>
	 * Fixed at 75 slots; every slot loop here runs 0-74, so page*split+split must not exceed 75.
	 * <p>
	 * Fixed 75 slots; every loop below assumes this length and that all entries are filled.
	 * <p>
	 * This holds one image view per slot, 75 in all. Loops over currentDevices use the same count.
	 * <p>
	 * Sized for the largest page range any split button can reach: the 25-split pages run 0..2, so
	 * the last slot is 2*25+24 = 74. The 36-split (72 slots) and 9-split (72 slots) fit inside it.
	 * <p>
	 * Every loop over this array runs all 75 slots, so every slot must be filled before those
	 * loops run.
	 * <p>
	 * Loops here use the literal 75, so this array and currentDevices must hold 75 entries.
	 * <p>
	 * This static array is shared across instances, and its 75 entries must be created before
	 * Set_Function_BTN's loops run.
	 * <p>
	 * Static and shared across instances. The loops over it assume exactly 75 slots.
	 * <p>
	 * Slots 0..63 are channel views; loops over the array also touch the remaining slots.
	 */
	static Obj_UIImageView[] objArrayView = new Obj_UIImageView[MAX_VW];
	private Obj_UIImageView camFrame = null;
	static int m_year;
	static int m_month;
	static int m_day;
	static int m_hour;
	static int m_minute;
	static int m_second;

	/**
	 * Holds one entry per view slot (MAX_VW = 75). Static, so it is shared by all instances.
	 */
	static int m_ch_bits[] = new int[MAX_VW];
	static int m_ch_bits32[] = new int[MAX_VW];

	///////////Status////////////
	static int m_stream_type = 0;
	private static boolean m_reset_event_page = false ;
	private boolean haveMove;
	private float lastCamViewX;
	private boolean lastViewFromTouch;
	private int lastViewNum;
	private boolean[] lastViewIsShow = new boolean[MAX_VW];
	private int[] lastViewPos = new int[MAX_VW];
	private int buttonTag; 					// 點擊過的 Button number
	private float new_x = 0.0f;
	private boolean enableTouch;
	private GestureDetector m_gestureDetector;
	private ScaleGestureDetector m_scaleDetector;
	private boolean is_sendAudio = false;
	private boolean is_recvAudio = false;
	private String m_dev_type;// Device type of Cam
	private String m_sys_date_format;
	static boolean isPlaying_ON;
	private boolean isPlaying = false;
	static boolean exitView = false;

	// dvr element in db
	/**
	 * field for store all device in db
	 */
	private String []                 m_dvrItems;
	private NotificationManager m_notifyManager;
	private DeviceData m_device_data = null;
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

	// screen left down corner device information
	private     LinearLayout        Channel_View;
	private LinearLayout ptzCtrlBar_0;
	private LinearLayout ptzCtrlBar_1;
	private LinearLayout ptzCtrlBar_2;

	// bottom tool bar
	private     LinearLayout        main_ToolBar;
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
	private ImageButton videoStream_Btn = null;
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
	 * <p>
	 * Sized to match the two ids in ch_switch_Id and ch_switch_Id_Land.
	 */
	private ImageButton chswitchButton[] = new ImageButton[MAX_CH_SWITCH_PAGES];
	private ImageButton chswitchLandButton[] = new ImageButton[MAX_CH_SWITCH_PAGES];
	private ImageButton splitswitchButton[] = new ImageButton[MAX_SPLIT_SWITCH_PAGES];

	/**
	 * Holds the 64 portrait channel buttons filled in init_Controls. ch_Id must supply at least 64
	 * view ids.
	 */
	private ImageButton chButton[] = new ImageButton[MAX_CH];
	private ImageButton chButtonLand[] = new ImageButton[MAX_CH];

	/**
	 * Index 6 opens the custom goto page.
	 */
	private ImageButton ptz_BtnBtn[] = new ImageButton[7];
	private ImageButton[] splitButton;
	private ImageButton[] splitButtonP2;

	/**
	 * split_Id and split_IdP2 must be set, together with splitButton and splitButtonP2, before
	 * init_Controls runs. Each button array must be at least as long as its id array, because the
	 * loops index both by the id array's length.
	 */
	private     int[]               split_Id;
	private int[] split_IdP2;
	private     LinearLayout        bar;    // top status bar
	private LinearLayout progress_layout;

	// channel selection views
	private     LinearLayout        chView;
	private LinearLayout chViewLand;
	private LinearLayout splitView_division25_1;
	private LinearLayout splitView_division25_2;
	private LinearLayout splitView_division36_1;
	private LinearLayout splitView_division36_2;

	//.......split LinearLayout
	private LinearLayout splitView;

	// up menu bar
	private     FrameLayout         frameLayout_t;
	private ImageButton fullVideo_Btn;
	private     TextView            labelTimer;       // connect device Timer

	// Action Title
	private     TextView            desLabel;         // show alart message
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

	/* GoogleMap */
	private WebView m_webView;
	private EditText api_input_editTxt;
	private TextView api_input_txtView;
	private PopupMenu popupMenu;
	private TextView playbackCurTimeLabel;
	private TextView playbackStartTimeLabel;
	private TextView playbackEndTimeLabel;
	private int mainChannel; // splited Main Channel ID
	private String m_qr_code;
	private Spinner devicePicker = null;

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

	// user switch window (most upon)
	private int[] ch_switch_Id = {
			R.id.ch_switch_01,
			R.id.ch_switch_02,
			};

	/**
	 * Parallel to ch_switch_Id for the landscape layout. Both arrays must keep exactly two
	 * entries, because init_Controls loops over indices 0 and 1 and fills two-slot button arrays.
	 */
	private int[] ch_switch_Id_Land = {
			R.id.ch_switch_01_land,
			R.id.ch_switch_02_land,
			};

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
	private int currentSplitViewCount = 0;

	/**
	 * A value of -1 means no selection, which the channel button checks.
	 */
	private int nowSelectCh = 0;	// store device index

	/**
	 * Bar modes: 0 is the main toolbar, 1 to 3 are PTZ control bars, 4 and 10 are playback bars,
	 * and 5 is the main toolbar with search disabled. 6 to 8 are PTZ goto, set-preset and
	 * clear-preset entry views, and 9 is the advanced toolbar.
	 */
	private int nowBarMode = TOOLBAR_NORMAL;

	/**
	 * Page numbers start at 1, not 0. MAX_CH_SWITCH_PAGES and MAX_SPLIT_SWITCH_PAGES are each 2.
	 */
	private int chViewPageNum = 1;
	private int splitViewPageNum = 1;
	private String lastFocusDvrName;
	private String lastFocusServerName;
	private String lastFocusDvrType;
	private int lastFocusDvrIndex = 0;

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

	/**
	 * Static, so the playback flag and start time fields are shared by every DeviceView instance.
	 */
	public static String dvr_Btn_title;

	/**
	 * This is static, so it is shared by every DeviceView instance.
	 */
	static boolean isPortrait = true;

	/////////playbackSlider/////////
	private SeekBar playbackSlider;

	/**
	 *  浮childView 背景漸漸不見
	 */
	private     Animation           alpha;         // fade in & fade out
	private long m_labelTime_sec = 0;
	private int nowSelectTimeCount;
	private     int                 viewTimeCount; // show how long a child view is open
	private  ProgressBar circleProgress;
	private int lastSelectDevice; // 上一輪要被顯示的裝置
	private int nowSelectDevice = 0;

	/**
	 * TimeZone.getDefault returns a copy taken when the class loads. A later change of the system
	 * time zone is not seen until this field is reassigned.
	 */
	static TimeZone playbackSlider_TimeZone = TimeZone.getDefault();

	/**
	 * Built with no Looper argument, so these handlers bind to the thread that constructs the
	 * activity, which is the main thread. Anything posted to them runs on the UI thread.
	 */
	private Handler handler = new Handler();
	private Handler TimerViewHandler = new Handler();
	private boolean auto_Pan_state = false;
	private boolean SEQ_state = false;
	private int m_default_view = 4;	// Default view is 4 split
	private int m_number_of_cameras = 0; // 所有連接的 Camera 數量
	private int m_frame_screen_width = 0;
	private int m_frame_screen_height = 0;
	private int m_first_update_channel = -1;
	private int splitPageNumber = 0;    // 現在第幾個頁數
	private int m_gps_textview_x = 0;
	private int m_gps_textview_y = 0;
	private int m_gps_textview_w = 0;
	private int m_gps_textview_h = 0;
	private boolean m_isUIActive = true;
	private volatile Thread m_checkThread;
	private AlertDialog m_alertDlg = null;
	private TimeSearchInfo m_time_search_info = new TimeSearchInfo();

	/**
	 * Results of the last playback open and play commands; 1 until the first playback.
	 * <p>
	 * Starts at 1; the auto-close worker reads -1 as a failed open.
	 */
	private long m_openPBResult = 1;
	private long m_sendPBResult = 1;

	/**
	 * The auto-close worker waits until this is true and clears it before each retry.
	 */
	private boolean m_sendPlaybackCmd = false;

	/**
	 * These codes are matched against literal numbers in the switch statements below (1, 2, 5, 9,
	 * 10, 11, 98761, 98762). A changed value must be changed in those cases too.
	 * <p>
	 * Blank finals: every constructor must assign each of these exactly once, or the class does
	 * not compile.
	 */
	final int MSG_UPDATE_IMAGE;
	final int MSG_UPDATE_CAMERA_TITLE;
	final int MSG_UPDATE_GPS;
	final int MSG_DEVICE_FAIL;
	final int MSG_DEVICE_CHANGE;  //連接到另一台裝置
	final int MSG_CLEAN_IMAGE;
	final int MSG_CONNECT_MULTIPLE_DEVICE;
	final int MSG_CONNECT_MULTIPLE_DEVICE_NAME;
	final int MSG_CHANGE_PAGE_SbT;
	final int MSG_DISCONNECT_MULTIPLE_DEVICE;
	final int MSG_DISCONNECT_SINGLE_DEVICE;

	/**
	 * DVR選擇設備alert dlg
	 */
	AlertDialog                     m_selectDeviceAlertDlg;

	/**
	 * Last device picked in the select-device dialog, as a position in m_dvrItems. It keeps the
	 * Java default of 0 until a pick is made.
	 */
	private int                 m_nowSelectDVR_index;

	//...........Multiple Screen use
	private int m_group_id;
	private int lastFocusPos = 0;
	ArrayList<String> posList;

	/**
	 * CurrentDevice is an inner class, so every element also holds a reference to this activity.
	 * <p>
	 * RTSP
	 */
	public CurrentDevice[] currentDevices;
	private Bitmap[] ImgCH_Bitmap;
	private boolean is_disconnecting = false;
	private int lastSplitPage;
	long playbackStartSecs;
	long playbackEndSecs;
	long seekSecs;
	boolean playback_CanSliderUpdate;
	private TimeSearchInfo playbackSlider_TimeSeekInfo;
	private boolean m_is_SbE_MD;

	// Multiple devices is "MD" & Single device is "SD"
	// Search by device is "SbdS" & Search by time is "SbT"
	// ----------------------------------------
	// (0) "SbdS & MD"  Multiple devices
	// -----------------------------------------
	// (1) "SbdS & SD"  Single device search by device
	// ------------------------------------------
	// (2) "SbT & MD"   Serveral devices search by time
	// ------------------------------------------
	// (3) "SbT & SD"   Single device search by time
	// ------------------------------------------
	public 		boolean 				m_is_SbT_MD = false;
	public boolean m_is_MD_to_1D = false ;
	boolean m_needResetEventPageforMDto1D = false ;
	public boolean m_return = false;
	private int touch_top_y_height;
	private int touch_bottom_y_height;

	/**
	 * Multiple and single disconnections are kept in separate lists.
	 */
	ArrayList<String> disconnectedMultipleList;  // for multi disconnected list
	ArrayList<String> disconnectedSingleList;  // for single disconnected list
	AlertDialog m_disconnectAlertDlg;  // for multi disconnected dialog
	boolean reconnectNeedWaitDlg;
	AlertDialog m_audioBroadcastAlertDlg;
	private boolean m_is_SbT = false ;
	private boolean m_is_SbE;
	private boolean m_is_pb_normal_play = false ;
	private int goBack_count;  // For judge to go back to old page when re-connect.
	public boolean stopUpdateView = false;

	// Bool for PTZ goto icon
	private boolean is_setPreset_page = false;
	private boolean is_clearPreset_page = false;
	private boolean is_gotoCust_page = false;
	private boolean is_goto_page = false;
	final int MSG_CONNECT_STOP;
	final int MSG_NOT_CONNECT_STOP;
	final int MSG_SERVER_DEVICE_CHANGE;
	private String lastDevice_name;//Last focused device name.
	private String lastServer_name;//Last focused device cms name.
	private String last_dev_type;//Last focused device type.

	/**
	 * Name to picker entry, first entry wins. The lock is static, so it is shared by every
	 * instance.
	 */
	private HashMap <String,DeviceContent> devTable_tmp;
	private AlertDialog m_serverDevChangeAlertDlg;
	private boolean m_back_btn_press = false;
	private boolean m_rtsp_pushAlarmReconnet;  // for check if reconnected , and then be here.
	private int m_switchable;
	private boolean m_is_rtsp = false ;
	final int MSG_RTSP_SBE_PB_TYPE;
	final int MSG_RTSP_SBT_PB_TYPE;
	final int MSG_RTSP_PUSHALARM_PB_TYPE;

	/**
	 * Strings default to "" so that equals calls on them never meet null.
	 * <p>
	 * Strings start empty and dev_data starts null; PB_time, tmp_PB_time and last_PB_time all
	 * start at 0 until set.
	 * <p>
	 * One split-view slot: which device and channel it shows, and the page used by the 4-split
	 * lookup.
	 * <p>
	 * One per slot in the multiple-device grid. cms_server is empty when the device is not reached
	 * through a server.
	 * <p>
	 * What one grid slot shows in multi-device mode: device, channel and playback times.
	 * <p>
	 * This holds the state of one split-view slot: the device, channel and playback times shown in
	 * it.
	 * <p>
	 * One entry per screen position in multi-device mode. Strings start empty rather than null, so
	 * the equals and length checks on them do not throw.
	 * <p>
	 * One entry per split-view slot; ch picks the thumbnail bitmap, and PB_time and goBack_count
	 * hold the per-slot playback state.
	 * <p>
	 * One entry per view slot, indexed like objArrayView. ch is the channel on that device and is
	 * used as a bit index.
	 */
	class CurrentDevice {
		int page;
		String dev_name;
		int ch;
		long PB_time;
		long tmp_PB_time;
		long last_PB_time;
		short goBack_count;
		String cms_server;
		String dev_type;
		boolean is_rtsp;
		DeviceData dev_data;

		CurrentDevice() {
			page = 0;
			dev_name = "";
			ch = 0;
			PB_time = 0;
			tmp_PB_time = 0;
			last_PB_time = 0;
			goBack_count = 0;
			cms_server="";
			dev_type="";
			is_rtsp = false;
			dev_data=null;
		}


	}
	private float m_landscape_ratio;

	/**
	 * Final with no initializer, so these bounds must be set in the constructor and cannot change
	 * afterwards.
	 */
	private final float MAX_ZOOM_SCALE;
	private final float MIN_ZOOM_SCALE;
	private float default_W_ZOOM_SCALE;
	private float default_H_ZOOM_SCALE;
	private float last_W_ZOOM_SCALE;
	private float last_H_ZOOM_SCALE;

	//  0: not zoomed
	//  1: zoomed
	public int m_mode;
	private boolean m_is_zooming;
	private boolean m_is_mlutiPoint_action = false;
	private Bitmap[] ImgCH_Portrait;
	private Bitmap[] ImgCH_Landscape;
	private boolean m_nowCH_has_video_update = false;
	private String MAX_RES;
	private GoogleMapObject m_googleMapObj;
	private boolean m_open_google_map = false;
	private boolean m_first_gps_data = false;
	private CustomedSpinner m_gps_name_spinner;
	private ArrayAdapter<String> m_gps_name_adapter;
	private String currentSelectGPS;
	private int wait_map_init_count;
	private String gmap_api_key_str;
	private int nowFocusChannel;
	private LocalPB videoPlayback;
	public boolean isLocalPB = false;
	private String KEY_SelectedFileStringList;
	private GpsCoordinate m_lastGPS;
	private boolean m_isFullVideo;
	private int m_videoStreamTypeSwitch;
	Handler showAlarmNotifyMsgHandler;
	Handler retryPlayAlarmNotifyHandler;
	Handler playAlarmNotifyHandler;
	Handler autoClosePlaybackHandler;
	private int lastSplitPageNumber;
	private int lastCurrentSplitViewCount;

	/**
	 * Each ArrayBlockingQueue has a fixed capacity. Adding to a full queue blocks or fails,
	 * depending on the method used, instead of growing.
	 */
	private ArrayList<ArrayBlockingQueue<FrameImgObj>> m_videoUpdateQueue;
	float[] matrix_value_tmp;
	ImageView.ScaleType lastScaleType;
	Handler frameUpdateHandler;
	Handler startAnimating;
	Handler stopAnimating;
	Handler ConnectHandlerForMultipleDevice;
	Thread ConnectMultipleDevice_Thread;
	Handler checkDecoderState_Handler;
	Handler changeObjPtr_Handler;
	Handler runSendOneDeviceInformation;
	Handler ChangePageSbT_Handler;
	AlertHandler alertHandler;
	Handler waitCtrlPortOver;
	Handler waitDataPortOver;
	WaitOver waitOver;
	Boolean audioBroadcastNeedWaitDlg;
	ArrayList<String> AudioIn_fail_nameList;
	Handler audioBroadcastEjectHandler;
	Handler audioBroadcastShowAlertDlg_Handler;
	Handler notifyDVR_disconnectedHandler;
	Handler disconnectMultipleAlertHandler;
	Handler disconnectSingleAlertHandler;
	Handler reconnectSuccessHandler;
	Handler reConnectHandler;
	Handler labelTimerHandler;
	Handler gpsTextHandler;
	Handler stopPlaybackHandler;
	Handler dvrChangeHandler;
	Handler backBtnHandler;
	Handler DisconnectMDHandler;
	int keyCode;
	float[] matrix_value;
	private Runnable closeCamFrame_Delay;
	Handler waitDevicePickerChangeName_Handler;
	private Runnable resetTimerView_Delay;
	Handler applyPickerList;
	Handler ConnectCMS_Child;
	Handler UpdateDevicePickerforMD;
	Handler ServerDeviceChangeNotify;
	Handler audioRecvFunctionHandler;

	/**
	 * Static and holding only a weak reference, so a queued message does not keep the activity
	 * alive. Once exitView is set, messages are ignored.
	 */
	static class WaitOver extends Handler {
		WebView m_webView;
		private final WeakReference<DeviceView> weakRef_DeviceView;
		WaitOver(DeviceView _mapctrl)
		{
			weakRef_DeviceView=new WeakReference<DeviceView>(_mapctrl);
		}
		@Override
		public void handleMessage(Message msg) {
			if(exitView)
				return;

			// 開始做解碼動作
			H264Decoder.H264Thread_StartUpdate();

			DeviceView DeviceViewInstance = weakRef_DeviceView.get();
			if(DeviceViewInstance != null){
				DeviceViewInstance.checkCh();
			}

		}
	}

	/**
	 * Sets every final MSG_ code and creates all handlers. The no-argument Handler constructor
	 * binds to the constructing thread's looper, which for an Activity is the main thread. So
	 * every handleMessage below runs on the UI thread and may touch views.
	 */
	public DeviceView() {
		MSG_UPDATE_IMAGE = 1;
		MSG_UPDATE_CAMERA_TITLE = 2;
		MSG_UPDATE_GPS = 3;
		MSG_DEVICE_FAIL = 98765;
		MSG_DEVICE_CHANGE = 98764;
		MSG_CLEAN_IMAGE = 95763;
		MSG_CONNECT_MULTIPLE_DEVICE = 5;
		MSG_CONNECT_MULTIPLE_DEVICE_NAME = 6;
		MSG_CHANGE_PAGE_SbT = 7;
		MSG_DISCONNECT_MULTIPLE_DEVICE = 8;
		MSG_DISCONNECT_SINGLE_DEVICE = 9;
		m_selectDeviceAlertDlg = null;
		m_nowSelectDVR_index = -1;
		m_group_id = -1;
		lastFocusPos = -1;
		posList = new ArrayList<String>();
		currentDevices = null;
		ImgCH_Bitmap = null;
		is_disconnecting = false;
		lastSplitPage = 0;
		playbackStartSecs = 0;
		playbackEndSecs = 0;
		seekSecs = 0;
		playback_CanSliderUpdate = false;
		playbackSlider_TimeSeekInfo = new TimeSearchInfo();
		m_is_SbE_MD = false;
		m_is_SbT_MD = false;
		m_is_MD_to_1D = false;
		m_needResetEventPageforMDto1D = true;
		m_return = false;
		touch_top_y_height = 68;
		touch_bottom_y_height = 68;
		disconnectedMultipleList = new ArrayList<String>();
		disconnectedSingleList = new ArrayList<String>();
		m_disconnectAlertDlg = null;
		reconnectNeedWaitDlg = true;
		m_audioBroadcastAlertDlg = null;
		m_is_SbT = false;
		m_is_SbE = false;
		m_is_pb_normal_play = false;
		goBack_count = 1;
		stopUpdateView = false;
		is_setPreset_page = false;
		is_clearPreset_page = false;
		is_gotoCust_page = false;
		is_goto_page = false;
		MSG_CONNECT_STOP = 98762;
		MSG_NOT_CONNECT_STOP = 98761;
		MSG_SERVER_DEVICE_CHANGE = 98760;
		lastDevice_name = "";
		lastServer_name = "";
		last_dev_type = "";
		devTable_tmp = new HashMap<String, DeviceContent>();
		m_serverDevChangeAlertDlg = null;
		m_back_btn_press = false;
		m_rtsp_pushAlarmReconnet = false;
		m_switchable = 1;
		m_is_rtsp = false;
		// Shares the value 9 with MSG_DISCONNECT_SINGLE_DEVICE, so the two must only ever be sent
		// to different handlers.
		MSG_RTSP_SBE_PB_TYPE = 9;
		MSG_RTSP_SBT_PB_TYPE = 10;
		MSG_RTSP_PUSHALARM_PB_TYPE = 11;
		// 16:9, that is 1920 / 1080 = 1.7777778.
		m_landscape_ratio = 1.7777778f;
		// Zoom stays between 1x and 8x.
		MAX_ZOOM_SCALE = 8.f;
		MIN_ZOOM_SCALE = 1.f;
		default_W_ZOOM_SCALE = 1.f;
		default_H_ZOOM_SCALE = 1.f;
		last_W_ZOOM_SCALE = 1.f;
		last_H_ZOOM_SCALE = 1.f;
		m_mode = NONE;
		m_is_zooming = false;
		m_is_mlutiPoint_action = false;
		// One slot per grid position for each orientation, the same 75 as objArrayView.
		ImgCH_Portrait = new Bitmap[MAX_VW];
		ImgCH_Landscape = new Bitmap[MAX_VW];
		m_nowCH_has_video_update = false;
		MAX_RES = "1920x1080";
		m_googleMapObj = null;
		m_open_google_map = false;
		m_first_gps_data = true;
		m_gps_name_spinner = null;
		m_gps_name_adapter = null;
		currentSelectGPS = "";
		wait_map_init_count = 0;
		gmap_api_key_str = "";
		nowFocusChannel = 0;
		videoPlayback = null;
		isLocalPB = false;
		KEY_SelectedFileStringList = "SelectedFileStringList";
		m_lastGPS = new GpsCoordinate();
		m_isFullVideo = false;
		m_videoStreamTypeSwitch = 2;
		showAlarmNotifyMsgHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ActivityCommonAction.showAlarmNotifyMsg(DeviceView.this, UNREGISTER, REFLECTION_FUNCTION_NAME);
			}
		};

		retryPlayAlarmNotifyHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				searchByTime(AlarmNotifyReceiveQueue.m_current_alarm_notify, true);
			}
		};
		playAlarmNotifyHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				playAlarmNotify();
			}
		};
		// handler for counting PB time
		autoClosePlaybackHandler = new Handler() {
			public void handleMessage(Message msg) {
				Thread userWork = new Thread() {
					public void run() {
						//確認是否真的有影像
						try {
							int rec_sec = AlarmNotifyReceiveQueue.m_current_alarm_notify.m_playback_sec;
							// First phase: the remote side gets up to 4 chances to reach the PLAY
							// state. Each failed check re-sends the search through
							// retryPlayAlarmNotifyHandler and uses up one chance. A status check
							// that is not yet ready uses up nothing and is simply repeated a
							// second later.
							int check_playback = 4;
							while (check_playback > 0 && isPlayBack) {
								// Until a playback command has gone out, the loop polls every 100
								// ms. The counter does not drop while waiting, so this can wait
								// for as long as isPlayBack stays true.
								if (!m_sendPlaybackCmd) {
									Thread.sleep(100);
								} else {
									// An open result of -1 means the open failed. Waiting longer
									// cannot help, so both phases give up at once.
									if (m_openPBResult == -1L) {
										break;
									}

									Thread.sleep(1000);

									//確認遠端播錄影狀況
									if (MapCtrl.IsStatusAfterSendPBCmd(dvr_Btn_title)) {
										if(MapCtrl.PB_State(dvr_Btn_title) == PB_STATE_ENUM.PB_PLAY_STATE.get_value()) {
											break;
										}else{
											Thread.sleep(1000);
											// The flag is cleared before the retry is posted, so
											// the next pass waits for the new command to be sent
											// before it checks the state again.
											m_sendPlaybackCmd = false;
											retryPlayAlarmNotifyHandler.sendMessage(retryPlayAlarmNotifyHandler.obtainMessage());
											check_playback--;
											continue;
										}
									}
								}
							}

							// Second phase: rec_splitSec counts seconds in which the shown
							// playback time really moved, and stops at the alarm's m_playback_sec.
							// rec_sec_tmp holds the timer value from the start of each one-second
							// step.
							long rec_sec_tmp = m_labelTime_sec, rec_splitSec = 0, rec_normal_count = 0;
							while (rec_splitSec < rec_sec && isPlayBack) {
								if (!m_sendPlaybackCmd) {
									Thread.sleep(100);
								} else {
									if (m_openPBResult == -1L) {
										break;
									}

									rec_sec_tmp = m_labelTime_sec;
									Thread.sleep(1000);
									if (!MapCtrl.IsStatusAfterSendPBCmd(dvr_Btn_title)) {
										continue;
									}
									rec_normal_count++;
									// A STOP state ends playback early only from the third
									// completed status check onward.
									if (rec_normal_count > 2) {
										if (MapCtrl.PB_State(dvr_Btn_title) == PB_STATE_ENUM.PB_STOP_STATE.get_value()) {
											break;
										}
									}

									// Each one-second step counts only if the label time moved
									// forward by 1 to 10 seconds. For example, 100 -> 101 adds
									// one. 100 -> 115 or 100 -> 99 is taken as a seek or jump and
									// restarts the count at zero. 100 -> 100 adds nothing.
									if (m_labelTime_sec - rec_sec_tmp > 10 || m_labelTime_sec - rec_sec_tmp < 0) {
										rec_splitSec = 0; // reflesh rec_splitSec
										continue;
									} else if (m_labelTime_sec - rec_sec_tmp == 0) {
										// Don't accum time, because it isn't playing now!!
										continue;
									} else {
										rec_splitSec++;
									}
								}
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						// Stops only if playback is still on, so a user who already stopped it
						// does not get a second stop.
						if (isPlayBack) {
							stopPlaybackHandler.sendMessage(stopPlaybackHandler.obtainMessage());
						}

						// Only a PROCESSING alarm goes back to NOT_CHECK, so any other state set
						// meanwhile is left alone.
						if (AlarmNotifyReceiveQueue.m_check_state == AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.PROCESSING) {
							AlarmNotifyReceiveQueue.m_check_state = AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.NOT_CHECK;
						}
					}
				};
				userWork.start();
			}
		};
		// Before this point splitPageNumber and currentSplitViewCount have their initial values (0
		// and 0). Any later layout change therefore differs from the recorded copy and triggers a
		// queue reset on the next frame.
		lastSplitPageNumber = splitPageNumber;
		lastCurrentSplitViewCount = currentSplitViewCount;
		// Starts empty; frameUpdateHandler fills it with 75 queues on its first message.
		m_videoUpdateQueue = new ArrayList<>(36);
		matrix_value_tmp = new float[9];
		lastScaleType = ImageView.ScaleType.FIT_XY;
		// Draws decoded frames and camera titles. what 1 (MSG_UPDATE_IMAGE) carries a FrameImgObj
		// with the channel or position in arg1. what 2 (MSG_UPDATE_CAMERA_TITLE) carries a
		// FrameCamTitleInfo. Every consumed or dropped object has its fields set to null so the
		// bitmap is no longer referenced from here.
		frameUpdateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				WeakReference<FrameCamTitleInfo> changeCamName = null;
				WeakReference<FrameImgObj> changeImg = null;

				if (msg.what == MSG_UPDATE_IMAGE) {
					// The decoder's pending-frame count goes down for every image message, before
					// any early return. This keeps it balanced even for frames that are dropped.
					H264Decoder.decreaseMsgFrameCount();
				}

				// The 75 per-position queues are created lazily on the first message, one per slot
				// of objArrayView.
				if (m_videoUpdateQueue.size() == 0) {
					for (int ch = 0; ch < MAX_VW; ch++) {
						// Capacity 2. Every writer below first drains the queue down to one
						// element, so put() never blocks the UI thread.
						ArrayBlockingQueue<FrameImgObj> channelQueue = new ArrayBlockingQueue<FrameImgObj>(2);
						m_videoUpdateQueue.add(channelQueue);
					}
				}

				// While updates are stopped, frames and titles are thrown away. Their fields are
				// cleared so the bitmaps can be freed.
				if (stopUpdateView) {
					if (msg.what == MSG_UPDATE_IMAGE) {
						FrameImgObj obj = (FrameImgObj) msg.obj;
						if (obj == null || obj.m_devName == null) {
							return;
						}

						obj.m_devName = null;
						obj.m_img = null;
					} else if (msg.what == MSG_UPDATE_CAMERA_TITLE) {
						FrameCamTitleInfo camObj = (FrameCamTitleInfo) msg.obj;
						if(camObj == null){
							return;
						}
						camObj.m_camName = null;
						camObj.m_devName = null;
					}

					return;
				}

				switch (msg.what) {
					case 1:
						FrameImgObj obj = (FrameImgObj) msg.obj;
						if (obj == null || obj.m_devName == null) {
							return;
						}
						// Not start up splitview change need clear all imageview, the stop channel can again show current frame
						if (lastCurrentSplitViewCount != currentSplitViewCount || lastSplitPageNumber != splitPageNumber) {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							int ch = 0;
							while (ch < MAX_VW) {
								// is_Show is read under the array lock that the other users of
								// objArrayView also take.
								synchronized (objArrayView) {
									if (!objArrayView[ch].is_Show) {
										try { // Following up to clear the frame in queue for PB
											ArrayBlockingQueue<FrameImgObj> channelQueue = m_videoUpdateQueue.get(ch);
											// Keep at most one older frame, then add the new one;
											// the dropped frames lose their bitmap references.
											while (channelQueue.size() > 1) {
												FrameImgObj o = channelQueue.take();
												o.m_devName = null;
												o.m_img = null;
											}
											channelQueue.put(obj);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}
								ch++;
							}
							lastCurrentSplitViewCount = currentSplitViewCount;
							lastSplitPageNumber = splitPageNumber;
						} else if (!isMultipleDevice) {
							// With a single device, arg1 is both the channel and the grid
							// position.
							int ch = msg.arg1;
							try {
								if (m_videoUpdateQueue != null) {
									ArrayBlockingQueue<FrameImgObj> channelQueue = m_videoUpdateQueue.get(ch);
									while (channelQueue.size() > 1) {
										FrameImgObj o = channelQueue.take();
										o.m_devName = null;
										o.m_img = null;
									}
									channelQueue.put(obj);
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						changeImg = new WeakReference<FrameImgObj>(obj);
						String devName = obj.m_devName;
						// Single device or local playback: arg1 indexes objArrayView directly.
						if (!isMultipleDevice || isLocalPB) {
							if (currentSplitViewCount == 1 && mainChannel == msg.arg1) {
								m_nowCH_has_video_update = true;
							}
							// Start get image size to reset ZOOM_SCALE
							if (currentSplitViewCount == 1 && obj.m_img!= null && objArrayView[msg.arg1].img.isShown() && (obj.m_img.getWidth() != 0 || obj.m_img.getHeight() != 0)) {
								default_W_ZOOM_SCALE = (float) objArrayView[msg.arg1].img.getWidth() / (float) obj.m_img.getWidth();
								default_H_ZOOM_SCALE = (float) objArrayView[msg.arg1].img.getHeight() / (float) obj.m_img.getHeight();
								ImageView.ScaleType nowScaleType = objArrayView[msg.arg1].img.getScaleType();
								if (lastScaleType == nowScaleType && nowScaleType == ImageView.ScaleType.MATRIX && (last_W_ZOOM_SCALE != default_W_ZOOM_SCALE || last_H_ZOOM_SCALE != default_H_ZOOM_SCALE)) {
									Matrix displayMatrix = objArrayView[msg.arg1].img.getImageMatrix();
									displayMatrix.getValues(matrix_value_tmp);
									// resize now default_W_ZOOM_SCALE for last_W_ZOOM_SCALE and default_H_ZOOM_SCALE for last_H_ZOOM_SCALE;
									if (last_W_ZOOM_SCALE != 0) {
										matrix_value_tmp[Matrix.MSCALE_X] *= (default_W_ZOOM_SCALE / last_W_ZOOM_SCALE);
										matrix_value_tmp[Matrix.MSCALE_Y] *= (default_H_ZOOM_SCALE / last_H_ZOOM_SCALE);
									}
									displayMatrix.setValues(matrix_value_tmp);
									objArrayView[msg.arg1].img.setImageMatrix(displayMatrix);
								}
								// save last record
								lastScaleType = nowScaleType;
								last_W_ZOOM_SCALE = default_W_ZOOM_SCALE;
								last_H_ZOOM_SCALE = default_H_ZOOM_SCALE;
							}
							// End get image size to reset ZOOM_SCALE

							if (m_is_MD_to_1D && currentSplitViewCount == 1 && !isLocalPB) {
								if (devName.equals(lastFocusDvrName)) {
									if (obj.m_img != null) {
										synchronized (objArrayView[msg.arg1].img) {
											if (objArrayView[msg.arg1].img.isShown()) {
												// The old drawable is cleared before the new bitmap
												// is set, under a lock on that ImageView.
												objArrayView[msg.arg1].img.setImageDrawable(null);
												// Re-creates the weak reference if it has been
												// cleared, so get() returns a frame.
												if (null == changeImg.get()) {
													changeImg = new WeakReference<FrameImgObj>(obj);
												}
												objArrayView[msg.arg1].img.setImageBitmap(changeImg.get().m_img);
												objArrayView[msg.arg1].img.invalidate();
											}
										}
									}
								}
							} else if (dvr_Btn_title.equals(devName) || (isLocalPB && devName.equals("Playback"))) {
								if (obj.m_img != null) {
									synchronized (objArrayView[msg.arg1].img) {
										if (objArrayView[msg.arg1].img.isShown()) {
											objArrayView[msg.arg1].img.setImageDrawable(null);
											if (null == changeImg.get()) {
												changeImg = new WeakReference<FrameImgObj>(obj);
											}
											objArrayView[msg.arg1].img.setImageBitmap(changeImg.get().m_img);
											objArrayView[msg.arg1].img.invalidate();
										}
									}
								}
							}
						} else {
							int ch = msg.arg1;
							String tempDevName = devName;
							// An arg2 of -1 means the frame is dropped in multiple-device mode.
							if(msg.arg2 == -1){
								return;
							}

							// One device channel can be placed at several grid positions; every
							// position in posList gets the frame.
							posList = getPositionList(tempDevName, ch);
							for (int pos = 0; pos < posList.size(); pos++) {
								int position = Integer.valueOf(posList.get(pos));
								// Each position gets its own copy of the frame when the channel is shown more than once
								FrameImgObj copyObj = null, curObj = obj;
								try {
									// With more than one position, each queue gets its own mutable
									// bitmap copy. Clearing one queued object then leaves the
									// others intact.
									if (posList.size() > 1) {
										copyObj = new FrameImgObj();
										copyObj.m_devName = tempDevName;
										copyObj.m_img = curObj.m_img.copy(curObj.m_img.getConfig(), true);
									} else {
										copyObj = curObj;
									}

									if (m_videoUpdateQueue != null) {
										ArrayBlockingQueue<FrameImgObj> channelQueue = m_videoUpdateQueue.get(position);
										while (channelQueue.size() > 1) {
											FrameImgObj o = channelQueue.take();
											o.m_devName = null;
											o.m_img = null;
										}
										channelQueue.put(copyObj);
									}
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								// The null check is on the source frame; the bitmap drawn is the
								// copy queued for this position.
								if (curObj.m_img != null) {
									synchronized (objArrayView[position].img) {
										if (objArrayView[position].img.isShown()) {
											objArrayView[position].img.setImageDrawable(null);
											if (null == changeImg.get()) {
												changeImg = new WeakReference<FrameImgObj>(copyObj);
											}
											objArrayView[position].img.setImageBitmap(changeImg.get().m_img);
											objArrayView[position].img.invalidate();
										}
									}
								}
							}
						}
						break;
					case 2:
						FrameCamTitleInfo comObj = (FrameCamTitleInfo) msg.obj;
						if (comObj == null) {
							return;
						}

						changeCamName = new WeakReference<FrameCamTitleInfo>(comObj);

						if (!isMultipleDevice || isLocalPB) {
							String camName = changeCamName.get().m_camName;
							if (isLocalPB) {
								// During local playback only titles from "Playback" are shown; a
								// null camera name is never drawn.
								if(!changeCamName.get().m_devName.equals("Playback")){
									return;
								}else if (camName == null) {
									return;
								}
							} else if (camName == null) {
								return;
							}

							// For devices whose charset is "CP1133", the reported name is replaced
							// by a 1-based label: arg1 0 gives "Camera01", arg1 11 gives
							// "Camera12".
							if (MapCtrl.getDVRCharset(dvr_Btn_title).equals("CP1133")) {
								camName = DEFAULT_CAMERA_TITLE + String.format("%02d", msg.arg1 + 1);
							}
							// Blue marks live video, green a playback position.
							int color = Color.BLUE;
							if (objArrayView[msg.arg1].is_Playback) {
								color = Color.GREEN;
							}

							// The text and colour are set only when they differ, to avoid needless
							// relayout on every title message.
							if (!objArrayView[msg.arg1].text.getText().toString().equals(camName) || objArrayView[msg.arg1].text.getCurrentTextColor() != color) {
								objArrayView[msg.arg1].text.setText(camName);
								objArrayView[msg.arg1].text.setTextColor(color);
							}
						} else {
							String tempDevName = changeCamName.get().m_devName;
							String camName = changeCamName.get().m_camName;
							int ch = msg.arg1;
							int hasCam = msg.arg2;

							if (camName == null) {
								return;
							}

							if (hasCam != -1) {
								posList = getPositionList(tempDevName, ch);
								// once a playback position is met, the remaining positions keep the green title
								int color = Color.BLUE;
								for (int pos = 0; pos < posList.size(); pos++) {
									int position = Integer.valueOf(posList.get(pos));
									// Same "CP1133" naming as in single-device mode, numbered from
									// the device channel rather than the position.
									if (MapCtrl.getDVRCharset(tempDevName).equals("CP1133")) {
										camName = DEFAULT_CAMERA_TITLE + String.format("%02d", ch + 1);
									}
									if (objArrayView[position].is_Playback) {
										color = Color.GREEN;
									}

									if (!objArrayView[position].text.getText().toString().equals(camName) || objArrayView[position].text.getCurrentTextColor() != color) {
										objArrayView[position].text.setText(camName);
										objArrayView[position].text.setTextColor(color);
									}
								}
							}
						}
						// Title fields are cleared once used, matching the image path.
						comObj.m_camName = null;
						comObj.m_devName = null;
						break;
					default:
						break;
				}
			}
		};
		// Shows the busy spinner and locks the device picker and backup button until stopAnimating
		// runs.
		startAnimating = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				progress_layout.setVisibility(View.VISIBLE);
				circleProgress.setVisibility(View.VISIBLE);
				devicePicker.setEnabled(false);
				backup_Btn.setEnabled(false);
			}
		};
		// Hides the spinner and unlocks the controls. For what values other than 98761
		// (MSG_NOT_CONNECT_STOP) and 98762 (MSG_CONNECT_STOP), msgStr stays empty.
		stopAnimating = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String msgStr = "";
				switch (msg.what) {
					case 98761:
						msgStr = dvr_Btn_title;
					case 98762:
						msgStr = (String) msg.obj;
						break;
				}

				circleProgress.setVisibility(View.GONE);
				progress_layout.setVisibility(View.GONE);
				devicePicker.setEnabled(true);
				backup_Btn.setEnabled(true);

				// Audio sending is turned back on only in single-device mode, and only if it was
				// on, the device reports connected (> 0) and the screen is not exiting.
				if (!isMultipleDevice && is_sendAudio) {
					if (MapCtrl.IsDeviceConnected(msgStr) > 0 && !exitView) {
						MapCtrl.SetAudioInput(msgStr, is_sendAudio);
					}
				}
			}
		};
		// Sets the per-channel frame size and refreshes the channels on the UI thread. WAIT
		// blocks, so it then runs on its own thread.
		ConnectHandlerForMultipleDevice = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				final DeviceData dev_data = (DeviceData) msg.obj;
				MapCtrl.setChannelWidthHeight(m_frame_screen_width, m_frame_screen_height);
				checkCh();

				new Thread() {
					@Override
					public void run() {
						WAIT(dev_data);
					}
				}.start();
			}
		};
		// A Thread object can be started only once; calling start() on this field a second time
		// throws IllegalThreadStateException.
		ConnectMultipleDevice_Thread = new Thread(new Runnable() {
			@Override
			public void run() {
				int x = 0;
				// Positions of the current page. Example: page 2 with 4 views gives start 8 and
				// end 12 (positions 8..11).
				int start = splitPageNumber * currentSplitViewCount;
				int end = splitPageNumber * currentSplitViewCount + currentSplitViewCount;
				ArrayList<String> connected = new ArrayList<String>();
				if (currentDevices == null) {
					return;
				}

				// First Close rtsp
				closeALLRTSPLiveCH();
				long is_connect = 0;
				try {
					for (int i = start; i < end; i++) {
						// x = 1 marks the last position of the page for
						// modifyViewObjForMultipleDevice.
						if (i == end - 1) {
							x = 1;
						}
						String dev_name;
						// Entries of type "DVR/CMS Server" are connected and checked under their
						// server name, not their own name.
						if (!currentDevices[i].dev_type.equals("DVR/CMS Server")) {
							dev_name = currentDevices[i].dev_name;
						} else {
							dev_name = currentDevices[i].cms_server;
						}
						// After the loop, is_connect holds only the state of the page's last
						// position. That value decides both the 100 ms pauses and the decoder
						// check below.
						is_connect = MapCtrl.IsDeviceConnected(dev_name);
						modifyViewObjForMultipleDevice(currentDevices[i].dev_name, i, currentDevices[i].ch, x);
					}
					for (int i = start; i < end; i++) {
						String dev_name;
						if (!currentDevices[i].dev_type.equals("DVR/CMS Server")) {
							dev_name = currentDevices[i].dev_name;
						} else {
							dev_name = currentDevices[i].cms_server;
						}
						// Each device is asked to connect once per page, even when it fills
						// several positions.
						if (!connected.contains(dev_name)) {
							runSendOneDeviceInformation.sendMessage(runSendOneDeviceInformation.obtainMessage(MSG_CONNECT_MULTIPLE_DEVICE, i, 0, currentDevices[i]));
							if (is_connect == 0) {
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							connected.add(dev_name);
						}
						// After the last position, if its device is already connected, the decoder
						// state is checked.
						if (i == end - 1 && is_connect > 0) {
							checkDecoderState_Handler.sendMessage(checkDecoderState_Handler.obtainMessage());
						}
					}
					connected.clear();
				} catch (java.lang.NullPointerException e) {
					Log.e("DeviceView", "=====Try to read from a null array in ConnectMultipleDevice_Thread ======");
				}
			}
		});
		// Acts only while the busy spinner is visible. If decoder updates had stopped, they are
		// restarted and the split is redrawn. The spinner is hidden in every branch.
		checkDecoderState_Handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (circleProgress.getVisibility() == View.VISIBLE && progress_layout.getVisibility() == View.VISIBLE) {
					if (H264Decoder.H264Thread_IsStopUpdate() == 1) {
						H264Decoder.H264Thread_StartUpdate();
						showSplitForMultipleDevice(splitPageNumber, currentSplitViewCount, -1);
						checkCh();
						stopAnimating.sendMessage(stopAnimating.obtainMessage(MSG_NOT_CONNECT_STOP));
					} else {
						stopAnimating.sendMessage(stopAnimating.obtainMessage(MSG_NOT_CONNECT_STOP));
					}
				} else {
					stopAnimating.sendMessage(stopAnimating.obtainMessage(MSG_NOT_CONNECT_STOP));
				}
			}
		};
		// what 5 (MSG_CONNECT_MULTIPLE_DEVICE) re-points the view object of position arg1; arg2 is
		// the last-position flag.
		changeObjPtr_Handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 5:
						int i = msg.arg1;
						int x = msg.arg2;
						if (currentDevices != null) {
							modifyViewObjForMultipleDevice(currentDevices[i].dev_name, i, currentDevices[i].ch, x);
						}
						break;
				}
			}
		};
		runSendOneDeviceInformation = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					// what 5 (MSG_CONNECT_MULTIPLE_DEVICE). A "DVR/CMS Server" entry is sent with
					// the server's own record from the database, looked up by name; any other
					// entry uses its stored dev_data.
					case 5:
						CurrentDevice tmp = (CurrentDevice) msg.obj;
						if (tmp.dev_type.equals("DVR/CMS Server")) {
							DataBase md = new DataBase(DeviceView.this);
							int index = md.getDeviceIndexByName(tmp.cms_server);
							DeviceData dev_data = md.getDeviceData(index);
							sendOneDeviceInformation(dev_data);
							md.close();
						} else {
							sendOneDeviceInformation(tmp.dev_data);
						}
						break;
				}
			}
		};
		// Opens search-by-time playback for every channel that one device shows on the current
		// page. Nothing happens unless playback and m_is_SbT_MD are both set.
		ChangePageSbT_Handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String tmp_dev_name = (String) msg.obj;
				String _tmp;
				long tmp = 0;
				long tmp_ch_64_67 = 0;
				if (isPlayBack) {
					if (m_is_SbT_MD) {
						ArrayList<String> channelList = new ArrayList<String>();
						int start = currentSplitViewCount * splitPageNumber, end = start + currentSplitViewCount;
						for (int i = start; i < end; i++) {
							// Channels below 32 go into tmp, and the others into tmp_ch_64_67
							// shifted down by 32. Example: ch 3 sets 0x8 in tmp; ch 35 sets 0x8 in
							// the second mask. channelList skips repeats. This matters because +=
							// is used instead of |=: adding the same bit twice would carry (ch 2
							// twice: 4 + 4 = 8, which is bit 3).
							if (tmp_dev_name.equals(currentDevices[i].dev_name) && !channelList.contains(_tmp = String.valueOf(currentDevices[i].ch))) {
								if (currentDevices[i].ch < 32) {
									channelList.add(_tmp);
									tmp += 1L << currentDevices[i].ch;
								} else {
									channelList.add(_tmp);
									tmp_ch_64_67 += 1L << (currentDevices[i].ch - 32);
								}
							}
						}
						// Both calls keep their results for the auto-close worker, which reads
						// m_openPBResult == -1 as a failed open.
						m_openPBResult = MapCtrl.PlaybackOpenByTime(tmp_dev_name, tmp, tmp_ch_64_67, (byte) 15, (short) m_year, (short) (m_month), (short) m_day, (short) m_hour, (short) m_minute, (short) m_second, m_stream_type);
						m_sendPBResult = MapCtrl.SetPlaybackCmd(tmp_dev_name, PB_ENUM.PB_PLAY.get_value(), (short) (0), (short) 0);
						channelList.clear();
					}
				}
			}
		};
		alertHandler = new AlertHandler(DeviceView.this);
		// Runs once the control port is ready. Decoder updates are restarted, the device is
		// authenticated again and its RTSP live video is closed. The live channels for the current
		// page are then requested again.
		waitCtrlPortOver = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				H264Decoder.H264Thread_StartUpdate();
				checkCh();
				// Authencate again
				DeviceData device = (DeviceData) msg.obj;
				MapCtrl.getAuthAndSystem(device.m_dev_name);
				closeRtspLiveVideo(device.m_dev_name);
				H264Decoder.H264Thread_StartUpdate();
				if (!isMultipleDevice && !isPlayBack) {
					setMainBarBtnStateForRTSPDVR(device.m_dev_name, device.m_dev_type, device.m_rtsp);
					startAnimating.sendMessage(startAnimating.obtainMessage());
					// In single-device mode the bits are the grid positions of the page. Example:
					// page 1 with 4 views sets bits 4..7, which is 0xF0. A long shift uses only
					// the low six bits of its distance, so positions 64..74 land on bits 0..10.
					int start = splitPageNumber * currentSplitViewCount, end = splitPageNumber * currentSplitViewCount + currentSplitViewCount;
					long bits = 0;
					for (long i = start; i < end; i++) {
						long tmp = bits & (1L << (int) i);
						if (tmp == 0) {
							bits |= 1L << (int) i;
						}
					}

					SendRTSPLiveCH_URLCmd(device, bits, m_rtsp_res, m_switchable, false, isPlayBack);
					stopAnimating.sendMessage(stopAnimating.obtainMessage());

				} else if (isMultipleDevice && !isPlayBack && !exitView) {
					if (currentDevices != null) {
						int start = splitPageNumber * currentSplitViewCount, end = splitPageNumber * currentSplitViewCount + currentSplitViewCount;
						// The main-bar buttons follow the reconnected device only when it is the
						// focused one and uses RTSP.
						if (currentDevices[lastFocusPos].dev_name.equals(device.m_dev_name) && device.m_rtsp) {
							setMainBarBtnStateForRTSPDVR(device.m_dev_name, device.m_dev_type, device.m_rtsp);
						}
						long bits = 0;
						// In multiple-device mode the bits are this device's channel numbers on
						// the page, not the positions.
						for (long i = start; i < end; i++) {
							if (currentDevices[(int) i].dev_name.equals(device.m_dev_name)) {
								long tmp = bits & (1L << currentDevices[(int) i].ch);
								if (tmp == 0) {
									bits |= 1L << currentDevices[(int) i].ch;
								}
							}
						}

						SendRTSPLiveCH_URLCmd(device, bits, m_rtsp_res, getRTSPSwitchable(), false, isPlayBack);
					}
				}
			}
		};
		// Runs once the data port is ready, then starts the pending playback. what 10
		// (MSG_RTSP_SBT_PB_TYPE) carries Rtsp_SbT_Data with both channel masks. what 9 and 11
		// carry an Rtsp_PB directly. Only these three values set type.
		waitDataPortOver = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Rtsp_SbT_Data temp_SbT = null;
				long sbt_ch_bits = 0;
				long sbt_ch_32_63_bits = 0;
				Rtsp_PB type = null;

				switch (msg.what) {
					case 10:
						temp_SbT = (Rtsp_SbT_Data) msg.obj;
						type = temp_SbT.pbType;
						sbt_ch_bits = temp_SbT.sbt_ch_bits;
						sbt_ch_32_63_bits = temp_SbT.sbt_ch_bits32;
						break;
					case 9:
					case 11:
						type = (Rtsp_PB) msg.obj;
						break;
				}

				H264Decoder.H264Thread_StartUpdate();

				if (m_is_rtsp) {
					if (!isMultipleDevice) {
						setMainBarBtnStateForRTSPDVR(dvr_Btn_title, m_dev_type, m_is_rtsp);
					} else if (isMultipleDevice) {
						if (currentDevices != null && currentDevices[lastFocusPos] != null) {
							setMainBarBtnStateForRTSPDVR(lastFocusDvrName, lastFocusDvrType, currentDevices[lastFocusPos].is_rtsp);
						}
					}
				}

				checkCh();

				// type must not be null here, because a switch on a null enum throws
				// NullPointerException.
				switch (type) {
					case SbT:
						if (!isMultipleDevice) {
							m_openPBResult = MapCtrl.PlaybackOpenByTime(dvr_Btn_title, sbt_ch_bits, sbt_ch_32_63_bits, (byte) 15, (short) (m_year), (short) (m_month), (short) (m_day), (short) (m_hour), (short) (m_minute), (short) (m_second), m_stream_type);
							m_sendPBResult = MapCtrl.SetPlaybackCmd(dvr_Btn_title, PB_ENUM.PB_PLAY.get_value(), (short) (0), (short) 0);
						} else {
							m_openPBResult = MapCtrl.PlaybackOpenByTime(temp_SbT.dev_name, temp_SbT.sbt_ch_bits, temp_SbT.sbt_ch_bits32, (byte) 15, (short) (m_year), (short) (m_month), (short) (m_day), (short) (m_hour), (short) (m_minute), (short) (m_second), m_stream_type);
							m_sendPBResult = MapCtrl.SetPlaybackCmd(temp_SbT.dev_name, PB_ENUM.PB_PLAY.get_value(), (short) (0), (short) 0);

						}
						break;
					case SbE:
						// For search by event, arg1 is the event index.
						int event_index = msg.arg1;
						m_openPBResult = MapCtrl.PlaybackOpenByEvent(dvr_Btn_title, (short) event_index);
						m_sendPBResult = MapCtrl.SetPlaybackCmd(dvr_Btn_title, PB_ENUM.PB_PLAY.get_value(), (short) (0), (short) 0);
						break;
					case PushAlarm:
						// Push-alarm playback is left to playAlarmNotifyHandler.
						playAlarmNotifyHandler.sendMessage(playAlarmNotifyHandler.obtainMessage());
						break;
				}
			}
		};
		waitOver = new WaitOver(DeviceView.this);
		audioBroadcastNeedWaitDlg = true;
		AudioIn_fail_nameList = new ArrayList<>();
		// In multiple-device mode, failing device names are collected without duplicates. One
		// dialog is shown 2 s after the first failure, so failures arriving in that window share
		// it. In single-device mode audio sending is switched off and the dialog is shown at once
		// for the named device.
		audioBroadcastEjectHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (isMultipleDevice && !AudioIn_fail_nameList.contains((String) msg.obj) && msg.obj != null) {
					AudioIn_fail_nameList.add((String) msg.obj);
				}
				if (isMultipleDevice && audioBroadcastNeedWaitDlg) {
					audioBroadcastNeedWaitDlg = false;
					Thread userWork = new Thread() {
						public void run() {
							try {
								sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							audioBroadcastShowAlertDlg_Handler.sendMessage(audioBroadcastShowAlertDlg_Handler.obtainMessage());
						}
					};
					userWork.start();
				} else if (!isMultipleDevice) {
					if (is_sendAudio) {
						MapCtrl.SetAudioInput(dvr_Btn_title, false);
						audioSend_Btn.setImageResource(R.drawable.btn_audiosend);
						is_sendAudio = !is_sendAudio;
					}
					if (msg.obj != null) {
						audioBroadcastShowAlertDlg_Handler.sendMessage(audioBroadcastShowAlertDlg_Handler.obtainMessage(0, msg.obj));
					}
				}
			}
		};
		audioBroadcastShowAlertDlg_Handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Builds the audio failure message. One name gives "A <eject text>". Several give
				// "A, B  <eject text 2>": every name but the last is followed by ", ", the last by
				// " ".
				if (m_audioBroadcastAlertDlg.isShowing()) {
					m_audioBroadcastAlertDlg.hide();
				}

				String str = "";
				if (isMultipleDevice) {
					int absent_nameListSize = AudioIn_fail_nameList.size();
					if (absent_nameListSize == 1) {
						str = AudioIn_fail_nameList.get(0) + " " + ActivityCommonAction.getResString(R.string.AUDIO_BROADCAST_EJECT);
					} else {
						for (int i = 0; i < absent_nameListSize; i++) {
							if (i == absent_nameListSize - 1) {
								str += AudioIn_fail_nameList.get(i) + " ";
							} else {
								str += AudioIn_fail_nameList.get(i) + ", ";
							}
						}
						str += " " + ActivityCommonAction.getResString(R.string.AUDIO_BROADCAST_EJECT2);
					}
					AudioIn_fail_nameList.clear();
					audioBroadcastNeedWaitDlg = true;
					// Audio sending stays on as long as any of the 75 positions' devices can still
					// play audio input. Otherwise it is switched off and the button reset.
					if (is_sendAudio) {
						boolean tmp_flag = false;
						for (int ch = 0; ch < MAX_VW; ch++) {
							tmp_flag = MapCtrl.getAudioInCanPlayFlag(currentDevices[ch].dev_name);
							if (tmp_flag) {
								break;
							}
						}
						if (!tmp_flag) {
							MapCtrl.SetAudioInput(dvr_Btn_title, false);
							audioSend_Btn.setImageResource(R.drawable.btn_audiosend);
							is_sendAudio = !is_sendAudio;
						}
					}
				} else {
					// A null name in single-device mode only resets the collection state; no
					// dialog is shown.
					if (msg.obj == null && AudioIn_fail_nameList != null) {
						AudioIn_fail_nameList.clear();
						audioBroadcastNeedWaitDlg = true;
						return;
					}
					str = msg.obj + " " + ActivityCommonAction.getResString(R.string.AUDIO_BROADCAST_EJECT);
				}
				m_audioBroadcastAlertDlg.setTitle(R.string.ERROR);
				m_audioBroadcastAlertDlg.setMessage(str);
				m_audioBroadcastAlertDlg.setButton(getResources().getText(R.string.OK), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
				m_audioBroadcastAlertDlg.setCancelable(false);
				// An empty message shows no dialog.
				if (!str.equals("")) {
					m_audioBroadcastAlertDlg.show();
				}
			}
		};
		// Records a disconnected device once; a name that is already listed raises no new alert.
		// The title-button device goes into the single list and any other device into the multiple
		// list. Devices in the multiple list that report connected (> 0) again are removed from
		// it.
		notifyDVR_disconnectedHandler = new Handler() {
			public void handleMessage(Message msg) {
				String devName = (String) msg.obj;
				if (devName == null) {
					return;
				}

				boolean disconnect_flag = true;
				if (devName.equals(dvr_Btn_title)) {
					if (!disconnectedSingleList.contains(devName)) {
						disconnectedSingleList.add(devName);
					} else {
						disconnect_flag = false;
					}
				} else {
					if (!disconnectedMultipleList.contains(devName)) {
						disconnectedMultipleList.add(devName);
					} else {
						disconnect_flag = false;
					}

					ArrayList<String> list = new ArrayList<String>();
					list.clear();
					int size = disconnectedMultipleList.size();
					for (int i = 0; i < size; i++) {
						String tmpName = disconnectedMultipleList.get(i);
						long is_connected = MapCtrl.IsDeviceConnected(tmpName);
						if (is_connected > 0 && !list.contains(tmpName)) {
							list.add(tmpName);
						}
					}
					size = list.size();
					for (int i = 0; i < size; i++) {
						String rm = list.get(i);
						disconnectedMultipleList.remove(rm);
					}
					list.clear();
				}

				if (disconnect_flag) {
					// In multiple-device mode alerts are batched: one dialog 2 s after the first
					// disconnect. reconnectNeedWaitDlg is set back to true only when that dialog
					// is built.
					if (isMultipleDevice && reconnectNeedWaitDlg) {
						reconnectNeedWaitDlg = false;
						new Thread() {
							public void run() {
								try {
									sleep(2000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								disconnectMultipleAlertHandler.sendMessage(disconnectMultipleAlertHandler.obtainMessage());
							}
						}.start();
					} else {
						if (!isMultipleDevice && dvr_Btn_title.equals(devName)) {
							disconnectSingleAlertHandler.sendMessage(disconnectSingleAlertHandler.obtainMessage());
						}
					}
				}
			}
		};
		// One line per disconnected device, joined with newlines. Map markers are switched to
		// disconnected before the isFinishing() check. When finishing, the handler returns before
		// reconnectNeedWaitDlg is reset.
		disconnectMultipleAlertHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (m_disconnectAlertDlg.isShowing()) {
					m_disconnectAlertDlg.hide();
				}
				int size = disconnectedMultipleList.size();
				String str = "";
				for (int i = 0; i < size; i++) {
					str += disconnectedMultipleList.get(i) + "  " + ActivityCommonAction.getResString(R.string.DEVICE_DISCONNECT);
					if (i < size - 1) {
						str += "\n";
					}
					if (m_open_google_map) {
						m_googleMapObj.setConnectingStatus(disconnectedMultipleList.get(i), false);
					}
				}
				if (isFinishing()) {
					return;
				}
				m_disconnectAlertDlg.setTitle(R.string.ERROR);
				m_disconnectAlertDlg.setMessage(str);
				m_disconnectAlertDlg.setButton(getResources().getText(R.string.OK), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
				m_disconnectAlertDlg.setCancelable(false);
				if (disconnectedMultipleList.size() != 0) {
					m_disconnectAlertDlg.show();
				}
				reconnectNeedWaitDlg = true;
			}
		};
		// Shows only the first name of the single-device list, and never while the screen is
		// exiting.
		disconnectSingleAlertHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (m_disconnectAlertDlg.isShowing()) {
					m_disconnectAlertDlg.hide();
				}
				String str = "";
				if (disconnectedSingleList.size() != 0) {
					str = disconnectedSingleList.get(0) + "  " + ActivityCommonAction.getResString(R.string.DEVICE_DISCONNECT);
					if (m_open_google_map) {
						m_googleMapObj.setConnectingStatus(disconnectedSingleList.get(0), false);
					}
				}
				if (isFinishing()) {
					return;
				}
				m_disconnectAlertDlg.setTitle(R.string.ERROR);
				m_disconnectAlertDlg.setMessage(str);
				m_disconnectAlertDlg.setButton(getResources().getText(R.string.OK), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
				m_disconnectAlertDlg.setCancelable(false);
				if (disconnectedSingleList.size() != 0 && !exitView) {
					m_disconnectAlertDlg.show();
				}
			}
		};
		// Handles a device that reconnected. In single-device mode, the title device's RTSP live
		// channels for the page are requested again, playback is stopped or the channels
		// refreshed, and audio sending is switched off. In multiple-device mode, that device's
		// positions are re-pointed and its RTSP channels re-requested.
		reconnectSuccessHandler = new Handler() {
			public void handleMessage(Message msg) {
				String devName = (String) msg.obj;
				if (devName == null) {
					return;
				}

				if (!isMultipleDevice) {
					if (devName.equals(dvr_Btn_title)) {
						if (m_open_google_map) {
							m_googleMapObj.setConnectingStatus(devName, true);
						}

						boolean is_rtsp_support = MapCtrl.IsDeviceSupportRtsp(dvr_Btn_title);
						if (m_is_rtsp && is_rtsp_support && !isPlayBack) {
							DataBase dB = new DataBase(DeviceView.this);
							int dev_index = dB.getDeviceIndexByName(dvr_Btn_title);
							DeviceData device = dB.getDeviceData(dev_index);
							dB.close();

							closeRtspLiveVideo(dvr_Btn_title);

							startAnimating.sendMessage(startAnimating.obtainMessage());

							// send bits
							int page = splitPageNumber;
							int ch_count = page * currentSplitViewCount;
							long ch_Bits = 0;
							ch_count = ch_count + currentSplitViewCount;

							// Same page-position bits as in waitCtrlPortOver. Example: page 0 with
							// 4 views sets bits 0..3, which is 0xF.
							for (long i = ch_count - currentSplitViewCount; i < ch_count; i++) {
								long tmp = ch_Bits & (1L << (int) i);
								if (tmp == 0) {
									ch_Bits |= 1L << (int) i;
								}
							}

							SendRTSPLiveCH_URLCmd(device, ch_Bits, m_rtsp_res, m_switchable, false, isPlayBack);

							stopAnimating.sendMessage(stopAnimating.obtainMessage());
						}

						if (isPlayBack) {
							playback_Stop_Btn_Function();
						} else {
							checkCh();
						}

						if (MapCtrl.IsDeviceConnected(dvr_Btn_title) > 0 && !exitView) {
							if (is_sendAudio) {
								MapCtrl.SetAudioInput(dvr_Btn_title, false);
								audioSend_Btn.setImageResource(R.drawable.btn_audiosend);
								is_sendAudio = !is_sendAudio;
							}
						}

						disconnectedSingleList.clear(); //only for single view
						m_disconnectAlertDlg.hide();

					} else {
						// In single-device mode another device's reconnect only shortens the
						// multiple list.
						disconnectedMultipleList.remove(devName);
					}
				} else {
					if (isMultipleDevice) { // multiple view
						if (is_sendAudio) {
							MapCtrl.SetAudioInput(devName, false);
						}
						if (!isPlayBack) {
							int page = splitPageNumber;
							int ch_count = page * currentSplitViewCount;
							long ch_Bits = 0;
							int x = 0, ch = 0;
							ch_count = ch_count + currentSplitViewCount;
							DataBase dB = new DataBase(DeviceView.this);
							boolean is_rtsp_support = MapCtrl.IsDeviceSupportRtsp(devName);
							for (int i = ch_count - currentSplitViewCount; i < ch_count; i++) {
								if (currentDevices != null && currentDevices[i].dev_name.equals(devName)) {
									if (i == ch_count - 1) {
										x = 1;
									}
									modifyViewObjForMultipleDevice(currentDevices[i].dev_name, i, currentDevices[i].ch, x);
									if (is_rtsp_support && currentDevices[i].is_rtsp) {
										long tmp = ch_Bits & (1L << currentDevices[i].ch);
										if (tmp == 0) {
											ch_Bits |= 1L << currentDevices[i].ch;
										}
										// ch ends up as the last page position of this device that
										// uses RTSP; the request below is sent with that entry's
										// data.
										ch = i;
									}
								}
							}
							dB.close();
							if (is_rtsp_support && !isPlayBack) {
								if (currentDevices[ch].is_rtsp) {
									startAnimating.sendMessage(startAnimating.obtainMessage());
									closeRtspLiveVideo(currentDevices[ch].dev_name);
									SendRTSPLiveCH_URLCmd(currentDevices[ch].dev_data, ch_Bits, m_rtsp_res, m_switchable, false, isPlayBack);
									stopAnimating.sendMessage(stopAnimating.obtainMessage());
								}
							}
						}

						if (m_open_google_map) {
							m_googleMapObj.setConnectingStatus(devName, true);
						}
						disconnectedMultipleList.remove(devName);
						// An open dialog is rebuilt so it lists only the devices still
						// disconnected.
						if (m_disconnectAlertDlg.isShowing()) {
							disconnectMultipleAlertHandler.sendMessage(disconnectMultipleAlertHandler.obtainMessage());
						}
						if (disconnectedMultipleList.size() == 0) {
							m_disconnectAlertDlg.hide();
						}
					}
				}
			}
		};
		// Starts from page 0 in the default view. An RTSP device waits for its control port
		// through WAIT_Ctrl, unless this is a push-alarm reconnect. Otherwise WAIT runs, and the
		// push-alarm flag is then cleared.
		reConnectHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				showSplit(0, m_default_view);
				final DeviceData dev_data = (DeviceData) msg.obj;
				checkCh();
				setMirrorView(dev_data.m_mirror_64ch_string);
				if (dev_data.m_rtsp && !m_rtsp_pushAlarmReconnet) {
					new Thread() {
						@Override
						public void run() {
							WAIT_Ctrl(dev_data);
						}
					}.start();
				} else {
					new Thread() {
						@Override
						public void run() {
							WAIT(dev_data);
							m_rtsp_pushAlarmReconnet = false;
						}
					}.start();
				}
			}
		};
		// arg1 is the frame time in seconds since the epoch; 0 is ignored. obj is the device name.
		// arg2 is the position in multiple-device mode and the channel otherwise.
		labelTimerHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				long time_sec = msg.arg1;
				if (time_sec == 0) {
					return;
				}
				if (isMultipleDevice && !isLocalPB) {
					int pos = msg.arg2;
					String devName = (String) msg.obj;
					if (devName == null) {
						return;
					}
					if (isLocalPB) {
						if (devName.equals("Playback")) {
							Date date = new Date(1000L * time_sec);
							SimpleDateFormat dateFormat = MapCtrl.getSimpleDateFormat(devName, m_sys_date_format);
							if (dateFormat != null) {
								labelTimer.setText(dateFormat.format(date));
							}
							m_labelTime_sec = time_sec;
						}
					} else {
						if (isPlayBack && currentDevices != null) {
							currentDevices[pos].PB_time = time_sec;
						}
						// The first page position of the focused device that reports a time
						// becomes the only source of the timer and slider.
						if (m_first_update_channel == -1 && devName.equals(lastFocusDvrName)) {
							m_first_update_channel = pos;
						}
						if (devName != null && devName.equals(lastFocusDvrName) && m_first_update_channel == pos) {
							Date date = new Date(time_sec * 1000L);
							SimpleDateFormat dateFormat = MapCtrl.getSimpleDateFormat(devName, m_sys_date_format);
							if (dateFormat != null) {
								labelTimer.setText(dateFormat.format(date));
							}
							m_labelTime_sec = time_sec;
							// The slider runs from 0 to 4096 over the playback window. Example:
							// start 1000, end 5000, now 2000 gives 1000 * 4096 / 4000 = 1024. A
							// time before the start moves the start back by one window length,
							// never below 0: start 1000, end 5000, now 500 gives start -3000, then
							// 0. A time past the end moves the end to now.
							if (playback_CanSliderUpdate && playbackStartSecs > 0 && playbackEndSecs > 0 && playbackEndSecs - playbackStartSecs > 0) {
								long now_sec = date.getTime() / 1000L;
								if (now_sec < playbackStartSecs) {
									playbackStartSecs -= playbackEndSecs - playbackStartSecs;
									if (playbackStartSecs < 0) {
										playbackStartSecs = 0;
									}
								}
								if (now_sec > playbackEndSecs) {
									playbackEndSecs = now_sec;
								}
								float progress = (now_sec - playbackStartSecs) * 4096L / (playbackEndSecs - playbackStartSecs);
								playbackSlider.setProgress((int) progress);
								setPlaybackSliderTime(playbackStartSecs, playbackEndSecs);
							}
						}
					}
				} else {
					int ch = msg.arg2;
					String devName = (String) msg.obj;
					if (devName == null) {
						return;
					}
					// After switching from several devices to one, only the previously focused
					// device drives the timer.
					if (m_is_MD_to_1D && currentSplitViewCount == 1 && !devName.equals(lastFocusDvrName)) {
						return;
					}
					if (isPlayBack) {
						PB_time = time_sec;
					}
					// For local playback, the slider window comes from the player. The
					// first-update channel is reset on every message, so the first on-page channel
					// of each message qualifies.
					if (isLocalPB) {
						m_first_update_channel = -1;
						playbackStartSecs = videoPlayback.getStartTime();
						playbackEndSecs = videoPlayback.getEndTime();
					}
					if (m_first_update_channel == -1 && ch >= splitPageNumber * currentSplitViewCount && ch < (splitPageNumber + 1) * currentSplitViewCount) {
						m_first_update_channel = ch;
					}
					// The timer shows the main channel in single view, or else the first channel
					// that updated on the page.
					if (time_sec != 0 && (currentSplitViewCount == 1 && ch == mainChannel || m_first_update_channel == ch)) {
						Date date = new Date(time_sec * 1000L);
						SimpleDateFormat dateFormat;
						// Local playback formats times in the phone's time zone, and device video
						// in the device's.
						if (isLocalPB) {
							dateFormat = MapCtrl.getSimpleDateFormatByPhoneTimeZone(devName, m_sys_date_format);
						} else {
							dateFormat = MapCtrl.getSimpleDateFormat(devName, m_sys_date_format);
						}
						if (dateFormat != null) {
							labelTimer.setText(dateFormat.format(date));
						}
						m_labelTime_sec = time_sec;
						if (playback_CanSliderUpdate && playbackStartSecs > 0 && playbackEndSecs > 0 && playbackEndSecs - playbackStartSecs > 0) {
							long now_sec = date.getTime() / 1000L;
							if (now_sec < playbackStartSecs) {
								playbackStartSecs -= playbackEndSecs - playbackStartSecs;
								if (playbackStartSecs < 0) {
									playbackStartSecs = 0;
								}
							}
							if (now_sec > playbackEndSecs) {
								playbackEndSecs = now_sec;
							}
							float progress = (now_sec - playbackStartSecs) * 4096L / (playbackEndSecs - playbackStartSecs);
							playbackSlider.setProgress((int) progress);
							setPlaybackSliderTime(playbackStartSecs, playbackEndSecs);
						}
					}
				}
			}
		};
		// Shows GPS text only for the focused device and on-page channel, unless the map is open.
		// It also feeds the map markers. obj is a GpsCoordinate and arg1 its channel.
		gpsTextHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				GpsCoordinate gps = (GpsCoordinate) msg.obj;
				int ch = msg.arg1;
				String devName = gps.m_dev_name;
				int pageStart = splitPageNumber * currentSplitViewCount;
				if (!isMultipleDevice) {
					if (isLocalPB) {
						int pos = gps.m_pos;
						if (!gps.m_dev_name.equals("Playback") || (pos != nowFocusChannel
								|| pos < splitPageNumber * currentSplitViewCount
								|| pos >= (splitPageNumber + 1) * currentSplitViewCount)
								&& !m_open_google_map) {
							return;
						}
					} else if (!dvr_Btn_title.equals(gps.m_dev_name)
							|| (currentSplitViewCount == 1 && ch != mainChannel
							|| ch < splitPageNumber * currentSplitViewCount
							|| ch >= (splitPageNumber + 1) * currentSplitViewCount)
							&& !m_open_google_map) {
						return;
					}
				} else {
					if (isLocalPB) {
						int pos = gps.m_pos;
						Log.e("zxc", "pos=" + pos + " lastFocusPos=" + lastFocusPos + " currentSelectGPS=" + currentSelectGPS);
						if (pos < splitPageNumber * currentSplitViewCount
								|| pos >= (splitPageNumber + 1) * currentSplitViewCount
								|| pos != lastFocusPos || !gps.m_dev_name.equals("Playback")) {
							return;
						}
					}
					if (!m_open_google_map && !isLocalPB) {
						posList = getPosListByDevNameAndCh(devName, ch);
						int position;
						if (posList.size() != 0) {
							position = Integer.parseInt(posList.get(0));
						} else {
							position = 0;
						}
						boolean is_focus = false;
						for (int i = 0; i < posList.size(); i++) {
							position = Integer.parseInt(posList.get(i));
							if (position != lastFocusPos
									|| position < splitPageNumber * currentSplitViewCount
									&& position >= (splitPageNumber + 1) * currentSplitViewCount) {
								continue;
							}
							is_focus = true;
							break;
						}
						if (currentSplitViewCount == 1 && ch != mainChannel
								|| position < splitPageNumber * currentSplitViewCount
								|| position >= (splitPageNumber + 1) * currentSplitViewCount
								|| posList.size() == 0 || !is_focus
								|| !devName.equals(lastFocusDvrName)) {
							return;
						}
					}
				}
				m_lastGPS.m_dev_name = gps.m_dev_name;
				m_lastGPS.m_latitude = gps.m_latitude;
				m_lastGPS.m_longitude = gps.m_longitude;
				// The sign picks the hemisphere letter; the text is ordered longitude, latitude,
				// then speed.
				String latitude = gps.m_latitude < 0.0
						? transform_data(gps.m_latitude, STR_LATITUDE_S)
						: transform_data(gps.m_latitude, STR_LATITUDE_N);
				String gpsText = String.format("%s, %s, %s",
						gps.m_longitude < 0.0 ? transform_data(gps.m_longitude, STR_LONGITUDE_W)
								: transform_data(gps.m_longitude, STR_LONGITUDE_E), latitude,
						String.format(STR_KMH, gps.m_speedx10 / 10.0));
				// With the map open, the text follows only the device chosen in the GPS name
				// spinner.
				if (!m_open_google_map || m_open_google_map && devName.equals(currentSelectGPS)) {
					m_gpsTextView.setText(gpsText);
				}
				m_gpsTextView.setTextColor(Color.RED);
				if (m_open_google_map) {
					// The first point is placed only once the map reports it has initialised.
					// Until then m_first_gps_data stays true and each message counts towards a
					// reload.
					if (m_first_gps_data) {
						if (m_googleMapObj.getInitStatus()) {
							if (isMultipleDevice) {
								setupGPSNameSpinner();
								if (isLocalPB) {
									m_googleMapObj.setFocusDVRName("Playback");
								} else {
									m_googleMapObj.setFocusDVRName(lastFocusDvrName);
								}
								// The focused device, or "Playback" in local playback, gets 1 in
								// the third marker argument; other devices get 0.
								if (!devName.equals(lastFocusDvrName) && (!isLocalPB || !devName.equals("Playback"))) {
									m_googleMapObj.setMarker(devName, 1, 0, gps.m_latitude, gps.m_longitude, 16);
								} else {
									m_googleMapObj.setMarker(devName, 1, 1, gps.m_latitude, gps.m_longitude, 16);
								}
								m_first_gps_data = false;
							} else if (MapCtrl.IsDeviceConnected(devName) == 3 || isLocalPB) {
								setupGPSNameSpinner();
								try {
									Thread.sleep(20);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								m_googleMapObj.setMarker(devName, 1, 1, gps.m_latitude, gps.m_longitude, 16);
								m_googleMapObj.setFocusDVRName(devName);
								m_first_gps_data = false;
							}
						} else {
							// reload the map page when it has not finished initialising
							if (wait_map_init_count == 15) {
								m_googleMapObj.unloadWebView();
								m_googleMapObj.setupWebView();
								wait_map_init_count = 0;
							}
							wait_map_init_count++;
						}
					} else {
						wait_map_init_count = 0;
						if (currentSelectGPS.equals(devName)) {
							m_googleMapObj.setMarker(devName, 1, 1, gps.m_latitude, gps.m_longitude, 0);
						} else {
							m_googleMapObj.setMarker(devName, 1, 0, gps.m_latitude, gps.m_longitude, 0);
						}
					}
				}
			}
		};
		stopPlaybackHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				playback_Stop_Btn_Function();
			}
		};
		// obj is turned into text with String.valueOf, so a null obj becomes "null". The picker is
		// then moved to the matching device's index.
		dvrChangeHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				DataBase dB = new DataBase(DeviceView.this);
				String connect_address = String.valueOf(msg.obj);
				int index = dB.getDeviceIndexByAddress(connect_address);
				dB.close();
				devicePicker.setSelection(index, true);
			}
		};
		// Tears the screen down before finish(). Every dialog is dismissed so none stays attached
		// to a finishing Activity. The decoder and GPS threads are then closed.
		backBtnHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (m_alertDlg != null) {
					m_alertDlg.dismiss();
				}

				if (m_disconnectAlertDlg != null) {
					m_disconnectAlertDlg.dismiss();
				}

				if (m_audioBroadcastAlertDlg != null) {
					m_audioBroadcastAlertDlg.dismiss();
				}

				if (m_serverDevChangeAlertDlg != null) {
					m_serverDevChangeAlertDlg.dismiss();
				}

				if (m_selectDeviceAlertDlg != null) {
					m_selectDeviceAlertDlg.dismiss();
				}

				if (m_mirrorAlertDlg != null) {
					m_mirrorAlertDlg.dismiss();
				}

				if (m_videoStreamAlertDlg != null) {
					m_videoStreamAlertDlg.dismiss();
				}

				// Close Thread, when program go back
				H264Decoder.H264Thread_Close();
				GPSReciver.GPSThread_Close();
				// These statics outlive this instance, so they are reset here for the next one.
				isMultipleDevice = false;
				m_is_SbT_MD = false;
				m_is_SbE_MD = false;
				recycleImgChBitmap();
				m_is_SbE = false;
				m_is_SbT = false;
				m_is_pb_normal_play = false;
				// Google map add following codes to free obj
				m_googleMapObj.unloadWebView();
				m_webView = null;
				m_googleMapObj.removeRefrence();
				m_googleMapObj = null;

				freeObjectMemory();
				freeUpdateVideoQueue();
				removeHandlerCallbackAndMessage();

				// The spinner is hidden and the controls unlocked, then the result is set to
				// RESULT_CANCELED.
				stopAnimating.sendMessage(stopAnimating.obtainMessage(MSG_NOT_CONNECT_STOP));
				DeviceView.this.setResult(Activity.RESULT_CANCELED);
				DeviceView.this.finish();
			}
		};
		DisconnectMDHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				DeviceData dev_data = (DeviceData) msg.obj;
				reConnect(dev_data);
			}
		};
		keyCode = -1;
		matrix_value = new float[9];
		closeCamFrame_Delay = new Runnable() {
			public void run() {
				closeCamFrame();
			}
		};
		// arg1 0 ends the switch from several devices to one. m_is_SbE_MD is cleared either way.
		waitDevicePickerChangeName_Handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.arg1 == 0) {
					m_is_MD_to_1D = false;
				}
				if (m_is_SbE_MD) {
					m_is_SbE_MD = false;
				}
			}
		};
		resetTimerView_Delay = new Runnable() {
			public void run() {
				setTimerViewCount();
			}
		};
		applyPickerList = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				DeviceData dev_data = (DeviceData) msg.obj;
				// A what above 0 passes true to devicePicker.
				if (msg.what > 0) {
					devicePicker(dev_data.m_dev_name, dev_data.m_dev_type, true);
				} else {
					devicePicker(dev_data.m_dev_name, dev_data.m_dev_type, false);
				}
			}
		};
		ConnectCMS_Child = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				DeviceData dev_data = (DeviceData) msg.obj;
				// In multiple-device mode the view parameters are reset before the child device is
				// sent.
				if (!isMultipleDevice) {
					sendInformation(dev_data, false);
				} else {
					resetObjViewParameter();
					sendOneDeviceInformation(dev_data);
				}
			}
		};
		// Rebuilds the picker names, then selects the "Custom/Multiple" entry.
		UpdateDevicePickerforMD = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				allCountries = UpdatePickerListNameforMultipleDevice(allCountries);
				devicePicker("Custom/Multiple", m_dev_type, false);
			}
		};
		ServerDeviceChangeNotify = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String device_name = (String) msg.obj;
				String str = String.format(ActivityCommonAction.getResString(R.string.NOTIFY_SERVER_DEVICE_CHANGE), device_name);
				m_serverDevChangeAlertDlg.setTitle(R.string.NOTIFY);
				m_serverDevChangeAlertDlg.setMessage(str);
				m_serverDevChangeAlertDlg.setButton(getResources().getText(R.string.OK), new DialogInterface.OnClickListener() {
					// OK leaves the screen unless back was already pressed.
					public void onClick(DialogInterface dialog, int id) {
						// after close back btn, do nothing
						if (!m_back_btn_press) {
							back_Btn_Function();
						}
					}
				});

				m_serverDevChangeAlertDlg.setCancelable(false);
				m_serverDevChangeAlertDlg.show();
			}
		};
		audioRecvFunctionHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A nonzero arg1 means live audio.
				audioRecv_Btn_Function(msg.arg1 != 0);
			}
		};
	}

	enum Rtsp_PB {
		SbT,
		SbE,
		PushAlarm
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.deviceview);

		if (ActivityCommonAction.isTablet == true) {
			// The tablet layout adds 25- and 36-split buttons that the phone layout lacks. Each P2
			// array lines up index by index with its first-page array, and the button arrays below
			// take their lengths from them.
			split_Id = new int[]{R.id.split_1,R.id.tmp1,R.id.tmp2,R.id.split_google,R.id.split_switch_01, R.id.split_4_1, R.id.split_4_2, R.id.split_4_3, R.id.split_4_4,
					R.id.split_4_5, R.id.split_4_6, R.id.split_4_7, R.id.split_4_8,R.id.split_9_1,R.id.split_9_2,R.id.split_9_3,R.id.split_9_4,
					R.id.split_16_1, R.id.split_16_2, R.id.split_16_3, R.id.split_16_4,R.id.split_25_1, R.id.split_25_2,R.id.split_25_3,
					R.id.split_36_1, R.id.split_36_2};
			split_IdP2 = new int[]{R.id.split_1_P2,R.id.tmp1_P2,R.id.tmp2_P2,R.id.split_google_P2,R.id.split_switch_02, R.id.split_4_9, R.id.split_4_10, R.id.split_4_11, R.id.split_4_12,
					R.id.split_4_13, R.id.split_4_14, R.id.split_4_15, R.id.split_4_16,R.id.split_9_5,R.id.split_9_6,R.id.split_9_7,R.id.split_9_8,
					R.id.split_16_1_P2, R.id.split_16_2_P2, R.id.split_16_3_P2, R.id.split_16_4_P2,R.id.split_25_1_P2, R.id.split_25_2_P2,R.id.split_25_3_P2,
					R.id.split_36_1_P2, R.id.split_36_2_P2};
		} else {
			split_Id = new int[]{R.id.split_1, R.id.tmp1, R.id.tmp2, R.id.split_google, R.id.split_switch_01, R.id.split_4_1, R.id.split_4_2, R.id.split_4_3, R.id.split_4_4,
					R.id.split_4_5, R.id.split_4_6, R.id.split_4_7, R.id.split_4_8, R.id.split_9_1, R.id.split_9_2, R.id.split_9_3, R.id.split_9_4,
					R.id.split_16_1, R.id.split_16_2, R.id.split_16_3, R.id.split_16_4};
			split_IdP2 = new int[]{R.id.split_1_P2, R.id.tmp1_P2, R.id.tmp2_P2, R.id.split_google_P2, R.id.split_switch_02, R.id.split_4_9, R.id.split_4_10, R.id.split_4_11, R.id.split_4_12,
					R.id.split_4_13, R.id.split_4_14, R.id.split_4_15, R.id.split_4_16, R.id.split_9_5, R.id.split_9_6, R.id.split_9_7, R.id.split_9_8,
					R.id.split_16_1_P2, R.id.split_16_2_P2, R.id.split_16_3_P2, R.id.split_16_4_P2};
		}
		splitButton = new ImageButton[split_Id.length];
		splitButtonP2 = new ImageButton[split_IdP2.length];

		getImgChBitmap(); // must prepare draw resource when view init!

		ActivityCommonAction.AppInit(this);
		init_Controls();
		Set_Function_BTN();

		initWithNibName();
		viewDidLoad();

		/* Notify Manager. */
		m_notifyManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		H264Decoder.Init(this);
		/* GoogleMap */
		m_lastGPS.m_dev_name = "";
		m_lastGPS.m_latitude = 0.0;
		m_lastGPS.m_longitude = 0.0;

		m_googleMapObj = new GoogleMapObject(DeviceView.this, m_webView,m_gps_name_spinner);

		// On tablets, orientation is read after ScreenResolutionInit, and controls are bound again
		// before the orientation view is shown. This happens before the device extras are read. On
		// phones it happens after them, further down.
		if (ActivityCommonAction.isTablet) {
			isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? true: false;
			if (isPortrait) {
				ActivityCommonAction.ScreenResolutionInit(this);
				init_Controls();
				showPortraitView(true);
			} else {
				ActivityCommonAction.ScreenResolutionInit(this);
				init_Controls();
				showLandscapeView(true);
			}
		}

		Bundle extras = getIntent().getExtras();
		int activityFrom = extras.getInt("ActivityFrom");
		isMultipleDevice = extras.getBoolean("isMultipleDevice");
		boolean isAlarmNotification = extras.getBoolean("isAlarmNotification");
		// Devices are set up only when ActivityFrom is 1.
		if (activityFrom == 1) {
			if (isMultipleDevice) {
				m_group_id = extras.getInt("nowSelectDevice");
				// In multi-device mode, nowSelectDevice is kept as the group id, and the first
				// position's device is recorded before the device information is set.
				setMD_dbTable();
				currentDevices = getDevicesArray(currentDevices);
				recordLastDeviceInfoByPos(0);
				setDeviceInformation(extras.getInt("nowSelectDevice"), "DVR");
			} else {
				int tmp_nowSelectDevice = extras.getInt("nowSelectDevice");
				DataBase tmp_database = new DataBase(this);
				DeviceData tmp_Dev_data = tmp_database.getDeviceData(tmp_nowSelectDevice);
				tmp_database.close();
				sendInformation(tmp_Dev_data, isAlarmNotification);
			}
		}
		GPSReciver.Init(this);

		m_isFullVideo = getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("KEY_isFullVideo", false);
		// Relies on initWithNibName having filled all 75 entries already.
		for (int index = 0; index < MAX_VW; index++) {
			objArrayView[index].setFullVideo(m_isFullVideo);
		}

		if (!ActivityCommonAction.isTablet) {
			isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? true: false;
			if (isPortrait) {
				showPortraitView(true);
			} else {
				showLandscapeView(true);
			}
		}

		checkStatus();
		// Computed after the full-video preference is read, because the ratio depends on it.
		m_landscape_ratio = getLandscapeRatio(m_isFullVideo);

		m_gestureDetector = new GestureDetector(this, new GestureListener());
		m_scaleDetector = new ScaleGestureDetector(this, new ScaleListener());
		m_mode = NONE;
		m_is_zooming = false;
		m_is_mlutiPoint_action = false;

		videoPlayback = new LocalPB(this);
		m_last_pb_cmd = 5;
		selectedLocalFilesList = new ArrayList<>();

		// Defaults to 2 when the preference has never been saved.
		m_videoStreamTypeSwitch = getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("KEY_videoStreamTypeSwitch", 2);
	} // end function: onCreate()

	private void initWithNibName() {

		mainChannel = 0; // 預設顯示CH1;

		nowBarMode = TOOLBAR_NORMAL;
		nowSelectTimeCount = 0;
		viewTimeCount = 0;
		// -1 means no channel is selected.
		nowSelectCh = -1;
		enableTouch = true;
		selectBarMode(TOOLBAR_NORMAL);

		camFrame = new Obj_UIImageView();

		camFrame.img = (CustomedImageView) findViewById(R.id.camFrame);
		camFrame.img.setVisibility(View.INVISIBLE);

		// Creates all 75 static channel views. onCreate relies on this having run before it
		// applies the full-video setting to every entry.
		for (int index = 0; index < MAX_VW; index++) {
			objArrayView[index] = new Obj_UIImageView();
			objArrayView[index].img = (CustomedImageView) findViewById(Picture_Id[index]);
			objArrayView[index].text = (TextView) findViewById(Text_Id[index]);
			objArrayView[index].img.setVisibility(View.INVISIBLE);
			objArrayView[index].text.setVisibility(View.INVISIBLE);
			// Only the first 64 channel views take touch input.
			if (index < MAX_CH)
				objArrayView[index].img.setOnTouchListener(this);
		}
		Zoomin_Btn.setOnTouchListener(this);
		Zoomout_Btn.setOnTouchListener(this);
		ptzCtrl_AutoPan_Btn.setOnTouchListener(this);
		ptzCtrl_SEQ_Btn.setOnTouchListener(this);
		Focusout_Btn.setOnTouchListener(this);
		Focusin_Btn.setOnTouchListener(this);
		IrisOut_Btn.setOnTouchListener(this);
		Irisin_Btn.setOnTouchListener(this);

		m_sys_date_format = Settings.System.getString(this.getContentResolver(), Settings.System.DATE_FORMAT);
		// The time part is appended once, so a format that already has it is left alone. A null
		// system format stays null.
		if (m_sys_date_format != null && !m_sys_date_format.contains(STR_TIME_FORMAT)) {
			m_sys_date_format = m_sys_date_format + STR_TIME_FORMAT;
		}

	}

	public void reflection_checkingNotifyForPlay_Function(){
		resetGoogleMapSetting();
		// 若推播訊息不是來自目前登入的DVR or IP Cam, 需再切換DVR!
		boolean tmp_not_same = false;
		// The alarm counts as coming from another device only if its URL differs and the QR codes
		// cannot prove a match. A matching QR code with a different URL is treated as the same
		// device.
		if( !AlarmNotifyReceiveQueue.m_current_alarm_notify.m_device_url.equals(m_dvr_url)) {
			if (m_qr_code.equals("") || AlarmNotifyReceiveQueue.m_current_alarm_notify.m_qr_code == null ||
					!AlarmNotifyReceiveQueue.m_current_alarm_notify.m_qr_code.equals(m_qr_code))
				tmp_not_same = true;
		}

		if (tmp_not_same) {
			// In multi-device mode, each of the 75 channels' devices is closed before switching.
			if (isMultipleDevice) { // close all devices
				for (int ch = 0; ch < MAX_VW; ch++){
					closeRtspLiveVideo(currentDevices[ch].dev_name);
				}
			} else {
				closeRtspLiveVideo(dvr_Btn_title);
			}

			// The reconnect flag must be set before the change message is posted, so the handler
			// sees it.
			m_rtsp_pushAlarmReconnet = true;
			dvrChangeHandler.sendMessage(dvrChangeHandler.obtainMessage(0, 0, 0, AlarmNotifyReceiveQueue.m_current_alarm_notify.m_device_url));
		} else if (m_is_rtsp) {
			// RTSP needs reconnecting for push alarm
			closeRtspLiveVideo(dvr_Btn_title); // disconnect RTSP first

			// Reconnect off the UI thread, with the playback flag set before the connect call,
			// then wait for push-alarm data.
			new Thread() {
				@Override
				public void run() {
					MapCtrl.SetRtspPlaybackFlag(dvr_Btn_title, true);
					MapCtrl.ConnectToDevice(dvr_Btn_title, true, true);
					WAIT_Data(dvr_Btn_title, Rtsp_PB.PushAlarm, -1, -1L);
				}
			}.start();
		} else if(MapCtrl.IsDeviceConnected(dvr_Btn_title) == 3){
			playAlarmNotifyHandler.sendMessage(playAlarmNotifyHandler.obtainMessage());
		}

		if (AlarmNotifyReceiveQueue.m_current_alarm_notify != null){
			m_notifyManager.cancel(AlarmNotifyReceiveQueue.m_current_alarm_notify.m_notify_Id);
		}
		// Reset to CAN_PLAY so that playAlarmNotify acts on this alarm.
		AlarmNotifyReceiveQueue.m_check_state = AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.CAN_PLAY;
	}

	/**
	 * Starts a background poller that posts to showAlarmNotifyMsgHandler once per second.
	 */
	private void checkStatus() {
		m_checkThread = new Thread() {
			public void run() {
				checkAlarmNotify();
			}
		};
		m_checkThread.start();
	}

	private void checkAlarmNotify() {
		// Polling stops when m_isUIActive becomes false or a later checkStatus starts a newer
		// thread. An interrupt is logged and the loop carries on.
		while(m_isUIActive && Thread.currentThread() == m_checkThread) {
			showAlarmNotifyMsgHandler.sendMessage(showAlarmNotifyMsgHandler.obtainMessage());
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs only while the alarm state is CAN_PLAY.
	 */
	private void playAlarmNotify() {
		if (AlarmNotifyReceiveQueue.m_check_state == AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.CAN_PLAY) {

			// When the alarm carries a QR code and the matching stored device index is above 0,
			// wait for that device to reach connection state 3 before playing. The loop makes 100
			// tries 100 ms apart, about 10 seconds, and goes on either way once they run out.
			if (AlarmNotifyReceiveQueue.m_current_alarm_notify.m_qr_code != null &&
					!AlarmNotifyReceiveQueue.m_current_alarm_notify.m_qr_code.equals("")){ // 有QR Code才比對!
				DataBase database = new DataBase(DeviceView.this);
				int index = database.getDeviceIndexByQRcode(AlarmNotifyReceiveQueue.m_current_alarm_notify.m_qr_code);
				if(index > 0) {
					DeviceData tmp_Dev_data = database.getDeviceData(index);
					// wait up to 10 seconds for the device to connect
					for (int i = 100; i > 0; i--) {
						if (MapCtrl.IsDeviceConnected(tmp_Dev_data.m_dev_name) == 3) {
							break;
						}

						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				database.close();

				Log.i("playAlarmNotify", "playAlarmNotify IsDeviceConnected=" + MapCtrl.IsDeviceConnected(AlarmNotifyReceiveQueue.m_current_alarm_notify.m_device_name) +
						" name=" + AlarmNotifyReceiveQueue.m_current_alarm_notify.m_device_name + " index=" + index);

			}
			// Enforce at least 3 seconds of pre-alarm footage, whatever the notification carries.
			int pre_record_sec = AlarmNotifyReceiveQueue.m_current_alarm_notify.m_pre_record_sec;
			if (pre_record_sec < 3) pre_record_sec = 3;
			// Window in seconds that the alarm clip covers: the camera's save-to-file length plus
			// the pre-record time. For example, a 10 s save length and 5 s pre-record give 15.
			int cameraSaveSec = MapCtrl.getCameraSaveToFileSecond(dvr_Btn_title,
					AlarmNotifyReceiveQueue.m_current_alarm_notify.m_focus_camera_ch) + pre_record_sec;
			// The cast applies to the millisecond difference before the division, so this is whole
			// seconds since the alarm was received.
			int lastTime = (int) (System.currentTimeMillis() - AlarmNotifyReceiveQueue.m_current_alarm_notify.m_receive_time) / 1000;
			// If the alarm is still inside the window, stretch the pre-record time to the whole
			// window, less one second once any time has passed. With a 15 s window and 8 s
			// elapsed, the pre-record time becomes 14.
			if (lastTime <= cameraSaveSec) {
				if (lastTime > 0)
					pre_record_sec = cameraSaveSec - 1;
				else
					pre_record_sec = cameraSaveSec;
			}
			// Total playback length is the post-alarm seconds plus the adjusted pre-record
			// seconds.
			AlarmNotifyReceiveQueue.m_current_alarm_notify.m_playback_sec = AlarmNotifyReceiveQueue.m_current_alarm_notify.m_post_playback_sec + pre_record_sec;
			// Above 60 s the offset is split into minutes and seconds. For example, 125 s takes 2
			// from m_minute and 5 from m_second. Exactly 60 s goes through the seconds-only branch
			// and is then borrowed back below.
			if (pre_record_sec > SECONDS_PRE_MINUTE) {
				AlarmNotifyReceiveQueue.m_current_alarm_notify.m_minute -= (pre_record_sec / SECONDS_PRE_MINUTE);
				AlarmNotifyReceiveQueue.m_current_alarm_notify.m_second -= (pre_record_sec % SECONDS_PRE_MINUTE);
			} else {
				AlarmNotifyReceiveQueue.m_current_alarm_notify.m_second -= pre_record_sec;
			}
			// 防止成為負數
			if (AlarmNotifyReceiveQueue.m_current_alarm_notify.m_second < 0) {
				AlarmNotifyReceiveQueue.m_current_alarm_notify.m_minute--;
				AlarmNotifyReceiveQueue.m_current_alarm_notify.m_second += SECONDS_PRE_MINUTE;
				if (AlarmNotifyReceiveQueue.m_current_alarm_notify.m_minute < 0) {
					AlarmNotifyReceiveQueue.m_current_alarm_notify.m_hour--;
					AlarmNotifyReceiveQueue.m_current_alarm_notify.m_minute += MINUTES_PRE_HOUR;
					if (AlarmNotifyReceiveQueue.m_current_alarm_notify.m_hour < 0) {
						AlarmNotifyReceiveQueue.m_current_alarm_notify.m_day--;
						// Written back as a short to match the field's type.
						AlarmNotifyReceiveQueue.m_current_alarm_notify.m_hour = (short) (AlarmNotifyReceiveQueue.m_current_alarm_notify.m_hour + HOURS_PRE_DAY);
						// Day 0 means the last day of the previous month.
						if (AlarmNotifyReceiveQueue.m_current_alarm_notify.m_day <= 0) {
							if (AlarmNotifyReceiveQueue.m_current_alarm_notify.m_month > 1) { // 1~12
								AlarmNotifyReceiveQueue.m_current_alarm_notify.m_month--;
								// These months have 31 days, February follows the Gregorian
								// leap-year rule, and the rest have 30.
								if (AlarmNotifyReceiveQueue.m_current_alarm_notify.m_month == 1 || AlarmNotifyReceiveQueue.m_current_alarm_notify.m_month == 3 || AlarmNotifyReceiveQueue.m_current_alarm_notify.m_month == 5 ||
										AlarmNotifyReceiveQueue.m_current_alarm_notify.m_month == 7 || AlarmNotifyReceiveQueue.m_current_alarm_notify.m_month == 8 || AlarmNotifyReceiveQueue.m_current_alarm_notify.m_month == 10 ||
										AlarmNotifyReceiveQueue.m_current_alarm_notify.m_month == 12) {
									AlarmNotifyReceiveQueue.m_current_alarm_notify.m_day = 31;
								} else if (AlarmNotifyReceiveQueue.m_current_alarm_notify.m_month == 2) {
									if (AlarmNotifyReceiveQueue.m_current_alarm_notify.m_year % 4 == 0 && AlarmNotifyReceiveQueue.m_current_alarm_notify.m_year % 100 != 0 ||
											AlarmNotifyReceiveQueue.m_current_alarm_notify.m_year % 400 == 0) {
										AlarmNotifyReceiveQueue.m_current_alarm_notify.m_day = 29;
									} else
										AlarmNotifyReceiveQueue.m_current_alarm_notify.m_day = 28;
								} else
									AlarmNotifyReceiveQueue.m_current_alarm_notify.m_day = 30;
							}
							else { // last month
								// Before January 1 is December 31 of the previous year.
								AlarmNotifyReceiveQueue.m_current_alarm_notify.m_month = 12; // Dec
								AlarmNotifyReceiveQueue.m_current_alarm_notify.m_day = 31;
								AlarmNotifyReceiveQueue.m_current_alarm_notify.m_year--;
							}
						}
					} // 時
				} // 分
			} // 秒

			// The alarm is shown as a single full view of the alarmed channel, found by time. The
			// state then moves to PROCESSING, so the CAN_PLAY check above stops this alarm being
			// started again.
			playback_gotoSlider_Btn.setVisibility(View.INVISIBLE);
			selectBarMode(TOOLBAR_PLAYBACK);
			viewTimeCount = 0;
			resetViewTimeCount();
			showSplit(0, 1);
			showCh(AlarmNotifyReceiveQueue.m_current_alarm_notify.m_focus_camera_ch, 0);
			searchByTime(AlarmNotifyReceiveQueue.m_current_alarm_notify, true);
			AlarmNotifyReceiveQueue.m_check_state = AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.PROCESSING;
		}
	}// playAlarmNotify()

	private void viewDidLoad() {
		exitView = false;

		stopUpdateView = false;
		// The channel bit tables and the RTSP and ONVIF lists are static. The bit tables are
		// cleared on each load, while the lists are created once and then kept for later
		// instances.
		m_reset_event_page = true;

		Arrays.fill(m_ch_bits, 0);
		Arrays.fill(m_ch_bits32, 0);
		if( RTSPConnectList.m_rtsp_list == null) {
			RTSPConnectList.m_rtsp_list = new ArrayList<>();
		}
		if( ONVIFDeviceProfileList.m_deviceProfiles_list == null) { // ONVIF
			ONVIFDeviceProfileList.m_deviceProfiles_list = new ArrayList<>();
		}

		MapCtrl.SetRunningState(); // 在呼叫connectToDevice() flashView()之前, 要先設定狀態為running!
	}

	public int getNowCameraCount() {
		return currentSplitViewCount;
	}

	public int getMainChannel() {
		return mainChannel;
	}

	public int getFrameScreenWidth() {
		return m_frame_screen_width;
	}

	public int getFrameScreenHeight() {
		return m_frame_screen_height;
	}

	// Formats decimal degrees as degrees, minutes and seconds.
	private String transform_data(double retVal, String dataFormat) {
		int degrees = (int) retVal;
		double minutesVal = (retVal - degrees) * 60.0;
		int minutes = (int) minutesVal;
		double seconds = (minutesVal - minutes) * 60.0;
		// Guards against rounding leaving 60 seconds; 60 is carried into the minutes.
		if (seconds >= 60.0) {
			minutes++;
			seconds -= 60.0;
		}

		return String.format(dataFormat, degrees, minutes, seconds);
	}

	public int searchPosition(String name, int ch) {
		// Only the 4-split view uses the page number this way. The 9- and 16-split views share a
		// page-aware lookup, and every other split count ignores the page.
		switch (currentSplitViewCount) {
			case 4:
				return getPosByPageAndDevNameAndCh(splitPageNumber, name, ch);
			case 9:
			case 16:
				return getPosByDevNameAndChFor9_16_split(splitPageNumber, name, ch);
			default:
				return getPosByDevNameAndCh(name, ch);
		}
	}

	public ArrayList<String> getPositionList(String devname, int ch) {

		// A 4-split matches by each slot's stored page over all 75 slots; other splits match only
		// the current page's slot window. Both return the shared posList, which the next call
		// clears.
		if (currentSplitViewCount == 4) {
			posList = getPosListByPageAndDevNameAndCh(splitPageNumber, devname,
					ch);
		} else {
			posList = getPosListByDevNameAndCh(devname, ch);
		}

		return posList;

	}

	/**
	 * The window runs from splitPageNumber*currentSplitViewCount up to the next page's start.
	 * Example: page 2 of a 9-split checks slots 18-26. The window must end within 75.
	 */
	private ArrayList<String> getPosListByDevNameAndCh(String devname, int ch) {
		posList.clear();
		int start_point = splitPageNumber * currentSplitViewCount;
		int end_point = start_point + currentSplitViewCount;
		if (currentDevices == null) {
			return posList;
		}
		for (int i = start_point; i < end_point; i++) {
			if (currentDevices[i].dev_name.equals(devname)
					&& currentDevices[i].ch == ch) {
				posList.add(String.valueOf(i));
			}
		}

		return posList;
	}

	private ArrayList<String> getPosListByPageAndDevNameAndCh(int page,
			String devname, int ch) {

		posList.clear();

		if (currentDevices == null) {
			return posList;
		}
		for (int i = 0; i < MAX_VW; i++) {
			if (currentDevices[i].dev_name != null) {
				if (currentDevices[i].dev_name.equals(devname)
						&& currentDevices[i].ch == ch
						&& currentDevices[i].page == page) {
					posList.add(String.valueOf(i));
				}
			}

		}

		return posList;
	}

	/**
	 * Returns the first matching slot of all 75, or -1 when none matches or currentDevices is
	 * null.
	 */
	int getPosByDevNameAndCh(String devname, int ch) {
		for (int i = 0; i < MAX_VW; i++) {
			if (currentDevices == null) {
				break;
			} else {
				if (currentDevices[i].dev_name.equals(devname)
						&& currentDevices[i].ch == ch) {
					return i;
				} else {
					continue;
				}
			}
		}

		return -1;

	}

	int getPosByPageAndDevNameAndCh(int page, String devname, int ch) {
		for (int i = 0; i < MAX_VW; i++) {
			if (currentDevices == null) {
				break;
			} else {
				if (currentDevices[i].dev_name.equals(devname)
						&& currentDevices[i].ch == ch
						&& currentDevices[i].page == page) {
					return i;
				} else {
					continue;
				}
			}
		}

		return -1;

	}

	/**
	 * Same window rule with an explicit page; page 1 of a 16-split checks slots 16-31. Returns the
	 * first match or -1.
	 */
	int getPosByDevNameAndChFor9_16_split(int page, String devname, int ch) {
		int start_point = page * currentSplitViewCount;
		int end_point = start_point + currentSplitViewCount;
		for (int i = start_point; i < end_point; i++) {
			if (currentDevices == null) {
				break;
			} else {
				if (currentDevices[i].dev_name.equals(devname)
						&& currentDevices[i].ch == ch) {
					return i;
				} else {
					continue;
				}
			}
		}

		return -1;

	}

	/**
	 * Rebuilds all 75 slots from the database for m_group_id, reusing tempPage when given and a
	 * new 75-slot array otherwise. Every slot gets a new CurrentDevice.
	 */
	private CurrentDevice[] getDevicesArray(CurrentDevice[] tempPage) {
		DataBase db = new DataBase(this);
		MultipleDeviceGroupData multipleDeviceGroupData;

		if (tempPage == null) {
			tempPage = new CurrentDevice[MAX_VW];
		}

		for (int i = 0; i < MAX_VW; i++) {

			tempPage[i] = new CurrentDevice();
			multipleDeviceGroupData = db.getMultipleDeviceGroupDataByPos(
					m_group_id, i);

			tempPage[i].dev_name = multipleDeviceGroupData.m_dev_name;
			tempPage[i].ch = multipleDeviceGroupData.m_camera_id;
			tempPage[i].page = multipleDeviceGroupData.m_page_number_of_split_windows;
			tempPage[i].cms_server = multipleDeviceGroupData.m_cms_server_name;
			tempPage[i].dev_type = multipleDeviceGroupData.m_dev_type;
			tempPage[i].is_rtsp = multipleDeviceGroupData.m_rtsp;

			int db_index = db
					.getDeviceIndexByName(multipleDeviceGroupData.m_dev_name);

			// A "DVR/CMS Server" entry takes its data from its parent server. While
			// IsDeviceConnected gives 0 it uses the server's own data; otherwise it uses the child
			// with the same name, or null when no child matches.
			if (multipleDeviceGroupData.m_dev_type.equals("DVR/CMS Server")) {
				if (MapCtrl
						.IsDeviceConnected(multipleDeviceGroupData.m_cms_server_name) == 0) {
					DeviceData serverDeviceData = db
							.getDeviceData(db.getDeviceIndexByName(multipleDeviceGroupData.m_cms_server_name));

					tempPage[i].dev_data = serverDeviceData;
				} else {

					ArrayList<VtServerDevTag> childrenData = MapCtrl
							.getServerChildList(multipleDeviceGroupData.m_cms_server_name);

					DeviceData device_data = null;
					if (childrenData != null && childrenData.size() > 0) {
						for (int it = 0; it < childrenData.size(); it++) {
							DeviceContent device_content = getChilDeviceContent(
									childrenData.get(it),
									multipleDeviceGroupData.m_cms_server_name);
							if (device_content.dev_name
									.equals(multipleDeviceGroupData.m_dev_name)) {
								device_data = CreateChildDeviceData(
										multipleDeviceGroupData.m_cms_server_name,
										device_content);
								break;
							}
						}
					}

					tempPage[i].dev_data = device_data;
				}

			} else {
				DeviceData data = db.getDeviceData(db_index);
				tempPage[i].dev_data = data;
			}
		}
		db.close();

		return tempPage;
	}

	/**
	 * Any object already in the slot is deleted first, so the slot never holds two; update 1 also
	 * calls UpdateAllChs.
	 */
	private void modifyViewObjForMultipleDevice(String devname, int LV_Position,
			int ch, int update) {
		if (objArrayView[LV_Position].obj_ptr != null) {
			MapCtrl.DeleteObj(objArrayView[LV_Position].obj_ptr, false);
			objArrayView[LV_Position].obj_ptr = null;
			objArrayView[LV_Position].is_PTZ = false;
			objArrayView[LV_Position].is_Playback = false;
		}
		objArrayView[LV_Position].is_Show = true;
		objArrayView[LV_Position].obj_ptr = MapCtrl.AddObj(
				objArrayView[LV_Position].obj_ptr, devname,
				(short) 101, (short) ch);
		objArrayView[LV_Position].is_Playback = isPlayBack;
		MapCtrl.SetObjId(objArrayView[LV_Position].obj_ptr, (short) ch);
		MapCtrl.SetObjPlayback(objArrayView[LV_Position].obj_ptr, isPlayBack);
		if (update == 1)
			MapCtrl.UpdateAllChs();

	}

	private void sendOneDeviceInformation(final DeviceData dev_data) {
		if (dev_data == null || dev_data.m_dev_name == null)
			return;

		boolean support_rtsp = MapCtrl
				.IsDeviceSupportRtsp(dev_data.m_dev_name);

		// When IsDeviceConnected gives 1 for an RTSP device that supports RTSP, only WAIT_Ctrl
		// runs, on its own thread, and the attribute and connect steps below are skipped.
		if (dev_data.m_rtsp && support_rtsp
				&& MapCtrl.IsDeviceConnected(dev_data.m_dev_name) == 1) {
			new Thread() {

				@Override
				public void run() {
					WAIT_Ctrl(dev_data);
				}

			}.start();
			return;
		}

		setMirrorView(dev_data.m_mirror_64ch_string);

		// Any state other than 3 sets attributes and connects on a worker thread; the branch below
		// reads the state again before acting.
		if (MapCtrl.IsDeviceConnected(dev_data.m_dev_name) != 3) {
			String video_stream;
			// Any stream other than "Record", including a null m_video_stream caught below, is
			// sent as "Extra".
			try {
				if (dev_data.m_video_stream.equals("Record")) {
					video_stream = dev_data.m_video_stream;
				} else {
					video_stream = "Extra";
				}
			} catch (Exception ex) {
				video_stream = "Extra";
			}

			// connection flags passed to SetDeviceAttr
			short auto_connect = dev_data.m_auto_connnect ? (short) 1
					: (short) 0;
			// auto_connect is a bit set: 1 auto-connect, 2 "CMS Server", 4 "DVR/CMS Server", 8
			// Extra stream, 16 RTSP. Example: an auto-connecting "DVR/CMS Server" on the Extra
			// stream without RTSP gives 1|4|8 = 13.
			String dev_type = dev_data.m_dev_type;

			if ("CMS Server".equals(dev_type)) {
				auto_connect |= 2;
			}

			if ("DVR/CMS Server".equals(dev_type)) {
				auto_connect |= 4;
			}

			if ("DVR".equals(dev_type)) {
				auto_connect |= 0;
			}

			if (video_stream.equals("Extra")) {
				auto_connect |= 8;
			}

			if (dev_data.m_rtsp) {
				auto_connect |= 16;
			}

			startAnimating.sendMessage(startAnimating.obtainMessage());

			viewDidLoad();

			if (!isIPCAM_Device(dev_data.m_dev_type)) {

				MapCtrl.SetDeviceAttr(dev_data.m_dev_name,
						dev_data.m_ip_addr, dev_data.m_ctrl_port,
						dev_data.m_data_port, dev_data.m_username,
						dev_data.m_password, (short) 0, auto_connect,
						dev_data.m_qrcode_string);
			}

			// IP cameras skip both SetDeviceAttr above and ConnectToDevice here. Without RTSP,
			// message 6 carrying dev_data goes to ConnectHandlerForMultipleDevice.
			new Thread() {

				@Override
				public void run() {

					// connect to the device unless it is an IP camera
					if (!isIPCAM_Device(dev_data.m_dev_type)) {

						MapCtrl.ConnectToDevice(dev_data.m_dev_name, true, true);

						try {
							sleep(1);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					if (dev_data.m_rtsp) {
						WAIT_Ctrl(dev_data);
					} else {
						ConnectHandlerForMultipleDevice
								.sendMessage(ConnectHandlerForMultipleDevice
										.obtainMessage(6, dev_data));
					}
				}

			}.start();
		} else {
			if (MapCtrl.IsDeviceConnected(dev_data.m_dev_name) == 3) {
				if ("CMS Server".equals(dev_data.m_dev_type)) {
					ConnectMD_OneCMSServer_Children(dev_data);
					UpdateDevicePickerforMD.sendMessage(UpdateDevicePickerforMD
							.obtainMessage());
				} else if ("CMS Server".equals(dev_data.m_dev_type)
						|| "DVR/CMS Server".equals(dev_data.m_dev_type)) {

				} else {
					UpdateDevicePickerforMD.sendMessage(UpdateDevicePickerforMD
							.obtainMessage());
				}
			} else {
				if (isPlayBack && m_is_SbT_MD) {
					ArrayList<String> ch_arrylist = new ArrayList<String>();
					// Channels 0-31 set bits in the first mask and 32-63 in the second, shifted
					// down by 32. ch_arrylist skips repeats, so adding a bit acts as OR. Example:
					// channels 3 and 35 give ch0_31_mask 8 and ch32_63_mask 8.
					long ch0_31_mask = 0, ch32_63_mask = 0;

					int point = splitPageNumber * currentSplitViewCount;
					int end_point = point + currentSplitViewCount;
					for (int i = point; i < end_point; i++) {
						if (dev_data.m_dev_name
								.equals(currentDevices[i].dev_name)) {
							if (!ch_arrylist
									.contains(String
											.valueOf(currentDevices[i].ch))) {
								if (currentDevices[i].ch < 32) {
									ch_arrylist.add(String
											.valueOf(currentDevices[i].ch));
									ch0_31_mask = ch0_31_mask
											+ (1L << currentDevices[i].ch);
								} else {
									ch_arrylist.add(String
											.valueOf(currentDevices[i].ch));
									ch32_63_mask = ch32_63_mask
											+ (1L << (currentDevices[i].ch - 32));
								}
							}
						}
					}

					m_openPBResult = MapCtrl.PlaybackOpenByTime(
							dev_data.m_dev_name, ch0_31_mask, ch32_63_mask,
							(byte) 15, (short) m_year, (short) m_month,
							(short) m_day, (short) m_hour, (short) m_minute,
							(short) m_second, m_stream_type);

					m_sendPBResult = MapCtrl.SetPlaybackCmd(
							dev_data.m_dev_name, PB_ENUM.PB_PLAY.get_value(),
							(short) 0, (short) 0);
					ch_arrylist.clear();

					checkCh();
				}
			}
		}

	}

	/**
	 * Posts one message (what 5) per slot on the current page, with the slot in arg1. arg2 is 1
	 * only for the last slot, so the update flag is set once per page. Example: page 1 of a
	 * 4-split posts slots 4-7 and only slot 7 carries 1.
	 */
	void changeMD_channels() {
		int point = splitPageNumber * currentSplitViewCount;
		int end_point = point + currentSplitViewCount;
		for (int i = point; i < end_point; i++) {
			int is_update = 0;
			if (i == end_point - 1)
				is_update = 1;
			changeObjPtr_Handler.sendMessage(changeObjPtr_Handler
					.obtainMessage(MSG_CONNECT_MULTIPLE_DEVICE, i, is_update));
		}
	}

	/**
	 * position goes straight to getDeviceData as a database index and becomes both the current and
	 * the last selection.
	 */
	private void setDeviceInformation(final int position, final String GroupName) {
		startAnimating.sendMessage(startAnimating.obtainMessage());

		nowSelectDevice = position;
		lastSelectDevice = position;

		devicePicker("Custom/Multiple", GroupName, true);

		DataBase db = new DataBase(this);
		DeviceData dev_data = db.getDeviceData(nowSelectDevice);
		dvr_Btn_title = dev_data.m_dev_name;

		m_dvr_url = ActivityCommonAction.getDVRIPaddress(dev_data);

		m_qr_code = dev_data.m_qrcode_string;
		m_dev_type = dev_data.m_dev_type;
		m_default_view = dev_data.m_default_view;
		m_number_of_cameras = dev_data.m_number_of_cameras;

		disableUIButton(m_number_of_cameras);

		db.close();

		last_dev_type = dev_data.m_dev_type;
		lastDevice_name = dev_data.m_dev_name;
		lastServer_name = dev_data.m_server_name;

		showSplitForMultipleDevice(0, m_default_view, -1);
		checkCh();

		lastViewFromTouch = false;

		setMirrorView("0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0");

		// Thread.start may be called only once per Thread object, so ConnectMultipleDevice_Thread
		// must hold a thread that has not been started; starting the same object again throws
		// IllegalThreadStateException.
		ConnectMultipleDevice_Thread.start();

	}

	private void sendInformation(final DeviceData deviceData,
			boolean force_create_view_flag) {
		if (deviceData == null) {
			return;
		}

		// An m_default_view of -1 shows the map instead of video unless a view is forced.
		if (deviceData.m_default_view == -1 && !force_create_view_flag) {
			m_open_google_map = true;
			m_googleMapObj.showWebView(true);
			if (!m_googleMapObj.bMapLoaded) {
				m_googleMapObj.setupWebView();
			}
		} else {
			m_open_google_map = false;
			m_googleMapObj.showWebView(false);
		}

		String qrcode = deviceData.m_qrcode_string;

		DataBase db = new DataBase(this);
		int db_index = db.getDeviceIndexByName(deviceData.m_dev_name);

		// A "DVR/CMS Server" is looked up in the picker list instead of the database; -1 keeps the
		// previous selection.
		if (deviceData.m_dev_type.equals("DVR/CMS Server")) {
			db_index = getCurrentDeviceIndexFromPickerByName(allCountries,
					deviceData.m_dev_name, deviceData.m_server_name);
		}

		if (db_index != -1) {
			nowSelectDevice = db_index;
			lastSelectDevice = db_index;
		}

		devicePicker(deviceData.m_dev_name, deviceData.m_dev_type, true);

		dvr_Btn_title = deviceData.m_dev_name;

		String dvr_ip_addr = ActivityCommonAction.getDVRIPaddress(deviceData);
		m_dvr_url = dvr_ip_addr;

		m_qr_code = deviceData.m_qrcode_string;
		m_dev_type = deviceData.m_dev_type;

		m_default_view = deviceData.m_default_view;

		// A forced view or the map always uses one view on page 0.
		if (force_create_view_flag || m_open_google_map) {
			m_default_view = 1;
			currentSplitViewCount = 1;
			splitPageNumber = 0;
		}

		m_number_of_cameras = deviceData.m_number_of_cameras;

		disableUIButton(m_number_of_cameras);

		m_device_data = deviceData;
		m_is_rtsp = deviceData.m_rtsp;
		m_switchable = getRTSPSwitchable();

		last_dev_type = deviceData.m_dev_type;
		lastDevice_name = deviceData.m_dev_name;
		lastServer_name = deviceData.m_server_name;

		// Deletes every slot's object and marks the first m_default_view slots shown. If a forced
		// view or the map set it to 1 above, only slot 0 is marked.
		if (deviceData.m_dev_type.equals("DVR/CMS Server")) {
			for (int i = 0; i < MAX_VW; i++) {
				if (i < m_default_view) {
					objArrayView[i].is_Show = true;
				}

				if (objArrayView[i].obj_ptr != null) {
					MapCtrl.DeleteObj(objArrayView[i].obj_ptr, false);
				}

				objArrayView[i].obj_ptr = null;
				objArrayView[i].is_PTZ = false;
				objArrayView[i].is_Playback = false;
			}

		}

		// connection flags passed to SetDeviceAttr
		short auto_connect = deviceData.m_auto_connnect ? (short) 1 : (short) 0;
		String dev_type = deviceData.m_dev_type;

		if ("CMS Server".equals(dev_type)) {
			auto_connect |= 2;
		}

		if ("DVR/CMS Server".equals(dev_type)) {
			auto_connect |= 4;
		}

		if ("DVR".equals(dev_type)) {
			auto_connect |= 0;
		}

		// Only "Extra", or a failed comparison such as a null m_video_stream, sets bit 8; "Record"
		// or any other value leaves it clear, which differs from sendOneDeviceInformation.
		try {
			if (deviceData.m_video_stream.equals("Extra")) {
				auto_connect |= 8;
			}
		} catch (Exception ex) {
			auto_connect |= 8;
		}

		if (m_is_rtsp) {
			auto_connect |= 16;
		}

		setMirrorView(deviceData.m_mirror_64ch_string);

		startAnimating.sendMessage(startAnimating.obtainMessage());

		db.close();

		setMainBarBtnState(m_dev_type);

		showSplit(0, m_default_view);

		lastViewFromTouch = false;

		MapCtrl.SetDeviceAttr(deviceData.m_dev_name,
				deviceData.m_ip_addr, deviceData.m_ctrl_port,
				deviceData.m_data_port, deviceData.m_username,
				deviceData.m_password, (short) 0, auto_connect,
				deviceData.m_qrcode_string);

		Log.i("Alarmnotify", deviceData.m_ip_addr + "\t"
				+ deviceData.m_ctrl_port + "\t" + m_dev_type);

		// Connects off the UI thread. ONVIF and RTSP IP camera models pass false as the last
		// ConnectToDevice argument, and all others pass true. checkCh below runs without waiting
		// for this thread.
		new Thread() {
			@Override
			public void run() {
				if (!isIPCAM_Device(m_dev_type)) {
					Log.i("DeviceView", "Thread Run non ipcam");
					MapCtrl.ConnectToDevice(deviceData.m_dev_name, true, true);
				} else {
					if ("ONVIF".equals(deviceData.m_ipcam_model)
							|| "RTSP".equals(deviceData.m_ipcam_model)) {
						Log.i("DeviceView", "Thread Run RTSP or ipcam");
						MapCtrl.ConnectToDevice(deviceData.m_dev_name, true,
								false);
					} else {
						MapCtrl.ConnectToDevice(deviceData.m_dev_name, true,
								true);
					}
				}

				if (m_is_rtsp) {
					WAIT_Ctrl(deviceData);
				} else {
					WAIT(deviceData);
				}
			}
		}.start();

		checkCh();

	}

	/**
	 * Just Change UI (e.g. Button state on pressing)<br>
	 * Disable the 1 ~ 64 PIP Button when the device not support.
	 * @param device_support_ch
	 */
	private void disableUIButton(int device_support_ch) {
		int i=0;
		// i is raised before the test, so i is the 1-based channel number; e.g. with 16 supported
		// channels, buttons 0 to 15 are enabled and 16 to 63 are dimmed to alpha 100.
		for (; i<MAX_CH ; ) {
			chButton[i].setVisibility(View.VISIBLE);
			i++;
			if (i > device_support_ch) {
				chButton[i-1].setEnabled(false);
				chButton[i-1].setAlpha(100);
			}
			else {
				chButton[i-1].setEnabled(true);
				chButton[i-1].setAlpha(255);
			}
			chButtonLand[i-1].setVisibility(View.VISIBLE);
			if (i > device_support_ch) {
				chButtonLand[i-1].setEnabled(false);
				chButtonLand[i-1].setAlpha(100);
			}
			else {
				chButtonLand[i-1].setEnabled(true);
				chButtonLand[i-1].setAlpha(255);
			}
		}
		// Split buttons 1 and 2 keep their current visibility. Thresholds: button 4 needs more
		// than 32 channels, 6 to 12 need more than 4 to 28 in steps of 4, 14 to 16 more than 9, 18
		// or 27, and 18 to 20 more than 16, 32 or 48.
		for (i=0; i<split_Id.length; i++) {
			if (i!=1 && i!=2)
				splitButton[i].setVisibility(View.VISIBLE);
			if ((i==4) && device_support_ch <= 32) {
				splitButton[i].setEnabled(false);
				splitButton[i].setAlpha(100);
			}
			else if(i>5 && i<13 && device_support_ch <= ((i-5)*4))
			{
				splitButton[i].setEnabled(false);
				splitButton[i].setAlpha(100);
			}
			else if (i>13 && i<17 && device_support_ch <= ((i-13)*9))
			{
				splitButton[i].setEnabled(false);
				splitButton[i].setAlpha(100);
			}
			else if (i>17 && i<21 && device_support_ch <= ((i-17)*16))
			{
				splitButton[i].setEnabled(false);
				splitButton[i].setAlpha(100);
			}
			else {
				splitButton[i].setEnabled(true);
				splitButton[i].setAlpha(255);
			}
		}
		// Second-page split buttons use the same scheme shifted by 32 channels, e.g. button 6
		// needs more than 36.
		for (i=0; i<split_IdP2.length; i++) {
			if (i!=1 && i!=2)
				splitButtonP2[i].setVisibility(View.VISIBLE);
			if(i>5 && i<13 && device_support_ch <= ((i-5)*4)+32)
			{
				splitButtonP2[i].setEnabled(false);
				splitButtonP2[i].setAlpha(100);
			}
			else if (i>13 && i<17 && device_support_ch <= ((i-13)*9)+32)
			{
				splitButtonP2[i].setEnabled(false);
				splitButtonP2[i].setAlpha(100);
			}
			else if (i>17 && i<21 && device_support_ch <= (i-17)*16)
			{
				splitButtonP2[i].setEnabled(false);
				splitButtonP2[i].setAlpha(100);
			}
			else {
				splitButtonP2[i].setEnabled(true);
				splitButtonP2[i].setAlpha(255);
			}
		}
		if (!isMultipleDevice) {
			DeviceContent deviceContent = getDeviceContent (dvr_Btn_title);
			// An unknown device or type returns here, leaving the backup button state as it was.
			if (deviceContent == null || deviceContent.dev_type == null)
				return;
			// A single IP camera keeps only the single-screen split enabled.
			if (isIPCAM_Device (deviceContent.dev_type)) {
				for (i=0; i<split_Id.length; i++) {
					if (i != 0) //Single Screen Split
					{
						splitButton[i].setEnabled(false);
						splitButton[i].setAlpha(100);
					}
				}
			}
		}
		if(isMultipleDevice ||
				"CMS Server".equals(m_dev_type) ||
					"DVR/CMS Server".equals(m_dev_type))
		{
			backup_Btn.setImageResource(R.drawable.btn_backup_down);
			backup_Btn.setClickable(false);
			backup_Btn.setAlpha(100);
		}
		else {
			backup_Btn.setImageResource(R.drawable.btn_backup);
			backup_Btn.setClickable(true);
			backup_Btn.setAlpha(255);
		}
	}

	private boolean IsAllMultipleDevice_Disconnect() {
		boolean IsDisconnect = true;
		// When non-null, currentDevices must hold at least 75 non-null entries; a null array
		// counts as all disconnected.
		for (int i=0; i<MAX_VW; i++) {
			if (currentDevices == null)
				break;
			if (MapCtrl.IsDeviceConnected(currentDevices[i].dev_name)>0) {
				IsDisconnect = false;
				break;
			}
		}
		return IsDisconnect;
	}

	/**
	 * The acquisition parameters for resolution string
	 * @param old unused
	 * @return frame width and height as "WxH"
	 */
	private String getRTSPResolution(int old) {
		// Produces a string such as "640x480"; the argument has no effect.
		return String.format("%dx%d", getFrameScreenWidth(), getFrameScreenHeight());
	}

	private void SendRTSPLiveCH_URLCmd(DeviceData device_data, long ch_bits, String res, int switchable, boolean is_audio, boolean is_playback) {
		if (m_open_google_map)
			return;

		// An empty channel mask is only accepted when audio is asked for.
		if (ch_bits == 0 && !is_audio)
			return;
		boolean isIPCam = isIPCAM_Device(device_data.m_dev_type);
		boolean isDVRsupport = MapCtrl.IsDeviceSupportRtsp(device_data.m_dev_name);
		// IP cameras always stream one channel, so the mask is forced to bit 0.
		if (isIPCam)
			ch_bits = 0x01;
		if (isDVRsupport || isIPCam) {
			//the device is opened live video
			if (is_audio || is_playback)
				closeRtspLiveVideo(device_data.m_dev_name, ch_bits, is_audio, is_playback);
			else
				closeRtspLiveVideo(device_data.m_dev_name);

			RTSPConnectList.openRTSPLiveVideo(device_data, ch_bits, res, switchable, is_audio, is_playback, alertHandler, notifyDVR_disconnectedHandler, reconnectSuccessHandler);
		}
	}

	private void WAIT_Ctrl(final DeviceData dev_data) {
		boolean isIPCam = isIPCAM_Device (dev_data.m_dev_type);
		DataBase myDataBase = new DataBase(this);
		if (!isIPCam)
			MapCtrl.setAudioBroadcastEject_handler(dev_data.m_dev_name, audioBroadcastEjectHandler);
		/**
		 * Assign device_name for multiple device reconnect mechanism
		 */
		if (isMultipleDevice) {
			DeviceData data = myDataBase.getDeviceData(0);
			lastDevice_name = data.m_dev_name;
			lastServer_name = data.m_server_name;
			last_dev_type = data.m_dev_type;
		}
		else {
			lastDevice_name = dev_data.m_dev_name;
			lastServer_name = dev_data.m_server_name;
			last_dev_type = dev_data.m_dev_type;
		}
		myDataBase.close();
		int connection_times = MAX_WAIT_COUNT;
		int connection_status = 0;
		// Polls once per second for up to 90 seconds while this thread blocks; IP cameras skip the
		// wait entirely. connection_times stays above zero only if the device connected before the
		// limit.
		while((MapCtrl.IsDeviceConnected(dev_data.m_dev_name)==0) && (connection_times>0) && !exitView && !isIPCam) {
			connection_status = (int) MapCtrl.IsERROR(dev_data.m_dev_name);
			if (connection_status != 0 || exitView)
				break;
			else
				connection_times --;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}

		 boolean isDVRsupport = MapCtrl.IsDeviceSupportRtsp(dev_data.m_dev_name);
		 Log.i("DeviceView", "Variable get isSysInfo_IPCam");
		 boolean isIPCamera = MapCtrl.isSysInfo_IPCAM(dev_data.m_dev_name);
		 // A device whose system info reports an IP camera, but whose stored type is not IPCAM, is
		 // treated as a failed connection and raises the 98765 alert.
		 if (!isIPCam && isIPCamera)
			connection_status = 1;
		 if (exitView)
			 return;

		 if (connection_status != 0 && !isIPCam) {
			 alertHandler.sendMessage(alertHandler.obtainMessage(MSG_DEVICE_FAIL, dev_data.m_dev_name));
			 stopAnimating.sendMessage(stopAnimating.obtainMessage());
		 }
		 else {
				if ((connection_times > 0) && (MapCtrl.IsDeviceConnected(dev_data.m_dev_name) != 0 || isIPCam) )
				{
					//Control Connect ok!
					if (!isIPCam) {
						if (isMultipleDevice) {
							//Acquisition control parameters
							MapCtrl.getAuthAndSystem(dev_data.m_dev_name);
							MapCtrl.getNetworkEx(dev_data.m_dev_name);
							// Slot of the first view on the current page, e.g. page 2 of a 4-way
							// split gives slot 8; only that device's camera list is fetched.
							int index_of_current_pip = splitPageNumber * currentSplitViewCount;
							String current_dev_name = null;
							if (currentDevices != null && currentDevices[index_of_current_pip] != null)
								current_dev_name = currentDevices[index_of_current_pip].dev_name;
							if (current_dev_name != null && current_dev_name.equals(dev_data.m_dev_name))
								MapCtrl.getCameras(dev_data.m_dev_name);

							//only connected device call this api
							if (MapCtrl.IsDeviceConnected(dev_data.m_dev_name) > 0 && !exitView) {
								/**
								 * Update the Audio input
								 */
								if (is_sendAudio)
									MapCtrl.SetAudioInput(dev_data.m_dev_name, !is_sendAudio);
								MapCtrl.SetAudioInput(dev_data.m_dev_name, is_sendAudio);
							}
						}
						else {
							MapCtrl.getAuthAndSystem(dev_data.m_dev_name);
							MapCtrl.getCameras(dev_data.m_dev_name);
							MapCtrl.getNetworkEx(dev_data.m_dev_name);
						}
						/**
						 * Send Push Alarm
						 */
						if (!"CMS Server".equals(dev_data.m_dev_type)) {
							Reg_AlarmNotify_Param notify_param = ActivityCommonAction.createReg_AlarmNotify_Param(this, null);
							notify_param.dvr_name = dev_data.m_dev_name;
							notify_param.dvr_url = ActivityCommonAction.getDVRIPaddress(dev_data);
							notify_param.control_port = (short)ActivityCommonAction.getDVRCtrlPort(dev_data);
							MapCtrl.SendGetAlarmNotifyStatusMsg (dev_data.m_dev_name, notify_param);
						}

						MapCtrl.setNotifyDisconnectDVR_handler(dev_data.m_dev_name, notifyDVR_disconnectedHandler); //Set if the DVR System Exit
						MapCtrl.setReconnectSuccess_handler(dev_data.m_dev_name, reconnectSuccessHandler);
					}
				 if ("DVR".equals(dev_data.m_dev_type) || "IPCAM".equals(dev_data.m_dev_type)) {
					 if (isMultipleDevice)
						 UpdateDevicePickerforMD.sendMessage(UpdateDevicePickerforMD.obtainMessage());
					 else {
						 allCountries = UpdatePickerListNameforSingleDevice(allCountries, dvr_Btn_title, dev_data.m_dev_type);
						 applyPickerList.sendMessage(applyPickerList.obtainMessage(1, dev_data));
					 }
				 }
				 //Wait for Data connect!
				 if(isDVRsupport || isIPCam)
				 {
					 if (isIPCam || "IPCAM".equals(m_device_data.m_dev_type)) {
						 Log.i("DeviceView", "Disconnect from Device View");
						 MapCtrl.DisconnectDevice(dev_data.m_dev_name);
					 }
					 // The handler messages are posted from a new thread, so this method returns
					 // without waiting for them.
					 new Thread() {
							public void run() {
								waitCtrlPortOver.sendMessage(
									waitCtrlPortOver.obtainMessage(0, dev_data) );
								stopAnimating.sendMessage( stopAnimating.obtainMessage() );
							}
					 }.start();
				 }
				 else
				 {
						 new Thread() {
								public void run() {
									WAIT(dev_data);
									stopAnimating.sendMessage( stopAnimating.obtainMessage() );
								}
						}.start();
				 }
				}
				else
				{
					// The data connection is closed before the failure alert is raised.
					MapCtrl.ConnectToDevice(dev_data.m_dev_name, false, false); //disconnect the Data connect first
					// Control Connect fail!
					alertHandler.sendMessage(alertHandler.obtainMessage(MSG_DEVICE_FAIL, dev_data.m_dev_name));
					stopAnimating.sendMessage( stopAnimating.obtainMessage() );

				}
		 }
	}

	private void WAIT_Data(String dev_name, Rtsp_PB pbType, int eventIndex, long ch_bits) {
			int connection_times = MAX_WAIT_COUNT;
			int poll_times = 90;
			int status = 0;
			// Blocks up to 90 one-second polls until the connection state reaches 3, so this must
			// not run on the UI thread; a nonzero error code or exitView ends the wait early.
			while((MapCtrl.IsDeviceConnected(dev_name)!=3) && (connection_times>0) && !exitView) {
				status = (int) MapCtrl.IsERROR(dev_name);
				if (status != 0 || exitView)
					break;
				else
					connection_times--;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			MapCtrl.sendPollStatus(dev_name); //Ask and response certification issue.
			// Authentication is polled every 100 ms up to 90 times, about 9 seconds, before it
			// counts as a timeout.
			while( (MapCtrl.getIsPollStatus(dev_name)!=true) && (poll_times>0) && !exitView ) {
				poll_times--;
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			if (exitView)
				return;
			// Only a positive error code counts as a data-socket failure here; a zero or negative
			// status falls through to the poll-timeout check.
			if (status > 0) { //data socket connected fail
				alertHandler.sendMessage(alertHandler.obtainMessage(MSG_DEVICE_FAIL, dev_name));
				new Thread() {
					public void run() {
						stopAnimating.sendMessage( stopAnimating.obtainMessage() );
					}
				}.start();
			}
			else {
				if ((poll_times<=0) || (MapCtrl.IsDeviceConnected(dev_name)==0)) //Poll authentication status timeout
				{
					alertHandler.sendMessage(alertHandler.obtainMessage(MSG_DEVICE_FAIL, dev_name));
					new Thread() {
						public void run() {
							stopAnimating.sendMessage( stopAnimating.obtainMessage() );
						}
					}.start();
				}
				else
				{
					try {
						Thread.sleep(1);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}

					// Message what codes tell waitDataPortOver the playback kind: MSG_RTSP_SBE_PB_TYPE
					// carries the event index in arg1, MSG_RTSP_SBT_PB_TYPE carries Rtsp_SbT_Data, and
					// MSG_RTSP_PUSHALARM_PB_TYPE carries the type only.
					if (pbType == Rtsp_PB.SbE) {
						waitDataPortOver.sendMessage( waitDataPortOver.obtainMessage(MSG_RTSP_SBE_PB_TYPE, eventIndex, 0, pbType) );
					}
					else if (pbType == Rtsp_PB.SbT) {
						// Split the 64-bit channel mask into low and high 32 bits
						Rtsp_SbT_Data data = new Rtsp_SbT_Data();
						data.dev_name = dev_name;
						data.pbType = pbType;
						// The 64-bit mask travels as two 32-bit halves, e.g. 0x0000000300000005
						// gives sbt_ch_bits 5 and sbt_ch_bits32 3; the mask after the shift keeps
						// sign bits out of the high half.
						data.sbt_ch_bits = ch_bits & 0xffffffffL;
						data.sbt_ch_bits32 = (ch_bits >> 32) & 0xffffffffL;
						waitDataPortOver.sendMessage( waitDataPortOver.obtainMessage(MSG_RTSP_SBT_PB_TYPE, data) );
					}
					else if (pbType == Rtsp_PB.PushAlarm) {
						waitDataPortOver.sendMessage( waitDataPortOver.obtainMessage(MSG_RTSP_PUSHALARM_PB_TYPE, pbType) );
					}
					stopAnimating.sendMessage( stopAnimating.obtainMessage() );
				}
			}
		}

	/**
	 * Message payload for the SbT playback request, carrying the low and high halves of the
	 * channel mask.
	 */
	class Rtsp_SbT_Data {
		String dev_name = "";
		Rtsp_PB pbType;
		long sbt_ch_bits = 0;
		long sbt_ch_bits32 = 0;
	}

	private void WAIT(DeviceData m_device_data_thread){
		// 檢查是否連線到Device
		int error_type=0;
		int seconds;
		String m_dev_name = m_device_data_thread.m_dev_name;
		DataBase dbTemp = new DataBase(this);
		// This is used only for "DVR/CMS Server" devices, whose alarm URL is taken from the parent
		// server.
		DeviceData cms_deviceDate = dbTemp.getDeviceData(dbTemp.getDeviceIndexByName(m_device_data_thread.m_server_name));
		// The timeout is 130 seconds with a QR code string and 90 without. A CMS Server always
		// gets 110.
		if(!m_device_data_thread.m_qrcode_string.equals(""))
			seconds = MAX_WAIT_COUNT + MAX_P2P_QUERY_START_WAIT_COUNT;
		else
			seconds = MAX_WAIT_COUNT;
		if(m_device_data_thread.m_dev_type.equals("CMS Server"))
			seconds = 110;
		MapCtrl.setAudioBroadcastEject_handler(m_dev_name, audioBroadcastEjectHandler);
		if(isMultipleDevice&&MapCtrl.IsDeviceConnected(m_dev_name)>0){
			error_type = (int)MapCtrl.IsERROR(m_dev_name);
		}

		if(isMultipleDevice){
			// Row 0 of the device table holds the multiple-device entry.
			DeviceData checkMultipleDeviceData = dbTemp.getDeviceData(0);
			lastDevice_name = checkMultipleDeviceData.m_dev_name;
			lastServer_name = checkMultipleDeviceData.m_server_name;
			   last_dev_type = checkMultipleDeviceData.m_dev_type;
		}else {
			lastDevice_name = m_device_data_thread.m_dev_name;
			lastServer_name = m_device_data_thread.m_server_name;
			last_dev_type = m_device_data_thread.m_dev_type;
		}
		dbTemp.close();
		// Polls once a second until the state is 3, an error is reported, the time runs out, or
		// the view exits.
		while( MapCtrl.IsDeviceConnected(m_dev_name)!= 3 && (seconds>0) && !exitView){
			error_type = (int)MapCtrl.IsERROR(m_dev_name);
			if(error_type != 0) break;
			if(exitView) break;
			seconds--;
			try{
				Thread.sleep(1000);
			}catch(InterruptedException e){
				e.printStackTrace();
			}
		};
		//#取出error
		if(MapCtrl.IsDeviceConnected(m_dev_name)>0){
			error_type = (int)MapCtrl.IsERROR(m_dev_name);
		}

		// For device types other than the two server types, the device must be a DVR exactly when
		// the type is "DVR". A mismatch is reported as error 1.
		if(!"CMS Server".equals(m_device_data_thread.m_dev_type)&&!"DVR/CMS Server".equals(m_device_data_thread.m_dev_type)){
			Log.i("DeviceView","Call is_SysInfo_IPCam ");
			boolean is_ipcam_flag = !"DVR".equals(m_device_data_thread.m_dev_type);
			if(is_ipcam_flag!=MapCtrl.isSysInfo_IPCAM(m_device_data_thread.m_dev_name)){
				Log.i("DeviceView","Call is_SysInfo_IPCam And Set Error");
				error_type=1;
			}
		}

		if(exitView){
			return;
		}

		if( error_type!=0){
			// Code 98765 carries the error type in arg1 and the device name in obj. Code 98761
			// stops the waiting animation.
			alertHandler.sendMessage( alertHandler.obtainMessage(MSG_DEVICE_FAIL,error_type,0,m_dev_name));
			stopAnimating.sendMessage(stopAnimating.obtainMessage(MSG_NOT_CONNECT_STOP));
		}else{
			// A connection that reaches state 3 only after the counter hits 0 still takes the
			// disconnect path below.
			if(seconds>0 && MapCtrl.IsDeviceConnected(m_dev_name)!= 0)
			{


				// 檢查是否能用
				if(!(m_device_data_thread.m_dev_type.equals("CMS Server"))) // 不是CMS Server
				{
					MapCtrl.sendPollStatus(m_dev_name);
					// seconds is reused as a tick counter. If the poll status never arrives it
					// ends at 0, and the check at 191 then reports an alert. For a CMS Server this
					// loop is skipped, so the value left over from the first wait is kept.
					seconds=90; // 等待 9 秒
					while(!MapCtrl.getIsPollStatus(m_dev_name) && seconds>0 && !exitView)
					{
						seconds--;
						try{ Thread.sleep(100); }
						catch(InterruptedException e){ e.printStackTrace(); }
					}; // 等待IsPollStatus
				}
				if(exitView){
					return;
				}

				if(error_type > 0){  //# 有Error
					alertHandler.sendMessage( alertHandler.obtainMessage(MSG_DEVICE_FAIL, error_type, 0, m_dev_name));
					new Thread() {
						@Override
						public void run() {
							stopAnimating.sendMessage(stopAnimating.obtainMessage(MSG_NOT_CONNECT_STOP));
						};
					}.start();
				}else{
					if( seconds>0 && MapCtrl.IsDeviceConnected(m_dev_name)!= 0)
					{
						try{ Thread.sleep(1); }
						catch(InterruptedException e){ e.printStackTrace(); }

						//連線成功
						if(isMultipleDevice){
							MapCtrl.getAuthAndSystem(m_dev_name);
							MapCtrl.getNetworkEx(m_dev_name);
							// This is the first slot of the current page, e.g. page 2 with 4 views
							// gives index 8. Cameras are fetched only when that slot belongs to
							// this device.
							int ch_id = splitPageNumber*currentSplitViewCount;
							String tmp =null;
							if(currentDevices!=null && currentDevices[ch_id]!=null)
								tmp = currentDevices[ch_id].dev_name;

							if(tmp!=null && tmp.equals(m_dev_name))
								MapCtrl.getCameras(m_dev_name);

							if(MapCtrl.IsDeviceConnected(m_dev_name)>0 && !exitView){
								// When audio is being sent, input is switched off before it is
								// switched on again. Otherwise it is just set to off.
								if(is_sendAudio){
									MapCtrl.SetAudioInput(m_dev_name,false);
								}
								MapCtrl.SetAudioInput(m_dev_name, is_sendAudio);
							}
						}else{
							MapCtrl.getAuthAndSystem(m_dev_name);
							MapCtrl.getCameras(m_dev_name);
							MapCtrl.getNetworkEx(m_dev_name);
						}
						if(!"CMS Server".equals(m_device_data_thread.m_dev_type)){
							Reg_AlarmNotify_Param mReg_AlarmNotify_Param = ActivityCommonAction.createReg_AlarmNotify_Param(this, null);
							mReg_AlarmNotify_Param.dvr_name = m_dev_name;
							if("DVR/CMS Server".equals(m_device_data_thread.m_dev_type)){
								mReg_AlarmNotify_Param.dvr_url = cms_deviceDate.m_ip_addr;
								mReg_AlarmNotify_Param.control_port = (short)m_device_data_thread.m_ctrl_port;
							}else{
								mReg_AlarmNotify_Param.dvr_url = ActivityCommonAction.getDVRIPaddress(m_device_data_thread);
								mReg_AlarmNotify_Param.control_port = (short)ActivityCommonAction.getDVRCtrlPort(m_device_data_thread);
							}

							MapCtrl.SendGetAlarmNotifyStatusMsg(m_dev_name, mReg_AlarmNotify_Param);
						}
						MapCtrl.setNotifyDisconnectDVR_handler(m_dev_name, notifyDVR_disconnectedHandler);
						MapCtrl.setReconnectSuccess_handler(m_dev_name, reconnectSuccessHandler);

						if("CMS Server".equals(m_device_data_thread.m_dev_type)){
							MapCtrl.setServerDeviceChangeNotifyHandler(m_dev_name, ServerDeviceChangeNotify);
							if(!isMultipleDevice){
								allCountries = UpdatePickerListNameforSingleDevice(allCountries,m_dev_name,m_device_data_thread.m_dev_type);
								ArrayList<VtServerDevTag> server_info = MapCtrl.getServerChildList(m_dev_name);
								if(server_info != null && server_info.size() > 0){
									DeviceData mTemp = CreateChildDeviceData(m_dev_name, getDeviceContent(new String(MapCtrl.getServerChildList(m_dev_name).get(0).dev_name)));
									ConnectCMS_Child.sendMessage(ConnectCMS_Child.obtainMessage(0, mTemp));
								}
							}else{
								ConnectMD_OneCMSServer_Children(m_device_data_thread);
								UpdateDevicePickerforMD.sendMessage(UpdateDevicePickerforMD.obtainMessage());
							}
						}else if("DVR".equals(m_device_data_thread.m_dev_type)){
							if(isMultipleDevice){
								UpdateDevicePickerforMD.sendMessage(UpdateDevicePickerforMD.obtainMessage());
							}else{
								allCountries = UpdatePickerListNameforSingleDevice(allCountries,m_dev_name,m_device_data_thread.m_dev_type);
								applyPickerList.sendMessage(applyPickerList.obtainMessage(1,m_device_data_thread));
							}
						}else if("DVR/CMS Server".equals(m_device_data_thread.m_dev_type) && !isMultipleDevice){
							allCountries = UpdatePickerListNameforSingleDevice(allCountries,m_device_data_thread.m_server_name,"CMS Server");
							applyPickerList.sendMessage(applyPickerList.obtainMessage(0,m_device_data_thread));
						}
						if(isMultipleDevice && m_is_SbT_MD){
							// The current page covers slots track_page up to final_page, not
							// including final_page. For example, 4 views on page 1 gives slots 4
							// to 7.
							int track_page = currentSplitViewCount*splitPageNumber;
							int final_page = currentSplitViewCount+track_page;
							ArrayList<String> channelList = new ArrayList<String>();
							int low_mask=0;
							int high_mask=0;
							// Builds the channel masks from the page's slots: channel 3 sets bit 3
							// of low_mask (8), channel 35 sets bit 3 of high_mask (8). channelList
							// skips repeated channels, so each bit is added once and += works like
							// |=. Every slot on the page must be non-null here.
							for(int i = track_page; i < final_page; i++)
								if(currentDevices[i].dev_name.equals(m_dev_name)){
									String currentCH = new String(String.valueOf(currentDevices[i].ch));
									if(!channelList.contains(currentCH)){
										channelList.add(currentCH);
										if(currentDevices[i].ch<32)
											low_mask += (1<<currentDevices[i].ch);
										else
											high_mask += (1<<(currentDevices[i].ch-32));
									}
								}
							m_openPBResult=MapCtrl.PlaybackOpenByTime(m_dev_name, low_mask, high_mask, (byte)15, (short)m_year, (short)m_month, (short)m_day, (short)m_hour, (short)m_minute, (short)m_second, m_stream_type);
							m_sendPBResult = MapCtrl.SetPlaybackCmd(m_dev_name, PB_ENUM.PB_PLAY.get_value(), (short)0, (short)0);

							channelList.clear();
							// Clears exitView so the check below does not abort the playback that
							// was just started.
							exitView = false;
							stopUpdateView = false;
						}

						if(exitView){
							return;
						}

						// WaitOver starts decoding and refreshes the channels. Code 98762 with the
						// device name then marks the connection as done.
						waitOver.sendMessage(waitOver.obtainMessage());
						stopAnimating.sendMessage(stopAnimating.obtainMessage(MSG_CONNECT_STOP, m_dev_name));
						if(!isMultipleDevice){
							playAlarmNotifyHandler.sendMessage(playAlarmNotifyHandler.obtainMessage());
						}

						return ;
					}else{
						alertHandler.sendMessage( alertHandler.obtainMessage(MSG_DEVICE_FAIL, error_type, 0, m_dev_name));
						new Thread() {
							@Override
							public void run() {
								stopAnimating.sendMessage(stopAnimating.obtainMessage(MSG_NOT_CONNECT_STOP));
							};
						}.start();
					}

				}
			}else{
				// Times out, or the connection state is 0: disconnect first, then report.
				MapCtrl.ConnectToDevice(m_dev_name, false,false);//disconnect
				alertHandler.sendMessage( alertHandler.obtainMessage(MSG_DEVICE_FAIL, error_type, 0, m_dev_name));
				stopAnimating.sendMessage(stopAnimating.obtainMessage(MSG_NOT_CONNECT_STOP));
			}
		}
	}

	private void setMD_dbTable() {
		DataBase dbTemp = new DataBase(this);
		boolean m_have_data = dbTemp.getMultipleDeviceData(0).m_have_data;
		// Seeds database row 0 from device 1 when there is no multiple-device data yet, or when
		// every name in the group is empty.
		if(!m_have_data||dbTemp.IsAllDeviceNameEmptyForMDG(m_group_id)){
			DeviceData checkMultipleDeviceData = dbTemp.getDeviceData(0);
			DeviceData dbDeviceData = dbTemp.getDeviceData(1);
			dbTemp.copySingleDeviceData(dbDeviceData, checkMultipleDeviceData);
			dbTemp.insertObject(0, checkMultipleDeviceData.m_dev_type, checkMultipleDeviceData.m_dev_name, "", String.valueOf(checkMultipleDeviceData.m_ctrl_port),
					String.valueOf(checkMultipleDeviceData.m_data_port), checkMultipleDeviceData.m_username, checkMultipleDeviceData.m_password, "N",
					checkMultipleDeviceData.m_video_stream, "64", ActivityCommonAction.STR_DEFAULT_VIEWS[1], checkMultipleDeviceData.m_server_name,
					checkMultipleDeviceData.m_rtsp?"Y":"N", String.valueOf(checkMultipleDeviceData.m_rtsp_port),
					checkMultipleDeviceData.m_ipcam_model, String.valueOf(checkMultipleDeviceData.m_onvif_port),"",checkMultipleDeviceData.m_mirror_64ch_string);
			{
				if(dbTemp.GetMultipleDevicesGroupCount(m_group_id)==0){
					// Creates 75 slots, four per page: slots 0 to 3 are on page 0 and slot 74 is
					// on page 18.
					for(int i = 0 ; i < MAX_VW ; i++)
						dbTemp.addMultipleDeviceGroupObject(String.valueOf(m_group_id), ActivityCommonAction.STR_DEFAULT_VIEWS[1], String.valueOf(i/4),
								dbDeviceData.m_dev_name, String.valueOf(i), String.valueOf(i),
								dbDeviceData.m_server_name, dbDeviceData.m_dev_type, dbDeviceData.m_rtsp?"Y":"N");
				}else
				{
					dbTemp.UpdateMDG_DeviceNameByDVR_Name(m_group_id, "", dbDeviceData.m_dev_name,
							dbDeviceData.m_server_name, dbDeviceData.m_dev_type, dbDeviceData.m_rtsp?"Y":"N");
					dbTemp.UpdateMultipleDeviceGroupAllCH(m_group_id);
				}

			}
		}else{
			// Existing data always uses group 0. Slot 0 decides which device is copied into row 0,
			// found by its CMS server name for "DVR/CMS Server" entries. Nothing is copied when no
			// index is found.
			m_group_id = 0;
			dbTemp.UpdateEmptyDeviceNameForMDG(m_group_id);
			MultipleDeviceGroupData checkMDGData = dbTemp.getMultipleDeviceGroupDataByPos(m_group_id, 0);
			int dvr_pos;
			if("DVR/CMS Server".equals(checkMDGData.m_dev_type)){
				dvr_pos = dbTemp.getDeviceIndexByName(checkMDGData.m_cms_server_name);
			}else{
				dvr_pos = dbTemp.getDeviceIndexByName(checkMDGData.m_dev_name);
			}
			if(dvr_pos!=-1){
				DeviceData no_Server_DeviceData = dbTemp.getDeviceData(0);
				dbTemp.copySingleDeviceData(dbTemp.getDeviceData(dvr_pos), no_Server_DeviceData);
				dbTemp.insertObject(0, no_Server_DeviceData.m_dev_type, no_Server_DeviceData.m_dev_name, "", String.valueOf(no_Server_DeviceData.m_ctrl_port),
						String.valueOf(no_Server_DeviceData.m_data_port), no_Server_DeviceData.m_username, no_Server_DeviceData.m_password,
						no_Server_DeviceData.m_is_default_DVR==1?"Y":"N",
								no_Server_DeviceData.m_video_stream, "64", ActivityCommonAction.STR_DEFAULT_VIEWS[1], no_Server_DeviceData.m_server_name,
								no_Server_DeviceData.m_rtsp?"Y":"N", String.valueOf(no_Server_DeviceData.m_rtsp_port),
								no_Server_DeviceData.m_ipcam_model, String.valueOf(no_Server_DeviceData.m_onvif_port),"",no_Server_DeviceData.m_mirror_64ch_string);
			}
		}
		dbTemp.insertMultipleDeviceObject(m_group_id, String.valueOf(m_group_id), "Y");
		dbTemp.close();
	}

	private void reConnect(final DeviceData thisDevice) {
		lastViewFromTouch = false;
		nowSelectCh=-1;
		// Stops running waits and view updates before the device is switched. Both the channel
		// selection and the focus are cleared to -1.
		exitView = true;
		stopUpdateView = true;
		m_device_data=thisDevice;
		m_is_MD_to_1D=false;
		m_is_SbT_MD=false;
		lastFocusPos = -1;
		if(isMultipleDevice){
			setMD_dbTable();
			resetDefaultLastDeviceInfo();
			currentDevices=getDevicesArray(currentDevices);
			recordLastDeviceInfoByPos(0);
			showSplitForMultipleDevice(0, m_default_view,-1);
		}else{
			setMainBarBtnState(thisDevice.m_dev_type);
			setMainBarBtnStateForRTSPDVR(thisDevice.m_dev_name,thisDevice.m_dev_type,thisDevice.m_rtsp);
			showSplit(0, m_default_view);
		}
		checkCh();
		// In multiple-device mode only the labels of the 75 slots are cleared. The images are
		// kept.
		for(int i = 0 ; i < MAX_VW ; i++){
			if(!isMultipleDevice)
				objArrayView[i].img.setImageBitmap( ImgCH_Bitmap[i]);
			objArrayView[i].text.setText("");
		}
		m_gpsTextView.setText("");

		// A "Custom/Multiple" entry gets no connect thread.
		if(!thisDevice.m_dev_name.equals("Custom/Multiple")){
			new Thread() {
				@Override
				public void run() {
					try { sleep(2000); } catch (InterruptedException e) { e.printStackTrace(); }
					String StreamType;
					try{
						// Any stream other than "Record", including one whose read throws, is
						// treated as "Extra".
						if( thisDevice.m_video_stream.equals("Record") ){ StreamType = thisDevice.m_video_stream; }
						else{ StreamType = "Extra"; }
					}catch(Exception e){ StreamType = "Extra"; }
					// Connection flags: 0x1 auto connect, 0x2 CMS Server, 0x4 DVR/CMS Server, 0x8
					// Extra stream, 0x10 RTSP. For example, a DVR with auto connect and the Extra
					// stream gives 0x9.
					short flags=0;
					if(thisDevice.m_auto_connnect){ flags |= 0x1;}
					String devType=thisDevice.m_dev_type;
					if("CMS Server".equals(devType)) flags |=0x2;
					if("DVR/CMS Server".equals(devType)) flags |=0x4;
					if("DVR".equals(devType)) flags |=0x0;
					if(StreamType.equals("Extra")) flags |=0x8;
					if(thisDevice.m_rtsp){ flags |= 0x10;}
					viewDidLoad();
					// IP camera types skip setting attributes and connecting, but the reconnect
					// message is still posted.
					if(!isIPCAM_Device(thisDevice.m_dev_type)){
						MapCtrl.SetDeviceAttr(thisDevice.m_dev_name, thisDevice.m_ip_addr, thisDevice.m_ctrl_port,
									 thisDevice.m_data_port, thisDevice.m_username,
									 thisDevice.m_password,(short)0, flags, thisDevice.m_qrcode_string);

						if(thisDevice.m_rtsp && m_rtsp_pushAlarmReconnet){
							MapCtrl.SetRtspPlaybackFlag(thisDevice.m_dev_name, true);
						}

						MapCtrl.ConnectToDevice(thisDevice.m_dev_name, true, true);
						try {
						sleep(1);  } catch (InterruptedException e) { e.printStackTrace(); }
					}
					reConnectHandler.sendMessage(reConnectHandler.obtainMessage(0, thisDevice));
				}
			}.start();
		}
		if(isMultipleDevice){
			stopUpdateView = false;
			viewDidLoad();
			checkCh();
			setMirrorView("0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0");
			// Calling run() executes on the current thread; no new thread is started.
			ConnectMultipleDevice_Thread.run();
		}

	}

	void showDateTime(){
		isPlaying_ON = false;
	}

	/**
	 * The explicit values are what MapCtrl.setPlaybackFlags receives. Changing a value changes the
	 * flag that gets set, but reordering the constants does not.
	 * <p>
	 * These values are the flag IDs passed to MapCtrl.setPlaybackFlags.
	 * <p>
	 * Flag ids are passed to MapCtrl.setPlaybackFlags as ints. The values are explicit, so
	 * reordering the constants does not change them.
	 * <p>
	 * The ids are sent as the flag index to MapCtrl.setPlaybackFlags.
	 */
	public enum PB_FLAG_ID_ENUM {
		IS_PB_NORMAL_PLAY(0),
		IS_PB_CLR_TIME_QUEUE(1);

		private int PbIdValue;

		PB_FLAG_ID_ENUM(int val) {
			PbIdValue = val;
		}

		public int get_value() {
			return PbIdValue;
		}
	}

	private void back_Btn_Function() {
		// These flags are set before any teardown so that later checks see the view as closing.
		m_back_btn_press = true;

		nowSelectCh = -1;
		exitView = true;
		stopUpdateView = true;
		if (isLocalPB) {
			DeviceView.this.sendPlayBackcmd(5, "Playback");
		}
		m_isUIActive = false;
		if (isPlayBack) {
			playback_Stop_Btn_Function();
		}
		if (is_sendAudio) {
			if (isMultipleDevice) {
				SetALLMultipleDeviceAudioInput(false);
			} else {
				MapCtrl.SetAudioInput(dvr_Btn_title, false);
			}
			MapCtrl.setAudioBroadcast(false);
		}
		startAnimating.sendMessage(startAnimating.obtainMessage());
		resetZoomParameter();


		MapCtrl.UpdateAllChs();
		resetObjViewParameter();
		closeALLRTSPLiveCH();
		ONVIFDeviceProfileList.removeDeviceProfilesData();
		if (is_recvAudio) {
			closeALLRTSPLiveAudioCH();
			closeRtspLiveAudioForIPCAM();
			MapCtrl.CloseAllAudioOutput();
		}
		StunClientP2PList.clearAllStunClientData();
		// Disconnecting runs off the handler's thread. backBtnHandler is posted only after all
		// devices are released.
		new Thread() {
			public void run() {
				if (isMultipleDevice) {
					DisconnectMultipleDevice();
					MapCtrl.DisconnectDeviceAll();

					resetDefaultLastDeviceInfo();
				} else {
					// Handlers are detached before the device is disconnected, so the disconnect
					// is not reported back through them.
					MapCtrl.setNotifyDisconnectDVR_handler(dvr_Btn_title, null);
					MapCtrl.setReconnectSuccess_handler(dvr_Btn_title, null);
					MapCtrl.setAudioBroadcastEject_handler(dvr_Btn_title, null);
					DeviceContent dpContent = getDeviceContent(dvr_Btn_title);
					// For a "DVR/CMS Server" child, the playback flag is also reset on its server.
					// Both the child and its server are then disconnected and deleted.
					if ("DVR/CMS Server".equals(dpContent.dev_type))
						MapCtrl.setPlaybackFlags(dpContent.server_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), false);

					MapCtrl.setPlaybackFlags(dvr_Btn_title, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), false);
					if (m_dev_type.equals("DVR/CMS Server")) {
						MapCtrl.DisconnectDevice(dvr_Btn_title);
						MapCtrl.DisconnectDevice(getDeviceContent(dvr_Btn_title).server_name);

						MapCtrl.DeleteDeviceObj(dvr_Btn_title, true);
						MapCtrl.DeleteDeviceObj(getDeviceContent(dvr_Btn_title).server_name, true);
					} else {
						MapCtrl.DisconnectDevice(dvr_Btn_title);
						MapCtrl.DeleteDeviceObj(dvr_Btn_title, true);
					}

					// Leftover multiple-device state is torn down here too, even in single-device
					// mode.
					if (currentDevices != null) {
						DisconnectMultipleDevice();
						MapCtrl.DisconnectDeviceAll();

						resetDefaultLastDeviceInfo();
						closeMDALLRTSPLiveCH();
					}
					MapCtrl.setServerDeviceChangeNotifyHandler(dvr_Btn_title, null);
				}

				backBtnHandler.sendMessage(backBtnHandler.obtainMessage());
			}
		}.start();

	}

	private void freeUpdateVideoQueue() {
		if (m_videoUpdateQueue != null) {
			// Walks backwards so that remove(index) never shifts an entry that has not been
			// visited yet.
			for (int index = (m_videoUpdateQueue.size() - 1); index >= 0; --index) {
				ArrayBlockingQueue<FrameImgObj> tmpQueue = m_videoUpdateQueue.get(index);
				// take() is reached only while size() > 0, so it does not wait for new frames.
				// Frame fields are nulled as each frame is drained.
				while (tmpQueue != null && tmpQueue.size() > 0) {
					try {
						FrameImgObj tmpFrame = tmpQueue.take();
						tmpFrame.m_devName = null;
						tmpFrame.m_img = null;
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}
				}
				m_videoUpdateQueue.remove(index);
			}
			// A null queue list makes a second call a no-op.
			m_videoUpdateQueue = null;
		}
	}

	private void removeHandlerCallbackAndMessage() {
		// A null token removes every pending callback and message on each handler. Each handler
		// field must already be assigned, or this throws.
		frameUpdateHandler.removeCallbacksAndMessages(null);
		handler.removeCallbacksAndMessages(null);
		TimerViewHandler.removeCallbacksAndMessages(null);
		showAlarmNotifyMsgHandler.removeCallbacksAndMessages(null);
		retryPlayAlarmNotifyHandler.removeCallbacksAndMessages(null);
		playAlarmNotifyHandler.removeCallbacksAndMessages(null);
		autoClosePlaybackHandler.removeCallbacksAndMessages(null);
		startAnimating.removeCallbacksAndMessages(null);
		stopAnimating.removeCallbacksAndMessages(null);
		ConnectHandlerForMultipleDevice.removeCallbacksAndMessages(null);
		checkDecoderState_Handler.removeCallbacksAndMessages(null);
		changeObjPtr_Handler.removeCallbacksAndMessages(null);
		runSendOneDeviceInformation.removeCallbacksAndMessages(null);
		ChangePageSbT_Handler.removeCallbacksAndMessages(null);
		alertHandler.removeCallbacksAndMessages(null);
		waitCtrlPortOver.removeCallbacksAndMessages(null);
		waitDataPortOver.removeCallbacksAndMessages(null);
		waitOver.removeCallbacksAndMessages(null);
		audioBroadcastEjectHandler.removeCallbacksAndMessages(null);
		audioBroadcastShowAlertDlg_Handler.removeCallbacksAndMessages(null);
		notifyDVR_disconnectedHandler.removeCallbacksAndMessages(null);
		disconnectMultipleAlertHandler.removeCallbacksAndMessages(null);
		disconnectSingleAlertHandler.removeCallbacksAndMessages(null);
		reconnectSuccessHandler.removeCallbacksAndMessages(null);
		reConnectHandler.removeCallbacksAndMessages(null);
		labelTimerHandler.removeCallbacksAndMessages(null);
		gpsTextHandler.removeCallbacksAndMessages(null);
		stopPlaybackHandler.removeCallbacksAndMessages(null);
		dvrChangeHandler.removeCallbacksAndMessages(null);
		DisconnectMDHandler.removeCallbacksAndMessages(null);
		waitDevicePickerChangeName_Handler.removeCallbacksAndMessages(null);
		applyPickerList.removeCallbacksAndMessages(null);
		ConnectCMS_Child.removeCallbacksAndMessages(null);
		UpdateDevicePickerforMD.removeCallbacksAndMessages(null);
		ServerDeviceChangeNotify.removeCallbacksAndMessages(null);
	}

	/**
	 * Disconnects every slot and every server behind them. Does nothing when currentDevices is
	 * null.
	 */
	private void DisconnectMultipleDevice() {
		List<String> tmpList = new ArrayList<>();
		if (currentDevices != null) {
			for (int index = 0; index < MAX_VW; index++) {
				if (currentDevices != null) {
					// An empty cms_server marks a device that is connected directly rather than
					// through a server.
					if (currentDevices[index].cms_server.equals("")) {
						MapCtrl.setNotifyDisconnectDVR_handler(currentDevices[index].dev_name, null);
						MapCtrl.setReconnectSuccess_handler(currentDevices[index].dev_name, null);
						MapCtrl.setAudioBroadcastEject_handler(currentDevices[index].dev_name, null);
						if ("DVR/CMS Server".equals(currentDevices[index].dev_type))
							MapCtrl.setPlaybackFlags(currentDevices[index].cms_server, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), false);

						MapCtrl.setPlaybackFlags(currentDevices[index].dev_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), false);
						if (MapCtrl.IsDeviceConnected(currentDevices[index].dev_name) > 0) {
							MapCtrl.DisconnectDevice(currentDevices[index].dev_name);
							MapCtrl.DeleteDeviceObj(currentDevices[index].dev_name, true);
						}
					} else {
						// Devices behind a CMS server are not disconnected one by one. Each
						// distinct server is collected once and torn down with its children after
						// the loop. For example, three slots on server A and two on server B give
						// two teardown calls.
						if (!tmpList.contains(currentDevices[index].cms_server)) {
							tmpList.add(currentDevices[index].cms_server);
						}
					}
				}
			}
			for (int index = 0; index < tmpList.size(); index++) {
				disconnectCMS_ServerAndAllChildren(tmpList.get(index));
			}
		}
	}

	/**
	 * Disconnects every slot except the named device, then the "Custom/Multiple" entry.
	 */
	private void DisconnectMultipleDevice(String skip_dev_name) {
		// getDeviceContent must return an entry for skip_dev_name, since its fields are read
		// without a null check.
		DeviceContent dpContent = getDeviceContent(skip_dev_name);
		String dev_type = dpContent.dev_type;
		// Assumes currentDevices has at least 75 slots. Every slot except the one named
		// skip_dev_name is torn down, and the picked device keeps its connection.
		for (int index = 0; index < MAX_VW; index++) {
			if (currentDevices != null) {
				if (!skip_dev_name.equals(currentDevices[index].dev_name)) {
					if (MapCtrl.IsDeviceConnected(currentDevices[index].dev_name) > 0) {
						MapCtrl.setNotifyDisconnectDVR_handler(currentDevices[index].dev_name, null);
						MapCtrl.setReconnectSuccess_handler(currentDevices[index].dev_name, null);
						MapCtrl.setAudioBroadcastEject_handler(currentDevices[index].dev_name, null);
						if ("DVR/CMS Server".equals(currentDevices[index].dev_type))
							MapCtrl.setPlaybackFlags(currentDevices[index].cms_server, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), false);

						MapCtrl.setPlaybackFlags(currentDevices[index].dev_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), false);
						MapCtrl.DisconnectDevice(currentDevices[index].dev_name);
						MapCtrl.DeleteDeviceObj(currentDevices[index].dev_name, true);
					}
					// Servers are touched only when the picked device is a "DVR/CMS Server". A
					// slot on the same server as the picked device loses only its other connected
					// children, so the shared server link stays up. A slot on a different server
					// has that server torn down with all its children.
					if (dpContent.server_name.equals(currentDevices[index].cms_server) && "DVR/CMS Server".equals(dev_type)) {
						if (MapCtrl.IsDeviceConnected(currentDevices[index].cms_server) > 0) {
							ArrayList<VtServerDevTag> listArray = MapCtrl.getServerChildList(currentDevices[index].cms_server);
							if (listArray != null) {
								for (int j = 0; j < listArray.size(); ++j) {
									// The child name is copied into a new String before it is
									// compared and used.
									String child_name = new String(listArray.get(j).dev_name);
									if (MapCtrl.IsDeviceConnected(child_name) > 0) {
										if (!child_name.equals(skip_dev_name)) {
											MapCtrl.setNotifyDisconnectDVR_handler(child_name, null);
											MapCtrl.setReconnectSuccess_handler(child_name, null);
											MapCtrl.setAudioBroadcastEject_handler(child_name, null);
											MapCtrl.DisconnectDevice(child_name);
											MapCtrl.DeleteDeviceObj(child_name, true);
										}
									}
								}
							}
						}
					} else {
						if (!dpContent.server_name.equals(currentDevices[index].cms_server) && "DVR/CMS Server".equals(dev_type)) {
							disconnectCMS_ServerAndAllChildren(currentDevices[index].cms_server);
						}
					}
				}
			}
		}
		// The "Custom/Multiple" entry is handled apart from the slots, and only when the
		// connection state is exactly 1.
		if (MapCtrl.IsDeviceConnected("Custom/Multiple") == 1) {
			MapCtrl.DisconnectDevice("Custom/Multiple");
			MapCtrl.setNotifyDisconnectDVR_handler("Custom/Multiple", null);
			MapCtrl.setReconnectSuccess_handler("Custom/Multiple", null);
			MapCtrl.setAudioBroadcastEject_handler("Custom/Multiple", null);

			MapCtrl.setPlaybackFlags("Custom/Multiple", PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), false);
			MapCtrl.setServerDeviceChangeNotifyHandler("Custom/Multiple", null);
		}
	}

	private void resetDefaultLastDeviceInfo() {
		// Focus fields are reset only when currentDevices was set, so repeated calls change
		// nothing.
		if (currentDevices != null) {
			currentDevices = null;
			lastFocusPos = 0;
			lastFocusDvrName = "";
			lastFocusDvrIndex = 0;
			lastFocusDvrType = "";
			lastFocusServerName = "";
		}
	}

	private void dvr_Btn_Function(int index, String dp_name) {
		this.closeAllSubView();
		nowSelectDevice = index;
		// Nothing happens unless both the slot index and the name differ from the last pick.
		// lastSelectDevice is still updated below either way.
		if (lastSelectDevice != nowSelectDevice && !lastDevice_name.equals(dp_name)) {
			selectBarMode(TOOLBAR_NORMAL);
			if (!isPortrait) {
				// In landscape, the hidden controls are shown again, and the view timer restarts
				// after 1000 ms with a count of 4.
				viewTimeCount = 4;
				if (!this.FrameLayout01.isShown()) {
					setHiddenView(false);
					TimerViewHandler.postDelayed(resetTimerView_Delay, 1000);
				}
			}
			resetGoogleMapSetting();
			startAnimating.sendMessage(startAnimating.obtainMessage());
			H264Decoder.H264Thread_StopUpdate();
			resetZoomParameter();
			if (isPlayBack) {
				playback_Stop_Btn_Function();
			}
			if (is_sendAudio) {
				if (isMultipleDevice) {
					SetALLMultipleDeviceAudioInput(false);
					MapCtrl.setAudioBroadcast(false);
				} else {
					MapCtrl.SetAudioInput(dvr_Btn_title, false);
				}
			}
			m_is_SbE = false;
			m_is_SbT = false;
			m_is_pb_normal_play = false;

			resetObjViewParameter();
			DataBase db = new DataBase(this);

			DeviceContent now_dpContent = getDeviceContent(dp_name);

			DeviceData dev_data = null;
			// Plain devices come from the database by name. "DVR/CMS Server" children are built
			// from their server instead. dev_data is dereferenced below without a check, so one of
			// these must produce a device.
			if (!now_dpContent.dev_type.equals("DVR/CMS Server")) {
				dev_data = db.getDeviceData(db.getDeviceIndexByName(now_dpContent.dev_name));
			}

			if (now_dpContent.dev_type.equals("DVR/CMS Server")) {
				dev_data = CreateChildDeviceData(now_dpContent.server_name, now_dpContent);
			}
			// The database is closed before the threads start, because they use only dev_data.
			db.close();
			if (isMultipleDevice) {
				final DeviceData tmp_dev = dev_data;
				new Thread() {
					public void run() {
						closeALLRTSPLiveCH();
						// is_disconnecting is true only while the disconnect calls run.
						is_disconnecting = true;
						// isMultipleDevice still holds the previous mode at this point, because it
						// is switched only after both threads are started. So the teardown matches
						// what was connected before, not the newly picked entry.
						DisconnectMultipleDevice(tmp_dev.m_dev_name);
						is_disconnecting = false;
						// what 8 marks the multiple-device path and 9 the single-device path. arg1
						// carries the picked slot, and obj carries the new device data.
						DisconnectMDHandler.sendMessage(DisconnectMDHandler.obtainMessage(MSG_DISCONNECT_MULTIPLE_DEVICE, nowSelectDevice, 0, tmp_dev));

						if (is_recvAudio) {
							audioRecvFunctionHandler.sendMessage(audioRecvFunctionHandler.obtainMessage(0, 0, 0));
						}
					}
				}.start();
			} else {
				final DeviceData tmp_dev = dev_data;
				new Thread() {
					public void run() {
						closeRtspLiveVideo(lastDevice_name);
						is_disconnecting = true;
						MapCtrl.setNotifyDisconnectDVR_handler(dvr_Btn_title, null);
						MapCtrl.setReconnectSuccess_handler(dvr_Btn_title, null);
						MapCtrl.setAudioBroadcastEject_handler(dvr_Btn_title, null);
						DeviceContent dpContent = getDeviceContent(dvr_Btn_title);
						if ("DVR/CMS Server".equals(dpContent.dev_type))
							MapCtrl.setPlaybackFlags(dpContent.server_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);

						MapCtrl.setPlaybackFlags(dvr_Btn_title, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
						MapCtrl.DisconnectDevice(lastDevice_name);
						MapCtrl.DeleteDeviceObj(lastDevice_name, true);
						// The previous server is closed only if the previous device came through
						// one and the new device uses a different server. Switching between
						// children of one server keeps that server connected.
						if ((last_dev_type.equals("CMS Server") || last_dev_type.equals("DVR/CMS Server")) && !now_dpContent.server_name.equals(lastServer_name)) {
							disconnectCMS_ServerAndAllChildren(lastServer_name);
						}

						is_disconnecting = false;
						DisconnectMDHandler.sendMessage(DisconnectMDHandler.obtainMessage(MSG_DISCONNECT_SINGLE_DEVICE, nowSelectDevice, 0, tmp_dev));
					}
				}.start();
			}
			// Index 0 is the multiple-device entry, with group 0. Any other index is a single
			// device, with group -1.
			if (index == 0) {
				m_is_SbE_MD = false;
				isMultipleDevice = true;
				m_group_id = 0;
				m_dvr_url = "";
				m_qr_code = "";
			} else {
				m_is_SbE_MD = false;
				isMultipleDevice = false;
				m_group_id = -1;
			}
			dvr_Btn_title = dev_data.m_dev_name;
			m_dvr_url = ActivityCommonAction.getDVRIPaddress(dev_data);
			m_qr_code = dev_data.m_qrcode_string;
			m_dev_type = dev_data.m_dev_type;
			m_default_view = dev_data.m_default_view;
			m_number_of_cameras = dev_data.m_number_of_cameras;
			disableUIButton(m_number_of_cameras);
			m_is_rtsp = dev_data.m_rtsp;
			// A default view of -1 opens the map view and waits for the first GPS fix.
			if (dev_data.m_default_view == -1) {
				m_open_google_map = true;
				m_first_gps_data = true;
				m_googleMapObj.showWebView(true);
			}
		}
		lastSelectDevice = nowSelectDevice;
	}

	/**
	 * Opens one device from multi-device mode and starts event search playback on it. Decoder
	 * updates pause while slots are reset and resume before playback starts.
	 */
	private void dvr_Btn_Function_for_MD_SbE(int dev_index, String dev_name, int mCh, int eventid) {
		int index;
		DeviceData myDeviceData;

		closeAllSubView();

		nowSelectDevice = dev_index;
		startAnimating.sendMessage(startAnimating.obtainMessage());
		H264Decoder.H264Thread_StopUpdate();
		isMultipleDevice = false;
		DeviceContent mDecontent = getDeviceContent(dev_name);
		// CMS server children are built from server data; other devices come from the local
		// database by name.
		if(mDecontent.dev_type.equals("DVR/CMS Server"))
			myDeviceData = CreateChildDeviceData(mDecontent.server_name, mDecontent);
		else {
			DataBase base = new DataBase(this);
			index = base.getDeviceIndexByName(dev_name);
			myDeviceData = base.getDeviceData(index);
			base.close();
		}

		m_group_id = -1;

		dvr_Btn_title = myDeviceData.m_dev_name;
		m_dvr_url = ActivityCommonAction.getDVRIPaddress(myDeviceData);
		m_qr_code = myDeviceData.m_qrcode_string;
		m_dev_type = myDeviceData.m_dev_type;
		// The cached device fields are all overwritten here so later toolbar and checkCh calls use
		// the new device.
		m_default_view = myDeviceData.m_default_view;

		m_number_of_cameras = myDeviceData.m_number_of_cameras;


		disableUIButton(m_number_of_cameras);
		m_is_rtsp = myDeviceData.m_rtsp;
		m_device_data = myDeviceData;
		lastSelectDevice = nowSelectDevice;
		last_dev_type = mDecontent.dev_type;
		lastDevice_name = mDecontent.dev_name;
		lastServer_name = mDecontent.server_name;

		// Audio input goes off for every device in the mix, then is reapplied to this device only.
		SetALLMultipleDeviceAudioInput(false);
		MapCtrl.SetAudioInput(dev_name, is_sendAudio);

		setMainBarBtnState(m_dev_type);
		setMainBarBtnStateForRTSPDVR(dev_name, m_dev_type, m_is_rtsp);

		m_is_SbE = true;
		m_is_SbT = false;

		setMirrorView(myDeviceData.m_mirror_64ch_string);
		lastViewFromTouch = false;
		// -1 means no channel is selected.
		nowSelectCh = -1;

		// Each slot goes back to its placeholder bitmap; ImgCH_Bitmap needs at least 75 entries.
		for (int j = 0; j < MAX_VW; j++) {
			objArrayView[j].img.setImageBitmap(ImgCH_Bitmap[j]);
			objArrayView[j].text.setText("");
		}
		resetObjViewParameter();
		m_gpsTextView.setText("");

		H264Decoder.H264Thread_StartUpdate();

		playSearchByEventForMultipleDevice(mCh, eventid);


		stopAnimating.sendMessage(stopAnimating.obtainMessage(MSG_NOT_CONNECT_STOP));
		checkCh();

		// Cleared only after checkCh has run with the new device in place.
		m_is_SbE_MD = false;
		resetDefaultLastDeviceInfo();
	}

	/**
	 * Opens one channel of a device from multi-device mode in a single-split view. RTSP live
	 * channels close first so the old device's streams stop.
	 */
	private void dvr_Btn_Function_for_MD_SbT(int dev_index, String dev_name, int mCh) {
		int index;
		DeviceData myDeviceData;

		closeALLRTSPLiveCH();
		closeAllSubView();
		nowSelectDevice = dev_index;
		startAnimating.sendMessage(startAnimating.obtainMessage());
		H264Decoder.H264Thread_StopUpdate();

		DeviceContent deviceContent = getDeviceContent(dev_name);
		if(deviceContent.dev_type.equals("DVR/CMS Server"))
			myDeviceData = CreateChildDeviceData(deviceContent.server_name, deviceContent);
		else {
			DataBase base = new DataBase(this);
			index = base.getDeviceIndexByName(dev_name);
			myDeviceData = base.getDeviceData(index);
			base.close();
		}

		m_group_id = -1;

		dvr_Btn_title = myDeviceData.m_dev_name;
		m_dvr_url = ActivityCommonAction.getDVRIPaddress(myDeviceData);
		m_qr_code = myDeviceData.m_qrcode_string;
		m_dev_type = myDeviceData.m_dev_type;
		m_default_view = myDeviceData.m_default_view;
		m_number_of_cameras = myDeviceData.m_number_of_cameras;
		last_dev_type = deviceContent.dev_type;
		lastDevice_name = deviceContent.dev_name;
		lastServer_name = deviceContent.server_name;
		m_device_data = myDeviceData;

		m_is_rtsp = myDeviceData.m_rtsp;
		m_switchable = getRTSPSwitchable();

		lastSelectDevice = nowSelectDevice;

		// Page that holds mCh; with mCh 5 and a split count of 4 this is page 1. The split count
		// must be nonzero here.
		splitPageNumber = mCh / currentSplitViewCount;

		nowSelectCh = -1;
		for (int i = 0; i < MAX_VW; i++) {
			objArrayView[i].img.setImageBitmap(ImgCH_Bitmap[i]);
			objArrayView[i].text.setText("");
			// Only the target slot loses its map object, so checkCh can create a fresh one for the
			// new device if the slot is shown.
			if (i == mCh) {
				MapCtrl.DeleteObj(objArrayView[i].obj_ptr, false);
				objArrayView[i].obj_ptr = null;
				objArrayView[i].is_PTZ = false;
				objArrayView[i].is_Playback = false;
			}
		}

		m_gpsTextView.setText("");

		isMultipleDevice = false;
		disableUIButton(m_number_of_cameras);
		showSplit(0, 1);
		showCh(mCh, 0);

		nowFocusChannel = mCh;
		setMirrorView(myDeviceData.m_mirror_64ch_string);
		// 1L << mCh is a channel bitmask, e.g. channel 3 gives 0x8; mCh must be below 64 to get
		// its own bit.
		if (myDeviceData.m_rtsp && !isPlayBack)
			SendRTSPLiveCH_URLCmd(myDeviceData, 1L << mCh, m_rtsp_res, m_switchable, false, false);
		H264Decoder.H264Thread_StartUpdate();

		SetALLMultipleDeviceAudioInput(false);
		MapCtrl.SetAudioInput(dev_name, is_sendAudio);

		setMainBarBtnState(m_dev_type);
		setMainBarBtnStateForRTSPDVR(dev_name, m_dev_type, m_is_rtsp);
		stopAnimating.sendMessage(stopAnimating.obtainMessage(MSG_NOT_CONNECT_STOP));
		checkCh();
	}

	/**
	 * Brings slot visibility, map objects, PTZ flags, main channel and audio in line with each
	 * slot's is_Show flag. Callers set is_Show first.
	 */
	private void checkCh() {
		MapCtrl.setGoogleMapFlag(m_open_google_map);
		if (m_open_google_map) {
			for (int i = 0; i < MAX_VW; i++) {
				objArrayView[i].is_Show = false;
				objArrayView[i].img.setImageDrawable(null);
				objArrayView[i].img.setVisibility(View.INVISIBLE);
				objArrayView[i].text.setVisibility(View.INVISIBLE);
			}
		}

		// Audio output turns off for the old main channel before mainChannel is recomputed below.
		MapCtrl.SetAudioOutput(false, dvr_Btn_title, mainChannel);
		Log.e("DeviceView", "[checkCh] mainChannel=" + mainChannel);
		if (m_is_rtsp)
			closeRtspLiveVideo(dvr_Btn_title, mainChannel, true, false);

		int ptzCam = MapCtrl.getPtzCam(dvr_Btn_title);

		// Bitmaps are read under the lock; slots that aren't shown get their placeholder back and
		// are hidden.
		ImageCH_LOCK.lock();
		if (ImgCH_Bitmap != null) {
			for (int i = 0; i < MAX_VW; i++) {
				if (objArrayView[i].is_Show) {
					objArrayView[i].img.setVisibility(View.VISIBLE);
					objArrayView[i].text.setVisibility(View.VISIBLE);
				} else {
					objArrayView[i].img.setImageDrawable(null);
					if (ImgCH_Bitmap[i] != null)
						objArrayView[i].img.setImageBitmap(ImgCH_Bitmap[i]);
					objArrayView[i].img.setVisibility(View.INVISIBLE);
					objArrayView[i].text.setVisibility(View.INVISIBLE);
				}
			}
		}
		ImageCH_LOCK.unlock();

		// create map objects for newly shown channels
		for (int i = 0; i < MAX_VW; i++) {
			if (objArrayView[i].is_Show && objArrayView[i].obj_ptr == null) {
				if (isMultipleDevice) {
					// In multi-device mode slot i takes its device and channel from
					// currentDevices[i]; a slot with no entry gets no object.
					if (currentDevices != null && currentDevices[i] != null) {
						objArrayView[i].obj_ptr = MapCtrl.AddObj(objArrayView[i].obj_ptr,
								currentDevices[i].dev_name, (short) 101, (short) currentDevices[i].ch);
						MapCtrl.SetObjId(objArrayView[i].obj_ptr, (short) currentDevices[i].ch);
					}
				} else {
					objArrayView[i].obj_ptr = MapCtrl.AddObj(objArrayView[i].obj_ptr, dvr_Btn_title, (short) 101, (short) i);
					MapCtrl.SetObjId(objArrayView[i].obj_ptr, (short) i);
				}
				MapCtrl.SetObjPlayback(objArrayView[i].obj_ptr, isPlayBack);
				objArrayView[i].is_Playback = isPlayBack;
			}
		}

		// release map objects of hidden channels
		for (int i = 0; i < MAX_VW; i++) {
			// Hidden slots drop their object and PTZ and playback flags, so showing them again
			// creates a new object.
			if (!objArrayView[i].is_Show && objArrayView[i].obj_ptr != null) {
				System.out.println("deleteObj objArrayView" + i);
				MapCtrl.DeleteObj(objArrayView[i].obj_ptr, false);
				objArrayView[i].obj_ptr = null;
				objArrayView[i].is_PTZ = false;
				objArrayView[i].is_Playback = false;
				objArrayView[i].img.setVisibility(View.INVISIBLE);
				objArrayView[i].text.setVisibility(View.INVISIBLE);
			}
		}

		for (int i = 0; i < MAX_VW; i++) {
			if (objArrayView[i].is_Show && objArrayView[i].obj_ptr != null) {
				// Bit i of ptzCam marks slot i as PTZ, e.g. ptzCam 0x5 marks slots 0 and 2.
				if ((ptzCam >> i & 1) > 0) {
					objArrayView[i].obj_ptr.is_PTZ = true;
					objArrayView[i].is_PTZ = objArrayView[i].obj_ptr.is_PTZ;
				} else {
					objArrayView[i].obj_ptr.is_PTZ = false;
					objArrayView[i].is_PTZ = objArrayView[i].obj_ptr.is_PTZ;
					objArrayView[i].is_Playback = isPlayBack;
				}
			}
		}

		// The main channel is the first shown slot; if none is shown it keeps its previous value.
		for (int i = 0; i < MAX_VW; i++) {
			if (objArrayView[i].is_Show) {
				mainChannel = i;
				break;
			}
		}

		// The audio receive button is disabled and dimmed while the map is open.
		if (m_open_google_map) {
			audioRecv_Btn.setEnabled(false);
			audioRecv_Btn.setAlpha(70);
			if (!m_open_google_map) {
				audioRecv_Btn.setImageResource(R.drawable.btn_audiorec);
				is_recvAudio = false;
			}
		} else {
			audioRecv_Btn.setEnabled(true);
			audioRecv_Btn.setAlpha(255);
		}

		MapCtrl.UpdateAllChs();

		// restore audio output after the channels have been set up
		new Thread() {
			@Override
			public void run() {
				try {
					if (is_recvAudio) {
						sleep(2000L);
						if (currentSplitViewCount == 1 && !m_is_MD_to_1D) {
							MapCtrl.SetAudioOutput(is_recvAudio, dvr_Btn_title, mainChannel);
							if (m_is_rtsp && !isPlayBack) {
								if (isIPCAM_Device(m_dev_type))
									openRtspLiveAudioForIPCAM(m_device_data.m_dev_name, mainChannel, is_recvAudio);
								else
									SendRTSPLiveCH_URLCmd(m_device_data, mainChannel, m_rtsp_res, m_switchable, is_recvAudio, isPlayBack);
							}
						} else {
							audioRecvFunctionHandler.sendMessage(audioRecvFunctionHandler.obtainMessage(0, 1, 0));
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();

		check_tool_Bar();
	}

	/**
	 * Toggles the channel picker. It opens when both panels of the current orientation are hidden
	 * and closes otherwise.
	 */
	private void ch_Btn_Function() {
		Boolean hidden_flag;

		if (isPortrait) {
			if (chView.getVisibility() == View.INVISIBLE && chViewP2.getVisibility() == View.INVISIBLE)
				hidden_flag = true;
			else
				hidden_flag = false;
		} else {
			if (chViewLand.getVisibility() == View.INVISIBLE && chViewLandP2.getVisibility() == View.INVISIBLE)
				hidden_flag = true;
			else
				hidden_flag = false;
		}

		// Only landscape resets the view time count.
		if (!isPortrait)
			resetViewTimeCount();

		if (hidden_flag) {
			closeAllSubView();
			if (isMultipleDevice) {
				// pos_flag marks channels of the selected device that are on the current page.
				boolean pos_flag[] = new boolean[MAX_CH];
				String dvrItems;
				if (m_dvrItems == null)
					return;
				// An empty list or out-of-range selection returns with the picker still closed,
				// after closeAllSubView has already run.
				if (m_nowSelectDVR_index >= (m_dvrItems.length) || m_nowSelectDVR_index == -1)
					return;
				DeviceContent decontent = getDeviceContent(getDvrItem(m_nowSelectDVR_index));

				if (decontent == null || decontent.dev_type == null)
					return;
				DeviceData myDeviceData;
				if (decontent.dev_type.equals("DVR/CMS Server"))
					myDeviceData = CreateChildDeviceData(decontent.server_name, decontent);
				else {
					DataBase database = new DataBase(this);
					int nIndex = database.getDeviceIndexByName(decontent.dev_name);
					myDeviceData = database.getDeviceData(nIndex);
					database.close();
				}

				int number_of_cameras = myDeviceData.m_number_of_cameras;

				boolean is_IPCAM = isIPCAM_Device(decontent.dev_type);

				int ch_i;
				for (ch_i = 0; ch_i < MAX_CH; ch_i++) {
					pos_flag[ch_i] = false;

					// An IP camera enables only channel 0.
					if (is_IPCAM) {
						if (ch_i == 0) {
							chButton[ch_i].setEnabled(true);
							chButton[ch_i].setAlpha(255);
						} else {
							chButton[ch_i].setEnabled(false);
							chButton[ch_i].setAlpha(70);
						}
						if (ch_i == 0) {
							chButtonLand[ch_i].setEnabled(true);
							chButtonLand[ch_i].setAlpha(255);
						} else {
							chButtonLand[ch_i].setEnabled(false);
							chButtonLand[ch_i].setAlpha(70);
						}
					} else {
						if (ch_i < number_of_cameras) {
							chButton[ch_i].setEnabled(true);
							chButton[ch_i].setAlpha(255);
							chButtonLand[ch_i].setEnabled(true);
							chButtonLand[ch_i].setAlpha(255);
						} else {
							chButton[ch_i].setEnabled(false);
							chButton[ch_i].setAlpha(70);
							chButtonLand[ch_i].setEnabled(false);
							chButtonLand[ch_i].setAlpha(70);
						}
					}
				}

				// For an IP camera only switch button 0 is disabled; button 1 keeps its state.
				if (is_IPCAM) {
					chswitchButton[0].setEnabled(false);
					chswitchButton[0].setAlpha(70);
					chswitchLandButton[0].setEnabled(false);
					chswitchLandButton[0].setAlpha(70);
				} else {
					chswitchButton[0].setEnabled(true);
					chswitchButton[0].setAlpha(255);
					chswitchButton[1].setEnabled(true);
					chswitchButton[1].setAlpha(255);
					chswitchLandButton[0].setEnabled(true);
					chswitchLandButton[0].setAlpha(255);
					chswitchLandButton[1].setEnabled(true);
					chswitchLandButton[1].setAlpha(255);
				}

				// Slots of the current page, e.g. page 2 with split count 4 covers slots 8 to 11.
				// currentDevices must reach end - 1.
				int start = splitPageNumber * currentSplitViewCount;
				int end = start + currentSplitViewCount;
				for (int j = start; j < end; j++) {
					dvrItems = currentDevices[j].dev_name;
					String selectedItem = getDvrItem(m_nowSelectDVR_index);

					if (selectedItem != null && dvrItems.equals(selectedItem)) {
						// Channels 64 and above have no button and are ignored.
						if (currentDevices[j].ch < MAX_CH) {
							pos_flag[currentDevices[j].ch] = true;
						}
					}
				}
				for (ch_i = 0; ch_i < MAX_CH; ch_i++) {
					ImageButton chbutton;
					if (isPortrait)
						chbutton = chButton[ch_i];
					else
						chbutton = chButtonLand[ch_i];

					// Shown and enabled channels are tinted blue, all others grey. The button
					// background must be a StateListDrawable.
					if (pos_flag[ch_i] && chbutton.isEnabled()) {
						((StateListDrawable) chbutton.getBackground()).setColorFilter(new PorterDuffColorFilter(Color.argb(200, 0, 0, 255), PorterDuff.Mode.SRC_ATOP));
					} else {
						((StateListDrawable) chbutton.getBackground()).setColorFilter(new PorterDuffColorFilter(Color.argb(150, 200, 200, 200), PorterDuff.Mode.SRC_ATOP));
					}
				}
			} else {
				// With a single device, button i matches slot i.
				for (int ch_i = 0; ch_i < MAX_CH; ch_i++) {
					ImageButton chbutton;
					if (isPortrait)
						chbutton = chButton[ch_i];
					else
						chbutton = chButtonLand[ch_i];

					if (objArrayView[ch_i].is_Show && chbutton.isEnabled()) {
						((StateListDrawable) chbutton.getBackground()).setColorFilter(new PorterDuffColorFilter(Color.argb(200, 0, 0, 255), PorterDuff.Mode.SRC_ATOP));
					} else {
						((StateListDrawable) chbutton.getBackground()).setColorFilter(new PorterDuffColorFilter(Color.argb(150, 200, 200, 200), PorterDuff.Mode.SRC_ATOP));
					}
				}
			}

			// Both second-page panels stay hidden, so the picker always opens on its first page in
			// the current orientation.
			chView.setVisibility(View.VISIBLE);
			chViewP2.setVisibility(View.INVISIBLE);
			chViewLandP2.setVisibility(View.INVISIBLE);

			if (isPortrait) {
				chViewLand.setVisibility(View.INVISIBLE);
			} else {
				chViewLand.setVisibility(View.VISIBLE);
				chView.setVisibility(View.INVISIBLE);
			}
		} else {
			chView.setVisibility(View.INVISIBLE);
			chViewP2.setVisibility(View.INVISIBLE);
			chViewLand.setVisibility(View.INVISIBLE);
			chViewLandP2.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Only shown slots get the new playback flag; checkCh applies the current isPlayBack when it
	 * creates objects for slots shown later.
	 */
	private void setPlayBack(boolean is_Playback) {
		for (int i = 0; i < MAX_VW; i++) {
			if (objArrayView[i].is_Show) {
				MapCtrl.SetObjPlayback(objArrayView[i].obj_ptr, is_Playback);
				objArrayView[i].is_Playback = is_Playback;
			}
		}
		MapCtrl.UpdateAllChs();
	}

	/*****************************************************
	 ******************兩個button的功能******************
	 ****************************************************/
	public void ch_subBtn_Function(View v){
		// In landscape, the hidden controls are shown again and the hide timer restarts. Setting
		// viewTimeCount to 4 skips the one-second wait if a countdown is running.
		if(isPortrait == false){
			viewTimeCount = 4;//不用等待一秒鐘，如果正在計數的話
			if(FrameLayout01.isShown() == false){
				setHiddenView(false);
				TimerViewHandler.postDelayed(resetTimerView_Delay, 1000);
			}
		}
		resetGoogleMapSetting();
		Boolean m_is_switch_ch_view = false;
		int ch_num = 0;

		// Portrait and landscape buttons map to the same zero-based channel, so ch_01 gives 0 and
		// ch_64 gives 63. An id that matches no case leaves ch_num at 0.
		switch(v.getId()){
			case R.id.ch_01:
			case R.id.ch_01_land:
				ch_num = 0;
				break;
			case R.id.ch_02:
			case R.id.ch_02_land:
				ch_num = 1;
				break;
			case R.id.ch_03:
			case R.id.ch_03_land:
				ch_num = 2;
				break;
			case R.id.ch_04:
			case R.id.ch_04_land:
				ch_num = 3;
				break;
			case R.id.ch_05:
			case R.id.ch_05_land:
				ch_num = 4;
				break;
			case R.id.ch_06:
			case R.id.ch_06_land:
				ch_num = 5;
				break;
			case R.id.ch_07:
			case R.id.ch_07_land:
				ch_num = 6;
				break;
			case R.id.ch_08:
			case R.id.ch_08_land:
				ch_num = 7;
				break;
			case R.id.ch_09:
			case R.id.ch_09_land:
				ch_num = 8;
				break;
			case R.id.ch_10:
			case R.id.ch_10_land:
				ch_num = 9;
				break;
			case R.id.ch_11:
			case R.id.ch_11_land:
				ch_num = 10;
				break;
			case R.id.ch_12:
			case R.id.ch_12_land:
				ch_num = 11;
				break;
			case R.id.ch_13:
			case R.id.ch_13_land:
				ch_num = 12;
				break;
			case R.id.ch_14:
			case R.id.ch_14_land:
				ch_num = 13;
				break;
			case R.id.ch_15:
			case R.id.ch_15_land:
				ch_num = 14;
				break;
			case R.id.ch_16:
			case R.id.ch_16_land:
				ch_num = 15;
				break;
			case R.id.ch_17:
			case R.id.ch_17_land:
				ch_num = 16;
				break;
			case R.id.ch_18:
			case R.id.ch_18_land:
				ch_num = 17;
				break;
			case R.id.ch_19:
			case R.id.ch_19_land:
				ch_num = 18;
				break;
			case R.id.ch_20:
			case R.id.ch_20_land:
				ch_num = 19;
				break;
			case R.id.ch_21:
			case R.id.ch_21_land:
				ch_num = 20;
				break;
			case R.id.ch_22:
			case R.id.ch_22_land:
				ch_num = 21;
				break;
			case R.id.ch_23:
			case R.id.ch_23_land:
				ch_num = 22;
				break;
			case R.id.ch_24:
			case R.id.ch_24_land:
				ch_num = 23;
				break;
			case R.id.ch_25:
			case R.id.ch_25_land:
				ch_num = 24;
				break;
			case R.id.ch_26:
			case R.id.ch_26_land:
				ch_num = 25;
				break;
			case R.id.ch_27:
			case R.id.ch_27_land:
				ch_num = 26;
				break;
			case R.id.ch_28:
			case R.id.ch_28_land:
				ch_num = 27;
				break;
			case R.id.ch_29:
			case R.id.ch_29_land:
				ch_num = 28;
				break;
			case R.id.ch_30:
			case R.id.ch_30_land:
				ch_num = 29;
				break;
			case R.id.ch_31:
			case R.id.ch_31_land:
				ch_num = 30;
				break;
			case R.id.ch_32:
			case R.id.ch_32_land:
				ch_num = 31;
				break;
			case R.id.ch_33:
			case R.id.ch_33_land:
				ch_num = 32;
				break;
			case R.id.ch_34:
			case R.id.ch_34_land:
				ch_num = 33;
				break;
			case R.id.ch_35:
			case R.id.ch_35_land:
				ch_num = 34;
				break;
			case R.id.ch_36:
			case R.id.ch_36_land:
				ch_num = 35;
				break;
			case R.id.ch_37:
			case R.id.ch_37_land:
				ch_num = 36;
				break;
			case R.id.ch_38:
			case R.id.ch_38_land:
				ch_num = 37;
				break;
			case R.id.ch_39:
			case R.id.ch_39_land:
				ch_num = 38;
				break;
			case R.id.ch_40:
			case R.id.ch_40_land:
				ch_num = 39;
				break;
			case R.id.ch_41:
			case R.id.ch_41_land:
				ch_num = 40;
				break;
			case R.id.ch_42:
			case R.id.ch_42_land:
				ch_num = 41;
				break;
			case R.id.ch_43:
			case R.id.ch_43_land:
				ch_num = 42;
				break;
			case R.id.ch_44:
			case R.id.ch_44_land:
				ch_num = 43;
				break;
			case R.id.ch_45:
			case R.id.ch_45_land:
				ch_num = 44;
				break;
			case R.id.ch_46:
			case R.id.ch_46_land:
				ch_num = 45;
				break;
			case R.id.ch_47:
			case R.id.ch_47_land:
				ch_num = 46;
				break;
			case R.id.ch_48:
			case R.id.ch_48_land:
				ch_num = 47;
				break;
			case R.id.ch_49:
			case R.id.ch_49_land:
				ch_num = 48;
				break;
			case R.id.ch_50:
			case R.id.ch_50_land:
				ch_num = 49;
				break;
			case R.id.ch_51:
			case R.id.ch_51_land:
				ch_num = 50;
				break;
			case R.id.ch_52:
			case R.id.ch_52_land:
				ch_num = 51;
				break;
			case R.id.ch_53:
			case R.id.ch_53_land:
				ch_num = 52;
				break;
			case R.id.ch_54:
			case R.id.ch_54_land:
				ch_num = 53;
				break;
			case R.id.ch_55:
			case R.id.ch_55_land:
				ch_num = 54;
				break;
			case R.id.ch_56:
			case R.id.ch_56_land:
				ch_num = 55;
				break;
			case R.id.ch_57:
			case R.id.ch_57_land:
				ch_num = 56;
				break;
			case R.id.ch_58:
			case R.id.ch_58_land:
				ch_num = 57;
				break;
			case R.id.ch_59:
			case R.id.ch_59_land:
				ch_num = 58;
				break;
			case R.id.ch_60:
			case R.id.ch_60_land:
				ch_num = 59;
				break;
			case R.id.ch_61:
			case R.id.ch_61_land:
				ch_num = 60;
				break;
			case R.id.ch_62:
			case R.id.ch_62_land:
				ch_num = 61;
				break;
			case R.id.ch_63:
			case R.id.ch_63_land:
				ch_num = 62;
				break;
			case R.id.ch_64:
			case R.id.ch_64_land:
				ch_num = 63;
				break;

			case R.id.ch_switch_01:
			case R.id.ch_switch_02:
			case R.id.ch_switch_01_land:
			case R.id.ch_switch_02_land:
				m_is_switch_ch_view = true;
				break;
		}

		// The switch buttons only flip the channel menu between page 1 and page 2 and then return.
		// The selection and the open menu stay as they are.
		if(m_is_switch_ch_view){

			//進行頻道撥動
			if(isPortrait)
			{
				if(chViewPageNum==1)
				{
					chView.setVisibility(View.INVISIBLE);
					chViewP2.setVisibility(View.VISIBLE);
					chViewPageNum = 2;
				}
				else if(chViewPageNum==2)
				{
					chView.setVisibility(View.VISIBLE);
					chViewP2.setVisibility(View.INVISIBLE);
					chViewPageNum = 1;
				}

			}
			else
			{
				if(chViewPageNum==1)
				{
					chViewLand.setVisibility(View.INVISIBLE);
					chViewLandP2.setVisibility(View.VISIBLE);
					chViewPageNum = 2;
				}
				else if(chViewPageNum==2)
				{
					chViewLand.setVisibility(View.VISIBLE);
					chViewLandP2.setVisibility(View.INVISIBLE);
					chViewPageNum = 1;
				}
			}
			return;
		}

		resetZoomParameter();
		if(isMultipleDevice){
			String dev_name=getDvrItem(m_nowSelectDVR_index);
			if(dev_name==null)
				return;

			DataBase dataBase = new DataBase(this);
			// With no slot selected, the channel menus are hidden and the method returns.
			// nowSelectCh stays -1.
			if(nowSelectCh==-1)//代表只change MDG, thus remove 2D
			{
				lastViewFromTouch = false;
				//Do nothing, just close ch btn item
				chView.setVisibility(View.INVISIBLE);
				chViewLand.setVisibility(View.INVISIBLE);
				chViewP2.setVisibility(View.INVISIBLE);
				chViewLandP2.setVisibility(View.INVISIBLE);
				camFrame.img.setVisibility(View.INVISIBLE);
				return;
			}

			// The group table is updated only when a row for this slot already exists.
			boolean Is_exist=dataBase.IsMultipleDeviceGroupPosExist(m_group_id, nowSelectCh);
			if(Is_exist){
				//Record User send Device,dev_type,Ch information to Database
				DeviceContent childContent=getDeviceContent(dev_name);
				dataBase.UpdateMDG_CHAndDevNameByPos(m_group_id, nowSelectCh, ch_num, dev_name, childContent.server_name,
						childContent.dev_type, (childContent.is_rtsp ? "Y": "N"));
			}
			//To make sure if any Audio was set, thus switch audio Ch.
			if(is_sendAudio==true)
			{
				// If the device leaving this slot is not shown in any other of the 75 slots, its
				// audio input is turned off.
				boolean is_set_DVR_Audio=true;
				//To make sure is there any same DevName in current7D, if yes, not set DVR Audio.
				for(int i=0; i<MAX_VW; i++){
					if(i!=nowSelectCh && currentDevices[nowSelectCh].dev_name.equals(currentDevices[i].dev_name)){
						is_set_DVR_Audio=false;
						break;
					}
				}

				// The negated flag is always false here, so this call only turns the audio off.
				if(is_set_DVR_Audio==true)
					MapCtrl.SetAudioInput(currentDevices[nowSelectCh].dev_name, !is_set_DVR_Audio);

				//To make sure is there any same DVR name in current7D, if yes, not set DVR Audio.
				is_set_DVR_Audio=true;
				for(int i=0; i<MAX_VW; i++){
					if(i!=nowSelectCh && dev_name.equals(currentDevices[i].dev_name)){
						is_set_DVR_Audio=false;
						break;
					}
				}
				// The new device gets audio only if no other slot already shows it. Turning the
				// input off first drops any buffered audio before it is turned back on.
				if(is_set_DVR_Audio==true){
					MapCtrl.SetAudioInput(dev_name, false);//Flush pre-buffer audio
					MapCtrl.SetAudioInput(dev_name, is_set_DVR_Audio);//dvr opened set dvr audio
				}
			}

			//Check whether the previous device and ch are still shown elsewhere on the current page
			int startIndex=splitPageNumber*currentSplitViewCount;
			int endIndex=startIndex+currentSplitViewCount;
			boolean is_pre_7D_DVR_close=true;
			for(int i=startIndex; i<endIndex; i++)
				{
					// The previous stream is closed only if no other slot on this page shows the
					// same device and channel.
					if(i!=nowSelectCh && currentDevices[nowSelectCh].dev_name.equals(currentDevices[i].dev_name) && currentDevices[nowSelectCh].ch==currentDevices[i].ch)
					{
						is_pre_7D_DVR_close=false;
						break;
					}
				}

			// This keeps the previous slot's data before currentDevices is replaced below, so the
			// re-request after the switch can still reach it.
			CurrentDevice pre_dev_data=null;
			if(is_pre_7D_DVR_close==true){
				pre_dev_data=currentDevices[nowSelectCh];
				closeRtspLiveVideo(currentDevices[nowSelectCh].dev_name);
			}

			currentDevices=getDevicesArray(currentDevices);//Just to carry on last device page
			objArrayView[nowSelectCh].img.setImageBitmap(ImgCH_Bitmap[ch_num]);
			objArrayView[nowSelectCh].text.setText("");
			m_gpsTextView.setText("");
			modifyViewObjForMultipleDevice(dev_name, nowSelectCh, ch_num, 1);

			//Load the data of the selected device and apply its ch mirror setting
			DeviceContent childContent=getDeviceContent(dev_name);
			DeviceData device_data=null;
			if(childContent.dev_type.equals("DVR/CMS Server")){
				device_data=CreateChildDeviceData(childContent.server_name, childContent);
			}
			else
			{
				device_data=dataBase.getDeviceData(dataBase.getDeviceIndexByName(dev_name));
			}

			if(device_data!=null)
			{
				// The mirror setting is a "/"-separated list with one number per channel. For
				// example, "0/1/3" with ch_num 2 gives 3, which flips both axes. A value outside 0
				// to 3 keeps the normal scale, and a non-numeric entry makes parseInt throw.
				String [] nums=device_data.m_mirror_64ch_string.split("/");
				if(nums!=null && nums.length>ch_num)
				{
					int temp_mirror=Integer.parseInt(nums[ch_num]);

					float scaleX=1;
					float scaleY=1;
					switch(temp_mirror)
					{
						case 0:
							scaleX=1;
							scaleY=1;
							break;
						case 1:
							scaleX=-1;
							scaleY=1;
							break;
						case 2:
							scaleX=1;
							scaleY=-1;
							break;
						case 3:
							scaleX=-1;
							scaleY=-1;
							break;
					}
					objArrayView[nowSelectCh].img.setScaleX(scaleX);
					objArrayView[nowSelectCh].img.setScaleY(scaleY);
				}
			}
			sendOneDeviceInformation(device_data);

			//To close pre-device, pass data to 7D view.
			if(is_pre_7D_DVR_close==true  && pre_dev_data!=null && pre_dev_data.is_rtsp==true && pre_dev_data.dev_name.equals(currentDevices[nowSelectCh].dev_name)==false && isPlayBack==false)
			{
				long temp_chs=0;
				for(int i=startIndex;i<endIndex;i++)
				{
					if(currentDevices[i].dev_name.equals(pre_dev_data.dev_name))
					{
						// Each channel n sets bit n of the mask. For example, channels 0 and 3
						// give 0x9. A long holds channels 0 to 63.
						if( ((temp_chs &(1L<<(long)currentDevices[i].ch))==0) )
							temp_chs=temp_chs |(1L<<(long)currentDevices[i].ch);
					}
				}
				if(temp_chs > 0)
					SendRTSPLiveCH_URLCmd(pre_dev_data.dev_data, temp_chs, m_rtsp_res, getRTSPSwitchable(), false, isPlayBack);
			}

			if(nowSelectCh!=-1)//代表有指定 ch pos
			{
				//only show select Ch btn item
				showChForMultipleDevice(nowSelectCh);
				checkCh();
			}

			m_is_MD_to_1D = false;

			recordLastDeviceInfoByPos(nowSelectCh);
			dataBase.close();
		}else{
			//判斷一個device是否為多個ch連同按下切換到1或多ch
			if(nowSelectCh != -1 && !objArrayView[ch_num].is_Show)
			{
				showCh(ch_num,nowSelectCh);
				if(m_is_rtsp && !isIPCAM_Device(m_dev_type) && !isPlayBack)
				{
					closeRtspLiveVideo(dvr_Btn_title);
					//need to combine all show ch to chs
					long chs = 0;
					for(int i=0; i< MAX_CH; i++)
					{
						if(objArrayView[i].is_Show)
						{
							if( ((chs &(1L<<i))==0) )
								chs=chs |(1L<<i);
						}
					}
					if( ((chs &(1L<<ch_num))==0) )
						chs=chs |(1L<<ch_num);
					SendRTSPLiveCH_URLCmd(m_device_data, chs, m_rtsp_res, m_switchable, false, isPlayBack);
				}
				checkCh();
			}
			else
			{
				// Otherwise the view shows this channel alone. For example, ch_num 5 requests the
				// mask 0x20.
				showOnlyView(ch_num);
				if(m_is_rtsp && !isIPCAM_Device(m_dev_type) && !isPlayBack)
				{
					closeALLRTSPLiveCH();
					long chs = 1L<<ch_num;
					Log.e("DeviceView", "SendRTSPLiveCH_URLCmd 1 chs=0x"+Long.toHexString(chs));
					SendRTSPLiveCH_URLCmd(m_device_data, chs, m_rtsp_res, m_switchable, false, isPlayBack);
				}
			}

			//restore to 1D status
			m_is_MD_to_1D = false;
			m_is_SbT_MD = false;//為什麼會存在2個，因為SbT是記錄 是否在 SingleDevice To MultipleDevice 瞬間
		}

		// Every path that reaches here clears the selection and closes all channel menus, so the
		// next touch starts fresh.
		lastViewFromTouch = false;//give control back to touch
		nowSelectCh = -1;

		chView.setVisibility(View.INVISIBLE);
		chViewLand.setVisibility(View.INVISIBLE);
		chViewP2.setVisibility(View.INVISIBLE);
		chViewLandP2.setVisibility(View.INVISIBLE);
		camFrame.img.setVisibility(View.INVISIBLE);
	}

	private void split_Btn_Function(){
		System.out.println("split_Btn_Function");
		if(isPortrait == false){
			viewTimeCount = 4;//不用等待一秒鐘，如果正在計數的話
			if(FrameLayout01.isShown() == false){
				setHiddenView(false);
				TimerViewHandler.postDelayed(resetTimerView_Delay, 1000);
			}
		}

		//Check if any dvr btn item show on the view
		if(splitView.getVisibility() == View.INVISIBLE && splitViewP2.getVisibility() == View.INVISIBLE ){
			closeAllSubView();
			splitView.setVisibility(View.VISIBLE);
		}
		else
		{
			//Close btn Splite item
			splitView.setVisibility(View.INVISIBLE);
			splitViewP2.setVisibility(View.INVISIBLE);
		}
	}

	public void split_subBtn_Function(View paramView) {
		Boolean isSwitchPage = false;
		// Buttons with no case below, such as the map and page-switch buttons, keep the current
		// split count and page 0.
		int splitCount = this.currentSplitViewCount;
		int pageIdx = 0;

		// In landscape the hidden bars come back on any split press, and the show-page countdown
		// restarts from 4. The delayed runnable is posted only when the frame was hidden.
		if (!isPortrait) {
			viewTimeCount = 4; //reset show page timer
			if (!FrameLayout01.isShown()) {
				setHiddenView(false);

				// reset FrameLayout01 timer
				TimerViewHandler.postDelayed(resetTimerView_Delay, 1000);
			}
		}
		resetZoomParameter();

		// Any button other than the map button closes the map first. A map that never finished
		// loading is also unloaded.
		if (paramView.getId() != R.id.split_google) {
			if (true == m_open_google_map) {
				m_googleMapObj.showWebView(false);
				if (false == m_googleMapObj.bMapLoaded) {
					m_googleMapObj.unloadWebView();
				}
			}

			m_open_google_map = false;
		}

		switch (paramView.getId()) {
			case R.id.split_1:
			case R.id.split_1_P2:
				splitCount = 1;
				pageIdx = 0;
				break;
			case R.id.split_4_1:
				splitCount = 4;
				pageIdx = 0;
				break;
			case R.id.split_4_2:
				splitCount = 4;
				pageIdx = 1;
				break;
			case R.id.split_4_3:
				splitCount = 4;
				pageIdx = 2;
				break;
			case R.id.split_4_4:
				splitCount = 4;
				pageIdx = 3;
				break;
			case R.id.split_4_5:
				splitCount = 4;
				pageIdx = 4;
				break;
			case R.id.split_4_6:
				splitCount = 4;
				pageIdx = 5;
				break;
			case R.id.split_4_7:
				splitCount = 4;
				pageIdx = 6;
				break;
			case R.id.split_4_8:
				splitCount = 4;
				pageIdx = 7;
				break;
			case R.id.split_4_9:
				splitCount = 4;
				pageIdx = 8;
				break;
			case R.id.split_4_10:
				splitCount = 4;
				pageIdx = 9;
				break;
			case R.id.split_4_11:
				splitCount = 4;
				pageIdx = 10;
				break;
			case R.id.split_4_12:
				splitCount = 4;
				pageIdx = 11;
				break;
			case R.id.split_4_13:
				splitCount = 4;
				pageIdx = 12;
				break;
			case R.id.split_4_14:
				splitCount = 4;
				pageIdx = 13;
				break;
			case R.id.split_4_15:
				splitCount = 4;
				pageIdx = 14;
				break;
			case R.id.split_4_16:
				splitCount = 4;
				pageIdx = 15;
				break;
			case R.id.split_9_1:
				splitCount = 9;
				pageIdx = 0;
				break;
			case R.id.split_9_2:
				splitCount = 9;
				pageIdx = 1;
				break;
			case R.id.split_9_3:
				splitCount = 9;
				pageIdx = 2;
				break;
			case R.id.split_9_4:
				splitCount = 9;
				pageIdx = 3;
				break;
			case R.id.split_9_5:
				splitCount = 9;
				pageIdx = 4;
				break;
			case R.id.split_9_6:
				splitCount = 9;
				pageIdx = 5;
				break;
			case R.id.split_9_7:
				splitCount = 9;
				pageIdx = 6;
				break;
			case R.id.split_9_8:
				splitCount = 9;
				pageIdx = 7;
				break;
			case R.id.split_16_1:
			case R.id.split_16_1_P2:
				splitCount = 16;
				pageIdx = 0;
				break;
			case R.id.split_16_2:
			case R.id.split_16_2_P2:
				splitCount = 16;
				pageIdx = 1;
				break;
			case R.id.split_16_3:
			case R.id.split_16_3_P2:
				splitCount = 16;
				pageIdx = 2;
				break;
			case R.id.split_16_4:
			case R.id.split_16_4_P2:
				splitCount = 16;
				pageIdx = 3;
				break;
			case R.id.split_25_1:
			case R.id.split_25_1_P2:
				splitCount = 25;
				pageIdx = 0;
				break;
			case R.id.split_25_2:
			case R.id.split_25_2_P2:
				splitCount = 25;
				pageIdx = 1;
				break;
			case R.id.split_25_3:
			case R.id.split_25_3_P2:
				splitCount = 25;
				pageIdx = 2;
				break;
			case R.id.split_36_1:
			case R.id.split_36_1_P2:
				splitCount = 36;
				pageIdx = 0;
				break;
			case R.id.split_36_2:
			case R.id.split_36_2_P2:
				splitCount = 36;
				pageIdx = 1;
				break;
			case R.id.split_switch_01:
			case R.id.split_switch_02:
				isSwitchPage = true;
				break;
			case R.id.split_google:
			case R.id.split_google_P2:
				// The map opens only for a named device with a non-zero coordinate. 0,0 is treated
				// as having no fix.
				if (0 != m_lastGPS.m_dev_name.length() && (0 != m_lastGPS.m_latitude || 0 != m_lastGPS.m_longitude)) {
					m_googleMapObj.setGooGleApiKey(gmap_api_key_str);
					m_open_google_map = true;
					m_first_gps_data = true;

					m_googleMapObj.showWebView(true);
					if (false == m_googleMapObj.bMapLoaded) {
						m_googleMapObj.setupWebView();
					}
				}
				break;
		}

		// Page switching only toggles between the two button bars (1 and 2) and leaves the video
		// layout untouched.
		if (isSwitchPage) {
			if (splitViewPageNum == 1) {
				splitView.setVisibility(LinearLayout.INVISIBLE);
				splitViewP2.setVisibility(LinearLayout.VISIBLE);
				splitViewPageNum = 2;
			} else if (splitViewPageNum == 2) {
				splitView.setVisibility(LinearLayout.VISIBLE);
				splitViewP2.setVisibility(LinearLayout.INVISIBLE);
				splitViewPageNum = 1;
			}
		} else {

			// landscape mode
			if (!isPortrait) {
				// auto to split screen mode
				if (splitCount != 1 && isPlayBack != true && nowBarMode != TOOLBAR_NORMAL) {
					selectBarMode(TOOLBAR_NORMAL);
				}
			}

			m_rtsp_res = getRTSPResolution(splitCount);
			if (true == m_open_google_map) {
				splitView.setVisibility(LinearLayout.INVISIBLE);
				checkCh();
			} else if (isMultipleDevice == true) {

				splitView.setVisibility(LinearLayout.INVISIBLE);
				splitViewP2.setVisibility(LinearLayout.INVISIBLE);
				// Choosing single view in multi-device mode leaves that mode for the last focused
				// device. m_is_MD_to_1D is true only while the picker and DVR button handlers run
				// for it.
				if (splitCount == 1) {

					DeviceContent deviceContent = getDeviceContent(lastFocusDvrName);

					last_dev_type = deviceContent.dev_type;
					lastDevice_name = deviceContent.dev_name;
					lastServer_name = deviceContent.server_name;
					closeALLRTSPLiveCH();
					m_is_MD_to_1D = true;
					m_needResetEventPageforMDto1D=true;
					isMultipleDevice = false;
					allCountries = UpdatePickerListNameforSingleDevice(allCountries, deviceContent.server_name, "CMS Server");
					devicePicker(deviceContent.dev_name, deviceContent.dev_type, false);
					dvr_Btn_Function_for_MD_SbT(lastFocusDvrIndex, lastFocusDvrName, currentDevices[lastFocusPos].ch);
					m_is_MD_to_1D = false;
					MapCtrl.setPlaybackFlags(lastFocusDvrName, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);
					// For a device reached through a CMS server, the server's time queue is
					// cleared as well as the device's.
					if ("DVR/CMS Server".equals(last_dev_type))
						MapCtrl.setPlaybackFlags(lastServer_name, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);
				} else {
					// multiple tab for multiple Device
					startAnimating.sendMessage(startAnimating.obtainMessage());

					// Layout comes first so the focus recorded below, the first slot of the page
					// (pageIdx*splitCount), refers to the views just shown.
					showSplitForMultipleDevice(pageIdx, splitCount, -1);
					checkCh();

					// record the last position selected
					recordLastDeviceInfoByPos(pageIdx * splitCount);
					// run() executes on this thread, so the connections finish before the go-back
					// flags below are set.
					ConnectMultipleDevice_Thread.run();
					m_is_MD_to_1D = false;
					setALLMultipleDeviceGoBackFlag(PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);
				}
				lastViewFromTouch = false;
			} else {
				splitView.setVisibility(LinearLayout.INVISIBLE);
				splitViewP2.setVisibility(LinearLayout.INVISIBLE);
				showSplit(pageIdx, splitCount);
				lastViewFromTouch = false;
				checkCh();
				if (!isIPCAM_Device(m_dev_type))
					changePageForRTSPLiveCHs();
				m_is_MD_to_1D = false;
				m_is_SbT_MD = false;
				// The single-device path clears the time queue of the device named on the DVR
				// button, and of its server when it is a CMS server device.
				DeviceContent deviceContent = getDeviceContent(dvr_Btn_title);
				if ("DVR/CMS Server".equals(deviceContent.dev_type))
					MapCtrl.setPlaybackFlags(deviceContent.server_name, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);
				MapCtrl.setPlaybackFlags(dvr_Btn_title, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);
			}

			// Focus goes to the first channel of the chosen page, e.g. 16-split page 3 gives 48.
			// Map view uses 0.
			if (true == m_open_google_map) {

				nowFocusChannel = 0;
			} else {
				nowFocusChannel = pageIdx * splitCount;
			}

			// Audio is restarted after the layout change so it follows the newly focused channel.
			if (is_recvAudio == true)
				audioRecv_Btn_Function(true);
		}
	}

	private void showCh(int n, int nowSelectCh) {
		// Re-selecting the channel already shown changes nothing, including the RTSP resolution
		// and toolbar.
		if (n == nowSelectCh)
			return;


		// The new channel takes over the screen slot (now_pos) of the one it replaces, so
		// nowSelectCh must be a valid index here. -1 would throw.
		objArrayView[nowSelectCh].is_Show = false;
		if (isPortrait) {
			objArrayView[n].setCurrentSplitPortrait(currentSplitViewCount, objArrayView[nowSelectCh].now_pos);
		} else {
			objArrayView[n].setCurrentSplitLandscape(currentSplitViewCount, objArrayView[nowSelectCh].now_pos);
		}

		m_frame_screen_width = objArrayView[n].w;
		m_frame_screen_height = objArrayView[n].h;
		MapCtrl.setChannelWidthHeight(objArrayView[n].w, objArrayView[n].h);

		m_rtsp_res = getRTSPResolution(currentSplitViewCount);

		objArrayView[n].is_Show = true;

		check_tool_Bar();
	}

	private void showOnlyView(int n) {

		// Resets to a single-view page so that slot 0 is the one handed to channel n. If n is 0,
		// showCh returns at once, and showSplit has already shown view 0.
		showSplit(0, 1);

		showCh(n, 0);
		// Cleared again after showCh so that checkCh sees no channel as selected.
		nowSelectCh = -1;
		checkCh();
	}

	private void showSplitForMultipleDevice(int pageNum, int splitCount, int splitOnlyChannel) {
		if (lastViewFromTouch == false)
			splitPageNumber = pageNum;
		currentSplitViewCount = splitCount;
		camFrame.img.setVisibility(View.INVISIBLE);

		// Page ranges are contiguous: page 2 of a 9-split covers views 18..26.
		// pageNum*splitCount+splitCount must stay within objArrayView.length.
		int firstPos = pageNum * splitCount;
		int lastPos = firstPos + splitCount;

		// A single view with no chosen channel is laid out like any other split page. Only
		// splitCount 1 with a real channel takes the branch below.
		if (splitCount != 1 || splitOnlyChannel == -1)
			for (int i = 0; i < objArrayView.length; i++) {
				if (i >= firstPos && i < lastPos) {
					if (isPortrait) {
						objArrayView[i].setCurrentSplitPortrait(splitCount, i % splitCount);
					} else {
						objArrayView[i].setCurrentSplitLandscape(splitCount, i % splitCount);
					}
					objArrayView[i].is_Show = true;
					m_frame_screen_width = objArrayView[i].w;
					m_frame_screen_height = objArrayView[i].h;
				} else {
					objArrayView[i].is_Show = false;
				}
			}
		else {
			//case only need single view;
			for (int i = 0; i < objArrayView.length; i++) {
				if (i != splitOnlyChannel) {
					objArrayView[i].is_Show = false;
				} else {
					if (isPortrait) {
						objArrayView[i].setCurrentSplitPortrait(splitCount, i % 4);
					} else {
						objArrayView[i].setCurrentSplitLandscape(splitCount, i % 4);
					}
					objArrayView[i].is_Show = true;
					m_frame_screen_width = objArrayView[i].w;
					m_frame_screen_height = objArrayView[i].h;
				}
			}
		}


		MapCtrl.setChannelWidthHeight(m_frame_screen_width, m_frame_screen_height);

		// Narrows the bitmap loop to the one chosen slot, so only that view is cleared and given
		// its channel image.
		if (splitCount == 1 && splitOnlyChannel != -1) {
			lastPos = splitOnlyChannel + 1;
			firstPos = splitOnlyChannel;
		}
		for (int i = firstPos; i < lastPos; i++) {
			// Every position in the shown range needs a non-null currentDevices entry, and its ch
			// must index ImgCH_Bitmap.
			objArrayView[i].img.setImageBitmap(ImgCH_Bitmap[currentDevices[i].ch]);
			objArrayView[i].text.setText("");

		}
		nowSelectCh = -1;
		m_first_update_channel = -1;

		m_gpsTextView.setText("");
		m_rtsp_res = getRTSPResolution(currentSplitViewCount);
		check_tool_Bar();
	}

	private void showChForMultipleDevice(int n) {
		if (isPortrait) {
			// In a single view the index n is passed as the position unchanged. In a multi split
			// it is wrapped into the page, e.g. n=6 in a 4-split gives position 2.
			if (currentSplitViewCount != 1)
				objArrayView[n].setCurrentSplitPortrait(currentSplitViewCount, n % currentSplitViewCount);
			else
				objArrayView[n].setCurrentSplitPortrait(currentSplitViewCount, n);
		} else {
			if (currentSplitViewCount != 1)
				objArrayView[n].setCurrentSplitLandscape(currentSplitViewCount, n % currentSplitViewCount);
			else
				objArrayView[n].setCurrentSplitLandscape(currentSplitViewCount, n);
		}

		m_frame_screen_width = objArrayView[n].w;
		m_frame_screen_height = objArrayView[n].h;
		MapCtrl.setChannelWidthHeight(objArrayView[n].w, objArrayView[n].h);

		m_rtsp_res = getRTSPResolution(currentSplitViewCount);

		objArrayView[n].is_Show = true;

		check_tool_Bar();
	}

	private void recordLastDeviceInfoByPos(int pos) {
		// -1 means no position; nothing is recorded. A missing currentDevices array or slot is
		// also ignored.
		if (pos != -1) {
			if (currentDevices != null && currentDevices[pos] != null) {
				if (pos != lastFocusPos)
					m_gpsTextView.setText("");


				lastFocusPos = pos;
				lastFocusDvrName = currentDevices[lastFocusPos].dev_name;
				lastFocusDvrType = currentDevices[lastFocusPos].dev_type;
				lastFocusServerName = currentDevices[lastFocusPos].cms_server;
				nowFocusChannel = pos;
				currentSelectGPS = lastFocusDvrName;

				// m_dvrItems is read only while holding dvrItem_LOCK. If the name is not found,
				// lastFocusDvrIndex keeps its previous value.
				dvrItem_LOCK.lock();
				if (m_dvrItems != null) {
					int size = m_dvrItems.length;
					for (int i = 0; i < size; i++) {
						if (m_dvrItems[i].equals(lastFocusDvrName)) {
							lastFocusDvrIndex = i + 1; // index is stored one-based
							break;
						}
					}
				}
				dvrItem_LOCK.unlock();

				posList = getPositionList(currentDevices[lastFocusPos].dev_name, currentDevices[lastFocusPos].ch);
				// When the device/channel appears in more than one position, the first listed
				// position becomes the first channel to update. The entry must parse as an int or
				// parseInt throws.
				if (posList.size() > 1) {
					m_first_update_channel = Integer.parseInt(posList.get(0));
				} else {
					m_first_update_channel = pos;
				}

				setMainBarBtnState(lastFocusDvrType);
				// IPCAM entries show no overlay text or timer, so both are blanked when one gains
				// focus.
				if (isIPCAM_Device(lastFocusDvrType)) {  //LiveView selected IPCAM
					objArrayView[lastFocusPos].text.setText("");
					labelTimer.setText("");
				}
				setMainBarBtnStateForRTSPDVR(lastFocusDvrName, lastFocusDvrType, currentDevices[lastFocusPos].is_rtsp);
			}
		}
	}

	private void showSplit(int pageNum, int splitCount) {
		if (lastViewFromTouch == false)
			splitPageNumber = pageNum;
		currentSplitViewCount = splitCount;
		camFrame.img.setVisibility(View.INVISIBLE);

		int firstPos = pageNum * splitCount;
		int lastPos = firstPos + splitCount;

		for (int i = 0; i < objArrayView.length; i++) {
			if (i >= firstPos && i < lastPos) {
				if (isPortrait) {
					// Position is relative to the page: page 1 of a 4-split maps views 4..7 to
					// slots 0..3.
					objArrayView[i].setCurrentSplitPortrait(splitCount, i - firstPos);
				} else {
					objArrayView[i].setCurrentSplitLandscape(splitCount, i - firstPos);
				}
				objArrayView[i].is_Show = true;

				m_frame_screen_width = objArrayView[i].w;
				m_frame_screen_height = objArrayView[i].h;

			} else {
				objArrayView[i].is_Show = false;
			}
		}

		// The channel size is pushed to MapCtrl only while not zoomed, although the local width and
		// height are always updated.
		if (m_mode == NONE)
			MapCtrl.setChannelWidthHeight(m_frame_screen_width, m_frame_screen_height);

		nowSelectCh = -1;
		m_first_update_channel = -1;

		m_gpsTextView.setText("");
		check_tool_Bar();

		m_rtsp_res = getRTSPResolution(currentSplitViewCount);

		// In a multi split, audio follows the first channel of the page, so the focus moves there
		// before audio is restarted.
		if (is_recvAudio == true && currentSplitViewCount != 1) {
			nowFocusChannel = firstPos;
			audioRecv_Btn_Function(true);
		}
		// Only a single view can switch stream type and uses the chosen m_videoStreamTypeSwitch.
		// Every multi split greys out the button and forces type 2.
		if (currentSplitViewCount == 1) {
			videoStream_Btn.setAlpha(1.0f);
			videoStream_Btn.setEnabled(true);
			MapCtrl.SwitchVideoStreamType(dvr_Btn_title, m_videoStreamTypeSwitch);
		} else {
			videoStream_Btn.setAlpha(0.30f);
			videoStream_Btn.setEnabled(false);
			MapCtrl.SwitchVideoStreamType(dvr_Btn_title, 2);
		}
	}

	/**
	 * Only TOOLBAR_PTZ_0 to TOOLBAR_PTZ_2 count as PTZ bars here; the preset entry bars do not.
	 */
	private boolean isPTZBAR() {
		if(nowBarMode == TOOLBAR_PTZ_0 || nowBarMode == TOOLBAR_PTZ_1 || nowBarMode == TOOLBAR_PTZ_2)
			return true;
		else
			return false;
	}

	/**
	 * In live view, this falls back to TOOLBAR_NORMAL when a PTZ bar is up but no shown channel supports
	 * PTZ. With more than one split view is_ptz_obj stays false, so any PTZ bar is closed.
	 */
	private void check_tool_Bar() {
		if(!isPlayBack) {
			boolean is_ptz_obj = false;
			if ( currentSplitViewCount == 1 ) {
				for ( int nChannel = 0; nChannel < MAX_VW; nChannel++ ) {
					if ( objArrayView[nChannel].is_Show && objArrayView[nChannel].is_PTZ) {
						is_ptz_obj = true;
						break;
					}
				}
			}

			if(isPTZBAR()) {
				if (!is_ptz_obj)
					selectBarMode(TOOLBAR_NORMAL);
			}
		}
	}

	/**
	 * In playback the PTZ button is always enabled. In a split view it is dimmed and disabled,
	 * except in TOOLBAR_NORMAL_BY_PLAYBACK, which keeps the state selectBarMode gave it.
	 */
	private void check_ptz_Btn_Enable() {

		if(isPlayBack)
		{
			ptz_Btn.setEnabled(true);
			ptz_Btn.setAlpha(255);
		}
		else
		{
			boolean is_ptz_obj = false;

			if ( currentSplitViewCount == 1 ) {
				for ( int nChannel = 0; nChannel < MAX_VW; nChannel++ ) {
					if ( objArrayView[nChannel].is_Show && objArrayView[nChannel].is_PTZ) {
						is_ptz_obj = true;
						break;
					}
				}
				ptz_Btn.setEnabled(is_ptz_obj);
				if(is_ptz_obj)
					ptz_Btn.setAlpha(255);
				else
					ptz_Btn.setAlpha(70);
			}
			else {
				// Mode 5 is left alone here so the enabled PTZ button it sets is not overridden.
				if(nowBarMode != TOOLBAR_NORMAL_BY_PLAYBACK) {
					ptz_Btn.setEnabled(is_ptz_obj);
					ptz_Btn.setAlpha(70);
				}
			}

			if(isPTZBAR()) {
				if (!is_ptz_obj)
					selectBarMode(TOOLBAR_NORMAL);
			}
		}
	}

	/**
	 * Every bar and entry view is hidden and the keyboard dismissed before the requested mode is
	 * shown. A mode without a case leaves only bar and Channel_View visible.
	 */
	private void selectBarMode(int mode) {

		nowBarMode = mode;
		main_MenuBar.setVisibility(View.INVISIBLE);
		main_ToolBar.setVisibility(View.INVISIBLE);
		playbackToolBar.setVisibility(View.INVISIBLE);
		playbackToolBar_2.setVisibility(View.INVISIBLE);
		adv_ToolBar.setVisibility(View.INVISIBLE);
		ptz_GotoView.setVisibility(View.INVISIBLE);
		ptz_Goto_Ok_Btn.setVisibility(View.INVISIBLE);
		ptz_SetPresetView.setVisibility(View.INVISIBLE);
		ptz_SetPreset_Ok_Btn.setVisibility(View.INVISIBLE);
		ptz_ClearPresetView.setVisibility(View.INVISIBLE);
		ptz_ClearPreset_Ok_Btn.setVisibility(View.INVISIBLE);
		ptzCtrlBar_0.setVisibility(View.INVISIBLE);
		ptzCtrlBar_1.setVisibility(View.INVISIBLE);
		ptzCtrlBar_2.setVisibility(View.INVISIBLE);
		ptz_MenuBar.setVisibility(View.INVISIBLE);
		ptz_MenuBar2.setVisibility(View.INVISIBLE);
		ptz_MenuBar3.setVisibility(View.INVISIBLE);
		bar.setVisibility(View.VISIBLE);
		Channel_View.setVisibility(View.VISIBLE);

		InputMethodManager imm = (InputMethodManager)getSystemService( Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(ptz_Goto_Text.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(ptz_SetPreset_Text.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(ptz_ClearPreset_Text.getWindowToken(), 0);

		// The search buttons are re-enabled on every switch; only the playback bars disable them
		// again.
		SearchByEvent_Btn.setEnabled(true);
		SearchByEvent_Btn.setAlpha(255);
		SearchByTime_Btn.setEnabled(true);
		SearchByTime_Btn.setAlpha(255);


		switch(mode)
		{
			case TOOLBAR_NORMAL:
				main_MenuBar.setVisibility(View.VISIBLE);
				main_ToolBar.setVisibility(View.VISIBLE);
				break;

			case TOOLBAR_PTZ_0:
				main_MenuBar.setVisibility(View.VISIBLE);
				ptzCtrlBar_0.setVisibility(View.VISIBLE);
				break;

			case TOOLBAR_PTZ_1:
				main_MenuBar.setVisibility(View.VISIBLE);
				ptzCtrlBar_1.setVisibility(View.VISIBLE);
				break;

			case TOOLBAR_PTZ_2:
				ptz_MenuBar.setVisibility(View.VISIBLE);
				ptzCtrlBar_2.setVisibility(View.VISIBLE);
				break;

			case TOOLBAR_PTZ_3:
				imm.toggleSoftInput(R.id.PTZ_Goto_Text, 0);
				// The entry modes hide the channel view and the bar so the entry view and keyboard
				// get the screen.
				Channel_View.setVisibility(View.INVISIBLE);
				bar.setVisibility(View.INVISIBLE);
				ptz_MenuBar.setVisibility(View.VISIBLE);
				ptz_MenuBar2.setVisibility(View.INVISIBLE);
				ptz_MenuBar3.setVisibility(View.INVISIBLE);
				ptz_Goto_Ok_Btn.setVisibility(View.VISIBLE);
				ptz_GotoView.setVisibility(View.VISIBLE);
				break;

			case TOOLBAR_PTZ_4:
				imm.toggleSoftInput(R.id.PTZ_SetPreset_Text, 0);
				Channel_View.setVisibility(View.INVISIBLE);
				bar.setVisibility(View.INVISIBLE);
				ptz_MenuBar.setVisibility(View.INVISIBLE);
				ptz_MenuBar2.setVisibility(View.VISIBLE);
				ptz_MenuBar3.setVisibility(View.INVISIBLE);
				ptz_SetPreset_Ok_Btn.setVisibility(View.VISIBLE);
				ptz_SetPresetView.setVisibility(View.VISIBLE);
				break;

			case TOOLBAR_PTZ_5:
				imm.toggleSoftInput(R.id.PTZ_ClearPreset_Text, 0);
				Channel_View.setVisibility(View.INVISIBLE);
				bar.setVisibility(View.INVISIBLE);
				ptz_MenuBar.setVisibility(View.INVISIBLE);
				ptz_MenuBar2.setVisibility(View.INVISIBLE);
				ptz_MenuBar3.setVisibility(View.VISIBLE);
				ptz_ClearPreset_Ok_Btn.setVisibility(View.VISIBLE);
				ptz_ClearPresetView.setVisibility(View.VISIBLE);
				break;
			case TOOLBAR_ADV:
				main_MenuBar.setVisibility(View.VISIBLE);
				adv_ToolBar.setVisibility(View.VISIBLE);
				break;
			case TOOLBAR_PLAYBACK_SLIDER:
				main_MenuBar.setVisibility(View.VISIBLE);
				playbackToolBar_2.setVisibility(View.VISIBLE);
				SearchByEvent_Btn.setEnabled(false);
				SearchByEvent_Btn.setAlpha(70);
				SearchByTime_Btn.setEnabled(false);
				SearchByTime_Btn.setAlpha(70);
				break;

			case TOOLBAR_PLAYBACK:
				main_MenuBar.setVisibility(View.VISIBLE);
				playbackToolBar.setVisibility(View.VISIBLE);
				ptz_Btn.setEnabled(true);
				ptz_Btn.setAlpha(255);
				SearchByEvent_Btn.setEnabled(false);
				SearchByEvent_Btn.setAlpha(70);
				SearchByTime_Btn.setEnabled(false);
				SearchByTime_Btn.setAlpha(70);

				// Go-back is disabled only when searching by event and the device reports no
				// go-back support. With several devices, the last focused device is asked instead
				// of dvr_Btn_title.
				if(m_is_SbE) {
					if(isMultipleDevice ?
							!MapCtrl.IsSupportPB_GoBack(lastFocusDvrName) :
							!MapCtrl.IsSupportPB_GoBack(dvr_Btn_title)){
						playback_GoBack_Btn.setEnabled(false);
						playback_GoBack_Btn.setAlpha(70);
					}
					else {
						playback_GoBack_Btn.setEnabled(true);
						playback_GoBack_Btn.setAlpha(255);
					}
				}
				else {
					playback_GoBack_Btn.setEnabled(true);
					playback_GoBack_Btn.setAlpha(255);
				}
				playback_gotoSlider_Btn.setEnabled(true);
				playback_gotoSlider_Btn.setAlpha(255);
				break;

			case TOOLBAR_NORMAL_BY_PLAYBACK:
				main_MenuBar.setVisibility(View.VISIBLE);
				main_ToolBar.setVisibility(View.VISIBLE);
				ptz_Btn.setEnabled(true);
				ptz_Btn.setAlpha(255);
				SearchByEvent_Btn.setEnabled(false);
				SearchByEvent_Btn.setAlpha(70);
				SearchByTime_Btn.setEnabled(false);
				SearchByTime_Btn.setAlpha(70);
				break;
		}
		// In landscape, every mode change restarts the auto-hide countdown.
		if(!isPortrait)
			resetViewTimeCount();

	}

	private void audioSend_Btn_Function() {
		desLabel.setText(ActivityCommonAction.getResString(R.string.STR_AUDIO_IN));
		desLabel_anim();
		if ( ! isPortrait ) {
			// In landscape, using a control restarts the 4-tick countdown. The timer runnable is
			// posted only when the frame was hidden, once the view has been shown again.
			viewTimeCount = 4;
			if ( !FrameLayout01.isShown() ) {
				setHiddenView( false );
				TimerViewHandler.postDelayed( resetTimerView_Delay, 1000 );
			}
		}

		// is_sendAudio still holds the old state here; the icon set in each branch shows the new
		// one.
		if(is_sendAudio) {
			if ( isMultipleDevice)
				SetALLMultipleDeviceAudioInput(false);
			else
				MapCtrl.SetAudioInput(dvr_Btn_title, false);
			audioSend_Btn.setImageResource( R.drawable.btn_audiosend );
		}
		else{
			if ( isMultipleDevice)
				SetALLMultipleDeviceAudioInput(true);
			else
				MapCtrl.SetAudioInput(dvr_Btn_title, true);
			audioSend_Btn.setImageResource( R.drawable.btn_audiosend_down );
		}
		is_sendAudio = !is_sendAudio;
	}

	/**
	 * This sends the audio input switch once per distinct device name across all 75 slots. For a
	 * "DVR/CMS Server" entry its cms_server is switched as well, before the device itself.
	 * currentDevices must hold 75 non-null entries.
	 */
	private void SetALLMultipleDeviceAudioInput(boolean open)
	{
		ArrayList<String> device_name = new ArrayList<String>();
		for (int nChannel = 0; nChannel < MAX_VW; nChannel++) {
			if(!device_name.contains(currentDevices[nChannel].dev_name))
			{
				if(currentDevices[nChannel].dev_type.equals("DVR/CMS Server"))
				{
					MapCtrl.SetAudioInput(currentDevices[nChannel].cms_server, open);
				}
				MapCtrl.SetAudioInput(currentDevices[nChannel].dev_name, open);
				device_name.add(currentDevices[nChannel].dev_name);
			}
		}
		device_name.clear();
	}

	/**
	 * With isClose, all audio output and RTSP audio are closed and is_recvAudio is reset to false
	 * first. The toggle below then takes its open path for mainChannel and ends with the state set
	 * to true.
	 */
	private void audioRecv_Btn_Function( boolean isClose ) {
		if( !isClose ) {
			desLabel.setText( ActivityCommonAction.getResString( R.string.STR_AUDIO_OUT ) );
			desLabel_anim();
		}
		if ( ! isPortrait ) {
			viewTimeCount = 4;
			if ( !FrameLayout01.isShown() ) {
				setHiddenView( false );
				TimerViewHandler.postDelayed( resetTimerView_Delay, 1000 );
			}
		}

		// Close all audio output and reset the receive state
		if(isClose) {
			MapCtrl.CloseAllAudioOutput();
			closeALLRTSPLiveAudioCH();
			closeRtspLiveAudioForIPCAM();
			is_recvAudio = false;
			mainChannel = nowFocusChannel;
		}

		// In a split view, or after switching from multi-device to one device, audio follows the
		// focused channel instead of the stored main channel.
		if(currentSplitViewCount!=1 || m_is_MD_to_1D)
		{
			mainChannel = nowFocusChannel;
		}

		if(is_recvAudio) {
			if ( isLocalPB ) {
				videoPlayback.SetAudioOutput( false, mainChannel );
			}
			else if(isMultipleDevice || m_is_MD_to_1D)
			{
				MapCtrl.CloseAllAudioOutput();
			}else
			{
				MapCtrl.SetAudioOutput(false, dvr_Btn_title, mainChannel);
			}

			audioRecv_Btn.setImageResource( R.drawable.btn_audiorec );
		}
		else {
			Log.i("AudioINTest", "===== AudioOut OPEN ===== mainChannel="+mainChannel);
			if ( isLocalPB ) {
				videoPlayback.SetAudioOutput( true, mainChannel );
				audioRecv_Btn.setImageResource( R.drawable.btn_audiorec_down );
			}
			else if(isMultipleDevice || m_is_MD_to_1D)
			{
				// Only the multi-device open path checks currentDevices for null. It uses the
				// focused slot's own channel, not mainChannel.
				if(currentDevices!=null)
				{
					MapCtrl.SetAudioOutput(true, currentDevices[nowFocusChannel].dev_name,
							currentDevices[nowFocusChannel].ch);
					audioRecv_Btn.setImageResource( R.drawable.btn_audiorec_down );
				}
			}else
			{
				MapCtrl.SetAudioOutput( true, dvr_Btn_title, mainChannel );
				audioRecv_Btn.setImageResource( R.drawable.btn_audiorec_down );
			}
		}
		// This second phase handles only RTSP streams. It is skipped during local playback, where
		// videoPlayback already handled the audio above.
		if ( !isLocalPB ) {
			if (is_recvAudio) {
				audioRecv_Btn.setImageResource( R.drawable.btn_audiorec );
				if (isMultipleDevice || m_is_MD_to_1D) {
					closeALLRTSPLiveAudioCH();
					closeRtspLiveAudioForIPCAM();
				}
				else if(m_is_rtsp)
				{
					closeRtspLiveVideo(m_device_data.m_dev_name, mainChannel, true, isPlayBack);
					if (isIPCAM_Device(m_dev_type)) {
						openRtspLiveAudioForIPCAM(m_device_data.m_dev_name, mainChannel, !is_recvAudio);
					}
				}
			} else {
				audioRecv_Btn.setImageResource(R.drawable.btn_audiorec_down);
				if(isMultipleDevice)
				{
					if(currentDevices!=null)
					{
						DeviceData device_data = currentDevices[nowFocusChannel].dev_data;
						int channel = currentDevices[nowFocusChannel].ch;
						boolean is_rtsp = false;
						if ( device_data != null ) {
							// A device counts as RTSP when it is flagged RTSP and MapCtrl reports
							// support for it, or when it is an IPCAM type. IPCAMs get a separate
							// audio stream; other RTSP devices get the live channel URL command.
							if ((device_data.m_rtsp && MapCtrl.IsDeviceSupportRtsp(device_data.m_dev_name)) || isIPCAM_Device(device_data.m_dev_type))
								is_rtsp = true;
						}

						if ( is_rtsp )
						{
							if (!isIPCAM_Device(device_data.m_dev_type)) {
								SendRTSPLiveCH_URLCmd(device_data, channel, m_rtsp_res, m_switchable, true, isPlayBack);
							}
							else {
								openRtspLiveAudioForIPCAM(device_data.m_dev_name, channel, !is_recvAudio);
							}
						}
					}
				} else if(m_is_rtsp)
				{
					if ( !isIPCAM_Device( m_dev_type ) ) {
						SendRTSPLiveCH_URLCmd( m_device_data, mainChannel, m_rtsp_res, m_switchable, true, isPlayBack );
					}
					else {
						openRtspLiveAudioForIPCAM(m_device_data.m_dev_name, mainChannel, !is_recvAudio);
					}
				}
			}
		}
		// The flip happens last because every branch above reads the old value of is_recvAudio.
		// The !is_recvAudio passed at 461, 484 and 494 is therefore the new state.
		is_recvAudio = !is_recvAudio;
	}

	private void scanMedia(File file) {
		new ImageMediaScanner( DeviceView.this, file );
	}

	private void screenPrint_Btn_Function() {
		desLabel.setText(ActivityCommonAction.getResString(R.string.STR_SNAPSHOT));
		desLabel_anim();
		if ( ! isPortrait ) {
			viewTimeCount = 4;
			if ( !FrameLayout01.isShown() ) {
				setHiddenView( false );
				TimerViewHandler.postDelayed( resetTimerView_Delay, 1000 );
			}
		}

		int screen_width = 640;
		int screen_height = 480;
		int w, h;
		// The grid side is the truncated square root of the split count. A count of 1 gives one
		// 640x480 cell and 4 gives 2x2 cells of 320x240. A count of 0 would divide by zero below.
		int screen_count = (int) Math.sqrt(currentSplitViewCount);
		w = screen_width / screen_count;
		h = screen_height / screen_count;
		Rect dst = new Rect();
		Rect src = new Rect();

		src.top = 0;
		src.left = 0;

		Bitmap outBitmap = Bitmap.createBitmap( screen_width, screen_height, Bitmap.Config.RGB_565 );
		Canvas canvas = new Canvas( outBitmap );
		// In map mode, only the web view is captured, scaled into the top-left cell.
		if ( m_open_google_map ) {
			m_webView.setDrawingCacheEnabled(true);
			Bitmap webView_bitmap = m_webView.getDrawingCache();
			src.top = 0;
			src.left = 0;
			src.right = webView_bitmap.getWidth();
			src.bottom = webView_bitmap.getHeight();
			dst.top = 0;
			dst.bottom = dst.top + h;
			dst.left = 0;
			dst.right = dst.left + w;
			canvas.drawBitmap(webView_bitmap, src, dst, null);
			m_webView.setDrawingCacheEnabled(false);
		}
		else {
			// Tile each visible channel into its grid cell
			for (int i = 0; i < MAX_VW; i++) {
				if (objArrayView[i].is_Show) {
					System.out.println("obj[" + i + "]"+" pos = "+objArrayView[i].now_pos);
					// This cast assumes every shown channel image holds a BitmapDrawable; anything
					// else throws.
					Bitmap bitmap = ((BitmapDrawable) objArrayView[i].img.getDrawable()).getBitmap();
					src.right = bitmap.getWidth();
					src.bottom = bitmap.getHeight();
					// Cells are filled row by row from now_pos. For example, with a count of 9 the
					// grid side is 3 and cells are 213x160. Position 5 is then row 1, column 2, so
					// the cell starts at top 160, left 426.
					dst.top = (int) Math.floor(objArrayView[i].now_pos * 1.0 / screen_count) * h;
					dst.bottom = dst.top + h;
					dst.left = w * (objArrayView[i].now_pos % screen_count);
					dst.right = dst.left + w;
					canvas.drawBitmap(bitmap, src, dst, null);
				}
			}
		}
		canvas.save();
		canvas.restore();

		// mkdir creates only the last directory, so the parent path must already exist.
		File outputPath = new File( android.os.Environment.getExternalStoragePublicDirectory( android.os.Environment.DIRECTORY_DCIM ), "dvr_image" );
		if ( !outputPath.exists() ) {
			outputPath.mkdir();
		}

		try {
			Date d = new Date();
			// The name has one-second resolution, so two snapshots taken within the same second
			// write to the same file.
			File outputFile = new File( outputPath.getPath() + "/" + (new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss")).format(d) + ".jpg"	);
			BufferedOutputStream bos = new BufferedOutputStream( new FileOutputStream( outputFile ) );
			outBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
			bos.flush();
			bos.close();
			scanMedia( outputFile );
		} catch ( Exception e ) {
			System.out.println( e.toString() );
		}
	}

	private void SearchByTime_Btn_Function(){
		H264Decoder.H264Thread_StopUpdate();
		desLabel.setText(R.string.SEARCH_BY_TIME);
		desLabel_anim();
		int[] ch_bits = new int[75];
		int[] ch_bits32 = new int[75];
		Arrays.fill(ch_bits, 0);
		Arrays.fill(ch_bits32, 0);
		if(isMultipleDevice==false)
		{
			// Screens 0 to 31 set bit i of ch_bits[0], and screens 32 and up set bit i-32 of
			// ch_bits32[0]. For example, screen 35 visible sets bit 3 of ch_bits32[0].
			for(int i=0;i<MAX_VW;i++)
			{
				if(i<32)
				{
					ch_bits[0] |= (objArrayView[i].is_Show==true)?(1<<i):0;
				}
				else
				{
					ch_bits32[0] |= (objArrayView[i].is_Show==true)?(1<<(i-32)):0;
				}
			}

			// These bits are ORed on top of the visibility bits, so a screen on the current page
			// is searched even when it is hidden.
			if(m_open_google_map) // Set channel bits for every screen of the current page in google map mode.
			{
				// The current page covers screens from splitPageNumber*currentSplitViewCount, for
				// currentSplitViewCount screens. For example, page 2 of a 4-split covers screens 8
				// to 11.
				int focus_scrn_id = splitPageNumber*currentSplitViewCount ;
				int end_scrn_id = focus_scrn_id + currentSplitViewCount ;
				for(int i=focus_scrn_id;i<end_scrn_id;i++)
				{
					if(i<32)
					{
						ch_bits[0] |= (1<<i);
					}
					else
					{
						ch_bits32[0] |= (1<<(i-32));
					}
				}
			}
		}
		else
		{
			m_is_SbT_MD = true;
			int focus_scrn_id = splitPageNumber*currentSplitViewCount ;
			int end_scrn_id = focus_scrn_id + currentSplitViewCount ;
			ArrayList<String> dev_name_list = new ArrayList<String>();
			ArrayList<String> ch_name_list = new ArrayList<String>();
			dev_name_list.clear();
			// Device names are kept in order of first appearance on the page. Position i in
			// dev_name_list is the index i used in ch_bits and ch_bits32 below.
			for(int i=focus_scrn_id;i<end_scrn_id;i++)
			{
				if( ! dev_name_list.contains(currentDevices[i].dev_name) ) dev_name_list.add( currentDevices[i].dev_name );
			}

			for(int i=0;i<dev_name_list.size();i++)
			{
				ch_name_list.clear();
				for(int j=focus_scrn_id;j<end_scrn_id;j++)
				{
					if( ! currentDevices[j].dev_name.equals( dev_name_list.get(i) ) ) continue;
					String tempCh = String.valueOf( currentDevices[j].ch );
					// A channel shown on several screens of the same device is set only once.
					if( ch_name_list.contains( tempCh) ) continue;

					if (currentDevices[j].ch < 32)
					{
						ch_bits[i] |=  1<<currentDevices[j].ch ;
					}
					else
					{
						ch_bits32[i] |=  1<<(currentDevices[j].ch-32) ;
					}
					ch_name_list.add( tempCh );
				}
			}
			dev_name_list.clear();
			ch_name_list.clear();
		}
		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		if(isMultipleDevice){
			// In multi-device mode the first screen of the current page decides which device the
			// search opens for.
			int ch_startIndex = (currentSplitViewCount*splitPageNumber);

			bundle.putString("dev_name", currentDevices[ch_startIndex].dev_name);
			DataBase db = new DataBase(this);
			bundle.putInt("nowSelectDevice", db
					.getDeviceIndexByName(currentDevices[ch_startIndex].dev_name));
			db.close();
		}else{
			bundle.putString("dev_name", dvr_Btn_title);
			bundle.putInt("nowSelectDevice", nowSelectDevice);
		}
		m_return = true;
		ActivityCommonAction.m_deviceView = this;
		bundle.putIntArray("ch_bits", ch_bits  );
		bundle.putIntArray("ch_bits32", ch_bits32  );
		intent.putExtras(bundle);
		intent.setClass(DeviceView.this, SearchByTime.class);
		// Each child screen is started with its own request code: 1 here, 0 for event search, 2
		// for alarm I/O and 5 for backup.
		startActivityForResult(intent, SEARCH_BY_TIME);
	}

	private void SearchByEvent_Btn_Function(){
		H264Decoder.H264Thread_StopUpdate();
		desLabel.setText(R.string.SEARCH_BY_EVENT);
		desLabel_anim();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		if(isMultipleDevice)
		{
			m_reset_event_page = true ;
			bundle.putString("dev_name",lastFocusDvrName);
		}
		else
		{
			// The event page is reset once after a switch from multi-device to single-device view,
			// and only if that switch asked for it.
			if( m_is_MD_to_1D == true && m_needResetEventPageforMDto1D == true )
			{
				m_reset_event_page = true ;
			}
			bundle.putString("dev_name", dvr_Btn_title);
		}
		m_return = true;
		ActivityCommonAction.m_deviceView = this;
		// The reset flag is copied into the bundle before both flags are cleared below. Clearing
		// them first would always send false.
		bundle.putBoolean("event_reset", m_reset_event_page );
		intent.putExtras(bundle);
		intent.setClass(DeviceView.this, SearchByEvent.class);
		m_reset_event_page = false ;
		m_needResetEventPageforMDto1D = false ;
		startActivityForResult(intent, SEARCH_BY_EVENT);
	}

	private void alarmIO_Btn_Function(){
		H264Decoder.H264Thread_StopUpdate();
		desLabel.setText(R.string.ALARM_IN_OUT);
		desLabel_anim();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		m_return = true;
		ActivityCommonAction.m_deviceView = this;
		if(isMultipleDevice)
		{
			DataBase db = new DataBase(this);
			int device_index = db.getDeviceIndexByName(lastFocusDvrName);
			DeviceData device_data = db.getDeviceData(device_index);
			db.close();
			bundle.putString("dev_name", lastFocusDvrName);
			bundle.putInt("nowSelectDevice", lastFocusDvrIndex);
			bundle.putBoolean("DEVICE VIEW DISCONNECT STATE", is_disconnecting);
			bundle.putString("dev_url", ActivityCommonAction.getDVRIPaddress(device_data));
			bundle.putShort("ctrl_port", (short)ActivityCommonAction.getDVRCtrlPort(device_data));
		}
		else
		{
			DataBase db = new DataBase(this);
			int device_index = db.getDeviceIndexByName(dvr_Btn_title);
			DeviceData device_data = db.getDeviceData(device_index);
			db.close();
			bundle.putString("dev_name", dvr_Btn_title);
			bundle.putInt("nowSelectDevice", nowSelectDevice);
			bundle.putBoolean("DEVICE VIEW DISCONNECT STATE", is_disconnecting);
			bundle.putString("dev_url", ActivityCommonAction.getDVRIPaddress(device_data));
			bundle.putShort("ctrl_port", (short)ActivityCommonAction.getDVRCtrlPort(device_data));
		}
		intent.putExtras(bundle);
		intent.setClass(DeviceView.this, AlarmIO.class);
		startActivityForResult(intent, ALARMIO);
	}

	private void backup_Btn_Funciton()
	{
		// Backup is only offered in single-device view.
		if(isMultipleDevice) return ;

		H264Decoder.H264Thread_StopUpdate();

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		m_return = true;
		ActivityCommonAction.m_deviceView = this;

		if(m_is_rtsp)
		{
			closeRtspLiveVideo(dvr_Btn_title);
			// When the status is 3, the reconnect is skipped and only the playback state below is
			// set.
			if(MapCtrl.IsDeviceConnected(dvr_Btn_title)!=3)
			{
				// The connect and wait calls run on a worker thread so they stay off the UI
				// thread.
				new Thread()
				{
					@Override
					public void run()
					{
						MapCtrl.SetRtspPlaybackFlag ( dvr_Btn_title , true ) ;
						MapCtrl.ConnectToDevice ( dvr_Btn_title , true , true ) ;
						// Both bit words of index 0 are combined into one long, taken from the
						// static m_ch_bits arrays and not from any search bundle.
						long bits = Converter.IntLoHi2Long(m_ch_bits32[0],m_ch_bits[0]);
						WAIT_Data( dvr_Btn_title, Rtsp_PB.SbT,-1 , bits );
					}
				}.start();
			}
		}

		isPlayBack = true;
		isPlaying = true;
		m_is_SbT  = true;
		m_is_pb_normal_play = true ;
		setPlayBack(true);
		bundle.putString("dev_name", dvr_Btn_title);
		bundle.putInt("StreamType", m_stream_type);
		intent.putExtras(bundle);
		intent.setClass(DeviceView.this, Backup.class);
		startActivityForResult(intent, BACK_UP_VIDEO);
	}

	private void ptz_Btn_Function() {
		Log.i("DeviceView", "ptz_Btn_Function()");

		// PTZ toggles the bar. From a playback bar it goes back to TOOLBAR_PLAYBACK, and from any other bar it
		// goes to TOOLBAR_PTZ_0.
		int bar = (nowBarMode == TOOLBAR_PLAYBACK || nowBarMode == TOOLBAR_NORMAL_BY_PLAYBACK)?TOOLBAR_PLAYBACK:TOOLBAR_PTZ_0;
		selectBarMode(bar);
	}

	private void playback_gotoMain_Btn_Function() {
		selectBarMode(TOOLBAR_NORMAL_BY_PLAYBACK);
	}

	private void playback_gotoSlider_Btn_Function() {
		selectBarMode(TOOLBAR_PLAYBACK_SLIDER);
	}

	private void slider_gotoPlayback_Btn_Function() {
		selectBarMode(TOOLBAR_PLAYBACK);
	}

	/**
	 * Restores every playback button to its normal image, then shows the pressed image only for
	 * the button that was called. isPlaying ends true only for PB_PLAY.
	 */
	private void ChangeAllPlayBackBtn(int calledBtn)
	{
		// In landscape the view timer is restarted on every playback button press.
		if(isPortrait==false){
			resetViewTimeCount();
		}
		playback_ForwardToEnd_Btn.setImageResource(R.drawable.singlestep);
		playback_Forward_Btn.setImageResource(R.drawable.fastforward);
		playback_PlayAndPause_Btn.setImageResource(R.drawable.playpluse);
		playback_Stop_Btn.setImageResource(R.drawable.playstop);
		playback_Rewind_Btn.setImageResource(R.drawable.fastbackward);
		playback_GoBack_Btn.setImageResource(R.drawable.fastgoback);

		isPlaying = false;
		if(calledBtn==PB_ENUM.PB_FB.get_value())
		{
			playback_Rewind_Btn.setImageResource(R.drawable.fastbackward_down);
		}
		if(calledBtn==PB_ENUM.PB_FF.get_value())
		{
			playback_Forward_Btn.setImageResource(R.drawable.fastforward_down);
		}
		if(calledBtn==PB_ENUM.PB_PLAY.get_value())
		{
			playback_PlayAndPause_Btn.setImageResource(R.drawable.playpluse_down);
			isPlaying = true;
		}
		if(calledBtn==PB_ENUM.PB_STOP.get_value())
		{
			playback_Stop_Btn.setImageResource(R.drawable.playstop_down);
		}

	}

	private void playback_PlayAndPause_Btn_Function() {

		// The same button toggles between play and pause, driven by isPlaying.
		if(isPlaying == false)
		{
			ChangeAllPlayBackBtn( PB_ENUM.PB_PLAY.get_value());

			if(isLocalPB == true)
			{
				// Local playback sends command 3 directly and leaves m_is_pb_normal_play
				// unchanged.
				sendPlayBackcmd(3, "Playback");
			}
			else
			{
				m_is_pb_normal_play = true ;
				if(isMultipleDevice) playback_MultipleDevice_cmd( PB_ENUM.PB_PLAY.get_value() , (short)0 , (short)0 );
				else
				{
					MapCtrl.SetPlaybackCmd(dvr_Btn_title, PB_ENUM.PB_PLAY.get_value() , (short) 0, (short) 0);
					DeviceContent devContent = getDeviceContent( dvr_Btn_title ) ;
					// For a device reached through a "DVR/CMS Server", the normal-play flag is
					// also set on the server entry. The device entry is always set afterwards.
					if ( "DVR/CMS Server".equals( devContent.dev_type) )
					{
						MapCtrl.setPlaybackFlags( devContent.server_name , PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value() , m_is_pb_normal_play ) ;
					}

					MapCtrl.setPlaybackFlags( dvr_Btn_title , PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value() , m_is_pb_normal_play ) ;
				}
			}

		}
		else
		{
			ChangeAllPlayBackBtn( PB_ENUM.PB_PAUSE.get_value() );

			m_is_pb_normal_play = false ;
			if(isLocalPB == true) sendPlayBackcmd(4, "Playback");
			else if(isMultipleDevice) playback_MultipleDevice_cmd( PB_ENUM.PB_PAUSE.get_value() , (short)0 , (short)0 );
			else
			{
				MapCtrl.SetPlaybackCmd(dvr_Btn_title , PB_ENUM.PB_PAUSE.get_value() , (short) 0 , (short) 0) ;
				DeviceContent devContent = getDeviceContent( dvr_Btn_title ) ;
				if ( "DVR/CMS Server".equals( devContent.dev_type) )
				{
					MapCtrl.setPlaybackFlags( devContent.server_name , PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value() , m_is_pb_normal_play ) ;
				}
				MapCtrl.setPlaybackFlags( dvr_Btn_title , PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value() , m_is_pb_normal_play ) ;
			}
		}

	}

	/**
	 * Stops playback, either local or from the device(s), then brings back live view, mirror
	 * settings, button state and audio.
	 */
	private void playback_Stop_Btn_Function(){
		ChangeAllPlayBackBtn(Message_H.PB_ENUM.PB_STOP.get_value());

		if(isLocalPB){
			sendPlayBackcmd(5, "Playback");
			isLocalPB = false;
			pb_mode = 0;

			for(int i=0;i<mirrorLocalPBArray.length;i++)
				mirrorLocalPBArray[i] = 0;

			// This default mirror string has 64 zero fields. It is used for multiple devices, or
			// when the device cannot be found.
			String pb_mode8 = "0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0";
			if(isMultipleDevice == false){
				int dev_index=-1, total_dev;
				String dev_name = dvr_Btn_title;
				DeviceContent content = getDeviceContent(dev_name);
				if(content != null){
					DataBase dataBase = new DataBase(this);
					total_dev = dataBase.GetDevicesCount();
					// A "DVR/CMS Server" device is looked up as a child entry. A "CMS Server"
					// device uses its server name, and anything else uses its own name. Each
					// result is used only when the index is valid.
					if(content.dev_type.equals("DVR/CMS Server")){
						dev_index = dataBase.getChildDatabaseIndexByChildName(dev_name);
						if (dev_index != -1) {
							pb_mode8 = dataBase.getChildDataByChildName(dev_name).m_mirror_ch_str;
						}
					}else{
						if(content.dev_type.equals("CMS Server")){
							dev_index = dataBase.getDeviceIndexByName(content.server_name);
						}else{
							dev_index = dataBase.getDeviceIndexByName(content.dev_name);
						}
						if(dev_index>=0 && dev_index<total_dev){
							DeviceData devData = dataBase.getDeviceData(dev_index);
							pb_mode8 = devData.m_mirror_64ch_string;
						}
					}
				}
			}
			setMirrorView(pb_mode8);

			m_first_gps_data = true;
		}
		// The focus channel is saved before resetZoomParameter and restored only in the
		// multiple-device path, after the split view is rebuilt.
		int focusChannel = nowFocusChannel;
		resetZoomParameter();
		if(isMultipleDevice==false){
			MapCtrl.SetAudioOutput(false, dvr_Btn_title, mainChannel);
			MapCtrl.SetPlaybackCmd(dvr_Btn_title,Message_H.PB_ENUM.PB_STOP.get_value(), (short)0, (short)0);
			MapCtrl.ClosePlayback(dvr_Btn_title);

			DeviceContent content = getDeviceContent(dvr_Btn_title);
			// A "DVR/CMS Server" child is played through its parent server, so the flags are set
			// on both the server name and the device name.
			if("DVR/CMS Server".equals(content.dev_type)){
				MapCtrl.setPlaybackFlags(content.server_name, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);
				MapCtrl.setPlaybackFlags(content.server_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), false);
			}
			MapCtrl.setPlaybackFlags(dvr_Btn_title, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);
			MapCtrl.setPlaybackFlags(dvr_Btn_title, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), false);
			MapCtrl.SetRtspPlaybackFlag(dvr_Btn_title, false);

			boolean is_dvr_support_rtsp = MapCtrl.IsDeviceSupportRtsp(dvr_Btn_title);
			// When playback ran over an RTSP-capable device, the data port is dropped and live
			// RTSP is requested again for every channel that is shown.
			if (m_is_rtsp && is_dvr_support_rtsp) {
				MapCtrl.DisconnectDevice_DataPort(dvr_Btn_title);

				long chMask = 0;
				for(int i=0;i<MAX_CH;i++){
					if(objArrayView[i].is_Show){
						// The shift uses 1L because a 64-channel mask would wrap at 32 with an int
						// shift. Only view slots 0 to 63 can appear in the mask, although
						// objArrayView has 75 entries.
						long chMaskTemp = 1L<<i;
						if((chMask&chMaskTemp) == 0){
							chMask = chMask | chMaskTemp;
						}
					}
				}
				SendRTSPLiveCH_URLCmd(m_device_data, chMask, m_rtsp_res, m_switchable, false, false);
			}
			m_is_SbT_MD = false;
		}else{
			// This is the slot window of the current split page, end-exclusive. For example, 4
			// views on page 2 cover indices 8 to 11.
			int start_idx = currentSplitViewCount * splitPageNumber;
			int end_idx = start_idx + currentSplitViewCount;
			// Holds the distinct device names on the current page, so each device gets one RTSP
			// request with all of its page channels combined.
			ArrayList<String> test_arrayList = new ArrayList<String>();
			test_arrayList.clear();
			m_is_SbE = false;
			m_is_SbT = false;
			m_is_pb_normal_play = false;
			// With m_is_SbT_MD set, every device in all 75 slots is stopped. Otherwise only the
			// last focused device is stopped.
			if(m_is_SbT_MD){
				ArrayList<String> tempDev = new ArrayList<String>();
				for(int i=0;i<MAX_VW;i++) {
					MapCtrl.SetAudioOutput(false, currentDevices[i].dev_name, currentDevices[i].ch);
					// A device can fill several of the 75 slots. Audio is muted per slot because
					// the channel differs, but stop, close and flag changes are sent once per
					// device.
					if(!tempDev.contains(currentDevices[i].dev_name)){
						MapCtrl.SetPlaybackCmd(currentDevices[i].dev_name, Message_H.PB_ENUM.PB_STOP.get_value(), (short) 0, (short) 0);
						MapCtrl.ClosePlayback(currentDevices[i].dev_name);

						if("DVR/CMS Server".equals(currentDevices[i].dev_type)){
							MapCtrl.setPlaybackFlags(currentDevices[i].cms_server, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);
							MapCtrl.setPlaybackFlags(currentDevices[i].cms_server, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), false);
						}
						MapCtrl.setPlaybackFlags(currentDevices[i].dev_name, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);
						MapCtrl.setPlaybackFlags(currentDevices[i].dev_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), false);
						tempDev.add(currentDevices[i].dev_name);

						MapCtrl.SetRtspPlaybackFlag(currentDevices[i].dev_name, false);
						boolean is_temp_support_rtsp = MapCtrl.IsDeviceSupportRtsp(currentDevices[i].dev_name);
						if (currentDevices[i].is_rtsp && is_temp_support_rtsp)
							MapCtrl.DisconnectDevice_DataPort(currentDevices[i].dev_name);
					}
				}
				m_is_SbT_MD = false;
			}else{
				MapCtrl.SetAudioOutput(false, lastFocusDvrName, mainChannel);
				MapCtrl.SetPlaybackCmd(lastFocusDvrName,Message_H.PB_ENUM.PB_STOP.get_value(), (short)0, (short)0);
				MapCtrl.ClosePlayback(lastFocusDvrName);

				DeviceContent content = getDeviceContent(lastFocusDvrName);
				if("DVR/CMS Server".equals(content.dev_type)){
					MapCtrl.setPlaybackFlags(content.server_name, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);
					MapCtrl.setPlaybackFlags(content.server_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), false);
				}
				MapCtrl.setPlaybackFlags(lastFocusDvrName, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);
				MapCtrl.setPlaybackFlags(lastFocusDvrName, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), false);
			}

			/* Prepare to reopen RTSP live streams */
			for(int i=0;i<MAX_VW;i++){
				// The RTSP playback flag is cleared on all 75 slots, not only on the current page.
				MapCtrl.SetRtspPlaybackFlag(currentDevices[i].dev_name, false);
				if(i>=start_idx && i<end_idx){
					if(!test_arrayList.contains(currentDevices[i].dev_name)){
						test_arrayList.add(currentDevices[i].dev_name);
					}
				}
			}

			for(int k=0;k<test_arrayList.size();k++){
				DeviceContent content = getDeviceContent(test_arrayList.get(k));
				boolean is_dvr_support_rtsp = MapCtrl.IsDeviceSupportRtsp(test_arrayList.get(k));

				// IP camera devices reopen live streams even when the RTSP support check fails.
				if ((is_dvr_support_rtsp && content.is_rtsp) || isIPCAM_Device(content.dev_type)) {
					long chMask = 0;
					int temp = 0;
					for(int i=start_idx;i<end_idx;i++){
						if(currentDevices[i].is_rtsp && test_arrayList.get(k).equals(currentDevices[i].dev_name)){
							// The channel number must be between 0 and 63 to get its own bit in
							// the 64-bit mask.
							long chMaskTemp = 1L << currentDevices[i].ch;
							if((chMask&chMaskTemp) == 0){
								chMask = chMask | chMaskTemp;
							}
							// The last matching slot on the page supplies the dev_data for the
							// whole device's RTSP command.
							temp = i;
						}
					}
					SendRTSPLiveCH_URLCmd(currentDevices[temp].dev_data, chMask, m_rtsp_res, getRTSPSwitchable(), false, false);
				}
			}
		}
		// These resets run for both the single-device and the multiple-device paths.
		isPlayBack          = false;
		isPlaying           = false;
		m_is_SbE            = false;
		m_is_SbT            = false;
		m_is_pb_normal_play = false;
		clearGoBackParameter();
		// Each view gets back its stored channel image, replacing the last playback frame.
		for(int i=0;i<MAX_VW;i++){
			objArrayView[i].img.setImageBitmap(ImgCH_Bitmap[i]);
		}

		if(!isMultipleDevice){
			if(m_is_rtsp)
				setMainBarBtnStateForRTSPDVR(dvr_Btn_title, m_dev_type, m_is_rtsp);
		}

		if((isMultipleDevice) && !stopUpdateView){
			showSplitForMultipleDevice(splitPageNumber, currentSplitViewCount, -1);
			checkCh();
			recordLastDeviceInfoByPos(splitPageNumber * currentSplitViewCount);
			changeMD_channels();
			nowFocusChannel = focusChannel;
		}

		m_gpsTextView.setText("");
		setPlayBack(false);
		selectBarMode(TOOLBAR_NORMAL);
		checkCh();
		// Stopping playback turned audio output off, so audio receive is switched back on if it
		// was active.
		if(is_recvAudio)
			audioRecv_Btn_Function(true);
	}

	private void playback_Forward_Btn_Function(int dp_mode){
		ChangeAllPlayBackBtn(Message_H.PB_ENUM.PB_FF.get_value());
		if(isLocalPB){
			int pb_cmd = 0;
			// The speed level goes in the upper 16 bits and the command in the low bits. For local
			// playback, dp_mode 2 gives 2<<16 | 1 = 131073, where 1 means forward.
			pb_cmd = dp_mode<<16;//speed level
			pb_cmd |= 1;
			sendPlayBackcmd(pb_cmd, "Playback");
		}else {
			// Fast forward leaves normal play, and the false flag is pushed to the server as well
			// as to the device.
			m_is_pb_normal_play = false;
			if (isMultipleDevice) {
				int pb_cmd = 0;
				// Same packing as local playback, but the low bits carry the PB_FF value for the
				// remote device or devices.
				pb_cmd = dp_mode<<16;//speed level
				pb_cmd |= Message_H.PB_ENUM.PB_FF.get_value();
				playback_MultipleDevice_cmd(pb_cmd, (short) 0, (short) 0);
			} else {
				int pb_cmd = 0;
				pb_cmd = dp_mode<<16;//speed level
				pb_cmd |= Message_H.PB_ENUM.PB_FF.get_value();
				MapCtrl.SetPlaybackCmd(dvr_Btn_title, pb_cmd, (short) 0, (short) 0);
				DeviceContent content = getDeviceContent(dvr_Btn_title);
				if("DVR/CMS Server".equals(content.dev_type)){
					MapCtrl.setPlaybackFlags(content.server_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
				}
				MapCtrl.setPlaybackFlags(dvr_Btn_title, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
			}
		}
	}

	private void playback_Rewind_Btn_Function(int dp_mode){
		ChangeAllPlayBackBtn(Message_H.PB_ENUM.PB_FB.get_value());
		if(isLocalPB){
			int pb_cmd = 0;
			pb_cmd = dp_mode<<16;//speed level
			// For local playback a low-bit value of 0 means rewind, so dp_mode 3 gives 3<<16 =
			// 196608.
			pb_cmd |= 0;
			sendPlayBackcmd(pb_cmd, "Playback");
		}else {
			m_is_pb_normal_play = false;
			if (isMultipleDevice) {
				int pb_cmd = 0;
				pb_cmd = dp_mode<<16;//speed level
				pb_cmd |= Message_H.PB_ENUM.PB_FB.get_value();
				playback_MultipleDevice_cmd(pb_cmd, (short) 0, (short) 0);
			} else {
				int pb_cmd = 0;
				pb_cmd = dp_mode<<16;//speed level
				pb_cmd |= Message_H.PB_ENUM.PB_FB.get_value();
				MapCtrl.SetPlaybackCmd(dvr_Btn_title, pb_cmd, (short) 0, (short) 0);
				DeviceContent content = getDeviceContent(dvr_Btn_title);
				if("DVR/CMS Server".equals(content.dev_type)){
					MapCtrl.setPlaybackFlags(content.server_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
				}
				MapCtrl.setPlaybackFlags(dvr_Btn_title, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
			}
		}
	}

	private void playback_ForwardToEnd_Btn_Function() {
		ChangeAllPlayBackBtn(Message_H.PB_ENUM.PB_SF.get_value());
		if(isLocalPB){
			// Command 2 is the forward-to-end command for local playback.
			sendPlayBackcmd(2, "Playback");
		}else {
			m_is_pb_normal_play = false;
			if (isMultipleDevice) {
				playback_MultipleDevice_cmd(Message_H.PB_ENUM.PB_SF.get_value(), (short) 0, (short) 0);
			} else {
				MapCtrl.SetPlaybackCmd(dvr_Btn_title, Message_H.PB_ENUM.PB_SF.get_value(), (short) 0, (short) 0);
				DeviceContent content = getDeviceContent(dvr_Btn_title);
				if("DVR/CMS Server".equals(content.dev_type)){
					MapCtrl.setPlaybackFlags(content.server_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
				}
				MapCtrl.setPlaybackFlags(dvr_Btn_title, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
			}
		}
	}

	private void playback_Backward5s_Btn_Function()
	{
		if(isLocalPB){
			// Passing -1 leaves no playback button highlighted. Command 6 steps local playback
			// back.
			ChangeAllPlayBackBtn(-1);
			sendPlayBackcmd(6, "Playback");
		}else{
			if(isMultipleDevice){
				// After the go-back command, playback is resumed at normal speed unless it is
				// already in normal play.
				playback_MultipleDevice_cmd(Message_H.PB_ENUM.PB_GO_BACK.get_value(), (short)0, (short)0);
				if(!m_is_pb_normal_play){
					ChangeAllPlayBackBtn(Message_H.PB_ENUM.PB_PLAY.get_value());
					playback_MultipleDevice_cmd(Message_H.PB_ENUM.PB_PLAY.get_value(), (short)0, (short)0);
				}
			}else{
				DeviceContent content = getDeviceContent(dvr_Btn_title);
				getPB_avg_goback_time(dvr_Btn_title);
				if("DVR/CMS Server".equals(content.dev_type)){
					// Setting this flag on the server and on the device marks the time queue to be
					// cleared after the go-back time is read.
					MapCtrl.setPlaybackFlags(content.server_name, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);
				}
				MapCtrl.setPlaybackFlags(dvr_Btn_title, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);
				// This switches to normal play and records the change, so a later press does not
				// send PLAY again.
				if(!m_is_pb_normal_play){
					ChangeAllPlayBackBtn(Message_H.PB_ENUM.PB_PLAY.get_value());
					MapCtrl.SetPlaybackCmd(dvr_Btn_title, Message_H.PB_ENUM.PB_PLAY.get_value(), (short)0, (short)0);
					m_is_pb_normal_play = true;
					if("DVR/CMS Server".equals(content.dev_type)){
						MapCtrl.setPlaybackFlags(content.server_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
					}
					MapCtrl.setPlaybackFlags(dvr_Btn_title, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
				}
			}
		}
	}

	private void getPB_avg_goback_time(String devName)
	{
		DeviceContent deviceContent = getDeviceContent(devName);

		if("DVR/CMS Server".equals(deviceContent.dev_type)) {
			PB_goback_time = MapCtrl.getGoBackPlaybackTime(deviceContent.server_name);
			// HI353X S7xx devices step back 2 extra seconds
			if(MapCtrl.isDVR_HI353X_S7xx(devName)) {
				PB_goback_time += 2;
			}
		}
		else {
			PB_goback_time = MapCtrl.getGoBackPlaybackTime(devName);
		}

		// A device that steps back by itself gets GO_BACK then PLAY and returns. No time-based
		// reopen happens, and no go-back counters change.
		if(MapCtrl.IsSupportPB_GoBack(devName)) {

			MapCtrl.SetPlaybackCmd(devName,PB_ENUM.PB_GO_BACK.get_value(),
					(short)0,(short)PB_goback_time);
			MapCtrl.SetPlaybackCmd(devName,PB_ENUM.PB_PLAY.get_value(),
					(short)0,(short)0);

			return;
		}

		long pb_chmask_l;
		long pb_chmask_h;
		Date date;

		if (isMultipleDevice) {

			int temp_ch = -1;
			pb_chmask_l = 0L;
			pb_chmask_h = 0L;
			// num is the first slot of the current page. Page 2 with 4 views per page covers slots
			// 8 to 11.
			int num = splitPageNumber * (currentSplitViewCount);

			for (int i = num; i < num + (currentSplitViewCount); i++) {
				if (devName.equals(currentDevices[i].dev_name)) {
					if (currentDevices[i].ch < 32) {
						if ((pb_chmask_l & (1 << currentDevices[i].ch)) == 0L)
							pb_chmask_l += (1 << currentDevices[i].ch);
					} else {
						if ((pb_chmask_h & (1 << (currentDevices[i].ch - 32))) == 0L)
							pb_chmask_h += (1 << (currentDevices[i].ch - 32));
					}

					// temp_ch is the first slot of devName on the current page. devName must fill
					// at least one slot there, or index -1 is read below.
					if(temp_ch == -1)	temp_ch = i;

				}
			}

			// A repeat press with PB_time unchanged since the last go-back steps back from
			// tmp_PB_time, so presses add up. PB_time is in seconds and Date takes milliseconds,
			// hence the * 1000L.
			if (currentDevices[temp_ch].PB_time == currentDevices[temp_ch].last_PB_time) {
				if (currentDevices[temp_ch].goBack_count == 1) {
					currentDevices[temp_ch].tmp_PB_time = (currentDevices[temp_ch].PB_time - PB_goback_time) * 1000L;
				} else {
					currentDevices[temp_ch].tmp_PB_time -= (PB_goback_time * 1000L);
				}
				date = new Date(currentDevices[temp_ch].tmp_PB_time);
				currentDevices[temp_ch].goBack_count++;
			} else {
				date = new Date((currentDevices[temp_ch].PB_time - PB_goback_time) * 1000L);
				currentDevices[temp_ch].goBack_count = 1;
			}
			currentDevices[temp_ch].last_PB_time = currentDevices[temp_ch].PB_time;
		} else {
			pb_chmask_l = 0L;
			pb_chmask_h = 0L;
			// Single-device mode masks every shown view by index, with views below 32 in the low
			// mask and the rest in the high mask.
			for (int i = 0; i < MAX_VW; i++) {
				if (objArrayView[i].is_Show) {
					if (i < 32)
						pb_chmask_l += (1 << i);
					else
						pb_chmask_h += (1 << (i - 32));
				}
			}
			// Single-device example with PB_time 1000 and PB_goback_time 10: first press opens at
			// 990000 ms, second at 980000 (the * 2), third at 970000.
			if (this.PB_time == last_PB_time) {
				if (goBack_count == 1) {
					tmp_PB_time = (PB_time - PB_goback_time * 2) * 1000L;
				} else {
					tmp_PB_time -= (PB_goback_time * 1000L);
				}
				date = new Date(tmp_PB_time);
				goBack_count++;
			} else {
				date = new Date((PB_time - PB_goback_time) * 1000L);
				goBack_count = 1;
			}
			last_PB_time = PB_time;
		}

		// Without a DVR time zone nothing is reopened. Calendar turns the instant into DVR
		// wall-clock fields, and MONTH is zero-based, hence + 1.
		TimeZone dvrTimeZone = MapCtrl.getDVRTimeZone(devName);
		if(dvrTimeZone != null) {
			Calendar calendar = Calendar.getInstance(dvrTimeZone);
			calendar.setTime(date);

			m_openPBResult = MapCtrl.PlaybackOpenByTime(devName,
					pb_chmask_l, pb_chmask_h,(byte)0x0F,
					(short) calendar.get(calendar.YEAR),
					(short) (calendar.get(calendar.MONTH) + 1),
					(short) calendar.get(calendar.DATE),
					(short) calendar.get(calendar.HOUR_OF_DAY),
					(short) calendar.get(calendar.MINUTE),
					(short) calendar.get(calendar.SECOND),
					m_stream_type);

			m_sendPBResult = MapCtrl.SetPlaybackCmd(devName, PB_ENUM.PB_PLAY.get_value(),
					(short) 0, (short) 0);

			if(!isMultipleDevice) {
				m_first_update_channel = -1;
			}
		}
	}

	/**
	 * Sets one flag once per distinct device name across all 75 slots, and also on the CMS server
	 * for server-backed devices.
	 */
	private void setALLMultipleDeviceGoBackFlag (int TimeESlotFlag, boolean flag)
	{
		ArrayList<String> a_devName = new ArrayList<String>();
		for (int j = 0; j < MAX_VW; j++)
		{
			if (!a_devName.contains(currentDevices[j].dev_name))
			{
				if ("DVR/CMS Server".equals(currentDevices[j].dev_type)) {
					MapCtrl.setPlaybackFlags(currentDevices[j].cms_server,
							TimeESlotFlag, flag);
				}

				MapCtrl.setPlaybackFlags(currentDevices[j].dev_name,
						TimeESlotFlag, flag);

				a_devName.add(currentDevices[j].dev_name);
			}
		}
		a_devName.clear();
	}

	/**
	 * Counters restart at 1, not 0. PB_time and last_PB_time are both zeroed, so they compare
	 * equal until PB_time changes.
	 */
	private void clearGoBackParameter ()
	{
		if (isMultipleDevice) {
			for (int i = 0; i < MAX_VW; i++)
			{
				currentDevices[i].goBack_count = 1;
				currentDevices[i].last_PB_time = 0;
				currentDevices[i].tmp_PB_time = 0;
				currentDevices[i].PB_time = 0;
			}
		} else {
			goBack_count = 1;
			last_PB_time = 0;
			tmp_PB_time = 0;
			PB_time = 0;
		}
	}

	private void playback_MultipleDevice_cmd (int _cmd, short _para1, short _para2)
	{
		int cmd = 0;
		ArrayList<String> a_devName = new ArrayList<String>();
		int num = splitPageNumber * (currentSplitViewCount);
		int cmd_h, cmd_l;

		// Example: _cmd 0x00020005 gives cmd_h 2 and cmd_l 5. Only the low half is matched against
		// PB_GO_BACK, and line 278 rebuilds 0x00020005.
		cmd_h = (_cmd >> 16) & 0x0000FFFF;
		cmd_l = _cmd & 0x0000FFFF;

		a_devName.clear();
		// Only the slots of the current split page are visited. Each device name is acted on once,
		// even if it fills several slots.
		for (int n = num;n < num + (currentSplitViewCount); n++)
		{
			if(!a_devName.contains(currentDevices[n].dev_name))
			{
				// Go-back also raises the clear-time-queue flag. Other commands update only the
				// normal-play flag.
				if (cmd_l == PB_ENUM.PB_GO_BACK.get_value())
				{
					m_is_pb_normal_play = true ;

					getPB_avg_goback_time(currentDevices[n].dev_name);

					// Devices reached through a CMS server get each flag set on the server name as
					// well as the device name.
					if ("DVR/CMS Server".equals(currentDevices[n].dev_type)) {
						MapCtrl.setPlaybackFlags(currentDevices[n].cms_server,
								PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
						MapCtrl.setPlaybackFlags(
								currentDevices[n].cms_server,
								PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(),
								true);
					}
					MapCtrl.setPlaybackFlags(currentDevices[n].dev_name,
							PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);

					MapCtrl.setPlaybackFlags(currentDevices[n].dev_name,
							PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);
				} else
				{
					cmd = ((cmd_h << 16) | cmd_l);
					MapCtrl.SetPlaybackCmd(currentDevices[n].dev_name, cmd,
							_para1, _para2);

					if (("DVR/CMS Server".equals(currentDevices[n].dev_type)))
						MapCtrl.setPlaybackFlags(currentDevices[n].cms_server,
								PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);

					MapCtrl.setPlaybackFlags(currentDevices[n].dev_name,
							PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
				}
				a_devName.add(currentDevices[n].dev_name);
			}
		}
		a_devName.clear();
	}

	private void ptzCtrl_backToBar1_Btn_Function() {
		selectBarMode(TOOLBAR_NORMAL);
	}

	public void ptzCtrl_ALLFunction_Btn_Function(View v, boolean state) {
		Log.i("DeviceView", "ptzCtrl_ALLFunction_Btn_Function()");

		// In landscape, each press restarts the countdown at 4 and reshows hidden controls with
		// their hide timer.
		if (!isPortrait) {
			viewTimeCount = 4;
			if (!FrameLayout01.isShown()) {
				setHiddenView(false);
				TimerViewHandler.postDelayed(resetTimerView_Delay, 1000);
			}
		}

		int keyCode = 0;
		if (state) {
			int id = v.getId();
			// The else branch runs only when id is seq_btn. Any other pressed button turns SEQ
			// off, and pressing SEQ turns auto-pan off instead.
			if (id != R.id.seq_btn) {
				ptzCtrl_SEQ_Btn.setImageResource(R.drawable.seq_btn);
				SEQ_state = false;
			} else if (id != R.id.pan_btn) {
				ptzCtrl_AutoPan_Btn.setImageResource(R.drawable.pan_btn);
				auto_Pan_state = false;
			}
		}

		switch (v.getId()) {
			case R.id.seq_btn:
				// SEQ and auto-pan act only on press. A release still reaches line 385 with
				// keyCode 0.
				if (state) {
					desLabel.setText(ActivityCommonAction.getResString(R.string.STR_PTZ_SEQ));
					desLabel_anim();
					if (!SEQ_state) {
						keyCode = VtSendPtzKey.RM_KEY_SEQ_ON.get_value();
						ptzCtrl_SEQ_Btn.setImageResource(R.drawable.seq_btn_down);
					} else {
						keyCode = VtSendPtzKey.RM_KEY_SEQ_OFF.get_value();
						ptzCtrl_SEQ_Btn.setImageResource(R.drawable.seq_btn);
					}
					SEQ_state = !SEQ_state;
				}
				break;
			case R.id.pan_btn:
				if (state) {
					desLabel.setText(ActivityCommonAction.getResString(R.string.STR_PTZ_AUTOPAN));
					desLabel_anim();
					if (!auto_Pan_state) {
						keyCode = VtSendPtzKey.RM_KEY_AUTOPAN_RUN.get_value();
						ptzCtrl_AutoPan_Btn.setImageResource(R.drawable.pan_btn_down);
					} else {
						keyCode = VtSendPtzKey.RM_KEY_AUTOPAN_STOP.get_value();
						ptzCtrl_AutoPan_Btn.setImageResource(R.drawable.pan_btn);
					}
					auto_Pan_state = !auto_Pan_state;
				}
				break;
			case R.id.zoomin_Btn:
				desLabel.setText(ActivityCommonAction.getResString(R.string.STR_PTZ_ZOOM_IN));
				desLabel_anim();
				keyCode = VtSendPtzKey.RM_KEY_ZOOM_IN.get_value();
				break;
			case R.id.zoomout_Btn:
				desLabel.setText(ActivityCommonAction.getResString(R.string.STR_PTZ_ZOOM_OUT));
				desLabel_anim();
				keyCode = VtSendPtzKey.RM_KEY_ZOOM_OUT.get_value();
				break;
			case R.id.focusin_Btn:
				desLabel.setText(ActivityCommonAction.getResString(R.string.STR_PTZ_FOCUS_FAR));
				desLabel_anim();
				keyCode = VtSendPtzKey.RM_KEY_FOCUS_PLUS.get_value();
				break;
			case R.id.focusout_Btn:
				desLabel.setText(ActivityCommonAction.getResString(R.string.STR_PTZ_FOCUS_NEAR));
				desLabel_anim();
				keyCode = VtSendPtzKey.RM_KEY_FOCUS_MINUS.get_value();
				break;
			case R.id.irisin_Btn:
				desLabel.setText(ActivityCommonAction.getResString(R.string.STR_PTZ_IRIS_INC));
				desLabel_anim();
				keyCode = VtSendPtzKey.RM_KEY_IRIS_PLUS.get_value();
				break;
			case R.id.irisout_Btn:
				desLabel.setText(ActivityCommonAction.getResString(R.string.STR_PTZ_IRIS_DEC));
				desLabel_anim();
				keyCode = VtSendPtzKey.RM_KEY_IRIS_MINUS.get_value();
				break;
			// Unknown ids return before any PTZ key is sent.
			default:
				return;
		}

		MapCtrl.SendPTZKeyCode(dvr_Btn_title, (short) mainChannel, state, keyCode, 0);
		System.out.println("ptzCtrl_ALLFunction_Btn_Function OVER");
	}

	private void PTZ_MoveCtrl (Point po, boolean state)
	{
		Point center;
		System.out.printf("Point ( %d , %d)\n", po.x, po.y);

		// In phone landscape, DM_WIDTH and DM_HEIGHT are taken swapped to get the screen center.
		if (isPortrait || ActivityCommonAction.isTablet) {
			center = new Point(ActivityCommonAction.DM_WIDTH / 2,ActivityCommonAction.DM_HEIGHT / 2);
		} else {
			center = new Point(ActivityCommonAction.DM_HEIGHT / 2,ActivityCommonAction.DM_WIDTH / 2);
		}

		// keyCode is a field, so a release (state false) sends the direction chosen at the press.
		// Equal offsets fall to the vertical branch, and a zero vertical offset sends UP.
		if (state)
		{
			// Example with center (540, 960) and a touch at (700, 900): dx 160 beats dy 60, so
			// RIGHT.
			if (Math.abs(po.x - center.x) > Math.abs(po.y - center.y)) // horizontal offset dominates
			{
				if ((po.x - center.x) > 0) {
					keyCode = VtSendPtzKey.RM_KEY_RIGHT.get_value();
				} else {
					keyCode = VtSendPtzKey.RM_KEY_LEFT.get_value();
				}
			} else // vertical offset dominates
			{
				if ((po.y - center.y) > 0) {
					keyCode = VtSendPtzKey.RM_KEY_DOWN.get_value();
				} else {
					keyCode = VtSendPtzKey.RM_KEY_UP.get_value();
				}
			}
		}
		System.out.printf("keyCode %d\n", keyCode);

		// The -1 guard skips sending. The field starts at 0, so that value is sent.
		if (keyCode != -1) {
			MapCtrl.SendPTZKeyCode(dvr_Btn_title, (short) mainChannel, state, keyCode, 0);
		}
	}

	private void ptzCtrl_Goto_Btn_Function() {
		selectBarMode(TOOLBAR_PTZ_2);
	}

	private void ptzCtrl_SetPreset_Btn_Function() {
		ptzCtrl_callSetPreset_Btn_Function();
		viewTimeCount = -100;
		is_setPreset_page = true;
	}

	private void ptzCtrl_ClearPreset_Btn_Function() {
		ptzCtrl_callClearPreset_Btn_Function();
		viewTimeCount = -100;
		is_clearPreset_page = true;
	}

	private void ptzCtrl_goToptzBar1_Btn_Function() {
		selectBarMode(TOOLBAR_PTZ_1);
	}

	private void ptzCtrl_backToptzBar0_Btn_Function() {
		selectBarMode(TOOLBAR_PTZ_0);
	}

	public void ptzCtrl_gotoSide_Btn_Function(View v) {
		int id = v.getId();
		switch (id) {
			// PTZ_Btn0 to PTZ_Btn5 go to presets 0 to 5. Any other id sends nothing but still
			// leaves the goto page.
			case R.id.PTZ_Btn0:
				ptzCtrl_gotoSide(0);
				break;
			case R.id.PTZ_Btn1:
				ptzCtrl_gotoSide(1);
				break;
			case R.id.PTZ_Btn2:
				ptzCtrl_gotoSide(2);
				break;

			case R.id.PTZ_Btn3:
				ptzCtrl_gotoSide(3);
				break;
			case R.id.PTZ_Btn4:
				ptzCtrl_gotoSide(4);
				break;
			case R.id.PTZ_Btn5:
				ptzCtrl_gotoSide(5);
				break;
		}
		is_goto_page = false;
		selectBarMode(TOOLBAR_PTZ_0);
	}

	private void ptzCtrl_callGoto_Btn_Function() {
		selectBarMode(TOOLBAR_PTZ_3);
	}

	/**
	 * Going to, setting or clearing a preset turns the SEQ and auto-pan buttons off first.
	 */
	private void ptzCtrl_gotoSide(int PositionNumber) {
		ptzCtrl_SEQ_Btn.setImageResource(R.drawable.seq_btn);
		SEQ_state = false;
		ptzCtrl_AutoPan_Btn.setImageResource(R.drawable.pan_btn);
		auto_Pan_state = false;

		MapCtrl.SendPTZKeyCode(dvr_Btn_title, (short) mainChannel, true,
				VtSendPtzKey.RM_KEY_GOTO_PRESET.get_value(), PositionNumber);
		selectBarMode(TOOLBAR_PTZ_0);
	}

	private void ptzCtrl_callSetPreset_Btn_Function() {
		selectBarMode(TOOLBAR_PTZ_4);
	}

	private void ptzCtrl_setPositionNumber(int PositionNumber) {
		ptzCtrl_SEQ_Btn.setImageResource(R.drawable.seq_btn);
		SEQ_state = false;
		ptzCtrl_AutoPan_Btn.setImageResource(R.drawable.pan_btn);
		auto_Pan_state = false;

		MapCtrl.SendPTZKeyCode(dvr_Btn_title, (short) mainChannel, true,
				VtSendPtzKey.RM_KEY_SET_PRESET.get_value(), PositionNumber);
		selectBarMode(TOOLBAR_PTZ_1);
	}

	private void ptzCtrl_callClearPreset_Btn_Function() {
		selectBarMode(TOOLBAR_PTZ_5);
	}

	private void ptzCtrl_clearPositionNumber(int PositionNumber) {
		ptzCtrl_SEQ_Btn.setImageResource(R.drawable.seq_btn);
		SEQ_state = false;
		ptzCtrl_AutoPan_Btn.setImageResource(R.drawable.pan_btn);
		auto_Pan_state = false;

		MapCtrl.SendPTZKeyCode(dvr_Btn_title, (short) mainChannel, true,
				VtSendPtzKey.RM_KEY_CLR_PRESET.get_value(), PositionNumber);
		selectBarMode(TOOLBAR_PTZ_1);
	}

	private void SearchBy()
	{
		Log.i("DeviceView", "SearchBy()");
		selectBarMode(TOOLBAR_PLAYBACK);
		ChangeAllPlayBackBtn(PB_ENUM.PB_PLAY.get_value());

		isPlayBack = true;
		isPlaying = true;

		for (int i = 0; i < MAX_VW; i++)
		{
			// In multiple-device mode each slot shows the bitmap for its channel, so ImgCH_Bitmap
			// must be longer than the largest ch.
			if (isMultipleDevice && (currentDevices != null))
				objArrayView[i].img.setImageBitmap(ImgCH_Bitmap[currentDevices[i].ch]);
			else
				objArrayView[i].img.setImageBitmap(ImgCH_Bitmap[i]);
		}
		resetZoomParameter();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		//IT CAN NOT BE REMOVED !!!!!!!!!!!!!!! IT is necessary for main View for detecting multi-touch action
		//in order to avoid to run down to the following sub-View onTouch event detect
		// PTZ Bar should excluded
		if ((currentSplitViewCount == 1) && (!m_open_google_map)) {

			if (event.getPointerCount() == 2 && !isPTZBAR()) { // multi-touch

				boolean isIPCAM = isIPCAM_Device(m_dev_type);
				boolean is_IT_support_RTSP = MapCtrl.IsDeviceSupportRtsp(dvr_Btn_title);

				// Pinch needs MATRIX scaling and the single-finger path needs FIT_XY. Only view 0
				// is checked, and all 75 views are switched together so they stay in step.
				if (objArrayView[0].img.getScaleType() != ImageView.ScaleType.MATRIX) {

					for (int i = 0; i < MAX_VW; i++) {
						objArrayView[i].img.setScaleType(ImageView.ScaleType.MATRIX);
					}
				}

				if (!m_nowCH_has_video_update) {
					if (isPortrait) {
						if (ImgCH_Portrait[mainChannel] == null) {
							ImgCH_Portrait[mainChannel] = Bitmap.createScaledBitmap(ImgCH_Bitmap[mainChannel], m_frame_screen_width, m_frame_screen_height, false);
						}

						if (m_mode == NONE) {
							objArrayView[mainChannel].img.setImageBitmap(ImgCH_Portrait[mainChannel]);
						}
					} else {
						if (ImgCH_Landscape[mainChannel] == null) {
							ImgCH_Landscape[mainChannel] = Bitmap.createScaledBitmap(ImgCH_Bitmap[mainChannel], m_frame_screen_width, m_frame_screen_height, false);
						}

						if (m_mode == NONE) {
							objArrayView[mainChannel].img.setImageBitmap(ImgCH_Landscape[mainChannel]);
						}
					}
				}
				if(m_mode == NONE){
					if (isPortrait) {
						// The portrait single view is full width at 4:3 and centred vertically.
						// Example: DM_WIDTH 1080 and DM_HEIGHT 1920 give 1080x810 with its top at
						// (1920 - 810) / 2 = 555.
						objArrayView[mainChannel].img.setLayoutParams(new AbsoluteLayout.LayoutParams(ActivityCommonAction.DM_WIDTH, ActivityCommonAction.DM_WIDTH * 3 / 4,
								0, (ActivityCommonAction.DM_HEIGHT - ActivityCommonAction.DM_WIDTH * 3 / 4) / 2));
					}
					else {
						if(!ActivityCommonAction.isTablet){
							// In landscape a phone uses DM_WIDTH as the view height and a tablet
							// uses DM_HEIGHT. The width is that height times m_landscape_ratio,
							// and the view is centred horizontally.
							objArrayView[mainChannel].img.setLayoutParams(new AbsoluteLayout.LayoutParams((int)(ActivityCommonAction.DM_WIDTH* m_landscape_ratio),ActivityCommonAction.DM_WIDTH,
									ActivityCommonAction.DM_HEIGHT / 2 - (int) (ActivityCommonAction.DM_WIDTH * m_landscape_ratio / 2.0f), 0));
						}else{
							objArrayView[mainChannel].img.setLayoutParams(new AbsoluteLayout.LayoutParams((int)(ActivityCommonAction.DM_HEIGHT * m_landscape_ratio),ActivityCommonAction.DM_HEIGHT,
									ActivityCommonAction.DM_WIDTH / 2 - (int) (ActivityCommonAction.DM_HEIGHT * m_landscape_ratio / 2.0f), 0));
						}

					}
				}

				if(isPlayBack==false){
					if ((is_IT_support_RTSP && m_is_rtsp) || isIPCAM) {

							if(is_IT_support_RTSP&&m_is_rtsp==true){
								if(m_mode == ZOOM){
									// 1l << mainChannel is a channel bitmask with one bit set;
									// channel 3 gives 8. The live stream is closed and requested
									// again only when isRTSPLiveVideoExist returns false, and
									// pinch asks for MAX_RES.
									boolean re= RTSPConnectList.isRTSPLiveVideoExist(dvr_Btn_title, 1l << (long)mainChannel, false, isPlayBack, MAX_RES, true);
									if(re==false){
										closeRtspLiveVideo(dvr_Btn_title);
										SendRTSPLiveCH_URLCmd(m_device_data, 1l << (long)mainChannel, MAX_RES, 0, false, isPlayBack);
										if(is_recvAudio){
											SendRTSPLiveCH_URLCmd(m_device_data, (long)mainChannel, MAX_RES, 0, true, isPlayBack);
										}
									}
								}

							}

					} else {

								// Without RTSP, pinch asks for 1920x1080 with the zoom flag at 1.
								// The single-finger branch below sets the view's own size and the
								// flag back to 0.
								MapCtrl.setChannelWidthHeight(1920, 1080);
								MapCtrl.setChannelIsRecordForZoomMode(1);
								MapCtrl.UpdateAllChs();
					}

				}

				// getValues needs an array of at least 9 floats, so matrix_value must have that
				// size before any pinch. Index 0 is the X scale; a value of 1 means the image is
				// not scaled yet, so the default zoom is applied before the scale detector sees
				// the event.
				Matrix mat = objArrayView[mainChannel].img.getImageMatrix();


				mat.getValues(matrix_value);
				float matrixX =  matrix_value[0];
				if (matrixX == 1) {
					float w_scale = default_W_ZOOM_SCALE;
					float h_scale = default_H_ZOOM_SCALE;
					mat.setScale((float) (w_scale * 1.0), (float) (h_scale * 1.0));
					objArrayView[mainChannel].img.setImageMatrix(mat);

				}

				m_scaleDetector.onTouchEvent(event);

				return true;
			}
			else if (m_mode != NONE) {//pan tilt function for full-zoom mode: drag mode
				m_gestureDetector.onTouchEvent(event);

				return true;
			}else if (m_mode == NONE) {
				boolean is_IT_support_RTSP = MapCtrl.IsDeviceSupportRtsp(dvr_Btn_title);

				if (objArrayView[0].img.getScaleType() != ImageView.ScaleType.FIT_XY ) {

					for (int i = 0; i < MAX_VW; i++) {
						objArrayView[i].img.setScaleType(ImageView.ScaleType.FIT_XY);

					}
				}

				if (m_mode == NONE) {
					// With a single finger while not zoomed, RTSP streams are requested at m_rtsp_res.
					if (is_IT_support_RTSP && m_is_rtsp){

							boolean re= RTSPConnectList.isRTSPLiveVideoExist(dvr_Btn_title, 1l << (long)mainChannel, false, isPlayBack, m_rtsp_res, true);
							if(re==false){
								closeRtspLiveVideo(dvr_Btn_title);
								SendRTSPLiveCH_URLCmd(m_device_data, 1l << (long)mainChannel, m_rtsp_res, m_switchable, false, isPlayBack);
								if (is_recvAudio){
									SendRTSPLiveCH_URLCmd(m_device_data, (long)mainChannel, "m_rtsp_res" , m_switchable, true, isPlayBack );
								}
							}
					}else{

								MapCtrl.setChannelWidthHeight(objArrayView[mainChannel].img.getWidth(), objArrayView[mainChannel].img.getHeight());
								MapCtrl.setChannelIsRecordForZoomMode(0);
								MapCtrl.UpdateAllChs();


					}
				}

				// While the multi-touch flag is set, the rest of that gesture is consumed here.
				// Its ACTION_UP clears the flag and goes on to the normal handling.
				if (m_is_mlutiPoint_action && event.getAction() == MotionEvent.ACTION_UP) {
					m_is_mlutiPoint_action = false;
				}
				else if(m_is_mlutiPoint_action){
					return true;
				}
			}
		}
		// Tiles picture_01 to picture_64 map to buttonTag 0 to 63. The PTZ buttons below return
		// before any view handling.
		switch (v.getId()) {
		case R.id.picture_01: buttonTag = 0; break;
		case R.id.picture_02: buttonTag = 1; break;
		case R.id.picture_03: buttonTag = 2; break;
		case R.id.picture_04: buttonTag = 3; break;
		case R.id.picture_05: buttonTag = 4; break;
		case R.id.picture_06: buttonTag = 5; break;
		case R.id.picture_07: buttonTag = 6; break;
		case R.id.picture_08: buttonTag = 7; break;
		case R.id.picture_09: buttonTag = 8; break;
		case R.id.picture_10: buttonTag = 9; break;
		case R.id.picture_11: buttonTag = 10; break;
		case R.id.picture_12: buttonTag = 11; break;
		case R.id.picture_13: buttonTag = 12; break;
		case R.id.picture_14: buttonTag = 13; break;
		case R.id.picture_15: buttonTag = 14; break;
		case R.id.picture_16: buttonTag = 15; break;
		case R.id.picture_17: buttonTag = 16; break;
		case R.id.picture_18: buttonTag = 17; break;
		case R.id.picture_19: buttonTag = 18; break;
		case R.id.picture_20: buttonTag = 19; break;
		case R.id.picture_21: buttonTag = 20; break;
		case R.id.picture_22: buttonTag = 21; break;
		case R.id.picture_23: buttonTag = 22; break;
		case R.id.picture_24: buttonTag = 23; break;
		case R.id.picture_25: buttonTag = 24; break;
		case R.id.picture_26: buttonTag = 25; break;
		case R.id.picture_27: buttonTag = 26; break;
		case R.id.picture_28: buttonTag = 27; break;
		case R.id.picture_29: buttonTag = 28; break;
		case R.id.picture_30: buttonTag = 29; break;
		case R.id.picture_31: buttonTag = 30; break;
		case R.id.picture_32: buttonTag = 31; break;
		case R.id.picture_33: buttonTag = 32; break;
		case R.id.picture_34: buttonTag = 33; break;
		case R.id.picture_35: buttonTag = 34; break;
		case R.id.picture_36: buttonTag = 35; break;
		case R.id.picture_37: buttonTag = 36; break;
		case R.id.picture_38: buttonTag = 37; break;
		case R.id.picture_39: buttonTag = 38; break;
		case R.id.picture_40: buttonTag = 39; break;
		case R.id.picture_41: buttonTag = 40; break;
		case R.id.picture_42: buttonTag = 41; break;
		case R.id.picture_43: buttonTag = 42; break;
		case R.id.picture_44: buttonTag = 43; break;
		case R.id.picture_45: buttonTag = 44; break;
		case R.id.picture_46: buttonTag = 45; break;
		case R.id.picture_47: buttonTag = 46; break;
		case R.id.picture_48: buttonTag = 47; break;
		case R.id.picture_49: buttonTag = 48; break;
		case R.id.picture_50: buttonTag = 49; break;
		case R.id.picture_51: buttonTag = 50; break;
		case R.id.picture_52: buttonTag = 51; break;
		case R.id.picture_53: buttonTag = 52; break;
		case R.id.picture_54: buttonTag = 53; break;
		case R.id.picture_55: buttonTag = 54; break;
		case R.id.picture_56: buttonTag = 55; break;
		case R.id.picture_57: buttonTag = 56; break;
		case R.id.picture_58: buttonTag = 57; break;
		case R.id.picture_59: buttonTag = 58; break;
		case R.id.picture_60: buttonTag = 59; break;
		case R.id.picture_61: buttonTag = 60; break;
		case R.id.picture_62: buttonTag = 61; break;
		case R.id.picture_63: buttonTag = 62; break;
		case R.id.picture_64: buttonTag = 63; break;
		case R.id.zoomin_Btn:
		case R.id.zoomout_Btn:
		case R.id.irisin_Btn:
		case R.id.irisout_Btn:
		case R.id.focusin_Btn:
		case R.id.focusout_Btn:
		case R.id.pan_btn:
		case R.id.seq_btn:
			// PTZ control buttons skip the camera view touch handling
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				ptzCtrl_ALLFunction_Btn_Function(v, true);
			}else if(event.getAction()!=MotionEvent.ACTION_MOVE){
				ptzCtrl_ALLFunction_Btn_Function(v, false);
			}
			return true;
		}

		float touch_x = event.getRawX();
		float touch_y = event.getRawY();

		// While the map is open, every touch goes to the web view and is consumed. In landscape, a
		// touch in the top or bottom band also restarts the view timer.
		if (m_open_google_map) {
			if (!isPortrait) {
				if (!ActivityCommonAction.isTablet) {
					if (touch_y < touch_top_y_height || touch_y > ActivityCommonAction.DM_WIDTH - touch_bottom_y_height) {
						resetViewTimeCount();
					}
				}
				else {
					if (touch_y < touch_top_y_height || touch_y > ActivityCommonAction.DM_HEIGHT - touch_bottom_y_height) {
						resetViewTimeCount();
					}
				}

			}


			m_webView.onTouchEvent(event);
			nowFocusChannel = 0;
			return true;
		}



		// Any exception below is dropped, and the method still returns true.
		try {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Log.i("DeviceView", "### Down");
				closeAllSubView();
				haveMove = false;

				Point touchPoint = new Point((int)touch_x, (int)touch_y);
				lastCamViewX = touch_x;

				// In landscape the video spans start_pos to end_pos horizontally. Example on a
				// phone with DM_WIDTH 1080, DM_HEIGHT 1920 and ratio 1.5: the width is 1620, the
				// start 150 and the end 1770.
				if (isPortrait == false) {
					int max_size;
					if(!ActivityCommonAction.isTablet){
						max_size = ActivityCommonAction.DM_WIDTH;
					}else{
						max_size = ActivityCommonAction.DM_HEIGHT;
					}
					int max_size_for_LandScape= (int) (max_size * m_landscape_ratio);
					int start_pos ;
					if(!ActivityCommonAction.isTablet){
						start_pos = (ActivityCommonAction.DM_HEIGHT - max_size_for_LandScape) / 2;
					}else{
						start_pos = (ActivityCommonAction.DM_WIDTH - max_size_for_LandScape) / 2;
					}

					int end_pos  = start_pos + max_size_for_LandScape;

					// Touches in the top or bottom band show the hidden bars. The 1 s task is
					// posted only when viewTimeCount has run out; otherwise the count is just set
					// back to 4, so repeated taps queue no extra tasks.
					if (touch_y < touch_top_y_height || touch_y > (max_size-touch_bottom_y_height)) {
						if (viewTimeCount <= 0) {
							viewTimeCount = 4;
							TimerViewHandler.postDelayed(resetTimerView_Delay, 1000);
						} else {
							viewTimeCount = 4;
						}

						// If the bar is already shown, the band touch is not handled further.
						// Touches beside the video are also left unhandled.
						if (bar.isShown() == true) {
							return false;
						}

						setHiddenView(false);


						if (touch_x<start_pos || touch_x >end_pos) {
							return false;
						}
					} else {
						if (touch_x<start_pos || touch_x >( end_pos)) {
							return false;
						}

						if (isPTZBAR()) {
							ptzCtrl_SEQ_Btn.setImageResource(R.drawable.seq_btn);
							ptzCtrl_AutoPan_Btn.setImageResource(R.drawable.pan_btn);
							PTZ_MoveCtrl(touchPoint, true);
						}
					}
				}
				else {

					if (isPTZBAR()) {
						ptzCtrl_SEQ_Btn.setImageResource(R.drawable.seq_btn);
						ptzCtrl_AutoPan_Btn.setImageResource(R.drawable.pan_btn);
						PTZ_MoveCtrl(touchPoint, true);
					}
				}

				break;
			case MotionEvent.ACTION_MOVE:
				Log.i("DeviceView", "### Move");

				if (isPortrait == false) {
					if (touch_y < touch_top_y_height || touch_y > (ActivityCommonAction.DM_HEIGHT - touch_bottom_y_height)) {
						resetViewTimeCount();
					}
				}

				if ((currentSplitViewCount == 1) && (isPTZBAR() == false)) {
					System.out.println("currentSplitViewCount " + currentSplitViewCount);
					// Drag offset from the ACTION_DOWN position. The views follow the finger by
					// this amount, and new_x is read again at ACTION_UP.
					new_x = touch_x - lastCamViewX;

					haveMove = true;

					if (isPortrait) {
						objArrayView[mainChannel].img.setLayoutParams(new AbsoluteLayout.LayoutParams(ActivityCommonAction.DM_WIDTH, ActivityCommonAction.DM_WIDTH * 3 / 4,
								(int) (new_x), (ActivityCommonAction.DM_HEIGHT - ActivityCommonAction.DM_WIDTH * 3 / 4) / 2));
					}
					else {
						if(!ActivityCommonAction.isTablet){
							objArrayView[mainChannel].img.setLayoutParams(new AbsoluteLayout.LayoutParams((int)(ActivityCommonAction.DM_WIDTH* m_landscape_ratio),ActivityCommonAction.DM_WIDTH,
									(int) (new_x) + ActivityCommonAction.DM_HEIGHT / 2 - (int) (ActivityCommonAction.DM_WIDTH * m_landscape_ratio/ 2.0f), 0));
						}else{
							objArrayView[mainChannel].img.setLayoutParams(new AbsoluteLayout.LayoutParams((int)(ActivityCommonAction.DM_HEIGHT * m_landscape_ratio),ActivityCommonAction.DM_HEIGHT,
									(int) (new_x) + ActivityCommonAction.DM_WIDTH / 2 - (int) (ActivityCommonAction.DM_HEIGHT * m_landscape_ratio / 2.0f), 0));
						}

					}
				} else if ((currentSplitViewCount == 4) || (currentSplitViewCount == 9)
						|| (currentSplitViewCount == 16)
						|| (currentSplitViewCount == 25)
						|| (currentSplitViewCount == 36)

						) {
					new_x = touch_x - lastCamViewX;

					haveMove = true;
					resetZoomParameter();

					// Grid side length: 9 tiles give a scale of 3. In multi-device mode tiles are
					// numbered page by page. On page 2 of a 9-split the base is 18, so row 1,
					// column 2 is view 18 + 3 + 2 = 23.
					int scale = (int) Math.sqrt(currentSplitViewCount);

					if (isPortrait) {
						if (isMultipleDevice) {
							int currentPageMinChannel = currentSplitViewCount * splitPageNumber;

							for (int y = 0; y <= (scale - 1); y++) {
								for (int x = 0; x <= (scale - 1); x++) {

									int tempTag =  (y * scale) + currentPageMinChannel + x;
									objArrayView[tempTag].img.setLayoutParams(new AbsoluteLayout.LayoutParams(objArrayView[tempTag].w, objArrayView[tempTag].h,
											(int)(new_x) + (objArrayView[tempTag].w * x), objArrayView[tempTag].y));
								}
							}
						}
						else {
							// Maps each grid position to the view shown there. Positions with no
							// shown view keep index 0.
							int[] index = new int[currentSplitViewCount];

							for (int i = 0; i < MAX_VW; i++) {
								if (objArrayView[i].is_Show == true) {
									index[objArrayView[i].now_pos] = i;
								}
							}

							for (int y = 0; y <= (scale - 1); y++) {
								for (int x = 0; x <= (scale - 1); x++) {

									int tempTag =  (y * scale)  + x;
									objArrayView[index[tempTag]].img.setLayoutParams(new AbsoluteLayout.LayoutParams(objArrayView[index[tempTag]].w, objArrayView[index[tempTag]].h,
											(int)(new_x) + (objArrayView[index[tempTag]].w * x), objArrayView[index[tempTag]].y));
								}
							}
						}
					} else {
						int max_size;
						float max_side;
						if(!ActivityCommonAction.isTablet) {
							max_size = ActivityCommonAction.DM_HEIGHT/2;
							max_side = ActivityCommonAction.DM_WIDTH;
						} else {
							max_size = ActivityCommonAction.DM_WIDTH/2;
							max_side = ActivityCommonAction.DM_HEIGHT;
						}

						// Left margin that centres the landscape grid. Example on a phone with
						// DM_HEIGHT 1920, DM_WIDTH 1080 and ratio 1.5: 960 - 810 = 150.
						int widthMax_LandScape =max_size -(int) ((max_side *  m_landscape_ratio)/2) ;

						if (isMultipleDevice) {
							int currentPageMinChannel = currentSplitViewCount * splitPageNumber;

							for (int y = 0; y <= (scale - 1); y++) {
								for (int x = 0; x <= (scale - 1); x++) {

									int tempTag =  (y * scale) + currentPageMinChannel + x;
									objArrayView[tempTag].img.setLayoutParams(new AbsoluteLayout.LayoutParams(objArrayView[tempTag].w, objArrayView[tempTag].h,
											(int)(new_x) + widthMax_LandScape +(objArrayView[tempTag].w * x), objArrayView[tempTag].y));
								}
							}
						}
						else {
							int[] index = new int[currentSplitViewCount];

							for (int i = 0; i < MAX_VW; i++) {
								if (objArrayView[i].is_Show == true) {
									index[objArrayView[i].now_pos] = i;
								}
							}

							for (int y = 0; y <= (scale - 1); y++) {
								for (int x = 0; x <= (scale - 1); x++) {

									int tempTag =  (y * scale)  + x;
									objArrayView[index[tempTag]].img.setLayoutParams(new AbsoluteLayout.LayoutParams(objArrayView[index[tempTag]].w, objArrayView[index[tempTag]].h,
											(int)(new_x) + widthMax_LandScape + (objArrayView[index[tempTag]].w * x), objArrayView[index[tempTag]].y));
								}
							}
						}
					}

				} else {
					resetZoomParameter();
				}
				break;

			case MotionEvent.ACTION_UP:
				Log.i("DeviceView", "### Up");

				if (haveMove) {

					// This local copy shadows the field, so the swipe picks a target channel
					// without changing this.mainChannel. The page arithmetic below still reads the
					// field, which holds the channel from before the swipe, and so does the
					// snap-back further down.
					int mainChannel = this.mainChannel;
					int MainSplitFlag = 1;
					int page_count = (MAX_VW / currentSplitViewCount);
					int newSplitPage = 0;
					boolean pageChanged = false;

					Log.i("DeviceView", "mainChannel=" + mainChannel + " buttonTag=" + buttonTag);
					if (isPortrait) {
						// In portrait a drag wider than half the screen width turns the page; in
						// landscape, below, a third is enough. Shorter drags only snap the views
						// back.
						if (new_x > ((ActivityCommonAction.DM_WIDTH / 2))) {
							resetZoomParameter();
							// Step back one channel, wrapping at 64, then clamp to the last
							// camera. Example: channel 0 gives (0 - 1 + 64) % 64 = 63, and with 16
							// cameras that becomes 15.
							mainChannel = ((mainChannel - MainSplitFlag + MAX_CH) % MAX_CH);

							if ((mainChannel + 1) > m_number_of_cameras) {
								mainChannel = m_number_of_cameras - 1;
							}
							// The previous page is counted from the page that holds the channel
							// from before the swipe. Below page 0 it wraps to the highest page
							// whose first channel is still below the camera count. Example: a
							// 4-split with 10 cameras has page_count = 75 / 4 = 18, and the loop
							// stops at z = 2 because 2 * 4 = 8 < 10.
							newSplitPage = (this.mainChannel / (currentSplitViewCount)) - 1;
							if (newSplitPage < 0) {
								newSplitPage = 0;
								for (int z = page_count - 1; z > 0; z--) {
									if (((z * (currentSplitViewCount)) >= m_number_of_cameras) == false) {
										newSplitPage = z;
										break;
									}
								}

							}
							Log.i("DeviceView", "toChannel=" + mainChannel);
							pageChanged = true;
						} else if (new_x < (-(ActivityCommonAction.DM_WIDTH / 2))) {
							resetZoomParameter();
							// Step forward one channel; any channel past the camera count wraps to
							// 0. Example: with 16 cameras, channel 15 gives 16, and 16 + 1 > 16,
							// so the result is 0.
							mainChannel = ((mainChannel + MainSplitFlag) % MAX_CH);

							if ((mainChannel + 1) > m_number_of_cameras) {
								mainChannel = 0;
							}

							// Next page. It wraps to 0 when it would reach page_count or when its
							// first channel is past the camera count. Example: a 4-split with 10
							// cameras on channel 8 gives temp = 3, and 3 * 4 + 1 = 13 > 10, so the
							// page becomes 0.
							int temp = this.mainChannel / (currentSplitViewCount) + 1;

							if (temp + 1 > page_count || ((temp * (currentSplitViewCount)) + 1) > m_number_of_cameras) {
								newSplitPage = 0;
							}
							else {
								newSplitPage = temp;
							}

							Log.i("DeviceView", "toChannel=" + mainChannel);

							pageChanged = true;
						}
					} else {

						if (new_x > ((ActivityCommonAction.DM_WIDTH * 1 / 3))) {
							resetZoomParameter();
							mainChannel = ((mainChannel - MainSplitFlag + MAX_CH) % MAX_CH);

							if ((mainChannel + 1) > m_number_of_cameras) {
								mainChannel = m_number_of_cameras - 1;
							}
							newSplitPage = (this.mainChannel / (currentSplitViewCount)) - 1;
							if (newSplitPage < 0) {
								newSplitPage = 0;
								for (int z = page_count - 1; z > 0; z--) {
									if (((z * (currentSplitViewCount)) >= m_number_of_cameras) == false) {
										newSplitPage = z;
										break;
									}
								}

							}
							Log.i("DeviceView", "toChannel=" + mainChannel);
							pageChanged = true;
						} else if (new_x < (-(ActivityCommonAction.DM_WIDTH * 1 / 3))) {
							resetZoomParameter();
							mainChannel = ((mainChannel + MainSplitFlag) % MAX_CH);

							if ((mainChannel + 1) > m_number_of_cameras) {
								mainChannel = 0;
							}

							int temp = this.mainChannel / (currentSplitViewCount) + 1;

							if (temp + 1 > page_count || ((temp * (currentSplitViewCount)) + 1) > m_number_of_cameras) {
								newSplitPage = 0;
							}
							else {
								newSplitPage = temp;
							}

							Log.i("DeviceView", "toChannel=" + mainChannel);

							pageChanged = true;
						}
					}

					if (pageChanged) {

						// The video queue is emptied before the views switch pages.
						FrameReceiveQueue.m_videoQueue.clear();

						resetZoomParameter();
						if (currentSplitViewCount == 1 ) {
							showOnlyView(mainChannel);
							m_is_SbT_MD = false;
						}
						else if ((currentSplitViewCount == 4) || (currentSplitViewCount == 9)
								|| (currentSplitViewCount == 16)
								|| (currentSplitViewCount == 25)
								|| (currentSplitViewCount == 36)
								) {

							if (isMultipleDevice == false) {
								showSplit(newSplitPage,currentSplitViewCount);
								m_is_SbT_MD = false;
							}
							else {
								int group_id = -1;
								showSplitForMultipleDevice(newSplitPage, currentSplitViewCount,  group_id);
								checkCh();
								recordLastDeviceInfoByPos((currentSplitViewCount) * newSplitPage);

								// run() executes the thread's body right here, on the touch
								// thread.
								ConnectMultipleDevice_Thread.run();
							}
						}

						if(isMultipleDevice==false && !isIPCAM_Device(m_dev_type)){
							changePageForRTSPLiveCHs();
						}
						if (isMultipleDevice) {
							recordLastDeviceInfoByPos(newSplitPage * currentSplitViewCount);
						}

						m_is_MD_to_1D = false;
						checkCh();
						lastViewFromTouch = false;
						nowSelectCh = -1;
					}

					// Views go back to their rest positions whether or not the page changed, using
					// the field values.
					if (this.currentSplitViewCount == 1 ) {

						if (isPortrait) {
							objArrayView[this.mainChannel].img.setLayoutParams(new AbsoluteLayout.LayoutParams(ActivityCommonAction.DM_WIDTH, ActivityCommonAction.DM_WIDTH * 3 / 4,
									0, (ActivityCommonAction.DM_HEIGHT - ActivityCommonAction.DM_WIDTH * 3 / 4) / 2));
						}
						else {
							if(!ActivityCommonAction.isTablet){
								objArrayView[this.mainChannel].img.setLayoutParams(new AbsoluteLayout.LayoutParams((int)(ActivityCommonAction.DM_WIDTH* m_landscape_ratio),ActivityCommonAction.DM_WIDTH,
										ActivityCommonAction.DM_HEIGHT / 2 - (int) (ActivityCommonAction.DM_WIDTH * m_landscape_ratio / 2.0f), 0));
							}else{
								objArrayView[this.mainChannel].img.setLayoutParams(new AbsoluteLayout.LayoutParams((int)(ActivityCommonAction.DM_HEIGHT * m_landscape_ratio),ActivityCommonAction.DM_HEIGHT,
										ActivityCommonAction.DM_WIDTH / 2 - (int) (ActivityCommonAction.DM_HEIGHT * m_landscape_ratio / 2.0f), 0));
							}
						}
					}
					else if ((this.currentSplitViewCount == 4) || (this.currentSplitViewCount == 9)
							|| (this.currentSplitViewCount == 16)
							|| (this.currentSplitViewCount == 25)
							|| (this.currentSplitViewCount == 36)
							) {


						if (isPortrait) {
							for (int i = 0; i < MAX_VW; i++) {
								if (objArrayView[i].is_Show  &&
										objArrayView[i].now_pos >= 0 &&  objArrayView[i].now_pos  <  currentSplitViewCount)	{
									objArrayView[i].img.setLayoutParams(new AbsoluteLayout.LayoutParams(objArrayView[i].w, objArrayView[i].h,
											objArrayView[i].x, objArrayView[i].y));
								}
							}
						}
						else {
							Log.i("DeviceView", "width view back to correct position");
							for (int i = 0; i < MAX_VW; i++) {
								if (objArrayView[i].is_Show &&
										objArrayView[i].now_pos >= 0 &&  objArrayView[i].now_pos  <  currentSplitViewCount) {
									objArrayView[i].img.setLayoutParams(new AbsoluteLayout.LayoutParams(objArrayView[i].w, objArrayView[i].h,
											objArrayView[i].x, objArrayView[i].y));
								}
							}
						}
					}

					// A drag of more than 20 px ends here so that it is not also taken as a tap.
					// Smaller movements fall through to the tap handling below.
					if ((new_x > 20) || (new_x < -20)) {

						return true;
					}
				}

				if (enableTouch == true) {
					if (isPTZBAR()) {
						PTZ_MoveCtrl(new Point((int)touch_x, (int)touch_y), false);
					}
					else {
						nowFocusChannel = buttonTag;

						if (is_recvAudio == true){
							audioRecv_Btn_Function(true);
						}


						// A tap counts only on a tile that has a channel: any of the 75 views in
						// multi-device mode, otherwise only tags below the camera count.
						if (isMultipleDevice ? (buttonTag + 1) <= MAX_VW : (buttonTag + 1) <= m_number_of_cameras) {
							// A second tap on the selected tile toggles between single view and
							// the saved split layout. A first tap only marks the tile.
							if ((nowSelectCh != -1) && (nowSelectCh == buttonTag)){
								//Stop decode to avoid multi-thread timing-issue
								H264Decoder.H264Thread_StopUpdate();

								// lastViewNum is the number of views that were shown when the
								// layout was saved. 0 means nothing is saved, and the count is
								// reset to 0 once the layout is restored.
								if(lastViewFromTouch==true && lastViewNum!=0){

									lastViewFromTouch = false;
									Log.i("DeviceView", "lastViewFromTouch FALSE");

									currentSplitViewCount  = lastViewNum;
									splitPageNumber = lastSplitPage;

									for (int i = 0; i < MAX_VW; i++) {
										if (lastViewIsShow[i]) {
											if(isPortrait){
												objArrayView[i].setCurrentSplitPortrait(currentSplitViewCount, lastViewPos[i]);
											}else{
												objArrayView[i].setCurrentSplitLandscape(currentSplitViewCount, lastViewPos[i]);
											}
											objArrayView[i].is_Show = true;

											m_frame_screen_width = objArrayView[i].w;
											m_frame_screen_height = objArrayView[i].h;
											MapCtrl.setChannelWidthHeight(objArrayView[i].w, objArrayView[i].h);
										} else {
											objArrayView[i].is_Show = false;
										}
									}

									// The resolution is worked out again for the restored split
									// count.
									m_rtsp_res = getRTSPResolution(currentSplitViewCount);

									resetZoomParameter();
									// The stream type button is enabled only in single view; split
									// views force type 2.
									if (currentSplitViewCount == 1) {
										videoStream_Btn.setAlpha(1f);
										videoStream_Btn.setEnabled(true);

										MapCtrl.SwitchVideoStreamType(dvr_Btn_title, m_videoStreamTypeSwitch);
									}else{

										videoStream_Btn.setAlpha(0.3f);
										videoStream_Btn.setEnabled(false);
										MapCtrl.SwitchVideoStreamType(dvr_Btn_title, 2);
									}
									if((!isMultipleDevice && m_is_SbT_MD) || (!isMultipleDevice && m_is_MD_to_1D)){

										if(!isMultipleDevice && m_is_SbT_MD==true || (!isMultipleDevice && m_is_MD_to_1D)){

											DeviceContent DC = getDeviceContent("Custom/Multiple");
											last_dev_type = DC.dev_type;
											lastDevice_name = DC.dev_name;
											lastServer_name = DC.server_name;
											int pickerIndex =0;

											// Switches to the "Custom/Multiple" entry with 64
											// cameras and a 4-split default.
											isMultipleDevice = true;
											m_group_id = 0;
											m_dvr_url = "";
											m_qr_code = "";
											m_default_view = 4;
											m_number_of_cameras = 64;
											m_gpsTextView.setText("");
											devicePicker.setSelection(pickerIndex, true);
											m_dev_type = getDeviceContent("Custom/Multiple").dev_type;
											dvr_Btn_title = "Custom/Multiple";
											disableUIButton(m_number_of_cameras);
											m_is_rtsp = false;
											// With send audio on, multi-device input is set off
											// and then back on; otherwise it is just set off.
											if(is_sendAudio){
												SetALLMultipleDeviceAudioInput(false);
											}
											SetALLMultipleDeviceAudioInput(is_sendAudio);

											setALLMultipleDeviceGoBackFlag(PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);

										}
										showSplitForMultipleDevice(splitPageNumber, currentSplitViewCount, -1);
										recordLastDeviceInfoByPos(lastFocusPos);
										changeMD_channels();
									}

									if(isMultipleDevice || (!isMultipleDevice && !isIPCAM_Device(m_dev_type))){
										changePageForRTSPLiveCHs();
									}
									lastViewNum=0;
									lastSplitPage=0;
									checkCh();
								}else{

									Log.i("DeviceView", "lastViewFromTouch TRUE");
									lastViewFromTouch =true;
									lastViewNum=0;
									// Saves which views are shown and at which position, so the
									// next double tap can restore them.
									for (int i = 0; i < MAX_VW; i++) {
										if (objArrayView[i].is_Show) {
											lastViewIsShow[i] = true;
											lastViewPos[i] = objArrayView[i].now_pos;
											lastViewNum++;
										} else {
											lastViewIsShow[i] = false;
										}
									}
									resetZoomParameter();

									if (isMultipleDevice) {
										m_is_MD_to_1D = true;
										m_needResetEventPageforMDto1D = true;

										int pickerIndex =getCurrentDeviceIndexFromPickerByName(allCountries, lastFocusDvrName, lastFocusServerName);
										DeviceContent deviceContent = null;

										// When IsDeviceConnected returns 0 for the focused device
										// and its type is "DVR/CMS Server", the server's entry is
										// used instead of the device's.
										if(MapCtrl.IsDeviceConnected(lastFocusDvrName)== 0 && "DVR/CMS Server".equals(lastFocusDvrType)){
											deviceContent  = getDeviceContent(lastFocusServerName);

										}else{
											deviceContent  = getDeviceContent(lastFocusDvrName);
										}

										last_dev_type = deviceContent.dev_type;
										lastDevice_name = deviceContent.dev_name;
										lastServer_name = deviceContent.server_name;

										lastSplitPage = splitPageNumber;
										devicePicker.setSelection(pickerIndex, true);

										// In playback, the time-queue flag is set on the device.
										// It is also set on the device's server when the type is
										// "DVR/CMS Server".
										if (isPlayBack) {
											DeviceContent deviceContent1  = getDeviceContent(lastFocusDvrName);

											if("DVR/CMS Server".equals(deviceContent1.dev_type))
											{
												MapCtrl.setPlaybackFlags(deviceContent1.server_name, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);
											}

											MapCtrl.setPlaybackFlags(lastFocusDvrName, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);

										}

										if(MapCtrl.IsDeviceConnected(currentDevices[buttonTag].cms_server)== 0 &&
												"DVR/CMS Server".equals(currentDevices[buttonTag].dev_type))
										{
											dvr_Btn_Function_for_MD_SbT(pickerIndex,
													currentDevices[buttonTag].cms_server, currentDevices[buttonTag].ch);
										}
										else{
											dvr_Btn_Function_for_MD_SbT(pickerIndex,
													currentDevices[buttonTag].dev_name, currentDevices[buttonTag].ch);
										}


									}else{
										closeALLRTSPLiveCH(dvr_Btn_title, 1l << (long)buttonTag);

										if (isPlayBack) {
											DeviceContent deviceContent  = getDeviceContent(dvr_Btn_title);

											if("DVR/CMS Server".equals(deviceContent.dev_type))
											{
												MapCtrl.setPlaybackFlags(deviceContent.server_name, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);
											}

											MapCtrl.setPlaybackFlags(dvr_Btn_title, PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);

										}

										showOnlyView(buttonTag);

										if(m_is_rtsp ==true && !isPlayBack && !isIPCAM_Device(m_dev_type)){

											boolean re= RTSPConnectList.isRTSPLiveVideoExist(m_device_data.m_dev_name, 1l << (long)buttonTag, false, isPlayBack, m_rtsp_res, true);

											if(re==false)
												SendRTSPLiveCH_URLCmd(m_device_data, 1l << (long)buttonTag, m_rtsp_res, m_switchable  ,false, isPlayBack);
										}
									}
								}

								if (is_recvAudio == true){
									audioRecv_Btn_Function(true);
								}

								nowSelectTimeCount=0;
								//Resume decode to start decoding
								H264Decoder.H264Thread_StartUpdate();

							} else {
								// Moves the selection frame onto the tapped tile. The frame is
								// made visible only when no tile was selected before.
								camFrame.img.setLayoutParams(new AbsoluteLayout.LayoutParams(objArrayView[buttonTag].w, objArrayView[buttonTag].h,
										objArrayView[buttonTag].x, objArrayView[buttonTag].y));
								// == -1 is not set tag
								if(nowSelectCh ==-1)
									camFrame.img.setVisibility(View.VISIBLE);

								// The frame's 1 s task is posted only when the count has run out;
								// otherwise the count is just set back to 4.
								if(nowSelectTimeCount>0){
									nowSelectTimeCount = 3+1;
								}else{
									nowSelectTimeCount =3+1;
									handler.postDelayed(closeCamFrame_Delay, 1000);
								}

								nowSelectCh = buttonTag;
								if (isMultipleDevice) {
									recordLastDeviceInfoByPos(nowSelectCh );
								}
							}
						}
					}
				}
				break;
			}
		} catch (Exception e) {
		}

		return true;
	}

	private void resetZoomParameter()
	{
		/* set splited screen w frame size */
		MapCtrl.setChannelWidthHeight(m_frame_screen_width, m_frame_screen_height);
		MapCtrl.setChannelIsRecordForZoomMode(0);
		// Channels are refreshed only when leaving a zoom mode, and this check must come before
		// m_mode is reset to 0.
		if(m_mode != NONE) {
			MapCtrl.UpdateChs(dvr_Btn_title);
		}
		Matrix matrix = new Matrix();
		m_mode = NONE;
		m_is_zooming = false;
		m_is_mlutiPoint_action = false;
		m_nowCH_has_video_update = false;
		// Only slot 0 is checked, so all 75 views are taken to share one scale type. One identity
		// matrix is reused for each of them.
		if(objArrayView[0].img.getScaleType()!=ImageView.ScaleType.FIT_XY) {
			for(int i=0 ; i<MAX_VW ; i++) {
				objArrayView[i].img.setScaleType(ImageView.ScaleType.FIT_XY);
				matrix.setScale(1f, 1f);
				objArrayView[i].img.setImageMatrix(matrix);
			}
		}
		default_W_ZOOM_SCALE = 1.0F;
		default_H_ZOOM_SCALE = 1.0F;
	}

	/**
	 * Clamps the matrix so the zoomed image never shows empty space. It edits and returns the same
	 * matrix, and overwrites value as scratch. With default scales of 1.0, limitX is 0 and the pan
	 * range is [-(scaleX-1)*width, 0]. For example, width 400 at scaleX 2 allows transX from -400
	 * to 0.
	 */
	private Matrix avoidImageOutOfLimitInZoomMode(final ImageView view, Matrix matrix, final float[] value)
	{
		int width = view.getWidth();
		int height = view.getHeight();
		matrix.getValues(value);
		float transX = value[Matrix.MTRANS_X];
		float transY = value[Matrix.MTRANS_Y];
		float scaleX = value[Matrix.MSCALE_X];
		float scaleY = value[Matrix.MSCALE_Y];
		float limitX = width-width/default_W_ZOOM_SCALE;
		float limitY = height-height/default_H_ZOOM_SCALE;
		// Scale is never allowed below the default zoom scale. The pan limits below use this
		// clamped scale.
		if(scaleX < (1f*default_W_ZOOM_SCALE)){
			scaleX = 1f*default_W_ZOOM_SCALE;
		}
		if(scaleY < (1f*default_H_ZOOM_SCALE)){
			scaleY = 1f*default_H_ZOOM_SCALE;
		}

		if(transX > 0)
		{
			transX = 0;
		}
		else
		{
			float offset = -((scaleX-1)*width-limitX*scaleX);
			if(transX < offset)
			{
				transX = offset;
			}
		}

		if(transY > 0)
		{
			transY = 0;
		}
		else
		{
			float offset = -((scaleY-1)*height-limitY*scaleY);
			if(transY < offset)
			{
				transY = offset;
			}
		}
		value[Matrix.MTRANS_X] = transX;
		value[Matrix.MTRANS_Y] = transY;
		value[Matrix.MSCALE_X] = scaleX;
		value[Matrix.MSCALE_Y] = scaleY;
		matrix.setValues(value);
		return matrix;
	}

	// 關閉全螢幕, 4合1...子畫面
	private void closeAllSubView()
	{
		// 關閉單台機器, 4台機器...
		chView.setVisibility(View.INVISIBLE);
		chViewLand.setVisibility(View.INVISIBLE);
		chViewP2.setVisibility(View.INVISIBLE);
		chViewLandP2.setVisibility(View.INVISIBLE);
		chViewPageNum = 1;
		// 關閉分割視窗, 4合1, 9合1, 16合1
		splitView.setVisibility(View.INVISIBLE);
		splitViewP2.setVisibility(View.INVISIBLE);
		splitViewPageNum = 1;
		// 恢復成上次播放單台機器的ID
		nowSelectDevice = lastSelectDevice;
		// Dialogs are dismissed only if they were created and are showing.
		if(m_mirrorAlertDlg != null)
		{
			if(m_mirrorAlertDlg.isShowing())
			{
				m_mirrorAlertDlg.dismiss();
			}
		}
		if(m_videoStreamAlertDlg != null)
		{
			if(m_videoStreamAlertDlg.isShowing())
			{
				m_videoStreamAlertDlg.dismiss();
			}
		}
	}

	private void closeCamFrame()
	{
		if(nowSelectCh != -1)
		{
			System.out.println("closeCamFrame()  nowSelectTimeCount:" + nowSelectTimeCount);
			// 設定延遲時間, 關閉 camFrame
			if(isPortrait)
			{
				// The count is post-decremented, so the old value is tested. The frame hides only
				// when the count has run out, the channel view is hidden and the device dialog is
				// closed. Otherwise it re-checks every second. m_selectDeviceAlertDlg must already
				// exist.
				if((nowSelectTimeCount--) <= 0 && chView.getVisibility() == View.INVISIBLE && !m_selectDeviceAlertDlg.isShowing())
				{
					camFrame.img.setVisibility(View.INVISIBLE);
					nowSelectCh = -1;
				}
				else
				{
					handler.postDelayed(closeCamFrame_Delay, 1000L);
				}
			}
			else
			{
				if((nowSelectTimeCount--) <= 0 && chViewLand.getVisibility() == View.INVISIBLE && !m_selectDeviceAlertDlg.isShowing())
				{
					camFrame.img.setVisibility(View.INVISIBLE);
					nowSelectCh = -1;
				}
				else
				{
					handler.postDelayed(closeCamFrame_Delay, 1000L);
				}
			}
		}
		else
		{
			// No channel frame is open, so the countdown is cleared.
			nowSelectTimeCount = 0;
		}
	}

	private boolean shouldAutorotateToInterfaceOrientation(Configuration newConfig)
	{
		// 關閉3,4,6,8,9,12,16,20,25,..合1
		chView.setVisibility(View.INVISIBLE);
		chViewLand.setVisibility(View.INVISIBLE);

		// Acts only when the new orientation differs from the current one. Tablets also rebuild
		// their controls. The result is always true.
		if(isPortrait && newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE)
		{
			// 顯示橫向螢幕
			if(ActivityCommonAction.isTablet)
			{
				ActivityCommonAction.ScreenResolutionInit(this);
				init_Controls();
			}
			else
			{
				ActivityCommonAction.ScreenResolutionInit(this);
			}
			showLandscapeView(false);
		}
		else if(!isPortrait && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			if(ActivityCommonAction.isTablet)
			{
				ActivityCommonAction.ScreenResolutionInit(this);
				init_Controls();
			}
			else
			{
				ActivityCommonAction.ScreenResolutionInit(this);
			}
			showPortraitView(false);
		}
		return true;
	}

	private void showPortraitView(boolean keepPage)
	{
		// Touch handling on the frame layout is active only in landscape.
		frameLayout_t.setOnTouchListener(null);

		int y = 0, oldSplitScreen_width=0, oldSplitScreen_height=0;
		// The old frame size is saved before the loop below replaces it. This lets the zoomed pan
		// offset be rescaled for the new size.
		if(currentSplitViewCount==1 && m_mode == ZOOM) {
			oldSplitScreen_width = m_frame_screen_width;
			oldSplitScreen_height = m_frame_screen_height;
		}

		if(m_googleMapObj!=null) {
			m_googleMapObj.setCurrentSplitPortrait(1, 0);
			m_googleMapObj.refreshMap();
		}
		// When several views are shown, the last one decides the stored frame size and, on phones,
		// the text view's y.
		for(int i=0 ; i<MAX_VW ; i++) {
			if(objArrayView[i].is_Show) {
				objArrayView[i].setCurrentSplitPortrait(currentSplitViewCount, objArrayView[i].now_pos);
				m_frame_screen_width = objArrayView[i].w;
				m_frame_screen_height = objArrayView[i].h;
				if(m_mode == NONE) {
					MapCtrl.setChannelWidthHeight(objArrayView[i].w, objArrayView[i].h);
				}
				if(!ActivityCommonAction.isTablet) {
					y = objArrayView[i].y+objArrayView[i].h;
				}
			}
		}
		if(ActivityCommonAction.isTablet) {
			// Integer layout. For example, DM_WIDTH 800 and DM_HEIGHT 1280 give 640 + 300 = 940.
			y = ActivityCommonAction.DM_HEIGHT/2+ActivityCommonAction.DM_WIDTH*3/8;
		}
		if(m_open_google_map) {
			y = m_googleMapObj.getY()+m_googleMapObj.getHeight();
		}
		setHiddenView(false);
		int x = 0, w = ActivityCommonAction.DM_WIDTH;
		int h = ActivityCommonAction.DeviceList_Title_Btn_height;
		m_gps_textview_x = x;
		m_gps_textview_y = y;
		m_gps_textview_w = w;
		m_gps_textview_h = h;
		AbsoluteLayout.LayoutParams textParam = new AbsoluteLayout.LayoutParams(w, h, x, y);
		m_gpsTextView.setLayoutParams(textParam);
		isPortrait = true;
		enableTouch = true;
		checkPTZPage();
		if(!is_gotoCust_page && !is_setPreset_page && !is_goto_page) {
			viewTimeCount = 0;
		}
		// Zeroing the count lets closeCamFrame hide the frame at once if nothing else keeps it
		// open.
		nowSelectTimeCount = 0;
		closeCamFrame();
		checkPTZPage();
		MapCtrl.UpdateAllChs();
		// 取得顯示解析度
		m_rtsp_res = getRTSPResolution(currentSplitViewCount);
		if(keepPage==false) {
			changePageForRTSPLiveCHs();
		}
		if(currentSplitViewCount==1 && m_mode == ZOOM) {
			if(ImgCH_Portrait[mainChannel]==null) {
				ImgCH_Portrait[mainChannel] = Bitmap.createScaledBitmap(ImgCH_Bitmap[mainChannel], m_frame_screen_width, m_frame_screen_height, false);
			}
			if(!m_nowCH_has_video_update) {
				objArrayView[mainChannel].img.setImageBitmap(ImgCH_Portrait[mainChannel]);
			}
			float values[] = new float[9];
			Matrix matrix = objArrayView[mainChannel].img.getImageMatrix();
			matrix.getValues(values);
			// The pan offset keeps its proportion to the frame. For example, transX -200 with an
			// old width of 400 and a new width of 800 becomes -400.
			values[Matrix.MTRANS_X] = values[Matrix.MTRANS_X]*m_frame_screen_width/oldSplitScreen_width;
			values[Matrix.MTRANS_Y] = values[Matrix.MTRANS_Y]*m_frame_screen_height/oldSplitScreen_height;
			matrix.setValues(values);
			objArrayView[mainChannel].img.setImageMatrix(matrix);
		}
		if(is_recvAudio) {
			audioRecv_Btn_Function(true);
		}
		// The full-video button is dimmed and disabled in portrait and enabled again in landscape.
		fullVideo_Btn.setAlpha(0.3f);
		fullVideo_Btn.setEnabled(false);
	}

	private void showLandscapeView(boolean keepPage)
	{
		frameLayout_t.setOnTouchListener(this);

		int oldSplitScreen_width=0, oldSplitScreen_height=0;
		if(currentSplitViewCount ==1 && m_mode == ZOOM) {
			oldSplitScreen_width = m_frame_screen_width;
			oldSplitScreen_height = m_frame_screen_height;
		}

		if(m_googleMapObj!=null) {
			m_googleMapObj.setCurrentSplitLandscape(1, 0);
			m_googleMapObj.refreshMap();
		}
		checkPTZPage();
		// When a preset page is open and the page is not kept, the timer view is reset one second
		// later instead of hiding views now.
		if ((is_gotoCust_page || is_setPreset_page || is_clearPreset_page) && !keepPage) {
			TimerViewHandler.postDelayed(resetTimerView_Delay, 1000L);
		} else {
			setHiddenView(true);
		}
		for(int i=0 ; i<MAX_VW ; i++) {
			if(objArrayView[i].is_Show) {
				objArrayView[i].setCurrentSplitLandscape(currentSplitViewCount, objArrayView[i].now_pos);
				m_frame_screen_width = objArrayView[i].w;
				m_frame_screen_height = objArrayView[i].h;
				if(m_mode == NONE) {
					MapCtrl.setChannelWidthHeight(objArrayView[i].w, objArrayView[i].h);
				}
			}
		}
		if(!ActivityCommonAction.isTablet) {
			m_gps_textview_x = objArrayView[0].x;
			// On phones the text strip is 5/8 of the title height. For example, 80 gives 50.
			m_gps_textview_y = ActivityCommonAction.DM_WIDTH-ActivityCommonAction.DeviceList_Title_Btn_height*5/8;
			m_gps_textview_w = ActivityCommonAction.DM_HEIGHT;
			m_gps_textview_h = ActivityCommonAction.DeviceList_Title_Btn_height*5/8;
		} else {
			// This centres a 4:3 strip. For example, 1280 by 800 gives (1280 - 1066) / 2 = 107.
			m_gps_textview_x = (ActivityCommonAction.DM_WIDTH-ActivityCommonAction.DM_HEIGHT*4/3)/2;
			m_gps_textview_y = ActivityCommonAction.DM_HEIGHT*9/10;
			m_gps_textview_w = ActivityCommonAction.DM_WIDTH;
			m_gps_textview_h = ActivityCommonAction.DM_HEIGHT*9/10;
		}
		AbsoluteLayout.LayoutParams textParam = new AbsoluteLayout.LayoutParams(m_gps_textview_w, m_gps_textview_h, m_gps_textview_x, m_gps_textview_y);
		m_gpsTextView.setLayoutParams(textParam);
		isPortrait = false;
		enableTouch = true;
		nowSelectTimeCount = 0;
		closeCamFrame();
		MapCtrl.UpdateAllChs();
		// 取得顯示解析度
		m_rtsp_res = getRTSPResolution(currentSplitViewCount);
		if(keepPage==false) {
			changePageForRTSPLiveCHs();
		}
		if(currentSplitViewCount==1 && m_mode == ZOOM) {
			if(ImgCH_Landscape[mainChannel]==null) {
				ImgCH_Landscape[mainChannel] = Bitmap.createScaledBitmap(ImgCH_Bitmap[mainChannel], m_frame_screen_width, m_frame_screen_height, false);
			}
			if(!m_nowCH_has_video_update) {
				objArrayView[mainChannel].img.setImageBitmap(ImgCH_Landscape[mainChannel]);
			}
			float values[] = new float[9];
			Matrix matrix = objArrayView[mainChannel].img.getImageMatrix();
			matrix.getValues(values);
			values[Matrix.MTRANS_X] = values[Matrix.MTRANS_X]*m_frame_screen_width/oldSplitScreen_width;
			values[Matrix.MTRANS_Y] = values[Matrix.MTRANS_Y]*m_frame_screen_height/oldSplitScreen_height;
			matrix.setValues(values);
			objArrayView[mainChannel].img.setImageMatrix(matrix);
		}
		if(is_recvAudio) {
			audioRecv_Btn_Function(true);
		}
		fullVideo_Btn.setAlpha(1f);
		fullVideo_Btn.setEnabled(true);
	}

	private void checkPTZPage()
	{
		// Each set flag calls selectBarMode in this order. If several flags are set, the last call
		// is applied last.
		if(is_goto_page) {
			selectBarMode(TOOLBAR_PTZ_2);
		}
		if(is_gotoCust_page) {
			selectBarMode(TOOLBAR_PTZ_3);
		}
		if(is_setPreset_page) {
			selectBarMode(TOOLBAR_PTZ_4);
		}
		if(is_clearPreset_page) {
			selectBarMode(TOOLBAR_PTZ_5);
		}
	}

	public void onLowMemory()
	{
		super.onLowMemory();
		Log.i("DeviceView", "===================");
		Log.i("DeviceView", "=== onLowMemory ===");
		Log.i("DeviceView", "===================");
	}

	/**
	 * Looks up and sizes every view, so the layout must already be set on the activity. Otherwise
	 * findViewById returns null and the first dereference throws. On phones, i.e. when isTablet is
	 * false, controls are resized to the sizes in ActivityCommonAction. On tablets the layout's
	 * own sizes are kept, apart from the playback slider area.
	 */
	private void init_Controls() {

		alpha                   = AnimationUtils.loadAnimation(this, R.anim.alpha_animation); //载入XML中动画

		// INVISIBLE keeps the view's space in the layout, unlike GONE, so showing it later does
		// not shift neighbouring views.
		progress_layout         = (LinearLayout)this.findViewById(R.id.progressLinearLayout);
		progress_layout.setVisibility(View.INVISIBLE);

		circleProgress          = (ProgressBar)this.findViewById(R.id.circleProgressBar);

		// One filter is shared by every tinted background below. Alpha 200 of 255 leaves the tint
		// slightly see-through, and SRC_ATOP colours only the drawable's non-transparent pixels.
		// Each tinted view's background must be a StateListDrawable, or the casts below throw
		// ClassCastException.
		PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(Color.argb(200, 73, 107, 154), PorterDuff.Mode.SRC_ATOP);
		{
			// Action Title - left return btn
			back_Btn                = (Button)this.findViewById(R.id.BTN_Back_Choice);

			((StateListDrawable)back_Btn.getBackground()).setColorFilter(colorFilter);
		}

		{
			back_mainBar_Btn        = (Button)this.findViewById(R.id.Back_mainBar);
			((StateListDrawable)back_mainBar_Btn.getBackground()).setColorFilter(colorFilter);
		}

		{
			ptz_Goto_Ok_Btn         = (Button)this.findViewById(R.id.PTZ_Goto_Ok_Btn);
			((StateListDrawable)ptz_Goto_Ok_Btn.getBackground()).setColorFilter(colorFilter);
		}

		{
			back_mainBar2_Btn       = (Button)this.findViewById(R.id.Back_mainBar2);
			((StateListDrawable)back_mainBar2_Btn.getBackground()).setColorFilter(colorFilter);
		}

		{
			ptz_SetPreset_Ok_Btn    = (Button)this.findViewById(R.id.PTZ_SetPreset_Ok_Btn);
			((StateListDrawable)ptz_SetPreset_Ok_Btn.getBackground()).setColorFilter(colorFilter);
		}

		{
			back_mainBar3_Btn       = (Button)this.findViewById(R.id.Back_mainBar3);
			((StateListDrawable)back_mainBar3_Btn.getBackground()).setColorFilter(colorFilter);
		}

		{
			ptz_ClearPreset_Ok_Btn  = (Button)this.findViewById(R.id.PTZ_ClearPreset_Ok_Btn);
			((StateListDrawable)ptz_ClearPreset_Ok_Btn.getBackground()).setColorFilter(colorFilter);
		}

		// Action Title - device spinner
		devicePicker            = (Spinner)this.findViewById(R.id.DEVICES_spinner);
		((StateListDrawable)devicePicker.getBackground()).setColorFilter(colorFilter);

	//---------------------------------------------------------------------------------------------------

		chView_Btn              = (ImageButton)this.findViewById(R.id.BTN_choice_CH);
		chView                  = (LinearLayout  )this.findViewById(R.id.chView);
		chView.setVisibility(View.INVISIBLE);

		chViewLand              = (LinearLayout  )this.findViewById(R.id.chViewLand);
		chViewLand.setVisibility(View.INVISIBLE);

		chViewP2                = (LinearLayout  )this.findViewById(R.id.chViewP2);
		chViewP2.setVisibility(View.INVISIBLE);

		chViewLandP2            = (LinearLayout  )this.findViewById(R.id.chViewLandP2);
		chViewLandP2.setVisibility(View.INVISIBLE);


		// Fixed at 64 iterations. ch_Id, ch_Id_Land and both button arrays must each have at least
		// 64 entries, or this loop throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < MAX_CH; i++) {
			chButton[i]         = (ImageButton)this.findViewById(ch_Id[i]);

			// Square phone sizing. Both width and height take back_Btn_width_size.
			if (ActivityCommonAction.isTablet == false) {
				chButton[i].getLayoutParams().width   = ActivityCommonAction.back_Btn_width_size;
				chButton[i].getLayoutParams().height  = ActivityCommonAction.back_Btn_width_size;
			}

			chButtonLand[i]     = (ImageButton)this.findViewById(ch_Id_Land[i]);

			if (ActivityCommonAction.isTablet == false) {
				chButtonLand[i].getLayoutParams().width   = ActivityCommonAction.back_Btn_width_size;
				chButtonLand[i].getLayoutParams().height  = ActivityCommonAction.back_Btn_width_size;
			}
		}

		for (int i = 0; i < MAX_CH_SWITCH_PAGES; i++) {
			chswitchButton[i]       = (ImageButton)this.findViewById(ch_switch_Id[i]);

			if (ActivityCommonAction.isTablet == false) {
				chswitchButton[i].getLayoutParams().width   = ActivityCommonAction.back_Btn_width_size;
				chswitchButton[i].getLayoutParams().height  = ActivityCommonAction.back_Btn_width_size;
			}

			chswitchLandButton[i]   = (ImageButton)this.findViewById(ch_switch_Id_Land[i]);

			if (ActivityCommonAction.isTablet == false) {
				chswitchLandButton[i].getLayoutParams().width   = ActivityCommonAction.back_Btn_width_size;
				chswitchLandButton[i].getLayoutParams().height  = ActivityCommonAction.back_Btn_width_size;
			}
		}

		split_Btn               = (ImageButton)this.findViewById(R.id.split_Btn);

		splitView               = (LinearLayout  )this.findViewById(R.id.splitView);
		splitView.setVisibility(View.INVISIBLE);

		splitViewP2             = (LinearLayout  )this.findViewById(R.id.splitViewP2);
		splitViewP2.setVisibility(View.INVISIBLE);

		splitView_division25_1  = (LinearLayout)this.findViewById(R.id.division_25_1);
		splitView_division25_2  = (LinearLayout)this.findViewById(R.id.division_25_2);
		splitView_division36_1  = (LinearLayout)this.findViewById(R.id.division_36_1);
		splitView_division36_2  = (LinearLayout)this.findViewById(R.id.division_36_2);

		// Bounded by the id array, not by the button array, so a shorter splitButton throws here.
		for (int i = 0; i < split_Id.length; i++) {
			splitButton[i]      = (ImageButton)this.findViewById(split_Id[i]);

			if (ActivityCommonAction.isTablet == false) {
				splitButton[i].getLayoutParams().width   = ActivityCommonAction.back_Btn_width_size;
				splitButton[i].getLayoutParams().height  = ActivityCommonAction.back_Btn_width_size;
			}
		}

		for (int i = 0; i < split_IdP2.length; i++) {
			splitButtonP2[i]    = (ImageButton)this.findViewById(split_IdP2[i]);

			if (ActivityCommonAction.isTablet == false) {
				splitButtonP2[i].getLayoutParams().width   = ActivityCommonAction.back_Btn_width_size;
				splitButtonP2[i].getLayoutParams().height  = ActivityCommonAction.back_Btn_width_size;
			}
		}

		desLabel                = (TextView      )this.findViewById(R.id.desLabel);
		labelTimer              = (TextView      )this.findViewById(R.id.labelTimer); // connect device Timer

		m_gpsTextView           = (TextView      )this.findViewById(R.id.GPSTextView);

		Channel_View            = (LinearLayout  )this.findViewById(R.id.LinearLayoutChannelView);


		main_MenuBar            = (LinearLayout  )this.findViewById(R.id.LinearLayoutMenubar);
		main_ToolBar            = (LinearLayout  )this.findViewById(R.id.LinearLayoutToolbar);

		ptz_MenuBar             = (LinearLayout  )this.findViewById(R.id.LinearLayoutPTZMenubar);
		ptz_MenuBar.setVisibility(View.INVISIBLE);

		ptz_MenuBar2            = (LinearLayout  )this.findViewById(R.id.LinearLayoutPTZMenubar2);
		ptz_MenuBar2.setVisibility(View.INVISIBLE);

		ptz_MenuBar3            = (LinearLayout  )this.findViewById(R.id.LinearLayoutPTZMenubar3);
		ptz_MenuBar3.setVisibility(View.INVISIBLE);

		ptzCtrlBar_0            = (LinearLayout  )this.findViewById(R.id.ptzCtrlBar_0);
		ptzCtrlBar_1            = (LinearLayout  )this.findViewById(R.id.ptzCtrlBar_1);
		ptzCtrlBar_2            = (LinearLayout  )this.findViewById(R.id.ptzCtrlBar_2);

		ptz_GotoView            = (LinearLayout  )this.findViewById(R.id.LinearLayoutPTZGotoView);
		ptz_SetPresetView       = (LinearLayout  )this.findViewById(R.id.LinearLayoutPTZSetPresetView);
		ptz_ClearPresetView     = (LinearLayout  )this.findViewById(R.id.LinearLayoutPTZClearPresetView);

		playbackToolBar         = (LinearLayout  )this.findViewById(R.id.playbackToolBar);
		playbackToolBar_2       = (LinearLayout  )this.findViewById(R.id.playbackToolBar_2);

		bar                     = (LinearLayout  )this.findViewById(R.id.bar);

		FrameLayout01           = (FrameLayout   )this.findViewById(R.id.FrameLayout01);
		FrameLayout02           = (FrameLayout   )this.findViewById(R.id.FrameLayout02);
		frameLayout_t           = (FrameLayout   )this.findViewById(R.id.FrameLayout);

		{
			ptz_Goto_Text       = (EditText)this.findViewById(R.id.PTZ_Goto_Text);
		}

		{
			ptz_SetPreset_Text     = (EditText)this.findViewById(R.id.PTZ_SetPreset_Text);
		}

		{
			ptz_ClearPreset_Text = (EditText)this.findViewById(R.id.PTZ_ClearPreset_Text);
		}


		audioSend_Btn           = (ImageButton)this.findViewById(R.id.audioSend_Btn);
		audioRecv_Btn           = (ImageButton)this.findViewById(R.id.audioRecv_Btn);
		screenPrint_Btn         = (ImageButton)this.findViewById(R.id.screenPrint_Btn);
		SearchByTime_Btn        = (ImageButton)this.findViewById(R.id.SearchByTime_Btn);
		SearchByEvent_Btn       = (ImageButton)this.findViewById(R.id.SearchByEvent_Btn);
		alarmIO_Btn             = (ImageButton)this.findViewById(R.id.alarmIO_Btn);

		ptz_Btn                 = (ImageButton)this.findViewById(R.id.rightarrow_Btn);

		ptzCtrl_backToBar1_Btn  = (ImageButton)this.findViewById(R.id.leftrow_Btn);
		Zoomin_Btn              = (ImageButton)this.findViewById(R.id.zoomin_Btn);
		Zoomout_Btn             = (ImageButton)this.findViewById(R.id.zoomout_Btn);
		ptzCtrl_Goto_Btn        = (ImageButton)this.findViewById(R.id.goto_Btn);
		ptzCtrl_AutoPan_Btn     = (ImageButton)this.findViewById(R.id.pan_btn);
		ptzCtrl_SEQ_Btn         = (ImageButton)this.findViewById(R.id.seq_btn);
		ptzCtrl_goToptzBar1_Btn = (ImageButton)this.findViewById(R.id.rightrow_Btn2);
		ptzCtrl_backToptzBar0_Btn = (ImageButton)this.findViewById(R.id.leftrow_Btn2);
		Focusout_Btn            = (ImageButton)this.findViewById(R.id.focusout_Btn);
		Focusin_Btn             = (ImageButton)this.findViewById(R.id.focusin_Btn);
		IrisOut_Btn             = (ImageButton)this.findViewById(R.id.irisout_Btn);
		Irisin_Btn              = (ImageButton)this.findViewById(R.id.irisin_Btn);
		ptzCtrl_setPreset_Btn   = (ImageButton)this.findViewById(R.id.setpreset_Btn);
		ptzCtrl_clearPreset_Btn = (ImageButton)this.findViewById(R.id.clearpreset_Btn);

		// ptz holds pairs of (view id, image resource)
		for (int i = 0; i < 7; i++) {
			// ptz stores pairs, so button i uses ptz[2i] as its view id and ptz[2i+1] as its
			// image. For example, i = 3 reads ptz[6] and ptz[7]. Seven buttons consume ptz[0] to
			// ptz[13], and ptz_BtnBtn must hold seven entries.
			ptz_BtnBtn[i] = (ImageButton)this.findViewById(ptz[i * 2]);
			ptz_BtnBtn[i].setImageResource(ptz[i * 2 + 1]);

			if (ActivityCommonAction.isTablet == false) {
				ptz_BtnBtn[i].getLayoutParams().width   = ActivityCommonAction.icon_size;
				ptz_BtnBtn[i].getLayoutParams().height  = ActivityCommonAction.icon_size;
			}
		}


		// playback media controller
		{
			playback_gotoMain_Btn     = (ImageButton)this.findViewById(R.id.playback_gotoMain_Btn);
			playback_Rewind_Btn       = (ImageButton)this.findViewById(R.id.playback_Rewind);
			playback_Forward_Btn      = (ImageButton)this.findViewById(R.id.playback_Forward);
			playback_ForwardToEnd_Btn = (ImageButton)this.findViewById(R.id.playback_ForwardToEnd);
			playback_PlayAndPause_Btn = (ImageButton)this.findViewById(R.id.playback_PlayAndPause);
			playback_Stop_Btn         = (ImageButton)this.findViewById(R.id.playback_Stop_Btn);
			playback_GoBack_Btn       = (ImageButton)this.findViewById(R.id.playback_GoBack_Btn);
			playback_gotoSlider_Btn   = (ImageButton)this.findViewById(R.id.playback_gotoSlider_Btn);

			slider_gotoPlayback_Btn   = (ImageButton)this.findViewById(R.id.slider_gotoPlayback_Btn);

			linearLayoutslider        = (LinearLayout  )this.findViewById(R.id.LinearLayoutSlider);

			// Applied on phones and tablets alike, unlike the height, which each branch below sets
			// differently.
			linearLayoutslider.getLayoutParams().width  = ActivityCommonAction.playback_slider_linearlayout_width_size;

			playbackStartTimeLabel    = (TextView      )this.findViewById(R.id.playbackStartTimeLabel);
			playbackCurTimeLabel      = (TextView      )this.findViewById(R.id.playbackCurTimeLabel);
			playbackEndTimeLabel      = (TextView      )this.findViewById(R.id.playbackEndTimeLabel);

			playbackSlider            = (SeekBar       )this.findViewById(R.id.playbackSlider);
		}

		// Select Device list
		if (m_selectDeviceAlertDlg == null || ActivityCommonAction.isTablet) {
			m_selectDeviceAlertDlg  = selectDVRDevice_alertDialog(true);
		}

		// Same reuse rule as the device picker: built when missing, and always rebuilt on tablets.
		if (m_disconnectAlertDlg == null || ActivityCommonAction.isTablet) {
			m_disconnectAlertDlg    = (new AlertDialog.Builder(this)).create();
		}

		if (m_audioBroadcastAlertDlg == null || ActivityCommonAction.isTablet) {
			m_audioBroadcastAlertDlg = (new AlertDialog.Builder(this)).create();
		}

		if (m_serverDevChangeAlertDlg == null || ActivityCommonAction.isTablet) {
			m_serverDevChangeAlertDlg = (new AlertDialog.Builder(this)).create();
		}

		// map view touch event
		m_webView          = (WebView)this.findViewById(R.id.webview);
		// Touches on the map go to this activity's onTouch.
		m_webView.setOnTouchListener(this);

		m_gps_name_spinner = (CustomedSpinner)this.findViewById(R.id.GPSName_spinner);

		leftArrow_To_Adv_Btn      = (ImageButton)this.findViewById(R.id.leftarrow_to_adv_Btn);
		rightArrow_to_Adv_Btn     = (ImageButton)this.findViewById(R.id.rightarrow_to_adv_Btn);

		adv_ToolBar               = (LinearLayout  )this.findViewById(R.id.advBar_0);

		adv_leftArrow_Btn         = (ImageButton)this.findViewById(R.id.adv_leftarrow_Btn);
		mirror_Btn                = (ImageButton)this.findViewById(R.id.mirror_Btn);
		searchVideo_Btn           = (ImageButton)this.findViewById(R.id.searchVideo_Btn);
		fullVideo_Btn             = (ImageButton)this.findViewById(R.id.fullVideo_Btn);
		videoStream_Btn           = (ImageButton)this.findViewById(R.id.videoStream_Btn);

		backup_Btn                = (ImageButton)this.findViewById(R.id.backup_btn);
		backup_Btn.setEnabled(true);

		gmap_api_key_btn          = (ImageButton)this.findViewById(R.id.gmap_api_key_btn);
		gmap_api_key_btn.setEnabled(true);

		// playback speed menu
		popupMenu = new PopupMenu(this, playback_Forward_Btn);

		// playback_times_menu must define at least six items. The titles below overwrite items 0
		// to 5 by position, and a shorter menu throws IndexOutOfBoundsException.
		popupMenu.getMenuInflater().inflate(R.menu.playback_times_menu, popupMenu.getMenu());

		// Each title doubles the previous one, from x2 up to x64.
		popupMenu.getMenu().getItem(0).setTitle("x2");
		popupMenu.getMenu().getItem(1).setTitle("x4");
		popupMenu.getMenu().getItem(2).setTitle("x8");
		popupMenu.getMenu().getItem(3).setTitle("x16");
		popupMenu.getMenu().getItem(4).setTitle("x32");
		popupMenu.getMenu().getItem(5).setTitle("x64");

		adv_rightArrow_Btn        = (ImageButton)this.findViewById(R.id.adv_rightarrow_Btn);

		// Phone-only sizing of title buttons, toolbar icons and playback controls. Tablets skip
		// this and only get the slider heights in the else branch.
		if (ActivityCommonAction.isTablet == false) {
			back_Btn.getLayoutParams().height = ActivityCommonAction.back_Btn_height_size;

			back_mainBar_Btn.getLayoutParams().width  = ActivityCommonAction.DeviceList_Title_Btn_width;
			back_mainBar_Btn.getLayoutParams().height = ActivityCommonAction.DeviceList_Title_Btn_height;

			ptz_Goto_Ok_Btn.getLayoutParams().width   = ActivityCommonAction.DeviceList_Title_Btn_width;
			ptz_Goto_Ok_Btn.getLayoutParams().height  = ActivityCommonAction.DeviceList_Title_Btn_height;

			back_mainBar2_Btn.getLayoutParams().width  = ActivityCommonAction.DeviceList_Title_Btn_width;
			back_mainBar2_Btn.getLayoutParams().height = ActivityCommonAction.DeviceList_Title_Btn_height;

			ptz_SetPreset_Ok_Btn.getLayoutParams().width   = ActivityCommonAction.DeviceList_Title_Btn_width;
			ptz_SetPreset_Ok_Btn.getLayoutParams().height  = ActivityCommonAction.DeviceList_Title_Btn_height;

			back_mainBar3_Btn.getLayoutParams().width  = ActivityCommonAction.DeviceList_Title_Btn_width;
			back_mainBar3_Btn.getLayoutParams().height = ActivityCommonAction.DeviceList_Title_Btn_height;

			ptz_ClearPreset_Ok_Btn.getLayoutParams().width   = ActivityCommonAction.DeviceList_Title_Btn_width;
			ptz_ClearPreset_Ok_Btn.getLayoutParams().height  = ActivityCommonAction.DeviceList_Title_Btn_height;

			chView_Btn.getLayoutParams().width   = ActivityCommonAction.icon_size;
			chView_Btn.getLayoutParams().height  = ActivityCommonAction.icon_size;

			split_Btn.getLayoutParams().width   = ActivityCommonAction.icon_size;
			split_Btn.getLayoutParams().height  = ActivityCommonAction.icon_size;

			// The 25- and 36-way split rows are hidden only on phones. On tablets they keep
			// whatever visibility the layout gives them.
			splitView_division25_1.setVisibility(View.INVISIBLE);
			splitView_division25_2.setVisibility(View.INVISIBLE);

			splitView_division36_1.setVisibility(View.INVISIBLE);
			splitView_division36_2.setVisibility(View.INVISIBLE);

			audioSend_Btn.getLayoutParams().width     = ActivityCommonAction.icon_size;
			audioSend_Btn.getLayoutParams().height    = ActivityCommonAction.icon_size;

			audioRecv_Btn.getLayoutParams().width     = ActivityCommonAction.icon_size;
			audioRecv_Btn.getLayoutParams().height    = ActivityCommonAction.icon_size;

			screenPrint_Btn.getLayoutParams().width   = ActivityCommonAction.icon_size;
			screenPrint_Btn.getLayoutParams().height  = ActivityCommonAction.icon_size;

			SearchByTime_Btn.getLayoutParams().width  = ActivityCommonAction.icon_size;
			SearchByTime_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;

			SearchByEvent_Btn.getLayoutParams().width     = ActivityCommonAction.icon_size;
			SearchByEvent_Btn.getLayoutParams().height    = ActivityCommonAction.icon_size;

			alarmIO_Btn.getLayoutParams().width       = ActivityCommonAction.icon_size;
			alarmIO_Btn.getLayoutParams().height      = ActivityCommonAction.icon_size;

			ptz_Btn.getLayoutParams().width           = ActivityCommonAction.icon_size;
			ptz_Btn.getLayoutParams().height          = ActivityCommonAction.icon_size;

			ptzCtrl_backToBar1_Btn.getLayoutParams().width    = ActivityCommonAction.icon_size;
			ptzCtrl_backToBar1_Btn.getLayoutParams().height   = ActivityCommonAction.icon_size;

			Zoomin_Btn.getLayoutParams().width        = ActivityCommonAction.icon_size;
			Zoomin_Btn.getLayoutParams().height       = ActivityCommonAction.icon_size;

			Zoomout_Btn.getLayoutParams().width       = ActivityCommonAction.icon_size;
			Zoomout_Btn.getLayoutParams().height      = ActivityCommonAction.icon_size;

			ptzCtrl_Goto_Btn.getLayoutParams().width  = ActivityCommonAction.icon_size;
			ptzCtrl_Goto_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;

			ptzCtrl_AutoPan_Btn.getLayoutParams().width   = ActivityCommonAction.icon_size;
			ptzCtrl_AutoPan_Btn.getLayoutParams().height  = ActivityCommonAction.icon_size;

			ptzCtrl_SEQ_Btn.getLayoutParams().width   = ActivityCommonAction.icon_size;
			ptzCtrl_SEQ_Btn.getLayoutParams().height  = ActivityCommonAction.icon_size;

			ptzCtrl_goToptzBar1_Btn.getLayoutParams().width   = ActivityCommonAction.icon_size;
			ptzCtrl_goToptzBar1_Btn.getLayoutParams().height  = ActivityCommonAction.icon_size;

			ptzCtrl_backToptzBar0_Btn.getLayoutParams().width   = ActivityCommonAction.icon_size;
			ptzCtrl_backToptzBar0_Btn.getLayoutParams().height  = ActivityCommonAction.icon_size;

			Focusout_Btn.getLayoutParams().width      = ActivityCommonAction.icon_size;
			Focusout_Btn.getLayoutParams().height     = ActivityCommonAction.icon_size;

			Focusin_Btn.getLayoutParams().width       = ActivityCommonAction.icon_size;
			Focusin_Btn.getLayoutParams().height      = ActivityCommonAction.icon_size;

			IrisOut_Btn.getLayoutParams().width       = ActivityCommonAction.icon_size;
			IrisOut_Btn.getLayoutParams().height      = ActivityCommonAction.icon_size;

			Irisin_Btn.getLayoutParams().width        = ActivityCommonAction.icon_size;
			Irisin_Btn.getLayoutParams().height       = ActivityCommonAction.icon_size;

			ptzCtrl_setPreset_Btn.getLayoutParams().width     = ActivityCommonAction.icon_size;
			ptzCtrl_setPreset_Btn.getLayoutParams().height    = ActivityCommonAction.icon_size;

			ptzCtrl_clearPreset_Btn.getLayoutParams().width   = ActivityCommonAction.icon_size;
			ptzCtrl_clearPreset_Btn.getLayoutParams().height  = ActivityCommonAction.icon_size;

			playback_gotoMain_Btn.getLayoutParams().width   = ActivityCommonAction.icon_size;
			playback_gotoMain_Btn.getLayoutParams().height  = ActivityCommonAction.icon_size;

			playback_Rewind_Btn.getLayoutParams().width   = ActivityCommonAction.icon_size;
			playback_Rewind_Btn.getLayoutParams().height  = ActivityCommonAction.icon_size;

			playback_Forward_Btn.getLayoutParams().width   = ActivityCommonAction.icon_size;
			playback_Forward_Btn.getLayoutParams().height  = ActivityCommonAction.icon_size;

			playback_ForwardToEnd_Btn.getLayoutParams().width   = ActivityCommonAction.icon_size;
			playback_ForwardToEnd_Btn.getLayoutParams().height  = ActivityCommonAction.icon_size;

			playback_PlayAndPause_Btn.getLayoutParams().width   = ActivityCommonAction.icon_size;
			playback_PlayAndPause_Btn.getLayoutParams().height  = ActivityCommonAction.icon_size;

			playback_Stop_Btn.getLayoutParams().width   = ActivityCommonAction.icon_size;
			playback_Stop_Btn.getLayoutParams().height  = ActivityCommonAction.icon_size;

			playback_GoBack_Btn.getLayoutParams().width   = ActivityCommonAction.icon_size;
			playback_GoBack_Btn.getLayoutParams().height  = ActivityCommonAction.icon_size;

			playback_gotoSlider_Btn.getLayoutParams().width   = ActivityCommonAction.icon_size;
			playback_gotoSlider_Btn.getLayoutParams().height  = ActivityCommonAction.icon_size;

			slider_gotoPlayback_Btn.getLayoutParams().width   = ActivityCommonAction.icon_size;
			slider_gotoPlayback_Btn.getLayoutParams().height  = ActivityCommonAction.icon_size;

			linearLayoutslider.getLayoutParams().height = ActivityCommonAction.icon_size;

			// The multiplication comes first, so integer division keeps the result. With icon_size
			// 80 the labels are 80*25/100 = 20. Writing 25/100 first would give 0.
			playbackStartTimeLabel.getLayoutParams().height   = ActivityCommonAction.icon_size * 25/100;
			playbackCurTimeLabel.getLayoutParams().height   = ActivityCommonAction.icon_size * 25/100;
			playbackEndTimeLabel.getLayoutParams().height   = ActivityCommonAction.icon_size * 25/100;

			// With icon_size 80 the slider is 80*6/10 = 48, about half again the label height.
			playbackSlider.getLayoutParams().height = ActivityCommonAction.icon_size * 6/10;

			leftArrow_To_Adv_Btn.getLayoutParams().width    = ActivityCommonAction.icon_size;
			leftArrow_To_Adv_Btn.getLayoutParams().height   = ActivityCommonAction.icon_size;

			rightArrow_to_Adv_Btn.getLayoutParams().width   = ActivityCommonAction.icon_size;
			rightArrow_to_Adv_Btn.getLayoutParams().height  = ActivityCommonAction.icon_size;

			adv_leftArrow_Btn.getLayoutParams().width   = ActivityCommonAction.icon_size;
			adv_leftArrow_Btn.getLayoutParams().height  = ActivityCommonAction.icon_size;

			mirror_Btn.getLayoutParams().width      = ActivityCommonAction.icon_size;
			mirror_Btn.getLayoutParams().height     = ActivityCommonAction.icon_size;

			searchVideo_Btn.getLayoutParams().width     = ActivityCommonAction.icon_size;
			searchVideo_Btn.getLayoutParams().height    = ActivityCommonAction.icon_size;

			fullVideo_Btn.getLayoutParams().width   = ActivityCommonAction.icon_size;
			fullVideo_Btn.getLayoutParams().height  = ActivityCommonAction.icon_size;

			videoStream_Btn.getLayoutParams().width     = ActivityCommonAction.icon_size;
			videoStream_Btn.getLayoutParams().height    = ActivityCommonAction.icon_size;

			backup_Btn.getLayoutParams().width      = ActivityCommonAction.icon_size;
			backup_Btn.getLayoutParams().height     = ActivityCommonAction.icon_size;

			adv_rightArrow_Btn.getLayoutParams().width  = ActivityCommonAction.icon_size;
			adv_rightArrow_Btn.getLayoutParams().height = ActivityCommonAction.icon_size;
		} else {
			// Tablet sizes are smaller fractions of icon_size. With icon_size 80 the slider area
			// is 36, each label is 12 and the slider is 24.
			linearLayoutslider.getLayoutParams().height     = ActivityCommonAction.icon_size * 45/100;

			playbackStartTimeLabel.getLayoutParams().height = ActivityCommonAction.icon_size * 15/100;
			playbackCurTimeLabel.getLayoutParams().height   = ActivityCommonAction.icon_size * 15/100;
			playbackEndTimeLabel.getLayoutParams().height   = ActivityCommonAction.icon_size * 15/100;

			playbackSlider.getLayoutParams().height = ActivityCommonAction.icon_size * 3/10;
		}
	}

	/**
	 * Returns the names for the device picker. With is_from_db true they come from the database.
	 * Otherwise they come from allCountries, skipping entry 0. A count of zero returns null. A
	 * count of one returns an empty array. A null allCountries returns dvrItems unchanged.
	 */
	private String []  getAllDeviceName(String [] dvrItems, boolean is_from_db) {
		String[] getAllDevName = null;

		if (is_from_db == true) {
			// The database count is read before the lock is taken, so only filling the array is
			// guarded by dvrItem_LOCK.
			DataBase DB = new DataBase(this);

			int dev_id_count = DB.GetDevicesCount();

			dvrItem_LOCK.lock();
			if (dev_id_count > 0) {
				// The array gets one slot fewer than the database count. For example, a count of 3
				// gives a two-element array for getDBDeviceNameList to fill.
				getAllDevName = new String[dev_id_count - 1];
				DB.getDBDeviceNameList(getAllDevName, false);
			}
			dvrItem_LOCK.unlock();
		} else {
			// Holds allCountries_LOCK while reading the list so its size and entries are read
			// under one lock. The lock is static, so it is shared by every DeviceView instance.
			allCountries_LOCK.lock();
			if (allCountries != null) {
				int         dev_id_count = allCountries.size();

				if (dev_id_count > 0) {
					// For example, a list of 5 entries gives 4 names: entries 1 to 4 go to slots 0
					// to 3.
					getAllDevName = new String[dev_id_count - 1];

					// entry 0 is skipped
					for (int i = 1; i < dev_id_count; i++) {
						getAllDevName[i - 1] = allCountries.get(i).dev_name;
					}
				}
			} else {
				// no device list: keep the current items
				getAllDevName = dvrItems;
			}
			allCountries_LOCK.unlock();
		}

		return (getAllDevName);
	}

	/**
	 * Builds the picker dialog from a freshly loaded name list. The names are read once here, so a
	 * later change to the list is not shown until the dialog is built again. A null name list
	 * gives a dialog with no items.
	 */
	private AlertDialog   selectDVRDevice_alertDialog( boolean is_from_db ) {

		// Refreshes m_dvrItems before setItems, so the dialog and m_dvrItems hold the same array.
		// The index passed to onClick below is therefore a position in m_dvrItems.
		m_dvrItems = getAllDeviceName(m_dvrItems, is_from_db);

		AlertDialog.Builder builder         = new AlertDialog.Builder(this);

		builder.setTitle(R.string.SELECT_DVR_DEVICE);
		{
			builder.setIcon(android.R.drawable.ic_dialog_info);
		}

		builder.setItems(m_dvrItems, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is a position in m_dvrItems, not in allCountries. When the names come from
				// allCountries, which = 0 corresponds to allCountries.get(1).
				m_nowSelectDVR_index = which;

				// Reset to -50 before ch_Btn_Function runs, so that call sees the new value.
				viewTimeCount = -50;

				ch_Btn_Function();
			}
		});

		// The empty handler only closes the dialog. m_nowSelectDVR_index and viewTimeCount are
		// left as they were.
		builder.setNegativeButton(getResources().getText(R.string.CANCEL), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		return (builder.create());
	}

	// Wires the on-screen buttons, bars, PTZ controls, playback controls and dialogs to their handlers.
	private void Set_Function_BTN()
	{
		split_Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				split_Btn_Function();
			}
		});

		chView_Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				if(!isPortrait)
				{
					// In landscape, every tap resets viewTimeCount to 4.
					viewTimeCount = 4;
					if (!FrameLayout01.isShown())
					{
						setHiddenView(false);
						// The timer runnable is posted only when the frame was hidden, so taps
						// while it is already showing don't queue extra runs.
						TimerViewHandler.postDelayed(resetTimerView_Delay, 1000);
					}
				}

				if(isMultipleDevice){
					// A nowSelectCh of -1 makes the button do nothing in multi-device mode.
					if(nowSelectCh != -1){
						LinearLayout tmpView = chView;
						if(!isPortrait){
							tmpView = chViewLand;
						}
						// These are two separate checks, not an else-if. The panel is hidden and
						// m_nowSelectDVR_index reset to -1 only when it is visible on the second
						// check.
						if(tmpView.getVisibility() == View.INVISIBLE){
							m_selectDeviceAlertDlg = selectDVRDevice_alertDialog(false);
							m_selectDeviceAlertDlg.show();
						}

						if(tmpView.getVisibility() == View.VISIBLE){
							tmpView.setVisibility(View.INVISIBLE);
							m_nowSelectDVR_index = -1;
						}
					}
				}else
					ch_Btn_Function();
			}
		});

		back_mainBar_Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				selectBarMode(TOOLBAR_PTZ_0);
				is_gotoCust_page = false;
				is_goto_page = false;
			}
		});

		back_mainBar2_Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				selectBarMode(TOOLBAR_PTZ_1);
				is_setPreset_page = false;
			}
		});

		back_mainBar3_Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				selectBarMode(TOOLBAR_PTZ_1);
				is_clearPreset_page = false;
			}
		});

		back_Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				// Presses are ignored while m_back_btn_press is true.
				if(!m_back_btn_press) back_Btn_Function();
			}
		});

		audioSend_Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				audioSend_Btn_Function();
			}
		});

		audioRecv_Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				audioRecv_Btn_Function(false);
			}
		});

		screenPrint_Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				screenPrint_Btn_Function();
			}
		});

		SearchByTime_Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				SearchByTime_Btn_Function();
			}
		});

		SearchByEvent_Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				SearchByEvent_Btn_Function();
			}
		});

		alarmIO_Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				alarmIO_Btn_Function();
			}
		});

		ptz_Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				// The zoom is reset before any PTZ or bar-mode change.
				resetZoomParameter();

				if(isPlayBack)
				{
					selectBarMode(TOOLBAR_PLAYBACK);
				}
				else
				{
					boolean m_isRdyShow = false;
					if(currentSplitViewCount == 1)
					{
						// The bound 75 must stay equal to objArrayView's length, and every entry
						// must be non-null, because each one is dereferenced. PTZ controls open
						// only in single-split view when some shown view has PTZ. Otherwise
						// TOOLBAR_ADV is selected.
						for(int z=0; z < MAX_VW; z++)
						{
							if (objArrayView[z].is_Show && objArrayView[z].is_PTZ) {
								m_isRdyShow = true;
								break;
							}
						}

						if(m_isRdyShow) {
							ptz_Btn_Function();
						}
					}

					if(!m_isRdyShow)
						selectBarMode(TOOLBAR_ADV);
				}
			}
		});

		ptzCtrl_backToBar1_Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				ptzCtrl_backToBar1_Btn_Function();
			}
		});

		ptzCtrl_setPreset_Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				ptzCtrl_SetPreset_Btn_Function();
			}
		});

		ptzCtrl_clearPreset_Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				ptzCtrl_ClearPreset_Btn_Function();
			}
		});

		ptzCtrl_Goto_Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				ptzCtrl_Goto_Btn_Function();
				is_goto_page = true;
			}
		});

		ptzCtrl_goToptzBar1_Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				ptzCtrl_goToptzBar1_Btn_Function();
			}
		});

		ptzCtrl_backToptzBar0_Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				ptzCtrl_backToptzBar0_Btn_Function();
			}
		});

		ptz_Goto_Ok_Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				// An empty field sends no PTZ command but still returns to TOOLBAR_PTZ_0. The field
				// is cleared before the command is sent.
				if (!ptz_Goto_Text.getText().toString().equals(""))
				{
					int goto_number = Integer.parseInt(ptz_Goto_Text.getText().toString());
					ptz_Goto_Text.setText("");
					ptzCtrl_gotoSide(goto_number);
				}
				selectBarMode(TOOLBAR_PTZ_0);
				is_gotoCust_page = false;

				// In landscape, the controls are hidden again after a goto.
				if(!isPortrait)
					setHiddenView(true);
			}
		});

		ptz_SetPreset_Ok_Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				if (!ptz_SetPreset_Text.getText().toString().equals(""))
				{
					int preset_number = Integer.parseInt(ptz_SetPreset_Text.getText().toString());
					ptz_SetPreset_Text.setText("");
					ptzCtrl_setPositionNumber(preset_number);
				}
				// Set and clear preset return to TOOLBAR_PTZ_1, while goto returns to TOOLBAR_PTZ_0.
				selectBarMode(TOOLBAR_PTZ_1);
				is_setPreset_page = false;
			}
		});

		ptz_ClearPreset_Ok_Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				if (!ptz_ClearPreset_Text.getText().toString().equals(""))
				{
					int preset_number = Integer.parseInt(ptz_ClearPreset_Text.getText().toString());
					ptz_ClearPreset_Text.setText("");
					ptzCtrl_clearPositionNumber(preset_number);
				}
				selectBarMode(TOOLBAR_PTZ_1);
				is_clearPreset_page = false;
			}
		});

		playback_gotoMain_Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				playback_gotoMain_Btn_Function();
				// Slider updates stop when leaving the playback bar and restart at 431 when the
				// slider bar opens.
				playback_CanSliderUpdate = false;
			}
		});

		playback_Rewind_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupMenu.show();
				// Rewind and forward share one popupMenu, so the listener is replaced on every
				// click. The button pressed last decides whether a chosen rate rewinds or
				// forwards. Titles x2 to x64 map to levels 1 to 6, and any other title does
				// nothing.
				popupMenu.setOnMenuItemClickListener(item -> {
					switch(item.getTitle().toString()){
						case "x2": playback_Rewind_Btn_Function(1);break;
						case "x4": playback_Rewind_Btn_Function(2);break;
						case "x8": playback_Rewind_Btn_Function(3);break;
						case "x16": playback_Rewind_Btn_Function(4);break;
						case "x32": playback_Rewind_Btn_Function(5);break;
						case "x64": playback_Rewind_Btn_Function(6);break;
						default: return false;
					}
					return false;
				});
			}
		});

		playback_Forward_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupMenu.show();
				// This replaces the rewind listener on the shared popupMenu, so the choice is
				// routed to forward.
				popupMenu.setOnMenuItemClickListener(item -> {
					switch(item.getTitle().toString()){
						case "x2": playback_Forward_Btn_Function(1);break;
						case "x4": playback_Forward_Btn_Function(2);break;
						case "x8": playback_Forward_Btn_Function(3);break;
						case "x16": playback_Forward_Btn_Function(4);break;
						case "x32": playback_Forward_Btn_Function(5);break;
						case "x64": playback_Forward_Btn_Function(6);break;
						default: return false;
					}
					return false;
				});
			}
		});

		playback_ForwardToEnd_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playback_ForwardToEnd_Btn_Function();
			}
		});

		playback_PlayAndPause_Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				playback_PlayAndPause_Btn_Function();
			}
		});

		playback_Stop_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playback_Stop_Btn_Function();
			}
		});

		playback_GoBack_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playback_Backward5s_Btn_Function();
			}
		});

		playback_gotoSlider_Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				playback_CanSliderUpdate = true;
				playback_gotoSlider_Btn_Function();
			}
		});

		slider_gotoPlayback_Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				slider_gotoPlayback_Btn_Function();
			}
		});

		playbackSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			// The last progress value is kept here so onStopTrackingTouch can log it.
			int progress;
			boolean isChanging;

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
				this.progress = progress;
				// Only drags the user started update the label; progress changes made by code
				// while isChanging is false are recorded but leave the label alone. The formula
				// treats 4096 as the full slider scale. For example, with a start of 1,000,000 s,
				// an end of 1,003,600 s and progress 1024, the offset is 1024 * 3600 / 4096 = 900,
				// giving a seekSecs of 1,000,900.
				if (isChanging) {
					// 當進度條發生改變,讓描述標籤出現
					// 當前時間 = 開始時間 + 拖動進度 * (結束時間 - 開始時間)
					seekSecs = playbackStartSecs + (long)(this.progress * (playbackEndSecs - playbackStartSecs) / 4096.0f);
					SimpleDateFormat format = new SimpleDateFormat("yyyy/M/d HH:mm:ss");
					// The label uses the playback slider's time zone, not the device default, so
					// it matches the recording's times.
					format.setTimeZone(DeviceView.this.getPlaybackSlider_TimeZone());
					// seekSecs is in seconds, while Date expects milliseconds.
					Date date = new Date(seekSecs*1000);
					desLabel.setText(format.format(date));
					if (desLabel.getVisibility() == View.INVISIBLE) {
						desLabel.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// This stops playback updates from moving the thumb while the user holds it;
				// onStopTrackingTouch turns them back on.
				playback_CanSliderUpdate = false;
				isChanging = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Log.e("[onStopTrackingTouch]", "playbackSlider stopped tracking seekbar = " + progress);
				desLabel.setVisibility(View.INVISIBLE);
				// This seeks to the last value computed during the drag. If no progress change
				// arrived while tracking, the field still holds whatever earlier value it had.
				seekPlaybackSliderTime(seekSecs);
				playback_CanSliderUpdate = true;
				isChanging = false;
			}

		});

		ptz_BtnBtn[6].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ptzCtrl_callGoto_Btn_Function();
				// The goto-custom page must be left through ptz_Goto_Ok_Btn or back_mainBar_Btn,
				// and both clear is_gotoCust_page.
				viewTimeCount = -100;
				is_gotoCust_page = true;
				is_goto_page = false;
			}
		});


		leftArrow_To_Adv_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selectBarMode(TOOLBAR_ADV);
			}
		});
		rightArrow_to_Adv_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selectBarMode(TOOLBAR_ADV);
			}
		});
		adv_leftArrow_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(isPlayBack){
					selectBarMode(TOOLBAR_NORMAL_BY_PLAYBACK);
				}else{
					if(currentSplitViewCount == 1) {
						boolean haveShow = false;
						// This uses the same 75-entry scan as the PTZ button. Without a shown PTZ
						// view, or when more than one split is shown, TOOLBAR_NORMAL is used instead
						// of TOOLBAR_PTZ_1.
						for (int z = 0; z < MAX_VW; z++) {
							if (objArrayView[z].is_Show && objArrayView[z].is_PTZ) {
								haveShow = true;
								break;
							}
						}

						if (haveShow) {
							selectBarMode(TOOLBAR_PTZ_1);
						}else
							selectBarMode(TOOLBAR_NORMAL);
					}else{
						selectBarMode(TOOLBAR_NORMAL);
					}
				}
			}
		});

		mirror_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				desLabel.setText(ActivityCommonAction.getResString(R.string.STR_MIRROR_ICON));
				desLabel_anim();

				// Any mirror dialog still showing is dismissed first, so only one is on screen.
				if(m_mirrorAlertDlg != null && m_mirrorAlertDlg.isShowing())
					m_mirrorAlertDlg.dismiss();

				m_mirrorAlertDlg=null;
				m_mirrorAlertDlg = setupMirror_alertDialog();
				// This must come before show(), because a window feature has to be requested
				// before the dialog's content is installed.
				m_mirrorAlertDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
				m_mirrorAlertDlg.show();
			}
		});

		searchVideo_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Earlier selections are cleared before FileChooser opens. Request code 4
				// identifies its result.
				selectedLocalFilesList.clear();
				desLabel.setText(ActivityCommonAction.getResString(R.string.STR_SEARCH_VIDEO));
				desLabel_anim();
				m_return = true;
				ActivityCommonAction.m_deviceView = DeviceView.this;
				Intent intent = new Intent();
				intent.setClass(DeviceView.this, FileChooser.class);
				startActivityForResult(intent, FILE_BROWSER);
			}
		});

		fullVideo_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				desLabel.setText(ActivityCommonAction.getResString(R.string.STR_FULL_VIDEO));
				desLabel_anim();

				// The toggle runs 300 ms after the tap and off the UI thread, since commit()
				// writes the preferences synchronously.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						m_isFullVideo = !m_isFullVideo;
						SharedPreferences preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
						SharedPreferences.Editor editor = preferences.edit();
						editor.putBoolean("KEY_isFullVideo", m_isFullVideo);
						editor.commit();

						// All 75 views get the new setting before the landscape layout is rebuilt.
						for (int z = 0; z < MAX_VW; z++) {
							objArrayView[z].setFullVideo(m_isFullVideo);
						}

						// The ratio and the layout are changed back on the UI thread, because
						// views may only be touched there.
						DeviceView.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								m_landscape_ratio = getLandscapeRatio(m_isFullVideo);
								showLandscapeView(false);
							}
						});
					}
				}).start();
			}
		});

		videoStream_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				desLabel.setText(ActivityCommonAction.getResString(R.string.VIDEO_STREAM));
				desLabel_anim();

				// Only the value 2 is refreshed from MapCtrl for the current dvr_Btn_title; any
				// other value is kept as it is.
				if(m_videoStreamTypeSwitch==2) {
					m_videoStreamTypeSwitch = MapCtrl.GetVideoStreamType(dvr_Btn_title);
				}

				// Any stream dialog still showing is dismissed first, so only one is on screen.
				if(m_videoStreamAlertDlg != null && m_videoStreamAlertDlg.isShowing())
					m_videoStreamAlertDlg.dismiss();

				m_videoStreamAlertDlg=null;
				m_videoStreamAlertDlg = setupSwitchVideoStream_alertDialog();
				m_videoStreamAlertDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
				m_videoStreamAlertDlg.show();
			}
		});

		backup_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				backup_Btn_Funciton();
			}
		});

		gmap_api_key_btn.setOnClickListener(view -> {
			LayoutInflater layoutInflater = getLayoutInflater();
			View apiAlertView = layoutInflater.inflate(R.layout.gmap_api_input, null);
			api_input_editTxt = (EditText) apiAlertView.findViewById(R.id.api_input_editTxt);
			api_input_txtView = (TextView) apiAlertView.findViewById(R.id.api_keyDialog_txt);
			AlertDialog.Builder builder = new AlertDialog.Builder(DeviceView.this);
			builder.setView(apiAlertView);
			builder.setTitle("Api key");
			api_input_txtView.setText(R.string.API_KEY_MSG);
			api_input_editTxt.setText(gmap_api_key_str);
			builder.setNegativeButton(R.string.CANCEL, (dialog, which) -> {
			});
			// OK only updates gmap_api_key_str, and Cancel leaves it unchanged. The dialog opens
			// prefilled with the current value.
			builder.setPositiveButton(R.string.OK, (dialog, which) -> {
				gmap_api_key_str = api_input_editTxt.getText().toString();
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		});

		// Unlike the left arrow, this never checks for PTZ: live view always returns to bar mode
		// 0.
		adv_rightArrow_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(isPlayBack){
					selectBarMode(TOOLBAR_NORMAL_BY_PLAYBACK);
				}else{
					selectBarMode(TOOLBAR_NORMAL);
				}
			}
		});
	}

	private AlertDialog setupSwitchVideoStream_alertDialog()
	{
	   CharSequence[] items =
	   { getResources().getText(R.string.STR_RECORD).toString(), getResources().getText(R.string.STR_EXTRA).toString() };
	   int checkedItem;
	   // Only the value 1 checks the second item; any other stored value, including 2, shows the
	   // first item checked.
	   if (m_videoStreamTypeSwitch == 1)
	   {
		  checkedItem = 1;
	   }
	   else
	   {
		  checkedItem = 0;
	   }

	   AlertDialog.Builder builder = new AlertDialog.Builder(this);
	   builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener()
	   {
		  public void onClick(DialogInterface dialog, int item)
		  {
			 int videoStreamType = 0;
			 switch (item)
			 {
			 case 0:
				videoStreamType = 0;
				break;
			 case 1:
				videoStreamType = 1;
				break;
			 default:
				videoStreamType = 2;
				break;
			 }

			 switchVideoStream(videoStreamType);
		  }
	   });
	   return builder.create();

	}

	private void switchVideoStream(int videoStreamType)
	{
	   m_videoStreamTypeSwitch = videoStreamType;

	   SharedPreferences pref = getSharedPreferences(getPackageName(), Activity.MODE_PRIVATE);
	   SharedPreferences.Editor editor = pref.edit();

	   // The choice is written to preferences before the stream switch is requested, so it survives
	   // a restart even if the switch fails.
	   editor.putInt("KEY_videoStreamTypeSwitch", m_videoStreamTypeSwitch);
	   editor.commit();

	   MapCtrl.SwitchVideoStreamType(dvr_Btn_title, m_videoStreamTypeSwitch);

	   // m_videoStreamAlertDlg must already hold the dialog built by
	   // setupSwitchVideoStream_alertDialog, or this call throws.
	   m_videoStreamAlertDlg.dismiss();
	}

	private void devicePicker(String device_name, String dvr_title, boolean is_Online)
	{
	   ArrayList<String> list = new ArrayList<String>();
	   int count, m_now = 0;

	   // allCountries is read and replaced only while holding this lock, which is static and so
	   // shared by all instances.
	   allCountries_LOCK.lock();
	   if (is_Online)
	   {
		  // The list is rebuilt from the database only when online and the title is not "DVR/CMS
		  // Server"; otherwise the existing entries are reused.
		  if (!dvr_title.equals("DVR/CMS Server"))
		  {
			 if (allCountries != null)
			 {
				allCountries.clear();
				allCountries = null;
			 }

			 allCountries = new ArrayList<DeviceContent>();
		  }

		  if (!dvr_title.equals("DVR/CMS Server"))
		  {
			 UpdatePickerListNameFromDataBase();
		  }
	   }

	   for (count = 0; count < allCountries.size(); count++)
	   {
		  // Entry 0 is shown under the localized multiple-device name; the other entries use their
		  // dev_name.
		  if (count == 0)
		  {
			 list.add(ActivityCommonAction.getResString(R.string.STR_MULTIPLE_DEVICE_NAME));
		  }
		  else
		  {
			 list.add(allCountries.get(count).dev_name);
		  }

		  // If several entries match device_name, the last one wins; with no match, entry 0 is
		  // selected.
		  if (device_name.equals(allCountries.get(count).dev_name))
		  {
			 m_now = count;
		  }
	   }
	   allCountries_LOCK.unlock();

	   m_dvrItems = getAllDeviceName(m_dvrItems, false);

	   adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
	   adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	   devicePicker.setAdapter(adapter);
	   // The initial selection is skipped while m_is_MD_to_1D is set.
	   if (!m_is_MD_to_1D)
		  devicePicker.setSelection(m_now, true); // selectItem to default
	   devicePicker.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()
	   {
		  public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id)
		  {
			 // Position 0 is always the multiple-device entry, whatever its stored dev_name is.
			 if (position == 0)
			 {
				if (m_is_SbE_MD || m_is_SbT_MD || m_is_MD_to_1D)
				{
				   // Returning to the multiple view happens only when a single view was reached by
				   // touch from a multiple view; the saved view count and split page are restored
				   // from lastViewNum and lastSplitPage.
				   if (lastSelectDevice != 0 && m_is_MD_to_1D && currentSplitViewCount == 1 && lastViewFromTouch)
				   {
					  resetZoomParameter();
					  // Reset open & close audio Flag
					  if (is_recvAudio)
					  {
						 is_recvAudio = false;
						 MapCtrl.SetAudioOutput(is_recvAudio, dvr_Btn_title, mainChannel);
						 if (m_is_rtsp)
						 {
							closeRtspLiveVideo(dvr_Btn_title, mainChannel, true, false);
						 }
					  }

					  DeviceContent dev_cont = getDeviceContent("Custom/Multiple");
					  last_dev_type = dev_cont.dev_type;
					  lastDevice_name = dev_cont.dev_name;
					  lastServer_name = dev_cont.server_name;
					  lastViewFromTouch = false;

					  currentSplitViewCount = lastViewNum;
					  splitPageNumber = lastSplitPage;

					  isMultipleDevice = true;

					  m_group_id = 0;
					  m_dvr_url = "";
					  m_qr_code = "";
					  m_default_view = 4;
					  m_number_of_cameras = 64;

					  devicePicker.setSelection(0, true); // selectItem to default

					  nowSelectDevice = 0;
					  dev_cont = getDeviceContent("Custom/Multiple");
					  m_dev_type = dev_cont.dev_type;
					  dvr_Btn_title = "Custom/Multiple";
					  disableUIButton(m_number_of_cameras);

					  m_gpsTextView.setText("");

					  // When sending audio is on, it is switched off and then on again for every
					  // device, so each device in the group gets input; otherwise it is just set
					  // off.
					  if (is_sendAudio)
					  {
						 SetALLMultipleDeviceAudioInput(false);
					  }
					  SetALLMultipleDeviceAudioInput(is_sendAudio);
					  setALLMultipleDeviceGoBackFlag(PB_FLAG_ID_ENUM.IS_PB_CLR_TIME_QUEUE.get_value(), true);

					  showSplitForMultipleDevice(splitPageNumber, currentSplitViewCount, -1); // show multiple page
					  recordLastDeviceInfoByPos(lastFocusPos);
					  changeMD_channels();

					  // These flags are cleared only after the multiple page is shown, so the calls
					  // above still see the single-view state.
					  m_is_SbT_MD = false;
					  m_is_MD_to_1D = false;
					  lastSelectDevice = position;
					  lastViewNum = 0;

					  resetGoogleMapSetting();
					  checkCh();

					  changePageForRTSPLiveCHs();
					  setMirrorView("0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0");
				   }
				   else if (lastSelectDevice != 0 && m_is_MD_to_1D)
				   {
					  nowSelectDevice = position;
					  lastSelectDevice = position;
					  setMirrorView("0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0");
				   }
				}
				else
				{
				   dvr_Btn_Function(position, "Custom/Multiple");
				}

			 }
			 else
			 {
				String title = devicePicker.getSelectedItem().toString();
				dvr_Btn_Function(position, title);
			 }
			 // Every selection, whichever branch ran, posts the new position as arg1 of message
			 // 98764.
			 waitDevicePickerChangeName_Handler.sendMessage(waitDevicePickerChangeName_Handler.obtainMessage(MSG_DEVICE_CHANGE, position, 0));
		  }

		  public void onNothingSelected(AdapterView<?> arg0)
		  {
		  }
	   });
	}

	private void desLabel_anim()
	{
	   // 0 is View.VISIBLE and 4 is View.INVISIBLE, so the label is left hidden once this returns.
	   desLabel.setVisibility(0);
	   desLabel.setAnimation(alpha);
	   desLabel.startAnimation(alpha);
	   desLabel.setVisibility(4);
	}

	private void searchByTime(TimeSearchInfo timeInfo, final boolean b_trigger_auto_close_playback)
	{
	   for (int compu = 0; compu < MAX_VW; compu++)
	   {
		  if (isMultipleDevice && currentDevices != null)
		  {
			 // In multiple-device mode a slot shows the thumbnail of the channel it holds, so each
			 // ch must be a valid index into ImgCH_Bitmap.
			 objArrayView[compu].img.setImageBitmap(ImgCH_Bitmap[currentDevices[compu].ch]);
		  }
		  else
		  {
			 objArrayView[compu].img.setImageBitmap(ImgCH_Bitmap[compu]);
		  }
	   }
	   // These are plain reference assignments, so the static arrays become the TimeSearchInfo's
	   // own arrays, shared by every instance.
	   m_ch_bits = timeInfo.m_ch_bits;
	   m_ch_bits32 = timeInfo.m_ch_bits32;
	   m_year = timeInfo.m_year;
	   m_month = timeInfo.m_month;
	   m_day = timeInfo.m_day;
	   m_hour = timeInfo.m_hour;
	   m_minute = timeInfo.m_minute;
	   m_second = timeInfo.m_second;
	   m_stream_type = timeInfo.m_stream_type;

	   // Both results are -1 and m_sendPlaybackCmd is false until the worker thread has sent its
	   // playback commands; the thread then sets m_sendPlaybackCmd to true.
	   m_sendPlaybackCmd = false;
	   m_openPBResult = -1;
	   m_sendPBResult = -1;
	   SearchBy();
	   setPlayBack(true);
	   checkCh();

	   m_is_SbT = true;
	   m_is_pb_normal_play = true;
	   startAnimating.sendMessage(startAnimating.obtainMessage());

	   if (!isMultipleDevice && m_is_rtsp)
	   {
		  setMainBarBtnStateForRTSPDVR(dvr_Btn_title, m_dev_type, m_is_rtsp);
	   }
	   else if (isMultipleDevice && currentDevices[lastFocusPos].is_rtsp)
	   {
		  setMainBarBtnStateForRTSPDVR(currentDevices[lastFocusPos].dev_name, currentDevices[lastFocusPos].dev_type, currentDevices[lastFocusPos].is_rtsp);
	   }

	   new Thread()
	   {
		  public void run()
		  {

			 // Slots shown on the current split page are p_start up to p_end; with 4 views on page
			 // 2 that is slots 8 to 11, so currentDevices must hold at least p_end entries.
			 int p_start = currentSplitViewCount * splitPageNumber;

			 if (isMultipleDevice)
			 {
				int p_end = p_start + currentSplitViewCount;

				ArrayList<String> tmpList = new ArrayList<String>();
				for (int counts = p_start; counts < p_end; counts++)
				{
				   // A device can fill several slots, so tmpList keeps each name once and each
				   // device gets only one playback open.
				   if (!tmpList.contains(currentDevices[counts].dev_name))
				   {
					  tmpList.add(currentDevices[counts].dev_name);

					  if (!isIPCAM_Device(currentDevices[counts].dev_type))
					  {
						 boolean is_supportRtsp = MapCtrl.IsDeviceSupportRtsp(currentDevices[counts].dev_name);
						 // Only non-IPCAM devices that are flagged for RTSP and that the library
						 // reports as RTSP-capable get their own connect-and-wait thread, so a slow
						 // connect does not hold up the other devices.
						 if (currentDevices[counts].is_rtsp && is_supportRtsp) // SbT in MD Mode
						 {
							final CurrentDevice device = currentDevices[counts];
							final long ch_bits = getSearchByTimeChs(device.dev_name);
							closeRtspLiveVideo(device.dev_name);
							new Thread()
							{
							   public void run()
							   {
								  MapCtrl.SetRtspPlaybackFlag(device.dev_name, true);
								  MapCtrl.ConnectToDevice(device.dev_name, true, true);
								  WAIT_Data(device.dev_name, Rtsp_PB.SbT, -1, ch_bits);
							   }
							}.start();
						 }
					  }
				   }
				}

				// The multiple-device path never posts to autoClosePlaybackHandler, whatever
				// b_trigger_auto_close_playback is.
				for (int counts = 0; counts < tmpList.size(); counts++)
				{
				   String multi_dev_name = tmpList.get(counts);

				   // m_ch_bits and m_ch_bits32 are indexed by a device's place in tmpList, not by
				   // its slot, so the caller must fill them in that same first-seen order.
				   Log.i("DeviceView", "================ searchByTime list dev_name=" + multi_dev_name + " m_ch_bits[i]=" + m_ch_bits[counts] + " m_ch_bits32[i]="
						 + m_ch_bits32[counts]);
				   DeviceContent dev_cont = getDeviceContent(multi_dev_name);
				   // For a device of type "DVR/CMS Server" the normal-play flag is set on its
				   // server as well as on the device itself.
				   if ("DVR/CMS Server".equals(dev_cont.dev_type))
				   {
					  MapCtrl.setPlaybackFlags(dev_cont.server_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
				   }

				   MapCtrl.setPlaybackFlags(multi_dev_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);

				   DataBase dbhelper = new DataBase(DeviceView.this);
				   DeviceData dev_data2 = dbhelper.getDeviceData(dbhelper.getDeviceIndexByName(multi_dev_name));
				   dbhelper.close();

				   if (isIPCAM_Device(dev_data2.m_dev_type))
				   {
					  closeRtspLiveVideo(dev_data2.m_dev_name);
				   }
				   else if (dev_data2.m_rtsp && MapCtrl.IsDeviceSupportRtsp(multi_dev_name))
				   {
					  // RTSP playback is opened by the WAIT_Data thread started above
				   }
				   else
				   {
					  m_openPBResult = MapCtrl.PlaybackOpenByTime(multi_dev_name, m_ch_bits[counts], m_ch_bits32[counts], (byte) 0x0F, (short) m_year, (short) m_month, (short) m_day,
							(short) m_hour, (short) m_minute, (short) m_second, m_stream_type);
					  m_sendPBResult = MapCtrl.SetPlaybackCmd(multi_dev_name, PB_ENUM.PB_PLAY.get_value(), (short) 0, (short) 0);
				   }
				}

			 }
			 else
			 {
				DeviceContent dev_cont = getDeviceContent(dvr_Btn_title);
				if ("DVR/CMS Server".equals(dev_cont.dev_type))
				{
				   MapCtrl.setPlaybackFlags(dev_cont.server_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
				}

				MapCtrl.setPlaybackFlags(dvr_Btn_title, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
				if (m_is_rtsp)
				{
				   closeRtspLiveVideo(dvr_Btn_title);
				   // A connected state of 3 lets playback be opened at once; any other state first
				   // connects on a separate thread.
				   if (MapCtrl.IsDeviceConnected(dvr_Btn_title) == 3L)
				   {
					  m_openPBResult = MapCtrl.PlaybackOpenByTime(dvr_Btn_title, m_ch_bits[0], m_ch_bits32[0], (byte) 0x0F, (short) m_year, (short) m_month, (short) m_day, (short) m_hour,
							(short) m_minute, (short) m_second, m_stream_type);
					  m_sendPBResult = MapCtrl.SetPlaybackCmd(dvr_Btn_title, PB_ENUM.PB_PLAY.get_value(), (short) 0, (short) 0);

					  if (b_trigger_auto_close_playback)
					  {
						 autoClosePlaybackHandler.sendMessage(autoClosePlaybackHandler.obtainMessage());
					  }
				   }
				   else
				   {
					  new Thread()
					  {
						 public void run()
						 {
							MapCtrl.SetRtspPlaybackFlag(dvr_Btn_title, true);
							MapCtrl.ConnectToDevice(dvr_Btn_title, true, true);
							// The two channel masks for slot 0 are passed to WAIT_Data as a single
							// long value.
							long ch_bits = Converter.IntLoHi2Long(m_ch_bits32[0], m_ch_bits[0]);
							WAIT_Data(dvr_Btn_title, Rtsp_PB.SbT, -1, ch_bits);
							// Here auto-close is requested only after WAIT_Data returns, so it
							// cannot run before the RTSP playback has been set up.
							if (b_trigger_auto_close_playback)
							{
							   autoClosePlaybackHandler.sendMessage(autoClosePlaybackHandler.obtainMessage());
							}
						 }
					  }.start();

				   }
				}
				else
				{
				   m_openPBResult = MapCtrl.PlaybackOpenByTime(dvr_Btn_title, m_ch_bits[0], m_ch_bits32[0], (byte) 0x0F, (short) m_year, (short) m_month, (short) m_day, (short) m_hour,
						 (short) m_minute, (short) m_second, m_stream_type);
				   m_sendPBResult = MapCtrl.SetPlaybackCmd(dvr_Btn_title, PB_ENUM.PB_PLAY.get_value(), (short) 0, (short) 0);
				   if (b_trigger_auto_close_playback)
				   {
					  autoClosePlaybackHandler.sendMessage(autoClosePlaybackHandler.obtainMessage());
				   }
				}
			 }

			 // arg1 of 1 is sent to the audio handler only when audio receiving was already on.
			 if (is_recvAudio)
			 {
				audioRecvFunctionHandler.sendMessage(audioRecvFunctionHandler.obtainMessage(0, 1, 0));
			 }

			 // stopUpdateView is cleared and the animation stopped only after every playback
			 // request has been issued.
			 m_sendPlaybackCmd = true;
			 stopUpdateView = false;
			 stopAnimating.sendMessage(stopAnimating.obtainMessage(MSG_NOT_CONNECT_STOP));
		  }
	   }.start();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	   super.onConfigurationChanged(newConfig);
	   shouldAutorotateToInterfaceOrientation(newConfig);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	   if (keyCode == KeyEvent.KEYCODE_BACK)
	   {
		  Log.i("DeviceView", "onKeyDown()");
		  // Back is always consumed, so the default finish never runs; m_back_btn_press stops a
		  // second press from repeating the back action.
		  if (!m_back_btn_press)
		  {
			 back_Btn_Function();
		  }
		  return true;
	   }

	   return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume()
	{
	   super.onResume();
	   // m_isUIActive starts true, so checkStatus runs only on a resume that follows a pause, not
	   // on the first one.
	   if (!m_isUIActive)
	   {
		  m_isUIActive = true;
		  checkStatus();
	   }
	}

	@Override
	protected void onPause()
	{
	   super.onPause();
	   m_isUIActive = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled result from any search screen clears every search and playback flag and
		// restarts the landscape hide timer. No playback is started.
		if (resultCode == RESULT_CANCELED) {
			m_is_SbT = false;
			m_is_SbT_MD = false;
			m_is_SbE_MD = false;
			m_is_SbE = false;
			m_is_pb_normal_play = false;
			m_return = true;

			resetViewTimeCount();
		}else{

			// BACK_UP_VIDEO closes playback, and ALARMIO only records the return.
			switch (requestCode) {

				case SEARCH_BY_EVENT:
					resetGoogleMapSetting();
					Bundle bundle_by_Event = data.getExtras();
					int ch = bundle_by_Event.getInt("ch");
					int select = bundle_by_Event.getInt("Select");
					m_is_SbE = true;
					m_is_pb_normal_play = true;
					m_return = true;
					SearchBy();

					// With several devices, playback for the focused device is started by
					// dvr_Btn_Function_for_MD_SbE instead of showing the channel here.
					if (isMultipleDevice) {

						m_is_SbE_MD = true;

					} else {
						m_is_SbE_MD = false;

						showSplit(0, 1);
						showCh(ch, 0);
					}
					checkCh();
					setPlayBack(true);
					playback_gotoSlider_Btn.setVisibility(View.INVISIBLE);

					if (!isMultipleDevice){

						startAnimating.sendMessage(startAnimating.obtainMessage());

						// The live RTSP stream is closed and the playback flag set before
						// connecting, so the flag is already in place when the device connects.
						if (m_is_rtsp){

							closeRtspLiveVideo(dvr_Btn_title);

							new Thread() {
								public void run() {

									MapCtrl.SetRtspPlaybackFlag(dvr_Btn_title, true);
									MapCtrl.ConnectToDevice(dvr_Btn_title, true, true);

									WAIT_Data(dvr_Btn_title, Rtsp_PB.SbE, select, -1);
								}
							}.start();

						}else{

							new Thread() {
								public void run() {

									MapCtrl.PlaybackOpenByEvent(dvr_Btn_title, (short)select);
									MapCtrl.SetPlaybackCmd(dvr_Btn_title, PB_ENUM.PB_PLAY.get_value(), (short)0, (short)0);

									stopAnimating.sendMessage(stopAnimating.obtainMessage(MSG_NOT_CONNECT_STOP));
									// These flags are set from the worker thread after PB_PLAY is
									// sent. A device of type "DVR/CMS Server" also gets the flag
									// on its server.
									m_is_pb_normal_play = true;
									DeviceContent dev = getDeviceContent(dvr_Btn_title);
									if ("DVR/CMS Server".equals(dev.dev_type)){
										MapCtrl.setPlaybackFlags(dev.server_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
									}
									MapCtrl.setPlaybackFlags(dvr_Btn_title, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
								}
							}.start();
						}

					}else{

						DeviceContent dev = getDeviceContent(lastFocusDvrName);

						last_dev_type    = dev.dev_type;
						lastDevice_name  = dev.dev_name;
						lastServer_name  = dev.server_name;

						int sltChIndx = 0;
						if (dev.dev_type.equals("DVR/CMS Server")) {

							allCountries = UpdatePickerListNameforSingleDevice(allCountries, dev.server_name, "CMS Server");
							sltChIndx = getCurrentDeviceIndexFromPickerByName(allCountries, lastFocusDvrName, lastFocusServerName);

							devicePicker(dev.dev_name, dev.dev_type, false);
						} else {
							DataBase db = new DataBase(this);
							sltChIndx = db.getDeviceIndexByName(lastFocusDvrName);
							db.close();
							devicePicker.setSelection(sltChIndx, true);
						}
						dvr_Btn_Function_for_MD_SbE(sltChIndx, lastFocusDvrName, ch, select);

						// m_is_pb_normal_play is already true here, set at the top of this case.
						if ("DVR/CMS Server".equals(last_dev_type)){
							MapCtrl.setPlaybackFlags(lastServer_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
						}
						MapCtrl.setPlaybackFlags(lastFocusDvrName, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);

						if (m_is_rtsp){

							closeRtspLiveVideo(lastDevice_name);

							new Thread() {
								public void run() {

									MapCtrl.SetRtspPlaybackFlag(lastDevice_name, true); // is playback
									MapCtrl.ConnectToDevice(dvr_Btn_title, true, true);

									WAIT_Data(lastDevice_name, Rtsp_PB.SbE, select, -1);
								}
							}.start();
						}
					}
					break;

				case SEARCH_BY_TIME:
					// When the map view was open, the saved split page and count are restored
					// first.
					if (m_open_google_map){
						showSplit(this.splitPageNumber, this.currentSplitViewCount);
					}
					resetGoogleMapSetting();
					stopUpdateView = true;
					Bundle bundle_by_Time = data.getExtras();
					m_return = true;
					m_time_search_info.m_ch_bits = bundle_by_Time.getIntArray("ch_bits");
					m_time_search_info.m_ch_bits32 = bundle_by_Time.getIntArray("ch_bits32");
					m_time_search_info.m_year = (short) bundle_by_Time.getInt("year");
					m_time_search_info.m_month = (short) bundle_by_Time.getInt("month");
					m_time_search_info.m_day = (short) bundle_by_Time.getInt("day");
					m_time_search_info.m_hour = (short) bundle_by_Time.getInt("hour");
					m_time_search_info.m_minute = (short) bundle_by_Time.getInt("minute");
					m_time_search_info.m_second = 0;
					m_time_search_info.m_stream_type = bundle_by_Time.getInt("StreamType");
					playback_gotoSlider_Btn.setVisibility(View.VISIBLE);
					playbackSlider.setProgress(0);

					// Year, month and day are not zero-padded, which is why the pattern uses
					// single M and d: month 5 and day 7 give "5/7". Seconds are always 0.
					String str = String.format("%s/%s/%s %02d:%02d:%02d", m_time_search_info.m_year,
							m_time_search_info.m_month, m_time_search_info.m_day, m_time_search_info.m_hour,
							m_time_search_info.m_minute, m_time_search_info.m_second);
					final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/d HH:mm:ss");
					setPlaybackSlider_TimeZone();
					// The zone is set before parsing so the chosen time is read in the slider's
					// zone, not the default one.
					sdf.setTimeZone(getPlaybackSlider_TimeZone());

					try {
						final Date dt = sdf.parse(str);
						// Both values are whole seconds since the epoch. A failed parse is only
						// logged, and the time search below still runs.
						final long epoch = dt.getTime() / 1000;
						final long nowEpoch = (new Date()).getTime() / 1000;
						setPlaybackSliderTime(epoch, nowEpoch);
					} catch (ParseException e) {
						e.printStackTrace();
					}

					searchByTime(m_time_search_info, false);
					break;

				case ALARMIO:
					m_return = true;
					break;

				case FILE_BROWSER:
					m_return = true;
					resetGoogleMapSetting();
					Bundle bundle = data.getExtras();
					ArrayList<String> tempList = bundle.getStringArrayList(KEY_SelectedFileStringList);
					// The selected paths are copied into the existing list. A missing or empty
					// selection leaves it empty, and no search starts.
					selectedLocalFilesList.clear();
					if (tempList != null && tempList.size() != 0) {
						for (int i = 0; i < tempList.size(); i++){
							selectedLocalFilesList.add(tempList.get(i));
						}
					}

					if (selectedLocalFilesList != null && selectedLocalFilesList.size() != 0){
						// An active local playback is sent command 5 and its mode reset to 0
						// before the new file search.
						if (isLocalPB){
							sendPlayBackcmd(5, "Playback");
							isLocalPB = false;
							pb_mode = 0;
						}
						searchByLocalFile();
					}
					break;
				case BACK_UP_VIDEO:
					isPlaying = false;
					m_is_SbT = false;
					m_is_pb_normal_play = false;
					setPlayBack(false);
					MapCtrl.ClosePlayback(dvr_Btn_title);
					playback_Stop_Btn_Function();
					m_return = true;
					break;
			}
		}

		// Runs after every result, including a cancel.
		H264Decoder.H264Thread_StartUpdate();
	}

	/**
	 * Opens event playback for one channel of dvr_Btn_title in a single split. For RTSP devices
	 * the connection and waits run on a new thread, with WAIT_Ctrl before WAIT_Data. Other devices
	 * are opened on the calling thread.
	 */
	private void playSearchByEventForMultipleDevice(int channel, int eventIndex){

		SearchBy();
		showSplit(0, 1);
		showCh(channel, 0);
		setPlayBack(true);
		checkCh();

		DataBase db = new DataBase(this);
		DeviceData dev = db.getDeviceData(db.getDeviceIndexByName(dvr_Btn_title));
		db.close();

		if (dev.m_rtsp){

			new Thread() {
				public void run() {

					startAnimating.sendMessage(startAnimating.obtainMessage());

					MapCtrl.SetRtspPlaybackFlag(dvr_Btn_title, true); // is playback
					MapCtrl.ConnectToDevice(dvr_Btn_title, true, true);
					WAIT_Ctrl(dev);

					WAIT_Data(dvr_Btn_title, Rtsp_PB.SbE, eventIndex, -1);
				}
			}.start();

		}else{
			MapCtrl.PlaybackOpenByEvent(dvr_Btn_title, (short)eventIndex);
			MapCtrl.SetPlaybackCmd(dvr_Btn_title, PB_ENUM.PB_PLAY.get_value(), (short)0, (short)0);
		}
	}

	/**
	 * Loads the 75 channel images from Image_CH, reusing the array when it already exists.
	 */
	private void getImgChBitmap(){

		if (ImgCH_Bitmap == null)
			ImgCH_Bitmap = new Bitmap[MAX_VW];

		for (int i=0; i < MAX_VW; i++){
			ImgCH_Bitmap[i] = readBitMap(this, Image_CH[i]);
		}
	}

	public static Bitmap readBitMap(Context context, int resId){

		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, and has no alpha
		// channel.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(resId);

		// inNativeAlloc is set through reflection because the field is looked up by name at run
		// time. When the lookup fails the exception is swallowed and decoding goes on without it.
		try {
			Class<?> clz = BitmapFactory.Options.class;
			Field field = clz.getField("inNativeAlloc");
			field.setBoolean(opt, true);
		} catch (Exception e) {
		}

		// Above API 26 channel images decode at full size. At 26 and below, inSampleSize 2 halves
		// each side, so a 200x100 image decodes as 100x50 with a quarter of the pixels.
		if(Build.VERSION.SDK_INT > 26){
			opt.inSampleSize = 1;
			System.gc();
			return BitmapFactory.decodeStream(is, null, opt);
		}else{
			opt.inSampleSize = 2;
			System.gc();
			return BitmapFactory.decodeStream(is, null, opt);
		}
	}

	private void recycleImgChBitmap(){

		// Every entry is recycled and nulled under ImageCH_LOCK. The loops assume all three arrays
		// and objArrayView hold 75 entries.
		ImageCH_LOCK.lock();
		if (ImgCH_Bitmap != null){
			for (int i=0; i < MAX_VW; i++){
				if (ImgCH_Bitmap[i] != null && !ImgCH_Bitmap[i].isRecycled()){
					ImgCH_Bitmap[i].recycle();
				}
				ImgCH_Bitmap[i] = null;
				objArrayView[i].img.setImageDrawable(null);// 通知UI
			}
			ImgCH_Bitmap = null;
		}

		if (ImgCH_Portrait != null){
			for (int i=0; i < MAX_VW; i++){
				if (ImgCH_Portrait[i] != null && !ImgCH_Portrait[i].isRecycled()){
					ImgCH_Portrait[i].recycle();
				}
				ImgCH_Portrait[i] = null;
			}
			ImgCH_Portrait = null;
		}

		if (ImgCH_Landscape != null){
			for (int i=0; i < MAX_VW; i++){
				if (ImgCH_Landscape[i] != null && !ImgCH_Landscape[i].isRecycled()){
					ImgCH_Landscape[i].recycle();
				}
				ImgCH_Landscape[i] = null;
			}
			ImgCH_Landscape = null;
		}
		ImageCH_LOCK.unlock();
	}

	//////////////NormalView---->>FullView//////////
	private void setTimerViewCount(){

		// Runs only in landscape. Each call either reposts itself one second later or hides the
		// bars, and hiding ends the chain. Starting from 4, the calls see 4, 3, 2 and 1 and
		// repost; the fifth sees 0, leaves -1 and hides, about five seconds after the reset.
		if (!isPortrait){
			// the count is tested before the decrement, the lower bound after it
			if (viewTimeCount-- <= 0 && viewTimeCount > -50){
				setHiddenView(true);

			}else if (viewTimeCount <= -50){

				TimerViewHandler.postDelayed(resetTimerView_Delay, 1000);

			}else{
				TimerViewHandler.postDelayed(resetTimerView_Delay, 1000);
			}
		}
	}

	/**
	 * When the count is at or below zero no callback is pending, so a new one is posted. Otherwise
	 * only the count is refilled, which keeps a single chain of callbacks running.
	 */
	private void resetViewTimeCount() {

		if (!isPortrait){
			setHiddenView(false);
			if (viewTimeCount <= 0){
				viewTimeCount = 4;
				TimerViewHandler.postDelayed(resetTimerView_Delay, 1000);
			}else{
				viewTimeCount = 4;
			}
		}
	}

	void setHiddenView(boolean isHidden){

		// Open sub-views are closed both when hiding and when showing.
		closeAllSubView();

		if (isHidden){
			bar.setVisibility(View.INVISIBLE);
			FrameLayout01.setVisibility(View.INVISIBLE);
			FrameLayout02.setVisibility(View.INVISIBLE);
		}else{
			bar.setVisibility(View.VISIBLE);
			FrameLayout01.setVisibility(View.VISIBLE);
			FrameLayout02.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns the first index found by four passes in this order: device name equals name, server
	 * name equals name, server name equals server_name, device name equals server_name. Returns -1
	 * for a null list or no match. Every return path releases allCountries_LOCK.
	 */
	private int getCurrentDeviceIndexFromPickerByName(ArrayList<DeviceContent> data, String name, String server_name){

		int index = -1;
		int size;

		allCountries_LOCK.lock();

		if (data == null) {
			allCountries_LOCK.unlock();
			return index;
		}

		size = data.size();
		for (int i=0; i<size; i++){

			if (data.get(i).dev_name.equals(name)){
				allCountries_LOCK.unlock();
				return i;
			}
		}

		for (int i=0; i<size; i++){
			if (data.get(i).server_name.equals(name)){
				allCountries_LOCK.unlock();
				return i;
			}
		}

		// Non-CMS entries carry an empty server name, so an empty server_name matches the first of
		// them here.
		for (int i=0; i<size; i++){
			if (data.get(i).server_name.equals(server_name)){
				allCountries_LOCK.unlock();
				return i;
			}
		}

		for (int i=0; i<size; i++){
			if (data.get(i).dev_name.equals(server_name)){
				allCountries_LOCK.unlock();
				return i;
			}
		}

		allCountries_LOCK.unlock();

		return index;
	}

	/**
	 * Rebuilds the picker entries from the database. The list passed in is cleared but a new list
	 * is returned, so callers must use the return value.
	 */
	private ArrayList<DeviceContent> UpdatePickerListNameforMultipleDevice(ArrayList<DeviceContent> data){

		DataBase db;
		String[] dev_name, dev_type, is_rtsp;
		int device_count;

		if (data != null)   data.clear();

		ArrayList<DeviceContent> data_set = new ArrayList<DeviceContent>();
		ArrayList<VtServerDevTag> child_data;
		ArrayList<String> cms_server = new ArrayList<String>();

		// Collects each distinct non-empty CMS server named by the 75 current devices.
		for (int i=0; i < MAX_VW; i++){
			String server_name = currentDevices[i].cms_server;
			if (!server_name.equals("") && !cms_server.contains(server_name))
				cms_server.add(server_name);
		}

		db = new DataBase(DeviceView.this);
		device_count = db.GetDevicesCount();
		dev_name = new String[device_count];
		dev_type = new String[device_count];
		is_rtsp = new String[device_count];

		db.getDBColumnValueList(dev_name, true, 2);
		db.getDBColumnValueList(dev_type, true, 1);
		db.getDBColumnValueList(is_rtsp, true, 14);

		for (int i=0; i < device_count; i++){

			String dev = dev_name[i];
			String type = dev_type[i];
			boolean rtsp = (is_rtsp[i].equals("Y"))?true:false;

			// Only a server that is in use, of type "CMS Server", reported by IsDeviceConnected as
			// 3 and with a non-null child list is expanded into one entry per child. Anything else
			// gets a single entry.
			if (cms_server.contains(dev) && "CMS Server".equals(type) && (MapCtrl.IsDeviceConnected(dev) == 3)
					&& (child_data = MapCtrl.getServerChildList(dev)) != null){
				//It is a connected CMS Server with a child list.

				DeviceContent device;

				for (int j=0; j<child_data.size(); j++){

					VtServerDevTag data_tmp = child_data.get(j);
					String d_name = new String(data_tmp.dev_name);

					device = getChilDeviceContent(data_tmp, dev);

					data_set.add(device);

					deviceContent_LOCK.lock();

					// The first entry stored under a name stays. Later duplicates still go to the
					// picker list but do not replace it in devTable_tmp.
					if (!devTable_tmp.containsKey(d_name)){
						devTable_tmp.put(d_name, device);
					}
					deviceContent_LOCK.unlock();
				}

			}else{
				//Not a CMS Server, not connected or without a child list.

				DeviceContent device = new DeviceContent();
				device.dev_name = dev;
				device.dev_type = type;
				device.child_Data = null;

				// A CMS server is its own server name; other devices carry an empty one.
				if ("CMS Server".equals(type)){
					device.server_name = dev;
				}else{
					device.server_name = "";
				}

				device.is_rtsp = rtsp;

				data_set.add(device);

				deviceContent_LOCK.lock();

				if (!devTable_tmp.containsKey(dev)){
					devTable_tmp.put(dev, device);
				}
				deviceContent_LOCK.unlock();
			}
		}

		m_dvrItems = getAllDeviceName(m_dvrItems, false);

		db.close(); //Close database

		return data_set;
	}

	/**
	 * Every slot must be non-null. Map objects are deleted first, and the channels are redrawn
	 * once at the end rather than per slot.
	 */
	void resetObjViewParameter(){
		for(int i=0;i<MAX_VW;i++){
			if (objArrayView[i].obj_ptr!=null){
				MapCtrl.DeleteObj(objArrayView[i].obj_ptr, false);
			}
			objArrayView[i].obj_ptr = null;
			objArrayView[i].is_PTZ = false;
			objArrayView[i].is_Playback = false;
		}
		MapCtrl.UpdateAllChs();
	}

	/**
	 * Builds connection data for a child of a CMS server. Stream, view, camera count and
	 * auto-connect come from the parent server's row, while address, ports and credentials come
	 * from the child tag. deviceContent.child_Data must be non-null.
	 */
	private DeviceData CreateChildDeviceData(String server_name, DeviceContent deviceContent){
		DataBase dataBase = new DataBase(this);
		int server_index = dataBase.getDeviceIndexByName(server_name);
		DeviceData deviceData = dataBase.getDeviceData(server_index);
		DeviceData dvrDeviceData = new DeviceData();
		dvrDeviceData.m_auto_connnect = deviceData.m_auto_connnect;
		dvrDeviceData.m_video_stream = deviceData.m_video_stream;
		dvrDeviceData.m_default_view = deviceData.m_default_view;
		dvrDeviceData.m_number_of_cameras = deviceData.m_number_of_cameras;
		dvrDeviceData.m_server_name = deviceData.m_dev_name;
		dvrDeviceData.m_qrcode_string = "";

		// The child row must be written before line 90 reads it back; swapping the two calls would
		// read a row that may not exist yet.
		checkAndAddCMSChildDataToDatabase(deviceData.m_dev_name, deviceContent.dev_name);
		CMSChildData dvrChildData = dataBase.getChildDataByChildName(deviceContent.dev_name);
		dvrDeviceData.m_mirror_64ch_string = dvrChildData.m_mirror_ch_str;
		dvrDeviceData.m_ctrl_port = deviceContent.child_Data.ctrl_port;
		dvrDeviceData.m_data_port = deviceContent.child_Data.data_port;
		dvrDeviceData.m_dev_name = deviceContent.dev_name;
		dvrDeviceData.m_dev_type = deviceContent.dev_type;
		dvrDeviceData.m_ip_addr = String.valueOf(0xff&deviceContent.child_Data.dev_ip_addr[0]) + "."
					+ String.valueOf(0xff&deviceContent.child_Data.dev_ip_addr[1]) + "."
					+ String.valueOf(0xff&deviceContent.child_Data.dev_ip_addr[2]) + "."
					+ String.valueOf(0xff&deviceContent.child_Data.dev_ip_addr[3]);
		dvrDeviceData.m_username = new String(deviceContent.child_Data.name);
		dvrDeviceData.m_password = new String(deviceContent.child_Data.pwd);
		dataBase.close();
		return dvrDeviceData;
	}

	/**
	 * Deep-copies the tag so the returned content does not share arrays with the server's child
	 * list. The type "DVR/CMS Server" is how the other methods tell a child entry from a database
	 * row.
	 */
	private DeviceContent getChilDeviceContent(VtServerDevTag childData, String server_name){
		DeviceContent childDeviceData = new DeviceContent();
		childDeviceData.child_Data = new VtServerDevTag();
		childDeviceData.child_Data.ctrl_port = childData.ctrl_port;
		childDeviceData.child_Data.data_port = childData.data_port;
		// Addresses are always four bytes, so only IPv4 is carried.
		System.arraycopy(childData.dev_ip_addr, 0, childDeviceData.child_Data.dev_ip_addr, 0, 4);
		System.arraycopy(childData.name, 0, childDeviceData.child_Data.name, 0, (new String(childData.name)).length());
		System.arraycopy(childData.pwd, 0, childDeviceData.child_Data.pwd, 0, (new String(childData.pwd)).length());
		System.arraycopy(childData.dev_name, 0, childDeviceData.child_Data.dev_name, 0, (new String(childData.dev_name)).length());
		childDeviceData.child_Data.data_port = childData.data_port;

		childDeviceData.dev_name = new String(childData.dev_name);
		childDeviceData.dev_type ="DVR/CMS Server";
		childDeviceData.server_name = server_name;
		return childDeviceData;
	}

	/**
	 * The caller's list is emptied and a fresh list is returned, so callers must use the return
	 * value. Device-name, type and RTSP arrays are read by column, so index i of each refers to
	 * the same row.
	 */
	private synchronized ArrayList<DeviceContent> UpdatePickerListNameforSingleDevice(ArrayList<DeviceContent> _allCountries, String dev_name, String dev_type)
	{
		if(_allCountries != null){
			_allCountries.clear();
		}
		_allCountries = new ArrayList<DeviceContent>();
		final DataBase dataBase = new DataBase(this);

		int index, device_count = dataBase.GetDevicesCount();
		String[] _dev_name = new String[device_count];
		String[] _dev_type = new String[device_count];
		String[] _is_rtsp  = new String[device_count];

		// columns: 2 = device name, 1 = device type, 14 = RTSP flag
		dataBase.getDBColumnValueList(_dev_name, true, 2);
		dataBase.getDBColumnValueList(_dev_type, true, 1);
		dataBase.getDBColumnValueList(_is_rtsp, true, 14);

		for (index = 0;index < device_count;index++) {
			String _name_device = _dev_name[index];
			String _type_device = _dev_type[index];
			// Any value other than "Y" counts as non-RTSP.
			boolean _isRtsp = (_is_rtsp[index].equals("Y"))?true:false;
			ArrayList<VtServerDevTag> childDeviceList = null;
			// a connected CMS server lists its children instead of itself
			if(_name_device.equals(dev_name) && MapCtrl.IsDeviceConnected(dev_name) == 3L
					&& (childDeviceList = MapCtrl.getServerChildList(dev_name)) != null
					&& _type_device.equals("CMS Server") && dev_type.equals("CMS Server")){
				for(int i =0; i < childDeviceList.size(); i++){
					VtServerDevTag childDeviceData = childDeviceList.get(i);
					String child_dev_name = new String(childDeviceData.dev_name);
					DeviceContent deviceContent = getChilDeviceContent(childDeviceData, _name_device);

					_allCountries.add(deviceContent);
					deviceContent_LOCK.lock();
					// devTable_tmp keeps the first content stored for a name and never overwrites
					// it.
					if(!devTable_tmp.containsKey(child_dev_name)){
						devTable_tmp.put(child_dev_name, deviceContent);
					}
					deviceContent_LOCK.unlock();
				}
			}
			else {
				DeviceContent deviceContent = new DeviceContent();
				deviceContent.dev_name = _name_device;
				deviceContent.dev_type = _type_device;
				deviceContent.child_Data = null;
				if("CMS Server".equals(_type_device)){
					deviceContent.server_name = _name_device;
				} else {
					deviceContent.server_name = "";
				}

				deviceContent.is_rtsp = _isRtsp;
				_allCountries.add(deviceContent);
				if(!devTable_tmp.containsKey(_name_device)){
					devTable_tmp.put(_name_device, deviceContent);
				}
			}
		}
		dataBase.close();

		// In multiple-device mode the device name list is rebuilt too, so it stays in step with
		// the picker.
		if(isMultipleDevice){
			m_dvrItems = getAllDeviceName(m_dvrItems, false);
		}
		return _allCountries;
	 }

	/**
	 * Appends to allCountries without clearing it first. It does nothing once freeObjectMemory has
	 * set allCountries to null.
	 */
	private void UpdatePickerListNameFromDataBase()
	{
		DeviceContent deviceContent;
		final DataBase dataBase = new DataBase(this);
		int index, device_count;

		device_count = dataBase.GetDevicesCount();
		if(allCountries == null)
			return;

		String[] _dev_name = new String[device_count];
		String[] _dev_type = new String[device_count];
		String[] _is_rtsp  = new String[device_count];

		// columns: 2 = device name, 1 = device type, 14 = RTSP flag
		dataBase.getDBColumnValueList(_dev_name, true, 2);
		dataBase.getDBColumnValueList(_dev_type, true, 1);
		dataBase.getDBColumnValueList(_is_rtsp, true, 14);

		for (index = 0;index < device_count;index++)
		{
			deviceContent = new DeviceContent();
			deviceContent.dev_name = _dev_name[index];
			deviceContent.dev_type = _dev_type[index];
			deviceContent.child_Data = null;

			if("CMS Server".equals(_dev_type[index])){
				deviceContent.server_name = _dev_name[index];
			} else {
				deviceContent.server_name = "";
			}
			deviceContent.is_rtsp = (_is_rtsp[index].equals("Y"))?true:false;
			allCountries.add(deviceContent);

			deviceContent_LOCK.lock();
			if(!devTable_tmp.containsKey(_dev_name[index])){
				devTable_tmp.put(_dev_name[index], deviceContent);
			}
			deviceContent_LOCK.unlock();
		}
		dataBase.close();
	 }

	/**
	 * For each child the group wants connected, connection is posted to ConnectCMS_Child as
	 * message 0 rather than done here. Children already at connection state 3 are skipped.
	 */
	private void ConnectMD_OneCMSServer_Children(DeviceData deviceData) {
		String newDevName = "";
		DeviceData childDeviceData = null;
		int child_index;

		final DataBase dataBase = new DataBase(this);
		ArrayList<VtServerDevTag> childDeviceList = MapCtrl.getServerChildList(deviceData.m_dev_name);

		if(childDeviceList != null && childDeviceList.size() > 0){
			VtServerDevTag temp = childDeviceList.get(0);
			DeviceContent tempDeviceContent = getChilDeviceContent(temp, deviceData.m_dev_name);
			newDevName = new String(tempDeviceContent.dev_name);
			// The group entry for the server is rewritten to point at the server's first child.
			dataBase.UpdateMDG_DevType_DevName_ServerName(m_group_id,
														  deviceData.m_dev_type,
														  deviceData.m_dev_name,
														  deviceData.m_server_name,
														  "DVR/CMS Server",
														  newDevName,
														  deviceData.m_dev_name);
			childDeviceData = CreateChildDeviceData(deviceData.m_dev_name, tempDeviceContent);
			currentDevices = getDevicesArray(currentDevices);
			ArrayList<String> needConnectChildArray = dataBase.getNeedConnectChildListByServerName(deviceData.m_dev_name);
			for(int i = 0; i < needConnectChildArray.size(); i++){
				child_index = -1;
				for(int j = 0; j < childDeviceList.size(); j++){
					if(needConnectChildArray.get(i).equals(new String(childDeviceList.get(j).dev_name))){
						child_index = j;
						break;
					}
				}
				// A wanted child the server no longer lists has its group entry renamed to the
				// first child's name.
				if(child_index == -1){
					temp = childDeviceList.get(0);
					tempDeviceContent = getChilDeviceContent(temp, deviceData.m_dev_name);
					dataBase.UpdateMDG_DevType_DevName_ServerName(m_group_id,
																  "DVR/CMS Server",
																  needConnectChildArray.get(i),
																  deviceData.m_dev_name,
																  "DVR/CMS Server",
																  newDevName,
																  deviceData.m_dev_name);
					getDevicesArray(currentDevices);
				} else if (child_index != -1){
					tempDeviceContent = getChilDeviceContent(childDeviceList.get(child_index), deviceData.m_dev_name);
				}
				long connect_id = MapCtrl.IsDeviceConnected(tempDeviceContent.dev_name);
				if(connect_id != 3L){
					childDeviceData = CreateChildDeviceData(deviceData.m_dev_name, tempDeviceContent);
					ConnectCMS_Child.sendMessage(ConnectCMS_Child.obtainMessage(0, childDeviceData));
				}
			}
		}
		dataBase.close();
	}

	/**
	 * Children are disconnected before the server, because the child list is read from the server
	 * while it is still connected. Only connected devices (result > 0) are touched.
	 */
	private void disconnectCMS_ServerAndAllChildren(String server_name){

		if(MapCtrl.IsDeviceConnected(server_name) > 0){
			ArrayList<VtServerDevTag> childDeviceList = MapCtrl.getServerChildList(server_name);
			if(childDeviceList != null){
				for(int index=0; index < childDeviceList.size(); index++){
					String dev_name = new String(childDeviceList.get(index).dev_name);
					if(MapCtrl.IsDeviceConnected(dev_name) > 0){
						// Handlers are detached before DisconnectDevice so this disconnect is not
						// reported through them.
						MapCtrl.setNotifyDisconnectDVR_handler(dev_name, null);
						MapCtrl.setReconnectSuccess_handler(dev_name, null);
						MapCtrl.setAudioBroadcastEject_handler(dev_name, null);
						MapCtrl.DisconnectDevice(dev_name);
						MapCtrl.DeleteDeviceObj(dev_name, true);
					}
				}
			}
			MapCtrl.setNotifyDisconnectDVR_handler(server_name, null);
			MapCtrl.setReconnectSuccess_handler(server_name, null);
			MapCtrl.setAudioBroadcastEject_handler(server_name, null);
			MapCtrl.DisconnectDevice(server_name);
			MapCtrl.DeleteDeviceObj(server_name, true);
		}
	}

	/**
	 * splitButton and splitButtonP2 must be non-null on entry and are null afterwards, so this
	 * runs only once per instance.
	 */
	void freeObjectMemory()
	{

		for(int splitIndex = 0; splitIndex < splitButton.length; splitIndex++){
			if(splitButton[splitIndex] != null){
				splitButton[splitIndex].setImageDrawable(null);
				splitButton[splitIndex] = null;
			}
		}

		for(int splitIndex = 0; splitIndex < splitButtonP2.length; splitIndex++){
			if(splitButtonP2[splitIndex] != null){
				splitButtonP2[splitIndex].setImageDrawable(null);
				splitButtonP2[splitIndex] = null;
			}
		}

		for(int btnIndex = 0; btnIndex < ptz_BtnBtn.length; btnIndex++){
			if(ptz_BtnBtn[btnIndex] != null){
				ptz_BtnBtn[btnIndex].setImageDrawable(null);
				ptz_BtnBtn[btnIndex] = null;
			}
		}

		splitButton = null;
		splitButtonP2 = null;
		ptz_BtnBtn = null;
		for(int i=0;i<MAX_CH;i++){
			if(chButton!=null && chButton[i]!=null){
				chButton[i].setImageDrawable(null);
			}
			if(chButtonLand!=null && chButtonLand[i]!=null){
				chButtonLand[i].setImageDrawable(null);
			}
		}
		for(int i=0;i<MAX_VW;i++){
			if (objArrayView!=null && objArrayView[i]!=null && objArrayView[i].img!=null){
				// Bitmaps are recycled, and isRecycled avoids recycling twice. objArrayView is
				// static, so every holder of these images loses them.
				BitmapDrawable bmpDraw = (BitmapDrawable)objArrayView[i].img.getDrawable();
				if(bmpDraw != null && bmpDraw.getBitmap() != null){
					if(!bmpDraw.getBitmap().isRecycled()){
						bmpDraw.getBitmap().recycle();
					}
				}
				objArrayView[i].img.setImageDrawable(null);
			}
		}
		for(int i=0;i<MAX_CH_SWITCH_PAGES;i++){
			if(chswitchButton!=null && chswitchButton[i]!=null){
				chswitchButton[i].setImageDrawable(null);
			}
			if(chswitchLandButton!=null && chswitchLandButton[i]!=null){
				chswitchLandButton[i].setImageDrawable(null);
			}

		}
		for(int i=0;i<MAX_SPLIT_SWITCH_PAGES;i++){
			if(splitswitchButton!=null && splitswitchButton[i]!=null){
				splitswitchButton[i].setImageDrawable(null);
			}

		}


		setBtnBitmapNull(back_Btn);
		setBtnBitmapNull(back_mainBar_Btn);
		setBtnBitmapNull(back_mainBar2_Btn);
		setBtnBitmapNull(back_mainBar3_Btn);
		setImageBtnBitmapNull(chView_Btn);
		setImageBtnBitmapNull(split_Btn);
		// allCountries is cleared and nulled under its lock; anything using it afterwards must
		// check for null.
		allCountries_LOCK.lock();
		allCountries.clear();
		allCountries = null;
		allCountries_LOCK.unlock();


		setImageBtnBitmapNull(audioRecv_Btn);
		setImageBtnBitmapNull(audioSend_Btn);
		setImageBtnBitmapNull(screenPrint_Btn);
		setImageBtnBitmapNull(SearchByTime_Btn);
		setImageBtnBitmapNull(SearchByEvent_Btn);
		setImageBtnBitmapNull(SearchByEvent_Btn);
		setImageBtnBitmapNull(ptz_Btn);

		setImageBtnBitmapNull(ptzCtrl_backToBar1_Btn);
		setImageBtnBitmapNull(Zoomin_Btn);
		setImageBtnBitmapNull(Zoomout_Btn);
		setImageBtnBitmapNull(ptzCtrl_Goto_Btn);
		setImageBtnBitmapNull(ptzCtrl_AutoPan_Btn);
		setImageBtnBitmapNull(ptzCtrl_SEQ_Btn);
		setImageBtnBitmapNull(ptzCtrl_goToptzBar1_Btn);
		setImageBtnBitmapNull(ptzCtrl_setPreset_Btn);
		setImageBtnBitmapNull(ptzCtrl_clearPreset_Btn);
		setImageBtnBitmapNull(ptzCtrl_backToptzBar0_Btn);
		setImageBtnBitmapNull(Focusout_Btn);
		setImageBtnBitmapNull(Focusin_Btn);
		setImageBtnBitmapNull(IrisOut_Btn);
		setImageBtnBitmapNull(Irisin_Btn);

		setImageBtnBitmapNull(playback_gotoMain_Btn);
		setImageBtnBitmapNull(playback_PlayAndPause_Btn);
		setImageBtnBitmapNull(playback_Stop_Btn);
		setImageBtnBitmapNull(playback_Forward_Btn);
		setImageBtnBitmapNull(playback_Rewind_Btn);
		setImageBtnBitmapNull(playback_ForwardToEnd_Btn);
		setImageBtnBitmapNull(playback_GoBack_Btn);
		setImageBtnBitmapNull(playback_gotoSlider_Btn);
		setImageBtnBitmapNull(slider_gotoPlayback_Btn);
		setBtnBitmapNull(ptz_Goto_Ok_Btn);
		setBtnBitmapNull(ptz_SetPreset_Ok_Btn);
		setBtnBitmapNull(ptz_ClearPreset_Ok_Btn);
	}

	/**
	 * A null button is ignored.
	 */
	void setImageBtnBitmapNull(ImageButton btn){

		if(btn == null){
			return;
		}
		synchronized (btn) {
			btn.setBackgroundDrawable(null);
		}
	}

	void setBtnBitmapNull(Button btn){

		if(btn == null){
			return;
		}
		synchronized (btn) {
			btn.setBackgroundDrawable(null);
		}
	}

	/**
	 * Only RTSP-capable or IP-camera devices have a live stream to close; others return early. A
	 * child entry is rebuilt from its server's row because it has no row of its own.
	 */
	private void closeRtspLiveVideo(String dev_name, long ch, boolean is_audio, boolean is_playback) {
		boolean isRtspDevice = MapCtrl.IsDeviceSupportRtsp(dev_name);
		DeviceContent deviceContent = getDeviceContent(dev_name);
		DeviceData deviceData;
		if(deviceContent.dev_type.equals("DVR/CMS Server")){
			deviceData = CreateChildDeviceData(deviceContent.server_name, deviceContent);
		} else {
			final DataBase dataBase = new DataBase(this);
			int deviceIndex = dataBase.getDeviceIndexByName(dev_name);
			deviceData = dataBase.getDeviceData(deviceIndex);
			dataBase.close();
		}

		boolean ipcam_Device  = isIPCAM_Device(deviceData.m_dev_type);
		if(!isRtspDevice && !ipcam_Device){
			return;
		}

		RTSPConnectList.closeRtspLiveVideo(dev_name, ch, is_audio, is_playback);
	}

	private void closeRtspLiveVideo(String dev_name) {
		boolean isRtspDevice = MapCtrl.IsDeviceSupportRtsp(dev_name);
		DeviceContent deviceContent = getDeviceContent(dev_name);
		// An unknown device name is ignored.
		if(deviceContent == null){
			return;
		}
		DeviceData deviceData;
		if(deviceContent.dev_type.equals("DVR/CMS Server")){
			deviceData = CreateChildDeviceData(deviceContent.server_name, deviceContent);
		} else {
			final DataBase dataBase = new DataBase(this);
			int deviceIndex = dataBase.getDeviceIndexByName(dev_name);
			deviceData = dataBase.getDeviceData(deviceIndex);
			dataBase.close();
		}

		boolean ipcam_Device  = isIPCAM_Device(deviceData.m_dev_type);
		if(!isRtspDevice && !ipcam_Device){
			return;
		}

		RTSPConnectList.closeRtspLiveVideo(dev_name);	}

	/**
	 * Builds the channel mask for the current split page. With 4 views on page 2, slots 8..11 are
	 * scanned. With multiple devices, bits come from the channel of each slot that belongs to
	 * dev_name. Otherwise bit i is the slot index itself.
	 */
	private long getSearchByTimeChs (String dev_name) {

			int total_ch = getCurrentSplitViewCount(), i;
			long ch = 0, mask;
			int start   = total_ch * splitPageNumber;
			int end     = start + total_ch;

			for (i = start; i < end; i++)
			{
				if(isMultipleDevice)
				{
					if(currentDevices[i].dev_name.equals(dev_name) )
					{
						// Java uses only the low six bits of a long shift count, so channels must be
						// 0..63 to get distinct bits.
						mask = ( 1L << (long)currentDevices[i].ch );
						if( (mask&ch) == 0 )
						{
							ch |= mask;
						}
					}
				}
				else
				{
					mask = (1L << (long)i );

					if( (mask&ch) == 0 )
					{
						ch |= mask;
					}
				}
			}

			return ch;
		}

	/**
	 * Switches RTSP live streams to the current split page and does nothing in playback. Streams
	 * are always closed before any new request is sent, so a device never keeps channels from the
	 * previous page.
	 */
	private void changePageForRTSPLiveCHs ()
	{
		if(isPlayBack) return;

		if(isMultipleDevice)
		{
			int total_ch = getCurrentSplitViewCount(), i ;
			int start = total_ch * splitPageNumber;
			int end = start + total_ch;

			ArrayList<String> dev_names = new ArrayList<>();
			ArrayList<String> close_array = new ArrayList<>();
			dev_names.clear();
			for(i=0; i<objArrayView.length; i++)
			{
				// A device with any slot off the page is closed as a whole. If it also has slots
				// on the page, it is reopened below with only those channels.
				if( currentDevices[i].is_rtsp && ( i < start || i >= end) ) {

					if (!close_array.contains(currentDevices[i].dev_name)) {

						close_array.add(currentDevices[i].dev_name);
					}
				}
			}
			for(i=0; i<close_array.size(); i++)
			{
				closeRtspLiveVideo(close_array.get(i));
			}

			for(i=start; i<end; i++)
			{
				if( currentDevices[i].is_rtsp ) {

					if (!dev_names.contains(currentDevices[i].dev_name)) {

						dev_names.add(currentDevices[i].dev_name);
					}
				}
			}

			// Sends one request per device, with a mask of all its channels on the page. It uses
			// dev_data from the last matching slot, which assumes every slot of one device holds
			// the same DeviceData.
			for(i=0; i<dev_names.size(); i++)
			{
				long ch_mask = 0;
				int index = 0;
				for(int j=start; j<end; j++)
				{
					if( currentDevices[j].is_rtsp &&
						dev_names.get(i).equals(currentDevices[j].dev_name) )
					{
						if( 0 == (ch_mask & (1L<<currentDevices[j].ch)) )
						{
							ch_mask |= ( 1L<<currentDevices[j].ch );
						}
						index = j;
					}
				}

				SendRTSPLiveCH_URLCmd(
						currentDevices[index].dev_data,
						ch_mask,
						m_rtsp_res,
						m_switchable,
						false,
						isPlayBack );
			}

			dev_names.clear();
			close_array.clear();
		}
		else if(m_is_rtsp)
		{
			boolean is_send = true;

			// With one view zoomed, the request is skipped when a stream for mainChannel
			// already exists, so the same single channel is not torn down and reopened.
			if( getCurrentSplitViewCount()==1 && m_mode == ZOOM ) {

				is_send = !RTSPConnectList.isRTSPLiveVideoExist(
						m_device_data.m_dev_name,
						(1L << mainChannel),
						false,
						isPlayBack,
						m_rtsp_res,
						true);
			}

			if(is_send) {

				closeRtspLiveVideo(m_device_data.m_dev_name);

				long ch_mask = 0;

				// Only the first 64 views map to channel bits; a long holds no more.
				for(int i = 0; i < MAX_CH; i++) {

					if(objArrayView[i].is_Show) {
						long mask = (1L << i);
						if ((ch_mask & mask) == 0) {
							ch_mask |= mask;
						}
					}
				}

				SendRTSPLiveCH_URLCmd(
						m_device_data,
						ch_mask,
						m_rtsp_res,
						m_switchable,
						false,
						isPlayBack);

				if (is_recvAudio) {

					if(isIPCAM_Device(m_dev_type)) {

						openRtspLiveAudioForIPCAM(m_device_data.m_dev_name, mainChannel, is_recvAudio);
					}
					else {

						// For devices that are not IPCAM, the audio request for mainChannel is
						// sent one second later on a separate thread. This way it follows the
						// video request sent just above rather than racing it.
						Thread t = new Thread() {

							@Override
							public void run() {

								try {

									sleep(1000);
								}
								catch (InterruptedException e)  {
									e.printStackTrace();
								}

								SendRTSPLiveCH_URLCmd(
									m_device_data,
									mainChannel,
									m_rtsp_res,
									m_switchable,
									true,
									isPlayBack);
							}
						};
						t.start();
					}
				}
			}
		}
	}

	private void closeALLRTSPLiveCH () {

		RTSPConnectList.closeALLRTSPLiveCH();
	}

	private void closeALLRTSPLiveCH ( String dev_name, long ch ) {

		RTSPConnectList.closeALLRTSPLiveCH(dev_name, ch);
	}

	/**
	 * Opens and closes its own database each call and closes streams by device name.
	 */
	private void closeMDALLRTSPLiveCH () {

		DataBase db = new DataBase(this);
		int count = db.GetMultipleDevicesCount();

		String name;
		for (int i = 0; i < count; i++) {

			name = db.getMultipleDeviceGroupDataByPos(m_group_id, i).m_dev_name;
			closeRtspLiveVideo(name);
		}

		db.close();
	}

	/**
	 * Applies to DVR devices only. Live view over a supported RTSP link disables audio send and
	 * split button 3, and ends any active audio send. With multiple devices, split button 3 stays
	 * enabled.
	 */
	private void setMainBarBtnStateForRTSPDVR (String dev_name, String dev_type, boolean is_rtsp ) {

		if (dev_type.equals("DVR")) {

			boolean supported = MapCtrl.IsDeviceSupportRtsp(dev_name);
			boolean is_enable = supported && is_rtsp;
			int alpha;

			if (is_enable && !isPlayBack) {

				is_enable = false;
				alpha = 70 ;
				if (!isMultipleDevice && is_sendAudio) {

					audioSend_Btn.setImageResource(R.drawable.btn_audiosend);
					is_sendAudio = false;
				}
			} else {

				is_enable  = true;
				alpha = 255;
			}

			audioSend_Btn.setEnabled(is_enable);
			audioSend_Btn.setAlpha(alpha);

			if( isMultipleDevice ) {
				splitButton[3].setEnabled(true);
				splitButton[3].setAlpha(255);
			}
			else {
				splitButton[3].setEnabled(is_enable);
				splitButton[3].setAlpha(alpha);
			}

			if( isMultipleDevice ) {
				splitButtonP2[3].setEnabled(true);
				splitButtonP2[3].setAlpha(255);
			}
			else {
				splitButtonP2[3].setEnabled(is_enable);
				splitButtonP2[3].setAlpha(alpha);
			}
		}
	}

	/**
	 * IPCAM devices have no audio send, search, alarm IO or stream switching, and their timer
	 * label is cleared.
	 */
	private void setMainBarBtnState (String dev_type) {

		boolean is_enable;
		int alpha ;

		if (isIPCAM_Device(dev_type)) {
			alpha = 70;
			is_enable = false;
			labelTimer.setText("");
			if(!isMultipleDevice && is_sendAudio) {
				audioSend_Btn.setImageResource(R.drawable.btn_audiosend);
				is_sendAudio = false;
			}
		} else {
			alpha = 255;
			is_enable = true;
		}

		audioSend_Btn.setEnabled(is_enable);
		audioSend_Btn.setAlpha(alpha);

		SearchByEvent_Btn.setEnabled(is_enable);
		SearchByEvent_Btn.setAlpha(alpha);

		SearchByTime_Btn.setEnabled(is_enable);
		SearchByTime_Btn.setAlpha(alpha );

		alarmIO_Btn.setEnabled(is_enable);
		alarmIO_Btn.setAlpha(alpha);

		videoStream_Btn.setEnabled(is_enable);
		videoStream_Btn.setAlpha(alpha);
	}

	/**
	 * A CMS server child gets its data from its server entry; other devices come from the
	 * database. Audio is set only when the device supports RTSP or is an IPCAM.
	 */
	private void openRtspLiveAudioForIPCAM (String dev_name, int ch, boolean is_first_audio) {

		boolean supported = MapCtrl.IsDeviceSupportRtsp(dev_name);

		DeviceContent tmp = getDeviceContent(dev_name);
		DeviceData ddata;

		if(tmp.dev_type.equals("DVR/CMS Server")){
			ddata = CreateChildDeviceData(tmp.server_name, tmp);
		}
		else {
			DataBase db = new DataBase(this);
			int dev_index = db.getDeviceIndexByName(dev_name);
			ddata = db.getDeviceData(dev_index);
			db.close();
		}

		boolean is_ipc = isIPCAM_Device(ddata.m_dev_type);

		if(!supported  && !is_ipc) return;

		RTSPConnectList.setRTSPLiveAudioForIPCAM(dev_name, ch, is_first_audio);
	}

	private void closeRtspLiveAudioForIPCAM ( ) {

		RTSPConnectList.setRTSPLiveAudioForIPCAM();
	}

	private void closeALLRTSPLiveAudioCH () {

		RTSPConnectList.closeALLRTSPLiveAudioCH();
	}

	/**
	 * Null gives false; only the exact text "IPCAM" matches.
	 */
	private boolean isIPCAM_Device ( String dev_type ) {

		boolean ret = false;
		if (dev_type == null) return ret;

		if (dev_type.equals("IPCAM"))
			ret = true;

		return ret;
	}

	public int getCurrentSplitViewCount (){

	   return currentSplitViewCount;
	}

	/**
	 * Returns null for a null or unknown name. The shared static lock guards devTable_tmp across
	 * instances.
	 */
	private DeviceContent getDeviceContent (String dev_name) {

		if( dev_name == null ) return null;

		deviceContent_LOCK.lock();

		DeviceContent tmp = devTable_tmp.get(dev_name);

		deviceContent_LOCK.unlock();

		return tmp;
	}

	/**
	 * Gives null for a missing list or an out-of-range index. The lock is released even if the
	 * read throws.
	 */
	private String getDvrItem(int idx) {

		String item = null;
		dvrItem_LOCK.lock();
		try {
			if (m_dvrItems != null) {

				if( m_dvrItems.length > idx && idx >= 0 )
					 item = m_dvrItems[idx];
				else item = null;
			}
		}
		finally {
			dvrItem_LOCK.unlock();
		}

		return item;
	}

	private void setupGPSNameSpinner() {

		if(m_gps_name_adapter!=null) {

			m_gps_name_adapter = null;
		}

		// A list is built unless in multiple-device mode with no device slots.
		if( (isMultipleDevice && currentDevices!=null) || !isMultipleDevice || isLocalPB )
		{
			ArrayList<String> arrayList = new ArrayList<>();

			if( isMultipleDevice )
			{
				if(isLocalPB) {
					arrayList.add("Playback");
				}

				// Device names appear once each, in slot order, after the optional "Playback"
				// entry.
				for(int i=0; i<objArrayView.length; i++)
				{
					if( !arrayList.contains(currentDevices[i].dev_name) )
					{
						arrayList.add(currentDevices[i].dev_name);
					}
				}
			}
			else {
				if(isLocalPB) {
					arrayList.add("Playback");
				}
				else {
					arrayList.add(dvr_Btn_title);
				}
			}

			String[] strArray = new String[arrayList.size()];

			arrayList.toArray(strArray);

			m_gps_name_adapter =
				new ArrayAdapter<String>(
						this,
						android.R.layout.simple_spinner_item,
						strArray);

			m_gps_name_adapter.setDropDownViewResource
				(android.R.layout.simple_spinner_dropdown_item);

			m_gps_name_spinner.setAdapter(m_gps_name_adapter);

			// Choosing a name centers the map on that device's GPS at zoom 16. setSelection below
			// fires this same listener.
			m_gps_name_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

					currentSelectGPS = m_gps_name_spinner.getSelectedItem().toString();
					m_googleMapObj.GPSComboBoxSelect( currentSelectGPS );
					m_googleMapObj.setZoom(16);
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {
				}
			});

			if(isLocalPB) {

				currentSelectGPS = "Playback";
				int pos = arrayList.indexOf("Playback");

				if(pos != -1 && pos < arrayList.size()) {

					m_gps_name_spinner.setSelection(pos);
				}
			}
			else if( isMultipleDevice ) {

				int pos = arrayList.indexOf(lastFocusDvrName);

				if(pos != -1 && pos < arrayList.size()) {

					m_gps_name_spinner.setSelection(pos);
				}
			}
			else {

				// A single device gets no setSelection call, only the selected name.
				currentSelectGPS = dvr_Btn_title;
			}
		}
	}

	void resetGoogleMapSetting() {

		// Only acts if the map was open. The next GPS data is treated as the first again, and a
		// page that never finished loading is rebuilt so the next open starts fresh.
		if( m_open_google_map ) {

			m_open_google_map = false;
			m_first_gps_data = true;

			m_googleMapObj.showWebView(false);
			if( !m_googleMapObj.bMapLoaded ) {

				m_googleMapObj.unloadWebView();
				m_googleMapObj.setupWebView();
			}
		}

		// The map wait counter is reset even when the map was closed.
		wait_map_init_count = 0;
	}

	private float getLandscapeRatio(boolean is_4_3) {

		// Tablets use long side over short side in either orientation; phones use height over
		// width. For a 2400x1080 phone this gives 2.22, which is capped to 1.7778 below.
		float ratio = ActivityCommonAction.isTablet ?
				(ActivityCommonAction.DM_WIDTH > ActivityCommonAction.DM_HEIGHT ? (float) ActivityCommonAction.DM_WIDTH / (float) ActivityCommonAction.DM_HEIGHT : (float) ActivityCommonAction.DM_HEIGHT / (float) ActivityCommonAction.DM_WIDTH) :
				((float) ActivityCommonAction.DM_HEIGHT / (float) ActivityCommonAction.DM_WIDTH);

		// wider screens are limited to 16:9 unless is_4_3 is set
		if ( !(ratio < 1.7777778f) && !is_4_3) ratio = 1.7777778f;

		return ratio;
	}

	/**
	 * Returns to the device list unless m_return is set or back was already pressed. m_return is
	 * one-shot and is cleared on every call.
	 */
	public void gotoDeviceList() {

		if (!m_return) {

			if (!m_back_btn_press) {

				back_Btn_Function();
			}
		}

		m_return = false;
	}

	@Override
	protected void onStop() {

		super.onStop();

		AlertDialog dialog = ActivityCommonAction.getPushAlarmDialog();

		if (dialog != null && dialog.isShowing()) {

			dialog.cancel();

			// The pending alarm notification is cleared only while an alarm check is in progress.
			if (AlarmNotifyReceiveQueue.m_check_state == AlarmNotifyReceiveQueue.ALARM_NOTIFY_STATE.CHECKING) {

				NotificationManager notifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

				NotificationService.cancelAlarmNotify(notifyMgr);
			}
		}

		// Leaving the screen always goes back to the device list.
		gotoDeviceList();
	}

	/**
	 * A null string is 64 zeros, which leaves every view in its normal orientation. With multiple
	 * devices, mir is not read. Each slot instead takes the value for its own channel from its
	 * device's 64-channel string.
	 */
	private void setMirrorView(String mir)
	{
		if( mir == null )
			mir = "0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0";

		Log.e("DeviceView", "setMirrorView mirror_string=" + mir);

		String[] list = mir.split("/");
		int m = 0;
		for (int i = 0; i < MAX_VW; i++) {
			if (isMultipleDevice)
			{
				m = 0;

				if(currentDevices!=null && currentDevices[i].dev_data!=null ) {

					int ch = currentDevices[i].ch;
					String[] ch_str = currentDevices[i].dev_data.m_mirror_64ch_string.split("/");

					// A channel past the end of the string, or text that is not a number, counts
					// as 0 (normal).
					if(ch<ch_str.length) {
						try {

							m = Integer.parseInt(ch_str[ch]);

						} catch (NumberFormatException e) {

							m = 0;
						}
					}
				}
			}
			else if (i < list.length) {

				try {

					m = Integer.parseInt(list[i]);

				} catch (NumberFormatException e) {

					m = 0;
				}
			}
			else {

				m = 0;
			}

			int sx , sy ;
			// Value 1 flips X, 2 flips Y, and 3 flips both (a 180° turn). Anything else is normal.
			switch (m)
			{
				case 1: /* Horizontal */
					sx = -1;
					sy = 1;
					break;
				case 2: /* Vertical */
					sx = 1;
					sy = -1;
					break;
				case 3: /* Rotate */
					sx = -1;
					sy = -1;
					break;
				case 0:	 	/* Normal */
				default: 	/* Normal */
					sx = 1;
					sy = 1; break;
			}
			objArrayView[i].img.setScaleX(sx);
			objArrayView[i].img.setScaleY(sy);
		}
	}

	private AlertDialog setupMirror_alertDialog()
	{
		String[] mirrors = {
				 getResources().getText(R.string.STR_MIRROR_H).toString(),
				 getResources().getText(R.string.STR_MIRROR_V).toString(),
				 getResources().getText(R.string.STR_MIRROR_R).toString()
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		if(isLocalPB) {
			// Local playback keeps mirrors per channel; focus at 64 or above counts as normal.
			currentMirror = (nowFocusChannel<MAX_CH? mirrorLocalPBArray[nowFocusChannel] : 0);
		}
		else {
			currentMirror = getMirrorValueFromFocus();
		}

		// mirror value 0 (normal) selects no item, 1..3 select items 0..2
		int checkedItem =
			( currentMirror == 0 ? (-1) : (currentMirror - 1));

		// Stored values above 3 have no dialog item, so nothing is checked.
		if(checkedItem > 2) {
			checkedItem = -1;
		}

		builder.setSingleChoiceItems(mirrors, checkedItem,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						int mirror_tmp = currentMirror;
						// Tapping the item that is already active turns mirroring off. With
						// current 2, tapping Vertical (which 1) gives 0, and tapping Horizontal
						// (which 0) gives 1.
						int mirror_val =
							(mirror_tmp == which + 1 ? 0 : which + 1);

						updateMirrorData(mirror_val);
						Mirror_ObjArrayView(mirror_val);
					}
				});

		return builder.create();
	}

	private void  Mirror_ObjArrayView(int which)
	{
		int sx, sy ;

		// The target view is the last focused slot with multiple devices, otherwise the focused
		// channel. A position outside the view array is ignored.
		int pos = (isMultipleDevice? lastFocusPos : nowFocusChannel);

		switch (which)
		{
			case 1:   // Horizontal
				sx = -1;  sy = 1;  break;

			case 2:   // Vertical
				sx = 1;  sy =  -1; break;
			case 3:   // Rotate
				sx = -1;  sy =  -1; break;

			case 0:
			default:   sx = 1;  sy =  1; break;

		}

		// The dialog closes on every choice, so the dialog must exist when this runs.
		m_mirrorAlertDlg.dismiss();

		if(pos>=0 && pos<objArrayView.length) {

			objArrayView[pos].img.setScaleX(sx);
			objArrayView[pos].img.setScaleY(sy);
		}
	}

	/**
	 * Resets only the displayed orientation; stored mirror values are not changed.
	 */
	private void resetObjArrayViewWithoutMirror()
	{
		for(int i=0; i<objArrayView.length; i++)
		{
			objArrayView[i].img.setScaleX(1.0f);
			objArrayView[i].img.setScaleY(1.0f);
		}
	}

	@Override
	protected void onDestroy ()
	{
		super.onDestroy();

	}

	/**
	 * Saves the mirror value for the focused channel. Local playback keeps it only in memory;
	 * otherwise it is written into the 64-entry "/"-separated mirror string of the matching device
	 * row or CMS child row.
	 */
	private void updateMirrorData(int mirrorVal){
		int channel_value = 0;
		String device_name = "";

		if(isMultipleDevice){
			int pos = lastFocusPos;
			if(pos < 0 || pos > 75)
				pos = 0;

			if(currentDevices != null && currentDevices[pos] != null){
				channel_value = currentDevices[pos].ch;
				device_name = currentDevices[pos].dev_name;
			}
		}
		else{
			channel_value = nowFocusChannel;
			device_name = dvr_Btn_title;
		}

		// In local playback the value is indexed by focus position when several devices are shown,
		// else by channel, and the database is never touched.
		if(isLocalPB){
			if(isMultipleDevice){
				if(lastFocusPos < mirrorLocalPBArray.length){
					mirrorLocalPBArray[lastFocusPos] = mirrorVal;  //just store mirror value
				}
			}
			else{
				if(nowFocusChannel < mirrorLocalPBArray.length){
					mirrorLocalPBArray[nowFocusChannel] = mirrorVal;  //just store mirror value
				}
			}
			return;
		}

		// mirror strings hold 64 channels
		if(channel_value >= MAX_CH)
			return;

		DeviceContent dev_content = getDeviceContent(device_name);
		// With no device entry there is nothing to write, so only the device array is refreshed.
		if(dev_content == null){
			if(currentDevices != null){
				currentDevices = getDevicesArray(currentDevices);
			}
			return;
		}

		DataBase m_dbHlp = new DataBase(this);

		String search_serv;
		String def_mirror = "0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0";

		String mirror_str = def_mirror ;

		int row_cnt = m_dbHlp.GetDevicesCount();
		int device_index = -1;
		CMSChildData cms_child_d = null;

		String tmp_mirror = "";
		DeviceData device_d = null;

		int cms_child_idx = -1;

		if(dev_content.dev_type.equals("CMS Server")){
			search_serv = dev_content.server_name;
			device_index = m_dbHlp.getDeviceIndexByName(search_serv);
		}
		else if(dev_content.dev_type.equals("DVR/CMS Server")){
			search_serv = device_name;
			cms_child_idx = m_dbHlp.getChildDatabaseIndexByChildName(search_serv);

			if(cms_child_idx != -1){
				cms_child_d = m_dbHlp.getChildDataByChildName(search_serv);
				tmp_mirror = cms_child_d.m_mirror_ch_str;
			}
			else{
				tmp_mirror = def_mirror ;
			}
		}
		else{
			search_serv = dev_content.dev_name;
			device_index = m_dbHlp.getDeviceIndexByName(search_serv);
		}

		if(device_index >= 0 && device_index < row_cnt){
			device_d = m_dbHlp.getDeviceData(device_index);
			tmp_mirror = device_d.m_mirror_64ch_string;
		}
		else if(cms_child_idx == -1){
			tmp_mirror = def_mirror ;
		}

		if(tmp_mirror != null)
			mirror_str = tmp_mirror;

		String []mirror_ch_arr = mirror_str.split("/");

		// A string that does not split into exactly 64 entries is replaced by 64 zeros, and
		// mirrorVal is not applied on this call.
		if(mirror_ch_arr == null || mirror_ch_arr.length != 64){
			mirror_ch_arr = new String[MAX_CH];

			for(int i = 0; i < MAX_CH; i++)
				mirror_ch_arr[i] = "0";
		}
		else
			mirror_ch_arr[channel_value] = String.valueOf(mirrorVal);

		mirror_str = "";
		// Rejoins the 64 entries with "/" and no trailing separator, e.g. "1/0/.../0".
		for(int i = 0; i < MAX_CH; i++){
			if(i == 63)
				mirror_str += mirror_ch_arr[i];
			else
				mirror_str += mirror_ch_arr[i]+"/";
		}

		if(cms_child_idx != -1 && cms_child_d != null){
			cms_child_d.m_mirror_ch_str = mirror_str;

			m_dbHlp.insertCMSChildObject(cms_child_idx,
					cms_child_d.m_server_name,
					cms_child_d.m_child_name,
					cms_child_d.m_mirror_ch_str);
		}
		else if(device_index >= 0 && device_index < row_cnt && device_d != null){
			device_d.m_mirror_64ch_string = mirror_str;

			String m_auto = device_d.m_auto_connnect ? "Y":"N";

			// insertObject rewrites the whole row, so every field is passed back unchanged apart
			// from the new mirror string. Booleans are stored as "Y"/"N".
			m_dbHlp.insertObject(device_index,
					device_d.m_dev_type,
					device_d.m_dev_name,
					device_d.m_ip_addr, String.valueOf(device_d.m_ctrl_port),
					String.valueOf(device_d.m_data_port),
					device_d.m_username,
					device_d.m_password,
					m_auto, device_d.m_video_stream,
					String.valueOf(device_d.m_number_of_cameras),
					String.valueOf(device_d.m_default_view),
					device_d.m_server_name, device_d.m_rtsp ? "Y":"N",
					String.valueOf(device_d.m_rtsp_port), device_d.m_ipcam_model,
					String.valueOf(device_d.m_onvif_port),
					device_d.m_qrcode_string,mirror_str);
		}

		m_dbHlp.close();

		// Reloaded so the in-memory devices match the row just written.
		if(currentDevices != null){
			currentDevices = getDevicesArray(currentDevices);
		}
	}

	/**
	 * Returns 0 when the channel is 64 or above, the device is unknown, or the stored string does
	 * not have 64 entries. A non-numeric entry makes parseInt throw.
	 */
	private int getMirrorValueFromFocus(){
		int channel_value = 0;
		String device_name = "";
		int mirror_value = 0;

		if(isMultipleDevice){
			int pos = lastFocusPos;
			if(pos < 0 || pos > 75)
				pos = 0;

			if(currentDevices != null && currentDevices[pos] != null){
				channel_value = currentDevices[pos].ch;
				device_name = currentDevices[pos].dev_name;
			}
		}
		else{
			channel_value = nowFocusChannel;
			device_name = dvr_Btn_title;
		}

		if(channel_value >= MAX_CH)
			return mirror_value;

		DeviceContent dev_content = getDeviceContent(device_name);
		if(dev_content == null)
			return mirror_value;

		DataBase m_dbHlp = new DataBase(this);

		String search_serv;
		String def_mirror = "0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0";

		String mirror_str = def_mirror ;

		int row_cnt = m_dbHlp.GetDevicesCount();
		int device_index = -1;
		CMSChildData cms_child_d = null;

		String tmp_mirror = def_mirror;
		DeviceData device_d = null;

		if(dev_content.dev_type.equals("CMS Server")){
			search_serv = dev_content.server_name;
			device_index = m_dbHlp.getDeviceIndexByName(search_serv);
		}
		else if(dev_content.dev_type.equals("DVR/CMS Server")){
			search_serv = device_name;
			int device_idx = m_dbHlp.getChildDatabaseIndexByChildName(search_serv);

			if(device_idx != -1){
				cms_child_d = m_dbHlp.getChildDataByChildName(search_serv);
				tmp_mirror = cms_child_d.m_mirror_ch_str;
			}
			else{
				tmp_mirror = def_mirror ;
			}
		}
		else{
			search_serv = dev_content.dev_name;
			device_index = m_dbHlp.getDeviceIndexByName(search_serv);
		}

		if(device_index >= 0 && device_index < row_cnt){
			device_d = m_dbHlp.getDeviceData(device_index);
			tmp_mirror = device_d.m_mirror_64ch_string ;
		}

		if(tmp_mirror != null)
			mirror_str = tmp_mirror;

		String []mirror_ch_arr = mirror_str.split("/");

		if(mirror_ch_arr != null && mirror_ch_arr.length == 64){
			mirror_value = Integer.parseInt(mirror_ch_arr[channel_value]);
		}

		m_dbHlp.close();

		return mirror_value;
	}

	// Adds the CMS child to the database with a default mirror string if it is not there yet
	void checkAndAddCMSChildDataToDatabase(String str_cms_serv,String str_child_name){
		DataBase m_dbHlp = new DataBase(this);

		String def_mirror = "0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0/0";

		int i = m_dbHlp.getChildDatabaseIndexByChildName(str_child_name);
		if(i == -1){
			m_dbHlp.addCMSChildObject(str_cms_serv, str_child_name, def_mirror);
		}

		m_dbHlp.close();
	}

	public boolean isOpenAudioOut(){
		return is_recvAudio;
	}

	private void searchByLocalFile(){
		if(isLocalPB || selectedLocalFilesList == null)
			return;
		resetObjArrayViewWithoutMirror();

		m_first_gps_data = true;

		int i ;

		int fileCount = selectedLocalFilesList.size();

		int chCount = videoPlayback.loadUrl(selectedLocalFilesList);

		nowFocusChannel = 0;
		lastFocusPos = 0;

		// Layout by channel count: 1 gives 1, 5 to 9 give 9, more than 9 give 16, anything else
		// gives 4.
		if(chCount == 1){
			showSplit(0,1);

		}
		else if(chCount > 4 && chCount <= 9){
			showSplit(0,9);
		}
		else if(chCount > 9){
			showSplit(0,16);
		}
		else{
			showSplit(0,4);
		}

		// Map objects and RTSP live channels are closed before the views are reset to their
		// default images.
		for(i = 0; i < MAX_VW; i++){
			if(objArrayView[i].obj_ptr != null){
				MapCtrl.DeleteObj(objArrayView[i].obj_ptr, false);
				objArrayView[i].obj_ptr = null;
				objArrayView[i].is_PTZ = false;
				objArrayView[i].is_Playback = false;
			}
		}

		closeALLRTSPLiveCH();

		MapCtrl.UpdateAllChs();

		for(i = 0; i < MAX_VW; i++){

			objArrayView[i].img.setImageBitmap(ImgCH_Bitmap[i]);
			objArrayView[i].text.setText("");
		}

		playbackSlider.setProgress(0);
		pb_mode = 1;
		// Must be set before SearchBy, checkCh and the play command, since sendPlayBackcmd sends
		// to the local player only when isLocalPB is true.
		isLocalPB = true;
		SearchBy();
		checkCh();
		sendPlayBackcmd(3, "Playback");
	}

	public void sendPlayBackcmd(int cmd_id,String debug_str){
		// upper 16 bits carry an index, lower 16 bits the command
		int top_idx = (cmd_id >> 16) & 0xFFFF;
		int pb_cmd;

		switch(cmd_id & 0xFFFF){
			case 0:
				pb_cmd = (top_idx<<16) | (Message_H.PB_ENUM.PB_FB.get_value() | (cmd_id&(~0x0000FFFF)));
				break;
			case 1:
				pb_cmd = (top_idx<<16) | (Message_H.PB_ENUM.PB_FF.get_value() | (cmd_id&(~0x0000FFFF)));
				break;
			case 2:
				// Slow forward, play, pause and stop drop the upper 16 bits.
				pb_cmd = Message_H.PB_ENUM.PB_SF.get_value();
				break;
			case 3:
				pb_cmd = Message_H.PB_ENUM.PB_PLAY.get_value();
				break;
			case 4:
				pb_cmd = Message_H.PB_ENUM.PB_PAUSE.get_value();
				break;
			case 5:
				pb_cmd = Message_H.PB_ENUM.PB_STOP.get_value();
				break;
			case 6:
				pb_cmd = Message_H.PB_ENUM.PB_FB.get_value();
				pb_cmd |= cmd_id&(~0x0000FFFF);
				// Fast backward with bits 16 and 17 always set.
				pb_cmd |= 0x30000;
				break;
			default:
				// An unknown command returns before m_last_pb_cmd is updated.
				return;
		}

		// Only local playback receives the command here. Audio output is re-enabled only on play.
		if(isLocalPB){
			videoPlayback.SetPlaybackCmd(pb_cmd);
			if(is_recvAudio){
				if (pb_cmd == Message_H.PB_ENUM.PB_PLAY.get_value())
					videoPlayback.SetAudioOutput(true,nowFocusChannel);
			}
		}

		// The raw cmd_id is stored, not pb_cmd, so it can be passed to this method again after a
		// seek.
		m_last_pb_cmd = cmd_id;
	}

	private void setPlaybackSlider_TimeZone(){
		TimeZone tz;

		tz = TimeZone.getDefault();

		if(isLocalPB == true){
			playbackSlider_TimeZone = tz;
		}else{
			// Falls back to the device time zone when the DVR's zone is unknown. Multiple view
			// uses the focused DVR name, single view uses lastDevice_name.
			if(isMultipleDevice == true){
				// Get the multiple channels's time zone
				tz = MapCtrl.getDVRTimeZone(lastFocusDvrName);
				if(tz != null){
					playbackSlider_TimeZone = tz;
				}else{
					playbackSlider_TimeZone = TimeZone.getDefault();
				}

			}else{
				// Get the single channel's time zone
				tz = MapCtrl.getDVRTimeZone(lastDevice_name);

				if(tz != null){
					playbackSlider_TimeZone = tz;
				}else{
					playbackSlider_TimeZone = TimeZone.getDefault();
				}
			}
		}
	}

	private TimeZone getPlaybackSlider_TimeZone(){

		return playbackSlider_TimeZone;
	}

	/**
	 * Builds per-entry channel masks: channels 0-31 go into show_bits and 32 and up go into
	 * show_bits32 at bit ch-32. Both static arrays are replaced by new ones.
	 */
	private void getObjectArrayViewIsShowCHs(){
		int i1 ;

		int show_bits[] = new int[75];
		int show_bits32[] = new int[75];
		Arrays.fill( show_bits, 0);
		Arrays.fill( show_bits32, 0);


		if(isMultipleDevice == false){
			// Single channel search by 'device'or 'time'
			for(i1 = 0; i1 < MAX_VW; i1++){
				// In single-device mode only entry 0 of each mask is used.
				if(i1 < 32)
					show_bits[0] |= objArrayView[i1].is_Show ? 1<<i1 : 0;
				else
					show_bits32[0] |= objArrayView[i1].is_Show ? 1<<(i1-32) : 0;
			}

			if(m_open_google_map){
				// With the map open, every slot of the current page is marked shown, e.g. 4 per
				// page on page 2 marks slots 8 to 11.
				int itemCount = currentSplitViewCount;
				int start = itemCount*splitPageNumber;
				int end = start+itemCount;

				for(i1 = start; i1 < end; i1++){
					if(i1 < 32)
						show_bits[0] |= 1<<i1 ;
					else
						show_bits32[0] |= 1<<(i1-32);
				}
			}
		}
		else{
			String serv;
			ArrayList<String> serv_list = new ArrayList<String>();

			m_is_SbT_MD = true;
			// More than one channels search by 'device'or 'time'
			int itemCount = currentSplitViewCount;
			int start = itemCount*splitPageNumber;
			int end = start+itemCount;

			serv_list.clear();
			// -------------------------------
			// get server name
			// -------------------------------
			for(i1 = start; i1 < end; i1++){
				if(serv_list.contains(currentDevices[i1].dev_name) ==false){
					serv_list.add(currentDevices[i1].dev_name);
				}
			}

			ArrayList<String> server_list1 = new ArrayList<String>();
			// Mask index i1 follows the order in which servers first appear on the page, and a
			// channel repeated for one server is counted once.
			for(i1 = 0; i1 < serv_list.size(); i1++){
				// -------------------------------
				// Reset server channel
				// -------------------------------
				server_list1.clear();

				serv = serv_list.get(i1);
				for(int j1 = start; j1 < end; j1++){
					if(currentDevices[j1].dev_name.equals(serv)){
						String chStr = String.valueOf(currentDevices[j1].ch);
						if(server_list1.contains(chStr)==false){
							if(currentDevices[j1].ch < 32)
								show_bits[i1] |= (1<<currentDevices[j1].ch);
							else
								show_bits32[i1] |= (1<<(currentDevices[j1].ch-32));

							server_list1.add(chStr);
						}
					}
				}
			}
			serv_list.clear();
			server_list1.clear();
		}

		m_ch_bits = show_bits;
		m_ch_bits32 = show_bits32;
	}

	private void setPlaybackSliderTime(long startTimeSecs, long endTimeSecs){
		playbackStartSecs = startTimeSecs;
		playbackEndSecs = endTimeSecs;

		// Times are in seconds, so they are scaled to milliseconds for Date. They are formatted in
		// the slider time zone, e.g. 0 shows "1970/1/1 00:00:00" under UTC.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/d HH:mm:ss");
		sdf.setTimeZone(getPlaybackSlider_TimeZone());
		Date startTimeDate = new Date(startTimeSecs * 1000);
		playbackStartTimeLabel.setText(sdf.format(startTimeDate));

		Date endTimeDate = new Date(endTimeSecs * 1000);
		playbackEndTimeLabel.setText(sdf.format(endTimeDate));
	}

	private void seekPlaybackSliderTime(long timeSecs) {
		// The argument is treated as seconds, because it is multiplied by 1000.
		Date playSeekTimeDate = new Date(timeSecs*1000);

		SimpleDateFormat myformat_year = new SimpleDateFormat("yyyy");
		// Every field uses the slider time zone, so the seek target matches the times shown on the
		// labels.
		myformat_year.setTimeZone(getPlaybackSlider_TimeZone());
		playbackSlider_TimeSeekInfo.m_year = Short.parseShort(myformat_year.format(playSeekTimeDate));

		SimpleDateFormat myformat_month = new SimpleDateFormat("M");
		myformat_month.setTimeZone(getPlaybackSlider_TimeZone());
		playbackSlider_TimeSeekInfo.m_month = Short.parseShort(myformat_month.format(playSeekTimeDate));

		SimpleDateFormat myformat_day = new SimpleDateFormat("d");
		myformat_day.setTimeZone(getPlaybackSlider_TimeZone());
		playbackSlider_TimeSeekInfo.m_day = Short.parseShort(myformat_day.format(playSeekTimeDate));

		SimpleDateFormat myformat_hour = new SimpleDateFormat("HH");
		myformat_hour.setTimeZone(getPlaybackSlider_TimeZone());
		playbackSlider_TimeSeekInfo.m_hour = Short.parseShort(myformat_hour.format(playSeekTimeDate));

		SimpleDateFormat myformat_minute = new SimpleDateFormat("mm");
		myformat_minute.setTimeZone(getPlaybackSlider_TimeZone());
		playbackSlider_TimeSeekInfo.m_minute = Short.parseShort(myformat_minute.format(playSeekTimeDate));

		SimpleDateFormat myformat_second = new SimpleDateFormat("ss");
		myformat_second.setTimeZone(getPlaybackSlider_TimeZone());
		playbackSlider_TimeSeekInfo.m_second = Short.parseShort(myformat_second.format(playSeekTimeDate));

		Log.e("DeviceView","[seekPlaybackSliderTime] Seek time="+String.format("%s/%s/%s %02d:%02d:%02d",
				playbackSlider_TimeSeekInfo.m_year,
				playbackSlider_TimeSeekInfo.m_month,
				playbackSlider_TimeSeekInfo.m_day,
				playbackSlider_TimeSeekInfo.m_hour,
				playbackSlider_TimeSeekInfo.m_minute,
				playbackSlider_TimeSeekInfo.m_second));

		if(isLocalPB){
			// Local files take the raw value, while a device takes the broken-down date and time.
			seekLocalFilePlaybackSliderTime(timeSecs);
		}else{
			seekDevicePlaybackSliderTime(playbackSlider_TimeSeekInfo);
		}
	}

	private void seekLocalFilePlaybackSliderTime(long timeSecs) {
		videoPlayback.SetPlaybackSeekTime(timeSecs);
		// Re-sends the last command so the mode in effect before the seek, such as play or pause,
		// carries on.
		sendPlayBackcmd(m_last_pb_cmd, "Playback");
	}

	static class MyHandler extends Handler {
		private WeakReference<DeviceView> mOuter;

		public MyHandler(DeviceView act) {
			mOuter = new WeakReference<DeviceView>(act);
		}


		@Override
		public void handleMessage(Message msg) {
			DeviceView d = mOuter.get();
		}
	}

	static class AlertHandler extends Handler {
		final WeakReference<DeviceView> deviceViewWeakReference;
		DeviceView weakRef;
		AlertDialog m_alertDlg;

		AlertHandler(DeviceView act) {
			deviceViewWeakReference = new WeakReference<DeviceView>(act);
			weakRef = deviceViewWeakReference.get();
			m_alertDlg = deviceViewWeakReference.get().m_alertDlg;
		}

		@Override
		public void handleMessage(Message msg) {
			int arg1 = msg.arg1;
			int arg2 = msg.arg2;
			String dev_name = msg.obj.toString();
			String alertMsg;
			// For this code the RTSP live stream is closed before the error is shown. With -1 it
			// is closed only when arg2 is 1.
			if (arg1 == -4) {
				RTSPConnectList.closeRtspLiveVideo(dev_name);
				alertMsg = dev_name + "  " + ActivityCommonAction.getResString(R.string.ERROR_VIDEO_FORMAT);
			}
			else if (arg1 == 36864) {
				alertMsg = dev_name + "  " + ActivityCommonAction.getResString(R.string.ERROR_DATA_PORT);
			}
			else if (arg1 == 40960) {
				alertMsg = dev_name + "  " + ActivityCommonAction.getResString(R.string.ERROR_LOGIN);
			}
			else {
				if (arg1 == -1 && arg2 == 1) {
					RTSPConnectList.closeRtspLiveVideo(dev_name);
				}
				alertMsg = dev_name + "  " + ActivityCommonAction.getResString(R.string.ERROR_CONNECT_FAIL);
			}

			m_alertDlg = new AlertDialog.Builder(weakRef).create();
			m_alertDlg.setTitle(R.string.ERROR);
			m_alertDlg.setMessage(alertMsg);
			m_alertDlg.setButton(weakRef.getResources().getText(R.string.OK), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (isMultipleDevice) {
						if (weakRef.IsAllMultipleDevice_Disconnect()
								&& RTSPConnectList.m_rtsp_list.size() == 0
								&& !weakRef.m_back_btn_press) {
							Log.i("AlertHandler", "back_Btn_Function not be called here");
						}
					}
					else if (!weakRef.m_back_btn_press) {
						DataBase base = new DataBase(weakRef);
						String selected = weakRef.devicePicker.getSelectedItem().toString();
						int index = selected != null ? base.getDeviceIndexByName(selected) : -1;
						base.close();
						// Going back happens only for a single device that still exists in the
						// database and was not reached by switching from the multi-device view.
						if (index != -1 && !weakRef.m_is_MD_to_1D) {
							weakRef.back_Btn_Function();
						}
					}
				}
			});
			// The dialog cannot be cancelled, so the only way out is OK, and OK decides whether to
			// leave the view.
			m_alertDlg.setCancelable(false);
			try {
				// The dialog is shown only while the activity is not finishing. A window that is
				// already gone throws BadTokenException, which is caught and logged.
				if (!weakRef.isFinishing()) {
					m_alertDlg.show();
				}
			}
			catch (WindowManager.BadTokenException e) {
				Log.i("WindowLeak", "==========WINDOW Leak==========");
			}
		}
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		private float m_oldDist = 0f;
		private float m_newDist = 0f;
		/**
		 * This is read when the listener is created, so it uses the default width scale at that
		 * moment.
		 */
		float m_now_ScaleFactor = default_W_ZOOM_SCALE * 1f;
		Matrix mMatrix = new Matrix();
		float[] mMatrixValues = new float[9];

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			m_is_zooming = true;
			m_oldDist = detector.getCurrentSpan();
			m_newDist = detector.getCurrentSpan();

			if( m_mode == NONE ){
				m_now_ScaleFactor = default_W_ZOOM_SCALE * 1f;
			}
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float scaleRatio = default_W_ZOOM_SCALE;
			m_is_zooming = true;
			m_is_mlutiPoint_action=true;
			mMatrix.set(objArrayView[mainChannel].img.getImageMatrix());
			mMatrix.getValues(mMatrixValues);

			m_newDist = detector.getCurrentSpan();
			scaleRatio = m_newDist / m_oldDist;
			float MAX_SCALE = default_W_ZOOM_SCALE * MAX_ZOOM_SCALE;
			float MIN_SCALE = default_W_ZOOM_SCALE * MIN_ZOOM_SCALE;

			// The new scale is the current X scale times the span ratio. For example, a span going
			// from 200 to 220 gives a ratio of 1.1, so a scale of 1.5 becomes 1.65.
			m_now_ScaleFactor = (mMatrixValues[Matrix.MSCALE_X]) * scaleRatio;
			m_now_ScaleFactor = Math.max(default_W_ZOOM_SCALE, Math.min(m_now_ScaleFactor, MAX_ZOOM_SCALE));

			if(m_now_ScaleFactor == MAX_SCALE){
				m_oldDist = m_newDist;
				return true;
			}
			// At the lower limit the matrix is reset to the default per-axis scale and the view is
			// marked as not zoomed. Otherwise it scales around the gesture's focus point.
			if( m_now_ScaleFactor == MIN_SCALE ){
				m_mode = NONE;
				mMatrix.setScale(default_W_ZOOM_SCALE * 1f, default_H_ZOOM_SCALE * 1f);

				MapCtrl.setChannelIsRecordForZoomMode(m_mode);
			}else{
				m_mode = ZOOM;
				mMatrix.postScale(scaleRatio, scaleRatio, detector.getFocusX(), detector.getFocusY());

				MapCtrl.setChannelIsRecordForZoomMode(m_mode);
			}

			objArrayView[mainChannel].img.setImageMatrix(mMatrix);
			// The reference span moves forward on every event, so each ratio is relative to the
			// previous event, not to the start of the gesture.
			m_oldDist = m_newDist;
			return true;
		}

		// When the scale gesture ends, keep the image inside its limits.
		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			// The matrix is read back from the image so the limit check works on what is actually
			// on screen.
			mMatrix.set(objArrayView[mainChannel].img.getImageMatrix());

			mMatrix.getValues(mMatrixValues);

			mMatrix = avoidImageOutOfLimitInZoomMode(objArrayView[mainChannel].img, mMatrix, mMatrixValues);
			objArrayView[mainChannel].img.setImageMatrix(mMatrix);
		}
	}

	class GestureListener extends  GestureDetector.SimpleOnGestureListener{
			Matrix mMatrix = new Matrix();
			float[] mMatrixValues = new float[9];

			@Override
			public boolean onDown(MotionEvent e) {
				m_is_zooming = false;
				mMatrix.set(objArrayView[mainChannel].img.getImageMatrix());

			return super.onDown(e);
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
								   float velocityY) {
			return super.onFling(e1, e2, velocityX, velocityY);
			}

			@Override
			public void onLongPress(MotionEvent e) {
				super.onLongPress(e);
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
									float distanceY) {
				// Without both events there is nothing to pan, so the default handling is used.
				if (e1 == null || e2 == null)
					return super.onScroll(e1, e2, distanceX, distanceY);

				// Panning happens only when no pinch is in progress. onDown clears the flag, so a
				// fresh touch can pan again.
				if( false == m_is_zooming ){
					mMatrix.set(objArrayView[mainChannel].img.getImageMatrix());
					// GestureDetector reports distance as previous minus current position, so
					// translating by the negative makes the image follow the finger.
					mMatrix.postTranslate(-distanceX, -distanceY);


					mMatrix = avoidImageOutOfLimitInZoomMode(objArrayView[mainChannel].img, mMatrix, mMatrixValues);
					objArrayView[mainChannel].img.setImageMatrix(mMatrix);
				}
				return super.onScroll(e1, e2, distanceX, distanceY);
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return super.onSingleTapUp(e);
			}

			@Override
			public boolean onDoubleTap(MotionEvent event) {
				// A double tap returns to the default scale and clears both zoom flags.
				mMatrix.setScale(default_W_ZOOM_SCALE * 1f, default_H_ZOOM_SCALE * 1f);
				objArrayView[mainChannel].img.setImageMatrix(mMatrix);

				m_mode = NONE;

				MapCtrl.setChannelIsRecordForZoomMode(m_mode);
				m_is_zooming = false;
				m_is_mlutiPoint_action = false;
				return super.onDoubleTap(event);
			}
	}

	private int getRTSPSwitchable()
	{
		// This always returns 1.
		return 1;
	}

	public void show_icon_description_BtnFunction() {
	}

	private void seekDevicePlaybackSliderTime(TimeSearchInfo getDvrSliderTime){
		getObjectArrayViewIsShowCHs();
		// View updates stay paused until the worker thread has sent all playback commands.
		stopUpdateView = true;
		m_year = getDvrSliderTime.m_year;
		m_month = getDvrSliderTime.m_month;
		m_day = getDvrSliderTime.m_day;
		m_hour = getDvrSliderTime.m_hour;
		m_minute = getDvrSliderTime.m_minute;
		m_second = getDvrSliderTime.m_second;
		m_sendPlaybackCmd = false;
		// -1 marks both results as pending until the worker thread stores the real return values.
		m_openPBResult = -1;
		m_sendPBResult = -1;
		checkCh();
		startAnimating.sendMessage(startAnimating.obtainMessage());
		new Thread() {
			@Override
			public void run() {
				// Only the tiles on the current page are processed. For example, 4 tiles per page
				// on page 2 covers indices 8 to 11.
				int start = currentSplitViewCount * splitPageNumber;
				int end = currentSplitViewCount + start;
				if (isMultipleDevice) {
					ArrayList<String> devNames = new ArrayList<>();
					for (int i = start; i < end; i++) {
						// One device can fill several tiles, so each device name is handled only
						// once.
						if (!devNames.contains(currentDevices[i].dev_name)) {
							devNames.add(currentDevices[i].dev_name);
							if (!isIPCAM_Device(currentDevices[i].dev_type)) {
								boolean supportRtsp = MapCtrl.IsDeviceSupportRtsp(currentDevices[i].dev_name);
								if (currentDevices[i].is_rtsp && supportRtsp) {
									// Devices using RTSP drop their live stream and reconnect in
									// playback mode on their own thread. WAIT_Data then waits for
									// the search-by-time data for these channels.
									final CurrentDevice device = currentDevices[i];
									final long ch_bits = getSearchByTimeChs(device.dev_name);
									closeRtspLiveVideo(device.dev_name);
									// reconnect over RTSP in playback mode, then wait for data
									new Thread() {
										@Override
										public void run() {
											MapCtrl.SetRtspPlaybackFlag(device.dev_name, true);
											MapCtrl.ConnectToDevice(device.dev_name, true, true);
											WAIT_Data(device.dev_name, Rtsp_PB.SbT, -1, ch_bits);
										}
									}.start();
								}
							}
						}
					}
					// The channel masks are read by position: m_ch_bits[k] and m_ch_bits32[k]
					// belong to the k-th distinct device name in tile order.
					for (int k = 0; k < devNames.size(); k++) {
						String dev_name = devNames.get(k);
						Log.i("DeviceView", "================ searchByTime list dev_name=" + dev_name + " m_ch_bits[i]="
								+ m_ch_bits[k] + " m_ch_bits32[i]=" + m_ch_bits32[k]);
						DeviceContent content = getDeviceContent(dev_name);
						// A device reached through a CMS server also gets the playback flag set on
						// that server.
						if ("DVR/CMS Server".equals(content.dev_type)) {
							MapCtrl.setPlaybackFlags(content.server_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(),
									m_is_pb_normal_play);
						}
						MapCtrl.setPlaybackFlags(dev_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
						DataBase base = new DataBase(DeviceView.this);
						DeviceData deviceData = base.getDeviceData(base.getDeviceIndexByName(dev_name));
						base.close();
						// IP cameras only have their RTSP live video closed here. Devices not
						// using RTSP open playback by time directly. RTSP devices were already
						// handled in the first loop.
						if (isIPCAM_Device(deviceData.m_dev_type)) {
							closeRtspLiveVideo(deviceData.m_dev_name);
						}
						else if (!deviceData.m_rtsp || !MapCtrl.IsDeviceSupportRtsp(dev_name)) {
							m_openPBResult = MapCtrl.PlaybackOpenByTime(dev_name, m_ch_bits[k], m_ch_bits32[k], (byte) 15,
									(short) m_year, (short) m_month, (short) m_day, (short) m_hour, (short) m_minute,
									(short) m_second, m_stream_type);
							m_sendPBResult = MapCtrl.SetPlaybackCmd(dev_name, MapCtrl.playbackLastCmd, (short) 0, (short) 0);
						}
					}
				}
				else {
					DeviceContent content = getDeviceContent(dvr_Btn_title);
					if ("DVR/CMS Server".equals(content.dev_type)) {
						MapCtrl.setPlaybackFlags(content.server_name, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(),
								m_is_pb_normal_play);
					}
					MapCtrl.setPlaybackFlags(dvr_Btn_title, PB_FLAG_ID_ENUM.IS_PB_NORMAL_PLAY.get_value(), m_is_pb_normal_play);
					if (m_is_rtsp) {
						closeRtspLiveVideo(dvr_Btn_title);
						// If the device is already in this connection state, playback opens on the
						// existing link. Otherwise it reconnects in RTSP playback mode on a
						// separate thread.
						if (MapCtrl.IsDeviceConnected(dvr_Btn_title) == 3L) {
							m_openPBResult = MapCtrl.PlaybackOpenByTime(dvr_Btn_title, m_ch_bits[0], m_ch_bits32[0], (byte) 15,
									(short) m_year, (short) m_month, (short) m_day, (short) m_hour, (short) m_minute,
									(short) m_second, m_stream_type);
							m_sendPBResult = MapCtrl.SetPlaybackCmd(dvr_Btn_title, MapCtrl.playbackLastCmd, (short) 0, (short) 0);
						}
						else {
							new Thread() {
								@Override
								public void run() {
									MapCtrl.SetRtspPlaybackFlag(dvr_Btn_title, true);
									MapCtrl.ConnectToDevice(dvr_Btn_title, true, true);
									long ch_bits = Converter.IntLoHi2Long(m_ch_bits32[0], m_ch_bits[0]);
									WAIT_Data(dvr_Btn_title, Rtsp_PB.SbT, -1, ch_bits);
								}
							}.start();
						}
					}
					else {
						m_openPBResult = MapCtrl.PlaybackOpenByTime(dvr_Btn_title, m_ch_bits[0], m_ch_bits32[0], (byte) 15,
								(short) m_year, (short) m_month, (short) m_day, (short) m_hour, (short) m_minute,
								(short) m_second, m_stream_type);
						m_sendPBResult = MapCtrl.SetPlaybackCmd(dvr_Btn_title, MapCtrl.playbackLastCmd, (short) 0, (short) 0);
					}
				}
				if (is_recvAudio) {
					audioRecvFunctionHandler.sendMessage(audioRecvFunctionHandler.obtainMessage(0, 1, 0));
				}
				// This is set once the requests have been issued. RTSP reconnect threads started
				// above may still be running.
				m_sendPlaybackCmd = true;
				stopUpdateView = false;
				stopAnimating.sendMessage(stopAnimating.obtainMessage(MSG_NOT_CONNECT_STOP));
			}
		}.start();
		// This runs right away on the caller's thread and does not wait for the worker thread.
		selectBarMode(TOOLBAR_PLAYBACK_SLIDER);
	}
}
