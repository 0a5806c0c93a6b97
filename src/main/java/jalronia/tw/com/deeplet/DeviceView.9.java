package jalronia.tw.com.deeplet;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Activity that shows one device's channels or a mix of devices in a 75-slot grid, and keeps
 * MapCtrl objects in step with the visible slots.
 */
public class DeviceView extends Activity implements MapCtrl_H, Message_H, View.OnTouchListener {

    public static boolean isPlayBack = false;
    public static String dvr_Btn_title;
    static boolean isPortrait = true;
    /**
     * Fixed 75 slots; every loop below assumes this length and that all entries are filled.
     */
    static Obj_UIImageView[] objArrayView = new Obj_UIImageView[75];
    public static Boolean isMultipleDevice = false;
    /**
     * Static, so all instances share one lock around ImgCH_Bitmap reads.
     */
    static final ReentrantLock ImageCH_LOCK = new ReentrantLock();

    private boolean is_sendAudio = false;
    private boolean lastViewFromTouch;

    private int lastSelectDevice;
    private String last_dev_type;
    private String lastDevice_name;
    private String lastServer_name;

    private LinearLayout chView;
    private LinearLayout chViewP2;
    private LinearLayout chViewLand;
    private LinearLayout chViewLandP2;
    private ImageButton[] chswitchButton = new ImageButton[2];
    private ImageButton[] chswitchLandButton = new ImageButton[2];
    private ImageButton[] chButton = new ImageButton[64];
    private ImageButton[] chButtonLand = new ImageButton[64];

    private int nowSelectCh = 0;
    private int nowSelectDevice;

    private int m_default_view = 4;
    private int m_number_of_cameras = 0;
    private int currentSplitViewCount;
    private int splitPageNumber = 0;
    private int nowFocusChannel;
    private int mainChannel;
    private int m_nowSelectDVR_index;
    public CurrentDevice[] currentDevices;

    private ImageButton audioRecv_Btn;
    private boolean is_recvAudio;

    private Bitmap[] ImgCH_Bitmap;
    private int m_group_id;
    private String m_dvr_url;
    private String m_qr_code;
    public boolean m_is_MD_to_1D;
    private boolean m_is_SbT;
    private boolean m_is_SbE;
    private boolean m_is_SbE_MD;

    private String m_dev_type;
    private DeviceData m_device_data = null;
    private TextView m_gpsTextView;
    private boolean m_open_google_map;
    private int m_switchable;

    private String m_rtsp_res;
    private boolean m_is_rtsp;
    private String[] m_dvrItems;

    Handler startAnimating;
    Handler stopAnimating;
    Handler audioRecvFunctionHandler;

    /**
     * Where a device entry resolves to: its type, name and, for CMS children, server and child
     * data.
     */
    class DeviceContent {
        String dev_name = "";
        String dev_type = "";
        String server_name = "";
        VtServerDevTag child_Data = null;
        boolean is_rtsp = false;
    }

    /**
     * What one grid slot shows in multi-device mode: device, channel and playback times.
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
        for (int j = 0; j < 75; j++) {
            objArrayView[j].img.setImageBitmap(ImgCH_Bitmap[j]);
            objArrayView[j].text.setText("");
        }
        resetObjViewParameter();
        m_gpsTextView.setText("");

        H264Decoder.H264Thread_StartUpdate();

        playSearchByEventForMultipleDevice(mCh, eventid);


        stopAnimating.sendMessage(stopAnimating.obtainMessage(98761));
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
        for (int i = 0; i < 75; i++) {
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
        stopAnimating.sendMessage(stopAnimating.obtainMessage(98761));
        checkCh();
    }

    /**
     * Brings slot visibility, map objects, PTZ flags, main channel and audio in line with each
     * slot's is_Show flag. Callers set is_Show first.
     */
    private void checkCh() {
        MapCtrl.setGoogleMapFlag(m_open_google_map);
        if (m_open_google_map) {
            for (int i = 0; i < 75; i++) {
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
            for (int i = 0; i < 75; i++) {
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
        for (int i = 0; i < 75; i++) {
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
        for (int i = 0; i < 75; i++) {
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

        for (int i = 0; i < 75; i++) {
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
        for (int i = 0; i < 75; i++) {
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
                boolean pos_flag[] = new boolean[64];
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
                for (ch_i = 0; ch_i < 64; ch_i++) {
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
                        if (currentDevices[j].ch < 64) {
                            pos_flag[currentDevices[j].ch] = true;
                        }
                    }
                }
                for (ch_i = 0; ch_i < 64; ch_i++) {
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
                for (int ch_i = 0; ch_i < 64; ch_i++) {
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
        for (int i = 0; i < 75; i++) {
            if (objArrayView[i].is_Show) {
                MapCtrl.SetObjPlayback(objArrayView[i].obj_ptr, is_Playback);
                objArrayView[i].is_Playback = is_Playback;
            }
        }
        MapCtrl.UpdateAllChs();
    }
}
