package jalronia.tw.com.deeplet;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;
import java.util.ArrayList;

//
// Direct Device View
//

public class DeviceView extends Activity implements MapCtrl_H, Message_H, View.OnTouchListener
{
    public static String dvr_Btn_title;
    public static boolean isPlayBack;
    static Obj_UIImageView[] objArrayView = new Obj_UIImageView[75];
    public static Boolean isMultipleDevice = false;

    private int currentSplitViewCount;
    private boolean isPlaying;
    private boolean is_recvAudio;
    private String lastFocusDvrName;
    private String m_dev_type;
    private DeviceData m_device_data;
    private TextView m_gpsTextView;
    private String m_rtsp_res;
    private int mainChannel;
    private int pb_mode;
    private int splitPageNumber = 0;
    public CurrentDevice[] currentDevices;
    private Bitmap ImgCH_Bitmap[];
    public boolean m_is_SbT_MD;
    private boolean m_is_SbT;
    private boolean m_is_SbE;
    private boolean m_is_pb_normal_play;
    public boolean stopUpdateView;
    private int m_switchable;
    private boolean m_is_rtsp;
    private boolean m_first_gps_data;
    private int nowFocusChannel;
    public boolean isLocalPB;

    class DeviceContent{
        String dev_name = "";
        String dev_type = "";
        String server_name = "";
        VtServerDevTag child_Data = null;
        boolean is_rtsp = false;
    }

    /**
     * These values are the flag IDs passed to MapCtrl.setPlaybackFlags.
     */
    public enum PB_FLAG_ID_ENUM{
        IS_PB_NORMAL_PLAY(0),
        IS_PB_CLR_TIME_QUEUE(1);

        private int PbIdValue;

        PB_FLAG_ID_ENUM(int value){
            PbIdValue = value;
        }

        public int get_value(){
            return PbIdValue;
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
                for(int i=0;i<64;i++){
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
                for(int i=0;i<75;i++) {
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
            for(int i=0;i<75;i++){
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
        for(int i=0;i<75;i++){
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
        selectBarMode(0);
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

}
