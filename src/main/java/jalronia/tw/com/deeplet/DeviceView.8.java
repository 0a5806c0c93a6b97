package jalronia.tw.com.deeplet;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

public class DeviceView extends Activity implements MapCtrl_H, Message_H, View.OnTouchListener {

    public static String dvr_Btn_title;
    static boolean exitView = false;
    public static Boolean isMultipleDevice = false;
    private int nowSelectCh = 0;
    public static boolean isPlayBack = false;
    static boolean isPortrait = true;


    private Handler handler = new Handler();
    private Handler TimerViewHandler = new Handler();

    private int m_number_of_cameras = 0;
    private int m_default_view = 4;
    private boolean m_isUIActive = true;
    private FrameLayout FrameLayout01;
    private int viewTimeCount;


    private String m_dvr_url;
    private String m_qr_code;
    private int nowSelectDevice = 0;
    private int lastSelectDevice;

    private boolean is_recvAudio = false;
    private boolean is_sendAudio;
    private boolean m_back_btn_press;
    private boolean m_is_rtsp;
    private boolean is_disconnecting;


    private int lastFocusPos = 0;


    private GoogleMapObject m_googleMapObj;
    private boolean m_open_google_map = false;
    private boolean m_first_gps_data = false;

    public boolean isLocalPB = false;

    public CurrentDevice[] currentDevices;
    private int m_group_id;

    public boolean stopUpdateView = false;

    Handler showAlarmNotifyMsgHandler;
    Handler retryPlayAlarmNotifyHandler;
    Handler playAlarmNotifyHandler;
    Handler autoClosePlaybackHandler;
    private ArrayList<ArrayBlockingQueue<FrameImgObj>> m_videoUpdateQueue;
    Handler frameUpdateHandler;
    Handler startAnimating;
    Handler stopAnimating;
    Handler ConnectHandlerForMultipleDevice;
    Handler checkDecoderState_Handler;
    Handler changeObjPtr_Handler;
    Handler runSendOneDeviceInformation;
    Handler ChangePageSbT_Handler;
    AlertHandler alertHandler;
    Handler waitCtrlPortOver;
    Handler waitDataPortOver;
    WaitOver waitOver;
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
    Handler waitDevicePickerChangeName_Handler;
    private Runnable resetTimerView_Delay;
    Handler applyPickerList;
    Handler ConnectCMS_Child;
    Handler UpdateDevicePickerforMD;
    Handler ServerDeviceChangeNotify;
    Handler audioRecvFunctionHandler;

    /**
     * The explicit values are what MapCtrl.setPlaybackFlags receives. Changing a value changes the
     * flag that gets set, but reordering the constants does not.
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


    class DeviceContent {
        String dev_name = "";
        String dev_type = "";
        String server_name = "";
        VtServerDevTag child_Data = null;
        boolean is_rtsp = false;

    }

    /**
     * One per slot in the multiple-device grid. cms_server is empty when the device is not reached
     * through a server.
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
            for (int index = 0; index < 75; index++) {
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


    private boolean m_is_SbE_MD;
    private boolean m_is_SbT;
    private boolean m_is_SbE;
    private boolean m_is_pb_normal_play;

    private String m_dev_type;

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
        for (int index = 0; index < 75; index++) {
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

    private String lastDevice_name;
    private String lastServer_name;
    private String last_dev_type;
    private int lastFocusDvrIndex;
    private String lastFocusDvrName;
    private String lastFocusDvrType;
    private String lastFocusServerName;

    private void dvr_Btn_Function(int index, String dp_name) {
        this.closeAllSubView();
        nowSelectDevice = index;
        // Nothing happens unless both the slot index and the name differ from the last pick.
        // lastSelectDevice is still updated below either way.
        if (lastSelectDevice != nowSelectDevice && !lastDevice_name.equals(dp_name)) {
            selectBarMode(0);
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
                        DisconnectMDHandler.sendMessage(DisconnectMDHandler.obtainMessage(8, nowSelectDevice, 0, tmp_dev));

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
                        DisconnectMDHandler.sendMessage(DisconnectMDHandler.obtainMessage(9, nowSelectDevice, 0, tmp_dev));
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

}
