package jalronia.tw.com.deeplet;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;

public class DeviceView extends Activity implements MapCtrl_H, Message_H, View.OnTouchListener {
    static boolean exitView;
    private static boolean m_reset_event_page;
    private int currentSplitViewCount;
    static boolean isPortrait = true;
    private int[] split_Id;
    private ImageButton[] splitButton;
    private int[] split_IdP2;
    private ImageButton[] splitButtonP2;
    private ImageButton Zoomin_Btn, Zoomout_Btn, Focusout_Btn, Focusin_Btn, IrisOut_Btn, Irisin_Btn,ptzCtrl_AutoPan_Btn,ptzCtrl_SEQ_Btn;

    static Obj_UIImageView[] objArrayView = new Obj_UIImageView[75];
    private Obj_UIImageView camFrame;
    private int mainChannel;
    private int nowBarMode = 0;
    private int nowSelectTimeCount;
    private int viewTimeCount;
    private int nowSelectCh = 0;
    private boolean enableTouch;
    private int splitPageNumber = 0;

    private NotificationManager m_notifyManager;

    static int[] m_ch_bits = new int[75];
    static int[] m_ch_bits32 = new int[75];

    private int m_frame_screen_width=0, m_frame_screen_height=0;

    private boolean m_isUIActive = true;

    private String m_sys_date_format;
    private int m_group_id;

    private String m_qr_code;

    public CurrentDevice currentDevices[];

    public static Boolean isMultipleDevice = false;
    public static String dvr_Btn_title;
    private String m_dvr_url;

    public boolean stopUpdateView;

    Handler showAlarmNotifyMsgHandler;
    Handler dvrChangeHandler;

    private boolean m_rtsp_pushAlarmReconnet;

    enum Rtsp_PB {
        SbT,
        SbE,
        PushAlarm
    };

    private ScaleGestureDetector m_scaleDetector;
    private GestureDetector m_gestureDetector;
    private boolean m_is_rtsp;
    private float m_landscape_ratio;

    public int m_mode;
    private boolean m_is_zooming;
    private boolean m_is_mlutiPoint_action;
    /* GoogleMap */
    private WebView m_webView;
    private ImageButton playback_gotoSlider_Btn;
    private GoogleMapObject m_googleMapObj;
    private CustomedSpinner m_gps_name_spinner;
    private GpsCoordinate m_lastGPS;

    private LocalPB videoPlayback;
    private int m_last_pb_cmd;

    private ArrayList<String> selectedLocalFilesList;

    private boolean m_isFullVideo;
    private int m_videoStreamTypeSwitch;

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
        for (int index = 0; index < 75; index++) {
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
        m_mode = 0;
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

        nowBarMode = 0;
        nowSelectTimeCount = 0;
        viewTimeCount = 0;
        // -1 means no channel is selected.
        nowSelectCh = -1;
        enableTouch = true;
        selectBarMode(0);

        camFrame = new Obj_UIImageView();

        camFrame.img = (CustomedImageView) findViewById(R.id.camFrame);
        camFrame.img.setVisibility(View.INVISIBLE);

        // Creates all 75 static channel views. onCreate relies on this having run before it
        // applies the full-video setting to every entry.
        for (int index = 0; index < 75; index++) {
            objArrayView[index] = new Obj_UIImageView();
            objArrayView[index].img = (CustomedImageView) findViewById(Picture_Id[index]);
            objArrayView[index].text = (TextView) findViewById(Text_Id[index]);
            objArrayView[index].img.setVisibility(View.INVISIBLE);
            objArrayView[index].text.setVisibility(View.INVISIBLE);
            // Only the first 64 channel views take touch input.
            if (index < 64)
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
        if (m_sys_date_format != null && !m_sys_date_format.contains(" HH:mm:ss")) {
            m_sys_date_format = m_sys_date_format + " HH:mm:ss";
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
                for (int ch = 0; ch < 75; ch++){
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
        new Thread() {
            public void run() {
                checkAlarmNotify();
            }
        }.start();
    }

    private void checkAlarmNotify() {
        // Polling stops only when m_isUIActive becomes false. An interrupt is logged and the loop
        // carries on.
        while(m_isUIActive) {
            showAlarmNotifyMsgHandler.sendMessage(showAlarmNotifyMsgHandler.obtainMessage());
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    Handler playAlarmNotifyHandler;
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
            if (pre_record_sec > 60) {
                AlarmNotifyReceiveQueue.m_current_alarm_notify.m_minute -= (pre_record_sec / 60);
                AlarmNotifyReceiveQueue.m_current_alarm_notify.m_second -= (pre_record_sec % 60);
            } else {
                AlarmNotifyReceiveQueue.m_current_alarm_notify.m_second -= pre_record_sec;
            }
            // 防止成為負數
            if (AlarmNotifyReceiveQueue.m_current_alarm_notify.m_second < 0) {
                AlarmNotifyReceiveQueue.m_current_alarm_notify.m_minute--;
                AlarmNotifyReceiveQueue.m_current_alarm_notify.m_second += 60;
                if (AlarmNotifyReceiveQueue.m_current_alarm_notify.m_minute < 0) {
                    AlarmNotifyReceiveQueue.m_current_alarm_notify.m_hour--;
                    AlarmNotifyReceiveQueue.m_current_alarm_notify.m_minute += 60;
                    if (AlarmNotifyReceiveQueue.m_current_alarm_notify.m_hour < 0) {
                        AlarmNotifyReceiveQueue.m_current_alarm_notify.m_day--;
                        // Written back as a short to match the field's type.
                        AlarmNotifyReceiveQueue.m_current_alarm_notify.m_hour = (short) (AlarmNotifyReceiveQueue.m_current_alarm_notify.m_hour + 24);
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
            selectBarMode(4);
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

} // public class DeviceView extends Activity implements MapCtrl_H,
