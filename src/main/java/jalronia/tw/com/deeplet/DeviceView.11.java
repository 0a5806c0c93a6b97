package jalronia.tw.com.deeplet;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Live and playback screen that arranges up to 75 channel views into 1/4/9/16/25/36 splits, for
 * one device or for several devices at once.
 */
public class DeviceView extends Activity implements MapCtrl_H, Message_H, View.OnTouchListener {
    private TextView m_gpsTextView;
    /**
     * Sized for the largest page range any split button can reach: the 25-split pages run 0..2, so
     * the last slot is 2*25+24 = 74. The 36-split (72 slots) and 9-split (72 slots) fit inside it.
     */
    static Obj_UIImageView[] objArrayView = new Obj_UIImageView[75];
    private Obj_UIImageView camFrame = null;
    private Bitmap[] ImgCH_Bitmap;
    private String[] m_dvrItems;
    private Spinner devicePicker = null;
    private ImageButton videoStream_Btn = null;
    private ArrayList<DeviceContent> allCountries = new ArrayList<DeviceContent>();

    private int splitViewPageNum = 1;
    private int currentSplitViewCount;
    private int nowSelectCh = 0;
    private int nowBarMode = 0;
    private LinearLayout splitView;
    private LinearLayout splitViewP2;
    private FrameLayout FrameLayout01;
    public boolean m_is_SbT_MD;
    public boolean m_is_MD_to_1D;
    boolean m_needResetEventPageforMDto1D;
    private String m_dev_type;
    private String lastDevice_name;
    private String lastServer_name;
    private String last_dev_type;
    public static boolean isPlayBack = false;
    public static String dvr_Btn_title;
    private Handler TimerViewHandler = new Handler();
    private Runnable resetTimerView_Delay;

    private int m_frame_screen_width = 0;
    private int m_frame_screen_height = 0;
    public int m_mode;
    private int m_first_update_channel = -1;
    private boolean m_first_gps_data;

    private boolean m_open_google_map;
    private GoogleMapObject m_googleMapObj;
    private String gmap_api_key_str;

    static boolean isPortrait = true;

    Thread ConnectMultipleDevice_Thread;
    private String currentSelectGPS;

    public CurrentDevice[] currentDevices;

    private int splitPageNumber = 0;

    private int lastFocusDvrIndex;
    private String lastFocusDvrName;
    private String lastFocusDvrType;
    private String lastFocusServerName;
    private int lastFocusPos;
    private boolean is_recvAudio;
    private boolean lastViewFromTouch;

    public static Boolean isMultipleDevice = false;
    private int viewTimeCount;

    private TextView labelTimer;

    ArrayList<String> posList;

    private int nowFocusChannel;

    private String m_rtsp_res;

    private GpsCoordinate m_lastGPS;

    private int m_videoStreamTypeSwitch;

    static final ReentrantLock dvrItem_LOCK = new ReentrantLock();

    Handler startAnimating;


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
                if (splitCount != 1 && isPlayBack != true && nowBarMode != 0) {
                    selectBarMode(0);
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

        // The channel size is pushed to MapCtrl only in mode 0, although the local width and
        // height are always updated.
        if (m_mode == 0)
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


    public enum PB_FLAG_ID_ENUM {
        /**
         * The integer values are what MapCtrl.setPlaybackFlags receives. IS_PB_CLR_TIME_QUEUE is
         * 1.
         */
        IS_PB_NORMAL_PLAY(0), IS_PB_CLR_TIME_QUEUE(1);
        private int PbIdValue;

        PB_FLAG_ID_ENUM(int value) {
            PbIdValue = value;
        }

        public int get_value() {
            return PbIdValue;
        }
    }


    /**
     * One entry per screen position in multi-device mode. Strings start empty rather than null, so
     * the equals and length checks on them do not throw.
     */
    class CurrentDevice {
        int page;
        String dev_name;
        int ch;
        long PB_time = 0;
        long tmp_PB_time = 0;
        long last_PB_time = 0;
        short goBack_count;
        String cms_server;
        String dev_type;
        boolean is_rtsp;
        DeviceData dev_data;

        public CurrentDevice() {
            page = 0;
            dev_name = "";
            ch = 0;
            goBack_count = 0;
            cms_server = "";
            dev_type = "";
            is_rtsp = false;
            dev_data = null;
        }
    }



    class DeviceContent {
        String dev_name;
        String dev_type;
        String server_name;
        VtServerDevTag child_Data;
        boolean is_rtsp;

        public DeviceContent() {
            dev_name = "";
            dev_type = "";
            server_name = "";
            child_Data = null;
            is_rtsp = false;
        }
    }
}
