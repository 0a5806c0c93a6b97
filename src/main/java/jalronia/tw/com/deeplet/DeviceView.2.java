package jalronia.tw.com.deeplet;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Declared as a view touch listener, so touch events on registered views are routed to this
 * activity.
 */
public class DeviceView extends Activity implements MapCtrl_H, Message_H, View.OnTouchListener {

    /**
     * Built with no Looper argument, so these handlers bind to the thread that constructs the
     * activity, which is the main thread. Anything posted to them runs on the UI thread.
     */
    private Handler handler = new Handler();
    private Handler TimerViewHandler = new Handler();

    private boolean auto_Pan_state = false;
    private boolean SEQ_state = false;
    private int m_default_view = 4;
    private int m_number_of_cameras = 0;

    private int m_frame_screen_width = 0;
    private int m_frame_screen_height = 0;

    private int m_first_update_channel = -1;
    private int splitPageNumber = 0;

    private int m_gps_textview_x = 0;
    private int m_gps_textview_y = 0;
    private int m_gps_textview_w = 0;
    private int m_gps_textview_h = 0;

    private boolean m_isUIActive = true;
    private AlertDialog m_alertDlg = null;
    private TimeSearchInfo m_time_search_info = new TimeSearchInfo();

    private long m_openPBResult = 1;
    private long m_sendPBResult = 1;
    private boolean m_sendPlaybackCmd = false;

    /**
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
    AlertDialog m_selectDeviceAlertDlg;
    private int m_nowSelectDVR_index;
    private int m_group_id;

    private int lastFocusPos;

    ArrayList<String> posList;
    /**
     * CurrentDevice is an inner class, so every element also holds a reference to this activity.
     */
    public CurrentDevice[] currentDevices;

    private Bitmap[] ImgCH_Bitmap;

    private boolean is_disconnecting;
    private int lastSplitPage;

    long playbackStartSecs;
    long playbackEndSecs;
    long seekSecs;

    boolean playback_CanSliderUpdate;

    private TimeSearchInfo playbackSlider_TimeSeekInfo;

    private boolean m_is_SbE_MD;
    public boolean m_is_SbT_MD;
    public boolean m_is_MD_to_1D;
    boolean m_needResetEventPageforMDto1D;
    public boolean m_return;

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

    private boolean m_is_SbT;
    private boolean m_is_SbE;
    private boolean m_is_pb_normal_play;

    private int goBack_count;  // For judge to go back to old page when re-connect.

    public boolean stopUpdateView;

    private boolean is_setPreset_page;
    private boolean is_clearPreset_page;
    private boolean is_gotoCust_page;
    private boolean is_goto_page;

    final int MSG_CONNECT_STOP;
    final int MSG_NOT_CONNECT_STOP;

    final int MSG_SERVER_DEVICE_CHANGE;

    private String lastDevice_name;
    private String lastServer_name;
    private String last_dev_type;
    private HashMap<String, DeviceContent> devTable_tmp;
    private AlertDialog m_serverDevChangeAlertDlg;
    private boolean m_back_btn_press;
    private boolean m_rtsp_pushAlarmReconnet;  // for check if reconnected , and then be here.
    private int m_switchable;

    /**
     * Strings start empty rather than null, so fields that are never set can still be compared or
     * concatenated.
     */
    class DeviceContent {
        String dev_name = "";
        String dev_type = "";
        String server_name = "";
        VtServerDevTag child_Data = null;
        boolean is_rtsp = false;
    }

    private boolean m_is_rtsp;
    final int MSG_RTSP_SBE_PB_TYPE;
    final int MSG_RTSP_SBT_PB_TYPE;
    final int MSG_RTSP_PUSHALARM_PB_TYPE;

    /**
     * Strings start empty and dev_data starts null; PB_time, tmp_PB_time and last_PB_time all
     * start at 0 until set.
     */
    class CurrentDevice {
        int page = 0;
        String dev_name = "";
        int ch = 0;
        long PB_time = 0;
        long tmp_PB_time = 0;
        long last_PB_time = 0;
        short goBack_count = 0;
        String cms_server = "";
        String dev_type = "";
        boolean is_rtsp = false;
        DeviceData dev_data = null;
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
    public int m_mode;
    private boolean m_is_zooming;
    private boolean m_is_mlutiPoint_action;
    private Bitmap[] ImgCH_Portrait;
    private Bitmap[] ImgCH_Landscape;
    private boolean m_nowCH_has_video_update;
    private String MAX_RES;
    private GoogleMapObject m_googleMapObj;
    private boolean m_open_google_map;
    private boolean m_first_gps_data;
    private CustomedSpinner m_gps_name_spinner;
    private ArrayAdapter<String> m_gps_name_adapter;
    private String currentSelectGPS;
    private int wait_map_init_count;
    private String gmap_api_key_str;
    private int nowFocusChannel;
    private LocalPB videoPlayback;
    public boolean isLocalPB;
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

    // Restarts decoder updates and rechecks the channels once a wait has finished.
    static class WaitOver extends Handler {
        WebView m_webView;
        private final WeakReference<DeviceView> weakRef_DeviceView;

        WaitOver (DeviceView md){
            weakRef_DeviceView = new WeakReference<DeviceView>(md);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once exitView is true, messages are dropped, so decoder updates are not restarted.
            if (exitView) return;

            // Decoder updates are restarted before the channels are rechecked.
            H264Decoder.H264Thread_StartUpdate();
            weakRef_DeviceView.get().checkCh();
        }
    }

}
