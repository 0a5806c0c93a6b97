package jalronia.tw.com.deeplet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Shows live and playback video in a grid of up to 75 positions, from one device, several devices
 * or local playback ("Playback"), with a timer, GPS text and a map. Almost all behaviour runs
 * through the Handler fields created in the constructor.
 */
public class DeviceView extends Activity implements MapCtrl_H, Message_H, View.OnTouchListener {
    public static String dvr_Btn_title;
    static boolean exitView;
    public static boolean isPlayBack;
    static int m_day;
    static int m_hour;
    static int m_minute;
    static int m_month;
    static int m_second;
    static int m_stream_type;
    static int m_year;
    /**
     * Static, so shared by every instance. The index is the grid position 0..74, matching the 75
     * queues and the 75 bitmaps per orientation. frameUpdateHandler reads is_Show while holding
     * this array's lock.
     */
    static Obj_UIImageView[] objArrayView = new Obj_UIImageView[75];
    public static Boolean isMultipleDevice = false;
    private long PB_time;
    private ImageButton audioSend_Btn;
    private ImageButton backup_Btn;
    private ProgressBar circleProgress;
    private int currentSplitViewCount;
    private Spinner devicePicker;
    private boolean is_sendAudio;
    private TextView labelTimer;
    private String lastFocusDvrName;
    private String lastFocusDvrType;
    private String m_dev_type;
    private TextView m_gpsTextView;
    private String m_rtsp_res;
    private String m_sys_date_format;
    private WebView m_webView;
    private int mainChannel;
    private SeekBar playbackSlider;
    private LinearLayout progress_layout;
    private AlertDialog m_mirrorAlertDlg = null;
    private AlertDialog m_videoStreamAlertDlg = null;
    private ArrayList<DeviceContent> allCountries = new ArrayList<DeviceContent>();//to save allcountries
    private long m_labelTime_sec = 0;
    private int m_default_view = 4;
    private int m_frame_screen_width = 0;
    private int m_frame_screen_height = 0;
    private int m_first_update_channel = -1;
    private int splitPageNumber = 0;
    private AlertDialog m_alertDlg = null;
    /**
     * Starts at 1; the auto-close worker reads -1 as a failed open.
     */
    private long m_openPBResult = 1L;
    private long m_sendPBResult = 1L;
    /**
     * The auto-close worker waits until this is true and clears it before each retry.
     */
    private boolean m_sendPlaybackCmd = false;
    /**
     * These codes are matched against literal numbers in the switch statements below (1, 2, 5, 9,
     * 10, 11, 98761, 98762). A changed value must be changed in those cases too.
     */
    final int MSG_UPDATE_IMAGE;
    final int MSG_UPDATE_CAMERA_TITLE;
    final int MSG_UPDATE_GPS;
    final int MSG_DEVICE_FAIL;
    final int MSG_DEVICE_CHANGE;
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
    ArrayList<String> disconnectedMultipleList;
    ArrayList<String> disconnectedSingleList;
    AlertDialog m_disconnectAlertDlg;
    boolean reconnectNeedWaitDlg;
    AlertDialog m_audioBroadcastAlertDlg;
    private boolean m_is_SbT;
    private boolean m_is_SbE;
    private boolean m_is_pb_normal_play;
    private int goBack_count;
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
    private boolean m_rtsp_pushAlarmReconnet;
    private int m_switchable;
    private boolean m_is_rtsp;
    final int MSG_RTSP_SBE_PB_TYPE;
    final int MSG_RTSP_SBT_PB_TYPE;
    final int MSG_RTSP_PUSHALARM_PB_TYPE;
    private float m_landscape_ratio;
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
    private String MAX_RES;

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
        m_mode = 0;
        m_is_zooming = false;
        m_is_mlutiPoint_action = false;
        // One slot per grid position for each orientation, the same 75 as objArrayView.
        ImgCH_Portrait = new Bitmap[75];
        ImgCH_Landscape = new Bitmap[75];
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
                ActivityCommonAction.showAlarmNotifyMsg(DeviceView.this, 3, "reflection_checkingNotifyForPlay_Function");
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
                    for (int ch = 0; ch < 75; ch++) {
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
                            while (ch < 75) {
                                // is_Show is read under the array lock that the other users of
                                // objArrayView also take.
                                synchronized (objArrayView) {
                                    if (!objArrayView[ch].is_Show) {
                                        try { // Following up to clear the frame in queue for PB
                                            ArrayBlockingQueue<FrameImgObj> channelQueue = (ArrayBlockingQueue<FrameImgObj>) m_videoUpdateQueue.get(ch);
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
                                    ArrayBlockingQueue<FrameImgObj> channelQueue = (ArrayBlockingQueue<FrameImgObj>) m_videoUpdateQueue.get(ch);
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
                                        ArrayBlockingQueue<FrameImgObj> channelQueue = (ArrayBlockingQueue<FrameImgObj>) m_videoUpdateQueue.get(position);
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
                                camName = "Camera" + String.format("%02d", msg.arg1 + 1);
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
                                        camName = "Camera" + String.format("%02d", ch + 1);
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
                        for (int ch = 0; ch < 75; ch++) {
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
                        ? transform_data(gps.m_latitude, "%03d %02d' %05.2f\" S")
                        : transform_data(gps.m_latitude, "%03d %02d' %05.2f\" N");
                String gpsText = String.format("%s, %s, %s",
                        gps.m_longitude < 0.0 ? transform_data(gps.m_longitude, "%03d %02d' %05.2f\" W")
                                : transform_data(gps.m_longitude, "%03d %02d' %05.2f\" E"), latitude,
                        String.format("%.1f km/h", gps.m_speedx10 / 10.0));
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
                final boolean is_live_audio = (msg.arg1 == 0) ? false : true;
                audioRecv_Btn_Function(is_live_audio);
            }
        };
    }
}
