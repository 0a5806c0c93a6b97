package jalronia.tw.com.deeplet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public class DeviceView extends Activity implements MapCtrl_H, Message_H, android.view.View.OnTouchListener {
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

            // With one view in mode 1, the request is skipped when a stream for mainChannel
            // already exists, so the same single channel is not torn down and reopened.
            if( getCurrentSplitViewCount()==1 && m_mode==1 ) {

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
                for(int i = 0; i < 64; i++) {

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
    
    private String[]         m_dvrItems;
    
    static final ReentrantLock deviceContent_LOCK = new ReentrantLock();

    private HashMap<String,DeviceContent>  devTable_tmp;

    class DeviceContent {
        String              dev_name = "";
        String              dev_type = "";
        String              server_name = "";
        VtServerDevTag      child_Data = null;
        boolean             is_rtsp = false;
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

    private int             m_group_id;
    public  int             m_mode;
    private String          m_dev_type;
    public  boolean         isLocalPB;
    private int             nowFocusChannel;
    private int             currentSplitViewCount;
    private int             splitPageNumber = 0;
    public  boolean         m_return;
    private boolean         m_back_btn_press;
    private int             m_switchable;
    private DeviceData      m_device_data;
    private ImageButton     audioSend_Btn;
    private ImageButton     alarmIO_Btn;
    private ImageButton     videoStream_Btn;
    private ImageButton     SearchByEvent_Btn;
    private ImageButton     SearchByTime_Btn;
    private ImageButton[]   splitButton;
    private ImageButton[]   splitButtonP2;
    private TextView        labelTimer;
    private boolean         is_recvAudio;
    private boolean         is_sendAudio;
    private boolean         m_is_rtsp;
    private String          m_rtsp_res;

    public  CurrentDevice[] currentDevices;
    private int             lastFocusPos;
    private String          lastFocusDvrName;
    static final ReentrantLock dvrItem_LOCK = new ReentrantLock();

    /**
     * One entry per view slot, indexed like objArrayView. ch is the channel on that device and is
     * used as a bit index.
     */
    class CurrentDevice {

        int     page = 0;
        String  dev_name = "";
        int     ch = 0;
        long    PB_time = 0;
        long    tmp_PB_time = 0;
        long    last_PB_time = 0;
        short   goBack_count = 0;
        String  cms_server = "";
        String  dev_type = "";
        boolean is_rtsp = false;
        DeviceData dev_data = null;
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

    private int      currentMirror = 0;
    private AlertDialog m_mirrorAlertDlg = null;
    public static boolean isPlayBack;
    private int      mainChannel;
    public static Boolean isMultipleDevice = false;

    /**
     * Slots 0..63 are channel views; loops over the array also touch the remaining slots.
     */
    static      Obj_UIImageView[] objArrayView = new Obj_UIImageView[75];
    static      public String dvr_Btn_title;

    private CustomedSpinner m_gps_name_spinner;
    private ArrayAdapter<String> m_gps_name_adapter;

    private String currentSelectGPS;
    private int wait_map_init_count;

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

    private boolean          m_open_google_map ;
    private boolean          m_first_gps_data;
    private GoogleMapObject  m_googleMapObj ;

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
        for (int i = 0; i < 75; i++) {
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
            currentMirror = (nowFocusChannel<64? mirrorLocalPBArray[nowFocusChannel] : 0);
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
};
